/*
 * Converts the app's display preferences to and from one flat JSON object. readToJson gathers
 * global settings from CommonUtils, AppInfoManager and SlideService, and encodes booleans as 1 or
 * 0 and mode values through SyncConfigConst translators. It then appends per-category overrides
 * loaded by FileUtils as arrays of categoryId entries. saveFromJson reverses this key by key,
 * applying only keys that are present. It then rebuilds the per-category map from the arrays and
 * always saves it, replacing the stored map. The two methods depend on matching key strings, so a
 * key renamed on one side silently stops round-tripping.
 */
package com.selnetra.data.local.config;

import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.feature.slideshow.domain.SlideService;
import com.selnetra.http.constant.SyncConfigConst;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own; every value passes straight between the JSON and the static or
 * singleton settings holders, so each call sees whatever those holders currently contain.
 */
public final class DisplayConfigStore implements IConfigStore {

    /**
     * Returns a fresh object on each call. Boolean settings become 1 or 0. Mode settings go
     * through SyncConfigConst getJSONValueFrom translators, whose inverse getters saveFromJson
     * uses. Orientation, positions, layouts, swipe animation and scales are written as raw ints,
     * and colors as the strings the getters return.
     */
    @Override
    public JSONObject readToJson() throws JSONException {
        JSONObject json = new JSONObject();
        
        // saveFromJson treats only the integer 1 as true, so a stored 1 round-trips as true and
        // anything else, including 2 or a non-numeric value, reads back as false.
        json.put("priceVisible", CommonUtils.isDishPriceDisplayed() ? 1 : 0);
        json.put("btnTextVisible", CommonUtils.isButtonTextDisplayed() ? 1 : 0);
        json.put("logoVisible", CommonUtils.isLogoDisplayed() ? 1 : 0);
        json.put("skipMainPage", CommonUtils.isSkipMainPage() ? 1 : 0);
        json.put("allLinkedItemsVisible", CommonUtils.isAllLinkedItemsDisplayed() ? 1 : 0);
        json.put("stretchBGImage", CommonUtils.stretchBGImageEnabled() ? 1 : 0);
        json.put("defaultButtonSkin", CommonUtils.defaultButtonSkinVisible() ? 1 : 0);
        json.put("defaultBadgeSkin", CommonUtils.defaultBadgeSkinVisible() ? 1 : 0);
        json.put("darkMode", CommonUtils.isDarkModeEnabled() ? 1 : 0);
        json.put("loadImageInDarkMode", CommonUtils.isLoadImageInDarkMode() ? 1 : 0);
        // Written without translation, so saveFromJson passes the same int straight back to
        // setScreenOrientation.
        json.put("screenOrientation", CommonUtils.getScreenOrientation());

        // Theme and dark theme colors are read here through CommonUtils but written back through
        // AppInfoManager in saveFromJson. The two sides must stay backed by the same storage for a
        // round trip to hold.
        json.put("colorTheme", CommonUtils.getThemeColor());
        json.put("colorDarkTheme", CommonUtils.getDarkThemeColor());
        json.put("colorPrice", CommonUtils.getPriceTextColor());
        json.put("colorDiscount", CommonUtils.getDiscountTextColor());
        json.put("colorItemName", CommonUtils.getItemNameTextColor());
        json.put("colorItemDesc", CommonUtils.getItemDescTextColor());
        json.put("colorMenuName", CommonUtils.getMenuNameTextColor());
        json.put("badgeTextColor", CommonUtils.getBadgeTextColor());
        json.put("badgeBGColor", CommonUtils.getBadgeBGColor());
        json.put("colorCategoryCell", CommonUtils.getCategoryTextColor());
        
        json.put("categoryColumn", CommonUtils.getCategoryNumItemsPerRow());
        json.put("maxItemsPerRow", CommonUtils.getMenuMaxItemsPerRow());
        json.put("centerLastRow", CommonUtils.isCategoryViewCenterLastRow() ? 1 : 0);
        
        json.put("slideOn", CommonUtils.isSlideOn() ? 1 : 0);
        // The setting is held as an index, but the JSON carries the value SlideService maps that
        // index to. saveFromJson hands that value to SlideService.setWaitingTime rather than
        // storing an index, and slideDuration below follows the same pattern.
        json.put("slideIdle", SlideService.getWaitingTime(CommonUtils.getSlideWaitingTimeIdx()));
        json.put("slideDuration", SlideService.getDuration(CommonUtils.getSlideDurationIdx()));
        json.put("slideVideoScaleFill", CommonUtils.isSlideVideoScaleFill() ? 1 : 0);
        // Translated by SyncConfigConst, and decoded again in saveFromJson by
        // getSlideEffectFromJSONValue before setSlideshowAnim.
        json.put("slideEffect", SyncConfigConst.getJSONValueFromSlideEffect(CommonUtils.getSlideshowAnim()));
        
        json.put("itemStyle", SyncConfigConst.getJSONValueFromItemDetailStyle(CommonUtils.getItemDisplayMode()));
        json.put("detailNameVisible", CommonUtils.isDetailNameDisplayed() ? 1 : 0);
        json.put("swipeNextItem", CommonUtils.isSwipeNextItemEnabled() ? 1 : 0);
        json.put("swipeNextImage", CommonUtils.isSwipeNextImageEnabled() ? 1 : 0);
        json.put("swipeNextCategory", CommonUtils.isSwipeNextCategoryEnabled() ? 1 : 0);
        json.put("itemSwipeAnim", CommonUtils.getItemSwipeAnim());
        json.put("categoryListStyle", SyncConfigConst.getJSONValueFromCategoryListStyle(CommonUtils.getMenuCategoryListDisplayMode()));
        // The caetgory keys here and below keep the spelling shown. saveFromJson looks them up by
        // the same strings, so changing the spelling on only one side drops the setting on import.
        json.put("caetgoryListPos", CommonUtils.getCategoryVerticalListPos());
        json.put("caetgoryListWidthMode", CommonUtils.getCategoryVerticalListWidthMode());
        json.put("categoryHorizontalListPos", CommonUtils.getCategoryHorizontalListPos());
        json.put("caetgoryTagPos", CommonUtils.getCategoryTagPos());
        json.put("caetgoryTagLayout", CommonUtils.getCategoryTagLayout());
        
        json.put("listStyle", SyncConfigConst.getJSONValueFromItemListStyle(CommonUtils.getMenuDisplayMode()));
        json.put("descVisible", CommonUtils.isDishDescDisplayed() ? 1 : 0);
        json.put("infiniteScroll", CommonUtils.isItemListInfiniteScrollEnabled() ? 1 : 0);
        json.put("categoryUseThemeColor", CommonUtils.isCategoryNamesUseThemeColor() ? 1 : 0);
        json.put("menuCellSizeScale", CommonUtils.getMenuCellSizeScale());
        json.put("menuCellSizeScalePortrait", CommonUtils.getMenuCellPortraitSizeScale());
        json.put("highResolution", CommonUtils.isItemListHDImageEnabled() ? 1 : 0);
        json.put("translucentBG", CommonUtils.isTranslucentBG() ? 1 : 0);
        json.put("tagAllVisible", CommonUtils.isTagAllDisplayed() ? 1 : 0);
        json.put("categoryImageVisible", CommonUtils.isMenuCategoryImageDisplayed() ? 1 : 0);
        json.put("categoryImageCircular", CommonUtils.isMenuCategoryImageCircular() ? 1 : 0);
        json.put("categoryListRounded", CommonUtils.isMenuCategoryListRounded() ? 1 : 0);
        json.put("itemVideoLoopPlay", CommonUtils.isItemVideoLoopPlay() ? 1 : 0);
        json.put("itemVideoShowLast", CommonUtils.isItemVideoShowLast() ? 1 : 0);
        json.put("itemVideoShowPreview", CommonUtils.isItemVideoPreviewVisible() ? 1 : 0);

        // This is read and written through AppInfoManager on both sides, unlike most flags, which
        // use CommonUtils.
        json.put("symbolAfterAmt", AppInfoManager.getInstance().isSymbolAfterAmt() ? 1 : 0);
        json.put("categoryBadgeVisible", CommonUtils.isCategoryBadgeDisplayed() ? 1 : 0);
        json.put("categoryTagVisible", CommonUtils.isTagBadgeDisplayed() ? 1 : 0);
        json.put("categoryStyle", SyncConfigConst.getJSONValueFromCategoryStyle(CommonUtils.getCategoryDisplayMode()));
        json.put("imageStyle", SyncConfigConst.getJSONValueFromImageStyle(CommonUtils.getImageDisplayMode()));

        // When the loader returns null, none of the five category arrays are written. saveFromJson
        // then finds no arrays and saves an empty map, so such a JSON clears all stored overrides
        // on import.
        Map<Integer, CategoryDisplaySettingObj> map = FileUtils.loadCategoryDisplaySettingObjMap();
        if (map != null) {
            JSONArray itemStyles = new JSONArray();
            JSONArray listStyles = new JSONArray();
            JSONArray descVisible = new JSONArray();
            JSONArray scales = new JSONArray();
            JSONArray scalePortraits = new JSONArray();

            // Array order follows the map's iteration order. saveFromJson looks entries up by
            // categoryId, so the order has no effect on the result.
            Iterator<Map.Entry<Integer, CategoryDisplaySettingObj>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, CategoryDisplaySettingObj> entry = iter.next();
                int categoryId = entry.getKey();
                CategoryDisplaySettingObj obj = entry.getValue();

                // Only real overrides are exported; a mode equal to DISPLAY_MODE_GLOBAL_SETTINGS
                // means the category follows the global setting. For example, a category 7 with a
                // global item mode and its own list mode appears in categoryListStyles and
                // categoryDescVisible but not in categoryItemStyles.
                if (obj.getItemDisplayMode() != ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
                    JSONObject itemStyle = new JSONObject();
                    itemStyle.put("categoryId", categoryId);
                    itemStyle.put("itemStyle", SyncConfigConst.getJSONValueFromItemDetailStyle(obj.getItemDisplayMode()));
                    itemStyles.put(itemStyle);
                }

                // The description flag is exported only when the list style is overridden. A
                // category that follows the global list style therefore loses its own desc flag
                // after an export and import.
                if (obj.getMenuDisplayMode() != ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
                    JSONObject listStyle = new JSONObject();
                    listStyle.put("categoryId", categoryId);
                    listStyle.put("listStyle", SyncConfigConst.getJSONValueFromItemListStyle(obj.getMenuDisplayMode()));
                    listStyles.put(listStyle);

                    JSONObject desc = new JSONObject();
                    desc.put("categoryId", categoryId);
                    desc.put("descVisible", obj.isDisplayMenuDesc() ? 1 : 0);
                    descVisible.put(desc);
                }

                // Scale overrides are compared with DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS rather than
                // the display-mode constant. They are exported independently of the mode checks
                // above.
                if (obj.getSizeScale() != ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS) {
                    JSONObject scale = new JSONObject();
                    scale.put("categoryId", categoryId);
                    scale.put("menuCellSizeScale", obj.getSizeScale());
                    scales.put(scale);
                }

                // The portrait scale is checked separately, so a category can override one
                // orientation's scale and not the other.
                if (obj.getSizeScalePortrait() != ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS) {
                    JSONObject scalePortrait = new JSONObject();
                    scalePortrait.put("categoryId", categoryId);
                    scalePortrait.put("menuCellSizeScalePortrait", obj.getSizeScalePortrait());
                    scalePortraits.put(scalePortrait);
                }
            }

            // The arrays are added even when empty, provided the map was non-null. saveFromJson
            // treats an empty array the same as an absent one.
            json.put("categoryItemStyles", itemStyles);
            json.put("categoryListStyles", listStyles);
            json.put("categoryDescVisible", descVisible);
            json.put("categoryMenuCellSize", scales);
            json.put("categoryMenuCellSizePortrait", scalePortraits);
        }
        return json;
    }

    @Override
    public void saveFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("priceVisible")) {
            // Price visibility is set through AppInfoManager but read in readToJson through
            // CommonUtils.isDishPriceDisplayed. Default button and badge skins below follow the
            // same split.
            AppInfoManager.getInstance().setDishPriceDisplayed(json.optInt("priceVisible") == 1);
        }
        if (json.has("btnTextVisible")) {
            CommonUtils.setButtonTextDisplayed(json.optInt("btnTextVisible") == 1);
        }
        if (json.has("logoVisible")) {
            CommonUtils.setLogoDisplayed(json.optInt("logoVisible") == 1);
        }
        if (json.has("skipMainPage")) {
            CommonUtils.setSkipMainPage(json.optInt("skipMainPage") == 1);
        }
        if (json.has("allLinkedItemsVisible")) {
            CommonUtils.setAllLinkedItemsDisplayed(json.optInt("allLinkedItemsVisible") == 1);
        }
        if (json.has("stretchBGImage")) {
            CommonUtils.setStretchBGImageEnabled(json.optInt("stretchBGImage") == 1);
        }
        if (json.has("defaultButtonSkin")) {
            AppInfoManager.getInstance().setDefaultButtonSkinVisible(json.optInt("defaultButtonSkin") == 1);
        }
        if (json.has("defaultBadgeSkin")) {
            AppInfoManager.getInstance().setDefaultBadgeSkinVisible(json.optInt("defaultBadgeSkin") == 1);
        }
        if (json.has("darkMode")) {
            CommonUtils.setDarkModeEnabled(json.optInt("darkMode") == 1);
        }
        if (json.has("loadImageInDarkMode")) {
            CommonUtils.setLoadImageInDarkMode(json.optInt("loadImageInDarkMode") == 1);
        }
        if (json.has("screenOrientation")) {
            CommonUtils.setScreenOrientation(json.optInt("screenOrientation"));
        }
        if (json.has("colorTheme")) {
            // optString yields the stored text as is; no color format check happens here before it
            // reaches the setter.
            String color = json.optString("colorTheme");
            AppInfoManager.getInstance().setThemeColor(color);
        }
        if (json.has("colorDarkTheme")) {
            String color = json.optString("colorDarkTheme");
            AppInfoManager.getInstance().setDarkThemeColor(color);
        }
        if (json.has("colorPrice")) {
            CommonUtils.setPriceTextColor(json.optString("colorPrice"));
        }
        if (json.has("colorDiscount")) {
            CommonUtils.setDiscountTextColor(json.optString("colorDiscount"));
        }
        if (json.has("colorItemName")) {
            CommonUtils.setItemNameTextColor(json.optString("colorItemName"));
        }
        if (json.has("colorItemDesc")) {
            CommonUtils.setItemDescTextColor(json.optString("colorItemDesc"));
        }
        if (json.has("colorMenuName")) {
            CommonUtils.setMenuNameTextColor(json.optString("colorMenuName"));
        }
        if (json.has("badgeTextColor")) {
            String color = json.optString("badgeTextColor");
            AppInfoManager.getInstance().setBadgeTextColor(color);
        }
        if (json.has("badgeBGColor")) {
            String color = json.optString("badgeBGColor");
            AppInfoManager.getInstance().setBadgeBGColor(color);
        }
        if (json.has("colorCategoryCell")) {
            CommonUtils.setCategoryTextColor(json.optString("colorCategoryCell"));
        }
        // Column counts go to the setters unchecked, so a present key with a non-numeric value
        // sets 0.
        if (json.has("categoryColumn")) {
            CommonUtils.setCategoryNumItemsPerRow(json.optInt("categoryColumn"));
        }
        if (json.has("maxItemsPerRow")) {
            CommonUtils.setMenuMaxItemsPerRow(json.optInt("maxItemsPerRow"));
        }
        if (json.has("centerLastRow")) {
            CommonUtils.setCategoryViewCenterLastRow(json.optInt("centerLastRow") == 1);
        }
        if (json.has("slideOn")) { 
            // Slideshow is enabled only when the JSON asks for it and SlideManager.hasSlide()
            // reports slides. For example, slideOn 1 with no slides stores false, and slideOn 0
            // stores false whatever slides exist.
            boolean b = json.optInt("slideOn") == 1 && SlideManager.hasSlide();
            CommonUtils.setSlideOn(b);
        }
        if (json.has("slideIdle")) {
            // Receives the looked-up value that readToJson produced with getWaitingTime, not an
            // index.
            SlideService.setWaitingTime(json.optInt("slideIdle"));
        }
        if (json.has("slideDuration")) {
            SlideService.setDuration(json.optInt("slideDuration"));
        }
        if (json.has("slideVideoScaleFill")) {
            CommonUtils.setSlideVideoScaleFill(json.optInt("slideVideoScaleFill") == 1);
        }
        if (json.has("slideEffect")) {
            CommonUtils.setSlideshowAnim(SyncConfigConst.getSlideEffectFromJSONValue(json.optInt("slideEffect")));
        }
        if (json.has("itemStyle")) {
            // Decoded with the inverse of the translator readToJson used. The per-category
            // itemStyle entries below use the same decoder.
            CommonUtils.setItemDisplayMode(SyncConfigConst.getItemDetailStyleFromJSONValue(json.optInt("itemStyle")));
        }
        if (json.has("detailNameVisible")) {
            CommonUtils.setDetailNameDisplayed(json.optInt("detailNameVisible") == 1);
        }
        if (json.has("swipeNextItem")) {
            CommonUtils.setSwipeNextItemEnabled(json.optInt("swipeNextItem") == 1);
        }
        if (json.has("swipeNextImage")) {
            CommonUtils.setSwipeNextImageEnabled(json.optInt("swipeNextImage") == 1);
        }
        if (json.has("swipeNextCategory")) {
            CommonUtils.setSwipeNextCategoryEnabled(json.optInt("swipeNextCategory") == 1);
        }
        if (json.has("itemSwipeAnim")) {
            CommonUtils.setItemSwipeAnim(json.optInt("itemSwipeAnim"));
        }
        if (json.has("categoryListStyle")) {
            CommonUtils.setMenuCategoryListDisplayMode(SyncConfigConst.getCategoryListStyleFromJSONValue(json.optInt("categoryListStyle")));
        }
        if (json.has("caetgoryListPos")) {
            CommonUtils.setCategoryVerticalListPos(json.optInt("caetgoryListPos"));
        }
        if (json.has("caetgoryListWidthMode")) {
            CommonUtils.setCategoryVerticalListWidthMode(json.optInt("caetgoryListWidthMode"));
        }
        if (json.has("categoryHorizontalListPos")) {
            CommonUtils.setCategoryHorizontalListPos(json.optInt("categoryHorizontalListPos"));
        }
        if (json.has("caetgoryTagPos")) {
            CommonUtils.setCategoryTagPos(json.optInt("caetgoryTagPos"));
        }
        if (json.has("caetgoryTagLayout")) {
            CommonUtils.setCategoryTagLayout(json.optInt("caetgoryTagLayout"));
        }
        if (json.has("listStyle")) {
            // The global listStyle and descVisible are independent here, unlike the per-category
            // export, which ties the desc flag to the list style override.
            CommonUtils.setMenuDisplayMode(SyncConfigConst.getItemListStyleFromJSONValue(json.optInt("listStyle")));
        }
        if (json.has("descVisible")) {
            CommonUtils.setDishDescDisplayed(json.optInt("descVisible") == 1);
        }
        if (json.has("infiniteScroll")) {
            CommonUtils.setItemListInfiniteScrollEnabled(json.optInt("infiniteScroll") == 1);
        }
        if (json.has("categoryUseThemeColor")) {
            CommonUtils.setCategoryNamesUseThemeColor(json.optInt("categoryUseThemeColor") == 1);
        }
        if (json.has("menuCellSizeScale")) {
            // Read with optInt, so a fractional JSON number is narrowed to an int before it
            // reaches the setter.
            CommonUtils.setMenuCellSizeScale(json.optInt("menuCellSizeScale"));
        }
        if (json.has("menuCellSizeScalePortrait")) {
            CommonUtils.setMenuCellPortraitSizeScale(json.optInt("menuCellSizeScalePortrait"));
        }
        if (json.has("highResolution")) {
            CommonUtils.setItemListHDImageEnabled(json.optInt("highResolution") == 1);
        }
        if (json.has("translucentBG")) {
            CommonUtils.setTranslucentBG(json.optInt("translucentBG") == 1);
        }
        if (json.has("tagAllVisible")) {
            CommonUtils.setTagAllDisplayed(json.optInt("tagAllVisible") == 1);
        }
        if (json.has("categoryImageVisible")) {
            CommonUtils.setMenuCategoryImageDisplayed(json.optInt("categoryImageVisible") == 1);
        }
        if (json.has("categoryImageCircular")) {
            CommonUtils.setMenuCategoryImageCircular(json.optInt("categoryImageCircular") == 1);
        }
        if (json.has("categoryListRounded")) {
            CommonUtils.setMenuCategoryListRounded(json.optInt("categoryListRounded") == 1);
        }
        if (json.has("itemVideoLoopPlay")) {
            CommonUtils.setItemVideoLoopPlay(json.optInt("itemVideoLoopPlay") == 1);
        }
        if (json.has("itemVideoShowLast")) {
            CommonUtils.setItemVideoShowLast(json.optInt("itemVideoShowLast") == 1);
        }
        if (json.has("itemVideoShowPreview")) {
            CommonUtils.setItemVideoPreviewVisible(json.optInt("itemVideoShowPreview") == 1);
        }
        if (json.has("symbolAfterAmt")) {
            AppInfoManager.getInstance().setSymbolAfterAmt(json.optInt("symbolAfterAmt") == 1);
        }
        if (json.has("categoryBadgeVisible")) {
            CommonUtils.setCategoryBadgeDisplayed(json.optInt("categoryBadgeVisible") == 1);
        }
        if (json.has("categoryTagVisible")) {
            CommonUtils.setTagBadgeDisplayed(json.optInt("categoryTagVisible") == 1);
        }
        if (json.has("categoryStyle")) {
            CommonUtils.setCategoryDisplayMode(SyncConfigConst.getCategoryStyleFromJSONValue(json.optInt("categoryStyle")));
        }
        if (json.has("imageStyle")) {
            CommonUtils.setImageDisplayMode(SyncConfigConst.getImageStyleFromJSONValue(json.optInt("imageStyle")));
        }
        
        // Built from scratch rather than from the stored map. Any category missing from every
        // array loses all its overrides when the map is saved at the end.
        Map<Integer, CategoryDisplaySettingObj> map = new HashMap<Integer, CategoryDisplaySettingObj>();
        // Used only to check that each categoryId names an existing category. Entries for unknown
        // categories are dropped rather than kept for later.
        DishInfoManager dManager = DishInfoManager.getInstance();
        // The first array creates a fresh settings object per category. The later arrays fetch
        // that object and add to it, so one category's overrides from all five arrays end up in a
        // single map entry.
        JSONArray itemStyles = json.optJSONArray("categoryItemStyles");
        if (itemStyles != null) {
            for (int i = 0; i < itemStyles.length(); i++) {
                JSONObject itemStyle = itemStyles.optJSONObject(i);
                if (itemStyle != null) {
                    // optInt returns 0 when categoryId is missing, so such an entry is kept only
                    // if getCategory(0) returns a category.
                    int categoryId = itemStyle.optInt("categoryId");
                    if (dManager.getCategory(categoryId) != null) {
                        // An entry with a valid category but no itemStyle key is skipped entirely,
                        // so it creates no map entry.
                        if (itemStyle.has("itemStyle")) {
                            CategoryDisplaySettingObj obj = new CategoryDisplaySettingObj();
                            obj.setItemDisplayMode(SyncConfigConst.getItemDetailStyleFromJSONValue(itemStyle.optInt("itemStyle")));
                            map.put(categoryId, obj);
                        }
                    }
                }
            }
        }
        
        JSONArray listStyles = json.optJSONArray("categoryListStyles");
        if (listStyles != null) {
            for (int i = 0; i < listStyles.length(); i++) {
                JSONObject listStyle = listStyles.optJSONObject(i);
                if (listStyle != null) {
                    int categoryId = listStyle.optInt("categoryId");
                    if (dManager.getCategory(categoryId) != null) {
                        if (listStyle.has("listStyle")) {
                            // Merges with an entry made by an earlier array. For example, category
                            // 5 present in both categoryItemStyles and categoryListStyles yields
                            // one object carrying both modes. Fields never set keep whatever a new
                            // CategoryDisplaySettingObj holds.
                            CategoryDisplaySettingObj obj = map.get(categoryId);
                            if (obj == null) {
                                obj = new CategoryDisplaySettingObj();
                            }
                            obj.setMenuDisplayMode(SyncConfigConst.getItemListStyleFromJSONValue(listStyle.optInt("listStyle")));
                            map.put(categoryId, obj);
                        }
                    }
                }
            }
        }
        
        // On import the desc flag is applied even when no list style override exists for that
        // category, although export only writes it alongside one.
        JSONArray descVisible = json.optJSONArray("categoryDescVisible");
        if (descVisible != null) {
            for (int i = 0; i < descVisible.length(); i++) {
                JSONObject desc = descVisible.optJSONObject(i);
                if (desc != null) {
                    int categoryId = desc.optInt("categoryId");
                    if (dManager.getCategory(categoryId) != null) {
                        if (desc.has("descVisible")) {
                            CategoryDisplaySettingObj obj = map.get(categoryId);
                            if (obj == null) {
                                obj = new CategoryDisplaySettingObj();
                            }
                            // Only 1 counts as visible; other values, including a missing or
                            // non-numeric one read as 0, store false.
                            obj.setDisplayMenuDesc(desc.optInt("descVisible") == 1);
                            map.put(categoryId, obj);
                        }
                    }
                }
            }
        }
        
        // A duplicate categoryId within one array overwrites the earlier value, because the same
        // map object is updated each time.
        JSONArray menuScale = json.optJSONArray("categoryMenuCellSize");
        if (menuScale != null) {
            for (int i = 0; i < menuScale.length(); i++) {
                JSONObject scale = menuScale.optJSONObject(i);
                if (scale != null) {
                    int categoryId = scale.optInt("categoryId");
                    if (dManager.getCategory(categoryId) != null) {
                        if (scale.has("menuCellSizeScale")) {
                            CategoryDisplaySettingObj obj = map.get(categoryId);
                            if (obj == null) {
                                obj = new CategoryDisplaySettingObj();
                            }
                            // The JSON value is stored as given; nothing here checks it against
                            // DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS.
                            obj.setSizeScale(scale.optInt("menuCellSizeScale"));
                            map.put(categoryId, obj);
                        }
                    }
                }
            }
        }
        
        // Handled independently of the landscape scale, matching the separate portrait check in
        // readToJson.
        JSONArray menuScalePortrait = json.optJSONArray("categoryMenuCellSizePortrait");
        if (menuScalePortrait != null) {
            for (int i = 0; i < menuScalePortrait.length(); i++) {
                JSONObject scale = menuScalePortrait.optJSONObject(i);
                if (scale != null) {
                    int categoryId = scale.optInt("categoryId");
                    if (dManager.getCategory(categoryId) != null) {
                        if (scale.has("menuCellSizeScalePortrait")) {
                            CategoryDisplaySettingObj obj = map.get(categoryId);
                            if (obj == null) {
                                obj = new CategoryDisplaySettingObj();
                            }
                            obj.setSizeScalePortrait(scale.optInt("menuCellSizeScalePortrait"));
                            map.put(categoryId, obj);
                        }
                    }
                }
            }
        }
        // Runs on every non-null call, even when the JSON has no category arrays. In that case it
        // saves an empty map and replaces whatever overrides were stored before.
        FileUtils.saveCategoryDisplaySettingObjMap(map);
    }
}

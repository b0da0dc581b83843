/*
 * Loads the menu from text files in the item resource directory into an in-memory catalogue of
 * categories, dishes and tastes, and merges per-category and per-dish settings into it. It then
 * answers lookups, filtered lists and searches from that catalogue. Each list is held by position,
 * and a parallel SparseIntArray turns an ID into a list index, so every lookup reads the map first
 * and the list second. reload rebuilds everything in a fixed order: tastes, then categories with
 * their dishes, then sub-dish wiring, then pruning of linked-dish sets. Static helpers build media
 * paths, decide add-button behaviour and compare a cached menu version's image files against the
 * disk.
 */
package com.selnetra.manager;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CollectionUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.RO_Category;
import com.selnetra.data.local.RO_CategoryGroup;
import com.selnetra.data.local.RO_Dish;
import com.selnetra.data.local.RO_DishGroup;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DishInfoManager
{
    public static final int TAG_ID_UNKNOWN = -1;
    /**
     * Catch-all tag: a primary dish carrying it clears its category's all-dishes-tagged flag, and
     * under this tag filterDishList also admits dishes from other categories.
     */
    public static final int TAG_ID_OTHERS = 0;
    /**
     * Passing this to filterDishList returns the input list untouched.
     */
    public static final int TAG_ID_ALL = Integer.MAX_VALUE;


    private static DishInfoManager    m_DishInfoManager = null;

    /**
     * Categories in file order; the positions here are the values stored in m_CategoryIdxMap.
     */
    private List<JDDD_Category>       m_CategoryList;
    private SparseIntArray            m_CategoryIdxMap;
    /**
     * Every distinct dish across all categories, primary and sub-dishes alike, in load order; this
     * order decides how sub-dishes are numbered.
     */
    private List<JDDD_Dish>           m_DishList;
    /**
     * Category number to the indices in m_DishList of the dishes read from that category's own
     * file; linked dishes are not included.
     */
    private SparseArray<List<Integer>>      m_CategoryDishIdxMap;
    /**
     * Dish ID to index in m_DishList; loading also checks it to skip a repeated dish ID, so the
     * first occurrence wins.
     */
    private SparseIntArray            m_DishIdxMap;
    /**
     * Tastes parsed from kw.txt; m_TasteIdxMap maps each taste's numeric ID to its position here.
     */
    private List<JDDD_Taste>          m_TasteList;
    private SparseIntArray            m_TasteIdxMap;


    public static DishInfoManager getInstance()
    {
        // Created on the first call; the constructor runs a full reload, so that first call reads
        // the menu files.
        if (m_DishInfoManager == null)
            m_DishInfoManager = new DishInfoManager();

        return m_DishInfoManager;
    }


    private DishInfoManager()
    {
        reload();
    }


    public List<JDDD_Category> getCategoryList()
    {
        return getCategoryList(false);
    }

    
    /**
     * Counts only dishes from the category's own file, so a category holding only linked dishes is
     * left out; hidden categories are kept.
     */
    public List<JDDD_Category> getNonEmptyCategoryList()
    {
        List<JDDD_Category> ret = new ArrayList<>();

        for (JDDD_Category category : m_CategoryList)
        {
            List<Integer> dishList = m_CategoryDishIdxMap.get(category.getId());

            if (dishList != null && !dishList.isEmpty())
                ret.add(category);
        }

        return ret;
    }

    
    /**
     * Returns a new list, so callers may change it without touching the catalogue.
     */
    public List<JDDD_Category> getCategoryList(boolean excludeHidden)
    {
        List<JDDD_Category> ret = new ArrayList<>();

        for (JDDD_Category category : m_CategoryList)
        {
            if (excludeHidden && category.isHidden())
                continue;

            ret.add(category);
        }

        return ret;
    }


    /**
     * Makes the field non-null if needed, then hands back a copy.
     */
    public List<JDDD_Taste> getTasteList()
    {
        if (m_TasteList == null)
            m_TasteList = new ArrayList<>();

        return new ArrayList<>(m_TasteList);
    }


    /**
     * Returns null when the ID is unknown or no tastes are loaded; the -1 default marks absence
     * because real indices start at 0.
     */
    public JDDD_Taste getTaste(int tasteID)
    {
        JDDD_Taste taste = null;

        if (m_TasteIdxMap != null && m_TasteList != null)
        {
            int tasteIdx = m_TasteIdxMap.get(tasteID, -1);

            if (tasteIdx == -1)
                return null;

            // An index past the end of the list is logged and yields null instead of propagating.
            try
            {
                taste = m_TasteList.get(tasteIdx);
            }
            catch (IndexOutOfBoundsException e)
            {
                Log.e("getTaste", e.getMessage());
            }
        }

        return taste;
    }


    /**
     * With primaryDishOnly false, the result is a copy of all loaded dishes, sub-dishes included.
     */
    public List<JDDD_Dish> getDishList(boolean primaryDishOnly)
    {
        if (!primaryDishOnly)
            return new ArrayList<>(m_DishList);

        return getPrimaryDishList(m_DishList);
    }


    private List<JDDD_Dish> getPrimaryDishList(List<JDDD_Dish> dishList)
    {
        List<JDDD_Dish> ret = new ArrayList<>();

        for (JDDD_Dish dish : dishList)
        {
            if (dish.isPrimaryDish())
                ret.add(dish);
        }

        return ret;
    }


    /**
     * Own dishes only: hidden dishes are kept and dishes linked from other categories are not
     * added.
     */
    public List<JDDD_Dish> getDishList(int categoryID, boolean primaryDishOnly)
    {
        return getDishList(categoryID, false, primaryDishOnly, false);
    }

    
    /**
     * Visible primary dishes of one category, its own plus those linked from other categories.
     */
    public List<JDDD_Dish> getAvailableDishList(int categoryID)
    {
        return getDishList(categoryID, true, true, true);
    }

    
    /**
     * Concatenates the per-category results over visible categories, so a linked dish can appear
     * once under its own category and again under each visible category that links it.
     */
    public List<JDDD_Dish> getAvailableDishList()
    {
        List<JDDD_Dish> availableDishList = new ArrayList<>();

        List<JDDD_Category> categoryList = getCategoryList(true);

        for (JDDD_Category category : categoryList)
        {
            availableDishList.addAll(getAvailableDishList(category.getId()));
        }

        return availableDishList;
    }

    
    /**
     * Builds a list of dish indices with linked dishes first and the category's own dishes after,
     * then filters by the hidden flag and, if asked, keeps primaries only.
     */
    public List<JDDD_Dish> getDishList(int categoryID, boolean excludeHidden, boolean primaryDishOnly, boolean includeLinkedItems)
    {
        List<JDDD_Dish> ret = new ArrayList<>();

        List<Integer> dishIdxList = new ArrayList<>();

        // These are null only when no reload has finished, for example when the category file
        // failed to parse on the first load.
        if (m_CategoryDishIdxMap == null || m_CategoryIdxMap == null || m_DishList == null)
            return ret;

        // When this setting is on, a linked dish is shown even if its home category is hidden.
        boolean showAllLinkedItems = CommonUtils.isAllLinkedItemsDisplayed();

        if (includeLinkedItems)
        {
            int categoryIdx = m_CategoryIdxMap.get(categoryID, -1);

            if (categoryIdx != -1)
            {
                JDDD_Category category = m_CategoryList.get(categoryIdx);

                if (category != null && category.getLinkedDishList() != null)
                {
                    for (int dishID : category.getLinkedDishList())
                    {
                        JDDD_Dish dish = getDish(dishID);

                        // Skips IDs no longer in the catalogue and dishes that already belong to
                        // this category, which would otherwise appear twice.
                        if (dish == null || dish.getCategoryID() == categoryID)
                            continue;

                        JDDD_Category linkedCategory = getCategory(dish.getCategoryID());

                        if (linkedCategory == null)
                            continue;

                        if (!showAllLinkedItems && excludeHidden && linkedCategory.isHidden())
                            continue;

                        // getDish has already confirmed the ID is present, so the map's 0 default
                        // for a missing key is not reached here.
                        dishIdxList.add(m_DishIdxMap.get(dishID));
                    }
                }
            }
        }

        // A category whose dish file was missing or empty has no entry, so only its linked dishes,
        // if any, are returned.
        List<Integer> list = m_CategoryDishIdxMap.get(categoryID);

        if (list != null)
            dishIdxList.addAll(list);

        for (int i = 0; i < dishIdxList.size(); ++i)
        {
            int idx = dishIdxList.get(i);
            JDDD_Dish dish = m_DishList.get(idx);

            // Each dish's own hidden flag is checked here, for linked and own dishes alike; for a
            // linked dish, the home category's flag was checked above.
            if (!excludeHidden || !dish.isHidden())
                ret.add(dish);
        }

        if (!primaryDishOnly)
            return ret;

        return getPrimaryDishList(ret);
    }


    /**
     * Defaults to leaving out hidden dishes and hidden categories and to returning primaries only.
     */
    public List<JDDD_Dish> searchDishList(String keyword, boolean searchDesc)
    {
        return searchDishList(keyword, searchDesc, true, true);
    }


    public List<JDDD_Dish> searchDishList(String keyword, boolean searchDesc,
                                          boolean excludeHidden, boolean primaryDishOnly)
    {
        List<JDDD_Dish> ret = new ArrayList<>();

        for (JDDD_Dish dish : m_DishList)
        {
            JDDD_Category category = getCategory(dish.getCategoryID());

            if (category == null)
                continue;

            // A dish is left out when it or its category is hidden; a dish whose category ID isn't
            // loaded is always skipped.
            if (excludeHidden && (dish.isHidden() || category.isHidden()))
                continue;

            // Pattern.quote makes the keyword literal, so "a.b" matches only the text a.b and not
            // axb; case is ignored across Unicode, and find() accepts a match anywhere in the
            // text.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            boolean isMatch = pattern.matcher(dish.getDisplayName()).find();

            // The description is checked only when the name didn't match.
            if (!isMatch && searchDesc)
                isMatch = pattern.matcher(dish.getDisplayDesc()).find();

            if (isMatch)
                ret.add(dish);
        }

        if (!primaryDishOnly)
            return ret;

        return getPrimaryDishList(ret);
    }


    /**
     * Order matters. Tastes come first because loadDishData calls isDishTasteSelectable, which
     * reads the taste list. Sub-dishes are wired only after every category is loaded, because a
     * sub-dish may point at a primary from a later file. validate needs the finished dish index.
     */
    public void reload()
    {
        String itemDir = EasyOrder.getInstance().getItemRscDir();
        String filepath = itemDir + "category_1.txt";

        RO_CategoryGroup categoryGrp = LocalDishDataSource.parseCategoryGroup(filepath);

        // Returns before any field is replaced, so an earlier catalogue stays in place; on the
        // first load the lists stay null.
        if (categoryGrp == null)
        {
            Log.e("DishInfoManager", "categoryGroup = null");
            return;
        }

        List<RO_Category> categoryList = categoryGrp.getCat_lst();

        Map<Integer, CategorySettingObj> csoMap = FileUtils.loadCategorySettingObjMap();

        // A missing settings map becomes an empty map, so loadDishData can call get without null
        // checks.
        if (csoMap == null)
            csoMap = new HashMap<>();

        Map<Integer, CategoryDisplaySettingObj> cdsoMap = FileUtils.loadCategoryDisplaySettingObjMap();

        if (cdsoMap == null)
            cdsoMap = new HashMap<>();

        Map<String, DishSetting> dishSettingMap = LocalDishSettingDataSource.loadDishSettingMap();

        {
            String kwFileName = itemDir + "kw.txt";

            m_TasteList = JDDD_Taste.fromRO(LocalDishDataSource.parseTasteObject(kwFileName));

            int idx = 0;

            m_TasteIdxMap = new SparseIntArray();

            for (JDDD_Taste taste : m_TasteList)
            {
                // Taste IDs are strings in the model; a non-numeric one throws
                // NumberFormatException out of reload after m_TasteList has already been replaced.
                int id = Integer.parseInt(taste.getId());

                m_TasteIdxMap.put(id, idx++);
            }
        }

        // Fresh containers on every call, so a reload never mixes with the previous catalogue.
        m_CategoryList = new ArrayList<>();
        m_CategoryIdxMap = new SparseIntArray();
        m_DishList = new ArrayList<>();
        m_CategoryDishIdxMap = new SparseArray<>();
        m_DishIdxMap = new SparseIntArray();

        int categoryIdx = 0;

        for (RO_Category roCategory : categoryList)
        {
            loadDishData(roCategory, categoryIdx, csoMap, cdsoMap, dishSettingMap);
            ++categoryIdx;
        }

        for (JDDD_Dish dish : m_DishList)
        {
            loadSubDishes(dish);
        }

        validate();
    }


    /**
     * Registers one category with its settings applied, then reads that category's dish file. Each
     * new dish is appended to m_DishList, and its index is recorded both in the category's index
     * list and in m_DishIdxMap.
     */
    private void loadDishData(RO_Category roCategory, int categoryIdx,
                              Map<Integer, CategorySettingObj> csoMap,
                              Map<Integer, CategoryDisplaySettingObj> cdsoMap,
                              Map<String, DishSetting> dishSettingMap)
    {
        String itemDir = EasyOrder.getInstance().getItemRscDir();
        JDDD_Category category = new JDDD_Category(roCategory);

        CategorySettingObj cso = csoMap.get(category.getId());

        // Settings override the values from the file only when an entry exists for this category
        // ID.
        if (cso != null)
        {
            category.setMultiSelectable(cso.isMultiSelectable());
            category.setHidden(cso.isHidden());
            category.setAllPriceVisible(cso.isAllPriceVisible());
            category.setPriceTypeVisible(cso.isPriceTypeVisible());
            category.setListViewOnly(cso.isListViewOnly());
            category.setListPriceHidden(cso.isListPriceHidden());
            category.setDisplayName(cso.getDisplayName());
            category.setLinkedDishList(CollectionUtils.arrayToLinkedSet(cso.getLinkedDishList()));
        }

        CategoryDisplaySettingObj cdso = cdsoMap.get(category.getId());

        if (cdso != null)
        {
            category.setItemDisplayMode(cdso.getItemDisplayMode());
            category.setMenuDisplayMode(cdso.getMenuDisplayMode());
            category.setDisplayMenuDesc(cdso.isDisplayMenuDesc());
            category.setSizeScale(cdso.getSizeScale());
            category.setSizeScalePortrait(cdso.getSizeScalePortrait());
        }

        // The category is registered even when its dish file is missing or empty, so a category
        // can exist with no dishes of its own.
        m_CategoryList.add(category);

        {
            m_CategoryIdxMap.put(category.getId(), categoryIdx);
        }

        {
            String filepath = itemDir + roCategory.getCat_no() + ".txt";
            RO_DishGroup dishGroup = LocalDishDataSource.parseDishGroup(filepath);

            if (dishGroup == null)
                return;

            List<RO_Dish> dishList = dishGroup.getMenu_items();

            if (dishList == null || dishList.isEmpty())
                return;

            List<Integer> dishIdxList = new ArrayList<>();

            for (RO_Dish ro_dish : dishList)
            {
                JDDD_Dish dish = new JDDD_Dish(ro_dish);

                // A dish ID already loaded, from this or an earlier category, is skipped, so the
                // dish keeps its first category.
                if (m_DishIdxMap.get(dish.getID(), -1) != -1)
                    continue;

                DishSetting dishSetting = dishSettingMap.get(String.valueOf(dish.getID()));

                if (dishSetting != null)
                {
                    dish.setAvailable(dishSetting.m_Available);
                    dish.setHidden(dishSetting.m_IsHidden);
                    dish.setVideoPlayable(dishSetting.m_VideoPlayable);
                    dish.setMaxSubmitQuantity(dishSetting.m_MaxSubmitQuantity);
                    dish.setMaxQuantityPerOrder(dishSetting.m_MaxQuantityPerOrder);
                    dish.setCooldownTime(dishSetting.m_CooldownTime);
                    dish.setDisplayName(dishSetting.m_DisplayName);
                    dish.setDisplayDesc(dishSetting.m_DisplayDesc);
                    dish.setEditablePrice(dishSetting.m_IsEditablePrice);
                    dish.setEditablePriceName(dishSetting.m_EditablePriceName);

                    // A stored discount of -1 clears the discount; for an editable-price dish the
                    // discount is not set from the setting at all.
                    if (!dish.isEditablePrice())
                        dish.setDiscountPrice(dishSetting.m_DiscountPrice == -1 ? null : Money.of(dishSetting.m_DiscountPrice));
                }

                boolean tasteSelectable = isDishTasteSelectable(dish.getID());

                dish.setTasteSelectable(tasteSelectable);
                // Category flags are copied onto every dish, so the category settings above must
                // be applied before this loop.
                dish.setMultiSelectable(category.isMultiSelectable());
                dish.setPriceHidden(category.isPriceHidden());
                dish.setViewOnly(category.isViewOnly());
                dish.setListPriceHidden(category.isListPriceHidden());
                dish.setListViewOnly(category.isListViewOnly());
                dish.setAllPriceVisible(category.isAllPriceVisible());
                dish.setPriceTypeVisible(category.isPriceTypeVisible());

                // Any primary dish tagged TAG_ID_OTHERS marks the whole category as not fully
                // tagged.
                if (dish.getID() == dish.getPrimaryDishID() && dish.getTagID() == DishInfoManager.TAG_ID_OTHERS)
                    category.setAllDishesTagged(false);

                // The index is taken before the add, so it equals the new element's position.
                int idx = m_DishList.size();

                m_DishList.add(dish);
                dishIdxList.add(idx);

                {
                    m_DishIdxMap.put(dish.getID(), idx);
                }
            }

            {
                // Keyed by the number inside the dish file, parsed as an int, and not by
                // category.getId(); a non-numeric value throws NumberFormatException.
                m_CategoryDishIdxMap.put(Integer.parseInt(dishGroup.getCat_no()), dishIdxList);
            }
        }
    }


    /**
     * A primary dish only gets the default sub-name when its own is empty. A sub-dish gets a
     * numbered default name, takes its parent's name and thumbnail, and is appended to the
     * parent's sub-dish list, so sub-dishes follow m_DishList order.
     */
    private void loadSubDishes(JDDD_Dish dish)
    {
        String defSubName = DishInfoManager.getDefaultSubName();

        if (dish.getID() == dish.getPrimaryDishID())
        {
            if (StrUtils.isEmptyStr(dish.getSubName()))
                dish.setSubName(defSubName);

            return;
        }

        JDDD_Dish parentDish = getDish(dish.getPrimaryDishID());

        // A sub-dish whose primary isn't loaded stays unattached and keeps its own name.
        if (parentDish == null)
            return;

        if (StrUtils.isEmptyStr(dish.getSubName()))
            dish.setSubName(defSubName + getOccurrenceCount(parentDish, dish));
        dish.setName(parentDish.getName());
        dish.setThumbnailName(parentDish.getThumbnailName());
        parentDish.addSubDish(dish);
    }


    /**
     * Numbers a sub-dish by counting, from 1, the dishes before it in m_DishList that share its
     * primary ID, skipping the parent itself. Example: with the list [P, A, Q, B], where A and B
     * point at P, A gets 1 and B gets 2, so their names become the default name followed by 1 and
     * 2.
     */
    private int getOccurrenceCount(JDDD_Dish parentDish, JDDD_Dish targetDish)
    {
        int primaryDishID = targetDish.getPrimaryDishID();
        int occurrenceCount = 1;

        for (JDDD_Dish dish : m_DishList)
        {
            if (dish == parentDish)
                continue;

            if (dish == targetDish)
                break;

            if (dish.getPrimaryDishID() == primaryDishID)
                ++occurrenceCount;
        }

        return occurrenceCount;
    }


    /**
     * Prunes from each category's linked set any ID that matches no loaded dish or that points
     * back to the category itself.
     */
    private void validate()
    {
        for (JDDD_Category category : m_CategoryList)
        {
            LinkedHashSet<Integer> linkedDishList = category.getLinkedDishList();

            if (linkedDishList == null)
                continue;

            // IDs are collected first and removed afterwards, because removing from a
            // LinkedHashSet while iterating over it throws ConcurrentModificationException.
            List<Integer> itemsToRemove = new ArrayList<>();

            // Only existing dishes from other categories may stay linked
            for (Integer dishID : linkedDishList)
            {
                JDDD_Dish dish = getDish(dishID);

                if (dish == null || dish.getCategoryID() == category.getId())
                    itemsToRemove.add(dishID);
            }

            if (!itemsToRemove.isEmpty())
            {
                for (Integer dishID : itemsToRemove)
                {
                    linkedDishList.remove(dishID);
                }
            }
        }
    }


    /**
     * Changes only the in-memory dish; an unknown ID is ignored.
     */
    public void setDishTasteSelectable(int dishID, boolean selectable)
    {
        JDDD_Dish dish = getDish(dishID);

        if (dish == null)
            return;

        dish.setTasteSelectable(selectable);
    }


    /**
     * True when the database reports an enabled taste group for the dish; otherwise true only when
     * at least one individually selectable taste ID is also in the loaded taste list.
     */
    public boolean isDishTasteSelectable(int dishID)
    {
        if (DBManager.getInstance().hasEnabledTasteGroups(dishID))
            return true;

        List<JDDD_Taste> dishSelectableTasteList = getDishSelectableTaste(dishID);

        return !dishSelectableTasteList.isEmpty();
    }


    /**
     * Database taste IDs with no match in m_TasteList are dropped, so the result holds only tastes
     * from kw.txt.
     */
    public List<JDDD_Taste> getDishSelectableTaste(int dishID)
    {
        List<Integer> tasteSelectabilityList = DBManager.getInstance().getDishSelectabilityList(dishID);

        List<JDDD_Taste> ret = new ArrayList<>();

        if (m_TasteList == null)
            return ret;

        for (Integer tasteID : tasteSelectabilityList)
        {
            JDDD_Taste taste = getTaste(tasteID);

            if (taste != null)
                ret.add(taste);
        }

        return ret;
    }


    /**
     * For each enabled group, keeps only the tastes also present in the loaded taste list. A group
     * left empty is dropped; otherwise its list is replaced by the filtered one before validate
     * runs on it.
     */
    public List<TasteGroupObj> getDishSelectableTasteGroup(int dishID)
    {
        DBManager dbManager = DBManager.getInstance();
        List<TasteGroupObj> tasteGroupList = dbManager.getEnabledTasteGroups(dishID);
        List<TasteGroupObj> ret = new ArrayList<>();

        for (TasteGroupObj tasteGroup : tasteGroupList)
        {
            List<TasteObj> tasteList = dbManager.getSelectableTastes(tasteGroup.getId());

            if (tasteList == null || tasteList.isEmpty())
                continue;

            List<TasteObj> filteredTasteList = new ArrayList<>();

            for (TasteObj taste : tasteList)
            {
                JDDD_Taste jdddTaste = getTaste(taste.getTasteId());

                if (jdddTaste != null)
                    filteredTasteList.add(taste);
            }

            if (filteredTasteList.isEmpty())
                continue;

            tasteGroup.setTasteList(filteredTasteList);
            tasteGroup.validate();
            ret.add(tasteGroup);
        }

        return ret;
    }






    public static String getDefaultSubName()
    {
        return AppInfoManager.getString(R.string.button_standard);
    }


    /**
     * Returns null for an unknown ID or before any load; an out-of-range index is logged instead
     * of thrown.
     */
    public JDDD_Dish getDish(int dishID)
    {
        JDDD_Dish dish = null;

        if (m_DishIdxMap != null && m_DishList != null)
        {
            int dishIdx = getDishIdx(dishID, -1);

            if (dishIdx == -1)
                return null;

            try
            {
                dish = m_DishList.get(dishIdx);
            }
            catch (IndexOutOfBoundsException e)
            {
                Log.e("getDish", e.getMessage());
            }
        }

        return dish;
    }


    /**
     * Needs a finished reload, since the map is read without a null check.
     */
    public int getDishIdx(int dishID, int defaultIdx)
    {
        return m_DishIdxMap.get(dishID, defaultIdx);
    }


    public JDDD_Category getCategory(int categoryID)
    {
        JDDD_Category category = null;

        if (m_CategoryIdxMap != null && m_CategoryList != null)
        {
            int categoryIdx = getCategoryIdx(categoryID, -1);

            if (categoryIdx == -1)
                return null;

            try
            {
                category = m_CategoryList.get(categoryIdx);
            }
            catch (IndexOutOfBoundsException e)
            {
                Log.e("getCategory", e.getMessage());
            }
        }

        return category;
    }


    /**
     * Like getDishIdx, this reads the map without a null check, so it needs a finished reload.
     */
    public int getCategoryIdx(int categoryID, int defaultIdx)
    {
        return m_CategoryIdxMap.get(categoryID, defaultIdx);
    }


    /**
     * Mirrors canCustomAdd, but also hides the button whenever quick add is switched off. The
     * taste check is global: any loaded taste counts, not just tastes for this dish.
     */
    public static boolean isCustomAddButtonHidden(JDDD_Dish dish)
    {
        if (!CommonUtils.isQuickAddEnabled())
            return true;

        if (dish.canDirectAdd())
            return true;

        if (dish.hasSubDishes())
            return false;

        return getInstance().getTasteList().isEmpty();
    }


    /**
     * A dish that can be added directly needs no custom step; otherwise custom add is possible
     * when the dish has sub-dishes or any taste is loaded.
     */
    public static boolean canCustomAdd(JDDD_Dish dish)
    {
        if (dish.canDirectAdd())
            return false;

        if (dish.hasSubDishes())
            return true;

        return !getInstance().getTasteList().isEmpty();
    }


    /**
     * The three video paths differ only in extension and are named by dish ID: .vdo for the video,
     * .prv for its preview and .thn for its thumbnail.
     */
    public static String  getVideoPath(int dishID)
    {
        return ConstantsValue.VIDEO_DIR_PATH + dishID + ".vdo";
    }

    public static String  getVideoPreviewPath(int dishID)
    {
        return ConstantsValue.VIDEO_DIR_PATH + dishID + ".prv";
    }


    public static String  getVideoThumbnailPath(int dishID)
    {
        return ConstantsValue.VIDEO_DIR_PATH + dishID + ".thn";
    }


    public static String getDishImagePath(JDDD_Dish dish)
    {
        return getImagePath(dish.getImageName(), dish.isVideoPlayable(), getVideoPreviewPath(dish.getID()));
    }


    public static String getDishThumbnailPath(JDDD_Dish dish)
    {
        return getImagePath(dish.getThumbnailName(), dish.isVideoPlayable(), getVideoThumbnailPath(dish.getID()));
    }


    /**
     * With an image name, a video dish gets the video file path when previews are visible, and any
     * other dish gets the image's full path. Without an image name, a video dish falls back to the
     * video path and anything else gets an empty string.
     */
    private static String getImagePath(String imgFileName, boolean isVideo, String videoFilePath)
    {
        if (imgFileName != null && !imgFileName.isEmpty())
        {
            if (isVideo && CommonUtils.isItemVideoPreviewVisible())
                return videoFilePath;

            return UIUtils.getFileFullPath(imgFileName);
        }

        if (isVideo)
            return videoFilePath;

        return "";
    }


    /**
     * Returns 0 when the dish isn't loaded.
     */
    public static int getCategoryId(int dishId)
    {
        JDDD_Dish dish = getInstance().getDish(dishId);

        return (dish == null) ? 0 : dish.getCategoryID();
    }


    /**
     * TAG_ID_ALL returns the given list itself, not a copy. Otherwise a dish is kept if its tag
     * equals tagId or, when tagId is TAG_ID_OTHERS, if it comes from a category other than
     * categoryId. Example: categoryId 5 with tagId 0 keeps a dish from category 7 tagged 3.
     */
    public static List<JDDD_Dish> filterDishList(List<JDDD_Dish> dishList, int categoryId, int tagId)
    {
        if (dishList == null)
            return new ArrayList<>();

        if (tagId != TAG_ID_ALL)
        {
            List<JDDD_Dish> filteredDishList = new ArrayList<>();

            for (JDDD_Dish dish : dishList)
            {
                if (dish.getTagID() == tagId)
                    filteredDishList.add(dish);
                else if (tagId == DishInfoManager.TAG_ID_OTHERS &&
                         categoryId != dish.getCategoryID())
                {
                    filteredDishList.add(dish);
                }
            }

            dishList = filteredDishList;
        }

        return dishList;
    }


    /**
     * Reads the menu files saved in the cache directory for the given version, not the live item
     * directory. Category image names are always listed. Dish image, thumbnail and sub-image names
     * are listed only when the file is missing from that version's directory. Only primary dishes
     * are checked, and a name can appear more than once.
     */
    public static List<String> diffImageFilesFromVersion(String version)
    {
        String filepathBase = ConstantsValue.CACHE_SAVE_PATH + version + "/";
        String filepath = filepathBase + "category_1.txt";

        List<String> fileList = new ArrayList<>();

        RO_CategoryGroup categoryGrp = LocalDishDataSource.parseCategoryGroup(filepath);

        if (categoryGrp == null)
        {
            Log.e("DishInfoManager", "categoryGroup = null");
            return fileList;
        }

        List<RO_Category> categoryList = categoryGrp.getCat_lst();

        for (RO_Category roCategory : categoryList)
        {
            if (!StrUtils.isEmptyStr(roCategory.getCat_img()))
                fileList.add(roCategory.getCat_img());
        }

        for (RO_Category roCategory : categoryList)
        {
            String filepath1 = filepathBase + roCategory.getCat_no() + ".txt";
            RO_DishGroup dishGroup = LocalDishDataSource.parseDishGroup(filepath1);

            if (dishGroup == null)
                continue;

            List<RO_Dish> dishList = dishGroup.getMenu_items();

            if (dishList == null || dishList.isEmpty())
                continue;

            for (RO_Dish ro_dish : dishList)
            {
                JDDD_Dish dish = new JDDD_Dish(ro_dish);

                if (!dish.isPrimaryDish())
                    continue;

                List<String> imageNameList = getImageNameListForDish(dish);

                for (String imgFileName : imageNameList)
                {
                    String filePath = filepathBase + imgFileName;

                    if (!FileUtils.fileExists(filePath))
                        fileList.add(imgFileName);
                }
            }

        }

        return fileList;
    }


    /**
     * Collects the non-empty image, thumbnail, sub-image and sub-thumbnail names, in that order.
     */
    private static List<String> getImageNameListForDish(JDDD_Dish dish)
    {
        List<String> fileList = new ArrayList<>();

        if (!StrUtils.isEmptyStr(dish.getImageName()))
            fileList.add(dish.getImageName());

        if (!StrUtils.isEmptyStr(dish.getThumbnailName()))
            fileList.add(dish.getThumbnailName());

        if (dish.getSubImages() != null)
        {
            for (String image : dish.getSubImages())
            {
                if (!StrUtils.isEmptyStr(image))
                    fileList.add(image);
            }
        }

        if (dish.getSubThumbnails() != null)
        {
            for (String thumb : dish.getSubThumbnails())
            {
                if (!StrUtils.isEmptyStr(thumb))
                    fileList.add(thumb);
            }
        }

        return fileList;
    }


    /**
     * Decides by prefix. A name starting with cat is matched against every loaded category's
     * image, hidden categories included; a name starting with imgdish is matched against primary
     * dishes' images; any other name is invalid. imageName must be non-null.
     */
    public static boolean isValidImage(String imageName)
    {
        if (imageName.startsWith("cat"))
        {
            for (JDDD_Category category : DishInfoManager.getInstance().getCategoryList())
            {
                if (imageName.equals(category.getImageName()))
                    return true;
            }

            return false;
        }
        else if (imageName.startsWith("imgdish"))
        {
            List<JDDD_Dish> dishList = DishInfoManager.getInstance().getDishList(true);

            for (JDDD_Dish dish : dishList)
            {
                List<String> imageNameList = getImageNameListForDish(dish);

                for (String img : imageNameList)
                {
                    if (imageName.equals(img))
                        return true;
                }
            }
        }

        return false;
    }

    
    /**
     * Searches only visible categories other than the dish's own, so a link from a hidden category
     * doesn't count.
     */
    public static boolean isDishLinkedByOtherCategories(JDDD_Dish dish)
    {
        final int categoryID = dish.getCategoryID();
        final int dishID = dish.getID();

        List<JDDD_Category> categoryList = getInstance().getCategoryList(true);

        for (JDDD_Category category : categoryList)
        {
            if (categoryID == category.getId())
                continue;

            LinkedHashSet<Integer> linkedDishList = category.getLinkedDishList();

            if (linkedDishList == null)
                continue;

            for (Integer linkedDishID : linkedDishList)
            {
                if (dishID == linkedDishID)
                    return true;
            }
        }

        return false;
    }
}

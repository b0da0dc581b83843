/*
 * Lists each dish image slot as a row with its thumbnail and a checkbox that shows whether a
 * detail image file exists for it, and lets the user attach one from the gallery or delete it.
 * initData builds the full ItemImage list once from DishInfoManager. A category popup, opened from
 * the type button, sets m_SelectedCategory, and filterDishes then swaps m_FilteredItemImageList,
 * which DishListViewAdapter reads for its rows. Checking a box stores that row's image name in
 * m_SelectedImageName and starts a gallery pick. onActivityResultCallback saves the picked image
 * under that name, clears the name and redraws the list.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_CategoryGroup;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingImageItemActivity extends JDDDActivity
        implements View.OnClickListener {

    /**
     * Matched in onActivityResultCallback to pick out the gallery result from any other result
     * delivered to this activity.
     */
    private static final int REQUEST_PICK_GALLERY_IMAGE = 200;

    private LinearLayout m_LayoutMain;
    private RelativeLayout m_LayoutImagePreview;
    private TextView m_TextViewTitle;
    private Button m_ButtonTypeSelect;
    private ListView m_CategoryListView;
    private ListView m_DishListView;
    private DishListViewAdapter m_DishListViewAdapter;
    /**
     * Parsed again each time the popup opens; the popup rows, the title and filterDishes all index
     * its cat_lst with position minus one.
     */
    private RO_CategoryGroup m_DishMenuKind;
    /**
     * Popup row of the chosen category, where 0 is the leading "all" row, so row n maps to cat_lst
     * entry n-1.
     */
    private int m_SelectedCategory = 0;

    /**
     * Every image slot of every dish, built once in initData and never changed afterwards.
     */
    private List<ItemImage> m_ItemImageList;
    /**
     * Rows the adapter shows: the same list object as m_ItemImageList while "all" is selected,
     * otherwise a new list holding only the matching rows.
     */
    private List<ItemImage> m_FilteredItemImageList;
    /**
     * Image file name of the row whose checkbox was pressed, kept across the gallery pick; an
     * empty value makes the result handler report a save failure.
     */
    private String          m_SelectedImageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, because initData attaches the adapter to m_DishListView.
        setContentView(R.layout.activity_setting_item_image);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // A cancelled pick saves nothing, but the name is still cleared and the list redrawn
        // below.
        if(requestCode == REQUEST_PICK_GALLERY_IMAGE) {
            if(resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // The picked image is written to IMAGE_ITEM_DETAIL_DIR_PATH plus the row's image
                // name, the same path the adapter tests with fileExists, so a successful save
                // turns that row's checkbox and preview on at the next redraw.
                if(m_SelectedImageName.isEmpty() ||
                        !FileUtils.saveImageToLocal(uri, this,
                            ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + m_SelectedImageName)) {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                }
                else {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                }
            }
            // This runs for any result of this request, including a cancel, so a checkbox the user
            // checked before picking is reset from whether the file now exists.
            m_SelectedImageName = "";
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutImagePreview = findViewById(R.id.layout_image_view_container);
        m_TextViewTitle = findViewById(R.id.tv_video_settings_title);

        m_DishListView = findViewById(R.id.lv_dishes);
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);

        // The title starts as "<title> - <all>" to match the default m_SelectedCategory of 0; the
        // popup's click handler rebuilds it the same way.
        String titleString = getResources().getString(R.string.setting_hd_image_item_title);
        String typeString = getResources().getString(R.string.all);
        titleString = titleString + " - " + typeString;
        m_TextViewTitle.setText(titleString);

        findViewById(R.id.btn_back).setOnClickListener(this);
        m_ButtonTypeSelect = findViewById(R.id.kind_btn);
        // A fresh popup and category adapter are built on every tap of the type button.
        m_ButtonTypeSelect.setOnClickListener(v->{
            initDishTypeMenu();
        });

        // The window-size fitting runs only while the m_IsViewInitialized flag is still false.
        if(!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_dishes), 8);
        }

        super.didInitializeView();
    }

    private void initData() {
        List<JDDD_Dish> dishInfoList = DishInfoManager.getInstance().getDishList(true);
        m_ItemImageList = new ArrayList<>();
        for(JDDD_Dish dish : dishInfoList) {
            int startIdx = 0;
            // Slots run from 0 to getSubImagesCount inclusive, meaning the main image plus each
            // sub-image; for example, 2 sub-images give slots 0, 1 and 2.
            int endIdx = dish.getSubImagesCount() + 1;
            // A playable video takes either the first or the last image slot.
            if (dish.isVideoPlayable()) {
                // With 2 sub-images and a playable video, showing the video first skips slot 0
                // (slots 1 and 2), while showing it last drops slot 2 (slots 0 and 1).
                if (!CommonUtils.isItemVideoShowLast()) startIdx = 1;
                else endIdx--;
            }

            for(int i = startIdx; i < endIdx; i++) {
                File imgFile = new File(dish.getImagePath(i));
                // Only directory paths are skipped; a path that does not exist is not a directory,
                // so it still gets a row.
                if(!imgFile.isDirectory()) {
                    // Only the file name is kept as imageName, so slots with the same file name in
                    // different dishes share one detail file.
                    ItemImage itemImage = new ItemImage(dish.getCategoryID(),
                            dish.getName(), imgFile.getName(), dish.getThumbnailPath(i));
                    m_ItemImageList.add(itemImage);
                }
            }
        }

        // No filtering happens until a category is picked, so the full list itself is used.
        m_FilteredItemImageList = m_ItemImageList;

        // A transparent selector keeps a tapped row from being painted with the default highlight.
        m_DishListView.setSelector( new ColorDrawable(Color.TRANSPARENT) );
        m_DishListView.setAdapter(m_DishListViewAdapter = new DishListViewAdapter());
        // Lets the checkbox and the preview area inside each row take focus and receive their own
        // clicks.
        m_DishListView.setItemsCanFocus(true);
        changeSkin();
    }

    /**
     * Fills the popup's category list from the category file "category_<mg_order>.txt" in the item
     * resource directory, using the mg_order of the first entry in m_CategoryGroupInfoArray. It
     * puts an "all" row first, marks the selected row, and on a tap refilters the dishes and
     * retitles the screen.
     */
    private void initDishKindData() {
        // 获取多媒体菜品分类数据
        String fileName = "category_" + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
        m_DishMenuKind = LocalDishDataSource.parseCategoryGroup(EasyOrder.getInstance().getItemRscDir() + fileName);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // One more row than there are categories, for the leading "all" row.
                return m_DishMenuKind.getCat_lst().size() + 1;
            }

            @Override
            public Object getItem(int i) {
                return i == 0 ? null : m_DishMenuKind.getCat_lst().get(i - 1);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View rowView = LayoutInflater.from(SettingImageItemActivity.this).inflate(R.layout.popup_lv_item_right_category_list,viewGroup,false);
                TextView kingName = rowView.findViewById(R.id.kind_name);
                ImageView kingState = rowView.findViewById(R.id.kind_state);
                if(i == 0) {
                    kingName.setText(getResources().getString(R.string.all));
                }
                else {
                    kingName.setText(m_DishMenuKind.getCat_lst().get(i-1).getCat_name1());
                }

                // Only the row at m_SelectedCategory shows the state icon; notifyDataSetChanged in
                // the click handler redraws every row, so the mark moves.
                if(i == m_SelectedCategory) {
                    kingState.setVisibility(View.VISIBLE);
                }
                else {
                    kingState.setVisibility(View.INVISIBLE);
                }

                return rowView;
            }
        };
        m_CategoryListView.setAdapter(adapter);

        // Using LayoutAnimationController to accomplish the list animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
        // Plays the slide-in animation on each child row as the list first lays out.
        LayoutAnimationController laycon = new LayoutAnimationController(animation);
        m_CategoryListView.setLayoutAnimation(laycon);

        m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is stored before filterDishes runs, because filterDishes reads
            // m_SelectedCategory.
            m_SelectedCategory = position;
            adapter.notifyDataSetChanged();

            filterDishes();
            String titleString = getResources().getString(R.string.setting_hd_image_item_title);
            String typeString;
            if(position == 0) {
                typeString = getResources().getString(R.string.all);
            }
            else {
                typeString = m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
            }
            titleString = titleString + " - " + typeString;
            m_TextViewTitle.setText(titleString);
        });
    }

    private void filterDishes() {
        if(m_SelectedCategory == 0) {
            m_FilteredItemImageList = m_ItemImageList;
        }
        else {
            // cat_no is a string parsed with Integer.parseInt, which throws NumberFormatException
            // if it is not numeric; for example, cat_no "12" keeps only rows whose categoryId is
            // 12.
            int selectedCatNo = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedCategory - 1).getCat_no());
            m_FilteredItemImageList = new ArrayList<>();
            for(ItemImage itemImage : m_ItemImageList) {
                if(itemImage.categoryId == selectedCatNo) {
                    m_FilteredItemImageList.add(itemImage);
                }
            }
        }
        // The adapter reads the field directly, so it must be told that the list changed after the
        // swap.
        m_DishListViewAdapter.notifyDataSetChanged();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if(!UIUtils.allowClick()) return;

        int id = v.getId();
        if(id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // When hasSDCard returns false, back shows a toast and the activity stays open.
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation applies to this activity's
        // exit.
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void initDishTypeMenu() {
        // The popup is 300dp wide and fills the height.
        int width = UIUtils.dp2px(this, 300);
        View popupView = View.inflate(this, R.layout.popup_right_category_list, null);

        // Match the popup's navigation bar top padding to the activity's.
        int padding_top = findViewById(R.id.navigation_bar).getPaddingTop();

        View view = popupView.findViewById(R.id.navigation_bar);
        view.setPadding(view.getPaddingLeft(), padding_top, view.getPaddingRight(), view.getPaddingBottom());
        // Must be assigned before initDishKindData, which sets its adapter and click listener.
        m_CategoryListView = (ListView) popupView.findViewById(R.id.dish_kind_list);
        initDishKindData();

        final PopupWindow popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key events, such as back, away from the activity while it is
        // shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(popupWindow, m_ButtonTypeSelect, Gravity.END, 0, 0);
        UIUtils.hideNavigationBar(popupWindow.getContentView());
        UIUtils.dimBackground(popupWindow);

        Button button = popupView.findViewById(R.id.dish_kind_break);
        // The popup's own back button is the explicit way to close it; a category tap alone leaves
        // it open.
        button.setOnClickListener(v-> {
            PopupWindowManager.dismiss(popupWindow);
        });
    }

    @Override
    protected void onDestroy() {
        // Frees this activity's share of the thumbnail cache that the rows were filled from,
        // before the base class tears down.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);

        super.onDestroy();
    }

    /**
     * One list row: the category id used by filterDishes, the dish name shown as the label, the
     * image file name used for the detail copy, and the thumbnail path.
     */
    private static class ItemImage {
        int categoryId;
        String dishName;
        String imageName;
        String thumbnailPath;

        public ItemImage(int categoryId, String dishName, String imageName, String thumbnailPath) {
            this.categoryId = categoryId;
            this.dishName = dishName;
            this.imageName = imageName;
            this.thumbnailPath = thumbnailPath;
        }
    }

    /**
     * Builds rows from m_FilteredItemImageList. Because rows are recycled, every listener, checked
     * state and visibility is set again on each call.
     */
    class DishListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_FilteredItemImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingImageItemActivity.this).inflate(
                        R.layout.activity_setting_item_image_item, parent, false);
            }

            ImageView imageViewItem = convertView.findViewById(R.id.iv_item);
            TextView textViewItemName = convertView.findViewById(R.id.tv_item_name);
            TextView textViewNotAvailable = convertView.findViewById(R.id.tv_not_available);

            RelativeLayout layoutImagePreview = convertView.findViewById(R.id.layout_image_preview);
            ImageView imageViewImagePreview = convertView.findViewById(R.id.iv_hd_image_preview);

            CheckBox checkBox = convertView.findViewById(R.id.checkbox_hd_image);

            ItemImage itemImage = m_FilteredItemImageList.get(position);

            // Load thumbnail.
            UIUtils.loadThumbnailImage(imageViewItem, itemImage.thumbnailPath);
            textViewItemName.setText(StrUtils.removeStringExtraSpace(itemImage.dishName));

            String imgFullPath = ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + itemImage.imageName;
            boolean isImageFileExists = FileUtils.fileExists(imgFullPath);
            // The previous row's listener may still be attached at this point, but the isPressed
            // guard below makes it ignore this programmatic change.
            checkBox.setChecked(isImageFileExists);
            checkBox.setOnCheckedChangeListener((checkBox1, checked) -> {
                // Only a real touch acts; setChecked calls from this method or from the dialog
                // buttons do not reopen the picker or the dialog.
                if(checkBox1.isPressed()) {
                    m_SelectedImageName = itemImage.imageName;
                    // Checking opens the system image picker through a chooser; unchecking asks
                    // before deleting the existing detail file.
                    if(checked) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, null),
                                REQUEST_PICK_GALLERY_IMAGE, SettingImageItemActivity.this);
                    }
                    else {
                        AlertDialog.Builder dialogBuilder = UIUtils.createAlertDialogBuilder(SettingImageItemActivity.this);
                        dialogBuilder.setMessage(getResources().getString(R.string.prompt_image_remove_confirm));
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i)-> {
                            // The file is deleted and the list redrawn, so the row switches to
                            // "not available" and hides its preview.
                            FileUtils.delete(imgFullPath);
                            checkBox.setChecked(false);
                            m_DishListViewAdapter.notifyDataSetChanged();
                        });
                        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i)-> {
                            // Cancel restores the checked state, because the file is still there.
                            checkBox.setChecked(true);
                        });
                        // Not cancelable, so the dialog always ends through one of the two buttons
                        // and the checkbox never stays unchecked over an existing file.
                        dialogBuilder.setCancelable(false);

                        AlertDialog dlg = dialogBuilder.show();
                        UIUtils.decorateAlertDialog(dlg, true);
                    }
                }
            });

            layoutImagePreview.setOnClickListener(v -> {
                ImageView imageView = m_LayoutImagePreview.findViewById(R.id.iv_full_screen_preview);
                // Loads the detail file sized to the preview view's current size converted to dp;
                // scaling is applied only when a bitmap came back.
                Bitmap bitmap = FileUtils.loadLocalImage(imageView,
                        imgFullPath,
                        UIUtils.px2dp(imageView.getContext(), imageView.getWidth()),
                        UIUtils.px2dp(imageView.getContext(), imageView.getHeight()));
                if(bitmap != null)
                    UIUtils.scaleFitImage(bitmap, imageView);
                Button button = m_LayoutImagePreview.findViewById(R.id.btn_stop);
                // The stop button hides the preview and clears its image, so the next preview does
                // not briefly show the old picture.
                button.setOnClickListener(v1 -> {
                    m_LayoutImagePreview.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(null);
                    imageView.setImageResource(android.R.color.transparent);
                });
                m_LayoutImagePreview.setVisibility(View.VISIBLE);
            });

            // The preview area and its thumbnail appear only when the detail file exists;
            // otherwise the "not available" label shows instead.
            if(isImageFileExists) {
                layoutImagePreview.setVisibility(View.VISIBLE);
                textViewNotAvailable.setVisibility(View.INVISIBLE);

                UIUtils.loadThumbnailImage(imageViewImagePreview, imgFullPath);
            }
            else {
                layoutImagePreview.setVisibility(View.INVISIBLE);
                textViewNotAvailable.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}

/*
 * Manages high-definition replacements for dish images, one list row per dish image, with a side
 * popup to filter rows by category. onCreate builds the views, then initData turns every dish into
 * ItemImage rows, and DishListViewAdapter draws whichever list m_FilteredItemImageList currently
 * points to. Checking a row stores its file name in m_SelectedImageName and opens an image
 * chooser. onActivityResult then copies the chosen image into IMAGE_ITEM_DETAIL_DIR_PATH under
 * that name and redraws. The category popup sets m_SelectedCategory and m_DishMenuKind, which
 * filterDishes needs before it can resolve any category other than zero.
 */
package com.selnetra.JDDD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_CategoryGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings Activity to import the high definition image.
 */

public class SettingImageItemActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the gallery pick apart from other results.
     */
    private final static int REQUEST_PICK_GALLERY_IMAGE = 200;

    private LinearLayout m_LayoutMain;
    private TextView m_TextViewTitle;
    private ListView m_DishListView;
    /**
     * Every image row for every dish, built once in initData and never filtered in place.
     */
    private List<ItemImage> m_ItemImageList;
    /**
     * Either the same object as m_ItemImageList (the All category) or a fresh subset list built by
     * filterDishes.
     */
    private List<ItemImage> m_FilteredItemImageList;
    private DishListViewAdapter m_DishListViewAdapter;
    private ListView m_CategoryListView;
    private Button m_ButtonTypeSelect;
    /**
     * Row index in the category popup: 0 is the synthetic All row, and n maps to
     * getCat_lst().get(n - 1).
     */
    private int m_SelectedCategory = 0;
    private RO_CategoryGroup m_DishMenuKind;
    /**
     * Target file name of a gallery pick that is still pending; empty means no pick is pending,
     * and it is reset after every result.
     */
    private String m_SelectedImageName = "";

    /**
     * A single full-screen preview overlay shared by all rows; a row click fills it and its stop
     * button hides it.
     */
    private RelativeLayout m_LayoutImagePreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request, including a cancelled one, clears the pending name and
        // redraws. The redraw resets each checkbox from whether the file exists, so a box the user
        // checked and then cancelled turns off again.
        if(requestCode == REQUEST_PICK_GALLERY_IMAGE) {
            if(resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                // Thanks to short-circuiting, an empty pending name skips the save entirely and
                // shows the failure dialog.
                if(!m_SelectedImageName.isEmpty() && FileUtils.saveImageToLocal(uri, SettingImageItemActivity.this, ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + m_SelectedImageName)) {
                    UIUtils.showToast(SettingImageItemActivity.this,getString(R.string.prompt_file_save_success));
                } else {
                    UIUtils.showConfirmDialog(SettingImageItemActivity.this,getString(R.string.prompt_file_save_failure));
                }
            }
            m_SelectedImageName = "";
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutImagePreview = findViewById(R.id.layout_image_view_container);
        m_TextViewTitle = findViewById(R.id.tv_video_settings_title);
        m_DishListView = findViewById(R.id.lv_dishes);
        //super_listview init
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);
        // The initial title names the All category because m_SelectedCategory starts at 0.
        String local_caidanqiehuan = this.getResources().getString(R.string.setting_hd_image_item_title) + " - " +
                this.getResources().getString(R.string.all);
        m_TextViewTitle.setText(local_caidanqiehuan);
        findViewById(R.id.btn_back).setOnClickListener(this);
        m_ButtonTypeSelect = findViewById(R.id.kind_btn);
        // The popup and its category list are rebuilt from scratch on every tap.
        m_ButtonTypeSelect.setOnClickListener(v -> initKindMenu());
    }

    private void initData() {
        List<JDDD_Dish> dishList = DishInfoManager.getInstance().getDishList(true);
        m_ItemImageList = new ArrayList<>();

        for (JDDD_Dish dish : dishList) {
            // The upper bound includes the main image as well as the sub-images. For example, 2
            // sub-images give indices 0, 1 and 2. A playable video skips index 0, leaving 1 and 2.
            int subImagesCount = dish.getSubImagesCount() + 1;
            int startIndex = dish.isVideoPlayable() ? 1 : 0;
            for (int i = startIndex; i < subImagesCount; i++) {
                // file name
                File file = new File(dish.getImagePath(i));
                // Paths that resolve to a directory produce no row.
                if(file.isDirectory()) {
                    continue;   //ignore directories
                }

                // dish item
                ItemImage itemImage = new ItemImage(dish.getCategoryID(),dish.getName(), file.getName(),
                        dish.getThumbnailPath(i));
                m_ItemImageList.add(itemImage);
            }
        }
        // The unfiltered view shares the full list rather than copying it.
        m_FilteredItemImageList = m_ItemImageList;
        //set background as transparent
        m_DishListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is kept in a field because onActivityResult, filterDishes and the delete
        // dialog all call notifyDataSetChanged on it.
        m_DishListView.setAdapter(m_DishListViewAdapter = new DishListViewAdapter());
        m_DishListView.setItemsCanFocus(true);

        changeSkin();
    }

    private void initDishKindData() {
        // The file name comes from the first category group's order value; for example, order 3
        // gives "category_3.txt" in the item resource directory.
        String dishcategoryfile = "category_" + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
        // The category file is parsed again each time the popup opens, so m_DishMenuKind always
        // reflects the file as it is at that moment.
        m_DishMenuKind = FileUtils.parseCategoryGroup("local", SettingImageItemActivity.this, EasyOrder.getInstance().getItemRscDir() + dishcategoryfile);
        BaseAdapter adapter = new BaseAdapter() {
            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call; convertView is not reused here.
                convertView = LayoutInflater.from(SettingImageItemActivity.this).inflate(R.layout.popup_lv_item_right_category_list, parent, false);
                TextView kind = convertView.findViewById(R.id.kind_name);
                ImageView kind_state = convertView.findViewById(R.id.kind_state);
                // Position 0 is the synthetic All row, so real categories are shifted down by one
                // in getView, getItem and the click handler.
                if (position == 0) {
                    kind.setText(getResources().getString(R.string.all));
                } else {
                    kind.setText(m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1());
                }
                // Only the currently selected category shows the check indicator.
                if (position == m_SelectedCategory) {
                    kind_state.setVisibility(View.VISIBLE);
                } else {
                    kind_state.setVisibility(View.GONE);
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
            }

            @Override
            public int getCount() {
                // One extra row accounts for the All entry.
                return m_DishMenuKind.getCat_lst().size() + 1;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        //设置菜品列表
        m_CategoryListView.setAdapter(adapter);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.anim_right_in_fast);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
        m_CategoryListView.setLayoutAnimation(layoutAnimationController);
        // A tap updates the selection, redraws the check marks, refilters the dish list, and
        // rewrites the title with the category name.
        m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            //change category and adapter
            m_SelectedCategory = position;
            adapter.notifyDataSetChanged();
            filterDishes();

            String title = getResources().getString(R.string.setting_hd_image_item_title) + " - ";
            // set the type name
            if (position == 0) {
                title += getResources().getString(R.string.all);
            } else {
                title += m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
            }
            m_TextViewTitle.setText(title);
        });
    }

    private void filterDishes() {
        if(m_SelectedCategory == 0) {
            m_FilteredItemImageList = m_ItemImageList;
        } else {
            // The category's cat_no string is parsed as an int and matched against each row's
            // categoryId; a non-numeric cat_no throws NumberFormatException here.
            int selectedKindNo = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedCategory - 1).getCat_no());

            // A new list is built so that m_ItemImageList stays complete for later filters.
            m_FilteredItemImageList = new ArrayList<>();
            for (ItemImage itemImage : m_ItemImageList) {
                if(itemImage.categoryId == selectedKindNo) {
                    m_FilteredItemImageList.add(itemImage);
                }
            }
        }
        m_DishListViewAdapter.notifyDataSetChanged();
    }

    private void changeSkin() {
        // The background skin is applied immediately.
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The title image is loaded only after the first layout pass. The listener removes itself,
        // so this runs once, using the pre-16 method name on older platforms.
        m_LayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Clicks that UIUtils.allowClick rejects are ignored, which throttles repeated taps.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // check the SD card status.
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        // The custom slide transition is applied right after finishing.
        overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }

    private void initKindMenu() {
        // The popup is 300 dp wide and as tall as its parent.
        int width = UIUtils.dip2px(SettingImageItemActivity.this, 300);
        View contentView = View.inflate(SettingImageItemActivity.this, R.layout.popup_right_category_list, null);
        // m_CategoryListView must be assigned here, before initDishKindData, which sets its
        // adapter and click handler.
        m_CategoryListView = contentView.findViewById(R.id.dish_kind_list);
        initDishKindData();
        PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(popupWindow, m_ButtonTypeSelect, Gravity.END, 0, 0);

        UIUtils.dimBackground(popupWindow);
        Button btn_close = contentView.findViewById(R.id.dish_kind_break);
        btn_close.setOnClickListener(v -> PopupWindowManager.dismiss(popupWindow));
    }

    /**
     * Draws one row per entry of m_FilteredItemImageList, reusing convertView and rebinding every
     * listener on each call.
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(SettingImageItemActivity.this)
                        .inflate(R.layout.activity_setting_item_image_item, parent, false);
            }

            // find view
            ImageView ivDishImage = convertView.findViewById(R.id.iv_item);
            TextView tvDishName = convertView.findViewById(R.id.tv_item_name);
            TextView tvStatus = convertView.findViewById(R.id.tv_not_available);
            RelativeLayout layoutImagePreview = convertView.findViewById(R.id.layout_image_preview);
            ImageView ivHDImage = convertView.findViewById(R.id.iv_hd_image_preview);
            CheckBox cbImageOpt = convertView.findViewById(R.id.checkbox_hd_image);

            final ItemImage itemImage = m_FilteredItemImageList.get(position);

            // initialize view
            FileUtils.loadThumbnailImage(ivDishImage, itemImage.thumbnailPath);
            tvDishName.setText(itemImage.dishName);

            // The HD copy uses the same file name as the dish's own image, placed in the detail
            // directory.
            final String imagePath = ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + itemImage.imageName;
            boolean imageExists = FileUtils.fileExists(imagePath);
            // On a recycled view, the previous row's listener is still attached when setChecked
            // runs; the isPressed check below keeps that programmatic change from acting.
            cbImageOpt.setChecked(imageExists);
            cbImageOpt.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only user touches act. Programmatic setChecked calls, from binding or from the
                // dialog buttons, fall through with no effect.
                if(buttonView.isPressed()) {    // Prevent auto-checking / unchecking.
                    // The name is recorded for both branches, but only the gallery result in
                    // onActivityResult reads it.
                    m_SelectedImageName = itemImage.imageName;
                    if(isChecked) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser lists any app that can return an image; its result arrives
                        // in onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_IMAGE);
                    } else {
                        // Unchecking asks for confirmation, and the dialog cannot be cancelled, so
                        // one of its two buttons always settles the checkbox.
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingImageItemActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_image_remove_confirm))
                                .setPositiveButton(getResources().getString(R.string.confirm), (dialog, id) -> {
                                    FileUtils.delete(imagePath);
                                    // Deleting the file and redrawing makes the row show the
                                    // not-available status.
                                    cbImageOpt.setChecked(false);
                                    m_DishListViewAdapter.notifyDataSetChanged();
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                                    // Declining restores the check, because the file was left in
                                    // place.
                                    cbImageOpt.setChecked(true);
                                });
                        builder.setCancelable(false);
                        UIUtils.decorateAlertDialog(builder.show(), true);
                    }
                }
            });
            layoutImagePreview.setOnClickListener(v -> {
                ImageView ivDisplay = m_LayoutImagePreview.findViewById(R.id.iv_full_screen_preview);
                // The HD file is decoded at the display view's current width and height.
                Bitmap bitmap = FileUtils.loadLocalImage(ivDisplay, imagePath, ivDisplay.getWidth(), ivDisplay.getHeight());
                // If decoding returns null, no scaling is done, but the overlay is still shown.
                if(bitmap != null) {
                    UIUtils.scaleFitImage(bitmap, ivDisplay);
                }

                // set the close button
                Button btnPreviewStop = m_LayoutImagePreview.findViewById(R.id.btn_stop);
                // Closing hides the overlay and clears the image so that the decoded bitmap is no
                // longer referenced by the view.
                btnPreviewStop.setOnClickListener(v1 -> {
                    m_LayoutImagePreview.setVisibility(View.INVISIBLE);
                    ivDisplay.setImageBitmap(null);
                    ivDisplay.setImageResource(android.R.color.transparent);
                });
                m_LayoutImagePreview.setVisibility(View.VISIBLE);
            });

            // Rows that have an HD file show its thumbnail and hide the status text; rows without
            // one do the reverse.
            if(imageExists) {
                layoutImagePreview.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.INVISIBLE);
                FileUtils.loadThumbnailImage(ivHDImage, imagePath);
            } else {
                layoutImagePreview.setVisibility(View.INVISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * One row of the list: a single image of a dish, together with what is needed to draw and
     * filter it.
     */
    private static class ItemImage {
        
        /**
         * Compared against the parsed cat_no of the selected category in filterDishes.
         */
        int categoryId;
        String dishName;
        /**
         * The bare file name of the dish image, reused as the HD file name in the detail
         * directory.
         */
        String imageName;
        String thumbnailPath;
        
        public ItemImage(int categoryId, String dishName, String imageName, String thumbnailPath) {
            this.categoryId = categoryId;
            this.dishName = dishName;
            this.imageName = imageName;
            this.thumbnailPath = thumbnailPath;
        }
    }
}

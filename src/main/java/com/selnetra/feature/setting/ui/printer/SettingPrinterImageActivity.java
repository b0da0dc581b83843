/*
 * Manages two optional printer images, a header and a footer, each stored at a fixed path from
 * ConstantsValue. The list always has two rows, position 0 for the header and 1 for the footer,
 * and each row's checkbox mirrors whether that file exists. Checking a row opens a system content
 * chooser. onActivityResultCallback then copies the picked image to that row's path, scales it to
 * 570 px wide, turns it grayscale and overwrites the file as JPEG. Unchecking asks for
 * confirmation and deletes the file. Tapping a thumbnail opens a full-screen preview overlay.
 */
package com.selnetra.feature.setting.ui.printer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingPrinterImageActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResultCallback recognise the picker's result.
     */
    private static final int REQUEST_PICK_GALLERY_IMAGE = 200;

    private RelativeLayout m_LayoutImagePreview;
    private LinearLayout m_LayoutMain;

    private ListView m_DishListView;
    private ListViewAdapter m_DishListViewAdapter;

    /**
     * Carries the target path from the checkbox listener to the result callback; empty means no
     * save target, so the callback saves nothing.
     */
    private String m_SelectedImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer_image);
        initView();
        initData();
    }

    /**
     * 生命周期方法: 恢复Activiy
     **/
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 生命周期方法: 暂停Activity
     **/
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored and leave the list untouched.
        if (requestCode == REQUEST_PICK_GALLERY_IMAGE){
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                boolean result = false;
                // The save runs as a chain: copy the URI to the path, decode it, resize,
                // grayscale, then write the JPEG. Any failing step leaves result false.
                if (!m_SelectedImagePath.isEmpty()) {
                    result = FileUtils.saveImageToLocal(uri, this, m_SelectedImagePath);
                    if (result) {
                        Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(m_SelectedImagePath, 570, 0);
                        // The height keeps the aspect ratio at a width of 570, rounded by adding
                        // 0.5 before truncation; a 1140x600 bitmap gives 600/1140*570 = 300.0,
                        // then 300.5, so 300. A null decode counts as failure.
                        result = bitmap != null ? FileUtils.saveBitmapImageAsJPEG(ImageUtils.createGrayScaledBitmap(ImageUtils.resizeBitmap(
                                bitmap, 570, (int) ((float) bitmap.getHeight() / bitmap.getWidth() * 570.0f + 0.5f))),
                                m_SelectedImagePath) : false;
                    }
                }
                // Success shows a short toast; failure shows a confirm dialog the user has to
                // dismiss.
                if (result) {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                } else {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                }
            }
            // The path is reset and the rows are rebound for every result code, including a
            // cancelled pick. Rebinding re-reads file existence, so after a cancel the checkbox
            // goes back to unchecked.
            m_SelectedImagePath = "";
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutImagePreview = findViewById(R.id.layout_image_view_container);
        m_DishListView = findViewById(R.id.lv_dishes);
        // 添加对ListView的反弹效果
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initData() {
        m_DishListView.setSelector(new ColorDrawable(0));
        m_DishListViewAdapter = new ListViewAdapter();
        m_DishListView.setAdapter(m_DishListViewAdapter);
        // Lets focusable children inside rows, such as the checkbox and preview, take focus.
        m_DishListView.setItemsCanFocus(true);
        changeSkin();
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 13);
        }
        super.didInitializeView();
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
        if (UIUtils.allowClick() == false) return;
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(SettingPrinterImageActivity.this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    protected void onDestroy() {
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }

    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always two rows: header and footer.
            return 2;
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
        public View getView(int position, View itemView, ViewGroup parent) {
            View convertView = itemView;
            // Recycled rows are reused. Every view state below is reset on each bind, so a reused
            // row shows nothing stale.
            if (itemView == null) {
                convertView = LayoutInflater.from(SettingPrinterImageActivity.this)
                        .inflate(R.layout.activity_setting_printer_image_item, parent, false);
            }
            TextView title = convertView.findViewById(R.id.tv_title);
            TextView notAvailableText = convertView.findViewById(R.id.tv_not_available);
            RelativeLayout imagePreview = convertView.findViewById(R.id.layout_image_preview);
            ImageView imagePreviewContent = convertView.findViewById(R.id.iv_hd_image_preview);
            CheckBox checkBox = convertView.findViewById(R.id.checkbox_hd_image);
            if (position == 0) {
                title.setText(R.string.setting_printer_image_header);
            } else {
                title.setText(R.string.setting_printer_image_footer);
            }
            // Position 0 maps to the header file and any other position to the footer file.
            String path = position == 0 ? ConstantsValue.IMAGE_PRINTER_HEADER : ConstantsValue.IMAGE_PRINTER_FOOTER;
            // File existence alone drives the checkbox, the preview visibility and the "not
            // available" text.
            boolean hasImage = FileUtils.fileExists(path);
            checkBox.setChecked(hasImage);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Ignores programmatic setChecked calls from binding and from the dialog buttons,
                // so only user taps open the chooser or the dialog.
                if (buttonView.isPressed()) {
                    // Set before either branch, but only the image pick reads it back.
                    m_SelectedImagePath = path;
                    if (isChecked) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_IMAGE, SettingPrinterImageActivity.this);
                    } else {
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingPrinterImageActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_image_remove_confirm));
                        // Confirming deletes the file and rebinds, which re-reads existence for
                        // both rows.
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                            FileUtils.delete(path);
                            checkBox.setChecked(false);
                            m_DishListViewAdapter.notifyDataSetChanged();
                        });
                        // Cancelling puts the checkbox back to checked because the file still
                        // exists. setCancelable(false) forces one of the two buttons, so the
                        // checkbox cannot stay unchecked over an existing file.
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> checkBox.setChecked(true));
                        builder.setCancelable(false);
                        UIUtils.decorateAlertDialog(builder.show(), true);
                    }
                }
            });
            imagePreview.setOnClickListener((v) -> {
                ImageView previewImageView =
                        m_LayoutImagePreview.findViewById(R.id.iv_full_screen_preview);
                // The preview view's current size is passed in dp. A null bitmap skips the
                // fit-scaling but still shows the overlay.
                Bitmap image = FileUtils.loadLocalImage(previewImageView, path,
                        UIUtils.px2dp(previewImageView.getContext(), previewImageView.getWidth()),
                        UIUtils.px2dp(previewImageView.getContext(), previewImageView.getHeight()));
                if (image != null) {
                    UIUtils.scaleFitImage(image, previewImageView);
                }
                Button stopBtn = m_LayoutImagePreview.findViewById(R.id.btn_stop);
                // Closing hides the overlay and drops the bitmap reference from the full-screen
                // view.
                stopBtn.setOnClickListener((v1) -> {
                    m_LayoutImagePreview.setVisibility(View.INVISIBLE);
                    previewImageView.setImageBitmap(null);
                    previewImageView
                            .setImageResource(android.R.color.transparent);
                });
                m_LayoutImagePreview.setVisibility(View.VISIBLE);
            });

            if (hasImage) {
                imagePreview.setVisibility(View.VISIBLE);
                notAvailableText.setVisibility(View.INVISIBLE);
                UIUtils.loadThumbnailImage(imagePreviewContent, path);
            } else {
                imagePreview.setVisibility(View.INVISIBLE);
                notAvailableText.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}

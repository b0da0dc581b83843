/*
 * Lets the user pick one gallery image as the default item image, stored at IMAGE_ITEM_PLACEHOLDER
 * with a thumbnail at IMAGE_ITEM_PLACEHOLDER_THUMB, then preview or remove it. A one-row
 * ListViewAdapter draws a checkbox whose state mirrors whether the image file exists. Checking it
 * starts a content picker, and onActivityResultCallback then saves both files through the
 * position-based saveImage and redraws the row. Unchecking asks for confirmation, deletes both
 * files and clears the thumbnail cache. m_SelectedPosition carries the row from the checkbox to
 * the result callback, and m_UseFullImage decides whether saved copies are scaled down.
 */
package com.selnetra.feature.setting.ui.display;

import static com.selnetra.constant.ConstantsValue.IMAGE_ITEM_PLACEHOLDER;
import static com.selnetra.constant.ConstantsValue.IMAGE_ITEM_PLACEHOLDER_THUMB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;

public class SettingImageDefaultActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * These target widths in pixels apply only when m_UseFullImage is off. The stored image is
     * scaled to 1024 wide and the thumbnail to 480, each keeping its aspect ratio.
     */
    private static final int ITEM_DEFAULT_IMAGE_WIDTH       = 1024;
    private static final int ITEM_DEFAULT_IMAGE_THUMB_WIDTH = 480;

    /**
     * When true, the picked image is copied as is. When false, each copy is decoded and rescaled
     * to its target width.
     */
    private boolean m_UseFullImage = true;

    private LinearLayout m_LayoutMain;
    private ListView m_ListView;
    private RelativeLayout m_LayoutImagePreview;

    private ListViewAdapter m_ListViewAdapter;
    private static final int REQUEST_PICK_GALLERY_IMAGE = 200;
    private int m_SelectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_image_default);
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
        if (requestCode == REQUEST_PICK_GALLERY_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contentUri = data.getData();

                // Uses the row remembered when the checkbox was pressed, since the picker result
                // carries no position.
                if (saveImage(m_SelectedPosition, contentUri, this)) {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                }
                else {
                    // On failure, any partly written files are removed so the row does not show an
                    // image that was only half saved.
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                    deleteImage(m_SelectedPosition);
                }
            }
            // This also runs for cancelled picks, so getView resets the checkbox from the file
            // state and undoes the check made before the picker opened.
            m_ListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutImagePreview = findViewById(R.id.layout_image_view_container);
        m_ListView = findViewById(R.id.lv_dishes);

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        RadioButton rdoBtn_Full = findViewById(R.id.rdoBtn_full_image);
        // A click flips m_UseFullImage and sets the button to the new value. This lets the radio
        // button be unchecked again, which a plain RadioButton click would not do.
        rdoBtn_Full.setOnClickListener(v -> {rdoBtn_Full.setChecked(!m_UseFullImage); m_UseFullImage = !m_UseFullImage;});

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.bottom_bar), 13);
        }

        super.didInitializeView();
    }

    private void initData() {
        m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_ListViewAdapter = new ListViewAdapter();
        m_ListView.setAdapter(m_ListViewAdapter);
        m_ListView.setItemsCanFocus(true);

        changeSkin();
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
        if (!UIUtils.allowClick()) {
            return;
        }

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked with a toast while no SD card is present.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private int getTitleStringId(int position) {
        if (position == 0) {
            return R.string.setting_image_default_item_image;
        }
        return R.string.setting_image_default_item_image;
    }

    private String getImagePath(int position) {
        if (position == 0) {
            return IMAGE_ITEM_PLACEHOLDER;
        }
        return IMAGE_ITEM_PLACEHOLDER;
    }

    private String getThumbnailPath(int position) {
        if (position == 0) {
            return IMAGE_ITEM_PLACEHOLDER_THUMB;
        }
        return IMAGE_ITEM_PLACEHOLDER_THUMB;
    }

    private boolean fileExists(int position) {
        String filePath = IMAGE_ITEM_PLACEHOLDER;
        if (position == 0) {
            filePath = IMAGE_ITEM_PLACEHOLDER;
        }
        return FileUtils.fileExists(filePath);
    }

    /**
     * Both branches write the full image first and then the thumbnail, each from the same picked
     * Uri. The first failure stops and returns false, leaving cleanup to the caller.
     */
    private boolean saveImage(int position, Uri contentUri, Context ctx) {
        if (position == 0) {
            if (!saveImage(contentUri, ctx, IMAGE_ITEM_PLACEHOLDER, ITEM_DEFAULT_IMAGE_WIDTH))
                return false;
            if (!saveImage(contentUri, ctx, IMAGE_ITEM_PLACEHOLDER_THUMB, ITEM_DEFAULT_IMAGE_THUMB_WIDTH))
                return false;
            return true;
        }
        else {
            if (!saveImage(contentUri, ctx, IMAGE_ITEM_PLACEHOLDER, ITEM_DEFAULT_IMAGE_WIDTH))
                return false;
            if (!saveImage(contentUri, ctx, IMAGE_ITEM_PLACEHOLDER_THUMB, ITEM_DEFAULT_IMAGE_THUMB_WIDTH))
                return false;
            return true;
        }
    }

    /**
     * Copies the picked content to fileName. Unless full images are kept, it then decodes that
     * copy, resizes it and overwrites the same path as a JPEG.
     */
    private boolean saveImage(Uri contentUri, Context ctx, String fileName, int targetWidth) {
        if (!FileUtils.saveImageToLocal(contentUri, ctx, fileName)) {
            return false;
        }
        if (m_UseFullImage) {
            return true;
        }

        // Scale down original image
        Bitmap image = ImageUtils.decodeSampledBitmapFromFile(fileName, targetWidth, 0);
        if (image == null) {
            return false;
        }
        // Height follows the decoded aspect ratio, rounded to the nearest pixel. A 2000 by 1500
        // decode has ratio 0.75, giving height 768 at width 1024 and 360 at width 480.
        float imageRatio = (float)image.getHeight() / (float)image.getWidth();
        int targetHeight = (int)(targetWidth * imageRatio + 0.5f);
        Bitmap resizedImage = ImageUtils.resizeBitmap(image, targetWidth, targetHeight);
        return FileUtils.saveBitmapImageAsJPEG(resizedImage, fileName);
    }

    private void deleteImage(int position) {
        if (position == 0) {
            FileUtils.delete(IMAGE_ITEM_PLACEHOLDER);
            FileUtils.delete(IMAGE_ITEM_PLACEHOLDER_THUMB);
            // The thumbnail cache is cleared so a thumbnail of the deleted file is not drawn
            // again.
            LruCacheManager.getInstance().getCache(LruCacheManager.CACHE_DISH_THUMBNAIL).reuseClearCache();
        }
        else {
            FileUtils.delete(IMAGE_ITEM_PLACEHOLDER);
            FileUtils.delete(IMAGE_ITEM_PLACEHOLDER_THUMB);
            LruCacheManager.getInstance().getCache(LruCacheManager.CACHE_DISH_THUMBNAIL).reuseClearCache();
        }
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is a single row, so getView is only asked for position 0.
            return 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView = convertView;
            // Rows may be recycled, so every call below rebinds the text, checkbox and listeners
            // instead of relying on state set at inflation.
            if (retView == null) {
                retView = LayoutInflater.from(SettingImageDefaultActivity.this).inflate(R.layout.activity_setting_image_default_item, parent, false);
            }

            TextView tvTitle = retView.findViewById(R.id.tv_title);
            final RelativeLayout layoutImagePreview = retView.findViewById(R.id.layout_image_preview);
            ImageView ivImagePreview = retView.findViewById(R.id.iv_image_preview);

            final CheckBox chkBox = retView.findViewById(R.id.checkbox_custom_image);

            boolean imageExists = fileExists(position);
            tvTitle.setText(getTitleStringId(position));

            // The checked state reflects the file on disk. Because this is a programmatic change,
            // the isPressed guard in the listener keeps it from starting a pick or a delete.
            chkBox.setChecked(imageExists);
            chkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only user touches act here. setChecked calls from this method and from the
                // dialog buttons also fire the listener, and this check ignores them.
                if (buttonView.isPressed()) {
                    // Remembered so onActivityResultCallback knows which row's files to write.
                    m_SelectedPosition = position;
                    if (isChecked) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_IMAGE, SettingImageDefaultActivity.this);
                    }
                    else {
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingImageDefaultActivity.this);
                        String message = getResources().getString(R.string.prompt_image_remove_confirm);
                        builder.setMessage(message);
                        String ok = getResources().getString(R.string.confirm);
                        builder.setPositiveButton(ok, (dialog, which) -> {
                            // Deletion happens only on confirmation, and the redraw then hides the
                            // preview because the file no longer exists.
                            deleteImage(position);
                            chkBox.setChecked(false);
                            m_ListViewAdapter.notifyDataSetChanged();
                        });
                        String cancel = getResources().getString(R.string.cancel);
                        builder.setNegativeButton(cancel, (dialog, which) -> {
                            // Cancelling restores the check the user removed, since the file was
                            // kept.
                            chkBox.setChecked(true);
                        });
                        // The dialog is not cancelable, so it always ends through one of the two
                        // buttons, keeping the checkbox in step with the file.
                        builder.setCancelable(false);
                        final AlertDialog dialog = builder.show();
                        UIUtils.decorateAlertDialog(dialog, true);
                    }
                }
            });

            layoutImagePreview.setOnClickListener((v) -> {
                final ImageView ivFullScreenPreview = m_LayoutImagePreview.findViewById(R.id.iv_full_screen_preview);

                // The full image is loaded at the preview view's current size converted to dp and
                // then fitted to it. If loading yields null, the view keeps whatever it last
                // showed.
                Bitmap resizedBitmap = FileUtils.loadLocalImage(ivFullScreenPreview, getImagePath(position),
                        UIUtils.px2dp(ivFullScreenPreview.getContext(), ivFullScreenPreview.getWidth()),
                        UIUtils.px2dp(ivFullScreenPreview.getContext(), ivFullScreenPreview.getHeight()));
                if (resizedBitmap != null) {
                    UIUtils.scaleFitImage(resizedBitmap, ivFullScreenPreview);
                }

                Button btnPreviewStop = m_LayoutImagePreview.findViewById(R.id.btn_stop);
                // Closing hides the overlay and clears the bitmap from the view, so the large
                // image is no longer held by it.
                btnPreviewStop.setOnClickListener((v1) -> {
                    m_LayoutImagePreview.setVisibility(View.INVISIBLE);
                    ivFullScreenPreview.setImageBitmap(null);
                    ivFullScreenPreview.setImageResource(android.R.color.transparent);
                });
                m_LayoutImagePreview.setVisibility(View.VISIBLE);
            });

            // The small preview is shown only when the image file exists, and it loads the
            // thumbnail copy rather than the full image.
            if (!imageExists) {
                layoutImagePreview.setVisibility(View.INVISIBLE);
            }
            else {
                layoutImagePreview.setVisibility(View.VISIBLE);
                UIUtils.loadThumbnailImage(ivImagePreview, getThumbnailPath(position));
            }

            return retView;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail cache registered for this activity before the base class teardown
        // runs.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }
}

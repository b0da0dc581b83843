/*
 * Lets the user pick or remove the printer's header and footer images, shown as the two rows of a
 * list. Checking a row's box stores that row's file path in m_SelectedImagePath and opens a system
 * image picker. onActivityResult copies the picked image to that path, scales it to 570 px wide
 * with its aspect ratio kept, makes it grayscale and saves it again as JPEG, then clears the path
 * and refreshes the list. Unchecking a box asks for confirmation before the file is deleted, and
 * tapping a thumbnail shows the full image in an overlay until its stop button hides it.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.ImageUtils;
import com.selnetra.utils.UIUtils;

public class SettingPrinterImageActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Request code that ties the picker launched from a row checkbox to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_GALLERY_IMAGE = 200;
    private LinearLayout m_LayoutMain;
    private RelativeLayout m_LayoutImagePreview;
    private TextView m_TextViewTitle;
    private ListView m_DishListView;
    private ListViewAdapter m_DishListViewAdapter;

    /**
     * Destination file of the row whose checkbox the user touched; empty means no row has set a
     * destination for a pick.
     */
    private String m_SelectedImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer_image);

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

        if (requestCode == REQUEST_PICK_GALLERY_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                String imagePath = m_SelectedImagePath;
                boolean success = false;

                // The empty-path check stops a result from being saved when no row set a
                // destination; saveImageToLocal must write the picked content to imagePath before
                // it can be decoded from there.
                if (!imagePath.isEmpty() && FileUtils.saveImageToLocal(selectedImageUri, this, imagePath)) {
                    final int IMAGE_WIDTH = 570;
                    Bitmap originBitmap = ImageUtils.decodeSampledBitmapFromFile(imagePath, IMAGE_WIDTH, 0);
                    if (originBitmap != null) {
                        // Height follows the source aspect ratio and the +0.5 rounds to nearest,
                        // e.g. 1140x855 gives ratio 0.75, 570*0.75+0.5 = 428.0, height 428.
                        float ratio = (float)originBitmap.getHeight() / (float)originBitmap.getWidth();
                        int newImageHeight = (int)(IMAGE_WIDTH * ratio + 0.5f);

                        Bitmap scaleBitmap = ImageUtils.resizeBitmap(originBitmap, IMAGE_WIDTH, newImageHeight);
                        Bitmap bmp = ImageUtils.createGrayScaledBitmap(scaleBitmap);

                        // Writes over the copied original at the same path, so only the scaled
                        // grayscale JPEG is kept.
                        if (FileUtils.saveBitmapImageAsJPEG(bmp, imagePath)) {
                            success = true;
                        }
                    }
                }

                if (success) {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                } else {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                }
            }

            // Runs for a cancelled pick too; getView reads the file's existence again, so a box
            // checked for a pick that never completed goes back to unchecked.
            m_SelectedImagePath = "";
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutImagePreview = findViewById(R.id.layout_image_view_container);
        m_TextViewTitle = findViewById(R.id.tv_video_settings_title);

        m_DishListView = findViewById(R.id.lv_dishes);
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initData() {
        // A fully transparent selector, so touched rows show no highlight.
        m_DishListView.setSelector(new ColorDrawable(0));
        m_DishListViewAdapter = new ListViewAdapter();
        m_DishListView.setAdapter(m_DishListViewAdapter);
        // Lets focusable children such as the row checkbox take focus inside list rows.
        m_DishListView.setItemsCanFocus(true);

        changeSkin();
    }

    private void changeSkin() {
        String backgroundImage = "local_caidanditu_1.png";
        UIUtils.loadSkinImage(m_LayoutMain, backgroundImage, 800, 600, R.drawable.bg);

        // The title image is loaded after the first layout pass; the listener removes itself
        // first, so it runs only once.
        m_LayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                String titleImage = "local_title.png";
                UIUtils.loadSkinImage(m_TextViewTitle, titleImage);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if(!UIUtils.allowClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While no SD card is reported, back navigation is refused and the screen stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Always two rows: position 0 is the header image and position 1 the footer image. Rows are
     * identified only by position, which is why getItem and getItemId return fixed values.
     */
    class ListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list passes one in, and inflates a new one only
            // when none is given.
            if (convertView == null){
                convertView = LayoutInflater.from(SettingPrinterImageActivity.this).inflate(R.layout.activity_setting_printer_image_item, parent, false);
            }
            TextView tvTitle = convertView.findViewById(R.id.tv_title);
            TextView tvNotAvailable = convertView.findViewById(R.id.tv_not_available);
            RelativeLayout layoutDishImagePreview = convertView.findViewById(R.id.layout_image_preview);
            ImageView ivImagePreview = convertView.findViewById(R.id.iv_hd_image_preview);
            CheckBox checkBox = convertView.findViewById(R.id.checkbox_hd_image);

            if (position == 0){
                tvTitle.setText(R.string.setting_printer_image_header);
            } else {
                tvTitle.setText(R.string.setting_printer_image_footer);
            }

            // The row position picks the file, and every listener below captures this path.
            String imagePath = position == 0 ? ConstantsValue.IMAGE_PRINTER_HEADER : ConstantsValue.IMAGE_PRINTER_FOOTER;
            boolean isFileExist = FileUtils.fileExists(imagePath);

            // A recycled view may still hold the previous binding's listener when this runs; the
            // isPressed check below makes that listener ignore the change.
            checkBox.setChecked(isFileExist);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->{
                // Only touch-driven changes act, so the programmatic setChecked calls here and in
                // the dialog buttons start nothing.
                if (buttonView.isPressed()) {
                    m_SelectedImagePath = imagePath;
                    if (isChecked){
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The outcome arrives in onActivityResult, which reads m_SelectedImagePath
                        // to learn where to save.
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_IMAGE);
                    } else {
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingPrinterImageActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_image_remove_confirm));
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, id) -> {
                            // Deleting and then refreshing makes getView switch the row to the
                            // not-available state.
                            FileUtils.delete(imagePath);
                            checkBox.setChecked(false);
                            m_DishListViewAdapter.notifyDataSetChanged();
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                            // Restores the box the user just unchecked; the change is not from a
                            // press, so the listener ignores it.
                            checkBox.setChecked(true);
                        });
                        // Without cancel, one of the two buttons must be chosen, so the checkbox
                        // cannot be left unchecked while the file still exists.
                        builder.setCancelable(false);
                        AlertDialog ad = builder.show();
                        UIUtils.decorateAlertDialog(ad, true);
                    }
                }
            });

            layoutDishImagePreview.setOnClickListener(view -> {
                // The overlay belongs to the activity layout and both rows share it, so each tap
                // loads the file of the tapped row.
                ImageView imageView = m_LayoutImagePreview.findViewById(R.id.iv_full_screen_preview);
                // Sized to the overlay image view's current dimensions; if loading yields null,
                // the overlay is still shown, just without a new image.
                Bitmap bitmap = FileUtils.loadLocalImage(imageView, imagePath, imageView.getWidth(), imageView.getHeight());
                if (bitmap != null) {
                    UIUtils.scaleFitImage(bitmap, imageView);
                }

                Button btnStop = m_LayoutImagePreview.findViewById(R.id.btn_stop);
                // Hiding the overlay also clears the image view, so it no longer references the
                // loaded bitmap.
                btnStop.setOnClickListener(view1 -> {
                    m_LayoutImagePreview.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(null);
                    imageView.setImageResource(android.R.color.transparent);
                    });

                m_LayoutImagePreview.setVisibility(View.VISIBLE);
            });

            // The preview area and the not-available label swap places depending on whether the
            // row's file exists.
            if (isFileExist) {
                layoutDishImagePreview.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.INVISIBLE);

                FileUtils.loadThumbnailImage(ivImagePreview, imagePath);
            } else {
                layoutDishImagePreview.setVisibility(View.INVISIBLE);
                tvNotAvailable.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}

/*
 * Lets the user set how large the header or footer image prints on one printer, as a percentage of
 * a 380 dp reference width. Intent extras choose header or footer and the printer id, and the
 * stored scale is read at start. The seek bar holds the working value: the reduce and add buttons
 * step it by 4, reset sets 68, and a drag takes effect on release. Button and drag changes go
 * through updateScaleSize, which moves the seek bar and resizes the preview width within 32 to
 * 100. The seek bar value is saved only when onBackPressed runs and only if it differs from the
 * loaded value.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.ImageUtils;
import com.selnetra.utils.UIUtils;

public class SettingPrinterImageSizeActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Progress removed or added by one press of the reduce or add button.
     */
    private static final int SEEK_BAR_STEP_SIZE = 4;
    /**
     * Upper and lower bounds apply only to the preview width; the seek bar's own range is set
     * outside this class.
     */
    private static final int MAX_SIZE_SCALE = 100;
    private static final int MIN_SIZE_SCALE = 32;
    /**
     * Value that the reset button restores.
     */
    private static final int DEFAULT_SIZE_SCALE = 68;

    /**
     * Defaults to 1 when the intent carries no printerId extra.
     */
    private int m_PrinterId;
    private boolean m_IsHeader;
    /**
     * Scale as loaded; onBackPressed compares it with the seek bar to decide whether to save.
     */
    private int m_SizeScale;

    private RelativeLayout m_LayoutMenuSize;
    private Button m_BtnBack;
    private TextView m_TextViewTitle;

    private SeekBar m_SeekBar;
    private ImageView m_ImageViewPreview;
    private Bitmap m_PreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_setting_printer_image_size);
        // initData must run first because initView reads m_SizeScale and m_PreviewImage.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        m_IsHeader = getIntent().getBooleanExtra("isHeader", false);
        m_PrinterId = getIntent().getIntExtra("printerId", 1);
        final int IMAGE_WIDTH = 380;
        String imagePath;
        if (m_IsHeader) {
            m_SizeScale = CommonUtils.getPrinterHeaderImageSizeScale(m_PrinterId);
            imagePath = ConstantsValue.IMAGE_PRINTER_HEADER;
        } else {
            m_SizeScale = CommonUtils.getPrinterFooterImageSizeScale(m_PrinterId);
            imagePath = ConstantsValue.IMAGE_PRINTER_FOOTER;
        }

        // Decoded once for the whole screen; later changes only resize the view, never decode
        // again.
        m_PreviewImage = ImageUtils.decodeSampledBitmapFromFile(imagePath, IMAGE_WIDTH, 0);
    }

    private void initView() {
        m_LayoutMenuSize = findViewById(R.id.layout_menu_size);
        m_BtnBack = findViewById(R.id.btn_back);
        m_TextViewTitle = findViewById(R.id.tv_title);

        m_SeekBar = findViewById(R.id.seekBar_size);
        m_ImageViewPreview = findViewById(R.id.iv_preview);
        // The stored value is clamped for the preview only, e.g. a stored 20 is drawn at 32 while
        // the seek bar is set to 20 below.
        reloadPreviewImage(Math.max(MIN_SIZE_SCALE, Math.min(MAX_SIZE_SCALE, m_SizeScale)));

        m_BtnBack.setOnClickListener(this);

        findViewById(R.id.btn_size_reduce).setOnClickListener(v -> {
            // The guard is at 0, not at the minimum, so the seek bar can go below 32, e.g. 32 - 4
            // = 28, while the preview stays at 32.
            if (m_SeekBar.getProgress() == 0) return;
            updateScaleSize(m_SeekBar.getProgress() - SEEK_BAR_STEP_SIZE);
        });

        findViewById(R.id.btn_size_add).setOnClickListener(v -> {
            if (m_SeekBar.getProgress() == m_SeekBar.getMax()){
                return;
            }
            updateScaleSize(m_SeekBar.getProgress() + SEEK_BAR_STEP_SIZE);
        });

        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            if (m_SeekBar.getProgress() == SettingPrinterImageSizeActivity.DEFAULT_SIZE_SCALE){
                return;
            }
            updateScaleSize(SettingPrinterImageSizeActivity.DEFAULT_SIZE_SCALE);
        });

        m_SeekBar.setProgress(m_SizeScale);
        m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress when the touch began; a release at the same value skips the update.
            private int m_StartProgress;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_StartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (m_StartProgress == seekBar.getProgress()){
                    return;
                }

                // onProgressChanged does nothing, so the preview is resized only here when the
                // finger lifts, not during the drag.
                updateScaleSize(m_SeekBar.getProgress());
            }
        });

        changeSkin();

        m_ImageViewPreview.setImageBitmap(m_PreviewImage);
    }

    private void updateScaleSize(int newScale) {
        // The seek bar takes the raw value; only the preview is clamped to the allowed range
        int oldScale = newScale;
        // For example, a newScale of 104 moves the seek bar to 104 (the SeekBar clamps it to its
        // max) while the preview uses 100.
        if (newScale > MAX_SIZE_SCALE){
            oldScale = MAX_SIZE_SCALE;
        } else if (newScale < MIN_SIZE_SCALE){
            oldScale = MIN_SIZE_SCALE;
        }
        m_SeekBar.setProgress(newScale);
        reloadPreviewImage(oldScale);
    }

    private void reloadPreviewImage(int scaleSize) {
        final int IMAGE_WIDTH = 380;
        ViewGroup.LayoutParams params = m_ImageViewPreview.getLayoutParams();
        // Width is scaleSize percent of 380 dp converted to pixels, e.g. 68 gives 258.4 dp, which
        // at density 2.0 is 516.8 px and is cut to 516.
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleSize * 0.01f * IMAGE_WIDTH, getResources().getDisplayMetrics());
        m_ImageViewPreview.setLayoutParams(params);
    }

    private void changeSkin() {
        String backgroundImage = "local_caidanditu_1.png";
        UIUtils.loadSkinImage(m_LayoutMenuSize, backgroundImage, 800, 600, R.drawable.bg);

        m_LayoutMenuSize.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutMenuSize.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMenuSize.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The title image is skipped in dark mode unless image loading is enabled for dark
                // mode; the back button skin loads in every case.
                if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                    String titleImage = "local_title.png";
                    UIUtils.loadSkinImage(m_TextViewTitle, titleImage);
                }

                String backImage = "local_btn_menu.png";
                UIUtils.loadSkinImage(m_BtnBack, backImage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    protected void onDestroy() {
        // Removes one LruCacheManager cache entry, selected by the argument 2, before teardown.
        LruCacheManager.getInstance().deleteOneCache(2);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen stays open and nothing is saved.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // The raw seek bar progress is what gets stored, not the clamped preview value, e.g. a
        // progress of 28 is saved as 28.
        int newSizeScale = m_SeekBar.getProgress();
        if (m_SizeScale != newSizeScale){
            if (m_IsHeader) {
                CommonUtils.setPrinterHeaderImageSizeScale(m_PrinterId, newSizeScale);
            }else {
                CommonUtils.setPrinterFooterImageSizeScale(m_PrinterId, newSizeScale);
            }
        }

        // Uses finish instead of super.onBackPressed, then plays the same slide-out animation as
        // the image settings screen.
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }
}

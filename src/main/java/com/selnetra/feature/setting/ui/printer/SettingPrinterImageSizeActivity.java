/*
 * Lets the user set how large the header or footer printer image is printed, as a percentage from
 * 32 to 100, default 68. The intent extras "isHeader" and "printerId" choose the image and the
 * printer whose PrinterSetting supplies the starting value. The seek bar holds the current
 * percentage. The buttons and the end of a drag all go through updateScaleSize, which clamps the
 * value and resizes the preview to that share of 380 dp. On back, the value is written into the
 * printer setting only if it changed, and then a result code is returned.
 */
package com.selnetra.feature.setting.ui.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;

public class SettingPrinterImageSizeActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Scale values are percentages of the 380 dp preview width.
     */
    private static final int DEFAULT_SIZE_SCALE = 68;
    private static final int MIN_SIZE_SCALE = 32;
    private static final int MAX_SIZE_SCALE = 100;
    /**
     * Each minus or plus tap moves the percentage by 4.
     */
    private static final int SEEK_BAR_STEP_SIZE = 4; // 加减按钮每次调整的步长
    private RelativeLayout m_LayoutMenuSize;//菜单根布局
    private Button m_BtnBack;//返回按钮
    private SeekBar m_SeekBar;//进度条
    private ImageView m_ImageViewPreview;

    /**
     * The value loaded at start; onBackPressed compares against it to decide whether to write.
     */
    private int m_SizeScale;

    private boolean m_IsHeader;

    private int m_PrinterId;

    private Bitmap m_PreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_setting_printer_image_size);
        // initData runs first because initView uses m_SizeScale and m_PreviewImage.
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
        m_IsHeader = getIntent().getBooleanExtra("isHeader",false);
        // The extra key here is "printerId", and a missing extra falls back to printer 1.
        m_PrinterId = getIntent().getIntExtra("printerId",1);//处理异常情况默认一号打印机
        String path;
        if (m_IsHeader) {
            m_SizeScale = CommonUtils.getPrinterSetting(m_PrinterId).getHeaderImageSizeScale();
            path = ConstantsValue.IMAGE_PRINTER_HEADER;
        } else {
            m_SizeScale = CommonUtils.getPrinterSetting(m_PrinterId).getFooterImageSizeScale();
            path = ConstantsValue.IMAGE_PRINTER_FOOTER;
        }
        m_PreviewImage = ImageUtils.decodeSampledBitmapFromFile(path, 380, 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        m_LayoutMenuSize = findViewById(R.id.layout_menu_size);
        m_BtnBack = findViewById(R.id.btn_back);
        m_SeekBar = findViewById(R.id.seekBar_size);
        m_ImageViewPreview = findViewById(R.id.iv_preview);
        reloadPreviewImage(m_SizeScale);
        m_BtnBack.setOnClickListener(this);
        findViewById(R.id.btn_size_reduce).setOnClickListener((l) -> {
            // Lowering goes through the clamp, so 34 becomes 30 and then 32, and at 32 a tap
            // re-applies 32.
            if (m_SeekBar.getProgress() == 0) {
                return;
            }
            updateScaleSize(m_SeekBar.getProgress() - SEEK_BAR_STEP_SIZE);
        });
        findViewById(R.id.btn_size_add).setOnClickListener((l) -> {
            // At the bar's max a tap does nothing; otherwise 98 plus 4 gives 102, which is clamped
            // to 100.
            if (m_SeekBar.getProgress() == m_SeekBar.getMax()) {
                return;
            }
            updateScaleSize(m_SeekBar.getProgress() + SEEK_BAR_STEP_SIZE);
        });
        findViewById(R.id.btn_reset).setOnClickListener((l) -> {
            // Reset restores 68 unless the bar is already there.
            if (m_SeekBar.getProgress() == DEFAULT_SIZE_SCALE) {
                return;
            }
            updateScaleSize(DEFAULT_SIZE_SCALE);
        });
        m_SeekBar.setProgress(m_SizeScale);
        m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at drag start, so a drag that ends where it began triggers no update.
            private int m_StartProgress;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_StartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (m_StartProgress == seekBar.getProgress()){
                    return;
                }
                // A drag can end below the minimum, for example at 20, which updateScaleSize
                // clamps to 32 and writes back onto the bar.
                updateScaleSize(m_SeekBar.getProgress());
            }

        });
        changeSkin();
        m_ImageViewPreview.setImageBitmap(m_PreviewImage);
        if (!m_IsViewInitialized){
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar),7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content),5);
            UIUtils.fitsWindowSize(findViewById(R.id.bottom_bar),13);
        }

        super.didInitializeView();
    }

    private void updateScaleSize(int sizeScale){
        // Keeps the value within 32..100 before it reaches the bar and the preview.
        sizeScale = Math.max(sizeScale, MIN_SIZE_SCALE);
        if (sizeScale > MAX_SIZE_SCALE){
            sizeScale = MAX_SIZE_SCALE;
        }
        m_SeekBar.setProgress(sizeScale);
        reloadPreviewImage(sizeScale);
    }

    private void reloadPreviewImage(int sizeScale) {
        ViewGroup.LayoutParams lp = m_ImageViewPreview.getLayoutParams();
        // The width is sizeScale percent of 380 dp, converted to pixels and truncated; 68 gives
        // 258.4 dp.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeScale * 0.01f * 380.0f, getResources().getDisplayMetrics());
        m_ImageViewPreview.setLayoutParams(lp);
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_LayoutMenuSize, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_LayoutMenuSize, () -> {
            UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    protected void onDestroy() {
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(SettingPrinterImageSizeActivity.this, R.string.no_sdcard);
            return;
        }
        // The bar's progress is the value that gets saved.
        int sizeScale = m_SeekBar.getProgress();
        // An unchanged value skips the write.
        if(m_SizeScale != sizeScale) {
            PrinterSetting printerSetting = CommonUtils.getPrinterSetting(m_PrinterId);
            if (m_IsHeader) {
                printerSetting.setHeaderImageSizeScale(sizeScale);
            } else {
                printerSetting.setFooterImageSizeScale(sizeScale);
            }
        }
        // 0x18 makes the printer page reload this printer's setting, which it would otherwise save back stale.
        setResult(0x18);
        finish();

        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

}

/*
 * Lists every dish category with its thumbnail and a checkbox that says whether the chosen printer
 * prints that category. onCreate reads the printer id from the intent, builds the views, then
 * loads the category list and that printer's PrinterSetting. The adapter both reads and edits the
 * setting's non-printable collection, keyed by the category id written as a decimal string.
 * Leaving through back needs an SD card and returns a result code to the caller before finishing
 * with a slide animation.
 */
package com.selnetra.feature.setting.ui.printer;

import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

public class SettingPrinterCategoryActivity extends JDDDActivity implements View.OnClickListener {
    private LinearLayout m_PrinterCategoryLayout;
    private ListView m_ListView;//类别选择的ListView

    private String m_Dir;
    private List<JDDD_Category> m_CategoryList;//分类列表
    /**
     * Loaded once in initData for m_SelectedPrinter; every row's checkbox listener edits this same
     * instance.
     */
    private PrinterSetting m_PrinterSetting;
    private int m_SelectedPrinter;

    private Button m_BackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer_category);
        // The extra key is "printerID"; a missing extra falls back to printer 1.
        m_SelectedPrinter = getIntent().getIntExtra("printerID",1);//默认第一台打印机
        // initView must run first because initData sets the selector and adapter on m_ListView,
        // which initView looks up.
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

    private void initView() {
        m_PrinterCategoryLayout = findViewById(R.id.layout_printer_category);
        m_ListView = findViewById(R.id.lv_printer_category);
        // 添加对ListView的反弹效果
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

        m_BackBtn = findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);

        // Tapping the title scrolls the list back to its first row.
        findViewById(R.id.tv_printer_category_title).setOnClickListener(l -> m_ListView.smoothScrollToPosition(0));

        // The window-size fitting is applied only while the base class flag says the view has not
        // yet been initialized.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_printer_category), 8);
        }
        super.didInitializeView();
    }

    private void initData() {
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();
        m_PrinterSetting = CommonUtils.getPrinterSetting(m_SelectedPrinter);
        // A transparent selector, so tapped rows show no highlight.
        m_ListView.setSelector(new ColorDrawable(0));
        m_ListView.setAdapter(new CategoryListAdapter());
        changeSkin();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_PrinterCategoryLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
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
        // Without an SD card the user gets a toast and the screen stays open, so no result is set.
        if (!CommonUtils.hasSDCard()){
            UIUtils.showToast(this,R.string.no_sdcard);
            return;
        }
        // 0x18 makes the printer page reload this printer's setting, which it would otherwise save back stale.
        setResult(ConstantsValue.CODE_SETTING_PRINT_CATEGORY);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left,R.anim.anim_exit_2_right);
    }

    @Override
    protected void onDestroy() {
        // 清除图片缓存
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }

    class CategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never reached with a null list.
            if(m_CategoryList != null){
                return m_CategoryList.size();
            }else{
                return 0;
            }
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
            // A fresh row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(SettingPrinterCategoryActivity.this)
                    .inflate(R.layout.activity_setting_printer_category_item, parent, false);
            TextView categoryNameText = view.findViewById(R.id.tv_category_name);
            ImageView categoryImageView = view.findViewById(R.id.iv_category_image);
            CheckBox isPrintableCheckBox = view.findViewById(R.id.cb_is_printable);
            JDDD_Category category = m_CategoryList.get(position);
            // The id becomes the key used in the non-printable collection, for example id 7
            // becomes "7".
            String number = Integer.toString(category.getId());
            String categoryName = category.getName();
            UIUtils.loadThumbnailImage(categoryImageView, m_Dir + category.getImageName());
            categoryNameText.setText(categoryName);
            isPrintableCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only real taps change the setting; the setChecked calls below run after this
                // listener is attached and would otherwise edit the collection on every bind.
                if (buttonView.isPressed()) {
                    // 勾选表示可打印，从不打印列表移除；取消勾选则加入不打印列表
                    if (isChecked) {
                        m_PrinterSetting.getNonPrintableCategory().remove(number);
                    } else {
                        m_PrinterSetting.getNonPrintableCategory().add(number);
                    }
                    // The edited collection is passed back through the setter after each change.
                    m_PrinterSetting.setNonPrintableCategory(m_PrinterSetting.getNonPrintableCategory());
                }
            });
            // A category is unchecked exactly when its id is in the non-printable collection, and
            // checked otherwise.
            if (m_PrinterSetting.getNonPrintableCategory().contains(number)) {
                isPrintableCheckBox.setChecked(false);
            } else {
                isPrintableCheckBox.setChecked(true);
            }
            return view;
        }

    }

}

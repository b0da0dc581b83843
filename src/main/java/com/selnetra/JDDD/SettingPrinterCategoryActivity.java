package com.selnetra.JDDD;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

/**
 * Chooses which dish categories one printer prints. A checked box means the category prints.
 * Unchecked categories are kept as id strings in the printer setting's non-printable list.
 */
public class SettingPrinterCategoryActivity extends JDDDActivity implements View.OnClickListener {
    // control definition
    private ListView m_ListView;
    private TextView m_TitleTextView;
    private Button m_BackBtn;
    private LinearLayout m_PrinterCategoryLayout;
    private PrinterSetting m_PrinterSetting;

    private int m_SelectedPrinter;

    private String m_Dir;
    private List<JDDD_Category> m_CategoryList;
    private CategoryListAdapter m_CategoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer_category);

        // receive the specified printer id
        Intent intent = getIntent();
        // Falls back to printer 1 when the caller passes no "printerID".
        m_SelectedPrinter = intent.getIntExtra("printerID", 1);

        // initView must run first, because initData and changeSkin use the list view and the
        // layout it looks up.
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

    /**
     * Init every control on the activity
     */
    private void initView() {
        m_PrinterCategoryLayout = findViewById(R.id.layout_printer_category);
        m_TitleTextView = findViewById(R.id.tv_printer_category_title);
        m_ListView = findViewById(R.id.lv_printer_category);
        // remove top/bottom edge effect
        OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

        m_BackBtn = findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);

        // scroll to the first position while the title is clicked
        m_TitleTextView.setOnClickListener(v -> m_ListView.smoothScrollToPosition(0));
    }

    /**
     * Get the dish category list
     */
    private void initData() {
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_CategoryList = DishInfoManager.getInstance().getCategoryList();

        // get the printer setting for the specified printer
        m_PrinterSetting = CommonUtils.getPrinterSetting(m_SelectedPrinter);

        // A fully transparent selector, so rows show no press highlight.
        m_ListView.setSelector(new ColorDrawable(0));
        m_CategoryListAdapter = new CategoryListAdapter();
        m_ListView.setAdapter(m_CategoryListAdapter);

        changeSkin();
    }
    /**
     * Load skin image from local and change the color & style of every control
     */
    private void changeSkin() {
        // load images from local disk
        UIUtils.loadSkinImage(m_PrinterCategoryLayout, "local_caidanditu_1.png",
                800, 600, R.drawable.bg);

        ViewTreeObserver vto = m_PrinterCategoryLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    m_PrinterCategoryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_PrinterCategoryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // set the title
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Too many clicks
        if(!UIUtils.allowClick()){
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // check if the SDCard is available
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        finish();

        // custom activity switch animation effect
        overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }

    /**
     * Inner Class adapter for displaying the category list
     */
    class CategoryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null category list shows no rows.
            if (m_CategoryList != null) {
                return m_CategoryList.size();
            } else {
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
            // A fresh view is inflated for every row, so no listener or check state carries over
            // from another category.
            convertView = LayoutInflater.from(SettingPrinterCategoryActivity.this)
                           .inflate(R.layout.activity_setting_printer_category_item, parent, false);

            TextView tvCategoryName =  convertView.findViewById(R.id.tv_category_name);
            ImageView ivCategoryImage =  convertView.findViewById(R.id.iv_category_image);
            CheckBox cbIsPrintable = convertView.findViewById(R.id.cb_is_printable);

            // get the category at the specified position in the list
            JDDD_Category category = m_CategoryList.get(position);
            // Ids are compared as decimal strings, so the non-printable list must hold the same
            // form. For example, id 12 is stored as "12".
            String categoryId = Integer.toString(category.getId());
            String categoryName = category.getName();
            // display category image
            FileUtils.loadThumbnailImage(ivCategoryImage, m_Dir + category.getImageName());
            // display category name
            tvCategoryName.setText(categoryName);
            // update the non-printable list when the check state changes
            cbIsPrintable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // check if it is caused by user
                if (!buttonView.isPressed()) {
                    // The listener is attached before the setChecked calls below, so it also fires
                    // for them. The isPressed check keeps those calls from changing the list.
                    return;
                }
                if (isChecked) {
                    // remove from non-printable list
                    m_PrinterSetting.getNonPrintableCategory().remove(categoryId);
                } else {
                    // add to non-printable list
                    m_PrinterSetting.getNonPrintableCategory().add(categoryId);
                }
                // write back the non-printable list
                m_PrinterSetting.setNonPrintableCategory(m_PrinterSetting.getNonPrintableCategory());
            });
            // check if the category is in the non-printable list
            if (m_PrinterSetting.getNonPrintableCategory().contains(categoryId)) {
                // Membership in the non-printable list decides the initial state; any category not
                // in it starts checked.
                cbIsPrintable.setChecked(false);
            } else {
                cbIsPrintable.setChecked(true);
            }

            return convertView;
        }
    }

}

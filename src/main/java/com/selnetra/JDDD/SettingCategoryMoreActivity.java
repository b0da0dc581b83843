/*
 * Edits two display switches of one category, "all price visible" and "price type visible", and
 * stores them in the category settings map on local storage. initData starts from the stored entry
 * for the "categoryId" extra, or from the category held by DishInfoManager when there is no entry.
 * Toggle presses change m_CategoryConfig and clear m_IsSaved; save then writes the file and
 * updates the in-memory category, and it runs before opening the linked dish screen, on back and
 * in onStop. The linked dish screen writes the same map, which is why save reloads it each time.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets category more properties
 */
public class SettingCategoryMoreActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Working copy of this category's settings; only its two visibility flags are edited here.
     */
    private CategorySettingObj m_CategoryConfig;
    private int categoryId;
    /**
     * Stays true until a toggle is pressed, so save does nothing when nothing changed; set back to
     * true after each write.
     */
    private boolean m_IsSaved = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_category_more);
        initData();
        initView();
    }

    /**
     * Initiates data
     */
    private void initData() {
        categoryId = getIntent().getIntExtra("categoryId", -1);
        // reads category settings from local
        Map<Integer, CategorySettingObj> categorySettingObjMap = FileUtils.loadCategorySettingObjMap();
        // A null map or a category with no entry falls through to a settings object built from the
        // live category.
        if (categorySettingObjMap != null) {
            m_CategoryConfig = categorySettingObjMap.get(categoryId);
        }
        if (m_CategoryConfig == null) {
            m_CategoryConfig = new CategorySettingObj(DishInfoManager.getInstance().getCategory(categoryId));
        }
    }

    /**
     * Initiates views
     */
    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_category_linked_item).setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tv_setting_more_title);
        JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
        tvTitle.setText(getString(R.string.settings_dish_more_title) + " - " + category.getName());

        // display all price
        ToggleButton tBtnDisplayAllPrice = findViewById(R.id.tBtn_display_all_price);
        // This setChecked runs before the listener is attached; later setChecked calls in the
        // update methods are skipped by the listener because the button is not pressed then.
        tBtnDisplayAllPrice.setChecked(m_CategoryConfig.isAllPriceVisible());
        tBtnDisplayAllPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // only react to user presses, not to programmatic checked state changes
            if (buttonView.isPressed()) {
                m_CategoryConfig.setAllPriceVisible(isChecked);
                m_IsSaved = false;
                updateDisplayAllPriceView();
            }
        });
        updateDisplayAllPriceView();

        // display price type
        ToggleButton tBtnDisplayPriceType = findViewById(R.id.tBtn_display_price_type);
        tBtnDisplayPriceType.setChecked(m_CategoryConfig.isPriceTypeVisible());
        tBtnDisplayPriceType.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // only react to user presses, not to programmatic checked state changes
            if (buttonView.isPressed()) {
                m_CategoryConfig.setPriceTypeVisible(isChecked);
                m_IsSaved = false;
                updateDisplayPriceTypeView();
            }
        });
        updateDisplayPriceTypeView();
    }

    /**
     * Updates "Display All Price" UI.
     */
    private void updateDisplayAllPriceView() {
        ToggleButton tBtnDisplayAllPrice = findViewById(R.id.tBtn_display_all_price);
        tBtnDisplayAllPrice.setChecked(m_CategoryConfig.isAllPriceVisible());
    }

    /**
     * Updates "Display Price Type" UI.
     */
    private void updateDisplayPriceTypeView() {
        ToggleButton tBtnDisplayPriceType = findViewById(R.id.tBtn_display_price_type);
        tBtnDisplayPriceType.setChecked(m_CategoryConfig.isPriceTypeVisible());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            // no sdcard
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Pending toggle changes are written before the activity finishes with result code 45.
        save();
        // back to previous activity
        setResult(45);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_category_linked_item) {
            // category linked dish items
            onClickButtonCategoryLinkedItem();
        }
    }

    /**
     * Responds to user click on "Category Linked Item" button
     */
    private void onClickButtonCategoryLinkedItem() {
        // Saving first puts the toggles into the file and the in-memory category before
        // SettingCategoryLinkedItemActivity reads and rewrites the same data.
        save();
        // navigate to category linked item activity
        Intent intent = new Intent(this, SettingCategoryLinkedItemActivity.class);
        intent.putExtra("categoryId", categoryId);
        // Request code 45; onActivityResult only passes the result on to the superclass.
        startActivityForResult(intent, 45);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also saves, so the toggles are kept however the screen is left; m_IsSaved keeps
        // this from writing again after onBackPressed already saved.
        save();
    }

    /**
     * Saves category settings
     */
    private void save() {
        if (!m_IsSaved) {
            // The map is reloaded from the file instead of reused, so an entry written meanwhile
            // by the linked dish screen is the one that gets updated.
            Map<Integer, CategorySettingObj> categorySettingObjMap = FileUtils.loadCategorySettingObjMap();
            if (categorySettingObjMap == null) {
                categorySettingObjMap = new HashMap<>();
            }
            // keep other fields of the stored entry and apply the toggles edited here
            CategorySettingObj storedConfig = categorySettingObjMap.get(categoryId);
            if (storedConfig != null) {
                storedConfig.setAllPriceVisible(m_CategoryConfig.isAllPriceVisible());
                storedConfig.setPriceTypeVisible(m_CategoryConfig.isPriceTypeVisible());
                m_CategoryConfig = storedConfig;
            }
            // save to local
            categorySettingObjMap.put(categoryId, m_CategoryConfig);
            FileUtils.saveCategorySettingObjMap(categorySettingObjMap);
            // update local data
            JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
            // The in-memory category gets the same flags, so code reading it from DishInfoManager
            // sees the new values.
            category.setPriceTypeVisible(m_CategoryConfig.isPriceTypeVisible());
            category.setAllPriceVisible(m_CategoryConfig.isAllPriceVisible());
            m_IsSaved = true;
        }
    }
}

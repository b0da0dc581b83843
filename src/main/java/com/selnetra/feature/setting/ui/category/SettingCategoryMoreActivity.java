/*
 * Edits the display settings of one category, whose id comes from the "categoryId" intent extra:
 * four toggles and an optional display name. initData takes this category's entry from the stored
 * settings map, or builds a new one from the in-memory category, and initView binds the controls
 * to that object. Each user edit changes the object and clears m_IsSaved. save() writes only when
 * that flag is clear; it runs on back, before the linked-item screen opens, and in onStop. After
 * writing the file, save() copies the values onto the in-memory category.
 */
package com.selnetra.feature.setting.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingCategoryMoreActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Working copy of this category's settings; the toggles and the name dialog change it, and
     * save() stores it in the map under categoryId.
     */
    private CategorySettingObj m_CategoryConfig;
    /**
     * Cleared by every user edit and set again by save(); it starts true, so leaving without any
     * edit writes nothing.
     */
    private boolean m_IsSaved;
    private int categoryId;
    /**
     * The category's own name, used as the dialog's default text and as the value that means "no
     * custom display name".
     */
    private String m_CategoryName;

    public SettingCategoryMoreActivity() {
        m_IsSaved = true;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_setting_category_more);

        // Order matters: initView reads m_CategoryConfig and m_CategoryName, which initData fills
        // in.
        initData();
        initView();
    }

    private void initData() {
        // A missing extra gives -1, which is then looked up like any other id.
        categoryId = getIntent().getIntExtra("categoryId", -1);
        Map<Integer, CategorySettingObj> map = FileUtils.loadCategorySettingObjMap();

        if (map != null) {
            // This is null when the file has no entry for this id, which triggers the fallback
            // below.
            m_CategoryConfig = map.get(categoryId);
        }
        if (m_CategoryConfig == null) {
            DishInfoManager dishInfoManager = DishInfoManager.getInstance();
            JDDD_Category category = dishInfoManager.getCategory(categoryId);
            m_CategoryConfig = new CategorySettingObj(category);
        }
        m_CategoryName = DishInfoManager.getInstance().getCategory(categoryId).getName();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_category_linked_item).setOnClickListener(this);

        TextView tv_setting_more_title = (TextView)findViewById(R.id.tv_setting_more_title);
        tv_setting_more_title.setText(getString(R.string.setting_dish_more_title)+" - "+m_CategoryName);


        final ToggleButton showPrice = (ToggleButton)findViewById(R.id.tBtn_display_all_price);
        showPrice.setChecked(m_CategoryConfig.isAllPriceVisible());
        // setChecked in the update methods also fires this listener; the isPressed check lets only
        // a real tap count as an edit and clear m_IsSaved.
        showPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showPrice.isPressed()) {
                m_CategoryConfig.setAllPriceVisible(isChecked);
                m_IsSaved = false;
                updateDisplayAllPriceView();
            }
        });
        updateDisplayAllPriceView();

        final ToggleButton priceTypeBtn = (ToggleButton)findViewById(R.id.tBtn_display_price_type);
        priceTypeBtn.setChecked(m_CategoryConfig.isPriceTypeVisible());
        priceTypeBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (priceTypeBtn.isPressed()) {
                m_CategoryConfig.setPriceTypeVisible(isChecked);
                m_IsSaved = false;
                updateDisplayPriceTypeView();
            }
        });
        updateDisplayPriceTypeView();

        final Button displayNameBtn = (Button)findViewById(R.id.btn_display_name_settings);
        displayNameBtn.setOnClickListener(v -> {
            // In test mode, or while the account has not expired, the dialog opens at once;
            // otherwise checkExpiryDate receives showDisplayNameDialog as its callback.
            if (AppInfoManager.getInstance().isTestMode() || !CommonUtils.isAccountExpired()){
                showDisplayNameDialog();
            }else{
                EasyOrder.getInstance().checkExpiryDate(SettingCategoryMoreActivity.this, SettingCategoryMoreActivity.this::showDisplayNameDialog);
            }

        });
        updateDisplayName();

        final ToggleButton showPrice1 = (ToggleButton)findViewById(R.id.tBtn_dish_price);
        // The button and the stored flag are inverted: checked means the price is shown, so a
        // checked button stores isListPriceHidden false.
        showPrice1.setChecked(!m_CategoryConfig.isListPriceHidden());
        showPrice1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (showPrice1.isPressed()) {
                m_CategoryConfig.setListPriceHidden(!isChecked);
                m_IsSaved = false;
                updateDisplayListPrice();
            }
        });
        updateDisplayListPrice();

        final ToggleButton listPlaceOrderBtn = (ToggleButton)findViewById(R.id.tBtn_place_order);
        // Inverted in the same way: checked means ordering is allowed, so a checked button stores
        // isListViewOnly false.
        listPlaceOrderBtn.setChecked(!m_CategoryConfig.isListViewOnly());
        listPlaceOrderBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listPlaceOrderBtn.isPressed()) {
                m_CategoryConfig.setListViewOnly(!isChecked);
                m_IsSaved = false;
                updateListPlaceOrder();
            }
        });
        updateListPlaceOrder();

        // The window-size fitting runs only while the base class flag is still false, and
        // didInitializeView is called last.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 13);
        }

        super.didInitializeView();
    }

    private void updateDisplayAllPriceView() {
        ToggleButton showPrice = (ToggleButton)findViewById(R.id.tBtn_display_all_price);
        showPrice.setChecked(m_CategoryConfig.isAllPriceVisible());
    }

    private void updateDisplayPriceTypeView() {
        ToggleButton priceTypeBtn = (ToggleButton)findViewById(R.id.tBtn_display_price_type);
        priceTypeBtn.setChecked(m_CategoryConfig.isPriceTypeVisible());
    }

    private void updateDisplayListPrice() {
        ToggleButton showPrice1 = (ToggleButton)findViewById(R.id.tBtn_dish_price);
        showPrice1.setChecked(!m_CategoryConfig.isListPriceHidden());
    }

    private void updateListPlaceOrder() {
        ToggleButton listPlaceOrderBtn = (ToggleButton)findViewById(R.id.tBtn_place_order);
        listPlaceOrderBtn.setChecked(!m_CategoryConfig.isListViewOnly());
    }

    @Override
    public void onBackPressed() {
        // With no SD card the screen stays open and nothing is saved here, although onStop still
        // calls save().
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        save();

        setResult(ConstantsValue.CODE_SETTING_CATEGORY_MORE);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // When allowClick returns false the tap is ignored, so rapid repeated taps trigger only
        // one action.
        if (!UIUtils.allowClick()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_category_linked_item) {
            onClickButtonCategoryLinkedItem();
        }
    }

    private void onClickButtonCategoryLinkedItem() {
        // Saving first puts this screen's pending edits in the file, which the linked-item screen
        // opens and then updates.
        save();

        Intent i = new Intent(this, SettingCategoryLinkedItemActivity.class);
        i.putExtra("categoryId", categoryId);
        startActivityForResult(i, ConstantsValue.CODE_SETTING_CATEGORY_MORE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every exit path ends up here, and a second save() after a back press writes nothing
        // because m_IsSaved is already true.
        save();
    }

    private void showDisplayNameDialog() {
        // The dialog starts with the current display name, or with the category name when no
        // display name is set.
        MultiLineTextInputDialog dialog =
                new MultiLineTextInputDialog(this, getString(R.string.setting_dish_display_name),
                        StrUtils.isEmptyStr(m_CategoryConfig.getDisplayName())?m_CategoryName:m_CategoryConfig.getDisplayName());
        dialog.setDismissListener(dialog1 -> {
            // Input equal to the category name is stored as an empty string, which means no
            // override. For example, for a category named "Tea", typing "Tea" stores "" and the
            // label shows the fallback text.
            String input = dialog.getInput().trim();
            if (input.equals(m_CategoryName)) {
                input = "";
            }
            // Input equal to the current display name returns here, leaving the flag unchanged and
            // nothing to save.
            if (input.equals(m_CategoryConfig.getDisplayName())) {
                return;
            }
            m_IsSaved = false;
            m_CategoryConfig.setDisplayName(input);
            updateDisplayName();
        });
        dialog.show();
    }

    private void updateDisplayName() {
        TextView tv = (TextView)findViewById(R.id.tv_display_name);
        String name = m_CategoryConfig.getDisplayName();
        // A null or empty name shows the R.string.setting_no_server_ip text in place of a name.
        if (StrUtils.isEmptyStr(name)) {
            tv.setText(getString(R.string.setting_no_server_ip));
        } else {
            tv.setText(name);
        }
    }

    private void save() {
        if (!m_IsSaved) {
            // The map is read again before writing, so entries for other categories already in the
            // file are kept.
            Map<Integer, CategorySettingObj> map = FileUtils.loadCategorySettingObjMap();
            if (map == null) {
                map = new HashMap<>();
            }
            // The linked-item screen may have stored a newer list for this category meanwhile.
            if (map.get(categoryId) != null) {
                m_CategoryConfig.setLinkedDishList(map.get(categoryId).getLinkedDishList());
            }
            map.put(categoryId, m_CategoryConfig);

            FileUtils.saveCategorySettingObjMap(map);
            // Copies the four flags and the display name onto the in-memory category so it matches
            // the file without a reload (the category list rebuilds its settings from it).
            JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
            category.setPriceTypeVisible(m_CategoryConfig.isPriceTypeVisible());
            category.setAllPriceVisible(m_CategoryConfig.isAllPriceVisible());
            category.setListPriceHidden(m_CategoryConfig.isListPriceHidden());
            category.setListViewOnly(m_CategoryConfig.isListViewOnly());
            category.setDisplayName(m_CategoryConfig.getDisplayName());
            m_IsSaved = true;
        }
    }
}

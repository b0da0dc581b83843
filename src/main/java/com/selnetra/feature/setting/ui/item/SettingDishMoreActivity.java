/*
 * Edits the extra settings of one dish, chosen by the "dishId" intent extra: display name and
 * description overrides, an editable-price flag with its label, and three numeric limits (submit
 * maximum, quantity per order, reorder cooldown in minutes). initData picks the stored DishSetting
 * for that id from the shared settings map, or builds one from the dish. Every dialog writes
 * straight into that one object and clears m_IsSaved, then redraws its own row from it. save()
 * runs from back and from onStop. It rewrites the map only when something changed, then copies the
 * values onto the in-memory dish.
 */
package com.selnetra.feature.setting.ui.item;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;

import java.util.Map;

public class SettingDishMoreActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Falls back to -1 when the intent carries no "dishId" extra.
     */
    private int m_DishId;
    private String m_DishName;
    private String m_DishDesc;
    /**
     * Starts true so that leaving without edits writes nothing; every edit handler sets it false
     * and save() sets it back to true.
     */
    private boolean m_IsSaved = true;
    /**
     * Working copy of this dish's settings; save() puts this same object into the map under the
     * dish id.
     */
    private DishSetting m_DishSettings;

    /**
     * True when the dish's ID equals its primary dish ID; it decides whether the block overlays
     * are shown.
     */
    private boolean m_IsPrimaryDish;

    /**
     * Kept as a field because the editable-price toggle listener changes this overlay's visibility
     * after initView has returned.
     */
    private Button m_ButtonBlockEditablePriceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_dish_more);

        // initData must run first, because initView reads m_DishSettings, m_IsPrimaryDish and the
        // dish name.
        initData();
        initView();
    }

    private void initData() {
        m_DishId = getIntent().getIntExtra("dishId", -1);

        Map<String, DishSetting> dishSettings = LocalDishSettingDataSource.loadDishSettingMap();
        // The map is keyed by the dish id as a decimal string, e.g. id 42 is looked up under "42".
        m_DishSettings = dishSettings.get(String.valueOf(m_DishId));
        // With no stored entry, defaults come from the dish itself; nothing is written until an
        // edit clears m_IsSaved and save() runs.
        if (m_DishSettings == null) {
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
            m_DishSettings = new DishSetting(dish);
        }

        JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
        // Example: dish 42 with primary ID 42 is primary; dish 43 with primary ID 42 is not.
        m_IsPrimaryDish = dish.getID() == dish.getPrimaryDishID();
        m_DishName = dish.getName();
        // The dish's own name and description pre-fill the dialogs, and input equal to them is
        // stored as an empty override.
        m_DishDesc = dish.getDescription();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView dishNameView = findViewById(R.id.tv_setting_more_title);
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
        dishNameView.setText(getString(R.string.setting_dish_more_title) + " - " + dish.getName());

        // Display name
        Button displayName = findViewById(R.id.btn_display_name_settings);
        displayName.setOnClickListener(v -> {
            // Outside test mode with an expired account, the dialog is opened through
            // checkExpiryDate with it as the callback; otherwise it opens at once. The description
            // and price-name buttons below use the same pattern.
            if (!AppInfoManager.getInstance().isTestMode() && CommonUtils.isAccountExpired()) {
                EasyOrder.getInstance().checkExpiryDate(this, this::showDisplayNameDialog);
            } else {
                showDisplayNameDialog();
            }
        });
        updateDisplayName();

        // Display desc
        Button displayDesc = findViewById(R.id.btn_display_desc_settings);
        displayDesc.setOnClickListener(v -> {
            if (!AppInfoManager.getInstance().isTestMode() && CommonUtils.isAccountExpired()) {
                EasyOrder.getInstance().checkExpiryDate(this, this::showDisplayDescDialog);
            } else {
                showDisplayDescDialog();
            }
        });
        updateDisplayDesc();

        // Block dish level settings unless this is the primary dish
        int visibility = m_IsPrimaryDish ? View.INVISIBLE : View.VISIBLE;
        // The same visibility goes to the overlays over the display name and the three limit rows;
        // the description and editable-price rows are not covered by these four.
        findViewById(R.id.btn_block_display_name).setVisibility(visibility);
        findViewById(R.id.btn_block_submit_max).setVisibility(visibility);
        findViewById(R.id.btn_block_max_quantity_per_order).setVisibility(visibility);
        findViewById(R.id.btn_block_reorder_cooldown).setVisibility(visibility);

        // Editable price
        ToggleButton tgbtn_Editable_Price = findViewById(R.id.tBtn_editable_price);
        m_ButtonBlockEditablePriceName = findViewById(R.id.btn_block_price_name_settings);
        // The price-name overlay starts in the opposite state to the flag: with editable price on,
        // the overlay is hidden, so the price-name button can be reached.
        if (m_DishSettings.m_IsEditablePrice) {
            tgbtn_Editable_Price.setChecked(true);
            m_ButtonBlockEditablePriceName.setVisibility(View.INVISIBLE);
        } else {
            tgbtn_Editable_Price.setChecked(false);
            m_ButtonBlockEditablePriceName.setVisibility(View.VISIBLE);
        }
        tgbtn_Editable_Price.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only changes made while the button is pressed update the setting and m_IsSaved;
            // changes from code, such as setChecked, are ignored here.
            if (buttonView.isPressed()) {
                if (isChecked) {
                    m_DishSettings.m_IsEditablePrice = true;
                    m_ButtonBlockEditablePriceName.setVisibility(View.INVISIBLE);
                } else {
                    m_DishSettings.m_IsEditablePrice = false;
                    m_ButtonBlockEditablePriceName.setVisibility(View.VISIBLE);
                }

                m_IsSaved = false;
            }
        });
        Button buttonEditablePriceName = findViewById(R.id.btn_price_name_settings);
        buttonEditablePriceName.setOnClickListener(v -> {
            if (!AppInfoManager.getInstance().isTestMode() && CommonUtils.isAccountExpired()) {
                EasyOrder.getInstance().checkExpiryDate(this, this::showEditablePriceNameDialog);
            } else {
                showEditablePriceNameDialog();
            }
        });
        updateEditablePriceName();

        // Dish level collection settings
        Button buttonSubmitMax = findViewById(R.id.btn_submit_max);
        // These three limit buttons open their dialogs directly, without the account-expiry check
        // used above.
        buttonSubmitMax.setOnClickListener(v -> showMaxSubmitInputDialog());
        updateMaxSubmitView();

        Button buttonMaxQuantityPerOrder = findViewById(R.id.btn_max_quantity_per_order);
        buttonMaxQuantityPerOrder.setOnClickListener(v -> showMaxQuantityPerOrderInputDialog());
        updateMaxQuantityPerOrderView();

        Button buttonReorderCooldown = findViewById(R.id.btn_reorder_cooldown);
        buttonReorderCooldown.setOnClickListener(v -> showReorderCooldownInputDialog());
        updateReorderCooldownView();

        // Window sizing runs only while the inherited m_IsViewInitialized is false.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }
        didInitializeView();
    }

    private void updateMaxSubmitView() {
        TextView displayName = findViewById(R.id.tv_submit_max);
        // A limit of 0 is shown with the setting_no_server_ip string instead of a number.
        if (m_DishSettings.m_MaxSubmitQuantity == 0) {
            displayName.setText(getString(R.string.setting_no_server_ip));
        } else {
            displayName.setText(String.valueOf(m_DishSettings.m_MaxSubmitQuantity));
        }
    }

    /**
     * Empty input stores 0; input that is not an integer logs an error and also stores 0. For
     * example "5" stores 5 and "abc" stores 0. Pressing OK always marks the settings unsaved, even
     * when the value is unchanged.
     */
    private void showMaxSubmitInputDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.setting_dish_add_to_cart_limit), true);
        inputDialog.setOKListener((dialog, i) -> {
            String text = inputDialog.getInputContent();
            int num = 0;
            if (!text.isEmpty()) {
                try {
                    num = Integer.parseInt(text);
                } catch (NumberFormatException ex) {
                    Log.e("Max submit", "Not integer");
                }
            }
            m_DishSettings.m_MaxSubmitQuantity = num;
            m_IsSaved = false;
            updateMaxSubmitView();
        });
        inputDialog.setCancelListener(null);
        inputDialog.show();
    }

    private void updateMaxQuantityPerOrderView() {
        TextView displayName = findViewById(R.id.tv_max_quantity_per_order);
        if (m_DishSettings.m_MaxQuantityPerOrder == 0) {
            displayName.setText(getString(R.string.setting_no_server_ip));
        } else {
            displayName.setText(String.valueOf(m_DishSettings.m_MaxQuantityPerOrder));
        }
    }

    /**
     * Parses the input the same way as the submit limit, and stores the result in
     * m_MaxQuantityPerOrder.
     */
    private void showMaxQuantityPerOrderInputDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.setting_dish_max_quantity_per_order), true);
        inputDialog.setOKListener((dialog, i) -> {
            String text = inputDialog.getInputContent();
            int num = 0;
            if (!text.isEmpty()) {
                try {
                    num = Integer.parseInt(text);
                } catch (NumberFormatException ex) {
                    Log.e("Max quantity per order", "Not integer");
                }
            }
            m_DishSettings.m_MaxQuantityPerOrder = num;
            m_IsSaved = false;
            updateMaxQuantityPerOrderView();
        });
        inputDialog.setCancelListener(null);
        inputDialog.show();
    }

    private void updateReorderCooldownView() {
        TextView displayName = findViewById(R.id.tv_reorder_cooldown);
        if (m_DishSettings.m_CooldownTime == 0) {
            displayName.setText(getString(R.string.setting_no_server_ip));
        } else {
            // For example, a cooldown of 15 is shown as "15 " followed by the R.string.min text.
            displayName.setText(m_DishSettings.m_CooldownTime + " " + getString(R.string.min));
        }
    }

    /**
     * The value is a whole number of minutes, parsed like the other limits: empty or non-integer
     * input becomes 0.
     */
    private void showReorderCooldownInputDialog() {
        InputDialog inputDialog = new InputDialog(this, getString(R.string.setting_dish_reorder_cooldown_input), true);
        inputDialog.setOKListener((dialog, i) -> {
            String text = inputDialog.getInputContent();
            int num = 0;
            if (!text.isEmpty()) {
                try {
                    num = Integer.parseInt(text);
                } catch (NumberFormatException ex) {
                    Log.e("Reorder cooldown", "Not integer");
                }
            }
            m_DishSettings.m_CooldownTime = num;
            m_IsSaved = false;
            updateReorderCooldownView();
        });
        inputDialog.setCancelListener(null);
        inputDialog.show();
    }

    private void showDisplayNameDialog() {
        // Pre-filled with the current override or, when that is empty, with the dish's own name.
        MultiLineTextInputDialog inputDialog = new MultiLineTextInputDialog(
                this, getString(R.string.setting_dish_display_name),
                StrUtils.isEmptyStr(m_DishSettings.m_DisplayName) ?
                        m_DishName : m_DishSettings.m_DisplayName);
        // Handled on dismiss, so however the dialog closes, the trimmed text is applied.
        inputDialog.setDismissListener(dialog -> {
            String inputStr = inputDialog.getInput().trim();

            // Text equal to the dish's own name means "no override" and is stored as "". For
            // example, leaving "Tea" unchanged for a dish named "Tea" stores "".
            if (inputStr.equals(m_DishName)) {
                inputStr = "";
            }
            // An unchanged value returns early, so m_IsSaved stays true and nothing is written.
            if (inputStr.equals(m_DishSettings.m_DisplayName)) {
                return;
            }
            m_IsSaved = false;
            m_DishSettings.m_DisplayName = inputStr;
            updateDisplayName();
        });
        inputDialog.show();
    }

    private void updateDisplayName() {
        TextView displayName = findViewById(R.id.tv_display_name);
        // An empty override shows the placeholder string, not the dish's own name.
        String name = m_DishSettings.m_DisplayName;
        if (StrUtils.isEmptyStr(name)) {
            displayName.setText(getString(R.string.setting_no_server_ip));
        } else {
            displayName.setText(name);
        }
    }

    /**
     * Same flow as the display name dialog, with the dish's description as the default and as the
     * value that clears the override.
     */
    private void showDisplayDescDialog() {
        MultiLineTextInputDialog inputDialog = new MultiLineTextInputDialog(
                this, getString(R.string.setting_dish_display_desc),
                StrUtils.isEmptyStr(m_DishSettings.m_DisplayDesc) ?
                        m_DishDesc : m_DishSettings.m_DisplayDesc);
        inputDialog.setDismissListener(dialog -> {
            String inputStr = inputDialog.getInput().trim();

            if (inputStr.equals(m_DishDesc)) {
                inputStr = "";
            }
            if (inputStr.equals(m_DishSettings.m_DisplayDesc)) {
                return;
            }
            m_IsSaved = false;
            m_DishSettings.m_DisplayDesc = inputStr;
            updateDisplayDesc();
        });
        inputDialog.show();
    }

    private void updateDisplayDesc() {
        TextView displayDesc = findViewById(R.id.tv_display_desc);
        String desc = m_DishSettings.m_DisplayDesc;
        if (StrUtils.isEmptyStr(desc)) {
            displayDesc.setText(getString(R.string.setting_no_server_ip));
        } else {
            displayDesc.setText(desc);
        }
    }

    private void showEditablePriceNameDialog() {
        // Unlike the display name and description dialogs, this text is not trimmed, and it is
        // applied only from the OK listener.
        InputDialog inputDialog = new InputDialog(this, getString(R.string.prompt_pay_method_new), false);
        inputDialog.setOKListener((dialog, i) -> {
            // Treats a stored value and an input that are both empty as no change, even where
            // equals() would not match them.
            if (StrUtils.isEmptyStr(m_DishSettings.m_EditablePriceName) && StrUtils.isEmptyStr(inputDialog.getInputContent())) {
                return;
            }
            if (inputDialog.getInputContent().equals(m_DishSettings.m_EditablePriceName)) {
                return;
            }
            m_IsSaved = false;
            m_DishSettings.m_EditablePriceName = inputDialog.getInputContent();
            updateEditablePriceName();
        });
        inputDialog.setCancelListener((dialog, i) -> {
        });
        inputDialog.setContent(m_DishSettings.m_EditablePriceName);
        inputDialog.setCancelable(false);
        inputDialog.show();
    }

    private void updateEditablePriceName() {
        TextView textView = findViewById(R.id.tv_price_name);
        String editablePriceName = m_DishSettings.m_EditablePriceName;
        if (StrUtils.isEmptyStr(editablePriceName)) {
            textView.setText(getString(R.string.setting_no_server_ip));
        } else {
            textView.setText(editablePriceName);
        }

    }

    /**
     * Adds nothing beyond the superclass handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back only shows a toast and the screen stays open; pending edits are
        // then written by onStop when the activity stops.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Saves before setResult and finish, so the dish already holds the new values when the
        // caller handles CODE_SETTING_ITEM_MORE.
        save();
        setResult(ConstantsValue.CODE_SETTING_ITEM_MORE);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Covers leaving by other routes, such as going home. After a back press has already
        // saved, the m_IsSaved check makes this call a no-op.
        save();
    }

    private void save() {
        if (m_IsSaved) {
            return;
        }

        // Reloads the full map, so the entries of other dishes are kept and only this dish's entry
        // is replaced.
        Map<String, DishSetting> dishSettings = LocalDishSettingDataSource.loadDishSettingMap();
        dishSettings.put(String.valueOf(m_DishId), m_DishSettings);
        LocalDishSettingDataSource.saveDishSetting(dishSettings);
        // Copies the limit, editable-price and display text values onto the in-memory dish so they
        // take effect without a reload (the item list rebuilds its settings from it).
        JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
        dish.setMaxSubmitQuantity(m_DishSettings.m_MaxSubmitQuantity);
        dish.setMaxQuantityPerOrder(m_DishSettings.m_MaxQuantityPerOrder);
        dish.setCooldownTime(m_DishSettings.m_CooldownTime);
        dish.setEditablePrice(m_DishSettings.m_IsEditablePrice);
        dish.setEditablePriceName(m_DishSettings.m_EditablePriceName);
        dish.setDisplayName(m_DishSettings.m_DisplayName);
        dish.setDisplayDesc(m_DishSettings.m_DisplayDesc);
        // Set only after both the file and the dish are updated, so a later save() does nothing
        // until the next edit.
        m_IsSaved = true;
    }
}

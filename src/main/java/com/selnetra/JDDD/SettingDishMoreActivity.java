/*
 * Edits three per-dish settings for the dish whose id arrives in the intent: a max submit
 * quantity, an editable-price flag and an editable-price display name. initData loads the dish's
 * stored DishSupplyObj from a map keyed by the dish id as a string, or builds one from the dish,
 * and initView binds the widgets to it, so initData must run first. Handlers change only
 * m_DishSettings and clear m_IsSaved. save() then writes the whole map back and copies the three
 * values onto the cached dish, on back and on onStop.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingDishMoreActivity extends JDDDActivity
        implements View.OnClickListener {

  /**
   * Its visibility is always the inverse of m_IsEditablePrice: shown when the flag is off and
   * hidden when it is on.
   */
  private Button m_ButtonBlockEditablePriceName;
  /**
   * Read from the "dishId" extra, or -1 when it is absent; its decimal string, for example "12"
   * for id 12, is the key into the stored settings map.
   */
  private int m_DishId;
  /**
   * Working copy of the dish's settings; edits reach storage and the dish object only through
   * save().
   */
  private DishSupplyObj m_DishSettings;
  private boolean m_IsPrimaryDish;
  /**
   * Starts true, so save() writes nothing until some handler marks a change.
   */
  private boolean m_IsSaved = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_dish_more);

    initData();
    initView();
  }

  private void initData() {
    Intent intent = getIntent();
    m_DishId = intent.getIntExtra("dishId", -1);

    Map<String, DishSupplyObj> map = FileUtils.loadDishSupplyObjMap();
    if (map != null) {
      m_DishSettings = map.get(String.valueOf(m_DishId));
    }
    // Either nothing is stored or there is no entry for this dish, so defaults are built from the
    // dish; they are not written unless the user edits something.
    if (m_DishSettings == null) {
      JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
      m_DishSettings = new DishSupplyObj(dish);
    }

    JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
    // A dish counts as primary when its own id equals its primary dish id.
    m_IsPrimaryDish = dish.getID() == dish.getPrimaryDishID();
  }

  private void initView() {
    findViewById(R.id.btn_back).setOnClickListener(this);

    TextView tvTitle = findViewById(R.id.tv_setting_more_title);
    JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
    tvTitle.setText(getString(R.string.settings_dish_more_title)
                    + " - " + dish.getName());

    ToggleButton tgBtnSubmitMax =
            (ToggleButton) findViewById(R.id.tBtn_submit_max);
    // A quantity of 0 means no limit, so the toggle shows off.
    tgBtnSubmitMax.setChecked(m_DishSettings.m_MaxSubmitQuantity != 0);
    tgBtnSubmitMax.setOnCheckedChangeListener((buttonView, isChecked) -> {
      // isPressed filters out programmatic setChecked calls, such as the one in
      // updateMaxSubmitView, so only real taps change the settings.
      if (buttonView.isPressed()) {
        if (isChecked) {
          // Turning on changes nothing yet; the dialog sets the value, and updateMaxSubmitView
          // then resyncs the toggle to it.
          showMaxSubmitInputDialog();
        } else {
          m_DishSettings.m_MaxSubmitQuantity = 0;
          m_IsSaved = false;
          updateMaxSubmitView();
        }
      }
    });
    updateMaxSubmitView();

    // Only the primary dish may change its max submit quantity
    if (!m_IsPrimaryDish) {
      tgBtnSubmitMax.setClickable(false);
      tgBtnSubmitMax.setAlpha(0.5f);
    }

    ToggleButton tgBtnEditablePrice =
            (ToggleButton) findViewById(R.id.tBtn_editable_price);
    m_ButtonBlockEditablePriceName =
            (Button) findViewById(R.id.btn_block_display_name_settings);
    if (m_DishSettings.m_IsEditablePrice) {
      tgBtnEditablePrice.setChecked(true);
      m_ButtonBlockEditablePriceName.setVisibility(View.INVISIBLE);
    } else {
      tgBtnEditablePrice.setChecked(false);
      m_ButtonBlockEditablePriceName.setVisibility(View.VISIBLE);
    }

    tgBtnEditablePrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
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

    findViewById(R.id.btn_display_name_settings)
            .setOnClickListener(v -> showEditablePriceNameDialog());
    updateEditablePriceName();
  }

  /**
   * Both the count label and the toggle are derived from m_MaxSubmitQuantity. If the user turns
   * the toggle on but enters 0, the toggle falls back to off.
   */
  private void updateMaxSubmitView() {
    TextView tvSubmitMaxAmount = (TextView) findViewById(R.id.tv_submit_max);
    if (m_DishSettings.m_MaxSubmitQuantity == 0) {
      tvSubmitMaxAmount.setVisibility(View.INVISIBLE);
    } else {
      tvSubmitMaxAmount.setVisibility(View.VISIBLE);
      tvSubmitMaxAmount
              .setText(String.valueOf(m_DishSettings.m_MaxSubmitQuantity));
    }

    ToggleButton tgBtnSubmitMax =
            (ToggleButton) findViewById(R.id.tBtn_submit_max);
    tgBtnSubmitMax.setChecked(m_DishSettings.m_MaxSubmitQuantity != 0);
  }

  private void showMaxSubmitInputDialog() {
    InputDialog dialog
            = new InputDialog(this,
                              getString(R.string.prompt_input_max_quantity),
                              true);
    dialog.setOKListener((dialogInterface, which) -> {
      String input = dialog.getInputContent();
      // Empty or non-integer input stays 0, which turns the limit off. For example, "abc" logs an
      // error and stores 0, while "5" stores 5 and shows "5".
      int value = 0;
      if (!input.isEmpty()) {
        try {
          value = Integer.parseInt(input);
        } catch (NumberFormatException e) {
          Log.e("Max submit", "Not integer");
        }
      }
      m_DishSettings.m_MaxSubmitQuantity = value;
      m_IsSaved = false;
      updateMaxSubmitView();
    });

    dialog.setCancelListener((dialogInterface, which) -> {
      // Cancelling resets the quantity to 0, so the toggle the user just turned on goes back off.
      m_DishSettings.m_MaxSubmitQuantity = 0;
      updateMaxSubmitView();
    });
    dialog.show();
  }

  private void showEditablePriceNameDialog() {
    InputDialog dialog = new InputDialog(this,
                                         getString(R.string.prompt_pay_method_new),
                                         false);
    dialog.setOKListener((dialogInterface, which) -> {
      // Nothing changes and the dirty flag stays set when both the old and new names are empty, or
      // the new name equals the old.
      if (StrUtils.isEmptyStr(m_DishSettings.m_EditablePriceName)
              && StrUtils.isEmptyStr(dialog.getInputContent())) {
        return;
      } else if (dialog.getInputContent()
              .equals(m_DishSettings.m_EditablePriceName)) {
        return;
      }

      m_IsSaved = false;
      m_DishSettings.m_EditablePriceName = dialog.getInputContent();
      updateEditablePriceName();
    });

    dialog.setCancelListener((dialogInterface, which) -> {
    });

    // Prefills the dialog with the current name so it can be edited in place.
    dialog.setContent(m_DishSettings.m_EditablePriceName);
    dialog.setCancelable(false);
    dialog.show();
  }

  private void updateEditablePriceName() {
    TextView tvDisplayName =
            (TextView) findViewById(R.id.tv_display_name);

    String str = m_DishSettings.m_EditablePriceName;
    // An empty name shows a fixed string resource instead of blank text.
    if (StrUtils.isEmptyStr(str)) {
      tvDisplayName.setText(getString(R.string.setting_no_server_ip));
    } else {
      tvDisplayName.setText(str);
    }
  }

  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Without an SD card, back is refused with a toast and the activity stays open.
    if (!CommonUtils.hasSDCard()) {
      UIUtils.showToast(this, R.string.no_sdcard);
      return;
    }
    save();
    // Result code 44 is returned to the caller after saving.
    this.setResult(44);
    finish();
    overridePendingTransition(R.anim.anim_enter_from_left,
                              R.anim.anim_exit_2_right);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_back) {
      onBackPressed();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    save();
  }

  /**
   * Writes only when something changed. It reloads the map from storage instead of reusing the
   * copy read in initData, replaces just this dish's entry and writes the map back. It then copies
   * the three values onto the cached dish so they take effect without a reload.
   */
  private void save() {
    if (!m_IsSaved) {
      Map<String, DishSupplyObj> map = FileUtils.loadDishSupplyObjMap();
      if (map == null) {
        map = new HashMap<>();
      }
      map.put(String.valueOf(m_DishId), m_DishSettings);
      FileUtils.saveDishSupplyObjMap(map);

      JDDD_Dish dish = DishInfoManager.getInstance().getDish(m_DishId);
      dish.setMaxSubmitQuantity(m_DishSettings.m_MaxSubmitQuantity);
      dish.setEditablePrice(m_DishSettings.m_IsEditablePrice);
      dish.setEditablePriceName(m_DishSettings.m_EditablePriceName);
      // Clearing the flag turns the second call, from onBackPressed and then onStop, into a no-op.
      m_IsSaved = true;
    }
  }
}

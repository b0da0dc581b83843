/*
 * Settings screen for how categories are displayed: a mode from 0 to 7 chosen by radio buttons,
 * items per row from 3 to 6 chosen in a selection dialog, and an optional custom text colour
 * chosen in a colour picker. Each change is stored at once through CommonUtils setters, so there
 * is no separate save step. The custom colour is kept as a hex string, and an empty string means
 * none. updateCustomColorView keeps the toggle and the colour swatch in step with that string
 * after each change or cancel.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

public class SettingDisplayCategoryActivity extends JDDDActivity
        implements View.OnClickListener {
  /**
   * Swatch button whose background is filled with the stored colour; it is hidden when no custom
   * colour is set.
   */
  Button m_BtnCustomColor;
  ToggleButton m_ToggleBtnCustomColor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_display_mode_category);
    initView();
  }

  private void initView() {
    ScrollView sv = findViewById(R.id.sv_setting);
    OverScrollDecoratorHelper.setUpOverScroll(sv);
    findViewById(R.id.btn_back).setOnClickListener(this);

    RadioGroup rg = (RadioGroup) findViewById(R.id.rdoGrp_category_mode);
    int mode = CommonUtils.getCategoryDisplayMode();
    // Stored mode n checks radio button mode_(n+1), so 0 checks mode_1 and 7 checks mode_8; any
    // other value leaves no button checked.
    switch (mode) {
      case 0:
        rg.check(R.id.rdoBtn_category_mode_1);
        break;
      case 1:
        rg.check(R.id.rdoBtn_category_mode_2);
        break;
      case 2:
        rg.check(R.id.rdoBtn_category_mode_3);
        break;
      case 3:
        rg.check(R.id.rdoBtn_category_mode_4);
        break;
      case 4:
        rg.check(R.id.rdoBtn_category_mode_5);
        break;
      case 5:
        rg.check(R.id.rdoBtn_category_mode_6);
        break;
      case 6:
        rg.check(R.id.rdoBtn_category_mode_7);
        break;
      case 7:
        rg.check(R.id.rdoBtn_category_mode_8);
        break;
    }
    // The listener is attached after the initial check above, so restoring the selection does not
    // write the mode again.
    rg.setOnCheckedChangeListener((group, checkedId) -> {
      if (checkedId == R.id.rdoBtn_category_mode_1) {
        CommonUtils.setCategoryDisplayMode(0);
      } else if (checkedId == R.id.rdoBtn_category_mode_2) {
        CommonUtils.setCategoryDisplayMode(1);
      } else if (checkedId == R.id.rdoBtn_category_mode_3) {
        CommonUtils.setCategoryDisplayMode(2);
      } else if (checkedId == R.id.rdoBtn_category_mode_4) {
        CommonUtils.setCategoryDisplayMode(3);
      } else if (checkedId == R.id.rdoBtn_category_mode_5) {
        CommonUtils.setCategoryDisplayMode(4);
      } else if (checkedId == R.id.rdoBtn_category_mode_6) {
        CommonUtils.setCategoryDisplayMode(5);
      } else if (checkedId == R.id.rdoBtn_category_mode_7) {
        CommonUtils.setCategoryDisplayMode(6);
      } else if (checkedId == R.id.rdoBtn_category_mode_8) {
        CommonUtils.setCategoryDisplayMode(7);
      }
    });

    TextView tvNumItemsPerRow =
            (TextView) findViewById(R.id.tv_num_items_per_row);
    tvNumItemsPerRow
            .setText(String.valueOf(CommonUtils.getCategoryNumItemsPerRow()));
    findViewById(R.id.btn_num_items_per_row).setOnClickListener(v -> {
      ArrayList<SingleSelectDialog.ListRowData> list = new ArrayList<>();
      // Offers 3 through 6, each row's id equal to the number shown; the dialog opens on the
      // stored count.
      for (int i=3; i<=6; i++) {
        list.add(new SingleSelectDialog.ListRowData(String.valueOf(i), i));
      }
      SingleSelectDialog dialog =
              new SingleSelectDialog(this,
                                     CommonUtils.getCategoryNumItemsPerRow(),
                                     list);
      dialog.setCompleteListener(view -> {
        SingleSelectDialog.ListRowData data =
                dialog.getSelectedRowData();
        // For example, picking "5" stores 5 and the label shows 5.
        int id = data.m_Id;
        CommonUtils.setCategoryNumItemsPerRow(id);
        tvNumItemsPerRow.setText(String.valueOf(id));
      });
      dialog.show();
    });

    // Passed as the fallback to colorFromHexString and used as the picker's start colour when the
    // toggle is turned on.
    int defaultColor =
            getResources().getColor(android.R.color.primary_text_dark);
    m_BtnCustomColor = (Button) findViewById(R.id.btn_custom_color);
    m_ToggleBtnCustomColor = (ToggleButton) findViewById(R.id.tBtn_custom_color);
    // Hidden at first; updateCustomColorView at the end of initView shows it when a colour is
    // stored.
    m_BtnCustomColor.setVisibility(View.INVISIBLE);
    m_BtnCustomColor.setOnClickListener(v -> {
      int color = UIUtils.colorFromHexString(CommonUtils.getCategoryTextColor(),
                                             defaultColor);
      showColorPicker(color);
    });

    m_ToggleBtnCustomColor.setOnCheckedChangeListener((buttonView,
                                                       isChecked) -> {
      // isPressed ignores the setChecked calls made by updateCustomColorView, so those neither
      // reopen the picker nor clear the colour.
      if (buttonView.isPressed()) {
        if (isChecked) {
          // The toggle stays checked while the picker is open. Cancelling with no stored colour
          // calls updateCustomColorView with "", which unchecks it.
          showColorPicker(defaultColor);
        } else {
          // Storing an empty string marks that no custom colour is set.
          CommonUtils.setCategoryTextColor("");
          updateCustomColorView("");
        }
      }
    });
    String colorStr = CommonUtils.getCategoryTextColor();
    updateCustomColorView(colorStr);
  }

  private void showColorPicker(int sourceColor) {
    ColorPickerDialogBuilder
            .with(this, R.style.Theme_AppCompat_Dialog)
            .setTitle("")
            .initialColor(sourceColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .showAlphaSlider(false)
            .showColorEdit(true)
            .setPositiveButton(getString(R.string.confirm),
                               (dialog, selectedColor, allColors) -> {
                                 // The picked colour int is turned into a hex string, and that
                                 // same string is both stored and used to repaint the swatch.
                                 String hexStrSelColor =
                                         UIUtils.hexStringFormColor(selectedColor);
                                 CommonUtils.setCategoryTextColor(hexStrSelColor);
                                 updateCustomColorView(hexStrSelColor);
                               })
            .setNegativeButton(getString(R.string.cancel),
                               (dialog, which) -> {
                                 // Cancelling keeps the stored colour and restores the view to it.
                                 updateCustomColorView(CommonUtils.getCategoryTextColor());
                               })
            .build()
            .show();
  }

  /**
   * Looks both views up again before use. A null or empty string hides the swatch and unchecks the
   * toggle; any other string shows the swatch, checks the toggle and paints the colour.
   */
  private void updateCustomColorView(String hexStrSelColor) {
    m_BtnCustomColor = (Button) findViewById(R.id.btn_custom_color);
    m_ToggleBtnCustomColor = (ToggleButton) findViewById(R.id.tBtn_custom_color);
    if (hexStrSelColor == null || hexStrSelColor.isEmpty()) {
      m_BtnCustomColor.setVisibility(View.INVISIBLE);
      m_ToggleBtnCustomColor.setChecked(false);
    } else {
      m_BtnCustomColor.setVisibility(View.VISIBLE);
      m_ToggleBtnCustomColor.setChecked(true);

      GradientDrawable gDrawable =
              (GradientDrawable) m_BtnCustomColor.getBackground();
      int color = UIUtils.colorFromHexString(hexStrSelColor);
      gDrawable.setColor(color);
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
    if (!CommonUtils.hasSDCard()) {
      UIUtils.showToast(this, R.string.no_sdcard);
      return;
    }
    // Result code 36 is returned to the caller; every setting was already stored when it changed.
    setResult(36);
    finish();
    overridePendingTransition(R.anim.anim_enter_from_left,
                              R.anim.anim_exit_2_right);
  }

  @Override
  public void onClick(View v) {
    // Clicks refused by UIUtils.allowClick are dropped before any handling.
    if (!UIUtils.allowClick()) {
      return;
    }
    if (v.getId() == R.id.btn_back) {
      onBackPressed();
    }
  }
}

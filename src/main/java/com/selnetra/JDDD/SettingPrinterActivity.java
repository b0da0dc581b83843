/*
 * Runs a settings screen for nine printer slots, numbered 1 to 9, and keeps one in-memory
 * PrinterSetting per slot in m_PrinterSettings at index slot minus one. The left list shows every
 * slot's name and state. The detail panel edits only the slot held in m_SelectedPrinter, so every
 * handler indexes the array with m_SelectedPrinter - 1 when it fires. Picking a slot redraws the
 * list, then rebinds each toggle and radio button from that slot's object. Dialogs and child
 * screens edit further fields; the child screens are launched with request code 22, and a result
 * of 24 reloads the selected slot. Pressing back returns result 22, but only when
 * CommonUtils.hasSDCard() is true.
 */
package com.selnetra.JDDD;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.RT_Printer.WIFI.WifiPrintDriver;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

/**
 * Acts as its own listener for clicks, for the is-use toggle and for the paper-type radio group.
 * The two onCheckedChanged overloads are told apart only by their parameter types, CompoundButton
 * or RadioGroup.
 */
public class SettingPrinterActivity extends JDDDActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Detail-panel labels for the selected slot; m_TextViewPrinterState shows the enabled or
     * disabled text and colour.
     */
    private TextView m_TextViewPrinterName, m_TextViewPrinterIp, m_TextViewPrinterState;
    private Button m_BackBtn, m_BtnEditName, m_BtnIpPrinter, m_BtnPrinterCategory, m_BtnEditHeader, m_BtnFooterImageDesc,
            m_BtnEditFooter, m_BtnConnectionTest, m_BtnPrinterImageSettings, m_BtnPrinterBlock;
    private RadioGroup m_RdoGrpPrinterType;
    private Button m_BtnHeaderImageSize, m_BtnFooterImageSize,
            m_BtnHeaderImageSizeBlock, m_BtnFooterImageSizeBlock, m_BtnFooterImageDescBlock;
    /**
     * Parallel to m_LayoutPrinterArray and m_PrinterSettings, so index i in each belongs to slot i
     * + 1; updatePrinterState relies on that alignment.
     */
    private TextView[] m_TextViewPrinterNameArray, m_TextViewPrinterStateArray;
    private RelativeLayout[] m_LayoutPrinterArray;
    /**
     * Of these toggles, only m_TBtnPrinterIsUse is wired to this activity; the others get new
     * lambda listeners each time updatePrinterSettingView runs.
     */
    private ToggleButton m_TBtnPrinterIsUse,
            m_TBtnPrinterMode,
            m_TBtnPrinterDividing,
            m_TBtnCashier,
            m_TBtnLargerSpacing,
            m_TBtnLeftRightAligned,
            m_TBtnItemSortByName,
            m_TBtnPrinterRemark,
            m_TBtnPrintItemPrice,
            m_TBtnPrintTotal,
            m_TBtnPrintShopName,
            m_TBtnEnlargeShopName,
            m_TBtnEnlargeTableNum,
            m_TBtnEnlargeItemRow,
            m_TBtnEnlargeTotal,
            m_TBtnSmartWrapping,
            m_TBtnOneTastePerRow,
            m_TBtnPrintHeaderImage,
            m_TBtnPrintFooterImage,
            m_TBtnPrintNewOrder,
            m_TBtnPrintAddOn,
            m_TBtnPrintAddOnSummary,
            m_TBtnPrintModify,
            m_TBtnPrintModifySummary,
            m_TBtnPrintMerge,
            m_TBtnPrintDelete;

    /**
     * The selected slot, 1 to 9. It stays 0 until selectPrinter(1) runs in initView, and any array
     * access with m_SelectedPrinter - 1 before then would use index -1.
     */
    private int m_SelectedPrinter;
    /**
     * Holds the nine slots' settings; handlers change these objects in place instead of copying
     * them.
     */
    private PrinterSetting[] m_PrinterSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before listener(), because listener() dereferences the views and
        // arrays that initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);
        initView();
        listener();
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
    protected void onActivityResult(int req, int res, Intent data) {
        // All four child screens use request 22, and a result of 24 replaces the selected slot's
        // object with a fresh one from CommonUtils. The slot index used is the one that was
        // selected when the child screen was opened.
        if (req == 22 && res == 24) {
            m_PrinterSettings[m_SelectedPrinter - 1] = CommonUtils.getPrinterSetting(m_SelectedPrinter);
        }
        super.onActivityResult(req, res, data);
    }

    private void initView() {
        // Both scroll views get over-scroll, and a tap on the title scrolls the settings pane back
        // to the top.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.sv_printer));
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));


        // Slot ids passed to CommonUtils are 1-based, so array index 0 holds printer 1 and index 8
        // holds printer 9.
        m_PrinterSettings = new PrinterSetting[9];
        m_PrinterSettings[0] = CommonUtils.getPrinterSetting(1);
        m_PrinterSettings[1] = CommonUtils.getPrinterSetting(2);
        m_PrinterSettings[2] = CommonUtils.getPrinterSetting(3);
        m_PrinterSettings[3] = CommonUtils.getPrinterSetting(4);
        m_PrinterSettings[4] = CommonUtils.getPrinterSetting(5);
        m_PrinterSettings[5] = CommonUtils.getPrinterSetting(6);
        m_PrinterSettings[6] = CommonUtils.getPrinterSetting(7);
        m_PrinterSettings[7] = CommonUtils.getPrinterSetting(8);
        m_PrinterSettings[8] = CommonUtils.getPrinterSetting(9);

        // top
        m_BackBtn = (Button) findViewById(R.id.btn_back);

        // Row containers in slot order; onClick maps each row's id to its slot number.
        m_LayoutPrinterArray = new RelativeLayout[9];
        m_LayoutPrinterArray[0] = (RelativeLayout) findViewById(R.id.layout_printer1);
        m_LayoutPrinterArray[1] = (RelativeLayout) findViewById(R.id.layout_printer2);
        m_LayoutPrinterArray[2] = (RelativeLayout) findViewById(R.id.layout_printer3);
        m_LayoutPrinterArray[3] = (RelativeLayout) findViewById(R.id.layout_printer4);
        m_LayoutPrinterArray[4] = (RelativeLayout) findViewById(R.id.layout_printer5);
        m_LayoutPrinterArray[5] = (RelativeLayout) findViewById(R.id.layout_printer6);
        m_LayoutPrinterArray[6] = (RelativeLayout) findViewById(R.id.layout_printer7);
        m_LayoutPrinterArray[7] = (RelativeLayout) findViewById(R.id.layout_printer8);
        m_LayoutPrinterArray[8] = (RelativeLayout) findViewById(R.id.layout_printer9);

        m_TextViewPrinterNameArray = new TextView[9];
        m_TextViewPrinterNameArray[0] = (TextView) findViewById(R.id.tv_printer1_name);
        m_TextViewPrinterNameArray[1] = (TextView) findViewById(R.id.tv_printer2_name);
        m_TextViewPrinterNameArray[2] = (TextView) findViewById(R.id.tv_printer3_name);
        m_TextViewPrinterNameArray[3] = (TextView) findViewById(R.id.tv_printer4_name);
        m_TextViewPrinterNameArray[4] = (TextView) findViewById(R.id.tv_printer5_name);
        m_TextViewPrinterNameArray[5] = (TextView) findViewById(R.id.tv_printer6_name);
        m_TextViewPrinterNameArray[6] = (TextView) findViewById(R.id.tv_printer7_name);
        m_TextViewPrinterNameArray[7] = (TextView) findViewById(R.id.tv_printer8_name);
        m_TextViewPrinterNameArray[8] = (TextView) findViewById(R.id.tv_printer9_name);

        m_TextViewPrinterStateArray = new TextView[9];
        m_TextViewPrinterStateArray[0] = (TextView) findViewById(R.id.tv_printer1_state);
        m_TextViewPrinterStateArray[1] = (TextView) findViewById(R.id.tv_printer2_state);
        m_TextViewPrinterStateArray[2] = (TextView) findViewById(R.id.tv_printer3_state);
        m_TextViewPrinterStateArray[3] = (TextView) findViewById(R.id.tv_printer4_state);
        m_TextViewPrinterStateArray[4] = (TextView) findViewById(R.id.tv_printer5_state);
        m_TextViewPrinterStateArray[5] = (TextView) findViewById(R.id.tv_printer6_state);
        m_TextViewPrinterStateArray[6] = (TextView) findViewById(R.id.tv_printer7_state);
        m_TextViewPrinterStateArray[7] = (TextView) findViewById(R.id.tv_printer8_state);
        m_TextViewPrinterStateArray[8] = (TextView) findViewById(R.id.tv_printer9_state);

        // middle
        m_TextViewPrinterName = (TextView) findViewById(R.id.tv_printer_name);
        // The IP label; updatePrinterSettingView writes it with a "(IP)" prefix, while
        // showInputIpDialog writes the bare address.
        m_TextViewPrinterIp = (TextView) findViewById(R.id.ip_et);
        m_TextViewPrinterState = (TextView) findViewById(R.id.printer_state_tv);

        // middle - basic setting
        m_TBtnPrinterIsUse = (ToggleButton) findViewById(R.id.tBtn_is_use);
        // The view with id tBtn_is_protect is bound here and drives the saving-mode flag in
        // updatePrinterSettingView.
        m_TBtnPrinterMode = (ToggleButton) findViewById(R.id.tBtn_is_protect);
        m_TBtnPrinterDividing = (ToggleButton) findViewById(R.id.tBtn_printer_dividing);
        m_TBtnCashier = (ToggleButton) findViewById(R.id.tBtn_cashier);
        m_TBtnLargerSpacing = (ToggleButton) findViewById(R.id.tBtn_printer_larger_line_spacing);
        m_TBtnLeftRightAligned = (ToggleButton) findViewById(R.id.tBtn_printer_left_right_aligned);
        m_TBtnItemSortByName = (ToggleButton) findViewById(R.id.tBtn_printer_item_order_by_name);
        m_TBtnPrinterRemark = (ToggleButton) findViewById(R.id.tBtn_printer_remark);
        m_TBtnPrintItemPrice = (ToggleButton) findViewById(R.id.tBtn_printer_print_item_price);
        m_TBtnPrintTotal = (ToggleButton) findViewById(R.id.tBtn_printer_print_total);
        m_TBtnPrintShopName = (ToggleButton) findViewById(R.id.tBtn_printer_print_shop_name);
        m_TBtnEnlargeShopName = (ToggleButton) findViewById(R.id.tBtn_printer_enlarge_shop_name);
        m_TBtnEnlargeTableNum = (ToggleButton) findViewById(R.id.tBtn_printer_enlarge_table_num);
        m_TBtnEnlargeItemRow = (ToggleButton) findViewById(R.id.tBtn_printer_enlarge_item_row);
        m_TBtnEnlargeTotal = (ToggleButton) findViewById(R.id.tBtn_printer_enlarge_total_price);
        m_TBtnSmartWrapping = (ToggleButton) findViewById(R.id.tBtn_printer_smart_text_wrapping);
        m_TBtnOneTastePerRow = (ToggleButton) findViewById(R.id.tBtn_printer_one_taste_per_row);
        m_TBtnPrintHeaderImage = (ToggleButton) findViewById(R.id.tBtn_print_header_image);
        m_TBtnPrintFooterImage = (ToggleButton) findViewById(R.id.tBtn_print_footer_image);

        m_TBtnPrintNewOrder = (ToggleButton) findViewById(R.id.tBtn_printer_print_new_order);
        m_TBtnPrintAddOn = (ToggleButton) findViewById(R.id.tBtn_printer_print_add_on);
        m_TBtnPrintAddOnSummary = (ToggleButton) findViewById(R.id.tBtn_printer_print_add_on_summary);
        m_TBtnPrintModify = (ToggleButton) findViewById(R.id.tBtn_printer_print_modify_item);
        m_TBtnPrintModifySummary = (ToggleButton) findViewById(R.id.tBtn_printer_print_modify_item_summary);
        m_TBtnPrintMerge = (ToggleButton) findViewById(R.id.tBtn_printer_print_merge_order);
        m_TBtnPrintDelete = (ToggleButton) findViewById(R.id.tBtn_printer_print_cancel_order);

        // middle - advance setting
        m_BtnHeaderImageSize = (Button) findViewById(R.id.btn_printer_header_image_size);
        m_BtnFooterImageSize = (Button) findViewById(R.id.btn_printer_footer_image_size);
        m_BtnFooterImageDesc = (Button) findViewById(R.id.btn_printer_footer_image_desc);
        m_BtnHeaderImageSizeBlock = (Button) findViewById(R.id.btn_block_printer_header_image_size);
        m_BtnFooterImageSizeBlock = (Button) findViewById(R.id.btn_block_printer_footer_image_size);
        m_BtnFooterImageDescBlock = (Button) findViewById(R.id.btn_block_printer_footer_image_desc);

        // middle - buttons
        m_BtnEditName = (Button) findViewById(R.id.btn_modify_name);
        m_BtnIpPrinter = (Button) findViewById(R.id.btn_ip_setting);
        m_BtnPrinterCategory = (Button) findViewById(R.id.btn_printable_category);
        m_BtnEditHeader = (Button) findViewById(R.id.btn_printer_edit_header);
        m_BtnEditFooter = (Button) findViewById(R.id.btn_printer_edit_footer);
        m_BtnConnectionTest = (Button) findViewById(R.id.btn_connection_test);
        m_RdoGrpPrinterType = (RadioGroup) findViewById(R.id.rdoGrp_printer_type);

        m_BtnPrinterImageSettings = (Button) findViewById(R.id.btn_printer_image_settings);

        // Shown while the selected printer is disabled and hidden while it is enabled, in step
        // with the is-use toggle.
        m_BtnPrinterBlock = (Button) findViewById(R.id.btn_printer_block);

        // m_SelectedPrinter is still 0 here, so this first pass fills every row without
        // highlighting any. selectPrinter(1) then picks slot 1 and draws both the list and the
        // detail panel.
        updatePrinterState();
        selectPrinter(1);
    }

    /**
     * The radio group listener is registered only after initView has already checked the initial
     * radio button, so that first check() does not reach onCheckedChanged(RadioGroup).
     * m_BtnPrinterBlock and the three block buttons get no listener.
     */
    private void listener() {
        m_BackBtn.setOnClickListener(this);
        for (RelativeLayout rl : m_LayoutPrinterArray)
            rl.setOnClickListener(this);
        m_TBtnPrinterIsUse.setOnCheckedChangeListener(this);
        m_BtnIpPrinter.setOnClickListener(this);
        m_BtnPrinterCategory.setOnClickListener(this);
        m_BtnEditHeader.setOnClickListener(this);
        m_BtnEditFooter.setOnClickListener(this);
        m_BtnConnectionTest.setOnClickListener(this);
        m_BtnEditName.setOnClickListener(this);
        m_BtnHeaderImageSize.setOnClickListener(this);
        m_BtnFooterImageSize.setOnClickListener(this);
        m_BtnFooterImageDesc.setOnClickListener(this);
        m_BtnPrinterImageSettings.setOnClickListener(this);

        m_RdoGrpPrinterType.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChk) {
        if (!btn.isPressed())
            return;

        // The flag is written before the list is refreshed, so updatePrinterState sees the new
        // value.
        m_PrinterSettings[m_SelectedPrinter - 1].setOn(isChk);
        if (isChk) {
            m_BtnPrinterBlock.setVisibility(View.INVISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.use_setting));
            m_TextViewPrinterState.setTextColor(Color.BLACK);
        } else {
            m_BtnPrinterBlock.setVisibility(View.VISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.disable));
            m_TextViewPrinterState.setTextColor(Color.RED);
        }

        // Redraws the list so the slot's row shows its IP when enabled or the disabled text when
        // off.
        updatePrinterState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.layout_printer1) {
            selectPrinter(1);
        } else if (v.getId() == R.id.layout_printer2) {
            selectPrinter(2);
        } else if (v.getId() == R.id.layout_printer3) {
            selectPrinter(3);
        } else if (v.getId() == R.id.layout_printer4) {
            selectPrinter(4);
        } else if (v.getId() == R.id.layout_printer5) {
            selectPrinter(5);
        } else if (v.getId() == R.id.layout_printer6) {
            selectPrinter(6);
        } else if (v.getId() == R.id.layout_printer7) {
            selectPrinter(7);
        } else if (v.getId() == R.id.layout_printer8) {
            selectPrinter(8);
        } else if (v.getId() == R.id.layout_printer9) {
            selectPrinter(9);
        } else if (v.getId() == R.id.btn_modify_name) {
            showInputNameDialog();
        } else if (v.getId() == R.id.btn_ip_setting) {
            showInputIpDialog();
        } else if (v.getId() == R.id.btn_printer_edit_header) { // show edit header dialog
            showEditHeaderDialog();
        } else if (v.getId() == R.id.btn_printer_edit_footer) { // show edit footer dialog
            showEditFooterDialog();
        } else if (v.getId() == R.id.btn_printer_footer_image_desc) { // show edit footer image desc
            showEditFooterImageDescDialog();
        } else if (v.getId() == R.id.btn_connection_test) {
            testConnection();
        } else if (v.getId() == R.id.btn_printable_category) {
            goToPrintableCategorySettingActivity();
        } else if (v.getId() == R.id.btn_printer_image_settings) {
            goToPrinterImageSettingsActivity();
        } else if (v.getId() == R.id.btn_printer_header_image_size) {
            goToPrinterHeaderImageSizeActivity();
        } else if (v.getId() == R.id.btn_printer_footer_image_size) {
            goToPrinterFooterImageSizeActivity();
        }
    }

    /**
     * The OK handler stores the input even when it is empty or null. In that case the detail label
     * shows PrinterSetting.getDefaultName for the slot, and updatePrinterState applies the same
     * fallback to the list row. Cancel only closes the dialog.
     */
    private void showInputNameDialog() {
        final InputDialog dlg = new InputDialog(this, getString(R.string.prompt_pay_method_new), false);
        dlg.setOKListener((dialog, which) -> {
            String input = dlg.getInputContent();
            m_PrinterSettings[m_SelectedPrinter - 1].setPrinterName(input);
            if (input == null || input.isEmpty())
                m_TextViewPrinterName.setText(PrinterSetting.getDefaultName(m_SelectedPrinter) + ":");
            else
                m_TextViewPrinterName.setText(input + ":");
            updatePrinterState();
        });
        dlg.setCancelListener((dialog, which) -> {

        });
        dlg.show();
    }

    /**
     * An empty address, as judged by StrUtils.isEmptyStr, shows a toast and returns early, leaving
     * the stored IP and labels unchanged. Otherwise the IP is stored and the list is redrawn so an
     * enabled row shows it.
     */
    private void showInputIpDialog() {
        final IPInputDialog dialog = new IPInputDialog(this, getString(R.string.input_ip));
        dialog.setOKListener((dialog2, which) -> {
            String ip = dialog.getInputContent();
            if (StrUtils.isEmptyStr(ip)) {
                UIUtils.showToast(SettingPrinterActivity.this, getResources().getString(R.string.ip_input_err));
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrinterIP(ip);
            m_TextViewPrinterIp.setText(ip);
            updatePrinterState();
        });
        dialog.show();
    }

    /**
     * The dialog opens prefilled with the current header. Its text is written back from the
     * dismiss listener rather than from an OK button, and the slot index is read when the dismiss
     * fires.
     */
    private void showEditHeaderDialog() {
        MultiLineTextInputDialog dlg = new MultiLineTextInputDialog(this, getString(R.string.setting_printer_edit_header), m_PrinterSettings[m_SelectedPrinter - 1].getHeader());
        dlg.setDismissListener(dialog -> m_PrinterSettings[m_SelectedPrinter - 1].setHeader(dlg.getInput()));
        dlg.show();
    }

    /**
     * Works like the header editor, but reads and writes the footer text of the selected slot.
     */
    private void showEditFooterDialog() {
        MultiLineTextInputDialog dlg = new MultiLineTextInputDialog(this, getString(R.string.setting_printer_edit_footer), m_PrinterSettings[m_SelectedPrinter - 1].getFooter());
        dlg.setDismissListener(dialog -> m_PrinterSettings[m_SelectedPrinter - 1].setFooter(dlg.getInput()));
        dlg.show();
    }

    /**
     * Works like the header editor, but reads and writes the footer image description of the
     * selected slot.
     */
    private void showEditFooterImageDescDialog() {
        MultiLineTextInputDialog dlg = new MultiLineTextInputDialog(this, getString(R.string.setting_printer_print_image_desc), m_PrinterSettings[m_SelectedPrinter - 1].getFooterImageDesc());
        dlg.setDismissListener(dialog -> m_PrinterSettings[m_SelectedPrinter - 1].setFooterImageDesc(dlg.getInput()));
        dlg.show();
    }

    /**
     * Disables interaction and shows a loading dialog before starting the worker, so the user
     * cannot switch slots or start a second test while the socket is being opened.
     */
    private void testConnection() {
        final Dialog dialog = UIUtils.createLoadingDialog(this);

        // message.what: 1 = connected, 0 = connection failed
        final Handler myHandler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case 1:
                    UIUtils.showToast(SettingPrinterActivity.this, getString(R.string.prompt_connect_success));
                    break;

                case 0:
                    UIUtils.showToast(SettingPrinterActivity.this, getString(R.string.prompt_connect_failure));
                    break;

                default:
                    break;
            }
            WifiPrintDriver.close();
            UIUtils.setUserInteractionEnabled(SettingPrinterActivity.this, true);
            dialog.dismiss();
            return false;
        });

        UIUtils.setUserInteractionEnabled(this, false);
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                // Opens a socket to the selected slot's IP on port 9100 and gives the driver
                // myHandler to report the outcome. The IP is read when the thread runs, not when
                // the button is tapped.
                WifiPrintDriver.initWIFISocket(m_PrinterSettings[m_SelectedPrinter - 1].getPrinterIP(), 9100, myHandler);
                super.run();
            }
        }.start();
    }

    /**
     * Passes the slot number under the key "printerID". Request 22 lets onActivityResult reload
     * this slot when the screen returns 24.
     */
    private void goToPrintableCategorySettingActivity() {
        Intent intent = new Intent(SettingPrinterActivity.this, SettingPrinterCategoryActivity.class);
        intent.putExtra("printerID", m_SelectedPrinter);
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * No slot number is passed to this screen, though it shares request code 22, so a result of 24
     * still reloads whichever slot is selected.
     */
    private void goToPrinterImageSettingsActivity() {
        startActivityForResult(new Intent(this, SettingPrinterImageActivity.class), 22);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * If the header image file is missing, only a confirm dialog is shown and no screen opens.
     * Otherwise the size screen gets isHeader true and the slot under the key "printerId", which
     * differs in case from "printerID" used for the category screen.
     */
    private void goToPrinterHeaderImageSizeActivity() {
        if (!FileUtils.fileExists(ConstantsValue.IMAGE_PRINTER_HEADER)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_missing_images));
            return;
        }
        Intent intent = new Intent(SettingPrinterActivity.this, SettingPrinterImageSizeActivity.class);
        intent.putExtra("isHeader", true);
        intent.putExtra("printerId", m_SelectedPrinter);
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Same as the header path, but checks the footer image file and passes isHeader false.
     */
    private void goToPrinterFooterImageSizeActivity() {
        if (!FileUtils.fileExists(ConstantsValue.IMAGE_PRINTER_FOOTER)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_missing_images));
            return;
        }

        Intent intent = new Intent(SettingPrinterActivity.this, SettingPrinterImageSizeActivity.class);
        intent.putExtra("isHeader", false);
        intent.putExtra("printerId", m_SelectedPrinter);
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        PrinterSetting printerSetting = m_PrinterSettings[m_SelectedPrinter - 1];
        if (checkedId == R.id.rdoBtn_printer_58mm) {
            printerSetting.setMode(0);
        } else if (checkedId == R.id.rdoBtn_printer_80mm) {
            printerSetting.setMode(1);
        } else if (checkedId == R.id.rdoBtn_printer_58mm_larger) {
            printerSetting.setMode(2);
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the user stays on this screen with a toast; the finish, result and
        // animation only happen when a card is present.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(22);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Redraws all nine rows from m_PrinterSettings. Each row's colours are reset to white, black
     * and gray first, so a row highlighted earlier loses its highlight. For example, moving from
     * slot 1 to slot 3 turns row 1 white again and row 3 blue.
     */
    private void updatePrinterState() {

        for (int i = 0; i < 9; i++) {
            PrinterSetting ps = m_PrinterSettings[i];
            RelativeLayout rl = m_LayoutPrinterArray[i];
            TextView name = m_TextViewPrinterNameArray[i];
            // Despite its name, ip is the row's state label; it shows the IP when the slot is on
            // and the disabled text when it is off.
            TextView ip = m_TextViewPrinterStateArray[i];

            if (ps.isOn()) {
                ip.setText(ps.getPrinterIP());
            } else {
                ip.setText(getResources().getString(R.string.disable));
            }

            // A null or empty name falls back to PrinterSetting.getDefaultName(i + 1); either way
            // a colon is appended.
            if (ps.getPrinterName() != null && !ps.getPrinterName().isEmpty()) {
                name.setText(ps.getPrinterName() + ":");
            } else {
                name.setText(PrinterSetting.getDefaultName(i + 1) + ":");
            }

            rl.setBackgroundColor(getResources().getColor(R.color.white));
            name.setTextColor(getResources().getColor(R.color.black));
            ip.setTextColor(getResources().getColor(R.color.gray_text));
            if (m_SelectedPrinter == i + 1) {
                rl.setBackgroundColor(getResources().getColor(R.color.blue));
                name.setTextColor(getResources().getColor(R.color.white));
                ip.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Loads every control from the selected slot. Each toggle is set with setChecked before its
     * new listener is attached. The old listener is still attached at that moment, but its
     * isPressed() guard stops the programmatic change from writing to the new slot. Listeners are
     * replaced on every call and look up m_PrinterSettings[m_SelectedPrinter - 1] when they fire,
     * so they always target the slot selected at that time.
     */
    private void updatePrinterSettingView() {
        PrinterSetting printerSetting = m_PrinterSettings[m_SelectedPrinter - 1];

        // saving mode
        m_TBtnPrinterMode.setChecked(printerSetting.isSavingMode());
        m_TBtnPrinterMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setSavingMode(isChecked);
        });

        // one sheet per item
        m_TBtnPrinterDividing.setChecked(printerSetting.isOneSheetPerItem());
        m_TBtnPrinterDividing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setOneSheetPerItem(isChecked);
        });

        // cashier
        m_TBtnCashier.setChecked(printerSetting.isCashier());
        m_TBtnCashier.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setCashier(isChecked);
        });

        // bigger spacing
        m_TBtnLargerSpacing.setChecked(printerSetting.isLargerLineSpacing());
        m_TBtnLargerSpacing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setLargerLineSpacing(isChecked);
        });

        // left right aligned
        m_TBtnLeftRightAligned.setChecked(printerSetting.isLeftRightAligned());
        m_TBtnLeftRightAligned.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setLeftRightAligned(isChecked);
        });

        // item order by name
        m_TBtnItemSortByName.setChecked(printerSetting.isItemOrderByName());
        m_TBtnItemSortByName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setItemOrderByName(isChecked);
        });

        // print remark
        m_TBtnPrinterRemark.setChecked(printerSetting.isPrintRemark());
        m_TBtnPrinterRemark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintRemark(isChecked);
        });

        // print item price
        m_TBtnPrintItemPrice.setChecked(printerSetting.isPrintItemPrice());
        m_TBtnPrintItemPrice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintItemPrice(isChecked);
        });

        // print total
        m_TBtnPrintTotal.setChecked(printerSetting.isPrintTotal());
        m_TBtnPrintTotal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintTotal(isChecked);
        });

        // print shop name
        m_TBtnPrintShopName.setChecked(printerSetting.isPrintShopName());
        m_TBtnPrintShopName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintShopName(isChecked);
        });

        // enlarge shop name
        m_TBtnEnlargeShopName.setChecked(printerSetting.isEnlargeShopName());
        m_TBtnEnlargeShopName.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeShopName(isChecked);
        });

        // enlarge table num
        m_TBtnEnlargeTableNum.setChecked(printerSetting.isEnlargeTableNum());
        m_TBtnEnlargeTableNum.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeTableNum(isChecked);
        });

        // enlarge item row
        m_TBtnEnlargeItemRow.setChecked(printerSetting.isEnlargeItemRow());
        m_TBtnEnlargeItemRow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeItemRow(isChecked);
        });

        // enlarge total price
        m_TBtnEnlargeTotal.setChecked(printerSetting.isEnlargeTotalPrice());
        m_TBtnEnlargeTotal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeTotalPrice(isChecked);
        });

        // smart text wrapping
        m_TBtnSmartWrapping.setChecked(printerSetting.isSmartTextWrapping());
        m_TBtnSmartWrapping.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setSmartTextWrapping(isChecked);
        });

        // one taste one row
        m_TBtnOneTastePerRow.setChecked(printerSetting.isOneTastePerRow());
        m_TBtnOneTastePerRow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setOneTastePerRow(isChecked);
        });

        // print header image
        m_TBtnPrintHeaderImage.setChecked(printerSetting.isPrintHeaderImage());
        // The block button's visibility follows the header-image flag: visible when printing is
        // off and hidden when it is on. The listener below keeps it in step.
        m_BtnHeaderImageSizeBlock.setVisibility(printerSetting.isPrintHeaderImage() ? View.INVISIBLE : View.VISIBLE);
        m_TBtnPrintHeaderImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintHeaderImage(isChecked);
            m_BtnHeaderImageSizeBlock.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
        });

        // print footer image
        m_TBtnPrintFooterImage.setChecked(printerSetting.isPrintFooterImage());
        // Footer image printing controls two block buttons, one over the size setting and one over
        // the description, and both follow the same flag.
        m_BtnFooterImageSizeBlock.setVisibility(printerSetting.isPrintFooterImage() ? View.INVISIBLE : View.VISIBLE);
        m_BtnFooterImageDescBlock.setVisibility(printerSetting.isPrintFooterImage() ? View.INVISIBLE : View.VISIBLE);
        m_TBtnPrintFooterImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintFooterImage(isChecked);
            m_BtnFooterImageSizeBlock.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
            // !isChecked ? VISIBLE : INVISIBLE gives the same result as the line above, so both
            // footer block buttons always share one visibility.
            m_BtnFooterImageDescBlock.setVisibility(!isChecked ? View.VISIBLE : View.INVISIBLE);
        });


        // [printer setting] - print new order
        m_TBtnPrintNewOrder.setChecked(printerSetting.isPrintNewOrder());
        m_TBtnPrintNewOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintNewOrder(isChecked);
        });

        // [printer setting] - auto print add on order
        m_TBtnPrintAddOn.setChecked(printerSetting.isAutoPrintAddOnOrder());
        m_TBtnPrintAddOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintAddOnOrder(isChecked);
        });

        // [printer setting] - auto print add on order summary
        m_TBtnPrintAddOnSummary.setChecked(printerSetting.isAutoPrintAddOnOrderSummary());
        m_TBtnPrintAddOnSummary.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintAddOnOrderSummary(isChecked);
        });

        // [printer setting] - auto print updated order
        m_TBtnPrintModify.setChecked(printerSetting.isAutoPrintUpdatedOrder());
        m_TBtnPrintModify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintUpdatedOrder(isChecked);
        });

        // [printer setting] - auto print updated order summary
        m_TBtnPrintModifySummary.setChecked(printerSetting.isAutoPrintUpdatedOrderSummary());
        m_TBtnPrintModifySummary.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintUpdatedOrderSummary(isChecked);
        });

        // [printer setting] merge order
        m_TBtnPrintMerge.setChecked(printerSetting.isAutoPrintMergedOrder());
        m_TBtnPrintMerge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintMergedOrder(isChecked);
        });

        // [printer setting] print cancelled order
        m_TBtnPrintDelete.setChecked(printerSetting.isAutoPrintCancelledOrder());
        m_TBtnPrintDelete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) return;
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintCancelledOrder(isChecked);
        });


        // printer name
        String printerName;
        // Uses the same name fallback as updatePrinterState, so the panel label matches the list
        // row.
        if (printerSetting.getPrinterName() != null && !printerSetting.getPrinterName().isEmpty()) {
            printerName = printerSetting.getPrinterName() + ":";
        } else {
            printerName = PrinterSetting.getDefaultName(m_SelectedPrinter) + ":";
        }
        m_TextViewPrinterName.setText(printerName);

        // IP
        String printerIp = "(IP)" + printerSetting.getPrinterIP();
        m_TextViewPrinterIp.setText(printerIp);

        // is use switch
        boolean isUse = printerSetting.isOn();
        // This setChecked reaches onCheckedChanged(CompoundButton), but isPressed() is false
        // there, so the on flag is not rewritten.
        m_TBtnPrinterIsUse.setChecked(isUse);
        if (!isUse) {
            m_BtnPrinterBlock.setVisibility(View.VISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.disable));
            m_TextViewPrinterState.setTextColor(Color.RED);
        } else {
            m_BtnPrinterBlock.setVisibility(View.INVISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.use_setting));
            m_TextViewPrinterState.setTextColor(Color.BLACK);
        }

        // printer mode
        switch (printerSetting.getMode()) {
            case 1:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_80mm);
                break;

            case 2:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_58mm_larger);
                break;

            default:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_58mm);
        }
    }

    /**
     * The index must be set first, because both redraw methods and every handler they attach read
     * m_SelectedPrinter. The list is redrawn before the detail panel.
     */
    private void selectPrinter(int i) {
        m_SelectedPrinter = i;
        updatePrinterState();
        updatePrinterSettingView();
    }

}

/*
 * Provides the screen for editing nine printer slots, each backed by a PrinterSetting loaded
 * through CommonUtils and kept in m_PrinterSettings. Choosing a slot sets the 1-based
 * m_SelectedPrinter, then updatePrinterState repaints the nine-row list and
 * updatePrinterSettingView copies the chosen setting into every control and re-attaches that
 * control's listener. Toggles, dialogs and radio buttons write straight into the PrinterSetting of
 * the current slot. Bluetooth printers are found with a BTPrinterScanner that is created per scan
 * and released once scanning or connecting ends. A connection test runs on a worker thread and
 * reports back through a main-looper Handler.
 */
package com.selnetra.feature.setting.ui.printer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.printer.BTPrinter;
import com.selnetra.core.printer.BTPrinterScanner;
import com.selnetra.core.printer.BasePrinter;
import com.selnetra.core.printer.LANPrinter;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.PermissionUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.DialogManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as its own click listener, toggle listener, radio-group listener and Bluetooth scan
 * listener. Every handler indexes m_PrinterSettings with m_SelectedPrinter - 1, so a slot must be
 * selected before any of them runs.
 */
public class SettingPrinterActivity extends JDDDActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        BTPrinterScanner.BTPrinterScannerListener {
    /** 请求蓝牙权限码 */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * 控件
     */
    private Button m_BackBtn, m_BtnEditName, m_BtnSearchDevice, m_BtnForget, m_BtnPrinterCategory, m_BtnEditHeader, m_BtnEditFooter;
    /**
     * Connection-type, line-spacing and blank-line buttons each open a SingleSelectDialog whose
     * chosen row id is written back to the current setting.
     */
    private Button m_BtnConnectionType, m_BtnLineSpacing, m_BtnBottomBlankLines;
    private Button m_BtnHeaderImageSize, m_BtnFooterImageSize, m_BtnFooterImageDesc;
    /**
     * These "Block" buttons change visibility with a related toggle: the header and footer image
     * ones show while image printing is off, and the text-encoding one shows while UTF-8 encoding
     * is on.
     */
    private Button m_BtnHeaderImageSizeBlock, m_BtnFooterImageSizeBlock, m_BtnFooterImageDescBlock;
    private Button m_BtnConnectionTest, m_BtnIpPrinter, m_BtnTextEncoding, m_BtnTextEncodingBlock;
    /**
     * m_BtnPrinterBlock is shown while the selected printer is disabled and hidden while it is
     * enabled.
     */
    private Button m_BtnPrinterImageSettings, m_BtnPrinterBlock;
    /**
     * The radio group selects the paper mode; checking a button writes the matching PRINTER_MODE
     * constant into the current setting.
     */
    private RadioGroup m_RdoGrpPrinterType;
    /**
     * Parallel to m_LayoutPrinterArray and m_PrinterSettings: index i in each belongs to printer
     * number i + 1.
     */
    private TextView[] m_TextViewPrinterNameArray, m_TextViewPrinterStateArray;
    /**
     * Labels for the selected printer only. m_TextViewPrinterIp shows either the IP with an "(IP)"
     * prefix or the Bluetooth name with a "(BT)" prefix.
     */
    private TextView m_TextViewPrinterName, m_TextViewPrinterIp, m_TextViewPrinterState;
    private TextView m_TextViewTextEncoding, m_TextViewConnectionType, m_TextViewLineSpacing, m_TextViewBottomBlankLines;
    /**
     * The enable toggle is the only one that uses the activity-level onCheckedChanged. The other
     * toggles get their own listeners in updatePrinterSettingView.
     */
    private ToggleButton m_TBtnPrinterIsUse, m_TBtnPrinterMode, m_TBtnPrinterDividing, m_TBtnCashier;    // 打印机启用、机身切換、彈開錢箱
    private ToggleButton m_TBtnFixedLineHeight, m_TBtnItemSortByName, m_TBtnLeftRightAligned, m_TBtnOneTastePerRow, m_TBtnUTF8Encoding;
    private ToggleButton m_TBtnPrintDeviceName, m_TBtnPrintCategoryName, m_TBtnPrintShopName, m_TBtnPrintTotal, m_TBtnPrintItemPrice, m_TBtnPrintItemSubtotal, m_TBtnPrinterRemark;    // 顯示

    /**
     * Turning these on hides the matching image-size "Block" buttons.
     */
    private ToggleButton m_TBtnPrintHeaderImage, m_TBtnPrintFooterImage;    // 放大、圖像
    private ToggleButton m_TBtnEnlargeShopName, m_TBtnEnlargeTableNum, m_TBtnEnlargeItemRow, m_TBtnEnlargeTotal, m_TBtnSmartWrapping;
    /**
     * Order-event toggles that map to the setting's auto-print flags for new, add-on, updated,
     * merged and cancelled orders.
     */
    private ToggleButton m_TBtnPrintNewOrder, m_TBtnPrintAddOn, m_TBtnPrintAddOnSummary, m_TBtnPrintModify;  // 訂單更新
    private ToggleButton m_TBtnPrintModifySummary, m_TBtnPrintMerge, m_TBtnPrintDelete;

    /**
     * 数据
     */
    private PrinterSetting[] m_PrinterSettings;
    /**
     * Printer number from 1 to 9, not an array index. It stays 0 until initView calls
     * selectPrinter(1), and every access subtracts 1.
     */
    private int m_SelectedPrinter = 0;
    /**
     * Row containers for the nine slots. Tapping one calls selectPrinter, and updatePrinterState
     * paints the selected row blue.
     */
    private ViewGroup[] m_LayoutPrinterArray;

    /**
     * Created on demand for each Bluetooth search. releaseBTPrinterScanner sets it back to null,
     * so a later search builds a fresh scanner.
     */
    private BTPrinterScanner m_BTPrinterScanner;
    /**
     * Shared loading dialog for scanning and connecting. hideLoadingDialog sets it to null so the
     * next showLoadingDialog builds one with the new message.
     */
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be set up before the layout is inflated and the views are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);

        // initView selects printer 1 before listener() attaches the radio-group listener, so
        // filling in the first printer's controls does not write a mode back.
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

    /**
     * 子页面返回后重新读取当前打印机设置
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent intent) {
        // Only results from pages opened with CODE_SETTING_PRINT are handled here; each goTo
        // method below starts its page with that code.
        if (ConstantsValue.CODE_SETTING_PRINT == requestCode) {
            if (resultCode == ConstantsValue.CODE_SETTING_PRINT_CATEGORY) {
                // The category page returns this code, and the current slot is reloaded from
                // CommonUtils. The main view is not refreshed here because it shows no category
                // data.
                m_PrinterSettings[m_SelectedPrinter - 1] = CommonUtils.getPrinterSetting(m_SelectedPrinter);
            } else if (resultCode == ConstantsValue.CODE_SETTING_TEXT_ENCODING) {
                // The text-encoding page changes what the encoding label shows, so after
                // reloading, the view is redrawn from the new object.
                m_PrinterSettings[m_SelectedPrinter - 1] = CommonUtils.getPrinterSetting(m_SelectedPrinter);
                updatePrinterSettingView();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Both scroll views get overscroll effects. Tapping the settings title scrolls the
        // settings pane back to the top.
        ScrollView svPrinter = findViewById(R.id.sv_printer);
        OverScrollDecoratorHelper.setUpOverScroll(svPrinter);

        final ScrollView svSetting = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(svSetting);
        View svTitleActionRightRL = findViewById(R.id.tv_setting_title);
        svTitleActionRightRL.setOnClickListener((view) ->
                svSetting.smoothScrollTo(0, 0));

        // Loads one PrinterSetting per printer number from 1 to 9. Array slot i holds printer i +
        // 1, which matches the m_SelectedPrinter - 1 indexing used everywhere else.
        m_PrinterSettings = new PrinterSetting[]{
                CommonUtils.getPrinterSetting(1),
                CommonUtils.getPrinterSetting(2),
                CommonUtils.getPrinterSetting(3),
                CommonUtils.getPrinterSetting(4),
                CommonUtils.getPrinterSetting(5),
                CommonUtils.getPrinterSetting(6),
                CommonUtils.getPrinterSetting(7),
                CommonUtils.getPrinterSetting(8),
                CommonUtils.getPrinterSetting(9)
        };

        m_BackBtn = findViewById(R.id.btn_back);

        // Row views in the same 1 to 9 order as m_PrinterSettings. updatePrinterState and
        // listener() loop over exactly nine of them.
        m_LayoutPrinterArray = new ViewGroup[]{
                findViewById(R.id.layout_printer1),
                findViewById(R.id.layout_printer2),
                findViewById(R.id.layout_printer3),
                findViewById(R.id.layout_printer4),
                findViewById(R.id.layout_printer5),
                findViewById(R.id.layout_printer6),
                findViewById(R.id.layout_printer7),
                findViewById(R.id.layout_printer8),
                findViewById(R.id.layout_printer9)
        };
        m_TextViewPrinterNameArray = new TextView[]{
                findViewById(R.id.tv_printer1_name),
                findViewById(R.id.tv_printer2_name),
                findViewById(R.id.tv_printer3_name),
                findViewById(R.id.tv_printer4_name),
                findViewById(R.id.tv_printer5_name),
                findViewById(R.id.tv_printer6_name),
                findViewById(R.id.tv_printer7_name),
                findViewById(R.id.tv_printer8_name),
                findViewById(R.id.tv_printer9_name)
        };
        m_TextViewPrinterStateArray = new TextView[]{
                findViewById(R.id.tv_printer1_state),
                findViewById(R.id.tv_printer2_state),
                findViewById(R.id.tv_printer3_state),
                findViewById(R.id.tv_printer4_state),
                findViewById(R.id.tv_printer5_state),
                findViewById(R.id.tv_printer6_state),
                findViewById(R.id.tv_printer7_state),
                findViewById(R.id.tv_printer8_state),
                findViewById(R.id.tv_printer9_state)
        };

        m_TextViewPrinterName = findViewById(R.id.tv_printer_name);
        m_TextViewConnectionType = findViewById(R.id.tv_printer_connection_type);
        m_TextViewLineSpacing = findViewById(R.id.tv_printer_line_spacing);
        m_TextViewBottomBlankLines = findViewById(R.id.tv_printer_bottom_blank_lines);
        m_TextViewTextEncoding = findViewById(R.id.tv_printer_text_encoding);
        m_TextViewPrinterIp = findViewById(R.id.ip_et);
        m_TextViewPrinterState = findViewById(R.id.printer_state_tv);

        m_TBtnPrinterIsUse = findViewById(R.id.tBtn_is_use);

        m_TBtnPrinterMode = findViewById(R.id.tBtn_is_protect);
        m_TBtnPrinterDividing = findViewById(R.id.tBtn_printer_dividing);
        m_TBtnCashier = findViewById(R.id.tBtn_cashier);

        m_TBtnUTF8Encoding = findViewById(R.id.tBtn_printer_utf8_encoding);
        m_TBtnFixedLineHeight = findViewById(R.id.tBtn_printer_fixed_line_height);
        m_TBtnLeftRightAligned = findViewById(R.id.tBtn_printer_left_right_aligned);

        m_TBtnPrintDeviceName = findViewById(R.id.tBtn_printer_print_device_name);
        m_TBtnPrintCategoryName = findViewById(R.id.tBtn_printer_print_category_name);
        m_TBtnItemSortByName = findViewById(R.id.tBtn_printer_item_order_by_name);
        m_TBtnPrinterRemark = findViewById(R.id.tBtn_printer_remark);
        m_TBtnPrintItemPrice = findViewById(R.id.tBtn_printer_print_item_price);
        m_TBtnPrintItemSubtotal = findViewById(R.id.tBtn_printer_print_item_subtotal);
        m_TBtnPrintTotal = findViewById(R.id.tBtn_printer_print_total);
        m_TBtnPrintShopName = findViewById(R.id.tBtn_printer_print_shop_name);
        m_TBtnEnlargeShopName = findViewById(R.id.tBtn_printer_enlarge_shop_name);
        m_TBtnEnlargeTableNum = findViewById(R.id.tBtn_printer_enlarge_table_num);
        m_TBtnEnlargeItemRow = findViewById(R.id.tBtn_printer_enlarge_item_row);
        m_TBtnEnlargeTotal = findViewById(R.id.tBtn_printer_enlarge_total_price);
        m_TBtnSmartWrapping = findViewById(R.id.tBtn_printer_smart_text_wrapping);
        m_TBtnOneTastePerRow = findViewById(R.id.tBtn_printer_one_taste_per_row);

        m_TBtnPrintHeaderImage = findViewById(R.id.tBtn_print_header_image);
        m_TBtnPrintFooterImage = findViewById(R.id.tBtn_print_footer_image);

        m_TBtnPrintNewOrder = findViewById(R.id.tBtn_printer_print_new_order);
        m_TBtnPrintAddOn = findViewById(R.id.tBtn_printer_print_add_on);
        m_TBtnPrintAddOnSummary = findViewById(R.id.tBtn_printer_print_add_on_summary);
        m_TBtnPrintModify = findViewById(R.id.tBtn_printer_print_modify_item);
        m_TBtnPrintModifySummary = findViewById(R.id.tBtn_printer_print_modify_item_summary);
        m_TBtnPrintMerge = findViewById(R.id.tBtn_printer_print_merge_order);
        m_TBtnPrintDelete = findViewById(R.id.tBtn_printer_print_cancel_order);


        // The image-size and footer-description buttons lead to pages that need the printer
        // images, and their Block twins are switched by the image toggles.
        m_BtnHeaderImageSize = findViewById(R.id.btn_printer_header_image_size);
        m_BtnFooterImageSize = findViewById(R.id.btn_printer_footer_image_size);
        m_BtnFooterImageDesc = findViewById(R.id.btn_printer_footer_image_desc);

        m_BtnHeaderImageSizeBlock = findViewById(R.id.btn_block_printer_header_image_size);
        m_BtnFooterImageSizeBlock = findViewById(R.id.btn_block_printer_footer_image_size);
        m_BtnFooterImageDescBlock = findViewById(R.id.btn_block_printer_footer_image_desc);

        m_BtnEditName = findViewById(R.id.btn_modify_name);
        m_BtnConnectionType = findViewById(R.id.btn_printer_connection_type);
        m_BtnLineSpacing = findViewById(R.id.btn_printer_line_spacing);
        m_BtnBottomBlankLines = findViewById(R.id.btn_printer_bottom_blank_lines);
        m_BtnIpPrinter = findViewById(R.id.btn_ip_setting);
        m_BtnSearchDevice = findViewById(R.id.btn_printer_search_device);
        m_BtnForget = findViewById(R.id.btn_forget);
        m_BtnPrinterCategory = findViewById(R.id.btn_printable_category);
        m_BtnTextEncoding = findViewById(R.id.btn_printer_text_encoding);
        m_BtnTextEncodingBlock = findViewById(R.id.btn_block_printer_text_encoding);
        m_BtnEditHeader = findViewById(R.id.btn_printer_edit_header);
        m_BtnEditFooter = findViewById(R.id.btn_printer_edit_footer);
        m_BtnConnectionTest = findViewById(R.id.btn_connection_test);
        m_RdoGrpPrinterType = findViewById(R.id.rdoGrp_printer_type);

        m_BtnPrinterImageSettings = findViewById(R.id.btn_printer_image_settings);
        m_BtnPrinterBlock = findViewById(R.id.btn_printer_block);

        // Paints the list first, then selectPrinter(1) repaints it with row 1 highlighted and
        // fills the settings pane from printer 1.
        updatePrinterState();
        selectPrinter(1);

        // The window-fitting calls run only while the base-class flag m_IsViewInitialized is
        // false; didInitializeView is then reported to the base class.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(svPrinter, 1);
            UIUtils.fitsWindowSize(svSetting, 4);
            UIUtils.fitsWindowSize(findViewById(R.id.bottom_bar), 13);
        }
        super.didInitializeView();
    }

    /**
     * 给控件设置监听事件
     */
    private void listener() {

        // All buttons share one click handler, onClick, which dispatches on the view id.
        m_BackBtn.setOnClickListener(this);

        // The bound of nine matches the length of m_LayoutPrinterArray built in initView.
        for (int i = 0; i < 9; i++) {
            m_LayoutPrinterArray[i].setOnClickListener(this);
        }
        // Only the enable toggle uses the activity as its CompoundButton listener. The other
        // toggles are wired on every updatePrinterSettingView call.
        m_TBtnPrinterIsUse.setOnCheckedChangeListener(this);
        m_BtnIpPrinter.setOnClickListener(this);
        m_BtnSearchDevice.setOnClickListener(this);
        m_BtnForget.setOnClickListener(this);
        m_BtnPrinterCategory.setOnClickListener(this);
        m_BtnTextEncoding.setOnClickListener(this);
        m_BtnEditHeader.setOnClickListener(this);
        m_BtnEditFooter.setOnClickListener(this);
        m_BtnConnectionTest.setOnClickListener(this);
        m_BtnEditName.setOnClickListener(this);
        m_BtnConnectionType.setOnClickListener(this);
        m_BtnLineSpacing.setOnClickListener(this);
        m_BtnBottomBlankLines.setOnClickListener(this);

        m_BtnHeaderImageSize.setOnClickListener(this);
        m_BtnFooterImageSize.setOnClickListener(this);
        m_BtnFooterImageDesc.setOnClickListener(this);
        m_BtnPrinterImageSettings.setOnClickListener(this);

        // Attached after the first selectPrinter(1), so the initial check() in
        // updatePrinterSettingView does not reach onCheckedChanged(RadioGroup, int).
        m_RdoGrpPrinterType.setOnCheckedChangeListener(this);
    }

    /**
     * 按钮切換事件
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        // isPressed is false when updatePrinterSettingView calls setChecked, so only a user tap
        // gets past this point and changes the stored on/off state.
        if (!compoundButton.isPressed()) {
            return;
        }
        // 设置页面打印机开启状态
        m_PrinterSettings[m_SelectedPrinter - 1].setOn(state);
        // Enabled: the block button is hidden and the label turns black. Disabled: the block
        // button shows and the label turns red. This mirrors the branch at the end of
        // updatePrinterSettingView.
        if (state) {
            m_BtnPrinterBlock.setVisibility(View.INVISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.use_setting));
            m_TextViewPrinterState.setTextColor(Color.BLACK);
        } else {

            m_BtnPrinterBlock.setVisibility(View.VISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.disable));
            m_TextViewPrinterState.setTextColor(Color.RED);
        }
        // Repaints the nine rows so this slot's state text changes between its IP or Bluetooth
        // name and the disabled string.
        updatePrinterState();
    }

    @Override
    public void onClick(View view) {
        // Each printer row maps to its 1-based number, and the remaining ids open a dialog, start
        // a Bluetooth action, test the connection or open a sub-page.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.layout_printer1) {
            selectPrinter(1);
        } else if (view.getId() == R.id.layout_printer2) {
            selectPrinter(2);
        } else if (view.getId() == R.id.layout_printer3) {
            selectPrinter(3);
        } else if (view.getId() == R.id.layout_printer4) {
            selectPrinter(4);
        } else if (view.getId() == R.id.layout_printer5) {
            selectPrinter(5);
        } else if (view.getId() == R.id.layout_printer6) {
            selectPrinter(6);
        } else if (view.getId() == R.id.layout_printer7) {
            selectPrinter(7);
        } else if (view.getId() == R.id.layout_printer8) {
            selectPrinter(8);
        } else if (view.getId() == R.id.layout_printer9) {
            selectPrinter(9);
        } else if (view.getId() == R.id.btn_modify_name) {
            showInputNameDialog();
        } else if (view.getId() == R.id.btn_ip_setting) {
            showInputIpDialog();
        } else if (view.getId() == R.id.btn_printer_search_device) {
            searchBTPrinter();
        } else if (view.getId() == R.id.btn_forget) {
            forgetBTPrinter();
        } else if (view.getId() == R.id.btn_printer_edit_header) {
            showEditHeaderDialog();
        } else if (view.getId() == R.id.btn_printer_edit_footer) {
            showEditFooterDialog();
        } else if (view.getId() == R.id.btn_printer_footer_image_desc) {
            showEditFooterImageDescDialog();
        } else if (view.getId() == R.id.btn_printer_connection_type) {
            showSelectConnectionTypeDialog();
        } else if (view.getId() == R.id.btn_printer_line_spacing) {
            showSelectLineSpacingDialog();
        } else if (view.getId() == R.id.btn_printer_bottom_blank_lines) {
            showSelectBottomBlankLinesDialog();
        } else if (view.getId() == R.id.btn_connection_test) {
            testConnection();
        } else if (view.getId() == R.id.btn_printable_category) {
            goToPrintableCategorySettingActivity();
        } else if (view.getId() == R.id.btn_printer_image_settings) {
            goToPrinterImageSettingsActivity();
        } else if (view.getId() == R.id.btn_printer_header_image_size) {
            goToPrinterHeaderImageSizeActivity();
        } else if (view.getId() == R.id.btn_printer_footer_image_size) {
            goToPrinterFooterImageSizeActivity();
        } else if (view.getId() == R.id.btn_printer_text_encoding) {
            goToTextEncodingSettingActivity();
        }
    }

    /**
     * Renames the current slot. An empty or null result is stored as entered, and the label falls
     * back to PrinterSetting.getDefaultName for this printer number.
     */
    private void showInputNameDialog() {
        InputDialog dialog = new InputDialog(this, getString(R.string.prompt_pay_method_new), false);
        dialog.setOKListener((dialogInterface, i) -> {
            String name = dialog.getInputContent();
            // The name is stored before the empty check, so clearing the field saves an empty name
            // rather than keeping the old one.
            m_PrinterSettings[m_SelectedPrinter - 1].setPrinterName(name);
            if (name == null || name.isEmpty()) {
                m_TextViewPrinterName.setText(PrinterSetting.getDefaultName(m_SelectedPrinter) + ":");
            } else {
                m_TextViewPrinterName.setText(name + ":");
            }
            // Refreshes the list so the row label picks up the new name or the default.
            updatePrinterState();
        });
        dialog.setCancelListener((dialogInterface, i) -> {

        });
        dialog.show();
    }

    /**
     * Stores a new IP for the current slot and shows it in the IP label. This method only rejects
     * empty input; any further checks are up to IPInputDialog.
     */
    private void showInputIpDialog() {
        IPInputDialog dialog = new IPInputDialog(this, getString(R.string.input_ip));
        dialog.setOKListener((dialogInterface, i) -> {
            String name = dialog.getInputContent();
            // Empty input shows an error toast, leaves the stored IP unchanged and returns before
            // the list refresh.
            if (StrUtils.isEmptyStr(name)) {
                UIUtils.showToast(this, getResources().getString(R.string.ip_input_err));
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrinterIP(name);
            // Writes the raw IP without the "(IP)" prefix that updatePrinterSettingView adds. The
            // prefix appears again the next time the view is redrawn.
            m_TextViewPrinterIp.setText(name);
            updatePrinterState();
        });
        dialog.show();
    }


    /**
     * Starts a Bluetooth printer scan; results arrive through onScanPrinterCompleted or
     * onScanPrinterFailed. Below API 18 (JELLY_BEAN_MR2) only a notice is shown.
     */
    private void searchBTPrinter() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_bluetooth_unsupported));
            return;
        }
        // If any Bluetooth permission is missing, the request is made and the method returns. The
        // scan is not started from this path.
        String[] missingPermissions = PermissionUtils.getMissingBluetoothBlePermissions(this);
        if (missingPermissions.length > 0) {
            ActivityCompat.requestPermissions(this, missingPermissions, PERMISSION_REQUEST_CODE);
            return;
        }
        // A scanner left over from an earlier search that was never released is reused. Otherwise
        // a new one is built.
        if (m_BTPrinterScanner == null) {
            m_BTPrinterScanner = new BTPrinterScanner(this);
        }

        // The loading dialog stays up until a scan callback calls hideLoadingDialog.
        showLoadingDialog(getString(R.string.prompt_search_bluetooth_printer));
        m_BTPrinterScanner.setListener(this);
        m_BTPrinterScanner.startScanPrinters();
    }

    /**
     * Clears the paired Bluetooth device from the current slot after the user confirms. The guard
     * returns early if m_SelectedPrinter is outside 1 to 9.
     */
    private void forgetBTPrinter() {
        if (m_SelectedPrinter < 1 || m_SelectedPrinter > m_PrinterSettings.length) {
            return;
        }
        final PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        // The message is formatted with the name that is about to be cleared, so it is read before
        // the confirm handler runs.
        builder.setMessage(String.format(getString(R.string.prompt_forget_bluetooth_printer), setting.getBTName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // All four Bluetooth fields are set to empty strings together. The refresh that
            // follows then recomputes isBTPaired to decide whether the forget button stays
            // visible.
            setting.setBTAddress("");
            setting.setBTName("");
            setting.setBTServiceUUID("");
            setting.setBTCharUUID("");
            updatePrinterState();
            updatePrinterSettingView();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        // Not cancelable, so the dialog closes only through confirm or cancel.
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * Opens a multi-line editor seeded with the current header. The text is read back and stored
     * when the dialog is dismissed.
     */
    private void showEditHeaderDialog() {
        final MultiLineTextInputDialog dialog = new MultiLineTextInputDialog(this,
                getString(R.string.setting_printer_edit_header), m_PrinterSettings[m_SelectedPrinter - 1].getHeader());
        dialog.setDismissListener((dialog1) -> {
            String header = dialog.getInput();
            // The index is read when the dialog is dismissed, not when it opens. The text is saved
            // to whichever slot is selected at that moment.
            m_PrinterSettings[m_SelectedPrinter - 1].setHeader(header);
        });
        dialog.show();
    }

    /**
     * Same flow as the header editor, for the footer text.
     */
    private void showEditFooterDialog() {
        final MultiLineTextInputDialog dialog = new MultiLineTextInputDialog(this,
                getString(R.string.setting_printer_edit_footer), m_PrinterSettings[m_SelectedPrinter - 1].getFooter());
        dialog.setDismissListener((dialog1) -> {
            String footer = dialog.getInput();
            m_PrinterSettings[m_SelectedPrinter - 1].setFooter(footer);
        });
        dialog.show();
    }

    /**
     * Same flow again, for the description printed with the footer image. Its button is covered by
     * m_BtnFooterImageDescBlock while footer image printing is off.
     */
    private void showEditFooterImageDescDialog() {
        final MultiLineTextInputDialog dialog = new MultiLineTextInputDialog(this,
                getString(R.string.setting_printer_print_image_desc), m_PrinterSettings[m_SelectedPrinter - 1].getFooterImageDesc());
        dialog.setDismissListener((dialog1) -> {
            String footer = dialog.getInput();
            m_PrinterSettings[m_SelectedPrinter - 1].setFooterImageDesc(footer);
        });
        dialog.show();
    }

    /**
     * Offers two rows: LAN with id 0 and Bluetooth with id 1. The preselected row is 0 when
     * isLANPrinter is true, otherwise 1.
     */
    private void showSelectConnectionTypeDialog() {
        // 创建连接类型列表
        ArrayList<SingleSelectDialog.ListRowData> listRowDataList = new ArrayList<>();
        listRowDataList.add(new SingleSelectDialog.ListRowData(getString(R.string.setting_printer_connection_type_lan), 0));
        listRowDataList.add(new SingleSelectDialog.ListRowData(getString(R.string.setting_printer_connection_type_bluetooth), 1));

        final PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        int selectedIndex = setting.isLANPrinter() ? 0 : 1;
        final SingleSelectDialog dialog = new SingleSelectDialog(this, selectedIndex, listRowDataList, getString(R.string.setting_printer_connection_type));
        dialog.setCompleteListener((view) -> {
            // 保存选择的连接类型
            int type = dialog.getSelectedRowData().m_Id == 1 ? 1 : 0;
            setting.setType(type);
            // Both refreshes are needed: the list row switches between IP and Bluetooth name, and
            // the pane swaps the IP button for the search button.
            updatePrinterState();
            updatePrinterSettingView();
        });
        dialog.show();
    }

    /**
     * Offers four spacing values; each row's id is the raw value that setLineSpacing stores, and
     * the labels come from getLineSpaceScaleString.
     */
    private void showSelectLineSpacingDialog() {
        // 行间距
        ArrayList<SingleSelectDialog.ListRowData> listRowDataList = new ArrayList<>();
        listRowDataList.add(new SingleSelectDialog.ListRowData(PrinterSetting.getLineSpaceScaleString(15), 15));
        listRowDataList.add(new SingleSelectDialog.ListRowData(PrinterSetting.getLineSpaceScaleString(30), 30));
        listRowDataList.add(new SingleSelectDialog.ListRowData(PrinterSetting.getLineSpaceScaleString(45), 45));
        listRowDataList.add(new SingleSelectDialog.ListRowData(PrinterSetting.getLineSpaceScaleString(60), 60));

        final PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        int lineSpacing = setting.getLineSpacing();
        // The stored spacing is the id of its row, so 30 ticks "1.0". Any value outside 15, 30, 45
        // and 60 matches no row.
        final SingleSelectDialog dialog = new SingleSelectDialog(this, lineSpacing, listRowDataList, getString(R.string.setting_printer_line_spacing));
        dialog.setCompleteListener((view) -> {
            int lineSpacing_d = dialog.getSelectedRowData().m_Id;
            // The chosen row's id is stored directly, so the saved spacing is always one of 15,
            // 30, 45 or 60. The spacing label is then refreshed.
            setting.setLineSpacing(lineSpacing_d);
            updatePrinterSettingView();
        });
        dialog.show();
    }

    /**
     * Offers 0 to 5 blank lines at the end of a printout. Each row's id is equal to its position
     * in the list.
     */
    private void showSelectBottomBlankLinesDialog() {

        ArrayList<SingleSelectDialog.ListRowData> listRowDataList = new ArrayList<>();
        listRowDataList.add(new SingleSelectDialog.ListRowData("0", 0));
        listRowDataList.add(new SingleSelectDialog.ListRowData("1", 1));
        listRowDataList.add(new SingleSelectDialog.ListRowData("2", 2));
        listRowDataList.add(new SingleSelectDialog.ListRowData("3", 3));
        listRowDataList.add(new SingleSelectDialog.ListRowData("4", 4));
        listRowDataList.add(new SingleSelectDialog.ListRowData("5", 5));

        int selectedIndex;
        final PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        int blankLineCount = setting.getBottomBlankLineCount();
        // Because row ids equal row positions, the stored count works directly as the selected
        // index. For example, a count of 3 preselects the fourth row, labelled "3".
        selectedIndex = blankLineCount;

        final SingleSelectDialog dialog = new SingleSelectDialog(this, selectedIndex, listRowDataList, getString(R.string.setting_printer_bottom_blank_lines));
        dialog.setCompleteListener((view) -> {
            int blankLine = dialog.getSelectedRowData().m_Id;
            // The chosen id is stored as the new count, which stays within 0 to 5 because those
            // are the only ids offered.
            setting.setBottomBlankLineCount(blankLine);
            updatePrinterSettingView();
        });
        dialog.show();
    }

    /**
     * Tests the connection to the selected printer. The UI is locked behind a loading dialog, the
     * printer is opened on a worker thread, and a main-looper Handler reports the result.
     */
    private void testConnection() {
        // 打印机测试
        final Dialog dialog = UIUtils.createLoadingDialog(this);
        final PrinterSetting printerSetting = m_PrinterSettings[m_SelectedPrinter - 1];
        // LANPrinter and BTPrinter are reached through getInstance, and the handler below closes
        // whichever one this test used.
        final BasePrinter printer = printerSetting.isLANPrinter() ? LANPrinter.getInstance() : BTPrinter.getInstance();

        // msg.what 1 shows the success toast and 0 shows the failure toast. Any other value shows
        // no toast but still closes the printer, unlocks the UI and dismisses the dialog.
        Handler handler = new Handler(Looper.getMainLooper(), (msg) -> {
            switch (msg.what) {
                case 1:
                    UIUtils.showToast(this, getString(R.string.prompt_connect_success));
                    break;
                case 0:
                    UIUtils.showToast(this, getString(R.string.prompt_connect_failure));
                    break;
                default:
                    break;
            }
            printer.close();
            UIUtils.setUserInteractionEnabled(this, true);
            dialog.dismiss();
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        });

        // Interaction is disabled before the thread starts and re-enabled only in the handler, so
        // the UI stays locked until a message arrives.
        UIUtils.setUserInteractionEnabled(this, false);
        dialog.show();

        // Opening a socket or a Bluetooth connection must not run on the main thread. Each init
        // call gets the handler so it can post the result back.
        Thread testThread = new Thread() {
            @Override
            public void run() {
                if (printerSetting.isLANPrinter()) {
                    String ip = printerSetting.getPrinterIP();
                    // Port 9100 is the usual raw-print TCP port for network receipt printers.
                    int port = 9100;
                    ((LANPrinter) printer).initWIFISocket(ip, port, handler);
                } else {
                    // Uses the address and GATT UUIDs saved by onConnectPrinterSuccess. After
                    // forgetBTPrinter these are empty strings.
                    String address = printerSetting.getBTAddress();
                    String serviceUUID = printerSetting.getBTServiceUUID();
                    String charUUID = printerSetting.getBTCharUUID();
                    ((BTPrinter) printer).init(SettingPrinterActivity.this, address, serviceUUID, charUUID, handler);
                }
                super.run();
            }
        };
        testThread.start();
    }

    /**
     * Passes the 1-based printer number under "printerID". The result comes back through
     * onActivityResultCallback as CODE_SETTING_PRINT.
     */
    private void goToPrintableCategorySettingActivity() {
        Intent intent = new Intent(this, SettingPrinterCategoryActivity.class);
        intent.putExtra("printerID", m_SelectedPrinter);
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_PRINT, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Opens the encoding page for this printer. A CODE_SETTING_TEXT_ENCODING result makes
     * onActivityResultCallback reload and redraw the slot.
     */
    private void goToTextEncodingSettingActivity() {
        Intent intent = new Intent(this, SettingPrinterTextEncodingActivity.class);
        intent.putExtra("printerID", m_SelectedPrinter);
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_PRINT, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Opens the shared image page without a printer number, since the images are stored at fixed
     * paths in ConstantsValue and are not tied to one slot.
     */
    private void goToPrinterImageSettingsActivity() {
        Intent intent = new Intent(this, SettingPrinterImageActivity.class);
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_PRINT, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * The size page is opened only if the header image file exists; otherwise a missing-image
     * notice is shown. The printer number goes under "printerId".
     */
    private void goToPrinterHeaderImageSizeActivity() {
        String filePath = ConstantsValue.IMAGE_PRINTER_HEADER;
        if (!FileUtils.fileExists(filePath)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_missing_images));
            return;
        }
        Intent intent = new Intent(this, SettingPrinterImageSizeActivity.class);
        intent.putExtra("isHeader", true);
        intent.putExtra("printerId", m_SelectedPrinter);
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_PRINT, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * Footer version of the check above: it needs IMAGE_PRINTER_FOOTER on disk and passes
     * "isHeader" as false.
     */
    private void goToPrinterFooterImageSizeActivity() {
        String filePath = ConstantsValue.IMAGE_PRINTER_FOOTER;
        if (!FileUtils.fileExists(filePath)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_missing_images));
            return;
        }
        Intent intent = new Intent(this, SettingPrinterImageSizeActivity.class);
        intent.putExtra("isHeader", false);
        intent.putExtra("printerId", m_SelectedPrinter);
        startActivityForResult(intent, ConstantsValue.CODE_SETTING_PRINT, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * 打印机種類
     *
     * @param radioGroup
     * @param id
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // This listener is not limited to user taps, so each check() in updatePrinterSettingView
        // also lands here. An unknown stored mode is shown as 58 mm, and that redraw then saves
        // PRINTER_MODE_58.
        PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        // Each radio id maps to exactly one mode constant. An id not listed here leaves the mode
        // unchanged.
        if (id == R.id.rdoBtn_printer_58mm) {
            setting.setMode(PrinterSetting.PRINTER_MODE_58);
        } else if (id == R.id.rdoBtn_printer_80mm) {
            setting.setMode(PrinterSetting.PRINTER_MODE_80);
        } else if (id == R.id.rdoBtn_printer_58mm_larger) {
            setting.setMode(PrinterSetting.PRINTER_MODE_58_LARGER);
        } else if (id == R.id.rdoBtn_printer_80mm_42col) {
            setting.setMode(PrinterSetting.PRINTER_MODE_80_42);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回设置界面
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // The parent screen receives CODE_SETTING_PRINT as the result code every time this screen
        // closes normally.
        setResult(ConstantsValue.CODE_SETTING_PRINT);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * 更新打印机状态
     */
    private void updatePrinterState() {
        //打印机状态更新
        for (int i = 0; i < 9; i++) {
            PrinterSetting setting = m_PrinterSettings[i];
            ViewGroup root = m_LayoutPrinterArray[i];
            TextView tvName = m_TextViewPrinterNameArray[i];
            TextView tvState = m_TextViewPrinterStateArray[i];

            // An enabled printer shows its IP if it is a LAN printer, otherwise its Bluetooth
            // name. A disabled printer shows the disabled string.
            if (setting.isOn()) {
                tvState.setText(setting.isLANPrinter() ? setting.getPrinterIP() : setting.getBTName());
            } else {
                tvState.setText(getResources().getString(R.string.disable));
            }
            // A null or empty name falls back to the default name for printer number i + 1. Either
            // way a colon is added, for example "Name:".
            if (setting.getPrinterName() == null || setting.getPrinterName().isEmpty()) {
                tvName.setText(PrinterSetting.getDefaultName(i + 1) + ":");
            } else {
                tvName.setText(setting.getPrinterName() + ":");
            }
            // Every row is first reset to white and black, then only the selected row is
            // recoloured. This clears the highlight from the previously selected row.
            root.setBackgroundColor(getResources().getColor(R.color.white));
            tvName.setTextColor(getResources().getColor(R.color.black));
            tvState.setTextColor(getResources().getColor(R.color.gray_text));
            if (m_SelectedPrinter == i + 1) {
                root.setBackgroundColor(getResources().getColor(R.color.blue));
                tvName.setTextColor(getResources().getColor(R.color.white));
                tvState.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 更新打印机设置中相关的View
     */
    private void updatePrinterSettingView() {
        //打印机工作模式开启状态
        final PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];
        // setChecked runs while the previous call's listener is still attached. The isPressed
        // guard in each listener keeps these programmatic changes from being written back.
        m_TBtnPrinterMode.setChecked(setting.isSavingMode());
        m_TBtnPrinterMode.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setSavingMode(state);
        });
        //一单一张开启状态
        m_TBtnPrinterDividing.setChecked(setting.isOneSheetPerItem());
        m_TBtnPrinterDividing.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setOneSheetPerItem(state);
        });
        //打印机收银机开启状态 Cashier
        m_TBtnCashier.setChecked(setting.isCashier());
        m_TBtnCashier.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }

            m_PrinterSettings[m_SelectedPrinter - 1].setCashier(state);
        });
        //UTF-8编码开启状态
        m_TBtnUTF8Encoding.setChecked(setting.isUTF8Encoding());
        // Turning UTF-8 on also shows m_BtnTextEncodingBlock, and turning it off hides it. The end
        // of this method makes the same choice from the stored value.
        m_TBtnUTF8Encoding.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setUTF8Encoding(state);
            m_BtnTextEncodingBlock.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        });
        //固定行高开启状态
        m_TBtnFixedLineHeight.setChecked(setting.isFixedLineHeight());
        m_TBtnFixedLineHeight.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setFixedLineHeight(state);
        });
        //左右对齐开启状态
        m_TBtnLeftRightAligned.setChecked(setting.isLeftRightAligned());
        m_TBtnLeftRightAligned.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setLeftRightAligned(state);
        });
        //设备名称开启状态
        m_TBtnPrintDeviceName.setChecked(setting.isPrintDeviceName());
        m_TBtnPrintDeviceName.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintDeviceName(state);
        });

        //打印机类目名称开启状态

        m_TBtnPrintCategoryName.setChecked(setting.isPrintCategoryName());
        m_TBtnPrintCategoryName.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintCategoryName(state);
        });
        //品名排序开启状态
        m_TBtnItemSortByName.setChecked(setting.isItemOrderByName());
        m_TBtnItemSortByName.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setItemOrderByName(state);
        });
        //備註顯示開啟狀態
        m_TBtnPrinterRemark.setChecked(setting.isPrintRemark());
        m_TBtnPrinterRemark.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintRemark(state);
        });
        //品项价格开启状态
        m_TBtnPrintItemPrice.setChecked(setting.isPrintItemPrice());
        m_TBtnPrintItemPrice.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintItemPrice(state);
        });
        //品项小计开启状态
        m_TBtnPrintItemSubtotal.setChecked(setting.isPrintItemSubtotal());
        m_TBtnPrintItemSubtotal.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintItemSubtotal(state);
        });
        //品项总计
        m_TBtnPrintTotal.setChecked(setting.isPrintTotal());
        m_TBtnPrintTotal.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintTotal(state);
        });
        //印表機 店名顯示
        m_TBtnPrintShopName.setChecked(setting.isPrintShopName());
        m_TBtnPrintShopName.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintShopName(state);
        });

        //印表機 店名 放大
        m_TBtnEnlargeShopName.setChecked(setting.isEnlargeShopName());
        m_TBtnEnlargeShopName.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeShopName(state);
        });
        //印表機 台号 放大
        m_TBtnEnlargeTableNum.setChecked(setting.isEnlargeTableNum());
        m_TBtnEnlargeTableNum.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeTableNum(state);
        });
        //印表機 菜名与数量 放大
        m_TBtnEnlargeItemRow.setChecked(setting.isEnlargeItemRow());
        m_TBtnEnlargeItemRow.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeItemRow(state);
        });
        //印表機 金额 放大
        m_TBtnEnlargeTotal.setChecked(setting.isEnlargeTotalPrice());
        m_TBtnEnlargeTotal.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setEnlargeTotalPrice(state);
        });
        //印表機 智能自动换行
        m_TBtnSmartWrapping.setChecked(setting.isSmartTextWrapping());
        m_TBtnSmartWrapping.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setSmartTextWrapping(state);
        });
        //印表機 多味分行列印
        m_TBtnOneTastePerRow.setChecked(setting.isOneTastePerRow());
        m_TBtnOneTastePerRow.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setOneTastePerRow(state);
        });

        // The header image toggle and its size Block button are set from the same flag: image on
        // hides the block, image off shows it.
        m_TBtnPrintHeaderImage.setChecked(setting.isPrintHeaderImage());
        m_BtnHeaderImageSizeBlock.setVisibility(setting.isPrintHeaderImage() ? View.INVISIBLE : View.VISIBLE);
        m_TBtnPrintHeaderImage.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }

            m_PrinterSettings[m_SelectedPrinter - 1].setPrintHeaderImage(state);
            m_BtnHeaderImageSizeBlock.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        });
        // The footer image flag controls two Block buttons: one for the image size and one for the
        // description.
        m_TBtnPrintFooterImage.setChecked(setting.isPrintFooterImage());
        m_BtnFooterImageSizeBlock.setVisibility(setting.isPrintFooterImage() ? View.INVISIBLE : View.VISIBLE);
        m_BtnFooterImageDescBlock.setVisibility(setting.isPrintFooterImage() ? View.INVISIBLE : View.VISIBLE);
        m_TBtnPrintFooterImage.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintFooterImage(state);
            m_BtnFooterImageSizeBlock.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
            m_BtnFooterImageDescBlock.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        });
        //  印表機 新增订单
        m_TBtnPrintNewOrder.setChecked(setting.isPrintNewOrder());
        m_TBtnPrintNewOrder.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setPrintNewOrder(state);
        });
        //  印表機 新增 加点单
        m_TBtnPrintAddOn.setChecked(setting.isAutoPrintAddOnOrder());
        m_TBtnPrintAddOn.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintAddOnOrder(state);
        });
        //印表機 新增 加点单总计
        m_TBtnPrintAddOnSummary.setChecked(setting.isAutoPrintAddOnOrderSummary());
        m_TBtnPrintAddOnSummary.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintAddOnOrderSummary(state);
        });

        //印表機 修改 修改订单
        m_TBtnPrintModify.setChecked(setting.isAutoPrintUpdatedOrder());
        m_TBtnPrintModify.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintUpdatedOrder(state);
        });

        //印表機 修改 修改订单总计
        m_TBtnPrintModifySummary.setChecked(setting.isAutoPrintUpdatedOrderSummary());
        m_TBtnPrintModifySummary.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintUpdatedOrderSummary(state);
        });
        //  印表機 合併订单
        m_TBtnPrintMerge.setChecked(setting.isAutoPrintMergedOrder());
        m_TBtnPrintMerge.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintMergedOrder(state);

        });
        //  印表機 取消訂單
        m_TBtnPrintDelete.setChecked(setting.isAutoPrintCancelledOrder());
        m_TBtnPrintDelete.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!compoundButton.isPressed()) {
                return;
            }
            m_PrinterSettings[m_SelectedPrinter - 1].setAutoPrintCancelledOrder(state);
        });


        //配置界面View

        String printerName = setting.getPrinterName();
        if (printerName == null || printerName.isEmpty()) {
            printerName = PrinterSetting.getDefaultName(m_SelectedPrinter) + ":";
        } else {
            printerName += ":";
        }
        m_TextViewPrinterName.setText(printerName);

        // The label shows the address in use: the IP with an "(IP)" prefix for LAN, otherwise the
        // Bluetooth name with a "(BT)" prefix.
        if (setting.isLANPrinter()) {
            String ipString = "(IP)" + setting.getPrinterIP();
            m_TextViewPrinterIp.setText(ipString);
        } else {
            String btName = "(BT)" + setting.getBTName();
            m_TextViewPrinterIp.setText(btName);
        }

        String connectionType = setting.isLANPrinter() ?
                getString(R.string.setting_printer_connection_type_lan) :
                getString(R.string.setting_printer_connection_type_bluetooth);
        m_TextViewConnectionType.setText(connectionType);

        // The spacing, blank-line count and encoding labels are rebuilt here, which is why each
        // select dialog calls this method after saving.
        m_TextViewLineSpacing.setText(PrinterSetting.getLineSpaceScaleString(setting.getLineSpacing()));
        m_TextViewBottomBlankLines.setText(String.valueOf(setting.getBottomBlankLineCount()));
        m_TextViewTextEncoding.setText(getTextEncodingRsc(setting.getTextEncoding()));
        m_BtnTextEncodingBlock.setVisibility(setting.isUTF8Encoding() ? View.VISIBLE : View.INVISIBLE);

        // setChecked goes to the activity's onCheckedChanged, which returns at once because the
        // button is not pressed. The label and block are set by the branch below.
        boolean isOn = setting.isOn();
        m_TBtnPrinterIsUse.setChecked(isOn);

        if (!isOn) {
            m_BtnPrinterBlock.setVisibility(View.VISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.disable));
            m_TextViewPrinterState.setTextColor(Color.RED);
        } else {
            m_BtnPrinterBlock.setVisibility(View.INVISIBLE);
            m_TextViewPrinterState.setText(getString(R.string.use_setting));
            m_TextViewPrinterState.setTextColor(Color.BLACK);
        }

        // Checks the radio button for the stored mode. Because the group listener is attached,
        // this also saves the mode again. An unknown mode falls back to the 58 mm button.
        switch (setting.getMode()) {
            case PrinterSetting.PRINTER_MODE_58:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_58mm);
                break;
            case PrinterSetting.PRINTER_MODE_80:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_80mm);
                break;
            case PrinterSetting.PRINTER_MODE_80_42:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_80mm_42col);
                break;
            case PrinterSetting.PRINTER_MODE_58_LARGER:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_58mm_larger);
                break;
            default:
                m_RdoGrpPrinterType.check(R.id.rdoBtn_printer_58mm);
                break;
        }
        // LAN printers show the IP button and hide the search and forget buttons. Bluetooth
        // printers show the search button, and the forget button only if isBTPaired is true.
        boolean isLANPrinter = setting.isLANPrinter();
        m_BtnIpPrinter.setVisibility(isLANPrinter ? View.VISIBLE : View.GONE);
        m_BtnSearchDevice.setVisibility(isLANPrinter ? View.GONE : View.VISIBLE);
        if (isLANPrinter) {
            m_BtnForget.setVisibility(View.INVISIBLE);
        } else {
            m_BtnForget.setVisibility(setting.isBTPaired() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 选择打印机
     *
     * @param index 打印机编号，从1开始
     */
    private void selectPrinter(int index) {
        // The number must be set before both refreshes, because they read it to choose the
        // highlighted row and the setting to display.
        m_SelectedPrinter = index;
        updatePrinterState();
        updatePrinterSettingView();
    }

    private void showLoadingDialog(String message) {
        // The message is used only when a new dialog is built. If one still exists, it is shown
        // with its earlier message.
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this, message);
        }
        DialogManager.show(m_DialogLoading);
    }

    /**
     * Setting the field to null makes the next showLoadingDialog create a dialog with its own
     * message, for example when "connecting" follows "searching".
     */
    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
        m_DialogLoading = null;
    }

    @Override
    public void onScanPrinterCompleted(List<BluetoothDevice> devices) {
        // Scan callback. The search dialog is closed first. A null or empty result ends with a
        // notice and releases the scanner.
        hideLoadingDialog();

        if (devices == null || devices.isEmpty()) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_no_bluetooth_printer_found));
            releaseBTPrinterScanner();
            return;
        }


        // Each row's id is the device's position in devices. The row whose address matches the
        // stored one is preselected, and -1 preselects nothing when no device matches.
        String selectedAddress = m_PrinterSettings[m_SelectedPrinter - 1].getBTAddress();
        int selectedIndex = -1;
        int index = 0;
        ArrayList<SingleSelectDialog.ListRowData> devs = new ArrayList<>();
        for (BluetoothDevice dev : devices) {
            // The row shows the device name from BluetoothDevice.getName, which can be null for
            // devices that report no name.
            devs.add(new SingleSelectDialog.ListRowData(dev.getName(), index));
            if (selectedAddress != null && selectedAddress.equals(dev.getAddress())) {
                selectedIndex = index;
            }
            index++;
        }

        // Lambdas can only capture effectively final locals, so the flag lives in a mutable
        // holder. It is set once a connection attempt starts.
        AtomicBoolean connecting = new AtomicBoolean(false);
        final SingleSelectDialog dialog = new SingleSelectDialog(this, selectedIndex, devs, getString(R.string.prompt_bluetooth_printer_title));
        dialog.setCompleteListener((view) -> {
            int id = dialog.getSelectedRowData().m_Id;
            // Ignores ids outside devices, such as -1 when no row is chosen.
            if (id < 0 || id >= devices.size()) {
                return;
            }
            final BluetoothDevice device = devices.get(id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                showLoadingDialog(getString(R.string.prompt_connecting));
                // The device is looked up again by address through the default adapter before
                // being handed to the scanner to connect.
                BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
                m_BTPrinterScanner.connectDevice(btDevice);// 连接蓝牙
                // Marks that a connection is in progress, so the dismiss listener below leaves the
                // scanner alive for onConnectPrinterSuccess or onConnectPrinterFailed.
                connecting.set(true);
            }
        });
        dialog.setOnDismissListener((dialogInterface) -> {
            // Closing the list without starting a connection releases the scanner, because no
            // further scan callback is expected.
            if (!connecting.get()) {
                releaseBTPrinterScanner();
            }
        });
        dialog.show();
    }

    @Override
    public void onScanPrinterFailed(int errCode) {
        hideLoadingDialog();
        showScanPrinterFailureDialog(getString(R.string.prompt_scan_failure), errCode);
        releaseBTPrinterScanner();
    }

    @Override
    public void onConnectPrinterSuccess(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        hideLoadingDialog();
        // The GATT classes used below need API 18, so on older versions the scanner is released
        // and nothing is saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            releaseBTPrinterScanner();
            return;
        }

        UIUtils.showConfirmDialog(this, getString(R.string.prompt_connect_success));
        String address = bluetoothGatt.getDevice().getAddress();
        String name = bluetoothGatt.getDevice().getName();
        // The service UUID comes from the characteristic's parent service. Both UUIDs are stored
        // as strings in the current slot.
        String serviceUUID = bluetoothGattCharacteristic.getService().getUuid().toString();
        String charUUID = bluetoothGattCharacteristic.getUuid().toString();
        PrinterSetting setting = m_PrinterSettings[m_SelectedPrinter - 1];

        setting.setBTAddress(address);
        setting.setBTName(name);
        setting.setBTServiceUUID(serviceUUID);
        setting.setBTCharUUID(charUUID);

        // Refreshes the pane, where the "(BT)" label and forget button now reflect the pairing,
        // and the list row, then releases the scanner.
        updatePrinterSettingView();
        updatePrinterState();
        releaseBTPrinterScanner();
    }

    @Override
    public void onConnectPrinterFailed(BluetoothDevice bluetoothDevice, int errCode) {
        hideLoadingDialog();
        showScanPrinterFailureDialog(getString(R.string.conn_err), errCode);
        releaseBTPrinterScanner();
    }

    private void showScanPrinterFailureDialog(String title, int errCode) {
        // The error code chooses the message: 1 means Bluetooth is off, 2 means it is not
        // authorized, and any other code shows "no printer found". Placing default first does not
        // change which case matches.
        switch (errCode) {
            default:
                UIUtils.showConfirmDialog(this, title, getString(R.string.prompt_no_bluetooth_printer_found));
                break;
            case 1:
                UIUtils.showConfirmDialog(this, title, getString(R.string.prompt_bluetooth_powered_off));
                break;
            case 2:
                UIUtils.showConfirmDialog(this, title, getString(R.string.prompt_bluetooth_unauthorized));
                break;
        }
    }

    /**
     * Safe to call more than once: the null check makes repeat calls do nothing. release() is only
     * called on API 18 and up, but the field is set to null on every version.
     */
    private void releaseBTPrinterScanner() {
        if (m_BTPrinterScanner == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            m_BTPrinterScanner.release();
        }
        m_BTPrinterScanner = null;
    }

    /**
     * Maps a stored encoding constant to its label's string resource. Any value not listed,
     * including the default encoding, gets text_encoding_default.
     */
    private int getTextEncodingRsc(int textEncoding) {
        switch (textEncoding) {

            case PrinterSetting.TEXT_ENCODING_WEST_EUR_WIN:
                return R.string.text_encoding_west_eur_win;
            case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_WIN:
                return R.string.text_encoding_central_eur_win;
            case PrinterSetting.TEXT_ENCODING_CYRILLIC_WIN:
                return R.string.text_encoding_cyrillic_win;
            case PrinterSetting.TEXT_ENCODING_ARABIC_WIN:
                return R.string.text_encoding_arabic_win;
            case PrinterSetting.TEXT_ENCODING_BALTIC_WIN:
                return R.string.text_encoding_baltic_win;
            case PrinterSetting.TEXT_ENCODING_GREEK_WIN:
                return R.string.text_encoding_greek_win;
            case PrinterSetting.TEXT_ENCODING_HEBREW_WIN:
                return R.string.text_encoding_hebrew_win;
            case PrinterSetting.TEXT_ENCODING_VIET:
                return R.string.text_encoding_viet;
            case PrinterSetting.TEXT_ENCODING_THAI:
                return R.string.text_encoding_thai;
            case PrinterSetting.TEXT_ENCODING_KOR:
                return R.string.text_encoding_kor;
            case PrinterSetting.TEXT_ENCODING_JPN:
                return R.string.text_encoding_jpn;
            case PrinterSetting.TEXT_ENCODING_CHN_BIG5:
                return R.string.text_encoding_chn_big5;

            case PrinterSetting.TEXT_ENCODING_WEST_EUR_CP:
                return R.string.text_encoding_west_eur_cp;
            case PrinterSetting.TEXT_ENCODING_GREEK_CP:
                return R.string.text_encoding_greek_cp;
            case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_CP:
                return R.string.text_encoding_central_eur_cp;
            case PrinterSetting.TEXT_ENCODING_CYRILLIC_CP:
                return R.string.text_encoding_cyrillic_cp;
            case PrinterSetting.TEXT_ENCODING_HEBREW_CP:
                return R.string.text_encoding_hebrew_cp;
            case PrinterSetting.TEXT_ENCODING_ARABIC_CP:
                return R.string.text_encoding_arabic_cp;
            case PrinterSetting.TEXT_ENCODING_TURKISH_CP:
                return R.string.text_encoding_turkish_cp;
            case PrinterSetting.TEXT_ENCODING_NORDIC_CP:
                return R.string.text_encoding_nordic_cp;

            case PrinterSetting.TEXT_ENCODING_WEST_EUR_ISO:
                return R.string.text_encoding_west_eur_iso;
            case PrinterSetting.TEXT_ENCODING_LATIN_ISO:
                return R.string.text_encoding_latin_iso;
            case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_ISO:
                return R.string.text_encoding_central_eur_iso;
            case PrinterSetting.TEXT_ENCODING_CYRILLIC_ISO:
                return R.string.text_encoding_cyrillic_iso;
            case PrinterSetting.TEXT_ENCODING_BALTIC_ISO:
                return R.string.text_encoding_baltic_iso;
            case PrinterSetting.TEXT_ENCODING_GREEK_ISO:
                return R.string.text_encoding_greek_iso;
            case PrinterSetting.TEXT_ENCODING_HEBREW_ISO:
                return R.string.text_encoding_hebrew_iso;
            case PrinterSetting.TEXT_ENCODING_TURKISH_ISO:
                return R.string.text_encoding_turkish_iso;
            case PrinterSetting.TEXT_ENCODING_ARABIC_ISO:
                return R.string.text_encoding_arabic_iso;
            case PrinterSetting.TEXT_ENCODING_NORDIC_ISO:
                return R.string.text_encoding_nordic_iso;
        }
        return R.string.text_encoding_default;
    }
}

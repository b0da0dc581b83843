/*
 * Imports and exports the app's settings as a single file through the system file picker. A button
 * press passes an expiry check, shows the loading dialog and launches a picker. The chosen Uri
 * comes back through onActivityResultCallback, which does the file work on a new thread and then
 * returns to the UI thread to hide the loading dialog and report the outcome. Export gathers five
 * config stores into one JSON object keyed by section and encodes it with XOR_KEY; import decodes
 * with the same key and hands each section it finds back to its store.
 */
package com.selnetra.feature.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.ConfigFileUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.config.DisplayConfigStore;
import com.selnetra.data.local.config.FunctionConfigStore;
import com.selnetra.data.local.config.ItemConfigStore;
import com.selnetra.data.local.config.PrinterConfigStore;
import com.selnetra.data.local.config.SpecConfigStore;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定-資料管理
 */
public class SettingDataManagementActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResultCallback which picker has returned.
     */
    private static final int REQUEST_IMPORT_FILE = 2001;
    private static final int REQUEST_EXPORT_FILE = 2002;
    /**
     * The same key goes to both decodeConfig and encodeConfig, so a file exported here is read
     * back with the key it was written with.
     */
    private static final byte[] XOR_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static final String CONFIG_FILE_NAME = "configFile.data";
    /**
     * Top-level JSON keys, one per config store. readConfigJson and saveConfigJson share these
     * constants, so an exported file keeps the names an import looks for.
     */
    private static final String KEY_FUNCTION_CONFIG = "functionConfig";
    private static final String KEY_DISPLAY_CONFIG = "displayConfig";
    private static final String KEY_PRINTER_CONFIG = "printerConfig";
    private static final String KEY_ITEM_CONFIG = "itemConfig";
    private static final String KEY_SPEC_CONFIG = "specConfig";

    /**
     * Created once in initView, then shown before each picker opens and dismissed when the round
     * trip ends.
     */
    private Dialog m_DialogLoading;

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as the picker being closed, skips to the hideLoadingDialog call
        // at the end.
        if (resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            if (requestCode == REQUEST_IMPORT_FILE) {
                // The loading dialog stays up behind this confirmation. It is hidden only when the
                // import thread finishes or the user picks cancel.
                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingDataManagementActivity.this);
                builder.setTitle(getResources().getString(R.string.setting_data_import_config_file));
                builder.setMessage(getResources().getString(R.string.prompt_config_import));
                // Reading, decoding and the store writes run off the UI thread, and results are
                // posted back with runOnUiThread. DishInfoManager is reloaded only after a
                // successful import.
                builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog_ins, which) -> new Thread(() -> {
                    boolean success = importConfigFile(fileUri);
                    runOnUiThread(() -> {
                        hideLoadingDialog();
                        if (success) {
                            DishInfoManager.getInstance().reload();
                            UIUtils.showToast(SettingDataManagementActivity.this, R.string.prompt_import_file_success);
                        } else {
                            onImportFileFailure();
                        }
                    });
                }).start());
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog_ins, which) -> hideLoadingDialog());
                UIUtils.decorateAlertDialog(builder.show(), true);
                return;
            } else if (requestCode == REQUEST_EXPORT_FILE) {
                // Export builds the JSON and writes the Uri on a background thread too, without a
                // confirmation step.
                new Thread(() -> {
                    boolean success = exportConfigFile(fileUri);
                    runOnUiThread(() -> {
                        hideLoadingDialog();
                        if (success) {
                            UIUtils.showToast(this, R.string.prompt_export_file_success);
                        } else {
                            onExportFileFailure();
                        }
                    });
                }).start();
                return;
            }
        }
        // Reached for non-OK results and for request codes other than the two above.
        hideLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_data_management);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        m_DialogLoading = UIUtils.createLoadingDialog(this);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));
        findViewById(R.id.btn_import_config_file).setOnClickListener(v -> {
            AppInfoManager mgr = AppInfoManager.getInstance();
            // Outside test mode, an expired account is handed to checkExpiryDate together with
            // importConfigFile as a method reference. Otherwise the picker opens at once.
            if (!mgr.isTestMode() && CommonUtils.isAccountExpired())
                EasyOrder.getInstance().checkExpiryDate(this, this::importConfigFile);
            else
                importConfigFile();
        });
        findViewById(R.id.btn_export_config_file).setOnClickListener(v -> {
            AppInfoManager mgr = AppInfoManager.getInstance();
            if (!mgr.isTestMode() && CommonUtils.isAccountExpired())
                EasyOrder.getInstance().checkExpiryDate(this, this::exportConfigFile);
            else
                exportConfigFile();
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }
        super.didInitializeView();
    }

    /**
     * The loading dialog is shown before the chooser so it covers the whole pick-and-import round
     * trip. The result is delivered to this activity's onActivityResultCallback with
     * REQUEST_IMPORT_FILE.
     */
    private void importConfigFile() {
        showLoadingDialog();

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_IMPORT_FILE, this);
    }

    /**
     * Returns false both when decodeConfig yields null and when reading throws IOException, so
     * onImportFileFailure covers both cases. Any decoded object that reaches saveConfigJson counts
     * as success.
     */
    private boolean importConfigFile(Uri fileUri) {
        try {
            byte content[] = FileUtils.readBytesFromUri(this, fileUri);
            JSONObject jsonObj = ConfigFileUtils.decodeConfig(content, XOR_KEY);
            if (jsonObj == null) return false;
            saveConfigJson(jsonObj);
            return true;
        } catch (IOException e) {
            Log.e("Read file error", e.getMessage());
            ErrorLogManager.logSystemError(e.getMessage());
        }
        return false;
    }

    private void exportConfigFile() {
        // ACTION_CREATE_DOCUMENT used below needs KitKat. Older devices get a toast, and no
        // loading dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            UIUtils.showToast(this, R.string.prompt_android_version_too_low);
            return;
        }

        showLoadingDialog();

        // Asks the system to create a new openable document with CONFIG_FILE_NAME filled in as its
        // name. The chosen Uri returns with REQUEST_EXPORT_FILE.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, CONFIG_FILE_NAME);
        startActivityForResult(intent, REQUEST_EXPORT_FILE, this);
    }

    /**
     * Returns false if the JSON could not be built or if writeBytesToUri reports failure; either
     * leads to onExportFileFailure.
     */
    private boolean exportConfigFile(Uri fileUri) {
        JSONObject json = readConfigJson();
        if (json == null) return false;
        byte content[] = ConfigFileUtils.encodeConfig(json, XOR_KEY);
        return FileUtils.writeBytesToUri(this, fileUri, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the other setting screens: blocked without an SD card, otherwise
        // result code 30, finish and slide animation.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            setResult(30);
            this.finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Sections missing from the file are skipped, so those stores keep their current values;
     * sections that are present are saved in the order function, display, printer, item, spec.
     * Example: a file holding only displayConfig and specConfig changes just those two stores. A
     * present key whose value is not a JSON object reaches saveFromJson as null, because that is
     * what optJSONObject returns.
     */
    private void saveConfigJson(JSONObject json) {
        if (json.has(KEY_FUNCTION_CONFIG)) {
            new FunctionConfigStore().saveFromJson(json.optJSONObject(KEY_FUNCTION_CONFIG));
        }
        if (json.has(KEY_DISPLAY_CONFIG)) {
            new DisplayConfigStore().saveFromJson(json.optJSONObject(KEY_DISPLAY_CONFIG));
        }
        if (json.has(KEY_PRINTER_CONFIG)) {
            new PrinterConfigStore().saveFromJson(json.optJSONObject(KEY_PRINTER_CONFIG));
        }
        if (json.has(KEY_ITEM_CONFIG)) {
            new ItemConfigStore().saveFromJson(json.optJSONObject(KEY_ITEM_CONFIG));
        }
        if (json.has(KEY_SPEC_CONFIG)) {
            new SpecConfigStore().saveFromJson(json.optJSONObject(KEY_SPEC_CONFIG));
        }
    }

    /**
     * A JSONException on any section discards the whole object and returns null, so export writes
     * nothing rather than a partial file.
     */
    private JSONObject readConfigJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_FUNCTION_CONFIG, new FunctionConfigStore().readToJson());
            jsonObj.put(KEY_DISPLAY_CONFIG, new DisplayConfigStore().readToJson());
            jsonObj.put(KEY_PRINTER_CONFIG, new PrinterConfigStore().readToJson());
            jsonObj.put(KEY_ITEM_CONFIG, new ItemConfigStore().readToJson());
            jsonObj.put(KEY_SPEC_CONFIG, new SpecConfigStore().readToJson());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
            return null;
        }
        return jsonObj;
    }

    /**
     * Export failure is reported in a confirm dialog titled with the export action's name;
     * onImportFileFailure below does the same for import.
     */
    private void onExportFileFailure() {
        UIUtils.showConfirmDialog(this,
                getString(R.string.setting_data_export_config_file),
                getString(R.string.prompt_export_file_failure));
    }

    private void onImportFileFailure() {
        UIUtils.showConfirmDialog(this,
                getString(R.string.setting_data_import_config_file),
                getString(R.string.prompt_import_file_failure));
    }

    /**
     * Shown and dismissed through DialogManager, which import and export use as a pair around each
     * picker round trip.
     */
    private void showLoadingDialog() {
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }
}

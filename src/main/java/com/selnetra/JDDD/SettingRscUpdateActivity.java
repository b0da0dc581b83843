/*
 * Settings screen for resource updates: the user switches local update on or off, shares packaged
 * resources from this device as a file server, sets the file server IP, toggles auto sync of item
 * config and starts config sync requests. Every setting is stored through CommonUtils, read back
 * in initView and written when the user taps a toggle. Groups of m_ButtonBlock* buttons are shown
 * or hidden together to follow those settings. Each sync runs as confirm dialog, then loading
 * dialog, then request, and ends in onSyncSuccess or onSyncFailure, which close the loading
 * dialog. Leaving compares the settings with a snapshot taken at start and deletes the temporary
 * download file if they changed.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.http.request.SyncConfigAllRequest;
import com.selnetra.http.request.SyncConfigDisplayRequest;
import com.selnetra.http.request.SyncConfigFunctionRequest;
import com.selnetra.http.request.SyncConfigItemRequest;
import com.selnetra.http.request.SyncConfigPrinterRequest;
import com.selnetra.http.request.SyncConfigRequest;
import com.selnetra.http.request.SyncConfigSpecRequest;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.Objects;

public class SettingRscUpdateActivity extends JDDDActivity implements View.OnClickListener, SyncConfigRequest.SyncConfigListener {
    /**
     * Local update flag as stored when the screen opened; onBackPressed compares it with the
     * current value to see whether it changed during this visit.
     */
    private boolean m_IsLocalUpdateEnabled;
    /**
     * File server IP as stored when the screen opened; it is compared with Objects.equals, so a
     * null snapshot or current value is handled.
     */
    private String m_FileServerIP;
    private ToggleButton m_ToggleButtonLocalUpdate;
    private ToggleButton m_ToggleButtonAutoSyncItemConfig;
    private ToggleButton m_ToggleButtonFileServer;
    private TextView m_TextViewFileServerState;
    private Button m_ButtonBlockLocalUpdate;
    private Button m_ButtonBlockAutoSyncConfigItem;
    private Button m_ButtonBlockServerIP;
    private Button m_ButtonBlockSyncConfigDisplay;
    private Button m_ButtonBlockSyncConfigFunction;
    private Button m_ButtonBlockSyncConfigItem;
    private Button m_ButtonBlockSyncConfigSpec;
    private Button m_ButtonBlockSyncConfigPrinter;
    private Button m_ButtonBlockSyncConfigAll;
    /**
     * One loading dialog shared by resource packaging and config sync; it is built on demand and
     * set back to null on hide, so the next show builds a new one with its own message.
     */
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_rsc_update);

        initView();
    }

    private void initView() {
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        m_IsLocalUpdateEnabled = CommonUtils.isLocalUpdateEnabled();
        m_FileServerIP = CommonUtils.getFileServerIP();

        findViewById(R.id.btn_back).setOnClickListener(this);

        m_ToggleButtonLocalUpdate = findViewById(R.id.tBtn_local_update);
        m_ToggleButtonAutoSyncItemConfig = findViewById(R.id.tBtn_auto_sync_item_config);
        m_ToggleButtonFileServer = findViewById(R.id.tBtn_file_server);
        m_TextViewFileServerState = findViewById(R.id.tv_file_server_state);

        // Reads the same stored flag as m_IsLocalUpdateEnabled, so both hold the same value here.
        boolean isUpdateEnabled = CommonUtils.isLocalUpdateEnabled();
        m_ButtonBlockLocalUpdate = findViewById(R.id.btn_block_local_update);
        m_ButtonBlockServerIP = findViewById(R.id.btn_block_server_ip_settings);
        m_ButtonBlockAutoSyncConfigItem = findViewById(R.id.btn_block_auto_sync_config_item);
        m_ButtonBlockSyncConfigDisplay = findViewById(R.id.btn_block_sync_config_display);
        m_ButtonBlockSyncConfigFunction = findViewById(R.id.btn_block_sync_config_function);
        m_ButtonBlockSyncConfigItem = findViewById(R.id.btn_block_sync_config_item);
        m_ButtonBlockSyncConfigSpec = findViewById(R.id.btn_block_sync_config_spec);
        m_ButtonBlockSyncConfigPrinter = findViewById(R.id.btn_block_sync_config_printer);
        m_ButtonBlockSyncConfigAll = findViewById(R.id.btn_block_sync_config_all);
        // Local update on hides the six sync-config block buttons (INVISIBLE); local update off
        // shows them (VISIBLE).
        if (isUpdateEnabled) {
            m_ToggleButtonLocalUpdate.setChecked(true);
            setLocalUpdateVisibility(View.INVISIBLE);
        }
        else {
            m_ToggleButtonLocalUpdate.setChecked(false);
            setLocalUpdateVisibility(View.VISIBLE);
        }
        // Only user taps count; programmatic setChecked calls are ignored
        m_ToggleButtonLocalUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    CommonUtils.setLocalUpdateEnabled(true);
                    setLocalUpdateVisibility(View.INVISIBLE);
                } else {
                    CommonUtils.setLocalUpdateEnabled(false);
                    setLocalUpdateVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_server_ip_settings).setOnClickListener(this);
        updateServerIPState();

        // A missing "fromSettings" extra defaults to true, so both sections stay visible unless
        // the caller passes false. INVISIBLE hides them but keeps their space in the layout.
        boolean fromSettings = getIntent().getBooleanExtra("fromSettings", true);
        View layoutFileServer = findViewById(R.id.layout_file_server);
        View layoutSyncConfig = findViewById(R.id.layout_sync_config);
        if (fromSettings) {
            layoutFileServer.setVisibility(View.VISIBLE);
            layoutSyncConfig.setVisibility(View.VISIBLE);
        } else {
            layoutFileServer.setVisibility(View.INVISIBLE);
            layoutSyncConfig.setVisibility(View.INVISIBLE);
        }
        // Applies the stored file-server state before the listener below is attached, so this
        // setChecked runs no listener logic.
        onFileServerEnabled(CommonUtils.isLocalFileServerEnabled());
        m_ToggleButtonFileServer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    // Enabling is refused while any image download is still running, and the
                    // toggle is put back to off.
                    if (ImageDownloadManager.getInstance().getDownloadingFileCount() > 0) {
                        UIUtils.showToast(SettingRscUpdateActivity.this, R.string.prompt_unfinished_download);
                        m_ToggleButtonFileServer.setChecked(false);
                        return;
                    }
                    showLoadingDialog(getString(R.string.prompt_packaging_files));
                    // Packaging runs on a worker thread; the result is posted back with
                    // runOnUiThread because the dialog, the views and the server start are handled
                    // on the UI thread.
                    new Thread(() -> {
                        final boolean isSuccess = FileUtils.packageResource();
                        runOnUiThread(() -> {
                            hideLoadingDialog();
                            if (isSuccess) {
                                // The enabled flag is stored only after packaging succeeds;
                                // onFileServerEnabled(true) also forces local update off before
                                // the server starts.
                                CommonUtils.setLocalFileServerEnabled(true);
                                onFileServerEnabled(true);
                                ServerManager.getInstance().startServer();
                            } else {
                                onFailPackageResource();
                            }
                        });
                    }).start();
                } else {
                    // Disabling stops the server and then starts it again only if the separate
                    // local-server flag is on, so that server keeps running without the file
                    // share; packaged files are cleared last.
                    CommonUtils.setLocalFileServerEnabled(false);
                    onFileServerEnabled(false);

                    ServerManager.getInstance().stopServer();
                    if (CommonUtils.isLocalServerEnabled()) {
                        ServerManager.getInstance().startServer();
                    }

                    FileUtils.clearUpAfterUpdate();
                }
            }
        });

        // Each tap builds a new request with this activity as both context and listener; nothing
        // is sent until the user confirms in showConfirmSyncConfigDialog.
        findViewById(R.id.btn_sync_config_display).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigDisplayRequest(this,this)));
        findViewById(R.id.btn_sync_config_function).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigFunctionRequest(this,this)));
        findViewById(R.id.btn_sync_config_item).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigItemRequest(this,this)));
        findViewById(R.id.btn_sync_config_spec).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigSpecRequest(this,this)));
        findViewById(R.id.btn_sync_config_printer).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigPrinterRequest(this,this)));
        findViewById(R.id.btn_sync_config_all).setOnClickListener(v -> showConfirmSyncConfigDialog(new SyncConfigAllRequest(this,this)));

        // The stored state is applied before the listener is attached, so it is not written back.
        m_ToggleButtonAutoSyncItemConfig.setChecked(CommonUtils.isAutoSyncItemConfigEnabled());
        m_ToggleButtonAutoSyncItemConfig.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setAutoSyncItemConfigEnabled(isChecked);
            }
        });

        // Tapping the title scrolls the settings back to the top.
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked without an SD card; the user stays on the screen after the toast.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // If local update or auto sync is on, an IP is required: with local update on and an empty
        // IP the toast shows and the screen stays open.
        if ((CommonUtils.isLocalUpdateEnabled() || CommonUtils.isAutoSyncItemConfigEnabled())
                && StrUtils.isEmptyStr(CommonUtils.getFileServerIP())) {
            UIUtils.showToast(this, R.string.prompt_invalid_file_server_ip_address);
            return;
        }

        // A change to either the local update flag or the IP since opening, for example the IP
        // edited from one address to another, deletes the temporary download file.
        boolean isUpdateStateChanged = m_IsLocalUpdateEnabled != CommonUtils.isLocalUpdateEnabled();
        boolean isServerIPChanged = !Objects.equals(m_FileServerIP, CommonUtils.getFileServerIP());
        if (isUpdateStateChanged || isServerIPChanged) {
            DownloadUtils.deleteTempDownloadFile();
        }

        // Returns result code 31 to the caller before closing with a slide-out animation.
        setResult(31);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_server_ip_settings) {
            showInputIpDialog();
        }
    }

    /**
     * Empty input is rejected with a toast and nothing is stored; any non-empty text is stored as
     * entered and the label is refreshed.
     */
    private void showInputIpDialog() {
        final IPInputDialog dialog = new IPInputDialog(this, getString(R.string.input_ip));
        dialog.setOKListener((dialogInterface, which) -> {
            String inputContent = dialog.getInputContent();
            if (StrUtils.isEmptyStr(inputContent)) {
                UIUtils.showToast(SettingRscUpdateActivity.this, getResources().getString(R.string.ip_input_err));
                return;
            }
            CommonUtils.setFileServerIP(inputContent);
            updateServerIPState();
        });
        dialog.show();
    }

    /**
     * Shows the stored IP, or a placeholder text when none is set.
     */
    private void updateServerIPState() {
        TextView serverIpView = findViewById(R.id.tv_server_ip);
        String serverIP = CommonUtils.getFileServerIP();
        if (StrUtils.isEmptyStr(serverIP)) {
            serverIpView.setText(getString(R.string.setting_no_server_ip));
        } else {
            serverIpView.setText(serverIP);
        }
    }

    /**
     * Shows the failure dialog and resets the file-server UI to off; the stored file-server flag
     * is left unchanged here.
     */
    private void onFailPackageResource() {
        UIUtils.showConfirmDialog(this, getResources().getString(R.string.prompt_zip_failure));
        onFileServerEnabled(false);
    }

    /**
     * Enabled: stores local update as off, unchecks the local-update and auto-sync toggles and
     * shows the sync-config blocks plus the three file-server-related blocks. Disabled: hides
     * those three blocks, and hides the sync-config blocks only when local update is stored as on.
     */
    private void onFileServerEnabled(boolean enabled) {
        m_ToggleButtonFileServer.setChecked(enabled);
        int visibility;
        if (enabled) {
            CommonUtils.setLocalUpdateEnabled(false);
            m_ToggleButtonLocalUpdate.setChecked(false);
            m_ToggleButtonAutoSyncItemConfig.setChecked(false);
            visibility = View.VISIBLE;
            setLocalUpdateVisibility(visibility);
            m_TextViewFileServerState.setText(getString(R.string.on));
        } else {
            visibility = View.INVISIBLE;
            m_ButtonBlockLocalUpdate.setVisibility(visibility);
            if (CommonUtils.isLocalUpdateEnabled()) {
                setLocalUpdateVisibility(visibility);
            }
            m_TextViewFileServerState.setText(getString(R.string.off));
        }
        // The local-update, server-IP and auto-sync block buttons always share the visibility
        // chosen above.
        m_ButtonBlockLocalUpdate.setVisibility(visibility);
        m_ButtonBlockServerIP.setVisibility(visibility);
        m_ButtonBlockAutoSyncConfigItem.setVisibility(visibility);
    }

    /**
     * Applies one visibility to all six sync-config block buttons.
     */
    private void setLocalUpdateVisibility(int newVisibility) {
        m_ButtonBlockSyncConfigDisplay.setVisibility(newVisibility);
        m_ButtonBlockSyncConfigFunction.setVisibility(newVisibility);
        m_ButtonBlockSyncConfigItem.setVisibility(newVisibility);
        m_ButtonBlockSyncConfigSpec.setVisibility(newVisibility);
        m_ButtonBlockSyncConfigPrinter.setVisibility(newVisibility);
        m_ButtonBlockSyncConfigAll.setVisibility(newVisibility);
    }

    /**
     * An existing dialog is reused as is, so msg only takes effect when a new dialog is created.
     */
    private void showLoadingDialog(String msg) {
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this, msg);
        }
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        // The reference is dropped so the next showLoadingDialog creates a dialog with its own
        // message.
        DialogManager.dismiss(m_DialogLoading);
        m_DialogLoading = null;
    }

    @Override
    public void onSyncSuccess(SyncConfigRequest configRequest) {
        hideLoadingDialog();
        UIUtils.showConfirmDialog(this, getResources().getString(R.string.prompt_sync_succeeded));

        // The check is by exact class: display, item, spec and all syncs reload dish info, while
        // function and printer syncs do not.
        Class<?> requestClass = configRequest.getClass();
        if (requestClass == SyncConfigDisplayRequest.class
                || requestClass == SyncConfigItemRequest.class
                || requestClass == SyncConfigSpecRequest.class
                || requestClass == SyncConfigAllRequest.class) {
            DishInfoManager.getInstance().reload();
        }
    }

    @Override
    public void onSyncFailure(SyncConfigRequest configRequest, String err) {
        hideLoadingDialog();
        UIUtils.showConfirmDialog(this, configRequest.getName(), err);
    }

    private void showConfirmSyncConfigDialog(SyncConfigRequest configRequest) {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setTitle(configRequest.getName());
        builder.setMessage(getResources().getString(R.string.prompt_config_sync));
        // Confirm shows the loading dialog before sending, so the sync callback always finds a
        // dialog to close; Cancel simply drops the request.
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            showLoadingDialog(getString(R.string.synchronizing));
            configRequest.requestSyncConfig();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }
}

/*
 * A settings screen for local resource updates, a local file server, config sync, media file sync
 * and file-server discovery. onCreate reads the saved settings with initData and then wires every
 * control in initView. Each toggle listener writes to CommonUtils only when the user pressed it,
 * so state pushed in code with setChecked is never saved twice. Long jobs show the one shared
 * m_DialogLoading, and the listener callbacks (sync, media download, server list) close it.
 * onBackPressed compares the values saved by initData with the current settings to decide whether
 * the temporary download file must be deleted.
 */
package com.selnetra.feature.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.http.request.FetchServerListRequest;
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
import com.selnetra.manager.MediaDownloadManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.common.WebViewActivity;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SettingRscUpdateActivity extends JDDDActivity implements View.OnClickListener,
        SyncConfigRequest.SyncConfigListener, MediaDownloadManager.MediaDownloadListener,
        FetchServerListRequest.FetchServerListListener {

    /**
     * Local-update setting as it was when the screen opened; onBackPressed compares it with the
     * current value.
     */
    private boolean m_IsLocalUpdateEnabled;
    /**
     * File server IP as it was when the screen opened; a change deletes the temporary download
     * file on leaving.
     */
    private String m_FileServerIP;
    /**
     * The one loading dialog shared by packaging, sync, search and media download; it is null
     * whenever it is not shown.
     */
    private Dialog m_DialogLoading;

    private ToggleButton m_ToggleButtonLocalUpdate;
    private ToggleButton m_ToggleButtonAutoSyncItemConfig;
    private ToggleButton m_ToggleButtonFileServer;

    private TextView m_TextViewFileServerState;

    private Button m_ButtonBlockLocalUpdate;
    private Button m_ButtonBlockSearchServer;
    private Button m_ButtonBlockServerIP;

    private Button m_ButtonBlockAutoSyncConfigItem;
    private Button m_ButtonBlockSyncConfigDisplay;
    private Button m_ButtonBlockSyncConfigFunction;
    private Button m_ButtonBlockSyncConfigItem;
    private Button m_ButtonBlockSyncConfigSpec;
    private Button m_ButtonBlockSyncConfigPrinter;
    private Button m_ButtonBlockSyncConfigAll;

    private Button m_ButtonBlockSyncMediaFiles;
    private Button m_ButtonBlockKeepLocalFiles;

    /**
     * File total from onDownloadStart, used as the denominator in the progress message.
     */
    private int m_TotalFileCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_rsc_update);
        // initData must run before initView so that the snapshot holds the values from before any
        // toggle in the view can change them.
        initData();
        initView();
    }

    private void initData() {
        // Snapshot taken once and never refreshed, so onBackPressed sees every change made on this
        // screen.
        m_IsLocalUpdateEnabled = CommonUtils.isLocalUpdateEnabled();
        m_FileServerIP = CommonUtils.getFileServerIP();
    }

    private void initView() {
        ScrollView sv_setting = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(sv_setting);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_support).setOnClickListener(this);

        m_ToggleButtonLocalUpdate = (ToggleButton) findViewById(R.id.tBtn_local_update);
        m_ToggleButtonAutoSyncItemConfig = (ToggleButton) findViewById(R.id.tBtn_auto_sync_item_config);
        m_ToggleButtonFileServer = (ToggleButton) findViewById(R.id.tBtn_file_server);

        m_TextViewFileServerState = (TextView) findViewById(R.id.tv_file_server_state);

        boolean localUpdateEnabled = CommonUtils.isLocalUpdateEnabled();
        m_ButtonBlockLocalUpdate = (Button) findViewById(R.id.btn_block_local_update);
        m_ButtonBlockSearchServer = (Button) findViewById(R.id.btn_block_search_server);
        m_ButtonBlockServerIP = (Button) findViewById(R.id.btn_block_server_ip_settings);

        m_ButtonBlockAutoSyncConfigItem = (Button) findViewById(R.id.btn_block_auto_sync_config_item);
        m_ButtonBlockSyncConfigDisplay = (Button) findViewById(R.id.btn_block_sync_config_display);
        m_ButtonBlockSyncConfigFunction = (Button) findViewById(R.id.btn_block_sync_config_function);
        m_ButtonBlockSyncConfigItem = (Button) findViewById(R.id.btn_block_sync_config_item);
        m_ButtonBlockSyncConfigSpec = (Button) findViewById(R.id.btn_block_sync_config_spec);
        m_ButtonBlockSyncConfigPrinter = (Button) findViewById(R.id.btn_block_sync_config_printer);
        m_ButtonBlockSyncConfigAll = (Button) findViewById(R.id.btn_block_sync_config_all);
        m_ButtonBlockSyncMediaFiles = (Button) findViewById(R.id.btn_block_sync_media_file);
        m_ButtonBlockKeepLocalFiles = (Button) findViewById(R.id.btn_block_sync_keep_local_file);

        // Local update on hides the sync block buttons and off shows them; the toggle listener
        // below keeps this same mapping.
        if (localUpdateEnabled) {
            m_ToggleButtonLocalUpdate.setChecked(true);
            setLocalUpdateVisibility(View.INVISIBLE);
        } else {
            m_ToggleButtonLocalUpdate.setChecked(false);
            setLocalUpdateVisibility(View.VISIBLE);
        }

        m_ToggleButtonLocalUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is false when setChecked is called from code (as in onFileServerEnabled),
            // so only a real tap saves the setting.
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

        boolean isHot = DownloadUtils.isAccountActive();
        // The server search row is shown only while the account is active; otherwise it is removed
        // from the layout.
        findViewById(R.id.layout_search_server).setVisibility(isHot ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_search_server).setOnClickListener(this);
        findViewById(R.id.btn_server_ip_settings).setOnClickListener(this);

        updateServerIPState();

        // A missing extra counts as true, so an Intent without it gets the file-server and sync
        // sections, not the support section.
        boolean fromSettings = getIntent().getBooleanExtra("fromSettings", true);
        View fileServerLayout = findViewById(R.id.layout_file_server);
        View syncConfigLayout = findViewById(R.id.layout_sync_config);
        View supportLayout = findViewById(R.id.layout_support);
        if (fromSettings) {
            fileServerLayout.setVisibility(View.VISIBLE);
            syncConfigLayout.setVisibility(View.VISIBLE);
            supportLayout.setVisibility(View.GONE);
        } else {
            fileServerLayout.setVisibility(View.GONE);
            syncConfigLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.VISIBLE);
        }

        final boolean currentEnabled = CommonUtils.isLocalFileServerEnabled();
        // Applies the saved file-server state before the listener is attached, so this first
        // setChecked can't trigger it.
        onFileServerEnabled(currentEnabled);
        m_ToggleButtonFileServer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    // Refuses to package while image downloads are still running, and flips the
                    // toggle back, which the isPressed check then ignores.
                    if (ImageDownloadManager.getInstance().getDownloadingFileCount() > 0) {
                        UIUtils.showToast(this, R.string.prompt_unfinished_download);
                        m_ToggleButtonFileServer.setChecked(false);
                        return;
                    }

                    showLoadingDialog(getString(R.string.prompt_packaging_files));
                    // Packaging runs off the UI thread; its result is applied on the UI thread,
                    // where the setting is saved and the server started only on success.
                    new Thread(() -> {
                        final boolean result = FileUtils.packageResource();
                        runOnUiThread(() -> {
                            hideLoadingDialog();
                            if (result) {
                                CommonUtils.setLocalFileServerEnabled(true);

                                onFileServerEnabled(true);
                                ServerManager.getInstance().startServer();
                            } else {
                                // On failure the setting is never saved, and onFailPackageResource
                                // resets the toggle and the block buttons.
                                onFailPackageResource();
                            }
                        });
                    }).start();
                } else {
                    // Turning off saves first, then resets the UI, stops the server and clears the
                    // files left by packaging.
                    CommonUtils.setLocalFileServerEnabled(false);

                    onFileServerEnabled(false);
                    ServerManager.getInstance().safeStopServer();
                    FileUtils.clearUpAfterUpdate();
                }
            }
        });

        // Each sync button builds its own request type with this activity as both context and
        // listener, and confirms before it runs.
        findViewById(R.id.btn_sync_config_display).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigDisplayRequest(this, this));
        });
        findViewById(R.id.btn_sync_config_function).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigFunctionRequest(this, this));
        });
        findViewById(R.id.btn_sync_config_item).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigItemRequest(this, this));
        });
        findViewById(R.id.btn_sync_config_spec).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigSpecRequest(this, this));
        });
        findViewById(R.id.btn_sync_config_printer).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigPrinterRequest(this, this));
        });
        findViewById(R.id.btn_sync_config_all).setOnClickListener(v -> {
            showConfirmSyncConfigDialog(new SyncConfigAllRequest(this, this));
        });

        // Starts from the saved value; the listener below writes only user taps, because
        // onFileServerEnabled also changes this toggle.
        m_ToggleButtonAutoSyncItemConfig.setChecked(CommonUtils.isAutoSyncItemConfigEnabled());
        m_ToggleButtonAutoSyncItemConfig.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setAutoSyncItemConfigEnabled(isChecked);
            }
        });

        findViewById(R.id.btn_sync_media_file).setOnClickListener(view ->
                showConfirmSyncMediaFileDialog());

        ToggleButton keepLocalfiles = (ToggleButton) findViewById(R.id.tBtn_sync_keep_local_file);
        keepLocalfiles.setChecked(CommonUtils.isKeepLocalFiles());
        // Saved only on a user tap; onDownloadSuccess reads this setting to decide whether to
        // delete unlisted media files.
        keepLocalfiles.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (compoundButton.isPressed()) {
                CommonUtils.setKeepLocalFiles(isChecked);
            }
        });

        // Tapping the title scrolls the settings list back to the top.
        findViewById(R.id.tv_setting_title).setOnClickListener(view -> sv_setting.smoothScrollTo(0, 0));

        // Window-size fitting runs only while the base class flag says the view isn't initialized
        // yet; didInitializeView follows.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }

        super.didInitializeView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops the media manager's listener reference to this activity, so callbacks stop
        // reaching a destroyed screen.
        MediaDownloadManager.getInstance().setListener(null);
        super.onDestroy();
    }

    //override the function of backKey
    @Override
    public void onBackPressed() {
        // Leaving is blocked without an SD card, and each guard returns before finish, so the user
        // stays on the screen.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // Local update or item auto-sync needs a file server IP; with either on and the IP empty,
        // the screen can't be left.
        if ((CommonUtils.isLocalUpdateEnabled() || CommonUtils.isAutoSyncItemConfigEnabled())
                && StrUtils.isEmptyStr(CommonUtils.getFileServerIP())) {
            UIUtils.showToast(this, R.string.prompt_invalid_file_server_ip_address);
            return;
        }

        // If the local-update setting or the IP changed since initData, the temporary download
        // file is deleted; Objects.equals handles a null IP.
        if (m_IsLocalUpdateEnabled != CommonUtils.isLocalUpdateEnabled()
                || !Objects.equals(m_FileServerIP, CommonUtils.getFileServerIP())) {
            DownloadUtils.deleteTempDownloadFile();
        }

        // Returns a fixed result code whatever changed, then slides out to the right.
        setResult(ConstantsValue.CODE_SETTING_RSC_UPDATE);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // The IDs differ, so at most one branch runs for any click even though the later checks
        // are separate ifs.
        if (v.getId() == R.id.btn_back){
            onBackPressed();
        }
        else if(v.getId() == R.id.btn_server_ip_settings){
            showInputIpDialog();
        }

        if (v.getId() == R.id.btn_search_server) {
            searchServer();
        }

        if (v.getId() == R.id.btn_support) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", getResources().getString(R.string.support_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    private void searchServer() {
        // The loading dialog stays up until onFetchServerListSuccess or onFetchServerListFailure
        // closes it.
        showLoadingDialog(getString(R.string.prompt_search_servers));
        new FetchServerListRequest(this, this, 2).start();
    }

    private void showInputIpDialog(){
        IPInputDialog inputDialog = new IPInputDialog(this, getString(R.string.input_ip));

        inputDialog.setOKListener((dialog, which) -> {
            String fileServerIP = inputDialog.getInputContent();
            // An empty entry only shows a toast, and the saved IP stays unchanged.
            if (StrUtils.isEmptyStr(fileServerIP)) {
                UIUtils.showToast(this, getResources().getString(R.string.ip_input_err));
            } else {
                updateFileSeverIP(fileServerIP);
            }
        });

        inputDialog.show();
    }

    /**
     * Saves the IP and then redraws its label; both the manual input and the search result come
     * through here.
     */
    private void updateFileSeverIP(String fileServerIP) {
        CommonUtils.setFileServerIP(fileServerIP);
        updateServerIPState();
    }

    private void updateServerIPState() {
        TextView tv_server_ip = (TextView) findViewById(R.id.tv_server_ip);
        String server_ip = CommonUtils.getFileServerIP();
        // An empty saved IP shows a placeholder text instead of a blank label.
        if (StrUtils.isEmptyStr(server_ip)) {
            tv_server_ip.setText(getString(R.string.setting_no_server_ip));
        } else {
            tv_server_ip.setText(server_ip);
        }
    }

    private void onFailPackageResource(){
        UIUtils.showConfirmDialog(this, getResources().getString(R.string.prompt_zip_failure));
        // Passes false to reset the toggle and the block buttons after a failed packaging.
        onFileServerEnabled(false);
    }

    /**
     * Turning the file server on also turns local update and item-config auto-sync off, and both
     * choices are saved here. The toggles are changed with setChecked, which fails the isPressed()
     * checks in their listeners, so their listeners write nothing.
     */
    private void onFileServerEnabled(boolean enabled) {
        m_ToggleButtonFileServer.setChecked(enabled);
        int visibility = enabled ? View.VISIBLE : View.INVISIBLE;
        if (enabled) {
            CommonUtils.setLocalUpdateEnabled(false);
            m_ToggleButtonLocalUpdate.setChecked(false);
            CommonUtils.setAutoSyncItemConfigEnabled(false);
            m_ToggleButtonAutoSyncItemConfig.setChecked(false);
            setLocalUpdateVisibility(View.VISIBLE);
            m_TextViewFileServerState.setText(getString(R.string.on));
        } else {
            m_ButtonBlockLocalUpdate.setVisibility(View.INVISIBLE);
            // With the server off, the sync block buttons are hidden again only if local update is
            // still on; otherwise they keep their current visibility.
            if (CommonUtils.isLocalUpdateEnabled()) {
                setLocalUpdateVisibility(View.INVISIBLE);
            }
            m_TextViewFileServerState.setText(getString(R.string.off));
        }
        // The three file-server blocks follow the state: enabled true gives VISIBLE and false
        // gives INVISIBLE.
        m_ButtonBlockLocalUpdate.setVisibility(visibility);
        m_ButtonBlockSearchServer.setVisibility(visibility);
        m_ButtonBlockServerIP.setVisibility(visibility);
    }

    /**
     * Sets one visibility on every sync, auto-sync, media and keep-local-file block button
     * together.
     */
    private void setLocalUpdateVisibility(int visibility) {
        m_ButtonBlockSyncConfigDisplay.setVisibility(visibility);
        m_ButtonBlockSyncConfigFunction.setVisibility(visibility);
        m_ButtonBlockSyncConfigItem.setVisibility(visibility);
        m_ButtonBlockSyncConfigSpec.setVisibility(visibility);
        m_ButtonBlockSyncConfigPrinter.setVisibility(visibility);
        m_ButtonBlockSyncConfigAll.setVisibility(visibility);
        m_ButtonBlockAutoSyncConfigItem.setVisibility(visibility);
        m_ButtonBlockSyncMediaFiles.setVisibility(visibility);
        m_ButtonBlockKeepLocalFiles.setVisibility(visibility);
    }

    private void showLoadingDialog(String message) {
        // An existing dialog is reused and keeps its old message, so the new message appears only
        // after hideLoadingDialog has set the field to null.
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(this, message);
        }
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
        // Setting the field to null marks the dialog as hidden; onDownloadProgress uses this to
        // skip updates.
        m_DialogLoading = null;
    }

    @Override
    public void onSyncSuccess(SyncConfigRequest request) {
        // Closes the dialog opened in showConfirmSyncConfigDialog before the result is shown.
        hideLoadingDialog();
        UIUtils.showConfirmDialog(this, getResources().getString(R.string.prompt_sync_succeeded));
        Class requestClass = request.getClass();
        // Exact class comparison: only display, item, spec and all syncs reload dish data, and
        // function or printer syncs don't.
        if (requestClass == SyncConfigDisplayRequest.class
                || requestClass == SyncConfigItemRequest.class
                || requestClass == SyncConfigSpecRequest.class
                || requestClass == SyncConfigAllRequest.class) {
            DishInfoManager.getInstance().reload();
        }
    }

    @Override
    public void onSyncFailure(SyncConfigRequest request, String failureString) {
        hideLoadingDialog();
        UIUtils.showConfirmDialog(this, request.getName(), failureString);
    }

    /**
     * The loading dialog opens only on confirm; cancel sends no request, so no callback arrives.
     */
    private void showConfirmSyncConfigDialog(SyncConfigRequest request) {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setTitle(request.getName());
        builder.setMessage(getResources().getString(R.string.prompt_config_sync));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    showLoadingDialog(getString(R.string.synchronizing));
                    request.requestSyncConfig();
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    private void showConfirmSyncMediaFileDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.setting_sync_media_files));
        builder.setMessage(getResources().getString(R.string.prompt_config_sync));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> startSyncMediaFiles());
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * Registers this activity before start so that every download callback reaches it.
     */
    private void startSyncMediaFiles() {
        MediaDownloadManager.getInstance().setListener(this);
        // Shown before start(): a fetch that fails at once (no IP) closes it in onDownloadFailure.
        showLoadingDialog(getString(R.string.prompt_fetching_media_files));
        MediaDownloadManager.getInstance().start();
    }

    @Override
    public void onDownloadStart(int totalCount) {
        m_TotalFileCount = totalCount;
    }

    @Override
    public void onDownloadProgress(int index, long downloaded, long total) {
        // Ignores progress once the dialog is gone. For index 3 of m_TotalFileCount 10, the format
        // gets 3 and 10.
        if (m_DialogLoading == null) {
            return;
        }
        String message = getString(R.string.prompt_downloading_media_files, index, m_TotalFileCount);
        ((ProgressDialog) m_DialogLoading).setMessage(message);
    }

    @Override
    public void onDownloadSuccess() {
        ((ProgressDialog) m_DialogLoading).setMessage(getString(R.string.prompt_reload_data));

        // Deleting files and rebuilding the dish settings run off the UI thread; only closing the
        // dialog and the result message go back to it.
        new Thread(() -> {
            // Files are kept when the keep-local-files setting is on; otherwise every file missing
            // from the downloaded set is removed.
            if (!CommonUtils.isKeepLocalFiles()) {
                deleteLocalFiles();
            }

            // Runs after the deletion, so the video existence checks see the files as they are
            // after cleanup.
            updateMediaConfig();

            runOnUiThread(() -> {
                hideLoadingDialog();
                UIUtils.showConfirmDialog(this, getString(R.string.prompt_sync_media_file_success));
            });
        }).start();
    }

    private void deleteLocalFiles() {
        // One set of kept paths is checked against all three media folders.
        Set<String> m_MediaFileSet = MediaDownloadManager.getInstance().getMediaFileSet();
        deleteLocalFiles(m_MediaFileSet, ConstantsValue.VIDEO_DIR_PATH);
        deleteLocalFiles(m_MediaFileSet, ConstantsValue.IMAGE_DIR_PATH);
        deleteLocalFiles(m_MediaFileSet, ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH);
    }

    private void deleteLocalFiles(Set<String> mediaFileSet, String dirPath) {
        for (File f: FileUtils.listFiles(dirPath)) {
            // Directories are skipped and not walked into. A file is kept when its absolute path,
            // with CACHE_SAVE_PATH removed, is in the set: with that path "/c", "/c/v/a.mp4" is
            // looked up as "/v/a.mp4".
            if (f.isDirectory() || mediaFileSet.contains(f.getAbsolutePath().replace(ConstantsValue.CACHE_SAVE_PATH, ""))) {
                continue;
            }
            FileUtils.delete(f);
        }
    }

    private void updateMediaConfig() {
        Map<String, DishSetting> config = new HashMap<>();
        // Each dish is marked playable only if its video file exists, and its settings are stored
        // under its ID as a string.
        List<JDDD_Dish> dishList = DishInfoManager.getInstance().getDishList(true);
        for (JDDD_Dish dish : dishList) {
            File video = new File(DishInfoManager.getVideoPath(dish.getID()));
            dish.setVideoPlayable(video.exists());
            config.put(Integer.toString(dish.getID()), new DishSetting(dish));
        }

        // Saves all dish settings in one call, then reloads so the manager reads the new playable
        // flags.
        LocalDishSettingDataSource.saveDishSetting(config);

        DishInfoManager.getInstance().reload();

        // Each background video flag becomes true exactly when its fixed video file exists after
        // the sync.
        CommonUtils.setMainBGVideoPlaybackEnabled(new File(ConstantsValue.VIDEO_BACKGROUND_PATH).exists());
        CommonUtils.setMenuBGVideoPlaybackEnabled(new File(ConstantsValue.VIDEO_MENU_PATH).exists());
        CommonUtils.setLaunchVideoPlaybackEnabled(new File(ConstantsValue.VIDEO_LAUNCH_PATH).exists());
        CommonUtils.setSlideVideoPlaybackEnabled(new File(ConstantsValue.VIDEO_SLIDE_PATH).exists());
    }

    @Override
    public void onDownloadFailure() {
        // A failure closes the dialog and reports it; the files and settings are left unchanged.
        hideLoadingDialog();
        UIUtils.showConfirmDialog(this, getString(R.string.prompt_sync_media_file_failure));
    }

    @Override
    public void onFetchServerListSuccess(List<String> serverLists) {
        hideLoadingDialog();
        // An empty list ends the search with a message and opens no selection dialog.
        if (serverLists.isEmpty()) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_no_server_found));
            return;
        }

        ArrayList<SingleSelectDialog.ListRowData> list = new ArrayList<>();
        int index = 0;
        // Rows are numbered 0, 1, 2… in the order the servers were returned.
        for (String serverIP : serverLists) {
            SingleSelectDialog.ListRowData item = new SingleSelectDialog.ListRowData(
                    serverIP, index++);
            list.add(item);
        }
        SingleSelectDialog selectDialog = new SingleSelectDialog(this, -1, list,
                getString(R.string.prompt_server_list_title));
        selectDialog.setCompleteListener(view -> {
            // The chosen IP is saved only after a second, non-cancelable confirmation; cancel does
            // nothing.
            String serverIP = selectDialog.getSelectedRowData().m_Name;
            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(String.format(getString(R.string.prompt_update_server_ip), serverIP));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> updateFileSeverIP(serverIP));
            AlertDialog dialog = builder.show();
            UIUtils.decorateAlertDialog(dialog);
        });
        selectDialog.show();
    }

    @Override
    public void onFetchServerListFailure(String failed, String exception) {
        hideLoadingDialog();
        // Shows only the failure text; the exception text is not displayed.
        UIUtils.showConfirmDialog(this, failed);
    }
}

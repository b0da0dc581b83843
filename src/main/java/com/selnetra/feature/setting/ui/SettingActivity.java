/*
 * Runs the ordering app's settings screen. It opens the sub-settings screens and refreshes their
 * summary rows when they return. It uploads unsynced orders as a zip, unregisters the device and
 * checks for a newer app version. It also downloads and installs the item and skin resource
 * packages. A download runs requestResourceVersion, then DownloadUtils.downloadItemRsc, then the
 * BBDownloadManager callbacks, then a background unzip thread, then a message to m_Handler, which
 * queues the skin package or finishes through didCompleteDownload. m_DownloadState decides what
 * the update button does, onPause pauses a running transfer, and onResume offers to continue one
 * that is still recorded as pending.
 */
package com.selnetra.feature.setting.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.BBDownLoadCallback;
import com.selnetra.core.utils.BBDownloadManager;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.IBBDownload;
import com.selnetra.core.utils.LruCacheUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.SyncOperation;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.core.utils.ZipUtils;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.data.remote.response.BaseResponse;
import com.selnetra.data.remote.response.CheckAppVerResponse;
import com.selnetra.data.remote.response.ReBaseObj;
import com.selnetra.data.remote.response.RspRscInfoObj;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.function.SettingFunctionActivity;
import com.selnetra.feature.setting.ui.function.SettingHotSaleLeaderboardActivity;
import com.selnetra.feature.setting.ui.item.SettingDishActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterActivity;
import com.selnetra.feature.setting.ui.taste.SettingTasteActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.common.WebViewActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click and radio listener for its own layout, and as the IBBDownload callback target
 * that BBDownloadManager reports to through a BBDownLoadCallback wrapping this activity.
 */
public class SettingActivity extends JDDDActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, IBBDownload {
    /**
     * Prefix for data-only item packages. validateItemRscUrl adds it to the requested file name.
     * After unzipping, onDownloadItemRscSuccess looks for a directory named with this prefix plus
     * the new version and merges it into the current version's directory.
     */
    private static final String DATA_ONLY_FILE_PREFIX = "data_";
    /**
     * 30 000 ms connect timeout, shared by the resource query and the sync upload.
     */
    private static final int REQUEST_CONNECTION_TIMEOUT = 1000 * 30;
    /**
     * 300 000 ms (5 minutes) response timeout for the resource-version query.
     */
    private static final int REQUEST_RSC_RESPONSE_TIMEOUT = 1000 * 60 * 5;
    /**
     * 600 000 ms (10 minutes) response timeout for uploading the sync zip.
     */
    private static final int REQUEST_UPLOAD_RESPONSE_TIMEOUT = 1000 * 60 * 10;

    private InputMethodManager imm;
    private Dialog m_DialogLoading;
    private TextView m_TextViewProgress;
    private ProgressBar m_ProgressBarRscDownload;
    /**
     * Full URL of the package that m_DownloadManager is handling, used as the key for pause,
     * continue, add and delete. It is set from the server reply, from the handler's skin step or
     * from the persisted downloading path. cancelDownload(true) empties it.
     */
    private String m_DownloadPath;
    private BBDownloadManager m_DownloadManager;
    /**
     * One of the ConstantsValue.DOWNLOAD_STATE_* values. Only updateDownloadState writes it, plus
     * the direct overwrite in cancelDownload(false), so the button text and this field normally
     * agree.
     */
    private int m_DownloadState;
    private TextView m_TextViewRscVer;
    private String m_AppVersion;

    private Button m_BtnSync;
    private TextView m_TextViewLastSyncTime;
    private TextView m_TextViewBlockPrinterSetting;
    private Button m_ButtonBlockTaste;
    private Button m_ToggleButtonTaste;
    private Button m_ButtonRscUpdate;
    private ProgressDialog m_SyncProgressDialog;
    /**
     * True while an unzip thread runs, and reset in that thread's onFinish. checkContinueDownload
     * returns early while it is set.
     */
    private boolean m_IsUnzipping = false;
    /**
     * Set just after a completion message is posted to m_Handler and cleared when the handler has
     * processed it. This stops the continue-download prompt from appearing in between.
     */
    private boolean m_IsSendingHandlerMsg = false;
    /**
     * Non-null while the continue-download prompt is showing, so repeated onResume calls never
     * stack a second prompt.
     */
    private AlertDialog m_ContinueDownloadDialog = null;

    /**
     * Built during construction on the main thread, so messages from the unzip threads' onSuccess
     * runnables are handled on the main looper. It returns false after clearing
     * m_IsSendingHandlerMsg.
     */
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 物品包处理完成
                case DownloadUtils.DOWNLOAD_ITEM_RSC_COMPLETED:
                    // The pending skin path and version were stored by requestResourceVersion
                    // before the item download began.
                    String downloadingSkinRscFilePath = DownloadUtils.getDownloadingSkinRscPath();
                    String downloadingSkinRscVer = DownloadUtils.getDownloadingSkinRscVer();
                    //获取当前皮肤版本号
                    String currentSkinRscVer = DownloadUtils.getCurrentSkinRscVer();
                    // A skin download starts only when a skin path is pending, its version differs
                    // from the installed one, and DownloadUtils.shouldDownloadSkinRsc agrees.
                    if (!downloadingSkinRscFilePath.isEmpty() && !currentSkinRscVer.equals(downloadingSkinRscVer)) {
                        if (DownloadUtils.shouldDownloadSkinRsc(SettingActivity.this, downloadingSkinRscVer, downloadingSkinRscFilePath)) {
                            // 开始下载皮肤包
                            m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + downloadingSkinRscFilePath;
                            // The URL is built the same way as the item URL in
                            // requestResourceVersion: the server base plus the relative path, then
                            // passed through validateDownloadPath.
                            m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
                            m_DownloadManager.addHandler(m_DownloadPath);
                            //更新下载状态
                            updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
                            // Leaving here keeps the state at PREPARE until onDownloadStart moves
                            // it to LOADING, and didCompleteDownload waits for the skin package's
                            // own message.
                            break;
                        }
                    }
                    //皮肤不需要下载 走完成下载的流程
                // 皮肤包处理完成
                case DownloadUtils.DOWNLOAD_SKIN_RSC_COMPLETED:
                    // The item case has no break when no skin download was queued, so execution
                    // falls into here. Both the "skin not needed" path and a finished skin unzip
                    // end in didCompleteDownload.
                    didCompleteDownload();
                    break;
                default:
                    break;
            }

            // Runs for every message, including unknown ones, so checkContinueDownload can prompt
            // again afterwards.
            m_IsSendingHandlerMsg = false;
            return false;
        }
    });

    /**
     * Stops the slideshow and auto-sync services before building the views.
     * CommonUtils.startUnregister is set in requestUnregisterDevice, and endUnregister is called
     * only when the server reports success. An unregister that failed or was interrupted is
     * therefore sent again as soon as this screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SlideManager.getInstance().stopService(this);
        AutoSyncManager.getInstance().stopService(this);
        initView();

        if (CommonUtils.isUnregistering()) {
            requestUnregisterDevice();
        }
    }

    /**
     * Handles only results of screens started with CODE_FROM_SETTING. Each result code refreshes
     * just the row or cache it affects. Dish, taste and category results reload DishInfoManager so
     * the menu reflects the edited settings.
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ConstantsValue.CODE_FROM_SETTING:
                switch (resultCode) {
                    case ConstantsValue.CODE_SETTING_RSC_UPDATE:
                        updateLocalUpdateState();
                        updateTasteBtnState();
                        break;
                    case ConstantsValue.CODE_SETTING_LANGUAGE:
                        updateSystemLang();
                        break;
                    case ConstantsValue.CODE_SETTING_DISH:
                    case ConstantsValue.CODE_SETTING_TASTE:
                    case ConstantsValue.CODE_SETTING_CATEGORY:
                        DishInfoManager.getInstance().reload();
                        break;
                    case ConstantsValue.CODE_SETTING_CURRENCY:
                        updateCurrencySymbol();
                        break;
                }
                break;
        }
    }

    /**
     * May show the prompt to continue an unfinished package download; see checkContinueDownload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkContinueDownload();
    }

    /**
     * pauseDownload acts only in the LOADING state, so leaving the screen mid-transfer pauses it.
     * The PAUSE state it leaves makes the next button press resume.
     */
    @Override
    protected void onPause() {
        pauseDownload();
        super.onPause();
    }

    /**
     * Also called again from the reset dialog. Window-size fitting runs only while
     * m_IsViewInitialized is false, but every other step re-reads the stored settings into the
     * widgets. A second call also resets m_DownloadState to STOP and creates new sync and loading
     * dialogs.
     */
    private void initView() {
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 13);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_reset_settings).setOnClickListener(this);
        findViewById(R.id.btn_unregister).setOnClickListener(this);
        findViewById(R.id.btn_info).setOnClickListener(this);
        findViewById(R.id.btn_update_app).setOnClickListener(this);
        findViewById(R.id.btn_clear_orders).setOnClickListener(this);
        findViewById(R.id.btn_system_info).setOnClickListener(this);
        findViewById(R.id.btn_local_update).setOnClickListener(this);
        findViewById(R.id.btn_data_management).setOnClickListener(this);
        findViewById(R.id.btn_category_settings).setOnClickListener(this);
        findViewById(R.id.btn_item_settings).setOnClickListener(this);
        findViewById(R.id.btn_display_settings).setOnClickListener(this);
        findViewById(R.id.btn_function_settings).setOnClickListener(this);
        findViewById(R.id.btn_hot_sale_leaderboard).setOnClickListener(this);
        findViewById(R.id.btn_system_language).setOnClickListener(this);
        findViewById(R.id.btn_security_settings).setOnClickListener(this);
        findViewById(R.id.btn_currency_settings).setOnClickListener(this);

        m_TextViewProgress = this.findViewById(R.id.tv_download_progress);
        m_ProgressBarRscDownload = this.findViewById(R.id.proBar_download);
        m_TextViewRscVer = this.findViewById(R.id.tv_rsc_version);
        // For example, an installed item version "3.1" is shown as "V3.1".
        String itemRscVersion = "V" + DownloadUtils.getCurrentItemRscVer();
        m_TextViewRscVer.setText(itemRscVersion);

        m_AppVersion = CommonUtils.getVersionName();
        String appVersion = "V" + m_AppVersion;
        ((TextView) this.findViewById(R.id.tv_app_version)).setText(appVersion);

        updateLocalUpdateState();

        ToggleButton toggleButtonDelayDownloadImg = findViewById(R.id.tBtn_image_delay_download);
        toggleButtonDelayDownloadImg.setChecked(CommonUtils.isDelayDownloadImageEnabled());
        // The isPressed check persists only user touches. On a second initView the listener from
        // the first call is still attached when setChecked runs, and without the check that
        // programmatic change would be written back.
        toggleButtonDelayDownloadImg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setDelayDownloadImageEnabled(isChecked);
            }
        });

        //增加同步按钮。

        m_SyncProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The dialog cannot be dismissed by the user; onEndSync is the only place that closes it.
        m_SyncProgressDialog.setCancelable(false);// 点击后退，对话框不取消
        m_SyncProgressDialog.setCanceledOnTouchOutside(false);// 点击外部，对话框不取消
        m_SyncProgressDialog.setMessage(getResources().getString(R.string.synchronizing));

        m_TextViewLastSyncTime = (TextView) findViewById(R.id.tv_last_sync_time);
        m_BtnSync = (Button) findViewById(R.id.btn_sync);
        m_BtnSync.setOnClickListener(this);

        String syncTime = CommonUtils.getSyncTime();
        // An empty stored sync time shows the "no operation record" text instead of a blank label.
        if (StrUtils.isEmptyStr(syncTime)) {
            syncTime = getString(R.string.no_operation_record);
        }
        m_TextViewLastSyncTime.setText(syncTime);

        m_TextViewBlockPrinterSetting = (TextView) findViewById(R.id.tv_block_printer_setting);
        findViewById(R.id.btn_printer_settings).setOnClickListener(this);

        //返回顶部
        TextView tvSettingTitle = findViewById(R.id.tv_setting_title);
        // Tapping the title scrolls the settings list smoothly back to the top.
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        tvSettingTitle.setOnClickListener(v -> {
            scrollView.smoothScrollTo(0, 0);
        });

        updateSystemLang();
        updateCurrencySymbol();

        findViewById(R.id.btn_taste_settings).setOnClickListener(this);
        m_ButtonBlockTaste = (Button) this.findViewById(R.id.btn_block_taste);
        m_ToggleButtonTaste = (Button) this.findViewById(R.id.tBtn_taste);
        updateTasteBtnState();

        // Turning tastes off always succeeds. Turning them on is refused with a toast when
        // DishInfoManager has no tastes. The blocking button is made visible first, so a refused
        // switch leaves the row blocked and the stored flag unchanged.
        m_ToggleButtonTaste.setOnClickListener(v -> {
            m_ButtonBlockTaste.setVisibility(View.VISIBLE);

            if (CommonUtils.isTasteSelectable()) {
                m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
                CommonUtils.setTasteSelectable(false);
            } else {
                if (DishInfoManager.getInstance().getTasteList().isEmpty()) {
                    UIUtils.showToast(this, getResources().getString(R.string.no_kw));
                    return;
                }
                m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_on);
                m_ButtonBlockTaste.setVisibility(View.INVISIBLE);
                CommonUtils.setTasteSelectable(true);
            }
        });

        m_DialogLoading = UIUtils.createLoadingDialog(this);

        RadioGroup radioGroupMode = (RadioGroup) this.findViewById(R.id.rg_mode);
        // The listener is attached before the check() calls below, so those programmatic checks
        // also run onCheckedChanged. For system mode 2 this writes the current mode back.
        radioGroupMode.setOnCheckedChangeListener(this);

        // System mode 0 blocks the printer settings and mode rows and selects browse. Mode 2
        // mirrors the current mode: a current mode of 0 selects browse, and printing mode selects
        // print. Any other system mode leaves no radio checked.
        if (AppInfoManager.getInstance().getSystemMode() == 0) {
            m_TextViewBlockPrinterSetting.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_block_printer_mode).setVisibility(View.VISIBLE);
            radioGroupMode.check(R.id.rdoBtn_browse_mode);
        } else if (AppInfoManager.getInstance().getSystemMode() == 2) {
            if (AppInfoManager.getInstance().getCurrentSystemMode() == 0) {
                radioGroupMode.check(R.id.rdoBtn_browse_mode);
            }
            if (AppInfoManager.getInstance().isPrintingMode()) {
                radioGroupMode.check(R.id.rdoBtn_print_mode);
            }
        }

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        m_ButtonRscUpdate = findViewById(R.id.btn_rsc_update);
        m_ButtonRscUpdate.setOnClickListener(this);

        // The shared instance for the cache path, so pauses and deletes issued here reach the same
        // task list as downloads started earlier.
        m_DownloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);

        // STOP resets the button to "update", clears the progress text and bar, and shows the
        // version label.
        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);

        findViewById(R.id.btn_agreement).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_support).setOnClickListener(this);

        didInitializeView();
    }

    /**
     * Syncs the taste toggle image and its blocking overlay with the stored flag. The overlay is
     * hidden only while tastes are selectable.
     */
    private void updateTasteBtnState() {
        if (CommonUtils.isTasteSelectable()) {
            m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_on);
            m_ButtonBlockTaste.setVisibility(View.INVISIBLE);
        } else {
            m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
            m_ButtonBlockTaste.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick gates every click here; when it returns false the click is dropped
        // before any branch runs.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (v.getId() == R.id.btn_back) {// 返回按钮
            onBackPressed();
        } else if (v.getId() == R.id.btn_info) {
            Uri uri = Uri.parse(getString(R.string.backend_url));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (v.getId() == R.id.btn_rsc_update) {
            onClickDownloadButton();
        } else if (v.getId() == R.id.btn_unregister) {// 清机
            //测试模式不清机
            if (AppInfoManager.getInstance().isTestMode()) {
                ShoppingCartManager.getInstance().reset();
                backToStartActivity();
                return;
            }

            // With unsynced orders, the user can unregister anyway or run a sync first. Without
            // them, a plain confirmation is shown.
            if (DBManager.getInstance().isNeedSync()) {
                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
                builder.setMessage(getResources().getString(R.string.have_file_to_sync));
                builder.setPositiveButton(getResources().getString(R.string.clear_device), (dialog, which) -> {
                    // 清机
                    requestUnregisterDevice();
                }).setNegativeButton(getResources().getString(R.string.do_sync_data), (dialog, which) -> {
                    // 进行同步
                    doSync();
                });
                AlertDialog alertDialog = builder.show();
                UIUtils.decorateAlertDialog(alertDialog, true);
            } else {
                showClearDeviceDialog();
            }

        } else if (v.getId() == R.id.btn_sync) {
            doSync();
        } else if (v.getId() == R.id.btn_update_app) {
            requestAppVersion();
        } else if (v.getId() == R.id.btn_system_info) {
            startActivity(new Intent(this, SettingSystemInfoActivity.class));
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_data_management) {
            startActivity(new Intent(this, SettingDataManagementActivity.class));
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_local_update) {
            // The local update screen is blocked in test mode. It is started for a result so that
            // CODE_SETTING_RSC_UPDATE can refresh the local-update label and the taste toggle.
            if (AppInfoManager.getInstance().isTestMode()) {
                UIUtils.showToast(this, R.string.test_no_update);
                return;
            }
            Intent intent = new Intent(this, SettingRscUpdateActivity.class);
            intent.putExtra("fromSettings", true);
            startActivityForResult(intent, ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_clear_orders) {
            onClickClearOrderButton();
        } else if (v.getId() == R.id.btn_reset_settings) {
            showResetSettingsDialog();
        } else if (v.getId() == R.id.btn_printer_settings) {
            startActivity(new Intent(this, SettingPrinterActivity.class));
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_taste_settings) {
            Intent intent = new Intent(this, SettingTasteActivity.class);
            startActivityForResult(intent, ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_category_settings) {
            startActivityForResult(new Intent(this, SettingCategoryActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_item_settings) {
            startActivityForResult(new Intent(this, SettingDishActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_display_settings) {
            startActivityForResult(new Intent(this, SettingDisplayActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_function_settings) {
            startActivityForResult(new Intent(this, SettingFunctionActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_hot_sale_leaderboard) {
            startActivityForResult(new Intent(this, SettingHotSaleLeaderboardActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_system_language) {
            startActivityForResult(new Intent(this, SettingSystemLangActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_security_settings) {
            startActivityForResult(new Intent(this, SettingSecurityActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_currency_settings) {
            startActivityForResult(new Intent(this, SettingCurrencyActivity.class), ConstantsValue.CODE_FROM_SETTING, this);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_agreement) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", getResources().getString(R.string.user_agreement_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_privacy_policy) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", getResources().getString(R.string.privacy_policy_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }

        // This check sits outside the else-if chain, but btn_support matches none of the ids
        // above, so it acts as one more branch.
        if (v.getId() == R.id.btn_support) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", getResources().getString(R.string.support_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    /**
     * Each state gets its own action. In STOP, the server is queried when nothing is recorded as
     * downloading; otherwise the recorded task continues with m_DownloadPath, which
     * checkContinueDownload sets before calling here. LOADING pauses and PAUSE resumes. PREPARE
     * has no case and does nothing; its button is not clickable anyway.
     */
    private void onClickDownloadButton() {
        if (AppInfoManager.getInstance().isTestMode()) {
            UIUtils.showToast(this, R.string.test_no_update);
            return;
        }

        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {

            switch (m_DownloadState) {

                case ConstantsValue.DOWNLOAD_STATE_STOP:
                    if (!DownloadUtils.isDownloadingFile()) {
                        requestResourceVersion();
                    } else {
                        //继续下载
                        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
                        // A fresh callback is attached before continuing so progress and
                        // completion reach this activity instance. continueHandler runs before
                        // addHandler, in the same order resumeDownload uses.
                        m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(SettingActivity.this));
                        m_DownloadManager.continueHandler(m_DownloadPath);
                        m_DownloadManager.addHandler(m_DownloadPath);
                    }
                    break;

                case ConstantsValue.DOWNLOAD_STATE_LOADING:
                    Log.d("onClick", "下载暂停~~~~~~");

                    pauseDownload();
                    break;

                case ConstantsValue.DOWNLOAD_STATE_PAUSE:
                    resumeDownload();
                    break;
            }
        }
    }

    /**
     * If the persisted downloading URL differs from m_DownloadPath, the current task is deleted
     * with cancelDownload(true, false). That empties the path, deletes the temp file and sets
     * STOP, but keeps the pending item and skin records; the persisted URL is then resumed. The
     * state jumps straight to LOADING rather than PREPARE.
     */
    private void resumeDownload() {
        Log.d("onClick", "下载继续~~~~~~");
        //获取下载路径
        String downloadingRscPath = DownloadUtils.getDownloadingRscPath();
        //如果当前下载地址和断点续传的地址不一致 则先取消当前下载任务
        if (!downloadingRscPath.equals(m_DownloadPath)) {
            cancelDownload(true, false);
            m_DownloadPath = downloadingRscPath;
        }
        m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(this));
        m_DownloadManager.continueHandler(m_DownloadPath);
        m_DownloadManager.addHandler(m_DownloadPath);

        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_LOADING);
    }

    /**
     * After the reset, DishInfoManager is reloaded and initView runs again so every row shows the
     * restored defaults.
     */
    private void showResetSettingsDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.sure_reset));
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.reset), (dialog, which) -> {
            resetSystemSettings();
            DishInfoManager.getInstance().reload();
            initView();

            UIUtils.showToast(this, getString(R.string.reset_success));
        });
        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog, true);
    }

    private void showClearDeviceDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.sure_clear));
        builder.setPositiveButton(getResources().getString(R.string.clear_device), (dialog, which) -> {
            requestUnregisterDevice();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog, true);
    }

    /**
     * The plain confirmation is used in test mode or when nothing needs syncing. Otherwise the
     * user can clear history anyway or sync first.
     */
    private void onClickClearOrderButton() {
        if (AppInfoManager.getInstance().isTestMode() || !DBManager.getInstance().isNeedSync()) {
            showClearOrdersDialog();
            return;
        }

        // 弹窗提示同步
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.have_file_to_sync1))
                .setPositiveButton(getResources().getString(R.string.clear_history), (dialog, which) -> {
                    // 清除历史订单
                    preClearOrder();
                })
                .setNegativeButton(getResources().getString(R.string.do_sync_data), (dialog, which) -> {
                    // 进行同步
                    doSync();
                });

        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog, true);
    }

    private void showClearOrdersDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.sure_clear_history)).setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            preClearOrder();
        }).setNegativeButton(getResources().getString(R.string.cancel), null);

        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog, true);
    }

    private void preClearOrder() {
        // doClearOrder is handed to EasyOrder.checkPassword as the callback, under the
        // history-order deletion protection.
        EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER, this::doClearOrder);
    }

    private void doClearOrder() {
        // 清除历史订单
        DBManager.getInstance().clearOrders();
        FileUtils.deleteItemSalesCountList();

        // 提示已清除
        UIUtils.showConfirmDialog(this, getString(R.string.prompt_delete_succeeded));
    }

    /**
     * The progress dialog is shown and the sync button disabled on the calling thread before the
     * work moves to a new thread. Every exit of startSync and the upload's onFinish end in
     * onEndSync, which undoes both.
     */
    private void doSync() {
        if (AppInfoManager.getInstance().isTestMode()) {
            UIUtils.showToast(this, getResources().getString(R.string.can_no_sync));
            return;
        }

        onStartSync();
        new Thread(this::startSync).start();
    }

    // <editor-fold desc="同步后台数据">

    private void startSync() {
        // Runs on a background thread. The order list is read passing isSyncAllEnabled. Each
        // dish's name is replaced with its full name, so the files written by saveOrderForSync
        // carry full names.
        List<JDDD_Order> pList = DBManager.getInstance().getNonSyncOrderList(CommonUtils.isSyncAllEnabled());
        for (JDDD_Order order : pList) {
            List<JDDD_Dish> dishList = order.getDishList();
            for (JDDD_Dish dish : dishList) {
                dish.setName(dish.getFullName());
            }
            //需要操作每个点单 将item_name换成实际的item_name
        }

        // With no orders there is nothing to upload. onEndSync shows "no new data" and closes the
        // dialog.
        if (pList.isEmpty()) {
            onEndSync(getString(R.string.no_new_data));
            return;
        }
        //Save to file
        //删除file文件夹所有文件。
        if (!SyncOperation.delSyncFiles(ConstantsValue.DATA_CACHE_SAVE_PATH)) {
            // Each failure stops the sync with its own toast text; onEndSync posts to the UI
            // thread, so calling it from here is allowed.
            onEndSync("Failed to delete files!");
            return;
        }

        if (!SyncOperation.saveOrderForSync(pList, CommonUtils.getDeviceToken(), DateUtils.getNowTimeStr())) {
            onEndSync("Failed to save orders.");
            return;
        }

        // Zip
        ZipUtils zu = new ZipUtils();
        String srcFilePath = ConstantsValue.DATA_CACHE_SAVE_PATH;
        String desFilePath = ConstantsValue.DATA_CACHE_SAVE_PATH + "sync_file.zip";
        // The filter keeps only files whose names contain the device token, "order_" and ".txt".
        // "sync_file.zip" in the same directory contains neither "order_" nor ".txt", so the
        // archive never packs itself or an earlier archive.
        boolean result = zu.doZip(srcFilePath, desFilePath, false, (_dir, name) -> name.contains(CommonUtils.getDeviceToken()) && name.contains("order_") && name.contains(".txt"));
        if (!result) {
            onEndSync("Failed to zip orders.");
            return;
        }

        // The upload request is started from the main thread with the zip path. From then on
        // requestUploadSyncFile's onFinish is what closes the sync dialog.
        runOnUiThread(() -> {
            requestUploadSyncFile(desFilePath);
        });
    }

    private void onStartSync() {
        m_SyncProgressDialog.show();
        m_BtnSync.setClickable(false);
    }

    private void onEndSync(String error) {
        // Posted to the UI thread so the worker thread can call it. A null or empty error shows no
        // toast, which is how a normal finish is signalled.
        runOnUiThread(() -> {
            if (error != null && !error.isEmpty()) {
                UIUtils.showToast(SettingActivity.this, error);
            }

            if (m_SyncProgressDialog != null && m_SyncProgressDialog.isShowing()) {
                m_SyncProgressDialog.dismiss();
            }
            m_BtnSync.setClickable(true);
        });
    }

    // </editor-fold>

    // <editor-fold desc="请求清机">

    private void requestUnregisterDevice() {
        // Sends the server time, RSA-encrypted with the device token, as "data" to
        // CleanDeviceServlet. The unregister flag is set before the request and cleared only on
        // result 1. On success, settings reset, device clearing and data reset run on a new
        // thread. Resource init and the return to the start page then run on the UI thread.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        String account = CommonUtils.getDeviceToken();
        String str = DateUtils.getServerTime();
        String encodeData = CipherUtils.encryptByRSA(str, account);
        params.put("data", encodeData);

        String strUrl = ConstantsValue.CLOUD_SERVER_URL + "CleanDeviceServlet";
        Log.d("TAG", "URL:" + strUrl);

        CommonUtils.startUnregister();
        showLoadingDialog();

        client.get(strUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("requestClearDevice", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                String str = "";

                try {
                    if (arg2 == null) {
                        str = null;
                    } else {
                        str = new String(arg2, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestClearDevice", e.toString());
                }

                BaseResponse returnObj = NetworkResponseParser.parseResponseObj(str,
                        "CleanDeviceServlet");

                // An unparseable reply and any result other than 1 both show the retry dialog, and
                // the unregister flag stays set.
                if (returnObj == null) {
                    showUnregisterFailureDialog();
                } else if (returnObj.getResult() == 1) {
                    UIUtils.showToast(SettingActivity.this, R.string.clear_success);

                    CommonUtils.endUnregister();

                    new Thread(() -> {
                        resetSystemSettings();

                        DownloadUtils.clearDevice();
                        EasyOrder.getInstance().resetData();

                        runOnUiThread(() -> {
                            EasyOrder.getInstance().dismissDebugWindow();

                            FileUtils.initResource(SettingActivity.this);
                            backToStartActivity();
                        });

                    }).start();
                } else {
                    showUnregisterFailureDialog();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                Log.e("requestClearDevice", String.valueOf(arg3.getMessage()));

                ErrorLogManager.logNetworkError("Server response: " + arg0 + "\n" + arg3.getMessage());
                UIUtils.showToast(SettingActivity.this, R.string.connection_failed);
                showUnregisterFailureDialog();
            }

            @Override
            public void onFinish() {
                Log.d("requestClearDevice", "onFinish");
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }

    private void backToStartActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing StartPageActivity in
        // the task, including this one, so the user lands on the start page with a cleared stack.
        Intent intent = new Intent(this, StartPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void showUnregisterFailureDialog() {
        // The loading dialog is hidden here as well because the retry button starts a new request,
        // which shows it again.
        hideLoadingDialog();

        UIUtils.showConfirmDialog(this, getResources().getString(R.string.prompt_unregister_failure),
                getResources().getString(R.string.prompt_retry_unregister),
                (dialog, which) -> requestUnregisterDevice());
    }

    // </editor-fold>

    // <editor-fold desc="下载资源包">

    private void requestResourceVersion() {
        // PREPARE disables the update button for the whole query. The request carries the
        // RSA-encrypted current item version, device token, server time and current skin version.
        // On result 1, image downloads are paused and both package records are persisted. The item
        // package is then handed to downloadItemRsc together with m_Handler. Any other result
        // shows access denied plus the server's message and leaves the state at STOP.
        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);

        showLoadingDialog();

        AsyncHttpClient client = new AsyncHttpClient();
        // 连接超时
        client.setConnectTimeout(REQUEST_CONNECTION_TIMEOUT);
        // 服务器超时
        client.setResponseTimeout(REQUEST_RSC_RESPONSE_TIMEOUT);

        RequestParams params = new RequestParams();
        String imei = CommonUtils.getDeviceToken();
        String str = DateUtils.getServerTime();
        String resourceVersion = DownloadUtils.getCurrentItemRscVer();
        String skinVersion = DownloadUtils.getCurrentSkinRscVer();

        String encryptData = CipherUtils.encryptByRSA(resourceVersion, imei, str, skinVersion);

        params.put("data", encryptData);

        String requestURL = ConstantsValue.CLOUD_SERVER_URL + "QueryRscInfoServlet";
        Log.d("requestResourceVersion", "URL:" + requestURL);

        client.get(requestURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.d("requestResourceVersion", "onStart");
                super.onStart();

                m_ButtonRscUpdate.setClickable(false);
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                // The state drops to STOP first, so a reply without result 1 leaves the button
                // usable again.
                updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);

                String strData = "";
                try {
                    if (arg2 == null) {
                        strData = null;
                    } else {
                        strData = new String(arg2, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestResourceVersion", e.toString());
                }

                RspRscInfoObj returnObj = NetworkResponseParser.parseRscInfoObj(strData);

                if (returnObj == null) {
                    UIUtils.showToast(SettingActivity.this, "Unknown errors!");
                } else if (returnObj.getResult() == 1) {
                    // 先停止当前下载的图片任务
                    ImageDownloadManager.getInstance().pauseDownload();
                    m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(SettingActivity.this));

                    updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);

                    //处理按需下载URL
                    String itemUrl = validateItemRscUrl(returnObj.getItemRscUrl());
                    //保存物品包版本号
                    DownloadUtils.saveDownloadingItemRscInfo(returnObj.getItemRscVer(), itemUrl);
                    //保存皮肤版本号
                    DownloadUtils.saveDownloadingSkinRscInfo(returnObj.getSkinRscVer(), returnObj.getSkinRscUrl());
                    //开始下载
                    m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + itemUrl;
                    // m_DownloadPath uses the same URL form that validateDownloadPath gives in the
                    // handler, so later pause and delete calls find this task.
                    m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
                    //下载物品包 下载成功后 再获取皮肤版本信息 如果本地版本不用下载 则走完成流程
                    DownloadUtils.downloadItemRsc(SettingActivity.this, returnObj.getItemRscVer(), itemUrl, m_DownloadManager, m_Handler, false);
                } else {
                    UIUtils.showToast(SettingActivity.this, getResources().getString(R.string.prompt_access_denied) + returnObj.getMessage());
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                Log.e("requestResourceVersion", String.valueOf(arg3.getMessage()));

                ErrorLogManager.logNetworkError("Server response: " + arg0 + "\n" + arg3.getMessage());

                UIUtils.showToast(SettingActivity.this, R.string.net_exception);

                updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
            }

            @Override
            public void onFinish() {
                Log.d("requestResourceVersion", "onFinish");
                super.onFinish();

                hideLoadingDialog();
            }

        });

    }

    // </editor-fold>

    private void requestUploadSyncFile(String fileName) {
        // Posts the account, device token, current sync version and the zip as the "fileName" part
        // to UploadCountZipServlet. A missing file ends the sync at once, without a request.
        RequestParams params = new RequestParams();
        String account;
        account = CommonUtils.getAccount();
        params.put("account", account);
        account = CommonUtils.getDeviceToken();
        params.put("device_token", account);
        params.put("version", "" + CommonUtils.getSyncVersion());

        File f = new File(fileName);
        try {
            params.put("fileName", f);
        } catch (FileNotFoundException e) {
            Log.d("FileNotFoundException", e.getMessage());
            onEndSync("Failed to find the files.");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // 连接超时
        client.setConnectTimeout(REQUEST_CONNECTION_TIMEOUT);
        // 服务器超时
        client.setResponseTimeout(REQUEST_UPLOAD_RESPONSE_TIMEOUT);

        String requestURL = ConstantsValue.CLOUD_SERVER_URL + "UploadCountZipServlet";

        client.post(requestURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("requestUploadSyncFile", "onStart");
                super.onStart();

            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                String strData = "";
                try {
                    if (arg2 == null) {
                        strData = null;
                    } else {
                        strData = new String(arg2, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestUploadSyncFile", e.toString());
                }

                ReBaseObj returnObj = NetworkResponseParser.reBaseObjParse(strData);

                if (returnObj == null) {
                    UIUtils.showToast(SettingActivity.this, "Unknown errors!");
                } else {
                    // Only flag 1 advances the sync version by one (for example, 4 becomes 5 for
                    // the next upload). It also stores and shows the sync time, marks the orders
                    // as synced passing the negated sync-all setting, disables the active order
                    // and deletes the sync files.
                    if (returnObj.flag == 1) {
                        CommonUtils.saveSyncVersion(CommonUtils.getSyncVersion() + 1);
                        String currentTime = DateUtils.getTime();
                        CommonUtils.saveSyncTime(currentTime);
                        m_TextViewLastSyncTime.setText(currentTime);
                        // Update db
                        boolean isSyncAll = CommonUtils.isSyncAllEnabled();
                        DBManager.getInstance().updateOrdersAsSync(!isSyncAll);
                        OrderManager.disableActiveOrder();

                        if (!SyncOperation.delSyncFiles(ConstantsValue.DATA_CACHE_SAVE_PATH)) {
                            UIUtils.showToast(SettingActivity.this, "Failed to delete files!");
                        }

                        UIUtils.showToast(SettingActivity.this, R.string.tip_upload_succeeded);
                    } else {
                        UIUtils.showToast(SettingActivity.this, returnObj.message);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                Log.e("requestUploadSyncFile", String.valueOf(arg3.getMessage()));

                ErrorLogManager.logNetworkError("Server response: " + arg0 + "\n" + arg3.getMessage());

                UIUtils.showToast(SettingActivity.this, R.string.net_exception);
            }

            @Override
            public void onFinish() {
                Log.d("requestUploadSyncFile", "onFinish");
                super.onFinish();
                // Runs after both success and failure, closing the sync dialog and re-enabling the
                // sync button.
                onEndSync(null);
            }
        });
    }

    // <editor-fold desc="应用版本更新">

    private void requestAppVersion() {
        // Asks CheckVersionServlet for the latest version of this platform. An update is offered
        // whenever the server's version string differs from the local one at all, not only when it
        // is higher. Nothing is offered when the local version name is empty. An unparseable reply
        // shows no message; onFinish only hides the loading dialog.
        showLoadingDialog();

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        String platform = getResources().getString(R.string.app_platform);
        params.put("platform", platform);

        client.get(ConstantsValue.CLOUD_SERVER_URL + "CheckVersionServlet", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                String strData = "";
                try {
                    if (arg2 == null) {
                        strData = null;
                    } else {
                        strData = new String(arg2, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestAppVersion", e.toString());
                }

                CheckAppVerResponse returnObj = NetworkResponseParser.parseCheckAppVerResponse(strData);

                if (returnObj != null) {
                    if (returnObj.flag == 1) {
                        if (!m_AppVersion.isEmpty() && !returnObj.version.equals(m_AppVersion)) {
                            showAppUpdateDialog(returnObj);
                        } else {
                            UIUtils.showToast(SettingActivity.this, getString(R.string.already_last_ver));
                        }
                    } else {
                        UIUtils.showToast(SettingActivity.this, returnObj.message);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                Log.e("requestAppVersion", String.valueOf(arg3.getMessage()));

                ErrorLogManager.logNetworkError("Server response: " + arg0 + "\n" + arg3.getMessage());

                UIUtils.showToast(SettingActivity.this, R.string.net_exception);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="更换模式">

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Acts only when the system mode is 2. Print sets the current mode to 2 and unblocks
        // printer settings, and any other checked id sets it to 0 and blocks them. Under system
        // mode 0, checking a radio changes nothing here.
        if (group.getId() == R.id.rg_mode) {
            if (checkedId == R.id.rdoBtn_print_mode) {
                if (AppInfoManager.getInstance().getSystemMode() == 2) {
                    AppInfoManager.getInstance().setCurrentSystemMode(2);
                    m_TextViewBlockPrinterSetting.setVisibility(View.INVISIBLE);
                }
            } else {
                if (AppInfoManager.getInstance().getSystemMode() == 2) {
                    AppInfoManager.getInstance().setCurrentSystemMode(0);
                    m_TextViewBlockPrinterSetting.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // </editor-fold>

    @Override
    public void onDownloadSuccess(String path) {
        // The finished file's name is compared with the pending item and skin file names. An
        // unknown file is deleted and ignored. A file failing FileUtils.isValidFile is deleted,
        // and the dialog's only button then clears the whole download. Otherwise the bar shows 100
        // and installation starts; if both names match, the item branch wins.
        String downloadFileName = DownloadUtils.getFileName(path);
        //从本地获取物品包最新版本号（如果有）
        String downloadingItemFileName = DownloadUtils.getDownloadingItemFileName();
        //从本获取皮肤包最新版本号（如果有）
        String downloadingSkinFileName = DownloadUtils.getDownloadingSkinFileName();

        if (!downloadFileName.equals(downloadingItemFileName)
                && !downloadFileName.equals(downloadingSkinFileName)
        ) {
            Log.e("onDownloadSuccess", "Unknown downloaded file: " + path);

            FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + downloadFileName);
            return;
        }

        //检验zip文件完整性
        if (!FileUtils.isValidFile(ConstantsValue.CACHE_SAVE_PATH + downloadFileName)) {
            //校验失败提示用户
            showDownloadFailureDialog("", false);
            //删除无效文件
            FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + downloadFileName);
            return;
        }

        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
        m_TextViewProgress.setText("");
        m_ProgressBarRscDownload.setProgress(100);

        if (downloadFileName.equals(downloadingItemFileName)) {
            //指定要下载物品包 走物品包相应的下载成功流程
            onDownloadItemRscSuccess(downloadFileName);
        } else {
            onDownloadSkinRscSuccess(downloadFileName);
        }
    }

    @Override
    public void onDownloading(String path, long totalSize, long downloadedSize, long downloadSize) {
        // A non-positive total is ignored so the percentage below never divides by zero.
        if (totalSize <= 0) {
            Log.e("onDownloading", "Total size <= 0");
            return;
        }

        // For example, 1536 of 4096 bytes gives 37.5. The label shows "37.5%" and the bar gets 37
        // after the int cast. A result of exactly 0 is skipped, so the label stays empty until
        // data arrives.
        float percentCompleted = (float) (100 * downloadedSize) / totalSize;

        if (percentCompleted != 0) {
            String progress = String.format(Locale.ENGLISH, "%.1f%%", percentCompleted);
            m_TextViewProgress.setText(progress);
            m_ProgressBarRscDownload.setProgress((int) percentCompleted);
        }
    }

    @Override
    public void onDownloadFailure(String path, String strInfo) {
        Log.e("onDownloadFailure", "onFailure:" + strInfo);

        // The failure detail from the download manager is shown only in debug mode; otherwise the
        // dialog carries just the title.
        if (CommonUtils.isDebugModeEnabled()) {
            showDownloadFailureDialog(strInfo, true);
        } else {
            showDownloadFailureDialog("", true);
        }
    }

    private void showDownloadFailureDialog(String info, boolean showBtnCancel) {
        // Skips the dialog when the activity is finishing. With the cancel button, "retry later"
        // removes the task but keeps its records and temp file (cancelDownload(false)), while
        // "cancel download" discards everything. Without it, the single retry-later button also
        // discards everything.
        if (isFinishing()) return;
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);

        if (showBtnCancel) {
            builder.setTitle(getString(R.string.load_failed))
                    .setMessage(info)
                    .setPositiveButton(getResources().getString(R.string.button_retry_later), (dialog, which) -> {
                        // 重试
                        cancelDownload(false);
                    })
                    .setNegativeButton(getResources().getString(R.string.button_cancel_download),
                            (dialog, which) -> {
                                cancelDownload(true);
                            }).setCancelable(false);
        } else {
            builder.setTitle(getString(R.string.load_failed)).setMessage(info)
                    .setPositiveButton(getResources().getString(R.string.button_retry_later), (dialog, which) -> {
                        // 重试
                        cancelDownload(true);
                    }).setCancelable(false);
        }
        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog);
    }

    @Override
    public void onDownloadStart(String path, long fileLength) {

        // Repeated start callbacks for the same task update the UI only once, on the first move
        // into LOADING.
        if (m_DownloadState != ConstantsValue.DOWNLOAD_STATE_LOADING) {
            Log.d("onDownloadStart", "onStart~~~~~~~~");
            updateDownloadState(ConstantsValue.DOWNLOAD_STATE_LOADING);
        }
    }

    @Override
    public void onDownloadFinish(String path) {
        Log.d("onDownloadFinish", "onFinish~~~~~~~~" + path);
    }

    /**
     * Shows a modal "unzipping" dialog and installs on a new thread. Nothing is done when no new
     * version is pending or it equals the installed one. Otherwise old directories for the new
     * version are deleted and the zip is extracted into the cache. The new version is saved,
     * images are queued or stopped, and the cart and dish data are reset. All outcomes return to
     * the UI thread through onSuccess or onError.
     */
    private void onDownloadItemRscSuccess(String fileName) {
        Log.d("downloadItemRscSuccess", "资源包下载完毕");

        m_TextViewProgress.setText(R.string.unzipping);
        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);

        // 显示解压数据的加载框
        Dialog downloadProgress = UIUtils.createLoadingDialog(this, getString(R.string.unzipping));
        downloadProgress.show();
        m_IsUnzipping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String curVersion = DownloadUtils.getCurrentItemRscVer();
                final String newVersion = DownloadUtils.getDownloadingItemRscVer();

                if (newVersion.isEmpty() || newVersion.equals(curVersion)) {
                    onSuccess();
                    return;
                }

                // Removes any earlier extraction of the new version, in both the full and the
                // data-only layout, so the unzip starts from scratch.
                FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + newVersion);
                FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + DATA_ONLY_FILE_PREFIX + newVersion);

                ZipUtils zipUtils = new ZipUtils();
                String zipPath = ConstantsValue.CACHE_SAVE_PATH + fileName;

                if (!zipUtils.unzip(zipPath, ConstantsValue.CACHE_SAVE_PATH)) {
                    onError(getString(R.string.unzip_fail));
                    return;
                }

                // A data-only package updates the installed one. With current version 5 and new
                // version 6, the unzip yields "data_6"; directory "5" is renamed to "6", and each
                // top-level entry of "data_6" replaces the same-named entry in "6". "data_6" is
                // then deleted, so files absent from the data package are kept.
                final File newDir = new File(ConstantsValue.CACHE_SAVE_PATH, DATA_ONLY_FILE_PREFIX + DownloadUtils.getDownloadingItemRscVer());
                if (newDir.exists()) {
                    final File curDir = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getCurrentItemRscVer());
                    final File tempDir = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getDownloadingItemRscVer());

                    // A failed rename leaves the old version in place. The extracted data
                    // directory is discarded and the error names the current version.
                    if (!FileUtils.renameFile(curDir, tempDir)) {
                        FileUtils.delete(newDir);
                        onError(String.format(getString(R.string.prompt_rename_file_failure), DownloadUtils.getCurrentItemRscVer()));
                        return;
                    }

                    final File[] newFiles = newDir.listFiles();
                    if (newFiles != null) {
                        for (final File newFile : newFiles) {
                            File oldFile = new File(tempDir, newFile.getName());
                            if (!FileUtils.replaceFile(newFile, oldFile)) {
                                FileUtils.delete(newDir);
                                onError(String.format(getString(R.string.prompt_replace_file_failure), newFile.getName()));
                                return;
                            }
                        }
                    }

                    FileUtils.delete(newDir);
                }

                // An empty current version means nothing was installed before, so there is no old
                // directory to remove.
                if (!curVersion.isEmpty()) {
                    FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + curVersion);
                }

                DownloadUtils.saveCurrentItemRscVer(newVersion);

                // When image downloading is delayed, only the image files that differ for the new
                // version are queued; otherwise any running image download is stopped.
                if (AppInfoManager.isDelayDownloadImage()) {
                    List<String> imageFileList = DishInfoManager.diffImageFilesFromVersion(newVersion);
                    ImageDownloadManager.getInstance().addDownloadImageFileList(imageFileList);
                } else {
                    ImageDownloadManager.getInstance().stopDownload();
                }

                // The cart is reset before the reload so it cannot keep items from the replaced
                // package.
                ShoppingCartManager.getInstance().reset();
                DishInfoManager.getInstance().reload();

                onSuccess();
            }

            // Runs on the UI thread. It points the app at the new item directory and shows the new
            // version. If the package has no tastes, taste selection is switched off. The message
            // is queued before the flag is set, but the handler runs only after this runnable on
            // the same main looper, so the flag is set before the handler clears it.
            private void onSuccess() {
                SettingActivity.this.runOnUiThread(() -> {
                    EasyOrder.getInstance().updateItemRscDir();

                    m_TextViewRscVer.setVisibility(View.VISIBLE);
                    String itemRscVersion = "V" + DownloadUtils.getCurrentItemRscVer();
                    m_TextViewRscVer.setText(itemRscVersion);

                    if (DishInfoManager.getInstance().getTasteList().isEmpty()) {
                        m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
                        m_ButtonBlockTaste.setVisibility(View.VISIBLE);
                        CommonUtils.setTasteSelectable(false);
                    }

                    m_Handler.sendEmptyMessage(DownloadUtils.DOWNLOAD_ITEM_RSC_COMPLETED);
                    m_IsSendingHandlerMsg = true;

                    // 提示下载资源完成
                    UIUtils.showToast(SettingActivity.this, R.string.item_rsc_completed_download);
                    onFinish();
                });
            }

            // The pending records are cleared along with the zip, so checkContinueDownload will
            // not offer to continue a package that failed to install.
            private void onError(String error) {
                SettingActivity.this.runOnUiThread(() -> {
                    Log.e("downloadItemRscSuccess", error);
                    UIUtils.showConfirmDialog(SettingActivity.this, error);

                    FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);

                    DownloadUtils.clearDownloadingInfo();
                    onFinish();
                });
            }

            // Called from the UI-thread runnables of both outcomes. It clears only the pending
            // item record, so the handler can still read the skin record afterwards. The STOP set
            // here can be replaced by PREPARE when the handler queues a skin download.
            private void onFinish() {
                DownloadUtils.saveDownloadingItemRscInfo("", "");
                updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
                downloadProgress.dismiss();
                m_IsUnzipping = false;
            }
        }).start();
    }

    /**
     * Follows the same pattern as the item install, without a data-only merge. After extraction it
     * deletes the old skin directory and saves the version. It then refreshes the skin directory
     * and security code, turns the slideshow off when no slide exists, clears the skin picture
     * cache and broadcasts "event.skinRsc.updated" locally. These steps run on the worker thread.
     */
    private void onDownloadSkinRscSuccess(String fileName) {
        Log.d("downloadSkinRscSuccess", "皮肤包下载完毕");

        m_TextViewProgress.setText(R.string.unzipping);
        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);

        final Dialog downloadProgress = UIUtils.createLoadingDialog(this, this.getString(R.string.unzipping));
        downloadProgress.show();
        m_IsUnzipping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String curVersion = DownloadUtils.getCurrentSkinRscVer();
                final String newVersion = DownloadUtils.getDownloadingSkinRscVer();

                if (newVersion.isEmpty() || newVersion.equals(curVersion)) {
                    onSuccess();
                    return;
                }

                FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + newVersion);

                ZipUtils zipUtils = new ZipUtils();
                String zipPath = ConstantsValue.CACHE_SAVE_PATH + fileName;

                if (!zipUtils.unzip(zipPath, ConstantsValue.CACHE_SAVE_PATH)) {
                    onFailure();
                    return;
                }

                if (!curVersion.isEmpty()) {
                    FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + curVersion);
                }

                DownloadUtils.saveCurrentSkinRscVer(newVersion);

                EasyOrder.getInstance().updateSkinDir();
                AppInfoManager.updateSecurityCode();

                if (!SlideManager.hasSlide()) {
                    CommonUtils.setSlideOn(false);
                }

                LruCacheUtils lruCache = LruCacheManager.getInstance().getCache(LruCacheManager.CACHE_SKIN_PIC);
                if (lruCache != null) {
                    lruCache.reuseClearCache();
                }

                Intent broadcast = new Intent("event.skinRsc.updated");
                LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(broadcast);

                onSuccess();
            }

            private void onSuccess() {
                SettingActivity.this.runOnUiThread(() -> {
                    // This message makes the handler run didCompleteDownload.
                    m_Handler.sendEmptyMessage(DownloadUtils.DOWNLOAD_SKIN_RSC_COMPLETED);
                    m_IsSendingHandlerMsg = true;

                    UIUtils.showToast(SettingActivity.this, R.string.skin_rsc_completed_download);
                    onFinish();
                });
            }

            private void onFailure() {
                SettingActivity.this.runOnUiThread(() -> {
                    // No handler message is sent on failure, so didCompleteDownload does not run
                    // after a failed skin unzip.
                    Log.e("downloadSkinRscSuccess", "解压失败~~~~~~~~~");

                    FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
                    UIUtils.showConfirmDialog(SettingActivity.this, getString(R.string.unzip_fail));

                    onFinish();
                });
            }

            private void onFinish() {
                // Clears only the pending skin record; the item record was cleared by the item
                // install's own onFinish.
                DownloadUtils.saveDownloadingSkinRscInfo("", "");
                updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
                downloadProgress.dismiss();
                m_IsUnzipping = false;
            }
        }).start();
    }

    // 更新状态 跟着更新UI
    private void updateDownloadState(int state) {

        // Maps each state to the update button and progress widgets. STOP resets the progress and
        // shows the version. PAUSE keeps the progress and offers "continue". LOADING hides the
        // version and offers "pause". PREPARE only makes the button unclickable and leaves its
        // text as it was.
        m_DownloadState = state;
        switch (m_DownloadState) {
            //刚进页面
            case ConstantsValue.DOWNLOAD_STATE_STOP:
                m_ButtonRscUpdate.setText(getString(R.string.update));
                m_TextViewProgress.setText("");
                m_ProgressBarRscDownload.setProgress(0);
                m_TextViewRscVer.setVisibility(View.VISIBLE);
                m_ButtonRscUpdate.setClickable(true);
                break;
            //暂停状态
            case ConstantsValue.DOWNLOAD_STATE_PAUSE:
                m_ButtonRscUpdate.setClickable(true);
                m_ButtonRscUpdate.setText(getString(R.string.continue_download));
                break;
            //下载中
            case ConstantsValue.DOWNLOAD_STATE_LOADING:
                m_ButtonRscUpdate.setClickable(true);
                m_TextViewProgress.setVisibility(View.VISIBLE);
                m_TextViewRscVer.setVisibility(View.GONE);
                m_ButtonRscUpdate.setText(getString(R.string.pause));
                break;
            //刚开始下载
            case ConstantsValue.DOWNLOAD_STATE_PREPARE:
                m_ButtonRscUpdate.setClickable(false);
                break;

            default:
                break;
        }
    }

    private void showAppUpdateDialog(CheckAppVerResponse returnObj) {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        // The title joins the "new version" text, " V" and the server's version. The update button
        // opens download_url with ACTION_VIEW.
        builder.setTitle(getResources().getString(R.string.check_new_version) + " V" + returnObj.version);
        builder.setMessage(returnObj.version_des);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.update, (dialog, which) -> {
            Uri uri = Uri.parse(returnObj.download_url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        });
        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog);
    }

    private void updateLocalUpdateState() {
        TextView tvLocalUpdateState = (TextView) findViewById(R.id.tv_local_update_state);

        // Shows "off" when local update is disabled. When it is enabled, the file server IP is
        // shown, or a placeholder if none is stored.
        if (!CommonUtils.isLocalUpdateEnabled()) {
            tvLocalUpdateState.setText(getString(R.string.off));
        } else {
            String fileServerIP = CommonUtils.getFileServerIP();
            if (StrUtils.isEmptyStr(fileServerIP)) {
                tvLocalUpdateState.setText(getString(R.string.setting_no_server_ip));
            } else {
                tvLocalUpdateState.setText(fileServerIP);
            }
        }
    }

    private void updateCurrencySymbol() {
        TextView tvLocalUpdateState = (TextView) findViewById(R.id.tv_currency_symbol);

        String currencySymbol = CommonUtils.getCurrencySymbol();

        // An empty stored symbol shows the "no currency symbol" text.
        if (currencySymbol.isEmpty()) {
            tvLocalUpdateState.setText(getString(R.string.no_currency_symbol));
        } else {
            tvLocalUpdateState.setText(currencySymbol);
        }
    }

    private void updateSystemLang() {
        TextView tvSystemLanguage = (TextView) findViewById(R.id.tv_system_language);
        int langId = CommonUtils.getSystemLanguage();
        // Four language ids have their own label; any other value, including an unset one, shows
        // "system default".
        switch (langId) {
            case ConstantsValue.SYS_LANG_SIMP_CHN:
                tvSystemLanguage.setText(getResources().getString(R.string.sys_lang_simp_chn));
                break;

            case ConstantsValue.SYS_LANG_TRAD_CHN:
                tvSystemLanguage.setText(getResources().getString(R.string.sys_lang_trad_chn));
                break;
            case ConstantsValue.SYS_LANG_ENG:
                tvSystemLanguage.setText(getResources().getString(R.string.sys_lang_eng));
                break;

            case ConstantsValue.SYS_LANG_JAP:
                tvSystemLanguage.setText(getResources().getString(R.string.sys_lang_jap));
                break;

            default:
                tvSystemLanguage.setText(getResources().getString(R.string.system_default));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen cannot be left with back; only a toast is shown. Otherwise
        // CODE_FROM_SETTING is returned as the result code.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            setResult(ConstantsValue.CODE_FROM_SETTING);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    /**
     * Called on the UI thread from the reset dialog and on a worker thread after a successful
     * unregister. It empties the stored dish, category, display, table and search settings. It
     * deletes the payment methods and surcharges and reloads their managers, removes the video
     * directory and stops the local file server. Orders are not touched.
     */
    public void resetSystemSettings() {
        CommonUtils.resetSystemSettings();
        AppInfoManager.getInstance().resetUserSettings();

        //--- Dish Settings---
        //清机的时候需要清空本地物品配置信息。
        LocalDishSettingDataSource.saveDishSetting(new HashMap<>());
        DBManager.getInstance().resetDishTasteSelectable();

        //--- Category Settings ---
        FileUtils.saveCategorySettingObjMap(new HashMap<>());
        FileUtils.deleteItemSalesCountList();

        //--- Category Display Settings ---
        FileUtils.saveCategoryDisplaySettingObjMap(new HashMap<>());

        //--- Default Tables Settings ---
        FileUtils.saveDefaultTables(new ArrayList<>());
        FileUtils.saveDefaultTableStateList(new ArrayList<>());

        //--- Default Search Settings ---
        FileUtils.saveDefaultSearchKeywords(new ArrayList<>());

        //--- Payment Method ---
        DBManager.getInstance().deleteAllPaymentMethod();
        PaymentMethodManager.getInstance().reload();

        //--- Rate and Surcharge ---
        DBManager.getInstance().deleteAllSurcharge();
        SurchargeManager.getInstance().reload();

        //--- Club Video ---
        FileUtils.delete(ConstantsValue.VIDEO_DIR_PATH);

        //--- Local File Server ---
        ServerManager.getInstance().safeStopServer();
    }

    private void pauseDownload() {
        // Only a running transfer is paused, so calling this from onPause in any other state has
        // no effect.
        if (m_DownloadState == ConstantsValue.DOWNLOAD_STATE_LOADING) {
            //暂停任务
            m_DownloadManager.pauseHandler(m_DownloadPath);
            updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PAUSE);
        }
    }

    private void cancelDownload(boolean clear) {
        // The one-argument form always updates the pending records when clearing.
        cancelDownload(clear, true);
    }

    /**
     * The task is always removed from the manager. When clearing, the pending item and skin
     * records are wiped only if updateUI is true. The path is emptied, the temp file deleted and
     * the state set to STOP in both cases. Otherwise the button shows the paused "continue" text
     * while the field is set to STOP, so the next press takes the STOP branch and continues the
     * still-recorded download.
     */
    private void cancelDownload(boolean clear, boolean updateUI) {
        //清楚当前下载任务
        m_DownloadManager.deleteHandler(m_DownloadPath);
        //如果是清楚下载， 则将所有下载资源删除
        if (clear) {
            if (updateUI) {
                DownloadUtils.saveDownloadingSkinRscInfo("", "");
                DownloadUtils.saveDownloadingItemRscInfo("", "");
            }
            m_DownloadPath = "";
            DownloadUtils.deleteTempDownloadFile();
            updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
        } else {
            updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PAUSE);
            m_DownloadState = ConstantsValue.DOWNLOAD_STATE_STOP;
        }


    }

    //下载物品包和皮肤包 最终完成后的回调
    private void didCompleteDownload() {
        // With the local file server enabled, resources are repackaged first and cleanup follows
        // when packaging ends; that path does not restart image downloads or the debug window.
        // Otherwise cleanup, the image download restart and the debug window run at once.
        if (CommonUtils.isLocalFileServerEnabled()) {
            packageResource();
        } else {
            clearUpAfterUpdate();

            ImageDownloadManager.getInstance().startDownload();

            EasyOrder.getInstance().showDebugWindow();
        }
    }

    //下载完成后清理，并重置物品下载信息和皮肤下载信息
    private void clearUpAfterUpdate() {
        // Both pending records are cleared and the state returns to STOP, which restores the
        // button and version label.
        FileUtils.clearUpAfterUpdate();

        DownloadUtils.saveDownloadingSkinRscInfo("", "");
        DownloadUtils.saveDownloadingItemRscInfo("", "");

        updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
    }

    private void packageResource() {
        // Packaging runs on a new thread behind a loading dialog. If it fails, the local file
        // server is disabled and stopped before cleanup.
        Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.prompt_packaging_files));
        dialog.show();

        new Thread(() -> {
            boolean result = FileUtils.packageResource();

            runOnUiThread(() -> {
                dialog.dismiss();
                if (!result) {
                    CommonUtils.setLocalFileServerEnabled(false);
                    ServerManager.getInstance().safeStopServer();
                }

                clearUpAfterUpdate();
            });
        }).start();
    }

    private void checkContinueDownload() {
        // While an unzip or a completion message is in progress, the pending records are still
        // stored; they are cleared only in onFinish and clearUpAfterUpdate. Prompting then would
        // offer to continue a package that is already being installed.
        if (m_IsUnzipping
                || m_IsSendingHandlerMsg) {
            return;
        }

        // The prompt appears only with a recorded download, no active transfer (STOP) and no
        // prompt already open. Confirm goes through onClickDownloadButton's STOP branch using the
        // path read here. Cancel discards the download.
        if (DownloadUtils.isDownloadingFile()
                && m_DownloadState == ConstantsValue.DOWNLOAD_STATE_STOP
                && m_ContinueDownloadDialog == null
        ) {
            //获取下载中的url
            m_DownloadPath = DownloadUtils.getDownloadingRscPath();
            String message = getString(R.string.has_uncompleted_download);

            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(message)
                    .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                        // 下载中的数据不再管
                        cancelDownload(true);
                        dismissContinueDownloadDialog();
                    }).setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                        onClickDownloadButton();
                        dismissContinueDownloadDialog();
                    }).setCancelable(false);

            m_ContinueDownloadDialog = builder.show();
            UIUtils.decorateAlertDialog(m_ContinueDownloadDialog);
        }
    }

    private void dismissContinueDownloadDialog() {
        // Resetting the field to null allows a later onResume to prompt again.
        DialogManager.dismiss(m_ContinueDownloadDialog);
        m_ContinueDownloadDialog = null;
    }

    private void showLoadingDialog() {
        // User interaction is turned off while the loading dialog is up and restored in
        // hideLoadingDialog, which each request's onFinish calls.
        UIUtils.setUserInteractionEnabled(this, false);
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        UIUtils.setUserInteractionEnabled(this, true);
        DialogManager.dismiss(m_DialogLoading);
    }

    private String validateItemRscUrl(String url) {
        // Applies only when image downloading is delayed. If FileUtils.getFileName gives
        // "pack.zip", the name becomes "data_pack.zip" and String.replace swaps every occurrence
        // of the old name in the URL. A name that already has the prefix, and any URL when
        // delaying is off, are returned unchanged.
        if (AppInfoManager.isDelayDownloadImage()) {
            String itemRscUrl = url;
            String fileName = FileUtils.getFileName(itemRscUrl);
            if (!fileName.startsWith(DATA_ONLY_FILE_PREFIX)) {
                fileName = DATA_ONLY_FILE_PREFIX + fileName;
                return itemRscUrl.replace(FileUtils.getFileName(itemRscUrl), fileName);
            }
        }
        return url;
    }
}

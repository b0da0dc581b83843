/*
 * Runs the app's launch screen and decides where the user goes next. It first gates on the privacy
 * agreement, then the app folder (requesting storage permission if needed), the skin and the local
 * resources; only after that does m_IsInitialized let checkSystemState route. Routing runs on
 * start, on every onResume and on each new intent, and reads persisted flags in a fixed order: an
 * unregister in progress, then a pending download, then account activation. With an active account
 * it loads data and may play a launch video before opening MainActivity. Otherwise it shows the
 * activation dialog and asks the server for the device state, or registers the account the user
 * types in. Every child activity reports back through onActivityResultCallback, which reloads the
 * skin and data.
 */
package com.selnetra.feature.launch.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_SkinSetting;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.data.remote.response.RspPadStateObj;
import com.selnetra.data.remote.response.RspRegisterInf;
import com.selnetra.db.DBManager;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.feature.setting.ui.function.SettingFunctionActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.common.WebViewActivity;
import com.selnetra.ui.dialog.PrivacyAgreementDialog;
import com.selnetra.ui.widget.myview.TextureVideoView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

/**
 * App Launch Page
 */
public class StartPageActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult compares
     * the answer against it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private RelativeLayout m_LayoutMain;
    private ImageView m_ImageViewBG, m_ImageViewLogo;
    private TextView m_TextViewShopName, m_TextViewAppName;

    private View m_ViewVideoContainer;
    private TextureVideoView m_VideoView;

    /**
     * m_Dialog is the lazily built activation dialog. getActivationDialog caches it, and a
     * dismissal nulls it so the next popup inflates a fresh one. m_DialogLoading is the spinner
     * that both network requests share.
     */
    private Dialog m_Dialog, m_DialogLoading;
    private RelativeLayout m_BorderBG;
    /**
     * Mirrors the agreement checkbox; the free-test and activate buttons both refuse to proceed
     * while it is false.
     */
    private boolean m_IsChecked = false;
    /**
     * Assigned only when the activation dialog is built; requestRegisterDevice reads them and is
     * reached only from that dialog's activate button.
     */
    private EditText m_EditTextAccount, m_EditTextPwd;
    private InputMethodManager m_InputMethodManager;

    private ProgressBar m_LoadingBar;

    /**
     * Becomes true only after resources initialise; until then checkSystemState returns at once,
     * so onResume calls during the privacy or permission prompts do nothing.
     */
    private boolean m_IsInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window decor is created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        Log.i("StartPageActivity", "设备型号：" + Build.MODEL);

        AppInfoManager.getInstance().updateScreenSize(this, this.getRequestedOrientation());

        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing activation dialog from leaking its window once the
        // activity is gone.
        if (m_Dialog != null) {
            m_Dialog.dismiss();
            m_Dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs routing each time the page returns to the foreground, for example after a child
        // activity or the permission prompt closes.
        checkSystemState();
    }

    private void init() {
        // The privacy gate applies only when the build flag is on, the account is inactive and no
        // agreement is stored. OK stores consent and re-enters init; Cancel stores refusal and
        // quits. Returning here leaves m_IsInitialized false.
        if (ConstantsValue.BUILD_FOR_PRIVACY_AGREEMENT && !DownloadUtils.isAccountActive() && !CommonUtils.isPrivacyAgreementAgreed()) {
            PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(this);
            dialog.show();
            dialog.setOKListener((v -> {
                dialog.dismiss();
                CommonUtils.setPrivacyAgreementAgreed(true);
                init();
            }));
            dialog.setCancelListener(v -> {
                CommonUtils.setPrivacyAgreementAgreed(false);
                quitApp();
            });
            return;
        }

        // On failure init stops without building the UI; onRequestPermissionsResult calls init
        // again once the user answers the permission prompt.
        if (!initAppFolder()) {
            return;
        }

        initView();

        // If resources cannot be created, the user can only confirm and quit, and m_IsInitialized
        // stays false, so routing never runs.
        if (!FileUtils.initResource(this)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_create_system_file_failure), (dialog, which) -> quitApp());
        } else {
            m_IsInitialized = true;
            // First real routing pass; any earlier onResume call was a no-op because the flag was
            // still false.
            checkSystemState();
        }
    }

    /*
     * 退出应用
     */
    private void quitApp() {
        // API 21+ finishes and removes the task, API 16–20 finishes the affinity, and lower levels
        // finish nothing. System.exit then ends the process in every case.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else if (android.os.Build.VERSION.SDK_INT >= 16) {
            finishAffinity();
        }
        System.exit(0);
    }

    /**
     * 获取存储卡读写权限
     */
    private void requestPermissions() {
        // The answer comes back in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // All four goto methods launch with CODE_START_PAGE, so any child returning with that code
        // reloads the item resource directory and data. The skin reloads for every result.
        if (requestCode == ConstantsValue.CODE_START_PAGE) {
            EasyOrder.getInstance().updateItemRscDir();
            EasyOrder.getInstance().initData();
        }

        EasyOrder.getInstance().updateSkinDir();
        changeSkin();

        // Hides the spinner shown by a logo tap. With an active account, any returning child,
        // MainActivity included, leads straight back into MainActivity.
        m_LoadingBar.setVisibility(View.GONE);
        if (DownloadUtils.isAccountActive()) {
            gotoMainActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-launch delivered to this existing instance routes again, the same as onResume.
        checkSystemState();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        m_LayoutMain = findViewById(R.id.main_layout);
        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_ImageViewLogo = findViewById(R.id.logo_iv);
        m_TextViewShopName = findViewById(R.id.tv_shop_name);
        m_TextViewAppName = findViewById(R.id.tv_app_name);
        m_LoadingBar = findViewById(R.id.loading_bar);
        // Created once here and reused by both showLoadingDialog callers.
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_BorderBG = findViewById(R.id.layout_border);

        // The skin directory is refreshed before changeSkin reads files from it.
        EasyOrder.getInstance().updateSkinDir();
        changeSkin();

        m_ImageViewLogo.setOnClickListener(this);
        // The logo stays untappable until data is usable. It is enabled by didRegister, by the
        // free-test button, or by requestDeviceState's onFinish, which runs whatever the outcome.
        m_ImageViewLogo.setClickable(false);
        // Kept for dispatchTouchEvent, which hides the soft keyboard.
        m_InputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        m_LoadingBar.setVisibility(View.GONE);
    }

    /**
     * 更改界面样式
     */
    private void changeSkin() {
        //背景处理
        if (CommonUtils.stretchBGImageEnabled()) {
            // FIT_XY stretches the background to the view and may distort it; CENTER_CROP keeps
            // the aspect ratio and crops the edges.
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        // The logo and border loads go through UIUtils.onViewReady on the main layout. The old
        // logo background and bitmap are cleared first so a previous skin's logo is not kept.
        UIUtils.onViewReady(m_LayoutMain, () -> {
            //logo
            m_ImageViewLogo.setBackgroundResource(0);
            m_ImageViewLogo.setImageBitmap(null);
            UIUtils.loadSkinImage(m_ImageViewLogo, "local_logo_1.png", R.drawable.logo_1);

            //边框背景
            UIUtils.loadSkinImage(m_BorderBG, "local_ditukuang.png", R.drawable.border_bg);
        });

        //设置内容
        String skinSettingFilePath = EasyOrder.getInstance().getSkinDir();
        // An empty skin directory skips the text setup. The file name is appended directly, so a
        // directory such as "/a/skin/" yields "/a/skin/skin_setting.txt".
        if (!skinSettingFilePath.isEmpty()) {
            skinSettingFilePath += "skin_setting.txt";

            // A null result leaves the shop name and description views unchanged.
            RO_SkinSetting skinSetting = LocalDishDataSource.parseSkinSetting(skinSettingFilePath);
            if (skinSetting != null) {
                // The shop name is persisted through CommonUtils as well as shown.
                CommonUtils.saveRestaurantName(skinSetting.getName());

                m_TextViewShopName.setText(skinSetting.getName());

                m_TextViewAppName.setText(skinSetting.getDes1());

                // INVISIBLE rather than GONE, so hidden texts keep their space and the layout does
                // not shift.
                m_TextViewShopName.setVisibility(skinSetting.isNameHidden() ? View.INVISIBLE : View.VISIBLE);
                m_TextViewAppName.setVisibility(skinSetting.isDescHidden() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private boolean initAppFolder() {
        // 初始化APP目录
        File savePathDir = new File(ConstantsValue.CACHE_SAVE_PATH);
        // An existing folder passes immediately with no permission check.
        if (savePathDir.exists()) {
            return true;
        }
        //TODO 调试信息，查看SDk卡路径
        Log.i("APP folder", String.valueOf(getApplicationContext().getExternalFilesDir("")));
        // mkdir creates only the last path element. If it fails and write permission is missing,
        // the request is posted 10 ms later and false stops init until the answer arrives. With
        // permission held, one more mkdir is tried, and a failure shows a toast and leaves the
        // page uninitialised.
        if (!savePathDir.exists() && !savePathDir.mkdir()) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(() -> {
                    requestPermissions();
                }, 10L);
                return false;
            }

            if (!savePathDir.mkdir()) {
                UIUtils.showToast(this, getString(R.string.prompt_init_app_dir_failure));
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch-down, the keyboard of the focused view is hidden so a tap outside the
        // activation fields closes it. The event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    m_InputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // A logo tap needs an SD card. With category data loaded it opens MainActivity and shows
        // the spinner, which onActivityResultCallback hides. Otherwise both saved resource
        // versions are blanked, so didRegister later sees an empty item version, and the download
        // page opens.
        if (v.getId() == R.id.logo_iv) {
            //check sdcard
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(this, R.string.no_sdcard);
                return;
            }
            if (EasyOrder.getInstance().m_CategoryGroupInfoArray != null && !EasyOrder.getInstance().m_CategoryGroupInfoArray.isEmpty()) {
                gotoMainActivity();
                m_LoadingBar.setVisibility(View.VISIBLE);
            } else {
                UIUtils.showToast(this, R.string.init_fail);
                DownloadUtils.saveCurrentItemRscVer("");
                DownloadUtils.saveCurrentSkinRscVer("");
                gotoRscDownloadActivity();
            }
        } else if (v.getId() == R.id.btn_free_test) {
            // Free test sets test mode and mode 2 for both the current and the system mode. It
            // then reloads dish info, closes the dialog, enables the logo and loads data without
            // any server call.
            if (!m_IsChecked) {
                UIUtils.showToast(this, getResources().getString(R.string.has_not_to_agree));
                return;
            }

            AppInfoManager.getInstance().setTestMode(true);
            AppInfoManager.getInstance().setCurrentSystemMode(2);
            AppInfoManager.getInstance().setSystemMode(2);
            DishInfoManager.getInstance().reload();
            dismissActivationDialog();
            m_ImageViewLogo.setClickable(true);
            EasyOrder.getInstance().initData();
        } else if (v.getId() == R.id.tv_know_more) {
            // Opens the website URL with whatever app handles ACTION_VIEW.
            Uri uri = Uri.parse(getResources().getString(R.string.website_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_activate) {
            if (!m_IsChecked) {
                UIUtils.showToast(this, getResources().getString(R.string.has_not_to_agree));
                return;
            }

            // Activation leaves test mode and drops any loaded category list. Until data loads
            // again, a logo tap takes the download branch instead of opening MainActivity.
            if (AppInfoManager.getInstance().isTestMode()) {
                AppInfoManager.getInstance().setTestMode(false);
            }
            if (EasyOrder.getInstance().m_CategoryGroupInfoArray != null) {
                EasyOrder.getInstance().m_CategoryGroupInfoArray.clear();
                EasyOrder.getInstance().m_CategoryGroupInfoArray = null;
            }
            requestRegisterDevice();
        } else if (v.getId() == R.id.btn_agreement) {
            //跳转到一个webview
            Intent intent = new Intent(this, WebViewActivity.class);
            // Both document buttons open WebViewActivity, passing the page under the "url" extra.
            intent.putExtra("url", getResources().getString(R.string.user_agreement_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_privacy_policy) {
            //跳转到一个webview
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", getResources().getString(R.string.privacy_policy_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_settings) {
            Intent intent = new Intent(this, SettingRscUpdateActivity.class);
            // Tells the resource update page that it was not opened from the settings screen.
            intent.putExtra("fromSettings", false);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }

    }

    private void checkSystemState() {
        if (!m_IsInitialized) {
            return;
        }

        // Order matters and each branch returns. For example, with the account active but a
        // download flagged as in progress, the download page opens instead of the main flow.
        if (CommonUtils.isUnregistering()) {
            gotoSettingActivity();
            return;
        }
        if (CommonUtils.isUnregisteringServer()) {
            gotoSettingFunctionActivity();
            return;
        }
        if (DownloadUtils.isDownloadingFile()) {
            gotoRscDownloadActivity();
            return;
        }

        // Active accounts load data, or go to download, through didRegister, and may also build
        // the launch video. Inactive devices get the activation dialog and a server state check.
        if (DownloadUtils.isAccountActive()) {
            didRegister();
            if (CommonUtils.isLaunchVideoPlayable()) {
                initVideoView();
            }
        } else {
            requestDeviceState();
        }
    }

    private void gotoSettingFunctionActivity() {
        Intent intent = new Intent(StartPageActivity.this, SettingFunctionActivity.class);
        // Each goto uses CODE_START_PAGE, so its return triggers the data reload in
        // onActivityResultCallback.
        startActivityForResult(intent, ConstantsValue.CODE_START_PAGE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoSettingActivity() {
        Intent intent = new Intent(StartPageActivity.this, SettingActivity.class);
        startActivityForResult(intent, ConstantsValue.CODE_START_PAGE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoRscDownloadActivity() {
        Intent intent = new Intent(StartPageActivity.this, RscDownloadActivity.class);
        startActivityForResult(intent, ConstantsValue.CODE_START_PAGE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
        startActivityForResult(intent, ConstantsValue.CODE_START_PAGE, this);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    /**
     * 已注册
     * 1)更新资源
     * 2)进入主页面
     */
    private void didRegister() {
        // An empty item resource version means nothing has been downloaded yet. Otherwise the
        // resource directory is pointed at the current version, data loads, and the logo becomes
        // tappable.
        if (DownloadUtils.getCurrentItemRscVer().isEmpty()) {
            gotoRscDownloadActivity();
        } else {
            EasyOrder.getInstance().updateItemRscDir();
            EasyOrder.getInstance().initData();
            m_ImageViewLogo.setClickable(true);
        }
    }

    /**
     * Looked up by position in the callbacks: regState 1 maps to index 0, 2 to 1, -1 to 2, -2 to
     * 3, and any other value or an unparseable reply to 5.
     */
    private final int[] regStates = {
            R.string.reg_success,//注册成功，服务器端设备数加１（最新）
            R.string.reg_already,//此设备已被注册（最新）
            R.string.reg_failed,//注册失败，数据库更新失败
            R.string.reg_no_more,//没有多余的注册名额了
            R.string.reg_test,//测试版，不需要注册
            R.string.net_exception,//网络不稳定
    };

    /**
     * 请求：注册设备
     */
    private static final String UNKNOWN_ACCOUNT = "unknownAccount";

    private void requestRegisterDevice() {
        // The account is trimmed and lower-cased, for example " Shop01 " becomes "shop01". The
        // password is only trimmed. Either one empty shows the same toast and sends nothing.
        String account = m_EditTextAccount.getText().toString().trim().toLowerCase();
        String pwd = m_EditTextPwd.getText().toString().trim();

        if (account.isEmpty()) {
            UIUtils.showToast(this, R.string.null_account_or_pwd);
            return;
        }
        if (pwd.isEmpty()) {
            UIUtils.showToast(this, R.string.null_account_or_pwd);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        final String deviceToken = CommonUtils.getDeviceToken();
        // CipherUtils.encryptByRSA combines the password, server time, device token and account
        // into the single "data" parameter of a GET request.
        String sr = CipherUtils.encryptByRSA(pwd, DateUtils.getServerTime(), deviceToken, account);
        params.put("data", sr);

        String url = ConstantsValue.CLOUD_SERVER_URL + "RegisterDeviceServlet";
        Log.d("requestRegisterDevice", url);

        // onFinish hides this again after either success or failure.
        showLoadingDialog();
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("requestRegisterDevice", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    // A null body leaves the response null and a decoding error makes it "". Both
                    // go to the parser, and a null result shows the network-unstable toast.
                    if (responseBody != null) {
                        response = new String(responseBody, this.getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestRegisterDevice", e.toString());
                    response = "";
                }

                RspRegisterInf info = NetworkResponseParser.parseRegisterInf(response);
                if (info == null) {
                    //网络不稳定
                    UIUtils.showToast(StartPageActivity.this, regStates[5]);
                    return;
                }

                // The server's unknown-account marker stops here with a dialog inviting a free
                // application.
                if (UNKNOWN_ACCOUNT.equals(info.getAccount())) {
                    //未知账号
                    UIUtils.showConfirmDialog(StartPageActivity.this, getResources().getString(R.string.prompt_unknown_account_title), getResources().getString(R.string.prompt_free_apply));
                    return;
                }

                // States 1 and 2 both activate the device. The account, the device token used for
                // this request and the active flag are stored, and the modes come from the reply.
                // The security code and admin password are cleared, the database reset, and
                // settings reset. Dish, category and sales data and the video and image folders
                // are wiped before the download page opens.
                if (info.getRegState() == 1 || info.getRegState() == 2) {
                    //保存账号
                    CommonUtils.saveAccount(info.getAccount());
                    CommonUtils.saveStoredDeviceToken(deviceToken);
                    DownloadUtils.setAccountActive(true);

                    AppInfoManager.getInstance().setSystemMode(info.getMode());
                    AppInfoManager.getInstance().setCurrentSystemMode(info.getMode());
                    AppInfoManager.getInstance().setSecurityCode("");
                    AppInfoManager.getInstance().setAdminPassword("");
                    DBManager.getInstance().reset();

                    //重置系统设置，保留部分设置信息
                    final boolean oldLocalUpdateEnabledState = CommonUtils.isLocalUpdateEnabled();
                    final String oldFileServerIP = CommonUtils.getFileServerIP();
                    CommonUtils.resetSystemSettings();
                    // The local server and video playback are switched off, each stamped with the
                    // current time.
                    CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
                    CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
                    CommonUtils.setLastCheckDate(DateUtils.getTime());
                    CommonUtils.setLocalUpdateEnabled(oldLocalUpdateEnabledState);
                    CommonUtils.setFileServerIP(oldFileServerIP);

                    LocalDishSettingDataSource.saveDishSetting(new HashMap<>());
                    FileUtils.saveCategorySettingObjMap(new HashMap<>());
                    FileUtils.deleteItemSalesCountList();
                    FileUtils.delete(ConstantsValue.VIDEO_DIR_PATH);
                    FileUtils.delete(ConstantsValue.IMAGE_DIR_PATH);
                    dismissActivationDialog();
                    gotoRscDownloadActivity();
                }

                // Runs after the activation block as well, so states 1 and 2 both navigate and
                // show their toast.
                switch (info.getRegState()) {
                    case 1:
                        //注册成功，服务器端设备数加１（最新）
                        UIUtils.showToast(StartPageActivity.this, regStates[0]);
                        break;
                    case 2:
                        //此设备已被注册　（最新）
                        UIUtils.showToast(StartPageActivity.this, regStates[1]);
                        break;
                    case -1:
                        //注册失败，数据库更新失败
                        UIUtils.showToast(StartPageActivity.this, regStates[2]);
                        break;
                    case -2:
                        //没有多余的注册名额了
                        UIUtils.showToast(StartPageActivity.this, regStates[3]);
                        break;
                    default:
                        //网络不稳定
                        UIUtils.showToast(StartPageActivity.this, regStates[5]);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody,
                                  Throwable error) {
                Log.d("requestRegisterDevice", "onFailure");
                //网络不稳定
                UIUtils.showToast(StartPageActivity.this, R.string.net_exception);
            }

            @Override
            public void onFinish() {
                Log.d("requestRegisterDevice", "onFinish");

                hideLoadingDialog();
                super.onFinish();
            }
        });
    }

    /**
     * 请求设备状态
     */
    private void requestDeviceState() {
        // The activation dialog always appears. Strict-privacy builds stop before any server
        // contact, so onFinish never runs and the logo stays untappable unless free test is
        // chosen.
        popupActivationDialog();

        if (ConstantsValue.BUILD_FOR_STRICT_PRIVACY) {
            return;
        }

        showLoadingDialog();

        AsyncHttpClient client = new AsyncHttpClient();
        // Uses AsyncHttpClient's retry setting with 3 retries and 1000 ms as the timeout argument.
        client.setMaxRetriesAndTimeout(3, 1000);
        RequestParams params = new RequestParams();
        final String deviceToken = CommonUtils.getDeviceToken();
        // Only the device token and server time are encrypted; no account is sent.
        params.put("data", CipherUtils.encryptByRSA(deviceToken, DateUtils.getServerTime()));

        String url = ConstantsValue.CLOUD_SERVER_URL + "GetPadStateServlet";
        Log.d("requestDeviceState", url);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("requestDeviceState", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    if (responseBody != null) {
                        response = new String(responseBody, this.getCharset());
                    }
                } catch (Exception e) {
                    Log.d("requestDeviceState", e.toString());
                    response = "";
                }

                RspPadStateObj obj = NetworkResponseParser.parsePadStateObj(response);
                // An unparseable reply is ignored silently, and the device stays on the activation
                // dialog.
                if (null == obj) {
                    return;
                }

                //保存账号
                if (obj.getRegState() > 0) {
                    CommonUtils.saveAccount(obj.getAccount());
                    CommonUtils.saveStoredDeviceToken(deviceToken);
                    DownloadUtils.setAccountActive(true);

                    AppInfoManager.getInstance().setSystemMode(obj.getMode());
                    AppInfoManager.getInstance().setCurrentSystemMode(obj.getMode());

                    UIUtils.showToast(StartPageActivity.this, regStates[0]);
                    dismissActivationDialog();
                    gotoRscDownloadActivity();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody,
                                  Throwable error) {

                Log.e("requestDeviceState", "onFailure");
            }

            @Override
            public void onFinish() {
                Log.d("requestDeviceState", "onFinish");

                hideLoadingDialog();
                // Enables the logo after the request ends, whether it succeeded or failed.
                m_ImageViewLogo.setClickable(true);
                super.onFinish();
            }
        });
    }

    /**
     * Inflated on first use and cached until dismissActivationDialog nulls m_Dialog. Each build
     * rebinds the account and password fields to the new views.
     */
    private Dialog getActivationDialog() {
        if (m_Dialog != null) {
            return m_Dialog;
        }

        m_Dialog = new Dialog(this, R.style.TransparentDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popup_activation, m_LayoutMain, false);

        m_EditTextAccount = view.findViewById(R.id.et_account);
        m_EditTextPwd = view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_free_test).setOnClickListener(this);
        view.findViewById(R.id.btn_activate).setOnClickListener(this);
        view.findViewById(R.id.tv_know_more).setOnClickListener(this);
        view.findViewById(R.id.btn_agreement).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.btn_settings).setOnClickListener(this);


        CheckBox checkbox = view.findViewById(R.id.checkbox_agree);
        // Starts from the layout's checked state. The listener updates the flag only while the box
        // is pressed, so only user taps change m_IsChecked.
        m_IsChecked = checkbox.isChecked();
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                m_IsChecked = isChecked;
            }
        });

        m_Dialog.setContentView(view);
        // Not cancelable, so Back cannot close the dialog; only activation or free test dismiss
        // it.
        m_Dialog.setCancelable(false);

        Window window = m_Dialog.getWindow();
        if (window != null) {
            // The window fills the screen and hides the status bar.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }

        // This build flag hides the know-more link.
        if (ConstantsValue.BUILD_FOR_HUAWEI_JDXX) {
            view.findViewById(R.id.tv_know_more).setVisibility(View.INVISIBLE);
        }

        return m_Dialog;
    }

    private void popupActivationDialog() {
        // Both calls return the same cached instance, so this shows at most one dialog.
        if (!getActivationDialog().isShowing()) {
            getActivationDialog().show();
        }
    }

    private void dismissActivationDialog() {
        // A dialog that is not showing stays cached, and one is built if none exists. After a
        // dismissal the next popup inflates fresh, empty fields.
        if (getActivationDialog().isShowing()) {
            m_Dialog.dismiss();
            m_Dialog = null;
        }
    }

    /**
     * Runs when the launch video ends or is stopped, freeing the logo image and clearing texts as
     * MainActivity opens.
     */
    private void clearResource() {
        m_ImageViewLogo.setBackgroundResource(0);
        m_ImageViewLogo.setImageBitmap(null);
        UIUtils.freeSkinImage("local_logo_1.png");

        m_TextViewShopName.setText("");
        m_TextViewAppName.setText("");
    }

    public class ClearDeviceMainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this activity on any broadcast it receives unless it is already finishing.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An unexpected code only shows a toast; the grant results are still processed below.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            UIUtils.showToast(this, "Unknown errors!");
        }
        // Any denial opens a non-cancelable dialog. Cancel shows a long toast and re-runs init,
        // which may ask again through initAppFolder; Confirm asks again. If every result is
        // granted, or none are returned, init runs.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                //用户不同意，向用户展示该权限作用
                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(StartPageActivity.this);
                builder.setMessage(R.string.warning_no_permissions);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    UIUtils.showToast(StartPageActivity.this, R.string.warning_no_permissions, Toast.LENGTH_LONG);
                    init();
                });
                builder.setPositiveButton(R.string.confirm, (dialog, which) -> requestPermissions());
                UIUtils.decorateAlertDialog(builder.show());
                return;
            }
        }
        //请求权限成功
        init();
    }

    private void initVideoView() {
        // Freeing first means repeated routing passes replace the video container instead of
        // stacking another one.
        freeVideoView();

        if (!CommonUtils.isLaunchVideoPlayable()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        m_ViewVideoContainer = inflater.inflate(R.layout.layout_video_container, m_LayoutMain, false);
        m_ViewVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));

        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        if (CommonUtils.isLaunchVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        // The video plays once prepared. When it ends, MainActivity opens and launch resources are
        // cleared, the same as pressing stop.
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                gotoMainActivity();

                clearResource();
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {

            }
        });

        Button btnStop = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        btnStop.setOnClickListener(v -> {
            m_VideoView.stop();

            gotoMainActivity();
            clearResource();
        });

        final String videoPath = ConstantsValue.VIDEO_LAUNCH_PATH;
        // The source is set 100 ms later. The null check covers freeVideoView running in between,
        // for example from onStop.
        m_VideoView.postDelayed(() -> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 100);

        // The container is added over the main layout, covering the launch screen.
        m_LayoutMain.addView(m_ViewVideoContainer);
    }

    /**
     * Detaches the container, releases the player and nulls both fields, so a pending delayed
     * setDataSource skips its work.
     */
    private void freeVideoView() {
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup) m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("StartPageActivity", "freeVideoView()");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The video is torn down on stop; when the page returns, onResume's routing can build it
        // again.
        freeVideoView();
    }

    private void showLoadingDialog() {
        // Both requests show the shared loading dialog through DialogManager and hide it from
        // their onFinish callbacks.
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }
}

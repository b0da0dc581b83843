/*
 * Runs the app's start screen: it gates startup on the privacy agreement, creates the app folder
 * and resources, applies the skin, and then routes the user. Once init has finished and the
 * activity is resumed, checkSystemState picks one path. It may open a settings or download screen,
 * load data and optionally play a launch video before MainActivity, or show the activation dialog
 * and ask the cloud server whether this device is already bound. The activation dialog offers a
 * trial mode or account registration through RSA-encrypted GET requests, and a successful result
 * marks the account active and opens the download screen. Every child activity is started with
 * request code 4, and onActivityResult reloads the skin and data and reopens MainActivity once the
 * account is active. The flags m_IsInitialized and m_IsResumed, together with the EasyOrder,
 * AppInfoManager and CommonUtils singletons, carry the shared state.
 */
package com.selnetra.JDDD;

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
import android.view.ViewTreeObserver;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnetra.bean.RO_SkinSetting;
import com.selnetra.bean.RspPadStateObj;
import com.selnetra.bean.RspRegisterInf;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.dialog.PrivacyAgreementDialog;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

/**
 * Start activity that also acts as the click listener for the logo and for every button in the
 * activation dialog.
 */
public class StartPageActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, where a different
     * code gets a toast but its results are still processed.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private InputMethodManager m_InputMethodManager;
    private RelativeLayout m_LayoutMain; //主布局
    private EditText m_EditTextAccount;         //账号
    private EditText m_EditTextPwd;         //密码
    /**
     * Mirrors the agreement checkbox in the activation dialog; the trial and activate buttons do
     * nothing but show a toast while it is false.
     */
    private boolean m_IsChecked = false;        //复选框是否被点击
    /**
     * Compared with the account returned by the register request; a match shows an apply prompt
     * and skips activation.
     */
    private static final String UNKNOWN_ACCOUNT = "unknownAccount";  //未知账号

    /**
     * 启动页显示图片
     */
    private ImageView m_ImageViewBG, m_ImageViewLogo;
    private RelativeLayout m_BorderBG;
    private TextView m_TextViewShopName, m_TextViewAppName;
    private ProgressBar m_LoadingBar;
    /**
     * Built in initView and shown around both HTTP requests; each request's onFinish hides it
     * whether the call succeeded or failed.
     */
    private Dialog m_DialogLoading;

    /**
     * Set only at the end of a successful init(); checkSystemState returns at once until then.
     */
    private boolean m_IsInitialized = false;
    /**
     * Together with m_IsInitialized, lets checkSystemState run from whichever finishes last:
     * onResume after init, or init re-run while already resumed.
     */
    private boolean m_IsResumed = false;

    /**
     * Looked up by position. regState 1 maps to index 0, 2 to 1, -1 to 2 and -2 to 3, and any
     * other value or an unparseable response maps to index 5.
     */
    private final int[] regStates = {
            R.string.reg_success,   //注册成功
            R.string.reg_already,   //已注册
            R.string.reg_failed,    //注册失败
            R.string.reg_no_more,   //注册数量已满
            R.string.reg_test,     //试用
            R.string.net_exception  //网络异常
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window and to the
        // layout inflated next.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        Log.e("StartPageActivity", "设备型号：" + Build.MODEL);
        // Prepared here so that it is ready before any click handler or network callback calls it.
        AppInfoManager.getInstance().init(this);

        init();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the cached activation dialog so that its window is not left attached after the
        // activity is destroyed.
        if (m_Dialog != null) {
            m_Dialog.dismiss();
            m_Dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the check: if init has not finished, checkSystemState returns
        // early and init calls it later.
        m_IsResumed = true;
        checkSystemState();
    }

    @Override
    protected void onPause() {
        m_IsResumed = false;
        super.onPause();
    }

    private void init() {
        // When the privacy build flag is on, the account is not active and the agreement is not
        // yet accepted, the dialog is shown and init stops. OK stores consent and re-enters init,
        // which then passes this gate; Cancel stores refusal and quits.
        if (ConstantsValue.BUILD_FOR_PRIVACY_AGREEMENT &&
                !DownloadUtils.isAccountActive() &&
                !CommonUtils.isPrivacyAgreementAgreed()) {
            PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(this);
            dialog.show();
            dialog.setOKListener(v -> {
                dialog.dismiss();
                CommonUtils.setPrivacyAgreementAgreed(true);
                init();
            });
            dialog.setCancelListener(v -> {
                CommonUtils.setPrivacyAgreementAgreed(false);
                quitApp();
            });
            return;
        }
        // Returns when the folder cannot be made; on the permission path,
        // onRequestPermissionsResult calls init again later.
        if (!initAppFolder()) {
            return;
        }
        // Views are bound before resource setup; if that setup fails, a dialog whose button quits
        // the app is shown instead.
        initView();
        if (!FileUtils.initResource(this)) {
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_create_system_file_failure), (dialog, which) -> quitApp());
            return;
        }
        // On the first pass from onCreate m_IsResumed is still false, so onResume does the check.
        // When init re-runs from a dialog callback while resumed, it checks here instead.
        m_IsInitialized = true;
        if (m_IsResumed) {
            checkSystemState();
        }
    }

    /**
     * Finishes the task by whichever API the platform level offers, then ends the process; below
     * Jelly Bean only System.exit runs.
     */
    private void quitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        System.exit(0);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four goto helpers use request code 4, so returning from any of them reloads item
        // resources and data. The skin reload and hiding of the loading bar happen for every
        // result.
        if (requestCode == 4) {
            EasyOrder.getInstance().updateItemRscDir();
            EasyOrder.getInstance().initData(this);
        }
        EasyOrder.getInstance().updateSkinDir();
        changeSkin();
        m_LoadingBar.setVisibility(View.GONE);

        super.onActivityResult(requestCode, resultCode, data);

        // With an active account, any return to this screen sends the user straight back to
        // MainActivity.
        if (DownloadUtils.isAccountActive()) {
            gotoMainActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent to the running activity re-runs the routing decision.
        checkSystemState();
    }

    private void initView() {
        m_LayoutMain = (RelativeLayout) findViewById(R.id.main_layout);
        m_ImageViewBG = (ImageView) findViewById(R.id.iv_bg);
        m_ImageViewLogo = (ImageView) findViewById(R.id.logo_iv);
        m_TextViewShopName = (TextView) findViewById(R.id.tv_shop_name);
        m_TextViewAppName = (TextView) findViewById(R.id.tv_app_name);
        m_LoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        m_DialogLoading = UIUtils.createLoadingDialog(this);
        m_BorderBG = (RelativeLayout) findViewById(R.id.layout_border);

        // The skin directory is refreshed before changeSkin reads it.
        EasyOrder.getInstance().updateSkinDir();
        changeSkin();

        m_ImageViewLogo.setOnClickListener(this);
        // The logo is the start button; it stays disabled until data is loaded by didRegister or
        // the trial button, or until the device-state request finishes.
        m_ImageViewLogo.setClickable(false);

        m_InputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        m_LoadingBar.setVisibility(View.GONE);
    }

    /**
     * 换肤，添加背景图片
     */
    private void changeSkin() {
        // The stretch setting picks between filling the view exactly and cropping to keep the
        // aspect ratio.
        if (CommonUtils.stretchBGImageEnabled()) {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        UIUtils.loadSkinImage(m_ImageViewBG, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        // The logo and border are loaded after the first layout pass. The listener removes itself
        // so that it runs once, and each changeSkin call registers a new one.
        m_LayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // API 16 introduced removeOnGlobalLayoutListener; older levels need the deprecated
                // name.
                if (Build.VERSION.SDK_INT >= 16) {
                    m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Clears the previous logo before the skin image is loaded into it.
                m_ImageViewLogo.setBackgroundResource(0);
                m_ImageViewLogo.setImageBitmap(null);
                UIUtils.loadSkinImage(m_ImageViewLogo, "local_logo_1.png", R.drawable.logo_1);
                UIUtils.loadSkinImage(m_BorderBG, "local_ditukuang.png", R.drawable.border_bg);
            }
        });

        // An empty path means there is no skin directory, and the shop and app texts are left
        // unchanged. The same happens when the settings file cannot be parsed.
        String path = EasyOrder.getInstance().getSkinDir();

        if (!path.equals("")) {
            RO_SkinSetting skinSetting = FileUtils.parseSkinSetting("local", this, path + "skin_setting.txt");

            if (skinSetting != null) {
                // Stores the skin's shop name for use elsewhere and shows it here.
                CommonUtils.saveRestaurantName(skinSetting.getName());
                m_TextViewShopName.setText(skinSetting.getName());
                m_TextViewAppName.setText(skinSetting.getDes1());
                // A value of 1 hides the text with INVISIBLE, which keeps its layout space; other
                // values do not make it visible again.
                if (skinSetting.getIs_name_hidden() == 1) {
                    m_TextViewShopName.setVisibility(View.INVISIBLE);
                }
                if (skinSetting.getIs_desc_hidden() == 1) {
                    m_TextViewAppName.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns true when the cache folder exists or can be made. When mkdir fails and storage
     * permission is granted, it retries once and shows a toast on a second failure. Without
     * permission, it posts a permission request 10 ms later and returns false, so init stops until
     * the permission result arrives.
     */
    private boolean initAppFolder() {
        File folderApp = new File(ConstantsValue.CACHE_SAVE_PATH);

        if (folderApp.exists()) {
            return true;
        }

        // The app-specific external directory is only logged here; the folder that is created is
        // CACHE_SAVE_PATH.
        File folderBase = getApplicationContext().getExternalFilesDir("");
        Log.e("APP folder", String.valueOf(folderBase));

        if (!folderApp.exists()) {
            if (!folderApp.mkdir()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (!folderApp.mkdir()) {
                        UIUtils.showToast(this, getString(R.string.prompt_init_app_dir_failure));
                        return false;
                    }
                } else {
                    new Handler().postDelayed(this::requestPermissions, 10);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * EditText软键的处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the soft keyboard of the focused view is hidden, and the event is
        // then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                m_InputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);  //不强制隐藏软键盘
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logo_iv) {
            if (!CommonUtils.hasSDCard()) {
                UIUtils.showToast(this, R.string.no_sdcard);
                return;
            }

            // No category data means loading failed. Clearing both stored versions makes the
            // download screen fetch everything again, and makes didRegister route to download next
            // time.
            if (EasyOrder.getInstance().m_CategoryGroupInfoArray == null ||
                    EasyOrder.getInstance().m_CategoryGroupInfoArray.size() == 0) {
                UIUtils.showToast(this, R.string.init_fail);
                DownloadUtils.saveCurrentItemRscVer("");
                DownloadUtils.saveCurrentSkinRscVer("");
                gotoRscDownloadActivity();
            } else {
                gotoMainActivity();
                // The bar stays visible until onActivityResult hides it on return.
                m_LoadingBar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btn_free_test) {
            // Trial mode needs the agreement box checked. It switches to test mode with system
            // mode 2, reloads dishes, closes the dialog, enables the logo and loads data without
            // any account.
            if (!m_IsChecked) {
                UIUtils.showToast(this, getResources().getString(R.string.has_not_to_agree));
                return;
            }

            //不绑定账号，可以体验
            AppInfoManager.getInstance().setTestMode(true);
            AppInfoManager.getInstance().setCurrentSystemMode(2);
            AppInfoManager.getInstance().setSystemMode(2);
            DishInfoManager.getInstance().reload();
            dismissActivationDialog();
            m_ImageViewLogo.setClickable(true);

            //初始化
            EasyOrder.getInstance().initData(this);
        } else if (v.getId() == R.id.tv_know_more) {
            // Opens the website in whatever app handles ACTION_VIEW for that URL.
            Uri uri = Uri.parse(this.getResources().getString(R.string.website_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_activate) {
            if (!m_IsChecked) {
                UIUtils.showToast(this, getResources().getString(R.string.has_not_to_agree));
                return;
            }

            // Activation leaves test mode and drops any category data loaded during a trial before
            // the register request is sent.
            if (AppInfoManager.getInstance().isTestMode()) {
                AppInfoManager.getInstance().setTestMode(false);
            }
            if (EasyOrder.getInstance().m_CategoryGroupInfoArray != null) {
                EasyOrder.getInstance().m_CategoryGroupInfoArray.clear();
                EasyOrder.getInstance().m_CategoryGroupInfoArray = null;
            }
            requestRegisterDevice();
        } else if (v.getId() == R.id.btn_agreement) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", this.getResources().getString(R.string.user_agreement_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_privacy_policy) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", this.getResources().getString(R.string.privacy_policy_url));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_settings) {
            // Opens resource-update settings with fromSettings set to false.
            Intent intent = new Intent(this, SettingRscUpdateActivity.class);
            intent.putExtra("fromSettings", false);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    /**
     * Checks run in this order, and the first match wins: a pending unregister, a pending server
     * unregister, an unfinished download, an active account, and finally an unbound device, which
     * shows the activation dialog and queries the server.
     */
    private void checkSystemState() {
        if (!m_IsInitialized) {
            return;
        }

        if (CommonUtils.isUnregistering()) {
            gotoSettingActivity();
        } else if (CommonUtils.isUnregisteringServer()) {
            gotoSettingFunctionActivity();
        } else if (DownloadUtils.isDownloadingFile()) {
            gotoRscDownloadActivity();
        } else if (DownloadUtils.isAccountActive()) {
            didRegister();
            // The launch video is layered over the start page, and its end or its stop button
            // leads on to MainActivity.
            if (CommonUtils.isLaunchVideoPlayable()) {
                initVideoView();
            }
        } else {
            requestDeviceState();
        }
    }

    /**
     * Like the other goto helpers, it uses request code 4 so that onActivityResult reloads data on
     * return.
     */
    private void gotoSettingFunctionActivity() {
        Intent intent = new Intent(this, SettingFunctionActivity.class);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoRscDownloadActivity() {
        Intent intent = new Intent(this, RscDownloadActivity.class);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    private void didRegister() {
        // An empty item resource version means resources were never downloaded, or were cleared by
        // the logo handler, so the download screen opens. Otherwise the stored resources are
        // loaded and the logo is enabled.
        if (DownloadUtils.getCurrentItemRscVer().equals("")) {
            gotoRscDownloadActivity();
        } else {
            EasyOrder.getInstance().updateItemRscDir();
            EasyOrder.getInstance().initData(this);
            m_ImageViewLogo.setClickable(true);
        }
    }

    /**
     * 请求注册账号
     */
    private void requestRegisterDevice() {
        // The account is trimmed and lowercased, and the password is only trimmed. Both fields
        // exist only after getActivationDialog has built the dialog.
        final String account = m_EditTextAccount.getText().toString().trim().toLowerCase();
        final String pwd = m_EditTextPwd.getText().toString().trim();

        // An empty account and an empty password produce the same toast, and no request is sent.
        if (account.equals("")) {
            UIUtils.showToast(this, R.string.null_account_or_pwd);
            return;
        }
        if (pwd.equals("")) {
            UIUtils.showToast(this, R.string.null_account_or_pwd);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        final String deviceToken = CommonUtils.getDeviceToken();
        // Password, server time, device token and account are encrypted together into the single
        // data parameter of the GET request.
        String encodedData = CipherUtils.encryptByRSA(pwd, DateUtils.getServerTime(), deviceToken, account);
        params.put("data", encodedData);

        String url = ConstantsValue.CLOUD_SERVER_URL + "RegisterDeviceServlet";
        Log.d("requestRegisterDevice", url);
        showLoadingDialog();
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("requestRegisterDevice", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int method, Header[] headers, byte[] responseBody) {
                // The body is decoded with the handler's charset. A null body gives a null string,
                // and a decoding exception leaves the string empty and is only logged.
                String strResult = "";
                try {
                    if (responseBody == null) {
                        strResult = null;
                    } else {
                        strResult = new String(responseBody, this.getCharset());
                    }
                } catch (Exception e) {
                    Log.e("requestRegisterDevice", e.toString());
                }
                Log.e("requestRegisterDevice", "Receives = " + strResult);

                // An unparseable response shows the network-exception message and stops.
                RspRegisterInf registerInf = NetworkResponseParser.parseRegisterInf(strResult);

                if (registerInf == null) {
                    UIUtils.showToast(StartPageActivity.this, regStates[5]);
                    return;
                }

                if (UNKNOWN_ACCOUNT.equals(registerInf.getAccount())) {
                    UIUtils.showConfirmDialog(StartPageActivity.this,
                            getResources().getString(R.string.prompt_unknown_account_title),
                            getResources().getString(R.string.prompt_free_apply));
                    return;
                }

                // States 1 and 2 both activate the device. The account and token are stored,
                // security code and admin password are cleared, the DB and system settings are
                // reset, local server and video playback are switched off, cached dish, category,
                // sales and video data are wiped, and the download screen opens.
                if (registerInf.getRegState() == 1 || registerInf.getRegState() == 2) {
                    CommonUtils.saveAccount(registerInf.getAccount());
                    CommonUtils.saveStoredDeviceToken(deviceToken);
                    DownloadUtils.setAccountActive(true);
                    AppInfoManager.getInstance().setSystemMode(registerInf.getMode());
                    AppInfoManager.getInstance().setCurrentSystemMode(registerInf.getMode());
                    AppInfoManager.getInstance().setSecurityCode("");
                    AppInfoManager.getInstance().setAdminPassword("");
                    DBManager.getInstance().reset();
                    // These two settings are read before resetSystemSettings and written back
                    // afterwards, so they survive the reset.
                    boolean isLocalUpdateEnabled = CommonUtils.isLocalUpdateEnabled();
                    String mIPString = CommonUtils.getFileServerIP();
                    CommonUtils.resetSystemSettings();
                    CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
                    CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
                    CommonUtils.setLastCheckDate(DateUtils.getTime());
                    CommonUtils.setLocalUpdateEnabled(isLocalUpdateEnabled);
                    CommonUtils.setFileServerIP(mIPString);
                    FileUtils.saveDishSupplyObjMap(new HashMap<>());
                    FileUtils.saveCategorySettingObjMap(new HashMap<>());
                    FileUtils.deleteItemSalesCountList();
                    FileUtils.delete(ConstantsValue.VIDEO_DIR_PATH);
                    dismissActivationDialog();
                    gotoRscDownloadActivity();
                }

                // The toast comes after the activation steps. State 0 or any other value not
                // listed falls to the network-exception message at index 5.
                switch(registerInf.getRegState()) {
                    //注册成功
                    case 1:
                        UIUtils.showToast(StartPageActivity.this, regStates[0]);
                        break;
                    //已注册
                    case 2:
                        UIUtils.showToast(StartPageActivity.this, regStates[1]);
                        break;
                    //注册失败
                    case -1:
                        UIUtils.showToast(StartPageActivity.this, regStates[2]);
                        break;
                    //注册数量已满
                    case -2:
                        UIUtils.showToast(StartPageActivity.this, regStates[3]);
                        break;
                    default:
                        UIUtils.showToast(StartPageActivity.this, regStates[5]);
                        break;
                }
            }

            @Override
            public void onFailure(int method, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.d("requestRegisterDevice", "onFailure");
                UIUtils.showToast(StartPageActivity.this, R.string.net_exception);
            }

            @Override
            public void onFinish() {
                Log.d("requestRegisterDevice", "onFinish");
                // onFinish runs after both success and failure, so the loading dialog is always
                // hidden here.
                hideLoadingDialog();
                super.onFinish();
            }
        });
    }

    private void requestDeviceState() {
        // The activation dialog is shown first, so the user can register or try the app whatever
        // the server answers.
        popupActivationDialog();

        // In the strict-privacy build no device-state request is sent, and the dialog is the only
        // path forward.
        if (ConstantsValue.BUILD_FOR_STRICT_PRIVACY) {
            return;
        }
        showLoadingDialog();
        AsyncHttpClient client = new AsyncHttpClient();
        // Retries up to 3 times with a 1000 ms timeout.
        client.setMaxRetriesAndTimeout(3, 1000);
        RequestParams params = new RequestParams();
        final String deviceToken = CommonUtils.getDeviceToken();
        // Only the device token and server time are encrypted here, since the server identifies
        // the device without an account.
        String encodedData = CipherUtils.encryptByRSA(deviceToken, DateUtils.getServerTime());
        params.put("data", encodedData);

        String url = ConstantsValue.CLOUD_SERVER_URL + "GetPadStateServlet";
        Log.d("requestDeviceState", url);

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("requestDeviceState", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int method, Header[] headers, byte[] responseBody) {
                String strResult = "";
                try {
                    if (responseBody == null) {
                        strResult = null;
                    } else {
                        strResult = new String(responseBody, this.getCharset());
                    }
                } catch (Exception e) {
                    Log.d("requestDeviceState", e.toString());
                }

                RspPadStateObj padStateObj = NetworkResponseParser.parsePadStateObj(strResult);
                // A null parse result is ignored, and the activation dialog stays open.
                if (padStateObj == null) {
                    return;
                }
                Log.e("RspPadStateObj:", "Receives = " + padStateObj);

                // 根据返回值做处理
                if (padStateObj.getRegState() > 0) {
                    CommonUtils.saveAccount(padStateObj.getAccount());
                    CommonUtils.saveStoredDeviceToken(deviceToken);
                    DownloadUtils.setAccountActive(true);
                    AppInfoManager.getInstance().setSystemMode(padStateObj.getMode());
                    AppInfoManager.getInstance().setCurrentSystemMode(padStateObj.getMode());
                    UIUtils.showToast(StartPageActivity.this, regStates[0]);
                    StartPageActivity.this.dismissActivationDialog();
                    StartPageActivity.this.gotoRscDownloadActivity();
                }
            }

            @Override
            public void onFailure(int method, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.e("requestDeviceState", "onFailure");
            }

            @Override
            public void onFinish() {
                Log.d("requestDeviceState", "onFinish");
                hideLoadingDialog();
                // The logo becomes clickable once the request ends, whatever its outcome.
                m_ImageViewLogo.setClickable(true);
                super.onFinish();
            }
        });
    }

    /**
     * 获取使用App的提示弹窗
     */
    private Dialog m_Dialog;

    /**
     * Builds the activation dialog lazily and caches it in m_Dialog. Building it also binds the
     * account and password fields, the click listeners and the checkbox state. Later calls return
     * the cached instance until dismissActivationDialog clears it.
     */
    private Dialog getActivationDialog() {
        if (m_Dialog != null) {
            return m_Dialog;
        }
        m_Dialog = new Dialog(this, R.style.DialogTransparent);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_activation, m_LayoutMain, false);
        //账号
        m_EditTextAccount = (EditText) view.findViewById(R.id.et_account);
        //密码
        m_EditTextPwd = (EditText) view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_free_test).setOnClickListener(this);
        view.findViewById(R.id.btn_activate).setOnClickListener(this);
        view.findViewById(R.id.tv_know_more).setOnClickListener(this);
        view.findViewById(R.id.btn_agreement).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.btn_settings).setOnClickListener(this);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_agree);
        // The flag starts from the checkbox's current state each time a new dialog is built.
        m_IsChecked = checkBox.isChecked();
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only presses by the user update the flag; changes not made by a press leave it
            // unchanged.
            if (buttonView.isPressed()) {
                m_IsChecked = isChecked;
            }
        });

        m_Dialog.setContentView(view);
        // With cancelable off, Back does not close the dialog; only trial or a successful
        // activation dismisses it.
        m_Dialog.setCancelable(false);
        m_Dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_Dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With this build flag set, the know-more link is hidden.
        if (ConstantsValue.BUILD_FOR_HUAWEI_JDXX) {
            view.findViewById(R.id.tv_know_more).setVisibility(View.INVISIBLE);
        }
        return m_Dialog;
    }

    /**
     * 弹出激活弹窗
     */
    private void popupActivationDialog() {
        // getActivationDialog returns the same cached instance on both calls, so the dialog is
        // built at most once per show.
        if (!getActivationDialog().isShowing()) {
            getActivationDialog().show();
        }
    }

    /**
     * 关闭激活弹窗
     */
    private void dismissActivationDialog() {
        // After a dismiss, m_Dialog is set to null, so the next popup inflates a fresh layout and
        // rebinds the fields and checkbox state.
        if (getActivationDialog().isShowing()) {
            m_Dialog.dismiss();
            m_Dialog = null;
        }
    }

    /**
     * Releases the skin logo image and clears the shop and app texts once the video hands off to
     * MainActivity.
     */
    private void clearResource() {
        m_ImageViewLogo.setBackgroundResource(0);
        m_ImageViewLogo.setImageBitmap(null);
        UIUtils.freeSkinImage("local_logo_1.png");

        m_TextViewShopName.setText("");
        m_TextViewAppName.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            UIUtils.showToast(this, "Unknown errors!");
        }
        // If any permission is denied, a dialog is shown. Cancel warns and re-runs init, which
        // asks again if the folder still cannot be made; Confirm requests again. Only when all are
        // granted does init run directly.
        for (int ret : grantResults) {
            if (ret != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertDialog = UIUtils.createAlertDialogBuilder(this);
                alertDialog.setMessage(R.string.warning_no_permissions);
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    UIUtils.showToast(StartPageActivity.this, R.string.warning_no_permissions, Toast.LENGTH_LONG);
                    init();
                });
                alertDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    requestPermissions();
                });
                UIUtils.decorateAlertDialog(alertDialog.show());
                return;
            }
        }
        init();
    }

    private View m_ViewVideoContainer;
    private TextureVideoView m_VideoView;
    private void initVideoView() {
        // Any earlier player is released first, and the playable setting is checked again before a
        // new black-backed container is inflated.
        freeVideoView();

        if (!CommonUtils.isLaunchVideoPlayable()) {
            return;
        }
        m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, m_LayoutMain, false);
        m_ViewVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));

        m_VideoView = (TextureVideoView)m_ViewVideoContainer.findViewById(R.id.videoView);
        if (CommonUtils.isLaunchVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player reports it is prepared.
                m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // 播放完成
                gotoMainActivity();
                clearResource();
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {

            }
        });
        Button button = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        // The stop button ends playback early and follows the same path as the end of the video.
        button.setOnClickListener(v -> {
            m_VideoView.stop();
            gotoMainActivity();
            clearResource();
        });

        String videoPath = ConstantsValue.VIDEO_LAUNCH_PATH;
        // The data source is set 100 ms after the view is added. The null check covers a
        // freeVideoView call, such as one from onStop, that happens within that delay.
        m_VideoView.postDelayed(() -> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 100);
        // Added last, so it is drawn over the start page.
        m_LayoutMain.addView(m_ViewVideoContainer);
    }

    private void freeVideoView() {
        // Does nothing when no video container exists; otherwise it detaches the view, releases
        // the player and clears both fields.
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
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

        // The player is released whenever the activity leaves the screen, for example after
        // gotoMainActivity.
        freeVideoView();
    }

    private void showLoadingDialog() {
        // The loading dialog is shown through DialogManager; hideLoadingDialog dismisses it the
        // same way.
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }

    /**
     * As an inner class it holds the enclosing activity, and it finishes that activity on any
     * broadcast it receives unless the activity is already finishing.
     */
    public class ClearDeviceMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                StartPageActivity.this.finish();
            }
        }
    }
}

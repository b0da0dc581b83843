/*
 * Keeps app-wide state for an ordering app: the activity now on screen, the directories for item
 * and skin resources, and one alert dialog that local broadcasts can raise. onCreate sets up
 * encrypted preferences, the broadcast receiver and a cooldown-cleanup timer. The lifecycle
 * callbacks hold a weak reference to the last started activity and count started activities; the
 * count drives the app resume and pause broadcasts and the local server start. Every dialog helper
 * resolves that activity first. Device-token requests feed into the app-start record, and a
 * forbidden result shows a dialog that sends the record again.
 */
package com.selnetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.LanguageUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.RO_CategoryGroupInfo;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.data.remote.response.BaseResponse;
import com.selnetra.data.remote.response.CheckExpiryDateResponse;
import com.selnetra.data.remote.response.RspStartAppObj;
import com.selnetra.db.DBManager;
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
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SoundManager;
import com.selnetra.ui.dialog.DebugMessageWindow;
import com.selnetra.ui.dialog.SelectMenuDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself for its own activity lifecycle callbacks in onCreate, so the activity tracking
 * below sees every activity of the process.
 */
public class EasyOrder extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static EasyOrder mInstance;
    /**
     * Static weak reference to the last started activity, so a finished activity is not kept
     * alive; null until the first activity starts.
     */
    private static WeakReference<Activity> m_CurrentActivityReference;
    /**
     * Number of activities started but not yet stopped; a change from 0 to 1 means the app came to
     * the foreground, and 1 to 0 means it went to the background.
     */
    private int m_ActivityCount = 0;
    /**
     * The one dialog raised by broadcasts; while it is non-null, new-order and limit events are
     * ignored instead of stacking dialogs.
     */
    private AlertDialog m_AlertDialog = null;
    /**
     * Ends with "/" once a version is applied, so file names such as the category file are
     * appended straight onto it.
     */
    private String m_ItemRscDir;
    /**
     * Stays empty until updateSkinDir finds a skin resource version.
     */
    private String m_SkinRscDir;

    /**
     * Parsed lazily by initData and set back to null by resetData, which makes the next initData
     * parse it again.
     */
    public List<RO_CategoryGroupInfo> m_CategoryGroupInfoArray;
    public int m_MgOrder;
    /**
     * Single background thread that runs the order cooldown cleanup; the null and shutdown check
     * in startCooldownCleanTimer keeps one scheduler per process.
     */
    private ScheduledExecutorService m_OrderCooldownCleanScheduler;
    private DebugMessageWindow m_DebugMessageWindow;
    /**
     * Set by enableDebugWindow and read on each activity change, so the debug window follows the
     * user onto each new screen.
     */
    private boolean m_DebugWindowEnabled;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        m_ItemRscDir = ConstantsValue.CACHE_DIR_PATH;
        m_SkinRscDir = "";
        m_DebugMessageWindow = null;
        m_DebugWindowEnabled = false;

        // Language is applied before any activity exists, so the first screen already uses the
        // chosen locale.
        LanguageUtils.applyLanguage(this);
        registerActivityLifecycleCallbacks(this);

        // If the encrypted preferences cannot be initialised the process exits at once, before any
        // of the settings below are read.
        if(!CipherUtils.initEncryptedPreferences(this)) {
            System.exit(0);
        }
        AppInfoManager.getInstance().setForceSelectMenu(CommonUtils.isAppStartForceSelectMenuEnabled());
        registerBroadcastReceiver();
        // Started here, so the cleanup runs for the whole process lifetime and not only while an
        // activity is visible.
        startCooldownCleanTimer();

        // Turn off video playback once the account has expired
        if(CommonUtils.isVideoPlaybackEnabled() && CommonUtils.isAccountExpired()) {
            CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
        }

        // Lets AppCompat load vector drawables from resources across platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static EasyOrder getInstance() {
        return mInstance;
    }

    /**
     * Puts both directories back to their defaults and drops the parsed categories, then resets
     * the database, app info and cart managers; the local server is stopped last, after the data
     * it could serve has been reset.
     */
    public void resetData() {
        m_ItemRscDir = ConstantsValue.CACHE_DIR_PATH;
        m_SkinRscDir = "";
        if (m_CategoryGroupInfoArray != null){
            m_CategoryGroupInfoArray.clear();
            m_CategoryGroupInfoArray = null;
        }
        m_MgOrder = 0;
        DBManager.getInstance().reset();
        AppInfoManager.getInstance().reset();
        ShoppingCartManager.getInstance().reset();

        ServerManager.getInstance().safeStopServer();
    }

    /**
     * In test mode the skin directory is left as it is. An empty version keeps the previous
     * directory, and version "12" gives CACHE_SAVE_PATH + "12/".
     */
    public void updateSkinDir() {
        if(AppInfoManager.getInstance().isTestMode()) {
            return;
        }
        String version = DownloadUtils.getCurrentSkinRscVer();
        if (!version.isEmpty())
            m_SkinRscDir = ConstantsValue.CACHE_SAVE_PATH + version + "/";
    }

    public String getSkinDir() {
        return m_SkinRscDir;
    }

    public void updateItemRscDir() {
        if(AppInfoManager.getInstance().isTestMode()) {
            return;
        }
        // split drops trailing empty strings, so for a directory ending "/12/" the last segment is
        // "12", which is compared with the current version.
        String[] segmentArray = m_ItemRscDir.split("/");
        String lastSegment = segmentArray[segmentArray.length - 1];
        String version = DownloadUtils.getCurrentItemRscVer();
        // Reloads dish data only when the version really changed. With the directory ending
        // "/12/", version "13" switches to CACHE_SAVE_PATH + "13/" and reloads, while "12" or ""
        // changes nothing.
        if (!version.isEmpty() && !lastSegment.equals(version)) {
            m_ItemRscDir = ConstantsValue.CACHE_SAVE_PATH + version + "/";
            DishInfoManager.getInstance().reload();
        }
    }

    /**
     * Parses the category file only when no list is held. A later change of the item directory
     * does not re-parse here; resetData must clear the list first.
     */
    public void initData() {
        if(EasyOrder.getInstance().m_CategoryGroupInfoArray == null)
        {
            Log.d("TAG", EasyOrder.getInstance().getItemRscDir() + "CYMGSObj.txt");
            EasyOrder.getInstance().m_CategoryGroupInfoArray = LocalDishDataSource.parseCategoryGroupInfo(
                    EasyOrder.getInstance().getItemRscDir() + "CYMGSObj.txt");
        }
    }

    /**
     * Order matters: both directories are refreshed before initData builds its file path from the
     * item directory.
     */
    public void update(){
        updateItemRscDir();
        updateSkinDir();
        initData();
    }

    public String getItemRscDir() {
        return m_ItemRscDir;
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach the receiver;
     * nothing here unregisters it, so it lives as long as the application.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.network.newOrder");
        filter.addAction("event.exceed.add2CartLimit");
        filter.addAction("event.exceed.maxQuantityPerOrder");
        filter.addAction("event.print.failure");

        MyBroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(broadcastReceiver, filter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; each action is then matched against the four
            // registered ones.
            if(intent.getAction() == null)
                return;

            if(intent.getAction().equals("event.network.newOrder")) {
                didReceiveNewOrder();
            }
            if(intent.getAction().equals("event.exceed.add2CartLimit")) {
                didExceedAdd2CartLimit();
            }
            if(intent.getAction().equals("event.exceed.maxQuantityPerOrder")) {
                didExceedMaxQuantityPerOrder();
            }
            if(intent.getAction().equals("event.print.failure")) {
                didPrintFailure(intent);
            }
        }

        /**
         * With a dialog already showing, a new order neither plays a sound nor opens a dialog.
         * Otherwise the sound always plays, and a blocking dialog follows only when
         * lock-screen-for-new-orders is enabled.
         */
        private void didReceiveNewOrder() {
            if(m_AlertDialog != null)
                return;

            SoundManager.playNotificationSound();
            if(!CommonUtils.isLockScreenForNewOrdersEnabled())
                return;

            String promptMessage = EasyOrder.this.getResources().getString(R.string.prompt_new_order);
            // The sound keeps playing until this dialog is confirmed, because dismissDialog stops
            // it.
            showDialog(promptMessage, "");
        }

        private void didExceedAdd2CartLimit() {
            if(m_AlertDialog != null)
                return;

            String promptMessage = EasyOrder.this.getResources().getString(R.string.prompt_exceed_add_to_cart_limit);
            showDialog(promptMessage, "");
        }

        private void didExceedMaxQuantityPerOrder() {
            if(m_AlertDialog != null)
                return;

            String promptMessage = EasyOrder.this.getResources().getString(R.string.prompt_exceed_quantity_per_order);
            showDialog(promptMessage, "");
        }

        /**
         * Unlike the other events, a print failure replaces whatever dialog is showing, so the
         * error is never hidden behind an older prompt.
         */
        private void didPrintFailure(Intent intent) {
            dismissDialog();

            String promptMsg = EasyOrder.this.getResources().getString(R.string.conn_err);
            String detailedErrorMsg = intent.getStringExtra("extra.printFailureMsg");
            // A missing extra gives a null detail, which string concatenation writes as "null" in
            // the log and the dialog.
            ErrorLogManager.logPrinterError(promptMsg + "\n" + detailedErrorMsg);
            showDialog(promptMsg, detailedErrorMsg);
        }
    }

    /**
     * Calling again while the scheduler is alive does nothing, so no second cleanup thread is
     * made.
     */
    private void startCooldownCleanTimer() {
        if (m_OrderCooldownCleanScheduler != null
                && !m_OrderCooldownCleanScheduler.isShutdown())
            return;

        m_OrderCooldownCleanScheduler = Executors.newSingleThreadScheduledExecutor();
        // First run is immediate (delay 0); each later run starts 180 seconds after the previous
        // one finishes, so a slow run pushes back the next.
        m_OrderCooldownCleanScheduler.scheduleWithFixedDelay(
                OrderManager::cleanExpiredCooldown,
                0, 180, TimeUnit.SECONDS
        );
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs only when a different activity starts. The old dialog is dismissed because it
        // belongs to the previous activity's window, then the new activity is recorded and the
        // debug window is shown again if enabled.
        if(m_CurrentActivityReference == null || activity != m_CurrentActivityReference.get()) {
            dismissDialog();
            m_CurrentActivityReference = new WeakReference<>(activity);

            if(m_DebugWindowEnabled) {
                showDebugWindow();
            }
        }

        // Discern any of App's Activity becomes visible to user from background
        if(m_ActivityCount == 0) {
            // The broadcast and server start come before the counter rises, so they happen only on
            // 0 to 1: A starting gives 0 to 1 and a resume; B starting gives 1 to 2 and nothing.
            Intent intent = new Intent("event.selnetra.appResume");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            ServerManager.getInstance().startServer();
        }
        m_ActivityCount += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume of any activity restarts the slide and auto-sync services with that
        // activity.
        SlideManager.getInstance().resumeService(activity);
        AutoSyncManager.getInstance().resumeService(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Counterpart of onActivityStarted: with A and B started, stopping A gives 2 to 1 with no
        // broadcast; stopping B gives 1 to 0 and a pause broadcast. The local server is not
        // stopped here.
        m_ActivityCount = (m_ActivityCount - 1);
        if(m_ActivityCount == 0) {
            Intent intent = new Intent("event.selnetra.appPause");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only a dialog owned by the destroyed current activity is dropped, together with its
        // notification sound.
        if(m_CurrentActivityReference.get() == activity) {
            if(m_AlertDialog != null) {
                m_AlertDialog.dismiss();
                m_AlertDialog = null;
                SoundManager.stopNotificationSound();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The whole LRU cache is dropped, not only part of it.
        LruCacheManager.getInstance().clearAllCacheData();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d("EasyOrder", "onTrimMemory() level: " + level);
        // Every trim level, even a mild one, clears the whole LRU cache the same way onLowMemory
        // does.
        LruCacheManager.getInstance().clearAllCacheData();
    }

    /**
     * Builds the dialog on the current activity and stores it in m_AlertDialog. If no live
     * activity exists the field stays null, so a later event can still raise a dialog.
     */
    private void showDialog(String title, String message) {
        if(m_CurrentActivityReference == null)
            return;

        Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("showDialog", "Null active activity!");
            return;
        }

        m_AlertDialog = UIUtils.createAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i) -> dismissDialog())
                .setCancelable(false)
                .create();
        m_AlertDialog.show();
        UIUtils.decorateAlertDialog(m_AlertDialog);
    }

    /**
     * Does nothing when no dialog is held. Clearing the field reopens the gate checked by the
     * new-order and limit handlers.
     */
    private void dismissDialog() {
        if(m_AlertDialog == null)
            return;

        m_AlertDialog.dismiss();
        m_AlertDialog = null;
        SoundManager.stopNotificationSound();
    }

    // Asks the server to replace the stored device token when a new one has been generated
    public void requestUpdateDeviceToken() {
        // Nothing is sent, and no app start is recorded, while the account is not active.
        if(!DownloadUtils.isAccountActive())
            return;

        final String oldDeviceToken = CommonUtils.getStoredDeviceToken();
        final String newDeviceToken = CommonUtils.generateDeviceToken();

        // A first run has no stored token: the new token is saved and the start recorded with no
        // server call. An unchanged token also skips the update call.
        if(StrUtils.isEmptyStr(oldDeviceToken)) {
            CommonUtils.saveStoredDeviceToken(newDeviceToken);
            recordAppStart(newDeviceToken);
            return;
        }
        else if(newDeviceToken.equals(oldDeviceToken)) {
            recordAppStart(newDeviceToken);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String oldData = DateUtils.getServerTime();
        String account = CommonUtils.getAccount();

        RequestParams params = new RequestParams();
        // The encrypted payload carries the server time, the new token, the account and the old
        // token, so the server can match the old token to the new one.
        params.put("data", CipherUtils.encryptByRSA(oldData, newDeviceToken, account, oldDeviceToken));

        String urlStr = ConstantsValue.CLOUD_SERVER_URL + "UpdateDeviceTokenServlet";
        Log.d("updateDeviceToken", urlStr);

        client.get(urlStr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("onStart", "requestUpdateDeviceToken");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String receives = null;
                if (responseBody != null) {
                    try {
                        // A decoding error leaves an empty string, and the parser decides what an
                        // empty or null body means.
                        receives = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        receives = "";
                        Log.e("onResponseError", e.toString());
                    }
                }
                Log.i("Response", "Receives = " + receives);
                BaseResponse response = NetworkResponseParser.parseResponseObj(receives, "UpdateDeviceTokenServlet");
                if(response == null) {
                    Log.e("onResponseError", "Null object.");
                    return;
                }
                // The new token is saved only on result 1. On any other result or a network
                // failure the old token stays stored, so the next call tries the update again.
                if(response.getResult() == 1) {
                    CommonUtils.saveStoredDeviceToken(newDeviceToken);
                    recordAppStart(newDeviceToken);
                }
                else {
                    Log.e("onResponseError", "The requestUpdateDeviceToken was failed.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("onFailure", "requestUpdateDeviceToken");
            }

            @Override
            public void onFinish() {
                Log.d("onFinish", "requestUpdateDeviceToken");
                super.onFinish();
            }
        });
    }

    private void recordAppStart(String deviceToken) {
        // Resolves the activity before sending, because the forbidden state disables and later
        // re-enables input on that activity.
        final Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("recordAppStart", "Null active activity!");
            return;
        }

        // A device already marked forbidden has its input blocked for the whole request; onFinish
        // re-enables it whatever the outcome.
        if(CommonUtils.isSystemForbidden()) {
            UIUtils.setUserInteractionEnabled(activity, false);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Data field: RSA-encrypted
        RequestParams params = new RequestParams();
        params.put("data", CipherUtils.encryptByRSA(
                CommonUtils.getAccount(),    // account
                DateUtils.getServerTime(),
                deviceToken                  // deviceToken
        ));
        // OS and app versions go as plain parameters, outside the encrypted data field.
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("app_ver", CommonUtils.getVersionName());    // app_ver

        String urlStr = ConstantsValue.CLOUD_SERVER_URL + "StartAppServlet";
        Log.d("StartAppServlet", urlStr);

        client.get(urlStr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("onStart", "StartAppServlet");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("onSuccess", "StartAppServlet");

                String receives = null;
                if (responseBody != null) {
                    try {
                        receives = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        receives = "";
                        Log.e("onResponseError", e.toString());
                    }
                }
                Log.i("Response", "Receives = " + receives);

                RspStartAppObj response = NetworkResponseParser.parseRspStartAppObj(receives);
                if(response == null) {
                    Log.e("onResponseError", "Null object.");
                    return;
                }
                // Result 200 clears the forbidden flag and applies the server's mode. If the
                // server sends mode 0 while the current mode is 2, the current mode drops to 0.
                // Other result codes change nothing.
                if(response.getResult() == 200) {
                    CommonUtils.setSystemForbidden(false);
                    AppInfoManager.getInstance().setSystemMode(response.getMode());
                    if(response.getMode() == 0 && AppInfoManager.getInstance().getCurrentSystemMode() == 2)
                        AppInfoManager.getInstance().setCurrentSystemMode(0);

                    AppInfoManager.getInstance().setSecurityCode(response.getScyPassword());
                    AppInfoManager.getInstance().setAdminPassword(response.getAdminPassword());
                }
                else if(response.getResult() == 403) {
                    CommonUtils.setSystemForbidden(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("onFailure", "StartAppServlet");
            }

            @Override
            public void onFinish() {
                Log.d("onFinish", "StartAppServlet");
                super.onFinish();
                UIUtils.setUserInteractionEnabled(activity, true);

                // Checked after every request, whether it succeeded or failed, so a forbidden
                // device sees the dialog again each time a record finishes.
                if(CommonUtils.isSystemForbidden()) {
                    showSystemForbiddenDialog();
                }
            }
        });
    }

    /**
     * Its confirm button calls recordAppStart again, so the user stays in this loop until the
     * server answers 200. The dialog is not held in m_AlertDialog, so dismissDialog and activity
     * changes do not close it.
     */
    private void showSystemForbiddenDialog() {
        final Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("showSystemForbidden", "Null active activity!");
            return;
        }

        String promptMsg = getResources().getString(R.string.prompt_system_forbidden);
        final String deviceToken = CommonUtils.getDeviceToken();

        AlertDialog alertDialog = UIUtils.createAlertDialogBuilder(activity)
                .setTitle(String.format(promptMsg, deviceToken))
                .setPositiveButton(
                        getResources().getString(R.string.confirm),
                        (dialogInterface, i) -> recordAppStart(deviceToken))
                .setCancelable(false)
                .create();
        alertDialog.show();
        UIUtils.decorateAlertDialog(alertDialog);
    }

    /**
     * Shows a loading dialog that onFinish dismisses after success or failure. The last-check date
     * is recorded before the request, so it changes even when the check fails.
     */
    public void checkExpiryDate(final Context context, final Runnable successRunnable) {
        final Dialog loadingDialog = UIUtils.createLoadingDialog(context);
        DialogManager.show(loadingDialog);
        CommonUtils.setLastCheckDate(DateUtils.getTime());

        AsyncHttpClient client = new AsyncHttpClient();
        String urlStr = ConstantsValue.CLOUD_SERVER_URL + "CheckExpiryDateServlet";
        Log.d("CheckExpiryDateServlet", urlStr);

        String account = CommonUtils.getAccount();
        String deviceToken = CommonUtils.getDeviceToken();
        String oldDate = DateUtils.getServerTime();

        RequestParams params = new RequestParams();
        params.put("data", CipherUtils.encryptByRSA(
                oldDate,
                account,      // account
                deviceToken   // deviceToken
        ));

        client.get(urlStr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("CheckExpiryDateServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String receives = null;
                // A null body is not decoded; null goes to the parser, and a null result from it
                // is reported as an unknown server error.
                if(responseBody != null) {
                    try {
                        receives = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.e("CheckExpiryDateServlet", e.toString());
                        onCheckExpiryDateFailed(context, 0,
                                getResources().getString(R.string.prompt_server_unknown_err));
                        return;
                    }
                }
                Log.d("CheckExpiryDateServlet", "Receives = " + receives);

                CheckExpiryDateResponse rspObj = NetworkResponseParser.parseExpiryDateRsp(receives);
                if(rspObj == null) {
                    onCheckExpiryDateFailed(context, 0,
                            getResources().getString(R.string.prompt_server_unknown_err));
                    return;
                }
                else if(rspObj.getResult() == 1) {
                    CommonUtils.setExpiryDate(rspObj.getExpiryDate());
                    if (successRunnable != null) {
                        successRunnable.run();
                    }
                }
                else {
                    int errCode = rspObj.getResult();
                    String promptMsg = getResources().getString(R.string.prompt_service_expired);
                    onCheckExpiryDateFailed(context, errCode, promptMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("CheckExpiryDateServlet", "onFailure");
                // Network failures are logged with the HTTP status and error message, then
                // reported with code 0, so the prompt has no number.
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());

                int errCode = 0;
                String promptMsg = getResources().getString(R.string.prompt_connect_server_failure);
                onCheckExpiryDateFailed(context, errCode, promptMsg);
            }

            @Override
            public void onFinish() {
                Log.d("CheckExpiryDateServlet", "onFinish");
                DialogManager.dismiss(loadingDialog);
                super.onFinish();
            }
        });
    }

    /**
     * A non-zero code is appended to the prompt: code 3 gives "...(#3)", while 0 leaves the prompt
     * unchanged.
     */
    private void onCheckExpiryDateFailed(Context context, int errCode, String promptMessage) {
        if(errCode != 0)
            promptMessage += "(#" + errCode + ")";
        UIUtils.showConfirmDialog(context, promptMessage);
    }

    /**
     * The first parameter picks which protection applies. When its check is skipped,
     * successRunnable runs at once in the caller's thread; otherwise it runs later, only after a
     * correct entry.
     */
    public void checkPassword(CommonUtils.PW_PROTECTION activity,
                              final Runnable successRunnable) {
        if (AppInfoManager.ignorePasswordCheck(activity)) {
            if (successRunnable != null)
                successRunnable.run();
        } else {
            showInputPasswordDialog(successRunnable,
                    AppInfoManager.getPassword(activity));
        }
    }

    private void showInputPasswordDialog(final Runnable successRunnable, final String passwordStr) {
        final Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("showInputPasswordDialog", "Null active activity!");
            return;
        }

        View dialogView = View.inflate(activity, R.layout.dialog_input_password, null);
        final EditText inputEditText = dialogView.findViewById(R.id.edtText_input);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change sends event.action.touch while SlideManager reports it is
                // working, so typing counts as a touch.
                if(SlideManager.getInstance().isWorked()) {
                    Intent intent = new Intent("event.action.touch");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // Cleared before the dialog is built, so each dialog starts with an empty field.
        inputEditText.setText("");

        AlertDialog.Builder alert = UIUtils.createAlertDialogBuilder(activity);
        alert.setMessage(R.string.input_pwd);
        alert.setView(dialogView);
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> hideKeyboard(inputEditText));
        alert.setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
            hideKeyboard(inputEditText);
            String strInput = inputEditText.getText().toString();
            // Exact, case-sensitive match; a null passwordStr never matches, because equals(null)
            // is false.
            if (strInput.equals(passwordStr)) {
                if(successRunnable != null)
                    successRunnable.run();
            }
            else {
                // AlertDialog buttons close the dialog, so a wrong entry shows the toast and ends
                // this attempt; the caller must call checkPassword again.
                UIUtils.showToast(activity, R.string.input_pwd_again);
            }
        });

        AlertDialog alertDialog = alert.create();
        // Focus and the soft keyboard are requested in a post after the dialog is shown, when the
        // EditText is attached to the window.
        alertDialog.setOnShowListener(dialog ->
                inputEditText.post(() -> {
                    inputEditText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                }));
        UIUtils.decorateAlertDialog(alertDialog);
        alertDialog.show();
    }

    private void hideKeyboard(EditText inputEditText) {
        // Uses the application's input method service, so the keyboard can be hidden without
        // referring to the activity.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getApplicationWindowToken(), 0);
        }
    }

    public void showSelectMenuDialog(final Runnable runnable, boolean cancelable) {
        final Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("showSelectMenuDialog", "Null active activity!");
            return;
        }

        // index counts every group, including skipped ones, so each cell's id is its position in
        // categoryArray. With A selectable, B not and C selectable, the cells are A with id 0 and
        // C with id 2.
        final List<? extends SettingsGroup> categoryArray = FileUtils.loadCategorySettings();

        ArrayList<SelectMenuDialog.CellData> dataArray = new ArrayList<>();
        int index = 0;
        for (SettingsGroup categoryObj : categoryArray) {
            if(categoryObj.isSelectable() && LanguageUtils.isCurrentLanguageSupported(categoryObj.getUnsupportedLanguageMask())) {
                dataArray.add(new SelectMenuDialog.CellData(categoryObj.getName(), index));
            }
            index += 1;
        }

        final SelectMenuDialog menuDialog = new SelectMenuDialog(activity, dataArray, cancelable);
        menuDialog.setCompleteListener(view -> {
            int menuID = menuDialog.getSelectedCellData().m_Id;
            // Looks the group up by that id. The chosen settings are saved before dishes reload,
            // so the reload reads the new settings, and runnable runs last.
            SettingsGroup selectedMenuObj = categoryArray.get(menuID);
            FileUtils.saveCategorySettingObjMap(selectedMenuObj.getSettingsMap());
            DishInfoManager.getInstance().reload();
            if(runnable != null) {
                runnable.run();
            }
        });
        menuDialog.show();
    }

    public void enableDebugWindow() {
        m_DebugWindowEnabled = true;
    }

    /**
     * Shows nothing unless debug mode is on and image downloads are still running.
     */
    public void showDebugWindow() {
        if(!CommonUtils.isDebugModeEnabled())
            return;

        int downloadingFileCount = ImageDownloadManager.getInstance().getDownloadingFileCount();
        if(downloadingFileCount == 0)
            return;

        Activity activity = m_CurrentActivityReference.get();
        if(activity == null) {
            Log.e("showDebugWindow", "Null active activity!");
            return;
        }
        // The first call only creates the window for this activity; later calls show the existing
        // window on the current activity.
        if(m_DebugMessageWindow == null) {
            m_DebugMessageWindow = new DebugMessageWindow(activity);
        }
        else {
            m_DebugMessageWindow.show(activity);
        }
    }

    /**
     * Drops the reference after dismissing, so the next showDebugWindow creates a new window.
     */
    public void dismissDebugWindow() {
        if(m_DebugMessageWindow != null) {
            m_DebugMessageWindow.dismiss();
        }
        m_DebugMessageWindow = null;
    }

    /**
     * Null before any activity has started, or once the last one has been garbage collected.
     */
    public Activity getCurrentActivity() {
        if(m_CurrentActivityReference == null)
            return null;
        else
            return m_CurrentActivityReference.get();
    }

    /**
     * Falls back to the application context when no live activity exists, so callers that need an
     * activity, such as dialog code, cannot count on getting one.
     */
    public Context getCurrentActivityContext() {
        if(m_CurrentActivityReference == null || m_CurrentActivityReference.get() == null)
            return this.getApplicationContext();
        else
            return m_CurrentActivityReference.get();
    }
}

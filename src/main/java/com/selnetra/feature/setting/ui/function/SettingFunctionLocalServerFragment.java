/*
 * Runs the local server settings page: a main switch that registers or unregisters this device
 * with the cloud server, dependent switches for auto print, strict mode, fetching cloud orders and
 * locking the screen for new orders, and links to the sound effect and repeat count pages. Turning
 * the main switch on or off sends an asynchronous GET request. Its handlers update stored
 * settings, start or stop ServerManager's server, and call onLocalServerSelected to bring the main
 * toggle, block buttons and fetch-order state into line. An unregister is flagged in CommonUtils
 * before its request, so onViewCreated can offer a retry while the flag is still set. A loading
 * dialog covers each request from send to finish.
 */
package com.selnetra.feature.setting.ui.function;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.remote.response.BaseResponse;
import com.selnetra.data.remote.response.RspRegisterServer;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.service.FetchCloudOrderService;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

public class SettingFunctionLocalServerFragment extends Fragment {
    /**
     * Unlike the other settings pages, this flag is cleared in onDestroyView, so each newly
     * created view, for example after returning from a sound page on the back stack, is fitted
     * again.
     */
    private boolean m_IsViewInitialized = false;
    private ToggleButton m_ToggleButtonLocalServer, m_ToggleButtonFetchOrder;
    /**
     * The first three block buttons are shown or hidden by onLocalServerSelected; the repeat count
     * one follows the lock screen switch.
     */
    private Button m_ButtonBlockServerStrictMode, m_ButtonBlockAutoPrint, m_ButtonBlockFetchOrder, m_ButtonBlockRepeatCount;
    /**
     * Kept so updateNotificationSoundViews can look up its text views.
     */
    private View m_View;
    private Dialog m_DialogLoading;
    /**
     * The hosting activity, captured in initView and used by the HTTP callbacks for strings and
     * dialogs.
     */
    private Context m_Context;

    public SettingFunctionLocalServerFragment() {
        super(R.layout.fragment_setting_function_local_server);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        // initView must run first because onUnregisterServerFailed uses m_Context and the toggle
        // and block fields it assigns. The flag stays set from startUnregisterServer until a
        // successful response calls endUnregister, so reopening the page after an unfinished or
        // failed unregister shows the retry dialog with the switch kept on.
        if (CommonUtils.isUnregisteringServer()) {
            onUnregisterServerFailed(m_Context.getString(R.string.prompt_unregister_server_failed));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_IsViewInitialized = false;
    }

    private void initView(View view) {
        m_View = view;
        m_Context = getActivity();

        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView tvTitle = view.findViewById(R.id.tv_setting_title);
        tvTitle.setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        m_ToggleButtonLocalServer = view.findViewById(R.id.tBtn_local_server);
        ToggleButton tBtnAutoPrint = view.findViewById(R.id.tBtn_auto_print);
        ToggleButton tBtnStrictMode = view.findViewById(R.id.tBtn_server_strict_mode);
        m_ToggleButtonFetchOrder = view.findViewById(R.id.tBtn_fetch_cloud_order);

        boolean localServerEnabled = CommonUtils.isLocalServerEnabled();

        m_ButtonBlockAutoPrint = view.findViewById(R.id.btn_block_auto_print);
        m_ButtonBlockServerStrictMode = view.findViewById(R.id.btn_block_server_strict_mode);
        m_ButtonBlockFetchOrder = view.findViewById(R.id.btn_block_fetch_cloud_order);
        // Applies the stored state before the main listener is attached and after the three block
        // buttons are looked up. When the server is off, this also stops fetching and stores it as
        // off, so the fetch toggle set below reads false.
        onLocalServerSelected(localServerEnabled);

        m_ToggleButtonLocalServer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user press sends a request; the setChecked calls made by the handlers through
            // onLocalServerSelected happen without a press, so they do not fire another request.
            if (buttonView.isPressed()) {
                // The toggle already shows the new state while the request runs; the handlers
                // confirm it on success or set it back on failure.
                if (isChecked) {
                    requestRegisterLocalServer();
                } else {
                    requestUnregisterLocalServer();
                }
            }
        });

        tBtnAutoPrint.setChecked(CommonUtils.isAutoPrintEnabled());
        tBtnAutoPrint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setAutoPrintEnabled(isChecked);
            }
        });

        tBtnStrictMode.setChecked(CommonUtils.isServerStrictMode());
        tBtnStrictMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setServerStrictMode(isChecked);
            }
        });

        m_ToggleButtonFetchOrder.setChecked(CommonUtils.isFetchOrderEnabled());
        m_ToggleButtonFetchOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setFetchOrderEnabled(isChecked);
                // The setting is saved first, then the FetchCloudOrderService singleton is started
                // or stopped to match.
                if (isChecked) {
                    FetchCloudOrderService.getInstance().start();
                } else {
                    FetchCloudOrderService.getInstance().stop();
                }
            }
        });

        boolean lockScreenEnabled = CommonUtils.isLockScreenForNewOrdersEnabled();
        m_ButtonBlockRepeatCount = view.findViewById(R.id.btn_block_repeat_count);
        // The repeat count block button is visible only while lock screen for new orders is off,
        // both at load and after each press.
        if (lockScreenEnabled) {
            m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
        } else {
            m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
        }
        ToggleButton tBtnLockScreen = view.findViewById(R.id.tBtn_lock_screen);
        tBtnLockScreen.setChecked(lockScreenEnabled);
        tBtnLockScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setLockScreenForNewOrdersEnabled(isChecked);
                if (isChecked) {
                    m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
                } else {
                    m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
                }
            }
        });

        // The labels are read from CommonUtils each time the view is created; since replace
        // destroys this view, returning through the back stack reads them again.
        updateNotificationSoundViews();
        view.findViewById(R.id.btn_sound_effect).setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.anim_right_in, R.anim.anim_right_out,
                    R.anim.anim_left_in, R.anim.anim_left_out
            );
            // replace swaps this page out of view_fragment_container in the parent manager, and
            // addToBackStack lets Back restore it. The four animations cover enter, exit, pop
            // enter and pop exit.
            fragmentTransaction.replace(R.id.view_fragment_container, new SettingSoundEffectFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        view.findViewById(R.id.btn_repeat_count).setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.anim_right_in, R.anim.anim_right_out,
                    R.anim.anim_left_in, R.anim.anim_left_out
            );
            fragmentTransaction.replace(R.id.view_fragment_container, new SettingSoundRepeatCountFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        // A new loading dialog is made for every view, bound to the activity captured above.
        m_DialogLoading = UIUtils.createLoadingDialog(m_Context);

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    private void requestRegisterLocalServer() {//注册本地服务
        showLoadingDialog();
        // The last check date is recorded before sending, whatever the outcome.
        CommonUtils.setLastCheckDate(DateUtils.getTime());
        AsyncHttpClient request = new AsyncHttpClient();
        String url = ConstantsValue.CLOUD_SERVER_URL + "RegisterServerServlet";
        Log.d("RegisterServerServlet", url);
        String account = CommonUtils.getAccount();
        String deviceToken = CommonUtils.getDeviceToken();
        String dateTime = DateUtils.getServerTime();

        RequestParams params = new RequestParams();

        Log.e("account", account);
        Log.e("dateTime", dateTime);

        // The single data parameter carries account, server time and device token, encrypted
        // together by CipherUtils; unregister sends only server time and device token.
        params.put("data", CipherUtils.encryptByRSA(account, dateTime, deviceToken));

        request.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("RegisterServerServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                // A null body is handed to the parser as null, and any null parse result is
                // reported as an unknown server error.
                if (responseBody == null) {
                    result = null;
                } else {
                    try {
                        // getCharset gives the handler's response charset; a decoding exception
                        // reports an unknown error and returns before parsing.
                        result = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.d("RegisterServerServlet", e.toString());
                        onRegisterServerFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                        return;
                    }
                }
                Log.e("RegisterServerServlet", "Receives = " + result);
                RspRegisterServer response = NetworkResponseParser.parseRegisterServerRsp(result);
                if (response == null) {
                    onRegisterServerFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                    return;
                }
                int localServerResult = response.getResult();
                // A result of 1 is success: the enabled flag is stored with the returned expiry
                // date, ServerManager's server is started and the page switches to its on state.
                // Any other value goes to onRegisterServerFailed with that number; for example, 5
                // shows the message followed by "(#5)".
                if (localServerResult == 1) {
                    CommonUtils.setLocalServerEnabled(true, response.getExpiryDate());
                    ServerManager.getInstance().startServer();
                    onLocalServerSelected(true);
                } else {
                    onRegisterServerFailed(localServerResult, m_Context.getString(R.string.prompt_register_server_failed));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // String.valueOf turns a null error message into the text "null" for the log.
                Log.e("RegisterServerServlet", String.valueOf(error.getMessage()));
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());
                onRegisterServerFailed(0, m_Context.getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFinish() {
                Log.d("RegisterServerServlet", "onFinish");
                // onFinish runs after either onSuccess or onFailure, so the loading dialog closes
                // on every outcome, including the early returns in onSuccess.
                hideLoadingDialog();
                super.onFinish();
            }
        });
    }

    private void requestUnregisterLocalServer() {//Unregister本地服务器
        showLoadingDialog();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = ConstantsValue.CLOUD_SERVER_URL + "UnregisterServerServlet";
        Log.d("UnregisterServerServlet", url);
        RequestParams params = new RequestParams();
        String deviceToken = CommonUtils.getDeviceToken();

        params.put("data", CipherUtils.encryptByRSA(DateUtils.getServerTime(), deviceToken));
        // Marked as in progress before sending. Only a result of 1 clears the flag, so a bad body,
        // parse failure, other result or network error leaves it set for onViewCreated.
        CommonUtils.startUnregisterServer();

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("UnregisterServerServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                if (responseBody == null) {
                    result = null;
                } else {
                    try {
                        result = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.d("UnregisterServerServlet", e.toString());
                        onUnregisterServerFailed(m_Context.getString(R.string.prompt_server_unknown_err));
                        return;
                    }
                }
                Log.e("UnregisterServerServlet", "Receives = " + result);
                BaseResponse response = NetworkResponseParser.parseResponseObj(result, "UnregisterServerServlet");
                if (response == null) {
                    onUnregisterServerFailed(m_Context.getString(R.string.prompt_server_unknown_err));
                    return;
                }
                int unregisterServerResult = response.getResult();
                // On success the in-progress flag is cleared first. The server is then stored as
                // disabled with the current time, and its server is stopped through safeStopServer
                // before the page switches to off.
                if (unregisterServerResult == 1) {
                    CommonUtils.endUnregister();
                    CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
                    ServerManager.getInstance().safeStopServer();
                    onLocalServerSelected(false);
                } else {
                    onUnregisterServerFailed(m_Context.getString(R.string.prompt_unregister_server_failed));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("UnregisterServerServlet", String.valueOf(error.getMessage()));
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());
                onUnregisterServerFailed(m_Context.getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFinish() {
                Log.d("UnregisterServerServlet", "onFinish");
                hideLoadingDialog();
                super.onFinish();
            }
        });
    }

    private void onRegisterServerFailed(int result, String errMsg) {
        String ERROR_TYPE;
        // A result of 0 marks failures with no server code (decode error, null parse, network
        // failure), so only a nonzero code is appended.
        if (result != 0) {
            ERROR_TYPE = "(#" + result + ")";
            errMsg += ERROR_TYPE;
        }
        UIUtils.showConfirmDialog(m_Context, errMsg);
        // Setting the switch back off also stops fetching cloud orders and shows the block
        // buttons.
        onLocalServerSelected(false);
    }

    private void onUnregisterServerFailed(String errMsg) {
        // The retry button sends the unregister request again. The switch is set back on because
        // the stored local server setting is not changed on failure.
        String positiveResponse = getResources().getString(R.string.prompt_retry_unregister);
        UIUtils.showConfirmDialog(m_Context, errMsg, positiveResponse,
                (dialog, which) -> requestUnregisterLocalServer());
        onLocalServerSelected(true);
    }

    /**
     * Shared by the load, success and failure paths; it sets the main toggle without a press, so
     * no new request fires. On: the strict mode, auto print and fetch order block buttons are
     * hidden and remote submit is turned off. Off: those buttons are shown, the fetch service is
     * stopped, and fetching is turned off both in storage and on its toggle.
     */
    private void onLocalServerSelected(boolean selected) {
        m_ToggleButtonLocalServer.setChecked(selected);
        if (selected) {
            m_ButtonBlockServerStrictMode.setVisibility(View.INVISIBLE);
            m_ButtonBlockAutoPrint.setVisibility(View.INVISIBLE);
            m_ButtonBlockFetchOrder.setVisibility(View.INVISIBLE);
            CommonUtils.setRemoteSubmitEnabled(false);
        } else {
            m_ButtonBlockServerStrictMode.setVisibility(View.VISIBLE);
            m_ButtonBlockAutoPrint.setVisibility(View.VISIBLE);
            FetchCloudOrderService.getInstance().stop();
            CommonUtils.setFetchOrderEnabled(false);
            m_ToggleButtonFetchOrder.setChecked(false);
            m_ButtonBlockFetchOrder.setVisibility(View.VISIBLE);
        }
    }

    private void updateNotificationSoundViews() {
        String soundName = "";
        String repeatCount;

        int soundId = CommonUtils.getNotificationSoundId();
        // Ids other than 0, 1 and 2 leave the label as an empty string.
        switch (soundId) {
            case 0:
                soundName = getString(R.string.setting_function_sound_effect_none);
                break;
            case 1:
                soundName = getString(R.string.setting_function_sound_effect_1);
                break;
            case 2:
                soundName = getString(R.string.setting_function_sound_effect_chn);
                break;
        }
        TextView tvSoundName = m_View.findViewById(R.id.tv_sound_effect);
        tvSoundName.setText(soundName);

        int count = CommonUtils.getNotificationSoundRepeatCount();
        // The stored count is shown plus one, so a stored 0 displays "1" and a stored 2 displays
        // "3". The -1 case would display "0", so it is replaced below.
        repeatCount = String.format(Locale.ENGLISH, "%d", count + 1);
        // -1 means the sound loops until stopped
        if (count == -1) {
            repeatCount = getString(R.string.setting_function_sound_loop_play);
        }
        TextView tvRepeatCount = m_View.findViewById(R.id.tv_repeat_count);
        tvRepeatCount.setText(repeatCount);
    }

    private void showLoadingDialog() {
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }
}

/*
 * Shows the image display settings: a radio group for the image display mode, an HD-image toggle,
 * and two buttons that open the item-image and default-image settings screens. The HD toggle's
 * state also sets a status label and two blocker buttons in updateHDImageUI. Opening either
 * settings screen goes through gotoActivity, which, outside test mode and when the account is
 * marked expired, first asks the cloud server for the expiry date with checkExpiryDate. Only a
 * result of 1 from the server stores the new expiry date and opens the screen; any other outcome
 * shows a confirm dialog instead. A loading dialog made in initView is shown for the length of
 * that request.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.remote.response.CheckExpiryDateResponse;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 *  顯示設定：圖片設定。
 */
public class SettingDisplayImageFragment extends Fragment{

    public SettingDisplayImageFragment() {
        super(R.layout.fragment_setting_display_image);
    }
    
    private View m_View;
    /**
     * Host activity, or the fragment's context when the activity is null; used for strings and
     * dialogs in the network callbacks.
     */
    private Context m_Context;
    /**
     * Created in initView and reused for every expiry check; shown at request start and dismissed
     * in onFinish.
     */
    private Dialog m_DialogLoading;

    private boolean m_IsViewInitialized = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    // 初始化視圖。
    private void initView(@NonNull View view) {
        m_View = view;

        m_Context = getActivity();
        if (m_Context == null) {
            m_Context = getContext();
        }

        // 選擇菜單的預設圖像。
        RadioGroup rdoGrp_defaultImage = view.findViewById(R.id.rdoGrp_image_display_mode);
        // Stored modes 0, 1 and 2 map to the first, second and third radio button; other values
        // leave none checked.
        switch (CommonUtils.getImageDisplayMode()) {
            case 0:
                rdoGrp_defaultImage.check(R.id.rdoBtn_image_display_mode_1);
                break;
            case 1:
                rdoGrp_defaultImage.check(R.id.rdoBtn_image_display_mode_2);
                break;
            case 2:
                rdoGrp_defaultImage.check(R.id.rdoBtn_image_display_mode_3);
                break;
            default:
                break;
        }
        // Attached after check() above, so the initial selection does not write the mode back.
        rdoGrp_defaultImage.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_image_display_mode_1) {
                CommonUtils.setImageDisplayMode(0);
            } else if (checkedId == R.id.rdoBtn_image_display_mode_2) {
                CommonUtils.setImageDisplayMode(1);
            } else if (checkedId == R.id.rdoBtn_image_display_mode_3) {
                CommonUtils.setImageDisplayMode(2);
            }
        });

        // 在外觀頁面上設置圖片。
        ToggleButton toggle_hdImage = view.findViewById(R.id.tBtn_hd_image);
        // Sets the toggle, status text and blockers together from the stored flag before the
        // listener is attached.
        updateHDImageUI(CommonUtils.isHDImageEnabled());
        toggle_hdImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setHDImageEnabled(isChecked);
                updateHDImageUI(isChecked);
            }
        });

        // 導航到"商品圖示設置"。
        view.findViewById(R.id.btn_item_hd_image_settings).setOnClickListener(v -> gotoActivity(SettingImageItemActivity.class));

        // 跳轉到"預設圖片設置"。
        view.findViewById(R.id.btn_item_default_image_settings).setOnClickListener(v -> gotoActivity(SettingImageDefaultActivity.class));

        // 建立 - 載入中
        m_DialogLoading = UIUtils.createLoadingDialog(getActivity());

        if (!m_IsViewInitialized) {
            m_IsViewInitialized = true;
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
    }

    /**
     * 導航到指定的活動。
     *
     * @param cls Activity 類別。
     */
    private void gotoActivity(Class<?> cls) {
        // Returns without navigating when the fragment is not attached, since both the Intent and
        // the transition need the activity.
        if (getActivity() == null) {
            return ;
        }

        Intent intent = new Intent(getActivity(), cls);
        // The server round trip is made only when not in test mode and the locally stored account
        // state says expired; otherwise the screen opens at once.
        if (!AppInfoManager.getInstance().isTestMode() && CommonUtils.isAccountExpired()) {
            // The Runnable runs later, from the HTTP success callback, and only when the server
            // reports the service as not expired.
            checkExpiryDate(() -> {
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            });
        } else {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
    }

    /**
     * 更新圖片顯示按鈕後的UI。
     *
     * @param enabled true - 啟用 HD 菜單圖片顯示；false - 停用 HD 菜單案圖片顯示。
     */
    private void updateHDImageUI(boolean enabled) {
        ((ToggleButton) m_View.findViewById(R.id.tBtn_hd_image)).setChecked(enabled);
        TextView tv_Enabled = m_View.findViewById(R.id.tv_hd_image_state);
        Button hdImageBlocker = m_View.findViewById(R.id.btn_item_hd_image_blocker);
        Button defaultImageBlocker = m_View.findViewById(R.id.btn_item_default_image_blocker);
        if (enabled) {
            // 使用設置
            tv_Enabled.setText(getString(R.string.use_setting));
            // Enabled shows the "use setting" text in black and hides both blockers; disabled
            // shows "disable" in red and makes both blockers visible.
            tv_Enabled.setTextColor(Color.BLACK);
            // 商品圖示設置
            hdImageBlocker.setVisibility(View.INVISIBLE);
            // 預設圖片設置
            defaultImageBlocker.setVisibility(View.INVISIBLE);
        } else {
            // 禁用
            tv_Enabled.setText(getString(R.string.disable));
            tv_Enabled.setTextColor(Color.RED);
            // 商品圖示設置
            hdImageBlocker.setVisibility(View.VISIBLE);
            // 預設圖片設置
            defaultImageBlocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取得服務到期日。
     */
    private void checkExpiryDate(Runnable runnable) {
        showLoadingDialog();
        // The last-check date is recorded before the request is sent, so it is updated even when
        // the request fails.
        CommonUtils.setLastCheckDate(DateUtils.getTime());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        final String url = ConstantsValue.CLOUD_SERVER_URL + "CheckExpiryDateServlet";
        Log.d("CheckExpiryDateServlet", url);
        String dealerCode = CommonUtils.getAccount();
        String deviceToken = CommonUtils.getDeviceToken();
        String stringToEncrypt = DateUtils.getServerTime();
        // The payload is the server-time string encrypted with CipherUtils.encryptByRSA using the
        // account and device token, sent as the single GET parameter "data".
        String encryptedData = CipherUtils.encryptByRSA(stringToEncrypt, dealerCode, deviceToken);
        RequestParams requestParams = new RequestParams();
        requestParams.put("data", encryptedData);
        httpClient.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("CheckExpiryDateServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String receives;
                if (responseBody == null) {
                    receives = null;
                } else {
                    try {
                        // Decodes with the charset the response handler reports; a decoding
                        // exception reports an unknown server error and stops before parsing.
                        receives = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.e("CheckExpiryDateServlet", e.toString());
                        onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                        return;
                    }
                }
                Log.d("CheckExpiryDateServlet", "Receives = " + receives);
                // A null body is passed on as null; a null parsed response is treated as an
                // unknown server error.
                CheckExpiryDateResponse response = NetworkResponseParser.parseExpiryDateRsp(receives);
                if (response == null) {
                    onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                } else if (response.getResult() == 1) {// 1 for service not expired;
                    CommonUtils.setExpiryDate(response.getExpiryDate());
                    runnable.run();
                } else {
                    // Any result other than 1 shows the service-expired message with the result
                    // code appended.
                    onCheckExpiryDateFailed(response.getResult(), m_Context.getString(R.string.prompt_service_expired));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("CheckExpiryDateServlet", "onFailure");
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());
                // Passes code 0 so the connection-failure message is shown without a code suffix.
                onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFinish() {
                Log.d("CheckExpiryDateServlet", "onFinish");
                // onFinish runs after both onSuccess and onFailure, so the loading dialog is
                // dismissed on every outcome.
                hideLoadingDialog();
                super.onFinish();
            }
        });
    }

    private void onCheckExpiryDateFailed(int resultCode, String failureDesc) {
        // Code 0 shows the message alone; any other code is appended, e.g. result 3 gives the
        // expired message followed by "(#3)".
        String message = resultCode == 0?
                failureDesc:
                failureDesc + "(#" + resultCode + ")";
        UIUtils.showConfirmDialog(m_Context, message);
    }

    private void showLoadingDialog() {DialogManager.show(m_DialogLoading);}

    private void hideLoadingDialog() {DialogManager.dismiss(m_DialogLoading);}

}

/*
 * Builds the image display settings screen from the stored preferences that CommonUtils reads and
 * writes. It has a three-way display mode choice, an HD image toggle whose label and blocker are
 * redrawn by updateHDImageUI, and a button that opens SettingImageItemActivity. That button opens
 * the screen at once in test mode or while the account is not expired. Otherwise checkExpiryDate
 * first queries the server behind a loading dialog and runs the open step only when the parsed
 * result is 1. Every other outcome ends in onCheckExpiryDateFailed, which shows a confirm dialog.
 */
package com.selnetra.app.setting.display;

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
import com.selnetra.bean.RspExpiryDate;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Holds the root view, the loading dialog and a context, all set in initView and then used by the
 * HD label update and by the network callbacks.
 */
public class SettingDisplayImageFragment extends Fragment {
    /**
     * Root view that updateHDImageUI searches, so initView must set it before the first call to
     * updateHDImageUI.
     */
    private View m_View;
    private Dialog m_DialogLoading;
    /**
     * Context used for strings and dialogs inside the HTTP callbacks; it is the host activity, or
     * getContext() when there is no activity.
     */
    private Context m_Context;

    /**
     * Passing the layout to the Fragment constructor lets the framework inflate it, so the view
     * arrives ready in onViewCreated.
     */
    public SettingDisplayImageFragment() {
        super(R.layout.fragment_setting_display_image);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        m_View = view;
        m_Context = getActivity();
        if (m_Context == null) {
            m_Context = getContext();
        }

        RadioGroup rdoGrp_Display_Image = view.findViewById(R.id.rdoGrp_image_display_mode);
        // Maps stored modes 0, 1 and 2 to the three buttons; any other stored value leaves no
        // button checked.
        switch (CommonUtils.getImageDisplayMode()) {
            case 0:
                rdoGrp_Display_Image.check(R.id.rdoBtn_image_display_mode_1);
                break;
            case 1:
                rdoGrp_Display_Image.check(R.id.rdoBtn_image_display_mode_2);
                break;
            case 2:
                rdoGrp_Display_Image.check(R.id.rdoBtn_image_display_mode_3);
                break;
        }
        // The listener is attached after the initial check, so restoring the saved mode does not
        // write the same value back.
        rdoGrp_Display_Image.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.rdoBtn_image_display_mode_1) {
                CommonUtils.setImageDisplayMode(0);
            } else if (id == R.id.rdoBtn_image_display_mode_2) {
                CommonUtils.setImageDisplayMode(1);
            } else if (id == R.id.rdoBtn_image_display_mode_3) {
                CommonUtils.setImageDisplayMode(2);
            }
        });

        view.findViewById(R.id.btn_item_hd_image_settings).setOnClickListener(v -> {
            // A detached fragment has no activity to start from or to animate, so the click is
            // ignored.
            if (getActivity() == null) return;

            Intent intent = new Intent(getActivity(), SettingImageItemActivity.class);

            // Check the expiry date at first
            if (AppInfoManager.getInstance().isTestMode() || !CommonUtils.isAccountExpired()) {
                // Test mode or a live account skips the server round trip and opens the screen
                // directly.
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            } else {
                // Otherwise the same intent is captured and started only if the server confirms
                // the account with result 1.
                checkExpiryDate(() -> {
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
                });
            }
        });

        ToggleButton tBtnHDImage = view.findViewById(R.id.tBtn_hd_image);
        boolean isHDImageEnabled = CommonUtils.isHDImageEnabled();
        // updateHDImageUI also sets the toggle's checked state, so this one call syncs both the
        // toggle and its label with the stored flag.
        updateHDImageUI(isHDImageEnabled);
        tBtnHDImage.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only a user tap saves the flag; setChecked calls from updateHDImageUI also fire this
            // listener but are not pressed, so they are not saved again.
            if (compoundButton.isPressed()) {
                CommonUtils.setHDImageEnabled(isChecked);
                updateHDImageUI(isChecked);
            }
        });

        // The dialog is created once here, and checkExpiryDate depends on it existing before any
        // click.
        m_DialogLoading = UIUtils.createLoadingDialog(getActivity());

        // Fits system windows
        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }

    /**
     * Enabled shows the use_setting text in black and hides the blocker button; disabled shows the
     * disable text in red and makes the blocker visible.
     */
    private void updateHDImageUI(boolean isHDImageEnabled) {
        ((ToggleButton) m_View.findViewById(R.id.tBtn_hd_image)).setChecked(isHDImageEnabled);
        TextView tvState = m_View.findViewById(R.id.tv_hd_image_state);
        Button btnBlocker = m_View.findViewById(R.id.btn_item_hd_image_blocker);
        if (isHDImageEnabled) {
            tvState.setText(getString(R.string.use_setting));
            tvState.setTextColor(Color.BLACK);
            btnBlocker.setVisibility(View.INVISIBLE);
        } else {
            tvState.setText(getString(R.string.disable));
            tvState.setTextColor(Color.RED);
            btnBlocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog and records the check time before the request. It sends one GET to
     * CheckExpiryDateServlet and runs callback only after a successful response whose result is 1.
     */
    private void checkExpiryDate(Runnable callback) {
        showLoadingDialog();

        // Records when the expiry date was last checked
        CommonUtils.setLastCheckDate(DateUtils.getTime());

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The servlet name is appended directly to the base server URL.
        final String CHECK_EXPIRY_DATE_URL = ConstantsValue.CLOUD_SERVER_URL + "CheckExpiryDateServlet";
        Log.d("CheckExpiryDateServlet", CHECK_EXPIRY_DATE_URL);

        // The data after encryption using RSA algorithm
        String account = CommonUtils.getAccount();
        String deviceToken = CommonUtils.getDeviceToken();
        final String serverTime = DateUtils.getServerTime();
        // Server time, account and device token are combined into a single encrypted string, which
        // is sent as the only request parameter, "data".
        String data = CipherUtils.encryptByRSA(serverTime, account, deviceToken);

        RequestParams params = new RequestParams();
        params.put("data", data);

        httpClient.get(CHECK_EXPIRY_DATE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("CheckExpiryDateServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body leaves jsonData null, and that null is passed to the parser.
                String jsonData = null;
                if (responseBody != null) {
                    try {
                        jsonData = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.e("CheckExpiryDateServlet", e.toString());
                        // A body that cannot be decoded with the handler's charset is reported as
                        // an unknown server error with code 0, so no code suffix is shown.
                        onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                        return;
                    }
                }

                Log.d("CheckExpiryDateServlet", "Receives = " + jsonData);
                // A null result from the parser means the reply could not be read, and it is
                // reported the same way as a decode failure.
                RspExpiryDate rspExpiryDate = NetworkResponseParser.parseExpiryDateRsp(jsonData);
                if (rspExpiryDate == null) {
                    // Failed to parse the expiry date response
                    onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
                    return;
                }

                // Result 1 stores the returned expiry date before opening the screen. Any other
                // result is shown with its code; for example, result 3 gives the expired message
                // followed by "(#3)".
                if (rspExpiryDate.getResult() == 1) {
                    CommonUtils.setExpiryDate(rspExpiryDate.getExpiryDate());
                    callback.run();
                } else {
                    onCheckExpiryDateFailed(rspExpiryDate.getResult(), m_Context.getString(R.string.prompt_service_expired));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("CheckExpiryDateServlet", "onFailure");
                // The status code and the error message are logged together before the user sees
                // the connection-failure prompt.
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());

                onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFinish() {
                Log.d("CheckExpiryDateServlet", "onFinish");
                // The handler calls onFinish after both success and failure, so the loading dialog
                // is closed on either path.
                hideLoadingDialog();

                super.onFinish();
            }
        });
    }

    /**
     * Code 0 marks a local or connection error and adds no suffix. A nonzero code is appended, so
     * code 2 turns the message into message + "(#2)".
     */
    private void onCheckExpiryDateFailed(int errCode, String errMsg) {
        if (errCode != 0) {
            errMsg += ("(#" + errCode + ")");
        }
        UIUtils.showConfirmDialog(m_Context, errMsg);
    }

    private void showLoadingDialog() {
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
    }
}

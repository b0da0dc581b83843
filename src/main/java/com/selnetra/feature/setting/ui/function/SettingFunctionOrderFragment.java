/*
 * Builds the order-function settings screen. Each toggle loads its value from CommonUtils and
 * writes it back only when the user presses it. The remote-submit toggle also sets the payment
 * flag and shows or hides the block buttons over the server controls. Server discovery runs a
 * FetchServerListRequest with this fragment as the listener, and either callback hides the loading
 * dialog shown before the request. A chosen or typed IP is stored through updateServerIP, which
 * also refreshes the IP label. initView must store the root view before updateServerIPState runs,
 * because that method finds the label through it.
 */
package com.selnetra.feature.setting.ui.function;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.http.request.FetchServerListRequest;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingFunctionOrderFragment extends Fragment
        implements FetchServerListRequest.FetchServerListListener {

    /**
     * Activity captured in initView; used as the context for every dialog and request built later.
     */
    private Context m_Context;
    /**
     * Root view from onViewCreated; updateServerIPState finds the IP label through it, so it is
     * null until initView runs.
     */
    private View m_View;
    /**
     * Loading dialog for the server search. showLoadingDialog creates it when it is null, and
     * hideLoadingDialog sets it back to null so the next search builds a new one with its own
     * text.
     */
    private Dialog m_DialogLoading;

    /**
     * Set to true after the first initView and never cleared, so the window-size fitting at the
     * end of initView runs only once per fragment instance, even if the view is recreated.
     */
    private boolean m_IsViewInitialized = false;

    public SettingFunctionOrderFragment() {
        super(R.layout.fragment_setting_function_order);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        m_View = view;
        m_Context = getActivity();

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_setting_title);
        titleTv.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        ToggleButton discountTBtn = (ToggleButton) view.findViewById(R.id.tBtn_discount);
        discountTBtn.setChecked(CommonUtils.isDiscountFunctionEnabled());
        // isPressed filters out programmatic setChecked calls, so only a user touch is persisted.
        discountTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setDiscountFunctionEnabled(isChecked);
        });

        view.findViewById(R.id.btn_surcharge_setting).setOnClickListener(v -> {
            if (getActivity() == null) return;
            startActivity(new Intent(getActivity(), SettingSurchargeActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        // Read once to set the initial state; the toggle listener below works from its own
        // isChecked value instead.
        boolean isRemoteSubmitEnabled = CommonUtils.isRemoteSubmitEnabled();

        ToggleButton remoteSubmitTBtn = (ToggleButton) view.findViewById(R.id.tBtn_remote_submit);
        Button blockRemoteSubmitBtn = (Button) view.findViewById(R.id.btn_block_remote_submit);
        Button blockSearchServerBtn = (Button) view.findViewById(R.id.btn_block_search_server);
        Button blockServerIPSetBtn = (Button) view.findViewById(R.id.btn_block_server_ip_settings);
        // With remote submit on, the search-server and IP-settings block buttons are hidden; with
        // it off, they are shown.
        if (isRemoteSubmitEnabled) {
            remoteSubmitTBtn.setChecked(true);
            blockSearchServerBtn.setVisibility(View.INVISIBLE);
            blockServerIPSetBtn.setVisibility(View.INVISIBLE);
        } else {
            remoteSubmitTBtn.setChecked(false);
            blockSearchServerBtn.setVisibility(View.VISIBLE);
            blockServerIPSetBtn.setVisibility(View.VISIBLE);
        }
        // Payment is the inverse of remote submit: remote submit on gives
        // setPaymentEnabled(false). This writes the payment setting every time the view is built,
        // not only when the toggle changes.
        updatePaymentState(!isRemoteSubmitEnabled);

        remoteSubmitTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            // Only a user press changes the setting and the block buttons; programmatic state
            // changes are ignored.
            if (!button.isPressed()) return;

            if (isChecked) {
                CommonUtils.setRemoteSubmitEnabled(true);
                blockSearchServerBtn.setVisibility(View.INVISIBLE);
                blockServerIPSetBtn.setVisibility(View.INVISIBLE);
            } else {
                CommonUtils.setRemoteSubmitEnabled(false);
                blockSearchServerBtn.setVisibility(View.VISIBLE);
                blockServerIPSetBtn.setVisibility(View.VISIBLE);
            }

            // Switching remote submit off sets payment back to enabled, whatever the payment
            // setting was before remote submit was turned on.
            updatePaymentState(!isChecked);
        });

        // searchServer shows a loading dialog and starts the request; the result arrives in
        // onFetchServerListSuccess or onFetchServerListFailure.
        view.findViewById(R.id.btn_search_server).setOnClickListener(v -> searchServer());

        updateServerIPState();

        view.findViewById(R.id.btn_server_ip_settings).setOnClickListener(v -> showInputIpDialog());

        updateServerIPState();

        // Runs after the remote-submit branch, so with the local server enabled all three block
        // buttons end up visible whatever the remote-submit state is.
        if (CommonUtils.isLocalServerEnabled()) {
            blockRemoteSubmitBtn.setVisibility(View.VISIBLE);
            blockSearchServerBtn.setVisibility(View.VISIBLE);
            blockServerIPSetBtn.setVisibility(View.VISIBLE);
        }

        ToggleButton addOnTBtn = (ToggleButton) view.findViewById(R.id.tBtn_addon_order);
        addOnTBtn.setChecked(CommonUtils.isAddOnOrderEnabled());
        addOnTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) {
                CommonUtils.setAddOnOrderEnabled(isChecked);

                // Turning add-on ordering off also calls OrderManager.disableActiveOrder.
                if (!isChecked) {
                    OrderManager.disableActiveOrder();
                }
            }
        });

        ToggleButton addOnDefaultTBtn = (ToggleButton) view.findViewById(R.id.tBtn_addon_order_default_on);
        addOnDefaultTBtn.setChecked(CommonUtils.isOrderDefaultAddOnEnabled());
        addOnDefaultTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setOrderDefaultAddOnEnabled(isChecked);
        });

        ToggleButton cloudAddOnDefaultTBtn = (ToggleButton) view.findViewById(R.id.tBtn_addon_cloud_order_default_on);
        cloudAddOnDefaultTBtn.setChecked(CommonUtils.isCloudOrderDefaultAddOnEnabled());
        cloudAddOnDefaultTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setCloudOrderDefaultAddOnEnabled(isChecked);
        });

        view.findViewById(R.id.btn_order_remark_default).setOnClickListener(v -> {
            MultiLineTextInputDialog dialog = new MultiLineTextInputDialog(m_Context,
                    getString(R.string.setting_order_remark_default), CommonUtils.getDefaultRemarks());
            // The remark is saved when the dialog is dismissed, using whatever text the dialog
            // holds at that moment.
            dialog.setDismissListener(dialog1 -> {
                CommonUtils.setDefaultRemarks(dialog.getInput());
            });
            dialog.show();
        });

        view.findViewById(R.id.btn_order_remark_tag).setOnClickListener(v -> {
            if (getActivity() == null) return;
            startActivity(new Intent(getActivity(), SettingOrderRemarkTagActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }

        m_IsViewInitialized = true;
    }

    /**
     * Stores only the payment flag; the payment fragment reads it through
     * CommonUtils.isPaymentEnabled when it builds its own view.
     */
    private void updatePaymentState(boolean isEnabled) {
        CommonUtils.setPaymentEnabled(isEnabled);
    }

    /**
     * Shows the stored remote server IP, or a placeholder string when it is empty; needs m_View to
     * have been set by initView.
     */
    private void updateServerIPState() {
        TextView ipTv = (TextView) m_View.findViewById(R.id.tv_server_ip);
        String ip = CommonUtils.getRemoteServerIP();
        if (StrUtils.isEmptyStr(ip)) {
            ipTv.setText(getString(R.string.setting_no_server_ip));
        } else {
            ipTv.setText(ip);
        }
    }

    /**
     * Single path for changing the IP: it persists the value and then refreshes the label, so the
     * screen and the setting agree.
     */
    private void updateServerIP(String ip) {
        CommonUtils.setRemoteServerIP(ip);
        updateServerIPState();
    }

    /**
     * Empty input shows an error toast and returns, leaving the stored IP unchanged; any other
     * input is stored as getInputContent returns it.
     */
    private void showInputIpDialog() {
        IPInputDialog dialog = new IPInputDialog(m_Context, getString(R.string.input_ip));
        dialog.setOKListener((dialog1, which) -> {
            String input = dialog.getInputContent();
            if (StrUtils.isEmptyStr(input)) {
                UIUtils.showToast(m_Context, getResources().getString(R.string.ip_input_err));
                return;
            }
            updateServerIP(input);
        });
        dialog.show();
    }

    private void searchServer() {
        showLoadingDialog(getString(R.string.prompt_search_servers));

        FetchServerListRequest request = new FetchServerListRequest(m_Context, this, 1);
        request.start();
    }

    /**
     * An existing dialog is reused, so the text is applied only when a dialog is created;
     * hideLoadingDialog nulls the field so the next call creates one again.
     */
    private void showLoadingDialog(String text) {
        if (m_DialogLoading == null) {
            m_DialogLoading = UIUtils.createLoadingDialog(m_Context, text);
        }
        DialogManager.show(m_DialogLoading);
    }

    private void hideLoadingDialog() {
        DialogManager.dismiss(m_DialogLoading);
        m_DialogLoading = null;
    }

    @Override
    public void onFetchServerListSuccess(List<String> ipList) {
        hideLoadingDialog();

        if (ipList.isEmpty())
            UIUtils.showConfirmDialog(m_Context, getString(R.string.prompt_no_server_found));
        else {
            ArrayList<SingleSelectDialog.ListRowData> rowDataList = new ArrayList<>();
            int index = 0;
            for (String ip : ipList) {
                SingleSelectDialog.ListRowData rowData = new SingleSelectDialog.ListRowData(ip, index);
                rowDataList.add(rowData);
                index++;
            }
            SingleSelectDialog dialog = new SingleSelectDialog(m_Context, -1,
                    rowDataList, getString(R.string.prompt_server_list_title));
            // After a row is chosen, a non-cancelable confirmation asks before the stored IP is
            // replaced. Only the positive button calls updateServerIP, and cancel leaves the IP as
            // it is.
            dialog.setCompleteListener(v -> {
                String ip = dialog.getSelectedRowData().m_Name;

                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(m_Context);
                builder.setMessage(String.format(getString(R.string.prompt_update_server_ip), ip));
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.cancel, (dialog1, which) -> {

                });
                builder.setPositiveButton(R.string.confirm, (dialog1, which) -> {
                    updateServerIP(ip);
                });
                UIUtils.decorateAlertDialog(builder.show());
            });
            dialog.show();
        }
    }

    @Override
    public void onFetchServerListFailure(String errorCode, String error) {
        hideLoadingDialog();

        UIUtils.showConfirmDialog(m_Context, errorCode);
    }
}

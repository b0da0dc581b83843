/*
 * Builds the payment settings screen from CommonUtils flags and writes each toggle back only when
 * the user presses it. Remote submit overrides payment: when it is on, payment is forced off
 * before the payment toggle is read, and a block button is shown over the payment area. The
 * payment toggle shows or hides three block buttons, over the pay-method, cart-pay and
 * pay-when-submit controls. QR-code pay can be turned on only when a WeChat or Alipay QR code
 * exists.
 */
package com.selnetra.feature.setting.ui.function;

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
import com.selnetra.core.utils.UIUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingFunctionPaymentFragment extends Fragment {

    /**
     * Set to true after the first initView and never cleared, so the window-size fitting runs once
     * per fragment instance.
     */
    private boolean m_IsViewInitialized = false;

    public SettingFunctionPaymentFragment() {
        super(R.layout.fragment_setting_function_payment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_setting_title);
        titleTv.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        // The QR-code toggle is not among the controls whose block buttons follow the payment
        // toggle.
        ToggleButton paymentTBtn = (ToggleButton) view.findViewById(R.id.tBtn_payment);
        ToggleButton shoppingCartPayTBtn = (ToggleButton) view.findViewById(R.id.tBtn_shopping_cart_pay);
        ToggleButton payWhenSubmitTBtn = (ToggleButton) view.findViewById(R.id.tBtn_pay_when_submit);
        ToggleButton qrCodePayTBtn = (ToggleButton) view.findViewById(R.id.tBtn_pay_qr_code);

        // Must run before isPaymentEnabled is read below, so the payment toggle shows off whenever
        // remote submit is on.
        if (CommonUtils.isRemoteSubmitEnabled()) {
            CommonUtils.setPaymentEnabled(false);
            view.findViewById(R.id.btn_block_payment).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.btn_block_payment).setVisibility(View.INVISIBLE);

        boolean isPaymentEnabled = CommonUtils.isPaymentEnabled();
        Button blockPayMethodBtn = (Button) view.findViewById(R.id.btn_block_pay_method);
        Button blockShoppingCartPayMethodBtn = (Button) view.findViewById(R.id.btn_block_shopping_cart_pay);
        Button blockPayWhenSubmitBtn = (Button) view.findViewById(R.id.btn_block_pay_when_submit);
        // Payment off shows the three block buttons; payment on hides them.
        if (isPaymentEnabled) {
            paymentTBtn.setChecked(true);
            blockPayMethodBtn.setVisibility(View.INVISIBLE);
            blockShoppingCartPayMethodBtn.setVisibility(View.INVISIBLE);
            blockPayWhenSubmitBtn.setVisibility(View.INVISIBLE);
        } else {
            paymentTBtn.setChecked(false);
            blockPayMethodBtn.setVisibility(View.VISIBLE);
            blockShoppingCartPayMethodBtn.setVisibility(View.VISIBLE);
            blockPayWhenSubmitBtn.setVisibility(View.VISIBLE);
        }

        paymentTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            // Programmatic changes are ignored; only a user press updates the stored flag and the
            // block buttons.
            if (!button.isPressed()) return;

            if (isChecked) {
                CommonUtils.setPaymentEnabled(true);
                blockPayMethodBtn.setVisibility(View.INVISIBLE);
                blockShoppingCartPayMethodBtn.setVisibility(View.INVISIBLE);
                blockPayWhenSubmitBtn.setVisibility(View.INVISIBLE);
            } else {
                CommonUtils.setPaymentEnabled(false);
                blockPayMethodBtn.setVisibility(View.VISIBLE);
                blockShoppingCartPayMethodBtn.setVisibility(View.VISIBLE);
                blockPayWhenSubmitBtn.setVisibility(View.VISIBLE);
            }
        });

        // Opens the pay-method screen with a slide-in from the right; does nothing when the
        // fragment has no activity.
        view.findViewById(R.id.btn_pay_method).setOnClickListener(v -> {
            if (getActivity() == null) return;
            startActivity(new Intent(getActivity(), SettingPayMethodActivity.class));
            getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        });

        // The cart-pay and pay-when-submit toggles store their own flags directly; the payment
        // toggle above only controls their block buttons.
        shoppingCartPayTBtn.setChecked(CommonUtils.isShoppingCartPayEnabled());
        shoppingCartPayTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setShoppingCartPayEnabled(isChecked);
        });

        payWhenSubmitTBtn.setChecked(CommonUtils.isPayWhenSubmitEnabled());
        payWhenSubmitTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setPayWhenSubmitEnabled(isChecked);
        });

        qrCodePayTBtn.setChecked(CommonUtils.isQRCodePayEnabled());
        qrCodePayTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (!button.isPressed()) return;
            // Turning QR pay on requires at least one stored QR code. Without one, the toggle is
            // set back to off, the setting is stored as false and a toast is shown. Turning QR pay
            // off is always stored.
            if (isChecked) {
                if (CommonUtils.isWechatQRCodeExist() || CommonUtils.isAlipayQRCodeExist())
                    CommonUtils.setQRCodePayEnabled(true);
                else {
                    qrCodePayTBtn.setChecked(false);
                    CommonUtils.setQRCodePayEnabled(false);
                    UIUtils.showToast(getActivity(), getResources().getString(R.string.no_2d_pic));
                }
            } else
                CommonUtils.setQRCodePayEnabled(false);
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }

        m_IsViewInitialized = true;
    }
}

/*
 * Shows a payment summary for one order in a focused popup anchored below a view. The constructor
 * fills in the amount paid, change, payment time and payment method. It shows a print button only
 * when a listener is given and sizes the window to its content. A release on the popup's root view
 * or a touch outside dismisses it through PopupWindowManager. show centers it horizontally under
 * the anchor and dims the background.
 */
package com.selnetra.ui.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.manager.PopupWindowManager;

public class TransactionRecordPopupWindow {

    private final PopupWindow m_PopupWindow;

    public TransactionRecordPopupWindow(Activity activity, JDDD_Order order, View.OnClickListener printListener) {
        View view = View.inflate(activity, R.layout.popup_transaction_record, null);
        // UI
        TextView tvPayAmount = (TextView) view.findViewById(R.id.tv_pay_amt);
        TextView tvChange = (TextView) view.findViewById(R.id.tv_change);
        TextView tvDateTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvPayMethodName = (TextView) view.findViewById(R.id.tv_pay_method_name);
        Button btnPrint = (Button) view.findViewById(R.id.btn_print);
        LinearLayout layoutPrint = (LinearLayout) view.findViewById(R.id.layout_print_button);

        // Show or hide print button
        layoutPrint.setVisibility(View.GONE);
        // With a null listener, the print row stays GONE and takes no space.
        if (printListener != null) {
            layoutPrint.setVisibility(View.VISIBLE);
            btnPrint.setOnClickListener(printListener);
        }

        // Data
        Money payAmount = order.getPayAmount();
        Money price = order.getTotalPrice();
        if (order.getDiscountPrice() != null) {
            price = order.getDiscountPrice();
        }
        // Change is the paid amount minus the discounted price when one is set, otherwise minus
        // the total. Example: paid 100, total 90 and discount 85 gives change 15; with no discount
        // it would be 10.
        Money change = payAmount.subtract(price);
        tvPayAmount.setText(StrUtils.getPriceString(payAmount, true, true));
        tvChange.setText(StrUtils.getPriceString(change, true, true));
        tvDateTime.setText(order.getPayTime());
        tvPayMethodName.setText(order.getPayTypeName());

        // Popup window
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed to the measured content height, while the width wraps its content.
        m_PopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, view.getMeasuredHeight());
        // Outside touches must be enabled for them to reach the listener below as ACTION_OUTSIDE.
        m_PopupWindow.setOutsideTouchable(true);
        // Get focus to block other UI component events.
        m_PopupWindow.setFocusable(true);
        // Click event.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                // Click on the popup window.
                case MotionEvent.ACTION_UP:
                    // A release that reaches the root view closes the popup, and performClick
                    // keeps the standard click handling for accessibility.
                    PopupWindowManager.dismiss(m_PopupWindow);
                    v.performClick();
                    return true;
                // Click outside the popup window.
                case MotionEvent.ACTION_OUTSIDE:
                    PopupWindowManager.dismiss(m_PopupWindow);
                    return true;

                default:
                    break;
            }
            return false;
        });
    }

    public void show(View anchor) {
        if (m_PopupWindow != null) {
            // Half the width difference centers the popup under the anchor. Example: an anchor 400
            // px wide and a popup 300 px wide give an x offset of 50. A popup wider than the
            // anchor gets a negative offset.
            int width = anchor.getWidth() - m_PopupWindow.getContentView().getMeasuredWidth();
            PopupWindowManager.showAsDropDown(m_PopupWindow, anchor, width / 2, 0);
            UIUtils.dimBackground(m_PopupWindow);
        }
    }
}

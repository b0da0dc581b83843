/*
 * Builds a popup that summarises a paid order: amount paid, change, payment time, payment method
 * and an optional print button. All values are computed and bound in the constructor, and show
 * then centres the popup horizontally below an anchor view and dims the background. Touches are
 * handled on the content view: a touch outside, or a touch released on the popup, closes it
 * through PopupWindowManager.
 */
package com.selnetra.app.common.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

public class TransactionRecordPopupWindow {
    /**
     * Created in the constructor and read by show and the touch listener.
     */
    private final PopupWindow m_PopupWindow;

    public TransactionRecordPopupWindow(Activity activity, JDDD_Order order, View.OnClickListener printButtonListener) {
        View contentView = View.inflate(activity, R.layout.popup_transaction_record, null);

        TextView payAmountView = contentView.findViewById(R.id.tv_pay_amt);
        TextView changeView = contentView.findViewById(R.id.tv_change);
        TextView timeView = contentView.findViewById(R.id.tv_time);
        TextView payTypeView = contentView.findViewById(R.id.tv_pay_method_name);
        Button printButton = contentView.findViewById(R.id.btn_print);

        LinearLayout printButtonLayout = contentView.findViewById(R.id.layout_print_button);
        // Hidden by default so a null listener leaves no print row and no space for it.
        printButtonLayout.setVisibility(View.GONE);

        if (null != printButtonListener) {
            printButtonLayout.setVisibility(View.VISIBLE);
            printButton.setOnClickListener(printButtonListener);
        }

        float payAmount = order.getPayAmount();
        float orderAmount = order.getTotalPrice();
        float discountAmount = order.getDiscountPrice();
        // A discount price of -1 means no discount was applied
        float finalOrderAmount = discountAmount != -1 ? discountAmount : orderAmount;
        // The amount due is the discount price when set, otherwise the total; with total 50,
        // discount 45 and paid 60 the change is 15, and with discount -1 it is 60 - 50 = 10. It
        // goes negative when less than the amount due was paid.
        float changeAmount = payAmount - finalOrderAmount;

        payAmountView.setText(StrUtils.getPriceString(payAmount, true, true));
        changeView.setText(StrUtils.getPriceString(changeAmount, true, true));
        timeView.setText(order.getPayTime());
        payTypeView.setText(order.getPayTypeName());

        // Measured before the popup exists so the height here and the width read in show have
        // values.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Width wraps the content; height is fixed at the measured height.
        m_PopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, contentView.getMeasuredHeight());
        m_PopupWindow.setOutsideTouchable(true);
        m_PopupWindow.setFocusable(true);
        // Only ACTION_OUTSIDE and ACTION_UP are consumed; ACTION_UP also calls performClick so the
        // view's click handling still runs, and other actions return false.
        contentView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    PopupWindowManager.dismiss(m_PopupWindow);
                    return true;
                case MotionEvent.ACTION_UP:
                    PopupWindowManager.dismiss(m_PopupWindow);
                    v.performClick();
                    return true;
            }
            return false;
        });
    }

    public void show(View view) {
        if (m_PopupWindow != null) {
            int popWidth = m_PopupWindow.getContentView().getMeasuredWidth();
            // Centres the popup under the anchor: anchor 400 wide and popup 300 gives 50, while a
            // 500-wide popup gives -50 and extends past both sides equally.
            int xOffSet = (view.getWidth() - popWidth) / 2;
            PopupWindowManager.showAsDropDown(m_PopupWindow, view, xOffSet, 0);
            UIUtils.dimBackground(m_PopupWindow);
        }
    }
}

/*
 * Lists payment methods from PaymentMethodManager and lets the user reorder them, switch them on
 * or off, add new ones and delete methods of type 0. The activity holds a snapshot copy of the
 * manager's list, and every change goes through a manager call. Only when that call returns true
 * does the screen call reloadData to take a fresh snapshot and then notifyDataSetChanged to rebind
 * the rows. The inner adapter draws one row per method plus a final add row, and the edit button
 * toggles m_IsEdit to show delete buttons on type-0 methods.
 */
package com.selnetra.feature.setting.ui.function;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.PaymentMethod;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingPayMethodActivity extends JDDDActivity
        implements View.OnClickListener
{

    private Button m_BackBtn;
    /**
     * Edit-mode flag read by getView; in edit mode, type-0 rows show a delete button.
     */
    private boolean m_IsEdit;
    private PaymentMethodListAdapter m_PaymentMethodListAdapter;
    /**
     * Snapshot of the manager's list. Adapter positions index into it and are passed unchanged to
     * the manager's swap call, so both lists must keep the same order; calling reloadData after
     * each successful change maintains this.
     */
    List<PaymentMethod> m_PaymentMethodList;
    private RelativeLayout m_BGLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_pay_method);

        m_IsEdit = false;// enter this interface when the state of pencil icon is not selected
        reloadData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void reloadData()
    {
        PaymentMethodManager localInstance = PaymentMethodManager.getInstance();
        List<PaymentMethod> paymentMethodList = localInstance.getPaymentMethodList();
        // A new ArrayList is built so the adapter iterates its own list object; changes made
        // through the manager show up here only on the next reloadData.
        m_PaymentMethodList = new ArrayList<PaymentMethod>(paymentMethodList);
    }

    private void initView() {
        m_BGLayout = (RelativeLayout) findViewById(R.id.layout_pay_method_set);
        ListView lv_payment_method = (ListView) findViewById(R.id.lv_pay_method);
        lv_payment_method.setAdapter(m_PaymentMethodListAdapter = new PaymentMethodListAdapter());
        OverScrollDecoratorHelper.setUpOverScroll(lv_payment_method);

        m_BackBtn = (Button) findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
        // Window-size fitting runs only while the base-class flag m_IsViewInitialized is false.
        if (!m_IsViewInitialized)
        {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_pay_method), 13);
        }
        super.didInitializeView();
    }


    private void changeSkin() {

        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png",800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_BGLayout, () -> {
            UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
        });

    }

    @Override
    public void onClick(View view) {

        if (!UIUtils.allowClick()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_edit) {
            // Only rebinds the rows; no data is reloaded.
            m_IsEdit = !m_IsEdit;
            m_PaymentMethodListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // With no SD card, a toast is shown and the screen stays open.
        if(!CommonUtils.hasSDCard()){
            UIUtils.showToast(this,R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /*
     * Processing of add button
     */
    private void onClickButtonAdd()
    {
        InputDialog dialog = new InputDialog(SettingPayMethodActivity.this,
                getString(R.string.prompt_pay_method_new), false);
        dialog.setOKListener((dlg, which) ->
        {

            // The name is not trimmed, so only null or an empty string gets the failure toast.
            // When addPaymentMethod returns false, the handler does nothing visible.
            String name = dialog.getInputContent();
            if ((name == null) || (name.isEmpty()))
            {

                UIUtils.showToast(SettingPayMethodActivity.this,R.string.prompt_pay_method_add_failure);

                return;
            }

            PaymentMethodManager instance = PaymentMethodManager.getInstance();
            if (instance.addPaymentMethod(name))
            {

                reloadData();
                m_PaymentMethodListAdapter.notifyDataSetChanged();

            }

        });

        dialog.setCancelListener((dlg, which) ->
        {

        });

        dialog.show();

    }

    /*
     * Processing of delete button
     */
    private void onClickButtonDelete(int position)
    {
        // Looked up in the snapshot, so the position must still be valid for m_PaymentMethodList
        // when the button is tapped.
        final PaymentMethod method = m_PaymentMethodList.get(position);

        // only methods of type 0 can be deleted
        if (method.getType() != 0)
            return;

        // The confirm handler passes the PaymentMethod object captured here, not the position, to
        // deletePaymentMethod.
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_delete_confirm), method.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i) -> {

            PaymentMethodManager instance = PaymentMethodManager.getInstance();
            if (instance.deletePaymentMethod(method))
            {

                reloadData();
                m_PaymentMethodListAdapter.notifyDataSetChanged();

            }
            else
            {

                UIUtils.showToast(SettingPayMethodActivity.this,R.string.prompt_pay_method_delete_failure);

            }

        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /*
     * payment method list adapter
     */
    class PaymentMethodListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // one extra row for the add button
            return m_PaymentMethodList.size() + 1;
        }

        /**
         * getItem and getItemId return placeholders, so rows are identified only by the position
         * each listener captures at bind time.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
                convertView = LayoutInflater.from(SettingPayMethodActivity.this).inflate(
                        R.layout.activity_setting_pay_method_item, parent, false);

            TextView tv_sn = (TextView) convertView.findViewById(R.id.tv_serial_num);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_pay_method_name);
            RelativeLayout layout_add = (RelativeLayout) convertView.findViewById(R.id.layout_btn_add);
            Button btn_add = (Button) convertView.findViewById(R.id.btn_add);
            Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            Button btn_down = (Button) convertView.findViewById(R.id.btn_down);
            Button btn_up = (Button) convertView.findViewById(R.id.btn_up);
            ToggleButton tBtn_on = (ToggleButton) convertView.findViewById(R.id.tBtn_pay_method_on);

            // The last position, equal to the list size, becomes the add row. Every other widget
            // is hidden and the method returns early, so none of the method bindings below run for
            // it. With four methods, positions 0 to 3 are methods and position 4 is the add row.
            if (position == getCount() - 1)
            {

                btn_delete.setVisibility(View.GONE);
                tv_sn.setVisibility(View.GONE);
                tv_name.setVisibility(View.GONE);
                tBtn_on.setVisibility(View.GONE);
                btn_down.setVisibility(View.GONE);
                btn_up.setVisibility(View.GONE);

                layout_add.setVisibility(View.VISIBLE);

                /*
                 * add click event of add button
                 */
                btn_add.setOnClickListener(view -> onClickButtonAdd());

                return convertView;
            }

            // A recycled view may have been the add row on its last bind, so the method widgets
            // are made visible again and the add layout is hidden.
            tv_sn.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            tBtn_on.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.VISIBLE);
            btn_up.setVisibility(View.VISIBLE);
            layout_add.setVisibility(View.INVISIBLE);

            PaymentMethod method = m_PaymentMethodList.get(position);
            String name = method.getName();

            // An empty stored name falls back to the name PaymentMethodManager gives for the
            // method's type.
            if (name.isEmpty())
            {

                PaymentMethodManager paymentMethodManager = PaymentMethodManager.getInstance();
                name = paymentMethodManager.getPaymentMethodName(SettingPayMethodActivity.this, method.getType());

            }

            // Type-0 methods get no on/off toggle; INVISIBLE keeps its space so the rows stay
            // aligned.
            if (method.getType() == 0)
                tBtn_on.setVisibility(View.INVISIBLE);

            tv_sn.setText(String.valueOf(position + 1));
            tv_name.setText(name);

            // Delete starts GONE outside edit mode. In edit mode it is INVISIBLE for other types
            // and VISIBLE only for type 0, matching the type check in onClickButtonDelete.
            btn_delete.setVisibility(View.GONE);
            if (m_IsEdit)
            {

                btn_delete.setVisibility(View.INVISIBLE);
                if (method.getType() == 0)
                    btn_delete.setVisibility(View.VISIBLE);

            }

            // There is no bounds check here: row 0 sends swap(0, -1), and the last method sends a
            // swap with the add row's index. The manager's return value alone decides whether
            // anything reloads.
            btn_up.setOnClickListener(v -> {

                PaymentMethodManager instance = PaymentMethodManager.getInstance();

                // Move up selected item
                if (instance.swap(position, position - 1))
                {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }

            });

            btn_down.setOnClickListener(v -> {

                PaymentMethodManager instance = PaymentMethodManager.getInstance();

                // move down selected item
                if (instance.swap(position, position + 1))
                {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }

            });

            btn_delete.setOnClickListener(v -> onClickButtonDelete(position));

            // Set before the new listener is attached, so at this point a recycled view still
            // carries the previous row's listener.
            tBtn_on.setChecked(method.isOn());
            tBtn_on.setOnCheckedChangeListener((compoundButton, isChecked) ->
            {

                // Only changes made by the user's touch are acted on. The programmatic setChecked
                // during binding, which may reach an earlier row's listener on a recycled view,
                // happens while the button is not pressed and is ignored.
                if (!compoundButton.isPressed())
                    return;

                PaymentMethodManager instance = PaymentMethodManager.getInstance();

                // whether update the status of selected item succeed or fail
                if (instance.updatePaymentMethod(method, isChecked))
                {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }

            });

            return convertView;
        }

    }

}

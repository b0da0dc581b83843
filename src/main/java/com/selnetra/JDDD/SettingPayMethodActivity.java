/*
 * Lets the user manage the payment methods held by the PaymentMethodManager singleton: reorder
 * them, switch them on or off, add new ones and delete those of type 0. The list shows one row per
 * method plus a trailing add row. Every change goes through the manager first; only when the
 * manager reports success does reloadData copy the manager's list into m_PaymentMethodList and the
 * adapter redraw. The edit button flips m_IsEdit, which only controls whether delete buttons are
 * shown. reloadData must run before the adapter is attached, because getCount reads the list.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.PaymentMethod;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingPayMethodActivity extends JDDDActivity implements View.OnClickListener {

    // control definition
    private Button m_BackBtn;
    private RelativeLayout m_BGLayout;
    private TextView m_TitleTextView;
    private PaymentMethodListAdapter m_PaymentMethodListAdapter;
    /**
     * The adapter's positions index into this list. It is replaced by a new copy after every
     * successful change, so it is always a snapshot of the manager's list.
     */
    List<PaymentMethod> m_PaymentMethodList;
    /**
     * Starts false. When true, delete buttons appear, but only on type 0 rows.
     */
    private boolean m_IsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay_method);

        m_IsEdit = false;
        // Must come before initView: setAdapter can call getCount, which would throw on a
        // still-null list.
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

    /**
     * Builds a new ArrayList from the manager's list, so later changes in the manager are not seen
     * until this runs again. The PaymentMethod elements themselves are shared with the manager,
     * not copied.
     */
    private void reloadData() {
        List<PaymentMethod> all = PaymentMethodManager.getInstance().getPaymentMethodList();
        m_PaymentMethodList = new ArrayList<>(all);
    }

    /**
     * Init every control on the activity
     */
    private void initView() {
        m_BGLayout = findViewById(R.id.layout_pay_method_set);
        m_TitleTextView = findViewById(R.id.tv_pay_method_title);
        ListView lvPayMethod = findViewById(R.id.lv_pay_method);
        m_PaymentMethodListAdapter = new PaymentMethodListAdapter();
        lvPayMethod.setAdapter(m_PaymentMethodListAdapter);
        // remove top/bottom edge effect
        OverScrollDecoratorHelper.setUpOverScroll(lvPayMethod);

        m_BackBtn = findViewById(R.id.btn_back);
        m_BackBtn.setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
    }

    /**
     * Load skin image from local and change the color & style of every control
     */
    private void changeSkin() {
        // set background
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png",
                800, 600, R.drawable.bg);

        // set title & color & control buttons
        ViewTreeObserver vto = m_BGLayout.getViewTreeObserver();
        // Runs after the first layout pass and then unregisters itself, so the title and
        // back-button skins are applied only once, after the views have been laid out.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // API 16 renamed the removal method; older versions need the deprecated name.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // set title
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                // set Back Button
                UIUtils.loadSkinImage(m_BackBtn, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Too many clicks
        if(!UIUtils.allowClick()){
            // Clicks that UIUtils.allowClick rejects are dropped without any action.
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_edit:
                // No data changes here. notifyDataSetChanged makes getView run again so each row
                // recomputes its delete button from the new flag.
                m_IsEdit = !m_IsEdit;
                m_PaymentMethodListAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // check if the SDCard is available
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            // Without an SD card, leaving is refused and the user stays on this screen.
            return;
        }

        super.onBackPressed();

        // custom activity switch animation effect
        overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }

    /**
     * Inner Class adapter of the payment method
     */
    class PaymentMethodListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra row is the add row. For example, 3 methods give 4 rows, and index 3 is the
            // add row; an empty list still shows the add row alone.
            return m_PaymentMethodList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so each branch below sets the visibility of every widget
            // explicitly, never relying on an earlier state.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(
                        SettingPayMethodActivity.this);
                convertView = inflater.inflate(
                        R.layout.activity_setting_pay_method_item,
                        parent, false);
            }
            // show serial number and the payment method name
            TextView tvSerialNum = convertView.findViewById(R.id.tv_serial_num);
            TextView tvRestaurantName = convertView.findViewById(R.id.tv_pay_method_name);
            RelativeLayout addNewRecordLayout = convertView.findViewById(R.id.layout_btn_add);
            Button btnAdd = convertView.findViewById(R.id.btn_add);
            Button btnDelete = convertView.findViewById(R.id.btn_delete);
            Button btnDown = convertView.findViewById(R.id.btn_down);
            Button btnUp = convertView.findViewById(R.id.btn_up);
            ToggleButton tBtnPayMethod = convertView.findViewById(R.id.tBtn_pay_method_on);


            // The last row must return before m_PaymentMethodList.get, because its position equals
            // the list size and would be out of range.
            if (position == getCount() - 1) {
                btnDelete.setVisibility(View.GONE);
                tvSerialNum.setVisibility(View.GONE);
                tvRestaurantName.setVisibility(View.GONE);
                tBtnPayMethod.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                btnUp.setVisibility(View.GONE);
                addNewRecordLayout.setVisibility(View.VISIBLE);
                btnAdd.setOnClickListener(v -> onClickButtonAdd());
                return convertView;
            }

            tvSerialNum.setVisibility(View.VISIBLE);
            tvRestaurantName.setVisibility(View.VISIBLE);
            tBtnPayMethod.setVisibility(View.VISIBLE);
            btnDown.setVisibility(View.VISIBLE);
            btnUp.setVisibility(View.VISIBLE);
            addNewRecordLayout.setVisibility(View.INVISIBLE);

            // get target record
            PaymentMethod record = m_PaymentMethodList.get(position);
            String name = record.getName();
            // A record with an empty stored name is shown with the manager's default name for its
            // type.
            if(name.isEmpty()) {
                // get default-named payment methods by type
                name = PaymentMethodManager.getInstance().getPaymentMethodName(
                        SettingPayMethodActivity.this, record.getType());
            }

            // Type 0 rows hide the on/off toggle but keep its space. These are also the only rows
            // that can be deleted.
            if(record.getType() == 0) {
                tBtnPayMethod.setVisibility(View.INVISIBLE);
            }

            // display number and name
            tvSerialNum.setText(String.valueOf(position + 1));
            tvRestaurantName.setText(name);
            // Outside edit mode, the delete button takes no space. In edit mode it keeps its space
            // on every row but is visible only for type 0. For example, a type 2 row in edit mode
            // shows a blank slot there.
            btnDelete.setVisibility(View.GONE);
            if (m_IsEdit) {
                btnDelete.setVisibility(View.INVISIBLE);
                if(record.getType() == 0) {
                    btnDelete.setVisibility(View.VISIBLE);
                }
            }

            btnUp.setOnClickListener(v -> {
                // Boundary moves, such as moving up from position 0 (a swap with index -1), are
                // left to the manager's swap. The list reloads only when swap returns true.
                if (PaymentMethodManager.getInstance().swap(position, position - 1)) {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }
            });
            btnDown.setOnClickListener(v -> {
                if (PaymentMethodManager.getInstance().swap(position, position + 1)) {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }
            });
            btnDelete.setOnClickListener(v -> onClickButtonDelete(position));
            tBtnPayMethod.setChecked(record.isOn());
            tBtnPayMethod.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Ignores changes that do not come from a touch. setChecked above still fires the
                // previous listener of a recycled row, which is bound to another record and would
                // otherwise update that record.
                if (!buttonView.isPressed()) {
                    return;
                }
                // record is captured for this bind, so the update targets the method shown in this
                // row when it was drawn.
                if (PaymentMethodManager.getInstance().updatePaymentMethod(record, isChecked)) {
                    reloadData();
                    m_PaymentMethodListAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Action to perform when the 'Add' button is clicked
     */
    private void onClickButtonAdd() {
        // create the InputDialog box
        InputDialog dialog = new InputDialog(this,
                                            getString(R.string.prompt_pay_method_new),
                                            false);
        dialog.setOKListener((dialog1, which) -> {
            // The input is not trimmed, so a name made only of spaces passes the empty check and
            // is handed to addPaymentMethod.
            String name = dialog.getInputContent();
            if(name == null || name.isEmpty()) {
                UIUtils.showToast(this, R.string.prompt_pay_method_add_failure);
                return;
            }
            // If the manager rejects the name, nothing is shown and the list stays as it was.
            if(PaymentMethodManager.getInstance().addPaymentMethod(name)) {
                reloadData();
                m_PaymentMethodListAdapter.notifyDataSetChanged();
            }
        });
        dialog.setCancelListener((dialog12, which) -> {});

        // show the dialog box
        dialog.show();
    }


    /**
     * Action to perform when the 'Delete' button is clicked
     * @param position  the position of item
     */
    private void onClickButtonDelete(int position) {
        // get the target record
        PaymentMethod record = m_PaymentMethodList.get(position);
        // Repeats the rule from getView: only type 0 records may be deleted, even if this method
        // is reached for another row.
        if(record.getType() != 0) {
            return;
        }

        // create a dialog box for confirming to delete the payment method
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        // The message uses the raw stored name, not the type-based default used for display, so an
        // empty name appears empty here.
        builder.setMessage(String.format(
                getResources().getString(R.string.prompt_pay_method_delete),
                record.getName()));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    // On success the list is reloaded; on failure a toast is shown and the row
                    // stays.
                    if (PaymentMethodManager.getInstance().deletePaymentMethod(record)) {
                        reloadData();
                        m_PaymentMethodListAdapter.notifyDataSetChanged();
                    }else {
                        UIUtils.showToast(this, R.string.prompt_pay_method_delete_failure);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        // show the dialog box
        UIUtils.decorateAlertDialog(builder.show(), true);
    }
}

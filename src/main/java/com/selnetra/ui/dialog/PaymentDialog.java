/*
 * Full-screen payment dialog for one price: it shows price, paid amount and change, lets the user
 * pick a payment method, and for QR methods slides to a page with the stored QR picture before
 * completion. One horizontal scroll view holds the main page and two side pages, the method list
 * and the QR page; pageScroll moves between them and hideSubViews leaves at most one side page
 * visible. updateMainView refreshes the method name, resets paid and change for non-cash methods,
 * and rebinds the confirm button to either the QR page or the completion listener. Callers set the
 * OK listener after construction and read getPaymentInfo afterwards.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.PaymentMethod;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.ui.widget.filter.MoneyInputFilter;

import java.util.Calendar;
import java.util.List;

public class PaymentDialog extends CustomDialogBase{

	private Button m_ButtonConfirm;
	private Button m_ButtonCancel;
	private View m_MainView;

	private View.OnClickListener m_CompletePaymentListener;

	private TextView m_TextViewPaid;
	private TextView m_TextViewChange;
	private TextView m_TextViewPayMethod;

	private HorizontalScrollView m_ScrollView;

	private RelativeLayout m_LayoutPayMethod;
    private RelativeLayout m_LayoutQRCode;


	/**
	 * Price is fixed; paid and change follow the method and the user's input.
	 */
	private final Money m_Price;
	private Money m_Paid;
	private Money m_Change;

	private PaymentMethod m_PayMethod;

	private final List<PaymentMethod> m_SelectablePayMethods;

	/**
	 * Paid starts equal to the price with zero change, and createDialog runs last because building
	 * the views reads these fields.
	 */
	public PaymentDialog(Context context, Money price) {
		super(context);
		m_Price = price;
		m_Paid = price;
		m_Change = Money.zero();
		m_PayMethod =  PaymentMethodManager.getInstance().getDefaultPaymentMethod();
		m_SelectablePayMethods = PaymentMethodManager.getInstance().getSelectablePaymentMethodList();

		createDialog();
	}

	/**
	 * During construction updateMainView bound confirm while this listener was still null, so
	 * non-QR methods are rebound here. For types 2 and 3, confirm keeps opening the QR page and
	 * the listener is attached to the QR page's complete button in updateQRCodeView instead.
	 */
	public void setOKListener(View.OnClickListener listener){
		m_CompletePaymentListener = listener;

		if (m_PayMethod.getType() != 2 //alipay
				&& m_PayMethod.getType() != 3) { //wechat

			updateCompletePaymentListener(m_ButtonConfirm);

		}
	}

	public void setCancelListener(View.OnClickListener listener){
		m_ButtonCancel.setOnClickListener(listener);
	}

	/**
	 * The no-title feature is requested before setContentView.
	 */
	@Override
	protected void createDialog() {
		m_Dialog = new DialogWithNoStatusBar(m_Context);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMainView();
		m_Dialog.setContentView(m_MainView);
	}

	@Override
	protected void onDismissDialog() {

	}

	/**
	 * The null check means the layout is inflated at most once.
	 */
	private void initMainView()
	{
		if(null == m_MainView){
			// Set custom laytout
			m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_payment, null);
		}
		final View mainView = m_MainView;

		m_ButtonConfirm = mainView.findViewById(R.id.btn_confirm);
		m_ButtonCancel = mainView.findViewById(R.id.btn_cancel);
		TextView textViewPrice = mainView.findViewById(R.id.tv_total_price);
		textViewPrice.setText(StrUtils.getPriceString(m_Price,false, true));
		UIUtils.shrinkCurrencySymbol(textViewPrice);


		m_TextViewPaid = mainView.findViewById(R.id.tv_pay_amt);
		m_TextViewPaid.setText(StrUtils.getPriceString(m_Paid, true, true));
        UIUtils.shrinkCurrencySymbol(m_TextViewPaid);


		m_TextViewChange = mainView.findViewById(R.id.tv_change);
		m_TextViewChange.setText(StrUtils.getPriceString(m_Change, true, true));
        UIUtils.shrinkCurrencySymbol(m_TextViewChange);

		Button buttonPayMethod = mainView.findViewById(R.id.btn_pay_method);
		Button buttonBlockPayMethod = mainView.findViewById(R.id.btn_block_pay_method);
		buttonBlockPayMethod.setVisibility(View.GONE);
		// The block button is visible only when there are no selectable methods.
		if (m_SelectablePayMethods.isEmpty()) {
			buttonBlockPayMethod.setVisibility(View.VISIBLE);
		}

		m_ScrollView = mainView.findViewById(R.id.sv_payment);

		//--Button--
		buttonPayMethod.setOnClickListener(v -> {
			initPaymentMethodView();
			m_ScrollView.pageScroll(View.FOCUS_RIGHT);
		});

		Button buttonPayAmt = mainView.findViewById(R.id.btn_pay_amt);
		buttonPayAmt.setOnClickListener(v -> showInputPayAmtDialog());

		updateMainView();

		int colorId = UIUtils.getLightThemeColor();
		m_ButtonConfirm.setTextColor(colorId);
		textViewPrice.setTextColor(colorId);
	}

	/**
	 * An empty method name falls back to the manager's name for its type. Only cash keeps a
	 * user-entered paid amount; every other type resets paid to the price and change to zero.
	 */
	private void updateMainView() {
		if (null == m_MainView){
			return;
		}
		m_TextViewPayMethod = m_MainView.findViewById(R.id.tv_pay_method_name);
		String name = m_PayMethod.getName();
		if (name.isEmpty()){
			name = PaymentMethodManager.getInstance().getPaymentMethodName(m_Context, m_PayMethod.getType());
		}
		m_TextViewPayMethod.setText(name);

		if (m_PayMethod.getType() != 1) { //cash
			m_Paid = m_Price;
			m_Change = Money.zero();
			m_TextViewPaid.setText(StrUtils.getPriceString(m_Paid, true, true));
			UIUtils.shrinkCurrencySymbol(m_TextViewPaid);

			m_TextViewChange.setText(StrUtils.getPriceString(m_Change,true, true));
            UIUtils.shrinkCurrencySymbol(m_TextViewChange);

		}

		if (m_PayMethod.getType() == 2
                || m_PayMethod.getType() == 3){ //alipay or wechat

			m_ButtonConfirm.setOnClickListener(view -> {
				if (initQRCodeView()) {
					m_ScrollView.pageScroll(View.FOCUS_RIGHT);
				}
			});

		}else {
			updateCompletePaymentListener(m_ButtonConfirm);
		}
	}

	/**
	 * When place-order password protection is on, the click goes through the password check first;
	 * otherwise the listener is set directly.
	 */
	private void updateCompletePaymentListener(Button button) {
		if (CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER)) {
            button.setOnClickListener(v -> showCheckSecurityCodeDialog());
        } else {
            button.setOnClickListener(m_CompletePaymentListener);
        }
	}

	/**
	 * The completion listener runs with the confirm button as its view, and only from the password
	 * check's callback.
	 */
	private void showCheckSecurityCodeDialog() {
		EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER,
                () -> m_CompletePaymentListener.onClick(m_ButtonConfirm));
	}

	/**
	 * Views and listeners are set up once, on the first call. Methods are compared by reference.
	 * Any item click, even on the current method, returns to the main page and refreshes it.
	 */
	private void initPaymentMethodView() {
		if(null == m_LayoutPayMethod) {
			m_LayoutPayMethod = m_MainView.findViewById(R.id.layout_pay_method);
			Button buttonBack = m_MainView.findViewById(R.id.btn_pay_method_back);
			buttonBack.setOnClickListener(v -> {
				m_ScrollView.pageScroll(View.FOCUS_LEFT);

				updateMainView();
			});

			ListView listViewPayMethod = m_MainView.findViewById(R.id.lv_pay_method);
			PaymentMethodListAdapter adapter = new PaymentMethodListAdapter();
			listViewPayMethod.setAdapter(adapter);
			listViewPayMethod.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
				PaymentMethod payMethod = m_SelectablePayMethods.get(position);
				if (payMethod != m_PayMethod){
					m_PayMethod = payMethod;
					adapter.notifyDataSetChanged();
				}

				m_ScrollView.pageScroll(View.FOCUS_LEFT);

				updateMainView();

			});

		}
		hideSubViews();
        m_LayoutPayMethod.setVisibility(View.VISIBLE);
	}

	/**
	 * && binds tighter than ||, so this is true only when the chosen QR type has no stored image;
	 * returning false keeps the caller from scrolling to an empty page.
	 */
	private boolean initQRCodeView() {
		//nothing saved
		if (m_PayMethod.getType() == 2 && !CommonUtils.isAlipayQRCodeExist()
            || m_PayMethod.getType() == 3 && !CommonUtils.isWechatQRCodeExist()) {
            UIUtils.showToast(m_Context, m_Context.getResources().getString(R.string.no_2d_pic));
		    return false;
        }

		if(null == m_LayoutQRCode) {
			m_LayoutQRCode = m_MainView.findViewById(R.id.layout_qr_code);
			Button buttonBack = m_MainView.findViewById(R.id.btn_qr_code_back);
			buttonBack.setOnClickListener(v -> m_ScrollView.pageScroll(View.FOCUS_LEFT));

		}

		hideSubViews();

		m_LayoutQRCode.setVisibility(View.VISIBLE);

		updateQRCodeView();

		return true;
	}

	/**
	 * Non-QR types, and QR types whose image is gone, return without touching the views. The tip
	 * shows m_Paid, which updateMainView has reset to the price for these methods.
	 */
	private void updateQRCodeView(){
		if (m_PayMethod.getType() == 2) { //alipay
			if (!CommonUtils.isAlipayQRCodeExist()){
				return;
			}
		}else if (m_PayMethod.getType() == 3) { //wechat
			if (!CommonUtils.isWechatQRCodeExist()){
				return;
			}
		}else {
			return;
		}

		// The arrows and the brand icons are hidden here, leaving the method title, amount, QR
		// image and complete button.
		m_MainView.findViewById(R.id.iv_pay_item_left).setVisibility(View.INVISIBLE);
		m_MainView.findViewById(R.id.iv_pay_item_right).setVisibility(View.INVISIBLE);
		m_MainView.findViewById(R.id.iv_wechat_icon).setVisibility(View.GONE);
		m_MainView.findViewById(R.id.iv_alipay_icon).setVisibility(View.GONE);
		m_MainView.findViewById(R.id.btn_complete_payment).setVisibility(View.VISIBLE);



		TextView tv_title = m_MainView.findViewById(R.id.tv_qr_code_title);
		TextView tv_tip = m_MainView.findViewById(R.id.tv_pay_item_tip);
		ImageView iv_content = m_MainView.findViewById(R.id.iv_pay_item_content);
		tv_title.setText(m_TextViewPayMethod.getText());
		tv_tip.setText(m_Context.getString(R.string.total_price) + m_Paid);
		tv_tip.setTextSize(24);

		String dir = EasyOrder.getInstance().getSkinDir();

		if (m_PayMethod.getType() == 2) { //alipay
			FileUtils.loadPayPic(iv_content, dir + "alipay_qr.jpg");
		}else if (m_PayMethod.getType() == 3) { //wechat
			FileUtils.loadPayPic(iv_content, dir + "weixin_qr.jpg");
		}

		Button buttonConfirm = (m_MainView.findViewById(R.id.btn_complete_payment));
		updateCompletePaymentListener(buttonConfirm);
	}

	/**
	 * Looks layouts up by id rather than using the lazy fields, so it works before either side
	 * page has been set up.
	 */
	private void hideSubViews() {
        RelativeLayout layoutPayMethod = m_MainView.findViewById(R.id.layout_pay_method);
        layoutPayMethod.setVisibility(View.GONE);

        RelativeLayout layoutQRCode = m_MainView.findViewById(R.id.layout_qr_code);
        layoutQRCode.setVisibility(View.GONE);
    }

    /**
     * Empty input and a lone "." are ignored. A parse failure is logged and m_Paid keeps its
     * previous value. Any amount below the price, or any non-cash method, resets paid to the
     * price, so change is never negative. For example, with price 10 and cash, 15 gives change 5
     * and 8 gives paid 10 and change 0.
     */
    private void showInputPayAmtDialog() {
		final InputDialog inputDialog = new InputDialog(m_Context, m_Context.getString(R.string.prompt_input_pay_amt),
                true, new MoneyInputFilter());

		inputDialog.setOKListener((dialog, which) -> {
			String s = inputDialog.getInputContent();
			if (!"".equals(s) && !".".equals(s)) {
                try {
                    m_Paid = Money.of(s);
                } catch (NumberFormatException e) {
                    Log.e("MoneyParser", "Failed to parse price: " + s + ", error: " + e.getMessage());
                }
                if (m_Price.isGreaterThan(m_Paid) || m_PayMethod.getType() != 1) { //cash
                    m_Paid = m_Price;
                }

                m_Change = m_Paid.subtract(m_Price);

                m_TextViewPaid.setText(StrUtils.getPriceString(m_Paid,true, true));
                UIUtils.shrinkCurrencySymbol(m_TextViewPaid);
                m_TextViewChange.setText(StrUtils.getPriceString(m_Change,true, true));
                UIUtils.shrinkCurrencySymbol(m_TextViewChange);

            }
        });

        inputDialog.setCancelListener((dialog, which) -> {

        });

        inputDialog.show();
	}


	/**
	 * Lists m_SelectablePayMethods and marks the entry that is the same object as m_PayMethod.
	 */
	class PaymentMethodListAdapter extends BaseAdapter {

        @Override
		public int getCount() {
			return m_SelectablePayMethods.size();
		}

		@Override
		public Object getItem(int position) {
			return m_SelectablePayMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is rewritten below, so a reused row shows no
			// stale state.
			if (null == convertView) {
				convertView = LayoutInflater.from(m_Context).
						inflate(R.layout.popup_lv_item_right_category_list, parent, false);
			}

			TextView textViewName = convertView.findViewById(R.id.kind_name);
			ImageView ivState = convertView.findViewById(R.id.kind_state);

			PaymentMethod paymentMethod = m_SelectablePayMethods.get(position);

			String nameStr = "";
			if (paymentMethod != null) {
				nameStr = paymentMethod.getName();
				if (nameStr.isEmpty()){
					nameStr = PaymentMethodManager.getInstance().getPaymentMethodName(m_Context, paymentMethod.getType());
				}
			}

			textViewName.setText(nameStr);
			ivState.setVisibility(View.INVISIBLE);
			if (paymentMethod == m_PayMethod){
				ivState.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}



	/**
	 * Fullscreen flags are set in onCreate so the dialog window hides the status bar.
	 */
	private static class DialogWithNoStatusBar extends Dialog{
		DialogWithNoStatusBar(Context context){
			super(context, R.style.NoBorderDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}


	/**
	 * Builds an order marked paid at the current time with the paid amount and method type. The
	 * type name is taken from the label set by updateMainView, so it matches what the user saw.
	 */
	public JDDD_Order getPaymentInfo(){
		JDDD_Order info = new JDDD_Order();
		String currentDateTimeString = DateUtils.getTime(Calendar.getInstance().getTime());

		info.setPaid(true);
		info.setPayAmount(m_Paid);
		info.setPayTime(currentDateTimeString);
		info.setPayType(m_PayMethod.getType());
		info.setPayTypeName(m_TextViewPayMethod.getText().toString());
		return info;
	}

}

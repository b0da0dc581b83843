/*
 * Shows one saved order on an editable screen. The screen has dish rows with count, delete and
 * info controls, totals with an optional manual price and surcharges, and controls for the table
 * code, remark, merge, printing and payment. The order from the launching intent is copied into
 * m_Order, and each edit changes that copy and sets m_IsModified; it is only written back when the
 * user saves on leaving, deletes the order, or completes a payment. A payment builds a paid copy
 * in m_PaidOrder, which doCommit may gate behind the security code and saveOrder writes to the
 * database before it replaces m_Order. Printing goes through PrinterManager with this activity as
 * listener, and each callback closes the loading dialog and re-enables the print button.
 */
package com.selnetra.JDDD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.JDDD_Surcharge;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.PaymentDialog;
import com.selnetra.ui.dialog.RemarksEditDialog;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the back, print, table and merge buttons, and receives the printer callbacks
 * for every print it starts.
 */
public class OrderDetailActivity extends JDDDActivity
		implements OnClickListener, DishCustomAddPopupWindow.OnAddDishListener, PrinterManager.PrinterListener {

	private DishListAdapter m_Adapter;
	/**
	 * True while rows show delete, increment, decrement and editable count controls; getView also
	 * requires m_Order.isEditable() before showing them.
	 */
	private boolean m_EditMode;
	private LinearLayout m_BlockActionLayout;
	private Button m_DelAll;
	private Button m_TableNumBtn;
	private Button m_PrintBtn;
	private Button m_OrderMergeBtn;
	private Button m_PayBtn;
	/**
	 * Shown by doPrintOrder and doPrintPaidOrder and dismissed by each printer callback or by a
	 * failed saveOrder.
	 */
	private Dialog m_DialogLoading;
	/**
	 * Inflated once in initView and reused by every print password prompt, which is why
	 * showInputDialog detaches it from its previous parent before calling setView.
	 */
	private EditText m_EditTextPassword;

	/**
	 * Set by remark, discount, table code and dish edits and by a successful payment;
	 * onBackPressed uses it to decide whether to ask about saving, and quitActivity returns it to
	 * the caller.
	 */
	private boolean m_IsModified = false;
	/**
	 * Set only after OrderInfoManager.deleteOrder succeeds, then returned to the caller as
	 * "isDeleted".
	 */
	private boolean m_IsDeleted = false;
	/**
	 * When true, onPrinterInactive closes the loading dialog without prompting; doCommit sets it
	 * for the receipt printed in mode 2, while doPrintOrder and the reprint path clear it.
	 */
	private boolean m_IgnorePrinterInactive = false;
	private TextView m_TextViewPrice;
	private TextView m_TextViewPriceOrg;
	/**
	 * Row data for DishListAdapter; onModified writes this list back into m_Order before
	 * recomputing the total.
	 */
	private List<JDDD_Dish> m_DishList;
	/**
	 * Directory prefix joined directly to each dish's thumbnail name in getView.
	 */
	private String m_Dir;

	/**
	 * Working copy of the order that every view reads; saveOrder replaces it with the paid copy.
	 */
	private JDDD_Order m_Order;
	/**
	 * Pending paid copy between the payment dialog's OK and the database write; onFinishSubmit
	 * clears it, and saveOrder does nothing while it is null.
	 */
	private JDDD_Order m_PaidOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// initData must run first because every later init reads m_Order. initEditBtn's listener
		// uses m_DelAll, which is only assigned by initDelAllBtn; this works because no click can
		// arrive before onCreate returns.
		initData();
		initView();
		initPaymentView();
		initRemarksView();
		initDiscountView();
		initEditBtn();
		initDelAllBtn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 32 is the one used by onPrinterInactive to open printer settings; when that
		// screen returns result code 22, printing the order is retried.
		if (32 == requestCode && 22 == resultCode) {
			doPrintOrder();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		m_Dir = EasyOrder.getInstance().getItemRscDir();

		Intent intent = getIntent();
		// The extra is copied into a new JDDD_Order, so edits stay on this screen until a save or
		// payment path writes them.
		JDDD_Order order = (JDDD_Order) intent.getSerializableExtra("order");
		m_Order = new JDDD_Order(order);

		m_DishList = m_Order.getDishList();
	}

	private void initView() {
		// The loading dialog and password field are built once here and reused by every later
		// print or password prompt.
		m_DialogLoading = UIUtils.createLoadingDialog(this);
		m_EditTextPassword = (EditText) LayoutInflater.from(this).inflate(R.layout.input_pwd_edittext, null);

		ListView listView = (ListView) findViewById(R.id.order_dish_lv);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_Adapter = new DishListAdapter();
		listView.setAdapter(m_Adapter);
		listView.setItemsCanFocus(true);

		TextView tvTitle = (TextView) findViewById(R.id.tv_order_detail_title);
		m_TextViewPrice = (TextView) findViewById(R.id.tv_total_price);
		m_TextViewPriceOrg = (TextView) findViewById(R.id.tv_total_price_org);
		m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //加删除线

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		m_OrderMergeBtn = (Button) findViewById(R.id.btn_merge);
		m_OrderMergeBtn.setOnClickListener(this);
		m_PrintBtn = (Button) findViewById(R.id.btn_print);
		m_PrintBtn.setOnClickListener(this);
		m_TableNumBtn = (Button) findViewById(R.id.btn_table_num);
		m_TableNumBtn.setOnClickListener(this);

		m_BlockActionLayout = (LinearLayout) findViewById(R.id.layout_block_action);

		// INVISIBLE rather than GONE, so the total panel keeps its space in the layout.
		if (CommonUtils.isHideTotalEnabled()) {
			findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
		}

		updateTableCodeView();
		updateMergeOrderButton();
		updateTextViewPrice();

		UIUtils.loadSkinImage(tvTitle, "local_title.png");
		if (0 != EasyOrder.getInstance().m_Color) {
			tvTitle.setTextColor(EasyOrder.getInstance().m_Color);
		}

		// The print button appears only in print mode without remote submit; updatePaymentView
		// applies the same rule to the reprint option.
		if (CommonUtils.isPrintMode() && !CommonUtils.isRemoteSubmitEnabled()) {
			m_PrintBtn.setVisibility(View.VISIBLE);
		} else {
			m_PrintBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the transaction price, plus a struck-through original price when a manual price is
	 * set. A negative discount price means no manual price: for example, with a total of 58 and a
	 * discount of 50 the main text is red and the struck line shows the price computed with the
	 * discount cleared.
	 */
	private void updateTextViewPrice() {
		String strPrice = StrUtils.getPriceString(m_Order.getTxnPrice());
		m_TextViewPrice.setText(strPrice);

		float discountPrice = m_Order.getDiscountPrice();
		if (discountPrice < 0) {
			m_TextViewPrice.setTextColor(getResources().getColor(R.color.black_text));
			m_TextViewPriceOrg.setVisibility(View.GONE);
		} else {
			m_TextViewPrice.setTextColor(getResources().getColor(R.color.red_top_text));
			// Clears the discount only long enough for getTxnPrice to give the price without it,
			// then restores it, so the order keeps its discount.
			m_Order.setDiscountPrice(-1f);
			String strPriceOrg = StrUtils.getPriceString(m_Order.getTxnPrice());
			m_Order.setDiscountPrice(discountPrice);
			m_TextViewPriceOrg.setText(strPriceOrg);
			m_TextViewPriceOrg.setVisibility(View.VISIBLE);
		}

		updateTextViewSurcharge();
	}

	/**
	 * With no surcharges the row is hidden. With one, its name becomes the title and the tooltip
	 * icon is hidden. With several, the total is shown and tapping the row lists each price tag in
	 * a tooltip.
	 */
	private void updateTextViewSurcharge() {
		int surchargeCount = m_Order.getSurchargeList().size();
		LinearLayout surchargeLayout = findViewById(R.id.layout_surcharge);
		if (surchargeCount == 0) {
			surchargeLayout.setVisibility(View.GONE);
		} else {
			String strPrice = StrUtils.getPriceString(m_Order.getSurchargeTotal(), false);
			TextView tvSurcharge = findViewById(R.id.tv_surcharge);
			tvSurcharge.setText(strPrice);

			if (surchargeCount == 1) {
				TextView tvSurchargeTitle = findViewById(R.id.tv_surcharge_title);
				tvSurchargeTitle.setText(((JDDD_Surcharge) m_Order.getSurchargeList().get(0)).getName() + ":");
				findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
			} else {
				List priceTagList = m_Order.getSurchargePriceTagList();
				surchargeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtils.showTooltip(OrderDetailActivity.this, tvSurcharge, priceTagList, false);
					}
				});
			}
		}
	}

	/**
	 * Merging is offered only for editable orders and never when remote submit is on.
	 */
	private void updateMergeOrderButton() {
		if (!m_Order.isEditable() || CommonUtils.isRemoteSubmitEnabled()) {
			m_OrderMergeBtn.setVisibility(View.GONE);
		} else {
			m_OrderMergeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Editable orders show the table code on a button that opens a table dialog; other orders show
	 * it as plain text, so the table dialogs are unreachable for them.
	 */
	private void updateTableCodeView() {
		TextView tvTableCode = (TextView) findViewById(R.id.tv_table_num);
		if (!m_Order.isEditable()) {
			m_TableNumBtn.setVisibility(View.GONE);
			tvTableCode.setVisibility(View.VISIBLE);
			tvTableCode.setText(m_Order.getTableCode());
		} else {
			tvTableCode.setVisibility(View.GONE);
			m_TableNumBtn.setVisibility(View.VISIBLE);
			m_TableNumBtn.setText(m_Order.getTableCode());
		}
	}

	private void initPaymentView() {
		m_PayBtn = (Button) findViewById(R.id.btn_pay);
		m_PayBtn.setVisibility(View.VISIBLE);

		// The pay button is first made visible, then hidden again when payment is off or remote
		// submit is on; only otherwise is its text and handler set.
		if (!CommonUtils.isPaymentEnabled() || CommonUtils.isRemoteSubmitEnabled()) {
			m_PayBtn.setVisibility(View.GONE);
		} else {
			updatePaymentView();
		}
	}

	/**
	 * Sets the pay button's text and handler from the paid state; saveOrder calls this again so a
	 * just-paid order switches to the transaction record handler.
	 */
	private void updatePaymentView() {
		if (!m_Order.isPaid()) {
			m_PayBtn.setText(getString(R.string.button_payment));
			m_PayBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The payment dialog receives the transaction price, so any manual discount is
					// already included.
					float totalPrice = m_Order.getTxnPrice();
					final PaymentDialog dialog = new PaymentDialog(OrderDetailActivity.this, totalPrice);
					dialog.setCancelListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.setOKListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							// Only the type, type name and amount are taken from the dialog's
							// result; the rest of the paid copy comes from m_Order, and the pay
							// time is the current time.
							JDDD_Order paidOrder = dialog.getPaymentInfo();
							String currentTime = DateUtils.getTime(Calendar.getInstance().getTime());
							m_PaidOrder = new JDDD_Order(m_Order);
							m_PaidOrder.setPaid(true);
							m_PaidOrder.setPayTime(currentTime);
							m_PaidOrder.setPayType(paidOrder.getPayType());
							m_PaidOrder.setPayTypeName(paidOrder.getPayTypeName());
							m_PaidOrder.setPayAmount(paidOrder.getPayAmount());

							// Passing false makes doCommit check the password protection setting
							// before saving.
							doCommit(false);

						}

					});
					dialog.show();
				}
			});
		} else {
			m_PayBtn.setText(getString(R.string.payment_is_paid));
			m_PayBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// A null listener leaves the transaction record popup without a reprint
					// action; a reprint is offered only in print mode without remote submit.
					OnClickListener listener = null;
					if (CommonUtils.isPrintMode() && !CommonUtils.isRemoteSubmitEnabled()) {
						listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reprinting uses the stored order itself as m_PaidOrder and
								// allows the printer-inactive prompt.
								m_PaidOrder = m_Order;
								m_IgnorePrinterInactive = false;
								doPrintPaidOrder();
							}
						};
					}

					new TransactionRecordPopupWindow(OrderDetailActivity.this, m_Order, listener).show(v);
				}
			});
		}
	}

	private void initRemarksView() {
		Button bt = (Button) findViewById(R.id.btn_remark);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final RemarksEditDialog dialog = new RemarksEditDialog(OrderDetailActivity.this);
				dialog.setInputContent(m_Order.getRemark());
				if (!m_Order.isEditable()) {
					dialog.disableEdit();
				}

				dialog.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setOKListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Read-only orders can open the remark dialog but never change the remark;
						// an unchanged remark does not set m_IsModified.
						if (m_Order.isEditable()) {							
							String remark = dialog.getInputContent();
							if (!m_Order.getRemark().equals(remark)) {
								m_Order.setRemark(remark);
								m_IsModified = true;
							}
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	private void initDiscountView() {
		Button discountBtn = (Button) findViewById(R.id.btn_discount);
		discountBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!m_Order.isEditable()) {
					UIUtils.showToast(OrderDetailActivity.this,
							getResources().getString(R.string.order_can_not_change));
					return ;
				}

				// The prompt shows the current manual price if it is above zero, otherwise the
				// full total; the prefilled input is always the normalised total.
				String strRawPrice = m_Order.getDiscountPrice() > 0
						? getResources().getString(R.string.now_price_tip) + m_Order.getDiscountPrice() +"\n"+
											getResources().getString(R.string.input_new_price_tip)
						: getResources().getString(R.string.now_price_tip) + m_Order.getTotalPrice() +"\n"+
								getResources().getString(R.string.input_new_price_tip);
				String strPrice = StrUtils.normalizePrice(m_Order.getTotalPrice());

				final InputDialog inputDialog = new InputDialog(
						OrderDetailActivity.this,
						strRawPrice, strPrice);

				inputDialog.setOKListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String strNewPrice = inputDialog.getInputContent();
						float newPrice = m_Order.getTotalPrice();
						// An empty input or a lone "." keeps the total, which the next check turns
						// into clearing the discount.
						if (!"".equals(strNewPrice) && !".".equals(strNewPrice)) {
							// The typed value is rounded through normalizePrice and parsed again,
							// so the stored price has the same precision as displayed prices.
							newPrice = Float.parseFloat(StrUtils.normalizePrice(Float.parseFloat(strNewPrice)));
						}
						// With a total of 58: entering 50 stores 50, entering 58 or a negative
						// number clears the discount. Any confirmed input marks the order
						// modified, even if nothing changed.
						if (0 <= newPrice && newPrice != m_Order.getTotalPrice()) {
							m_Order.setDiscountPrice(newPrice);
						} else { // no discount
							m_Order.setDiscountPrice(-1);
						}
						updateTextViewPrice();
						m_IsModified = true;

					}
				});
				inputDialog.show();
			}
		});

		updateDiscountView();
	}

	private void updateDiscountView() {

		Button discountBtn = (Button) findViewById(R.id.btn_discount);
		if (!CommonUtils.isDiscountFunctionEnabled() || !m_Order.isEditable()) {
			discountBtn.setVisibility((View.INVISIBLE));
		} else {
			discountBtn.setVisibility((View.VISIBLE));
		}
	}

	private void initEditBtn() {
		Button btn = (Button) findViewById(R.id.btn_edit);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Edit mode is blocked for synced orders, while other controls check isEditable
				// instead.
				if (m_Order.isSync()) {
					UIUtils.showToast(OrderDetailActivity.this,
							getResources().getString(R.string.order_can_not_change));
					return ;
				}
				
				if (m_EditMode) {
					m_EditMode = false;
					m_DelAll.setVisibility(View.GONE);
				} else {
					m_EditMode = true;
					m_DelAll.setVisibility(View.VISIBLE);
				}
				m_Adapter.notifyDataSetChanged();
			}
		});
	}

	private void initDelAllBtn() {
		m_DelAll = (Button) findViewById(R.id.btn_del_all);
		m_DelAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDeleteDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_print) {
			// With place-order password protection on, printing waits for showInputDialog to
			// confirm the security code.
			if (CommonUtils.getPasswordProtectionState(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER)) {
				showInputDialog();
				return;
			}
			doPrintOrder();
		} else if (v.getId() == R.id.btn_table_num) {
			// Fixed table mode offers a list of preset tables; otherwise the user types the code.
			if (CommonUtils.getIsFixedTableNum()) {
				showTableSelectDialog();
			} else {
				showInputTableCodeDialog();
			}

		} else if (v.getId() == R.id.btn_merge) {

			// The merge screen is started without a result request, so nothing on this screen is
			// refreshed when it closes.
			Intent intent = new Intent(OrderDetailActivity.this, OrderMergeActivity.class);
			intent.putExtra("order", m_Order);
			startActivity(intent);
			this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
	}
	
	/**
	 * Password gate for printing the order. The positive button is labelled cancel and the
	 * negative button confirm, so the confirm handler is the one that checks the code.
	 */
	private void showInputDialog() {
		m_EditTextPassword.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.input_pwd);
		
		// 复用前先从原父布局移除
		ViewGroup vg = (ViewGroup) m_EditTextPassword.getParent();
		if (null != vg) {
			vg.removeView(m_EditTextPassword);
		}
		
		builder.setView(m_EditTextPassword);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only hides the soft keyboard; the button press closes the dialog.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				}
			}
		})
		.setCancelable(false)
		.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (m_EditTextPassword.getText().toString().equals(EasyOrder.getInstance().getSecurityCode())) {
					// On a match the print button is disabled before printing, and each printer
					// callback makes it clickable again.
					dialog.dismiss();
					m_PrintBtn.setClickable(false); // 不允许二次打印
					doPrintOrder();
				} else {
					// On a mismatch the toast asks for the password again; the dialog still
					// closes, so the user must tap print again to retry.
					UIUtils.showToast(OrderDetailActivity.this, R.string.input_pwd_again);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
					}
				}
			}
		}).create().show();
	}

	/**
	 * Shows the loading dialog only if it is not already up, so repeated calls do not stack it.
	 * The ignore flag is reset so an inactive printer always prompts here.
	 */
	private void doPrintOrder() {
		if (!m_DialogLoading.isShowing()) {
			m_DialogLoading.show();
		}
        m_IgnorePrinterInactive = false;
		PrinterManager.getInstance().printOrder(m_Order, this, this);
	}

	/**
	 * Prints the cashier copy of m_PaidOrder without touching the ignore flag; callers set it
	 * first (true during a mode-2 commit, false for a reprint).
	 */
	private void doPrintPaidOrder() {
		if (!m_DialogLoading.isShowing()) {
			m_DialogLoading.show();
		}
		PrinterManager.getInstance().printOrderForCashier(m_PaidOrder, this, this);
	}
	
	@Override
	public void onBackPressed() {

		// An unmodified or read-only order leaves at once; otherwise the user chooses to save or
		// discard.
		if (false == m_IsModified || !m_Order.isEditable()) {
			quitActivity();
			return;
		}
		showConfirmModifyDialog();
	}

	private void quitActivity() {
		// Without an SD card the activity stays open, and no result is set.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}

		PrinterManager.getInstance().freeListener(OrderDetailActivity.this);
		
		Intent intent = new Intent();
		// The same order object is returned under both "orderModified" and "orderDeleted"; the two
		// flags tell the caller which applies.
		intent.putExtra("isModified", m_IsModified);
		intent.putExtra("isDeleted", m_IsDeleted);
		intent.putExtra("orderModified", m_Order);
		intent.putExtra("orderDeleted", m_Order);
		
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	/**
	 * Adapter over m_DishList with position-based callbacks. Each row's buttons change the shared
	 * list, and onModified keeps the order total and flags in step.
	 */
	class DishListAdapter extends BaseAdapter {

		/**
		 * Position whose count field last lost focus; getView inflates a new row for it instead of
		 * reusing convertView, and the field in that row was made non-focusable on blur.
		 */
		int m_LastFocusedPos = -1;

		@Override
		public int getCount() {
			if (m_DishList != null) {
				return m_DishList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view;
			// Reuses the recycled row except at m_LastFocusedPos, so the row that just finished
			// editing is rebuilt from the layout.
			if (convertView != null && position != m_LastFocusedPos) {
				view = convertView;
			} else {
				view = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.activity_order_detail_item, parent, false);
			}

			TextView tv_seq = (TextView) view.findViewById(R.id.tv_serial_num);
			ImageView imgV = (ImageView) view.findViewById(R.id.order_item_imageview);
			TextView nameText = (TextView) view.findViewById(R.id.order_name_text);
			TextView priceText = (TextView) view.findViewById(R.id.order_price_text);
			final TextView countText = (TextView) view.findViewById(R.id.tv_item_count);
			final EditText countEditText = (EditText) view.findViewById(R.id.et_item_count);
			TextView tasteText = (TextView) view.findViewById(R.id.order_taste_tv);
			TextView totalText = (TextView) view.findViewById(R.id.order_total_tv);
			Button delBtn = (Button) view.findViewById(R.id.cell_delete_btn);
			Button infoBtn = (Button) view.findViewById(R.id.cell_info_btn);
			Button increBtn = (Button) view.findViewById(R.id.btn_increment);
			Button decreBtn = (Button) view.findViewById(R.id.btn_decrement);

			final JDDD_Dish dish = m_DishList.get(position);

			// Editing controls need both edit mode and an editable order; otherwise only the
			// read-only count text is shown.
			if (m_EditMode && m_Order.isEditable()) {
				delBtn.setVisibility(View.VISIBLE);
				increBtn.setVisibility(View.VISIBLE);
				decreBtn.setVisibility(View.VISIBLE);
				countEditText.setVisibility(View.VISIBLE);
				countText.setVisibility(View.INVISIBLE);
			} else {
				delBtn.setVisibility(View.INVISIBLE);
				increBtn.setVisibility(View.INVISIBLE);
				decreBtn.setVisibility(View.INVISIBLE);
				countEditText.setVisibility(View.INVISIBLE);
				countText.setVisibility(View.VISIBLE);
			}

			delBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					onClickButtonDelete(position);
				}
			});

			increBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickButtonIncrement(position);
				}
			});

			decreBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickButtonDecrement(position);
				}
			});

			infoBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new DishCustomAddPopupWindow(OrderDetailActivity.this,
							OrderDetailActivity.this,
							dish, false).show();
				}
			});
			// Gaining focus shows the block layout. Losing focus commits the typed count, records
			// the position, makes the field non-focusable until tapped again, and hides the block
			// layout.
			countEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						onFinishEditingCount(countEditText, position);
						m_LastFocusedPos = position;
						countEditText.setFocusable(false);
						countEditText.setFocusableInTouchMode(false);
						m_BlockActionLayout.setVisibility(View.INVISIBLE);
					} else {
						m_BlockActionLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			// The count field is non-focusable until tapped; onClickEditText turns focus back on
			// and opens the keyboard.
			countEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onClickEditText(countEditText);
				}
			});

			countEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (EditorInfo.IME_ACTION_DONE == actionId) {
						// Moving focus to the block layout takes focus from the count field, which
						// triggers the commit in the focus listener.
						m_BlockActionLayout.requestFocus();
					}
					return false;
				}
			});

			// add values
			tv_seq.setText(String.valueOf(position + 1));

			String itemPath = m_Dir + dish.getThumbnailName();
			FileUtils.loadThumbnailImage(imgV, itemPath);

			nameText.setText(dish.getDisplayName());

			setPriceText(priceText, dish);

			countText.setText(String.valueOf(dish.getCount()));
			countEditText.setText("");
			countEditText.append(String.valueOf(dish.getCount()));

			if (dish.getTasteList() == null || dish.getTasteList().size() == 0) {
				tasteText.setText("");
			} else {
				// Strips the first and last characters of the list's text, e.g. "[Spicy, Mild]"
				// becomes "Spicy, Mild".
				String tasteStr = dish.getTasteList().toString();
				tasteText.setText(tasteStr.substring(1, tasteStr.length() - 1));
			}

			totalText.setText(StrUtils.getPriceString(dish.getTotalPrice(), true));

			return view;
		}

		private void onClickButtonDelete(int pos) {

			onDeleteItem(pos);
		}

		private void onDeleteItem(int pos) {

			// Removing the last dish is turned into deleting the whole order, so these buttons
			// never leave the order empty.
			if (m_DishList.size() == 1) { // if only one item left, delete whole
											// order
				showConfirmDeleteDialog();
			} else {
				m_DishList.remove(pos);

				onModified();
			}
		}

		/**
		 * Going from 1 to 0 takes the delete path, which may ask to delete the whole order.
		 */
		private void onClickButtonDecrement(int pos) {

			int count = m_DishList.get(pos).getCount() - 1;
			if (0 == count) { // if zero item left, delete item
				onDeleteItem(pos);
			} else {
				m_DishList.get(pos).setCount(count);

				onModified();
			}
		}

		private void onClickButtonIncrement(int pos) {

			int count = m_DishList.get(pos).getCount() + 1;
			// Counts are capped at 9999: a tap at 9999 gives 10000 and returns without a change.
			if (9999 < count) {
				return;
			}
			m_DishList.get(pos).setCount(count);

			onModified();
		}

		/**
		 * Commits the typed count when the field loses focus. Empty input keeps the current count;
		 * values are clamped to 1..9999, so "0" becomes 1 and "12000" becomes 9999.
		 */
		private void onFinishEditingCount(EditText countEditText, int pos) {
			hideKeyboard(countEditText);

			int newCount;
			String countStr = countEditText.getText().toString();
			JDDD_Dish dish = m_DishList.get(pos);
			newCount = dish.getCount();
			if (!StrUtils.isEmptyStr(countStr)) {
				newCount = Integer.parseInt(countStr);
			}
			
			if (newCount < 1) { // if count <= 0, set as 1
				newCount = 1;
			} else if (newCount > 9999) { // max set as 9999
				newCount = 9999;
			}

			// An unchanged count only redraws, restoring the displayed text without marking the
			// order modified.
			if (m_DishList.get(pos).getCount() == newCount) {
				notifyDataSetChanged();
				return;
			}

			dish.setCount(newCount);

			onModified();
		}

		private void onClickEditText(EditText countEditText) {

			countEditText.setFocusable(true);
			countEditText.setFocusableInTouchMode(true);
			countEditText.requestFocus();
			showKeyboard(countEditText);
		}

		/**
		 * Common end of every dish change. The list is written back and the total recomputed. Any
		 * manual price is dropped, because it was set against the old total, and then the price
		 * views are redrawn.
		 */
		private void onModified() {

			m_Order.setDishList(m_DishList);
			m_Order.updateTotalPrice();
			m_Order.setDiscountPrice(-1);
			updateTextViewPrice();
			
			m_IsModified = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Unit price column: currency symbol plus the normalised subtotal price.
	 */
	private void setPriceText(TextView priceText, JDDD_Dish dish) {

		String price = CommonUtils.getCurrencySymbol() + StrUtils.normalizePrice(dish.getSubtotalPrice());
		priceText.setText(price);
	}

	// --------------------------------Dialogs------------------------------------//
	private void showConfirmModifyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.tip_modify_order));

		// The save button writes through OrderInfoManager. Only success leaves the screen; a
		// failure keeps the activity open with the edits intact.
		builder.setNegativeButton(getResources().getString(R.string.file_save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (OrderInfoManager.saveOrder(m_Order)) {
					quitActivity();
				} else {
					UIUtils.showConfirmDialog(OrderDetailActivity.this,
							getString(R.string.prompt_submit_failure));
				}
			}

		});
		builder.setPositiveButton(getResources().getString(R.string.file_not_save),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Discarding clears the flag so the caller is told nothing changed.
						m_IsModified = false;
						quitActivity();
					}
				});

		builder.create().show();
	}

	private void showConfirmDeleteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.tip_delete_order));

		builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Deleted orders still leave through quitActivity, so the caller gets the deleted
				// order with m_IsDeleted set.
				if (OrderInfoManager.deleteOrder(m_Order)) {
					m_IsDeleted = true;
					quitActivity();
				} else {
					UIUtils.showConfirmDialog(OrderDetailActivity.this,
							getString(R.string.prompt_file_delete_failure));
				}
			}

		});
		builder.setPositiveButton(getResources().getString(R.string.cancel), null);

		builder.create().show();
	}

	private void showInputTableCodeDialog() {
		// The table button is also hidden for such orders by updateTableCodeView.
		if (!m_Order.isEditable()) { // only editable order can modify 
			return;
		}
		String strPrompt = getString(R.string.please_input_tab_no);
		final InputDialog inputTableCodeDialog = new InputDialog(OrderDetailActivity.this, strPrompt, false);
		
		inputTableCodeDialog.setOKListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String code = inputTableCodeDialog.getInputContent();
				// An empty or unchanged code leaves the order and m_IsModified untouched.
				if (!code.isEmpty() && !code.equals(m_Order.getTableCode())) {
					m_TableNumBtn.setText(code);
					m_Order.setTableCode(code);
					m_IsModified = true;
				}
			}
		});
		inputTableCodeDialog.setCancelListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		inputTableCodeDialog.show();
	}

	private void showTableSelectDialog() {

		// Table choices come from FileUtils.readDefaultTables; the chosen index maps straight into
		// this array.
		final String sources[] = FileUtils.readDefaultTables().toArray(new String[] {});
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(getResources().getString(R.string.prompt_select_table));

		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setItems(sources, new DialogInterface.OnClickListener() { // 列表项单击事件

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button text is always updated, but only a different code marks the order
				// modified.
				m_TableNumBtn.setText(sources[which]);
				if (!sources[which].equals(m_Order.getTableCode())) {
					m_Order.setTableCode(sources[which]);
					m_IsModified = true;
				}
			}

		});
		builder.create().show();
	}

	// ---------------------------------Util Functions------------------------------------//

	private void showKeyboard(EditText editText) {

		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, 0);
		}
	}

	private void hideKeyboard(EditText editText) {

		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only while the input method is active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	// ---------------------------------interface from Dialog:
	// OnAddDishListener------------------------------------//

	@Override
	public void onAddDish(JDDD_Dish item) {
	}

	@Override
	public void onPrinterConnectFailure(String connStatus) {
        // Each printer callback first closes the loading dialog and re-enables the print button,
        // undoing what the print paths set.
        m_DialogLoading.dismiss();
        m_PrintBtn.setClickable(true);
        
		// The status text from PrinterManager is appended in parentheses to the connection error
		// message.
		String strIPIntro = "（IP：" + connStatus + "）";
		String strConnFail = getResources().getString(R.string.conn_err) + strIPIntro;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strConnFail)
               .setPositiveButton(R.string.confirm, null).create().show();
	}

	@Override
	public void onPrinterPrintSuccess() {
		m_DialogLoading.dismiss();
		m_PrintBtn.setClickable(true);
		UIUtils.showToast(OrderDetailActivity.this, R.string.print_succeed);
	}

	@Override
	public void onPrinterInactive() {
		m_DialogLoading.dismiss();
		m_PrintBtn.setClickable(true);

        // During a mode-2 payment commit an inactive printer is passed over silently, so saving
        // the payment is not interrupted by a prompt.
        if (m_IgnorePrinterInactive) {
            return;
        }
        
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
		builder.setMessage(getResources().getString(R.string.tip_printer));

		builder.setNegativeButton(getResources().getString(R.string.tip_printer_to_setting), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(OrderDetailActivity.this, SettingPrinterActivity.class);
				// Request code 32 brings the user back through onActivityResult, which prints the
				// order again.
				startActivityForResult(intent, 32);
			}
		}).setPositiveButton(getResources().getString(R.string.cancel), null).create().show();
	}
	
	/**
	 * Saves the pending paid order, first asking for the security code when place-order protection
	 * is on. isPasscodeOK skips that check on the recursive call after a correct code.
	 */
	private void doCommit(boolean isPasscodeOK) {
		
		if (isPasscodeOK || !CommonUtils.getPasswordProtectionState(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER)) {
			int curSysMode = EasyOrder.getInstance().getCurrentSystemMode();
			// Only system modes 0 and 2 reach saveOrder.
			if (curSysMode == 2 || curSysMode == 0) {
				// mode 2 also prints the cashier receipt
				if (curSysMode == 2) {
					// The receipt is printed from m_PaidOrder before saveOrder runs, so the print
					// call has the paid copy before the field may be cleared.
					m_IgnorePrinterInactive = true;
					doPrintPaidOrder();
				}
				saveOrder();
			}
			return;
		}
		
		// A new password field is inflated for each commit prompt, unlike the print prompt, which
		// reuses m_EditTextPassword.
		final EditText editText = (EditText) LayoutInflater.from(this).inflate(R.layout.input_pwd_edittext, null);
		editText.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.input_pwd);
		
		// 复用前先从原父布局移除
		ViewGroup vg = (ViewGroup) editText.getParent();
		if (null != vg) {
			vg.removeView(editText);
		}
		
		builder.setView(editText);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling drops the pending payment, so the order stays unpaid and the pay
				// button keeps its payment handler.
				onFinishSubmit();
			}
		})
		.setCancelable(false)
		.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// A correct code re-enters doCommit with the check skipped. A wrong code drops the
				// payment instead of asking again, so the user must start payment over.
				if (editText.getText().toString().equals(EasyOrder.getInstance().getSecurityCode())) {
					dialog.dismiss();
					doCommit(true);
				} else {
					onFinishSubmit();
					UIUtils.showToast(OrderDetailActivity.this, R.string.input_pwd_again);
				}
			}
		}).create().show();
	}

	/**
	 * Returns false without doing anything when no payment is pending. On success the views are
	 * re-evaluated against the new order, m_IsModified is set, and a success toast is shown.
	 */
	private boolean saveOrder() {
		if (m_PaidOrder == null) {
			return false;
		}
		// m_Order is replaced by the paid copy once the database write succeeds, so the views
		// refreshed below show the paid state.
		// On failure the loading dialog is closed and the pending payment dropped.
		if (!DBManager.getInstance().updateOrder(m_PaidOrder)) {
			// 关闭进度条
			m_DialogLoading.dismiss();
			
			onFinishSubmit();
			UIUtils.showConfirmDialog(this, getString(R.string.prompt_submit_failure));
			return false;
		}

		m_Order = m_PaidOrder;
		// 提交成功
		m_IsModified = true;
		onFinishSubmit();
		// The payment button is rebuilt for the paid state, and merge, table code, discount and
		// dish rows are re-checked against the new m_Order.
		updatePaymentView();
		updateMergeOrderButton();
		updateTableCodeView();
		updateDiscountView();
		m_Adapter.notifyDataSetChanged();
		UIUtils.showToast(this, R.string.commit_success);
		return true;
	}

	private void onFinishSubmit() {
		// Clears the pending paid copy; it is called on cancel, wrong password, failed save and
		// successful save alike.
		m_PaidOrder = null;
	}

}

/*
 * Shows one saved order (its dishes, totals, surcharges, remark, table and payment state) and lets
 * the user edit it in place, pay it, print it, delete it, or open its merge or change-log screens.
 * Edits change the working copy m_Order, while m_OrigOrder keeps the last saved state. Every
 * navigation or payment request goes through performAction, which stores a NextAction. If the two
 * orders differ, it first asks whether to save or discard, then carries out the stored action.
 * Printer results come back through the PrinterListener callbacks. While in the foreground, the
 * activity listens for a local broadcast naming this order's database ID.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.JDDD_Surcharge;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.DeletedOrderLog;
import com.selnetra.bean.log.UpdatedOrderLog;
import com.selnetra.db.DBManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PrinterManager;
import com.selnetra.ui.dialog.DiscountDialog;
import com.selnetra.ui.dialog.DishCustomAddPopupWindow;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.PaymentDialog;
import com.selnetra.ui.dialog.RemarksEditDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.dialog.TransactionRecordPopupWindow;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the back, print, table, merge and log buttons registered in initView; the
 * other buttons use their own lambdas, and print results arrive through the PrinterListener
 * methods at the end of the class.
 */
public class HistoryOrderDetailActivity extends JDDDActivity implements View.OnClickListener,
																		DishCustomAddPopupWindow.OnAddDishListener, PrinterManager.PrinterListener
{
	/**
	 * Holds the request that may have to wait behind the save-or-discard prompt, so that the
	 * original request still runs after the user answers; NULL makes performNextAction do nothing
	 * past that prompt.
	 */
	private enum NextAction  
    {  
    	NULL,
        QUIT,
        PRINT,
        PAY,
        TO_LOG_VIEW,
        TO_MERGE_VIEW;
    }
    
	private DishListAdapter m_Adapter;
	private List<JDDD_Dish> m_DishList;
	private JDDD_Order      m_Order;
	/**
	 * Difference between m_Order and m_OrigOrder, rebuilt by verifyOrderModified each time an
	 * action checks for changes and null until then; the save handler passes it to
	 * OrderInfoManager.updateOrder and reads isDishUpdated from it.
	 */
	UpdatedOrderLog m_OrderChangeLog;
	/**
	 * Baseline for change detection, replaced after a successful save or payment and copied back
	 * into m_Order when the user discards edits.
	 */
	JDDD_Order m_OrigOrder;
	/**
	 * Toggled by the edit button; rows show their delete, plus, minus and count-field controls
	 * only while this is true and the order is editable.
	 */
	private boolean m_EditMode;
	/**
	 * Set by every edit and cleared once the edit is saved or discarded; performNextAction runs
	 * the change check only while it is true.
	 */
	private boolean m_IsModified = false;
	private boolean m_IsDeleted = false;
	/**
	 * Set once a save or payment has succeeded, and returned to the caller as the isModified
	 * result.
	 */
	private boolean m_HasModified = false;
	private Button m_PayBtn;
	/**
	 * Copy of the order that is being paid or reprinted for the cashier; saveOrder commits it and
	 * onFinishSubmit clears it.
	 */
	private JDDD_Order m_PaidOrder;
	private Button m_DelAll;
	private TextView m_TextViewPrice;
	private TextView m_TextViewPriceOrg;
	private Button m_PrintBtn;
	private Button m_TableNumBtn;
	private Button m_OrderMergeBtn;
    private Dialog m_DialogLoading;
    private MyBroadcastReceiver m_Receiver; 
    private String m_Dir;
    /**
     * When true, onPrinterInactive only closes the loading dialog; doCommitPaidOrder sets it so an
     * unavailable printer does not interrupt the payment with a settings prompt.
     */
    private boolean m_IgnorePrinterInactive = false;
    private NextAction m_NextAction;
    /**
     * Made visible while a count field has focus and hidden again when it loses focus; the Done
     * key moves focus onto it.
     */
    private LinearLayout m_BlockActionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
		// initData must run first because every view update below reads m_Order, and initDelAllBtn
		// can come after initEditBtn because the edit lambda only touches m_DelAll when clicked.
		initData();
		initView();
		initPaymentView();
		initRemarksView();
		initDiscountView();
		initEditBtn();
		initDelAllBtn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initData()
	{
		this.m_NextAction = NextAction.NULL;
		this.m_Dir               = EasyOrder.getInstance().getItemRscDir();     
		// The order arrives as a serializable extra and is wrapped with the JDDD_Order copy
		// constructor; m_DishList is the list the adapter shows and edits, and onModified writes
		// it back with setDishList.
		JDDD_Order givenOrder = (JDDD_Order)getIntent().getSerializableExtra("order");
		this.m_Order          = new JDDD_Order(givenOrder);
		this.m_DishList       = this.m_Order.getDishList();  
		// Taken before any edit, so the first change check compares against the order as it was
		// opened.
		this.m_OrigOrder      = new JDDD_Order(this.m_Order);
		this.m_OrderChangeLog = null;
	}
	
	private void initView()
	{
        this.m_DialogLoading = UIUtils.createLoadingDialog(this);
        
		ListView lv = (ListView)findViewById(R.id.order_dish_lv);
		// A transparent selector, so tapped rows show no highlight.
		lv.setSelector(new ColorDrawable(0));
		this.m_Adapter = new DishListAdapter();
        lv.setAdapter(this.m_Adapter);  
        // Lets the count EditText inside each row take focus.
        lv.setItemsCanFocus(true);
        
        OverScrollDecoratorHelper.setUpOverScroll(lv);  
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_order_detail_title);
        this.m_TextViewPrice = (TextView)findViewById(R.id.tv_total_price);
        this.m_TextViewPriceOrg = (TextView)findViewById(R.id.tv_total_price_org);
        // The original price is drawn struck through beside the discounted total.
        this.m_TextViewPriceOrg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        this.m_OrderMergeBtn = (Button)findViewById(R.id.btn_merge);
        this.m_OrderMergeBtn.setOnClickListener(this);
        
        this.m_PrintBtn = (Button)findViewById(R.id.btn_print);
        this.m_PrintBtn.setOnClickListener(this);
        
        this.m_TableNumBtn = (Button)findViewById(R.id.btn_table_num);
        this.m_TableNumBtn.setOnClickListener(this);
        
        this.m_BlockActionLayout = (LinearLayout)findViewById(R.id.layout_block_action);
        
        Button btnViewLog = (Button)findViewById(R.id.btn_log);
        btnViewLog.setOnClickListener(this);
        
        if (CommonUtils.isHideTotalEnabled())
        {
        	findViewById(R.id.layout_total_price).setVisibility(View.INVISIBLE);
        }
        
        this.updateTableCodeView();
        this.updateMergeOrderButton();
        this.updateTextViewPrice();
        
        UIUtils.loadSkinImage(tvTitle, "local_title.png");
        
        // The same condition decides, in updatePaymentView, whether a paid order's record popup
        // offers a reprint.
        if ((CommonUtils.isPrintMode()) && (!CommonUtils.isRemoteSubmitEnabled()))
        {
        	this.m_PrintBtn.setVisibility(View.VISIBLE);
        }
        else
        {
        	this.m_PrintBtn.setVisibility(View.GONE);
        }
        
        // Tapping the title scrolls the dish list back to the top.
        tvTitle.setOnClickListener(v -> { lv.smoothScrollToPosition(0); });
   
	}
	
	private void updateTextViewPrice()
	{
    	float price = this.m_Order.getTxnPrice();
    	String priceStr = StrUtils.getPriceString(price, false);
    	this.m_TextViewPrice.setText(priceStr);
    	UIUtils.shrinkCurrencySymbol(this.m_TextViewPrice);
    	
    	float discountPrice = this.m_Order.getDiscountPrice();
    	// A negative discount price means no discount; showDiscountDialog and onModified both
    	// store -1 to clear it.
    	if (discountPrice < 0)
    	{
    		this.m_TextViewPrice.setTextColor(this.getResources().getColor(R.color.black_text));
    		this.m_TextViewPriceOrg.setVisibility(View.GONE);
    	}
    	else
    	{
    		this.m_TextViewPrice.setTextColor(this.getResources().getColor(R.color.red_top_text));
			// Temporarily clear the discount to get the original price
			this.m_Order.setDiscountPrice(-1);
			String priceStrOrg = StrUtils.getPriceString(this.m_Order.getTxnPrice());
			// Restored straight away so the order keeps its discount; only the displayed string
			// comes from the undiscounted state.
			this.m_Order.setDiscountPrice(discountPrice);
			
			this.m_TextViewPriceOrg.setText(priceStrOrg);
    		this.m_TextViewPriceOrg.setVisibility(View.VISIBLE);
    	}
    	
    	// Surcharges are refreshed with every price update, so callers need not call it
    	// separately.
    	this.updateTextViewSurcharge();
	}
	
	private void updateTextViewSurcharge()
	{
		// With no surcharges the row is hidden; with one, its name becomes the title and the
		// tooltip icon is hidden; with several, tapping the row lists each price tag.
		int surchargeCount = this.m_Order.getSurchargeList().size();
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.layout_surcharge);
		if (surchargeCount == 0)
		{
			layout.setVisibility(View.GONE);
			return;
		}
		
		float surchargeSum = this.m_Order.getSurchargeTotal();
    	String priceStr = StrUtils.getPriceString(surchargeSum, false);
    	final TextView surchargeView = (TextView)this.findViewById(R.id.tv_surcharge);
    	surchargeView.setText(priceStr);
    	UIUtils.shrinkCurrencySymbol(surchargeView);
		if (surchargeCount == 1)
		{
			TextView view = (TextView)this.findViewById(R.id.tv_surcharge_title);
			JDDD_Surcharge surcharge = this.m_Order.getSurchargeList().get(0);
			view.setText(surcharge.getName() + ":");
			this.findViewById(R.id.iv_tooltip).setVisibility(View.GONE);
		}
		else
		{
			// Captured when this runs, so the tooltip shows the surcharges as of the last price
			// update.
			final List<String> tips = this.m_Order.getSurchargePriceTagList();
			layout.setOnClickListener(v ->
			{
				UIUtils.showTooltip(this, surchargeView, tips, false);
			});
		}
	}
	
	private void updateMergeOrderButton()
	{
		// Re-run after payment, so the merge button follows the order's editable state after the
		// change.
		if ((!this.m_Order.isEditable()) || CommonUtils.isRemoteSubmitEnabled())
		{
			this.m_OrderMergeBtn.setVisibility(View.GONE);
		}
		else
		{
			this.m_OrderMergeBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateTableCodeView()
	{
		TextView tvTableCode = (TextView)this.findViewById(R.id.tv_table_num);
		// Editable orders show the table code on a button that opens a picker or an input dialog;
		// other orders show it as plain text.
		if (!this.m_Order.isEditable())
		{
			this.m_TableNumBtn.setVisibility(View.GONE);
			tvTableCode.setVisibility(View.VISIBLE);
			tvTableCode.setText(this.m_Order.getTableCode());
		}
		else
		{
			tvTableCode.setVisibility(View.GONE);
			this.m_TableNumBtn.setVisibility(View.VISIBLE);
			this.m_TableNumBtn.setText(this.m_Order.getTableCode());
		}
	}
	
	private void initPaymentView()
	{
		this.m_PayBtn = (Button)this.findViewById(R.id.btn_pay);
        this.m_PayBtn.setVisibility(View.VISIBLE);
        // When payment is off or remote submit is on, the button is hidden and updatePaymentView
        // never runs, so it gets no click listener.
        if ((!CommonUtils.isPaymentEnabled()) || CommonUtils.isRemoteSubmitEnabled())
        {
        	this.m_PayBtn.setVisibility(View.GONE);
        	return;
        }
        
        this.updatePaymentView();
	}
	
	private void updatePaymentView()
	{
        // Unpaid orders go through performAction(PAY) so pending edits are saved or discarded
        // before the payment dialog opens.
        if (!this.m_Order.isPaid())
        {
        	this.m_PayBtn.setText(this.getString(R.string.button_payment));
        	this.m_PayBtn.setOnClickListener(v ->
			{
		    	this.performAction(NextAction.PAY);
			});
        }
        else
		{
        	this.m_PayBtn.setText(this.getString(R.string.payment_is_paid));
        	this.m_PayBtn.setOnClickListener(v ->
			{
				View.OnClickListener btnPrintHandler = null;
	        	// A reprint handler is passed only under the same print condition as the print
	        	// button; it reprints the current order for the cashier with the inactive-printer
	        	// prompt enabled.
	        	if ((CommonUtils.isPrintMode()) && (!CommonUtils.isRemoteSubmitEnabled()))
	        	{
	        		btnPrintHandler = btn ->
	        		{
						this.m_PaidOrder = this.m_Order;
						this.m_IgnorePrinterInactive = false;
	        			this.doPrintPaidOrder();
	        		};
	        	}
	        	
	        	TransactionRecordPopupWindow txnRecordWindow =
	            		new TransactionRecordPopupWindow(this, this.m_Order, btnPrintHandler); 
	            txnRecordWindow.show(v);
			}); 
		}
	}
	
	private void showPaymentDialog()
	{
		float price = this.m_Order.getTxnPrice();
    	// The dialog is seeded with the transaction price, which includes any discount and
    	// surcharge as getTxnPrice reports it.
    	final PaymentDialog dialog = new PaymentDialog(this, price);
    	dialog.setCancelListener(v -> {dialog.dismiss();});
    	dialog.setOKListener(v ->
		{
    		dialog.dismiss();

			JDDD_Order orderInfo = dialog.getPaymentInfo();
			String now = DateUtils.getTime(Calendar.getInstance().getTime());
			
			// The payment details go onto a fresh copy, so m_Order stays unpaid unless saveOrder
			// succeeds.
			this.m_PaidOrder = new JDDD_Order(this.m_Order);
			this.m_PaidOrder.setPaid(true);
			this.m_PaidOrder.setPayTime(now);
			this.m_PaidOrder.setPayType(orderInfo.getPayType());
			this.m_PaidOrder.setPayTypeName(orderInfo.getPayTypeName());
			this.m_PaidOrder.setPayAmount(orderInfo.getPayAmount());
			
			this.doCommitPaidOrder();
		});
    	
    	dialog.show();
	}
	
	private void initRemarksView()
	{
		Button btnRemarks = (Button)this.findViewById(R.id.btn_remarks);
		btnRemarks.setOnClickListener(v ->
		{
			RemarksEditDialog dialog = new RemarksEditDialog(this);
			dialog.setInputContent(this.m_Order.getRemark());
			// A non-editable order still opens the dialog, but read-only, and OK then only closes
			// it.
			if (!this.m_Order.isEditable())
			{
				dialog.disableEdit();
			}
		
			dialog.setCancelListener(vCancel -> {dialog.dismiss();});
			dialog.setOKListener(vOK ->
			{
				if (this.m_Order.isEditable())
				{
					String remark = dialog.getInputContent();
					// The order is marked modified only when the text really changed, so reopening
					// and confirming the dialog adds no save prompt.
					if (!this.m_Order.getRemark().equals(remark))
					{
						this.m_Order.setRemark(remark);
						this.m_IsModified = true;
						this.updateRemarkIndicator();
					}
				}
        		
        		dialog.dismiss();
			});
			dialog.show();
		});
		
		this.updateRemarkIndicator();
	}
	
	private void updateRemarkIndicator()
	{
		ImageView ivIndicator = (ImageView)this.findViewById(R.id.iv_remarks_indicator);
		if (StrUtils.isEmptyStr(this.m_Order.getRemark()))
		{
			ivIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			ivIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	private void initDiscountView()
	{
		Button btnDiscount = (Button)this.findViewById(R.id.btn_discount);
		btnDiscount.setOnClickListener(v ->
		{
			// The toast covers orders that became non-editable while the button was still visible;
			// editable orders must pass the discount password check first.
			if (!this.m_Order.isEditable())
			{
				UIUtils.showToast(this, this.getResources().getString(R.string.order_can_not_change));
				return;
			}
			
			this.checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, () ->
			{
				this.showDiscountDialog();
			});
		});
		
		this.updateDiscountView();
	}
	
	private void showDiscountDialog()
	{
		float orderPrice = this.m_Order.getTotalPrice();
		// Surcharges are taken out, so the dialog works on the dish amount alone.
		float currTxnPrice = this.m_Order.getTxnPrice() - this.m_Order.getSurchargeTotal();
		
		final DiscountDialog dialog = new DiscountDialog(this, orderPrice, currTxnPrice);
    	dialog.setCancelListener(v -> {dialog.dismiss();});
    	dialog.setOKListener(v ->
		{
    		float discountPrice = dialog.getDiscountPrice();
    		// Entering the full total counts as no discount. For example, with a total of 100 and
    		// an input of 100, -1 is stored and the struck-through price is hidden.
    		if (discountPrice == orderPrice)
    		{
    			this.m_Order.setDiscountPrice(-1);
    		}
    		else
    		{
    			this.m_Order.setDiscountPrice(discountPrice);
    		}
    		
			this.updateTextViewPrice();
			this.m_IsModified = true;
			dialog.dismiss();
		});
    	
    	dialog.show();
	}
	
	private void updateDiscountView()
	{
		Button btnDiscount = (Button)this.findViewById(R.id.btn_discount);
		if (CommonUtils.isDiscountFunctionEnabled() && this.m_Order.isEditable())
		{
			btnDiscount.setVisibility(View.VISIBLE);
		}
		else
		{
			btnDiscount.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initEditBtn()
	{
		Button btnEdit = (Button)findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(v ->
		{
			// Each press flips edit mode and the delete-all button; notifyDataSetChanged redraws
			// every row with or without its edit controls.
			if (this.m_EditMode)
			{
				this.m_EditMode = false;
				this.m_DelAll.setVisibility(View.GONE);
			}
			else
			{
				this.m_EditMode = true;
				this.m_DelAll.setVisibility(View.VISIBLE);
			}
			
			this.m_Adapter.notifyDataSetChanged();
		});
	}
	
	private void initDelAllBtn()
	{
		this.m_DelAll = (Button)findViewById(R.id.btn_del_all);
		this.m_DelAll.setOnClickListener(v ->
		{
			// Delete-all always goes through the confirmation and then the password steps in
			// doDeleteOrder.
			this.showConfirmDeleteDialog();
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// A new receiver is registered on each resume and unregistered in onPause, so broadcasts
		// are only handled while this screen is in the foreground.
		this.registerBroadcastReceiver();
	}
	
	@Override
	protected void onPause() 
	{
	   	LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(this.m_Receiver);
	   	super.onPause();
	}

	@Override
	public void onClick(View v) 
	{
		// When UIUtils.allowClick returns false the click is dropped before any button is handled.
		if (!UIUtils.allowClick())
		{
			return;
		}
		if (v.getId() == R.id.btn_back)      
		{
			this.onBackPressed(); 
		}
		else if (v.getId() == R.id.btn_print)
		{
			// Printing needs the print-order password before any pending edits are checked.
			this.checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER, () ->
			{
				this.performAction(NextAction.PRINT);
			});
		}
		else if (v.getId() == R.id.btn_table_num)
		{
			// With fixed table numbers, the user picks from the default table list; otherwise any
			// code can be typed.
			if (CommonUtils.isFixedTableNum())
			{
				this.showTableSelectDialog();
			}
			else
			{
				this.showInputTableCodeDialog();
			}
		}
		else if (v.getId() == R.id.btn_merge)
		{
			this.performAction(NextAction.TO_MERGE_VIEW);
		}
		else if (v.getId() == R.id.btn_log)
		{
			this.performAction(NextAction.TO_LOG_VIEW);
		}
	}
	
	private void performAction(NextAction action)
	{
		// performNextAction may stop at the save prompt, and that prompt's buttons call
		// performNextAction again, which reads this stored value.
		this.m_NextAction = action;
		this.performNextAction();
	}
	
	private void toMergeView()
	{
		Intent intent = new Intent(this, OrderMergeActivity.class);
		intent.putExtra("order", this.m_Order);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
	}
	
	private void toOrderChangeLogView()
	{
		Intent intent = new Intent(this, OrderChangeLogActivity.class);
		intent.putExtra("order", this.m_Order);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
	}
	
	private void doPrintOrder(int printerId)
	{
		// The print button stays unclickable until one of the printer callbacks turns it back on;
		// a printerId of -1 comes from the All row.
		this.m_PrintBtn.setClickable(false);
		DialogManager.show(this.m_DialogLoading);
		this.m_IgnorePrinterInactive = false;
		
		PrinterManager.getInstance().printOrder(this.m_Order, this, this, printerId);
	}
	
	private void doPrintPaidOrder()
	{
		// The loading dialog is closed by whichever printer callback arrives.
		DialogManager.show(this.m_DialogLoading);
		PrinterManager.getInstance().printOrderForCashier(this.m_PaidOrder, this, this);
	}
	
	private void showPrinterSelectDialog()
	{
		List<PrinterSetting> allPrinters = PrinterSetting.getActivePrinters();
		// With no active printers, the user is sent to printer settings instead of an empty list.
		if (allPrinters.size() == 0)
		{
			this.showGoToPrinterSettingDialog();
			return;
		}
		
		ArrayList<SingleSelectDialog.ListRowData> rowData = new ArrayList<SingleSelectDialog.ListRowData>();
		// The first row, with id -1, stands for all printers; only active printers that are
		// switched on follow it.
		rowData.add(new SingleSelectDialog.ListRowData(this.getResources().getString(R.string.all), -1));
		
		for (PrinterSetting printer : allPrinters)
		{
			if (!printer.isOn())
			{
				continue;
			}
			
			rowData.add(new SingleSelectDialog.ListRowData(printer.getPrinterName(), printer.getPrinterID()));
		}
		
		final SingleSelectDialog dialog = 
				new SingleSelectDialog(this, -2, rowData);
		dialog.setCompleteListener(v -> 
		{
			SingleSelectDialog.ListRowData row = dialog.getSelectedRowData();
			this.doPrintOrder(row.m_Id);
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() 
	{
		// Back goes through the same path as the other actions, so unsaved edits are prompted
		// before leaving.
		this.performAction(NextAction.QUIT);
	}
	
	private void quitActivity()
	{
		// Without an SD card, a toast is shown and the screen stays open.
		if (!CommonUtils.hasSDCard()) 
		{
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		// Detaches this activity from PrinterManager, so no print callbacks reach the activity
		// after it closes.
		PrinterManager.getInstance().freeListener(this);
		
		Intent intent = new Intent();
		intent.putExtra("isModified", this.m_HasModified);
		intent.putExtra("isDeleted", this.m_IsDeleted);
		intent.putExtra("orderModified", this.m_Order);
		intent.putExtra("orderDeleted", this.m_Order);
		// -1 is Activity.RESULT_OK; the same order object is sent under both the modified and the
		// deleted key.
		this.setResult(-1, intent);

		super.onBackPressed();
		
		this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	private void showConfirmModifyDialog()
	{
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
    	builder.setMessage(this.getResources().getString(R.string.tip_modify_order));
    	
    	builder.setPositiveButton(this.getResources().getString(R.string.file_save), (dialog, which) ->
		{
			// Saves the edited order together with the change log built by verifyOrderModified;
			// when this fails, the pending action does not run and the user stays on the screen.
			boolean blSucceed = OrderInfoManager.updateOrder(this.m_Order, this.m_OrderChangeLog);
			if (blSucceed)
			{
				this.m_IsModified = false;
				this.m_HasModified = true;
				
				// The saved order is marked appendable under its database ID and its current table
				// code.
				OrderInfoManager.setOrderAppendable(this.m_Order.getDatabaseID(), this.m_Order.getTableCode());
				
				if (CommonUtils.isPrintMode() && this.m_OrderChangeLog.isDishUpdated())
				{
					// In print mode a change slip is printed only when dishes changed; its
					// sequence number is the count of dish-update logs stored for this order.
					int updateLogCount = OrderInfoManager.countDishUpdatedLog(this.m_Order.getID());
					this.m_OrderChangeLog.setSeq(updateLogCount);
					
					PrinterManager.getInstance().printOrder(this.m_Order, this.m_OrderChangeLog, this, null);
				}
				
				// The saved state becomes the new baseline, so later checks compare against it.
				this.m_OrigOrder = new JDDD_Order(this.m_Order);
				this.performNextAction();
			}
			else
			{
				UIUtils.showConfirmDialog(this, this.getString(R.string.prompt_submit_failure));
			}
		});

    	builder.setNegativeButton(this.getResources().getString(R.string.file_not_save), (dialog, which) ->
		{
			this.m_IsModified = false;
			// Discarding restores a copy of the baseline; m_DishList must be repointed, or the
			// adapter would keep showing the discarded list.
			this.m_Order = new JDDD_Order(this.m_OrigOrder);
			this.m_DishList = this.m_Order.getDishList();
			
			this.m_Adapter.notifyDataSetChanged();
			this.updateTextViewPrice();
			this.updateTextViewSurcharge();
			this.updateRemarkIndicator();
			this.performNextAction();
		});
        
		AlertDialog dialog = builder.show();
		UIUtils.decorateAlertDialog(dialog, true);
	}
	
	private void showConfirmDeleteDialog()
	{
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
    	builder.setMessage(this.getResources().getString(R.string.tip_delete_order));
    	builder.setPositiveButton(this.getResources().getString(R.string.confirm), (dialog, which) ->
		{
			this.doDeleteOrder(false);
		});
    	
    	builder.setNegativeButton(this.getResources().getString(R.string.cancel), null);
        
		AlertDialog dialog = builder.show();
		UIUtils.decorateAlertDialog(dialog, true);
	}
	
	private void doDeleteOrder(boolean nw)
	{
		// First pass asks for the password, the second pass performs the deletion
		if (!nw)
		{
			if (this.m_Order.isPaid())
			{
				// A paid order needs the paid-order password unless that check is waived; when
				// waived, it falls through to the ordinary delete password.
				if (!AppInfoManager.ignorePasswordCheck(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER))
				{
					this.checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER, () -> {this.doDeleteOrder(true);});
					return;
				}
			}
			
			this.checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER, () -> {this.doDeleteOrder(true);});
			return;
		}
		
		// Deletes the last saved state rather than the edited copy; the deletion slip is printed
		// from that same state.
		boolean ok = OrderInfoManager.deleteOrder(this.m_OrigOrder);
		if (!ok)
		{
			UIUtils.showConfirmDialog(this, this.getString(R.string.prompt_file_delete_failure));
		}
		else
		{
			if (CommonUtils.isPrintMode())
			{
				DeletedOrderLog deleteLog = new DeletedOrderLog(this.m_OrigOrder);
				PrinterManager.getInstance().printOrder(this.m_OrigOrder, deleteLog, this, null);
			}
			
			this.m_IsDeleted = true;
			// quitActivity reports isDeleted as true to the caller.
			this.quitActivity();
		}
	}
	
	private void showInputTableCodeDialog()
	{
		if (!this.m_Order.isEditable())
		{
			return;
		}
		
		final InputDialog dialog = new InputDialog(this, this.getString(R.string.please_input_tab_no), false);
		dialog.setOKListener((dialogOK, which) ->
		{
			String tableCode = dialog.getInputContent();
			// Empty input and input equal to the current code leave the order unchanged.
			if (!tableCode.isEmpty() && !tableCode.equals(this.m_Order.getTableCode()))
			{
				this.m_TableNumBtn.setText(tableCode);
				this.m_Order.setTableCode(tableCode);
				this.m_IsModified = true;
			}
		});
		dialog.setCancelListener((dialogCancel, which) ->
		{
		});
		dialog.show();
	}
	
	/**
	 * Reads m_DishList and m_EditMode from the activity; each row's controls edit the list in
	 * place and then call onModified.
	 */
	class DishListAdapter extends BaseAdapter 
	{
		/**
		 * Position whose count field last lost focus; getView inflates a fresh row for that
		 * position instead of reusing convertView.
		 */
		int m_LastFocusedPos = -1;
		@Override
		public int getCount() 
		{
			if(m_DishList != null)
			{
			    return m_DishList.size();
			}
			
			return 0;
		}
		
		@Override
		public Object getItem(int position) 
		{
			// Rows read their dish from m_DishList by position, so getItem and getItemId are not
			// used here.
			return null;
		}
	
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			if ((view == null) || (position == this.m_LastFocusedPos))
			{
				view = LayoutInflater.from(HistoryOrderDetailActivity.this).inflate(R.layout.activity_order_detail_item, parent, false);
			}

			TextView tvSerialNum = (TextView)view.findViewById(R.id.tv_serial_num);
			ImageView imgView = (ImageView)view.findViewById(R.id.order_item_imageview);
			TextView nameView = (TextView)view.findViewById(R.id.order_name_text);
			TextView priceView = (TextView)view.findViewById(R.id.order_price_text);
			TextView countView = (TextView)view.findViewById(R.id.tv_item_count);
			EditText countEditText = (EditText)view.findViewById(R.id.et_item_count);
			TextView tasteView = (TextView)view.findViewById(R.id.order_taste_tv);
			TextView totalView = (TextView)view.findViewById(R.id.order_total_tv);
			Button delbtn = (Button)view.findViewById(R.id.cell_delete_btn);
			Button infobtn = (Button)view.findViewById(R.id.cell_info_btn);
        	Button increButton = (Button)view.findViewById(R.id.btn_increment);
        	Button decreButton = (Button)view.findViewById(R.id.btn_decrement);
			
			final JDDD_Dish dish = m_DishList.get(position);

			// The count field replaces the plain count only in edit mode on an editable order.
			if ((!m_EditMode) || (!m_Order.isEditable()))
			{
				delbtn.setVisibility(View.INVISIBLE);
				increButton.setVisibility(View.INVISIBLE);
				decreButton.setVisibility(View.INVISIBLE);
				countEditText.setVisibility(View.INVISIBLE);
				countView.setVisibility(View.VISIBLE);
			}
			else
			{
				delbtn.setVisibility(View.VISIBLE);
				increButton.setVisibility(View.VISIBLE);
				decreButton.setVisibility(View.VISIBLE);
				countEditText.setVisibility(View.VISIBLE);
				countView.setVisibility(View.INVISIBLE);
			}
	        
	        delbtn.setOnClickListener(v -> {this.onClickButtonDelete(position);});
	        increButton.setOnClickListener(v -> {this.onClickButtonIncrement(position);});
	        decreButton.setOnClickListener(v -> {this.onClickButtonDecrement(position);});
	        infobtn.setOnClickListener(v ->
			{
	        	DishCustomAddPopupWindow dishInfo = 
	        			new DishCustomAddPopupWindow(HistoryOrderDetailActivity.this, HistoryOrderDetailActivity.this, dish, false, true);
	        	dishInfo.show();
			});
	        countEditText.setOnFocusChangeListener((v, focused) ->
			{
				if (!focused)
				{
					// Losing focus commits the typed count, then makes the field non-focusable
					// until it is tapped again in onClickEditText.
					this.onFinishEditingCount(countEditText, position);
					this.m_LastFocusedPos = position;
					countEditText.setFocusable(false);
					countEditText.setFocusableInTouchMode(false);
					m_BlockActionLayout.setVisibility(View.INVISIBLE);
				}
				else
				{
					m_BlockActionLayout.setVisibility(View.VISIBLE);
				}
			}); 
	        countEditText.setOnClickListener(v -> {this.onClickEditText(countEditText);});
	        countEditText.setOnEditorActionListener((v, actionId, event) ->
			{
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					// Moving focus to the block layout makes the field lose focus, which commits
					// the count; returning false also lets the editor run its default handling for
					// the action.
					m_BlockActionLayout.requestFocus();
				}
				return false;
			});
	        
			tvSerialNum.setText(String.valueOf(position+1));			
			FileUtils.loadThumbnailImage(imgView, m_Dir + dish.getThumbnailName());
			
			nameView.setText(dish.getDisplayName());
			
			String strPrice = StrUtils.getPriceString(dish.getSubtotalPrice(), false);
			priceView.setText(strPrice);
			UIUtils.shrinkCurrencySymbol(priceView);
			
			countView.setText(String.valueOf(dish.getCount()));
			// Clearing and then appending leaves the cursor after the count.
			countEditText.setText("");
			countEditText.append(String.valueOf(dish.getCount()));
			
			String strTaste = "";
	        if(dish.getTasteList() == null || dish.getTasteList().size() == 0)
	        {
	             strTaste = "";
	        }
	        else
	        {
	             strTaste = dish.getTasteList().toString();
	             // Drops the first and last characters of the list's toString text; for a standard
	             // list, [a, b] becomes a, b.
	             strTaste = strTaste.substring(1,strTaste.length()-1);
	        }
	        tasteView.setText(strTaste);
	        
	        String strTotalPrice = StrUtils.getPriceString(dish.getTotalPrice(), false);
	        totalView.setText(strTotalPrice);
	        UIUtils.shrinkCurrencySymbol(totalView);
	        		
			// When dish prices are hidden, both price cells show a dash even though they were
			// filled above.
			if(!CommonUtils.isDishPriceDisplayed())
			{
        		priceView.setText("-");
        		totalView.setText("-");
			}
	        
			return view;
		}
		
	    private void onClickButtonDelete(int position)
	    {
	    	this.onDeleteItem(position);
		}

		private void onDeleteItem(int position)
		{
			// Removing the only dish would empty the order, so the user is asked to delete the
			// whole order instead.
			if (m_DishList.size() == 1)
			{
				showConfirmDeleteDialog();
				return;
			}
			
			m_DishList.remove(position);
			this.onModified();
		}

		private void onClickButtonDecrement(int position)
		{
			int count = m_DishList.get(position).getCount() - 1;
			// Decreasing a count of 1 counts as deleting the row, which for a one-dish order
			// becomes the delete-order prompt.
			if (count == 0)
			{
				this.onDeleteItem(position);
				return;
			}
			
			m_DishList.get(position).setCount(count);
			this.onModified();
		}

		private void onClickButtonIncrement(int position)
		{
			int count = m_DishList.get(position).getCount() + 1;
			// Counts are capped at 9999; pressing plus beyond that does nothing.
			if (count > 9999)
			{
				return;
			}
			
			m_DishList.get(position).setCount(count);
			this.onModified();
		}

		private void onFinishEditingCount(EditText editView, int position)
		{
			hideKeyboard(editView);
			
			String strCount = editView.getText().toString();
			JDDD_Dish dish = m_DishList.get(position);
			int count = dish.getCount();
			// Empty text keeps the stored count. Typed values are clamped to the range 1 to 9999,
			// so 0 becomes 1 and 12000 becomes 9999.
			if (!StrUtils.isEmptyStr(strCount))
			{
				count = Integer.parseInt(strCount);
			}
			
			if (count < 1)
			{
				count = 1;
			}
			else if (count > 9999)
			{
				count = 9999;
			}
			
			if (dish.getCount() == count)
			{
				// An unchanged count only redraws, so the field shows the stored value again and
				// the order is not marked modified.
				this.notifyDataSetChanged();
				return;
			}
			
			dish.setCount(count);
			this.onModified();
		}
		
		private void onClickEditText(EditText editView)
		{
			// The field is made focusable only when tapped, because focus loss turns focus off
			// again.
			editView.setFocusable(true);
			editView.setFocusableInTouchMode(true);
			editView.requestFocus();
			showKeyboard(editView);
		}
		
		private void onModified()
		{
			// Writes the list back and recomputes the total; any dish edit also removes the
			// discount.
			m_Order.setDishList(m_DishList);
			m_Order.updateTotalPrice();
			m_Order.setDiscountPrice(-1);
			
			updateTextViewPrice();
			m_IsModified = true;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onAddDish(JDDD_Dish dish)
	{
	}
	
	private void performNextAction()
	{
		// Only prompts when something was edited and the change log confirms a real difference;
		// non-editable orders never prompt.
		if ((this.m_IsModified) && (this.verifyOrderModified()))
		{
			this.showConfirmModifyDialog();
			return;
		}
		
		switch(this.m_NextAction)
		{
			case QUIT:
				this.quitActivity();
				break;
			case PRINT:
				this.showPrinterSelectDialog();
				break;
			case TO_MERGE_VIEW:
				this.toMergeView();
				break;
			case TO_LOG_VIEW:
				this.toOrderChangeLogView();
				break;
			case PAY:
				this.showPaymentDialog();
				break;
			default:
				break;
		}
	}
	
    private boolean verifyOrderModified()
   	{
    	if (!this.m_Order.isEditable())
    	{
    		return false;
    	}
    	
    	// Kept in the field so the Save button in showConfirmModifyDialog can pass it to
    	// updateOrder.
    	this.m_OrderChangeLog = new UpdatedOrderLog(this.m_Order, this.m_OrigOrder);
       	    	
    	return this.m_OrderChangeLog.isModified();
   	}
    
	@Override
	public void onPrinterConnectFailure(String ip) 
	{
		// Each printer callback closes the loading dialog and re-enables the print button,
		// whichever print started it.
		DialogManager.dismiss(this.m_DialogLoading);
		this.m_PrintBtn.setClickable(true);
		UIUtils.showConfirmDialog(this, 
				this.getResources().getString(R.string.conn_err) + "（"+ "IP：" + ip +"）");
	}
	
	@Override
	public void onPrinterPrintSuccess() 
	{
		DialogManager.dismiss(this.m_DialogLoading);
		this.m_PrintBtn.setClickable(true);
		UIUtils.showToast(this, R.string.print_succeed);
	}

	@Override
	public void onPrinterInactive() 
	{
		DialogManager.dismiss(this.m_DialogLoading);
		this.m_PrintBtn.setClickable(true);
		
		if (this.m_IgnorePrinterInactive)
		{
			return;
		}
		
		this.showGoToPrinterSettingDialog();
	}
	
	private void showGoToPrinterSettingDialog()
	{
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
    	builder.setMessage(this.getResources().getString(R.string.tip_printer))  
        .setPositiveButton(this.getResources().getString(R.string.tip_printer_to_setting), (dialog, which) ->
		{
			Intent intent = new Intent(this, SettingPrinterActivity.class);
        	// onActivityResult only forwards to super, so nothing in this screen runs when the
        	// user returns from settings.
        	this.startActivityForResult(intent, 32); 
		})
        .setNegativeButton(this.getResources().getString(R.string.cancel), null);
    	
		AlertDialog dialog = builder.show();
		UIUtils.decorateAlertDialog(dialog);
	}
	
	private void doCommitPaidOrder()
	{
		int mode = AppInfoManager.getInstance().getCurrentSystemMode();
		// Only modes 0 and 2 commit the payment; in any other mode m_PaidOrder stays set and
		// nothing is saved.
		if ((mode != 2) && (mode != 0))
		{
			return;
		}
		
		if (mode == 2)
		{
			// In mode 2, the cashier receipt is printed before saving, with the inactive-printer
			// prompt suppressed.
			this.m_IgnorePrinterInactive = true;
			this.doPrintPaidOrder();
		}
		
		this.saveOrder();
	}
			
	private void saveOrder()
	{
		if (this.m_PaidOrder == null)
		{
			return;
		}
		
		// On failure m_PaidOrder is cleared and m_Order stays unpaid, so the user can pay again.
		if (!DBManager.getInstance().updateOrder(this.m_PaidOrder))
		{
			DialogManager.dismiss(this.m_DialogLoading);
			this.onFinishSubmit();
			UIUtils.showConfirmDialog(this, this.getString(R.string.prompt_submit_failure));
			return;
		}

		// The paid copy becomes both the current order and the baseline, so the payment itself
		// never triggers a save prompt.
		this.m_Order = this.m_PaidOrder;
		this.m_OrigOrder = new JDDD_Order(this.m_Order);
		
		// Once paid, the order is removed from the active orders by its database ID.
		DBManager.getInstance().deleteActiveOrder(this.m_Order.getDatabaseID());
		
		this.m_IsModified = false;
		this.m_HasModified = true;
		this.onFinishSubmit();
		// Paying can change the order's editable and paid state, so the payment, merge, table,
		// discount and list views are all refreshed.
		this.updatePaymentView();
		this.updateMergeOrderButton();
		this.updateTableCodeView();
		this.updateDiscountView();
		this.m_Adapter.notifyDataSetChanged();
		UIUtils.showToast(this, R.string.commit_success);
	}
	
	private void onFinishSubmit()
	{
		this.m_PaidOrder = null;
	}
	
    private void showTableSelectDialog()
    {
    	final String[] namesArray = FileUtils.loadDefaultTables().toArray(new String[0]);
		
    	AlertDialog dialog = UIUtils.createAlertDialogBuilder(this)
				.setTitle(this.getResources().getString(R.string.prompt_select_table)) 
				.setNegativeButton(this.getResources().getString(R.string.cancel), (dialogCancel, which) ->
				{
				})
				.setItems(namesArray, (dialogSelect, which) ->
				{
					// Choosing the name the button already shows changes nothing.
					if (this.m_TableNumBtn.getText().toString().equals(namesArray[which]))
					{
						return;
					}
					
		    		this.m_TableNumBtn.setText(namesArray[which]);
		    		this.m_Order.setTableCode(namesArray[which]);
		    		this.m_IsModified = true;
		    	})
				.create();
		
    	dialog.show();
		UIUtils.decorateAlertDialog(dialog);
    }
    
    private void showKeyboard(EditText editView)
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null)
		{
			imm.showSoftInput(editView, 0); 
		}  
    }
    
    private void hideKeyboard(EditText editView)
    {
   	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
   	    if(imm != null)
   	    {
   	        // The keyboard is hidden only when the input method manager reports itself active.
   	        if(imm.isActive())
   	        {
   	            imm.hideSoftInputFromWindow(editView.getWindowToken(),0); 
   	        }
   	    }
    }
    
    private void registerBroadcastReceiver()
    {
       // Listens only for the new-order event, through the application-wide LocalBroadcastManager.
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction("event.network.newOrder");
       this.m_Receiver = new MyBroadcastReceiver();
       LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(this.m_Receiver, intentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver 
    {   
           @Override
           public void onReceive(Context context, Intent intent)
           {
        	   if(intent.getAction().equals("event.network.newOrder"))
        	   {
        		   // An ID of 0, or the ID of another order, is ignored.
        		   int dbID = intent.getIntExtra("event.obj.newOrder", 0);
        		   if (dbID == 0)
        		   {
        			   return;
        		   }
        		   if (dbID != m_Order.getDatabaseID())
        		   {
        			   return;
        		   }
        		   
        		   UIUtils.showConfirmDialog(HistoryOrderDetailActivity.this, getString(R.string.prompt_order_modified),
        				   (v, id) ->
				   {
					   // Confirming returns to HistoryOrderActivity with CLEAR_TOP, reports
					   // nothing as modified or deleted, and finishes this screen, so unsaved
					   // edits here are dropped.
					   Intent newIntent = new Intent(HistoryOrderDetailActivity.this, HistoryOrderActivity.class);
				       newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				       newIntent.putExtra("isModified", false);
				       newIntent.putExtra("isDeleted", false);
					   newIntent.putExtra("orderModified", m_Order);
					   newIntent.putExtra("orderDeleted", m_Order);
					   HistoryOrderDetailActivity.this.startActivityForResult(newIntent, -1);
					   PrinterManager.getInstance().freeListener(HistoryOrderDetailActivity.this);
				       HistoryOrderDetailActivity.this.finish();
        			});
        	   }
           }
    }   

    private void checkPassword(CommonUtils.PW_PROTECTION item, Runnable onClickOK)
    {
    	// Hands the protected action to EasyOrder.checkPassword, which decides whether and when it
    	// runs.
    	EasyOrder.getInstance().checkPassword(item, onClickOK);
    }
}

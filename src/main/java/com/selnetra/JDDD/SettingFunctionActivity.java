/*
 * Builds the function settings screen: initView reads each stored option from CommonUtils into a
 * toggle, and each toggle's listener writes the new value back only when the user pressed it, so
 * programmatic setChecked calls made while syncing dependent rows store nothing. Rows that depend
 * on another option have a block button whose visibility follows that option. Local server mode
 * and remote submit exclude each other: onLocalServerSelected turns remote submit off and gates
 * strict mode, auto print and cloud order fetching, while remote submit being on forces payment
 * off through updatePaymentView. Switching local server mode is a GET to the cloud server that
 * shows the loading dialog until the reply, and the stored state changes only on a result of 1. An
 * unregister stays marked as pending until it succeeds, and onCreate offers a retry when it finds
 * one pending.
 */
package com.selnetra.JDDD;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.RspObj;
import com.selnetra.bean.RspRegisterServer;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.http.request.CloudOrderManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.ui.dialog.IPInputDialog;
import com.selnetra.ui.dialog.MultiLineTextInputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

/**
 *	功能设置
 */
public class SettingFunctionActivity extends JDDDActivity implements OnClickListener 
{	
	/**
	 * Block buttons: VISIBLE while the settings they belong to are unavailable, INVISIBLE while
	 * they can be used; they are fields because listeners and onLocalServerSelected change them
	 * after initView returns.
	 */
	private Button m_ButtonBlockFetchOrder;
	private Button m_ButtonBlockServerIP;
	private Button m_ButtonBlockRemoteSubmit;
	private Button m_ButtonBlockAutoPrint;
	private Button m_ButtonBlockServerStrictMode;
	private Button m_ButtonBlockRepeatCount;
	private Button m_ButtonBlock;
	/**
	 * Toggles kept as fields because onLocalServerSelected and the table-number listener set them
	 * outside initView.
	 */
	private ToggleButton m_ToggleButtonTableNo;
	private ToggleButton m_ToggleButtonLocalServer;
	private ToggleButton m_ToggleButtonFetchOrder;
	private ToggleButton m_ToggleButtonRemoteSubmit;
	/**
	 * Created at the end of initView, so showLoadingDialog and hideLoadingDialog only work after
	 * initView has run.
	 */
	private Dialog m_DialogLoading;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_function);
        // initView must run first: onUnregisterServerFailed below calls onLocalServerSelected,
        // which uses the toggle and block-button fields that initView assigns.
        initView();

        // A pending unregister flag means an earlier unregister request never got a result of 1,
        // so the retry dialog is shown again and the local server toggle is forced back on.
        if (CommonUtils.isUnregisteringServer())
		{
        	onUnregisterServerFailed(getString(R.string.prompt_unregister_server_failed));
		}
    }

    private void initView() 
    {
    	ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
    	OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    	TextView titleTextView = (TextView) findViewById(R.id.tv_setting_title);
    	// Tapping the title scrolls the settings list back to the top.
    	titleTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				scrollView.smoothScrollTo(0, 0);
			}
		});
    	findViewById(R.id.btn_back).setOnClickListener(this);
    	ToggleButton toggleBtnDiscount = (ToggleButton) findViewById(R.id.tBtn_discount);
    	ToggleButton toggleBtnPlaceOrder = (ToggleButton) findViewById(R.id.tBtn_place_order);
    	ToggleButton toggleBtnQuickAdd = (ToggleButton) findViewById(R.id.tBtn_quick_add);
    	ToggleButton toggleBtnHideTotal = (ToggleButton) findViewById(R.id.tBtn_hide_total);
    	ToggleButton toggleBtnHideReport = (ToggleButton) findViewById(R.id.tBtn_hide_report);
    	ToggleButton toggleBtnSyncAll = (ToggleButton) findViewById(R.id.tBtn_sync_all);
    	ToggleButton toggleBtnPayment = (ToggleButton) findViewById(R.id.tBtn_payment);
    	ToggleButton toggleBtnShoppingCartPay = (ToggleButton) findViewById(R.id.tBtn_shopping_cart_pay);
    	ToggleButton toggleBtnPayWhenSubmit = (ToggleButton) findViewById(R.id.tBtn_pay_when_submit);
    	ToggleButton toggleBtnJweixinPayQRCode = (ToggleButton) findViewById(R.id.tBtn_pay_qr_code);
    	m_ToggleButtonLocalServer = (ToggleButton) findViewById(R.id.tBtn_local_server);
    	ToggleButton toggleBtnAutoPrint = (ToggleButton) findViewById(R.id.tBtn_auto_print);
    	ToggleButton toggleBtnServerStrictMode = (ToggleButton) findViewById(R.id.tBtn_server_strict_mode);
    	m_ToggleButtonFetchOrder = (ToggleButton) findViewById(R.id.tBtn_fetch_cloud_order);
    	m_ToggleButtonRemoteSubmit = (ToggleButton) findViewById(R.id.tBtn_remote_submit);
    	ToggleButton toggleBtnSearchDesc = (ToggleButton) findViewById(R.id.tBtn_search_desc);
    	ToggleButton toggleBtnDebug = (ToggleButton) findViewById(R.id.tBtn_debug_mode);
    	
    	toggleBtnDiscount.setChecked(CommonUtils.isDiscountFunctionEnabled());
    	toggleBtnDiscount.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// isPressed is true only while the user is touching the toggle, so this write is
				// skipped when the code itself calls setChecked; every listener below uses the
				// same guard.
				if (buttonView.isPressed())
				{
					CommonUtils.setDiscountFunctionEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnPlaceOrder.setChecked(CommonUtils.isOrderFunctionEnabled());
    	toggleBtnPlaceOrder.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setOrderFunctionEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnQuickAdd.setChecked(CommonUtils.isQuickAddEnabled());
    	toggleBtnQuickAdd.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setQuickAddEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnHideTotal.setChecked(CommonUtils.isHideTotalEnabled());
    	toggleBtnHideTotal.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setHideTotalEnabled(isChecked);
				}
			}
		});
	
    	toggleBtnHideReport.setChecked(CommonUtils.isHideReportEnabled());
    	toggleBtnHideReport.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setHideReportEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnSyncAll.setChecked(CommonUtils.isSyncAllEnabled());
    	toggleBtnSyncAll.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setSyncAllEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnSearchDesc.setChecked(CommonUtils.isSearchDescEnabled());
    	toggleBtnSearchDesc.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setSearchDescEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnDebug.setChecked(CommonUtils.isDebugModeEnabled());
    	toggleBtnDebug.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setDebugModeEnabled(isChecked);
					// Besides saving the flag, the debug window is shown or dismissed at once so
					// the change takes effect without a restart.
					if (isChecked)
					{
						EasyOrder.getInstance().showDebugWindow();
					}
					else
					{
						EasyOrder.getInstance().dismissDebugWindow();
					}
				}
			}
		});
    	
    	findViewById(R.id.btn_search_keyboard).setOnClickListener(this);
    	findViewById(R.id.btn_surcharge_setting).setOnClickListener(this);
    	boolean isPaymentFuncEnabled = CommonUtils.isPaymentEnabled();
    	final Button buttonBlockPayMethod = (Button) findViewById(R.id.btn_block_pay_method);
    	final Button buttonBlockShoppingCartPay = (Button) findViewById(R.id.btn_block_shopping_cart_pay);
    	final Button buttonBlockPayWhenSubmit = (Button) findViewById(R.id.btn_block_pay_when_submit);
    	// Initial state of the three payment sub-rows: their blocks are hidden while payment is
    	// enabled; updatePaymentView at the remote submit section may still override this.
    	if (isPaymentFuncEnabled)
    	{
    		toggleBtnPayment.setChecked(true);
    		buttonBlockPayMethod.setVisibility(View.INVISIBLE);
    		buttonBlockShoppingCartPay.setVisibility(View.INVISIBLE);
    		buttonBlockPayWhenSubmit.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		toggleBtnPayment.setChecked(false);
    		buttonBlockPayMethod.setVisibility(View.VISIBLE);
    		buttonBlockShoppingCartPay.setVisibility(View.VISIBLE);
    		buttonBlockPayWhenSubmit.setVisibility(View.VISIBLE);
    	}
    	toggleBtnPayment.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					if (isChecked)
					{
						CommonUtils.setPaymentEnabled(true);
						buttonBlockPayMethod.setVisibility(View.INVISIBLE);
						buttonBlockShoppingCartPay.setVisibility(View.INVISIBLE);
						buttonBlockPayWhenSubmit.setVisibility(View.INVISIBLE);
					}
					else
					{
						CommonUtils.setPaymentEnabled(false);
						buttonBlockPayMethod.setVisibility(View.VISIBLE);
						buttonBlockShoppingCartPay.setVisibility(View.VISIBLE);
						buttonBlockPayWhenSubmit.setVisibility(View.VISIBLE);
					}
				}
			}
    	});
    	// The pay method row opens its own screen; it is reached only when its block is hidden.
    	findViewById(R.id.btn_pay_method).setOnClickListener(this);
    	
    	toggleBtnShoppingCartPay.setChecked(CommonUtils.isShoppingCartPayEnabled());
    	toggleBtnShoppingCartPay.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setShoppingCartPayEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnPayWhenSubmit.setChecked(CommonUtils.isPayWhenSubmitEnabled());
    	toggleBtnPayWhenSubmit.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setPayWhenSubmitEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnJweixinPayQRCode.setChecked(CommonUtils.isQRCodePayEnabled());
    	toggleBtnJweixinPayQRCode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unlike the other toggles this one uses an early return, because it may need to
				// undo the user's change.
				if (!buttonView.isPressed())
				{
					return;
				}
				if (isChecked)
				{
					// QR code payment can only be switched on when at least one of the WeChat or
					// Alipay QR images exists; otherwise the toggle is set back to off, the flag
					// is stored as false and a toast explains why.
					if (CommonUtils.isWechatQRCodeExist() || CommonUtils.isAlipayQRCodeExist())
					{
						CommonUtils.setQRCodePayEnabled(true);
					}
					else
					{
						toggleBtnJweixinPayQRCode.setChecked(false);
						CommonUtils.setQRCodePayEnabled(false);
						UIUtils.showToast(SettingFunctionActivity.this, getResources().getString(R.string.no_2d_pic));
					}
				}
				else
				{
					CommonUtils.setQRCodePayEnabled(false);
				}
			}
		});
    	
    	// The table-number settings row is blocked while fixed table number is off.
    	m_ToggleButtonTableNo = (ToggleButton)findViewById(R.id.tBtn_table_no);
    	m_ButtonBlock = (Button)findViewById(R.id.btn_block_table_no_settings);
    	ToggleButton toggleBtnSaveLastTableNum = (ToggleButton)findViewById(R.id.tBtn_save_last_table);
    	findViewById(R.id.btn_table_no_settings).setOnClickListener(this);
    	
    	if (CommonUtils.isFixedTableNum())
		{
    		m_ToggleButtonTableNo.setChecked(true);
    		m_ButtonBlock.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_ToggleButtonTableNo.setChecked(false);
			m_ButtonBlock.setVisibility(View.VISIBLE);
		}
    	m_ToggleButtonTableNo.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!buttonView.isPressed())
				{
					return;
				}
				if (isChecked)
				{
					// The toggle is set to the value it already has, then the block follows it and
					// the flag is saved last.
					m_ToggleButtonTableNo.setChecked(true);
					m_ButtonBlock.setVisibility(View.INVISIBLE);
				}
				else
				{
					m_ToggleButtonTableNo.setChecked(false);
					m_ButtonBlock.setVisibility(View.VISIBLE);
				}
				CommonUtils.setFixedTableNum(isChecked);
			}
		});
    	
    	toggleBtnSaveLastTableNum.setChecked(CommonUtils.isSaveLastTableNum());
    	toggleBtnSaveLastTableNum.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setSaveLastTableNum(isChecked);
				}
			}
		});
    	
    	boolean isRemoteSubmitEnabled = CommonUtils.isRemoteSubmitEnabled();
    	m_ButtonBlockRemoteSubmit = (Button)findViewById(R.id.btn_block_remote_submit);
    	m_ButtonBlockServerIP = (Button)findViewById(R.id.btn_block_server_ip_settings);
    	// Remote submit needs a server IP, so the IP row is unblocked only while remote submit is
    	// on.
    	if (isRemoteSubmitEnabled)
		{
    		m_ToggleButtonRemoteSubmit.setChecked(true);
    		m_ButtonBlockServerIP.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_ToggleButtonRemoteSubmit.setChecked(false);
			m_ButtonBlockServerIP.setVisibility(View.VISIBLE);
		}
		// Payment is only allowed while remote submit is off; with remote submit on,
		// updatePaymentView stores payment as disabled and blocks every payment row.
		updatePaymentView(!isRemoteSubmitEnabled);
		m_ToggleButtonRemoteSubmit.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					if (isChecked)
					{
						CommonUtils.setRemoteSubmitEnabled(true);
						m_ButtonBlockServerIP.setVisibility(View.INVISIBLE);
					}
					else
					{
						CommonUtils.setRemoteSubmitEnabled(false);
						m_ButtonBlockServerIP.setVisibility(View.VISIBLE);
					}
					// Turning remote submit on therefore switches payment off and saves that;
					// turning it off only lifts the payment block and leaves payment off until the
					// user enables it.
					updatePaymentView(!isChecked);
				}
			}
		});
		
		findViewById(R.id.btn_server_ip_settings).setOnClickListener(this);
		// Fills the server IP label, or the "no server IP" text when nothing is stored.
		updateServerIPState();
		
		boolean isLocalServerEnabled = CommonUtils.isLocalServerEnabled();
		// These three block buttons must be found before onLocalServerSelected runs on the next
		// lines, since it changes their visibility.
		m_ButtonBlockAutoPrint = (Button)findViewById(R.id.btn_block_auto_print);
		m_ButtonBlockServerStrictMode = (Button)findViewById(R.id.btn_block_server_strict_mode);
		m_ButtonBlockFetchOrder = (Button) findViewById(R.id.btn_block_fetch_cloud_order);
		// Applies the stored local server state; with it off, this also stops cloud order fetching
		// and saves fetch order as disabled every time the screen opens.
		onLocalServerSelected(isLocalServerEnabled);
		m_ToggleButtonLocalServer.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					// The toggle is not saved here: the register and unregister requests decide
					// the stored state, and their callbacks set the toggle to match the server's
					// answer.
					if (isChecked)
					{
						requestRegisterLocalServer();
					}
					else
					{
						requestUnregisterLocalServer();						
					}
				}
			}
		});
		
		toggleBtnAutoPrint.setChecked(CommonUtils.isAutoPrintEnabled());
    	toggleBtnAutoPrint.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setAutoPrintEnabled(isChecked);
				}
			}
		});
    	
    	toggleBtnServerStrictMode.setChecked(CommonUtils.isServerStrictMode());
    	toggleBtnServerStrictMode.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(buttonView.isPressed())
				{
					CommonUtils.setServerStrictMode(isChecked);
				}
			}
		});
    	
    	m_ToggleButtonFetchOrder.setChecked(CommonUtils.isFetchOrderEnabled());
    	m_ToggleButtonFetchOrder.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setFetchOrderEnabled(isChecked);
					// The fetch setting starts or stops the cloud order manager right away; it is
					// only reachable while local server mode is on.
					if (isChecked)
					{
						CloudOrderManager.getInstance().start();
					}
					else
					{
						CloudOrderManager.getInstance().stop();
					}
				}
			}
		});
    	
    	boolean isLockScreenEnabled = CommonUtils.isLockScreenForNewOrdersEnabled();
    	m_ButtonBlockRepeatCount = (Button) findViewById(R.id.btn_block_repeat_count);
    	// The repeat count row only applies while lock screen for new orders is on.
    	if (isLockScreenEnabled)
    	{
    		m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
    	}
    	final ToggleButton toggleBtnLockScreen = (ToggleButton) findViewById(R.id.tBtn_lock_screen);
    	toggleBtnLockScreen.setChecked(isLockScreenEnabled);
    	toggleBtnLockScreen.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setLockScreenForNewOrdersEnabled(isChecked);
					if (isChecked)
					{
						m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
					}
					else
					{
						m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
					}
				}
			}
		});

    	updateNotificationSoundViews();
    	findViewById(R.id.btn_sound_effect).setOnClickListener(this);
    	findViewById(R.id.btn_repeat_count).setOnClickListener(this);
    	
    	ToggleButton toggleBtnAddOnOrder = (ToggleButton) findViewById(R.id.tBtn_addon_order);
    	toggleBtnAddOnOrder.setChecked(CommonUtils.isAddOnOrderEnabled());
    	toggleBtnAddOnOrder.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setAddOnOrderEnabled(isChecked);
					// Switching add-on orders off also ends any currently active order through
					// OrderInfoManager.
					if (!isChecked)
					{
						OrderInfoManager.disableActiveOrder();
					}
				}
			}
		});
    	
    	ToggleButton toggleBtnAddOnOrderDefaultOn = (ToggleButton) findViewById(R.id.tBtn_addon_order_default_on);
    	toggleBtnAddOnOrderDefaultOn.setChecked(CommonUtils.isOrderDefaultAddOnEnabled());
    	toggleBtnAddOnOrderDefaultOn.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setOrderDefaultAddOnEnabled(isChecked);
				}
			}
		});
    	
    	ToggleButton toggleBtnAddOnCloudOrderDefaultOn = (ToggleButton) findViewById(R.id.tBtn_addon_cloud_order_default_on);
    	toggleBtnAddOnCloudOrderDefaultOn.setChecked(CommonUtils.isCloudOrderDefaultAddOnEnabled());
    	toggleBtnAddOnCloudOrderDefaultOn.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setCloudOrderDefaultAddOnEnabled(isChecked);
				}
			}
		});
    	
    	ToggleButton toggleBtnSelectMenuAppStart = (ToggleButton) findViewById(R.id.tBtn_select_menu_app_start);
    	toggleBtnSelectMenuAppStart.setChecked(CommonUtils.isAppStartForceSelectMenuEnabled());
    	toggleBtnSelectMenuAppStart.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setAppStartForceSelectMenuEnabled(isChecked);
				}
			}
		});
    	
    	ToggleButton toggleBtnSelectMenuSubmitOrder = (ToggleButton) findViewById(R.id.tBtn_select_menu_submit_order);
    	toggleBtnSelectMenuSubmitOrder.setChecked(CommonUtils.isSubmitOrderForceSelectMenuEnabled());
    	toggleBtnSelectMenuSubmitOrder.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setSubmitOrderForceSelectMenuEnabled(isChecked);
				}
			}
		});
    	
    	ToggleButton toggleBtnSelectMenuSlideEnd = (ToggleButton) findViewById(R.id.tBtn_select_menu_slide_end);
    	toggleBtnSelectMenuSlideEnd.setChecked(CommonUtils.isSlideEndForceSelectMenuEnabled());
    	toggleBtnSelectMenuSlideEnd.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (buttonView.isPressed())
				{
					CommonUtils.setSlideEndForceSelectMenuEnabled(isChecked);
				}
			}
		});
    	
    	findViewById(R.id.btn_order_remark_default).setOnClickListener(this);
    	findViewById(R.id.btn_order_remark_tag).setOnClickListener(this);
    	// Built last; requests made from this screen rely on it being present.
    	m_DialogLoading = UIUtils.createLoadingDialog(this);
    }
    
    /**
     * Applies the rule that payment is allowed only when remote submit is off;
     * onLocalServerSelected(true) calls it with true because it also turns remote submit off.
     */
    private void updatePaymentView(boolean payFuncAllowed)
    {
    	ToggleButton toggleBtnPayment = (ToggleButton) findViewById(R.id.tBtn_payment);
		Button buttonBlockPayment = (Button) findViewById(R.id.btn_block_payment);
		Button buttonBlockPayMethod = (Button) findViewById(R.id.btn_block_pay_method);
    	Button buttonBlockShoppingCartPay = (Button) findViewById(R.id.btn_block_shopping_cart_pay);
    	Button buttonBlockPayWhenSubmit = (Button) findViewById(R.id.btn_block_pay_when_submit);
    	
    	// When not allowed, payment is forced off both in storage and on the toggle, and the
    	// payment row plus its three sub-rows are blocked.
    	if (!payFuncAllowed)
    	{
    		CommonUtils.setPaymentEnabled(false);
    		toggleBtnPayment.setChecked(false);
    		buttonBlockPayment.setVisibility(View.VISIBLE);
    		buttonBlockShoppingCartPay.setVisibility(View.VISIBLE);
    		buttonBlockPayMethod.setVisibility(View.VISIBLE);
    		buttonBlockPayWhenSubmit.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		// When allowed, only the payment row itself is unblocked; the sub-row blocks keep
    		// whatever state the payment toggle gave them.
    		buttonBlockPayment.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void updateNotificationSoundViews()
    {
    	// Stored sound id 0, 1 or 2 picks the label; any other id leaves the label empty.
    	int soundId = CommonUtils.getNotificationSoundId();
    	String soundEffectText = "";
    	switch (soundId)
		{
		case 0:
			soundEffectText = getString(R.string.setting_function_sound_effect_none);
			break;
		case 1:
			soundEffectText = getString(R.string.setting_function_sound_effect_1);
			break;
		case 2:
			soundEffectText = getString(R.string.setting_function_sound_effect_chn);
			break;
		}
		TextView soundEffectTextView = (TextView) findViewById(R.id.tv_sound_effect);
		soundEffectTextView.setText(soundEffectText);
		
		int repeatCount = CommonUtils.getNotificationSoundRepeatCount();
		// The stored count is shown plus one, so a stored 0 shows "1" and a stored 2 shows "3".
		String repeatCountText = String.format(Locale.ENGLISH, "%d", repeatCount + 1);
		// -1 表示循环播放
		if (repeatCount == -1)
		{
			// The -1 value would otherwise format as "0", so the loop-play text replaces it.
			repeatCountText = getString(R.string.setting_function_sound_loop_play);
		}
		TextView repeatCountTextView = (TextView) findViewById(R.id.tv_repeat_count);
		repeatCountTextView.setText(repeatCountText);
    }
   
    /**
     * Only result codes 40 and 41 refresh the sound labels; results from the other sub-screens
     * started with request code 29 change nothing here.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 40 || resultCode == 41)
		{
			updateNotificationSoundViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() 
    {
        // Leaving is refused while no SD card is present; the user stays on this screen and sees a
        // toast.
        if (!CommonUtils.hasSDCard()) 
    	{
    		UIUtils.showToast(this, R.string.no_sdcard);
		}
    	else 
    	{
        	// Result code 29 is returned to the caller before the screen closes with a slide-out
        	// animation.
        	setResult(29);
    		finish();
    		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
		}
    }

	@Override
	public void onClick(View v) 
	{
		// Clicks that UIUtils.allowClick refuses are dropped before any screen or dialog opens.
		if (!UIUtils.allowClick())
		{
			return;
		}
		
		if (v.getId() == R.id.btn_back) 
		{
			onBackPressed();
		} 
		else if (v.getId() == R.id.btn_surcharge_setting) 
		{
			Intent intent = new Intent(SettingFunctionActivity.this, SettingSurchargeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_pay_method)
		{
			Intent payMethodIntent = new Intent(SettingFunctionActivity.this, SettingPayMethodActivity.class);
			startActivity(payMethodIntent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_table_no_settings)
		{
			Intent payMethodIntent = new Intent(SettingFunctionActivity.this, SettingTableNumActivity.class);
			startActivity(payMethodIntent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_repeat_count)
		{
			Intent repeatCountIntent = new Intent(SettingFunctionActivity.this, SettingSoundRepeatCountActivity.class);
			// The sound and repeat count screens are started for a result so that onActivityResult
			// can refresh the labels.
			startActivityForResult(repeatCountIntent, 29);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_sound_effect)
		{
			Intent notificationSoundIntent = new Intent(SettingFunctionActivity.this, SettingSoundEffectActivity.class);
            startActivityForResult(notificationSoundIntent, 29);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_search_keyboard)
		{
			Intent searchKeywordIntent = new Intent(this, SettingSearchKeywordActivity.class);
			startActivityForResult(searchKeywordIntent, 29);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_server_ip_settings)
		{
			showInputIpDialog();
		}
		else if (v.getId() == R.id.btn_order_remark_default)
		{
			showEditDefaultRemarkDialog();
		}
		else if (v.getId() == R.id.btn_order_remark_tag)
		{
			Intent remarkTagIntent = new Intent(this, SettingOrderRemarkTagActivity.class);
			startActivityForResult(remarkTagIntent, 29);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
	}
	
	private void showEditDefaultRemarkDialog()
	{
		// The dialog is pre-filled with the stored default remarks.
		MultiLineTextInputDialog defaultRemarkDialog = new MultiLineTextInputDialog(this, getString(R.string.setting_order_remark_default), CommonUtils.getDefaultRemarks());
		defaultRemarkDialog.setDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The input is saved on every dismiss, whatever way the dialog is closed, so
				// closing it without edits writes back the text it was opened with.
				CommonUtils.setDefaultRemarks(defaultRemarkDialog.getInput());
			}
		});
		defaultRemarkDialog.show();
	}
	
	private void showInputIpDialog()
    {
    	
    	final IPInputDialog ipDialog = new IPInputDialog(this, getString(R.string.input_ip));
    	ipDialog.setOKListener(new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String ip = ipDialog.getInputContent();
				
				// Only emptiness is checked: an empty entry shows an error toast and keeps the old
				// IP; any other text is stored and shown in the label.
				if (StrUtils.isEmptyStr(ip))
				{
					UIUtils.showToast(SettingFunctionActivity.this, getResources().getString(R.string.ip_input_err)); 
				}
				else
				{
					CommonUtils.setRemoteServerIP(ip);
					updateServerIPState();
				}
			}
		});
    	ipDialog.show();
    }
	
	private void updateServerIPState()
    {
		// Shows the stored remote server IP, or the "no server IP" text when none is stored.
		TextView ipTextView = (TextView)findViewById(R.id.tv_server_ip);
		String remoteServerIP = CommonUtils.getRemoteServerIP();
		if (StrUtils.isEmptyStr(remoteServerIP))
		{
			ipTextView.setText(getString(R.string.setting_no_server_ip));
		}
		else
		{
			ipTextView.setText(remoteServerIP);
		}
    }
	
	/**
	 * 注册本地服务器
	 */
	private void requestRegisterLocalServer()
	{
		// The loading dialog stays up until the handler's onFinish, which the HTTP library calls
		// after either onSuccess or onFailure.
		showLoadingDialog();
		
		String curDate = DateUtils.getTime();
		// The current time is stored as the last check date before the request is sent, whether or
		// not the registration later succeeds.
		CommonUtils.setLastCheckDate(curDate);
		
		AsyncHttpClient registerServerHttpClient = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL + "RegisterServerServlet";
		Log.d("RegisterServerServlet", url);
		String accountName = CommonUtils.getAccount();
		String deviceToken = CommonUtils.getDeviceToken();
		String dateTime = DateUtils.getServerTime();
		RequestParams params = new RequestParams();
		Log.e("account", accountName);
		Log.e("dateTime", dateTime);
		// Account name, server time and device token are encrypted together into the single "data"
		// parameter of the GET request.
		params.put("data", CipherUtils.encryptByRSA(accountName, dateTime, deviceToken));
		registerServerHttpClient.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart() 
			{
				Log.e("RegisterServerServlet", "onStart");
				super.onStart();
			}
		  
			@Override
		    public void onFinish()
			{
				Log.d("RegisterServerServlet", "onFinish");
				hideLoadingDialog();
				super.onFinish();
		    }
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		    {
		    	String receiveMsg = null;
		    	try
		    	{
		    		if (responseBody != null)
		    		{
		    			// The body is decoded with the handler's charset; a decoding exception is
		    			// reported as an unknown server error with code 0.
		    			receiveMsg = new String(responseBody, getCharset());
		    		}
		    	} 
		    	catch (Exception e)
		    	{
		    		Log.d("RegisterServerServlet", e.toString());
		    		// 请求结果解析异常
		    		onRegisterServerFailed(0, getString(R.string.prompt_server_unknown_err));
		    		return;
		    	}
		    	Log.e("RegisterServerServlet", "Receives = " + receiveMsg);	
		    	
		    	// A reply that cannot be parsed, including a null body, yields null and is treated
		    	// as an unknown server error.
		    	RspRegisterServer rspObj = NetworkResponseParser.parseRegisterServerRsp(receiveMsg);
		    	if (rspObj == null)
		    	{
		    		// 请求结果解析异常
		    		onRegisterServerFailed(0, getString(R.string.prompt_server_unknown_err));
		    		return;
				}
		    	
		        // Only a result of 1 enables local server mode, storing it with the expiry date
		        // sent by the server, then starts the embedded server and updates the dependent
		        // rows.
		        if (rspObj.getResult() == 1) 
		        {
		        	CommonUtils.setLocalServerEnabled(true, rspObj.getExpiryDate());
		        	ServerManager.getInstance().startServer();
		        	onLocalServerSelected(true);
				}
		        else
		        {
		        	// 注册本地服务器失败
		        	onRegisterServerFailed(rspObj.getResult(), getString(R.string.prompt_register_server_failed));
		        }
		    }			   
			    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		    {
		    	Log.e("RegisterServerServlet", "onFailure");
				// 网络连接失败
		       	onRegisterServerFailed(0, getString(R.string.prompt_connect_server_failure));
		    }
		});
	}
	
	/*
	 * 取消注册本地服务器
	 */
	private void requestUnregisterLocalServer()
	{
		// Unregistering sends only server time and device token, with no account name.
		showLoadingDialog();
		
		AsyncHttpClient unRegisterServerHttpClient = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL + "UnregisterServerServlet";
		Log.d("UnregisterServerServlet", url);
		RequestParams params = new RequestParams();
		String deviceToken = CommonUtils.getDeviceToken();
		String dateTime = DateUtils.getServerTime();
		params.put("data", CipherUtils.encryptByRSA(dateTime, deviceToken));
		
		// The pending-unregister flag is set before the request goes out and cleared only on a
		// result of 1, so a failed or interrupted request is found again by onCreate.
		CommonUtils.startUnregisterServer();
		
		unRegisterServerHttpClient.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart() 
			{
				Log.e("UnregisterServerServlet", "onStart");
				super.onStart();
			}
		  
			@Override
		    public void onFinish()
			{
				Log.d("UnregisterServerServlet", "onFinish");
				hideLoadingDialog();
				super.onFinish();
		    }
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		    {
		    	String receiveMsg = null;
		    	try
		    	{
		    		if (responseBody != null)
		    		{
		    			receiveMsg = new String(responseBody, getCharset());
		    		}
		    	} 
		    	catch (Exception e)
		    	{
		    		Log.d("UnregisterServerServlet", e.toString());
		    		// 请求结果解析异常
		    		onUnregisterServerFailed(getString(R.string.prompt_server_unknown_err));
		    		return;
		    	}
		    	Log.e("UnregisterServerServlet", "Receives = " + receiveMsg);	
		    	
		    	RspObj rspObj = NetworkResponseParser.parseResponseObj(receiveMsg, "UnregisterServerServlet");
		    	if (rspObj == null)
		    	{
		    		// 请求结果解析异常
		    		onUnregisterServerFailed(getString(R.string.prompt_server_unknown_err));
		    		return;
				}
		    	
		        if (rspObj.getResult() == 1) 
		        {
		        	CommonUtils.endUnregister();
		        	// The stored state becomes disabled with the current time in place of an
		        	// expiry date.
		        	CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
		        	
		        	// The embedded server keeps running when local file serving is on, because it
		        	// also serves that feature.
		        	if (!CommonUtils.isLocalFileServerEnabled())
		        	{
		        		ServerManager.getInstance().stopServer();
		        	}
		        	onLocalServerSelected(false);
				}
		        else
		        {
		        	// 取消注册本地服务器失败
		        	onUnregisterServerFailed(getString(R.string.prompt_unregister_server_failed));
		        }
		    }			   
			    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		    {
		    	Log.e("UnregisterServerServlet", "onFailure");
				// 网络连接失败
		       	onUnregisterServerFailed(getString(R.string.prompt_connect_server_failure));
		    }
		});
	}
	
	/**
	 * A code of 0 means no server result code is available, so the message is shown unchanged.
	 */
	private void onRegisterServerFailed(int errNo, String msg)
	{
		if (errNo != 0)
		{
			msg += "(#" + errNo + ")";
		}
		UIUtils.showConfirmDialog(this, msg);
		// Resetting to the unselected state also stops cloud order fetching and stores it as
		// disabled.
		onLocalServerSelected(false);
	}
	
	private void onUnregisterServerFailed(String msg)
	{
		// The confirm dialog offers a retry button that sends the unregister request again; the
		// pending flag is still set, so each retry keeps it until one succeeds.
		UIUtils.showConfirmDialog(this, msg, getResources().getString(R.string.prompt_retry_unregister),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				requestUnregisterLocalServer();
			}
		});
		// The toggle goes back on because the server still counts this device as registered.
		onLocalServerSelected(true);
	}

	/**
	 * Syncs the local server toggle and every row that depends on it; it does not change the
	 * stored local server flag, which only the request callbacks set.
	 */
	private void onLocalServerSelected(boolean isSelected)
	{
		m_ToggleButtonLocalServer.setChecked(isSelected);
		if (isSelected)
		{
			m_ButtonBlockServerStrictMode.setVisibility(View.INVISIBLE);
			m_ButtonBlockAutoPrint.setVisibility(View.INVISIBLE);
			m_ButtonBlockFetchOrder.setVisibility(View.INVISIBLE);
			// 启用本地服务器时关闭远程提交功能
			CommonUtils.setRemoteSubmitEnabled(false);
			m_ToggleButtonRemoteSubmit.setChecked(false);
			updatePaymentView(true);
			// Remote submit and its server IP row stay blocked for as long as local server mode is
			// on.
			m_ButtonBlockRemoteSubmit.setVisibility(View.VISIBLE);
			m_ButtonBlockServerIP.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ButtonBlockServerStrictMode.setVisibility(View.VISIBLE);
			m_ButtonBlockAutoPrint.setVisibility(View.VISIBLE);
			m_ButtonBlockRemoteSubmit.setVisibility(View.INVISIBLE);
			// The server IP row is unblocked only if remote submit is also on; otherwise it keeps
			// its current block state.
			if (CommonUtils.isRemoteSubmitEnabled())
			{
				m_ButtonBlockServerIP.setVisibility(View.INVISIBLE);
			}
			// Cloud order fetching needs local server mode, so it is stopped, stored as disabled
			// and its row blocked.
			CloudOrderManager.getInstance().stop();                           
			CommonUtils.setFetchOrderEnabled(false);
			m_ToggleButtonFetchOrder.setChecked(false);
			m_ButtonBlockFetchOrder.setVisibility(View.VISIBLE);
		}
	}
	
	private void showLoadingDialog()
	{
		// DialogManager shows and dismisses the shared loading dialog for both register and
		// unregister requests.
		DialogManager.show(m_DialogLoading);
	}
	
	private void hideLoadingDialog()
	{
		DialogManager.dismiss(m_DialogLoading);
	}
}

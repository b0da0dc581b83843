/*
 * Runs the settings screen: it sends each tap to a sub-settings screen and drives four flows,
 * which are the manual order sync, device unregistration, the app version check and the two-stage
 * resource package download. The download is a small state machine held in m_DownloadState.
 * requestResourceVersion asks the server for item and skin package info, BBDownloadManager reports
 * back through the IBBDownload callbacks, and a worker thread unzips each package. m_Handler then
 * chains the skin package after the item package before didCompleteDownload tidies up. Sync builds
 * a zip of unsynced orders on a worker thread and uploads it from the UI thread. m_IsUnzipping and
 * m_IsSendingHandlerMsg stop onResume from offering to resume a download that is already being
 * finished.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.ReBaseObj;
import com.selnetra.bean.RspAppVersion;
import com.selnetra.bean.RspObj;
import com.selnetra.bean.RspRscInfoObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.OrderInfoManager;
import com.selnetra.manager.PaymentMethodManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.manager.SurchargeManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.BBDownLoadCallback;
import com.selnetra.utils.BBDownloadManager;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.IBBDownload;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.SyncOperation;
import com.selnetra.utils.UIUtils;
import com.selnetra.utils.ZipUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, radio-group and download listener, so every button wired in initView
 * lands in onClick, and each BBDownLoadCallback is built around this activity so download events
 * reach the IBBDownload methods below.
 */
public class SettingActivity extends JDDDActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, IBBDownload {
	/**
	 * Marks a data-only item package, both in the download file name built by validateItemRscUrl
	 * and in the folder it unzips into. For example, pack.zip becomes data_pack.zip, and the
	 * folder for version 6 becomes data_6.
	 */
	private static final String DATA_ONLY_FILE_PREFIX = "data_";
	private Button m_BtnSync, m_ButtonBlockTaste, m_ToggleButtonTaste, m_ButtonRscUpdate;
	private TextView m_TextViewLastSyncTime, m_TextViewRscVer, m_TextViewProgress, m_TextViewBlockPrinterSetting;
	/**
	 * Full URL of the package m_DownloadManager is handling; it is the key given to addHandler,
	 * continueHandler, pauseHandler and deleteHandler, so it has to be set before any of those
	 * calls.
	 */
	private String m_AppVersion, m_DownloadPath;
	private InputMethodManager imm;
	private ProgressDialog m_SyncProgressDialog;
	private BBDownloadManager m_DownloadManager;
	private ProgressBar m_ProgressBarRscDownload;
	/**
	 * Holds DOWNLOAD_INIT, PREPARING, DOWNLOADING or PAUSED; written through updateDownloadState
	 * everywhere except the partial cancel in cancelDownload, and read by onClickDownloadButton to
	 * decide what the update button does.
	 */
	private int m_DownloadState;
	private Dialog m_DialogLoading;
	/**
	 * m_IsUnzipping is true while a worker thread unpacks a package; m_IsSendingHandlerMsg is true
	 * from posting a completion message to m_Handler until handleMessage has run. Either one makes
	 * checkContinueDownload skip its prompt.
	 */
	private boolean m_IsUnzipping = false, m_IsSendingHandlerMsg = false;
	/**
	 * Non-null while the resume prompt is on screen, so repeated onResume calls do not stack a
	 * second prompt.
	 */
	private AlertDialog m_ContinueDownloadDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		SlideManager.getInstance().stopService(SettingActivity.this);
		AutoSyncManager.getInstance().stopService(SettingActivity.this);
		
		initView();
		
		// The unregistering flag is set by requestUnregisterDevice before its request and cleared
		// only on a successful reply, so an attempt that never completed is retried as soon as
		// this screen opens.
		if (CommonUtils.isUnregistering()) {
			requestUnregisterDevice();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 is the one every settings sub-screen is started with in onClick; the
		// result code chooses which cached data to refresh, and any other result code refreshes
		// nothing.
		if (6 == requestCode) {
			switch (resultCode) {
				case 23:
				case 25:
				case 26:
					DishInfoManager.getInstance().reload();
					break;
				case 27:
					updateCurrencySymbol();
					break;
				case 31:
					updateLocalUpdateState();
					updateTasteBtnState();
					break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Offers to resume an unfinished package download each time the screen comes to the front;
		// the flags and the dialog field keep this from repeating while a download is being
		// finished.
		checkContinueDownload();
	}
	
	/**
	 * Pausing here stops the transfer while the screen is away; pauseDownload acts only in the
	 * DOWNLOADING state, and the user resumes with the button or the onResume prompt.
	 */
	@Override
	protected void onPause() {
		// 暂停下载
		pauseDownload();
		
		super.onPause();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		// 绑定点击事件
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_reset_settings).setOnClickListener(this);
		findViewById(R.id.btn_unregister).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);
		findViewById(R.id.btn_update_app).setOnClickListener(this);
		findViewById(R.id.btn_system_info).setOnClickListener(this);
		findViewById(R.id.btn_clear_orders).setOnClickListener(this);
		findViewById(R.id.btn_local_update).setOnClickListener(this);
		findViewById(R.id.btn_category_settings).setOnClickListener(this);
		findViewById(R.id.btn_item_settings).setOnClickListener(this);
		findViewById(R.id.btn_display_settings).setOnClickListener(this);
		findViewById(R.id.btn_function_settings).setOnClickListener(this);
		findViewById(R.id.btn_hot_sale_leaderboard).setOnClickListener(this);
		findViewById(R.id.btn_security_settings).setOnClickListener(this);
		findViewById(R.id.btn_currency_settings).setOnClickListener(this);
		
		// 资源下载进度条
		m_TextViewProgress = findViewById(R.id.tv_download_progress);
		m_ProgressBarRscDownload = findViewById(R.id.proBar_download);
		
		// 系统版本号
		m_TextViewRscVer = findViewById(R.id.tv_rsc_version);
		// Shown as V followed by the installed item package version, so version 12 reads V12.
		String rscVer = "V" + DownloadUtils.getCurrentItemRscVer();
		m_TextViewRscVer.setText(rscVer);
		
		// APP版本号
		m_AppVersion = CommonUtils.getVersionName();
		String appVersion = "V" + m_AppVersion;
		((TextView) findViewById(R.id.tv_app_version)).setText(appVersion);
		
		// 更新本地更新状态
		updateLocalUpdateState();
		
		// 推迟下载
		final ToggleButton tBtnDelay = findViewById(R.id.tBtn_image_delay_download);
		tBtnDelay.setChecked(CommonUtils.isDelayDownloadImageEnabled());
		// isPressed tells a user tap apart from setChecked, so the stored flag changes only on
		// user action and initView can run again after a reset without writing the value back.
		tBtnDelay.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// 只处理点击事件，不处理代码赋值
			if (tBtnDelay.isPressed()) {
				CommonUtils.setDelayDownloadImageEnabled(isChecked);
			}
		});
		
		// 同步进度对话框
		m_SyncProgressDialog = new ProgressDialog(this, 5);
		m_SyncProgressDialog.setCancelable(false);
		m_SyncProgressDialog.setCanceledOnTouchOutside(false);
		m_SyncProgressDialog
				.setMessage(getResources().getString(R.string.synchronizing));
		// 最近同步时间
		m_TextViewLastSyncTime = findViewById(R.id.tv_last_sync_time);
		m_BtnSync = findViewById(R.id.btn_sync);
		m_BtnSync.setOnClickListener(this);
		m_TextViewLastSyncTime.setText(CommonUtils.getSyncTime());
		
		// 封锁打印机设置
		m_TextViewBlockPrinterSetting = findViewById(R.id.tv_block_printer_setting);
		findViewById(R.id.btn_printer_settings).setOnClickListener(this);
		
		// 点击标题，回到页面最顶端
		final TextView tvSettingsTitle = findViewById(R.id.tv_setting_title);
		final ScrollView scrollViewSettings = findViewById(R.id.sv_setting);
		// Adds the over-scroll effect to the settings list; tapping the title scrolls it back to
		// the top.
		OverScrollDecoratorHelper.setUpOverScroll(scrollViewSettings);
		tvSettingsTitle.setOnClickListener(v -> scrollViewSettings.smoothScrollTo(0, 0));
		
		// 货币符号
		updateCurrencySymbol();
		
		// 口味独立选择
		findViewById(R.id.btn_taste_settings).setOnClickListener(this);
		m_ButtonBlockTaste = findViewById(R.id.btn_block_taste);
		m_ToggleButtonTaste = findViewById(R.id.tBtn_taste);
		updateTasteBtnState();
		// The taste toggle is a plain button whose background shows its state, and
		// CommonUtils.isTasteSelectable is the stored value it follows. Turning it on is refused
		// with a toast when the tag library has no tastes.
		m_ToggleButtonTaste.setOnClickListener(v -> {
			// Shown first, so every path except a successful enable leaves the block button
			// visible.
			m_ButtonBlockTaste.setVisibility(View.VISIBLE);
			if (CommonUtils.isTasteSelectable()) {
				m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
				CommonUtils.setTasteSelectable(false);
			} else {
				// 标签库没有口味的时候，无法设置独立选择口味
				if (DishInfoManager.getInstance().getTasteList().size() == 0) {
					UIUtils.showToast(SettingActivity.this, getResources().getString(R.string.no_kw));
				} else {
					m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_on);
					m_ButtonBlockTaste.setVisibility(View.INVISIBLE);
					CommonUtils.setTasteSelectable(true);
				}
			}
		});
		
		//加载对话框
		m_DialogLoading = UIUtils.createLoadingDialog(SettingActivity.this);
		
		//模式选择
		RadioGroup radioGroup = findViewById(R.id.rg_mode);
		radioGroup.setOnCheckedChangeListener(this);
		// Mode 0 shows the printer-block texts and forces browse mode. In mode 2 the group is
		// checked from the current mode and then from print mode, so print mode wins when both
		// hold. Because the listener is attached first, each check here fires onCheckedChanged,
		// which in mode 2 writes the current mode back.
		if(AppInfoManager.getInstance().getSystemMode() == 0) {// 无打印模式
			m_TextViewBlockPrinterSetting.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_block_printer_mode).setVisibility(View.VISIBLE);
			
			radioGroup.check(R.id.rdoBtn_browse_mode);
		}
		else if(AppInfoManager.getInstance().getSystemMode() == 2) {// 可打印模式
			if(AppInfoManager.getInstance().getCurrentSystemMode() == 0) {// 当前处于无打印模式
				radioGroup.check(R.id.rdoBtn_browse_mode);
			}
			
			if(CommonUtils.isPrintMode()) {// 打印模式
				radioGroup.check(R.id.rdoBtn_print_mode);
			}
		}
		
		//软键盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 资源更新
		m_ButtonRscUpdate = findViewById(R.id.btn_rsc_update);
		m_ButtonRscUpdate.setOnClickListener(this);
		
		// 下载设置
		m_DownloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
		// The download UI starts at rest; an unfinished download is offered later by
		// checkContinueDownload from onResume.
		updateDownloadState(DOWNLOAD_INIT);
		
		// 协议
		findViewById(R.id.btn_agreement).setOnClickListener(this);
		findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
	}
	
	// 更新口味按钮的状态
	private void updateTasteBtnState() {
		// Brings the toggle background and block button into line with the stored flag; called
		// from initView and after the taste screen returns.
		if (CommonUtils.isTasteSelectable()) {
			m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_on);
			m_ButtonBlockTaste.setVisibility(View.INVISIBLE);
		} else {
			m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
			m_ButtonBlockTaste.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on empty space hides the soft keyboard of whichever view holds focus; returning
		// true consumes every touch that reaches the activity.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		//防止重复快速点击
		if (!UIUtils.allowClick()) {
			return;
		}
		
		if (v.getId() == R.id.btn_back) {// 返回
			onBackPressed();
		}
		else if (v.getId() == R.id.btn_info) {// 官网
			Uri uri = Uri.parse(getString(R.string.backend_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if (v.getId() == R.id.btn_rsc_update) {// 资源更新
			onClickDownloadButton();
		}
		else if (v.getId() == R.id.btn_unregister) {// 清除设备
			// In test mode nothing is sent to the server: the cart is emptied and the app goes
			// back to the start page.
			if(AppInfoManager.getInstance().isTestMode()) {
				//清空购物车
				ShoppingCartManager.getInstance().reset();
				
				backToStartActivity();
			}
			else {
				// With unsynced orders the user chooses between unregistering anyway and syncing
				// first; without them a plain confirmation is shown.
				if (DBManager.getInstance().isNeedSync()) {
					AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
					builder.setMessage(getResources().getString(R.string.have_file_to_sync))
							.setPositiveButton(getResources().getString(R.string.clear_device),
									(dialog, which) -> requestUnregisterDevice())
							.setNegativeButton(getResources().getString(R.string.do_sync_data), (dialog, which) -> doSync());
					
					UIUtils.decorateAlertDialog(builder.show(), true);
				} else {
					// 清除设备对话框
					showClearDeviceDialog();
				}
			}
		}
		else if (v.getId() == R.id.btn_sync) {// 同步到服务器
			doSync();
		}
		else if (v.getId() == R.id.btn_update_app) {//APP更新
			requestAppVersion();
		}
		else if (v.getId() == R.id.btn_system_info) {//系统信息
			Intent intent = new Intent(SettingActivity.this, SettingSystemInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_local_update) {// 本地更新
			if(AppInfoManager.getInstance().isTestMode()) {
				UIUtils.showToast(SettingActivity.this, R.string.test_no_update);
			}
			else {
				Intent intent = new Intent(SettingActivity.this, SettingRscUpdateActivity.class);
				// The fromSettings extra goes with the intent, and the screen's result returns
				// through onActivityResult with request code 6.
				intent.putExtra("fromSettings", true);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
			}
		}
		else if (v.getId() == R.id.btn_clear_orders) {//清除历史菜单
			onClickClearOrderButton();
		}
		else if (v.getId() == R.id.btn_reset_settings) {//重置系统设置
			showResetSettingsDialog();
		}
		else if(v.getId() == R.id.btn_printer_settings) {// 打印设置
			Intent intent = new Intent(SettingActivity.this, SettingPrinterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_taste_settings) {// 口味设置
			Intent it = new Intent(SettingActivity.this, SettingTasteActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_category_settings) {// 大类设置
			Intent it = new Intent(SettingActivity.this, SettingCategoryActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_item_settings) {// 商品设置
			Intent it = new Intent(SettingActivity.this, SettingDishActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_display_settings) {// 显示设置
			Intent it = new Intent(SettingActivity.this, SettingDisplayActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_function_settings) {// 功能设置
			Intent it = new Intent(SettingActivity.this, SettingFunctionActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_hot_sale_leaderboard) {// 热销榜设置
			Intent it = new Intent(SettingActivity.this, SettingHotSaleLeaderboardActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_security_settings) {// 安防设置
			Intent it = new Intent(SettingActivity.this, SettingSecurityActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if(v.getId() == R.id.btn_currency_settings) {// 货币设置
			Intent it = new Intent(SettingActivity.this, SettingCurrencyActivity.class);
			startActivityForResult(it, 6);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_agreement) {// 使用协议
			Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
			intent.putExtra("url", getResources().getString(R.string.user_agreement_url));
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_privacy_policy) {// 隐私策略
			Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
			intent.putExtra("url", getResources().getString(R.string.privacy_policy_url));
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
	}
	
	// 点击下载相关按钮
	private void onClickDownloadButton() {
		// Test mode never downloads packages; the toast is the only effect.
		if(AppInfoManager.getInstance().isTestMode()) {
			UIUtils.showToast(SettingActivity.this, R.string.test_no_update);
			return;
		}
		
		// Without an SD card the button only shows a toast.
		if (CommonUtils.hasSDCard()) {
			switch (m_DownloadState) {
				// At rest, the button asks the server for a new version unless DownloadUtils still
				// records an unfinished download. In that case the download is resumed by setting
				// a new callback, continuing and re-adding the handler for m_DownloadPath, which
				// checkContinueDownload fills in before calling this method.
				case DOWNLOAD_INIT:// 初始化状态
					if (!DownloadUtils.isDownloadingFile()) {
						requestResourceVersion();
					} else {
						updateDownloadState(DOWNLOAD_PREPARING);
						m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(SettingActivity.this));
						m_DownloadManager.continueHandler(m_DownloadPath);
						m_DownloadManager.addHandler(m_DownloadPath);
					}
					break;
				case DOWNLOAD_DOWNLOADING:// 下载中
					Log.d("onClick", "下载暂停~~~~~~");
					pauseDownload();
					break;
				// Resuming sets the callback again before continueHandler, then moves straight to
				// DOWNLOADING instead of waiting for onDownloadStart.
				case DOWNLOAD_PAUSED:// 暂停
					Log.d("onClick", "下载继续~~~~~~");
					m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(SettingActivity.this));
					m_DownloadManager.continueHandler(m_DownloadPath);
					updateDownloadState(DOWNLOAD_DOWNLOADING);
					break;
			}
		} else {// 没有SD卡
			UIUtils.showToast(SettingActivity.this, R.string.no_sdcard);
		}
	}
	
	// 显示重置设置对话框
	private void showResetSettingsDialog() {
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
		builder.setMessage(getResources().getString(R.string.sure_reset));
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		// After the reset, initView runs again to redraw every label and toggle from the defaults;
		// it also rebinds the listeners and recreates the loading and sync dialogs.
		builder.setPositiveButton(getResources().getString(R.string.reset),
				(dialog, which) -> {
					// 恢复设置到默认值
					resetSystemSettings();
					
					//重新加载DishInfo
					DishInfoManager.getInstance().reload();
					
					//重置界面
					initView();
					
					//提示
					UIUtils.showToast(SettingActivity.this, getString(R.string.reset_success));
				});
		
		UIUtils.decorateAlertDialog(builder.show(), true);
	}
	
	// 显示清除设备对话框
	private void showClearDeviceDialog() {
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
		builder.setMessage(getResources().getString(R.string.sure_clear));
		builder.setPositiveButton(getResources().getString(R.string.clear_device),
				(dialog, which) -> requestUnregisterDevice());
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		
		UIUtils.decorateAlertDialog(builder.show(), true);
	}
	
	// 点击清除历史按钮
	private void onClickClearOrderButton() {
		// Test mode skips the sync warning because doSync refuses to sync in test mode.
		if(!AppInfoManager.getInstance().isTestMode() && DBManager.getInstance().isNeedSync()) {
			AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
			builder.setMessage(getResources().getString(R.string.have_file_to_sync1))
					.setPositiveButton(getResources().getString(R.string.clear_history),
							(dialog, which) -> preClearOrder())
					.setNegativeButton(getResources().getString(R.string.do_sync_data), (dialog, which) -> doSync());
			
			UIUtils.decorateAlertDialog(builder.show(), true);
		}
		else {
			showClearOrdersDialog();
		}
	}
	
	// 显示清除历史菜单对话框
	private void showClearOrdersDialog() {
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
		builder.setMessage(getResources().getString(R.string.sure_clear_history))
				.setPositiveButton(getResources().getString(R.string.confirm),
						(dialog, which) -> preClearOrder())
				.setNegativeButton(getResources().getString(R.string.cancel), null);
		
		UIUtils.decorateAlertDialog(builder.show(), true);
	}
	
	/**
	 * 清除历史记录前经检测是否需要密码确认
	 */
	private void preClearOrder() {
		// doClearOrder is passed to checkPassword as the action for the delete-history protection,
		// so both the order table and the sales ranking archive are cleared only through that
		// check.
		EasyOrder.getInstance().checkPassword(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER, this::doClearOrder);
	}
	
	// 执行清除历史菜单操作
	private void doClearOrder() {
		// 清除历史菜单
		DBManager.getInstance().clearOrders();
		// 删除热销榜存档
		FileUtils.deleteItemSalesCountList();
	}
	
	// 手动同步
	private void doSync() {
		// 体验模式不允许同步
		if(AppInfoManager.getInstance().isTestMode()) {
			UIUtils.showToast(SettingActivity.this, getResources().getString(R.string.can_no_sync));
		}
		else {
			// The dialog is shown and the sync button disabled on the UI thread before the worker
			// starts; onEndSync undoes both.
			onStartSync();
			new Thread(this::startSync).start();
		}
	}
	
	// 开始同步
	private void startSync() {
		// 获取未同步的订单
		List<JDDD_Order> orderList = DBManager.getInstance().getNonSyncOrderList(CommonUtils.isSyncAllEnabled());
		// Each dish name is replaced by its display name on these in-memory objects before they
		// are saved, so the upload files carry display names.
		for (JDDD_Order order : orderList) {
			for (JDDD_Dish dish : order.getDishList()) {
				dish.setName(dish.getDisplayName());
			}
		}
		
		// 无订单
		if (orderList.isEmpty()) {
			// Every early exit goes through onEndSync, which moves to the UI thread to show the
			// message and free the sync button.
			onEndSync(getString(R.string.no_new_data));
			return;
		}
		
		// 删除旧的同步文件
		if (!SyncOperation.delSyncFiles(ConstantsValue.DATA_CACHE_SAVE_PATH)) {
			onEndSync("Failed to delete files!");
			return;
		}
		
		// 保存订单
		String token = CommonUtils.getDeviceToken();
		String date = DateUtils.getNowTimeStr();
		// The order files are written for this device token and timestamp into
		// DATA_CACHE_SAVE_PATH, where the earlier sync files were just removed.
		if (!SyncOperation.saveOrderForSync(orderList, token, date)) {
			onEndSync("Failed to save orders.");
			return;
		}
		
		// 压缩订单
		ZipUtils zipUtils = new ZipUtils();
		String rootDir = ConstantsValue.DATA_CACHE_SAVE_PATH;
		String desPath = ConstantsValue.DATA_CACHE_SAVE_PATH + "sync_file.zip";
		// The filter keeps only names containing this device's token, order_ and .txt, so an
		// order_<token>_1.txt file is zipped while sync_file.zip itself is left out.
		boolean doZip = zipUtils.doZip(rootDir, desPath, false,
				(dir, filename) -> filename.contains(CommonUtils.getDeviceToken())
						&& filename.contains("order_")
						&& filename.contains(".txt"));
		
		// A failed zip ends the sync here; otherwise the upload starts on the UI thread, and the
		// sync dialog stays up until the upload's onFinish.
		if (!doZip) {
			onEndSync("Failed to zip orders.");
			return;
		}
		
		// 上传压缩订单
		runOnUiThread(() -> requestUploadSyncFile(desPath));
	}
	
	// 准备同步
	private void onStartSync() {
		m_SyncProgressDialog.show();
		m_BtnSync.setClickable(false);
	}
	
	// 结束同步
	private void onEndSync(String message) {
		// Callable from any thread; a null or empty message ends the sync without a toast, which
		// is how the upload's onFinish uses it.
		runOnUiThread(() -> {
			if(message != null && !message.isEmpty()) {
				UIUtils.showToast(SettingActivity.this, message);
			}
			
			if (m_SyncProgressDialog != null && m_SyncProgressDialog.isShowing()) {
				m_SyncProgressDialog.dismiss();
			}
			
			m_BtnSync.setClickable(true);
		});
	}
	
	// 清除设备
	private void requestUnregisterDevice() {
		// The server time and the device token are encrypted together by CipherUtils.encryptByRSA
		// and sent as one data parameter.
		final String TAG_MOTHOD = "requestClearDevice";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String deviceToken = CommonUtils.getDeviceToken();
		String time = DateUtils.getServerTime();
		String data = CipherUtils.encryptByRSA(time, deviceToken);
		params.put("data", data);
		
		// 清除设备
		String url = ConstantsValue.CLOUD_SERVER_URL + "CleanDeviceServlet";
		Log.d("TAG", "URL:" + url);
		// The flag is set before the request so that an attempt cut short is retried by onCreate;
		// only a reply with result 1 clears it.
		CommonUtils.startUnregister();
		showLoadingDialog();
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				Log.d(TAG_MOTHOD, "onStart");
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body stays null and a body that cannot be decoded becomes empty; in both
				// cases a null from parseResponseObj is handled as failure with a retry dialog.
				String result = null;
				
				if (responseBody == null) {
					result = null;
				} else {
					try {
						result = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.e(TAG_MOTHOD, e.toString());
						result = "";
					}
				}
				
				Log.e(TAG_MOTHOD, "Receives = " + result);
				
				RspObj rspObj = NetworkResponseParser.parseResponseObj(result,
						"CleanDeviceServlet");
				if (rspObj == null) {
					showUnregisterFailureDialog();
				} else {
					// Only result 1 is treated as success; any other result offers a retry through
					// showUnregisterFailureDialog.
					if (rspObj.getResult() == 1) {
						UIUtils.showToast(SettingActivity.this, R.string.clear_success);
						CommonUtils.endUnregister();
						
						// 清理设备文件
						new Thread(() -> {
							// 恢复设置到默认值
							resetSystemSettings();
							
							// 清空并重建文件夹
							DownloadUtils.clearDevice();
							
							// 重置数据
							EasyOrder.getInstance().resetData();
							
							runOnUiThread(() -> {
								// 关闭调试窗口
								EasyOrder.getInstance().dismissDebugWindow();
								
								// 初始化资源包相关
								FileUtils.initResource(SettingActivity.this);
								
								// 进入启动页面
								backToStartActivity();
							});
						}).start();
					} else {
						showUnregisterFailureDialog();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d(TAG_MOTHOD, "onFailure");
				UIUtils.showToast(SettingActivity.this, R.string.connection_failed);
				// A network failure also shows the retry dialog, whose confirm button calls this
				// method again.
				showUnregisterFailureDialog();
			}
			
			@Override
			public void onFinish() {
				Log.d(TAG_MOTHOD, "onFinish");
				super.onFinish();
				
				// onFinish runs after both success and failure, so the loading dialog and the
				// input lock are released either way.
				hideLoadingDialog();
			}
		});
	}
	
	private void backToStartActivity() {
		Intent it = new Intent(this, StartPageActivity.class);
		// 重置任务栈
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	// 显示清除设备失败对话框
	private void showUnregisterFailureDialog() {
		// Hides the loading dialog first, then offers a retry that calls requestUnregisterDevice
		// again.
		hideLoadingDialog();
		UIUtils.showConfirmDialog(SettingActivity.this,
				getResources().getString(R.string.prompt_unregister_failure),
				getResources().getString(R.string.prompt_retry_unregister),
				(dialog, which) -> requestUnregisterDevice());
	}
	
	// 请求资源版本
	private void requestResourceVersion() {
		// PREPARING disables the update button until the reply arrives; onSuccess resets to INIT
		// first and moves back to PREPARING only when the server offers a package.
		updateDownloadState(DOWNLOAD_PREPARING);
		
		final String TAG_MOTHOD = "requestResourceVersion";
		showLoadingDialog();
		AsyncHttpClient client = new AsyncHttpClient();
		
		// 超时30秒
		client.setTimeout(30 * 1000);
		
		String imgVer = DownloadUtils.getCurrentItemRscVer();
		String deviceToken = CommonUtils.getDeviceToken();
		String time = DateUtils.getServerTime();
		String skinVer = DownloadUtils.getCurrentSkinRscVer();
		// The current item version, device token, server time and current skin version are
		// encrypted together into the single data parameter.
		String data = CipherUtils.encryptByRSA(imgVer, deviceToken, time, skinVer);
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("data", data);
		String url = ConstantsValue.CLOUD_SERVER_URL  + "QueryRscInfoServlet";
		Log.d(TAG_MOTHOD, "URL:" + url);
		client.get(url, requestParams, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				Log.d(TAG_MOTHOD, "onStart");
				super.onStart();
			
				m_ButtonRscUpdate.setClickable(false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				updateDownloadState(DOWNLOAD_INIT);
				
				String result = null;
				
				if (responseBody == null) {
					result = null;
				}
				else {
					try {
						result = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.e(TAG_MOTHOD, e.toString());
						result = "";
					}
				}
				
				Log.e(TAG_MOTHOD, "Receives = " + result);
				
				RspRscInfoObj rspObj = NetworkResponseParser.parseRscInfoObj(result);
				if (rspObj == null) {
					UIUtils.showToast(SettingActivity.this, "Unknown errors!");
				}
				else {
					int flag = rspObj.getResult();
					// With result 1, image downloading is paused and the callback is registered
					// before anything starts; both package URLs are recorded so a later resume or
					// the skin step can find them.
					if (flag == 1) {
						// 停止图片下载
						ImageDownloadManager.getInstance().pauseDownload();
						
						m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(SettingActivity.this));
						updateDownloadState(DOWNLOAD_PREPARING);
						
						String itemRscVer = rspObj.getItemRscVer();
						// validateItemRscUrl may swap in the data-only file name when images are
						// downloaded later, and the recorded URL, and so the expected file name in
						// onDownloadSuccess, follows that choice.
						String itemRscUrl = validateItemRscUrl(rspObj.getItemRscUrl());
						DownloadUtils.saveDownloadingItemRscInfo(itemRscVer, itemRscUrl);
						
						String skinRscVer = rspObj.getSkinRscVer();
						String skinRscUrl = rspObj.getSkinRscUrl();
						DownloadUtils.saveDownloadingSkinRscInfo(skinRscVer, skinRscUrl);
						
						// Built from the server URL plus the package path and passed through
						// validateDownloadPath, so pause, continue and delete address this same
						// download.
						m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + itemRscUrl;
						m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
						
						DownloadUtils.downloadItemRsc(SettingActivity.this, itemRscVer, itemRscUrl,
								m_DownloadManager, m_Handler, false);
					}
					else {// 失败
						UIUtils.showToast(SettingActivity.this, getResources()
								.getString(R.string.prompt_access_denied) + rspObj.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d(TAG_MOTHOD, "onFailure");
				UIUtils.showToast(SettingActivity.this, R.string.net_exception);
				// A failed request returns the button to INIT so the user can try again.
				updateDownloadState(DOWNLOAD_INIT);
			}
			
			@Override
			public void onFinish() {
				Log.d(TAG_MOTHOD, "onFinish");
				super.onFinish();
				hideLoadingDialog();
			}
		});
	}
	
	// 提交更新订单数据
	private void requestUploadSyncFile(String filePath) {
		RequestParams params = new RequestParams();
		// The multipart upload carries the account, the device token, the current sync version and
		// the zip under the field fileName.
		params.put("account", CommonUtils.getAccount());
		params.put("device_token", CommonUtils.getDeviceToken());
		params.put("version", String.valueOf(CommonUtils.getSyncVersion()));
		File file = new File(filePath);
		try {
			// RequestParams.put with a File throws FileNotFoundException when the zip is missing,
			// which ends the sync here.
			params.put("fileName", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			onEndSync("Failed to find the files.");
			return;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL + "UploadCountZipServlet";
		final String TAG_MOTHOD = "requestUploadSyncFile";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = null;
				if (responseBody == null) {
					result = null;
				} else {
					try {
						result = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.e(TAG_MOTHOD, e.toString());
						result = "";
					}
				}
				
				Log.e(TAG_MOTHOD, "Receives = " + result);
				
				ReBaseObj rspObj = NetworkResponseParser.reBaseObjParse(result);
				if (rspObj == null) {
					UIUtils.showToast(SettingActivity.this, "Unknown errors!");
				} else {
					if (rspObj.flag == 1) {
						// 更新同步版本号
						CommonUtils.saveSyncVersion(CommonUtils.getSyncVersion() + 1);
						
						String syncTime = DateUtils.getTime();
						CommonUtils.saveSyncTime(syncTime);
						
						m_TextViewLastSyncTime.setText(syncTime);
						
						// 更新订单同步标识
						boolean isSyncAll = !CommonUtils.isSyncAllEnabled();
						DBManager.getInstance().updateOrdersAsSync(isSyncAll);
						
						// 禁用活动订单
						OrderInfoManager.disableActiveOrder();
						
						// 删除旧的同步文件
						if (!SyncOperation.delSyncFiles(ConstantsValue.DATA_CACHE_SAVE_PATH)) {
							// A failure to delete the old files only shows a toast; the orders
							// stay marked as synced.
							UIUtils.showToast(SettingActivity.this, "Failed to delete files!");
						}
						
						UIUtils.showToast(SettingActivity.this, R.string.tip_upload_succeeded);
					} else {
						UIUtils.showToast(SettingActivity.this, rspObj.message);
					}
				}
			}
			
			@Override
			public void onStart() {
				Log.d(TAG_MOTHOD, "onStart");
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d(TAG_MOTHOD, "onFailure");
				UIUtils.showToast(SettingActivity.this, R.string.net_exception);
			}
			
			@Override
			public void onFinish() {
				Log.d(TAG_MOTHOD, "onFinish");
				super.onFinish();
				// onFinish closes the sync dialog and frees the button after every outcome,
				// without an extra toast.
				onEndSync(null);
			}
		});
	}
	
	// APP更新
	private void requestAppVersion() {
		final String TAG_MOTHOD = "requestAppVersion";
		showLoadingDialog();
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL + "CheckVersionServlet";
		RequestParams requestParams = new RequestParams();
		String platform = getResources().getString(R.string.app_platform);
		// The server is asked about the platform named in the app's resources.
		requestParams.put("platform", platform);
		client.get(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = null;
				if (responseBody == null) {
					result = null;
				} else {
					try {
						result = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.e(TAG_MOTHOD, e.toString());
						result = "";
					}
				}
				
				Log.e(TAG_MOTHOD, "Receives = " + result);
				
				RspAppVersion versionObj = NetworkResponseParser.versionObjParse(result);
				// A null parse result shows nothing at all.
				if (versionObj != null) {
					if (versionObj.flag == 1) {
						// An update is offered whenever the server's version string differs from
						// the installed one, not only when it is newer. An empty installed version
						// always reports the app as up to date.
						if (!m_AppVersion.equals("") && !versionObj.version.equals(m_AppVersion)) {
							showAppUpdateDialog(versionObj);
						} else {
							UIUtils.showToast(SettingActivity.this, getString(R.string.already_last_ver));
						}
					} else {
						UIUtils.showToast(SettingActivity.this, versionObj.message);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIUtils.showToast(SettingActivity.this, R.string.net_exception);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only mode 2 lets the choice change the stored current mode. Print mode stores 2 and
		// hides the printer-block text, and any other choice stores 0 and shows it. In other modes
		// the selection changes nothing.
		if(group.getId() == R.id.rg_mode) {
			if(checkedId == R.id.rdoBtn_print_mode) {// 打印模式
				if(AppInfoManager.getInstance().getSystemMode() == 2) {// 可打印模式
					AppInfoManager.getInstance().setCurrentSystemMode(2);
					
					m_TextViewBlockPrinterSetting.setVisibility(View.INVISIBLE);
				}
			}
			else {// 无打印模式
				if(AppInfoManager.getInstance().getSystemMode() == 2) {// 可打印模式
					AppInfoManager.getInstance().setCurrentSystemMode(0);
					
					m_TextViewBlockPrinterSetting.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/** 商品资源包处理完成，检查是否需要下载皮肤包 **/
	private final static int DOWNLOAD_ITEM_RSC_DONE = 8001;
	/** 全部资源下载完成处理 **/
	private final static int DOWNLOAD_SUCCESS = 8002;
	/** 下载准备 **/
	private final static int DOWNLOAD_PREPARING = 1;
	/** 下载中 **/
	private final static int DOWNLOAD_DOWNLOADING = 2;
	/** 下载暂停 **/
	private final static int DOWNLOAD_PAUSED = 3;
	/** 下载初始化 **/
	private final static int DOWNLOAD_INIT = 0;
	// 资源包解压完成后的处理
	private final Handler m_Handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, because the Handler is built during field setup on that
			// thread's looper. DOWNLOAD_ITEM_RSC_DONE starts the skin package only when a skin
			// path is recorded, its version differs from the installed one and
			// shouldDownloadSkinRsc agrees; otherwise it finishes the update, as DOWNLOAD_SUCCESS
			// does.
			switch (msg.what) {
				case DOWNLOAD_ITEM_RSC_DONE: {// 商品资源包完成，需要时继续下载皮肤包
					String skinRscPath = DownloadUtils.getDownloadingSkinRscPath();
					String skinRscVer = DownloadUtils.getDownloadingSkinRscVer();
					if (!skinRscPath.equals("")
							&& !DownloadUtils.getCurrentSkinRscVer().equals(skinRscVer)
							&& DownloadUtils.shouldDownloadSkinRsc(SettingActivity.this, skinRscVer, skinRscPath)) {
						m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + skinRscPath;
						m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
						// No new callback is set here, so the one registered for the item package
						// also receives the skin package's events.
						m_DownloadManager.addHandler(m_DownloadPath);
						updateDownloadState(DOWNLOAD_PREPARING);
					} else {
						didCompleteDownload();
					}
					break;
				}
				case DOWNLOAD_SUCCESS:// 完成下载
					didCompleteDownload();
					break;
			}
			
			// Cleared after either message, so onResume may prompt again.
			m_IsSendingHandlerMsg = false;
			
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	
	@Override
	public void onDownloadSuccess(String downloadFilePath) {
		// The file name decides the branch. A name matching neither the recorded item file nor the
		// skin file is deleted and ignored. A matching file that fails isValidFile is deleted and
		// reported with a single retry-later button that cancels fully. Otherwise the matching
		// unzip routine runs.
		String downloadedFile = DownloadUtils.getFileName(downloadFilePath);
		String itemFile = DownloadUtils.getDownloadingItemFileName();
		String skinFile = DownloadUtils.getDownloadingSkinFileName();
		
		if (!downloadedFile.equals(itemFile) && !downloadedFile.equals(skinFile)) {
			Log.e("onDownloadSuccess", "Unknown downloaded file: " + downloadFilePath);
			FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + downloadedFile);
		}
		else if (!FileUtils.isValidFile(ConstantsValue.CACHE_SAVE_PATH + downloadedFile)) {
			showDownloadFailureDialog("", false);
			FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + downloadedFile);
		}
		else {
			updateDownloadState(DOWNLOAD_PREPARING);
			m_TextViewProgress.setText("");
			m_ProgressBarRscDownload.setProgress(100);
			
			if (downloadedFile.equals(itemFile)) {
				onDownloadItemRscSuccess(downloadedFile);
			} else {
				onDownloadSkinRscSuccess(downloadedFile);
			}
		}
	}
	
	@Override
	public void onDownloading(String downloadFilePath, long totalSize, long downloadedSize, long downloadSpeed) {
		// A total of zero or less is only logged, which also avoids dividing by zero.
		if(totalSize <= 0) {
			Log.e("onDownloading", "Total size <= 0");
		}
		else {
			// The multiply runs in long before the float cast; 512 of 2048 bytes gives 25.0, shown
			// as 25.0% with the bar at 25. Exactly 0 leaves the display untouched.
			float downloadPercent = (float) (downloadedSize * 100) / totalSize;
			if (downloadPercent != 0) {
				String progress = String.format(Locale.ENGLISH, "%.1f%%", downloadPercent);
				m_TextViewProgress.setText(progress);
				m_ProgressBarRscDownload.setProgress((int) downloadPercent);
			}
		}
	}
	
	@Override
	public void onDownloadFailure(String downloadFilePath, String error) {
		Log.e("onDownloadFailure", "onFailure:" + error);
		// The raw error text is shown only in debug mode; otherwise the dialog has no message.
		if(CommonUtils.isDebugModeEnabled()) {
			showDownloadFailureDialog(error, true);
		}
		else {
			showDownloadFailureDialog("", true);
		}
	}
	
	// 显示下载失败对话框
	private void showDownloadFailureDialog(String error, boolean showCancel) {
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
		// With showCancel, retry-later keeps the recorded download and cancel clears it; without
		// it, the only button clears everything.
		if(showCancel) {
			builder.setTitle(getString(R.string.load_failed))
					.setMessage(error)
					.setPositiveButton(getResources().getString(R.string.button_retry_later),
							(dialog, which) -> cancelDownload(false))
					.setNegativeButton(getResources().getString(R.string.button_cancel_download),
							(dialog, which) -> cancelDownload(true))
					.setCancelable(false);
		}
		else {
			builder.setTitle(getString(R.string.load_failed))
					.setMessage(error)
					.setPositiveButton(getResources().getString(R.string.button_retry_later),
							(dialog, which) -> cancelDownload(true))
					.setCancelable(false);
		}
		
		UIUtils.decorateAlertDialog(builder.show());
	}
	
	@Override
	public void onDownloadStart(String downloadFilePath, long totalSize) {
		// Repeated start events are ignored, so the views switch to the downloading look once per
		// transition.
		if(m_DownloadState != DOWNLOAD_DOWNLOADING) {
			Log.d("onDownloadStart", "onStart~~~~~~~~");
			updateDownloadState(DOWNLOAD_DOWNLOADING);
		}
	}
	
	@Override
	public void onDownloadFinish(String downloadFilePath) {
		Log.d("onDownloadFinish", "onFinish~~~~~~~~" + downloadFilePath);
	}
	
	// 商品资源包下载完成处理
	private void onDownloadItemRscSuccess(String fileName) {
		Log.d("downloadItemRscSuccess", "资源包下载完毕");
		
		// The progress text becomes the unzipping label, and PREPARING keeps the button disabled
		// until onFinish resets it.
		m_TextViewProgress.setText(R.string.unzipping);
		updateDownloadState(DOWNLOAD_PREPARING);
		
		// 解压zip资源文件
		final Dialog dialog = UIUtils.createLoadingDialog(SettingActivity.this, getString(R.string.unzipping));
		dialog.show();
		// Set before the thread starts, so onResume cannot offer a resume while unpacking.
		m_IsUnzipping = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取当前版本号和下载版本号
				String currentVersion = DownloadUtils.getCurrentItemRscVer();
				final String downloadingVersion = DownloadUtils.getDownloadingItemRscVer();
				
				// A downloading version equal to the installed one, or an empty one, skips
				// unpacking and goes straight to onSuccess, which still hands over to the skin
				// check.
				if(downloadingVersion.equals(currentVersion) || downloadingVersion.equals("")) {// 异常
					onSuccess();
				}
				else {
					// 清空目录
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + downloadingVersion);
					// Leftover folders for the new version, full and data-only, are removed before
					// unzipping into CACHE_SAVE_PATH.
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + DATA_ONLY_FILE_PREFIX + downloadingVersion);
					
					// 解压
					ZipUtils zipUtils = new ZipUtils();
					boolean success = zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName, ConstantsValue.CACHE_SAVE_PATH);
					
					// 解压失败
					if (!success) {
						onError(getString(R.string.unzip_fail));
						return;
					}
					
					// 只含数据的解压目录
					File file = new File(ConstantsValue.CACHE_SAVE_PATH, DATA_ONLY_FILE_PREFIX + DownloadUtils.getDownloadingItemRscVer());
					
					// 只数据包，需要处理为普通包
					if (file.exists()) {
						// 旧目录
						File oldDir = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getCurrentItemRscVer());
						// 新目录
						File newDir = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getDownloadingItemRscVer());
						// A data-only package unpacks into data_<new version>. With version 5
						// installed and 6 downloading, folder 5 is renamed to 6, each file in
						// data_6 replaces its namesake in 6, and data_6 is removed. A failed
						// rename or replace removes the data folder and reports an error before
						// the new version is saved.
						boolean isSuccess = FileUtils.renameFile(oldDir, newDir);
						if (isSuccess) {// 重命名文件夹成功
							File[] oldFiles = file.listFiles();
							if (oldFiles != null) {
								for (File oldFile : oldFiles) {
									boolean replaced = FileUtils.replaceFile(oldFile, new File(newDir, oldFile.getName()));
									if (!replaced) {
										FileUtils.delete(file);
										onError(String.format(getString(R.string.prompt_replace_file_failure), oldFile.getName()));
										return;
									}
								}
							}
							
							// 删除文件夹
							FileUtils.delete(file);
						} else {// 重命名文件夹失败
							FileUtils.delete(file);
							onError(String.format(getString(R.string.prompt_rename_file_failure), DownloadUtils.getCurrentItemRscVer()));
							return;
						}
						
					}
					
					// 删除旧文件夹
					if (!currentVersion.equals("")) {
						// For a full package this removes the old folder; after a data-only rename
						// that path no longer exists.
						FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentVersion);
					}
					
					// 保存商品设置版本号
					DownloadUtils.saveCurrentItemRscVer(downloadingVersion);
					
					// 处理标准包，增加下载图片列表
					if(AppInfoManager.isDelayDownloadImage()) {
						// With delayed images, the list from diffImageFilesFromVersion is queued
						// for later download; otherwise image downloading is stopped.
						ImageDownloadManager.getInstance().addDownloadImageFileList(
								DishInfoManager.diffImageFilesFromVersion(downloadingVersion));
					}
					else {
						ImageDownloadManager.getInstance().stopDownload();
					}
					
					// 清空购物车
					ShoppingCartManager.getInstance().reset();
					
					// 重新加载DishManager
					DishInfoManager.getInstance().reload();
					
					onSuccess();
				}
			}
			
			private void onSuccess() {
				// The UI is updated on the main thread. If the tag library has no tastes after the
				// update, independent taste selection is switched off and saved as off.
				runOnUiThread(() -> {
					// 更新所有界面文件夹
					EasyOrder.getInstance().updateItemRscDir();
					
					m_TextViewRscVer.setVisibility(View.VISIBLE);
					String version = "V" + DownloadUtils.getCurrentItemRscVer();
					m_TextViewRscVer.setText(version);
					// 如果标签库没有口味，重新设置口味独立选择
					if (DishInfoManager.getInstance().getTasteList().size() == 0) {
						m_ToggleButtonTaste.setBackgroundResource(R.drawable.btn_toggle_off);
						m_ButtonBlockTaste.setVisibility(View.VISIBLE);
						CommonUtils.setTasteSelectable(false);
					}
					// The flag is raised right after posting, still on the UI thread, so m_Handler
					// cannot handle the message before the flag is set.
					m_Handler.sendEmptyMessage(DOWNLOAD_ITEM_RSC_DONE);
					m_IsSendingHandlerMsg = true;
					UIUtils.showToast(SettingActivity.this, R.string.item_rsc_completed_download);
					onFinish();
				});
			}
			
			private void onError(String error) {
				runOnUiThread(() -> {
					Log.e("downloadItemRscSuccess", error);
					
					// 提示用户解压失败
					UIUtils.showConfirmDialog(SettingActivity.this, error);
					
					//删除zip文件
					FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
					
					// 清除下载信息
					DownloadUtils.clearDownloadingInfo();
					
					// onFinish is the last step after the error dialog and the clean-up, so the
					// button returns to INIT only after the record is gone.
					onFinish();
				});
			}
			
			private void onFinish() {
				// 重置下载信息
				DownloadUtils.saveDownloadingItemRscInfo("", "");
				// Only the item record is cleared here; the skin record has to survive for the
				// DOWNLOAD_ITEM_RSC_DONE check that is already posted.
				updateDownloadState(DOWNLOAD_INIT);
				dialog.dismiss();
				m_IsUnzipping = false;
			}
		}).start();
	}
	
	// 皮肤资源包下载完成处理
	private void onDownloadSkinRscSuccess(String fileName) {
		Log.d("downloadSkinRscSuccess", "皮肤包下载完毕");
		
		m_TextViewProgress.setText(R.string.unzipping);
		updateDownloadState(DOWNLOAD_PREPARING);
		// 解压zip资源文件
		final Dialog dialog = UIUtils.createLoadingDialog(SettingActivity.this, getString(R.string.unzipping));
		dialog.show();
		m_IsUnzipping = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取当前版本号和下载版本号
				String currentVersion = DownloadUtils.getCurrentSkinRscVer();
				final String downloadingVersion = DownloadUtils.getDownloadingSkinRscVer();
				
				// As for the item package, an unchanged or empty version skips unpacking but still
				// posts DOWNLOAD_SUCCESS.
				if(downloadingVersion.equals(currentVersion) || downloadingVersion.equals("")) {// 异常
					onSuccess();
				}
				else {
					// 清空目录
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + downloadingVersion);
					
					// 解压
					ZipUtils zipUtils = new ZipUtils();
					boolean success = zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName, ConstantsValue.CACHE_SAVE_PATH);
					
					// 解压失败
					if (!success) {
						onFailure();
						return;
					}
					
					// 删除旧文件夹
					if (!currentVersion.equals("")) {
						FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentVersion);
					}
					
					// 保存皮肤设置版本号
					DownloadUtils.saveCurrentSkinRscVer(downloadingVersion);
					
					// 更新皮肤设置
					EasyOrder.getInstance().updateSkinDir();
					
					// 更新安防代码
					AppInfoManager.updateSecurityCode();
					
					// 无轮播图，关闭轮播图开关
					if (!SlideManager.hasSlide()) {
						// If the new skin has no slides, the slide setting is switched off.
						CommonUtils.setSlideOn(false);
					}
					
					// 清空缓存
					LruCacheManager.getInstance().getCache(4).reuseClearCache();
					
					// 发送皮肤更新广播
					Intent intent = new Intent("event.skinRsc.updated");
					// Sent with the application-wide EasyOrder context, so any receiver registered
					// for that action hears about the new skin.
					LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
					
					onSuccess();
				}
			}
			
			private void onSuccess() {
				runOnUiThread(() -> {
					// DOWNLOAD_SUCCESS makes m_Handler call didCompleteDownload directly.
					m_Handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
					m_IsSendingHandlerMsg = true;
					UIUtils.showToast(SettingActivity.this, R.string.skin_rsc_completed_download);
					onFinish();
				});
			}
			
			// On failure only the zip file is deleted and the skin record is cleared in onFinish;
			// the installed skin version stays as it was.
			private void onFailure() {
				runOnUiThread(() -> {
					Log.e("downloadSkinRscSuccess", "解压失败~~~~~~~~~");
					
					//删除zip文件
					FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
					
					// 提示用户解压失败
					UIUtils.showConfirmDialog(SettingActivity.this, getString(R.string.unzip_fail));
					
					onFinish();
				});
			}
			
			private void onFinish() {
				//重置下载信息
				DownloadUtils.saveDownloadingSkinRscInfo("", "");
				// Returns the button to INIT and closes the unzip dialog on the UI thread,
				// whichever way the unpacking ended.
				updateDownloadState(DOWNLOAD_INIT);
				dialog.dismiss();
				m_IsUnzipping = false;
			}
		}).start();
	}
	
	// 更新下载状态
	private void updateDownloadState(int state) {
		// Each state sets only the views it needs. INIT resets the label, progress and version
		// text. PREPARING only disables the button and leaves its text as it was. DOWNLOADING
		// swaps the version label for progress. PAUSED relabels the button to continue.
		m_DownloadState = state;
		
		switch (state) {
			case DOWNLOAD_INIT:
				m_ButtonRscUpdate.setText(getString(R.string.update));
				m_TextViewProgress.setText("");
				m_ProgressBarRscDownload.setProgress(0);
				m_TextViewRscVer.setVisibility(View.VISIBLE);
				m_ButtonRscUpdate.setClickable(true);
				break;
			case DOWNLOAD_PREPARING:
				m_ButtonRscUpdate.setClickable(false);
				break;
			case DOWNLOAD_DOWNLOADING:
				m_ButtonRscUpdate.setClickable(true);
				m_TextViewProgress.setVisibility(View.VISIBLE);
				m_TextViewRscVer.setVisibility(View.GONE);
				m_ButtonRscUpdate.setText(getString(R.string.pause));
				break;
			case DOWNLOAD_PAUSED:
				m_ButtonRscUpdate.setClickable(true);
				m_ButtonRscUpdate.setText(getString(R.string.continue_download));
				break;
		}
	}
	
	// 显示更新APP对话框
	private void showAppUpdateDialog(RspAppVersion rspAppVersion) {
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
		// The positive button opens the server-supplied download_url in whatever app handles VIEW
		// for it.
		builder.setTitle(getResources().getString(R.string.check_new_version) + " V" +  rspAppVersion.version);
		builder.setMessage(rspAppVersion.version_des);
		builder.setNegativeButton(R.string.cancel,null);
		builder.setPositiveButton(R.string.update,(dialog, which) -> {
			Uri uri = Uri.parse(rspAppVersion.download_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		});
		
		UIUtils.decorateAlertDialog(builder.show());
	}
	
	// 更新本地更新状态
	private void updateLocalUpdateState() {
		TextView tv_local_update_state = findViewById(R.id.tv_local_update_state);
		// Shows off, the no-server-IP label or the configured IP, depending on the stored
		// settings.
		if(!CommonUtils.isLocalUpdateEnabled()) {
			tv_local_update_state.setText(getString(R.string.off));
		}
		else {
			String ip = CommonUtils.getFileServerIP();
			if(StrUtils.isEmptyStr(ip)) {
				tv_local_update_state.setText(getString(R.string.setting_no_server_ip));
			}
			else {
				tv_local_update_state.setText(ip);
			}
		}
	}
	
	// 更新货币符号
	private void updateCurrencySymbol() {
		TextView tvCurrencySymbol = findViewById(R.id.tv_currency_symbol);
		String currencySymbol = CommonUtils.getCurrencySymbol();
		// An empty symbol is shown as the no-currency label.
		tvCurrencySymbol.setText(currencySymbol.equals("") ? getString(R.string.no_currency_symbol) : currencySymbol);
	}
	
	@Override
	public void onBackPressed() {
		// Back is refused without an SD card, so the user stays on this screen.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(SettingActivity.this, R.string.no_sdcard);
			return;
		}
		
		// Result 6 is handed to the calling screen's onActivityResult.
		setResult(6);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	/**
	 * Called on the UI thread from the reset dialog and on a worker thread during unregistration.
	 * Empty maps and lists overwrite each stored setting. Payment methods and surcharges are
	 * deleted from the database, then their managers reload so their cached copies match.
	 */
	public void resetSystemSettings() {
		// 恢复设置到默认值
		CommonUtils.resetSystemSettings();
		
		// 菜单供应管理设置
		FileUtils.saveDishSupplyObjMap(new HashMap<>());
		
		// 口味选择
		DBManager.getInstance().resetDishTasteSelectable();
		
		// 大类设置
		FileUtils.saveCategorySettingObjMap(new HashMap<>());
		
		// 热销榜设置
		FileUtils.deleteItemSalesCountList();
		
		// 显示设置
		FileUtils.saveCategoryDisplaySettingObjMap(new HashMap<>());
		
		// 桌号设置
		FileUtils.saveDefaultTables(new ArrayList<>());
		
		// 搜索词
		FileUtils.saveDefaultSearchKeywords(new ArrayList<>());
		
		// 支付方式
		DBManager.getInstance().deleteAllPaymentMethod();
		PaymentMethodManager.getInstance().reload();	// 重新加载
		
		// 附加费
		DBManager.getInstance().deleteAllSurcharge();
		SurchargeManager.getInstance().reload();	// 重新加载
	}
	
	// 暂停下载
	private void pauseDownload() {
		// Only a running download is paused; in any other state the call does nothing, which is
		// what onPause relies on.
		if(m_DownloadState == DOWNLOAD_DOWNLOADING) {
			m_DownloadManager.pauseHandler(m_DownloadPath);
			updateDownloadState(DOWNLOAD_PAUSED);
		}
	}
	
	// 取消下载，isClearAll标识是否清空下载标识
	private void cancelDownload(boolean isClearAll) {
		// 1.删除下载缓存
		m_DownloadManager.deleteHandler(m_DownloadPath);
		
		// 2.重置下载标识
		if(isClearAll) {
			// A full cancel forgets the path, both recorded packages and the temp file, then
			// returns to INIT.
			m_DownloadPath = "";
			// ———重置皮肤包下载标识
			DownloadUtils.saveDownloadingSkinRscInfo("", "");
			
			// ———重置商品包下载标识
			DownloadUtils.saveDownloadingItemRscInfo("", "");
			
			// ———删除临时下载文件
			DownloadUtils.deleteTempDownloadFile();
			
			// 3.重置下载状态
			updateDownloadState(DOWNLOAD_INIT);
		}
		else {
			// A partial cancel keeps the recorded download. The button shows the continue label
			// from PAUSED, but the state is INIT, so the next tap takes the INIT branch and
			// resumes the recorded download while isDownloadingFile is true.
			updateDownloadState(DOWNLOAD_PAUSED);
			m_DownloadState = DOWNLOAD_INIT;
		}
	}
	
	// 完成下载处理
	private void didCompleteDownload() {
		// With the local file server on, the new resources are packaged first and cleaned up
		// afterwards. Otherwise clean-up happens now, and image downloading and the debug window
		// start again.
		if(CommonUtils.isLocalFileServerEnabled()) {// 开启本地更新
			packageResource();
		}
		else {// 关闭本地更新
			// 清理下载相关文件/状态
			clearUpAfterUpdate();
			
			// 开启图片自动下载
			ImageDownloadManager.getInstance().startDownload();
			
			// 更新DebugWindow
			EasyOrder.getInstance().showDebugWindow();
		}
	}
	
	// 清理下载相关文件/状态
	private void clearUpAfterUpdate() {
		// 清理下载相关文件
		FileUtils.clearUpAfterUpdate();
		
		// 清空皮肤包下载标识
		DownloadUtils.saveDownloadingSkinRscInfo("", "");
		
		// 清空商品包下载标识
		DownloadUtils.saveDownloadingItemRscInfo("", "");
		
		// 重置下载状态
		updateDownloadState(DOWNLOAD_INIT);
	}
	
	// 打包数据
	private void packageResource() {
		final Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.prompt_packaging_files));
		dialog.show();
		
		new Thread(() -> {
			// 打包
			boolean isSuccess = FileUtils.packageResource();
			
			runOnUiThread(() -> {
				dialog.dismiss();
				
				if(!isSuccess) {
					// A failed package turns the local file server off and stops the server unless
					// isLocalServerEnabled is true; clean-up runs in both cases.
					CommonUtils.setLocalFileServerEnabled(false);
					if (!CommonUtils.isLocalServerEnabled()) {
						ServerManager.getInstance().stopServer();
					}
				}
				
				// 清理下载相关文件/状态
				clearUpAfterUpdate();
			});
		}).start();
	}
	
	// 是否继续下载
	private void checkContinueDownload() {
		// Skips the prompt while a package is being unpacked or a completion message is pending.
		if (m_IsUnzipping || m_IsSendingHandlerMsg) {// 正在解压或者已经发送完成下载消息，则不需要弹窗提示
			return;
		}
		
		// Prompts only when no prompt is up, a download is recorded and nothing is active here. It
		// fills m_DownloadPath from the record so both buttons act on that download.
		if (m_ContinueDownloadDialog == null && DownloadUtils.isDownloadingFile()
				&& m_DownloadState == DOWNLOAD_INIT) {
			m_DownloadPath = DownloadUtils.getDownloadingRscPath();
			String msg = getString(R.string.has_uncompleted_download);
			AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingActivity.this);
			builder.setMessage(msg)
					.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
						cancelDownload(true);
						dismissContinueDownloadDialog();
					})
					.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
						onClickDownloadButton();
						dismissContinueDownloadDialog();
					})
					.setCancelable(false);
			
			m_ContinueDownloadDialog = builder.show();
			UIUtils.decorateAlertDialog(m_ContinueDownloadDialog);
		}
	}
	
	// 解除继续下载对话框
	private void dismissContinueDownloadDialog() {
		DialogManager.dismiss(m_ContinueDownloadDialog);
		
		m_ContinueDownloadDialog = null;
	}
	
	// 显示加载对话框
	private void showLoadingDialog() {
		// Input is disabled while the loading dialog shows; each request's onFinish undoes this
		// through hideLoadingDialog.
		UIUtils.setUserInteractionEnabled(SettingActivity.this, false);
		DialogManager.show(m_DialogLoading);
	}
	
	// 隐藏加载对话框
	private void hideLoadingDialog() {
		UIUtils.setUserInteractionEnabled(SettingActivity.this, true);
		DialogManager.dismiss(m_DialogLoading);
	}
	
	// 检测itemrscurl，若需要推迟下载图片，设置对应的url
	private String validateItemRscUrl(String itemRscUrl) {
		// 推迟下载图片，需要下载只有数据的资源包
		if(AppInfoManager.isDelayDownloadImage()) {
			String file = FileUtils.getFileName(itemRscUrl);
			// url是标准包
			if(!file.startsWith(DATA_ONLY_FILE_PREFIX)) {
				itemRscUrl = itemRscUrl.replace(file, DATA_ONLY_FILE_PREFIX + file);
			}
		}
		
		return itemRscUrl;
	}
}

/*
 * Android Application singleton that starts app-wide services at launch, tracks the foreground
 * activity through lifecycle callbacks and shows modal dialogs on it. Local broadcasts for new
 * orders and over-limit quantities go to an inner receiver, which shares one alert slot with the
 * lifecycle callbacks so only one such alert is open at a time. update() refreshes the item and
 * skin resource directories before loading category data from the item directory. Device
 * registration runs requestUpdateDeviceToken, then recordAppStart; that call's server reply sets
 * the system mode and passwords or the forbidden flag, and a forbidden state reopens a retry
 * dialog.
 */
package com.selnetra.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.bean.RO_CategoryGroupInfo;
import com.selnetra.bean.RspObj;
import com.selnetra.bean.RspStartAppObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.db.DBManager;
import com.selnetra.http.request.CloudOrderManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.manager.SoundManager;
import com.selnetra.ui.dialog.DebugMessageWindow;
import com.selnetra.ui.dialog.SelectMenuDialog;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own lifecycle callback in onCreate; static getInstance() returns null until
 * onCreate has run.
 */
public class EasyOrder extends Application implements ActivityLifecycleCallbacks
{	
	//Private Static Data
	private static EasyOrder mInstance = null;
	/**
	 * Weak so the Application does not keep a finished activity alive. It is replaced only when a
	 * different activity starts. Several methods below call get() on it without checking the
	 * reference itself, so they require that some activity has already started.
	 */
	private static WeakReference <Activity> m_CurrentActivityReference = null;

	//Public Data
	public List <RO_CategoryGroupInfo> m_CategoryGroupInfoArray = null;
	public int m_MgOrder = 0;

	//Private Data
	private String m_ItemRscDir = "";
	/**
	 * Stays empty until updateSkinDir finds a skin version, so getSkinDir can return "".
	 */
	private String m_SkinRscDir = "";

	private DebugMessageWindow m_DebugMessageWindow = null;
	/**
	 * Set only by enableDebugWindow; once true, each switch to a new activity calls
	 * showDebugWindow again.
	 */
	private boolean m_DebugWindowEnabled = false;

	/**
	 * Single slot for the new-order and max-quantity alerts. While it is non-null, both receivers
	 * ignore further broadcasts. Only dismissDialog or the destruction of the tracked activity
	 * empties it.
	 */
	private AlertDialog m_AlertDialog = null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Assigned first because registerBroadcastReceiver below passes getInstance() as the
		// context.
		mInstance = this;
		
		m_ItemRscDir = ConstantsValue.CACHE_DIR_PATH;
		m_SkinRscDir = "";
		m_DebugMessageWindow = null;
		m_DebugWindowEnabled = false;
		
		//获取当前的 Activity
		registerActivityLifecycleCallbacks(this);
		// 判断是否可以成功初始化加密偏好设置
		if(!CipherUtils.initEncryptedPreferences(this))System.exit(0);
		// 判断是否强制强制启动后选择菜单
		boolean forceSelectMenu = CommonUtils.isAppStartForceSelectMenuEnabled();
		// The flag is copied into AppInfoManager once at startup; later changes to the setting are
		// not picked up here.
		AppInfoManager.getInstance().setForceSelectMenu(forceSelectMenu);
		// 注册广播监听
		registerBroadcastReceiver();
		// 判断是否本地开启了服务
		if(CommonUtils.isLocalServerEnabled() || CommonUtils.isLocalFileServerEnabled()) ServerManager.getInstance().startServer();
		// 判断是否云端管理器自动取单
		if(CommonUtils.isFetchOrderEnabled()) CloudOrderManager.getInstance().start();
		// 判断开启视频是否有效
		if(CommonUtils.isVideoPlaybackEnabled() && CommonUtils.isAccountExpired())
			CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
	}
	
	public static EasyOrder getInstance() 
	{
		return mInstance;
	}
	
	/**
	 * Returns the directories to their startup defaults and drops the parsed category data, then
	 * resets the database, app info and shopping cart managers.
	 */
	public void resetData()
	{
		m_ItemRscDir = ConstantsValue.CACHE_DIR_PATH;
		m_SkinRscDir = "";
		
		if(m_CategoryGroupInfoArray != null)
		{
			m_CategoryGroupInfoArray.clear();  // 菜单Item 分类
			// Nulled as well as cleared because initData only parses again when the list is null.
			m_CategoryGroupInfoArray = null;
		}
		m_MgOrder = 0;

		DBManager.getInstance().reset();
		AppInfoManager.getInstance().reset();
		ShoppingCartManager.getInstance().reset(); // 重置ShoppingCart
	}
	
	// 更新皮肤文件目录
	public void updateSkinDir()
	{
		// In test mode the skin directory keeps whatever value it has.
		if(AppInfoManager.getInstance().isTestMode())return;

		String unzipDir = DownloadUtils.getCurrentSkinRscVer(); // 获取皮肤资源版本
		// An empty version string leaves the previous skin directory in place.
		if(!unzipDir.equals(""))
			m_SkinRscDir = ConstantsValue.CACHE_SAVE_PATH + unzipDir + "/";
	}
	// 获取皮肤目录
	public String getSkinDir()
	{
		return m_SkinRscDir;
	}
	// 更新FileInfo 文件目录
	public void updateItemRscDir()
	{
		if(AppInfoManager.getInstance().isTestMode())return;
		// String.split drops trailing empty strings, so for CACHE_SAVE_PATH + "v2/" the last
		// element is "v2", the version folder now in use.
		String[] splitArr = m_ItemRscDir.split("/"); // 字符串分割
		String curFileDir = splitArr[splitArr.length - 1];
		String latestFileDir = DownloadUtils.getCurrentItemRscVer(); // 获取资源版本号

		// A new version such as "v3" moves the directory to CACHE_SAVE_PATH + "v3/" and reloads
		// dish data. An equal or empty version leaves everything as it is.
		if(!latestFileDir.equals(""))
			if(!curFileDir.equals(latestFileDir))
			{
				m_ItemRscDir = ConstantsValue.CACHE_SAVE_PATH + latestFileDir + "/";

				// 重新更新菜单数据
				DishInfoManager.getInstance().reload();
			}
	}
	// 尚未加载时读取菜单分类数据
	public void initData(Context context)
	{
		// The category list is parsed only once; call resetData to force a fresh parse from the
		// current item directory.
		if(EasyOrder.getInstance().m_CategoryGroupInfoArray == null)
		{
			Log.d("TAG", EasyOrder.getInstance().getItemRscDir() + "CYMGSObj.txt");
			EasyOrder.getInstance().m_CategoryGroupInfoArray = FileUtils.parseCategoryGroupInfo("local",context,  EasyOrder.getInstance().getItemRscDir() + "CYMGSObj.txt");
		}
	}
	
	/**
	 * The item directory must be updated before initData, so that a first-time parse reads from
	 * the newest version folder.
	 */
	public void update(Context context) 
	{
		updateItemRscDir();
		updateSkinDir();
		initData(context);
	}
	
	public String getItemRscDir() 
	{
		return m_ItemRscDir;
	}
	// 注册本地广播接收器
	private void registerBroadcastReceiver() 
	{
		// Only these two actions reach MyBroadcastReceiver. Because it uses LocalBroadcastManager,
		// only senders inside this process can deliver them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("event.network.newOrder");
		intentFilter.addAction("event.exceed.maxQuantity");

		MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(getInstance()).registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	
	@Override
	public void onActivityStarted(Activity activity) 
	{
		//对象为空或者当前的对象发生了变化
		if(m_CurrentActivityReference == null || activity != m_CurrentActivityReference.get())
		{
			dismissDialog();	//关闭当前的弹窗
			m_CurrentActivityReference = new WeakReference<>(activity); //获取当前的Activity
            //判断是否是常显DebugWindow
			if(m_DebugWindowEnabled) showDebugWindow(); 
		}
		
	}
	
	@Override
	public void onActivityResumed(Activity activity)
	{
		// 恢复 SlideManager 和自动同步服务
		SlideManager.getInstance().resumeService(activity);
		// Both services are resumed with whichever activity has just resumed, on every resume.
		AutoSyncManager.getInstance().resumeService(activity);
	}
	
	@Override
	public void onActivityPaused(Activity activity) { }
	
	@Override
	public void onActivityStopped(Activity activity) { }
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	
	@Override
	public void onActivityDestroyed(Activity activity) 
	{
		// Only the tracked activity counts. Clearing the slot here lets a later broadcast show a
		// new alert on the next activity.
		if(m_CurrentActivityReference != null && m_CurrentActivityReference.get() == activity) //销毁的是当前的Activity
		{
			if(m_AlertDialog != null) //关闭弹窗
			{
				m_AlertDialog.dismiss();
				m_AlertDialog = null;
				SoundManager.stopNotificationSound(); // 关闭警报
			}
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver 
	{
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Guards the equals calls below against a broadcast sent without an action.
			if(intent.getAction()==null)return;
			if (intent.getAction().equals("event.network.newOrder"))
				didReceiveNewOrder();
			if (intent.getAction().equals("event.exceed.maxQuantity")) 
				didExceedMaxQuantity();
			
		}
		
		private void didReceiveNewOrder() 
		{
			// While an alert is open, the sound is not replayed and no second dialog is stacked.
			if(m_AlertDialog != null) return;
			
			SoundManager.playNotificationSound();	
			// The sound plays even when the lock-screen option is off; only the dialog depends on
			// that setting.
			if(!CommonUtils.isLockScreenForNewOrdersEnabled())return;
			
			String title = getResources().getString(R.string.prompt_new_order);
			

			// With no live activity the method returns without a dialog, so nothing here stops the
			// sound that has just started.
			if (m_CurrentActivityReference == null) return;
			Activity activity = m_CurrentActivityReference.get();

			if (activity == null) {
				Log.e("didReceiveNewOrder", "Null active activity!");
				return;
			}
			
			// Not cancelable, so the confirm button is the only way out, and it goes through
			// dismissDialog, which also stops the sound.
			m_AlertDialog = UIUtils.createAlertDialogBuilder(activity)
					.setTitle(title)
					.setPositiveButton(
					        getResources().getString(R.string.confirm),
					        (dialog, which) -> dismissDialog())
					.setCancelable(false)
					.create();
		
			
			m_AlertDialog.show();
			UIUtils.decorateAlertDialog(m_AlertDialog);
			Log.e("didReceiveNewOrder", "Show the dialog.");
			
		}
		
		/**
		 * Same dialog flow as a new order, but with no sound and no dependence on the lock-screen
		 * setting.
		 */
		private void didExceedMaxQuantity() 
		{
			if(m_AlertDialog != null) return;
			
			String title = getResources().getString(R.string.prompt_exceed_max_quantity);
			

			if (m_CurrentActivityReference == null) return;
			Activity activity = m_CurrentActivityReference.get();
			if (activity == null) {
				Log.e("didExceedMaxQuantity", "Null active activity!");
				return;
			}
			
			m_AlertDialog = UIUtils.createAlertDialogBuilder(activity)
					.setTitle(title)
					.setPositiveButton(
					        getResources().getString(R.string.confirm),
					        (dialog, which) -> dismissDialog())
					.setCancelable(false)
					.create();

			m_AlertDialog.show();
			
			
			UIUtils.decorateAlertDialog(m_AlertDialog);
		}
	} 
	
	// 关闭提醒弹窗
	private void dismissDialog() 
	{
		// Repeated calls do nothing once the slot is empty.
		if(m_AlertDialog == null)return;
		
		m_AlertDialog.dismiss();
		m_AlertDialog = null;
		
		SoundManager.stopNotificationSound(); // 关闭警报
	}

	// 更新设备的Token
	public void requestUpdateDeviceToken() 
	{
		// Three cases. With no stored token, the new one is saved and the start is recorded. With
		// an unchanged token, the start is simply recorded. With a different token, the server is
		// asked to move the account from the old token to the new one first.
		if(!DownloadUtils.isAccountActive()) return; // 判断账户是否有效
		
		String oldDeviceToken = CommonUtils.getStoredDeviceToken(); // 获取本地保存的Token
		String newDeviceToken = CommonUtils.generateDeviceToken(); // 生成新的Token
		
		if(StrUtils.isEmptyStr(oldDeviceToken)) // 如果为空
		{
			CommonUtils.saveStoredDeviceToken(newDeviceToken); // 进行保存
			recordAppStart(newDeviceToken);
			return;
		}
		if(newDeviceToken.equals(oldDeviceToken)) // Token 是否相同
		{
			recordAppStart(newDeviceToken);
			return;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		String oldAccount = CommonUtils.getAccount();
		// Server time, new token, account and old token are encrypted together and sent as the
		// single "data" query parameter of a GET.
		String varifyCode = CipherUtils.encryptByRSA(DateUtils.getServerTime(), newDeviceToken, oldAccount, oldDeviceToken);
		params.put("data", varifyCode);
		
		String url = ConstantsValue.CLOUD_SERVER_URL + "UpdateDeviceTokenServlet";
		Log.d("updateDeviceToken", url);
		
		client.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
			{
				String response;
				if (responseBody == null) // 判断是否为空
				{
					response = null;
				}
				else
				{
					try 
					{
						// Decoded with the charset configured on this response handler.
						response = new String(responseBody, getCharset());
					} 
					catch (Exception e)
					{
						Log.e("onResponseError", e.toString());
						// A body that cannot be decoded becomes "" while a missing body stays
						// null; both go to the parser, and a null result ends the callback.
						response = "";
					}
				}
				
				Log.e("Response", "Receives = " + response);
				RspObj rsp = NetworkResponseParser.parseResponseObj(response, "UpdateDeviceTokenServlet");
				if(rsp == null) // 判断是否收到数据
				{
					Log.e( "onResponseError", "Null object." );
					return;
				}
				
				// Only result 1 replaces the stored token. Any other result keeps the old one, so
				// the next call tries the update again.
				if(rsp.getResult() == 1) // 判断上传是否成功
				{
					CommonUtils.saveStoredDeviceToken(newDeviceToken);
					recordAppStart(newDeviceToken);
				}
				else
				{
					Log.e( "onResponseError", "The requestUpdateDeviceToken was failed." );
					return;
				} 
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e)
			{
				Log.d("onFailure", "requestUpdateDeviceToken");
			}
			
			@Override
			public void onStart()
			{ 
				Log.d("onStart", "requestUpdateDeviceToken");
				super.onStart();
			}
			
			@Override
			public void onFinish() 
			{
				Log.d("onFinish", "requestUpdateDeviceToken");
				super.onFinish();
			}
		});
	}
	
	/**
	 * The start is only reported while a live activity exists, because the response handling needs
	 * it to re-enable input and show the forbidden dialog.
	 */
	private void recordAppStart(String deviceToken)
	{
		Activity activity = m_CurrentActivityReference.get();

		if (activity == null) 
		{
			Log.e("recordAppStart", "Null active activity!");
			return;
		}
		
		// A device already marked forbidden has its input blocked until this request finishes;
		// onFinish turns input back on whatever the outcome.
		if(CommonUtils.isSystemForbidden()) 
			UIUtils.setUserInteractionEnabled(activity, false);
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		String account = CommonUtils.getAccount();
		// The field order here (account, server time, token) differs from the token-update
		// payload.
		String verifyCode = CipherUtils.encryptByRSA(account, DateUtils.getServerTime(), deviceToken);
		params.put("data", verifyCode);
		params.put("os_ver", Build.VERSION.RELEASE);
		params.put("app_ver", CommonUtils.getVersionName());
		
		String url = ConstantsValue.CLOUD_SERVER_URL + "StartAppServlet";
		Log.d("StartAppServlet", url);
		
		client.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
			{  
				Log.e("onSuccess", "StartAppServlet");	
				String response;
				if (responseBody == null)
				{
					response = null;
				}
				else
				{
					try 
					{
						response = new String(responseBody, getCharset());
					} 
					catch (Exception e) 
					{
						Log.e("onResponseError", e.toString());
						response = "";
					}
				}
				
				// 响应中含有密码, 只记录长度
				Log.e("Response", "Receives " + (response == null ? 0 : response.length()) + " chars");
				RspStartAppObj rsp = NetworkResponseParser.parseRspStartAppObj(response);
				if(rsp == null) 
				{
					Log.e( "onResponseError", "Null object." );
					return;
				}
				
				// On 200 the forbidden flag is cleared and the server's mode is stored. If the
				// server reports mode 0 while the current mode is 2, the current mode drops to 0.
				// Codes other than 200 and 403 leave the stored flag as it was.
				if(rsp.getResult() == 200)
				{
					CommonUtils.setSystemForbidden(false);
					AppInfoManager.getInstance().setSystemMode(rsp.getMode());
					if(rsp.getMode() == 0 && AppInfoManager.getInstance().getCurrentSystemMode() == 2)
					AppInfoManager.getInstance().setCurrentSystemMode(0);
					AppInfoManager.getInstance().setSecurityCode(rsp.getScyPassword());
					AppInfoManager.getInstance().setAdminPassword(rsp.getAdminPassword());
				}
				else if(rsp.getResult() == 403)
				{
					CommonUtils.setSystemForbidden(true);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e)
			{
				Log.d("onFailure", "StartAppServlet");
			}
			
			@Override
			public void onStart()
			{ 
				Log.d("onStart", "StartAppServlet");
				super.onStart();
			}
			
			@Override
			public void onFinish()
			{
				Log.d("onFinish", "StartAppServlet");
				super.onFinish();
				
				// Runs after success and after failure. On failure the stored flag may still come
				// from an earlier launch, so a previously forbidden device sees the dialog again.
				UIUtils.setUserInteractionEnabled(activity, true);
				if(CommonUtils.isSystemForbidden()) 
					showSystemForbiddenDialog();
			}
		});
	}
	
	/**
	 * Confirming calls recordAppStart again, so the user stays in this request-and-dialog loop
	 * until the server stops returning 403.
	 */
	private void showSystemForbiddenDialog() 
	{
		Activity activity = m_CurrentActivityReference.get();
		if (activity == null) 
		{
			Log.e("showSystemForbidden", "Null active activity!");
			return;
		}

		String msg = getResources().getString(R.string.prompt_system_forbidden); // 获取禁用的提示
		String deviceToken = CommonUtils.getDeviceToken(); // 获取设备的标识号
		// The resource text is used as a format string, with the device token as its argument.
		AlertDialog dialog = UIUtils.createAlertDialogBuilder(activity)
				.setTitle(String.format(msg, deviceToken))
			    .setPositiveButton(
			    			getResources().getString(R.string.confirm),
			    			(di, which) -> recordAppStart(deviceToken))
				.setCancelable(false)
				.create();

		dialog.show();
		UIUtils.decorateAlertDialog(dialog);
	}
	
	// 判断是否跳过密码
	public void checkPassword(CommonUtils.PW_PROTECTION type, Runnable okRunnable) 
	{
		// Exempt types run the success callback at once; a null callback is allowed on both paths.
		if(AppInfoManager.ignorePasswordCheck(type))
		{
            if(okRunnable != null) okRunnable.run();
			return;
		}
		
		// The expected password is read before the dialog opens and compared by exact string
		// equality.
		String password = AppInfoManager.getPassword(type);
		showInputPasswordDialog(okRunnable, password);
	}
	
	private void showInputPasswordDialog(Runnable okRunnable, final String password) 
	{
		Activity activity = m_CurrentActivityReference.get();
		if (activity == null) 
		{
			Log.e("showInputPasswordDialog", "Null active activity!");
			return;
		}
		
		View view = View.inflate(activity, R.layout.dialog_input_password, null);
		// 监听 edtText 添加接收广播事件
		final EditText edtText_input = view.findViewById(R.id.edtText_input);
		edtText_input.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// While SlideManager is working, each keystroke is broadcast as a touch, so
				// listeners for that action treat typing as user activity.
				if(SlideManager.getInstance().isWorked()) 
				{
					Intent event = new Intent("event.action.touch");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(event);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// Clears any text; setText also fires the watcher above.
		edtText_input.setText("");
		AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(activity);
		builder.setMessage(R.string.input_pwd);
		builder.setView(view);
		builder.setCancelable(false);
		
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> hideKeyboard(edtText_input));
		
		builder.setPositiveButton(R.string.confirm, (dialog, which) -> 
		{
			hideKeyboard(edtText_input);
			String inputStr = edtText_input.getText().toString();
			// A wrong entry only shows a toast, and the button still closes the dialog, so the
			// caller must call checkPassword again to retry.
			if (inputStr.equals(password))
			{
				if (okRunnable != null) okRunnable.run();
			} 
			else 
				UIUtils.showToast(activity, R.string.input_pwd_again);
		});
		
		UIUtils.decorateAlertDialog(builder.show());
	}
	
	private void hideKeyboard(EditText edittext) 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the input method manager exists and reports itself
		// active.
		if (imm != null && imm.isActive()) 
			imm.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), 0);
	}
	
	@SuppressWarnings("unchecked")
	public void showSelectMenuDialog(final Runnable completeRunnable, boolean needApply) 
	{
		Activity activity = m_CurrentActivityReference.get();
		if (activity == null)
		{
			Log.e("showSelectMenuDialog", "Null active activity!");
			return;
		}	
			
		List<SettingsGroup> settingsGroupArray = FileUtils.loadCategorySettings();
		ArrayList<SelectMenuDialog.CellData> cellDataArray = new ArrayList<>();
		final List<SettingsGroup> selectableGroupArray = new ArrayList<>();

		int curCellDataId = 0;
		// Ids run from 0 over selectable groups only, so each id equals an index into
		// selectableGroupArray. Example: groups A (selectable), B (not), C (selectable) give cells
		// A = 0 and C = 1; choice 1 picks C.
		for (SettingsGroup settingsGroup : settingsGroupArray)
		{
			if (!settingsGroup.isSelectable()) continue;
			
			SelectMenuDialog.CellData cellData = new SelectMenuDialog.CellData(settingsGroup.getName(), curCellDataId);
			cellDataArray.add(cellData);
			selectableGroupArray.add(settingsGroup);
			curCellDataId++;
		}
		
		final SelectMenuDialog selectMenuDialog = new SelectMenuDialog(activity, cellDataArray, needApply);
		selectMenuDialog.setCompleteListener(v -> 
		{
			int userChoice = selectMenuDialog.getSelectedCellData().m_Id;
			SettingsGroup userChoiceSettingsGroup = selectableGroupArray.get(userChoice);
			// The chosen group's settings are saved and dish data reloaded before completeRunnable
			// runs, so the callback sees the new menu.
			FileUtils.saveCategorySettingObjMap(userChoiceSettingsGroup.getSettingsMap());
			DishInfoManager.getInstance().reload();
			
			if (completeRunnable != null) completeRunnable.run();
		});
		
		selectMenuDialog.show();
	}
	
	public void enableDebugWindow() 
	{
		m_DebugWindowEnabled = true;
	}

	// 显示调试窗口
	public void showDebugWindow() 
	{
		// Shown only in debug mode and only while at least one image download is still pending.
		if(!CommonUtils.isDebugModeEnabled()) return;
		if(ImageDownloadManager.getInstance().getDownloadingFileCount() == 0) return;
		
		Activity activity = m_CurrentActivityReference.get();
		if (activity == null) 
		{
			Log.e("showDebugWindow", "Null active activity!");
			return;
		}
		// The first call builds a window for this activity; later calls show the existing window
		// again on the current activity.
		if(m_DebugMessageWindow == null) 
			m_DebugMessageWindow = new DebugMessageWindow(activity);
		else
			m_DebugMessageWindow.show(activity);
	}
	
	// 关闭debug Window
	public void dismissDebugWindow() 
	{
		// Nulled so the next showDebugWindow builds a fresh window.
		if(m_DebugMessageWindow != null) m_DebugMessageWindow.dismiss();
		m_DebugMessageWindow = null;
	}

	public Activity getCurrentActivity()
	{
		// Returns null once the tracked activity has been collected, and needs some activity to
		// have started first.
		return m_CurrentActivityReference.get();
	}
}

/*
 * Shows and edits the settings for the on-device order server and the options that depend on it.
 * Tapping the local-server switch sends an RSA-encrypted register or unregister GET to the cloud
 * server through AsyncHttpClient. The response callbacks then call onLocalServerSelected, which
 * sets the switch, shows or hides the blocking buttons over auto print, strict mode and cloud
 * fetch, and stops cloud fetching when the server is off. An unregister still marked as pending in
 * CommonUtils is shown again as a failure with a retry choice whenever the view is recreated. The
 * sound-effect and repeat-count pages replace this fragment in the shared container.
 */
package com.selnetra.app.setting.function;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.bean.RspObj;
import com.selnetra.bean.RspRegisterServer;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.http.request.CloudOrderManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

/**
 * 设置内部服务页
 */
public class SettingFunctionLocalServerFragment extends Fragment {
	/**
	 * Set from getActivity() in initView. The prompt strings and confirm dialogs read it, so it
	 * must be set before either request can complete.
	 */
	private Context m_Context;
	private View m_View;
	private ToggleButton m_ToggleButtonLocalServer;
	private ToggleButton m_ToggleButtonFetchOrder;
	/**
	 * The four block buttons are made VISIBLE while their matching option does not apply and
	 * INVISIBLE while it does.
	 */
	private Button m_ButtonBlockAutoPrint;
	private Button m_ButtonBlockServerStrictMode;
	private Button m_ButtonBlockFetchOrder;
	private Button m_ButtonBlockRepeatCount;

	/**
	 * Created once in initView. Each request shows it when it starts and dismisses it in onFinish.
	 */
	private Dialog m_DialogLoading;

	public SettingFunctionLocalServerFragment() {
        super(R.layout.fragment_setting_function_local_server);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
		initView(view);
		// This check runs after initView because the failure handler needs m_Context and the
		// toggle fields. The flag is raised by startUnregisterServer and cleared by endUnregister
		// only on success, so an unregister that failed or never finished brings back the retry
		// dialog and keeps the switch on.
		if (CommonUtils.isUnregisteringServer()) {
			onUnregisterServerFailed(m_Context.getString(R.string.prompt_unregister_server_failed));
		}
	}

	private void initView(View v) {
		m_View = v;
		m_Context = getActivity();
		final ScrollView sv = m_View.findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(sv);
		TextView title = m_View.findViewById(R.id.tv_setting_title);
		title.setOnClickListener((v1)-> sv.smoothScrollTo(0, 0));

		m_ToggleButtonLocalServer = m_View.findViewById(R.id.tBtn_local_server);
		final ToggleButton autoPrintToggleButton = m_View.findViewById(R.id.tBtn_auto_print);
		final ToggleButton strictModeToggleButton = m_View.findViewById(R.id.tBtn_server_strict_mode);
		m_ToggleButtonFetchOrder = m_View.findViewById(R.id.tBtn_fetch_cloud_order);

		boolean isLocalServerEnabled = CommonUtils.isLocalServerEnabled();
		m_ButtonBlockAutoPrint = m_View.findViewById(R.id.btn_block_auto_print);
		m_ButtonBlockServerStrictMode = m_View.findViewById(R.id.btn_block_server_strict_mode);
		m_ButtonBlockFetchOrder = m_View.findViewById(R.id.btn_block_fetch_cloud_order);
		// The switch and blockers are set from the stored flag before any listener is attached.
		// When the server is off, this call also clears the fetch-order flag, so the fetch toggle
		// below is then read as unchecked.
		onLocalServerSelected(isLocalServerEnabled);
		m_ToggleButtonLocalServer.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// The isPressed guard matters because the callbacks call setChecked through
			// onLocalServerSelected. Without it, each response would fire another register or
			// unregister request.
			if (buttonView.isPressed()) {
				if (isChecked) {
					// The switch already shows the new state at this point. On failure the
					// callback puts it back.
					requestRegisterLocalServer();
				} else {
					requestUnregisterLocalServer();
				}
			}
		});

		autoPrintToggleButton.setChecked(CommonUtils.isAutoPrintEnabled());
		autoPrintToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setAutoPrintEnabled(isChecked);
			}
		});

		strictModeToggleButton.setChecked(CommonUtils.isServerStrictMode());
		strictModeToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setServerStrictMode(isChecked);
			}
		});

		m_ToggleButtonFetchOrder.setChecked(CommonUtils.isFetchOrderEnabled());
		m_ToggleButtonFetchOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setFetchOrderEnabled(isChecked);
				// The cloud order fetcher starts or stops at once, in step with the stored flag.
				if (isChecked) {
					CloudOrderManager.getInstance().start();
				} else {
					CloudOrderManager.getInstance().stop();
				}

			}
		});

		boolean isLockScreenEnabled = CommonUtils.isLockScreenForNewOrdersEnabled();
		m_ButtonBlockRepeatCount = m_View.findViewById(R.id.btn_block_repeat_count);
		// The repeat-count blocker is hidden only while lock-screen-for-new-orders is on, so the
		// repeat count can be edited only in that mode.
		if (isLockScreenEnabled) {
			m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
		} else {
			m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
		}
		ToggleButton lockScreenButton = m_View.findViewById(R.id.tBtn_lock_screen);
		lockScreenButton.setChecked(isLockScreenEnabled);
		lockScreenButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setLockScreenForNewOrdersEnabled(isChecked);
				if (isChecked) {
					m_ButtonBlockRepeatCount.setVisibility(View.INVISIBLE);
				} else {
					m_ButtonBlockRepeatCount.setVisibility(View.VISIBLE);
				}
			}
		});

		updateNotificationSoundViews();

		m_View.findViewById(R.id.btn_sound_effect).setOnClickListener((v1)-> {
			FragmentTransaction ft = getParentFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out);
			// Each sound page is given this fragment and replaces it in view_fragment_container.
			ft.replace(R.id.view_fragment_container, new SettingSoundEffectFragment(SettingFunctionLocalServerFragment.this));
			ft.commit();
		});

		m_View.findViewById(R.id.btn_repeat_count).setOnClickListener((v1)-> {
			FragmentTransaction ft = getParentFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out);
			ft.replace(R.id.view_fragment_container, new SettingSoundRepeatCountFragment(SettingFunctionLocalServerFragment.this));
			ft.commit();
		});

		// The dialog is created here, before any switch can start a request.
		m_DialogLoading = UIUtils.createLoadingDialog(m_Context);
		UIUtils.fitsWindowSize(m_View.findViewById(R.id.navigation_bar), 6);
		UIUtils.fitsWindowSize(m_View.findViewById(R.id.sv_setting), 12);
	}

	/**
	 * On success with result 1, the method stores the enabled flag and expiry date, starts
	 * ServerManager and turns the UI on. Every other outcome goes through onRegisterServerFailed,
	 * which turns the switch back off.
	 */
	private void requestRegisterLocalServer() {
		showLoadingDialog();
		String dateTime = DateUtils.getTime();
		CommonUtils.setLastCheckDate(dateTime);

		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL + "RegisterServerServlet";
		Log.d("RegisterServerServlet", url);

		String account = CommonUtils.getAccount();
		String buildNo = CommonUtils.getDeviceToken();
		String next24Hour = DateUtils.getServerTime();

		RequestParams params = new RequestParams();
		Log.e("account", account);
		Log.e("deviceToken", buildNo);
		Log.e("dateTime", next24Hour);

		// Encrypts three values in this order: account, server time, device token. Unregister
		// sends only the server time and token.
		params.put("data", CipherUtils.encryptByRSA(account, next24Hour, buildNo));

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e("RegisterServerServlet", "onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = null;
				// A null body leaves content null, and that null is handed to the parser
				// unchanged.
				if (responseBody != null) {
					try {
						content = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.d("RegisterServerServlet", e.toString());
						onRegisterServerFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
						return;
					}
				}
				Log.e("RegisterServerServlet", "Receives = " + content);
				RspRegisterServer rspRegisterServer = NetworkResponseParser.parseRegisterServerRsp(content);
				if (rspRegisterServer == null) {
					onRegisterServerFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
				} else if (rspRegisterServer.getResult() == 1) {
					CommonUtils.setLocalServerEnabled(true, rspRegisterServer.getExpiryDate());
					ServerManager.getInstance().startServer();
					onLocalServerSelected(true);
				} else {
					onRegisterServerFailed(rspRegisterServer.getResult(), m_Context.getString(R.string.prompt_register_server_failed));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Log.e("RegisterServerServlet", String.valueOf(e.getMessage()));
				// The status code and message are saved to the error log before the user sees the
				// connection prompt.
				ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + e.getMessage());
				onRegisterServerFailed(0, m_Context.getString(R.string.prompt_connect_server_failure));
			}

			@Override
			public void onFinish() {
				Log.d("RegisterServerServlet", "onFinish");
				// AsyncHttpResponseHandler calls onFinish after both onSuccess and onFailure, so
				// the loading dialog is dismissed on every outcome.
				hideLoadingDialog();
				super.onFinish();
			}
		});
	}
	
	/**
	 * Marks the unregister as pending before sending the request. If the page is left before
	 * success, the next onViewCreated offers a retry.
	 */
	private void requestUnregisterLocalServer() {
		showLoadingDialog();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConstantsValue.CLOUD_SERVER_URL +  "UnregisterServerServlet";
		Log.d("UnregisterServerServlet", url);

		RequestParams params = new RequestParams();
		String buildNo = CommonUtils.getDeviceToken();
		params.put("data", CipherUtils.encryptByRSA(DateUtils.getServerTime(), buildNo));

		CommonUtils.startUnregisterServer();
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.e("UnregisterServerServlet", "onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = null;
				if (responseBody != null) {
					try {
						content = new String(responseBody, getCharset());
					} catch (Exception e) {
						Log.d("UnregisterServerServlet", e.toString());
						onUnregisterServerFailed(m_Context.getString(R.string.prompt_server_unknown_err));
						return;
					}
				}
				Log.e("UnregisterServerServlet", "Receives = " + content);
				RspObj rspRegisterServer = NetworkResponseParser.parseResponseObj(content, "UnregisterServerServlet");
				if (rspRegisterServer == null) {
					onUnregisterServerFailed(m_Context.getString(R.string.prompt_server_unknown_err));
				} else if (rspRegisterServer.getResult() == 1) {
					// Only this branch clears the pending flag. It also stores the server as
					// disabled with the current time and stops ServerManager.
					CommonUtils.endUnregister();
					CommonUtils.setLocalServerEnabled(false, DateUtils.getTime());
					ServerManager.getInstance().safeStopServer();
					onLocalServerSelected(false);
				} else {
					onUnregisterServerFailed(m_Context.getString(R.string.prompt_unregister_server_failed));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Log.e("UnregisterServerServlet", String.valueOf(e.getMessage()));
				ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + e.getMessage());
				onUnregisterServerFailed(m_Context.getString(R.string.prompt_connect_server_failure));
			}

			@Override
			public void onFinish() {
				Log.d("UnregisterServerServlet", "onFinish");
				hideLoadingDialog();
				super.onFinish();
			}
		});
	}

	/**
	 * Result 0 means no server code to show. The switch always goes off, which also stops cloud
	 * order fetching.
	 */
	private void onRegisterServerFailed(int result, String prompt) {
		if (result != 0) {
			prompt += "(#" + result + ")";
		}
		UIUtils.showConfirmDialog(m_Context, prompt);
		onLocalServerSelected(false);
	}

	/**
	 * The retry button sends the same unregister request again, so repeated failures come back
	 * here each time. The switch stays on because the device is still treated as registered.
	 */
	private void onUnregisterServerFailed(String prompt) {
		String retry = getResources().getString(R.string.prompt_retry_unregister);
		UIUtils.showConfirmDialog(m_Context, prompt, retry,
				(dialog, which) -> requestUnregisterLocalServer());
		onLocalServerSelected(true);
	}

	/**
	 * When the server is on, the three blockers are hidden and remote submit is disabled. When it
	 * is off, the blockers are shown and cloud fetching is stopped, cleared and unchecked. The
	 * setChecked calls here do not run the listener bodies, since no press is involved.
	 */
	private void onLocalServerSelected(boolean isPositive) {
		m_ToggleButtonLocalServer.setChecked(isPositive);
		if (isPositive) {
			m_ButtonBlockServerStrictMode.setVisibility(View.INVISIBLE);
			m_ButtonBlockAutoPrint.setVisibility(View.INVISIBLE);
			m_ButtonBlockFetchOrder.setVisibility(View.INVISIBLE);
			CommonUtils.setRemoteSubmitEnabled(false);
		} else {
			m_ButtonBlockServerStrictMode.setVisibility(View.VISIBLE);
			m_ButtonBlockAutoPrint.setVisibility(View.VISIBLE);
			CloudOrderManager.getInstance().stop();
			CommonUtils.setFetchOrderEnabled(false);
			m_ToggleButtonFetchOrder.setChecked(false);
			m_ButtonBlockFetchOrder.setVisibility(View.VISIBLE);
		}
	}

	private void updateNotificationSoundViews() {
		TextView soundEffectIDTextView =  m_View.findViewById(R.id.tv_sound_effect);
		String soundIDStr = "";
		int soundID = CommonUtils.getNotificationSoundId();
		// Ids 0, 1 and 2 map to labels. Any other id leaves the text empty.
		switch (soundID) {
			case 0:
				soundIDStr = getString(R.string.setting_function_sound_effect_none);
				break;
			case 1:
				soundIDStr = getString(R.string.setting_function_sound_effect_1);
				break;
			case 2:
				soundIDStr = getString(R.string.setting_function_sound_effect_chn);
				break;
		}
		soundEffectIDTextView.setText(soundIDStr);

		TextView repeatCountTextView =  m_View.findViewById(R.id.tv_repeat_count);
		int repeatCount = CommonUtils.getNotificationSoundRepeatCount();
		// The stored value counts repeats after the first play, so a stored 2 is shown as "3".
		// Locale.ENGLISH keeps the digits ASCII.
		String repeatStr = String.format(Locale.ENGLISH, "%d", repeatCount+1);
		// -1 means the sound loops, and it is shown with the loop label instead of a number.
		if (repeatCount == -1) {
			repeatStr = getString(R.string.setting_function_sound_loop_play);
		}
		repeatCountTextView.setText(repeatStr);
	}


	private void showLoadingDialog() {
		DialogManager.show(m_DialogLoading);
	}

	private void hideLoadingDialog() {
		DialogManager.dismiss(m_DialogLoading);
	}

}

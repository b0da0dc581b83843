/*
 * Builds the video settings page. Most toggles write their setting through CommonUtils the moment
 * the user flips them. Turning video playback on first calls a cloud service to check the service
 * expiry date, unless the app is in test mode, and the playback toggle is set back to off if that
 * check fails. The buttons open the video item, launch, slide and background settings screens, or
 * replace this fragment with the slide timing page. It also shows the slide standing time as a
 * preset label or as a raw number of seconds.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.remote.response.CheckExpiryDateResponse;
import com.selnetra.feature.slideshow.ui.SettingSlideConfigFragment;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.ErrorLogManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class SettingDisplayVideoFragment extends Fragment implements View.OnClickListener {

	private View m_View;
	private Context m_Context;
	private Dialog m_DialogLoading;

	private TextView m_TextViewStandingTime;
	/**
	 * Labels for stored slide waiting time indexes 0 to 4. An index outside that range falls back
	 * to showing raw seconds.
	 */
	private final int[] m_SlideWaitingTimeArray = {R.string.time_30s, R.string.time_1min, R.string.time_2min,
			R.string.time_5min, R.string.time_10min};

	private boolean m_IsViewInitialized = false;

	public SettingDisplayVideoFragment() {
		// The layout id is passed to Fragment, which inflates the view before onViewCreated runs.
		super(R.layout.fragment_setting_video);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);
	}

	private void initView(View view) {
		m_View = view;
		m_Context = getActivity();

		OverScrollDecoratorHelper.setUpOverScroll((ScrollView) view.findViewById(R.id.sv_setting));

		m_DialogLoading = UIUtils.createLoadingDialog(m_Context);

		ToggleButton tbtnPlayback = (ToggleButton) view.findViewById(R.id.tBtn_video_playback);
		updateVideoPlaybackUI(CommonUtils.isVideoPlaybackEnabled());
		// Each toggle acts only when isPressed is true, so setChecked calls from code, such as in
		// updateVideoPlaybackUI, do not write settings or start a server check.
		tbtnPlayback.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				if (isChecked) {
					// Get expiry date
					if (AppInfoManager.getInstance().isTestMode()) {
						CommonUtils.setVideoPlaybackEnabled(true, DateUtils.getTime());
						updateVideoPlaybackUI(true);
					} else {
						// Outside test mode, playback is enabled only after the server reports
						// result 1. A failed check turns the toggle back off through
						// onCheckExpiryDateFailed.
						checkExpiryDate(() -> {
							CommonUtils.setVideoPlaybackEnabled(true);
							updateVideoPlaybackUI(true);
						});
					}
				} else {
					// Disabling needs no server check and records the current time with the
					// change.
					CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
					updateVideoPlaybackUI(false);
				}
			}
		});
		ToggleButton tbtnPlayLoop = (ToggleButton) view.findViewById(R.id.tBtn_video_loop_play);
		tbtnPlayLoop.setChecked(CommonUtils.isItemVideoLoopPlay());
		tbtnPlayLoop.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				CommonUtils.setItemVideoLoopPlay(isChecked);
			}
		});
		ToggleButton tbtnShowLast = (ToggleButton) view.findViewById(R.id.tBtn_video_show_last);
		tbtnShowLast.setChecked(CommonUtils.isItemVideoShowLast());
		tbtnShowLast.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				CommonUtils.setItemVideoShowLast(isChecked);
			}
		});
		ToggleButton tbtnShowPreview = (ToggleButton) view.findViewById(R.id.tBtn_video_show_preview);
		tbtnShowPreview.setChecked(CommonUtils.isItemVideoPreviewVisible());
		tbtnShowPreview.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				CommonUtils.setItemVideoPreviewVisible(isChecked);
			}
		});

		ToggleButton tbtnFullScreen = (ToggleButton) view.findViewById(R.id.tBtn_video_launch_full_screen);
		tbtnFullScreen.setChecked(CommonUtils.isLaunchVideoScaleFill());
		tbtnFullScreen.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				CommonUtils.setLaunchVideoScaleFill(isChecked);
			}
		});

		// The variable is reused for the slide video fill toggle, and each toggle keeps its own
		// listener.
		tbtnFullScreen = (ToggleButton) view.findViewById(R.id.tBtn_video_slide_full_screen);
		tbtnFullScreen.setChecked(CommonUtils.isSlideVideoScaleFill());
		tbtnFullScreen.setOnCheckedChangeListener((v, isChecked) -> {
			if (v.isPressed()) {
				CommonUtils.setSlideVideoScaleFill(isChecked);
			}
		});

		view.findViewById(R.id.btn_video_item_settings).setOnClickListener(this);
		view.findViewById(R.id.btn_video_launch_settings).setOnClickListener(this);
		view.findViewById(R.id.btn_video_slide_settings).setOnClickListener(this);
		view.findViewById(R.id.btn_video_bg_settings).setOnClickListener(this);

		// reuse the code in slide settings
		m_TextViewStandingTime = (TextView) view.findViewById(R.id.tv_slide_standing_time);
		view.findViewById(R.id.btn_slide_standing_time).setOnClickListener(this);
		updateSlideSettings();

		// Window-size fitting is applied only on the first initView of each created view.
		if (m_IsViewInitialized == false) {
			UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
			UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
		}
		m_IsViewInitialized = true;
	}

	@Override
	public void onDestroyView() {
		m_IsViewInitialized = false;
		super.onDestroyView();
	}

	private void updateSlideSettings() {
		// For example, index 2 shows the label for two minutes, and index 7 shows the stored
		// seconds followed by the seconds unit.
		int waitingTime = CommonUtils.getSlideWaitingTimeIdx();
		if (waitingTime < 0 || waitingTime >= m_SlideWaitingTimeArray.length) {
			m_TextViewStandingTime.setText(CommonUtils.getSlideWaitingTime() + getString(R.string.time_second));
		} else {
			m_TextViewStandingTime.setText(getResources().getString(m_SlideWaitingTimeArray[waitingTime]));
		}
	}

	/**
	 * Sets the playback toggle, the state text (black when in use, red when disabled) and the
	 * blocker button. The blocker is visible only when playback is disabled.
	 */
	private void updateVideoPlaybackUI(boolean isUsed) {
		((ToggleButton) m_View.findViewById(R.id.tBtn_video_playback)).setChecked(isUsed);

		TextView stateTView = m_View.findViewById(R.id.tv_video_playback_state);
		Button blockerBtn = (Button) m_View.findViewById(R.id.btn_video_playback_blocker);

		if (isUsed) {
			stateTView.setText(getString(R.string.use_setting));
			stateTView.setTextColor(Color.BLACK);
			blockerBtn.setVisibility(View.INVISIBLE);
		} else {
			stateTView.setText(getString(R.string.disable));
			stateTView.setTextColor(Color.RED);
			blockerBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the loading dialog, records the check time before sending, and sends the RSA-encrypted
	 * server time, account and device token as the data parameter of a GET request. The callback
	 * runs on success only, while onFinish hides the dialog after both success and failure.
	 */
	private void checkExpiryDate(Runnable callback) {
		showLoadingDialog();

		// update time
		CommonUtils.setLastCheckDate(DateUtils.getTime());

		AsyncHttpClient client = new AsyncHttpClient();
		String sUrl = ConstantsValue.CLOUD_SERVER_URL + "CheckExpiryDateServlet";
		Log.d("CheckExpiryDateServlet", sUrl);

		String account = CommonUtils.getAccount();
		String token = CommonUtils.getDeviceToken();

		// encrypted by rsa
		String serverTime = DateUtils.getServerTime();
		String data = CipherUtils.encryptByRSA(serverTime, account, token);

		RequestParams params = new RequestParams();
		params.put("data", data);
		client.get(sUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("CheckExpiryDateServlet", "onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {// 返回数据
				String rets = null;
				try {
					if (responseBody == null) {
						rets = null;
					} else {
						// The body is decoded with the handler's charset. A decoding error reports
						// an unknown server error and stops.
						rets = new String(responseBody, this.getCharset());
					}
				} catch (Exception e) {
					Log.e("CheckExpiryDateServlet", e.toString());
					onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
					return;
				}

				Log.d("CheckExpiryDateServlet", "Receives = " + rets);

				// A response that cannot be parsed is an unknown error. Result 1 stores the new
				// expiry date and runs the callback, and any other result is reported as expired
				// along with its code.
				CheckExpiryDateResponse rsp = NetworkResponseParser.parseExpiryDateRsp(rets);
				if (rsp == null) {
					onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_server_unknown_err));
				} else if (rsp.getResult() == 1) {
					// update expiry date
					CommonUtils.setExpiryDate(rsp.getExpiryDate());
					callback.run();
				} else {
					onCheckExpiryDateFailed(rsp.getResult(), m_Context.getString(R.string.prompt_service_expired));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {// 返回失败
				Log.e("CheckExpiryDateServlet", String.valueOf(error.getMessage()));
				// The status code and error message are written to the network error log before
				// the user is told the connection failed.
				ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());

				onCheckExpiryDateFailed(0, m_Context.getString(R.string.prompt_connect_server_failure));
			}

			@Override
			public void onFinish() {
				Log.d("CheckExpiryDateServlet", "onFinish");
				hideLoadingDialog();

				super.onFinish();
			}
		});
	}

	/**
	 * A nonzero code is appended to the message. For example, result 3 gives the expired text
	 * followed by "(#3)", while code 0 leaves the message unchanged. The toggle is then turned
	 * back off.
	 */
	private void onCheckExpiryDateFailed(int errCode, String msg) {
		if (errCode != 0) {
			msg += "(#" + errCode + ")";
		}
		UIUtils.showConfirmDialog(m_Context, msg);

		updateVideoPlaybackUI(false);
	}

	private void showLoadingDialog() {
		DialogManager.show(m_DialogLoading);
	}

	private void hideLoadingDialog() {
		DialogManager.dismiss(m_DialogLoading);
	}

	@Override
	public void onClick(View view) {
		// Nothing happens once the fragment is detached, because each branch needs the activity to
		// start screens or set animations.
		if (getActivity() == null) {
			return;
		}
		if (view.getId() == R.id.btn_video_item_settings) {
			Intent intent = new Intent(getActivity(), SettingVideoItemActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (view.getId() == R.id.btn_video_launch_settings) {
			Intent intent = new Intent(getActivity(), SettingVideoLaunchActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (view.getId() == R.id.btn_video_slide_settings) {
			Intent intent = new Intent(getActivity(), SettingVideoSlideActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (view.getId() == R.id.btn_slide_standing_time) {
			// Replaces this page in the shared container with the slide config page for index 0.
			// Adding it to the back stack makes back return here, using the pop animations.
			FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out, R.anim.anim_left_in, R.anim.anim_left_out);
			transaction.replace(R.id.view_fragment_container, SettingSlideConfigFragment.newInstance(0));
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (view.getId() == R.id.btn_video_bg_settings) {
			Intent intent = new Intent(getActivity(), SettingVideoBackgroundActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
	}

}

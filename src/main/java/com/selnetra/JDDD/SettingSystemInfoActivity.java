/*
 * Shows read-only system information: app, resource and skin versions, device token, IP addresses
 * and the on/off state of three CommonUtils flags. Values are read once in initView, while a Timer
 * refreshes the current time label every second until onDestroy cancels it. Tapping the title
 * scrolls back to the top.
 */
package com.selnetra.JDDD;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.StrUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * System Information Activity Class
 * 
 */
public class SettingSystemInfoActivity extends JDDDActivity implements View.OnClickListener {
    private Timer timer;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system_info);
        initView();
	}

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        final ScrollView svSetting = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(svSetting);

        String appVersion = "V" + CommonUtils.getVersionName();
        ((TextView) findViewById(R.id.tv_app_version)).setText(appVersion);

        String rscVersion = DownloadUtils.getCurrentItemRscVer();
        ((TextView) findViewById(R.id.tv_rsc_version)).setText(rscVersion);

        String skinVersion = DownloadUtils.getCurrentSkinRscVer();
        ((TextView) findViewById(R.id.tv_skin_version)).setText(skinVersion);

        String deviceId = CommonUtils.getDeviceToken();
        ((TextView) findViewById(R.id.tv_device_id)).setText(deviceId);

        String ipAddress = CommonUtils.getIPAddress(true);
        // An empty IP falls back to the not-connected string; the local server IP below does the
        // same.
        if (StrUtils.isEmptyStr(ipAddress)) ipAddress = getResources().getString(R.string.not_connected);
        ((TextView) findViewById(R.id.tv_ip_address)).setText(ipAddress);

        String on = getResources().getString(R.string.on);
        String off = getResources().getString(R.string.off);

        String localServerState = CommonUtils.isLocalServerEnabled() ? on : off;
        ((TextView) findViewById(R.id.tv_local_server)).setText(localServerState);

        String fetchCloudOrderState = CommonUtils.isFetchOrderEnabled() ? on : off;
        ((TextView) findViewById(R.id.tv_fetch_cloud_order)).setText(fetchCloudOrderState);

        // Written with negation but equivalent to the two lines above: enabled shows on, disabled
        // shows off.
        String remoteSubmitState = !CommonUtils.isRemoteSubmitEnabled() ? off : on;
        ((TextView) findViewById(R.id.tv_remote_submit)).setText(remoteSubmitState);

        String localServerIp = CommonUtils.getRemoteServerIP();
        if (StrUtils.isEmptyStr(localServerIp))
            localServerIp = getResources().getString(R.string.not_connected);
        ((TextView) findViewById(R.id.tv_local_server_ip)).setText(localServerIp);

        // First run is immediate (delay 0), then every 1000 ms. TimerTask runs on the Timer's own
        // thread, so the update is posted with runOnUiThread because views must be changed on the
        // UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(SettingSystemInfoActivity.this::updateCurrentTime);
            }
        }, 0, 1000);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> svSetting.smoothScrollTo(0, 0));
    }

    private void updateCurrentTime() {
        String currentTime = "GMT" + DateUtils.getTimeWithTimeZone();
        ((TextView) findViewById(R.id.tv_current_time)).setText(currentTime);
    }

	@Override
	protected void onDestroy() {
		// The timer is created in onCreate via initView, so it is set here; without cancel, its
		// thread would keep posting updates after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Unlike the other two screens, this one finishes without an SD card check and sets no
		// result code.
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btn_back) {
			onBackPressed();
		}
	}
}

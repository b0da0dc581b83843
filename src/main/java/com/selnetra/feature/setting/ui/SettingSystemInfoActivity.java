/*
 * Shows read-only system details: the app, item resource and skin versions, the device token, IP
 * addresses and the on/off states of local server features, all read once in initView. Only the
 * current time keeps changing. A Timer ticks every second and posts updateCurrentTime to the UI
 * thread until onDestroy cancels it.
 */
package com.selnetra.feature.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SettingSystemInfoActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Created in initView and cancelled in onDestroy. Its task runs on the Timer's own background
     * thread.
     */
    private Timer m_Timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system_info);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        ScrollView view = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(view);

        // Prefixed with "V", so a version name of 2.1 displays as V2.1.
        String versionName = "V" + CommonUtils.getVersionName();
        TextView textView = findViewById(R.id.tv_app_version);
        textView.setText(versionName);

        String rscVer = DownloadUtils.getCurrentItemRscVer();
        textView = findViewById(R.id.tv_rsc_version);
        textView.setText(rscVer);

        String skinVer = DownloadUtils.getCurrentSkinRscVer();
        textView = findViewById(R.id.tv_skin_version);
        textView.setText(skinVer);

        String deviceId = CommonUtils.getDeviceToken();
        textView = findViewById(R.id.tv_device_id);
        textView.setText(deviceId);

        String ipAddress = CommonUtils.getIPAddress(true);
        // An empty address is shown as the not-connected text rather than as a blank field. The
        // remote and file server IPs below follow the same rule.
        if(StrUtils.isEmptyStr(ipAddress)) {
            ipAddress = getResources().getString(R.string.not_connected);
        }

        textView = findViewById(R.id.tv_ip_address);
        textView.setText(ipAddress);

        // The on and off labels are read once and reused for each feature flag.
        String on = getResources().getString(R.string.on);
        String off = getResources().getString(R.string.off);
        textView = findViewById(R.id.tv_local_server);
        textView.setText(CommonUtils.isLocalServerEnabled() ? on : off);

        textView = findViewById(R.id.tv_fetch_cloud_order);
        textView.setText(CommonUtils.isFetchOrderEnabled() ? on : off);

        textView = findViewById(R.id.tv_remote_submit);
        textView.setText(CommonUtils.isRemoteSubmitEnabled() ? on : off);

        String remoteIp = CommonUtils.getRemoteServerIP();
        if (StrUtils.isEmptyStr(remoteIp)) {
            remoteIp = getResources().getString(R.string.not_connected);
        }
        textView = findViewById(R.id.tv_local_server_ip);
        textView.setText(remoteIp);


        textView = findViewById(R.id.tv_file_server);
        textView.setText(CommonUtils.isLocalFileServerEnabled() ? on : off);

        textView = findViewById(R.id.tv_local_update);
        textView.setText(CommonUtils.isLocalUpdateEnabled() ? on : off);

        String fileIp = CommonUtils.getFileServerIP();
        if (StrUtils.isEmptyStr(fileIp)) {
            fileIp = getResources().getString(R.string.not_connected);
        }
        textView = findViewById(R.id.tv_file_server_ip);
        textView.setText(fileIp);

        // The first tick runs at once, then one every 1000 ms. Views may only be changed on the UI
        // thread, which is why the task goes through runOnUiThread.
        m_Timer = new Timer();
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    updateCurrentTime();
                });
            }
        }, 0, 1000);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            view.smoothScrollTo(0, 0);
        });

        // Window fitting runs only while the inherited m_IsViewInitialized flag is false.
        // didInitializeView is called last.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 13);
        }

        super.didInitializeView();
    }

    /**
     * Looks up the time view on every tick and shows the DateUtils value after a "GMT" prefix.
     */
    private void updateCurrentTime() {
        String time = "GMT" + DateUtils.getTimeWithTimeZone();

        TextView timeView = findViewById(R.id.tv_current_time);
        timeView.setText(time);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks, so no more updates are posted for this activity once it is
        // destroyed.
        m_Timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result code and slides out to the right.
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}

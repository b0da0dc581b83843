/*
 * Base activity that, before the content is built, sets up edge-to-edge layout and picks a screen
 * orientation from the smallest screen width and the current orientation, then applies the app
 * language and installs a process-wide uncaught exception handler. Orientation is chosen again on
 * every resume. Each touch-down and each key down, up or multiple event is reported to
 * SlideManager before normal dispatch continues. On a configuration change it refreshes
 * AppInfoManager's screen size, reapplies the language and sends the new orientation as a local
 * broadcast. Result-returning launches go through an ActivityLauncher created with the activity,
 * and the caller's request code is handed back with the result.
 */
package com.selnetra.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.core.utils.ActivityLauncher;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.EdgeToEdgeUtils;
import com.selnetra.core.utils.GlobalExceptionHandler;
import com.selnetra.core.utils.LanguageUtils;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;

public abstract class JDDDActivity extends AppCompatActivity implements ActivityLauncher.OnActivityResult {
    /**
     * Smallest screen width in dp at which portrait is allowed; narrower devices stay in sensor
     * landscape.
     */
    private final static int MIN_WIDTH_DP = 600;

    /**
     * Created during construction, before onCreate runs.
     */
    private final ActivityLauncher m_ActivityLauncher = ActivityLauncher.registerActivityForResult(this);

    protected boolean m_IsViewInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge setup and the orientation request run before super.onCreate, and the
        // language is applied after it.
        EdgeToEdgeUtils.setUpEdgeToEdge(this);
        this.setupScreenOrientation();
        super.onCreate(savedInstanceState);

        LanguageUtils.applyLanguage(this);
        
        // Replaces the default handler for every thread in the process, and does so again each
        // time any subclass is created.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chosen again on resume, so a change to the auto-rotate setting made while paused takes
        // effect.
        this.setupScreenOrientation();
    }

    /**
     * Subclasses call this to set m_IsViewInitialized; nothing in this class clears it.
     */
    protected void didInitializeView() {
        m_IsViewInitialized = true;
    }

    /**
     * Without portrait support the result is always sensor landscape. Otherwise landscape gives
     * full sensor when auto-rotate is on and USER when it is off, portrait gives sensor portrait,
     * and any other value such as undefined falls back to sensor landscape.
     */
    public void setupScreenOrientation() {
        if (!this.supportPortrait()) {
            this.setPreferredOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return;
        }
        int screenOrientation = CommonUtils.getScreenOrientation();
        switch (screenOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.setPreferredOrientation(
                        this.isAutoRotateEnabled() ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_USER
                );
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.setPreferredOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                this.setPreferredOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void setPreferredOrientation(int targetOrientation) {
        // Requests only when the value differs, because onCreate and every onResume call this with
        // the same result most of the time.
        if (this.getRequestedOrientation() != targetOrientation) {
            this.setRequestedOrientation(targetOrientation);
        }
    }

    private boolean isAutoRotateEnabled() {
        // Starts as true, so a missing setting leads to FULL_SENSOR in landscape.
        boolean result = true;
        try {
            result = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException ignored) {
            // setting missing: treat auto-rotate as enabled
        }
        return result;
    }

    /**
     * Overridable per activity; for example smallestScreenWidthDp 720 gives true and 360 gives
     * false.
     */
    protected boolean supportPortrait() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= MIN_WIDTH_DP;
    }

    /**
     * Static form for callers holding only a Context; it does not see subclass overrides of the
     * instance method.
     */
    public static boolean supportPortrait(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= MIN_WIDTH_DP;
    }

    /**
     * No-op default; subclasses override it to receive results.
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so a swipe reports once rather than once per move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SlideManager.getInstance().broadcastActionEvent(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both press and release are reported; the return value still comes from normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                || event.getAction() == KeyEvent.ACTION_UP
                || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            SlideManager.getInstance().broadcastActionEvent(this);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Dialogs tied to this activity are handed to DialogManager before the activity is torn
        // down.
        DialogManager.onDestroyActivity(this);
        super.onDestroy();
    }

    /**
     * The request code is never passed to the launcher; the lambda captures it and returns it to
     * the given listener with the result code and data.
     */
    public void startActivityForResult(Intent intent, final int requestCode, final ActivityLauncher.OnActivityResult listener) {
        m_ActivityLauncher.launch(intent, activityResult ->
                listener.onActivityResultCallback(requestCode, activityResult.getResultCode(), activityResult.getData())
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the requested orientation constant, not newConfig.orientation.
        AppInfoManager.getInstance().updateScreenSize(this, this.getRequestedOrientation());
        LanguageUtils.applyLanguage(this);
        // Local receivers for this action get newConfig.orientation, a Configuration.ORIENTATION_*
        // value, under "extra.orientation".
        Intent intent = new Intent("event.selnetra.orientationChanged");
        intent.putExtra("extra.orientation", newConfig.orientation);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

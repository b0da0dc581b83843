/*
 * Abstract base activity that sets up edge-to-edge drawing and a process-wide uncaught exception
 * handler on creation. It reports each touch-down and each key down, up or multiple event to
 * SlideManager before normal dispatch, and lets DialogManager clean up on destruction. Activity
 * results flow through an ActivityLauncher created with the instance. Screen size in
 * AppInfoManager is refreshed on configuration changes.
 */
package com.selnetra.app.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.utils.EdgeToEdgeUtils;

public abstract class JDDDActivity extends AppCompatActivity implements ActivityLauncher.OnActivityResult {
    private final ActivityLauncher m_ActivityLauncher;

    public JDDDActivity() {
        // Registered in the constructor, so it exists before onCreate and before any call to
        // startActivityForResult.
        m_ActivityLauncher = ActivityLauncher.registerActivityForResult(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EdgeToEdgeUtils.setUpEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        // Replaces the default handler for all threads each time any subclass instance is created.
        Thread.setDefaultUncaughtExceptionHandler(new JDDDExceptionHandler());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SlideManager.getInstance().broadcastActionEvent(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                || event.getAction() == KeyEvent.ACTION_UP
                || event.getAction() == KeyEvent.ACTION_MULTIPLE) {

            SlideManager.getInstance().broadcastActionEvent(this);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        DialogManager.onDestroyActivity(this);
        super.onDestroy();
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityLauncher.OnActivityResult callback) {
        // The request code is captured by the lambda and handed back together with the result code
        // and data from the launcher's result.
        m_ActivityLauncher.launch(intent, result -> {
            callback.onActivityResultCallback(requestCode, result.getResultCode(), result.getData());
        });
    }

    /**
     * Empty default, so subclasses override it only when they launch activities for results.
     */
    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppInfoManager.getInstance().updateScreenSize(this);
    }
}

package com.selnetra.core.utils;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Starts activities for a result through the Activity Result API and hands each result to the
 * callback given with its launch. It must be registered while the activity (or fragment) is being
 * created, before it is started, e.g. as a field initializer.
 */
public class ActivityLauncher {
    /**
     * Receives a result in the form of the old onActivityResult.
     */
    public interface OnActivityResult {
        void onActivityResultCallback(int requestCode, int resultCode, Intent data);
    }

    private final ActivityResultLauncher<Intent> m_Launcher;
    /**
     * Callback of the launch in progress. One launch runs at a time; a new launch replaces it.
     */
    private ActivityResultCallback<ActivityResult> m_Callback;

    private ActivityLauncher(ActivityResultCaller caller) {
        m_Launcher = caller.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    ActivityResultCallback<ActivityResult> callback = m_Callback;
                    m_Callback = null;
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                });
    }

    public static ActivityLauncher registerActivityForResult(ActivityResultCaller caller) {
        return new ActivityLauncher(caller);
    }

    /**
     * Starts the activity of {@code intent}; its result goes to {@code callback}.
     */
    public void launch(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        m_Callback = callback;
        m_Launcher.launch(intent);
    }
}

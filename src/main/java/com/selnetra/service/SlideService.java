/*
 * Runs an idle timer for a host Service and opens SlideshowActivity when it expires. onCreate arms
 * the timer and listens for the local "event.action.touch" broadcast. Each such broadcast, and
 * each onStartCommand with extras, cancels the pending run and starts the countdown again, so the
 * slideshow opens only after a quiet period. The static helpers map waiting times and durations to
 * preset indexes stored through CommonUtils, with a custom value as fallback.
 */
package com.selnetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.SlideshowActivity;
import com.selnetra.manager.SlideManager;
import com.selnetra.utils.CommonUtils;

public class SlideService {

    private static final int MINI_SECOND = 1000;
    private static final int[] DURATION_ARRAY = { 3, 5, 8, 10, 15 };
    /**
     * Waiting times in seconds, since the runnable multiplies the chosen value by 1000.
     */
    private static final int[] WAITING_TIME_ARRAY = { 30, 60, 2 * 60, 5 * 60, 10 * 60 };

    private final Service m_Service;
    private final Handler m_Handler = new Handler();
    /**
     * Runs in two passes. The first sets m_IsStartCountingDown and reposts itself after
     * m_CountdownTime seconds. The second clears the timer and launches the slideshow. With a
     * countdown of 30, the activity opens about 30 s after the last restart.
     */
    private final Runnable m_Runnable = new Runnable() {

        @Override
        public void run() {
            if (!m_IsStartCountingDown) {
                m_IsStartCountingDown = true;
                m_Handler.postDelayed(this, m_CountdownTime * 1000L);
            } else {
                Log.e("幻灯片", "开始播放");
                stopTimer();
                Intent intent = new Intent(m_Service, SlideshowActivity.class);
                // Required because the activity is started from a Service context rather than from
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_Service.startActivity(intent);
            }
        }
    };
    private boolean m_IsStartCountingDown;
    private int m_CountdownTime;
    private TouchReceiver m_Receiver;

    public SlideService(Service service) {
        m_Service = service;
    }

    public void onStartCommand(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Preview uses a countdown of 0, so the slideshow opens as soon as both passes
                // have run.
                if (bundle.getBoolean("isPreView", false)) {
                    m_CountdownTime = 0;
                } else {
                    m_CountdownTime = getWaitingTime(CommonUtils.getSlideWaitingTimeIdx());
                }
                // Cancelling first leaves a single pending run and resets the flag, so the new
                // countdown value takes effect.
                stopTimer();
                startTimer();
            }
        }
    }

    public void onCreate() {
        startTimer();
        registerBroadcastReceiver();
    }

    public void onDestroy() {
        Log.e("SlideService", "On destroy SlideService.");
        LocalBroadcastManager.getInstance(m_Service).unregisterReceiver(m_Receiver);
        stopTimer();
        SlideManager.getInstance().onServiceStop();
    }

    private void startTimer() {
        m_Handler.postDelayed(m_Runnable, 0);
    }

    private void stopTimer() {
        m_Handler.removeCallbacks(m_Runnable);
        m_IsStartCountingDown = false;
    }

    private void registerBroadcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_Service);
        m_Receiver = new TouchReceiver();
        IntentFilter filter = new IntentFilter("event.action.touch");
        localBroadcastManager.registerReceiver(m_Receiver, filter);
    }

    public static int getWaitingTime(int index) {
        if (index < 0 || index >= WAITING_TIME_ARRAY.length) return CommonUtils.getSlideWaitingTime();
        return WAITING_TIME_ARRAY[index];
    }

    /**
     * Example: 120 matches index 2, so only the index is stored. 45 matches nothing, so index 5
     * (the table length) and the value 45 are stored, and getWaitingTime(5) then falls back to 45.
     */
    public static void setWaitingTime(int time) {
        for (int i = 0; i < WAITING_TIME_ARRAY.length; i++) {
            if (time == WAITING_TIME_ARRAY[i]) {
                CommonUtils.setSlideWaitingTimeIdx(i);
                return;
            }
        }

        CommonUtils.setSlideWaitingTimeIdx(WAITING_TIME_ARRAY.length);
        CommonUtils.setSlideWaitingTime(time);
    }

    public static int getDuration(int index) {
        if (index < 0 || index >= DURATION_ARRAY.length) return CommonUtils.getSlideDurationTime();
        return DURATION_ARRAY[index];
    }

    /**
     * Same scheme as setWaitingTime: an unmatched value such as 4 stores index 5 together with the
     * raw value.
     */
    public static void setDuration(int duration) {
        for (int i = 0; i < DURATION_ARRAY.length; i++) {
            if (duration == DURATION_ARRAY[i]) {
                CommonUtils.setSlideDurationIdx(i);
                return;
            }
        }

        CommonUtils.setSlideDurationIdx(DURATION_ARRAY.length);
        CommonUtils.setSlideDurationTime(duration);
    }

    private class TouchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any touch broadcast restarts the full countdown.
            stopTimer();
            startTimer();
        }
    }
}

/*
 * Implements the idle timer behind the slideshow service; it takes the owning Service and exposes
 * onCreate, onStartCommand and onDestroy for that service to call. A single Runnable on a Handler
 * runs in two phases: the first run arms a delay of m_CountdownTime seconds, and the second
 * launches SlideshowActivity. Each touch broadcast cancels the pending run and starts the
 * countdown again. Static helpers map setting indices to seconds for the waiting time and the
 * slide duration, and fall back to a stored custom value when the index is out of range.
 */
package com.selnetra.feature.slideshow.domain;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.slideshow.ui.SlideshowActivity;

/**
 *
 * 幻灯片服务的具体实现
 */
public class SlideService {
    /**
     * 毫秒数
     */
    private static final int MINI_SECOND = 1000;
    /**
     * 幻灯片持续播放时间 秒数
     */
    private static final int[] DURATION_ARRAY = {3, 5, 8, 10, 15};

    /**
     * 幻灯片等待时间 秒数
     */
    private static final int[] WAITING_TIME_ARRAY = {30, 60, 120, 300, 600};


    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    private final Handler m_Handler = new Handler();
    private final Runnable m_Runnable = new Runnable() {
        @Override
        public void run() {
            // For example, with m_CountdownTime 60 the first run sets the flag and reposts after
            // 60000 ms, and the second run launches the slideshow. In preview the countdown is 0,
            // so both phases run almost back to back.
            if (!m_IsStartCountingDown) {
                // 开始计时
                m_IsStartCountingDown = true;
                // The cast to long comes before the multiplication, so large second counts do not
                // overflow int.
                m_Handler.postDelayed( this, (long)m_CountdownTime * MINI_SECOND );
            } else {
                // 结束计时，开始播放幻灯片
                Log.d( "幻灯片", "开始播放" );
                // Resets the flag so the next startTimer begins a fresh two-phase cycle; nothing
                // is rearmed here, so after a launch no run is pending until a touch or a new
                // start command.
                stopTimer();

                // 调用 SlideshowActivity 播放幻灯片
                Intent intent = new Intent( m_Service, SlideshowActivity.class );
                // NEW_TASK is needed to start an activity from a Service context.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                m_Service.startActivity(intent);
            }
        }
    };
    /**
     * 服务
     */
    private final Service m_Service;
    /**
     * 触摸事件接收器（无操作计时的重置）
     */
    private TouchReceiver m_Receiver;
    /**
     * 是否开始计时
     * true 开始计时
     * false 计时结束
     */
    private boolean m_IsStartCountingDown;
    /**
     * 幻灯片无操作多少秒时间后才进行显示 单位：秒
     */
    private int m_CountdownTime;
    /**
     * 构造函数 传入服务
     *
     * @param service 待管理的服务
     */
    public SlideService(Service service) {
        this.m_Service = service;
    }

    /**
     * 添加触摸事件接收器
     */
    private void registerBroadcastReceiver() {
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(m_Service);
        m_Receiver = new TouchReceiver();
        // The action must match the one sent by SlideManager.broadcastActionEvent.
        IntentFilter filter = new IntentFilter( "event.action.touch" );
        broadcast.registerReceiver( m_Receiver, filter );
    }

    /**
     * 服务启动
     *
     * @param intent     启动的开始命令的意图。
     */
    public void onStartCommand(Intent intent) {
        // A null intent, or one without extras, leaves the countdown and the timer untouched.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {// 判断是否为预览
                boolean isPreView = bundle.getBoolean("isPreView", false);
                if (isPreView) {// 轮播预览
                    // Preview uses a zero countdown, so the slideshow launches right away.
                    m_CountdownTime = 0;
                } else {// 普通无操作等待
                    // 跟系统设置--幻灯片等待时间为同步
                    m_CountdownTime = getWaitingTime(CommonUtils.getSlideWaitingTimeIdx());
                }
                // Stopping first drops any pending run and resets the phase, so the new countdown
                // takes effect from now.
                stopTimer();
                startTimer();
            }
        }
    }

    /**
     * Runs before any countdown has been set, so m_CountdownTime still has its default 0 here;
     * onStartCommand later replaces this timer with the configured one.
     */
    public void onCreate() {
        // 开始计时
        startTimer();

        registerBroadcastReceiver();
    }

    public void onDestroy() {

        Log.d("SlideService", "On destroy SlideService.");
        // 解注册
        LocalBroadcastManager.getInstance(m_Service).unregisterReceiver(m_Receiver);

        // Removing the pending run keeps the slideshow from launching after the service is
        // destroyed.
        stopTimer();

        // 停止service之后，把标志改为可恢复
        SlideManager.getInstance().onServiceStop();
    }


    /**
     * 开始计时
     */
    private void startTimer () {
        // With a delay of 0, the first phase runs on the Handler's next pass.
        m_Handler.postDelayed( m_Runnable, 0 );
    }

    /**
     * 停止计时
     */
    private void stopTimer () {
        // Removes every pending post of this Runnable; with the flag reset, the next run is always
        // treated as the first phase.
        m_Handler.removeCallbacks( m_Runnable );
        m_IsStartCountingDown = false;
    }


    /**
     * 触摸事件接收器
     */
    private class TouchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive ( Context context, Intent intent ) {
            // 重置计时
            stopTimer();
            // Any pending launch is cancelled and the full countdown starts again from the first
            // phase.
            startTimer();
        }
    }

    /**
     * An index from 0 to 4 maps to the array (index 2 gives 120 seconds); any other index returns
     * the custom time that setWaitingTime stores.
     */
    public static int getWaitingTime(int timeIdx) {
        if (timeIdx >= 0 && timeIdx < WAITING_TIME_ARRAY.length) {
            return WAITING_TIME_ARRAY[timeIdx];
        } else {
            return CommonUtils.getSlideWaitingTime();
        }
    }

    public static void setWaitingTime(int time) {
        for (int i = 0; i < WAITING_TIME_ARRAY.length; i++) {
            if (time == WAITING_TIME_ARRAY[i]) {
                CommonUtils.setSlideWaitingTimeIdx(i);
                return;
            }
        }
        // 非预设值，保存自定义时间，编辑界面不选中
        CommonUtils.setSlideWaitingTimeIdx(WAITING_TIME_ARRAY.length);
        CommonUtils.setSlideWaitingTime(time);
    }

    /**
     * Same mapping for slide duration: index 1 gives 5 seconds, and an out-of-range index returns
     * the stored custom duration.
     */
    public static int getDuration(int timeIdx) {
        if (timeIdx >= 0 && timeIdx < DURATION_ARRAY.length) {
            return DURATION_ARRAY[timeIdx];
        } else {
            return CommonUtils.getSlideDurationTime();
        }
    }

    public static void setDuration(int duration) {
        for (int i = 0; i < DURATION_ARRAY.length; i++) {
            if (duration == DURATION_ARRAY[i]) {
                CommonUtils.setSlideDurationIdx(i);
                return;
            }
        }
        // 非预设值，保存自定义时间，编辑界面不选中
        CommonUtils.setSlideDurationIdx(DURATION_ARRAY.length);
        CommonUtils.setSlideDurationTime(duration);
    }
}

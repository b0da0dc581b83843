/*
 * Checks every 20 seconds, on a private background thread, whether the item config has changed.
 * When it has, the service downloads the new config, reloads the local dishes and saves the sync
 * time. It then shows a 10-second countdown dialog on the current activity and relaunches the
 * entry activity. The handler field also works as the on/off switch: results that arrive after the
 * handler is cleared are dropped, and each result path schedules the next delayed check through
 * runHandler.
 */
package com.selnetra.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.http.request.CheckSyncItemConfigRequest;
import com.selnetra.http.request.SyncConfigRequest;
import com.selnetra.http.request.SyncCurrentItemConfigRequest;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;

public class AutoSyncService extends Service implements CheckSyncItemConfigRequest.CheckSyncItemConfigListener,
        SyncConfigRequest.SyncConfigListener{

	/**
	 * Background thread whose looper runs the check runnable. It is created once per service
	 * instance and quit in onDestroy.
	 */
	private HandlerThread m_Thread;
	private Handler m_Handler;
	private static final String THREAD_NAME = "AutoSyncThread";
	private static final int AUTO_SYNC_TIME_INTERVAL = 20000; // In milliseconds, i.e. 20 seconds
	private static final long COUNT_DOWN_TIME = 10000; // Show count down dialog for 10 seconds
	private final Runnable m_Runnable = () -> requestCheckNeedSync();
	/**
	 * Sync time reported by the check. It is held until the config download succeeds, so it is
	 * saved only after the dishes are reloaded.
	 */
	private String m_LastSyncTime;
	private Dialog m_CountdownDialog = null;
	private CountDownTimer m_CountDownTimer = null;

	
	/**
	 * Can run many times. The thread is made only once, and startHandler drops any pending check,
	 * so repeated starts leave one check scheduled 20 seconds out. START_STICKY asks the system to
	 * recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("AutoSyncService", "On Start Command.");
		if(m_Thread == null) {
			m_Thread = new HandlerThread(THREAD_NAME);
			m_Thread.start();
		}
        startHandler();
		return START_STICKY;
	}

    private void startHandler(){
        // Clearing first removes the callbacks queued on the old handler, so a restart never
        // leaves two check chains running.
        stopHandler();
        m_Handler = new Handler(m_Thread.getLooper());
        runHandler();
    }

    private void runHandler(){
        // Schedules the next check only while a handler exists. After stopHandler this does
        // nothing, and checking ends.
        if(isServiceOn()) {
            m_Handler.postDelayed(m_Runnable, AUTO_SYNC_TIME_INTERVAL);
        }
    }

    private void stopHandler(){
        if(m_Handler != null){
            m_Handler.removeCallbacksAndMessages(null);
            m_Handler = null;
        }
    }
	
	private void requestCheckNeedSync(){
		new CheckSyncItemConfigRequest(this, this).requestCheckSync();
	}

    private boolean isServiceOn(){
        // The service counts as running exactly when a handler exists. Every request callback
        // tests this to ignore results that arrive after onDestroy.
        return m_Handler != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
	public void onDestroy() {
		Log.d("AutoSyncService", "On destroy AutoSyncService.");
        // Clearing the handler first makes late callbacks see the service as off before the
        // thread's looper is quit.
        stopHandler();
		if(m_Thread != null) {
            m_Thread.quit();
            m_Thread = null;
        }
		AutoSyncManager.getInstance().onServiceStop();
		super.onDestroy();
	}

	@Override
	public void onCheckSyncResult(boolean need_sync, String last_sync_time) {
        if(!isServiceOn()){
            Log.d("AutoSyncService", "onCheckSyncResult");
            return;
        }
		// With no update, the next check is scheduled right away. When an update is needed,
		// nothing is scheduled here; onSyncSuccess or onSyncFailure schedules the next check after
		// the download.
		if(!need_sync){
			if(StrUtils.isEmptyStr(last_sync_time)){
				Log.d("AutoSyncService", "Config is up-to-date");
			} else {
				Log.d("AutoSyncService", last_sync_time);
			}
            runHandler();
		} else {
			m_LastSyncTime = last_sync_time;
			Log.i("Last sync. time", last_sync_time);
			// This service is the listener for the download, so the outcome arrives at
			// onSyncSuccess or onSyncFailure.
			new SyncCurrentItemConfigRequest(this, this).requestSyncConfig();
		}
	}

	@Override
	public void onSyncSuccess(SyncConfigRequest req) {
        if(!isServiceOn()){
            Log.e("AutoSyncService", "onSyncSuccess");
            return;
        }
		// 1. Update local items
		DishInfoManager.getInstance().reload();
		// 2. Update last sync. date time
		AppInfoManager.getInstance().updateLastSyncItemConfigTime(m_LastSyncTime);
		// 3. Restart app
		new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = EasyOrder.getInstance().getCurrentActivity();
            if(activity == null){
                return;
            }
            showCountdownDialog(activity);
        });

		// Checking continues while the countdown runs, so another update can be detected before
		// the restart.
		runHandler();
	}

    /**
     * The first message shows the full count, (int)(10000 * 0.001) = 10 seconds. The button
     * restarts at once.
     */
    private void showCountdownDialog(final Activity activity) {
        m_CountdownDialog = UIUtils.showConfirmDialog(activity,
                activity.getString(R.string.prompt_menu_content_updated),
                activity.getString(R.string.prompt_system_restart_countdown,
                        (int)(COUNT_DOWN_TIME * 0.001)),
                activity.getString(R.string.button_restart_now),
                (dialog, which) -> restartApp(activity));
        startCountdown(activity);
    }

    private void startCountdown(final Activity activity){
        // Ticks every 1000 ms over 10000 ms. Each tick rewrites the message with the whole seconds
        // left, truncated: 6980 ms left shows 6. onFinish restarts the app if the button was not
        // pressed first.
        m_CountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(m_CountdownDialog != null) {
                    String format_text = activity.getString(
                            R.string.prompt_system_restart_countdown,
                            (int) (0.001 * millisUntilFinished));
                    ((AlertDialog)m_CountdownDialog).setMessage(format_text);
                }
            }

            @Override
            public void onFinish() {
                restartApp(activity);
            }
        };
        m_CountDownTimer.start();
    }

    private void restartApp(final Activity activity) {
        // Shared by the button and the timer's onFinish. Cancelling the timer here stops a later
        // onFinish from restarting a second time after a button press.
        if(m_CountdownDialog != null && m_CountdownDialog.isShowing()) {
            m_CountdownDialog.dismiss();
        }
        if(m_CountDownTimer != null){
            m_CountDownTimer.cancel();
            m_CountDownTimer = null;
        }
        // Validate shopping cart
        ShoppingCartManager.getInstance().validate();
        // Close all dialogs
        DialogManager.dismissAll();
        PopupWindowManager.dismissAll();
        // Restart app
        Intent intent = new Intent("event.itemConfig.updated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if(CommonUtils.isSkipMainPage()) {
            intent = new Intent(activity, DishListActivity.class);
            intent.putExtra("position", 0);
        } else{
            intent = new Intent(activity, MainActivity.class);
        }
        // CLEAR_TOP removes the activities above the target if the target is already in the task.
        // The current activity is then finished and the slide transition applied.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

	@Override
	public void onSyncFailure(SyncConfigRequest req, String msg) {
        if(!isServiceOn()){
            Log.e("AutoSyncService", "onSyncFailure");
            return;
        }
		// A failed download only logs. The stored sync time is not saved, and checking resumes.
		Log.e(req.getName(), msg);
        runHandler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

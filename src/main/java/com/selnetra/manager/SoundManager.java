/*
 * Plays the new-order notification sound. Sound ID 0 uses the system default notification
 * ringtone, 1 plays R.raw.notify, and any other ID plays R.raw.notify_chn. The singleton owns at
 * most one MediaPlayer: play frees the previous one first, and the completion listener replays it
 * until m_RepeatCount runs out. A test flag marks previews, so a preview cannot stop a real
 * notification and a real notification cannot be toggled by the preview controls.
 */
package com.selnetra.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;

public class SoundManager {
	
	private MediaPlayer m_MediaPlayer;
	private int m_RepeatCount;
	private int m_PlayingSoundId;
	private boolean m_IsSoundTest;
	
	private static SoundManager m_SoundManager;
	
	private SoundManager() {
		m_PlayingSoundId = 0;
		m_MediaPlayer = null;
		m_RepeatCount = 0;
		m_IsSoundTest = false;
	}
	
	public static SoundManager getInstance() {
		if (m_SoundManager == null)
			m_SoundManager = new SoundManager();
		return m_SoundManager;
	}
	
	private void play(int soundId) {
		freeMediaPlayer();
		
		if (soundId == 0) {
			playSystemNotificationSound();
			m_PlayingSoundId = 0;
			m_RepeatCount = 0;
			return;
		}
		
		int rawResId = R.raw.notify_chn;
		if (soundId == 1)
			rawResId = R.raw.notify;
		
		Context context = EasyOrder.getInstance().getApplicationContext();
		
		m_MediaPlayer = MediaPlayer.create(context, rawResId);
		// replay until the repeat count is used up; -1 repeats endlessly
		m_MediaPlayer.setOnCompletionListener(player -> {
			if (m_RepeatCount == 0) {
				freeMediaPlayer();
				m_PlayingSoundId = 0;
			} else {
				if (m_RepeatCount != -1) {
					m_RepeatCount--;
				}
				player.seekTo(0);
				player.start();
			}
		});
		m_PlayingSoundId = soundId;
		m_MediaPlayer.start();
	}
	
	private void freeMediaPlayer() {
		if (m_MediaPlayer == null) return;
		
		m_MediaPlayer.setOnCompletionListener(null);
		m_MediaPlayer.stop();
		m_MediaPlayer.release();
		m_MediaPlayer = null;
	}
	
	public static void playSystemNotificationSound() {
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(EasyOrder.getInstance(), defaultSoundUri);
		r.play();
	}
	
	public static void playNotificationSound() {
		int repeatCount = CommonUtils.getNotificationSoundRepeatCount();
		// Repeating is only allowed when lock screen for new orders is enabled; otherwise the
		// sound plays once.
		if (!CommonUtils.isLockScreenForNewOrdersEnabled())
			repeatCount = 0;
		int soundId = CommonUtils.getNotificationSoundId();
		// The system ringtone has no completion listener, so it is never repeated.
		if (soundId == 0)
			repeatCount = 0;
		getInstance().m_IsSoundTest = false;
		getInstance().m_RepeatCount = repeatCount;
		getInstance().play(soundId);
	}
	
	public static void stopNotificationSound() {
		stopNotificationSound(false);
	}
	
	public static void stopNotificationSound(boolean ifTest) {
		// With ifTest, only a preview is stopped and a real notification keeps playing.
		if (ifTest && !getInstance().m_IsSoundTest)
			return;

		getInstance().freeMediaPlayer();
		getInstance().m_RepeatCount = 0;
		getInstance().m_PlayingSoundId = 0;
		getInstance().m_IsSoundTest = false;
	}
	
	public static void playNotificationSoundTest(int soundId) {
		if (getInstance().m_MediaPlayer != null) {
			// While a real notification plays, previews are ignored; picking the playing preview
			// again, or 0, stops it, which acts as a toggle.
			if (!getInstance().m_IsSoundTest)
				return;
			if (soundId == getInstance().m_PlayingSoundId || soundId == 0) {
				stopNotificationSound();
				return;
			}
		}
		if (soundId == 0)
			return;
		getInstance().m_IsSoundTest = true;
		getInstance().m_RepeatCount = 0;
		getInstance().play(soundId);
	}
	
}

/*
 * Turns each incoming push message into a weather alert. It wakes the screen, then plays a bundled
 * sound or vibrates, depending on the ringer mode and on the NOTICE and MANNER settings. It stores
 * a share text in SETTING and shows a dialog, a full-screen activity or a status-bar notification.
 * When sound has to play in silent or vibrate mode, the ringer is switched to normal and
 * onCompletion restores it. The fields carry that state from pushWeather to onCompletion.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.telvonia.amefuru.android.util.Utility;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "Firebase service";

	private MediaPlayer player = null;
	private Uri uri;
	private boolean isMannermode = false;
	/**
	 * Stops a second message from starting another player while one is still playing; onCompletion
	 * clears it.
	 */
	private boolean isPlayerPlaying = false;
	/**
	 * The ringer mode saved before it was forced to normal; only valid while isMannermode is true.
	 */
	private int currentMannerMode;

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		String from = message.getFrom();
		Map data = message.getData();

		Log.v(TAG, "from=" + from);
		Log.v(TAG, "data=" + data.toString());
		String text = (String) data.get("message");
		// Messages whose text starts with this fixed prefix produce no sound, stored text or
		// notification at all.
		if(!text.startsWith("[生存確認]")) {
			handleReceive(text, (String) data.get("announcedDate"));
		}
	}

	private void handleReceive(String text, String announcedDate) {
		String date = getString(R.string.announced_date_format, announcedDate);
		String weather = getString(R.string.weather_format, text);
		pushWeather(date, weather);
	}

	private void pushWeather(String date, String weather) {

		//スクリーンロック解除
		PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on; the timed acquire releases the lock by itself
		// after 15 seconds.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenLockManager"
		);
		final int LOCK_TIME = 15 * 1000;// 15 seconds
		wakeLock.acquire(LOCK_TIME);

		SharedPreferences sp = getSharedPreferences("SETTING", MODE_PRIVATE);
		int autoManner = sp.getInt("MANNER", SettingListActivity.DEF_MANNER);
		int noticeType = sp.getInt("NOTICE", SettingListActivity.DEF_NOTICE);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int workRingermode = audioManager.getRingerMode();//着信音モード
		uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.weathers);

		// 再生に失敗した場合はこのブロックを抜けて通知処理へ進む
		sound:
		{
			// Normal ringer mode with notices enabled: the sound plays without touching the ringer
			// mode.
			if (workRingermode != AudioManager.RINGER_MODE_SILENT && workRingermode != AudioManager.RINGER_MODE_VIBRATE && noticeType != SettingListActivity.NOTICE_NONE) {
				if (!isPlayerPlaying) {
					//通知音再生
					isPlayerPlaying = true;
					try {
						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						player.setDataSource(MyFirebaseMessagingService.this, uri);
						player.prepare();
						player.setOnCompletionListener(this);
					} catch (Exception e) {
						isPlayerPlaying = false;
						player.release();
						Log.e(TAG, "error at : " + this.getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
						// Leaving the labelled block skips playback but still reaches the stored
						// text and the notification below.
						break sound;
					}

					player.start();

				}
			} else if (noticeType != SettingListActivity.NOTICE_NONE) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// Sound in silent or vibrate mode needs the auto setting on. From Android 6.0 it
				// also needs notification policy access, which changing the ringer mode requires.
				if (autoManner == SettingListActivity.PUSH_ON && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.isNotificationPolicyAccessGranted())) {
					if (!isPlayerPlaying) {
						//通知音再生
						isPlayerPlaying = true;
						try {
							player = new MediaPlayer();
							player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
							player.setDataSource(MyFirebaseMessagingService.this, uri);
							player.prepare();
							player.setOnCompletionListener(this);
						} catch (Exception e) {
							isPlayerPlaying = false;
							player.release();
							Log.e(TAG, "error at : " + this.getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
							break sound;
						}

						// Set only after prepare succeeded, so a failed prepare leaves the ringer
						// mode untouched.
						isMannermode = true;
						currentMannerMode = workRingermode;
						// 再生中はマナーモードを解除し、再生完了時に元に戻す
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						player.start();
					}
				} else if (workRingermode != AudioManager.RINGER_MODE_SILENT) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(1000);
				}
			}
		}

		// Line breaks are removed from the weather text so the stored share text stays on one
		// line.
		String texts = getString(R.string.push_msg_format, date, weather.replaceAll("\n", ""));
		SharedPreferences.Editor spe = sp.edit();
		spe.putString("tweet_msg", texts + getString(R.string.tweet_hashtag));
		spe.commit();

		// Below Android 10, DIALOG and FULLSCREEN start an activity and NONE shows nothing. From
		// Android 10, every type except NONE falls to the status-bar notification, and NONE shows
		// nothing.
		if (noticeType != SettingListActivity.NOTICE_STATUSBAR && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || noticeType == SettingListActivity.NOTICE_NONE)) {
			if (noticeType == SettingListActivity.NOTICE_DIALOG) {
				Intent i = new Intent(getApplicationContext(), NotificationActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("TEXT", texts);
				i.putExtra("DEMO", false);
				startActivity(i);
			} else if (noticeType == SettingListActivity.NOTICE_FULLSCREEN) {
				Intent i = new Intent(getApplicationContext(), FullScreenNotificationActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("DATE", date);
				i.putExtra("TEXT", weather);
				i.putExtra("DEMO", false);
				startActivity(i);
			}
		} else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			boolean isTabletUi = getResources().getBoolean(R.bool.is_tablet);
			Intent notificationIntent;
			// A boolean resource chooses which list activity the notification opens.
			if (isTabletUi) {
				notificationIntent = new Intent(getApplicationContext(), WeatherListTabletActivity.class);
			} else {
				notificationIntent = new Intent(getApplicationContext(), WeatherListActivity.class);
			}

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification;
			// From Android 8.0 a notification must name a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = new Notification.Builder(this, Utility.CHANNEL_ID)
						.setContentTitle(weather)
						.setContentText(date)
						.setContentIntent(contentIntent)
						.build();
			}else {
				@SuppressWarnings("deprecation")
				Notification notificationTemp = new Notification.Builder(this)
						.setContentTitle(weather)
						.setContentText(date)
						.setContentIntent(contentIntent)
						.build();
				notification = notificationTemp;
			}
			notification.icon = R.drawable.statusbar_icon;
			notification.tickerText = texts;

			// 既に通知していたものを消す
			try {
				notificationManager.cancelAll();
			}catch (SecurityException e) {
				Log.e(TAG, "SecurityException");
			}
			// The same id is used every time, so a new alert replaces the last one.
			notificationManager.notify(R.string.app_name, notification);
		}
	}

	/**
	 * Restores the ringer mode only if pushWeather changed it, then clears both flags and frees
	 * the player.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (isMannermode) {
			audioManager.setRingerMode(currentMannerMode);
		}

		isMannermode = false;
		isPlayerPlaying = false;
		mediaPlayer.release();
	}

}

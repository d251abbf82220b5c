/*
 * Robolectric tests for push delivery and push-token registration. setUp gives the app's raw
 * weathers sound a one-second media entry and records every MediaPlayer shadow created, so tests
 * can count and inspect the sounds played. push builds a messaging-event intent with a fixed
 * topic, message and announcement date, and starts the messaging service with it directly. The
 * cases check the posted notification and stored tweet text, how the saved NOTICE and MANNER
 * values change sound, vibration and ringer mode, and that both the splash flow and a refresh
 * event store the current token.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context context;
    private SharedPreferences setting;
    private NotificationManager notices;
    /**
     * Holds the shadow of each MediaPlayer created after setUp, in creation order; its size is the
     * number of sounds the app prepared.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        context = AppHost.start();
        setting = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.weathers);
        // The shadow player needs media info for this data source to prepare it, and the 1000 ms
        // duration is shorter than the two seconds idled in the ringer test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener stays set for the whole test, so players from every push end up in the same
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The push service delivers a message: the system starts the app's messaging service with it. */
    private void push(String message) {
        // Clearing first means index 0 of the posted notifications always belongs to this push.
        notices.cancelAll();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, MyFirebaseMessagingService.class)
                .putExtra("from", "/topics/weather").putExtra("message", message).putExtra("announcedDate", "12/17 20:00");
        // create followed by startCommand hands the service the intent the way the system delivers
        // a message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsNoticeWithSoundAndStoresTweet() {
        push("弱い雨");
        Notification n = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("Amefuru_Channel", n.getChannelId());
        assertEquals("弱い雨の予報です", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("12/17 20:00 発表", n.extras.getString(Notification.EXTRA_TEXT));
        // The stored tweet text is the announcement date, the notice title built from the message,
        // and a trailing hashtag, joined by spaces.
        assertEquals("12/17 20:00 発表 弱い雨の予報です ＃雨予報", setting.getString("tweet_msg", ""));
        assertEquals(1, players.size());
        assertEquals(AudioManager.STREAM_NOTIFICATION, players.get(0).getTheAudioStreamType());
    }

    @Test
    public void keepAliveDroppedAndNoticeBySavedMethod() {
        // A keep-alive message posts no notice, stores no tweet text and plays no sound.
        push("[生存確認]");
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
        assertFalse(setting.contains("tweet_msg"));
        assertTrue(players.isEmpty());

        // 通知しない設定：音も表示もなし（つぶやき文は保存）
        setting.edit().putInt("NOTICE", 2).commit();
        push("雨");
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());
        assertTrue(players.isEmpty());
        assertEquals("12/17 20:00 発表 雨の予報です ＃雨予報", setting.getString("tweet_msg", ""));

        // Android 10以降はダイアログ・全画面の設定でもステータスバーに通知
        for (int notice : new int[] {1, 3}) {
            setting.edit().putInt("NOTICE", notice).commit();
            push("雪");
            assertEquals("雪の予報です", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            assertNull(shadowOf((Application) context).getNextStartedActivity());
        }

        // マナーモード：鳴らす設定でも通知ポリシーへのアクセスが無ければ振動だけ
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate ringer mode with MANNER 0 set to ring: without policy access the app may only
        // vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        setting.edit().putInt("MANNER", 0).commit();
        players.clear();
        push("雨");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players.isEmpty());
        // アクセスがあれば再生中だけ通常モードにして鳴らす
        vibrator.cancel();
        // Once policy access is granted, the sound plays, the ringer switches to normal while it
        // plays, and it returns to vibrate after two seconds of idling, which is past the 1000 ms
        // media.
        shadowOf(notices).setNotificationPolicyAccessGranted(true);
        push("雨");
        assertEquals(1, players.size());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void splashRegistersTokenAndRefreshStoresIt() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen only starts the registration service; the test then runs that service
        // itself.
        Intent registration = shadowOf(splash).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The token is saved asynchronously, so the loop runs until the registration_id key
        // exists.
        AppHost.runUntil(() -> setting.contains("registration_id"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, setting.getString("registration_id", ""));

        // 新しいトークンの知らせ（INSTANCE_ID_EVENT）でも保存する
        Intent refresh = shadowOf((Application) context).getNextStartedService();
        assertNotNull(refresh);
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", refresh.getAction());
        // The stored id is removed first, so the assertion shows the listener service wrote it
        // again.
        setting.edit().remove("registration_id").commit();
        Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        assertEquals(token, setting.getString("registration_id", ""));
    }
}

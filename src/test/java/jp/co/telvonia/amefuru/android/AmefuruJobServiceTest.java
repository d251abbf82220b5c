/*
 * Exercises the periodic weather worker end to end under Robolectric. Each test writes the SETTING
 * preferences the worker reads, moves the device and stub-server clocks with clockAt, and runs the
 * worker once through WorkManager. It then checks posted notifications, saved preferences, started
 * activities, media players and the vibrator. tearDown must call endApp, because clockAt changes
 * the JVM-wide default zone and the shared stub clock, which would otherwise leak into later
 * tests. pushed() is the common probe: it reopens both gates, clears notices and reports whether
 * one run posted anything.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AmefuruJobServiceTest {
    /**
     * Zone for the stub server's clock, and the default zone restored after each test.
     */
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private Context context;
    private SharedPreferences setting;

    /**
     * The app's process as Android starts it: its default process is named after the package (Robolectric leaves
     * ApplicationInfo.processName unset, and WorkManager runs work only in the default process).
     */
    static Context startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before AppHost.start, so the app starts with its process already named.
        app.getApplicationInfo().processName = app.getPackageName();
        return AppHost.start();
    }

    /**
     * The device's wall clock shows hh:mm: its zone is moved east of Greenwich, as Japan is (the instant stays), and the
     * forecast servers' clock shows the same time in Japan.
     */
    static void clockAt(int hour, int minute) {
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        // Minutes to add to UTC so the local clock reads hour:minute. The value is always in
        // 0..1439, so the zone is east of Greenwich. Example: UTC 03:10 with clockAt(12, 0) gives
        // floorMod(720 - 190, 1440) = 530, so GMT+08:50. UTC 15:00 with clockAt(5, 30) gives
        // floorMod(330 - 900, 1440) = 870, so GMT+14:30.
        int diff = Math.floorMod(hour * 60 + minute - utc.getHour() * 60 - utc.getMinute(), 1440);
        // Locale.US keeps the digits of the custom zone ID in ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT+%02d:%02d", diff / 60, diff % 60)));
        // The offset makes the server's Tokyo clock show the device's local date-time as Tokyo
        // time. With UTC 03:10 and diff 530, the target is 12:00 in Tokyo while Tokyo actually
        // reads 12:10, so the server clock runs 10 minutes behind and shows 12:00.
        StubServers.forecast().setClock(Clock.offset(Clock.system(TOKYO),
                Duration.between(ZonedDateTime.now(TOKYO), utc.plusMinutes(diff).atZone(TOKYO))));
    }

    static void endApp() {
        // Resets to Tokyo, not to the zone the JVM started in.
        TimeZone.setDefault(TimeZone.getTimeZone(TOKYO));
        StubServers.forecast().setClock(null);
    }

    /** WorkManager runs the worker once, as it does for each period of the app's schedule. */
    static WorkInfo.State runWorker(Context context, Class<? extends ListenableWorker> worker) {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager.getInstance(context).enqueue(request);
        // A one-slot array lets the lambda hand the last WorkInfo back to this method.
        WorkInfo[] info = new WorkInfo[1];
        AppHost.runUntil(() -> {
            try {
                // get() waits on WorkManager's future, and any failure becomes an AssertionError
                // that fails the test.
                info[0] = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Polling stops once the work is SUCCEEDED, FAILED or CANCELLED; the caller checks
            // which one.
            return info[0].getState().isFinished();
        });
        return info[0].getState();
    }

    static List<Notification> notifications(Context context) {
        // Robolectric's shadow lists the notifications currently posted, so cancelled ones drop
        // out.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Before
    public void setUp() {
        context = startApp();
        setting = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        endApp();
    }

    /** A run due for a check (10 minutes since the last, 3 hours since the last push): did it push? */
    private boolean pushed() {
        // Zero puts the last check and the last push far in the past, so this run passes the
        // 10-minute and 3-hour gates. cancelAll makes the result reflect only this run.
        setting.edit().putLong("CHECKTIME_LONG", 0).putLong("PUSHTIME_LONG", 0).commit();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Every probe expects the worker to succeed, whether or not it posts.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(context, AmefuruJobService.class));
        return !notifications(context).isEmpty();
    }

    private void point(double lat) {
        // Stored as micro-degrees, so 37.5 becomes 37500000. Longitude is fixed, so the tests
        // below choose the stub weather by latitude alone.
        setting.edit().putInt("LATITUDE_E6", (int) (lat * 1e6)).putInt("LONGITUDE_E6", 139_500_000).commit();
    }

    @Test
    public void listScreenSchedulesPeriodicWorker() throws Exception {
        Robolectric.buildActivity(WeatherListActivity.class).setup();
        // A second launch must not add a second live schedule.
        Robolectric.buildActivity(WeatherListActivity.class).setup();
        // 画面を開くたびに置き換え、予定は一つだけ
        List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AmefuruJobService").get();
        // Finished entries are filtered out, so only schedules still pending or running are
        // counted.
        assertEquals(1, works.stream().filter(w -> !w.getState().isFinished()).count());
        // 同時にウィジェット用の予報も取り直す（確認時刻を記録）
        AppHost.runUntil(() -> setting.getLong("CHECKTIME_LONG", 0) > 0);
    }

    @Test
    public void dueRunPushesStatusBarNotice() {
        clockAt(12, 0);
        // Eleven minutes since the last check is past the 10-minute gate.
        setting.edit().putLong("CHECKTIME_LONG", System.currentTimeMillis() - 11 * 60_000).commit();
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(context, AmefuruJobService.class));

        // 既定の地点は大雨：「激しい雨」以上の予報
        Notification n = notifications(context).get(0);
        assertEquals("Amefuru_Channel", n.getChannelId());
        String title = n.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.matches("(非常に)?激しい雨の予報です"));
        String date = n.extras.getString(Notification.EXTRA_TEXT);
        // The announced time is MM/dd HH:mm:ss on a ten-minute mark, for example 12/17 12:00:00,
        // followed by the announcement suffix.
        assertTrue(date, date.matches("\\d\\d/\\d\\d \\d\\d:\\d0:00 発表"));
        // The worker also saves share text: the date, the title and a hashtag suffix, separated by
        // spaces.
        assertEquals(date + " " + title + " ＃雨予報", setting.getString("tweet_msg", ""));
        // Both timestamps are written during the run, within the last minute.
        assertTrue(setting.getLong("PUSHTIME_LONG", 0) > System.currentTimeMillis() - 60_000);
        assertTrue(setting.getLong("CHECKTIME_LONG", 0) > System.currentTimeMillis() - 60_000);
    }

    @Test
    public void settingsResentToServerInsteadOfLocalPush() {
        clockAt(12, 0);
        // A stored registration ID sends the run down the server path instead of a local notice.
        // RAINFALL index 3 must go out as rf=30, FROM as fm, and the cleared Sunday flag as sun=0.
        setting.edit().putString("registration_id", "rid-job").putInt("RAINFALL", 3).putString("FROM", "07:30")
                .putBoolean("SUNFLAG", false).commit();
        assertFalse(pushed());
        java.util.Map<String, String> sent = StubServers.settings().lastRequest(StubServers.settings().deviceId("rid-job"));
        assertEquals("30", sent.get("rf"));
        assertEquals("07:30", sent.get("fm"));
        assertEquals("0", sent.get("sun"));
        // No coordinates are stored, so the default point of 35695198 micro-degrees is sent in
        // degrees.
        assertEquals("35.695198", sent.get("lat"));
        // The device ID that the stub assigned comes back in the reply and is saved as DEVICE_ID.
        assertEquals(StubServers.settings().deviceId("rid-job").intValue(), setting.getInt("DEVICE_ID", 0));
    }

    @Test
    public void tenMinuteAndThreeHourGates() {
        clockAt(12, 0);
        long now = System.currentTimeMillis();
        // Nine minutes since the last check: the run does nothing and leaves the check time
        // untouched.
        setting.edit().putLong("CHECKTIME_LONG", now - 9 * 60_000).commit();
        runWorker(context, AmefuruJobService.class);
        assertTrue(notifications(context).isEmpty());
        assertEquals(now - 9 * 60_000, setting.getLong("CHECKTIME_LONG", 0));

        // 179 minutes since the last push is just under three hours, so the forecast is checked
        // but no notice is posted.
        setting.edit().putLong("CHECKTIME_LONG", 0).putLong("PUSHTIME_LONG", now - 179 * 60_000).commit();
        runWorker(context, AmefuruJobService.class);
        assertTrue(notifications(context).isEmpty());
        // 予報は確認済み（ウィジェット更新で確認時刻を記録）
        assertTrue(setting.getLong("CHECKTIME_LONG", 0) >= now);

        // 181 minutes clears the 3-hour gate, so exactly one notice is posted.
        setting.edit().putLong("CHECKTIME_LONG", 0).putLong("PUSHTIME_LONG", now - 181 * 60_000).commit();
        runWorker(context, AmefuruJobService.class);
        assertEquals(1, notifications(context).size());
    }

    @Test
    public void pushDecisionByThresholdAndSnow() {
        clockAt(12, 0);
        // RAINFALL is unset here; at that setting sunny or cloudy weather does not push but 1 to 7
        // mm does.
        point(36.5); // 晴れ・曇りのみ
        assertFalse(pushed());
        point(37.5); // 1～7mm
        assertTrue(pushed());
        // Index 2 raises the threshold above the 1 to 7 mm forecast, so there is no push.
        setting.edit().putInt("RAINFALL", 2).commit(); // 10mm 以上
        assertFalse(pushed());
        point(34.5); // 大雪：量が閾値未満でも通知
        assertTrue(pushed());
        assertEquals("大雪の予報です", notifications(context).get(0).extras.getString(Notification.EXTRA_TITLE));
        // Index 3 with the 30 mm point still pushes, so heavier rain meets the higher threshold.
        point(35.5); // 30mm 以上
        setting.edit().putInt("RAINFALL", 3).commit();
        assertTrue(pushed());
    }

    @Test
    public void timeWindowAcrossMidnight() {
        // A window whose start is later than its end wraps past midnight: 23:30 and 05:30 fall
        // inside it, and noon falls outside.
        setting.edit().putString("FROM", "22:00").putString("TO", "06:00").commit();
        clockAt(23, 30);
        assertTrue(pushed());
        clockAt(5, 30);
        assertTrue(pushed());
        clockAt(12, 0);
        assertFalse(pushed());
        setting.edit().putString("FROM", "06:00").putString("TO", "21:00").commit();
        // With 06:00 to 21:00, 21:30 is outside and 06:30 is inside.
        clockAt(21, 30);
        assertFalse(pushed());
        clockAt(6, 30);
        assertTrue(pushed());
        // 開始と終了が同じなら終日
        setting.edit().putString("FROM", "09:00").putString("TO", "09:00").commit();
        clockAt(3, 0);
        assertTrue(pushed());
    }

    @Test
    public void weekdayFlags() {
        clockAt(12, 0);
        // clockAt changed the default zone, so SimpleDateFormat gives the device's local weekday.
        // Locale.US gives a name such as Mon, which becomes the key MONFLAG.
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date()).toUpperCase(Locale.US) + "FLAG";
        setting.edit().putBoolean(today, false).commit();
        // Only today's flag is off, so there is no push.
        assertFalse(pushed());
        SharedPreferences.Editor editor = setting.edit();
        for (String day : new String[] {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"}) {
            editor.putBoolean(day + "FLAG", false);
        }
        // Every flag is off except today's, so the push depends on today alone.
        editor.putBoolean(today, true).commit();
        assertTrue(pushed());
    }

    @Test
    public void nightRunStoresTomorrowsLowestTemperatureHourly() throws Exception {
        // A fresh rain-check time keeps the 10-minute gate closed, so these runs exercise only the
        // daily forecast fetch.
        setting.edit().putLong("CHECKTIME_LONG", System.currentTimeMillis()).commit();
        // At 16:30 and at 05:30 the daily forecast is not fetched, so its check time is never
        // written.
        clockAt(16, 30);
        runWorker(context, AmefuruJobService.class);
        assertFalse(setting.contains("CHECKTIME_LONG_DAY_WEATHER"));
        clockAt(5, 30);
        runWorker(context, AmefuruJobService.class);
        assertFalse(setting.contains("CHECKTIME_LONG_DAY_WEATHER"));

        clockAt(20, 0);
        // 59 minutes ago is under an hour, so the 20:00 run skips the fetch and keeps this value.
        long before = System.currentTimeMillis() - 59 * 60_000;
        setting.edit().putLong("CHECKTIME_LONG_DAY_WEATHER", before).commit();
        runWorker(context, AmefuruJobService.class);
        assertEquals(before, setting.getLong("CHECKTIME_LONG_DAY_WEATHER", 0));

        // Two minutes earlier makes it 61 minutes, so the run fetches again and records a newer
        // time.
        setting.edit().putLong("CHECKTIME_LONG_DAY_WEATHER", before - 2 * 60_000).commit();
        runWorker(context, AmefuruJobService.class);
        assertTrue(setting.getLong("CHECKTIME_LONG_DAY_WEATHER", 0) > before);
        AppHost.runUntil(() -> setting.contains("TOMORROW_LOWEST_TEMP"));
        JSONObject feed;
        // The expected values come from reading the stub feed directly.
        try (InputStream in = new URL("http://data.example/forcast/forcast_z.json?area=4410").openStream()) {
            feed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Index 1 of the lows is tomorrow's, which the worker must store.
        int tomorrowLow = feed.getJSONObject("FCST").getJSONObject("AREA").getJSONObject("LOW").getJSONArray("INT").getInt(1);
        assertEquals(tomorrowLow, setting.getInt("TOMORROW_LOWEST_TEMP", -1));
        // 17時発表の日付（その日の0時）
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").parse(feed.getJSONObject("header").getJSONObject("announced_date")
                .getString("date")).getTime(), setting.getLong("DAY_WEATHER_ANNOUNCED_DATE", 0));

        // 深夜も取得する
        setting.edit().remove("TOMORROW_LOWEST_TEMP").putLong("CHECKTIME_LONG_DAY_WEATHER", 0).commit();
        // 04:30 also falls in the fetch window, so a cleared check time leads to a fresh fetch.
        clockAt(4, 30);
        runWorker(context, AmefuruJobService.class);
        AppHost.runUntil(() -> setting.contains("TOMORROW_LOWEST_TEMP"));
    }

    @Test
    public void noticeMethodAndSoundByRingerAndMannerSetting() {
        clockAt(12, 0);
        // The app's alert sound as a resource URI. Registering 1000 ms of media info lets
        // Robolectric's MediaPlayer prepare and play it.
        Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, alert), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so players.size() counts the sounds
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Application app = (Application) context;

        // 通常モード：通知音を鳴らし、ステータスバーに通知
        assertTrue(pushed());
        // Normal ringer: one player, on the notification stream, playing the alert sound.
        assertEquals(1, players.size());
        assertEquals(AudioManager.STREAM_NOTIFICATION, players.get(0).getTheAudioStreamType());
        assertEquals(alert, players.get(0).getSourceUri());

        // ダイアログ通知：振動のみ（マナーモードで鳴らさない設定）
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // NOTICE 1 with the ringer on vibrate gives a dialog activity instead of a status-bar
        // notice, a 1000 ms vibration, and no new sound.
        setting.edit().putInt("NOTICE", 1).commit();
        assertFalse(pushed());
        assertEquals(1, players.size());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog text is the saved share text without its hashtag suffix, and the DEMO extra
        // is false.
        assertEquals(setting.getString("tweet_msg", "").replace(" ＃雨予報", ""), dialog.getStringExtra("TEXT"));
        assertFalse(dialog.getBooleanExtra("DEMO", true));

        // 全画面通知：サイレントでは音も振動もなし
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // NOTICE 3 in silent mode gives a full-screen activity with the title and announced date,
        // and neither sound nor vibration.
        setting.edit().putInt("NOTICE", 3).commit();
        // Clears the earlier vibration so that isVibrating below reflects only this run.
        vibrator.cancel();
        assertFalse(pushed());
        assertEquals(1, players.size());
        assertFalse(shadowOf(vibrator).isVibrating());
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenNotificationActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("TEXT").matches("(非常に)?激しい雨の予報です"));
        assertTrue(full.getStringExtra("DATE").endsWith(" 発表"));

        // マナーモードでも鳴らす設定：再生中だけ通常モードにし、終われば戻す
        setting.edit().putInt("MANNER", 0).putInt("NOTICE", 0).commit();
        // With MANNER 0 and NOTICE 0 the sound plays even in silent mode. The ringer is switched
        // to normal while the 1000 ms sound plays, and after two seconds of main-looper time it is
        // back to silent.
        assertTrue(pushed());
        assertEquals(2, players.size());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // 通知しない設定：何も起きない
        setting.edit().putInt("NOTICE", 2).remove("tweet_msg").commit();
        // NOTICE 2, with the share text removed first so a rewrite would show: no sound, no
        // started activity, and tweet_msg stays absent.
        assertFalse(pushed());
        assertEquals(2, players.size());
        assertFalse(setting.contains("tweet_msg"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}

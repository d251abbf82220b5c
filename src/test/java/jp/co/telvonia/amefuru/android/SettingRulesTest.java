/*
 * Covers the rules the settings screens rest on: area-code lookup, the prefecture and municipality
 * built from geocoder answers, and the notice choices by API level and screen size. It also covers
 * end times past 24:00, the test sound under each ringer mode, the forecast range check, and the
 * fields SettingManager sends to the settings server. The screens are driven with the static
 * helpers of SettingListActivityTest and SettingPositionActivityTest. Geocoder answers are
 * registered on DeviceGeocoder, which is installed as a shadow. A test that forces SDK_INT
 * restores it in a finally block, so later tests see the real value.
 */
package jp.co.telvonia.amefuru.android;

import static jp.co.telvonia.amefuru.android.SettingListActivityTest.clickRow;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.dialog;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.fix;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.message;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.open;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.press;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.save;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.value;
import static jp.co.telvonia.amefuru.android.SettingPositionActivityTest.backAndKeep;
import static jp.co.telvonia.amefuru.android.SettingPositionActivityTest.search;
import static org.junit.Assert.assertArrayEquals;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.SettingManager;
import jp.co.telvonia.amefuru.android.util.Utility;
import stubs.server.StubServers;

/** Rules the settings jobs rest on: area codes, notice choices, time and day rows, the range check, the request sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SettingRulesTest {
    private Application context;
    private SharedPreferences pref;
    /**
     * Written by checkedNotice as a second result: the number of items in the notice dialog it
     * just opened.
     */
    private int items;

    @Before
    public void setUp() {
        context = SettingListActivityTest.startNearShinjuku();
        pref = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void areaCodeComesFromBundledTable() {
        assertEquals("4410", Utility.getAreaCode("東京都", "新宿区", context));
        assertEquals("4410", Utility.getAreaCode("東京都", "西多摩郡奥多摩町", context));
        // "locality,subLocality": the ward row of the city, or the city's first row
        assertEquals("1400", Utility.getAreaCode("北海道", "札幌市,中央区", context));
        assertEquals("4610", Utility.getAreaCode("神奈川県", "横浜市,みなとみらい", context));
        // null when no row matches: an unknown city, a name not in the table, or a known ward
        // asked for under the wrong prefecture.
        assertNull(Utility.getAreaCode("北海道", "架空市,中央区", context));
        assertNull(Utility.getAreaCode("東京都", "青梅市", context));
        assertNull(Utility.getAreaCode("大阪府", "新宿区", context));

        // 端末のジオコーダの答えから都道府県と市区町村を組み立てる
        DeviceGeocoder.place(43.0625, 141.3125, "北海道", null, "札幌市", "中央区", "日本、北海道札幌市中央区北１条西２丁目");
        DeviceGeocoder.place(35.8125, 139.0625, "東京都", "西多摩郡", "奥多摩町", null, "日本、東京都西多摩郡奥多摩町氷川");
        DeviceGeocoder.place(34.501, 139.5, "東京都", null, null, null, "日本、東京都");
        DeviceGeocoder.place(34.52, 139.5, "東京都", null, "大島町", null, "日本、東京都大島町元町");
        // Locality and subLocality are joined with a comma, matching the form getAreaCode accepts.
        assertArrayEquals(new String[] {"北海道", "札幌市,中央区"}, Utility.latlonToAddress(43.0625, 141.3125, context));
        // Here the second and third parts are concatenated without a comma.
        assertArrayEquals(new String[] {"東京都", "西多摩郡奥多摩町"}, Utility.latlonToAddress(35.8125, 139.0625, context));
        // 34.5 matches neither placed point exactly; the expected town comes from the 34.52 entry,
        // not from the nearer 34.501 entry that holds only a prefecture.
        assertArrayEquals(new String[] {"東京都", "大島町"}, Utility.latlonToAddress(34.5, 139.5, context));
        // A point with no answer gives an array of two nulls, while an offline geocoder below
        // gives null itself.
        assertArrayEquals(new String[] {null, null}, Utility.latlonToAddress(30.0, 135.0, context));
        DeviceGeocoder.offline = true;
        assertNull(Utility.latlonToAddress(35.6938, 139.7034, context));
    }

    /**
     * Opens the notice row (row 4), records the item count in items, reads the checked position,
     * then cancels so nothing changes.
     */
    private int checkedNotice(SettingListActivity a) {
        clickRow(a, 4);
        items = shadowOf(dialog()).getItems().length;
        int position = dialog().getListView().getCheckedItemPosition();
        press(BUTTON_NEGATIVE);
        return position;
    }

    /**
     * Picks an item and confirms it, then returns the text row 4 now shows.
     */
    private String chooseNotice(SettingListActivity a, int position) {
        clickRow(a, 4);
        dialog().getListView().performItemClick(null, position, position);
        press(BUTTON_POSITIVE);
        return value(a, 4);
    }

    @Test
    public void noticeChoicesMapToStoredMethodPerApiLevel() {
        // Android 10 以降: [ステータスバー, 通知しない]; 保存値 2（通知しない）は2番目
        pref.edit().putInt("NOTICE", 2).commit();
        // On the default API level the list has two items, and stored value 2 maps to position 1.
        assertEquals(1, checkedNotice(open(null)));
        assertEquals(2, items);

        int sdk = Build.VERSION.SDK_INT;
        try {
            // Forces SDK_INT down to P through reflection so the screen builds the longer lists
            // used on older devices.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
            // スマートフォン: [ステータスバー, ダイアログ, 通知しない]
            SettingListActivity phone = open(null);
            assertEquals(2, checkedNotice(phone));
            assertEquals(3, items);
            assertEquals(text(R.string.setting_notice_dialog), chooseNotice(phone, 1));

            // タブレット: [ステータスバー, ダイアログ, 全画面, 通知しない]
            RuntimeEnvironment.setQualifiers("sw600dp-land");
            SettingListActivity tablet = open(null);
            // Stored 2 sits at position 3 on the tablet list; after full screen is chosen at 332,
            // the dialog checks position 2 the next time it opens.
            assertEquals(3, checkedNotice(tablet));
            assertEquals(4, items);
            assertEquals(text(R.string.setting_notice_fullscreen), chooseNotice(tablet, 2));
            assertEquals(2, checkedNotice(tablet));
            assertEquals(text(R.string.setting_notice_none), chooseNotice(tablet, 3));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void endHourPastMidnightShowsOnTheClock() {
        // 終了時刻は24時以降でも保存でき、時計では24を引いて出す
        pref.edit().putString("FROM", "00:00").putString("TO", "25:30").commit();
        SettingListActivity a = open(null);
        // The stored end time shows unchanged, past 24:00.
        assertEquals("00:00～25:30", value(a, 2));
        clickRow(a, 2);
        TimePicker to = dialog().findViewById(R.id.timePickerTo);
        // The clock gets 25 − 24 = 1 hour and 30 minutes.
        assertEquals(1, to.getHour());
        assertEquals(30, to.getMinute());
    }

    @Test
    public void testSoundFollowsRingerAndMannerSetting() {
        // Every sound opened by the player reports an 800 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the app creates, so playback state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        // マナーモードで「鳴らさない」: バイブなら1秒振動、サイレントなら何もしない
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Row 6 plays the test sound; Yes starts it.
        clickRow(open(null), 6);
        press(BUTTON_POSITIVE);
        assertEquals(0, vibrator.getMilliseconds());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        clickRow(open(null), 6);
        press(BUTTON_POSITIVE);
        assertEquals(1000, vibrator.getMilliseconds());
        // In both silent and vibrate mode no player was ever created.
        assertTrue(players.isEmpty());

        // 「鳴らす」で通知ポリシーの許可あり: 鳴っている間だけ通常モード
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // MANNER 0 selects ringing even in manner mode.
        pref.edit().putInt("MANNER", 0).commit();
        clickRow(open(null), 6);
        press(BUTTON_POSITIVE);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The ringer is switched to normal while the sound plays.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Advancing one second passes the 800 ms clip, and the earlier vibrate mode comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void pointMustLieInForecastRange() {
        // The first four points each sit just past one edge of the range (south, north, west,
        // east); the last two sit just inside opposite corners.
        double[][] points = {{19.5, 135.0}, {48.5, 140.0}, {30.0, 117.5}, {30.0, 150.5}, {20.0, 118.0}, {48.0, 150.0}};
        for (int i = 0; i < points.length; i++) {
            // Gives each point a unique name, so searching that name moves the pin exactly there.
            DeviceGeocoder.place(points[i][0], points[i][1], null, null, null, null, "テスト地点" + i);
            SettingPositionActivity spa = SettingPositionActivityTest.open(null);
            search(spa, "テスト地点" + i);
            backAndKeep(spa);
            // Points outside the range keep the screen open with the out-of-range error; points
            // inside return RESULT_OK.
            if (i < 4) {
                assertEquals(text(R.string.settingposition_error_outof_weather10api), message());
                assertFalse(spa.isFinishing());
            } else {
                assertEquals(Activity.RESULT_OK, shadowOf(spa).getResultCode());
            }
        }

        // 設定画面の現在地も同じ範囲で確かめる
        DeviceGeocoder.place(13.5, 144.75, null, null, "ハガニア", null, "グアム ハガニア");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SettingListActivity a = open(null);
        // Switches Settings to present-location mode before saving, so the save asks for a
        // location fix.
        SettingListActivity.setPresentLocation(0);
        a.findViewById(R.id.settingListSaveButton).performClick();
        fix(context, 13.5, 144.75);
        AppHost.runUntil(() -> message().equals(text(R.string.settingposition_error_outof_weather10api)));
        // The out-of-range location stores no present-location address.
        assertFalse(pref.contains("PRESENT_LOCATION_ADDRESS_NAME"));
    }

    @Test
    public void settingManagerSendsSettingsAndKeepsServerIds() {
        // System.nanoTime makes the registration id unique, so deviceId finds only this test's
        // device on the shared settings server.
        String rid = "stub-token-" + System.nanoTime();
        pref.edit().putString("registration_id", rid).putInt("RAINFALL", 3).putString("FROM", "07:05")
                .putString("TO", "23:30").putBoolean("SATFLAG", false).putBoolean("SUNFLAG", false).commit();
        SettingListActivity a = open(null);
        assertEquals(text(R.string.setting_saved_message), save(a));
        int did = StubServers.settings().deviceId(rid);
        // The first save sends 0 for both ids; stored RAINFALL 3 arrives as 30, and the weekday
        // flags are 1 while Saturday and Sunday are 0.
        assertEquals("0 0 " + rid + " 30 07:05 23:30 1 1 0 0", sent(did, "did pid rid rf fm to mon fri sat sun"));
        int pid = pref.getInt("PLACE_ID", 0);
        // The device id the server assigned is stored as DEVICE_ID.
        assertEquals(did, pref.getInt("DEVICE_ID", 0));

        // 次の保存は受け取ったIDを送り、同じ地点なら同じプレースID
        assertEquals(text(R.string.setting_saved_message), save(a));
        assertEquals(did + " " + pid, sent(did, "did pid"));
        assertEquals(pid, pref.getInt("PLACE_ID", 0));

        // 定期処理の送信は保存済みの設定から: 現在地モードなら現在地の座標、別の地点には別のプレースID
        pref.edit().putInt("ADDRESS_PRESENT_LOCATION", 0).putInt("ADDRESS_PRESENT_LATITUDE", 34686300)
                .putInt("ADDRESS_PRESENT_LONGITUDE", 135520000).commit();
        assertTrue(new SettingManager(context).saveSettingToServer());
        // ADDRESS_PRESENT_LOCATION 0 makes SettingManager send the stored present-location
        // coordinates: 34686300 millionths becomes 34.6863.
        assertEquals("34.6863 135.52 30", sent(did, "lat lon rf"));
        assertTrue(pref.getInt("PLACE_ID", 0) != pid);
        pref.edit().remove("registration_id").commit();
        // Without a registration id saveSettingToServer returns false.
        assertFalse(new SettingManager(context).saveSettingToServer());
    }

    /**
     * Joins the last request's values for the given keys, in order and space-separated; a key that
     * was not sent shows as "null".
     */
    private static String sent(int did, String keys) {
        Map<String, String> request = StubServers.settings().lastRequest(did);
        StringBuilder sb = new StringBuilder();
        for (String key : keys.split(" ")) {
            sb.append(sb.length() == 0 ? "" : " ").append(request.get(key));
        }
        return sb.toString();
    }
}

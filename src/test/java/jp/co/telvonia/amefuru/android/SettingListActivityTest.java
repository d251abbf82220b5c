/*
 * Robolectric tests that drive the settings screen through its list rows, their dialogs, the Save
 * button and both ways of leaving. A shadow geocoder resolves a few registered places, and stub
 * servers answer Save. The static helpers do the following: read row texts from the adapter; click
 * rows and dialog buttons, then drain the main looper; answer permission requests; feed a GPS fix.
 * save presses the button and runs until the progress dialog has given way to a result dialog.
 * setUp starts the app near a fixed point and stores a registration token, so Save has an id to
 * send. The tests then check stored preferences, requests seen by the server, the state of the
 * location job in WorkManager, a widget, and notices.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertArrayEquals;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

/** The settings screen as a user runs it: rows and their dialogs, Save with the settings server, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SettingListActivityTest {
    /**
     * The address line the geocoder returns for the place registered near the default point.
     */
    static final String SHINJUKU_LINE = "日本、〒160-0023 東京都新宿区西新宿２丁目８−１";
    private Application context;
    private SharedPreferences pref;

    /** The app started on a device whose geocoder knows the place near the default point 35.695198,139.691512. */
    static Application startNearShinjuku() {
        Application app = (Application) AppHost.start();
        // The reset call comes after the app starts and before the place is added.
        DeviceGeocoder.reset();
        // The place is near the default point but not exactly on it.
        DeviceGeocoder.place(35.6938, 139.7034, "東京都", null, "新宿区", null, SHINJUKU_LINE);
        return app;
    }

    @Before
    public void setUp() {
        context = startNearShinjuku();
        pref = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // 起動時に RegistrationIntentService が Firebase のトークンを登録IDとして保存する
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
    }

    static SettingListActivity open(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent opens the
        // screen as a plain launch.
        return Robolectric.buildActivity(SettingListActivity.class, intent).setup().get();
    }

    static String value(SettingListActivity a, int row) {
        return rowText(a, row, R.id.idSettingValue);
    }

    static String rowText(SettingListActivity a, int row, int id) {
        ListView list = a.getListView();
        // getView inflates a fresh row from the adapter instead of reading a visible child, so any
        // of the eight rows can be read whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static void clickRow(SettingListActivity a, int row) {
        ListView list = a.getListView();
        // A real row view is passed along with the position, and the looper is drained so the
        // row's dialog is showing before the caller looks for it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void choose(int item) {
        // clickOnItem picks an entry in the latest dialog's item list without pressing a button.
        shadowOf(dialog()).clickOnItem(item);
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Save, then run until the spinner has given way to the outcome's dialog; returns its message. */
    static String save(SettingListActivity a) {
        a.findViewById(R.id.settingListSaveButton).performClick();
        // The latest dialog can still be the ProgressDialog spinner, so the loop waits for a
        // showing dialog of another kind.
        AppHost.runUntil(() -> !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        return message();
    }

    /** The system's answer to a permission request: the user allows (or refuses) what was asked. */
    static void answerPermissions(SettingListActivity a, boolean allow) {
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // One result is given for each permission asked, all granted or all refused.
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // When the user allows, the shadow application also records the grants, so later
            // permission checks agree with the result passed in.
            shadowOf((Application) a.getApplicationContext()).grantPermissions(asked);
        }
        a.onRequestPermissionsResult(1000, asked, results);
        ShadowLooper.idleMainLooper();
    }

    static void fix(Context context, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        // The fix is stamped with the current wall-clock and elapsed-realtime values.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix to the location listeners registered at that moment;
        // draining the looper runs their callbacks.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return context.getString(id);
    }

    private WorkInfo.State locationWork() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("LocationJobService").get();
        // Returns the state of the newest entry for the unique work, or null if it was never
        // enqueued.
        return work.isEmpty() ? null : work.get(work.size() - 1).getState();
    }

    @Test
    public void opensWithRowsOfSavedSettings() {
        pref.edit().putString("ADDRESS", "〒060-0001 北海道札幌市中央区北１条西２丁目").putInt("RAINFALL", 2)
                .putString("FROM", "07:30").putString("TO", "22:00").putBoolean("SATFLAG", false)
                .putBoolean("SUNFLAG", false).putInt("NOTICE", 2).putInt("MANNER", 1).commit();
        SettingListActivity a = open(null);

        // The eight rows are: point, rainfall, time range, days, notice, manner mode, test
        // notification and information; shown[row - 1] holds the expected value of rows 1 to 7.
        assertEquals(8, a.getListView().getAdapter().getCount());
        assertEquals(text(R.string.setting_title), ((TextView) a.findViewById(R.id.settingListTitle)).getText());
        assertTrue(((ViewGroup) a.findViewById(R.id.settingListAdLayout)).getChildAt(0) instanceof AdView);
        // The point row shows the saved address without its leading postal code.
        assertEquals("北海道札幌市中央区北１条西２丁目", rowText(a, 0, R.id.idSettingPointValue2));
        String[] shown = {text(R.string.setting_rainfall_rainfall), "07:30～22:00", text(R.string.setting_days_weekday),
                text(R.string.setting_notice_none), text(R.string.setting_manner_off),
                text(R.string.setting_test_notifcation_value), text(R.string.setting_information_value)};
        for (int row = 1; row < 8; row++) {
            assertEquals(shown[row - 1], value(a, row));
        }
    }

    @Test
    public void rainfallRowChangesThresholdOnOkOnly() {
        SettingListActivity a = open(null);
        clickRow(a, 1);
        // The rainfall dialog offers five levels; choosing index 3 and pressing OK gives the
        // heavy-rain label.
        assertEquals(5, shadowOf(dialog()).getItems().length);
        choose(3);
        press(BUTTON_POSITIVE);
        assertEquals(text(R.string.setting_rainfall_heavyrain), value(a, 1));

        clickRow(a, 1);
        choose(0);
        // Cancel throws away the pick of index 0, so the row keeps the heavy-rain value.
        press(BUTTON_NEGATIVE);
        assertEquals(text(R.string.setting_rainfall_heavyrain), value(a, 1));
    }

    @Test
    public void timeRowTakesBothPickers() {
        SettingListActivity a = open(null);
        clickRow(a, 2);
        TimePicker from = dialog().findViewById(R.id.timePickerFrom);
        TimePicker to = dialog().findViewById(R.id.timePickerTo);
        // With no saved times, the pickers open at 6 and 21.
        assertEquals(6, from.getHour());
        assertEquals(21, to.getHour());
        from.setHour(7);
        from.setMinute(5);
        to.setHour(23);
        to.setMinute(30);
        press(BUTTON_POSITIVE);
        // Minutes are zero-padded: 7 h 5 min shows as 07:05.
        assertEquals("07:05～23:30", value(a, 2));
    }

    @Test
    public void daysRowRefusesNoDay() {
        SettingListActivity a = open(null);
        clickRow(a, 3);
        // Each click toggles one day, and the seven clicks leave no day checked, which OK refuses
        // with an alert.
        for (int day = 0; day < 7; day++) {
            dialog().getListView().performItemClick(null, day, day);
        }
        press(BUTTON_POSITIVE);
        assertEquals(text(R.string.setting_days_alert_msg), message());
        press(BUTTON_POSITIVE);
        // After the alert is confirmed, the row shows all days rather than an empty set.
        assertEquals(text(R.string.setting_days_allday), value(a, 3));

        // 開き直すと保存済みの曜日に印が付いている
        clickRow(a, 3);
        for (int day = 0; day < 7; day++) {
            assertTrue(dialog().getListView().isItemChecked(day));
        }
        // Unchecking items 0 and 6 leaves the five days between them; each label is followed by a
        // space, the last one included.
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getListView().performItemClick(null, 6, 6);
        press(BUTTON_POSITIVE);
        assertEquals("火 水 木 金 土 ", value(a, 3));
    }

    @Test
    public void noticeRowOffersStatusBarOrNoneOnThisApiLevel() {
        SettingListActivity a = open(null);
        clickRow(a, 4);
        // On this API level only two choices are offered.
        assertArrayEquals(new CharSequence[] {text(R.string.setting_notice_statusbar), text(R.string.setting_notice_none)},
                shadowOf(dialog()).getItems());
        choose(1);
        press(BUTTON_POSITIVE);
        assertEquals(text(R.string.setting_notice_none), value(a, 4));
    }

    @Test
    public void mannerSoundAsksForDoNotDisturbAccess() {
        ActivityController<SettingListActivity> c = Robolectric.buildActivity(SettingListActivity.class).setup();
        SettingListActivity a = c.get();
        clickRow(a, 5);
        choose(0);
        press(BUTTON_POSITIVE);
        assertEquals(text(R.string.setting_manner_on), value(a, 5));
        // Choosing the first item (ring) without policy access starts the manner-mode notice
        // screen.
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(MannerModeNoticeActivity.class.getName(), notice.getComponent().getClassName());

        // 案内画面から端末の設定へ
        MannerModeNoticeActivity m = Robolectric.buildActivity(MannerModeNoticeActivity.class, notice).setup().get();
        press(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        assertTrue(m.isFinishing());

        // 許可せずに戻ると「鳴らさない」に戻る
        c.pause().resume();
        assertEquals(text(R.string.setting_manner_off), value(a, 5));

        // 許可済みなら案内なしで「鳴らす」のまま
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        clickRow(a, 5);
        choose(0);
        press(BUTTON_POSITIVE);
        c.pause().resume();
        // With access granted, no notice screen is started and the row stays on.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(text(R.string.setting_manner_on), value(a, 5));

        // 保存済みの「鳴らす」で許可がなくなっていれば、開いたときに案内する
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        pref.edit().putInt("MANNER", 0).commit();
        // Opening the screen with a saved MANNER 0 but no access starts the notice screen at once
        // and shows the row as off.
        SettingListActivity b = open(null);
        assertEquals(MannerModeNoticeActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals(text(R.string.setting_manner_off), value(b, 5));
    }

    @Test
    public void testNotificationInStatusBarWithSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener and the media info for the stable sound are set before the screen opens, so
        // the test notice's player is recorded and can be prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.stable);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(800, 0));
        SettingListActivity a = open(null);
        clickRow(a, 6);
        assertEquals(text(R.string.setting_test_notifcation_confirmation), message());
        press(BUTTON_POSITIVE);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Amefuru_Channel", shown.get(0).getChannelId());
        assertEquals("まもなく雨が降る予報です（テスト通知）", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, players.size());
        assertEquals(sound, players.get(0).getSourceUri());
        // The test notice plays on the alarm stream, while a pushed notice uses the notification
        // stream.
        assertEquals(AudioManager.STREAM_ALARM, players.get(0).getTheAudioStreamType());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void testNotificationAsDialogFullScreenOrNone() {
        // The provider answers for any source, so whatever sound each notice mode prepares has
        // media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Indexed by NOTICE - 1: 1 opens the dialog screen, 2 starts nothing, and 3 opens the
        // full-screen activity.
        String[] screens = {NotificationActivity.class.getName(), null, FullScreenNotificationActivity.class.getName()};
        for (int notice = 1; notice <= 3; notice++) {
            pref.edit().putInt("NOTICE", notice).commit();
            SettingListActivity a = open(null);
            clickRow(a, 6);
            press(BUTTON_POSITIVE);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (screens[notice - 1] == null) {
                assertNull(started);
                continue;
            }
            assertEquals(screens[notice - 1], started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("DEMO", false));
            assertTrue(started.getStringExtra("TEXT").contains("テスト通知"));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // None of the three modes posts a status-bar notification here.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void informationRowOpensInformation() {
        SettingListActivity a = open(null);
        clickRow(a, 7);
        assertEquals(InformationListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveSendsSettingsToServerAndStoresThem() throws Exception {
        // The location job is scheduled first, so the test can show that saving a fixed point
        // leaves it CANCELLED.
        LocationJobService.scheduleJob(context);
        SettingListActivity a = open(null);
        assertEquals(text(R.string.setting_saved_message), save(a));
        // The check time is stored after the result dialog appears, so the loop waits for it to
        // become non-zero.
        AppHost.runUntil(() -> pref.getLong("CHECKTIME_LONG", 0) != 0);

        // The id the stub server assigned to the stored token must equal the saved DEVICE_ID.
        int did = StubServers.settings().deviceId(pref.getString("registration_id", null));
        assertEquals(did, pref.getInt("DEVICE_ID", 0));
        assertTrue(pref.getInt("PLACE_ID", 0) > 0);
        // The default point's latitude is sent to the server as the string 35.695198.
        assertEquals("35.695198", StubServers.settings().lastRequest(did).get("lat"));
        // A fixed point is stored with ADDRESS_PRESENT_LOCATION 1; the current-location test
        // expects 0.
        assertEquals(1, pref.getInt("ADDRESS_PRESENT_LOCATION", -1));
        assertEquals(4410, pref.getInt("ADDRESS_AREACODE", 0));
        assertEquals("東京都新宿区", pref.getString("ADDRESS_AREANAME", null));
        assertTrue(pref.getBoolean("SAVE_DONE", false) && pref.getBoolean("SAVE_DONE_DAY", false)
                && pref.getBoolean("SAVE_DONE_TAB", false));
        assertEquals(WorkInfo.State.CANCELLED, locationWork());
        // 保存後は変更なしとして閉じられる
        a.findViewById(R.id.settingBackButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = AmefuruWidgetProviderTest.WidgetService.class)
    public void saveRefreshesWidgetWithTheSavedPoint() {
        // 既定の地点は雨、軽井沢は晴れ・曇りの地点
        DeviceGeocoder.place(36.3480, 138.5970, "長野県", "北佐久郡", "軽井沢町", null, "日本、〒389-0102 長野県北佐久郡軽井沢町軽井沢");
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int id = shadowOf(widgets).createWidget(AmefuruWidgetProvider.class, R.layout.wideget);
        // First the widget must show six rain-type icons for the default point.
        AppHost.runUntil(() -> AmefuruWidgetProviderTest.shown(shadowOf(widgets).getViewFor(id))
                .matches(".*/( (drizzle|rain|rainfall|heavyrain|rainstorm)){6}"));

        SettingListActivity a = open(null);
        // This imitates the point picker's result; coordinates are in millionths of a degree, so
        // 36348000 is 36.348.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ADDRESS", "〒389-0102 長野県北佐久郡軽井沢町軽井沢")
                .putExtra("LATITUDE_E6", 36348000).putExtra("LONGITUDE_E6", 138597000));
        assertEquals(text(R.string.setting_saved_message), save(a));
        // After Save, the widget redraws with the new address and six dry icons.
        AppHost.runUntil(() -> AmefuruWidgetProviderTest.shown(shadowOf(widgets).getViewFor(id))
                .matches("長野県北佐久郡軽井沢町軽井沢 / .* /( (sun|night|cloud)){6}"));
    }

    @Test
    public void saveAtCurrentLocationAsksLocationPermissionFirst() throws Exception {
        DeviceGeocoder.place(43.0625, 141.3125, "北海道", null, "札幌市", "中央区", "日本、〒060-0001 北海道札幌市中央区北１条西２丁目");
        SettingListActivity a = open(null);
        ListView list = a.getListView();
        // Tapping the first value view of the point row switches to the current location, so Save
        // now needs location permission.
        list.getChildAt(0).findViewById(R.id.idSettingPointValue1).performClick();

        a.findViewById(R.id.settingListSaveButton).performClick();
        assertEquals(text(R.string.setting_permission_location_msg), message());
        // The neutral button opens the privacy policy page, passing its URL as an extra, and
        // leaves the explanation dialog up for the positive press.
        press(BUTTON_NEUTRAL);
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(text(R.string.info_privacy_policy_site_url), policy.getStringExtra("url"));
        press(BUTTON_POSITIVE);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        answerPermissions(a, true);
        // After fine and coarse location are granted, a second explanation asks for background
        // location, which leads to another request.
        assertEquals(text(R.string.setting_permission_location_background_msg), message());
        press(BUTTON_POSITIVE);
        answerPermissions(a, true);

        // The fix matches the Sapporo place; its coordinates are stored as 43062500 and 141312500
        // millionths of a degree.
        fix(context, 43.0625, 141.3125);
        AppHost.runUntil(() -> pref.getLong("CHECKTIME_LONG", 0) != 0);
        assertEquals(text(R.string.setting_saved_message), message());
        assertEquals(0, pref.getInt("ADDRESS_PRESENT_LOCATION", -1));
        assertEquals(43062500, pref.getInt("ADDRESS_PRESENT_LATITUDE", 0));
        assertEquals(141312500, pref.getInt("ADDRESS_PRESENT_LONGITUDE", 0));
        assertEquals("〒060-0001 北海道札幌市中央区北１条西２丁目", pref.getString("PRESENT_LOCATION_ADDRESS_NAME", null));
        assertEquals(1400, pref.getInt("ADDRESS_AREACODE", 0));
        int did = StubServers.settings().deviceId(pref.getString("registration_id", null));
        assertEquals("43.0625", StubServers.settings().lastRequest(did).get("lat"));
        // Saving with the current location leaves the location job ENQUEUED instead of cancelling
        // it.
        assertEquals(WorkInfo.State.ENQUEUED, locationWork());
    }

    @Test
    public void saveFailuresShowTheirMessages() {
        DeviceGeocoder.place(34.5, 139.5, "東京都", null, null, null, "日本、東京都");
        DeviceGeocoder.place(35.7880, 139.2758, "東京都", null, "青梅市", null, "日本、〒198-0042 東京都青梅市東青梅１丁目");
        // With the geocoder offline, Save shows the general failure message.
        DeviceGeocoder.offline = true;
        assertEquals(text(R.string.setting_save_failed_message), save(open(null)));
        DeviceGeocoder.offline = false;

        // Each stored point leads to its own message: 34.5,139.5 resolves to a place with no city,
        // and 35.788,139.2758 resolves to a city but still gives the location failure.
        pref.edit().putInt("LATITUDE_E6", 34500000).putInt("LONGITUDE_E6", 139500000).commit();
        assertEquals(text(R.string.setting_save_failed_message_no_city), save(open(null)));
        pref.edit().putInt("LATITUDE_E6", 35788000).putInt("LONGITUDE_E6", 139275800).commit();
        assertEquals(text(R.string.setting_save_failed_location), save(open(null)));
        // Removing both keys sends later saves back to the default point.
        pref.edit().remove("LATITUDE_E6").remove("LONGITUDE_E6").commit();

        // 登録IDがまだない → 送らない; 空のIDはサーバが断る
        int requests = StubServers.settings().requestCount();
        // With no stored id nothing is sent, so the request count stays the same; an empty id is
        // sent once and refused.
        pref.edit().remove("registration_id").commit();
        assertEquals(text(R.string.setting_error_connection), save(open(null)));
        assertEquals(requests, StubServers.settings().requestCount());
        pref.edit().putString("registration_id", "").commit();
        assertEquals(text(R.string.setting_error_connection), save(open(null)));
        assertEquals(requests + 1, StubServers.settings().requestCount());
        // Neither refused save leaves a device id or an area code behind.
        assertFalse(pref.contains("DEVICE_ID") || pref.contains("ADDRESS_AREACODE"));
    }

    @Test
    public void currentLocationFailuresShowTheirMessages() {
        SettingListActivity a = open(null);
        // The static setter selects current-location mode before Save, as tapping the row's first
        // value view does.
        SettingListActivity.setPresentLocation(0);
        a.findViewById(R.id.settingListSaveButton).performClick();
        press(BUTTON_POSITIVE);
        // Refusing the requested permissions ends Save with the permission error dialog.
        answerPermissions(a, false);
        assertEquals(text(R.string.dialog_error_save_setting_location_permission), message());

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permissions granted but the GPS and network providers both disabled, Save reports
        // the disabled location setting.
        assertEquals(text(R.string.settingposition_error_disable_locationsetting), save(a));
    }

    @Test
    public void phoneStaysUprightWhileSaving() {
        SettingListActivity a = open(null);
        a.findViewById(R.id.settingListSaveButton).performClick();
        // The orientation is locked while the save runs and set to portrait once the result dialog
        // is showing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
        AppHost.runUntil(() -> !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void closingWhileWaitingForFixStopsLocationUpdates() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<SettingListActivity> c = Robolectric.buildActivity(SettingListActivity.class).setup();
        SettingListActivity.setPresentLocation(0);
        c.get().findViewById(R.id.settingListSaveButton).performClick();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // In current-location mode, Save registers a location listener while it waits for a fix.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        c.pause().stop().destroy();
        // Destroying the activity before a fix arrives removes every listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        SettingListActivity a = open(null);
        clickRow(a, 1);
        choose(2);
        // Picking index 2 changes rainfall without saving it, which makes leaving ask first.
        press(BUTTON_POSITIVE);

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.setting_settings_break), message());
        // The negative button keeps the screen open; the on-screen back button followed by the
        // positive button leaves without writing RAINFALL.
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.settingBackButton).performClick();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(0, pref.getInt("RAINFALL", 0));

        SettingListActivity b = open(null);
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A screen with no changes closes on the first back key.
        assertTrue(b.isFinishing());
    }

    @Test
    public void atpLinkSetsPointAfterConfirmation() {
        // The link carries the prefecture, city, district and lot as query parameters.
        String link = "amefuru://atp/setting?pref=東京都&city=新宿区&oaza=西新宿&chiban=２丁目８−１";
        SettingListActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(text(R.string.atp_dialog_confirm), message());
        press(BUTTON_POSITIVE);
        // The address lookup runs asynchronously, so the loop waits for the completion dialog.
        AppHost.runUntil(() -> message().equals(text(R.string.atp_dialog_setting_complete)));
        assertEquals("東京都新宿区西新宿２丁目８−１", rowText(a, 0, R.id.idSettingPointValue2));
        // The link is used up: the intent's data is cleared, and the new point counts as an
        // unsaved change until Save.
        assertNull(a.getIntent().getData());
        // 保存するまでは未保存の変更
        assertFalse(pref.contains("ADDRESS"));
        a.findViewById(R.id.settingBackButton).performClick();
        assertEquals(text(R.string.setting_settings_break), message());

        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Declining the confirmation shows the cancel message; a link with no address parameters
        // shows the no-address message.
        press(BUTTON_NEGATIVE);
        assertEquals(text(R.string.atp_dialog_cancel), message());
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("amefuru://atp/setting")));
        assertEquals(text(R.string.atp_dialog_no_setting_address), message());
    }
}

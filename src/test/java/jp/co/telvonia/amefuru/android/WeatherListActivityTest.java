/*
 * Opens WeatherListActivity with saved points whose latitude selects the served weather: 35.6
 * gives heavy rain, 36.5 stays dry and 37.5 gives light rain. It checks rows, titles, advice
 * comments and the header as the list scrolls or reloads. Other tests follow each button and swipe
 * to the screen it starts, and cover the first-boot, settings-link and version-update paths,
 * notices, the location-permission request, errors and the day/night icon. Most tests fix the
 * server time first so that announced and row times can be compared. Tests share the controller,
 * list and rows fields that open sets.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZonedDateTime;

import jp.co.telvonia.amefuru.android.util.Utility;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherListActivityTest extends WeatherScreens {
    /**
     * 12:34 in Tokyo; the announcement shown for this time is 12:30.
     */
    private static final ZonedDateTime NOON = ZonedDateTime.of(2026, 6, 15, 12, 34, 0, 0, TOKYO);
    private ActivityController<WeatherListActivity> controller;
    private WeatherListActivity list;
    private ListView rows;

    /**
     * Each call replaces all three fields, so a test that opens twice checks only the newer
     * screen.
     */
    private void open(Intent intent) {
        controller = launch(WeatherListActivity.class, intent, R.id.list);
        list = controller.get();
        rows = list.findViewById(R.id.list);
    }

    /** A saved point where it stays dry (36.x). */
    private void openDry() {
        setUpDone(36.5, 139.7).commit();
        open(null);
    }

    /** The forecast the stand-in gives for this point now, read by the app's own parser. */
    private static ExtraInfo served(double lat, double lon) {
        return new XmlParser("https://weather-api.example/combo?POINT=" + lon + ":" + lat).parse().getExtraInfo();
    }

    /**
     * Returns the first shown dialog whose message equals the given string resource, or null when
     * none matches.
     */
    private Dialog shown(int message) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> context.getString(message).equals(message(d))).findFirst().orElse(null);
    }

    @Test
    public void opensWithBannerAndNotificationChannel() {
        setUpDone(36.5, 139.7).putBoolean("SAVE_DONE", true).commit();
        open(null);
        assertTrue(((LinearLayout) list.findViewById(R.id.weatherlistLayout)).getChildAt(0) instanceof AdView);
        // SAVE_DONE is cleared once the list opens, and the notification channel exists
        // afterwards.
        assertFalse(prefs().getBoolean("SAVE_DONE", true));
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(Utility.CHANNEL_ID));
    }

    @Test
    public void loadsRowsDateAndCommentForSavedPoint() {
        setUpDone(35.6, 139.7).putString("ADDRESS", "〒160-0000 東京都新宿区見本町").commit();
        serverTime(NOON);
        open(null);
        // The postal-code part before the address is not shown in the title.
        assertEquals("東京都新宿区見本町", text(list, R.id.weatherListPointText));
        assertEquals("6月15日 12時30分 発表", text(list, R.id.idAnnouncedDateText));
        assertEquals(6 + 24, rows.getAdapter().getCount());
        // At NOON, rows 0 to 5 are ten-minute steps from 12:40 to 13:30. Row 6 starts hourly steps
        // at 14:00, so row 29 falls 23 hours later at 13:00, giving 6 + 24 rows in all.
        String[] times = {"12:40", "13:30", "14:00", "13:00"};
        int[] at = {0, 5, 6, 29};
        for (int i = 0; i < at.length; i++) {
            assertEquals(times[i], text(row(rows, at[i]), R.id.idTimeText));
        }
        assertEquals(served(35.6, 139.7).getComment1(), text(list, R.id.weatherAdviceText));
        // 35.6 is the heavy-rain point; its first-hour comment mentions 非常に激しい雨.
        assertTrue(text(list, R.id.weatherAdviceText).contains("非常に激しい雨"));
    }

    @Test
    public void loadsCurrentLocationInLocationMode() throws Exception {
        // Coordinates are stored times one million, so 36500000 is 36.5, the dry latitude. In
        // location mode 0 the present position is used instead of the saved 35.6.
        setUpDone(35.6, 139.7).putInt("ADDRESS_PRESENT_LOCATION", 0).putInt("ADDRESS_PRESENT_LATITUDE", 36500000)
                .putInt("ADDRESS_PRESENT_LONGITUDE", 139700000)
                .putString("PRESENT_LOCATION_ADDRESS_NAME", "〒370-0000 群馬県見本市").commit();
        open(null);
        assertEquals("現在地（群馬県見本市）", text(list, R.id.weatherListPointText));
        assertEquals("この先1時間は雨の心配はありません。", text(list, R.id.weatherAdviceText));
        assertEquals("0mm", text(row(rows, 5), R.id.idRainfallText));
        // Location mode also enqueues the unique work named LocationJobService.
        assertEquals(WorkInfo.State.ENQUEUED,
                WorkManager.getInstance(context).getWorkInfosForUniqueWork("LocationJobService").get().get(0).getState());
    }

    @Test
    public void scrollSwitchesHeaderAndComment() {
        setUpDone(35.6, 139.7).commit();
        serverTime(NOON);
        open(null);
        ExtraInfo served = served(35.6, 139.7);
        String[] comments = {served.getComment1(), served.getComment7(), served.getComment13(), served.getComment19()};
        // The loop starts at 1. Scrolling to rows 8, 14 and 20 brings comment7, comment13 and
        // comment19 with the hourly header. Scrolling back to row 3, among the ten-minute rows,
        // gives i = 4 and 4 % 4 = 0, so comment1 shows with the min10_center header.
        int[] firstRows = {0, 8, 14, 20, 3};
        for (int i = 1; i < firstRows.length; i++) {
            scrollTo(rows, firstRows[i]);
            assertEquals(comments[i % 4], text(list, R.id.weatherAdviceText));
            assertEquals(i % 4 == 0 ? R.drawable.min10_center : R.drawable.title_1hour,
                    image(list.getWindow().getDecorView(), R.id.weatherListKindHeader));
        }
    }

    @Test
    public void sonaeButtonBlinksOnHeavyRainUntilSonaeIsSeen() {
        setUpDone(35.6, 139.7).commit();
        open(null);
        View sonae = list.findViewById(R.id.weatherListSonaeButton);
        // At the heavy-rain point the Sonae button starts out animated.
        assertNotNull(sonae.getAnimation());
        sonae.performClick();
        assertTrue(reordered(list));
        Robolectric.buildActivity(SonaeActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Pausing and resuming after the Sonae screen has been shown stops the animation.
        controller.pause().resume();
        assertNull(sonae.getAnimation());
    }

    @Test
    public void sonaeButtonStaysStillBelowThirtyMillimetres() {
        setUpDone(37.5, 139.7).commit(); // light rain, at most 7 mm in ten minutes
        open(null);
        assertTrue(text(list, R.id.weatherAdviceText).contains("雨"));
        // The advice mentions rain, yet at this amount the button stays still.
        assertNull(list.findViewById(R.id.weatherListSonaeButton).getAnimation());
    }

    @Test
    public void pullToRefreshLoadsAgain() {
        setUpDone(35.6, 139.7).commit();
        serverTime(NOON);
        open(null);
        // Eleven minutes later, at 12:45, the announcement reads 12:40 and the first row reads
        // 12:50.
        serverTime(NOON.plusMinutes(11));
        pull(list.findViewById(R.id.refresh));
        AppHost.runUntil(() -> text(list, R.id.idAnnouncedDateText).contains("12時40分"));
        assertEquals("12:50", text(row(rows, 0), R.id.idTimeText));
        assertFalse(spinnerShown());
    }

    @Test
    public void settingsButtonOpensSettings() {
        openDry();
        list.findViewById(R.id.weatherListSettingButton).performClick();
        assertEquals(".SettingListActivity", started(list));
    }

    @Test
    public void tweetButtonOpensTweetPageWithSavedMessage() {
        setUpDone(36.5, 139.7).putString("tweet_msg", "雨が降りそう").commit();
        open(null);
        list.findViewById(R.id.weatherListTweetButton).performClick();
        // peek leaves the intent queued, so started reads the same intent afterwards.
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).peekNextStartedActivity().getAction());
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("雨が降りそう"), started(list));
    }

    @Test
    public void nationwideButtonOpensNationwideWeather() {
        openDry();
        list.findViewById(R.id.weatherListSpecialButton).performClick();
        assertEquals(".NationwideWeatherActivity", started(list));
    }

    @Test
    public void dayButtonOpensDayForecast() {
        openDry();
        list.findViewById(R.id.weatherListChangeKindButton).performClick();
        assertTrue(reordered(list));
        assertEquals(".WeatherDayListActivity", started(list));
    }

    @Test
    public void horizontalSwipesOpenDayForecastAndSonae() {
        openDry();
        // 250 to 20 is a right-to-left swipe and opens the day forecast; 20 to 250 opens Sonae;
        // the shorter move from 100 to 160 starts nothing.
        swipe(rows, 250, 20);
        assertTrue(reordered(list));
        assertEquals(".WeatherDayListActivity", started(list));
        swipe(rows, 20, 250);
        assertTrue(reordered(list));
        assertEquals(".SonaeActivity", started(list));
        swipe(rows, 100, 160);
        assertNull(started(list));
    }

    @Test
    public void firstBootDialogOrMmsConfirmationLeadsToSettings() {
        // Removing IS_FRSTBOOT makes the first-info dialog show; open then stores the flag as
        // false.
        setUpDone(36.5, 139.7).remove("IS_FRSTBOOT").putBoolean("isFirstSetting", true).commit();
        open(null);
        assertFalse(prefs().getBoolean("IS_FRSTBOOT", true));
        // Clearing what open started means the next check sees only what the dialog's positive
        // button starts.
        shadowOf(list).clearNextStartedActivities();
        ((android.app.AlertDialog) shown(R.string.first_info)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(".SettingListActivity", started(list));
        assertFalse(prefs().getBoolean("isFirstSetting", true));
        // Later starts: no dialog; a request to confirm the MMS setting opens the settings.
        open(new Intent(context, WeatherListActivity.class).putExtra("NEED_TO_CONFIRM_MMS", true));
        assertEquals(".SettingListActivity", started(list));
    }

    @Test
    public void atpLinkAndFirstSettingAreHandedOnToSettings() {
        setUpDone(36.5, 139.7).commit();
        // A settings link in the launch intent is passed on unchanged as the data of the started
        // settings intent.
        Uri atp = Uri.parse("amefuru://atp/setting?pref=東京都&city=新宿区");
        open(new Intent(context, WeatherListActivity.class).setData(atp));
        assertEquals(atp, shadowOf(list).peekNextStartedActivity().getData());
        assertEquals(".SettingListActivity", started(list));
        // Back from saving there: the list reloads and the link is not handed on again.
        prefs().edit().putBoolean("SAVE_DONE", true).commit();
        // Returning after SAVE_DONE must not forward the link a second time.
        reopen(controller);
        assertNull(started(list));
        prefs().edit().putBoolean("isFirstSetting", true).commit();
        open(null);
        // With isFirstSetting true, open starts the settings screen with the same flag as an
        // extra, then clears the stored flag.
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("isFirstSetting", false));
        assertFalse(prefs().getBoolean("isFirstSetting", true));
    }

    @Test
    public void pointFeedWithSeveralTimeBlocksIsRead() throws Exception {
        byte[] xml = ("<weather><extra><datetime><datetime>2026/06/15 12:00:00</datetime></datetime>"
                + "<datetime><datetime>2026/06/15 13:00:00</datetime></datetime></extra></weather>").getBytes("UTF-8");
        // Port 0 lets the system choose a free loopback port; the address and port are read back
        // to build the URL.
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        feed.start();
        try {
            String url = "http://" + feed.getAddress().getAddress().getHostAddress() + ":" + feed.getAddress().getPort() + "/";
            // Two datetime blocks under extra must give a list of two.
            assertEquals(2, new XmlParser(url).parse().getExtraInfo().getDatetimeList().size());
        } finally {
            // Stopped in finally so the server closes even when the assertion fails.
            feed.stop(0);
        }
    }

    @Test
    public void android10NoticeIsShownOnce() {
        // With showedAndroid10 false, the notice shows once and the flag is set, so pause and
        // resume add no dialog, as the unchanged count shows.
        setUpDone(36.5, 139.7).putBoolean("showedAndroid10", false).commit();
        open(null);
        Dialog notice = shown(R.string.notification_android10_message);
        assertEquals(context.getString(R.string.notification_android10_title), String.valueOf(shadowOf(notice).getTitle()));
        assertTrue(prefs().getBoolean("showedAndroid10", false));
        int count = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void locationPermissionIsRequestedOnce() {
        setUpDone(36.5, 139.7).commit();
        // The lower-case "setting" preferences are emptied before the first open. That open asks
        // for fine and then coarse location with code 1000; the second open asks nothing.
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
        open(null);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[1]);
        open(null);
        assertNull(shadowOf(list).getLastRequestedPermission());
    }

    @Test
    public void serverErrorShowsErrorDialog() {
        setUpDone(36.5, 139.7).commit();
        StubServers.forecast().setFailing(true);
        open(null);
        assertEquals(context.getString(R.string.dialog_error_get_weatherinfo), dialogMessage());
        assertNull(rows.getAdapter());
    }

    @Test
    public void shownScreenClearsNoticesAndReloadsAfterSave() {
        setUpDone(35.6, 139.7).commit();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification is posted before open, and opening the screen must remove it.
        manager.notify(1, new Notification.Builder(context, Utility.CHANNEL_ID).setContentTitle("雨").build());
        open(null);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // Settings saved a dry point.
        prefs().edit().putInt("LATITUDE_E6", 36500000).putString("ADDRESS", "群馬県見本市").putBoolean("SAVE_DONE", true).commit();
        reopen(controller);
        assertEquals("群馬県見本市", text(list, R.id.weatherListPointText));
        AppHost.runUntil(() -> text(list, R.id.weatherAdviceText).startsWith("この先1時間"));
        assertFalse(prefs().getBoolean("SAVE_DONE", true));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void versionUpdateLooksUpAreaBeforeLoading() {
        // With VERSION_2_UPDATE true, open first looks up the area for the saved point, stores its
        // code and name, clears the flag and then loads rows.
        setUpDone(35.45, 139.62).putBoolean("VERSION_2_UPDATE", true).commit();
        // The device's geocoder knows the point.
        DeviceGeocoder.place(35.45, 139.62, "神奈川県", null, "横浜市", null, "神奈川県横浜市");
        open(null);
        assertEquals(4610, prefs().getInt("ADDRESS_AREACODE", 0));
        assertEquals("神奈川県横浜市", prefs().getString("ADDRESS_AREANAME", null));
        assertFalse(prefs().getBoolean("VERSION_2_UPDATE", true));
        assertNotNull(rows.getAdapter());
    }

    @Test
    public void rotationReplacesBanner() {
        openDry();
        LinearLayout layout = list.findViewById(R.id.weatherlistLayout);
        View banner = layout.getChildAt(0);
        // Copies the current configuration and changes only the orientation.
        Configuration landscape = new Configuration(list.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(layout.getChildAt(0) instanceof AdView);
        // After the change, a new AdView instance takes first place in the layout.
        assertNotSame(banner, layout.getChildAt(0));
    }

    @Test
    public void sunnyRowsShowNightIconFromSixInTheEveningToFiveInTheMorning() {
        setUpDone(36.5, 139.7).commit();
        // Two loads are needed: 17:15 covers the evening switch, and after a pull the
        // early-morning time of 04:05 covers the morning switch, where the first row reads 04:10.
        serverTime(ZonedDateTime.of(2026, 6, 15, 17, 15, 0, 0, TOKYO));
        open(null);
        int night = 0, sun = 0;
        for (int load = 0; load < 2; load++) {
            if (load == 1) {
                serverTime(ZonedDateTime.of(2026, 6, 16, 4, 5, 0, 0, TOKYO));
                pull(list.findViewById(R.id.refresh));
                AppHost.runUntil(() -> text(row(rows, 0), R.id.idTimeText).equals("04:10"));
            }
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View r = row(rows, i);
                if (text(r, R.id.idWetherText).equals("晴れ")) {
                    int hour = Integer.parseInt(text(r, R.id.idTimeText).substring(0, 2));
                    // Hours from 18 to 4 count as dark: a sunny 17:00 row shows the sun, 18:00 and
                    // 04:00 rows show the night icon, and 05:00 shows the sun again.
                    boolean dark = hour >= 18 || hour < 5;
                    assertEquals(text(r, R.id.idTimeText), dark ? R.drawable.night : R.drawable.sun, image(r, R.id.idWetherImage));
                    night += dark ? 1 : 0;
                    sun += dark ? 0 : 1;
                }
            }
        }
        // Both counts must be positive, so each icon was checked at least once.
        assertTrue(night > 0 && sun > 0);
    }
}

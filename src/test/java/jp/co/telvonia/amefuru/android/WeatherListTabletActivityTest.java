/*
 * Robolectric tests of the tablet weather screen, which shows two lists side by side. Each test
 * first writes saved settings through the editor from setUpDone and may fix the forecast stub's
 * clock with serverTime. open() then starts the screen and waits until both lists have adapters or
 * an error dialog shows. After that, the test drives the screen by pulling to refresh, pressing
 * buttons, restarting or scrolling, and checks texts, rows, dialogs and started activities. The
 * base class resets the stub clock after each test.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServers;

/**
 * The qualifier makes Robolectric load the tablet landscape resources, which hold the two-list
 * layout these ids come from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class WeatherListTabletActivityTest extends WeatherScreens {
    /**
     * Set by each call to open(), so every test reads the views of the screen it just started.
     */
    private ActivityController<WeatherListTabletActivity> controller;
    private WeatherListTabletActivity tablet;
    private ListView rows;
    private ListView days;

    private void open() {
        controller = launch(WeatherListTabletActivity.class, null, R.id.tabletlist, R.id.daylistTablet);
        tablet = controller.get();
        rows = tablet.findViewById(R.id.tabletlist);
        days = tablet.findViewById(R.id.daylistTablet);
    }

    @Test
    public void loadsBothListsSideBySide() throws Exception {
        // The area code picked here is the one the expected feed values are fetched with below, so
        // the day list and the served data agree.
        setUpDone(35.6, 139.7).putString("ADDRESS", "東京都新宿区見本町").putInt("ADDRESS_AREACODE", 1100)
                .putString("ADDRESS_AREANAME", "北海道札幌市").commit();
        // With the clock at 12:34, the ten-minute side is expected to announce 12:30 and the day
        // side 11:00.
        serverTime(today(12, 34));
        open();
        assertEquals("東京都新宿区見本町", text(tablet, R.id.weatherListPointTextTablet));
        assertEquals("北海道札幌市", text(tablet, R.id.weatherDayListPointTextTablet));
        assertTrue(text(tablet, R.id.idAnnouncedDateTextTablet).endsWith("12時30分 発表"));
        assertTrue(text(tablet, R.id.idAnnouncedDateTextDayTablet).endsWith("11時00分 発表"));
        // The ten-minute list is expected to hold 30 rows for this clock.
        assertEquals(30, rows.getAdapter().getCount());
        assertTrue(text(tablet, R.id.weatherAdviceText).contains("非常に激しい雨"));
        assertNotNull(tablet.findViewById(R.id.weatherListSonaeButtonTablet).getAnimation());
        assertEquals(2, days.getAdapter().getCount());
        View cell = row(days, 0);
        // The expected value comes from served(), which fetches the same feed URL for area 1100,
        // so the check follows the stub data rather than a fixed number.
        assertEquals(served("forcast_z.json", 1100, "HIGH").getString(0), text(cell, R.id.weatherDayCellHighestTempText1Tablet1));
        assertEquals("---", text(cell, R.id.weatherDayCellRainfallText2Tablet1));
        // The second row of the day list comes from the weekly feed: the HIGH value at index 1
        // with the ℃ sign appended.
        assertEquals(served("week_z.json", 1100, "HIGH").getInt(1) + "℃", text(row(days, 1), R.id.weatherWeekHighestTempText1));
        assertFalse(spinnerShown());
    }

    @Test
    public void pullRefreshesTenMinuteSide() {
        setUpDone(35.6, 139.7).commit();
        serverTime(today(12, 34));
        open();
        // Moving the clock to 12:45 after opening means a refreshed ten-minute list must announce
        // 12:40.
        serverTime(today(12, 45));
        // pull() drags the layout and then calls its listener directly, since Robolectric plays no
        // animation frames.
        pull(tablet.findViewById(R.id.refreshTablet));
        AppHost.runUntil(() -> text(tablet, R.id.idAnnouncedDateTextTablet).contains("12時40分"));
        assertFalse(spinnerShown());
    }

    @Test
    public void pullRefreshesDaySide() {
        setUpDone(35.6, 139.7).commit();
        serverTime(today(10, 0));
        open();
        serverTime(today(12, 0));
        pull(tablet.findViewById(R.id.refreshdayTablet));
        // The wait also needs the spinner gone, so the later check does not catch the screen
        // mid-load.
        AppHost.runUntil(() -> text(tablet, R.id.idAnnouncedDateTextDayTablet).contains("11時00分") && !spinnerShown());
        // Only the pulled day side reloads; the ten-minute side keeps the 10:00 time it loaded at
        // open.
        assertTrue(text(tablet, R.id.idAnnouncedDateTextTablet).contains("10時00分"));
        assertFalse(spinnerShown());
    }

    @Test
    public void buttonsOpenSonaeSettingsTweetAndNationwide() {
        setUpDone(35.6, 139.7).putString("tweet_msg", "雨").commit();
        open();
        tablet.findViewById(R.id.weatherListSonaeButtonTablet).performClick();
        // Zero flags means the preparation screen is started as a plain new activity.
        assertEquals(0, shadowOf(tablet).peekNextStartedActivity().getFlags());
        assertEquals(".SonaeTabletActivity", started(tablet));
        tablet.findViewById(R.id.weatherListSettingButtonTablet).performClick();
        assertEquals(".SettingListActivity", started(tablet));
        tablet.findViewById(R.id.weatherListTweetButtonTablet).performClick();
        // The tweet intent has no component, so started() returns its data string: the intent URL
        // with the saved message encoded.
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("雨"), started(tablet));
        tablet.findViewById(R.id.weatherListSpecialButtonTablet).performClick();
        assertEquals(".NationwideWeatherActivity", started(tablet));
    }

    @Test
    public void reloadsBothListsAfterSave() {
        setUpDone(35.6, 139.7).commit();
        serverTime(today(12, 0));
        open();
        // SAVE_DONE_TAB tells the screen that a new point was saved while it was away, so its next
        // resume reloads both lists.
        prefs().edit().putInt("LATITUDE_E6", 36500000).putInt("ADDRESS_AREACODE", 8210)
                .putString("ADDRESS_AREANAME", "福岡県福岡市").putBoolean("SAVE_DONE_TAB", true).commit();
        // Keeps the old day adapter so the wait below can tell when the day list has been given a
        // new one.
        Object day = days.getAdapter();
        reopen(controller);
        assertEquals("福岡県福岡市", text(tablet, R.id.weatherDayListPointTextTablet));
        AppHost.runUntil(() -> text(tablet, R.id.weatherAdviceText).startsWith("この先1時間") && days.getAdapter() != day);
        // getBoolean defaults to true here, so the test passes only if the screen wrote the flag
        // back as false.
        assertFalse(prefs().getBoolean("SAVE_DONE_TAB", true));
    }

    @Test
    public void settingsLinkIsHandedOnOnce() {
        setUpDone(35.6, 139.7).commit();
        Uri atp = Uri.parse("amefuru://atp/setting?pref=東京都&city=新宿区");
        controller = launch(WeatherListTabletActivity.class, new Intent(context, WeatherListTabletActivity.class).setData(atp),
                R.id.tabletlist, R.id.daylistTablet);
        // The incoming link's data is forwarded unchanged as the data of the next started
        // activity.
        assertEquals(atp, shadowOf(controller.get()).getNextStartedActivity().getData());
        // Back from saving there: both lists reload and the link is not handed on again.
        prefs().edit().putBoolean("SAVE_DONE_TAB", true).commit();
        reopen(controller);
        // A null result means no activity was started on this resume.
        assertNull(started(controller.get()));
    }

    @Test
    public void leavingDuringTheLoadDoesNotCrash() throws Exception {
        setUpDone(35.6, 139.7).commit();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads land here instead of ending the test run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // The stand-in's answers wait until the screen is gone; then the 10-minute load ends.
            synchronized (StubServers.forecast()) {
                Robolectric.buildActivity(WeatherListTabletActivity.class).setup().pause().stop().destroy();
            }
            // Joins each thread whose current stack passes through the activity class, so a late
            // failure from the load is recorded before the assertion.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(WeatherListTabletActivity.class.getName()))) {
                    t.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
    }

    @Test
    public void serverErrorShowsOneErrorDialog() {
        setUpDone(35.6, 139.7).commit();
        StubServers.forecast().setFailing(true);
        open();
        AppHost.runUntil(() -> !spinnerShown());
        String error = context.getString(R.string.dialog_error_get_weatherinfo);
        // Counts showing dialogs with the error text; the count must be exactly one, so a repeated
        // dialog also fails.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && error.equals(message(d))).count());
    }

    @Test
    public void currentLocationTitlesAndScrolledComment() {
        // Setting ADDRESS_PRESENT_LOCATION to 0 overrides the 1 that setUpDone writes, so both
        // titles use the current-location form around the saved names.
        setUpDone(35.6, 139.7).putInt("ADDRESS_PRESENT_LOCATION", 0).putInt("ADDRESS_PRESENT_LATITUDE", 37500000)
                .putString("PRESENT_LOCATION_ADDRESS_NAME", "新潟県見本市").putString("ADDRESS_AREANAME", "新潟県新潟市").commit();
        open();
        assertEquals("現在地（新潟県見本市）", text(tablet, R.id.weatherListPointTextTablet));
        assertEquals("現在地（新潟県新潟市）", text(tablet, R.id.weatherDayListPointTextTablet));
        String first = text(tablet, R.id.weatherAdviceText);
        // After scrolling to row 20, the header is expected to show the 1-hour title image and the
        // advice text to change.
        scrollTo(rows, 20);
        assertEquals(R.drawable.title_1hour, image(tablet.getWindow().getDecorView(), R.id.weatherListTabletKindHeader));
        assertFalse(first.equals(text(tablet, R.id.weatherAdviceText)));
    }

    @Test
    public void firstRunShowsNoticesOnceAndHandsOnToSettings() {
        // Removing IS_FRSTBOOT and clearing showedAndroid10 recreates a first launch that still
        // has both notices to show.
        setUpDone(35.6, 139.7).remove("IS_FRSTBOOT").putBoolean("isFirstSetting", true).putBoolean("showedAndroid10", false)
                .commit();
        open();
        assertTrue(shadowOf(tablet).getNextStartedActivity().getBooleanExtra("isFirstSetting", false));
        // Spinners are left out, so only the notice dialogs remain, kept in the order they were
        // shown.
        String[] shown = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog))
                .map(WeatherScreens::message).toArray(String[]::new);
        assertEquals(2, shown.length);
        assertEquals(context.getString(R.string.first_info), shown[0]);
        assertEquals(context.getString(R.string.notification_android10_message), shown[1]);
        assertTrue(prefs().getBoolean("showedAndroid10", false));
        // The default of true means this passes only if the screen stored false after the first
        // run.
        assertFalse(prefs().getBoolean("IS_FRSTBOOT", true));
    }
}

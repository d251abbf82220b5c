/*
 * Opens WeatherDayListActivity through the WeatherScreens helpers. It checks the today, tomorrow
 * and week cells against the forecast JSON served for the saved area, and again after settings
 * save another area. The server time set before open decides the announced hour and which 6-hour
 * rain slots remain. Other tests cover pull-to-refresh, the ways back to the ten-minute list, the
 * header buttons and the error path.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.*;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherDayListActivityTest extends WeatherScreens {
    /**
     * Month, day and the Japanese short weekday in brackets: the form of each day cell's date.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M月d日(E)", Locale.JAPANESE);
    /**
     * Set by open, which every test calls before touching the screen.
     */
    private ActivityController<WeatherDayListActivity> controller;
    private WeatherDayListActivity day;
    private ListView cells;

    private void open() {
        controller = launch(WeatherDayListActivity.class, null, R.id.daylist);
        day = controller.get();
        cells = day.findViewById(R.id.daylist);
    }

    /** The week cell's five highs, e.g. "12℃ 14℃ …". */
    private String weekHighs() {
        return texts(row(cells, 2), R.id.weatherWeekHighestTempText1, R.id.weatherWeekHighestTempText2,
                R.id.weatherWeekHighestTempText3, R.id.weatherWeekHighestTempText4, R.id.weatherWeekHighestTempText5);
    }

    /** The highs of the five days after tomorrow in the stand-in's week answer of today. */
    private static String servedWeekHighs(int area) throws Exception {
        JSONArray high = served("week_z.json", area, "HIGH");
        StringBuilder sb = new StringBuilder();
        // Index 0 is skipped and indices 1 to 5 are used; each value is followed by "℃ ", the last
        // one included. For example, highs [9, 12, 14, 13, 11, 10] give "12℃ 14℃ 13℃ 11℃ 10℃ ".
        for (int i = 1; i <= 5; i++) {
            sb.append(high.getInt(i)).append("℃ ");
        }
        return sb.toString();
    }

    @Test
    public void loadsTodayTomorrowAndWeekForSavedArea() throws Exception {
        // SAVE_DONE_DAY marks a just-saved setting; opening the screen clears it, as the check
        // below shows.
        prefs().edit().putInt("ADDRESS_AREACODE", 1100).putString("ADDRESS_AREANAME", "北海道札幌市")
                .putBoolean("SAVE_DONE_DAY", true).commit();
        // At 12:00 the latest announcement is 11:00, which the announced-date text below shows;
        // pullToRefreshLoadsAgain shows that at 10:00 it is 5:00.
        serverTime(today(12, 0));
        open();
        assertTrue(((LinearLayout) day.findViewById(R.id.weatherdaylistLayout)).getChildAt(0) instanceof AdView);
        assertFalse(prefs().getBoolean("SAVE_DONE_DAY", true));
        assertEquals("北海道札幌市", text(day, R.id.weatherDayListPointText));
        assertEquals(today(0, 0).format(DateTimeFormatter.ofPattern("M月d日 11時00分 発表")), text(day, R.id.idAnnouncedDateTextDay));
        // Three cells: today, tomorrow and the week.
        assertEquals(3, cells.getAdapter().getCount());
        View today = row(cells, 0), tomorrow = row(cells, 1);
        assertEquals(today(0, 0).format(DAY), text(today, R.id.weatherDayCellDateText));
        assertEquals(R.drawable.today, image(today, R.id.weatherDayCellDayImage));
        assertTrue(image(tomorrow, R.id.weatherDayCellWeatherImage) != 0);
        JSONArray high = served("forcast_z.json", 1100, "HIGH"), low = served("forcast_z.json", 1100, "LOW");
        assertEquals(high.getString(0), text(today, R.id.weatherDayCellHighestTempText1));
        // Today's low is no longer forecast at 11:00; the day's value comes from SYNOP_LOW.
        assertEquals(served("forcast_z.json", 1100, "SYNOP_LOW").getInt(1) + "",
                text(today, R.id.weatherDayCellLowestTempText1));
        assertEquals(high.getString(1), text(tomorrow, R.id.weatherDayCellHighestTempText1));
        assertEquals(low.getString(1), text(tomorrow, R.id.weatherDayCellLowestTempText1));
        // The three requests' queues stop with their answers.
        AppHost.runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NetworkDispatcher));
        // Announced at 11:00: the chances start at today's third 6-hour slot.
        JSONArray six = served("forcast_rp6h_z.json", 1100, "TELOP");
        // Each day has four slots. Today's first two slots show "---" and the third and fourth
        // take six[0] and six[1]; tomorrow's four slots take six[2] to six[5].
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 2 ? "---" : six.getInt(i - 2) + "%", text(today, RAIN[i]));
            assertEquals(six.getInt(i + 2) + "%", text(tomorrow, RAIN[i]));
        }
        assertEquals(servedWeekHighs(1100), weekHighs());
        // The week cell's first date is two days after today.
        assertEquals(today(0, 0).plusDays(2).format(DAY), text(row(cells, 2), R.id.weatherWeekDateText1));
    }

    @Test
    public void shownScreenTitlesAreaAndReloadsAfterSave() throws Exception {
        // With ADDRESS_PRESENT_LOCATION 0 the title is wrapped in 現在地（…）; after 1 is saved below,
        // the bare area name shows.
        prefs().edit().putInt("ADDRESS_PRESENT_LOCATION", 0).putInt("ADDRESS_AREACODE", 1100)
                .putString("ADDRESS_AREANAME", "北海道札幌市").commit();
        serverTime(today(12, 0));
        open();
        assertEquals("現在地（北海道札幌市）", text(day, R.id.weatherDayListPointText));
        assertEquals(servedWeekHighs(1100), weekHighs());
        // Settings saved a fixed point in another area.
        prefs().edit().putInt("ADDRESS_PRESENT_LOCATION", 1).putInt("ADDRESS_AREACODE", 8210)
                .putString("ADDRESS_AREANAME", "福岡県福岡市").putBoolean("SAVE_DONE_DAY", true).commit();
        reopen(controller);
        assertEquals("福岡県福岡市", text(day, R.id.weatherDayListPointText));
        String expected = servedWeekHighs(8210);
        // The title switches as soon as the screen is shown again, but the week highs change only
        // when the new area's answer arrives, so the test waits for them.
        AppHost.runUntil(() -> weekHighs().equals(expected));
        assertFalse(prefs().getBoolean("SAVE_DONE_DAY", true));
    }

    @Test
    public void pullToRefreshLoadsAgain() {
        serverTime(today(10, 0));
        open();
        // A 10:00 server time gives the 5:00 announcement; the refresh counts as done once it
        // reads 11:00 and the spinner is gone.
        assertTrue(text(day, R.id.idAnnouncedDateTextDay).contains("5時00分"));
        serverTime(today(12, 0));
        pull(day.findViewById(R.id.refreshday));
        AppHost.runUntil(() -> text(day, R.id.idAnnouncedDateTextDay).contains("11時00分") && !spinnerShown());
        // With the 11:00 announcement, today's second slot is past and shows "---".
        assertEquals("---", text(row(cells, 0), RAIN[1]));
        assertFalse(spinnerShown());
    }

    @Test
    public void backToTenMinuteListByButtonSwipeAndBackKey() {
        open();
        // The button, a left-to-right swipe (20 to 250) and the back key each return to the
        // ten-minute list; a right-to-left swipe starts nothing.
        day.findViewById(R.id.weatherDayListChangeKindButton).performClick();
        assertTrue(reordered(day));
        assertEquals(".WeatherListActivity", started(day));
        swipe(cells, 20, 250);
        assertTrue(reordered(day));
        assertEquals(".WeatherListActivity", started(day));
        swipe(cells, 250, 20);
        assertNull(started(day));
        day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reordered(day));
        assertEquals(".WeatherListActivity", started(day));
    }

    @Test
    public void tweetSettingsAndNationwideButtons() {
        // Committed before open so the tweet button finds the message.
        prefs().edit().putString("tweet_msg", "傘がいる").commit();
        open();
        day.findViewById(R.id.weatherDayListTweetButton).performClick();
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("傘がいる"), started(day));
        day.findViewById(R.id.weatherDayListSettingButton).performClick();
        assertEquals(".SettingListActivity", started(day));
        day.findViewById(R.id.weatherDayListSpecialButton).performClick();
        assertEquals(".NationwideWeatherActivity", started(day));
    }

    @Test
    public void serverErrorShowsErrorDialog() {
        // With the forecast server failing, the screen shows the fetch error, sets no adapter, and
        // stops both the spinner and the pull-to-refresh indicator.
        StubServers.forecast().setFailing(true);
        open();
        assertEquals(context.getString(R.string.dialog_error_get_weatherinfo), dialogMessage());
        assertNull(cells.getAdapter());
        assertFalse(spinnerShown());
        assertFalse(((SwipeRefreshLayout) day.findViewById(R.id.refreshday)).isRefreshing());
    }
}

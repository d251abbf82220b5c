/*
 * Uses WeatherScreens' helpers (launch, row, texts, text, image, prefs, serverTime, today, TOKYO)
 * to check how the day list turns forecast answers into cells. Most tests open the list with the
 * forecast server failing, then feed hand-built week, six-hour and short-period results through
 * ApiMaster's three post-execute callbacks in that order and read the cells back. The others open
 * the list against the server at a set time, with the device clock mocked through Calendar where
 * needed. Four rules are covered: where six-hour chances land by announced hour, which
 * short-period columns become today and tomorrow, night icons, and temperature differences.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import jp.co.telvonia.amefuru.android.util.Utility;
import stubs.server.StubServers;

/** The rules that turn the three area answers into the day and week cells. */
@RunWith(RobolectricTestRunner.class)
public class DayForecastRulesTest extends WeatherScreens {
    private WeatherDayListActivity day;
    private ListView cells;

    private void open() {
        day = launch(WeatherDayListActivity.class, null, R.id.daylist).get();
        // cells is reassigned on each open, so a test that opens twice reads the second screen.
        cells = day.findViewById(R.id.daylist);
    }

    /** A day screen whose own load failed, so the answers below are the only ones it got. */
    private void openEmpty() {
        StubServers.forecast().setFailing(true);
        open();
        // Failing is switched off right after open, so only the screen's first load fails and
        // later requests succeed.
        StubServers.forecast().setFailing(false);
    }

    private static Date announced(int daysFromToday) {
        // Gives midnight in Tokyo of the chosen day, used as an announcement date; for example, -1
        // gives yesterday 00:00 JST.
        return Date.from(LocalDate.now(TOKYO).plusDays(daysFromToday).atStartOfDay(TOKYO).toInstant());
    }

    private static Weather weather(int high, int low, int code, int... diff) {
        // Without differences, both are -9999, which the last test shows as "[-]". Rain is fixed
        // at 50.
        return new Weather(high, low, 50, code, diff.length == 0 ? new int[] {-9999, -9999} : diff, true);
    }

    /** The three answers arrive (week, six-hour, short period) as ApiMaster receives them. */
    private void deliver(ParsedApiShortperiod shortPeriod, int announcedHour, int... chances) {
        ParsedApiWeek week = new ParsedApiWeek();
        week.date = announced(0);
        for (int i = 0; i < 7; i++) {
            // Seven week days, with highs 25 to 31, lows 8 to 14 and rain 0 to 60 in steps of ten.
            week.week.add(new Weather(25 + i, 8 + i, 10 * i, 100, false));
        }
        ParsedApiSixhours six = new ParsedApiSixhours();
        six.announced_hour = announcedHour;
        for (int chance : chances) {
            six.quarter.add(new Quarter(0, 0, chance, 100));
        }
        shortPeriod.announced_hour = announcedHour;
        Calendar now = Calendar.getInstance();
        ApiMaster master = new ApiMaster(day);
        // The counter is static, so counts left over from the screen's own load or an earlier
        // delivery would carry into this one.
        ApiMaster.apiLoadCounter = 0;
        // All three callbacks get area code 4410 and the same Calendar.
        master.areaWeekOnPostExecute(week, 4410, now);
        master.areaSixhoursOnPostExecute(six, 4410, now);
        master.areaShortperiodOnPostExecute(shortPeriod, 4410, now);
    }

    private static ParsedApiShortperiod days(int announcedDaysFromToday, Weather today, Weather tomorrow, Weather after) {
        ParsedApiShortperiod p = new ParsedApiShortperiod();
        p.date = announced(announcedDaysFromToday);
        p.today.add(today);
        p.tomorrow.add(tomorrow);
        p.dayAfterTomorrow.add(after);
        return p;
    }

    private String chances(int cell) {
        // texts ends every value with a space, so trim leaves, for example, "--- 10% 20% 30%".
        return texts(row(cells, cell), RAIN).trim();
    }

    @Test
    public void sixHourChancesStartAtTheAnnouncedSlot() {
        openEmpty();
        ParsedApiShortperiod p = days(0, weather(20, 10, 100), weather(21, 11, 200), weather(-9000, -9000, 300));
        // Announced at 5: today's 00-06 slot is "---", and the seven chances fill today's three
        // later slots, then tomorrow's four.
        deliver(p, 5, 10, 20, 30, 40, 50, 60, 70);
        assertEquals("--- 10% 20% 30%", chances(0));
        assertEquals("40% 50% 60% 70%", chances(1));
        // Announced at 11, the first chance goes to today's 12-18 slot; announced at 17 it stays
        // there, and at 18 it moves to the 18-24 slot.
        deliver(p, 11, 10, 20, 30, 40, 50, 60);
        assertEquals("--- --- 10% 20%", chances(0));
        assertEquals("30% 40% 50% 60%", chances(1));
        deliver(p, 17, 10, 20, 30, 40, 50, 60);
        assertEquals("--- --- 10% 20%", chances(0));
        deliver(p, 18, 10, 20, 30, 40, 50, 60);
        assertEquals("--- --- --- 10%", chances(0));
        assertEquals("20% 30% 40% 50%", chances(1));
        // The announced label shows the 18:00 announcement as month, day and time in Japanese.
        assertEquals(today(0, 0).format(DateTimeFormatter.ofPattern("M月d日 18時00分 発表")),
                text(day, R.id.idAnnouncedDateTextDay));
        // Unless the device hour is 23, the 23:00 announcement counts as the previous evening's
        // and starts at today's 00-06 slot. A chance of -1 then shows as "-%" and tomorrow's last
        // two slots are empty. At 23 it starts at tomorrow, leaving today blank.
        deliver(p, 23, 10, 20, 30, 40, 50, -1);
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != 23) {
            assertEquals("10% 20% 30% 40%", chances(0));
            assertEquals("50% -% --- ---", chances(1));
        } else {
            assertEquals("--- --- --- ---", chances(0));
        }
    }

    /** The day list's 今日 and 明日 chances, opened with the device and the stand-in both at this Japan time. */
    private String[][] chancesAt(ZonedDateTime time) {
        serverTime(time);
        // The app reads the device's clock through Calendar (on the main thread, where the answers arrive).
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, call -> {
            // Every static Calendar call runs for real, and any Calendar it returns is moved to
            // the chosen instant, so Calendar.getInstance() in the app reads that time. Closing
            // the try ends the mock, which is why open() runs inside it.
            Object real = call.callRealMethod();
            if (real instanceof Calendar) {
                ((Calendar) real).setTimeInMillis(time.toInstant().toEpochMilli());
            }
            return real;
        })) {
            open();
            // Each row splits into four slot values, for example {"---", "10%", "20%", "30%"}.
            return new String[][] {chances(0).split(" "), chances(1).split(" ")};
        }
    }

    @Test
    public void nightSixHourChancesFallOnTheirOwnDays() {
        // 05:00: today's 06-24 h and tomorrow's four, from the 05:00 announcement.
        String[][] morning = chancesAt(today(5, 0));
        assertEquals("---", morning[0][0]);
        // 03:00: the 23:00 announcement of the day before starts at today's 00-06 h.
        String[][] night = chancesAt(today(3, 0));
        // At 03:00 the first slot holds a real percentage and the next three match the 05:00 view.
        // Tomorrow's last two slots are blank because the earlier announcement reaches less far.
        assertTrue(night[0][0].matches("\\d+%"));
        assertArrayEquals(new String[] {night[0][0], morning[0][1], morning[0][2], morning[0][3]}, night[0]);
        assertArrayEquals(new String[] {morning[1][0], morning[1][1], "---", "---"}, night[1]);
        // 23:30: today's 23:00 announcement starts at tomorrow's 00-06 h.
        String[][] late = chancesAt(today(23, 30));
        assertArrayEquals(new String[] {"---", "---", "---", "---"}, late[0]);
        assertArrayEquals(morning[1], late[1]);
    }

    @Test
    public void sixHourAnswerGivesEachChanceItsDayAndHours() throws Exception {
        openEmpty();
        serverTime(today(12, 0));
        ApiSixhours six = new ApiSixhours(day);
        // The server's answer is fetched and given straight to onLoad, so only the parse is
        // checked, not the screen.
        six.onLoad(new String(Utility.getByteArrayFromURL("http://data.example/forcast/forcast_rp6h_z.json?area=4410"), "UTF-8"));
        // Announced at 11:00: today's 12-18 h and 18-24 h, then tomorrow's from 0 h.
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            Quarter q = six.parsedApi.quarter.get(i);
            shown[i] = q.getDate().getD() + " " + q.getTimezone().getLabel();
        }
        // Days of the month come from today(12, 0), so a month end such as 31 then 1 is expected
        // correctly.
        int today = today(12, 0).getDayOfMonth(), tomorrow = today(12, 0).plusDays(1).getDayOfMonth();
        assertArrayEquals(new String[] {today + " 12-18", today + " 18-24", tomorrow + " 0-6"}, shown);
    }

    @Test
    public void announcementDayPicksTheTodayAndTomorrowColumns() {
        openEmpty();
        Weather a = weather(20, 10, 100), b = weather(21, 11, 200), c = weather(-9000, -9000, 300);
        // Codes 100, 200 and 300 read as 晴, くもり and 雨, and each pair is row 0 then row 1.
        // Announced today shows a and b; yesterday, b and c; two days ago, c and "-"; tomorrow,
        // "-" and a.
        String[] shown = {"晴 くもり ", "くもり 雨 ", "雨 - ", "- 晴 "};
        int[] announcedDaysFromToday = {0, -1, -2, 1};
        for (int i = 0; i < shown.length; i++) {
            deliver(days(announcedDaysFromToday[i], a, b, c), 11, 10, 20, 30, 40, 50, 60);
            assertEquals(shown[i], texts(row(cells, 0), R.id.weatherDayCellWeatherText)
                    + texts(row(cells, 1), R.id.weatherDayCellWeatherText));
        }
        // 220: cloudy with passing rain morning and evening, as its icon shows.
        deliver(days(0, weather(20, 10, 220), b, c), 11, 10);
        assertEquals("くもり朝夕一時雨", text(row(cells, 0), R.id.weatherDayCellWeatherText));
    }

    @Test
    public void yesterdaysAnnouncementShowsTheSameDays() {
        // Before 05:00 the latest announcement is yesterday's 17:00 one: the columns move one day.
        serverTime(today(12, 0));
        open();
        String byToday = shownValues();
        // The second open sees the server one day earlier; the date, weather, temperature and week
        // cells read must equal those from the first.
        serverTime(today(12, 0).minusDays(1));
        open();
        assertEquals(byToday, shownValues());
    }

    private String shownValues() {
        return texts(row(cells, 0), R.id.weatherDayCellDateText, R.id.weatherDayCellWeatherText,
                R.id.weatherDayCellHighestTempText1) + texts(row(cells, 1), R.id.weatherDayCellWeatherText,
                R.id.weatherDayCellHighestTempText1, R.id.weatherDayCellLowestTempText1, R.id.weatherDayCellHighestTempText3,
                R.id.weatherDayCellLowestTempText3) + texts(row(cells, 2), R.id.weatherWeekDateText1,
                R.id.weatherWeekHighestTempText2, R.id.weatherWeekLowestTempText3, R.id.weatherWeekRainfallText5);
    }

    @Test
    public void onlyTodaysIconTurnsToNightFromFivePmToFiveAm() {
        openEmpty();
        int hour = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tokyo")).get(Calendar.HOUR_OF_DAY);
        // Night is 17:00 to 04:59 Tokyo time, taken from the real clock, so the expected icon
        // depends on when the test runs.
        boolean night = hour < 5 || hour > 16;
        // Each row gives a code, its day drawable and its night drawable. For 200 both are the
        // same drawable.
        int[][] codes = {{100, R.drawable.s_100, R.drawable.s_100n}, {311, R.drawable.s_311, R.drawable.s_311n},
                {200, R.drawable.s_200, R.drawable.s_200}};
        for (int[] code : codes) {
            deliver(days(0, weather(20, 10, code[0]), weather(21, 11, code[0]), weather(-9000, -9000, 100)),
                    11, 10, 20, 30, 40, 50, 60);
            assertEquals(night ? code[2] : code[1], image(row(cells, 0), R.id.weatherDayCellWeatherImage));
            // Tomorrow's row keeps the day icon at any hour.
            assertEquals(code[1], image(row(cells, 1), R.id.weatherDayCellWeatherImage));
        }
    }

    private String temperatures() {
        // Text1 holds a value and Text3 its difference, so each row reads high [diff] low [diff].
        int[] ids = {R.id.weatherDayCellHighestTempText1, R.id.weatherDayCellHighestTempText3,
                R.id.weatherDayCellLowestTempText1, R.id.weatherDayCellLowestTempText3};
        return texts(row(cells, 0), ids) + texts(row(cells, 1), ids);
    }

    @Test
    public void temperaturesAndDifferencesShowSignsAndGaps() {
        openEmpty();
        // Today's high and low missing; tomorrow's low kept from an announcement 30 hours ago.
        prefs().edit().putInt("TOMORROW_LOWEST_TEMP", 7)
                .putLong("DAY_WEATHER_ANNOUNCED_DATE", System.currentTimeMillis() - 30 * 3600 * 1000L).commit();
        // Today's low shows the saved 7, and tomorrow's differences are worked out against
        // today's: high 25 against a missing value gives "[-]", and low 8 - 7 = +1, not the given
        // 5 and -2.
        deliver(days(0, weather(-9999, -9999, 100, -9999, -9999), weather(25, 8, 100, 5, -2), weather(-9000, -9000, 100)),
                17, 10, 20, 30, 40, 50, 60);
        // Today and tomorrow: high [difference] low [difference]; tomorrow's against today's.
        assertEquals("- [-] 7 [-] 25 [-] 8 [+1] ", temperatures());
        deliver(days(0, weather(20, 10, 100, 0, -3), weather(25, 8, 100, 5, -2), weather(-9000, -9000, 100)),
                17, 10, 20, 30, 40, 50, 60);
        // Today's differences come from its own fields (0 shows as ±0). Tomorrow's match 25 - 20 =
        // +5 and 8 - 10 = -2.
        assertEquals("20 [±0] 10 [-3] 25 [+5] 8 [-2] ", temperatures());
    }
}

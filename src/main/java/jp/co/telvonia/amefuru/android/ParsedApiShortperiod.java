/*
 * Holds parsed short-period forecast data: Weather lists for today, tomorrow and the day after, a
 * date, and the announced hour, starting empty, at construction time, and 0.
 */
package jp.co.telvonia.amefuru.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParsedApiShortperiod {
    List<Weather> today;
    List<Weather> tomorrow;
    List<Weather> dayAfterTomorrow;
    Date date;
    int announced_hour;

    public ParsedApiShortperiod() {
        today = new ArrayList<>();
        tomorrow = new ArrayList<>();
        dayAfterTomorrow = new ArrayList<>();
        date = new Date();
        announced_hour = 0;
    }
}

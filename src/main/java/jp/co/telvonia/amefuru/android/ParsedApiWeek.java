/*
 * Holds a parsed weekly forecast as a Weather list with a date and announced hour, starting empty,
 * at construction time, and 0.
 */
package jp.co.telvonia.amefuru.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParsedApiWeek {
    List<Weather> week;
    Date date;
    int announced_hour;

    public ParsedApiWeek (){
        week = new ArrayList<>();
        date = new Date();
        announced_hour = 0;
    }
}

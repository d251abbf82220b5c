/*
 * Holds parsed six-hour forecast data as a list of Quarter entries, with a date and announced and
 * created hours, starting empty, at construction time, and 0.
 */
package jp.co.telvonia.amefuru.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParsedApiSixhours {
    List<Quarter> quarter;
    Date date;
    int announced_hour;
    int created_hour;

    // コンストラクタ
    public ParsedApiSixhours() {
        quarter = new ArrayList<>();
        date = new Date();
        announced_hour = 0;
        created_hour = 0;
    }

}

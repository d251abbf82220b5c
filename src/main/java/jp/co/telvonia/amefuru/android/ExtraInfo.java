/*
 * Holds one set of extra weather data: a list of dates, a list of Telop entries and four comment
 * strings. Values are set once in the constructor and read through getters. There are no setters,
 * but code in the same package can change the package-private fields directly.
 */
package jp.co.telvonia.amefuru.android;

import java.util.Date;
import java.util.List;

/**
 * 追加天気情報.
 */
public class ExtraInfo {

    /**
     * 日付リスト.
     */
    List<Date> datetimeList;

    /**
     * 天気情報リスト.
     */
    List<Telop> tenkiList;

    /**
     * コメント1.
     */
    String comment1;

    /**
     * コメント7.
     */
    String comment7;

    /**
     * コメント13.
     */
    String comment13;

    /**
     * コメント19.
     */
    String comment19;

    /**
     * コンストラクタ.
     *
     * @param datetimeList 日付リスト
     * @param tenkiList    天気情報リスト
     * @param comment1     コメント1
     * @param comment7     コメント7
     * @param comment13    コメント13
     * @param comment19    コメント19
     */
    public ExtraInfo(List<Date> datetimeList, List<Telop> tenkiList,
                     String comment1, String comment7, String comment13, String comment19) {
        // The lists are stored by reference as passed in, so later changes by the caller show
        // through the getters.
        this.datetimeList = datetimeList;
        this.tenkiList = tenkiList;
        this.comment1 = comment1;
        this.comment7 = comment7;
        this.comment13 = comment13;
        this.comment19 = comment19;
    }

    public String getComment1() {
        return comment1;
    }

    public String getComment13() {
        return comment13;
    }

    public String getComment19() {
        return comment19;
    }

    public String getComment7() {
        return comment7;
    }

    public List<Date> getDatetimeList() {
        return datetimeList;
    }

    public List<Telop> getTenkiList() {
        return tenkiList;
    }
}

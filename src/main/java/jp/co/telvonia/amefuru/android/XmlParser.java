/*
 * Downloads an XML weather feed from the URL given at construction and pulls it into a
 * WeatherListInfo in one forward pass. parse() walks the pull events, using boolean flags to track
 * which enclosing element is open, and fills point, date-time, telop and four comment values as
 * matching tags appear. Values read before a POINT closes, such as the announced date and time,
 * are stamped onto that point, so element order in the feed matters. Reading stops at the closing
 * extra tag or at the document end, and any failure leaves as a RuntimeException.
 */
package jp.co.telvonia.amefuru.android;

import android.util.Xml;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.Utility;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML解析を行う
 */
public class XmlParser {
    private static final String CHARACTER_CODE = "UTF-8";
    private String url;         // 取得先URL

    /**
     * コンストラクタ
     *
     * @param url 取得先URL
     */
    XmlParser(String url) {
        this.url = url;
    }

    /**
     * XMLを解析する
     *
     * @return 天気リスト情報
     * @throws RuntimeException 解析に失敗した場合
     */
    public WeatherListInfo parse() throws RuntimeException {
        // 結果を格納するリスト
        WeatherListInfo result;
        // Stays null until the START_DOCUMENT event; a fresh parser reports that event first, so
        // the list exists before any POINT is added.
        List<Point> point_list = null;
        List<Date> datetime_list = new ArrayList<Date>();
        List<Telop> telop_list = new ArrayList<Telop>();
        // Each comment value stays empty unless a short element appears inside its block.
        String comment1 = "";    // 天気概況
        String comment7 = "";    // 天気概況
        String comment13 = "";    // 天気概況
        String comment19 = "";    // 天気概況

        XmlPullParser parser = Xml.newPullParser();

        try {
            // 配信記事データ取得
            byte[] xmlbuf = Utility.getByteArrayFromURL(this.url);
            // A null download is turned into an exception here so it leaves through the same
            // RuntimeException path as parse errors.
            if (xmlbuf == null) throw new Exception("取得したデータがNULL");

            String rssXml = new String(xmlbuf); // 文字コード指定無し
            parser.setInput(new StringReader(rssXml));

            // 構造解析のためのフラグ
            boolean parse_flg = false;              // extraタグが閉じたら立てる
            boolean in_announced_date = false;      // announced_dateタグの中か否か
            boolean in_datetime = false;            // datetimeタグの中か否か
            boolean datetime_read = false;          // 内側のdatetimeを読み取ったか否か
            boolean in_tenki = false;
            boolean in_comment1 = false;
            boolean in_comment7 = false;
            boolean in_comment13 = false;
            boolean in_comment19 = false;
            String announced_date = null;
            String announced_time = null;

            Point point = null;                   // 地点
            // タグを読み進めていく
            int parse_event = parser.getEventType();
            // The loop ends at the document end or once the closing extra tag sets parse_flg, so
            // nothing after extra is read.
            while (parse_event != XmlPullParser.END_DOCUMENT && !parse_flg) {
                switch (parse_event) {
                    case XmlPullParser.START_DOCUMENT:
                        // 解析準備をする場面
                        point_list = new ArrayList<Point>();
                        break;
                    case XmlPullParser.START_TAG:
                        // タグの開始(<TAG>など）
                        String tag_name = parser.getName();
                        // タグ名により処理を分ける

                        if (tag_name.equals("announced_date")) {
                            in_announced_date = true;
                        }
                        // date and time are read only while inside announced_date; the same tag
                        // names elsewhere are ignored. nextText() leaves the parser on their end
                        // tag, which the loop then steps past.
                        if (tag_name.equals("date") && in_announced_date == true) {
                            announced_date = parser.nextText();
                        } else if (tag_name.equals("time") && in_announced_date == true) {
                            announced_time = parser.nextText();
                        }
                        // POINTタグのとき
                        if (tag_name.equals("POINT")) {
                            // A new Point replaces the previous one; it is added to the list only
                            // when its POINT end tag arrives.
                            point = new Point();
                        }
                        // POINTタグでないときにINTタグがあったら
                        else if (point != null) {
                            // Tag names are case-sensitive, so uppercase INT here is kept apart
                            // from the lowercase int read under tenki.
                            if (tag_name.equals("INT")) {
                                point.addTelop(parser.nextText());
                            }
                        }
                        if (tag_name.equals("datetime")) {
                            // A datetime start while one is already open is the inner element
                            // holding the text; the first one only marks entry into the block.
                            if (in_datetime) {
                                // Expects text shaped as yyyy/MM/dd HH:mm:ss in the default locale
                                // and time zone; any other shape throws ParseException, which
                                // aborts the whole parse.
                                datetime_list.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(parser.nextText()));
                                datetime_read = true;
                            } else {
                                in_datetime = true;
                            }
                        }
                        if (tag_name.equals("tenki")) {
                            in_tenki = true;
                        }
                        if (tag_name.equals("int")) {
                            if (in_tenki == true) {
                                // Each int child of tenki adds one Telop in document order, always
                                // with the flag set to true.
                                telop_list.add(new Telop(parser.nextText(), true));
                            }
                        }
                        if (tag_name.equals("comment1")) {
                            in_comment1 = true;
                        }
                        if (tag_name.equals("comment7")) {
                            in_comment7 = true;
                        }
                        if (tag_name.equals("comment13")) {
                            in_comment13 = true;
                        }
                        if (tag_name.equals("comment19")) {
                            in_comment19 = true;
                        }
                        if (tag_name.equals("short")) {
                            // If comment blocks were nested, the earliest in this chain wins; a
                            // short element outside all four blocks is skipped, and a later short
                            // in the same block overwrites the earlier value.
                            if (in_comment1) {
                                comment1 = parser.nextText();
                            } else if (in_comment7) {
                                comment7 = parser.nextText();
                            } else if (in_comment13) {
                                comment13 = parser.nextText();
                            } else if (in_comment19) {
                                comment19 = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // タグの値
                        break;
                    case XmlPullParser.END_TAG:
                        // タグの終了（</TAG>など）
                        String tag_name_close = parser.getName();
                        if (tag_name_close.equals("announced_date")) {
                            in_announced_date = false;
                        }
                        if (tag_name_close.equals("POINT")) {
                            if (point != null) {
                                // The point gets whatever announced date and time were read before
                                // this end tag, or null for either if announced_date has not
                                // appeared yet.
                                point.setAnnoucedDate(announced_date, announced_time);
                                point_list.add(point);
                            }
                        }
                        if (tag_name_close.equals("extra")) {
                            parse_flg = true;            // 処理終了
                        }
                        if (tag_name_close.equals("datetime")) {
                            if (datetime_read) {
                                // nextText() consumed the inner end tag, so this one closes the outer block.
                                datetime_read = false;
                                in_datetime = false;
                            } else {
                                in_datetime = false;
                            }
                        }
                        if (tag_name_close.equals("tenki")) {
                            in_tenki = false;
                        }
                        if (tag_name_close.equals("comment1")) {
                            in_comment1 = false;
                        }
                        if (tag_name_close.equals("comment7")) {
                            in_comment7 = false;
                        }
                        if (tag_name_close.equals("comment13")) {
                            in_comment13 = false;
                        }
                        if (tag_name_close.equals("comment19")) {
                            in_comment19 = false;
                        }
                        break;
                }
                // 次のタグへ進める
                parse_event = parser.next();
            }
        } catch (Exception e) {
            // 失敗したとき
            throw new RuntimeException(e);
        }
        // Reached only when the loop finishes without error; a feed lacking these elements yields
        // empty lists and empty comment strings.
        ExtraInfo extraInfo = new ExtraInfo(datetime_list, telop_list, comment1, comment7, comment13, comment19);
        // 無事終了したとき
        result = new WeatherListInfo(point_list, extraInfo);

        return result;
    }
}

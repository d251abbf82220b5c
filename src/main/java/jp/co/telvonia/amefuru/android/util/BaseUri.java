/*
 * Keeps the endpoint and web page addresses the app talks to as string constants. Most are
 * private; only the four public fields at the bottom expose a subset, each aliasing one private
 * constant, so code outside the class can reach only those.
 */
package jp.co.telvonia.amefuru.android.util;

/**
 * URIマスター
 */
public class BaseUri {
    /**
     * Ends in an empty text query parameter, so callers append the message text directly after it.
     */
    private static final String URI_TWITTER_BUTTON = "https://twitter.com/intent/tweet?text=";

    // 取得先 URI
    private static final String URI_API_PUSH_PRODUCT = "http://weather-api.example/Weather10/GetWeather10RCS.xml";           // プッシュ通知登録
    private static final String URI_API_PINPOINT_PRODUCT = "http://weather-api.example/forcast/tenki.xml";                   // 天気詳細
    private static final String URI_AUTH_PRODUCT = "http://app-api.example/bc_amefuru_web/RAC030110.aspx";   // 認証
    private static final String URI_LOG_PRODUCT = "http://app-api.example/bc_amefuru_web/RAC050110.aspx";    // ログ
    private static final String URI_WEATHER_POT_TEXT_PRODUCT = "http://weather-api.example/tsubo/gaikyo.json";               // 天気概況
    private static final String URI_WEATHER_POT_IMAGE_AM_PRODUCT = "http://weather-api.example/tsubo/tsubo1.jpg";                  // 降水確率鉢植え画像(AM)
    private static final String URI_WEATHER_POT_IMAGE_PM_PRODUCT = "http://weather-api.example/tsubo/tsubo2.jpg";                     // 降水確率鉢植え画像(PM)
    private static final String URI_WEB_USER_POLICY_PRODUCT = "http://support.example/amefuru_biz/use_policy/index.html";    // 利用規約
    private static final String URI_WEB_SUPPORT = "http://support.example/amefuru_biz/android/";    // サポート
    private static final String URI_WEB_TUTORIAL = "http://support.example/amefuru_biz/android/tutorial.html"; //チュートリアル

    // 短期
    private static final String URI_API_SHORT_PERIOD_PRODUCT = "http://weather-api.example/forcast/forcast_z.json";
    // 一週間
    private static final String URI_API_WEEK_PRODUCT = "http://weather-api.example/forcast/week_z.json";
    // 天気予報(6時間毎降水確率)
    private static final String URI_API_EVERY_6H_RAIN_PRODUCT = "http://weather-api.example/forcast/forcast_rp6h_z.json";
    // 天気予報(6時間毎天気)
    private static final String URI_API_EVERY_6H_WEATHER_PRODUCT = "http://weather-api.example/forcast/forcast_nw6h_z.json";

    /**
     * Compile-time constants, so their values are inlined into classes that use them; changing one
     * requires recompiling those classes.
     */
    public static final String TWITTER_BUTTON = URI_TWITTER_BUTTON;                          // ツイートボタン
    /**
     * SHORT_PERIOD, WEEK and EVERY_6H_RAIN point at JSON forecast endpoints, unlike the XML detail
     * endpoint kept private.
     */
    public static final String SHORT_PERIOD = URI_API_SHORT_PERIOD_PRODUCT;
    public static final String WEEK = URI_API_WEEK_PRODUCT;
    public static final String EVERY_6H_RAIN = URI_API_EVERY_6H_RAIN_PRODUCT;
}

/*
 * Static helpers for the app: checking whether a package is installed, turning a latitude and
 * longitude into a two-element prefecture and city pair, and looking up an area code for such a
 * pair in the WeatherAreaCode table. It also measures whole days between a date and today,
 * downloads a URL's body into bytes, registers the notification channel and reads the app's
 * version code. The city string built by latlonToAddress, including its comma-joined form, is the
 * format getCode splits when getAreaCode is called. The only shared state is the Geocoder cached
 * in sGeocoder. Most failures come back as null or -1 rather than as exceptions.
 */
package jp.co.telvonia.amefuru.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.telvonia.amefuru.android.DatabaseHelper;
import jp.co.telvonia.amefuru.android.R;

/**
 * ユーティリティ
 */
public final class Utility {
    /**
     * The channel id registered by createNotificationChannel, and every notification builder must
     * pass this same id.
     */
    public static final String CHANNEL_ID = "Amefuru_Channel";
    /**
     * At most five geocoder results are requested and scanned.
     */
    private static final int MAX_RESULTS = 5;
    private static final int WIDGET_NUMS = 6;
    /**
     * PREFECTURE and CITY are the indices into the two-element arrays used both for
     * latlonToAddress's result and for getCode's query arguments.
     */
    private static final int PREFECTURE = 0;
    private static final int CITY = 1;

    /**
     * Created on the first latlonToAddress call with that call's context, then reused for every
     * later call even when a different context is passed.
     */
    private static Geocoder sGeocoder;

    // インスタンス化禁止
    private Utility() {
    }

    /**
     * 指定されたパッケージがインストールされているかを確認する
     *
     * @param context     Context
     * @param packageName パッケージ
     * @return true...インストールされている, false...されていない
     */
    public static boolean isAppInstalled(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and its
            // returned info is discarded because only the absence of the exception matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // アプリが存在すれば帰ってくる
            installed = true;
        } catch (final PackageManager.NameNotFoundException e) {
            // 例外が返された場合、インストールされていない
            installed = false;
        }
        return installed;
    }

    /**
     * DBよりコードを引っ張ってくる
     *
     * @param sqlQuery  Cursor に返す query文
     * @param selection 検索条件に使う文字列
     * @param column    Cursorに返されたコードが収まっている箇所
     * @param context   context
     * @return コード
     */
    private static String getCode(final String sqlQuery, String[] selection,
                                  final String column, final Context context) {

        String cd = null;
        String city = null;
        String town = null;

        // getAreaCode passes null when either the prefecture or the city is null, so no database
        // access happens.
        if (selection == null) { // 県名等が取得できていない場合
            return null;
        }

        // A city of "X,Y" gives city "X", town "Y", and the second query argument becomes "X%", so
        // the LIKE matches every row whose City starts with X. This writes into the caller's
        // array.
        if (selection[CITY].contains(",")) { // 複数行のとき
            final String cityTownStr[] = selection[CITY].split(",", 0);
            city = cityTownStr[0];
            town = cityTownStr[1];
            selection[CITY] = city + "%";
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // DBよりコードを取得する
            db = new DatabaseHelper(context).getWritableDatabase();
            cursor = db.rawQuery(sqlQuery, selection);
            // With no matching rows cd stays null.
            if (cursor.moveToFirst()) {
                if (town != null) { // 市区町村が複数行の場合
                    // The first row's code is the fallback when no row's City equals city + town
                    // exactly; for "X" and "Y" the loop looks for City "XY".
                    cd = cursor.getString(cursor.getColumnIndex(column)); // とりあえずちゃんと取得できたか確認
                    do {
                        if (cursor.getString(cursor.getColumnIndex("City"))
                                .equals(city + town)) {
                            cd = cursor.getString(cursor.getColumnIndex(column));
                            break;
                        }
                    } while (cursor.moveToNext());
                } else {
                    cd = cursor.getString(cursor.getColumnIndex(column));
                }
            }
        } catch (final Exception e) {// Exception発生
            // Any failure, such as a missing column or a null City value, yields null, and the
            // finally block still closes the cursor and database.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return cd;
    }

    /**
     * 指定された都道府県と地域からコードを引っ張ってくる
     *
     * @param prefecture 県名
     * @param city       市区町村
     * @param context    context
     * @return 市区町村のコード
     */
    public static String getAreaCode(final String prefecture, final String city,
                                     final Context context) {
        // LIKE is used so the "X%" prefix pattern from getCode can match, and a city without a
        // comma is matched as given.
        final String sqlQuery = "select * from WeatherAreaCode where Prefecture = ? and City like ?";
        final String column = "WeatherAreaCode";

        // 絞込（引数
        // WHERE句の条件に使う変数を準備
        String selection[] = {prefecture, city};
        // 例外：県の名前等がきちんと取得できていなかった場合
        if (prefecture == null || city == null) {
            // nullを返す
            selection = null;
        }

        return getCode(sqlQuery, selection, column, context);
    }

    /**
     * 緯度、経度(latlon)から住所を取得するメソッド 経緯度から住所取るのでかなり時間食う
     *
     * @param latitude  緯度
     * @param longitude 経度
     * @param context   context
     * @return 住所（県と地域名）
     */
    public static String[] latlonToAddress(final double latitude, final double longitude, final Context context) {

        // Filled at PREFECTURE and CITY and returned, unlike admin, which only holds the chosen
        // result's raw fields.
        String address[] = new String[2];
        if (sGeocoder == null) {
            // latlon（緯度経度）->住所変換
            sGeocoder = new Geocoder(context, Locale.JAPANESE);
        }

        try {
            // This is a blocking lookup, and an IOException or any other exception ends in the
            // catch below, returning null.
            final List<Address> addresses = sGeocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
            final String admin[] = new String[2];
            String locality = null;
            String subLocality = null;
            // 複数(5個以内)の住所が出てきたとき、正しく取得できたと思われる
            // admin[0]:都道府県名、admin[1]:市区町村名、locality:市区町村名（市区町村名の取得が複数行）
            for (final Address a : addresses) {
                admin[PREFECTURE] = a.getAdminArea();
                admin[CITY] = a.getSubAdminArea();
                locality = a.getLocality();
                subLocality = a.getSubLocality();
                if (admin[PREFECTURE] != null && locality != null) { // 値を取得できていれば
                    break; // 最初の住所情報で大丈夫かな
                }
            }
            // Without a sub-admin area the city is "locality,subLocality" for getCode to split.
            // With one, it is the sub-admin area and locality joined directly, e.g. "A" + "B"
            // gives "AB". A missing locality is never joined in: the sub-admin area then stands
            // alone, and without one the city stays null.
            if (admin[CITY] == null) {
                address[PREFECTURE] = admin[PREFECTURE];
                if (subLocality != null && locality != null) {
                    address[CITY] = locality + "," + subLocality;
                } else {
                    address[CITY] = locality;
                }
            } else {
                address[PREFECTURE] = admin[PREFECTURE];
                address[CITY] = locality != null ? admin[CITY] + locality : admin[CITY];
            }
        } catch (final Exception e) {
            // Callers get null on failure, whereas a lookup with no usable fields still returns an
            // array.
            e.printStackTrace();
            return null;
        }
        return address;
    }

    /**
     * 日付の差分を（小数点以下切り捨て）して返すメソッド
     *
     * @param targetDate 対象の日付
     * @param today      今日の日付
     * @return 日時の差分
     */
    public static int dateGap(final Date targetDate, final Calendar today) {
        // target is interpreted in the default time zone.
        final Calendar target = Calendar.getInstance();
        target.setTime(targetDate);

        // midnight is 00:00:00.000 on today's calendar date, so the time of day in today does not
        // affect the result.
        final Calendar midnight = Calendar.getInstance();
        midnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        final double midnightMillis = midnight.getTime().getTime();
        final double targetMillis = target.getTime().getTime();

        // The gap is positive when targetDate lies before today's midnight.
        final double gap = midnightMillis - targetMillis;
        // The cast truncates toward zero. A target of 18:00 yesterday gives 6 h, which is 0.25 and
        // so 0. A target of 12:00 two days ago gives 36 h, which is 1.5 and so 1. A target of
        // 12:00 today gives -12 h, which is -0.5 and so 0.
        return (int) (gap / (1000 * 60 * 60 * 24));
    }

    /**
     * urlから画像を取得しbyte[]に格納する
     *
     * @param imageUrl 画像のurl
     * @return array 画像のbyte[]
     */
    public static byte[] getByteArrayFromURL(final String imageUrl) {

        byte[] array = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        // The body is copied in chunks of up to 1024 bytes.
        final byte[] buf = new byte[1024];

        try {
            final URL imgUrl = new URL(imageUrl);
            connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();

            baos = new ByteArrayOutputStream();
            for (; ; ) {
                final int numBytesRead = inputStream.read(buf);
                // read returns -1 at end of stream, and only then is the collected body turned
                // into the array, so an empty body yields a zero-length array.
                if (numBytesRead <= 0) {
                    array = baos.toByteArray();
                    break;
                }
                baos.write(buf, 0, numBytesRead);
            }
        } catch (final Exception e) {
            // On any failure array stays null and any bytes already read are dropped.
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    // Cleanup runs whether or not the download succeeded, and errors during it are
                    // only printed.
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Android 8.0以降の通知のためにチャンネル作る
     *
     * @param context Context
     */
    public static void createNotificationChannel(final Context context) {
        // OREO以上でのみ通知のサポート
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again with the same id does not create a second channel; Android only
            // updates the existing channel's name and description.
            final CharSequence channelName =
                    context.getString(R.string.amefuru_notification_channel_name);
            // channelID
            final String channelId = CHANNEL_ID;
            // インポートランク
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;

            final NotificationManager mNotificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            // NotificationChannel クラスのコンストラクタ
            final NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /*
     *　バージョンコードを取得
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 requests no extra details, since only versionCode is read, and -1 is returned
            // when the app's own package cannot be found.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}

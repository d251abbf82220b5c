/*
 * Sends the user's rain-notice settings to the push server and keeps the IDs it returns. The
 * no-argument saveSettingToServer reads the values from the SETTING preferences, turns stored
 * indexes and micro-degrees into wire values, and passes them to the overload. The overload builds
 * the query, makes a blocking GET through HttpConnect, and on a 200 reply with did and pid writes
 * those back as DEVICE_ID and PLACE_ID. Those saved IDs go out as did and pid on the next send.
 */
package jp.co.telvonia.amefuru.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.telvonia.amefuru.android.HttpConnect;

/**
 * 通知設定をプッシュサーバへ送信する（通信を待つので、メインスレッド以外から呼ぶ）
 */
public class SettingManager {
    private static final String TAG = "amefuru";

    /** 設定送信先URL（SettingListActivity.BASE_URL） */
    private static final String BASE_URL = "http://203.0.113.10/weather_web/RAC020110.aspx?";
    /**
     * Index i here and in KEY_DAYSFLAG is the same weekday, Monday first. The days array passed to
     * the overload must follow this order and hold at least seven entries.
     */
    private static final String[] PARAM_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final String[] KEY_DAYSFLAG = {
            "MONFLAG", "TUEFLAG", "WEDFLAG", "THUFLAG", "FRIFLAG", "SATFLAG", "SUNFLAG"
    };
    /**
     * Maps the stored RAINFALL index to millimetres: index 0 gives 1 and index 3 gives 30. An
     * index outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] RF_VAL = new int[] {1, 5, 10, 30, 50};
    private static final int HTTP_OK = 200;

    private final Context context;

    public SettingManager(Context context) {
        this.context = context;
    }

    /**
     * 保存済みの設定を送信する
     *
     * @return サーバが設定を受け付ければ true（登録IDが無いときは false）
     */
    public boolean saveSettingToServer() {
        SharedPreferences pref = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        String registrationId = pref.getString("registration_id", "init");
        // "init" is the default returned when no registration ID is stored; in that case no
        // request is made.
        if (registrationId.equals("init")) {
            return false;
        }
        int latitudeE6;
        int longitudeE6;
        // A value of 0 selects the stored present-location point. Any other value, including a
        // missing key, uses LATITUDE_E6/LONGITUDE_E6, and both paths fall back to
        // 35695198/139691512.
        if (pref.getInt("ADDRESS_PRESENT_LOCATION", 1) == 0) {
            latitudeE6 = pref.getInt("ADDRESS_PRESENT_LATITUDE", 35695198);
            longitudeE6 = pref.getInt("ADDRESS_PRESENT_LONGITUDE", 139691512);
        } else {
            latitudeE6 = pref.getInt("LATITUDE_E6", 35695198);
            longitudeE6 = pref.getInt("LONGITUDE_E6", 139691512);
        }
        boolean[] days = new boolean[KEY_DAYSFLAG.length];
        for (int i = 0; i < days.length; i++) {
            // A missing flag counts as enabled.
            days[i] = pref.getBoolean(KEY_DAYSFLAG[i], true);
        }
        // Dividing by the double 1E06 keeps the fraction, so 35695198 becomes 35.695198.
        return saveSettingToServer(pref.getInt("DEVICE_ID", 0), pref.getInt("PLACE_ID", 0), registrationId,
                latitudeE6 / 1E06, longitudeE6 / 1E06, RF_VAL[pref.getInt("RAINFALL", 0)],
                pref.getString("FROM", "06:00"), pref.getString("TO", "21:00"), days);
    }

    /**
     * 設定を送信し、サーバが返すデバイスID・プレースIDを保存する
     *
     * @param days 月曜から日曜までの通知フラグ
     * @return サーバが設定を受け付ければ true
     */
    public boolean saveSettingToServer(int deviceId, int placeId, String registrationId, double latitude, double longitude,
                                       int rainfallMm, String from, String to, boolean[] days) {
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("did", String.valueOf(deviceId))
                .appendQueryParameter("pid", String.valueOf(placeId))
                .appendQueryParameter("rid", registrationId)
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("rf", String.valueOf(rainfallMm))
                .appendQueryParameter("fm", from)
                .appendQueryParameter("to", to);
        // Each weekday is sent as 1 or 0 under its short name, for example sun=0 when Sunday is
        // off.
        for (int i = 0; i < PARAM_DAYS.length; i++) {
            query.appendQueryParameter(PARAM_DAYS[i], days[i] ? "1" : "0");
        }
        HttpConnect connect = new HttpConnect();
        // getEncodedQuery gives the percent-encoded pairs without a leading '?', which BASE_URL
        // already ends with.
        String body = connect.getStringOnWeb(BASE_URL + query.build().getEncodedQuery());
        // On a failed request nothing is stored, and the previous IDs stay.
        if (body == null || connect.getStatusCode() != HTTP_OK) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(body);
            // commit writes synchronously, so the new IDs are saved before true is returned.
            context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
                    .putInt("DEVICE_ID", json.getInt("did"))
                    .putInt("PLACE_ID", json.getInt("pid"))
                    .commit();
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "設定送信の応答:" + e);
            return false;
        }
    }
}

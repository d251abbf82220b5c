/*
 * Converts between an address string and a GeoPoint held in micro-degrees, using the platform
 * Geocoder with a Japanese locale. A caller sets an address or a GeoPoint through a constructor or
 * setParam, runs startGeocoding or startReverseGeocoding, then reads getResultGeoCoding or
 * getResultReverseGeoCoding. Each start method overwrites only its own result. It returns false
 * and leaves that result null when its input is unset or an exception occurs.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * ジオコーディング用クラス.
 * Geocoder は全インスタンスで共有する.
 */
public class GeoCoder {
    private static final String TAG = "amefuru";

    /**
     * Upper bound on the candidates requested from the Geocoder in both directions.
     */
    private static final int MAX_RESULTS = 5;
    private String _Address = null;
    private String paramAddress = null;
    private GeoPoint _GeoPoint = null;
    private GeoPoint paramGeoPoint = null;

    /**
     * Created by whichever constructor runs first; later constructors reuse it and ignore the
     * Context they are given.
     */
    private static Geocoder sGeocoder = null;

    /**
     * コンストラクタ(private constructor friendly)
     */
    private GeoCoder() {}

    /**
     * コンストラクタ(public constructor)
     */
    public GeoCoder( String paramAddress, Context context ) {
        setParam( paramAddress );
        if ( sGeocoder == null )
            sGeocoder = new Geocoder( context, Locale.JAPANESE );
    }

    /**
     * コンストラクタ(public constructor)
     */
    public GeoCoder( GeoPoint paramGeoPoint, Context context ) {
        setParam( paramGeoPoint );
        if ( sGeocoder == null )
            sGeocoder = new Geocoder( context, Locale.JAPANESE );
    }

    /**
     * ジオコーディング処理.
     * 住所から緯度／経度を算出する.
     * 緯度・経度が共に 0 以外となる最初の結果を採用する.
     * result branch ---
     *  true : 無事にジオコーディング処理が終了。
     *  false : 住所が未設定、またはエラーが発生した。
     * @return result of geocoding
     */
    public boolean startGeocoding() {
        if( paramAddress == null ) {
            _GeoPoint = null;
            return false;
        }
        try {
            // Stays (0, 0) when no Geocoder backend is present, so the method still returns true
            // with a zero point in that case.
            GeoPoint point = new GeoPoint(0, 0);
            if (Geocoder.isPresent()) {
                List<Address> addresses = sGeocoder.getFromLocationName(paramAddress, MAX_RESULTS);
                double latitude = 0;
                double longitude = 0;
                // Each candidate resets both values first, so the loop ends holding either the
                // first candidate with both coordinates nonzero or, if none has both, the last
                // candidate's values; an empty list leaves 0, 0. A candidate that throws
                // IllegalStateException counts as latitude 0 and is passed over.
                for (Address address : addresses) {
                    latitude = 0d;
                    longitude = 0d;
                    try {
                        latitude = address.getLatitude();
                        longitude = address.getLongitude();
                    } catch (IllegalStateException e) {
                        latitude = 0d;
                    }
                    if (latitude != 0.0d && longitude != 0.0d)
                        break;
                }
                // Degrees become micro-degrees by truncation toward zero, e.g. 35.5 gives 35500000
                // and 139.25 gives 139250000.
                point = new GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
            }
            _GeoPoint = point;
        } catch (Exception e) {
            Log.e( TAG, "error at : " + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e );
            _GeoPoint = null;
            return false;
        }
        return true;
    }

    /**
     * 同上. リバースジオコーディング.
     * 緯度／経度から、住所を算出する. 先頭の「日本」は取り除く.
     * 緯度／経度が未設定、またはエラーが発生した場合、false を返す.
     * @return result of geocoding
     */
    public boolean startReverseGeocoding() {
        if( paramGeoPoint == null ) {
            _Address = null;
            return false;
        }
        try {
            String addressText = "";
            if (Geocoder.isPresent()) {
                // Micro-degrees go back to degrees by dividing by 1E6, e.g. 35500000 gives 35.5.
                List<Address> geocodeResult = sGeocoder.getFromLocation(paramGeoPoint.getLatitudeE6() / 1E6, paramGeoPoint.getLongitudeE6() / 1E6, MAX_RESULTS);
                // Only the first candidate with at least one address line is used, and its lines
                // are joined with no separator.
                for (Address ad : geocodeResult) {
                    int num = ad.getMaxAddressLineIndex();
                    if (num > -1) {
                        for (int i = 0; i <= num; i++) {
                            addressText += ad.getAddressLine(i);
                        }
                        break;
                    }
                }
                // The two checks run in order, so a leading "日本、" loses three characters and a
                // bare leading "日本" loses two; text without either prefix, including an empty one,
                // passes unchanged.
                if ( addressText.startsWith("日本、") ) addressText = addressText.substring(3, addressText.length());
                if ( addressText.startsWith("日本") ) addressText = addressText.substring(2, addressText.length());
            }
            _Address = addressText;
        } catch (Exception e) {
            Log.e( TAG, "error at : " + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e );
            _Address = null;
            return false;
        }
        return true;
    }

    /**
     * 設定値と結果をクリアする.
     */
    public void clearData(){
        // Clears both inputs and both results, while the shared Geocoder is kept.
        _Address = null;
        _GeoPoint = null;
        paramAddress = null;
        paramGeoPoint = null;
    }

    /**
     * ジオコーディング結果の緯度／経度を取得
     * @return result latitude / longitude
     */
    public GeoPoint getResultGeoCoding(){
        return _GeoPoint;
    }

    /**
     * リバースジオコーディング結果の住所を参照する.
     * @return result address
     */
    public String getResultReverseGeoCoding(){
        return _Address;
    }

    /**
     * 住所を設定する.
     */
    public void setParam( String Address ){
        paramAddress = Address;
    }

    /**
     * 緯度／経度を設定する.
     */
    public void setParam(GeoPoint Point ){
        paramGeoPoint = Point;
    }
}

/*
 * Lets the user pick a point on a map, by tapping it, by keyword search or from the device's
 * current location, and returns it to the calling activity as E6 integer coordinates with a
 * reverse-geocoded address. onCreate loads the last saved point from the SETTING preferences, and
 * onMapReady centres the camera and pin on it. Every later pick goes through setNewMapPosition,
 * which keeps the camera, the marker and _GeoPoint in step. Leaving by back key or back button
 * goes through backProc, whose confirmation leads to savePosition, which reverse-geocodes on a
 * worker thread, then sets the result and finishes. Worker threads report to the main thread
 * through a Handler created there, and the flags saveCanceled, gpsCanceled and backFlag carry
 * cancel and close decisions between the dialogs and those threads.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Until onMapReady has run, gMap is null, so setNewMapPosition and its callers only work once the
 * map fragment has delivered its GoogleMap.
 */
public class SettingPositionActivity extends Activity implements OnMapReadyCallback {

    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Used only for the first camera position in onMapReady. Later moves keep whatever zoom the
     * user has set.
     */
    static final int INITIAL_ZOOM_LEVEL = 15;

    static final String TAG = "amefuru";

    private static final int ITEM_LOCATION = 0;
    private static final int ITEM_SAVE = 1;
    private static final int ITEM_CANCEL = 2;

    /**
     * Assigned in getMyLocation and reused by cancelGpsUpdate and getCurrentPosition, so those two
     * must only run after getMyLocation has set it.
     */
    private LocationManager locationManager = null;
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    /**
     * The listener callbacks write these four fields, and the worker thread in getCurrentPosition
     * polls them. getMyLocation resets them before each new request.
     */
    private boolean getGpsData = false;
    private boolean getNetworkData = false;
    private Location gpsLocation = null;
    private Location networkLocation = null;

    private GoogleMap gMap;
    /**
     * One MarkerOptions instance is reused for every placement. Each move changes its position and
     * adds it again after the map is cleared.
     */
    private MarkerOptions marker;

    /**
     * The currently chosen point in millionths of a degree. Each pick path replaces it with a new
     * object, and savePosition and the result intent read it.
     */
    private GeoPoint _GeoPoint;
    private String _Address;
    private boolean saveCanceled = false;
    private boolean searchCanceled = false;
    private boolean gpsCanceled = false;

    private Context context = this;

    private ImageButton getLocation;
    private ImageButton backButton;

    /**
     * Set only by the on-screen back button and by a failed reverse geocoding. While it is true,
     * dismissing any error dialog also closes the activity.
     */
    private boolean backFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面回転対応
        if(getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Orientation is requested before super.onCreate, so the first layout pass already uses
        // the locked or free orientation.
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature must come before setContentView. Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);

        // These defaults must stay equal to the ones in savePosition. If they differ, an untouched
        // point would look changed there and trigger a needless reverse geocoding.
        SharedPreferences prefer = getSharedPreferences("SETTING",MODE_PRIVATE);

        // 保存済みの設定がないときは既定の位置情報を初期値としてセットする。
        int latitude_E6 = prefer.getInt("LATITUDE_E6",35695198);
        int longitude_E6 = prefer.getInt("LONGITUDE_E6",139691512);
        _GeoPoint = new GeoPoint(latitude_E6, longitude_E6);
        _Address = prefer.getString("ADDRESS","架空県見本市本町１−２−３");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gmap);
        // Map setup is asynchronous. onMapReady is called later with the GoogleMap, so nothing
        // here may touch gMap.
        mapFragment.getMapAsync(this);

        final EditText searchField = (EditText)findViewById(R.id.searchText);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed. Other keys, and the key-up of Enter,
                // return false and pass on to the EditText.
                if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // The worker thread does no work itself. The Handler is created on the main
                    // thread when this Runnable is built, so the post runs searchPoint on the main
                    // thread after this key callback has returned.
                    new Thread(new Runnable() {
                        private final Handler handler = new Handler();

                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    String keyStr = searchField.getText().toString();
                                    SettingPositionActivity.this.searchPoint(keyStr);
                                }
                            });
                        }
                    }).start();

                    return true;
                }
                else {
                    return false;
                }
            }
        });

        Toast.makeText(this, R.string.settingposition_map_hint_text, Toast.LENGTH_LONG).show();

        getLocation = (ImageButton)findViewById(R.id.getLocationButton);
        getLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "getLocation");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // The button is left pressed while the confirmation dialog is shown.
                getLocation.setPressed(true);
                AlertDialog.Builder dialog = new AlertDialog.Builder(SettingPositionActivity.this);
                dialog.setTitle(R.string.confirm);
                dialog.setMessage(R.string.settingposition_confirm_get_location);

                dialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same deferral as the search key. getMyLocation runs on the main thread,
                        // whose Looper delivers the location callbacks it registers.
                        new Thread(new Runnable() {
                            private final Handler handler = new Handler();

                            public void run() {
                                handler.post(new Runnable() {
                                    public void run() {
                                        getMyLocation();
                                    }
                                });
                            }
                        }).start();
                    }
                } );
                dialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } );
                dialog.create();
                dialog.show();
            }

        });

        backButton = (ImageButton)findViewById(R.id.mapBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backButton.setPressed(true);
                backFlag = true;
                // backFlag is set first, so any error shown during the save that follows will
                // close the screen when dismissed.
                backProc();

            }

        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Switch the current screen ID, if you know it.
        String screenId = "予報地点設定画面";
        // Reports this screen's name to Analytics each time the activity becomes visible.
        mFirebaseAnalytics.setCurrentScreen(this, screenId, null /* class override */);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        gMap.setIndoorEnabled(false);

        // Converts E6 integers to degrees. For example, 35695198 / 1E6 gives 35.695198.
        double latDouble = _GeoPoint.getLatitudeE6()/1E6;
        double lonDouble = _GeoPoint.getLongitudeE6()/1E6;


        gMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(latDouble, lonDouble), INITIAL_ZOOM_LEVEL)));

        marker = new MarkerOptions();
        // The pin goes at the camera target, which after moveCamera equals the saved point.
        marker.position(gMap.getCameraPosition().target);
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        gMap.addMarker(marker);

        // Tapping the map makes the tapped location the new selection. No confirmation is asked
        // for.
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                setNewMapPosition(point);
            }
        });
    }

    private void setNewMapPosition(LatLng point) {
        gMap.animateCamera(CameraUpdateFactory.newLatLng(point));
        // clear() removes every marker, so only one pin stays visible after each move.
        gMap.clear();
        gMap.addMarker(marker.position(point));
        // The cast truncates toward zero. For example, 35.6951987 × 1E6 = 35695198.7 becomes
        // 35695198.
        int latitude_E6 = (int)(point.latitude * 1E6);
        int longitude_E6 = (int)(point.longitude * 1E6);
        _GeoPoint = new GeoPoint(latitude_E6, longitude_E6);

    }

    /**
     * Converts to degrees and delegates to the LatLng overload, which also rewrites _GeoPoint from
     * the converted value.
     */
    private void setNewMapPosition(GeoPoint point) {
        double latDouble = point.getLatitudeE6()/1E6;
        double lonDouble = point.getLongitudeE6()/1E6;

        setNewMapPosition(new LatLng(latDouble, lonDouble));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-down of Back is intercepted. It shows the save confirmation instead of
        // closing, and backFlag is left unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                backProc();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void backProc(){
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(SettingPositionActivity.this);
        // The dialog cannot be dismissed by Back or an outside tap, so the user must answer yes or
        // no.
        confirmDialog.setCancelable(false);
        confirmDialog.setTitle(R.string.confirm);
        confirmDialog.setMessage(R.string.settingposition_confirm_save_setting);

        confirmDialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Answering no returns RESULT_CANCELED, so the caller keeps its previous point.
                setResult(RESULT_CANCELED,intent);
                finish();
            }
        });
        confirmDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Defers savePosition to the main thread, the same way as the other buttons do, so
                // it can show its progress dialog.
                new Thread(new Runnable() {
                    private final Handler handler = new Handler();
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                savePosition();
                            }
                        });
                    }
                }).start();

            }
        } );
        confirmDialog.show();
    }

    private void savePosition(){

        saveCanceled = false;

        SharedPreferences prefer = getSharedPreferences("SETTING",MODE_PRIVATE);
        int latitude_E6 = prefer.getInt("LATITUDE_E6",35695198);
        int longitude_E6 = prefer.getInt("LONGITUDE_E6",139691512);

        // If the point equals the stored one, the activity finishes without calling setResult, and
        // the caller receives RESULT_CANCELED, the Android default.
        if(latitude_E6 == _GeoPoint.getLatitudeE6() && longitude_E6 == _GeoPoint.getLongitudeE6()){
            finish();
        }
        else{
            // The coder takes a snapshot of _GeoPoint now. Later taps cannot change what is
            // geocoded.
            final GeoCoder reverseGeoCoder = new GeoCoder(_GeoPoint,getApplicationContext());

            final ProgressDialog pDialog = new ProgressDialog(SettingPositionActivity.this);
            pDialog.setMessage(getText(R.string.settingposition_saving_setting));
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


            // 右に表示するボタン
            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.button_cancel),
                new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the data is cleared, so the worker's post returns
                        // early instead of acting on a partial result.
                        saveCanceled = true;
                        reverseGeoCoder.clearData();
                        dialog.dismiss();
                    }
            });

            pDialog.setCancelable(false);
            pDialog.show();

            new Thread(new Runnable() {
                private final Handler handler = new Handler();
                public void run() {
                    // Runs the blocking reverse geocoding off the main thread. The result is then
                    // handed back through the Handler created on the main thread.
                    final boolean isSuccess = reverseGeoCoder.startReverseGeocoding();

                    handler.post(new Runnable() {
                        public void run() {
                            pDialog.dismiss();

                            // After a cancel the progress dialog is already gone. The user stays
                            // on the map, and no result is set.
                            if(saveCanceled) return ;

                            boolean errorFlag;
                            // This default message is only shown when reverse geocoding itself
                            // fails.
                            int errorId = R.string.settingposition_error_connection_back;

                            if(isSuccess){
                                String rev_address = reverseGeoCoder.getResultReverseGeoCoding();

                                // A successful call that yields an empty address is still treated
                                // as a failure.
                                if(rev_address.equals("")){
                                    errorId = R.string.settingposition_error_save_setting;
                                    errorFlag = true;
                                }
                                else if(_GeoPoint.getLatitudeE6() < 20000000 || _GeoPoint.getLatitudeE6() > 48000000 || _GeoPoint.getLongitudeE6() < 118000000 || _GeoPoint.getLongitudeE6() > 150000000){
                                    // Here the point lies outside 20–48 degrees latitude or
                                    // 118–150 degrees longitude in E6 units. For example, latitude
                                    // 19.9° is 19900000, which is below 20000000 and is rejected.
                                    errorId = R.string.settingposition_error_outof_weather10api;
                                    errorFlag = true;
                                }else{
                                    // Only an accepted point replaces _Address. After any error
                                    // the previous address is kept.
                                    _Address = rev_address;
                                    errorFlag = false;
                                    errorId = R.string.settingposition_error_initialize;
                                }
                            }
                            else{
                                // A failed reverse geocoding always closes the activity once the
                                // error dialog is dismissed, whichever way the user started
                                // leaving.
                                errorFlag = true;
                                backFlag = true;
                            }

                            if(errorFlag){
                                showErrDialog(errorId);
                            }
                            else{
                                // 設定した地点を呼び出し元に返す。
                                Intent intent = new Intent();
                                intent.putExtra("ADDRESS",_Address);
                                intent.putExtra("LATITUDE_E6",_GeoPoint.getLatitudeE6());
                                intent.putExtra("LONGITUDE_E6", _GeoPoint.getLongitudeE6());

                                // The result always includes PRESENT_LOCATION set to 1, together
                                // with the address and both E6 coordinates.
                                intent.putExtra("PRESENT_LOCATION", 1);

                                setResult(RESULT_OK, intent);

                                finish();

                            }

                        }
                    });
                }
            }).start();
        }

    }


    private void searchPoint(String keyword){

        // AsyncGeoCoder gets the keyword and calls back onPostExecute with an error flag, a
        // message id and the found point.
        new AsyncGeoCoder(SettingPositionActivity.this){
            @Override
            protected void onPostExecute(Boolean result, int errMessageId,GeoPoint geoPoint) {
                // resultはtrue:エラーあり、false:エラーなし。
                if(result){
                    showErrDialog(errMessageId);

                }
                else{
                    // On success the search result becomes the selection, and the map pans and
                    // re-pins to it.
                    _GeoPoint = geoPoint;
                    setNewMapPosition(_GeoPoint);
                }

            }
        }.execute(keyword);

    }

    private void getMyLocation(){

        // The cancel flag and the four location fields are reset here, so values from an earlier
        // attempt cannot be mistaken for a new fix.
        gpsCanceled = false;

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        getGpsData = false;
        getNetworkData = false;
        gpsLocation = null;
        networkLocation = null;

        boolean isEnableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isEnableNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPermissionOK = true;

        // Android 6, API 23以上でパーミッシンの確認
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Both fine and coarse permission must be missing for the request to be refused.
            // Either one alone is enough to continue.
            if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED
               ) {
               // パーミッションの許可がない時
                isPermissionOK = false;     //この値を見てエラーダイアログを表示する。

            }
        }

        // Disabled providers and missing permission lead to the same error message. No listener is
        // registered in that case.
        if( (!isEnableGPS && !isEnableNetwork) || !isPermissionOK){
            //エラーダイアログ
            showErrDialog(R.string.settingposition_error_disable_locationsetting);
            return;
        }
        else{

            if(isEnableGPS){
                gpsLocationListener = new LocationListener(){
                    public void onLocationChanged(Location location){
                        gpsLocation = location;
                        getGpsData = true;
                    }

                    public void onProviderDisabled(String provider){
                    }

                    public void onProviderEnabled(String provider){
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras){
                    }
                };

                // Asks for updates at least 2000 ms apart with no minimum distance. The first fix
                // only sets the fields read by the waiting thread.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsLocationListener);
            }

            if(isEnableNetwork){
                networkLocationListener = new LocationListener(){
                    public void onLocationChanged(Location location){
                        networkLocation = location;
                        getNetworkData = true;
                    }

                    public void onProviderDisabled(String provider){
                    }

                    public void onProviderEnabled(String provider){
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras){
                    }
                };

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000,0,networkLocationListener);
            }

            // The Cancel button is the only way to stop the wait early, because the dialog is not
            // cancelable.
            final ProgressDialog pDialog = new ProgressDialog(SettingPositionActivity.this);
            pDialog.setMessage(getText(R.string.settingposition_getting_location));
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


            // GPS情報取得中断ボタンに表示するボタン
            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.button_cancel),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes both listeners and sets gpsCanceled. The waiting thread sees the
                        // flag on its next one-second check and returns.
                        cancelGpsUpdate();
                        dialog.dismiss();
                    }
            });

            pDialog.setCancelable(false);
            pDialog.show();

            new Thread(new Runnable() {
                private final Handler handler = new Handler();

                public void run() {
                    // Blocks this worker thread for up to about 30 seconds. The UI work is then
                    // posted to the main thread.
                    final boolean hasErrorAtGetLocation = getCurrentPosition();

                    handler.post(new Runnable() {
                        public void run() {
                            pDialog.dismiss();
                            // After a cancel, getCurrentPosition returns false, and gpsCanceled
                            // keeps the map from moving. No dialog is shown.
                            if(hasErrorAtGetLocation){
                                showErrDialog(R.string.settingposition_error_get_location);
                            }else{
                                //ユーザが明示的にボタンを選択し、ＧＰＳ情報取得を中断したときにもエラーダイアログは表示しない。
                                if(!gpsCanceled) setNewMapPosition(_GeoPoint);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    private void showErrDialog(int messageId){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingPositionActivity.this);
        alertDialog.setTitle(R.string.dialog_error_title);
        // Every error path shares this dialog, and only backFlag decides whether OK also ends the
        // activity.
        alertDialog.setMessage(messageId);
        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // For example, an out-of-range point after the on-screen back button closes the
                // screen, but after the hardware Back key the user stays and can pick again.
                if(backFlag) finish();
            }
        });
        alertDialog.setCancelable(false);

        alertDialog.create();
        alertDialog.show();

    }

    private void cancelGpsUpdate(){

        // Each listener is checked for null, because a provider that was disabled never got its
        // listener created.
        if(gpsLocationListener != null){
            locationManager.removeUpdates(gpsLocationListener);
        }
        if(networkLocationListener != null){
            locationManager.removeUpdates(networkLocationListener);
        }

        gpsCanceled = true;
    }

    private boolean getCurrentPosition(){

        // Starts as an error, so a timeout or an exception returns true unless a fix is converted
        // below.
        boolean hasErrorAtGetLocation = true;

        try{
            int i=0;

            // 位置情報プロバイダが有効なら最大30秒間取得を待つ
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                // Polls once a second until either listener has delivered a fix, or 30 polls have
                // passed. If no fix ever arrives, that is about 30 seconds.
                for(;!(getGpsData || getNetworkData) && i!=30 ; i++){
                    // Returns false, not an error, so the cancel path shows no error dialog.
                    if(gpsCanceled) return false;
                    try {
                        Thread.sleep(1000);
                    }catch(Exception e){}
                }
            }

            // The listeners are removed whether a fix arrived or the wait timed out, so updates
            // stop after this single reading.
            if(gpsLocationListener != null){
                locationManager.removeUpdates(gpsLocationListener);
            }
            if(networkLocationListener != null){
                locationManager.removeUpdates(networkLocationListener);
            }

            if(getGpsData || getNetworkData){

                int latitude_E6;
                int longitude_E6;

                // When both providers delivered a fix, the GPS reading is preferred over the
                // network one.
                if(gpsLocation != null){
                    latitude_E6 = (int) (gpsLocation.getLatitude() * 1E6);
                    longitude_E6 = (int) (gpsLocation.getLongitude() * 1E6);
                }
                else if(networkLocation != null){
                    latitude_E6 = (int) (networkLocation.getLatitude() * 1E6);
                    longitude_E6 = (int) (networkLocation.getLongitude() * 1E6);
                }
                else{
                    // A set flag with no stored location counts as an error.
                    return true;
                }

                _GeoPoint = new GeoPoint(latitude_E6,longitude_E6);

                hasErrorAtGetLocation = false;
            }
        }catch(Exception e){
            // Logs the exception with the calling method's name from the stack trace. The method
            // then returns the error state it had reached.
            Log.e(TAG, "error at : " + this.getClass().getName() + "#"
                    + Thread.currentThread().getStackTrace()[2].getMethodName()
                    + " --- " + e.toString());

        }
        // Returns true for an error and false for success or a cancel. The caller tells the last
        // two apart through gpsCanceled.
        return hasErrorAtGetLocation;
    }


}

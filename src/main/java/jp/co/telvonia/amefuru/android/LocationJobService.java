/*
 * Runs as a periodic background job that samples the device position and turns it into the stored
 * home area. startWork hands runJob to this instance's own single-thread executor. runJob
 * registers listeners for the GPS and network providers, each on its own looper thread, then
 * starts a timer that removes them after the timeout. A fix from either provider stores scaled
 * coordinates in shared fields, starts AsyncClient and removes both listeners. AsyncClient
 * resolves the address and area code in the background, then writes them to SETTING through
 * saveSettings on the main thread, but only in present-location mode.
 */
package jp.co.telvonia.amefuru.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.SettingManager;
import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * Periodic WorkManager worker that asks the GPS and network providers for one fix, then resolves
 * it to an area code and address stored in SETTING. Each instance has its own single-thread
 * executor, which runs its one runJob off the main thread and then ends.
 */
public class LocationJobService extends ListenableWorker {
    /**
     * Milliseconds. The timer task compares its tick count against this limit, so registered
     * listeners stay registered for about 31 seconds in all (see startTimer).
     */
    public static final long DEFAULT_TIMEOUT = 30 * 1000L;
    public static final long DEFAULT_INTERVAL = 1000L;// 1sec
    public static final long DEFAULT_DELAY = 0;
    /**
     * Package-private, and read by the timer task on each tick; interval is both the tick period
     * and the step added to time.
     */
    long timeout = DEFAULT_TIMEOUT;
    long interval = DEFAULT_INTERVAL;
    private long delay = DEFAULT_DELAY;
    private static final String TAG = "LocationJobService";

    /**
     * Indexes into the array returned by Utility.latlonToAddress, used for the area-code lookup
     * and for the stored area name.
     */
    private static final int PREFECTURE = 0;
    private static final int CITY = 1;
    /**
     * Fifteen minutes is the shortest period WorkManager allows for periodic work.
     */
    private static final int EXECUTION_INTERVAL_MIN = 15;

    /**
     * A single submit goes to this executor, and startWork shuts it down right after, so it takes
     * no further tasks.
     */
    private final ListeningExecutorService lExecService;
    private final Context appContext;

    /**
     * Set by getLocation and read by cancelGpsUpdate; cancelGpsUpdate skips all listener removal
     * while it is still null.
     */
    private LocationManager manager = null;
    /**
     * A listener is set to null once its updates are removed, so repeated cancelGpsUpdate calls do
     * nothing more for it.
     */
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    private HandlerThread gpsHandlerThread;
    private HandlerThread networkHandlerThread;
    private String[] areaAddress;
    private int areaCode;
    /**
     * Degrees times 10^6, truncated to int. Written on a listener thread, read on the AsyncClient
     * background thread and again in saveSettings.
     */
    private int lat;
    private int lon;
    private String presentAddressName;
    /**
     * Created by startTimer, then cancelled and cleared by cancelGpsUpdate.
     */
    private Timer locationTimer;
    /**
     * Milliseconds counted by timer ticks, not by the wall clock.
     */
    long time;

    public LocationJobService(Context context, WorkerParameters
            workerParams) {
        super(context, workerParams);
        appContext = context;
        lExecService = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());    }

    @Override
    public ListenableFuture<Result> startWork() {
        // The future completes as soon as runJob returns. That happens once the listeners and
        // timer are started, not once a fix arrives.
        ListenableFuture<Result> result = lExecService.submit(this::runJob);
        // The submitted run still finishes; the executor's thread then ends.
        lExecService.shutdown();
        return result;
    }

    /**
     * startTimer runs even when getLocation returned failure; cancelGpsUpdate then finds no
     * listeners to remove. saveSettingToServer is called at once, before any fix from this run has
     * been resolved.
     */
    private Result runJob() {
        Log.d(TAG, "LocationJobService:runJob");
        getLocation();
        startTimer();
        SettingManager settingManager = new SettingManager(getApplicationContext());
        settingManager.saveSettingToServer();
        return Result.success();
    }

    /**
     * REPLACE swaps out any periodic request already queued under the unique name TAG. The
     * exponential backoff starts at 30 seconds.
     */
    public static void scheduleJob(Context context) {
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(LocationJobService.class,
                        EXECUTION_INTERVAL_MIN, TimeUnit.MINUTES)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L,
                                TimeUnit.SECONDS)
                        .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG,
                ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    public static void cancelJob(Context context) {
        // Works only because scheduleJob enqueues under the same unique name, TAG.
        WorkManager.getInstance(context).cancelUniqueWork(TAG);
    }

    /**
     * Returns failure when there is no LocationManager, when both providers are disabled, or when
     * location permission is missing. Otherwise it returns success, even though each registration
     * has only been posted to its looper thread and has not yet run.
     */
    private Result getLocation() {
        //Confirm location setting GPS/Network

        manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        if (manager == null) {
            return Result.failure();
        }

        boolean isGpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Below Android 6.0 there are no runtime permissions, so the check is skipped and the
        // permission counts as granted.
        boolean isLocationPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rule is fine or coarse, and also background location from Android 10, where it
            // exists. Lacking background alone is then enough to fail.
            if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                isLocationPermission = false;
            }
        }
        // Example: GPS off, network on, permissions granted; the method goes on and registers only
        // the network listener.
        if ((!isGpsEnable && !isNetworkEnable) || !isLocationPermission) {
            return Result.failure();
        }

        if (isGpsEnable) {
            gpsLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    //This method will be called when current location is found(GPS)
                    lat = (int) (location.getLatitude() * Math.pow(10, 6));
                    // For example, 35.681236 degrees becomes 35681236. The cast drops any further
                    // digits, and ±180 degrees times 10^6 still fits in an int.
                    lon = (int) (location.getLongitude() * Math.pow(10, 6));

                    // The task reads the lat and lon fields when its background step runs, not
                    // when it is created.
                    AsyncClient task = new AsyncClient(getApplicationContext());
                    task.execute();

                    // This stops the network listener and the timer as well as the GPS listener.
                    cancelGpsUpdate();
                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {

                }
            };

            try {
                // Each provider gets its own looper thread, and its listener callbacks are
                // delivered there. cancelGpsUpdate quits it once the listener is removed.
                HandlerThread mHandlerThread = gpsHandlerThread = new HandlerThread("foo");
                //this will start the handler's thread
                mHandlerThread.start();
                // The handler posts to the looper of the thread named foo.
                Handler handler = new Handler(mHandlerThread.getLooper());
                // Registering from inside a post to this looper ties the callbacks to it, because
                // requestLocationUpdates without a Looper argument uses the calling thread's
                // looper. The arguments ask for updates at least 2000 ms apart, with no minimum
                // distance.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Execution interval
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsLocationListener);
                    }
                }, 0);
            } catch (Exception e) {
                // A failure here is only logged; the network provider below is still set up.
                Log.e(TAG, "LocationJobService: getLocation,gpsListener");
            }
        }

        if (isNetworkEnable) {
            networkLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    lat = (int) (location.getLatitude() * Math.pow(10, 6));
                    lon = (int) (location.getLongitude() * Math.pow(10, 6));

                    AsyncClient task = new AsyncClient(getApplicationContext());
                    task.execute();

                    // A network fix also ends GPS updates, since one fix per run is enough.
                    cancelGpsUpdate();
                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {

                }
            };

            try {
                // Thread names need not be unique, so both looper threads share the same name.
                HandlerThread mHandlerThread = networkHandlerThread = new HandlerThread("foo");
                //this will start the handler's thread
                mHandlerThread.start();
                // The handler posts to the looper of the thread named foo.
                Handler handler = new Handler(mHandlerThread.getLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Execution interval
                        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000,0,networkLocationListener);
                    }
                }, 0);
            } catch (Exception e) {
                Log.e(TAG, "LocationJobService: getLocation,networkLocationListener");
            }
        }

        // Returned even when a registration above threw and was only logged.
        return Result.success();

    }

    /**
     * Stops the timer and location updates
     */
    private synchronized void cancelGpsUpdate() {
        // Cancelled first, so no further timeout tick calls back in. Called from listener threads
        // and from the timer thread, one at a time.
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }

        // On a SecurityException the listener field stays set and its thread keeps running, so a
        // later call tries again.
        if (manager != null) {
            if (gpsLocationListener != null) {
                try {
                    manager.removeUpdates(gpsLocationListener);
                    gpsLocationListener = null;
                    // quitSafely lets messages already due finish, then ends the looper thread.
                    gpsHandlerThread.quitSafely();
                    Log.d(TAG, "LocationJobService: cancelGpsUpdate: stopGPSListener");
                } catch (SecurityException e) {
                    Log.e(TAG, "LocationJobService:cancelGpsUpdate:GPS\n" + Log.getStackTraceString(e));
                }
            }
            if (networkLocationListener != null) {
                try {
                    manager.removeUpdates(networkLocationListener);
                    networkLocationListener = null;
                    networkHandlerThread.quitSafely();
                    Log.d(TAG, "LocationJobService: cancelGpsUpdate: stopNetWorkListener");
                } catch (SecurityException e) {
                    Log.e(TAG, "LocationJobService:cancelGpsUpdate:Network\n" + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; both share the
     * outer instance's fields.
     */
    class AsyncClient extends AsyncTask<String, String, String> {
        Context context;
        GeoCoder reverseGeoCoder;
        GeoPoint geoPoint;
        boolean isSuccess;

        public AsyncClient(Context context) {
            //Constructor
            this.context = context;
        }

        @Override
        protected String doInBackground(String... arg) {

            // Create GeoCoder and connect to Internet to get the address
            try {
                // Turns the E6 integers back into degrees, e.g. 35681236 becomes 35.681236.
                areaAddress = Utility.latlonToAddress(lat/Math.pow(10,6),lon/Math.pow(10,6),context);
                // If the area code is null or not numeric, parseInt throws; the catch then marks
                // the run as failed.
                areaCode = Integer.parseInt(Utility.getAreaCode(areaAddress[PREFECTURE],areaAddress[CITY], context));
                this.geoPoint = new GeoPoint(lat, lon);
                reverseGeoCoder = new GeoCoder(geoPoint, context);
                // isSuccess comes only from the reverse geocoder; the steps before it only have to
                // finish without throwing.
                isSuccess = reverseGeoCoder.startReverseGeocoding();
            } catch (Exception e) {
                // Fields assigned before the exception, such as areaAddress, keep their new
                // values, but onPostExecute saves nothing.
                isSuccess = false;
                Log.e(TAG, "LocationJobService:doInBackground" );
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                String addressName = "";
                GeoPoint point = this.geoPoint;
                if (isSuccess) {
                    addressName = reverseGeoCoder.getResultReverseGeoCoding();
                    // An empty result leaves SETTING unchanged.
                    if (addressName.equals("")) {
                        //Error-processing if cannot get the location
                    } else if (point.getLatitudeE6() < 20 * 1E6 || point.getLatitudeE6() > 48 * 1E6
                            || point.getLongitudeE6() < 118 * 1E6
                            || point.getLongitudeE6() > 150 * 1E6
                    ) {
                        //error-processing if the coordinate is out of setting range.
                    } else {
                        // Reached only for a non-empty name and a point within latitude 20 to 48
                        // and longitude 118 to 150 degrees, both ends inclusive, compared in E6
                        // units. For example, 35681236 and 139767125 pass.
                        presentAddressName = addressName;
                        int addressPresentLocation = appContext.getSharedPreferences(
                                "SETTING", Context.MODE_PRIVATE).getInt(
                                "ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
                        // A fix outside present-location mode is resolved but not stored.
                        if (addressPresentLocation == SettingListActivity.PRESENT_LOCATION) {
                            saveSettings();
                        }

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "LocationJobService:onPostExecute" );
            } finally {
                Log.d(TAG, "LocationJobService: finished.");
            }

        }
    }

    /**
     * Save settings
     */
    public void saveSettings() {
        // Called on the main thread from onPostExecute; it reads lat, lon, areaCode, areaAddress
        // and presentAddressName as the background step left them.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("SETTING",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ADDRESS_PRESENT_LATITUDE",lat);
        editor.putInt("ADDRESS_PRESENT_LONGITUDE",lon);

        // When the area code changes, the stored lowest temperature and announced date are reset
        // to their defaults; with an unchanged area they are kept.
        if (preferences.getInt("ADDRESS_AREACODE", SettingListActivity.DEF_ADDRESS_AREACODE) != areaCode) {
            editor.putInt("TOMORROW_LOWEST_TEMP",SettingListActivity.DEF_TOMORROW_LOWEST_TEMP);
            editor.putLong("DAY_WEATHER_ANNOUNCED_DATE",SettingListActivity.DEF_DAY_WEATHER_ANNOUNCED_DATE);
        }

        editor.putInt("ADDRESS_AREACODE", areaCode);
        // The prefecture and city parts are joined with no separator.
        editor.putString("ADDRESS_AREANAME", areaAddress[PREFECTURE] + areaAddress[CITY]);
        editor.putString("PRESENT_LOCATION_ADDRESS_NAME", presentAddressName);
        editor.putBoolean("SAVE_DONE", true);
        editor.putBoolean("SAVE_DONE_DAY", true);
        editor.putBoolean("SAVE_DONE_TAB", true);
        // commit writes synchronously and blocks the calling main thread until done, unlike apply.
        editor.commit();
    }

    /**
     * Timer
     */
    private void startTimer() {
        time = 0;
        // true makes the timer thread a daemon, so it does not keep the process alive.
        locationTimer = new Timer(true);
        locationTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Trace with the defaults: time is 0 before tick 1 and 31000 before tick
                        // 32, which is the first value greater than 30000. Cancelling therefore
                        // happens on tick 32, 31 seconds after start.
                        if (time>timeout) {
                            //Timeout handling
                            cancelGpsUpdate();
                        } else {
                            time += interval;
                        }

                    }
                },
                delay, //delay freeze time
                interval //Interval
        );
    }
}

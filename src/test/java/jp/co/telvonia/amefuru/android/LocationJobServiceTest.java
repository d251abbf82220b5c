/*
 * Tests LocationJobService's worker with Robolectric's location manager and the DeviceGeocoder
 * shadow, which in setUp learns one Yokohama place. setUp also grants all three location
 * permissions and enables both providers. fix() sends a location only after the worker has
 * registered a listener, and afterGeocoding waits for the app's geocoding task by queueing an
 * AsyncTask behind it. The tests cover a fix saved with its area and address, cancelling the
 * unique work, cases where nothing is saved, and the Android 9 permission rule.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationJobServiceTest {
    private Context context;
    private SharedPreferences setting;
    private LocationManager locations;

    @Before
    public void setUp() {
        context = AmefuruJobServiceTest.startApp();
        setting = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // 位置情報は「常に許可」、GPS・ネットワークとも有効
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // 端末のジオコーダは横浜市を知っている
        DeviceGeocoder.place(35.4437, 139.638, "神奈川県", null, "横浜市", null, "日本、〒231-0023 神奈川県横浜市中区山下町");
    }

    /** The provider reports a fix once the worker listens to it. */
    private void fix(String provider, double latitude, double longitude) {
        // A location simulated before a listener exists would reach no one, so this waits for a
        // listener on that provider.
        AppHost.runUntil(() -> !shadowOf(locations).getLocationUpdateListeners(provider).isEmpty());
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    /** Whether a thread started after the snapshot, with a name matching the pattern, is still alive. */
    private static boolean alive(Set<Thread> before, String name) {
        // Only threads missing from the snapshot count, so threads from Robolectric or from
        // earlier tests are ignored. name is a regex, and "pool-\\d+-thread-\\d+" matches the
        // default names of Executors' threads.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().matches(name));
    }

    @Test
    public void currentLocationFixIsGeocodedAndSaved() {
        // Mode 0 is current-location mode. The registration id is what the settings-server check
        // below looks up, and the stored low of 3 lets the reset to -9000 be seen.
        setting.edit().putInt("ADDRESS_PRESENT_LOCATION", 0).putString("registration_id", "rid-location")
                .putInt("TOMORROW_LOWEST_TEMP", 3).commit();
        // The snapshot is taken before scheduling, so every thread the worker starts counts as
        // new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LocationJobService.scheduleJob(context);
        fix(LocationManager.NETWORK_PROVIDER, 35.4437, 139.638);
        AppHost.runUntil(() -> setting.getBoolean("SAVE_DONE", false));

        // Coordinates are stored as integer millionths of a degree: 35.4437 × 1,000,000 =
        // 35,443,700.
        assertEquals(35_443_700, setting.getInt("ADDRESS_PRESENT_LATITUDE", 0));
        assertEquals(139_638_000, setting.getInt("ADDRESS_PRESENT_LONGITUDE", 0));
        assertEquals(4610, setting.getInt("ADDRESS_AREACODE", 0));
        assertEquals("神奈川県横浜市", setting.getString("ADDRESS_AREANAME", ""));
        // The saved address is the geocoder's line with its "日本、" prefix removed.
        assertEquals("〒231-0023 神奈川県横浜市中区山下町", setting.getString("PRESENT_LOCATION_ADDRESS_NAME", ""));
        assertTrue(setting.getBoolean("SAVE_DONE_DAY", false) && setting.getBoolean("SAVE_DONE_TAB", false));
        // 地域が変わったので翌日の最低気温は取り直し
        assertEquals(-9000, setting.getInt("TOMORROW_LOWEST_TEMP", 0));
        // 一つの測位で両方の待ち受けをやめる
        AppHost.runUntil(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // 設定は測位を待たずにサーバへ送る
        AppHost.runUntil(() -> StubServers.settings().deviceId("rid-location") != null);
        // 測位を終えたワーカーは待ち受けのスレッドも実行のスレッドも残さない
        AppHost.runUntil(() -> !alive(before, "foo"));
        AppHost.runUntil(() -> !alive(before, "pool-\\d+-thread-\\d+"));
    }

    @Test
    public void fixedPointModeCancelsTheWorker() throws Exception {
        LocationJobService.scheduleJob(context);
        // Cancels the unique work "LocationJobService". If no work with that name exists, the loop
        // asserts nothing.
        LocationJobService.cancelJob(context);
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosForUniqueWork("LocationJobService").get()) {
            assertEquals(WorkInfo.State.CANCELLED, work.getState());
        }
    }

    /** Waits until the app has geocoded the fix: its task and this one run one after the other, then post in turn. */
    private void afterGeocoding() {
        // The worker stops listening once it has a fix, so geocoding has started by the time the
        // listeners are gone.
        AppHost.runUntil(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // A one-element array lets the anonymous task set a flag that the lambda below reads.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        AppHost.runUntil(() -> done[0]);
    }

    @Test
    public void fixSavedOnlyInCurrentLocationModeWithinRangeAndWithBackgroundPermission() throws Exception {
        // 地点指定モード：測位しても保存しない
        AmefuruJobServiceTest.runWorker(context, LocationJobService.class);
        fix(LocationManager.GPS_PROVIDER, 35.4437, 139.638);
        afterGeocoding();
        // contains checks that the key is absent, so even a stored false would fail.
        assertFalse(setting.contains("SAVE_DONE"));
        // 現在地モードでも範囲外（緯度20～48度、経度118～150度の外）は保存しない
        setting.edit().putInt("ADDRESS_PRESENT_LOCATION", 0).commit();
        AmefuruJobServiceTest.runWorker(context, LocationJobService.class);
        // Longitude 117.9 lies just below the 118-degree lower bound.
        fix(LocationManager.GPS_PROVIDER, 35.4437, 117.9);
        afterGeocoding();
        assertFalse(setting.contains("SAVE_DONE"));

        // バックグラウンドの位置情報が許可されていなければ測位しない
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(WorkInfo.State.SUCCEEDED, AmefuruJobServiceTest.runWorker(context, LocationJobService.class));
        // After the worker reports SUCCEEDED, the pause leaves time for a late registration before
        // the check that no listener exists.
        Thread.sleep(300);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void beforeAndroid10ForegroundPermissionIsEnough() {
        // Android 9 にはバックグラウンドの位置情報の権限がない
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field changed by reflection only while the worker runs. The
        // finally restores it, so the permission decision has to be made inside runWorker and
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            AmefuruJobServiceTest.runWorker(context, LocationJobService.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The test passes only if the worker listens: with no listener, fix() times out after 20
        // seconds with an AssertionError.
        fix(LocationManager.GPS_PROVIDER, 35.4437, 139.638);
        afterGeocoding();
    }
}

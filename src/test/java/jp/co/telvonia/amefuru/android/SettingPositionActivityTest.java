/*
 * Drives SettingPositionActivity under Robolectric through its map, address search,
 * current-location and Back flows. Each test checks the outcome through the map camera, the latest
 * dialog or toast, and the activity's result code and intent. The static helpers open, camera,
 * search and backAndKeep are shared with SettingRulesTest. Each helper idles the main looper or
 * waits with AppHost.runUntil, so background and posted work has settled before anything is
 * asserted. setUp starts from SettingListActivityTest.startNearShinjuku and reads the "SETTING"
 * preferences directly, so a test can write saved values before it opens the screen.
 */
package jp.co.telvonia.amefuru.android;

import static jp.co.telvonia.amefuru.android.SettingListActivityTest.dialog;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.fix;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.message;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.press;
import static jp.co.telvonia.amefuru.android.SettingListActivityTest.rowText;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The map screen: the saved point, a tap, an address search, the current location, back to Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SettingPositionActivityTest {
    private Application context;
    /**
     * The same "SETTING" preferences the screens read, so values written here before open(...)
     * decide where the map starts.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        context = SettingListActivityTest.startNearShinjuku();
        pref = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    static SettingPositionActivity open(Intent intent) {
        SettingPositionActivity spa = Robolectric.buildActivity(SettingPositionActivity.class, intent).setup().get();
        // Runs the work the activity posted while starting, such as the hint toast that
        // opensMapAtSavedPoint checks right after opening.
        ShadowLooper.idleMainLooper();
        return spa;
    }

    static CameraPosition camera(Activity spa) {
        // A one-element array lets the callback hand the map back, because a lambda can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) spa.getFragmentManager().findFragmentById(R.id.gmap)).getMapAsync(m -> map[0] = m);
        // Runs the getMapAsync callback; without it map[0] is still null when the camera is read.
        ShadowLooper.idleMainLooper();
        return map[0].getCameraPosition();
    }

    static void search(Activity spa, String words) {
        EditText field = spa.findViewById(R.id.searchText);
        field.setText(words);
        // Keeps the dialog shown before Enter, so the first wait can spot a new one even while an
        // older error dialog is still the latest.
        AlertDialog before = dialog();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.runUntil(() -> dialog() != before);
        // Ends when the latest dialog is no longer a progress dialog, meaning an error dialog came
        // up, or when it has closed, meaning the search finished.
        AppHost.runUntil(() -> !(dialog() instanceof ProgressDialog) || !dialog().isShowing());
    }

    /** Back, answer Yes, and run until the screen closes or shows an error. */
    static void backAndKeep(Activity spa) {
        spa.findViewById(R.id.mapBackButton).performClick();
        press(BUTTON_POSITIVE);
        // && binds tighter than ||, so the wait ends when the screen is finishing or when a
        // non-progress dialog, such as the out-of-range error, is showing.
        AppHost.runUntil(() -> spa.isFinishing() || !(dialog() instanceof ProgressDialog) && dialog().isShowing());
    }

    private static void tap(View view, float x, float y) {
        // A DOWN and an UP at the same point, 50 ms apart, which the map treats as a tap; idling
        // afterwards lets the tap handler run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensMapAtSavedPoint() {
        // Coordinates are stored as integer millionths of a degree: 43062500 is read back as
        // 43.0625 at the asserts below.
        pref.edit().putInt("LATITUDE_E6", 43062500).putInt("LONGITUDE_E6", 141312500).commit();
        SettingPositionActivity spa = open(null);
        assertEquals(context.getString(R.string.settingposition_map_hint_text), ShadowToast.getTextOfLatestToast());
        assertEquals(43.0625, camera(spa).target.latitude, 1e-9);
        assertEquals(141.3125, camera(spa).target.longitude, 1e-9);
        // The saved point opens at zoom 15 exactly, with no tolerance.
        assertEquals(15, camera(spa).zoom, 0);
    }

    @Test
    public void tapThenBackReturnsPointAndAddressToSettings() {
        SettingListActivity settings = SettingListActivityTest.open(null);
        ListView list = settings.getListView();
        list.getChildAt(0).findViewById(R.id.settingListPointImage).performClick();
        // Uses the intent Settings actually started for a result, so the map gets the same extras
        // it would get in the app.
        Intent toMap = shadowOf(settings).getNextStartedActivityForResult().intent;
        SettingPositionActivity spa = open(toMap);

        View mapView = ((MapFragment) spa.getFragmentManager().findFragmentById(R.id.gmap)).getView();
        // Taps 60 px right of and 40 px below the centre, which is east and south on screen; the
        // start point 35.695198, 139.691512 should therefore lose latitude and gain longitude.
        tap(mapView, mapView.getWidth() / 2f + 60, mapView.getHeight() / 2f + 40);
        CameraPosition moved = camera(spa);
        assertTrue(moved.target.latitude < 35.695198 && moved.target.longitude > 139.691512);

        backAndKeep(spa);
        assertEquals(Activity.RESULT_OK, shadowOf(spa).getResultCode());
        Intent result = shadowOf(spa).getResultIntent();
        // The ADDRESS extra holds the postal mark and code followed by the address, while Settings
        // shows only the address part at 125.
        assertEquals("〒160-0023 東京都新宿区西新宿２丁目８−１", result.getStringExtra("ADDRESS"));
        // The extras hold the truncated int of degrees × 1E6, so the expected values are made with
        // the same cast.
        assertEquals((int) (moved.target.latitude * 1E6), result.getIntExtra("LATITUDE_E6", 0));
        assertEquals((int) (moved.target.longitude * 1E6), result.getIntExtra("LONGITUDE_E6", 0));

        // Hands the result back to Settings as the system would once the map screen closes.
        shadowOf(settings).receiveResult(toMap, Activity.RESULT_OK, result);
        assertEquals("東京都新宿区西新宿２丁目８−１", rowText(settings, 0, R.id.idSettingPointValue2));
        View row = settings.getListView().getAdapter().getView(0, null, settings.getListView());
        // Taking a point from the map checks the second address choice in row 0.
        assertEquals(R.id.idSettingPointValue2, ((RadioGroup) row.findViewById(R.id.settingAddressRadio))
                .getCheckedRadioButtonId());
    }

    @Test
    public void backWithoutKeepingReturnsNothing() {
        SettingPositionActivity spa = open(null);
        spa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context.getString(R.string.settingposition_confirm_save_setting), message());
        // No finishes the screen without setting a result.
        press(BUTTON_NEGATIVE);
        assertTrue(spa.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(spa).getResultCode());

        // 地点を動かしていなければ「はい」でも何も返さない
        SettingPositionActivity same = open(null);
        // Yes with the pin never moved still finishes the screen, but with RESULT_CANCELED and no
        // extras.
        backAndKeep(same);
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
    }

    @Test
    public void searchMovesPinToFoundAddress() {
        SettingPositionActivity spa = open(null);
        search(spa, "西新宿２丁目");
        assertEquals(35.6938, camera(spa).target.latitude, 1e-6);
        assertEquals(139.7034, camera(spa).target.longitude, 1e-6);

        // A name the geocoder cannot find gives the search error and not the connection error.
        search(spa, "架空町");
        assertEquals(context.getString(R.string.settingposition_error_search_address), message());
        press(BUTTON_POSITIVE);
        // With the geocoder offline, the same search that worked at 150 gives the connection error
        // instead.
        DeviceGeocoder.offline = true;
        search(spa, "西新宿２丁目");
        assertEquals(context.getString(R.string.settingposition_error_connection), message());
        press(BUTTON_POSITIVE);
        // Neither error dialog closes the map screen.
        assertFalse(spa.isFinishing());
    }

    @Test
    public void searchCancelledBeforeLookupStartsLeavesPin() {
        SettingPositionActivity spa = open(null);
        // The lookup waits on a held background thread, so Cancel comes before it starts.
        PausedExecutorService background = new PausedExecutorService();
        // Sends AsyncTask background work to the held executor, so nothing runs until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        EditText field = spa.findViewById(R.id.searchText);
        field.setText("西新宿２丁目");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.runUntil(() -> dialog() instanceof ProgressDialog);
        press(BUTTON_NEGATIVE);
        // Lets the held lookup run only after Cancel, so its result reaches a search that is
        // already cancelled.
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog().isShowing());
        // The pin is still at the start latitude, so the cancelled lookup's result was not
        // applied.
        assertEquals(35.695198, camera(spa).target.latitude, 1e-6);
    }

    @Test
    public void currentLocationMovesPinToFix() {
        SettingPositionActivity spa = open(null);
        spa.findViewById(R.id.getLocationButton).performClick();
        assertEquals(context.getString(R.string.settingposition_confirm_get_location), message());
        press(BUTTON_POSITIVE);
        // Without location permission, Yes leads to the error asking for location to be enabled.
        AppHost.runUntil(() -> dialog().isShowing());
        assertEquals(context.getString(R.string.settingposition_error_disable_locationsetting), message());
        press(BUTTON_POSITIVE);

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        spa.findViewById(R.id.getLocationButton).performClick();
        press(BUTTON_POSITIVE);
        AppHost.runUntil(() -> dialog() instanceof ProgressDialog);
        // Once fix supplies a location for those coordinates, the progress dialog is expected to
        // close and the camera to sit on them.
        fix(context, 43.0625, 141.3125);
        AppHost.runUntil(() -> !dialog().isShowing());
        assertEquals(43.0625, camera(spa).target.latitude, 1e-6);
        assertEquals(141.3125, camera(spa).target.longitude, 1e-6);
    }
}

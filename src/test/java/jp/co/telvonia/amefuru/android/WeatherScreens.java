package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.Utility;
import stubs.server.StubServers;

/** What a user does and sees on the list screens: the saved state, gestures, rows and dialogs. */
abstract class WeatherScreens {
    static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    /** A day cell's four 6-hour rain chances. */
    static final int[] RAIN = {R.id.weatherDayCellRainfallText1, R.id.weatherDayCellRainfallText2,
            R.id.weatherDayCellRainfallText3, R.id.weatherDayCellRainfallText4};
    Context context;

    @Before
    public void startApp() {
        context = AppHost.start();
    }

    @After
    public void serverClockBack() {
        StubServers.forecast().setClock(null);
    }

    /** Starts the screen and waits until its lists are filled or a dialog tells why not. */
    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent, int... lists) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent != null ? intent : new Intent(context, type)).setup();
        AppHost.runUntil(() -> {
            for (int id : lists) {
                if (((ListView) c.get().findViewById(id)).getAdapter() == null) {
                    return dialogMessage() != null;
                }
            }
            return true;
        });
        return c;
    }

    static void reopen(ActivityController<?> c) {
        c.pause().stop().restart().start().resume();
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    /** The state after the first run and a saved fixed point (the splash and settings screens wrote it). */
    SharedPreferences.Editor setUpDone(double lat, double lon) {
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isFirstRequest", false).commit();
        return prefs().edit().putBoolean("IS_FRSTBOOT", false).putBoolean("VERSION_2_UPDATE", false)
                .putBoolean("showedAndroid10", true).putInt("ADDRESS_PRESENT_LOCATION", 1)
                .putInt("LATITUDE_E6", (int) Math.round(lat * 1e6)).putInt("LONGITUDE_E6", (int) Math.round(lon * 1e6));
    }

    /** The stand-in servers answer as at this Japan time. */
    static void serverTime(ZonedDateTime time) {
        StubServers.forecast().setClock(Clock.fixed(time.toInstant(), TOKYO));
    }

    static ZonedDateTime today(int hour, int minute) {
        return ZonedDateTime.now(TOKYO).withHour(hour).withMinute(minute).withSecond(0).withNano(0);
    }

    /** The stand-in's answer for the area, as the app fetches it; the values of one key. */
    static JSONArray served(String feed, int area, String key) throws Exception {
        JSONObject body = new JSONObject(new String(Utility.getByteArrayFromURL(
                "http://data.example/forcast/" + feed + "?area=" + area), "UTF-8"));
        JSONObject o = body.getJSONObject(body.has("FCST") ? "FCST" : body.has("WEEK") ? "WEEK" : "METSrp6h")
                .getJSONObject("AREA").getJSONObject(key);
        return o.has("INT") ? o.getJSONArray("INT") : o.getJSONArray("FLOAT");
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of these views, one space after each. */
    static String texts(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(text(v, id)).append(' ');
        }
        return sb.toString();
    }

    static int image(View v, int id) {
        ImageView image = v.findViewById(id);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static String message(Dialog d) {
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** The message of the latest dialog shown (not a spinner), or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : message(d);
    }

    static boolean spinnerShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    static String started(Activity a) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getShortClassName();
    }

    static boolean reordered(Activity a) {
        return (shadowOf(a).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
    }

    static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A quick horizontal finger swipe over the view. */
    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f + 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Pulls the list down far enough to start a refresh and lets go. */
    static void pull(SwipeRefreshLayout refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + 60 * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, 610, 0));
        assertTrue("the pull starts the spinner", refresh.isRefreshing());
        // Robolectric draws no frames, so the end of the spinner's settle animation, which hands
        // the pull to the screen's listener, is played here.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

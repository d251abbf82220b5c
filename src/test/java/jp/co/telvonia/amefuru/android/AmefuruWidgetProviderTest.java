/*
 * Tests the home-screen widget under Robolectric. WidgetService stands in for the system widget
 * service, so updates the provider sends by component reach the placed widget on the main looper.
 * placeWidget fixes the stub forecast clock at a given Tokyo time, places a widget, and waits
 * until shown() renders it as address / announced time / six icon names matching a pattern. The
 * tests then check the forecast shown, the scheduled job, the click target, the present-location
 * address and the night icons.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmefuruWidgetProviderTest.WidgetService.class)
public class AmefuruWidgetProviderTest {
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private Context context;
    private AppWidgetManager widgets;

    /**
     * The system's widget service: an update sent for a provider reaches every widget of that provider on the home
     * screen, applied on the home screen's main thread (Robolectric's manager applies only updates sent by widget id).
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The ids are read when the update is sent, and applying it is posted to the main
            // looper. The update therefore lands only when that looper runs, as on a real home
            // screen.
            int[] ids = getAppWidgetIds(provider);
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
        }
    }

    @Before
    public void setUp() {
        context = AppHost.start();
        widgets = AppWidgetManager.getInstance(context);
    }

    @After
    public void tearDown() {
        StubServers.forecast().setClock(null);
    }

    /** The host places the widget (it calls onUpdate); what it shows once the forecast is in: address / time / icons. */
    private String placeWidget(int hour, int minute, String expected) {
        // Fixed on one day so announced dates stay stable. The announced time is the clock rounded
        // down to ten minutes: 12:34 shows 12:30, and 4:55 shows 4:50.
        StubServers.forecast().setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 17, hour, minute, 0, 0, TOKYO).toInstant(), TOKYO));
        int id = shadowOf(widgets).createWidget(AmefuruWidgetProvider.class, R.layout.wideget);
        String[] shown = new String[1];
        // Keeps the latest rendering so the text that matched can be returned.
        AppHost.runUntil(() -> (shown[0] = shown(shadowOf(widgets).getViewFor(id))).matches(expected));
        return shown[0];
    }

    /** What a placed widget shows: address / announced time / the six icons' names. */
    static String shown(View widget) {
        StringBuilder sb = new StringBuilder(((TextView) widget.findViewById(R.id.idAddressWidget)).getText() + " / "
                + ((TextView) widget.findViewById(R.id.idAnnoucedDateWidget)).getText() + " /");
        int[] icons = {R.id.idWeather01, R.id.idWeather02, R.id.idWeather03, R.id.idWeather04, R.id.idWeather05,
                R.id.idWeather06};
        for (int icon : icons) {
            ImageView image = widget.findViewById(icon);
            // An empty icon shows as "-". Otherwise the name is the drawable's resource entry
            // name, read from Robolectric's record of the resource it was made from.
            sb.append(' ').append(image.getDrawable() == null ? "-"
                    : widget.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
        }
        return sb.toString();
    }

    @Test
    public void placedWidgetShowsForecastAndOpensList() throws Exception {
        String shown = placeWidget(12, 34, "東京都千代田区架空町１丁目２−３ / 12/17 12:30 発表 /( \\w+){6}");
        // 既定の地点は雨：6つとも雨の絵
        assertTrue(shown, shown.matches(".*/( (drizzle|rain|rainfall|heavyrain|rainstorm)){6}"));
        // Placing the widget leaves exactly one entry under the worker's unique name.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("AmefuruJobService").get().size());

        int id = widgets.getAppWidgetIds(new ComponentName(context, AmefuruWidgetProvider.class))[0];
        // Clicking the widget root must open the list screen.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.idWidget).performClick();
        assertEquals(WeatherListActivity.class.getName(),
                shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void presentLocationAddressAndNightIcons() {
        SharedPreferences setting = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // 現在地（晴れ・曇りの地点）：郵便番号は表示しない
        setting.edit().putInt("ADDRESS_PRESENT_LOCATION", 0).putInt("ADDRESS_PRESENT_LATITUDE", 36_500_000)
                .putString("PRESENT_LOCATION_ADDRESS_NAME", "〒100-0001 東京都千代田区千代田１−１").commit();
        // The present-location address shows without its postal code, wrapped as the present
        // location. Latitude 36.5 is a sunny or cloudy point.
        String day = placeWidget(12, 5, "現在地（東京都千代田区千代田１−１） / 12/17 12:00 発表 /( (sun|cloud)){6}");
        assertTrue(day, day.contains("sun"));
        // 18時から5時前の発表では晴れを夜の絵に
        String night = placeWidget(20, 5, ".* 12/17 20:00 発表 /( (night|cloud)){6}");
        assertTrue(night, night.contains("night"));
        // Like 20:05, 04:55 gives night icons, while 05:05 goes back to sun.
        placeWidget(4, 55, ".* 12/17 4:50 発表 /( (night|cloud)){6}");
        placeWidget(5, 5, ".* 12/17 5:00 発表 /( (sun|cloud)){6}");
    }
}

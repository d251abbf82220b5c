/*
 * Robolectric tests for the nationwide weather screen. The first waits for today's image to load,
 * checks the indicator text, and expects the back button to finish the activity. The second makes
 * the stub content server fail today's image once and expects the matching error dialog.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NationwideWeatherActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    @Test
    public void showsTodaysImageWithIndicatorAndGoesBack() {
        NationwideWeatherActivity activity = Robolectric.buildActivity(NationwideWeatherActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.imageView);
        // The image arrives asynchronously, so the app's loop runs until a drawable is set; only
        // then is the indicator checked.
        AppHost.runUntil(() -> image.getDrawable() != null);
        assertEquals("●", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());

        activity.findViewById(R.id.nationwideWeatherBackButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedImageShowsErrorDialog() {
        // failNext must be armed before the activity is built, because setup starts the request
        // for that file at once.
        StubServers.content().failNext("amefuru_Y_TD_v.jpg");
        Robolectric.buildActivity(NationwideWeatherActivity.class).setup();
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.nationwide_today_weather_error),
                shadowOf(dialog).getMessage().toString());
    }
}

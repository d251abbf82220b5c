/*
 * Starts the app through its launcher intent and follows SplashActivity to the weather list it
 * chooses: the phone list by default and the tablet list under a tablet qualifier. Both tests use
 * launchToList, which taps through the first-run dialog and waits out the splash delay. Each test
 * then checks that the chosen list screen gets an adapter.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    private Intent launchToList() {
        // The package's own launch intent makes the splash run as it does when started from the
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 初回起動の案内を閉じると、2秒後に一覧画面へ
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the main looper by two seconds runs the delayed hand-off; without it, no
        // activity has been started yet.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails here if the splash started nothing.
        assertNotNull(next);
        return next;
    }

    @Test
    public void launcherOpensPhoneList() {
        Intent next = launchToList();
        assertEquals(WeatherListActivity.class.getName(), next.getComponent().getClassName());
        WeatherListActivity list = Robolectric.buildActivity(WeatherListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The rows fill asynchronously, so the test waits until the list has an adapter.
        AppHost.runUntil(() -> rows.getAdapter() != null);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void launcherOpensTabletList() {
        Intent next = launchToList();
        assertEquals(WeatherListTabletActivity.class.getName(), next.getComponent().getClassName());
        WeatherListTabletActivity list = Robolectric.buildActivity(WeatherListTabletActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.tabletlist);
        AppHost.runUntil(() -> rows.getAdapter() != null);
    }
}

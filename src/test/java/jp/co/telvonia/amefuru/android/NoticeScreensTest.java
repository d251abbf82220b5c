/*
 * Robolectric tests that follow a rain notice from its source to the screen it opens and to that
 * screen's buttons. A notice comes either from the forecast worker, run at a fixed noon clock
 * after the NOTICE setting is committed, or from the test-notification row of the settings screen.
 * The started intent is then used to build the dialog-style or full-screen notice activity, and
 * the test checks its texts, hidden views and where its buttons lead. Each case runs between the
 * job service test's start and end helpers, which supply the context and control the clock.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {
    private Context context;
    /**
     * The preferences file named SETTING, where the NOTICE and MANNER values the app reads are
     * written.
     */
    private SharedPreferences setting;

    @Before
    public void setUp() {
        context = AmefuruJobServiceTest.startApp();
        setting = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        AmefuruJobServiceTest.endApp();
    }

    /** The forecast worker finds rain at noon and notices it by the saved method: the screen it starts. */
    private Intent workerNotice(int notice) {
        // The clock is set before the worker runs so its forecast check happens at noon; commit
        // writes NOTICE synchronously, so the worker sees the new value.
        AmefuruJobServiceTest.clockAt(12, 0);
        setting.edit().putInt("NOTICE", notice).commit();
        AmefuruJobServiceTest.runWorker(context, AmefuruJobService.class);
        // The worker is not an activity, so the started intent is read from the application's
        // shadow; it is null if nothing was started.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** In the settings screen, the given row is tapped and its dialog confirmed. */
    private SettingListActivity settingsRow(int row, int choice) {
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        // The row index is passed as both position and id, and no row view is supplied.
        settings.getListView().performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A negative choice skips picking an item, for rows whose dialog only asks for
        // confirmation.
        if (choice >= 0) {
            dialog.getListView().performItemClick(null, choice, choice);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the positive-button handler runs here, before the caller looks for a
        // started activity.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private String text(Object screen, int id) {
        // Dialog and Activity have no shared findViewById type, so the lookup is chosen by type.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        // A view that is GONE or INVISIBLE reads as "(hidden)", so one assertEquals can check both
        // visibility and text.
        return view.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) view).getText()) : "(hidden)";
    }

    private String started(Activity from) {
        // If no activity was started this throws a NullPointerException, which fails the test.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dialogNoticeOpensList() {
        Intent intent = workerNotice(1);
        // With NOTICE 1, the worker's intent is opened as NotificationActivity, which shows its
        // content in a dialog.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("雨予報", text(dialog, R.id.demo_title));
        assertEquals(intent.getStringExtra("TEXT"), text(dialog, R.id.demo_text));
        // The accepted text has a two-digit month and day, a time whose minute ends in 0 and whose
        // seconds are 00, then the fixed phrase with or without its optional prefix.
        assertTrue(text(dialog, R.id.demo_text).matches("\\d\\d/\\d\\d \\d\\d:\\d0:00 発表 (非常に)?激しい雨の予報です"));
        dialog.findViewById(R.id.demo_positive_button).performClick();
        assertEquals(WeatherListActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void testNoticesFromSettingsAreMarkedDemo() {
        setting.edit().putInt("NOTICE", 1).commit();
        // Choice -1 only confirms the test-notification dialog; the intent is taken from the
        // settings activity's own shadow.
        Intent intent = shadowOf(settingsRow(SettingListActivity.TEST_NOTIFICATION, -1)).getNextStartedActivity();
        NotificationActivity dialogScreen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("雨予報（テスト通知）", text(dialog, R.id.demo_title));
        // A test notice hides the positive button, so the dialog can only be closed.
        assertEquals("(hidden)", text(dialog, R.id.demo_positive_button));
        dialog.findViewById(R.id.demo_close_button).performClick();
        assertTrue(dialogScreen.isFinishing());

        // With NOTICE 3, the same settings row opens the full-screen activity instead.
        setting.edit().putInt("NOTICE", 3).commit();
        intent = shadowOf(settingsRow(SettingListActivity.TEST_NOTIFICATION, -1)).getNextStartedActivity();
        FullScreenNotificationActivity full = Robolectric.buildActivity(FullScreenNotificationActivity.class, intent).setup().get();
        assertEquals("これはテスト通知です", text(full, R.id.demoTitleText));
        // The full-screen test notice uses the string resource for its info text, and its date
        // line only has to end with the announcement suffix.
        assertEquals(context.getString(R.string.setting_test_notifcation_message), text(full, R.id.infoText));
        assertTrue(text(full, R.id.datetimeText).endsWith(" 発表"));
        assertEquals("(hidden)", text(full, R.id.golistButton));
        full.findViewById(R.id.closeButton).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void fullScreenNoticeOpensListUnlessAtpAppInstalled() {
        Intent intent = workerNotice(3);
        FullScreenNotificationActivity full = Robolectric.buildActivity(FullScreenNotificationActivity.class, intent).setup().get();
        // A real notice hides the demo title that the test notice shows.
        assertEquals("(hidden)", text(full, R.id.demoTitleText));
        assertTrue(text(full, R.id.infoText).matches("(非常に)?激しい雨の予報です"));
        assertTrue(text(full, R.id.datetimeText).matches("\\d\\d/\\d\\d \\d\\d:\\d0:00 発表"));
        full.findViewById(R.id.golistButton).performClick();
        assertEquals(WeatherListActivity.class.getName(), started(full));
        assertTrue(full.isFinishing());

        PackageInfo atp = new PackageInfo();
        atp.packageName = "com.anytagpad.anytagpadapp";
        shadowOf(context.getPackageManager()).installPackage(atp);
        // With a package of that name installed, a new full-screen screen built from the same
        // intent hides the list button.
        full = Robolectric.buildActivity(FullScreenNotificationActivity.class, intent).setup().get();
        assertEquals("(hidden)", text(full, R.id.golistButton));
    }

    @Test
    public void mannerModeNoticeLeadsToPolicyAccessSettings() {
        // No notification policy access is granted here, so choosing PUSH_ON on the manner-mode
        // row makes settings start the manner-mode notice screen.
        SettingListActivity settings = settingsRow(SettingListActivity.MANNER_MODE, SettingListActivity.PUSH_ON);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        MannerModeNoticeActivity notice = Robolectric.buildActivity(MannerModeNoticeActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.manner_notice_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming opens the system screen for notification policy access and finishes the
        // notice activity.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(notice).getNextStartedActivity().getAction());
        assertTrue(notice.isFinishing());
    }
}

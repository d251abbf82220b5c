/*
 * Robolectric tests of the in-app web page screen. open() starts the screen with a URL and title
 * extras taken from string resources. The tests then check that the page is loaded, that the bar
 * shows the given title, that back steps through the WebView's history before it closes the
 * screen, and that the Up item closes it.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    /**
     * Each call builds a fresh activity carried through setup(), so no state passes between tests.
     */
    private WebViewActivity open() {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("url", context.getString(R.string.info_support_site_url))
                .putExtra("title", context.getString(R.string.information_supportsite_title));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Sends both halves of a key press, down then up, as a real back key would.
     */
    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsPageWithTitleAndBackStepsThroughHistory() {
        WebViewActivity activity = open();
        WebView web = activity.findViewById(R.id.webView_site);
        assertEquals(context.getString(R.string.info_support_site_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(context.getString(R.string.information_supportsite_title),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        // The bar shows the back button and that title, not the default title (the app name) beside it.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM,
                activity.getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE));

        // The page leads on to a second page; back returns to the first, then closes the screen.
        shadowOf(web).pushEntryToHistory(context.getString(R.string.info_support_site_url));
        // Two history entries give back one earlier page to return to before the screen closes.
        shadowOf(web).pushEntryToHistory(context.getString(R.string.info_privacy_policy_site_url));
        pressBack(activity);
        assertEquals(context.getString(R.string.info_support_site_url), web.getUrl());
        // The first back only moves the WebView back a page; the activity keeps running.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upClosesScreen() {
        WebViewActivity activity = open();
        // Clicking android.R.id.home stands for tapping the Up arrow in the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks three SonaeActivity rules against the running app: how a tapped link in the list WebView
 * becomes a card dialog, how SonaeContentManager keeps the bookmark list in storage, and how a
 * catch copy is picked from fetched JSON. Each test gets its context from AppHost.start in setUp
 * before anything else runs.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SonaeRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    @Test
    public void cardIdIsTextAfterCardUpToNextDot() {
        SonaeActivity activity = Robolectric.buildActivity(SonaeActivity.class).setup().get();
        WebView list = activity.findViewById(R.id.web_sonae);
        WebViewClient client = shadowOf(list).getWebViewClient();
        String cardUrl = context.getString(R.string.sonae_card_url);
        String[][] cases = {
                {"https://content.example/sonae/html/card_12.html", "12"},
                {"https://content.example/sonae/html/card_7.html?from=card_3.html", "7"},
        };
        // Each case taps a link through the list's WebViewClient. For
        // "card_7.html?from=card_3.html" the id is "7": it is taken after the first "card_" and
        // cut at the next dot, so the card name in the query is ignored.
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(list, c[0]));
            // The dialog appears only after queued main-looper work runs, so the looper is idled
            // before the latest dialog is read.
            ShadowLooper.idleMainLooper();
            WebView card = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
            assertEquals(cardUrl + c[1] + ".html", shadowOf(card).getLastLoadedUrl());
        }
        // Any other link loads in the list itself and opens no card.
        Dialog last = ShadowDialog.getLatestDialog();
        // Returning false hands the URL back to the WebView to load, and the same dialog stays the
        // latest one.
        assertFalse(client.shouldOverrideUrlLoading(list, "https://content.example/sonae/about.html"));
        ShadowLooper.idleMainLooper();
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bookmarkListStartsWithZeroKeepsDuplicatesAndRemovesFirst() {
        SonaeContentManager manager = new SonaeContentManager();
        // A fresh list is [0], so id 0 counts as bookmarked before anything is saved.
        assertEquals(Arrays.asList(0), manager.getImportantList(context));
        assertTrue(manager.isImportnt(0, context));

        List<Integer> list = manager.getImportantList(context);
        list.add(4);
        list.add(4);
        // Duplicates are kept: adding 4 twice stores "[0,4,4]".
        manager.saveImportantList(list, context);
        assertEquals("[0,4,4]", SonaeActivityTest.bookmarks(context));
        list = manager.getImportantList(context);
        // indexOf finds the first 4, so one removal leaves [0, 4] and 4 is still bookmarked while
        // 5 is not.
        list.remove(list.indexOf(4));
        manager.saveImportantList(list, context);
        assertEquals(Arrays.asList(0, 4), manager.getImportantList(context));
        assertTrue(manager.isImportnt(4, context));
        assertFalse(manager.isImportnt(5, context));
    }

    @Test
    public void catchCopyIsLookedUpByIdElseEmpty() {
        SonaeContentManager manager = new SonaeContentManager();
        String json = SonaeActivityTest.fetch("https://content.example/sonae/json/catch_copy.json");
        // Id 3 has an entry in the fetched JSON. An id with no entry, such as 99, yields an empty
        // string rather than an error.
        assertEquals("雷に今から備えよう。雷への備えをチェック！", manager.getContentCatchCopy(json, 3));
        assertEquals("", manager.getContentCatchCopy(json, 99));
        // A failed fetch gives "" as the body.
        assertEquals("", manager.getContentCatchCopy("", 3));
    }
}

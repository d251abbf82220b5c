package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SonaeActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    /** A page from the stand-in content server, as the WebView would fetch it. */
    static String fetch(String url) {
        // Reads the whole body as UTF-8; any failure becomes an AssertionError naming the URL.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** The index page's link to card n, resolved against the page as the WebView does before asking its client. */
    static String cardLink(Context context, int n) {
        String index = context.getString(R.string.sonae_index_url);
        // Finds the first href ending in card_n.html in the index page's HTML.
        Matcher m = Pattern.compile("href=\"([^\"]*card_" + n + "\\.html)\"").matcher(fetch(index));
        assertTrue(m.find());
        // Resolves a relative href against the index URL.
        return URI.create(index).resolve(m.group(1)).toString();
    }

    /** Taps card n on the list page; returns the card dialog's WebView. */
    static WebView tapCard(Activity activity, int n) {
        WebView list = activity.findViewById(R.id.web_sonae);
        // true means the client handles the link itself by opening the card dialog instead of
        // navigating the list page.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, cardLink(activity, n)));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.webView);
    }

    /** The card page sends a sonae:// command (its script: location.href = 'sonae://' + cmd + '?contentId=' + id). */
    static void send(WebView card, String cmd, int id) {
        assertTrue(shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "sonae://" + cmd + "?contentId=" + id));
    }

    static String bookmarks(Context context) {
        // The bookmark list is a JSON-style array string in the default preferences, such as
        // "[0,3]".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("importantlist", null);
    }

    /**
     * Runs a share from the card page up to the started intent; checks the saved JPEG and the text.
     * With askFirst the app may not yet write to storage: the user allows it in the prompt the share asks for.
     */
    static void shareCard(Activity activity, WebView card, int id, boolean askFirst) throws Exception {
        // The device's shared storage is mounted and the user has allowed the app to write to it (or not yet).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (askFirst) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        send(card, "share", id);
        if (askFirst) {
            // With permission denied, the share first starts the system's permission prompt, which
            // is taken off the queue below.
            AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            shadowOf(activity).getNextStartedActivity(); // the system's prompt
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Gives the activity a grant as the system would, which lets the held share go on.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        // The expected catch copy is looked up in the JSON under the card id as a string key.
        String catchCopy = new JSONObject(fetch("https://content.example/sonae/json/catch_copy.json")).getString("" + id);
        // the catch copy, then the hashtag the screen appends
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(catchCopy + "#"));
        // The share saves the card as Pictures/content/content<id>.jpg on shared storage and sends
        // that file's Uri.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "content/content" + id + ".jpg");
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // 320 × 200 is the size of the card image the server sends.
        assertEquals(320, image.getWidth()); // the card image the server sent
        assertEquals(200, image.getHeight());
    }

    private SonaeActivity open() {
        return Robolectric.buildActivity(SonaeActivity.class).setup().get();
    }

    @Test
    public void opensIndexPageAndStoresLastDisplayTime() throws Exception {
        SonaeActivity activity = open();
        WebView list = activity.findViewById(R.id.web_sonae);
        assertEquals(context.getString(R.string.sonae_index_url), shadowOf(list).getLastLoadedUrl());
        assertTrue(list.getSettings().getJavaScriptEnabled());
        // The display time is stored as "yyyy/MM/dd HH:mm:ss"; an empty default would make the
        // parse throw, failing the test.
        String shown = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getString("datetimeLastDisplaySonae", "");
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(shown).getTime();
        // The message is the stored text; the age must be under 5 s, so it was written while
        // opening.
        assertTrue(shown, age >= 0 && age < 5000);
    }

    @Test
    public void lastDisplayTimeStopsListSonaeBlinking() {
        // The default point has heavy rain: the list's Sonae button blinks until Sonae is shown.
        ActivityController<WeatherListActivity> list = Robolectric.buildActivity(WeatherListActivity.class).setup();
        ImageButton sonae = list.get().findViewById(R.id.weatherListSonaeButton);
        // The blink starts as an animation on the button, set once the forecast for the default
        // point has loaded.
        AppHost.runUntil(() -> sonae.getAnimation() != null);

        sonae.performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(SonaeActivity.class.getName(), next.getComponent().getClassName());
        // Stops the list as opening another screen would, so the restart below runs the list's
        // resume path again.
        list.pause().stop();
        Robolectric.buildActivity(SonaeActivity.class, next).setup().pause().stop();
        list.restart().start().resume();
        // Resuming after Sonae was shown clears the blink animation.
        assertNull(sonae.getAnimation());
    }

    @Test
    public void tweetAndSettingsButtons() {
        SonaeActivity activity = open();
        activity.findViewById(R.id.headerSonaeTweetButton).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet intent carries the initial message URL-encoded as the text parameter.
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(context.getString(R.string.tweet_init_msg)),
                tweet.getData().toString());

        activity.findViewById(R.id.headerSonaeSettingButton).performClick();
        assertEquals(SettingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonBackKeyAndLeftSwipeReturnToList() {
        SonaeActivity byButton = open();
        byButton.findViewById(R.id.sonaeChangeKindButton).performClick();

        SonaeActivity byKey = open();
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        SonaeActivity bySwipe = open();
        WebView web = bySwipe.findViewById(R.id.web_sonae);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe of 160 px in 30 ms: DOWN at 300, MOVE at 260 and 200, UP at 140.
        float[] xs = {300, 260, 200, 140};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            web.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
        }

        for (SonaeActivity a : new SonaeActivity[] {byButton, byKey, bySwipe}) {
            assertTrue(a.isFinishing());
            // Each way back finishes with slide_in_right as the enter animation.
            assertEquals(R.animator.slide_in_right, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void tappingCardOpensCardDialog() {
        SonaeActivity activity = open();
        WebView card = tapCard(activity, 2);
        // The card page URL is sonae_card_url followed by the card number and ".html".
        String cardUrl = context.getString(R.string.sonae_card_url) + "2.html";
        assertEquals(cardUrl, shadowOf(card).getLastLoadedUrl());
        // The card page defines sonaeOn, which the screen calls once a card is bookmarked.
        assertTrue(fetch(cardUrl).contains("sonaeOn"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cardCommandsKeepBookmarkList() {
        SonaeActivity activity = open();
        WebView card = tapCard(activity, 3);
        String cardUrl = shadowOf(card).getLastLoadedUrl();
        send(card, "isImportant", 3);
        // For a card not bookmarked, isImportant loads nothing new.
        assertEquals(cardUrl, shadowOf(card).getLastLoadedUrl());

        send(card, "add_important", 3);
        assertEquals("[0,3]", bookmarks(context));
        send(card, "isImportant", 3);
        // Once bookmarked, isImportant runs sonaeOn on the card through a javascript: URL.
        assertEquals("javascript:sonaeOn()", shadowOf(card).getLastLoadedUrl());

        send(card, "remove_important", 3);
        // Removing takes only this card's id out of the list.
        assertEquals("[0]", bookmarks(context));
    }

    @Test
    public void shareSavesImageAndSendsCatchCopy() throws Exception {
        SonaeActivity activity = open();
        shareCard(activity, tapCard(activity, 2), 2, false);
    }

    @Test
    public void shareTimingOutAfterEarlierShareShowsErrorNotOldCard() throws Exception {
        SonaeActivity activity = open();
        shareCard(activity, tapCard(activity, 2), 2, false);
        // The main looper is left alone, so card 3's image and catch copy never arrive: the share waits its 30 s out.
        send(tapCard(activity, 3), "share", 3);
        // Waits up to 40 s of real time, past the share's 30 s timeout, for either a toast or a
        // started intent.
        long end = System.currentTimeMillis() + 40000;
        while (ShadowToast.shownToastCount() == 0 && shadowOf(activity).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // No share is started, so card 2's saved image is not sent in place of card 3's.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.dialog_error_get_sonae), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listAndCardLoadErrorsShowDialog() {
        SonaeActivity activity = open();
        WebView list = activity.findViewById(R.id.web_sonae);
        WebViewClient client = shadowOf(list).getWebViewClient();
        // A host-lookup error on the index URL shows the Sonae load-error alert.
        client.onReceivedError(list, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                context.getString(R.string.sonae_index_url));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_error_get_sonae), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK closes the alert without closing the screen.
        assertFalse(alert.isShowing());

        WebView card = tapCard(activity, 1);
        shadowOf(card).getWebViewClient().onReceivedError(card, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED",
                shadowOf(card).getLastLoadedUrl());
        AlertDialog cardAlert = ShadowAlertDialog.getLatestAlertDialog();
        // A load error inside the card dialog raises a second, new alert.
        assertTrue(cardAlert != alert && cardAlert.isShowing());
        assertEquals(context.getString(R.string.dialog_error_get_sonae), shadowOf(cardAlert).getMessage().toString());
    }
}

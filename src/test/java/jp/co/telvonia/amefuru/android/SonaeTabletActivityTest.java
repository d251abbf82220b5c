/*
 * Drives SonaeTabletActivity under the landscape tablet qualifier: opening the index page, the
 * header's tweet and settings buttons, card dialogs with their bookmark commands, and sharing.
 * Card and share steps reuse the phone test's static helpers tapCard, send, bookmarks and
 * shareCard, so both Sonae screens are held to the same card behaviour.
 */
package jp.co.telvonia.amefuru.android;

import static jp.co.telvonia.amefuru.android.SonaeActivityTest.bookmarks;
import static jp.co.telvonia.amefuru.android.SonaeActivityTest.send;
import static jp.co.telvonia.amefuru.android.SonaeActivityTest.shareCard;
import static jp.co.telvonia.amefuru.android.SonaeActivityTest.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class SonaeTabletActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    /**
     * Builds the activity through its full create, start and resume cycle, so each test starts
     * from a screen that has already requested its page.
     */
    private SonaeTabletActivity open() {
        return Robolectric.buildActivity(SonaeTabletActivity.class).setup().get();
    }

    @Test
    public void opensIndexPageAndStoresLastDisplayTime() {
        SonaeTabletActivity activity = open();
        WebView list = activity.findViewById(R.id.web_sonae);
        assertEquals(context.getString(R.string.sonae_index_url), shadowOf(list).getLastLoadedUrl());
        // The stored display time must have the form yyyy/MM/dd HH:mm:ss, with every field after
        // the year zero-padded to two digits.
        assertTrue(context.getSharedPreferences("SETTING", Context.MODE_PRIVATE)
                .getString("datetimeLastDisplaySonae", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void tweetUsesStoredMessageAndSettingsOpens() {
        // The message is committed before open so it is in storage when the button is tapped; the
        // tweet URL then carries it URI-encoded.
        context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putString("tweet_msg", "東京で雨").commit();
        SonaeTabletActivity activity = open();
        activity.findViewById(R.id.headerSonaeTweetButton).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so the settings
        // check below sees only the settings intent.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("東京で雨"), tweet.getData().toString());

        activity.findViewById(R.id.headerSonaeSettingButton).performClick();
        assertEquals(SettingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingCardOpensCardDialog() {
        WebView card = tapCard(open(), 4);
        assertEquals(context.getString(R.string.sonae_card_url) + "4.html", shadowOf(card).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's close button must dismiss it.
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cardCommandsKeepBookmarkList() {
        WebView card = tapCard(open(), 5);
        String cardUrl = shadowOf(card).getLastLoadedUrl();
        // The card is not yet bookmarked, so asking leaves the card page loaded. After
        // add_important the same question loads javascript:sonaeOn() instead. Removing brings the
        // stored list back to the starting [0].
        send(card, "isImportant", 5);
        assertEquals(cardUrl, shadowOf(card).getLastLoadedUrl());
        send(card, "add_important", 5);
        assertEquals("[0,5]", bookmarks(context));
        send(card, "isImportant", 5);
        assertEquals("javascript:sonaeOn()", shadowOf(card).getLastLoadedUrl());
        send(card, "remove_important", 5);
        assertEquals("[0]", bookmarks(context));
    }

    @Test
    public void shareSavesImageAndSendsCatchCopy() throws Exception {
        SonaeTabletActivity activity = open();
        // With the last argument false, the share runs without the storage-prompt step that the
        // next test exercises.
        shareCard(activity, tapCard(activity, 6), 6, false);
    }

    @Test
    public void firstShareGoesOnOnceStorageIsAllowed() throws Exception {
        // Both Sonae screens: the share continues after the user allows storage in the prompt.
        for (Activity activity : new Activity[] {open(), Robolectric.buildActivity(SonaeActivity.class).setup().get()}) {
            // The same card id is tapped and shared on the tablet screen and then on the phone
            // screen.
            shareCard(activity, tapCard(activity, 7), 7, true);
        }
    }
}

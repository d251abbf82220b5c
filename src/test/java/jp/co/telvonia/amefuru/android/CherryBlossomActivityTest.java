/*
 * Tests CherryBlossomActivity's two pages, with AppHost restarting the servers and WorkManager
 * before each test. The first test waits for both page images, checks that the dot indicator
 * follows the ViewPager, and checks that the back button finishes the activity. The second makes
 * the content server fail both image files and expects one error dialog per page. image() finds a
 * page by fragment class among the support FragmentManager's fragments.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CherryBlossomActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    /**
     * Needs the page's fragment to be attached and its view created, which setup does for both
     * pages. A missing page type ends in an AssertionError.
     */
    private static ImageView image(CherryBlossomActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.imageView);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @Test
    public void showsBloomingThenFullBloomAndGoesBack() {
        CherryBlossomActivity activity = Robolectric.buildActivity(CherryBlossomActivity.class).setup().get();
        TextView indicator = activity.findViewById(R.id.indicator);
        assertEquals("●　○", indicator.getText().toString());
        ImageView blooming = image(activity, BloomingFragment.class);
        ImageView fullBloom = image(activity, FullBloomFragment.class);
        // Both drawables must be set, so both image loads have finished before the page is
        // switched.
        AppHost.runUntil(() -> blooming.getDrawable() != null && fullBloom.getDrawable() != null);

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("○　●", indicator.getText().toString());

        activity.findViewById(R.id.cherryBlossomBackButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedImagesShowTheirErrorDialogs() {
        // Each failNext is queued for its own file name, so each page's request fails once.
        StubServers.content().failNext("kaika_zenkoku_l.jpg");
        StubServers.content().failNext("migoro_zenkoku_l.jpg");
        Robolectric.buildActivity(CherryBlossomActivity.class).setup();
        // Waits for exactly two dialogs. The messages are compared as a set, so the order in which
        // the pages fail does not matter.
        AppHost.runUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        Set<String> messages = new HashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            messages.add(shadowOf((AlertDialog) d).getMessage().toString());
        }
        assertEquals(Set.of(context.getString(R.string.blooming_error), context.getString(R.string.full_bloom_error)),
                messages);
    }
}

/*
 * Tests InformationListActivity with AppHost restarting the servers before each test.
 * populateItems has the shadow ListView create the adapter's rows, which lets getChildAt reach
 * them. The first test checks the four rows' contents and the back button. The second checks that
 * only the support-site row is enabled and that clicking it starts WebViewActivity with url and
 * title extras.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationListActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = AppHost.start();
    }

    private static String text(View row, int id) {
        // A row without that id throws a NullPointerException before any assertion.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFourRowsWithAppVersionAndGoesBack() {
        InformationListActivity activity = Robolectric.buildActivity(InformationListActivity.class).setup().get();
        ListView list = activity.getListView();
        // Without this call the list has no child views under Robolectric, and getChildCount would
        // return 0.
        shadowOf(list).populateItems();
        assertEquals(4, list.getChildCount());
        // The exact text "Ver. 6.1" is pinned, so a change to the app's version needs this
        // expectation changed too.
        assertEquals("Ver. 6.1", text(list.getChildAt(0), R.id.idInformationCellValue));
        assertEquals(context.getString(R.string.information_manager_info_title),
                text(list.getChildAt(1), R.id.idInformationCellTitle));
        // Row 2 uses its own title id, a different layout from the other rows.
        assertEquals(context.getString(R.string.information_supportsite_title),
                text(list.getChildAt(2), R.id.idInformationSupportCellTitle));
        assertEquals(context.getString(R.string.information_disclaimer_title),
                text(list.getChildAt(3), R.id.idInformationCellTitle));

        activity.findViewById(R.id.informationBackButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlySupportSiteRowOpensWebPage() {
        InformationListActivity activity = Robolectric.buildActivity(InformationListActivity.class).setup().get();
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        assertTrue(!list.getAdapter().isEnabled(0) && list.getAdapter().isEnabled(2));
        // Clicking the disabled row 0 must start nothing, which leaves the recorded intent queue
        // empty.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position and id are both 2, matching the adapter's row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The page address and its title arrive as the "url" and "title" string extras.
        assertEquals(context.getString(R.string.info_support_site_url), next.getStringExtra("url"));
        assertEquals(context.getString(R.string.information_supportsite_title), next.getStringExtra("title"));
    }
}

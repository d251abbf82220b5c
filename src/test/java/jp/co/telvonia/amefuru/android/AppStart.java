/*
 * Performs one launch through the real activity flow instead of asserting anything. AppHost.start
 * brings up the servers and the startup provider, then the launcher intent builds SplashActivity.
 * answerDialog confirms any first-run alert, and two seconds of main-looper time let the splash
 * record its next intent, which is then built into the screen that gets inspected. Once no
 * progress dialog is showing, collectTexts and lists walk the decor view to print the visible
 * texts and every adapter row, and writePicture lays out the same view and saves it.
 */
package jp.co.telvonia.amefuru.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the app as Android starts it, with Robolectric as the host (not a test; run it with
 * {@code mvn -B -ntp test -Dtest=AppStart}, see README). The stand-in servers are up and the manifest's
 * providers installed, SplashActivity is launched from the launcher intent, a first-run notice is
 * answered as a user would, and the clock runs through the splash and the load. It prints the screen
 * reached and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The only failures come from an AssertionError thrown by the helpers, such as runUntil's
     * 20-second timeout or a class that cannot be resolved, or from an exception on the way.
     */
    @Test
    public void start() throws IOException {
        Context context = AppHost.start();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so the splash gets
        // the same intent a home-screen tap would send.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, resume and visible, so a dialog shown from those callbacks
        // already exists when answerDialog looks for it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        answerDialog();
        // Advances the paused main looper's clock by two seconds, which runs the splash's delayed
        // posts. The splash's timed step has to fit in this window for the next line to find an
        // intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the next activity is
        // built here from the class named by the intent's component.
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Holds as soon as the latest dialog is not a showing ProgressDialog, and at once if no
        // dialog was ever shown.
        AppHost.runUntil(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        StringBuilder out = new StringBuilder("== screen: ").append(screen.getClass().getSimpleName()).append('\n');
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        out.append("texts: ").append(String.join(" | ", texts)).append('\n');
        // collectTexts does not descend into ListViews, so each list's rows are printed here
        // instead. Every adapter position gets a fresh view from getView(i, null, list), so rows
        // outside the visible area are printed too.
        for (ListView list : lists(screen.getWindow().getDecorView(), new ArrayList<>())) {
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                collectTexts(adapter.getView(i, null, list), row);
                out.append("row ").append(i).append(": ").append(String.join(" ", row)).append('\n');
            }
        }
        // Only the most recent dialog is reported; an earlier one still open is not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> row = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), row);
            out.append("dialog: ").append(String.join(" | ", row)).append('\n');
        }
        // getNextStartedActivity takes the intent off the recorded queue. This reports where the
        // screen went by itself during its load.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        if (opened != null && opened.getComponent() != null) {
            out.append("then opens: ").append(opened.getComponent().getShortClassName()).append('\n');
        }
        System.out.print(out);
        // FileOutputStream throws if target/ does not exist; a Maven build creates that directory.
        writePicture(screen.getWindow().getDecorView(), new File("target/start-screen.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A null component throws NullPointerException, and an unknown class name becomes an
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Acts only on a showing AlertDialog, and only by pressing its positive button. With no
     * dialog, or a dialog of another kind, the launch goes on untouched.
     */
    private static void answerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("== notice: " + String.join(" | ", texts) + " -> OK");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Pre-order and depth-first, so a parent's text comes before its children's. A view that is
     * not VISIBLE prunes its whole subtree, empty texts are skipped, and newlines become spaces so
     * each text stays on one printed line.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The search stops at the first visible ListView on each branch, so lists nested inside it are
     * not collected. A ListView that is not visible is still searched as an ordinary ViewGroup.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void writePicture(View root, File file) throws IOException {
        // A window with no size yet falls back to 480 by 800. The EXACTLY specs make the measured
        // size equal the requested one, so a width of 0 gives a 480-pixel-wide bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a real bitmap depends on the class's NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + file);
    }
}

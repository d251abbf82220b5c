/*
 * Hosts the nationwide weather pager. It fixes the orientation and clears Glide's caches, then
 * sets the layout and wires the ViewPager, its page indicator and a back button. Pages come from
 * NationwideWeatherFragmentPagerAdapter, and every page change redraws the indicator text from the
 * adapter's count and the selected position. showErrorDialog is public so that fragments in the
 * pager can report image load failures through their host.
 */
package jp.co.telvonia.amefuru.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

public class NationwideWeatherActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tablets may rotate as the user chooses, while other devices stay in portrait. The
        // orientation is requested before super.onCreate.
        if (getResources().getBoolean(R.bool.is_tablet) == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clearing runs before the layout and its fragments exist, so their Glide loads start
        // after the memory cache has been emptied.
        clearCache();

        setContentView(R.layout.activity_nationwide_weather);
        setViews();
    }

    private void clearCache() {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // the work is split between this call and the background task.
        final Glide glide = Glide.get(this);
        glide.clearMemory();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                glide.clearDiskCache();
                return null;
            }
        }.execute();
    }

    private void setViews() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        final NationwideWeatherFragmentPagerAdapter adapter =
                new NationwideWeatherFragmentPagerAdapter(fragmentManager);

        // The indicator starts at position 0 before the adapter is attached, which matches the
        // pager's first page.
        setIndicator(adapter.getCount(), 0);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection matters to the indicator, so the scroll callbacks are left
                // empty.
                setIndicator(adapter.getCount(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.nationwideWeatherBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 画面を閉じる
                finish();
            }
        });
    }

    /**
     * エラーダイアログ実装部分
     */
    public void showErrorDialog(int msgId) {
        AlertDialog.Builder alertDialogBuilder;

        // Each call builds a new dialog with the error title, the message resource msgId, and an
        // OK button that only dismisses it.
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.dialog_error_title);
        alertDialogBuilder.setMessage(msgId);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    private void setIndicator(int max, int index) {
        TextView indicatorView = (TextView) findViewById(R.id.indicator);

        String indicator = "";
        for (int i = 0; i < max; i++) {
            if (i == index) {
                indicator += "●";
            } else {
                indicator += "○";
            }

            // No separator follows the last symbol, so the text has no trailing space.
            if (i < max - 1) {
                indicator += "\u3000";
            }
        }
        indicatorView.setText(indicator);
    }
}

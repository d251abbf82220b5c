/*
 * Hosts the cherry-blossom forecast pages in a ViewPager, with a line of dots under them as a page
 * indicator. onCreate fixes the orientation and clears Glide's memory and disk caches so the
 * forecast fragments fetch their images again. It then wires up the pager, the indicator and a
 * back button. The indicator is rebuilt from the adapter's page count at start and on each page
 * change, and fragments call showErrorDialog when an image fails to load.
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

/**
 * 桜予想Activity.
 */
public class CherryBlossomActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the window starts in the chosen mode;
        // the is_tablet resource picks user-controlled rotation or portrait only.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            //タブレットはユーザー設定に従う
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            //スマホは縦表示のみ
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //キャッシュをクリア
        clearCache();

        setContentView(R.layout.activity_cherry_blossom);

        //画面セット
        setViews();
    }


    /**
     * キャッシュのクリア.
     */
    private void clearCache() {
        // The memory cache is cleared on the main thread and the disk cache on a background task,
        // as Glide requires for each.
        final Glide glide = Glide.get(this);
        glide.clearMemory();

        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {

                // Nothing waits for this task; onCreate goes straight on to build the pages.
                glide.clearDiskCache();

                return null;
            }

        }.execute();
    }

    /**
     * 画面セット.
     */
    private void setViews() {
        FragmentManager fm = this.getSupportFragmentManager();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Final so the page listener below can read its count.
        final CherryBlossomFragmentPagerAdapter adapter = new CherryBlossomFragmentPagerAdapter(fm);

        //インジケータ表示
        setIndicator(adapter.getCount(), 0);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The only callback used: the selected position becomes the filled dot.
            public void onPageSelected(int position) {
                //インジケータ表示
                setIndicator(adapter.getCount(), position);
            }
        });

        final ImageButton cherryBlossomBackButton = (ImageButton) this.findViewById(R.id.cherryBlossomBackButton);
        cherryBlossomBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * エラーダイアログ表示.
     */
    public void showErrorDialog(int messageId) {
        // Builds a one-button dialog for the given message resource; OK just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_title);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * インジケータ.
     *  */
    private void setIndicator(int count, int position) {
        // Example: count 3 and position 1 give ○, full-width space, ●, full-width space, ○. A
        // count of 0 leaves the text empty, and a position outside 0..count-1 shows no filled dot.
        TextView indicator = (TextView) findViewById(R.id.indicator);
        String text = "";
        for (int i = 0; i < count; i++) {
            if (i == position) {
                //黒丸表示
                text += "\u25CF";
            } else {
                //白丸表示
                text += "\u25CB";
            }
            //最後は全角スペースを開けない
            if (i < count - 1) {
                //全角スペースを開ける
                text += "\u3000";
            }
        }
        indicator.setText(text);
    }
}

/*
 * Shows a notification text and time over the lock screen and turns the screen on, then lets the
 * lock take effect again after SCREEN_LOCK_TIME milliseconds. The first launch and each later
 * intent both go through onNewIntent, which sets the window flags, rebuilds the layout from the
 * intent's extras and restarts a single Timer. The timer's task posts back to the main thread
 * through a Handler to clear the flags. onDestroy cancels the timer so no task runs once the
 * activity is gone.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * フル画面の通知Activity.
 */
public class FullScreenNotificationActivity extends Activity {

    /**
     * 日付インテントのキー.
     */
    protected static final String EXTR_DATE = "DATE";

    /**
     * テキストインテントのキー.
     */
    protected static final String EXTR_TEXT = "TEXT";

    /**
     * デモボタンインテントのキー.
     */
    protected static final String EXTR_DEMO = "DEMO";

    /**
     * スクリーンロック操作を許可する時間
     */
    private static final long SCREEN_LOCK_TIME = 15000;

    /** タイマー */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //画面の向きを設定
        setRequestedOrientation(getResources().getInteger(R.integer.orientertion));

        super.onCreate(savedInstanceState);
        // Must come before setContentView, which displayNotification calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sending the launch intent through onNewIntent gives the first notification the same
        // flags, layout and timer as later ones.
        onNewIntent(getIntent());
    }

    /**
     * インテントに従って通知を表示する.
     */
    private void displayNotification(Intent intent) {
        String dateText = intent.getStringExtra(EXTR_DATE);
        String infoText = intent.getStringExtra(EXTR_TEXT);
        // A missing DEMO extra counts as a real notification.
        boolean isDemo = intent.getBooleanExtra(EXTR_DEMO, false);
        // The layout is set again for each intent, so the views and click listeners of an earlier
        // notification are replaced.
        setContentView(R.layout.fullscreen_notification);
        //通知内容を表示
        TextView textView = (TextView) findViewById(R.id.infoText);
        textView.setText(infoText);
        //時刻を表示
        textView = (TextView) findViewById(R.id.datetimeText);
        // The same variable is reused for each TextView in turn.
        textView.setText(dateText);
        //デモだったらデモ表示
        if (!isDemo) {
            textView = (TextView) findViewById(R.id.demoTitleText);
            textView.setVisibility(View.GONE);
        } else {
            textView = (TextView) findViewById(R.id.demoTitleText);
            textView.setText(R.string.app_demo);
        }

        //閉じるボタンイベント登録
        Button button = (Button) findViewById(R.id.closeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //一覧へボタン
        button = (Button) findViewById(R.id.golistButton);
        //アトムが入っていたら、表示しない
        if (isExist(getString(R.string.atp_package_name))) {
            // Checked first: if the package named by the atp_package_name resource is installed,
            // the button is hidden even when this is not a demo.
            button.setVisibility(View.GONE);
        } else if (isDemo) {
            //デモの場合は、表示しない
            button.setVisibility(View.GONE);
        } else {
            //一覧へボタンを表示し
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //画面遷移
                    Intent intent;
                    // The is_tablet resource picks the tablet or the phone list screen.
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        intent = new Intent(getApplication(), WeatherListTabletActivity.class);
                    } else {
                        intent = new Intent(getApplication(), WeatherListActivity.class);
                    }
                    startActivity(intent);
                    // Finishing here leaves the list screen in place of this notification.
                    finish();
                }
            });
        }
    }

    /**
     * パッケージが存在するかチェック.
     *
     * @param packageName パッケージ名
     * @return あり：true
     */
    private boolean isExist(String packageName) {
        boolean ret = false;
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded, and
            // NameNotFoundException means the package is not installed.
            this.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * インテントを受け取る.
     *
     * @param intent インテント
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //スクリーンロックを解除する
        setUnLockDisplay(true);
        //通知画面を表示
        displayNotification(intent);

        //前の通知のタイマーを止める
        if (mTimer != null) {
            // A pending task from the previous notification would clear the flags early, so the
            // old timer is cancelled; a cancelled Timer takes no new tasks, hence the fresh daemon
            // Timer below.
            mTimer.cancel();
        }
        //タイマー生成
        mTimer = new Timer(true);
        //タイマーセット
        setMyTimer();
    }

    /**
     * スクリーンロック解除
     * @param unlock 有効にするか否か
     */
    private void setUnLockDisplay(boolean unlock) {
        Log.d("screenlock", "param:" + unlock);
        if (unlock) {
            // Clearing and then adding re-applies both flags for each notification; the two flags
            // are distinct bits, so + gives the same mask as |.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            // With both flags cleared, the lock screen can cover the activity again and the window
            // no longer turns the screen on.
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * タイマーセット
     */
    private void setMyTimer() {
        // タイマーの設定
        mTimer.schedule(new TimerTask() {
            // The Handler is created when setMyTimer builds this task on the main thread, so the
            // posted Runnable changes the window flags there rather than on the timer's thread.
            Handler mHandler = new Handler();

            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //スクリーンロックを有効にする
                        setUnLockDisplay(false);
                    }
                });
            }
        }, SCREEN_LOCK_TIME);
    }

    @Override
    protected void onDestroy() {
        // mTimer is already set here because onCreate calls onNewIntent; cancelling drops a relock
        // task that is still pending.
        mTimer.cancel();
        super.onDestroy();
    }

}

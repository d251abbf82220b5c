/*
 * Shows an incoming notification message in a non-cancelable CustomDialogFragment. It keeps the
 * screen on and visible over the lock screen for SCREEN_LOCK_TIME milliseconds. onCreate routes
 * the launch intent through onNewIntent, so the first intent and later ones share one path:
 * dismiss the previous dialog, cancel the previous timer, show a new dialog, and schedule a timer
 * that clears the window flags on the main thread.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.telvonia.amefuru.android.util.CustomDialogFragment;

public class NotificationActivity extends FragmentActivity {
	protected static final String EXTR_TEXT = "TEXT";
	protected static final String EXTR_DEMO = "DEMO";
	private static final long SCREEN_LOCK_TIME = 15000;
	private Timer mTimer;
	private DialogFragment dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(getResources().getInteger(R.integer.orientertion));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		onNewIntent(getIntent());
	}

	private void displayNotification(Intent intent) {
		String message = intent.getStringExtra(EXTR_TEXT);
		boolean isDemo = intent.getBooleanExtra(EXTR_DEMO, false);

		FragmentTransaction transaction;

		DialogFragment customDialogFragment = new CustomDialogFragment();

		customDialogFragment.setCancelable(false);

		Bundle args = new Bundle();
		args.putString("msg", message);
		args.putBoolean("isDemo", isDemo);
		customDialogFragment.setArguments(args);
		dialog = customDialogFragment;
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(customDialogFragment, null);
		// Allowing state loss lets the dialog be added even after the activity's state has been
		// saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setUnLockDisplay(true);
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}

		displayNotification(intent);
		// A cancelled Timer cannot schedule again, so each intent gets a new one; passing true
		// makes its thread a daemon.
		mTimer = new Timer(true);
		setMyTimer();
	}

	private void setUnLockDisplay(boolean unlock) {
		Log.d("screenlock", "param:" + unlock);
		if (unlock) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	private void setMyTimer() {
		mTimer.schedule(new TimerTask() {
			// The Handler is created when the task is built, on the thread that calls setMyTimer.
			// The posted Runnable therefore runs there, not on the Timer's own thread, and the
			// window flags are changed from that thread.
			Handler mHandler = new Handler();

			@Override
			public void run() {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setUnLockDisplay(false);
					}
				});
			}
		}, SCREEN_LOCK_TIME);
	}

	@Override
	protected void onDestroy() {
		// mTimer is set by onNewIntent during onCreate, so it is non-null here. Cancelling stops a
		// pending flag reset once the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}
}

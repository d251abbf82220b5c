package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class MannerModeNoticeActivity extends Activity {
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manner_mode_notice);
    }

    /**Override onStart(), displays a dialog for the purpose of  having the user to move to the setting screen
     *
     */
    @Override
    public void onStart() {
        // The dialog is built on the first onStart and stays shown across later ones. Because it
        // cannot be cancelled, the activity only ends through one of the two buttons.
        super.onStart();
        if (dialog != null) {
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Opens the notification policy access screen. MyFirebaseMessagingService
                    // changes the ringer mode only when this access is granted on M and later.
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                // Finishes after either button, so this activity does not stay behind the settings
                // screen.
                finish();
            }
        };

        dialog = new AlertDialog.Builder(new ContextThemeWrapper(MannerModeNoticeActivity.this, R.style.AppTheme))
                .setTitle(R.string.manner_notice_title)
                .setMessage(R.string.manner_notice_message)
                .setPositiveButton(R.string.manner_notice_move_to_settings, listener)
                .setNegativeButton(R.string.button_cancel, listener)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Fetches the Firebase Instance ID token on the IntentService worker thread and saves it under
 * registration_id in the private SETTING preferences. Both names are exposed as constants for
 * other code in the package.
 */
package jp.co.telvonia.amefuru.android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {
    protected static final String KEY_REGISTRATION_ID = "registration_id";
    protected static final String KEY_SETTING = "SETTING";
    private static final String TAG = "Registration service";

    // コンストラクタ
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v(TAG, "token received=" + (token != null));

        // 登録IDをプリファレンスに保存します
        SharedPreferences preferences = getSharedPreferences(KEY_SETTING, MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // A null token makes putString behave like remove for this key, and apply writes to disk
        // asynchronously.
        edit.putString(KEY_REGISTRATION_ID, token);
        edit.apply();
    }
}

/*
 * Saves each refreshed push registration token in the SETTING preferences under registration_id,
 * where other code can read it back with the same keys.
 */
package jp.co.telvonia.amefuru.android;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = "InstanceId service";

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();

		Log.v(TAG, "token=" + token);
		
		// 端末IDを設定に保存
		SharedPreferences.Editor prefEditor = getSharedPreferences(KEY_SETTING, MODE_PRIVATE).edit();
		prefEditor.putString(KEY_REGISTRATION_ID, token);
		// apply writes in the background, so this callback does not wait for the disk.
		prefEditor.apply();
	}
	
	protected static final String KEY_REGISTRATION_ID = "registration_id";
	protected static final String KEY_SETTING = "SETTING";
}

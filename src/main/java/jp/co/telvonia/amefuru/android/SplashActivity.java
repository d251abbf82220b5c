/*
 * Startup screen that starts the registration service when Play services are available, asks for
 * notification permission on Android 13 and later, and settles first-run flags in SETTING. A first
 * run not opened from an ATP setting URL waits on a non-cancelable info dialog; every other path
 * schedules splashHandler after 2000 ms. splashHandler opens the phone or tablet weather list,
 * records the launch version code, and either forwards the ATP URL data or flags the next screen
 * to confirm manner-mode sound when an upgrade from before version code 61 finds policy access
 * missing.
 */
package jp.co.telvonia.amefuru.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.co.telvonia.amefuru.android.util.Utility;

//起動時チェックデータ専用画面表示クラス
public class SplashActivity extends Activity {

    /** 消音・マナーの要確認を示すIntentのキー */
    protected static final String INTENT_EXTRA_NEED_TO_CONFIRM_MANNER_MODE_SOUND = "NEED_TO_CONFIRM_MMS";
    /** 消音・マナーの通知を表示した版（Google Playでのバージョンコード） */
    private final static int VERSION_APPLIED_MANNER_MODE_SOUND_NOTICE = 61;

    // 複数の権限に対するリクエストを処理したい場合には、必ずリクエストコードをユニーク（各コードで違う物）にして
    // 上げなければいけない
    final static private int PERMISSION_REQUEST_CODE_NOTIFICATIONS = 2000;

    /**
     * Set once in onCreate and read by splashHandler to decide whether to forward the incoming
     * URL.
     */
    private boolean isOpenFromAtpSetting;

    /**
     * Read before the first-run flag is cleared, so splashHandler still sees true on the first run
     * even though the stored flag is already false.
     */
    boolean isFirstRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Orientation comes from an integer resource and is requested before super.onCreate.
        setRequestedOrientation(getResources().getInteger(R.integer.orientertion));
        super.onCreate(savedInstanceState);

        //タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //xmlからView作成
        setContentView(R.layout.splash);


        // Google Play services が有効とわかったら、GCM Registration Service を開始し registration 習得を開始する
        if (checkPlayServices()) {

            final Intent gcmServiceIntent = new Intent(this, RegistrationIntentService.class);
            startService(gcmServiceIntent);
        }

        // 通知許可が無いときには通知許可をリクエストする
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
            // The permission result is not acted on, so startup continues whether it is granted or
            // not.
            if(ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED){
                requestPermissions(
                        new String[]{ Manifest.permission.POST_NOTIFICATIONS },
                        PERMISSION_REQUEST_CODE_NOTIFICATIONS);
            }
        }
        SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor;

        // A missing key defaults to true, so a fresh install counts as a first run.
        isFirstRunning = settings.getBoolean("IS_FRSTBOOT", true);

        // ATPの設定URLから開かれた場合
        if (SettingListActivity.isMatchATPSettingUrl(getIntent())) {
            isOpenFromAtpSetting = true;

            // Opened from the ATP setting URL, first-run flags are cleared without showing the
            // info dialog.
            if (isFirstRunning) {
                editor = settings.edit();
                editor.putBoolean("IS_FRSTBOOT", false);
                editor.putBoolean("VERSION_2_UPDATE", false);
                editor.commit();
            }
            new Handler().postDelayed(new splashHandler(), 2000);
        } else {
            isOpenFromAtpSetting = false;

            // Only the OK button schedules splashHandler, so the splash stays until the user
            // confirms.
            if (isFirstRunning) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.first_info);
                alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Handler().postDelayed(new splashHandler(), 2000);
                        SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isFirstSetting", true);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.create();
                alertDialog.show();

                //編集モードオブジェクト取得
                editor = settings.edit();
                editor.putBoolean("IS_FRSTBOOT", false);
                editor.putBoolean("VERSION_2_UPDATE", false);

                // Android 10以降では showedAndroid10 を設定済みにする
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    editor.putBoolean("showedAndroid10", true);
                }
                editor.commit();
            } else {
                new Handler().postDelayed(new splashHandler(), 2000);
            }
        }
    }
    /** Google Play services 使用可能チェック
     * ・使用可能であれば true を、そうでなければ false を返す
     *
     **/
    private boolean checkPlayServices() {
        // Any result other than SUCCESS gives false; no resolution dialog is offered.
        int resultCode;

        resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Log.d("amefuru", "isGooglePlayServicesAvailable:"+resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Runs after the splash delay on the main thread, where the handler was created.
     */
    class splashHandler implements Runnable{

        /**
         * Intent インテントを次の画面に引き継ぐ
         * ハンドラに設定するコールバック実装
         */
        public void run(){
            //次の画面を起動するIntentを作成
            Intent theIntent;

            if(!getResources().getBoolean(R.bool.is_tablet)){
                //次の画面のアクティビティクラスを指定
                theIntent = new Intent(getApplication(), WeatherListActivity.class);
            }else{
                //タブレット版の場合
                theIntent = new Intent(getApplication(), WeatherListTabletActivity.class);
            }

            SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
            // A missing value defaults to 60, one below the notice version, so an install with no
            // stored code counts as predating the notice.
            int lastLaunchedVersionCode = settings.getInt("LAST_LAUNCHED_VERSION_CODE", VERSION_APPLIED_MANNER_MODE_SOUND_NOTICE - 1);
            int currentVersionCode = Utility.getVersionCode(getApplicationContext());

            // このタイミングでバージョンコードを保持しているので、先に書き込む
            final SharedPreferences.Editor editor = settings.edit();
            // Overwritten before the checks below, which compare against the previous value
            // already held in lastLaunchedVersionCode.
            editor.putInt("LAST_LAUNCHED_VERSION_CODE", currentVersionCode);
            editor.commit();

            if(isOpenFromAtpSetting){
                // ATPからの現在の地域設定画面の表示
                theIntent.setData(getIntent().getData());
            } else if(!isFirstRunning
                    && lastLaunchedVersionCode < VERSION_APPLIED_MANNER_MODE_SOUND_NOTICE
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && settings.getInt("MANNER", SettingListActivity.DEF_MANNER) == SettingListActivity.PUSH_ON) {
                // 通知ポリシーへのアクセスが許可されていない場合には、確認を促すフラグをセットする
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Without notification policy access, the next screen gets the extra asking it to
                // prompt the user.
                if (!nm.isNotificationPolicyAccessGranted()) {
                    theIntent.putExtra(INTENT_EXTRA_NEED_TO_CONFIRM_MANNER_MODE_SOUND, true);
                }
            }

            //次の画面へ遷移
            startActivity(theIntent);

            // Ends the splash so Back from the weather list does not return to it.
            finish();
        }
    }
}

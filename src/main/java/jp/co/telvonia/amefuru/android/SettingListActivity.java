/*
 * Runs the settings screen for rain notifications. It loads the settings from the SETTING
 * preferences into fields and shows them as an eight-row list, which getSettingListAdapter
 * rebuilds after each change. Each row is edited through a dialog that changes only the in-memory
 * fields. Saving runs across threads: the save button shows a progress dialog and locks
 * orientation, and may first take a fresh location fix through getLocation and savePosition. run()
 * then turns the coordinates into a prefecture and city, and the handler maps those to an area
 * code and sends the settings to the server. Only after the server accepts does saveSetting write
 * the preferences, and widgetUpdateProc then refreshes the home-screen widget. pDialog being
 * non-null marks a save in progress; leaving the screen compares fields with storage and asks
 * before discarding changes.
 */
package jp.co.telvonia.amefuru.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.SettingManager;
import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * 設定画面用クラス
 */
public class SettingListActivity extends ListActivity implements MediaPlayer.OnCompletionListener, Runnable {

	/** リスト数 */
	protected static final int COUNT_ITEMS = 8;

	protected static final String TAG = "amefuru";

	/** 設定送信先URL */
	protected static final String BASE_URL = "http://203.0.113.10/weather_web/RAC020110.aspx?";

	/** 設定保存用のキー値 */
	protected static final String KEY_SETTING = "SETTING";
	/** 設定保存用のキー値(地点) */
	protected static final String KEY_ADDRESS = "ADDRESS";
	/** 設定保存用のキー値(雨量) */
	protected static final String KEY_RF_LIST_INDX = "RAINFALL";
	/** 設定保存用のキー値(曜日) */
	protected static final String[] KEY_DAYSFLAG = {
		"MONFLAG", "TUEFLAG", "WEDFLAG",
		"THUFLAG", "FRIFLAG", "SATFLAG", "SUNFLAG"
	};
	/** 設定保存用のキー値(通知時間(開始)) */
	protected static final String KEY_FROM = "FROM";
	/** 設定保存用のキー値(通知時間(終了)) */
	protected static final String KEY_TO = "TO";
	/** 設定保存用のキー値(通知方法) */
	protected static final String KEY_NOTICE = "NOTICE";
	/** 設定保存用のキー値(マナーモード) */
	protected static final String KEY_MANNER = "MANNER";
	/** マナーモード設定のデフォルト値 */
	protected static final int DEF_MANNER = 1;
	/** 解除フラグ */
	protected static final String KEY_PUSH_ENABLE = "PUSH_ENABLE";
	/** 設定保存用のキー値(現在地を使用するか) */
	protected static final String KEY_ADDRESS_PRESENT_LOCATION = "ADDRESS_PRESENT_LOCATION";
	/** 現在地を使用するかのデフォルト値 */
	protected static final int DEF_ADDRESS_PRESENT_LOCATION = 1;
	/** EXTRA */
	protected static final String EXTR_PRESENT_LOCATION = "PRESENT_LOCATION";
	/** 設定保存用のキー値(緯度) */
	protected static final String KEY_LATITUDE_E6 = "LATITUDE_E6";
	/** 設定保存用のキー値(経度) */
	protected static final String KEY_LONGITUDE_E6 = "LONGITUDE_E6";
	/** EXTRA */
	protected static final String EXTR_LATITUDE_E6 = "LATITUDE_E6";
	/** EXTRA */
	protected static final String EXTR_LONGITUDE_E6 = "LONGITUDE_E6";
	/** EXTRA */
	protected static final String EXTR_ADDRESS = "ADDRESS";
	/** デフォルトの緯度 */
	protected static final int DEF_LATITUDE_E6 = 35695198;
	/** デフォルトの経度 */
	protected static final int DEF_LONGITUDE_E6 = 139691512;
	/** 設定保存用のキー値(現在地の緯度) */
	protected static final String KEY_ADDRESS_PRESENT_LATITUDE = "ADDRESS_PRESENT_LATITUDE";
	/** 設定保存用のキー値(現在地の経度) */
	protected static final String KEY_ADDRESS_PRESENT_LONGITUDE = "ADDRESS_PRESENT_LONGITUDE";
	/** ネットワークなどデバイスの都市・地図情報切り替えフラグ Presentlocation */
	protected static final int PRESENT_LOCATION = 0;
	/** ネットワークなどデバイスの都市・地図情報切り替えフラグ Not Present Location */
	protected static final int NOT_PRESENT_LOCATION = 1;
	/** 現在地のアドレス名 */
	protected static final String KEY_PRESENT_LOCATION_ADDRESS_NAME = "PRESENT_LOCATION_ADDRESS_NAME";
	/** 現在地のデフォルトアドレス名 */
	protected static final String DEF_PRESENT_LOCATION_ADDRESS_NAME = "東京都架空区見本町１丁目２-３";
	/** サーバへ送るパラメータ 曜日 */
	protected static final String PARAM_DAY = "day";
	/** サーバへ送るパラメータ デバイスID */
	protected static final String PARAM_DEVICE_ID = "did";
	/** サーバへ送るパラメータ プレースID */
	protected static final String PARAM_PLACE_ID = "pid";
	/** サーバへ送るパラメータ 登録ID */
	protected static final String PARAM_REGISTRATION_ID = "rid";
	/** サーバへ送るパラメータ 緯度 */
	protected static final String PARAM_LAT = "lat";
	/** サーバへ送るパラメータ 経度 */
	protected static final String PARAM_LON = "lon";
	/** サーバへ送るパラメータ 月曜 */
	protected static final String PARAM_MONDAY = "mon";
	/** サーバへ送るパラメータ 火曜 */
	protected static final String PARAM_TUESDAY = "tue";
	/** サーバへ送るパラメータ 水曜 */
	protected static final String PARAM_WEDNESDAY = "wed";
	/** サーバへ送るパラメータ 木曜 */
	protected static final String PARAM_THURSDAY = "thu";
	/** サーバへ送るパラメータ 金曜 */
	protected static final String PARAM_FRIDAY = "fri";
	/** サーバへ送るパラメータ 土曜 */
	protected static final String PARAM_SATURDAY = "sat";
	/** サーバへ送るパラメータ 日曜 */
	protected static final String PARAM_SUNDAY = "sun";
	/** サーバへ雨量と時間を送るときのパラメータ 雨フラグ */
	protected static final String PARAM_RAIN_FALL = "rf";
	/** サーバへ雨量と時間を送るときのパラメータ 開始時間 */
	protected static final String PARAM_FROM = "fm";
	/** サーバへ雨量と時間を送るときのパラメータ 終了時間 */
	protected static final String PARAM_TO = "to";
	/** 通知時間(開始)のデフォルト値 */
	protected static final String DEF_FROM = "06:00";
	/** 通知時間(終了)のデフォルト値 */
	protected static final String DEF_TO = "21:00";
	/** 雨量のデフォルト値 */
	protected static final int DEF_RF_LIST_INDX = 0;
	/** 設定保存済みフラグのキー値 */
	protected static final String KEY_SAVE_DONE = "SAVE_DONE";
	/** 雨量・時間の変更保存 */
	protected static final boolean DEF_SAVE_DONE = false;
	/** 設定保存済みフラグ(日)のキー値 */
	protected static final String KEY_SAVE_DONE_DAY = "SAVE_DONE_DAY";
	/** 設定保存済みフラグ(日)のデフォルト値 */
	protected static final boolean DEF_SAVE_DONE_DAY = false;

	/** 地点のデフォルト値 */
	protected static final String DEF_ADD = "東京都架空区見本町１丁目２−３";
	/** 曜日フラグのデフォルト値 */
	protected static final boolean DEF_DAYSFLAG = true;
	/** 通知方法のデフォルト値 */
	protected static final int DEF_NOTICE = 0;
	/** デバイスID */
	protected static final String KEY_DEVICE_ID = "DEVICE_ID";
	/** プレースID */
	protected static final String KEY_PLACE_ID = "PLACE_ID";
	/** 登録ID */
	protected static final String KEY_REGISTRATION_ID = "registration_id";
	/** 地域コード */
	protected static final String KEY_ADDRESS_AREACODE = "ADDRESS_AREACODE";
	/** 地域コード */
	protected static final int DEF_ADDRESS_AREACODE = 4410;
	/** 地域名 */
	protected static final String KEY_ADDRESS_AREANAME = "ADDRESS_AREANAME";
	/** 地域名 */
	protected static final String DEF_ADDRESS_AREANAME = "東京都新宿区";
	/** デバイスID */
	protected static final int DEF_DEVICE_ID = 0;
	/** プレースID */
	protected static final int DEF_PLACE_ID = 0;
	/** 登録ID */
	protected static final String DEF_REGISTRATION_ID = "init";
	/** 地点 */
	protected static final int ADDRESS = 0;
	/** 市区町村 */
	protected static final int CITY = 1;

	/** 通知設定 StatusBar */
	protected static final int NOTICE_STATUSBAR = 0;
	/** 通知設定 ダイアログ */
	protected static final int NOTICE_DIALOG = 1;
	/** 通知設定 全画面 */
	protected static final int NOTICE_FULLSCREEN = 3;
	/** 通知設定 通知なし */
	protected static final int NOTICE_NONE = 2;

	/** RF_VALミリ*/
	protected static final int[] RF_VAL = new int[] {
		1, 5, 10, 30, 50
	};

	/**
	 * These are row positions of the settings list. getSettingListAdapter builds rows in this
	 * order, and onListItemClick and checkPermissionForMannerModeSound find rows by them.
	 * Row 0 is the address row and is matched through PRESENT_LOCATION, which is
	 * also 0. COUNT_ITEMS must stay equal to the number of rows.
	 */
	protected static final int FROM_TO = 2;
	/**
	 * With RAIN_FALL at 1, the rows run in this order: address, rain amount, time window, days,
	 * notice kind, manner mode, test notification, information.
	 */
	protected static final int DAYS = 3;
	protected static final int NOTICE = 4;
	protected static final int RAIN_FALL = 1;
	protected static final int MANNER_MODE = 5;
	protected static final int TEST_NOTIFICATION = 6;
	protected static final int INFORMATION = 7;

	/** マナーモードの設定を表す定数(ON)*/
	protected static final int PUSH_ON = 0;
	/** マナーモードの設定を表す定数(OFF)*/
	protected static final int PUSH_OFF = 1;
	/** マナーモードの設定を表す定数(ON)*/
	protected static final int SOUND_ON = 0;
	/** マナーモードの設定を表す定数(OFF)*/
	protected static final int SOUND_OFF = 1;

	/** 都道府県 */
	protected static final int PREFECTURE = 0;

	/**
	 * Day flags indexed with Monday at 0 and Sunday at 6, the same order as KEY_DAYSFLAG and the
	 * MONDAY..SUNDAY constants; saveSetting and checkSaved compare these with the stored flags.
	 */
	private boolean[] _Days = new boolean[7];
	/**
	 * Working copy edited by the days dialog. onCreate and the dialog's OK, Cancel and reset
	 * branches keep it equal to _Days, so the dialog opens showing the current choice.
	 */
	private boolean[] _tmpDays = new boolean[7];

	/**
	 * Display text of the chosen address. getSettingListAdapter may rewrite it in place to drop a
	 * leading 〒 part, and checkSaved compares it with KEY_ADDRESS.
	 */
	private String _Address;
	/**
	 * Index 0 to 4 into RF_VAL and the five rain labels, not a millimetre value; the server
	 * receives RF_VAL[_Rainfall], so index 2 sends 10.
	 */
	private int _Rainfall;
	/**
	 * Times kept as "HH:mm" strings. The time dialog reads them by splitting on ':' and writes
	 * them back zero-padded.
	 */
	private String _From;
	private String _To;
	/**
	 * One of the NOTICE_* constants. NOTICE_NONE is 2 and NOTICE_FULLSCREEN is 3, so dialog list
	 * positions must be mapped to and from these values.
	 */
	private int _Notice;
	/**
	 * PUSH_ON (0) or PUSH_OFF (1); these also equal the item positions in the manner-mode dialog.
	 */
	private int _MannerMode;
	private int _pushEnable;
	/**
	 * Static, so one value is shared by every instance and can be set from outside through
	 * setPresentLocation. PRESENT_LOCATION uses the device position; NOT_PRESENT_LOCATION uses the
	 * chosen point.
	 */
	private static int _addressPresentLocation;
	/**
	 * Chosen point in degrees times 1,000,000, held as an int. For example, 35500000 stands for
	 * 35.5 degrees and is divided by 1E06 before it is sent or looked up.
	 */
	private int _latitude_e6;
	private int _longitude_e6;
	/**
	 * Last device fix, in the same micro-degree units. onCreate loads it from storage and the
	 * location listeners overwrite it.
	 */
	private int _present_latitude_e6;
	private int _present_longitude_e6;

	/**
	 * Server identifiers. The handler reads them from storage again just before sending, and a
	 * registration id still equal to DEF_REGISTRATION_ID stops the save with a connection error.
	 */
	private int _deviceId;
	private int _placeId;
	private String _registrationId;
	/**
	 * Area code returned by Utility.getAreaCode for the resolved prefecture and city. saveSetting
	 * compares it with the stored code to decide whether cached weather values are reset.
	 */
	private int _areaCode;

	private int _tmppushEnable;
	/**
	 * Dialog working copies: each single-choice dialog writes its pick here and copies it into the
	 * real field only on OK, so Cancel leaves the setting unchanged.
	 */
	private int _tmpRainfall;
	private String _tmpFrom;
	private String _tmpTo;
	private int _tmpNotice;
	private int _tmpMannerMode;
	private String _tmpAddress;

	/**
	 * Sound resource played by the test notification; doTestNotification sets it on each run.
	 */
	private Uri uri = null;

	/**
	 * Test-sound state. isPlayerPlaying blocks a second playback until onCompletion. When the
	 * ringer was silent or vibrate, isMannermode and currentMannerMode record that the ringer was
	 * forced to normal and which mode to restore.
	 */
	private MediaPlayer player = null;
	private int currentMannerMode;
	private boolean isMannermode = false;
	private boolean isPlayerPlaying = false;

	/**
	 * Indexes into _Days. getSettingListAdapter treats every index below SATURDAY as a weekday.
	 */
	protected static final int MONDAY = 0;
	protected static final int TUESDAY = 1;
	protected static final int WEDNESDAY = 2;
	protected static final int THURSDAY = 3;
	protected static final int FRIDAY = 4;
	protected static final int SATURDAY = 5;
	protected static final int SUNDAY = 6;

	/**
	 * This activity as an Activity, used by inner classes to build dialogs and cast to Runnable to
	 * start run() on a new thread.
	 */
	Activity act = this;

	/**
	 * チェック時間保存用
	 */
	protected static final String KEY_CHECKTIME_LONG = "CHECKTIME_LONG";
	/**
	 * プッシュ時間保存用
	 */
	protected static final String KEY_PUSHTIME_LONG = "PUSHTIME_LONG";
	/**
	 * アラームインターバル時間（分）
	 */
	protected static final String KEY_ITVL_CHECK = "ITVL_CHECK";
	/**
	 * アラームインターバル時間デフォルト値（分）
	 */
	protected static final int DEF_ITVL_CHECK = 10;
	/**
	 * プッシュインターバル時間（分）
	 */
	protected static final String KEY_ITVL_PUSH = "ITVL_PUSH";
	/**
	 * プッシュインターバル時間デフォルト値（分）
	 */
	protected static final int DEF_ITVL_PUSH = 3;
	/**
	 * 時間のデフォルト値
	 */
	protected static final long DEF_TIME_LONG = 0;

	/**
	 * アプリが最後に使われたバージョンコード
	 */
	protected static final String KEY_LAST_LAUNCHED_VERSION_CODE = "LAST_LAUNCHED_VERSION_CODE";
	/**
	 * アプリが最後に使われたバージョンコード
	 */
	protected static final int DEF_LAST_LAUNCHED_VERSION_CODE = 60;

	/**
	 * 初回起動判定
	 */
	protected static final String KEY_IS_FIRSTBOOT = "IS_FRSTBOOT";

	/**
	 * 現バージョンコードキー
	 */
	protected static final String APP_VERSION_CODE = "APP_VERSION_CODE";

	/**
	 * バージョンアップに伴う検索フラグ
	 */
	protected static final String KEY_VERSION_2_UPDATE = "VERSION_2_UPDATE";

	/**
	 * 初期値
	 */
	protected static final Boolean DEF_VERSION_2_UPDATE = true;

	/**
	 * 保存用のキー値(初回ログイン/設定保存)
	 */
	protected static final String KEY_SAVE_DONE_TAB = "SAVE_DONE_TAB";

	/**
	 * 保存用のキー値(初回ログイン/設定保存)
	 */
	protected static final boolean DEF_SAVE_DONE_TAB = false;

	/**
	 * 当日の天気を発表した日時
	 */
	protected static final String KEY_DAY_WEATHER_ANNOUNCED_DATE = "DAY_WEATHER_ANNOUNCED_DATE";
	/**
	 * 当日の天気を発表した日時（デフォルト値）
	 */
	protected static final Long DEF_DAY_WEATHER_ANNOUNCED_DATE = 0L;

	/**
	 * 当日の天気を調べる時間保存用
	 */
	protected static final String KEY_CHECKTIME_LONG_DAY_WEATHER = "CHECKTIME_LONG_DAY_WEATHER";

	/**
	 * 翌日の最低気温保存用
	 */
	protected static final String KEY_TOMORROW_LOWEST_TEMP = "TOMORROW_LOWEST_TEMP";

	/**
	 * 翌日の最低気温保存用(デフォルト値）
	 */
	protected static final int DEF_TOMORROW_LOWEST_TEMP = -9000;

	/**
	 * Banner created and added in onCreate. adSize selects the smart banner on tablets and the
	 * fixed banner on phones.
	 */
	private AdView adView;

	/**
	 * Last fix passed to savePosition; its micro-degree values are range-checked after reverse
	 * geocoding succeeds.
	 */
	private GeoPoint _GeoPoint = null;
	/**
	 * Display name of the device position. It is updated only after a successful reverse geocode,
	 * stored immediately, and stored again by saveSetting.
	 */
	private String _presentAddressName = "";

	private AdSize adSize;

	/**
	 * Result of run(). It is null when the reverse lookup fails; otherwise the prefecture is read
	 * at PREFECTURE (0) and the city at CITY (1). The handler and saveSetting read it only after
	 * run() has sent its message.
	 */
	private String[] _areaAddress;

	/**
	 * Result of the last checkSaved comparison; any field that differs from storage sets it to
	 * false.
	 */
	private boolean isSaved = true;
	/**
	 * Progress dialog of a running save. Non-null means a save is in progress, so the save button
	 * ignores taps until a branch dismisses the dialog and sets this back to null.
	 */
	private ProgressDialog pDialog = null;
	private ImageButton saveButton = null;
	private ImageButton backButton = null;

	/**
	 * Location service kept so that cancelGpsUpdate can remove the listeners, both from the
	 * listeners themselves and from onDestroy.
	 */
	private LocationManager manager = null;

	/**
	 * One listener per provider. Whichever reports first cancels both through cancelGpsUpdate, so
	 * one fix leads to one savePosition call.
	 */
	private LocationListener gpsLocationListener;
	private LocationListener networkLocationListener;

	private int tmp = 0;

	/**
	 * Request code used by every location permission request in this class and matched in
	 * onRequestPermissionsResult.
	 */
	private final int MY_PERMISSIONS_REQUEST_LOCATION = 1000;

	/**
	 * 初回起動フラグ
	 */
	private boolean isFirstSetting = false;


	/**
	 * Analytics instance used for the save-button event and for the screen name set in onStart.
	 */
	protected FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * 住所算出後、地域コードを求めてサーバへ設定を送信し保存する
	 */
	private Handler handler = new Handler() {

		// Continues the save after run() sends message 0, on the thread the handler belongs to.
		// There are three outcomes: no address at all, both prefecture and city present, or one of
		// them missing. Only the middle case can reach the server.
		@Override
		public void handleMessage(Message msg) {
			// The save has ended, whatever the outcome.
			releaseOrientationLock();

			// Null means run() could not turn the coordinates into any address.
			if(_areaAddress == null) {
				pDialog.dismiss();
				pDialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(R.string.dialog_error_title);
				builder.setMessage(R.string.setting_save_failed_message);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create();
				builder.show();
			} else if(_areaAddress[PREFECTURE] != null && _areaAddress[CITY] != null) {
				// Maps the prefecture and city to an area code string. Null means this pair has no
				// known code, and the save ends with a location error.
				String areaCode = Utility.getAreaCode(_areaAddress[PREFECTURE], _areaAddress[CITY], act);

				if(areaCode != null) {
					// parseInt expects digits; for example "4410" becomes 4410. The value is
					// stored later by saveSetting.
					_areaCode = Integer.parseInt(areaCode);

					// Created here, on the handler's thread, so the worker thread below can post
					// results back to it; dialogs and the list are touched only on that thread.
					final Handler handlerSaveSetting = new Handler();

					// Identifiers are reread from storage rather than taken from the fields, so
					// any value stored since onCreate is the one sent.
					SharedPreferences pref = getSharedPreferences(KEY_SETTING, MODE_PRIVATE);
					_deviceId = pref.getInt(KEY_DEVICE_ID, DEF_DEVICE_ID);
					_placeId = pref.getInt(KEY_PLACE_ID, DEF_PLACE_ID);
					_registrationId = pref.getString(KEY_REGISTRATION_ID, DEF_REGISTRATION_ID);

					// While the stored registration id is still the placeholder, the save stops
					// with a connection error rather than sending the placeholder.
					if(_registrationId.equals(DEF_REGISTRATION_ID)) {
						// 登録IDが未取得
						pDialog.dismiss();
						pDialog = null;

						showErrDialog(R.string.setting_error_connection);
					} else {
						// The server call runs on its own thread because it goes over the network,
						// which Android does not allow on the main thread.
						new Thread(new Runnable() {

							public void run() {
								SettingManager settingManager = new SettingManager(getApplicationContext());
								double latitude;
								double longitude;

								// The coordinates sent follow the mode: the last device fix in
								// present-location mode, otherwise the chosen point. For example,
								// 35500000 becomes 35.5.
								if(_addressPresentLocation == PRESENT_LOCATION) {
									latitude = _present_latitude_e6 / 1E06;
									longitude = _present_longitude_e6 / 1E06;
								} else {
									latitude = _latitude_e6 / 1E06;
									longitude = _longitude_e6 / 1E06;
								}

								// Sends the rain threshold in millimetres through RF_VAL, the from
								// and to strings, and the seven day flags. A false return leads to
								// the connection-error branch below.
								if(settingManager.saveSettingToServer(_deviceId, _placeId, _registrationId,
									latitude, longitude, RF_VAL[_Rainfall], _From, _To, _Days)) {
									handlerSaveSetting.post(new Runnable() {

										public void run() {
											// Local storage is written only after the server has
											// accepted the same values, so a failed server call
											// leaves stored settings as they were.
											saveSetting();
											// The list is rebuilt because saveSetting may reset
											// _Days and getSettingListAdapter may rewrite
											// _Address.
											setListAdapter(getSettingListAdapter());

											// Started on a new thread once saveSetting has stored the
											// new point, because widgetUpdateProc fetches over the
											// network. A failure is only logged and does not change
											// the saved result.
											new Thread(new Runnable() {

												public void run() {
													try {
														widgetUpdateProc();
													} catch(Exception e) {
														Log.e(TAG, "ウィジェット更新処理:" + e);
													}
												}
											}).start();
										}
									});
								} else {
									handlerSaveSetting.post(new Runnable() {

										public void run() {
											// The server call failed: the progress dialog is
											// closed here, and showErrDialog releases the
											// orientation lock.
											pDialog.dismiss();
											pDialog = null;

											showErrDialog(R.string.setting_error_connection);
										}
									});
								}
							}
						}).start();
					}
				} else {
					pDialog.dismiss();
					pDialog = null;

					showErrDialog(R.string.setting_save_failed_location);
				}
			} else {
				// Either the prefecture or the city is missing, so no area code can be looked up;
				// the message says no city was found.
				pDialog.dismiss();
				pDialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(R.string.dialog_error_title);
				builder.setMessage(R.string.setting_save_failed_message_no_city);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create();
				builder.show();
			}
		}
	};


	@Override
	public void onListItemClick(ListView l, View v, int index, long id) {
		// Read only by the days dialog, to restore the stored flags when every day is unchecked.
		SharedPreferences pref = SettingListActivity.this
			.getSharedPreferences(KEY_SETTING, MODE_PRIVATE);

		AlertDialog.Builder dialog;

		switch(index) {
			// Row 0 matches this case because PRESENT_LOCATION is also 0. The result comes back in
			// onActivityResult with request code 0.
			case PRESENT_LOCATION:
				Intent intent = new Intent(this, SettingPositionActivity.class);
				startActivityForResult(intent, 0);
				break;

			case RAIN_FALL:
				// Reset here so that pressing OK without tapping an item keeps the current choice.
				_tmpRainfall = _Rainfall;

				dialog = new AlertDialog.Builder(this);

				CharSequence[] items = {
					getText(R.string.setting_rainfall_lightrain),
					getText(R.string.setting_rainfall_rain),
					getText(R.string.setting_rainfall_rainfall),
					getText(R.string.setting_rainfall_heavyrain),
					getText(R.string.setting_rainfall_rainstorm)
				};

				// ダイアログのタイトルを設定します
				dialog.setTitle(R.string.setting_rainfall_title);
				// 表示するリストを設定します
				dialog.setSingleChoiceItems(items, _Rainfall, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// which is the list position, 0 to 4, and doubles as the RF_VAL index.
						_tmpRainfall = which;
					}
				});
				// OKボタンとイベントリスナを設定します
				dialog.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						_Rainfall = _tmpRainfall;
						// データ変更を通知します。
						SettingListActivity.this
							.setListAdapter(SettingListActivity.this
								.getSettingListAdapter());
						// The adapter was replaced, so the selection is set back to the edited row
						// to keep it in view.
						SettingListActivity.this.setSelection(RAIN_FALL);
						dialog.dismiss();

					}
				});
				// Cancelボタンとイベントリスナを設定します
				dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Only OK or Cancel can close the dialog, so the working copy is settled by one of
				// those two handlers.
				dialog.setCancelable(false);

				dialog.create().show();
				break;

			/** 通知時間 */
			case FROM_TO: {
				dialog = new AlertDialog.Builder(this);

				// ダイアログのタイトルを設定します
				dialog.setTitle(R.string.setting_fromto_title);

				// Viewの取得
				View picker = LayoutInflater.from(this)
					.inflate(R.layout.timepicker_dialog,
						(ViewGroup) findViewById(R.id.layout_root));

				// TimePickerオブジェクトを取得し、24時間表記に
				final TimePicker fromPicker = (TimePicker) picker
					.findViewById(R.id.timePickerFrom);
				fromPicker.setIs24HourView(true);

				final TimePicker toPicker = (TimePicker) picker
					.findViewById(R.id.timePickerTo);
				toPicker.setIs24HourView(true);

				// _From and _To are "HH:mm"; for example, "06:00" gives hour 6 and minute 0 for
				// the picker.
				String from = _From;
				String to = _To;
				final String[] fromTime = from.split(":");
				final String[] toTime = to.split(":");

				// An end hour of 24 or more is folded into the picker's 0 to 23 range, so "25:30"
				// opens at 1:30. The stored text is replaced only on OK.
				int toHour = Integer.parseInt(toTime[0]);

				if(toHour >= 24) {
					toTime[0] = String.valueOf(toHour - 24);
				}

				fromPicker.setCurrentHour(Integer.parseInt(fromTime[0]));
				fromPicker.setCurrentMinute(Integer.parseInt(fromTime[1]));
				toPicker.setCurrentHour(Integer.parseInt(toTime[0]));
				toPicker.setCurrentMinute(Integer.parseInt(toTime[1]));

				// TimePickerのviewに設定
				dialog.setView(picker);

				// OKボタンとイベントリスナを設定します
				dialog.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Picker values are gathered as {hour, minute} pairs, the start pair first
						// and the end pair second.
						int arrFromTime[] = new int[] {
							fromPicker.getCurrentHour(), fromPicker
							.getCurrentMinute()
						};
						int arrToTime[] = new int[] {
							toPicker.getCurrentHour(), toPicker
							.getCurrentMinute()
						};
						int time[][] = new int[][] {
							arrFromTime, arrToTime
						};

						List<String> array = new ArrayList<String>();

						arrFromTime[0] = time[0][0];
						arrFromTime[1] = time[0][1];

						arrToTime[0] = time[1][0];
						arrToTime[1] = time[1][1];

						// Each pair becomes "HH:mm": values below 10 get a leading zero, and a
						// colon goes between hour and minute. For example, hour 7 and minute 5
						// become "07:05".
						for(int j = 0; j < 2; j++) {
							StringBuffer sb = new StringBuffer();

							for(int k = 0; k < time[j].length; k++) {
								if(time[j][k] < 10) {
									sb.append("0");
								}

								sb.append(String.valueOf(time[j][k]));

								// k == 1 is the minute, the last part, so no colon follows it.
								if(k == 1) {
									break;
								} else {
									sb.append(":");
								}
							}

							array.add(sb.toString());
						}

						_From = array.get(0);
						_To = array.get(1);

						// データ変更を通知します。
						SettingListActivity.this
							.setListAdapter(SettingListActivity.this
								.getSettingListAdapter());
						SettingListActivity.this.setSelection(FROM_TO);
						dialog.dismiss();
					}
				});
				// Cancelボタンとイベントリスナを設定します
				dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);

				dialog.create().show();
			}
			break;

			case DAYS:
				dialog = new AlertDialog.Builder(this);

				CharSequence[] list = {
					getText(R.string.setting_days_monday),
					getText(R.string.setting_days_tueday),
					getText(R.string.setting_days_wedday),
					getText(R.string.setting_days_thuday),
					getText(R.string.setting_days_friday),
					getText(R.string.setting_days_satday),
					getText(R.string.setting_days_sunday)
				};

				// ダイアログのタイトルを設定します
				dialog.setTitle(R.string.setting_days_title);
				// 表示するリストを設定します
				dialog.setMultiChoiceItems(list, _tmpDays, new DialogInterface
					.OnMultiChoiceClickListener() {

					public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
						// Only the working copy changes while the dialog is open.
						_tmpDays[which] = isChecked;
					}

				});
				// OKボタンとイベントリスナを設定します
				dialog.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// At least one day must stay selected. Otherwise both arrays go back to
						// the stored flags and a warning is shown instead of applying the change.
						boolean anyDaySelected = false;
						// 1つでも選択されているか
						for(int j = 0; j < _tmpDays.length; j++) {
							if(_tmpDays[j]) {
								anyDaySelected = true;
							}
						}

						if(anyDaySelected) {
							for(int i = 0; i < _Days.length; i++) {
								_Days[i] = _tmpDays[i];
							}

							// データ変更を通知します。
							SettingListActivity.this
								.setListAdapter(SettingListActivity.this
									.getSettingListAdapter());

							SettingListActivity.this.setSelection(DAYS);
							dialog.dismiss();
						} else {
							// This reset returns to the stored flags, not to the values from
							// before the dialog opened, so earlier unsaved day edits are dropped
							// as well.
							for(int i = 0; i < _Days.length; i++) {
								// 保存済みの値に戻します。
								_Days[i] = pref.getBoolean(
									KEY_DAYSFLAG[i], DEF_DAYSFLAG);
								_tmpDays[i] = _Days[i];
							}

							// エラーメッセージ
							AlertDialog.Builder builder;
							builder = new AlertDialog.Builder(SettingListActivity.this);
							builder.setMessage(R.string.setting_days_alert_msg);

							builder.setPositiveButton(R.string.button_ok, new DialogInterface
								.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}
					}
				});
				// Cancelボタンとイベントリスナを設定します
				dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Cancel discards the dialog's edits by copying the current flags back
						// into the working copy.
						for(int j = 0; j < _tmpDays.length; j++) {
							_tmpDays[j] = _Days[j];
						}

						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);

				dialog.create().show();
				break;

			case NOTICE:
				// Reset here so that pressing OK without a tap keeps the current kind.
				_tmpNotice = _Notice;

				dialog = new AlertDialog.Builder(this);

				final CharSequence[] notice_type;

				// The list offered depends on platform and device. Android 10 and later get two
				// items (status bar, none), tablets get four (status bar, dialog, full screen,
				// none), and phones get three (status bar, dialog, none).
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Android 10以降の場合はダイアログと全画面がない
					notice_type = new CharSequence[] {
						getText(R.string.setting_notice_statusbar),
						getText(R.string.setting_notice_none),
					};
				} else if(this.getResources().getBoolean(R.bool.is_tablet)) {
					// タブレットの場合、全画面の設定を追加
					notice_type = new CharSequence[] {
						getText(R.string.setting_notice_statusbar),
						getText(R.string.setting_notice_dialog),
						getText(R.string.setting_notice_fullscreen),
						getText(R.string.setting_notice_none),
					};
				} else {
					// スマートフォンのみ
					notice_type = new CharSequence[] {
						getText(R.string.setting_notice_statusbar),
						getText(R.string.setting_notice_dialog),
						getText(R.string.setting_notice_none),
					};
				}
				// Converts the stored NOTICE_* value into a list position. On Android 10 and
				// later, NONE (2) shows at 1 and DIALOG or FULLSCREEN fall back to 0. On tablets,
				// NONE (2) shows at 3 and FULLSCREEN (3) at 2. On phones, the constants 0, 1 and 2
				// already equal their positions.
				int index_Notice = _Notice;

				// ダイアログのタイトルを設定します
				dialog.setTitle(R.string.setting_notice_title);
				// 表示するリストを設定します

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Android 10以降
					index_Notice = _Notice;

					if(index_Notice == NOTICE_NONE) {
						index_Notice = 1;
					} else if(index_Notice == NOTICE_DIALOG || index_Notice == NOTICE_FULLSCREEN) {
						index_Notice = 0;
					}
				} else if(this.getResources().getBoolean(R.bool.is_tablet)) {
					// タブレット
					index_Notice = _Notice;

					if(index_Notice == NOTICE_NONE) {
						index_Notice = 3;
					} else if(index_Notice == NOTICE_FULLSCREEN)	{
						index_Notice = 2;
					}
				} else {
					index_Notice = _Notice;
				}

				dialog.setSingleChoiceItems(notice_type, index_Notice, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 表示するリストを定数に設定しているのでswitchも可
						switch(which) {
							case 0:
								_tmpNotice = NOTICE_STATUSBAR;
								break;

							case 1:
								_tmpNotice = NOTICE_DIALOG;
								break;

							case 2:
								_tmpNotice = NOTICE_NONE;
								break;

							case 3:
								_tmpNotice = NOTICE_FULLSCREEN;
								break;

							default:
								break;
						}

						// For example, a tablet tap on position 3 first yields FULLSCREEN and is
						// corrected to NONE; on Android 10 and later, position 1 would otherwise
						// mean DIALOG and is corrected to NONE.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							// Android 10以降
							switch(which) {
								case 1:
									_tmpNotice = NOTICE_NONE;
									break;

								default:
							}
						} else if(SettingListActivity.this.getResources()
							.getBoolean(R.bool.is_tablet)) {
							// タブレット
							switch(which) {
								case 2:
									_tmpNotice = NOTICE_FULLSCREEN;
									break;

								case 3:
									_tmpNotice = NOTICE_NONE;
									break;

								default:
							}
						}
					}
				});

				// OKボタンとイベントリスナを設定します
				dialog.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						_Notice = _tmpNotice;

						// データ変更を通知します。
						SettingListActivity.this
							.setListAdapter(SettingListActivity.this
								.getSettingListAdapter());
						SettingListActivity.this.setSelection(NOTICE);
						dialog.dismiss();
					}
				});
				// Cancelボタンとイベントリスナを設定します
				dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);

				dialog.create().show();
				break;

			case MANNER_MODE:
				// Reset here so that pressing OK without a tap keeps the current mode.
				_tmpMannerMode = _MannerMode;

				dialog = new AlertDialog.Builder(this);

				CharSequence[] item = {
					getText(R.string.setting_manner_on),
					getText(R.string.setting_manner_off)
					};

				// ダイアログのタイトルを設定します
				dialog.setTitle(R.string.setting_manner_title);
				// 表示するリストを設定します
				dialog.setSingleChoiceItems(item, _MannerMode, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Position 0 is PUSH_ON and position 1 is PUSH_OFF, matching the constants
						// directly.
						_tmpMannerMode = which;
					}
				});
				// OKボタンとイベントリスナを設定します
				dialog.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						_MannerMode = _tmpMannerMode;

						// Choosing PUSH_ON on Android 6 and later without do-not-disturb
						// policy access opens the explanation screen.
						if(_MannerMode == PUSH_ON) {
							NotificationManager notificationManager = (NotificationManager)
								getSystemService(NOTIFICATION_SERVICE);
							// 通知ポリシーを所持しているか
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								// Android 6.0以上
								if(!notificationManager.isNotificationPolicyAccessGranted()) {
									Intent intent = new Intent(SettingListActivity.this,
										MannerModeNoticeActivity.class);
									startActivity(intent);
								}
							}
						}

						// データ変更を通知します。
						SettingListActivity.this
							.setListAdapter(SettingListActivity.this
								.getSettingListAdapter());
						SettingListActivity.this.setSelection(MANNER_MODE);
						dialog.dismiss();
					}
				});
				// Cancelボタンとイベントリスナを設定します
				dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);

				dialog.create().show();
				break;

			// The test can sound an alarm, switch the ringer mode and post a notification, so it
			// runs only after this confirmation.
			case TEST_NOTIFICATION:
				// 確認メッセージ
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.setting_test_notifcation_title);
				builder.setMessage(R.string.setting_test_notifcation_confirmation);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// プッシュ通知のテスト
						doTestNotification();
					}
				});
				builder.setNegativeButton(R.string.button_cancel, new DialogInterface
					.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setCancelable(false);

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;

			case INFORMATION:
				intent = new Intent(act, InformationListActivity.class);
				startActivity(intent);

				break;

			default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is set before super.onCreate. releaseOrientationLock restores this same
		// choice after a save has locked it.
		if(getResources().getBoolean(R.bool.is_tablet)) {
			// タブレットは画面回転を許可する
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			// スマートフォンは縦固定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settinglist);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 初回起動の時にtrue
		isFirstSetting = getIntent().getBooleanExtra("isFirstSetting",false);

		// Each field is loaded with the same default that checkSaved uses, so an untouched screen
		// compares as saved, unless getSettingListAdapter has stripped a 〒 part from _Address.
		SharedPreferences pref = SettingListActivity.this.getSharedPreferences(KEY_SETTING,
			MODE_PRIVATE);

		_Rainfall = pref.getInt(KEY_RF_LIST_INDX, DEF_RF_LIST_INDX);
		_Address = pref.getString(KEY_ADDRESS, DEF_ADD);

		for(int i = 0; i < _Days.length; i++) {
			_Days[i] = pref.getBoolean(KEY_DAYSFLAG[i], DEF_DAYSFLAG);
			_tmpDays[i] = _Days[i];
		}

		_From = pref.getString(KEY_FROM, DEF_FROM);
		_To = pref.getString(KEY_TO, DEF_TO);
		_Notice = pref.getInt(KEY_NOTICE, DEF_NOTICE);

		_MannerMode = pref.getInt(KEY_MANNER, DEF_MANNER);

		// The default here is NOT_PRESENT_LOCATION, which has the same value, 1, as
		// DEF_ADDRESS_PRESENT_LOCATION; checkSaved and widgetUpdateProc use the same default.
		_addressPresentLocation = pref.getInt(KEY_ADDRESS_PRESENT_LOCATION, NOT_PRESENT_LOCATION);
		_latitude_e6 = pref.getInt(KEY_LATITUDE_E6, DEF_LATITUDE_E6);
		_longitude_e6 = pref.getInt(KEY_LONGITUDE_E6, DEF_LONGITUDE_E6);

		_present_latitude_e6 = pref.getInt(KEY_ADDRESS_PRESENT_LATITUDE, DEF_LATITUDE_E6);
		_present_longitude_e6 = pref.getInt(KEY_ADDRESS_PRESENT_LONGITUDE, DEF_LONGITUDE_E6);
		// 現在地の表示文字列
		_presentAddressName = pref.getString(KEY_PRESENT_LOCATION_ADDRESS_NAME,
			DEF_PRESENT_LOCATION_ADDRESS_NAME);

		_deviceId = pref.getInt(KEY_DEVICE_ID, DEF_DEVICE_ID);
		_placeId = pref.getInt(KEY_PLACE_ID, DEF_PLACE_ID);
		_registrationId = pref.getString(KEY_REGISTRATION_ID, DEF_REGISTRATION_ID);

		// Fields are loaded before onNewIntent runs, because setAtpAddress compares the incoming
		// address with _Address.
		setListAdapter(getSettingListAdapter());
		onNewIntent(getIntent());

		// 設定
		TextView tv = (TextView) findViewById(R.id.settingListTitle);
		tv.setText(R.string.setting_title);

		saveButton = (ImageButton) findViewById(R.id.settingListSaveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 処理中は無効
				if(pDialog == null) {

					Bundle tBundleFirst = new Bundle();
					tBundleFirst.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
					tBundleFirst.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
					tBundleFirst.putString(FirebaseAnalytics.Param.ITEM_NAME, "save");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, tBundleFirst);


					// pDialog is assigned before any work starts, so a second tap sees it as
					// non-null and is ignored.
					pDialog = new ProgressDialog(act);
					pDialog.setMessage(getText(R.string.setting_saving_message));
					pDialog.setIndeterminate(false);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setCancelable(false);
					pDialog.show();

					// Orientation stays locked for the whole save. releaseOrientationLock undoes
					// the lock when the handler runs or when an error dialog is shown.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

					// Present-location mode first needs a fresh fix, which reaches run() through
					// savePosition. Otherwise run() starts at once with the stored point.
					if(_addressPresentLocation == PRESENT_LOCATION) {
						getLocationWithRequestPermitIfNeed();
					} else {
						// 設定内住所から取得
						new Thread((Runnable) act).start();
					}
				}
			}
		});

		// 広告設定
		// Create the adView
		adView = new AdView(this);

		// The ad unit id depends on whether one particular other app is installed on the device.
		if(Utility.isAppInstalled(this, "com.anytagpad.anytagpadapp")) {
			adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
		} else {
			adView.setAdUnitId(getString(R.string.ad_unit_id));
		}

		if(getResources().getBoolean(R.bool.is_tablet)) {
			adSize = AdSize.SMART_BANNER;
		} else {
			adSize = AdSize.BANNER;
		}

		adView.setAdSize(adSize);

		LinearLayout layout = (LinearLayout) findViewById(R.id.settingListAdLayout);

		// Add the adView to it
		layout.addView(adView, 0);

		// Initiate a generic request to load it with an ad
		AdRequest adRequestList = new AdRequest.Builder()
			.build();

		adView.loadAd(adRequestList);

		// バックボタン
		backButton = (ImageButton) findViewById(R.id.settingBackButton);
		// The on-screen back button and the hardware back key both go through checkSaved.
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ボタンの状態をオンにする
				backButton.setPressed(true);
				checkSaved();
			}
		});
	}

	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// onCreate also calls this with the launch intent. The data is cleared after use, so a
		// later call with the same intent does not ask again.
		if(isMatchATPSettingUrl(intent)) {
			// ATPから渡された住所を設定する
			setAtpAddress(intent.getData());
			// 同じintentで再度処理されないようにデータを消しておく
			intent.setData(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		mFirebaseAnalytics.setCurrentScreen(this, "設定画面", null);

		// マナーモード時の通知ポリシーが未許可ならアナウンス
		if(needToConfirmNotificationPolicy()) {
			// This runs on every start, so the notice reappears until policy access is granted or
			// manner-mode sound is turned off.
			Intent intent = new Intent(this, MannerModeNoticeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * マナーモード時に鳴らす設定で、通知ポリシーへのアクセスが許可されていないか判定する
	 *
	 * @return boolean 許可されていない場合はtrue
	 */
	private boolean needToConfirmNotificationPolicy() {
		SharedPreferences pref =
			SettingListActivity.this.getSharedPreferences(KEY_SETTING, MODE_PRIVATE);
		boolean result = false;

		// Notification policy access exists only from Android 6, so earlier versions never need
		// the notice.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(_MannerMode == PUSH_ON) {
				NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				if(!notificationManager.isNotificationPolicyAccessGranted()) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 必要に応じて位置情報の権限を要求し、位置情報を取得する
	 */
	protected void getLocationWithRequestPermitIfNeed() {
		// Decides, by platform level, whether to ask for location permission or go straight to
		// getLocation. Android 11 and later ask for foreground and background in two steps, each
		// after an explanation dialog. Android 10 asks for all three after one dialog. Android 6
		// to 9 ask for foreground directly. Earlier versions go to getLocation at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
			boolean isCoarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android 10以上
				boolean isBackground = checkSelfPermission(
					Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
					PackageManager.PERMISSION_GRANTED;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// Foreground comes first. The background step follows when
					// onRequestPermissionsResult calls back into this method after a foreground
					// grant.
					if(!isFine && !isCoarse) {
						// 注意喚起ダイアログを出す
						AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.setting_permission_location_title)
							.setMessage(R.string.setting_permission_location_msg)
							.setPositiveButton(R.string.button_ok, null)
							.setNeutralButton(R.string.info_privacy_policy, null)
							.setCancelable(false)
							.create();
						// Button listeners are attached after show() because getButton returns
						// null before the dialog is shown. Listeners set this way do not dismiss
						// the dialog, so the OK handler dismisses it explicitly, while the
						// privacy-policy button leaves it open.
						dialog.show();

						// 許可ボタン
						dialog
							.getButton(DialogInterface.BUTTON_POSITIVE)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									// The request code must match the case handled in
									// onRequestPermissionsResult.
									requestPermissions(new String[] {
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION
									}, MY_PERMISSIONS_REQUEST_LOCATION);

									dialog.dismiss();
								}
							});
						// プライバシーポリシーボタン
						dialog
							.getButton(DialogInterface.BUTTON_NEUTRAL)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									Intent intent = new Intent(getApplicationContext(),
										WebViewActivity.class);
									intent.putExtra("url",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy_site_url));
									intent.putExtra("title",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy));
									startActivity(intent);
								}
							});
					} else if(!isBackground) {
						TextView tvTitle = new TextView(this);
						tvTitle.setText(R.string.setting_permission_location_background_title);
						tvTitle.setTextSize(18.0f);
						tvTitle.setTextColor(getColor(R.color.blue));
						tvTitle.setPadding(20, 20, 20, 20);

						AlertDialog dialog = new AlertDialog.Builder(this)
							.setCustomTitle(tvTitle)
							.setMessage(R.string.setting_permission_location_background_msg)
							.setPositiveButton(R.string.button_ok, null)
							.setNeutralButton(R.string.info_privacy_policy, null)
							.setCancelable(false)
							.create();
						dialog.show();

						// 許可ボタン
						dialog
							.getButton(DialogInterface.BUTTON_POSITIVE)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									requestPermissions(new String[] {
										Manifest.permission.ACCESS_BACKGROUND_LOCATION,
									}, MY_PERMISSIONS_REQUEST_LOCATION);

									dialog.dismiss();
								}
							});

						// プライバシーポリシーボタン
						dialog
							.getButton(DialogInterface.BUTTON_NEUTRAL)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									Intent intent = new Intent(getApplicationContext(),
										WebViewActivity.class);
									intent.putExtra("url",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy_site_url));
									intent.putExtra("title",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy));
									startActivity(intent);
								}
							});
					} else {
						// 端末で許可済み
						getLocation();
					}
				} else {
					// Android 10: one dialog and one request for fine, coarse and background
					// together.
					if((!isFine && !isCoarse) || !isBackground) {
						// 注意喚起ダイアログを出す
						TextView tvTitle = new TextView(this);
						tvTitle.setText(R.string.setting_permission_location_background_title);
						tvTitle.setTextSize(18.0f);
						tvTitle.setTextColor(getColor(R.color.blue));
						tvTitle.setPadding(20, 20, 20, 20);

						AlertDialog dialog = new AlertDialog.Builder(this)
							.setCustomTitle(tvTitle)
							.setMessage(R.string.setting_permission_location_background_msg)
							.setPositiveButton(R.string.button_ok, null)
							.setNeutralButton(R.string.info_privacy_policy, null)
							.setCancelable(false)
							.create();
						dialog.show();

						// 許可ボタン
						dialog
							.getButton(DialogInterface.BUTTON_POSITIVE)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									requestPermissions(new String[] {
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_BACKGROUND_LOCATION,
									}, MY_PERMISSIONS_REQUEST_LOCATION);

									dialog.dismiss();
								}
							});
						// プライバシーポリシーボタン
						dialog
							.getButton(DialogInterface.BUTTON_NEUTRAL)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View view) {
									Intent intent = new Intent(getApplicationContext(),
										WebViewActivity.class);
									intent.putExtra("url",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy_site_url));
									intent.putExtra("title",
										SettingListActivity.this.getString(R.string
											.info_privacy_policy));
									startActivity(intent);
								}
							});
					} else {
						// 端末で許可済み
						getLocation();
					}
				}
			} else {
				// Android 6 to 9 have no separate background permission, so either foreground
				// grant is enough.
				if(isFine || isCoarse) {
					// 端末で許可済み
					getLocation();
				} else {
					// 位置情報の許可が必要
					requestPermissions(new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
					},
						MY_PERMISSIONS_REQUEST_LOCATION);
				}
			}
		} else {
			// 位置情報が取得可能
			getLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {
		switch(requestCode) {
			case MY_PERMISSIONS_REQUEST_LOCATION:
				// キャンセルされた場合は empty.
				if(permissions.length <= 0) {
					break;
				}

				// 許可が得られたか
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// Results are looked up by permission name, because the arrays hold only what
					// was requested, in request order. An index of -1 means that permission was
					// not part of this request.
					List<String> permissionList = Arrays.asList(permissions);
					int fineIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_FINE_LOCATION);
					int coarseIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_COARSE_LOCATION);
					int backgroundIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_BACKGROUND_LOCATION);

					boolean fineRequest = (fineIndex >= 0);
					boolean coarseRequest = (coarseIndex >= 0);
					boolean backgroundRequest = (backgroundIndex >= 0);
					boolean isFine = fineRequest && grantResults[fineIndex] ==
						PackageManager.PERMISSION_GRANTED;
					boolean isCoarse = coarseRequest && grantResults[coarseIndex] ==
						PackageManager.PERMISSION_GRANTED;
					boolean isBackground = backgroundRequest && grantResults[backgroundIndex] ==
						PackageManager.PERMISSION_GRANTED;

					// A request that held neither foreground permission was the background step,
					// and a grant goes on to getLocation. If foreground was granted, the method
					// re-enters getLocationWithRequestPermitIfNeed, which now finds background
					// missing and shows its dialog.
					if(!fineRequest && !coarseRequest) {
						// バックグラウンドの許可
						if(backgroundRequest) {
							if(isBackground) {
								// 許可された
								getLocation();
							} else {
								// ダイアログを閉じる
								if(pDialog != null) {
									pDialog.dismiss();
									pDialog = null;
								}

								// エラーダイアログを表示して終了
								failToGetLocationPermissionError();
							}
						}
					} else if(!isFine && !isCoarse) {
						// ダイアログを閉じる
						if(pDialog != null) {
							pDialog.dismiss();
							pDialog = null;
						}

						failToGetLocationPermissionError();
					} else {
						// フォアグランドの許可が得られたら次の権限を確認
						getLocationWithRequestPermitIfNeed();
					}
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					List<String> permissionList = Arrays.asList(permissions);
					int fineIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_FINE_LOCATION);
					int coarseIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_COARSE_LOCATION);
					int backgroundIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					boolean isFine = fineIndex >= 0 && grantResults[fineIndex] ==
						PackageManager.PERMISSION_GRANTED;
					boolean isCoarse = coarseIndex >= 0 && grantResults[coarseIndex] ==
						PackageManager.PERMISSION_GRANTED;
					boolean isBackground = backgroundIndex >= 0 &&
						grantResults[backgroundIndex] == PackageManager.PERMISSION_GRANTED;

					// Android 10 asked for all three together, so the save continues only with a
					// foreground grant plus the background grant.
					if((!isFine && !isCoarse) || !isBackground) {
						// ダイアログを閉じる
						if(pDialog != null) {
							pDialog.dismiss();
							pDialog = null;
						}

						// エラーダイアログを表示して終了
						failToGetLocationPermissionError();
					} else {
						// 許可が得られたら位置情報を取得
						getLocation();
					}
				} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					List<String> permissionList = Arrays.asList(permissions);
					int fineIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_FINE_LOCATION);
					int coarseIndex = permissionList.indexOf(
						Manifest.permission.ACCESS_COARSE_LOCATION);
					boolean isFine = fineIndex >= 0 && grantResults[fineIndex] ==
						PackageManager.PERMISSION_GRANTED;
					boolean isCoarse = coarseIndex >= 0 && grantResults[coarseIndex] ==
						PackageManager.PERMISSION_GRANTED;

					// Android 6 to 9: either fine or coarse is enough to continue.
					if(!isFine && !isCoarse) {
						// ダイアログを閉じる
						if(pDialog != null) {
							pDialog.dismiss();
							pDialog = null;
						}

						// エラーダイアログを表示して終了
						failToGetLocationPermissionError();
					} else {
						// フォアグランドの許可が得られたら位置情報を取得
						getLocation();
					}
				}

				break;

			default:
				break;
		}
	}

	/**
	 * GPS・ネットワークからの位置情報取得
	 */
	private void getLocation() {
		// These start as true so that, before Android 6, where runtime checks do not exist, the
		// checks are skipped and updates start at once.
		boolean isFine = true;
		boolean isCoarse = true;
		boolean isBackground = true;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
			isCoarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android 10以上
				isBackground = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					== PackageManager.PERMISSION_GRANTED;

				// If permission is missing here, control goes back to the request flow and
				// returns; that flow calls this method again after a grant.
				if((!isFine && !isCoarse) || !isBackground) {
					getLocationWithRequestPermitIfNeed();
					return;
				}
			} else {
				// フォアグランドの許可チェック
				if(!isFine && !isCoarse) {
					getLocationWithRequestPermitIfNeed();
					return;
				}
			}
		}

		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if(manager != null) {
			// gpsが有効になっているかどうかチェックを行い、結果に応じた処理を行う
			boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetWorkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// GPS/ネットワーク=0ff
			if(!isGpsEnabled && !isNetWorkEnabled) {
				// Both providers are off, so no fix can arrive and the save ends here with an
				// error.
				pDialog.dismiss();
				pDialog = null;

				showErrDialog(R.string.settingposition_error_disable_locationsetting);
			} else {
				if(isGpsEnabled) {
					//LocationListenを登録する
					//GPSを利用して位置情報の更新を受け取る
					//timeの単位は[msec] distanceの単位は[m]
					gpsLocationListener = new LocationListener() {

						public void onProviderDisabled(String provider) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onLocationChanged(Location location) {
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
							// Degrees become micro-degrees by multiplying by 10^6 and truncating
							// toward zero; for example, 12.3456789 becomes 12345678.
							int lat = (int) (latitude * Math.pow(10, 6));
							int lon = (int) (longitude * Math.pow(10, 6));

							//キャンセルしないと複数回走る
							cancelGpsUpdate();

							// These fields are read by run() and saveSetting. The coordinates
							// themselves reach storage only when saveSetting commits.
							_present_latitude_e6 = lat;
							_present_longitude_e6 = lon;

							savePosition(lat, lon);
						}

						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
					};

					// Asks for updates at most every 2000 ms, with no minimum distance; the first
					// callback cancels both listeners.
					manager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 2000, 0, gpsLocationListener);
				}

				// Both providers may be registered at once. Whichever answers first cancels both
				// listeners and passes its fix to savePosition.
				if(isNetWorkEnabled) {
					networkLocationListener = new LocationListener() {

						public void onProviderDisabled(String provider) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onLocationChanged(Location location) {
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
							int lat = (int) (latitude * Math.pow(10, 6));
							int lon = (int) (longitude * Math.pow(10, 6));

							//キャンセルしないと複数回走る
							cancelGpsUpdate();

							_present_latitude_e6 = lat;
							_present_longitude_e6 = lon;

							savePosition(lat, lon);
						}

						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
					};

					manager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 2000, 0, networkLocationListener);
				}
			}
		}
	}

	/**
	 * エラー・ダイアログを出す
	 *
	 * @param resId
	 */
	private void showErrDialog(int resId) {
		// エラーメッセージ
		AlertDialog.Builder builder;
		// Shared ending of failed saves: it releases the orientation lock. Each caller dismisses
		// and nulls pDialog before calling it.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_error_title);
		builder.setMessage(resId);
		// The save has ended; the orientation lock made when it started is released.
		releaseOrientationLock();

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * 位置情報の取得許可なし
	 */
	private void failToGetLocationPermissionError() {
		// Ends a save refused at the permission step. Callers close the progress dialog first, and
		// the dialog can be closed only with OK.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_error_title);
		builder.setMessage(R.string.dialog_error_save_setting_location_permission);
		// The save has ended; the orientation lock made when it started is released.
		releaseOrientationLock();

		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		);

		builder.setCancelable(false);

		builder.create();
		builder.show();
	}

	/**
	 * Removes whichever listeners were created; a null listener means that provider was never
	 * registered. The fields are not cleared, so onDestroy removes them again.
	 */
	private void cancelGpsUpdate() {
		//キャンセルしないと複数回走る
		if(gpsLocationListener != null) {
			manager.removeUpdates(gpsLocationListener);
		}

		if(networkLocationListener != null) {
			manager.removeUpdates(networkLocationListener);
		}
	}

	/**
	 * データを保存する
	 *
	 * @return 全曜日が未選択で保存しなかった場合はtrue
	 */
	private boolean saveSetting() {
		// Runs on the handler's thread after the server accepted the settings. It needs
		// _areaAddress with both parts set, because it stores their concatenation as the area
		// name; for example, prefecture "P" and city "C" give "PC".
		boolean becauseAllDaysDeselected = false;
		String[] area = _areaAddress;

		Context ctx = getApplicationContext();

		// Present-location mode schedules the location job, and chosen-point mode cancels it, so
		// the job follows the mode being saved.
		switch(_addressPresentLocation) {
			case PRESENT_LOCATION:
				LocationJobService.scheduleJob(ctx);

				break;

			case NOT_PRESENT_LOCATION:
				LocationJobService.cancelJob(ctx);

				break;

			default:
		}

		SharedPreferences pref = SettingListActivity.this.getSharedPreferences(KEY_SETTING,
			MODE_PRIVATE);
		// All values go into one editor; nothing reaches storage unless commit runs below.
		SharedPreferences.Editor edtr = pref.edit();

		// 設定情報を保存
		edtr.putString(KEY_ADDRESS, _Address);
		edtr.putInt(KEY_RF_LIST_INDX, _Rainfall);

		boolean anyDaySelected = false;

		for(int i = 0; i < _Days.length; i++) {
			// anyDaySelected stays false only when all seven flags are false.
			anyDaySelected |= _Days[i];

			edtr.putBoolean(KEY_DAYSFLAG[i], _Days[i]);
		}

		becauseAllDaysDeselected = !anyDaySelected;

		edtr.putString(KEY_FROM, _From);
		edtr.putString(KEY_TO, _To);
		edtr.putInt(KEY_NOTICE, _Notice);

		edtr.putInt(KEY_MANNER, _MannerMode);

		edtr.putInt(KEY_ADDRESS_PRESENT_LOCATION, _addressPresentLocation);
		edtr.putInt(KEY_LATITUDE_E6, _latitude_e6);
		edtr.putInt(KEY_LONGITUDE_E6, _longitude_e6);

		edtr.putInt(KEY_ADDRESS_PRESENT_LATITUDE, _present_latitude_e6);
		edtr.putInt(KEY_ADDRESS_PRESENT_LONGITUDE, _present_longitude_e6);
		// A changed area code makes the weather cached for the old area invalid, so the
		// lowest-temperature value and the announced date return to their defaults in the same
		// commit.
		int src_ac = pref.getInt(KEY_ADDRESS_AREACODE, DEF_ADDRESS_AREACODE);
		int tar_ac = _areaCode;
		if(src_ac != tar_ac) {
			// 地域が変わったので天気の保存値をリセット
			edtr.putInt(KEY_TOMORROW_LOWEST_TEMP, DEF_TOMORROW_LOWEST_TEMP);

			edtr.putLong(KEY_DAY_WEATHER_ANNOUNCED_DATE, DEF_DAY_WEATHER_ANNOUNCED_DATE);
		}
		edtr.putInt(KEY_ADDRESS_AREACODE, _areaCode);
		edtr.putString(KEY_ADDRESS_AREANAME, area[PREFECTURE] + area[CITY]);
		edtr.putBoolean(KEY_SAVE_DONE, true);

		// 設定保存
		edtr.putBoolean(KEY_SAVE_DONE_DAY, true);
		edtr.putBoolean(KEY_SAVE_DONE_TAB, true);

		edtr.putString(KEY_PRESENT_LOCATION_ADDRESS_NAME, _presentAddressName);

		// The save is finished in either branch, so the progress dialog is closed and the save
		// button works again.
		pDialog.dismiss();
		pDialog = null;

		// With no day selected, the editor is dropped without commit, the day fields return to the
		// stored flags, and the warning is shown.
		if(becauseAllDaysDeselected) {
			// エラーメッセージ
			for(int i = 0; i < _Days.length; i++) {
				// 保存済みの値に戻します。
				_Days[i] = pref.getBoolean(KEY_DAYSFLAG[i], DEF_DAYSFLAG);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingListActivity.this);
			builder.setMessage(R.string.setting_days_alert_msg);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog aDialog = builder.create();
			aDialog.show();
		} else {
			// commit writes synchronously, so widgetUpdateProc, started right after this method
			// returns, reads the new values.
			edtr.commit();

			//アラートを出す
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingListActivity.this);
			builder.setMessage(R.string.setting_saved_message);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog aDialog = builder.create();
			aDialog.show();
		}

		return becauseAllDaysDeselected;
	}

	/**
	 * ATPのSetting用URLか判定する
	 *
	 * @param intent
	 * @return ATPのSetting用URLの場合はtrueを、それ以外の場合はfalseを返す
	 */
	public static boolean isMatchATPSettingUrl(Intent intent) {
		// Matches data URIs whose host is "atp" and whose path is "/setting", whatever the scheme;
		// the query carries the address parts that setAtpAddress reads.
		if(intent != null && intent.getData() != null) {
			Uri uri = intent.getData();

			if(uri.getHost().equals("atp") && uri.getPath().equals("/setting")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * ATPからIntentで送られてきた住所が通知地点として適切なものか判定し、適切な場合は通知地点として設定する
	 *
	 * @param uri
	 */
	private void setAtpAddress(Uri uri) {
		// Joins the pref, city, oaza and chiban query values in that order, treating a missing
		// value as empty; for example, only pref=X and city=Y give "XY".
		final String address =
			(uri.getQueryParameter("pref") != null ? uri.getQueryParameter("pref") : "")
				+ (uri.getQueryParameter("city") != null ? uri.getQueryParameter("city") : "")
				+ (uri.getQueryParameter("oaza") != null ? uri.getQueryParameter("oaza") : "")
				+ (uri.getQueryParameter("chiban") != null ? uri.getQueryParameter("chiban") : "");

		// None of the four parts was sent, so there is no address to offer.
		if(address.equals("")) {
			// 住所が送られてこなかった
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.atp_dialog_no_setting_address);
			builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setCancelable(false);
			builder.show();
		} else if(!_Address.equals(address)) {
			// いまの住所とATPから送られてきた住所が一緒の場合は出さない
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.atp_dialog_confirm);
			builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					AlertDialog.Builder cancelAlert = new AlertDialog.Builder(SettingListActivity.this);
					cancelAlert.setMessage(R.string.atp_dialog_cancel);
					cancelAlert.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					cancelAlert.show();
				}
			});
			builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Geocoding runs asynchronously. onPostExecute receives an error flag, a
					// message id for the error case and the point found.
					new AsyncGeoCoder(SettingListActivity.this) {

						@Override
						protected void onPostExecute(Boolean error, int toastId, GeoPoint point) {
							AlertDialog.Builder completedAlert = new AlertDialog.Builder(SettingListActivity.this);

							if(!error) {
								// Accepting switches the mode to the chosen point and updates only
								// the fields; the address is stored only when the user saves.
								_Address = address;
								_latitude_e6 = point.getLatitudeE6();
								_longitude_e6 = point.getLongitudeE6();
								_addressPresentLocation = NOT_PRESENT_LOCATION;
								setListAdapter(getSettingListAdapter());

								completedAlert.setMessage(R.string.atp_dialog_setting_complete);
								completedAlert.setCancelable(false);
							} else {
								completedAlert.setTitle(R.string.dialog_error_title);
								completedAlert.setMessage(toastId);
							}

							completedAlert.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							completedAlert.show();
						}
					}.execute(address);
				}
			}).show();
		}
	}

	/**
	 * Builds one cell per row, from 0 to COUNT_ITEMS - 1, turning each field into display text.
	 * The address row becomes a SettingPointCell that also receives the location mode; other rows
	 * become plain SettingCells.
	 */
	private ListAdapter getSettingListAdapter() {
		List<BaseCell> items = new ArrayList<BaseCell>();

		BaseCell CellObj;

		String label, value, firstChar;
		StringBuilder value_sb = null;
		boolean allday, weekday;
		int idx = 0;

		for(int i = 0; i < COUNT_ITEMS; i++) {
			label = null;
			value = null;

			switch(i) {
				case 0:
					label = getText(R.string.setting_address_title).toString();
					// substring(0, 1) requires a non-empty address.
					firstChar = _Address.substring(0, 1);

					// 先頭の郵便番号部分を除く
					if(firstChar.equals("〒")) {
						// An address starting with 〒 loses its first 10 characters, and the field
						// itself is rewritten, so the shown value can then differ from the stored
						// one.
						_Address = _Address.substring(10, _Address.length());
					}

					value = _Address;

					break;

				case RAIN_FALL:
					label = getText(R.string.setting_rainfall_title).toString();

					int[] rf_values = {
						R.string.setting_rainfall_lightrain,
						R.string.setting_rainfall_rain,
						R.string.setting_rainfall_rainfall,
						R.string.setting_rainfall_heavyrain,
						R.string.setting_rainfall_rainstorm
					};

					// _Rainfall must be 0 to 4, since it indexes the five label ids.
					idx = _Rainfall;

					value = this.getText(rf_values[idx]).toString();
					break;

				case FROM_TO:
					label = getText(R.string.setting_fromto_title).toString();
					value = getString(R.string.setting_fromto_format, _From, _To);

					break;

				case DAYS:
					// 曜日設定
					label = getText(R.string.setting_days_title).toString();
					value_sb = new StringBuilder();
					allday = true;
					weekday = true;

					int[] days_values = {
						R.string.setting_days_mon,
						R.string.setting_days_tue,
						R.string.setting_days_wed,
						R.string.setting_days_thu,
						R.string.setting_days_fri,
						R.string.setting_days_sat,
						R.string.setting_days_sun
					};

					// Walks Monday to Sunday, listing checked days. An unchecked day before
					// SATURDAY clears weekday; an unchecked Saturday or Sunday clears allday.
					for(int j = 0; j < _Days.length; j++) {
						if(_Days[j]) {
							value_sb.append(this.getText(days_values[j]).toString());

							value_sb.append(" ");
						} else {
							if(j < SATURDAY) {
								weekday = false;
							} else {
								allday = false;
							}
						}
					}

					// All seven checked gives the all-days label. Monday to Friday checked with
					// both weekend days off gives the weekday label. Anything else lists the days;
					// for example, Monday, Wednesday and Saturday give their three labels, each
					// followed by a space.
					if(allday && weekday) {
						value = this.getText(R.string.setting_days_allday).toString();
					} else if(weekday && !_Days[SATURDAY] && !_Days[SUNDAY]) {
						value = this.getText(R.string.setting_days_weekday).toString();
					} else {
						value = value_sb.toString();
					}

					break;

				case NOTICE:
					label = this.getText(R.string.setting_notice_title).toString();

					// A value outside the four NOTICE_* constants leaves value null for this row.
					switch(_Notice) {
						case NOTICE_STATUSBAR:
							value = getText(R.string.setting_notice_statusbar).toString();
							break;

						case NOTICE_NONE:
							value = getText(R.string.setting_notice_none).toString();
							break;

						case NOTICE_DIALOG:
							value = getText(R.string.setting_notice_dialog).toString();
							break;

						case NOTICE_FULLSCREEN:
							value = getText(R.string.setting_notice_fullscreen).toString();
							break;
					}

					break;

				case MANNER_MODE:
					label = this.getText(R.string.setting_manner_title).toString();

					switch(_MannerMode) {
						case PUSH_ON:
							value = this.getText(R.string.setting_manner_on).toString();
							break;

						case PUSH_OFF:
							value = this.getText(R.string.setting_manner_off).toString();
							break;
					}

					break;

				case TEST_NOTIFICATION:
					label = this.getText(R.string.setting_test_notifcation_title).toString();
					value = this.getText(R.string.setting_test_notifcation_value).toString();

					break;

				case INFORMATION:
					label = this.getText(R.string.setting_information_title).toString();
					value = this.getText(R.string.setting_information_value).toString();

					break;

				default:
			}

			// 地点
			if(label.equals(this.getText(R.string.setting_address_title).toString())) {
				CellObj = new SettingPointCell(act, label, value,
					_addressPresentLocation);
			} else {
				CellObj = new SettingCell(label, value);
			}

			items.add(CellObj);
		}

		return new ListAdapter(this, items);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.ListActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carries a new address and point from the position screen.
		if(resultCode == RESULT_OK) {
			String address = data.getStringExtra(EXTR_ADDRESS);
			int latitude = data.getIntExtra(EXTR_LATITUDE_E6, DEF_LATITUDE_E6);
			int longitude = data.getIntExtra(EXTR_LONGITUDE_E6, DEF_LONGITUDE_E6);
			int present = data.getIntExtra(EXTR_PRESENT_LOCATION, NOT_PRESENT_LOCATION);

			_Address = address;
			_latitude_e6 = latitude;
			_longitude_e6 = longitude;
		}

		// This runs for every result code, so returning from the position screen leaves the mode
		// at the chosen point and rebuilds the list.
		_addressPresentLocation = NOT_PRESENT_LOCATION;
		setListAdapter(getSettingListAdapter());

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * プッシュ通知のテスト
	 */
	private void doTestNotification() {
		// The none setting does nothing: no sound, no vibration and no notice.
		if(_Notice == NOTICE_NONE) {
			return;
		}

		// 画面を点灯させる
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		@SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager
			.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenLockManager");
		// Keeps the screen bright for 15 seconds (1000 × 15 ms); the lock times out by itself.
		wl.acquire(1000 * 15);

		// マナーモードをチェック
		AudioManager aman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentSoundMode = aman.getRingerMode();
		// The same resource is used by both playback branches below.
		uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.stable);

		// Normal ringer: the sound plays on the alarm stream without changing the ringer mode.
		if(currentSoundMode != AudioManager.RINGER_MODE_SILENT
			&& currentSoundMode != AudioManager.RINGER_MODE_VIBRATE) {
			// 通常モードはそのまま鳴らす
			if(!isPlayerPlaying) {
				// Set before preparing, so a second test tap during playback is skipped;
				// onCompletion clears it.
				isPlayerPlaying = true;
				boolean isPrepared = true;

				try {
					player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_ALARM);
					player.setDataSource(this, uri);
					player.prepare();
					player.setOnCompletionListener(this);
				} catch(Exception e) {
					isPlayerPlaying = false;
					// On failure the player is released and the flag cleared, so the next test can
					// try again.
					player.release();

					Log.e(TAG, "error at : " + getLocalClassName() + "#"
						+ Thread.currentThread().getStackTrace()[2].getMethodName()
						+ " --- " + e);

					isPrepared = false;
				}

				if(isPrepared) {
					player.start();
				}
			}
		} else {
			// Silent or vibrate ringer: sound plays only with manner mode PUSH_ON and, from
			// Android 6, notification policy access.
			NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Android 6.0以上は通知ポリシーを所持しているか
			if(_MannerMode == PUSH_ON && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| notificationManager.isNotificationPolicyAccessGranted())) {
				if(!isPlayerPlaying) {
					isPlayerPlaying = true;
					boolean isPrepared = true;

					try {
						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_ALARM);
						player.setDataSource(this, uri);
						player.prepare();
						player.setOnCompletionListener(this);
					} catch(Exception e) {
						isPlayerPlaying = false;
						player.release();

						Log.e(TAG, "error at : " + getLocalClassName() + "#"
							+ Thread.currentThread().getStackTrace()[2].getMethodName()
							+ " --- " + e);

						isPrepared = false;
					}

					if(isPrepared) {
						// 再生中だけ通常モードにする
						isMannermode = true;
						// The ringer is switched to normal only while this sound plays;
						// onCompletion restores currentMannerMode because isMannermode is set.
						currentMannerMode = currentSoundMode;
						aman.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						player.start();
					}
				}
			} else if(currentSoundMode != AudioManager.RINGER_MODE_SILENT) {
				// 振動
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate mode without permission to sound gives a one-second vibration; silent
				// mode gives nothing.
				vibrator.vibrate(1000);
			}
		}

		// The message time is the current time, formatted as "yyyy/MM/dd HH:mm" and followed by
		// the announcement suffix.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String date = sdf.format(cal.getTime());
		// 時刻＋" 発表"
		date = date + " 発表";

		String msgTitle = getString(R.string.setting_test_notifcation_message);
		// Line breaks are removed from the resource text so the title is a single line.
		msgTitle = msgTitle.replaceAll("\n", "");

		String msg = getString(R.string.push_msg_format, date, msgTitle);

		// Status-bar kind: posts a notification that opens the weather list, using the tablet or
		// phone activity.
		if(_Notice == NOTICE_STATUSBAR) {
			NotificationManager mNotificationManager = (NotificationManager)
				getSystemService(
					Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent;

			if(this.getResources().getBoolean(R.bool.is_tablet)) {
				// 通知の転送先Activityの指定
				Intent msgIntent = new Intent(getApplicationContext(),
					WeatherListTabletActivity.class);
				contentIntent = PendingIntent.getActivity(
					this, 0, msgIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				// 通知の転送先Activityの指定
				Intent msgIntent = new Intent(getApplicationContext(), WeatherListActivity.class);
				contentIntent = PendingIntent.getActivity(
					this, 0, msgIntent, PendingIntent.FLAG_IMMUTABLE);
			}

			Notification notification = null;
			// Android 8 and later require a channel, given here by Utility.CHANNEL_ID.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android 8.0以降の処理
				Notification.Builder builder = new Notification.Builder(
					getApplicationContext(), Utility.CHANNEL_ID);
				notification = builder
					.setContentTitle(msgTitle)
					.setContentText(getString(R.string.setting_test_notifcation_annouced_date_format, date))
					.setContentIntent(contentIntent)
					.build();
			} else {
				Notification.Builder builder
					= new Notification.Builder(getApplicationContext());
				notification = builder
					.setContentTitle(msgTitle)
					.setContentText(getString(R.string.setting_test_notifcation_annouced_date_format, date))
					.setContentIntent(contentIntent)
					.build();
			}

			notification.icon = R.drawable.statusbar_icon;
			notification.tickerText = msg;

			// All of the app's earlier notifications are cleared first, so only the test
			// notification remains.
			mNotificationManager.cancelAll();

			// Send the notification.
			// The app name string id is used as the notification id.
			mNotificationManager.notify(R.string.app_name, notification);
		} else if(_Notice == NOTICE_DIALOG){
			// 通知はダイアログ経由
			final Intent intent = new Intent(getApplicationContext(),
				NotificationActivity.class);
			// The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
			// added.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TEXT", msg);
			intent.putExtra("DEMO", true);

			startActivity(intent);
		} else if(_Notice == NOTICE_FULLSCREEN){
			// 通知は全画面ダイアログ経由
			final Intent intent = new Intent(getApplicationContext(),
				FullScreenNotificationActivity.class);
			// The full-screen notice receives the raw message text, line breaks included, with the
			// date as a separate extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TEXT",
				getString(R.string.setting_test_notifcation_message));
			intent.putExtra("DATE", date);
			intent.putExtra("DEMO", true);

			startActivity(intent);
		}
	}

	/**
	 * 音楽再生終了
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends a test sound: restores the ringer mode saved when playback forced it to normal,
		// clears both flags and releases the player that finished.
		AudioManager aman;
		aman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if(isMannermode) {
			// 音が終わったら戻す
			aman.setRingerMode(currentMannerMode);
		}

		isMannermode = false;
		isPlayerPlaying = false;

		/* 後片付け */
		mp.release();
	}

	/**
	 * 設定値から住所を算出する
	 * runメソッド
	 */
	@Override
	public void run() {
		// Runs on a worker thread started by the save button or by savePosition. It looks up the
		// address of the coordinates for the current mode into _areaAddress, then sends message 0
		// so that handleMessage continues on the handler's thread.
		switch(_addressPresentLocation) {
			case PRESENT_LOCATION:
				// Micro-degrees become degrees here; for example, 35500000 / 10^6 = 35.5.
				_areaAddress = Utility
					.latlonToAddress(_present_latitude_e6 / Math.pow(10, 6),
						_present_longitude_e6 / Math.pow(10, 6), getApplicationContext());

				break;

			case NOT_PRESENT_LOCATION:
				_areaAddress = Utility.latlonToAddress(_latitude_e6 / Math.pow(10, 6),
					_longitude_e6 / Math.pow(10, 6), getApplicationContext());

				break;

			// Any other mode leaves _areaAddress as it was, and the message is still sent.
			default:
		}

		handler.sendEmptyMessage(0);
	}

	/**
	 * 現在地を保存する
	 *
	 * @param lat
	 * @param lon
	 */
	private void savePosition(int lat, int lon) {
		SharedPreferences pref = SettingListActivity.this.getSharedPreferences(KEY_SETTING,
			MODE_PRIVATE);
		int latitude = pref.getInt(KEY_ADDRESS_PRESENT_LATITUDE, DEF_LATITUDE_E6);
		int longitude = pref.getInt(KEY_ADDRESS_PRESENT_LONGITUDE, DEF_LONGITUDE_E6);

		// The fix is kept in a field for the range check made on the main thread below.
		_GeoPoint = new GeoPoint(lat, lon);
		// 緯度、経度から住所を算出する
		final GeoCoder reverseGeoCoder = new GeoCoder(_GeoPoint, getApplicationContext());

		// Reverse geocoding runs off the calling thread. The Handler field is created when this
		// Runnable is built, on the calling thread, and the result is posted back to it.
		new Thread(new Runnable() {
			private final Handler handler = new Handler();

			public void run() {

				final boolean isSuccess = reverseGeoCoder.startReverseGeocoding();

				// 以下はMainThreadで処理
				handler.post(new Runnable() {

					public void run() {
						String address = "";
						int toastId = 0;
						boolean is_error = false;

						if(isSuccess) {
							address = reverseGeoCoder.getResultReverseGeoCoding();
							// An empty address is an error. A non-empty one must also lie within
							// latitude 20 to 48 and longitude 118 to 150 degrees, that is 20000000
							// to 48000000 and 118000000 to 150000000 in micro-degrees; for
							// example, latitude 50000000 is rejected.
							if(address.equals("")) {
								toastId = R.string.settingposition_error_save_setting;
								is_error = true;
							} else if(_GeoPoint.getLatitudeE6() < 20000000 || _GeoPoint
								.getLatitudeE6() > 48000000 || _GeoPoint.getLongitudeE6() <
								118000000 || _GeoPoint.getLongitudeE6() > 150000000) {

								// 緯度20-48、経度118-150の範囲外です
								toastId = R.string.settingposition_error_outof_weather10api;
								is_error = true;
							} else {
								// On success the name is stored at once, and run() starts on a new
								// thread to continue the save with this fix.
								_presentAddressName = address;
								toastId = R.string.settingposition_error_initialize;

								// 保存
								SharedPreferences pref = SettingListActivity.this
									.getSharedPreferences(KEY_SETTING, MODE_PRIVATE);
								SharedPreferences.Editor edtr = pref.edit();
								edtr.putString(KEY_PRESENT_LOCATION_ADDRESS_NAME,
									_presentAddressName);
								edtr.commit();

								new Thread((Runnable) act).start();
							}
						} else {
							toastId = R.string.settingposition_error_connection;
							is_error = true;
						}

						// Any error closes the progress dialog if it is still open and ends the
						// save through showErrDialog.
						if(is_error) {
							if(pDialog != null) {
								pDialog.dismiss();
								pDialog = null;
							}

							showErrDialog(toastId);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * BackKeyが押された時
	 *
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press goes to checkSaved, which either finishes or asks first; the event is
		// still passed on to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			final int action = event.getAction();
			final int keyCode = event.getKeyCode();

			switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if(action == KeyEvent.ACTION_DOWN) {
						// 設定が変わっているかチェック
						checkSaved();
					}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 設定が変更されていないかチェック
	 *
	 * @return
	 */
	public boolean checkSaved() {
		// Compares each editable setting with its stored value, using the same defaults as
		// onCreate. Coordinates and the present-location name are not part of the comparison.
		isSaved = true;
		SharedPreferences pref = SettingListActivity.this.getSharedPreferences(KEY_SETTING,
			MODE_PRIVATE);

		if(!(pref.getString(KEY_ADDRESS, DEF_ADD).equals(_Address))) {
			isSaved = false;
		}

		if(!(pref.getInt(KEY_RF_LIST_INDX, DEF_RF_LIST_INDX) == (_Rainfall))) {
			isSaved = false;
		}

		for(int i = 0; i < _Days.length; i++) {
			// The negation binds to the stored flag, so this tests whether the stored and current
			// flags differ; the first difference ends the loop.
			if(!(pref.getBoolean(KEY_DAYSFLAG[i], DEF_DAYSFLAG)) == (_Days[i])) {
				isSaved = false;
				break;
			}
		}

		if(!(pref.getString(KEY_FROM, DEF_FROM).equals(_From))) {
			isSaved = false;
		}

		if(!(pref.getString(KEY_TO, DEF_TO).equals(_To))) {
			isSaved = false;
		}

		if(!(pref.getInt(KEY_NOTICE, DEF_NOTICE) == (_Notice))) {
			isSaved = false;
		}

		if(!(pref.getInt(KEY_MANNER, DEF_MANNER) == (_MannerMode))) {
			isSaved = false;
		}

		if(!(pref.getInt(KEY_ADDRESS_PRESENT_LOCATION, NOT_PRESENT_LOCATION)
			== (_addressPresentLocation))) {
			isSaved = false;
		}

		// With unsaved changes the user chooses: OK leaves without saving and Cancel stays on the
		// screen. Both paths return true.
		if(!isSaved) {
			// 未保存の変更がある場合は確認ダイアログを表示する
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setMessage(R.string.setting_settings_break);
			dialog.setPositiveButton(R.string.button_ok, new DialogInterface
				.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}

			});

			dialog.setNegativeButton(R.string.button_cancel, new DialogInterface
				.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = dialog.create();
			alertDialog.show();

			return true;
		}

		finish();
		return true;
	}

	/**
	 * ウィジェットの天気表示を更新する
	 */
	public void widgetUpdateProc() {
		// 設定値から住所，天気を取得する
		XmlParser parser = null;
		List<Point> data_points;
		List<Telop> telops;
		int latitude_e6 = 0;
		int longitude_e6 = 0;
		String lat = "", lon = "";

		// Runs on a worker thread after saveSetting commits. It reads the mode and coordinates
		// from storage rather than from the fields, so the widget shows what was just saved.
		SharedPreferences pref = this.getSharedPreferences(
			KEY_SETTING, Context.MODE_PRIVATE);

		switch(pref.getInt(KEY_ADDRESS_PRESENT_LOCATION, NOT_PRESENT_LOCATION)) {
			case PRESENT_LOCATION:
				latitude_e6 = pref.getInt(KEY_ADDRESS_PRESENT_LATITUDE, DEF_LATITUDE_E6);
				longitude_e6 = pref.getInt(KEY_ADDRESS_PRESENT_LONGITUDE, DEF_LONGITUDE_E6);
				break;

			case NOT_PRESENT_LOCATION:
				latitude_e6 = pref.getInt(KEY_LATITUDE_E6, DEF_LATITUDE_E6);
				longitude_e6 = pref.getInt(KEY_LONGITUDE_E6, DEF_LONGITUDE_E6);
				break;

			default:
				break;
		}

		// Coordinates are passed in degrees, longitude first in POINT; for example, 130500000 and
		// 33500000 give POINT=130.5:33.5.
		lat = String.valueOf(latitude_e6 / Math.pow(10, 6));
		lon = String.valueOf(longitude_e6 / Math.pow(10, 6));

		StringBuffer buf = new StringBuffer();
		buf.append("http://weather-api.example/Weather10/GetWeather10.xml");
		buf.append("?");
		buf.append("USERID=YOUR_USER_ID");
		buf.append("&");
		buf.append("POINT=" + lon + ":" + lat);

		String url = buf.toString();

		// The request and parse run on the calling thread. Only the first point is used; an empty
		// point list throws, and the caller catches and logs that.
		parser = new XmlParser(url);

		// ＡＰＩ実行
		data_points = parser.parse().getPoints();

		Point point = data_points.get(0);
		telops = point.getTelopList();
		Date publishedDate = point.getAnnoucedDate();

		AppWidgetManager appWidgetManager = AppWidgetManager
			.getInstance(getApplicationContext());

		// ウィジェットのビュー
		RemoteViews views = new RemoteViews(this
			.getPackageName(), R.layout.wideget);

		// Six image slots in the widget, filled from the first six forecast entries.
		int[] wetherArray = {
			R.id.idWeather01, R.id.idWeather02, R.id.idWeather03,
			R.id.idWeather04, R.id.idWeather05, R.id.idWeather06
		};
		views.setTextViewText(R.id.idAnnoucedDateWidget, getText(R.string.widget_getting_data));

		for(int k = 0; k < 6; k++) {
			views.setImageViewResource(wetherArray[k], 0);
		}

		// Click時のイベントを設定する
		Intent WebIntent;

		if(this.getResources().getBoolean(R.bool.is_tablet)) {
			// 転送先Activityの指定
			WebIntent = new Intent(getApplicationContext(),
				WeatherListTabletActivity.class);
		} else {
			// 転送先Activityの指定
			WebIntent = new Intent(getApplicationContext(), WeatherListActivity.class);
		}

		// ウィジェットが押されたときのインテントをセットする
		PendingIntent mPendingIntent
			= PendingIntent.getActivity(getApplicationContext(), 2, WebIntent, PendingIntent
				.FLAG_IMMUTABLE);

		// Request code 2 keeps this PendingIntent separate from the code-0 one that the test
		// notification creates.
		views.setOnClickPendingIntent(R.id.idWidget, mPendingIntent);

		SharedPreferences pref0 = this.getSharedPreferences(
			KEY_SETTING, Context.MODE_PRIVATE);
		String address;

		// In present-location mode the label is the present-location text followed by the stored
		// place name in full-width parentheses, with a leading 〒 part removed in the same way as
		// in the list.
		switch(pref0.getInt(KEY_ADDRESS_PRESENT_LOCATION, NOT_PRESENT_LOCATION)) {
			case PRESENT_LOCATION:
				address = getString(R.string.setting_address_present_location);
				String name = pref0.getString(KEY_PRESENT_LOCATION_ADDRESS_NAME,
					DEF_PRESENT_LOCATION_ADDRESS_NAME);

				// 先頭の郵便番号部分を除く
				if(name.substring(0, 1).equals("〒")) {
					name = name.substring(10, name.length());
				}

				address += "（" + name + "）";
				break;

			case NOT_PRESENT_LOCATION:
				address = pref0.getString(KEY_ADDRESS, DEF_ADD);
				break;

			default:
				address = "";
				break;
		}

		views.setTextViewText(R.id.idAddressWidget, address);

		// The announcement time is shown as month/day hour:minute without padding, for example 3/7
		// 9:05.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d H:mm");
		views.setTextViewText(R.id.idAnnoucedDateWidget,
			getString(R.string.announced_date_format, sdf.format(publishedDate)));

		int counter = 0;
		for(Telop telopData : telops) {
			if(counter >= 6) {
				break;
			}

			// Weather codes 0 to 10 index weatherImages; code 10 maps to 0, which leaves the slot
			// without an image.
			int weatherNumber = telopData.getWether();

			int img = 0;

			int[] weatherImages = {
				R.drawable.sun,
				R.drawable.cloud,
				R.drawable.drizzle,
				R.drawable.lightrain,
				R.drawable.rain,
				R.drawable.rainfall,
				R.drawable.heavyrain,
				R.drawable.rainstorm,
				R.drawable.snow,
				R.drawable.heavysnow,
				0
			};

			img = weatherImages[weatherNumber];

			// Code 0 published between 18:00 and 4:59 shows the night image instead; for example,
			// a 19:00 announcement does.
			if((publishedDate.getHours() >= 18 || publishedDate.getHours() < 5)
				&& weatherNumber == 0) {
				img = R.drawable.night;
			}

			views.setImageViewResource(wetherArray[counter], img);

			counter++;
		}

		// ウィジェットの表示更新
		appWidgetManager.updateAppWidget(new ComponentName(getApplicationContext(),
			AmefuruWidgetProvider.class), views);

		// 前回ウィジェット更新時間の保存
		Date today = new Date();
		// Time of this refresh, stored under KEY_CHECKTIME_LONG in milliseconds since the epoch.
		long now = today.getTime();
		SharedPreferences.Editor edtr = pref.edit();
		edtr.putLong(KEY_CHECKTIME_LONG, now);
		edtr.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On a first-setting launch from Android 6 with no location permission, the isFirstRequest
		// flag is set to false. It lives in the separate "setting" file, not the SETTING file used
		// elsewhere.
		if(isFirstSetting
			&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			boolean isFine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
			boolean isCoarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;

			if(!isFine && !isCoarse) {
				SharedPreferences pref = this.getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor edtr = pref.edit();

				if(pref.getBoolean("isFirstRequest", true)) {
					edtr.putBoolean("isFirstRequest", false).commit();
				}
			}
		}

		// Checked on every resume, because policy access can be withdrawn in system settings while
		// the screen is away.
		checkPermissionForMannerModeSound();
	}

	/**
	 * Releases the orientation lock made when saving started, back to the screen's own setting
	 * from onCreate: portrait on a phone, the user's choice on a tablet.
	 */
	private void releaseOrientationLock() {
		setRequestedOrientation(getResources().getBoolean(R.bool.is_tablet)
			? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		// A save still waiting for a location fix stops listening when the screen goes away.
		cancelGpsUpdate();
		super.onDestroy();
	}

	/**
	 * DNDのパーミッションがなくなっていないかチェック。
	 * もしなくなっていたらUIもオフに。
	 */
	private void checkPermissionForMannerModeSound() {
		// Turns manner-mode sound off in memory when policy access is missing, without storing the
		// change; checkSaved then reports a difference from storage until the user saves.
		if(_MannerMode == PUSH_ON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			if(!notificationManager.isNotificationPolicyAccessGranted()) {
				_MannerMode = PUSH_OFF;

				android.widget.ListAdapter lAdapter;
				lAdapter = this.getListAdapter();

				List<BaseCell> items;
				items = new ArrayList<BaseCell>();

				// Builds a new adapter from the existing cells, replacing only the manner-mode row
				// instead of rebuilding the whole list.
				for(int i = 0; i < lAdapter.getCount(); i++) {
					// Only the MANNER_MODE row is replaced; every other row is reused unchanged.
					if(i == MANNER_MODE) {
						items.add(new SettingCell((String) getText(R.string.setting_manner_title),
							(String) getText(R.string.setting_manner_off)));
					} else {
						items.add((BaseCell) lAdapter.getItem(i));
					}
				}

				setListAdapter(new ListAdapter(this, items));
			}
		}
	}

	/**
	 * Sets the shared static mode, which every instance reads, including the next save and
	 * getSettingListAdapter.
	 */
	public static void setPresentLocation(int presentLocation){
		_addressPresentLocation = presentLocation;
	}
}

/*
 * Shows a rain forecast for the stored or current location: ten-minute rows followed by hourly
 * rows, with a comment text, a blinking Sonae button and links to other screens. Each load follows
 * one path: initialProc (reached directly or through onVersionUpdateProc) shows a progress dialog
 * and starts a thread on run(); run() calls getWeatherInfo to download and parse the XML and build
 * cellsList, then messages handler, which on the main thread sets the list adapter or shows an
 * error dialog. The fields weatherListInfo, cellsList, announcedDate and hasErrorAtGetWeatherInfo
 * are written on the worker thread and read on the main thread after that message. Flags in the
 * "SETTING" preferences decide whether a load, a settings screen or a one-time dialog is needed.
 */
package jp.co.telvonia.amefuru.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * 10分間天気予報を表示する
 * 
 */
public class WeatherListActivity extends Activity implements Runnable {

	/**
	 * Log tag used by the error logging in getWeatherInfo, setSonaeIcon and shouldAnimation.
	 */
	private static final String TAG = "amefuru";

	// 天気情報を取得するURL
	private static final String WEATHER10_URL = "https://weather-api.example/combo?USERID=YOUR_USER_ID&POINT=";

	// 横方向のフリックを検知する閾値
	private final float TRANSITION_VELOCITY = 100.0f;
	/**
	 * onFling needs the horizontal distance to pass TRANSITION_DISTANCE and the horizontal speed
	 * to pass TRANSITION_VELOCITY, with both compared as absolute values.
	 */
	private final float TRANSITION_DISTANCE = 100.0f;

	// 画面遷移・スレッド起動用
	Runnable act = this;
	// プログレスダイアログ
	private ProgressDialog progressDialog = null;

	// メニュー項目のID
	private static final int ITEM_UPDATE = 0;
	private static final int ITEM_SETTING = 1;
	private static final int ITEM_INFORMATION = 2;

	/**
	 * A RelativeLayout that is given a click listener and used as a button to open the daily
	 * forecast.
	 */
	private RelativeLayout dayWeatherButton;
	private ImageButton sonaeButton;
	private ImageButton specialButton;
	private ImageButton settingButton;
	private ImageButton tweetButton;

	// Cellのリスト
	private List<List<BaseCell>> cellsList;

	/**
	 * Result of the last successful parse, assigned on the worker thread; it stays null until the
	 * first parse returns, so readers on the main thread check it for null first.
	 */
	private WeatherListInfo weatherListInfo;

	// リクエスト権限ID
	private final int MY_PERMISSIONS_REQUEST_LOCATION = 1000;

	// 初回起動時かどうか
	boolean isFirstSetting = false;

	// ジェスチャー検出
	private GestureDetector gesDetect;

	// 降水量の閾値
	private final int THRESHOLD = 30;
	// 住所
	private String address;
	// 発表日時
	private String announcedDate = null;

	// スワイプ更新
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set by run() before the handler message is sent, so the handler reads the outcome of that
	 * same load.
	 */
	private boolean hasErrorAtGetWeatherInfo = false;

	private AdView adView;
	/**
	 * Chosen once in onCreate and reused when onConfigurationChanged rebuilds the ad view.
	 */
	private AdSize adSize;
	// ファイヤーベース 解析
	protected FirebaseAnalytics mFirebaseAnalytics;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// タブレットの場合はユーザー設定の向き、それ以外はポートレートで固定する
		if (getResources().getBoolean(R.bool.is_tablet)) {
			// Tablets follow the user's orientation setting; the is_tablet resource decides this
			// here and again for the ad size.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Orientation is requested before super.onCreate so the activity is created in the fixed
		// orientation.
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weatherlist);

		// 解析チャンネルインスタンス取得
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 広告のロード
		adView = new AdView(this);
		// The ad unit ID depends on whether a given package is installed, as checked by
		// isAppInstalled.
		if (isAppInstalled(this, "com.anytagpad.anytagpadapp"))
			adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
		else
			adView.setAdUnitId(getString(R.string.ad_unit_id));

		((LinearLayout) (findViewById(R.id.weatherlistLayout))).addView(adView, 0); // レイアウトの追加
		// Tablets get the smart banner and phones the standard banner; onConfigurationChanged
		// reuses this size.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			adSize = AdSize.SMART_BANNER;
		} else {
			adSize = AdSize.BANNER;
		}
		adView.setAdSize(adSize);

		AdRequest adRequest = new AdRequest.Builder().build();
		// The load request is sent before the listener is attached, so only failures reported
		// after the next line reach the retry.
		adView.loadAd(adRequest);

		// 読み込み失敗時のリスナ
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// 広告読み込み失敗時に再読み込み
				AdRequest adRequestretry = new AdRequest.Builder().build();
				// Each failed load immediately sends a fresh request to the same view.
				adView.loadAd(adRequestretry);
			}
		});

		// 保存完了フラグをリセット
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// onStart reloads when SAVE_DONE is true, so clearing it here stops the first onStart from
		// starting a second load on top of the one started below.
		edit.putBoolean("SAVE_DONE", false);
		edit.commit();

		// InitialProcの起動
		Boolean version2Update = true;
		// When VERSION_2_UPDATE is true, onVersionUpdateProc first resolves the area from the
		// stored coordinates and then calls initialProc itself, so each branch starts exactly one
		// load.
		version2Update = pref.getBoolean("VERSION_2_UPDATE", SettingListActivity.DEF_VERSION_2_UPDATE);
		if (version2Update) {
			// バージョンアップ処理（住所を変更するため）
			onVersionUpdateProc();
		} else {
			initialProc();
		}

		// 初回ログインかのチェックを行う
		boolean isFrstBoot = false;
		// A missing key counts as first boot.
		isFrstBoot = pref.getBoolean("IS_FRSTBOOT", true);

		if (isFrstBoot) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.first_info);
			alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//起動フラグのオフ
					SharedPreferences pref = getSharedPreferences(
							"SETTING", MODE_PRIVATE);	
					SharedPreferences.Editor edit = pref.edit();
					// Clears the isFirstSetting flag that onNewIntent reads, so opening settings
					// from this dialog stops onNewIntent from opening it a second time.
					edit.putBoolean("isFirstSetting", false);
					edit.commit();

					//設定画面に遷移
					Intent intent = new Intent(WeatherListActivity.this, SettingListActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});

			// Without a cancelable dialog, only the OK button can dismiss it, and that button
			// always opens settings.
			alertDialog.setCancelable(false);
			alertDialog.create();
			alertDialog.show();

			// The first-boot flag is cleared right after the dialog is shown, so the dialog
			// appears once even if the app closes before OK is tapped.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("IS_FRSTBOOT", false);
			editor.commit();

		} else {
			// MMS確認
			if (getIntent().getBooleanExtra("NEED_TO_CONFIRM_MMS",
					false)) {
				// 設定画面に遷移
				Intent intent = new Intent(getApplication(),
						SettingListActivity.class);
				// Only when it is not the first boot does a launch intent carrying
				// NEED_TO_CONFIRM_MMS open the settings screen.
				startActivity(intent);
			}
		}

		// スワイプ更新
		mSwipeRefreshLayout = findViewById(R.id.refresh);
		//Listener登録
		mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

		// Sonaeボタン
		sonaeButton = (ImageButton) findViewById(R.id.weatherListSonaeButton);
		// Like the other buttons, it logs a SELECT_CONTENT event to analytics before navigating.
		sonaeButton.setOnClickListener(new Button.OnClickListener() { // 押下時のリスナ
			@Override
			public void onClick(View v) {
				//ファイヤーベースに画面クリックデータ送信
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sonae");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				sonaeButton.setPressed(true);
				Intent intent = new Intent(WeatherListActivity.this, SonaeActivity.class);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SonaeActivity forward and does
				// not stack a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	//既存のActivityがあれば前面に移動する
				startActivity(intent);
				// Uses the same slide-in-left animation as a right swipe, since both lead to the
				// Sonae screen.
				overridePendingTransition(R.animator.slide_in_left, R.animator.none);
			}
		});
		// 設定ボタン
		settingButton = (ImageButton) findViewById(R.id.weatherListSettingButton);
		settingButton
				.setOnClickListener(new Button.OnClickListener() { // 押下時のリスナ
					@Override
					public void onClick(View v) {
						//ファイヤーベースに画面クリックデータ送信
						Bundle params = new Bundle();
						params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
						params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
						params.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

						settingButton.setPressed(true);
						// act is this activity, so the cast gives the Context for the intent.
						Intent intent = new Intent((Context) act,
								SettingListActivity.class);
						startActivity(intent);
					}
				});
		// ツイートボタン
		tweetButton = (ImageButton) findViewById(R.id.weatherListTweetButton);
		tweetButton.setOnClickListener(new Button.OnClickListener() { // 押下時のリスナ
			@Override
			public void onClick(View v) {
				//ファイヤーベースに画面クリックデータ送信
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "tweet");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				tweetButton.setPressed(true);
				// Opens the share page with the saved message; see tweetProc.
				tweetProc();
			}
		});

		// 全国天気ボタン
		specialButton = (ImageButton) findViewById(R.id.weatherListSpecialButton);
		specialButton.setOnClickListener(new Button.OnClickListener() { // 押下時のリスナ
			@Override
			public void onClick(View v) {
				//ファイヤーベースに画面クリックデータ送信
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "nationwide");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				specialButton.setPressed(true);
				Intent intent = new Intent((Context) act, NationwideWeatherActivity.class);
				startActivity(intent);
			}
		});

		// 天気種類変更ボタン
		dayWeatherButton = (RelativeLayout) findViewById(R.id.weatherListChangeKindButton);
		// Leads to the same screen, with the same flag and animation, as a left swipe in
		// onSwipeLeft.
		dayWeatherButton.setOnClickListener(new Button.OnClickListener() { // 押下時のリスナ
			@Override
			public void onClick(View v) {
				//ファイヤーベースに画面クリックデータ送信
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "gotoDayWeather");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

				dayWeatherButton.setPressed(true);
				Intent intent = new Intent((Context) act,
						WeatherDayListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	//既存のActivityがあれば前面に移動する
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.none);
			}
		});

		// Shared by the list's touch listener, set in handler, and by onTouchEvent, so flings on
		// the list and outside it are detected the same way.
		gesDetect = new GestureDetector(this, onGestureListener);

		// Registers the scroll listener now, but it does nothing until weatherListInfo and its
		// extra info exist.
		initList();

		//現在地の場合はJOBスケジューラをキック
		pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		// Only in current-location mode is the location job scheduled.
		if( pref.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION) == SettingListActivity.PRESENT_LOCATION ){
			LocationJobService.scheduleJob(this);
		}

		// 通知チャンネル設定
		Utility.createNotificationChannel(this);
	}

	/**
	 * リストの初期化
	 */
	private void initList() {
		// リストを取得
		ListView l_list = (ListView) findViewById(R.id.list);
		// The header image and the advice text switch as the list scrolls from the ten-minute rows
		// into the hourly rows.
		final ImageView header = (ImageView) findViewById(R.id.weatherListKindHeader);

		l_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scroll events can fire before the first load finishes, and this guard skips them
				// until data exists.
				if (weatherListInfo == null
						|| weatherListInfo.getExtraInfo() == null) {
					return;
				}
				// The first visible row picks header and comment in bands of six: row 3 gives the
				// ten-minute header and comment1, row 8 gives the hourly header and comment7, row
				// 14 comment13, and row 20 or later comment19.
				if (firstVisibleItem < 6) {
					header.setImageResource(R.drawable.min10_center);
					setComment(weatherListInfo.getExtraInfo().getComment1());

				} else {
					header.setImageResource(R.drawable.title_1hour);
					if (firstVisibleItem < 12) {
						setComment(weatherListInfo.getExtraInfo()
								.getComment7());
					} else if (firstVisibleItem < 18) {
						setComment(weatherListInfo.getExtraInfo().getComment13());

					} else {
						setComment(weatherListInfo.getExtraInfo().getComment19());
					}

				}
			}
		});

	}

	/*
	 * 画面が表示された時
	 */
	@Override
	protected void onStart() {
		// Clears every notification this app has posted each time the screen becomes visible.
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancelAll();

		//画面遷移ログ出力
		mFirebaseAnalytics.setCurrentScreen(this, "10分天気予報画面", null);

		AdRequest adRequest = new AdRequest.Builder().build();

		SharedPreferences pref = getSharedPreferences(
				"SETTING", MODE_PRIVATE);

		// Fallback address used when none has been saved.
		address = pref.getString("ADDRESS",
				"見本県試験市例町１丁目２−３");

		TextView l_text = (TextView) findViewById(R.id.weatherListPointText);

		//現在地を選択しているか
		if( pref.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION) == SettingListActivity.PRESENT_LOCATION ){
			//現在地の住所名を表示
			String strTitle = (String) getText(R.string.setting_address_present_location);	//現在地
			String presentAddress = pref.getString("PRESENT_LOCATION_ADDRESS_NAME", "見本県試験市例町１丁目２-３" );
			// An address that starts with "〒" loses its first ten characters, for example a
			// leading "〒123-4567 " of ten characters.
			if ( presentAddress.substring(0, 1).equals("〒") ){
				presentAddress = presentAddress.substring(10);
			}
			// Current-location mode shows the location label followed by the resolved address name
			// in full-width brackets.
			l_text.setText(strTitle + "（" + presentAddress + "）");
		}else if( pref.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION) == SettingListActivity.NOT_PRESENT_LOCATION ){
			//〒を取り除く
			if ( address.substring(0, 1).equals("〒") ){
				address = address.substring(10);
			}
			//住所のセット
			l_text.setText(address);
		}

		//住所の変更を行ったかどうかの確認
		boolean isSave = pref.getBoolean("SAVE_DONE", false);
		// SAVE_DONE true means the address changed while away, so the forecast is reloaded and the
		// flag cleared so the reload runs once.
		if (isSave) {
			initialProc();
			SharedPreferences.Editor editSave = pref.edit();
			editSave.putBoolean("SAVE_DONE", false);
			editSave.commit();
		}

		// The base onStart is called after the screen state is refreshed.
		super.onStart();
	}

	/**
	 * Tweetボタン押下時の処理
	 */
	private void tweetProc() {
		// 投稿文章の取得
		SharedPreferences pref = getSharedPreferences(
				"SETTING", MODE_PRIVATE);
		String msg = pref.getString("tweet_msg", getString(R.string.tweet_init_msg));
		// Uri.encode percent-encodes the saved message so that spaces and non-ASCII text survive
		// as the text query parameter.
		String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(msg);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
		startActivity(intent);
	}

	public void setCellsList(WeatherListInfo weatherListInfo) {

		// Builds one list of rows per point; handler shows only the first point's list.
		for (Point pointInfo : weatherListInfo.getPoints()) { // 位置情報の数だけループ

			/* 10分天気のリストを作成 */
			List<BaseCell> cells = new ArrayList<BaseCell>();

			//発表日時のセット
			Date date = pointInfo.getAnnoucedDate();
			// タイトル用日時フォーマット準備
			SimpleDateFormat dtTitleFormat = new SimpleDateFormat("M'月'd'日' H'時'mm'分'");
			// タイトル用日時セット
			announcedDate = dtTitleFormat.format(date);


			// 取れたデータ分だけ10分刻みでループ
			int index = 0;
			// The time of the first ten-minute row is derived from the announcement time, which is
			// also written to announcedDate; because that field is set on every pass, the last
			// point's time remains.
			long baseTime = date.getTime();
			for (Telop telop : pointInfo.getTelopList()) {
				// Pre-incrementing puts the first row ten minutes (600000 ms) after the
				// announcement: an announcement at 12:00 gives rows at 12:10, 12:20 and so on.
				WeatherCell cell = generateWeatherCell(new Date(baseTime + 600000 * ++index), telop, false);
				cells.add(cell);
			}

			/* 1時間天気 */
			// 3番目の要素から取得
			ExtraInfo extraInfo = weatherListInfo.getExtraInfo();

			// The hourly rows start at index 2, so the first two entries of the lists are never
			// shown. The datetime list is read with the same index as the weather list, so it must
			// be at least as long.
			for (int i = 2; i < extraInfo.getTenkiList().size(); i++) {
				// Hourly rows take their time from the datetime list and not from the announcement
				// time.
				WeatherCell cell = generateWeatherCell(extraInfo.getDatetimeList().get(i), extraInfo.getTenkiList().get(i), true);
				cells.add(cell);
			}

			/* 地点の数だけ格納 */
			this.cellsList.add(cells);

		}

	}

	/**
	 * 天気のCellに対するユーティリティ
	 * 
	 * @param datetime
	 * @param targetTelop
	 * @param is1hour
	 * @return
	 */
	private WeatherCell generateWeatherCell(Date datetime, Telop targetTelop, boolean is1hour) {
		// A new formatter is created on every call, so no formatter is shared between threads.
		final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Resources r = getResources();
		final Drawable icon;
		// 日時をセット
		String timeText = timeFormat.format(datetime);

		//降水量を取得
		String rainfall = targetTelop.getRainFall();

		// 天気文字列を取得
		String weatherStr = getStringByWeatherType(targetTelop.getWether());
		// 天気アイコンを取得
		icon = getIconByWeatherType(r, datetime, targetTelop.getWether());
		return new WeatherCell(this, timeText, icon, weatherStr, rainfall, is1hour);
	}

	/**
	 * アイコンの取得
	 * @return
	 */
	private Drawable getIconByWeatherType(Resources r, Date datetime, int weather){

		//天気
		final int[] icons = { R.drawable.sun, R.drawable.cloud, R.drawable.drizzle, R.drawable.lightrain, R.drawable.rain,
				R.drawable.rainfall, R.drawable.heavyrain, R.drawable.rainstorm, R.drawable.snow, R.drawable.heavysnow,
				10};

		// Code 10 gets no icon and returns before the array is indexed.
		if ( 10 == weather) {
			return null;

		}else if ( weather == 0
				&& ( 18 <= datetime.getHours() || 5 > datetime.getHours() )) {
			// Code 0 between 18:00 and 04:59 uses the night icon: 19:00 and 04:00 show night,
			// while 05:00 shows the code 0 icon. getHours uses the default time zone.
			return r.getDrawable(R.drawable.night);

		}else{
			// Codes 0 to 9 index their drawables directly; a code outside the array throws, and
			// getWeatherInfo catches that as a load error.
			return r.getDrawable(icons[weather]);

		}
	}

	/**
	 * テロップ名の取得
	 * @param weather
	 * @return
	 */
	private String getStringByWeatherType(int weather){
		// Indexed by weather code, with entry 10 giving the missing-value string to match the null
		// icon for code 10.
		final int[] telopName = {
				R.string.sun, R.string.cloud,
				R.string.drizzle, R.string.lightrain,
				R.string.rain, R.string.rainfall,
				R.string.heavyrain, R.string.rainstorm,
				R.string.snow, R.string.heavysnow,
				R.string.missing_val
				};

		// A code past index 10 throws ArrayIndexOutOfBoundsException inside setCellsList, which
		// getWeatherInfo reports as an error.
		return getString(telopName[weather]);

	}

	/**
	 * Weather情報の取得
	 * 
	 * @return エラーがあった場合true
	 */
	@SuppressWarnings("deprecation")
	private boolean getWeatherInfo()
	{
		// Starts as "error" and becomes false only after parsing, row building and posting to the
		// UI all complete.
		boolean ret = true;
		XmlParser xmlParser;

		try {

			// A fresh list on each load keeps rows from an earlier load from being added to this
			// one.
			this.cellsList = new ArrayList<List<BaseCell>>();

			// 緯度経度取得
			SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);

			int latitude_E6;
			int longitude_E6;

			//現在地がどうかで分岐
			if( pref.getInt("ADDRESS_PRESENT_LOCATION",SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION) == SettingListActivity.PRESENT_LOCATION ){
				//現在地用から取得
				latitude_E6 = pref.getInt("ADDRESS_PRESENT_LATITUDE", SettingListActivity.DEF_LATITUDE_E6);
				// Current-location mode uses the coordinates stored by the location job;
				// registered-address mode uses the saved address; any other mode value falls back
				// to the defaults.
				longitude_E6 = pref.getInt("ADDRESS_PRESENT_LONGITUDE", SettingListActivity.DEF_LONGITUDE_E6);

			}else if( pref.getInt("ADDRESS_PRESENT_LOCATION",SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION) == SettingListActivity.NOT_PRESENT_LOCATION ){
				//登録住所から取得
				latitude_E6 = pref.getInt("LATITUDE_E6", SettingListActivity.DEF_LATITUDE_E6);
				longitude_E6 = pref.getInt("LONGITUDE_E6", SettingListActivity.DEF_LONGITUDE_E6);
			}else{
				//該当なければ初期値で設定
				latitude_E6 = SettingListActivity.DEF_LATITUDE_E6;
				longitude_E6 = SettingListActivity.DEF_LONGITUDE_E6;
			}

			// Coordinates are stored as integers in millionths of a degree: 35681236 becomes
			// "35.681236".
			String latitude = String.valueOf(((double) latitude_E6) / 1E6);
			String longitude = String.valueOf(((double) longitude_E6) / 1E6);
			// The point parameter is longitude first, then latitude, joined by a colon.
			StringBuffer sb = new StringBuffer(WEATHER10_URL);
			sb.append(longitude);
			sb.append(":");
			sb.append(latitude);
			sb.append("&ext=tlp,tmp,prp");

			// XMLのダウンロード
			xmlParser = new XmlParser(sb.toString());

			// 解析
			this.weatherListInfo = xmlParser.parse();

			// Cellの初期化
			setCellsList(this.weatherListInfo);

			// 解説タイトルを設定
			runOnUiThread(new Runnable() {
				// Views may only be touched on the main thread, so the first comment and the Sonae
				// state are posted there.
				@Override
				public void run() {
					setComment(weatherListInfo.getExtraInfo().getComment1());
					// Sonaeアイコンの表示状態を設定する
					setSonaeIcon(weatherListInfo.getPoints());
				}
			});

			// Only reached once every step above has succeeded without an exception.
			ret = false;

		} catch (Exception e) {
			// The exception is only logged; the true return value makes handler show the error
			// dialog.
			Log.e(TAG, "error at : " + this.getLocalClassName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);

		}

		return ret;
	}

	/**
	 * 画面が再表示された時
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the ad view that onPause paused.
		adView.resume();

		// Sonaeアイコンの表示状態を設定する
		if (weatherListInfo != null) {
			// Rechecks the blink on every resume, since shouldAnimation's 24-hour window depends
			// on the current time.
			setSonaeIcon(weatherListInfo.getPoints());
		}

		// 権限の確認
		if (!isFirstSetting) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// isFirstRequest lives in the "setting" file, apart from "SETTING", and is
					// cleared before the request, so the permission prompt appears at most once.
					SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					if (pref.getBoolean("isFirstRequest", true)) {
						editor.putBoolean("isFirstRequest", false).commit();
						requestPermissions(new String[] {
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION,
								},
								MY_PERMISSIONS_REQUEST_LOCATION);
					}


				}
			}
		}

		// On API 29 and above a notice is shown, once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//Android10以上での注意表示を一度だけ行う
			showAlertForAndroid10Once();
		}

	}

	private void showAlertForAndroid10Once(){
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		boolean isAlreadyDisplayed = pref.getBoolean("showedAndroid10", false);
		// The flag is written right after show(), so the notice never appears again even if it is
		// dismissed without tapping OK.
		if (!isAlreadyDisplayed){
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.notification_android10_title))
					.setMessage(getString(R.string.notification_android10_message))
					.setPositiveButton("OK", null)
					.show();

			// 表示済みとして記録
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("showedAndroid10", true);
			edit.commit();
		}
	}

	/**
	 * 非表示になったとき
	 */
	@Override
	protected void onPause() {
		// Pauses the ad view before the base onPause.
		adView.pause();
		super.onPause();
	}

	/**
	 * アプリが破棄されるとき
	 */
	@Override
	public void onDestroy() {
		// Destroys the ad view before the base onDestroy.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void run() {
		// Runs on the worker thread started by initialProc or onRefresh; the result is stored
		// before the message is sent, so handler sees it.
		hasErrorAtGetWeatherInfo = getWeatherInfo();
		handler.sendEmptyMessage(0);

	}

	/**
	 * エラーがあった場合のダイアログ処理
	 */
	private void getWeatherInfoError() {
		// Shows the generic load-error dialog, with only an OK button.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_error_title);
		alertDialog.setMessage(R.string.dialog_error_get_weatherinfo);
		alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create();
		alertDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.weatherlistLayout);
		// Index 0 holds the ad view, because onCreate and this method both insert it at position
		// 0.
		adLayout.removeViewsInLayout(0, 1);
		adView.destroy();
		adView = new AdView(this); // 広告の生成
		if (isAppInstalled(this, "com.anytagpad.anytagpadapp"))
			adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
		else
			adView.setAdUnitId(getString(R.string.ad_unit_id));
		// The size chosen in onCreate is reused; the device type cannot change between
		// configurations.
		adView.setAdSize(adSize);
		adLayout.addView(adView, 0); // レイアウトの追加

		// 広告のロード
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request); // リクエストの設定

		// 読み込み失敗時のリスナ
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// 広告読み込み失敗時に再読み込み
				AdRequest adRequestretry = new AdRequest.Builder().build();
				// Same immediate retry on failure as in onCreate.
				adView.loadAd(adRequestretry);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		// Also stored in the field so onResume can skip the permission request while first-time
		// setup is pending.
		isFirstSetting = pref.getBoolean("isFirstSetting", false);
		// A settings URL is handed to SettingListActivity, and its data is then cleared so a later
		// call with the same intent does not forward it again.
		if (SettingListActivity.isMatchATPSettingUrl(intent)) {
			Intent i = new Intent(this, SettingListActivity.class);
			i.setData(intent.getData());
			startActivity(i);
			// 同じintentで再度処理されないようにデータを消しておく
			intent.setData(null);
		} else if (isFirstSetting) {
			// 初回起動の場合、設定画面を表示する
			SharedPreferences.Editor editor = pref.edit();
			// The flag is cleared before starting settings so the next onNewIntent or reload does
			// not open it again.
			editor.putBoolean("isFirstSetting", false);
			editor.commit();
			Intent i = new Intent(this, SettingListActivity.class);
			i.putExtra("isFirstSetting", isFirstSetting);
			startActivity(i);
		}
	}

	static boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Any package that resolves counts as installed; NameNotFoundException means it is
			// not.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * バージョン2へアップデートされた時の処理
	 */
	public void onVersionUpdateProc() {

		final SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		// Read before the thread starts and made final so the worker and the handler can capture
		// them.
		final int lat = pref.getInt("LATITUDE_E6", SettingListActivity.DEF_LATITUDE_E6);
		final int lon = pref.getInt("LONGITUDE_E6", SettingListActivity.DEF_LONGITUDE_E6);

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// When no address array arrives, preferences stay as they were, so
				// VERSION_2_UPDATE stays true and the next launch tries again.
				if (msg.obj != null) {
					// 緯度経度から求めた住所
					String address[] = (String[]) msg.obj;
					String areacode;
					String areaname;
					SharedPreferences.Editor editor = pref.edit();
					// Both parts must be present to store the area code and name; otherwise only
					// the update flag is cleared.
					if (address[0] != null && address[1] != null) {
						// 住所からareacodeを取得
						areacode = Utility.getAreaCode(address[0],
								address[1], (Context) act);
						areaname = address[0] + address[1];

						editor.putInt("ADDRESS_AREACODE",
								Integer.parseInt(areacode));
						editor.putString("ADDRESS_AREANAME", areaname);
					}

					editor.putBoolean("VERSION_2_UPDATE", false);
					editor.commit();
				}

				// Runs in every case; because progressDialog is still set, initialProc dismisses
				// this dialog before showing its own.
				initialProc();
			}
		};

		// プログレスダイアログの作成
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.setting_refresh_message));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 住所を求める
				String[] addresses = Utility.latlonToAddress(
						lat / Math.pow(10, 6), lon / Math.pow(10, 6),
						getApplicationContext());

				Message message = new Message();
				message.obj = addresses;
				// Posts to the Handler created on the main thread, so handleMessage can safely
				// write preferences and show dialogs.
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * リストリフレッシュ時の処理
	 */
	public void initialProc() {
		// プログレスダイアログの作成
		if (progressDialog != null) {
			// Dismisses any dialog still on screen, such as the one from onVersionUpdateProc,
			// before replacing it.
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		// WeatherInfoのセット
		new Thread(act).start();

		// Scheduled on every reload that goes through this method; a pull-to-refresh does not go
		// through here.
		AmefuruJobService.scheduleJob(this);

		// The launch intent is re-checked on each reload, so the first-setting flag is still
		// handled; a settings URL is handed on once, as its data is then cleared.
		onNewIntent(getIntent());

	}

	/**
	 * 天気情報取得完了時のハンドラ
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Stops both the progress dialog and the pull-to-refresh spinner, since either can
			// start a load.
			progressDialog.dismiss();
			mSwipeRefreshLayout.setRefreshing(false);

			ListView l_list = (ListView) findViewById(R.id.list);
			// タッチリスナを登録する（フリック用）
			l_list.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					return gesDetect.onTouchEvent(e);
				}
			});

			// エラーを検出しているかどうか
			if (hasErrorAtGetWeatherInfo) {
				getWeatherInfoError();
			} else {
				// リストにadapterを登録
				ListAdapter adapter = new ListAdapter(
						getApplicationContext(), cellsList.get(0));
				l_list.setAdapter(adapter);
				// 発表日時のテキスト表示するビューを取得
				TextView textView = (TextView) findViewById(R.id.idAnnouncedDateText);
				// ビューのTextをセット 発表日時 %s
				textView.setText(getString(R.string.announced_date_format, announcedDate));
			}
		}
	};

	/**
	 * イベント処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ジェスチャ判定を行う
		gesDetect.onTouchEvent(event);
		// Returning false after feeding the detector leaves the touch unhandled.
		return false;
	}

	/**
	 * ジェスチャ判定用のリスナ
	 */
	private final GestureDetector.SimpleOnGestureListener onGestureListener =
			new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float distanceTmpY = e2.getY() - e1.getY();
			float distanceTmpX = e2.getX() - e1.getX();

			// A fling counts only when it is more horizontal than vertical and passes both limits:
			// dx 150, dy 40 and vx 300 means a right swipe, while dx 80 is ignored.
			if (Math.abs(distanceTmpX) > Math.abs(distanceTmpY)
			 && Math.abs(distanceTmpX) > TRANSITION_DISTANCE
			 && Math.abs(velocityX) > TRANSITION_VELOCITY ) {
				// A positive dx, meaning the finger moved right, opens Sonae; a negative dx opens
				// the daily forecast.
				if (distanceTmpX > 0.0) {
					onSwipeRight();
				}
				else {
					onSwipeLeft();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	/*
	 * 右スワイプ時の処理
	 */
	private void onSwipeRight() {

		//ファイヤーベースにスワイプデータ送信
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "swipe");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sonae");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

		//Sonae画面へ遷移する
		Intent intent = new Intent((Context) act, SonaeActivity.class);
		//既存のActivityがあれば前面に移動する
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Reorders an existing Sonae screen to the front, the same as the Sonae button.
		startActivity(intent);
		// 遷移アニメーションの設定
		overridePendingTransition(R.animator.slide_in_left, R.animator.none);
	}

	/*
	 * 左スワイプ時の処理
	 */
	private void onSwipeLeft() {

		//ファイヤーベースにスワイプデータ送信
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "swipe");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "gotoDayWeather");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

		//日毎の天気画面へ遷移する
		Intent intent = new Intent((Context) act, WeatherDayListActivity.class);
		//既存のActivityがあれば前面に移動する
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Reorders an existing daily screen to the front, the same as the change-kind button.
		startActivity(intent);
		// 遷移アニメーションの設定
		overridePendingTransition(R.animator.slide_in_right, R.animator.none);
	}

	/**
	 *　現在の天気に合わせたコメントをセットする
	 */
	private void setComment(String strComment){
		// Writes the advice text; the scroll listener and the post-load UI runnable both call it
		// on the main thread.
		TextView l_commentText = (TextView) findViewById(R.id.weatherAdviceText);
		l_commentText.setText(strComment);
	}

	/**
	 * Sonaeアイコンの設定
	 * sonaeButtonを変更する
	 */
	private void setSonaeIcon(List<Point> points) {
		// 天気データがない場合は点滅させない
		if (points == null) {
			// No point data means the button stops blinking.
			sonaeButton.clearAnimation();
			return;
		}

		try {
			// Sonaeアイコンを点滅させる必要があるかどうか
			boolean shouldSonaeShow = false;

			// THRESHOLD以上の降水量がある地点があれば点滅させる
			for (Point point : points) {
				// A point with a maximum amount of 30 or more starts the blink; 29 does not.
				if (point.getMaxTelop().getAmount() >= THRESHOLD) {
					shouldSonaeShow = true;
					break;
				}
			}

			// Even with enough rain, the blink starts only if shouldAnimation's 24-hour check also
			// passes.
			if (shouldAnimation(shouldSonaeShow)) {
				//Sonaeボタンを点滅させる
				AlphaAnimation startAnimation = new AlphaAnimation(1.0f, 0.2f);
				// Fades from full to 20% opacity over 800 ms and back, repeating until
				// clearAnimation.
				startAnimation.setDuration(800);
				startAnimation.setRepeatCount(Animation.INFINITE);
				startAnimation.setRepeatMode(Animation.REVERSE);
				sonaeButton.startAnimation(startAnimation);
			} else {
				//Sonaeボタンを点滅させない
				sonaeButton.clearAnimation();
			}

		} catch (Exception e) {
			// Any failure while checking points is logged, and the button keeps its current
			// animation state.
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Sonaeアイコンアニメーションの表示可否
	 * 前回Sonaeを表示してから24時間以上経過の場合のみ表示
	 * @param shouldSonaeShow
	 * @return
	 */
	private boolean shouldAnimation(boolean shouldSonaeShow) {
		// 表示条件を満たさなければ表示しない
		if(!shouldSonaeShow) {
			return false;
		}

		// 前回表示日時を取得
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		// With no saved time, the default far in the past always passes the 24-hour check.
		String dateStrLastDisplaySonae = pref.getString("datetimeLastDisplaySonae", "1970/01/01 00:00:00");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			// 前回時間
			Date datetimeLastDisplaySonae = formatter.parse(dateStrLastDisplaySonae);
			// 現在時刻
			Date now = new Date();
			long diff = now.getTime() - datetimeLastDisplaySonae.getTime();
			// 24時間未満の場合
			if (diff < 1000 * 60 * 60 * 24) {
				return false;
			}

		} catch (Exception e) {
			// An unparsable saved time is logged and treated as old enough, so the method returns
			// true.
			Log.e(TAG, e.getLocalizedMessage());
		}

		return true;
	}

	/**
	 * スワイプ更新用のリスナ
	 */
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
		// リフレッシュ動作時
		@Override
		public void onRefresh(){

			//ファイヤーベースにスワイプデータ送信
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
			params.putString(FirebaseAnalytics.Param.ITEM_ID, "pull_list");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "refresh");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

			//画面の再度設定
			progressDialog = new ProgressDialog((Context) act);
			progressDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Starts a load directly through run(), skipping initialProc, so no job is scheduled
			// and the intent is not rechecked.
			new Thread(act).start();
		}
	};

}

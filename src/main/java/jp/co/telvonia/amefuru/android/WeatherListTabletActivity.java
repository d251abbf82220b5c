/*
 * Runs a weather screen that shows a short-interval forecast list and a day/week forecast list,
 * with an ad banner and buttons that open other screens. initialProc shows a progress dialog,
 * starts this activity's run() on a worker thread to fetch and parse the forecast XML into cells,
 * and calls requestApi, which passes the stored area code to ApiMaster. Short-interval results
 * reach the screen through the Handler field. The day and week fields are filled by the public
 * setters and shown by setWeatherDayListAdapter; showErrorDialog handles a failed day load. The
 * static loadCount counts loads still running: each start adds one, each finish takes one off, and
 * the success paths close the progress dialog once it reaches zero or less. Settings and one-shot
 * flags live in the "SETTING" SharedPreferences file.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * 10分天気・1日天気予報Activity(タブレット対応)
 *
 */
public class WeatherListTabletActivity extends Activity implements Runnable{
	String TAG = "amefuru";
	ImageButton sonaeButton = null;
	ImageButton settingButton = null;
	ImageButton tweetButton = null;
	ImageButton specialButton = null;
	TextView announcedText = null;
	TextView minPoint = null;
	TextView minPoint2 = null;
	TextView announcedDayText = null;
	TextView dayPoint = null;
	TextView dayPoint2 = null;
	ListView minList = null;
	ListView dayList = null;
	/**
	 * Holds one cell list per Point in the parsed response. getWeatherInfo rebuilds it on each
	 * load, and the handler shows only the first list.
	 */
	private List<List<BaseCell>> cellsList = null;
	/**
	 * Number of loads still pending. It is static, so every instance of this activity shares it.
	 * Callers add to it before a load starts, and the handler, getWeatherDayListAdapter and
	 * showErrorDialog each subtract one when a load finishes.
	 */
	private static int loadCount;	//0かどうか判別する

	/**
	 * Written on the worker thread by getWeatherInfo and read on the UI thread by the scroll
	 * listener and onResume. It stays null until the first parse succeeds.
	 */
	private WeatherListInfo weatherListInfo;
	private String announcedDate = null;	//発表更新日時
	protected FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * This activity seen as a Runnable. It is cast to Context for intents and dialogs, and passed
	 * to new Threads so that each load runs run().
	 */
	Runnable act = this;
	/**
	 * getWeatherInfo appends "longitude:latitude" and the ext parameter to this base URL.
	 */
	private static final String WEATHER10_URL = "https://weather-api.example/combo?USERID=YOUR_USER_ID&POINT=";

	//一日天気予報Start
	int[] _HighestTemp = {-9999, -9999};	//最高気温(今日・明日)
	/**
	 * -9999 is the starting value of both slots. requestApi resets the slots to it, and
	 * setHighestTemp/setLowestTemp never write -9999 or -9000 into them.
	 */
	int[] _LowestTemp = {-9999, -9999};	//最低気温(今日・明日)
	ApiMaster am;
	//一日天気予報End

	//一週間天気予報Start
	String [] _DateText;			//日付(今日・明日)
	/**
	 * The week arrays stay null until their setters are called, and they are handed unchanged to
	 * WeatherWeekCell.
	 */
	int [] _WeekHighestTemp;			//週 最高気温
	int [] _WeekLowestTemp;			//週 最低気温
	String [] _WeekDateText;		//週 日付
	Drawable [] _WeekWeatherImg; 	//週 アイコン画像
	int [] _WeekRainFall;			//週 降水確率
	//一週間天気予報End

	//一日天気予報Start
	String[][] _DiffTemp;			//昨日差温度(今日・明日)
	Drawable[] _WeatherImg;			//天気図
	String[][] _RainFall;			//降水確率
	String[] _WeatherText;			//天気文字列(今日・明日)
	//一日天気予報End

	private String address;	//現在の住所

	/**
	 * The worker thread sets this before it sends the handler message, and the handler reads it to
	 * choose between the error dialog and the list.
	 */
	private boolean hasErrorAtGetWeatherInfo = false;
	/**
	 * One progress dialog shared by every load; null when none is showing. initialProc,
	 * onVersionUpdateProc and both refresh listeners create it.
	 */
	ProgressDialog pDialog = null;

	private AlertDialog.Builder errorBuilder = null;

	private AdView adView;
	private AdSize adSize;
	/**
	 * Request code passed with the location permission request made in onResume.
	 */
	private final int MY_PERMISSIONS_REQUEST_LOCATION = 1000;
	/**
	 * onNewIntent reloads this from preferences, and onResume skips the permission request while
	 * it is true.
	 */
	boolean isFirstSetting = false;
	/**
	 * Compared with getMaxTelop().getAmount() of each point: an amount of 30 or more makes the
	 * button eligible to pulse, while 29 does not.
	 */
	private final int THRESHOLD = 30; // 備えアイコンのアニメーション表示条件

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The orientation is requested before super.onCreate: tablets may rotate freely and phones
		// stay in portrait.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature because window features must be requested before
        // content is set.
        setContentView(R.layout.weatherlisttablet);

		adView = new AdView(this);

        // The ad unit ID depends on whether the package named here is installed on the device.
        if (Utility.isAppInstalled(this, "com.anytagpad.anytagpadapp")) {
            adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
        }else{
            adView.setAdUnitId(getString(R.string.ad_unit_id));
        }

        if(getResources().getBoolean(R.bool.is_tablet)){
            adSize = AdSize.SMART_BANNER;
        }else{
            adSize = AdSize.BANNER;
        }
        adView.setAdSize(adSize);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.weatherlistTabletLayout);
		// Inserted at index 0, so the banner sits above every other child of the layout.
		mainLayout.addView(adView, 0);

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		//備えボタン押下リスナの追加
		sonaeButton = (ImageButton) findViewById(R.id.weatherListSonaeButtonTablet);
		sonaeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//GAイベントを送信。
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "sonae");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				sonaeButton.setPressed(true);
				Intent i = new Intent((Context) act, SonaeTabletActivity.class);
				startActivity(i);
			}
		});
		//設定ボタン押下リスナの追加
		settingButton = (ImageButton) findViewById(R.id.weatherListSettingButtonTablet);
		settingButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//GAイベントを送信。
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				settingButton.setPressed(true);
				Intent i = new Intent((Context) act, SettingListActivity.class);
				startActivity(i);
			}
		});
		//ツイートボタン押下リスナの追加
		tweetButton = (ImageButton) findViewById(R.id.weatherListTweetButtonTablet);
		tweetButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//GAイベントを送信。
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "tweet");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				tweetButton.setPressed(true);
				tweetProc();
			}
		});

		//全国的な天気ボタン押下リスナの追加
		specialButton = (ImageButton) findViewById(R.id.weatherListSpecialButtonTablet);
		specialButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//GAイベントを送信。
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "nationwide");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				specialButton.setPressed(true);
				Intent i = new Intent((Context) act, NationwideWeatherActivity.class);
				startActivity(i);
			}
		});

		//発表日・地点のTextViewを取得
		announcedText = (TextView) findViewById(R.id.idAnnouncedDateTextTablet);
		minPoint = (TextView) findViewById(R.id.weatherListPointTextTablet);

		announcedDayText =  (TextView) findViewById(R.id.idAnnouncedDateTextDayTablet);
		dayPoint =  (TextView) findViewById(R.id.weatherDayListPointTextTablet);

		//ListViewの取得
		minList = (ListView) findViewById(R.id.list);
		dayList = (ListView) findViewById(R.id.daylistTablet);

		//SwipeRefreshLayoutの取得.
		mMinSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refreshTablet);
		mMinSwipeRefreshLayout.setOnRefreshListener(mMinOnRefreshListener);

		mDaySwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refreshdayTablet);
		mDaySwipeRefreshLayout.setOnRefreshListener(mDayOnRefreshListener);

		// Matches the two loads that initialProc starts, one worker thread and one requestApi
		// call, whichever branch below leads to it.
		loadCount = 2;



		//－－－－－－－－－－－－－－－－－－－－
		//バージョン判定
		//－－－－－－－－－－－－－－－－－－－－
		//アプリ情報(SharedPreferences)のPrivate領域からデータを読み込む
		SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		//正常セーブフラグfalseをSharedPreferencesに書き込む
		SharedPreferences.Editor editor = settings.edit();
		// Resetting the flag here means a true value left in storage cannot make onStart, which
		// runs right after this, start a second reload on top of the initial one.
		editor.putBoolean("SAVE_DONE_TAB", false);
		editor.commit();

		//2.xバージョンでのアップデート有無を取得
		Boolean _VERSION_2_UPDATE = settings.getBoolean("VERSION_2_UPDATE", SettingListActivity.DEF_VERSION_2_UPDATE);

		// When true, the address is first re-derived from the stored coordinates, and initialProc
		// runs only after that lookup returns. Otherwise initialProc runs now.
		if(_VERSION_2_UPDATE){
			//バージョンアップ時の住所再取得
			onVersionUpdateProc();
		}else{
			//データの読み込み他、設定項目読み込み
			initialProc();
		}


		//初回ブートかチェックする。
		if ( settings.getBoolean("IS_FRSTBOOT", true)) {
			// The first-boot notice cannot be cancelled. Pressing OK clears isFirstSetting and
			// opens settings.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.first_info);

			final Context con = this;

			// "OK"を選択した場合の処理
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					//初回設定フラグをfalseに書き換えする。
					SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Cleared so that later onNewIntent calls do not open settings a second time.
					editor.putBoolean("isFirstSetting", false);
					editor.commit();

					//設定画面に遷移する。
					Intent i = new Intent(con, SettingListActivity.class);
					startActivity(i);
					dialog.dismiss();
				}
			});

			// ダイアログの設定をセットする。
			// 「戻るボタンではダイアログを閉じれない」ようにするには、以下のようにセットする。
			builder.setCancelable(false);

			// ダイアログを作成し、表示する。
			builder.create();
			builder.show();

			//初回ブートをfalseに書き換えする。
			SharedPreferences mainSettings = getSharedPreferences("SETTING", MODE_PRIVATE);
			SharedPreferences.Editor mainEditor = mainSettings.edit();
			// IS_FRSTBOOT is written right after show, not inside the OK handler, so the notice
			// appears only once even if the screen closes before OK is pressed.
			mainEditor.putBoolean("IS_FRSTBOOT", false);
			mainEditor.commit();

		}else if(getIntent().getBooleanExtra("NEED_TO_CONFIRM_MMS", false)){
			// AnyタグパッドからMMS画像の許可を促された場合
			Intent i = new Intent(getApplication(), SettingListActivity.class);
			startActivity(i);
		}

		initList();
		int present_location_address = settings.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
		// When present-location mode is selected, the location background job is scheduled on
		// every create.
		if (present_location_address == SettingListActivity.PRESENT_LOCATION){
			// 現在地が選択された
			LocationJobService.scheduleJob(this);
		}

		Utility.createNotificationChannel(this);
	}


	/**
	 * Rows 0–5 are treated as the 10-minute list and later rows as hourly. The advice text is
	 * chosen in blocks of six rows: 6–11 uses comment7, 12–17 uses comment13, and 18 or more uses
	 * comment19. For example, first visible row 14 gives the hourly header and getComment13.
	 */
	private void initList() {
		final ListView listView = findViewById(R.id.tabletlist);
		final ImageView header = findViewById(R.id.weatherListTabletKindHeader);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Until a parse has produced extra info, scrolling changes neither the header nor
				// the comment.
				if (weatherListInfo == null || weatherListInfo.getExtraInfo() == null) {
					return;
				}
				if (firstVisibleItem < 6) {
					// 10分刻みのリスト
					header.setImageResource(R.drawable.min10_center);
					setComment(weatherListInfo.getExtraInfo().getComment1());
				} else {
					// 1時間刻みのリスト
					header.setImageResource(R.drawable.title_1hour);
					if (firstVisibleItem < 12) {
						setComment(weatherListInfo.getExtraInfo().getComment7());
					} else if (firstVisibleItem < 18) {
						setComment(weatherListInfo.getExtraInfo().getComment13());
					} else {
						setComment(weatherListInfo.getExtraInfo().getComment19());
					}
				}
			}
		});
	}

	/**
	 * Called by the system for new intents and also directly by initialProc with the launching
	 * intent.
	 */
	@Override
	protected void onNewIntent (Intent intent) {
		SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		isFirstSetting = settings.getBoolean("isFirstSetting",false);

		if (SettingListActivity.isMatchATPSettingUrl(intent)) {
		    // ATPから設定画面へのリンクを受け取った場合

			final Intent newIntent = new Intent(this, SettingListActivity.class);
			newIntent.setData(intent.getData());
			startActivity(newIntent);
			// 同じintentで再度処理されないようにデータを消しておく
			intent.setData(null);
		}else if(isFirstSetting){
			//初回設定起動の場合、設定画面へ遷移する。
			Intent i = new Intent(this, SettingListActivity.class);

			//プリファランスのファイルストレージを開く。
			SharedPreferences settingSp = this.getSharedPreferences("SETTING", MODE_PRIVATE);
			//初回設定フラグをfalseに書き換えする。
			SharedPreferences.Editor editor = settingSp.edit();
			// The flag is cleared before the settings screen starts, so the next call does
			// nothing. The extra still carries the true value read above.
			editor.putBoolean("isFirstSetting", false);
			editor.commit();

			i.putExtra("isFirstSetting", isFirstSetting);
			startActivity(i);
		}
	}

	/**
	 * アクティビティー開始時の処理
	 */
	@Override
	public void onStart() {
		super.onStart();

		//通知をクリアする
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification posted by this app each time the screen becomes visible.
		notificationManager.cancelAll();

		this.mFirebaseAnalytics.setCurrentScreen(this, "10分天気・1日天気予報画面", null);
		//SharedPreferences使用準備
		SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		address = settings.getString("ADDRESS", "東京都新宿区見本町１丁目２−３");
		int present_location_address = settings.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
		// In present-location mode, both labels show the localized present-location title. The
		// short list adds the stored location name in full-width brackets, and the day list adds
		// the area name.
		if(present_location_address == SettingListActivity.PRESENT_LOCATION){
			//現在地にチェックがついている場合
			String title = (String)getText(R.string.setting_address_present_location);
			String present_location_name = settings.getString("PRESENT_LOCATION_ADDRESS_NAME", "東京都新宿区見本町１丁目２-３");
			// A name that starts with "〒" loses its first ten characters before display.
			if(present_location_name.substring(0,1).equals("〒")){
				present_location_name = present_location_name.substring(10);
			}
			String newTitle = title + "（" + present_location_name + "）";
			minPoint.setText(newTitle);
			String dayAreaName = (String)getText(R.string.setting_address_present_location) + "（" + settings.getString("ADDRESS_AREANAME","東京都新宿区") + "）";
			dayPoint.setText(dayAreaName);
		}else if(present_location_address == SettingListActivity.NOT_PRESENT_LOCATION){
			//住所にチェックがついている場合
			if(address.substring(0,1).equals("〒")){
				// Same trimming rule as for the present-location name, applied to the stored
				// address.
				address = address.substring(10);
			}
			minPoint.setText(address);
			String areaJName = settings.getString("ADDRESS_AREANAME","東京都新宿区");
			dayPoint.setText(areaJName);
		}

		//設定に戻った時のデータ再取得
		Boolean isSaveDone = settings.getBoolean("SAVE_DONE_TAB", false);

		// SAVE_DONE_TAB triggers one reload and is then cleared, so the next onStart does not reload
		// again.
		if(isSaveDone == true){
			// initialProc starts both loads again.
			loadCount += 2;
			//データの読み込み他、設定項目読み込み
			initialProc();

			//セーブが無事完了しているのでＳＰをクリアしておく（新規インストールと区別のため）
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("SAVE_DONE_TAB", false);
			editor.commit();
		}
	}

	/**
	 * アクティビティー再表示時処理（メモリー残り時）
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The ad is resumed to match the pause in onPause.
		adView.resume();

		// 位置情報の権限がまだ許可されていなければ、初回のみ要求する。
		if (!isFirstSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // This uses a preferences file named "setting" in lower case, which is separate from
            // the "SETTING" file used everywhere else in this class.
            SharedPreferences settingSharedPref = getSharedPreferences("setting", MODE_PRIVATE);
            SharedPreferences.Editor settingEditor = settingSharedPref.edit();
            boolean isFirstRequest = settingSharedPref.getBoolean("isFirstRequest", true);
            if (isFirstRequest) {
                // The flag is written as false before the request is made, so the prompt is shown
                // at most once while this preference exists, even if the user dismisses it.
                settingEditor.putBoolean("isFirstRequest", false).commit();

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

		// Re-checks the button animation against the last parsed data on each resume. This is
		// skipped before the first load has finished.
		if (this.weatherListInfo != null) {
		    setSonaeIcon(weatherListInfo.getPoints());
		}
		// On API level 29 and above, a notice is shown once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
		    showAlertForAndroid10Once();
        }
	}


    /**
     * The "showedAndroid10" flag is set right after show, so the notice never repeats, however the
     * dialog is closed.
     */
    private void showAlertForAndroid10Once(){
        SharedPreferences settingSharedPref = getSharedPreferences("SETTING", MODE_PRIVATE);
        boolean showedAndroid10 = settingSharedPref.getBoolean("showedAndroid10", false);
        if (! showedAndroid10) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notification_android10_title))
                    .setMessage(getString(R.string.notification_android10_message))
                    .setPositiveButton("OK", null)
                    .show();
            SharedPreferences.Editor editor = settingSharedPref.edit();
            editor.putBoolean("showedAndroid10", true);
            editor.commit();
        }
    }


	/**
	 * アクティビティポーズ時の処理
	 */
	@Override
	protected void onPause() {
		// The ad is paused before super.onPause.
		adView.pause();
		super.onPause();
	}

	/**
	 * アクティビティー破棄時の処理（戻るボタンも含む）
	 */
	public void onDestroy(){
		//Handlerを消す
		if (handler != null){
			handler = null;
		}

		// Destroy an AdView.
		adView.destroy();

		super.onDestroy();
	}


	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//10分天気サービスへのアクセス部分
	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	/**
	 * Mainスレッド以外の処理（天気情報取得）
	 */
	public void run() {
		// The result is stored in the field before the message is posted, so the handler reads
		// this load's outcome.
		hasErrorAtGetWeatherInfo = getWeatherInfo();
		// onDestroy drops handler; a load that ends after it has no screen to show.
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(0);
		}
	}

	/**
	 * MainスレッドのHandler
	 * 天気情報の取得結果を画面に反映する
	 */
	private Handler handler = new Handler() {
		// Handles one finished short-interval load per message and runs on the main thread.
		public void handleMessage(Message msg) {
			loadCount--;

			// Only the short-list refresh indicator is stopped here; the day list's indicator is
			// stopped on its own load paths.
			mMinSwipeRefreshLayout.setRefreshing(false);

			// The dialog closes only when no loads remain. For example, after initialProc starts
			// two loads, the first to finish leaves a count of 1, so the dialog stays open.
			if(loadCount <= 0){
				if(pDialog != null){
					//ここでダイアログを破棄
					pDialog.dismiss();
					pDialog = null;
				}
			}

			if (hasErrorAtGetWeatherInfo) {
				getWeatherInfoError();
			}
			else {
			    ListView eachListView = (ListView) findViewById(R.id.tabletlist);
                // Only the first point's cells are shown, in a new adapter on each load.
                ListAdapter adapter = new ListAdapter((Context) act, cellsList.get(0));
                eachListView.setAdapter(adapter);

				TextView textView = (TextView) findViewById(R.id.idAnnouncedDateTextTablet);
				// announcedDate holds the announce time of the last point formatted by
				// setCellsList.
				textView.setText(getString(R.string.announced_date_format, announcedDate));
			}
		}
	};

	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//引っ張るとリフレッシュする処理
	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//スワイプで更新するクラス
	private SwipeRefreshLayout mMinSwipeRefreshLayout = null;
	//updateを実行する処理
	private SwipeRefreshLayout.OnRefreshListener mMinOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			//GAイベントを送信。
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "pull_list");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "refresh10min");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			// If a dialog is already showing for another load, it is reused instead of opening a
			// second one.
			if(pDialog == null){
				//ProgressDIalogの設定
				pDialog = new ProgressDialog((Context) act);
				pDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
				pDialog.setIndeterminate(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				//表示
				pDialog.show();
			}

			// The count goes up before the thread starts, so the handler's decrement balances it.
			loadCount++;

			//天気情報更新の別スレッドを立ち上げ
			Thread worker = new Thread(act);
			worker.start();
		}
	};

	//スワイプで更新するクラス
	private SwipeRefreshLayout mDaySwipeRefreshLayout = null;
	//updateを実行する処理
	private SwipeRefreshLayout.OnRefreshListener mDayOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			//GAイベントを送信。
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "pull_list");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "refreshDay");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			if(pDialog == null){
				//ProgressDIalogの設定
				pDialog = new ProgressDialog((Context) act);
				pDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
				pDialog.setIndeterminate(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				//表示
				pDialog.show();
			}

			// Balanced by the decrement in getWeatherDayListAdapter on success, or in
			// showErrorDialog on failure.
			loadCount++;
			//天気情報のリクエスト
			requestApi();
		}
	};


	/**
	 * 天気情報取得エラーDialogの表示
	 */
	private void getWeatherInfoError() {

		// A non-null errorBuilder means an error dialog is open. Further errors are ignored until
		// OK or back clears it.
		if(errorBuilder == null){
			// The builder is kept in the field until OK or cancel sets it back to null.
			errorBuilder = new AlertDialog.Builder(this);

			errorBuilder.setTitle(R.string.dialog_error_title);
			errorBuilder.setMessage(R.string.dialog_error_get_weatherinfo);

			// OKボタンのリスナ
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//この画面でtoastは表示しない
					dialog.dismiss();
					errorBuilder = null;
				}
			};

			errorBuilder.setPositiveButton(R.string.button_ok, okListener);
			errorBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					errorBuilder = null;
				}
			});

			// ダイアログを作成し、表示する。
			errorBuilder.create();
			errorBuilder.show();
		}
	}

	/**
	 * ツイット投稿
	 */
	private void tweetProc() {
		// The message comes from the "tweet_msg" preference, or from the default resource string
		// if none is saved. It is URI-encoded into a tweet web intent and opened with ACTION_VIEW.
		SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		//つぶやき文字列
		String initialTweet = settings.getString("tweet_msg", getString(R.string.tweet_init_msg));

		//ツイートクラス起動（Web版）
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" +Uri.encode(initialTweet)));
		startActivity(i);
	}

	/**
	 * 10分天気一覧の取得
	 * @return 異常終了ならtrue
	 */
	private boolean getWeatherInfo() {
		// Runs on the worker thread. Any exception during settings, fetch, parse or cell building
		// is logged and makes the method return true.
		boolean isError = true;
		try {
			// Replaced at the start of each load. On error the handler does not read it.
			cellsList = new ArrayList<>();

			SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);

			//現在地にチェックがついている場合
			int present_location_address = settings.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
			// The defaults stay in use when the location mode is neither present location nor
			// address.
			int latitude_E6 = SettingListActivity.DEF_LATITUDE_E6;
			int longitude_E6 = SettingListActivity.DEF_LONGITUDE_E6;

			if(present_location_address == SettingListActivity.PRESENT_LOCATION){
				//位置情報利用の場合
				latitude_E6 = settings.getInt("ADDRESS_PRESENT_LATITUDE", SettingListActivity.DEF_LATITUDE_E6);
				longitude_E6 = settings.getInt("ADDRESS_PRESENT_LONGITUDE", SettingListActivity.DEF_LONGITUDE_E6);
			}else if(present_location_address == SettingListActivity.NOT_PRESENT_LOCATION){
				//住所利用の場合
				latitude_E6 = settings.getInt("LATITUDE_E6", SettingListActivity.DEF_LATITUDE_E6);
				longitude_E6 = settings.getInt("LONGITUDE_E6", SettingListActivity.DEF_LONGITUDE_E6);
			}

			//LatLongをString化
			String latitude_S = String.valueOf((double)latitude_E6 / 1000000);
			String longitude_S = String.valueOf((double)longitude_E6 / 1000000);


			// The point parameter puts longitude first, then a colon, then latitude.
			final String eachWEATHER10_URL = new StringBuffer()
					.append(WEATHER10_URL)
					.append(longitude_S)
					.append(":")
					.append(latitude_S)
					.append("&ext=tlp,tmp,prp")
					.toString();

			// URLからInputStream取得
			XmlParser parser = new XmlParser(eachWEATHER10_URL);
			// XmlParser receives the full URL, and parse() produces the WeatherListInfo used
			// below.
			weatherListInfo = parser.parse();

			this.setCellsList(weatherListInfo);
			// Both calls update views, so they are posted to the UI thread instead of running
			// here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setComment(weatherListInfo.getExtraInfo().getComment1());
					setSonaeIcon(weatherListInfo.getPoints());
				}
			});
		    isError = false;
		}
		catch (Exception e){
			Log.e(TAG, "error at : " + getLocalClassName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
		    isError = true;
		}
		return isError;
	}

	/**
	 * For each point, one cell is added per telop, then the hourly cells from the shared extra
	 * info starting at index 2. The same hourly cells are therefore appended to every point's
	 * list.
	 */
	public void setCellsList(WeatherListInfo weatherListInfo) {
		SimpleDateFormat minFormat = new SimpleDateFormat("M'月'd'日' H'時'mm'分'");

		for (Point onePoint : weatherListInfo.getPoints()) {
			List<BaseCell> cells = new ArrayList<>();
			Date announced = onePoint.getAnnoucedDate();	//発表日時
			// Overwritten for each point, so after the loop it holds the last point's announce
			// time.
			this.announcedDate = minFormat.format(announced); //発表日
			long announceMilis = announced.getTime();
			int index = 0;
			for(Telop telop:onePoint.getTelopList()) {
				// The pre-increment makes the first cell fall 10 minutes (600000 ms) after the
				// announcement. For example, an announcement at 12:00 gives 12:10, 12:20 and 12:30
				// for the first three telops.
				Date date = new Date(announceMilis + 600000*(++index));
				cells.add(generateWeatherCell(date, telop, false));
			}

			ExtraInfo extraInfo = weatherListInfo.getExtraInfo();
			// 初めの2つの天気は10分表示と重なるので飛ばす
			for (int i = 2; i < extraInfo.getTenkiList().size(); i++) {
				cells.add(generateWeatherCell(
                        extraInfo.getDatetimeList().get(i),
                        extraInfo.getTenkiList().get(i),
                        true));
			}

			cellsList.add(cells);
		}
	}


	/**
	 * The weather code indexes both tables, so it must be between 0 and 10. Code 10 gives no image
	 * but still yields the missing-value text.
	 */
	private WeatherCell generateWeatherCell(Date time, Telop telop, boolean is1hour) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Resources res = getResources();
		String timeStr = timeFormat.format(time);

		String rainfall = telop.getRainFall();
		int weather = telop.getWether();
		// 最後の要素は欠測値(10)用で、アイコンは使わない
		int[] wIcon = {
                R.drawable.sun, R.drawable.cloud,
                R.drawable.drizzle, R.drawable.lightrain,
                R.drawable.rain, R.drawable.rainfall,
                R.drawable.heavyrain, R.drawable.rainstorm,
                R.drawable.snow, R.drawable.heavysnow,
                10
        };
		int[] wStr = {
                R.string.sun, R.string.cloud,
                R.string.drizzle, R.string.lightrain,
                R.string.rain, R.string.rainfall,
                R.string.heavyrain, R.string.rainstorm,
                R.string.snow, R.string.heavysnow,
                R.string.missing_val
        };

		Drawable image = null;
		if (weather != 10) {
			int resNum = wIcon[weather];
			// Code 0 at 18:00 or later, or before 05:00, swaps the sun icon for the night icon.
			// For example, 19:10 gives night and 05:00 gives sun.
			if ((time.getHours() >= 18 || time.getHours() < 5) && weather == 0) {
				resNum = R.drawable.night;
			}
			image = res.getDrawable(resNum);
		}
		// The text is looked up for every code, including 10, which has no icon.
		String weatherStr = getString(wStr[weather]);

		return new WeatherCell(this, timeStr, image, weatherStr, rainfall, is1hour);
	}



	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//一日・一週間天気予報の取得部分
	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

	/**
	 * リクエストAPI
	 */
	private void requestApi() {
		//初期化
		for (int i = 0; i < _HighestTemp.length; i++) {
			// Both slots are reset before each request, so values from the previous load stay out
			// of a response that leaves them out.
			_HighestTemp[i] = -9999;
			_LowestTemp[i] = -9999;
		}

		// A new ApiMaster is created on each request with this activity. It receives the stored
		// area code and the current time.
		am = new ApiMaster(this);
		SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		int AREA_CODE = settings.getInt("ADDRESS_AREACODE", SettingListActivity.DEF_ADDRESS_AREACODE);
		Calendar now = Calendar.getInstance();
		am.AreaMaster(AREA_CODE, now);
	}

	/**
	 * 一日天気予報のリスト取得
	 */
	public void setWeatherDayListAdapter(){
		// Building the adapter also does the day load's count and dialog bookkeeping inside
		// getWeatherDayListAdapter.
		ListAdapter listAdapter = getWeatherDayListAdapter();
		ListView wListView = (ListView)findViewById(R.id.daylistTablet);
		wListView.setAdapter(listAdapter);
	}

	public void showErrorDialog(){
		// Unlike the success paths, this closes the progress dialog even when other loads are
		// still pending.
		loadCount--;

		if(pDialog != null){
			//ここでダイアログを破棄
			pDialog.dismiss();
			pDialog = null;
		}

		if(mDaySwipeRefreshLayout != null){
			mDaySwipeRefreshLayout.setRefreshing(false);
		}

		getWeatherInfoError();
	}


	/**
	 * 一日天気予報のリスト取得(getWeatherDayListInfo())
	 */
	private ListAdapter getWeatherDayListAdapter() {

		// Building this adapter counts as the day load finishing, so the count drops here before
		// the cells are made.
		loadCount--;

		this.mDaySwipeRefreshLayout.setRefreshing(false);

		if(loadCount <= 0){
			if(pDialog != null){
				//ここでダイアログを破棄
				pDialog.dismiss();
				pDialog = null;
			}
		}

		List<BaseCell> views = new ArrayList<>();

		Drawable[] icons = new Drawable[]{
				this.getResources().getDrawable(R.drawable.today),
				this.getResources().getDrawable(R.drawable.tomorrow)
		};

		// The arrays are passed as last set, and any setter not yet called leaves its field null.
		WeatherDayCellTablet weatherDayCell = new WeatherDayCellTablet(_DateText,icons ,_WeatherImg,_WeatherText ,_HighestTemp, _LowestTemp, _DiffTemp, _RainFall);
		views.add(weatherDayCell);

		//一週間天気のCell作成も行う
		WeatherWeekCell weatherWeekCell = new WeatherWeekCell(this, _WeekDateText, _WeekWeatherImg, _WeekHighestTemp, _WeekLowestTemp, _WeekRainFall);
		views.add(weatherWeekCell);

		// The list holds two rows: the today/tomorrow cell first, then the week cell.
		return new ListAdapter(this, views);
	}

	/**
	 * 最高気温を配列で受け取る
	 * @param temp
	 */
	public void setHighestTemp(int[] temp){

		// Copies temp[i] into slot i unless it equals -9999 or -9000. For example, {25, -9000}
		// sets slot 0 to 25 and leaves slot 1 at its previous value, which is -9999 right after
		// requestApi.
		for(int i=0; i < temp.length; i++){
			if(temp[i] != -9999){
				if(temp[i] != -9000){
					_HighestTemp[i] = temp[i];
				}
			}
		}
	}

	/**
	 * 最低気温を配列で受け取る
	 * @param temp
	 */
	public void setLowestTemp(int[] temp){

		// Uses the same skip rule as setHighestTemp, applied to the low-temperature slots.
		for(int i=0; i < temp.length; i++){
			if(temp[i] != -9999){
				if(temp[i] != -9000){
					_LowestTemp[i] = temp[i];
				}
			}
		}
	}




	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//バージョンアップ時に住所再取得処理
	//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

	//ADDRESSを取得しなおすProcess処理
	public void onVersionUpdateProc(){

		//SharedPreferences使用準備
		final SharedPreferences settings = this.getSharedPreferences("SETTING", MODE_PRIVATE);

		//今保持している緯度・経度より住所とエリアコードを取得する。
		final int latitude_E6 = settings.getInt("LATITUDE_E6", SettingListActivity.DEF_LATITUDE_E6);
		// The address coordinates are used here, not the present-location ones.
		final int longitude_E6 = settings.getInt("LONGITUDE_E6", SettingListActivity.DEF_LONGITUDE_E6);

		// This local handler hides the field of the same name. It runs initialProc whether or not
		// the lookup returned an address.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				String[] address_Str = (String[])msg.obj;
				if(address_Str != null){
					//住所をセットしたので、エリアコードも取得しなおす。
					int area_Code = Integer.parseInt(Utility.getAreaCode(address_Str[0], address_Str[1], (Context) act));
					String addressStr = address_Str[0] + address_Str[1];

					//再設定取得をPrefに保持する。
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("ADDRESS_AREACODE", area_Code);
					editor.putString("ADDRESS_AREANAME", addressStr);
					// VERSION_2_UPDATE is cleared only when an address was found, so a failed
					// lookup runs again on the next launch.
					editor.putBoolean("VERSION_2_UPDATE", false);
					editor.commit();

					//地点も再表示
					dayPoint.setText(addressStr);
				}

				//初期化処理実行
				initialProc();

			}
		};

		//ProgressDIalogの設定
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(this.getText(R.string.setting_refresh_message));
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This dialog cannot be cancelled, and initialProc dismisses it when it replaces it.
		pDialog.setCancelable(false);
		pDialog.show();

		Thread worker = new Thread(new Runnable(){
			@Override
			public void run(){
				//緯度・経度から住所を取得する
				double latitude = latitude_E6 / Math.pow(10, 6);
				double longitude = longitude_E6 / Math.pow(10, 6);

				// The address lookup runs on this worker thread, and its result goes back to the
				// UI thread through the handler.
				String[] address_Str = Utility.latlonToAddress(latitude, longitude, getApplicationContext());

				Message msgObj = new Message();
				msgObj.obj = address_Str;
				handler.sendMessage(msgObj);

			}
		});
		worker.start();
	}


	/**
	 * 共通の初期化
	 */
	public void initialProc(){

		// Any dialog already showing, such as the one from onVersionUpdateProc, is replaced by a
		// new one.
		if(pDialog != null){
			//ここでダイアログを破棄
			pDialog.dismiss();
			pDialog = null;
		}

		//ProgressDIalogの設定
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
		pDialog.setIndeterminate(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//表示
		pDialog.show();

		//データ抽出はスレッドで行う。
		//天気情報更新の別スレッドを立ち上げ
		Thread worker = new Thread(act);
		// The worker thread and requestApi together are the two loads. Callers must add 2 to
		// loadCount before calling this, as onCreate and onStart do.
		worker.start();

		//一日・一週間天気予報APIを叩く
		requestApi();

		//バックグラウンドのジョブを登録する。
		AmefuruJobService.scheduleJob(this);

		// The launching intent is routed again, so a first-setting flag opens the settings screen;
		// a settings link does so once, as its data is then cleared.
		onNewIntent(getIntent());
	}

	private void setComment(String comment) {
		TextView weatherAdviceText = findViewById(R.id.weatherAdviceText);
		weatherAdviceText.setText(comment);
	}

	/**
	 * 備えボタンのアイコンにアニメーションを設定する
	 */
	private void setSonaeIcon(List<Point> points) {
		// A null list stops any running animation.
		if (points == null) {
			sonaeButton.clearAnimation();
			return;
		}
		try {
			boolean shouldSonaeShow = false;
			// One point at or over the threshold is enough, and the loop stops there.
			for (Point onePoint : points) {
				if (onePoint.getMaxTelop().getAmount() >= THRESHOLD) {
					shouldSonaeShow = true;
					break;
				}
			}

			// Data over the threshold still does not animate the button if shouldAnimation says
			// the last display was recent.
			if (shouldAnimation(shouldSonaeShow)) {
				// Fades between full and 20% opacity over 800 ms, reversing without end, so the
				// button pulses until clearAnimation.
				AlphaAnimation anime = new AlphaAnimation(1.0f, 0.2f);
				anime.setDuration(800);
				anime.setRepeatCount(Animation.INFINITE);
				anime.setRepeatMode(Animation.REVERSE);
				sonaeButton.startAnimation(anime);
			} else {
				sonaeButton.clearAnimation();
			}
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
	}

	/**
	 * @param shouldSonaeShow 取得したデータの量が閾値以上か
	 * @return アニメーションすべきか
	 */
	private boolean shouldAnimation(boolean shouldSonaeShow) {
		if (!shouldSonaeShow) {
			return false;
		}

		// The last display time is stored as "yyyy/MM/dd HH:mm:ss" under
		// "datetimeLastDisplaySonae". When the key is absent, the default value is used.
		SharedPreferences settingData = this.getSharedPreferences("SETTING", MODE_PRIVATE);
		String lastDisplayedDateStr = settingData.getString("datetimeLastDisplaySonae", "1970/01/01 00:00:00");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			long lastDisplayedDate = format.parse(lastDisplayedDateStr).getTime();
			long nowDate = new Date().getTime();
			// 前回表示から一日以内のとき
			if (nowDate - lastDisplayedDate < 86400000) {
				return false;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
		return true;
	}



	/**
	 *
	 * @param _DateText 今日/明日の日付
	 */
	public void setDateText(String[] _DateText) {
		// Each setter below stores the array reference it is given. The arrays are read when
		// getWeatherDayListAdapter next builds the cells.
		this._DateText = _DateText;
	}

	/**
	 * 昨日差温度(今日・明日)
	 * @param _DiffTemp[][] 昨日差温度(今日・明日)
	 */
	public void setDiffTemp(String[][] _DiffTemp) {
		this._DiffTemp = _DiffTemp;
	}

	/**
	 * 降水確率
	 * @param _RainFall[][] 降水確率
	 */
	public void setRainFall(String[][] _RainFall) {
		this._RainFall = _RainFall;
	}

	/**
	 * 天気図
	 * @param _WeatherImg 天気図
	 */
	public void setWeatherImg(Drawable[] _WeatherImg) {
		this._WeatherImg = _WeatherImg;
	}

	/**
	 * 天気文字列
	 * @param _WeatherText 天気文字列
	 */
	public void setWeatherText(String[] _WeatherText) {
		this._WeatherText = _WeatherText;
	}

	/**
	 * 一週間天気：日付
	 * @param _WeekDateText 一週間天気：日付
	 */
	public void setWeekDateText(String[] _WeekDateText) {
		this._WeekDateText = _WeekDateText;
	}

	/**
	 * 一週間天気：最高気温
	 * @param _WeekHighestTemp 一週間天気：最高気温
	 */
	public void setWeekHighestTemp(int[] _WeekHighestTemp) {
		this._WeekHighestTemp = _WeekHighestTemp;
	}

	/**
	 * 一週間天気：最低気温
	 * @param _WeekLowestTemp 一週間天気：最低気温
	 */
	public void setWeekLowestTemp(int[] _WeekLowestTemp) {
		this._WeekLowestTemp = _WeekLowestTemp;
	}

	/**
	 * 一週間天気：降水確率
	 * @param _WeekRainFall 一週間天気：降水確率
	 */
	public void setWeekRainFall(int[] _WeekRainFall) {
		this._WeekRainFall = _WeekRainFall;
	}

	/**
	 * 一週間天気：アイコン画像
	 * @param _WeekWeatherImg 一週間天気：アイコン画像
	 */
	public void setWeekWeatherImg(Drawable[] _WeekWeatherImg) {
		this._WeekWeatherImg = _WeekWeatherImg;
	}



}

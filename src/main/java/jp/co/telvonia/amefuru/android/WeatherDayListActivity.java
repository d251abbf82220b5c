/*
 * Shows the one-day forecast screen: two cells for today and tomorrow, then one cell covering the
 * following days of the week. onCreate wires the buttons, banner ad and pull-to-refresh, then
 * calls requestApi, which resets the temperatures, shows a progress dialog and passes this
 * activity, the stored area code and the current time to ApiMaster. The public setters store the
 * forecast arrays, and setWeatherDayListAdapter then builds the list from them, so every array
 * must be set before it runs; showErrorDialog is the failure path. onStart refetches when the
 * SAVE_DONE_DAY preference is true, and a right swipe or the back key brings WeatherListActivity
 * to the front.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.telvonia.amefuru.android.util.Utility;

/**
 *１日天気予報画面
 */
public class WeatherDayListActivity extends Activity{
	private static final String TAG = "amefuru";

	/**
	 * The activity itself, used as the Context inside anonymous listeners, where `this` would
	 * refer to the listener.
	 */
	Activity act=this;
	ApiMaster am;
	/**
	 * Non-null while a request is in flight; getWeatherDayListAdapter and showErrorDialog dismiss
	 * it and set it back to null.
	 */
	private ProgressDialog progressDialog = null;	//ダイアログオブジェクト

	private RelativeLayout min10WeatherButton = null;	//10分天気予報ボタン
	private ImageButton settingButton = null;	//設定ボタン
	private ImageButton tweetButton = null;	//Ｔｗｉｔｔｅｒボタン

    private ImageButton specialButton = null;	//全国天気ボタン

	private boolean hasErrorAtGetWeatherInfo = false;	//天気情報取得出来なかったフラグ

	// １日天気予報を表示するためのデータ（制作途中）
	String[] _DateText;
	Drawable[] _WeatherImg;
	String[] _WeatherText;
	/**
	 * Index 0 is today and index 1 is tomorrow, matching the labels in getWeatherDayListAdapter;
	 * -9999 marks "no value" and is restored by requestApi before each fetch.
	 */
	int[] _HighestTemp = {-9999,-9999};
	int[] _LowestTemp = {-9999,-9999};
	/**
	 * Each row holds one day's values (row 0 today, row 1 tomorrow), and the whole row is handed
	 * to WeatherDayCell.
	 */
	String[][] _DiffTemp;
	String[][] _RainFall;
	/**
	 * Week arrays are passed to WeatherWeekCell unchanged; its setLayout reads the first five
	 * entries of each.
	 */
	String[] _WeekDateText;
	Drawable[] _WeekWeatherImg;
	int[] _WeekHighestTemp;
	int[] _WeekLowestTemp;
	int[] _WeekRainFall;

	/**
	 * Doubles as an "error dialog already open" flag, so repeated failures don't stack dialogs.
	 */
	AlertDialog.Builder errorBuilder = null;

    TextView title = null;
    TextView title2 = null;
    /**
     * Both thresholds must be exceeded in onFling: more than 100 px of horizontal travel and more
     * than 100 px/s horizontal velocity.
     */
    private final float TRANSITION_VELOCITY = 100 ;//画面が変わるスワイプの速度
    private final float TRANSITION_DISTANCE = 100;//画面が変わるスワイプの距離
    private GestureDetector gesDetect;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
	 * 画面初期化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // タブレット向けの場合はlandscape 固定のための処理 //
        setRequestedOrientation(getResources().getInteger(R.integer.orientertion));
        /// タブレット向け固定処理 end  //
		super.onCreate( savedInstanceState );
        //ActionBarを非表示
        this.requestWindowFeature( Window.FEATURE_NO_TITLE);
		// レイアウトxmlからView生成
		setContentView(R.layout.weatherdaylist);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A pull on this layout runs mOnRefreshListener, which fetches again through requestApi.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshday);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

		//ツイートボタン
		tweetButton = (ImageButton) findViewById( R.id.weatherDayListTweetButton );
		// Each button listener logs a SELECT_CONTENT event with its own item name before doing its
		// action.
		tweetButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        Bundle params = new Bundle();
		        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
		        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
		        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "tweet");
		        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				//Twitterボタン押下
		        tweetButton.setPressed(true);
		        tweetProc();
		    }
		});
		//設定ボタン
		settingButton = (ImageButton) findViewById( R.id.weatherDayListSettingButton );
		settingButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        Bundle params = new Bundle();
		        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
		        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
		        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting");
		        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				// 設定ボタン押下
		        settingButton.setPressed(true);
				//設定画面表示　起動
				Intent settingListIntent = new Intent(act, SettingListActivity.class);
				startActivity(settingListIntent);
			}
		});

        //全国ボタン
        specialButton = (ImageButton) findViewById( R.id.weatherDayListSpecialButton );
        specialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "nationwide");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				// 全国ボタン押下
                specialButton.setPressed(true);
				//全国天気画面表示　起動
				Intent nationwideWeatherIntent = new Intent(act, NationwideWeatherActivity.class);
				startActivity(nationwideWeatherIntent);
			}
		});

		//分予報ボタン　処理記述
        min10WeatherButton = (RelativeLayout) findViewById(R.id.weatherDayListChangeKindButton);
		min10WeatherButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        Bundle params = new Bundle();
		        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
		        params.putString(FirebaseAnalytics.Param.ITEM_ID, "button_press");
		        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "goto10MinWeather");
		        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		        min10WeatherButton.setPressed(true);
				Intent WeatherListIntent = new Intent( act , WeatherListActivity.class );
				// REORDER_TO_FRONT brings an existing WeatherListActivity instance forward instead
				// of stacking a new one; this activity is not finished.
				WeatherListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(WeatherListIntent);
				// The entering screen slides in from the left while this one has no exit
				// animation.
				overridePendingTransition (R.animator.slide_in_left, R.animator.none);
			}
		});

		// 設定値「設定画面で保存済」をクリアする
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("SAVE_DONE_DAY", false);
		editor.commit();

        // title must be assigned before onStart, which writes the location name into it.
        title = (TextView)findViewById(R.id.weatherDayListPointText);
		requestApi();  //API発行

        //以下が広告追加
        adView = new AdView( this );
        // The ad unit id depends on whether that package is installed on the device.
        if( Utility.isAppInstalled(this, "com.anytagpad.anytagpadapp") ){
            adView.setAdUnitId(getString(R.string.ad_unit_id_ATP));
        }else{
            adView.setAdUnitId(getString(R.string.ad_unit_id));
        }
        // Tablet resources get the adaptive SMART_BANNER size; other devices get the fixed BANNER
        // size.
        if(getResources().getBoolean(R.bool.is_tablet)) {
        	adSize = AdSize.SMART_BANNER;
        }else{
        	adSize = AdSize.BANNER;
        }
        adView.setAdSize( adSize );

        LinearLayout layout = (LinearLayout)findViewById( R.id.weatherdaylistLayout );
        // Index 0 places the ad above the layout's existing children.
        layout.addView( adView, 0);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );
        //以上広告追加
        gesDetect = new GestureDetector(this, onGestureListener);
	}
	private AdView adView;
	private AdSize adSize;

	
	/**
	 * ツイート画面を開く
	 */
	private void tweetProc(){ 
		// The stored "tweet_msg", or the default string, is percent-encoded by Uri.encode (for
		// example "a b" becomes "a%20b") and appended to the intent URL, which ACTION_VIEW hands
		// to whatever app handles it.
		String  uri = "https://twitter.com/intent/tweet?text=";
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		uri += Uri.encode(pref.getString("tweet_msg", getString(R.string.tweet_init_msg)));
		Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(share);
	}

	/**
	 * 画面開始
	 */
	@Override
	public void onStart(){
		super.onStart();
		//画面開始
		mFirebaseAnalytics.setCurrentScreen(this, "1日天気予報画面", null);
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);

		// 現在地表示
		int present_location = pref.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
		if(present_location == SettingListActivity.PRESENT_LOCATION){
		    String weather_location_name = pref.getString("ADDRESS_AREANAME", "東京都新宿区");
		    // For the current-location mode the text is the localized label followed by the area
		    // name in full-width parentheses.
		    String presentLocationTitleText = (String)getText(R.string.setting_address_present_location) + "（" + weather_location_name + "）";
			title.setText(presentLocationTitleText);
		}else if(present_location == SettingListActivity.NOT_PRESENT_LOCATION){
			String weather_location_name = pref.getString("ADDRESS_AREANAME", "東京都新宿区");
		        title.setText(weather_location_name);
		}

		// 設定値「設定画面で保存済」を読み込む
		boolean save_check =pref.getBoolean("SAVE_DONE_DAY", false);
		// True means settings were saved since the flag was last cleared; refetch, then clear it
		// so later onStart calls don't refetch again.
		if(save_check){
			requestApi();
			// 次回に備えて「保存済」はクリアしておく
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("SAVE_DONE_DAY", false);
			editor.commit();
		}
	}

    /**
	 * 前日・当日の最高気温をセットする
	 * @param highestTemp 最高気温 配列
	 */
    public void setHighestTemp(int[] highestTemp){
        // Loops over the input's length, so more than two entries throws
        // ArrayIndexOutOfBoundsException. Values -9999 and -9000 are skipped and the slot keeps
        // its value; for example, {25, -9000} after requestApi leaves {25, -9999}.
        for(int i=0; i<highestTemp.length; i++){
            if ((  highestTemp[i] != -9999 ) && (  highestTemp[i] != -9000 )){
                _HighestTemp[i] = highestTemp[i];
            }
        }
	}
	/**
	 * 前日・当日の最低気温をセットする
	 * @param lowestTemp 最低気温 配列
	 */
    public void setLowestTemp(int[] lowestTemp){
        // Same rule as setHighestTemp: -9999 and -9000 are skipped, and input longer than two
        // entries overruns _LowestTemp.
        for(int i=0; i<lowestTemp.length; i++){
            if ((  lowestTemp[i] != -9999 ) && (  lowestTemp[i] != -9000 )){
                _LowestTemp[i] = lowestTemp[i];
            }
        }
    }
    /**
	 * 1日天気予報リスト用の内容を取得する
	 * @return リスト内容
	 */
    private ListAdapter getWeatherDayListAdapter(){
    	// Building the adapter means results have arrived, so the progress dialog and the
    	// pull-to-refresh spinner are stopped here.
    	if(progressDialog != null){
    	    progressDialog.dismiss();
    	    progressDialog = null;
    	}
        mSwipeRefreshLayout.setRefreshing(false);

        String[] todayWeekDayStrings = { "今日", "明日" };
        List<BaseCell> cellList = new ArrayList<BaseCell>();
        Drawable today_tomorrow[]= { getResources().getDrawable(R.drawable.today), getResources().getDrawable(R.drawable.tomorrow)};
        // _DateTextには本日・明日の日付のTEXTが入っている
        for(int i=0; i <todayWeekDayStrings.length; i++ ){
            cellList.add(new WeatherDayCell(_DateText[i], today_tomorrow[i] , _WeatherImg[i], _WeatherText[i], _HighestTemp[i], _LowestTemp[i], _DiffTemp[i], _RainFall[i]));
        }
        // 後１週間天気予報：セルを追加する
        cellList.add(new WeatherWeekCell(this, _WeekDateText, _WeekWeatherImg, _WeekHighestTemp, _WeekLowestTemp, _WeekRainFall));
        // リストに表示
        return new ListAdapter( this, cellList );
    }

	/**
	 * 天気予報情報リクエスト実行
	 */
	private void requestApi(){
        // 表示する内容をクリア
        for(int i=0; i<_HighestTemp.length; i++){
            _HighestTemp[i] = -9999;
            _LowestTemp[i]= -9999;
        }
    	// ダイアログ表示
    	progressDialog = new ProgressDialog(act);
    	progressDialog.setMessage(getText(R.string.dialog_progress_get_weather_info));
    	progressDialog.setIndeterminate(false);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.show();
    	// A new ApiMaster is made for every request and is given this activity along with the area
    	// code and time below.
    	am = new ApiMaster(this);
		// 設定からAPI接続に必要な住所コードを取得
		SharedPreferences pref = getSharedPreferences("SETTING", MODE_PRIVATE);
		// Falls back to SettingListActivity's default area code when none is stored.
		int areacode=pref.getInt("ADDRESS_AREACODE", SettingListActivity.DEF_ADDRESS_AREACODE);
		Calendar now  = Calendar.getInstance();
		am.AreaMaster(areacode, now);
    }

    /**
	 * 取得した天気予報をリストに設定する
	 */
    public void setWeatherDayListAdapter(){
    	// Also dismisses the progress dialog and stops the refresh spinner as a side effect.
    	ListAdapter adapter = getWeatherDayListAdapter();

		// リストに表示
        ListView listView = (ListView) findViewById(R.id.daylist);
        // Forwards every touch on the list to the gesture detector so horizontal flings over the
        // list can trigger navigation.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
               return gesDetect.onTouchEvent(e);
            }
         });
		listView.setAdapter( adapter );
    }

	/**
	 * 天気情報取得エラーダイアログを表示
	 */
	private void getWeatherInfoError(){
		// While errorBuilder is non-null, later errors open no new dialog; pressing OK or closing
		// the dialog with back sets it back to null.
		if( errorBuilder == null ){
			errorBuilder = new AlertDialog.Builder( this );
			errorBuilder.setTitle( R.string.dialog_error_title );
			errorBuilder.setMessage( R.string.dialog_error_get_weatherinfo );

			errorBuilder.setPositiveButton(
					R.string.button_ok,
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick( DialogInterface dialog, int arg1 ) {
							// 処理はない（アラート閉じるだけ）
							dialog.dismiss();
							// Clearing the builder lets the next failure show a dialog again.
							errorBuilder = null;
						}
					}
			);
			errorBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Back-key dismissal clears the flag the same way the OK button does.
					errorBuilder = null;
				}
			});
			errorBuilder.create();
			errorBuilder.show();
		}
	}

	/**
	 * 天気情報取得エラーダイアログをオープン
	 */
	public void showErrorDialog(){
		//進捗ダイアログを閉じる
		if(this.progressDialog != null){
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
        // Guarded so the call doesn't fail if the refresh layout was never set.
        if(mSwipeRefreshLayout != null){
        	mSwipeRefreshLayout.setRefreshing(false);
        }
        getWeatherInfoError();
	}

    /**
     * 更新ボタン処理
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
		public void onRefresh() {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "pull_list");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "refresh");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            // API発行
            requestApi();
        }
    };

    private final GestureDetector.SimpleOnGestureListener
    onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The gesture counts as horizontal only when |dx| > |dy|. For example, dx=150, dy=40,
            // vx=300 calls onSwipeRight, while dx=-150 calls onSwipeLeft.
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
               if (Math.abs(diffX) > TRANSITION_DISTANCE && Math.abs(velocityX) > TRANSITION_VELOCITY) {
           		   if (diffX > 0) {
           			onSwipeRight();
                   } else {
           			onSwipeLeft();
                   }
               }
            }
            // Returns the superclass result, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    /**
     * Left swipes have no action.
     */
    private void onSwipeLeft() {
    }
    /**
     * Same navigation as the 10-minute button, but logged with item id "swipe".
     */
    private void onSwipeRight() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ui_action");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "swipe");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "goto10MinWeather");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		Intent WeatherListIntent = new Intent( act , WeatherListActivity.class );
		WeatherListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(WeatherListIntent);
		overridePendingTransition (R.animator.slide_in_left, R.animator.none);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is acted on. The event still goes to super.dispatchKeyEvent, so the
        // default back handling also runs after WeatherListActivity is brought forward.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // 戻るが押された場合　10分予報画面に戻る    
				Intent WeatherListIntent = new Intent( act , WeatherListActivity.class );
				WeatherListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(WeatherListIntent);
				overridePendingTransition (R.animator.slide_in_left, R.animator.none);
                break;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
	// ================================================================================
	// アクセサ
	// ================================================================================
	// 日付データ
	public void setDateText(String[] dateText){
		// Each setter keeps the caller's array reference as given, so the next adapter build sees
		// whatever the caller's array holds at that time.
		_DateText = dateText;
	};
	// 最低気温と最高気温の差データ
	public void setDiffTemp(String[][] diffTemp){
		_DiffTemp = diffTemp;
	}
	// 降水確率データ
	public void setRainFall(String[][] rainFall){
		_RainFall = rainFall;
	}
	// 予報データのイメージデータ
	public void setWeatherImg(Drawable[] weatherImg){
		_WeatherImg = weatherImg;
	}
	// 予報データのテキスト
	public void setWeatherText(String[] weatherText){
		_WeatherText = weatherText;
	}
    // １週間天気予報　日付
	public void setWeekDateText(String[] DateText){
		_WeekDateText = DateText;
	}
	// １週間天気予報　最高気温
	public void setWeekHighestTemp(int[] highestTemp){
		_WeekHighestTemp = highestTemp;
	}
	// １週間天気予報　最低気温
	public void setWeekLowestTemp(int[] lowestTemp){
		_WeekLowestTemp = lowestTemp;
	}
	// １週間天気予報　イメージ
	public void setWeekWeatherImg(Drawable[] weatherImg){
		_WeekWeatherImg = weatherImg;
	}
	// １週間天気予報　降水確率
	public void setWeekRainFall(int[] rainFall){
		_WeekRainFall = rainFall;
	}
};

/*
 * Fetches the short-range forecast over HTTP and turns the JSON reply into today, tomorrow and
 * day-after Weather lists. request stores the area code and time, then starts an AsyncHttpClient
 * that calls back onLoad or onError on this object. onLoad parses the reply and falls back to a
 * blank result when parsing fails. For a positive area code it then hands the result, area code
 * and time to an ApiMaster built from the Activity, or to the job service when one was given.
 * Parsing fills per-area arrays (max, min, rainprob, telop, diffTemp) that getWeather overwrites
 * for each area in turn, and it reads stored settings for a fallback minimum.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.AreaCodeDiagram;
import jp.co.telvonia.amefuru.android.util.AsyncHttpClient;
import jp.co.telvonia.amefuru.android.util.Http;
import jp.co.telvonia.amefuru.android.util.IAsyncCommCallback;
import jp.co.telvonia.amefuru.android.util.Request;
import jp.co.telvonia.amefuru.android.util.RequestParamMaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiShortperiod implements IAsyncCommCallback, Loggable {

	/**
	 * Created afresh by each request; stays null after the Activity constructor until the first
	 * request.
	 */
	AsyncHttpClient client;
	private Context m_Context;
	/**
	 * Set only by the job-service constructor; onLoad uses its being null to choose the ApiMaster
	 * path, which casts m_Context to Activity.
	 */
	private ListenableWorker m_Service;
	Calendar api_currenttime;

	ParsedApiShortperiod parsedApi;
	/**
	 * Passed to every Weather built by getWeather; request(Calendar) clears it and nothing in this
	 * class sets it back to true.
	 */
	boolean isLarge = true;
	int areacode;
	int attributes;
	/**
	 * Sized by parseJson and overwritten for each area by getWeather, so after parsing they hold
	 * the last area's values.
	 */
	int[] telop, rainprob, max, min;
	/**
	 * One row per day, each holding the max difference then the min difference; row 2 is always
	 * -9000 in both slots.
	 */
	int diffTemp[][];

	private static final String ATTRIBUTES = "@attributes";
	private static final String CODE = "code";
	private static final String INT = "INT";
	private static final String FLOAT ="FLOAT";
	private static final String DATE = "date";
	private static final String TIME = "time";
	private static final String HEADER = "header";
	private static final String ANNOUNCED_DATE = "announced_date";
	private static final String SYNOP_HIGH = "SYNOP_HIGH";
	private static final String SYNOP_LOW = "SYNOP_LOW";
	private static final String HIGH = "HIGH";
	private static final String LOW = "LOW";
	private static final String RAINPROB = "RAINPROB";
	private static final String TELOP = "TELOP";
	private static final  String AREALIST = "FCST";
	private static final  String AREA = "AREA";
	/**
	 * RAINPROB_NUM and TELOP_NUM are how many leading entries getWeather reads from the RAINPROB
	 * and TELOP INT arrays; shorter arrays throw JSONException.
	 */
	private static final int DAY_NUM = 3;
	private static final int RAINPROB_NUM = 7;
	private static final int TELOP_NUM = 4;
	public ApiShortperiod(Activity a) {
		m_Context = a;
		client = null;
	}

	/**
	 * m_Context becomes the worker's application context, which getWeather uses for
	 * SharedPreferences; onError's dialog checks then match neither activity class.
	 */
	public ApiShortperiod(AmefuruJobService service) {
		m_Context = null;
		m_Service = service;
		m_Context = m_Service.getApplicationContext();
	}

	SharedPreferences pref;

	/**
	 * Sends the default parameters with area -1, so onLoad parses the reply but hands it to no
	 * one; the result stays in parsedApi.
	 */
	public void request(Calendar c) {
		this.isLarge = false;
		this.request(-1 ,c);
	}

	public void request(int areacode, Calendar c) {

		// エリアIDを保持
		this.areacode = areacode;
		// 時間を保持
		this.api_currenttime = c;

		client = new AsyncHttpClient(this,m_Context);

		String url = null;

		Map<String, String> params = null;
		
		// Positive codes add the area parameter; both branches use the same endpoint.
		if (areacode > 0) {
			params = RequestParamMaker.paramWithArea(areacode);
			url = "http://data.example/forcast/forcast_z.json";
		} else {
			params = RequestParamMaker.paramDefault();
			url = "http://data.example/forcast/forcast_z.json";
		}

			
		Request request = new Request(url, Http.Method.GET, params);

		// The reply arrives later in onLoad or onError, which read the areacode and
		// api_currenttime stored above, so calling request again before then replaces what the
		// earlier reply will be filed under.
		client.execute(request);
		
		
	}

	@Override
	public void onLoad(String jsonStr) {
		try{
			this.parsedApi = parseJson(jsonStr);
		} catch (Exception e) {
			// onError fills parsedApi with a blank result and may show an error dialog, so after a
			// failed parse the blank result is what gets forwarded.
			onError(e);
		}
		if(this.parsedApi ==null){
			this.parsedApi = blankParsedApi();
		}
		if (this.areacode > 0){
			if(this.m_Service == null){
				// The cast holds when this object was built by the Activity constructor.
				ApiMaster master = new ApiMaster((Activity)m_Context);
				master.areaShortperiodOnPostExecute(this.parsedApi, this.areacode, this.api_currenttime);
			}else{
				if(this.m_Service != null){
					((AmefuruJobService)m_Service).areaShortperiodOnPostExecute(this.parsedApi, this.areacode, this.api_currenttime);
				}
			}
		}

	}

	/**
	 * Reads the announcement date and hour from header.announced_date, then collects each entry
	 * under FCST.AREA and appends its three Weather values to today, tomorrow and dayAfterTomorrow
	 * in area order.
	 */
	private ParsedApiShortperiod parseJson(String jsonStr)
			throws ParseException, JSONException {
		String date = null;
		int hour = 0;
		JSONArray areaList = null;
		JSONObject areaObj[] = null;
		JSONObject AreaElementObj = null;
		int arealen = 1;

		ParsedApiShortperiod parsedApi = new ParsedApiShortperiod();

		JSONObject jObject = new JSONObject(jsonStr);

		// 発表時間取得
		JSONObject rows = jObject.getJSONObject(HEADER);
		JSONObject announced_date = rows.getJSONObject(ANNOUNCED_DATE);
		date = announced_date.getString(DATE);
		// Only the first two characters are parsed, e.g. "17:00" gives 17; a shorter or
		// non-numeric string throws, which onLoad catches.
		hour = cutHour(announced_date.getString(TIME));

		AreaElementObj = jObject.getJSONObject(AREALIST);

		// AREA may be an array or a single object; getJSONArray throws JSONException for an
		// object, and the catch reads it as one element.
		try {
			areaList = AreaElementObj.getJSONArray(AREA);
			arealen = areaList.length();
			areaObj = new JSONObject[arealen];
			for (int i = 0; i < arealen; ++i) {
				areaObj[i] = areaList.getJSONObject(i);
			}
		} catch (JSONException e) {
			// AREAが単一オブジェクトの場合
			areaObj = new JSONObject[1];
			areaObj[0] = AreaElementObj.getJSONObject(AREA);
			arealen = 1;
		}

		// Allocated once per parse and shared by all areas; getWeather overwrites the same slots
		// for each area.
		this.attributes = 0;
		this.max = new int[DAY_NUM];
		this.min = new int[DAY_NUM];
		this.rainprob = new int[RAINPROB_NUM];
		this.telop = new int[TELOP_NUM];
		diffTemp = new int[DAY_NUM][2];
		new AreaCodeDiagram();

		for (int idx = 0; idx < arealen; ++idx) {
			Weather[] w = getWeather(areaObj[idx], hour);

			parsedApi.today.add(w[0]);
			parsedApi.tomorrow.add(w[1]);
			parsedApi.dayAfterTomorrow.add(w[2]);

		// These are set inside the loop, so with an empty AREA array no pass runs and the date and
		// hour are not set here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		parsedApi.date = sdf.parse(date);
		parsedApi.announced_hour = hour;
		}

		return parsedApi;
	}

	/**
	 * Fills the shared arrays from one area object, stores its code in attributes, and returns the
	 * today, tomorrow and day-after Weather values.
	 */
	private Weather[] getWeather(JSONObject jsonObject, int Hour)
			throws JSONException {
		Weather[] w = new Weather[DAY_NUM];
		int synopMax[] = new int[2];
		int synopMin[] = new int[2];

		pref = m_Context.getSharedPreferences(
				"SETTING",
				android.content.Context.MODE_PRIVATE);
		this.attributes = jsonObject.getJSONObject(ATTRIBUTES).getInt(CODE);
		
		JSONArray tmpJsonArray = null;
		// HIGH and LOW may be objects holding INT, or arrays whose first element holds INT; any
		// JSONException in the object form, including a short INT array, moves to the array form.
		try {
			// 気温の取得
			tmpJsonArray = jsonObject.getJSONObject(HIGH).getJSONArray(INT);
			JSONArray tmp2JsonArray = jsonObject.getJSONObject(LOW).getJSONArray(INT);
			// Values are read as double and truncated toward zero, e.g. 12.7 gives 12 and -0.5
			// gives 0.
			this.max[0] = (int) tmpJsonArray.getDouble(0);
			this.max[1] = (int) tmpJsonArray.getDouble(1);
			this.min[0] = (int) tmp2JsonArray.getDouble(0);
			this.min[1] = (int) tmp2JsonArray.getDouble(1);

		} catch (JSONException e) {
			// 配列形式の場合
			tmpJsonArray = jsonObject.getJSONArray(HIGH)
					.getJSONObject(0).getJSONArray(INT);
			JSONArray tmp2JsonArray = jsonObject.getJSONArray(LOW)
					.getJSONObject(0).getJSONArray(INT);
			this.max[0] = (int) tmpJsonArray.getDouble(0);
			this.max[1] = (int) tmpJsonArray.getDouble(1);
			this.min[0] = (int) tmp2JsonArray.getDouble(0);
			this.min[1] = (int) tmp2JsonArray.getDouble(1);
		}
		
		// Index 0 of the SYNOP values feeds today's differences; index 1 replaces a today value
		// that is -9000 or less.
		try {
			// 参照気温の取得
			tmpJsonArray = jsonObject.getJSONObject(SYNOP_HIGH).getJSONArray(FLOAT);
			JSONArray tmp2JsonArray = jsonObject.getJSONObject(SYNOP_LOW).getJSONArray(FLOAT);
			synopMax[0] = (int) tmpJsonArray.getDouble(0);
			synopMax[1] = (int) tmpJsonArray.getDouble(1);
			synopMin[0] = (int) tmp2JsonArray.getDouble(0);
			synopMin[1] = (int) tmp2JsonArray.getDouble(1);
			if (invalid(this.max[0])) {
				this.max[0] = synopMax[1];
			}
			if (invalid(this.min[0])) {
				this.min[0] = synopMin[1];
			}

		} catch (JSONException e) {
			// 配列形式の場合
			tmpJsonArray = jsonObject.getJSONArray(SYNOP_HIGH)
					.getJSONObject(0).getJSONArray(FLOAT);
			JSONArray tmp2JsonArray = jsonObject.getJSONArray(SYNOP_LOW)
					.getJSONObject(0).getJSONArray(FLOAT);
			synopMax[0] = (int) tmpJsonArray.getDouble(0);
			synopMax[1] = (int) tmpJsonArray.getDouble(1);
			synopMin[0] = (int) tmp2JsonArray.getDouble(0);
			synopMin[1] = (int) tmp2JsonArray.getDouble(1);
			if (invalid(this.max[0])) {
				this.max[0] = synopMax[1];
			}
			if (invalid(this.min[0])) {
				this.min[0] = synopMin[1];
			}
		} 

		// 降水確率の取得
		tmpJsonArray = jsonObject.getJSONObject(RAINPROB).getJSONArray(INT);
		for (int i = 0; i < this.rainprob.length; i++) {
			this.rainprob[i] = tmpJsonArray.getInt(i);
		}
		// 天気の取得
		tmpJsonArray = jsonObject.getJSONObject(TELOP).getJSONArray(INT);
		for (int i = 0; i < this.telop.length; i++) {
			this.telop[i] = tmpJsonArray.getInt(i);
		}

		// 降水確率の選別
		int[] rainprobs = selectRainprob(Hour, this.rainprob);
		// 天気の選別
		int[] telops = selectTelop(Hour, this.telop);

		// 当日と翌日の差分をとる
		diffTemp[0][0] = this.max[0] - synopMax[0];
		diffTemp[0][1] = this.min[0] - synopMin[0];
		SharedPreferences pref_store = m_Context.getSharedPreferences("SETTING", android.content.Context.MODE_PRIVATE);
		int tomorrowLowestTemp = pref_store.getInt("TOMORROW_LOWEST_TEMP", -9000);
		Date dayWeatherAnnouncedDate = new Date(pref_store.getLong("DAY_WEATHER_ANNOUNCED_DATE", SettingListActivity.DEF_DAY_WEATHER_ANNOUNCED_DATE));
		// When today's minimum is missing, the minimum stored in SETTING is used only if the
		// stored announcement is one whole day old; the conversion truncates, so 30 or 47 hours
		// count as 1 and 48 hours as 2. With no stored value, the -9000 default is subtracted.
		if (min[0] <= -9000) {
			Date today = new Date();
			long diff = today.getTime() - dayWeatherAnnouncedDate.getTime();
			long diffDay = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			if (diffDay == 1) {
				diffTemp[0][1] = tomorrowLowestTemp - synopMin[0];

			}
		}
		// Tomorrow's differences are relative to today, e.g. max 20 today and 23 tomorrow give 3;
		// a missing tomorrow value gives -9000.
		if(this.max[1] <= -9000){
			diffTemp[1][0] = -9000;
		}else{
			diffTemp[1][0] = this.max[1] - this.max[0];
		}
		if(this.min[1] <= -9000){
			diffTemp[1][1] = -9000;
		}else{
			diffTemp[1][1] = this.min[1] - this.min[0];
		}
		diffTemp[2][0] = -9000;
		diffTemp[2][1] = -9000;
		
		// The day after carries only a weather code; its temperatures and probability are -9000.
		w[0] = new Weather(this.max[0], this.min[0], rainprobs[0], telops[0],
				this.diffTemp[0], isLarge);
		w[1] = new Weather(this.max[1], this.min[1], rainprobs[1], telops[1],
				this.diffTemp[1], isLarge);
		w[2] = new Weather(-9000, -9000, -9000, telops[2],
				this.diffTemp[2], isLarge);

		return w;
	}

	/**
	 * Shows the dialog only when the context is one of the two list activities; a job-service
	 * context gets none.
	 */
	@Override
	public void onError(Exception e) {
		this.parsedApi = blankParsedApi();

		if (m_Context instanceof WeatherListTabletActivity) {
			((WeatherListTabletActivity) m_Context).showErrorDialog();
		} else if (m_Context instanceof WeatherDayListActivity) {
			((WeatherDayListActivity) m_Context).showErrorDialog();
		}

	}

	/**
	 * 58 blank Weather instances, each shared by the same slot of today and tomorrow; the
	 * day-after list stays empty. -9999 also passes the -9000 no-data check.
	 */
	private ParsedApiShortperiod blankParsedApi() {
		ParsedApiShortperiod blankParsedApi = new ParsedApiShortperiod();
		// This one array is shared by all 58 entries.
		int[] r = { -9999, -9999 };
		for (int i = 0; i < 58; i++) {
			Weather w = new Weather(-9999, -9999, -9999, -9999, r, false);
			blankParsedApi.today.add(w);
			blankParsedApi.tomorrow.add(w);
		}
		return blankParsedApi;
	}

	/** ユーティリティ。文字列から時を切り出す */
	private int cutHour(String strTextNtime) {
		// Throws StringIndexOutOfBoundsException for strings shorter than two characters; onLoad's
		// catch handles it.
		return Integer.parseInt(strTextNtime.substring(0, 2));
	}

	/** ユーティリティｙ。降水確率をうまいこと選別します */
	private int[] selectRainprob(int Hour, int[] rainprc) {
		int[] rainprob = new int[DAY_NUM];
		// Today's slot: before 6 uses index 0, 6 to 11 uses index 1, and 12 onward uses index 2,
		// e.g. hour 11 gives index 1 and hour 12 gives index 2; index 2 of the result stays 0.
		if (6 > Hour) {
			rainprob[0] = rainprc[0];
			rainprob[1] = rainprc[3];
		} else if (12 > Hour) {
			rainprob[0] = rainprc[1];
			rainprob[1] = rainprc[3];
		} else {
			rainprob[0] = rainprc[2];
			rainprob[1] = rainprc[3];
		}
		return rainprob;
	}

	/** ユーティリティ。天気をうまいこと選別します */
	private int[] selectTelop(int Hour, int[] telop) {
		int[] dayTelop = new int[DAY_NUM];
		// Today uses the first code unless it is -9000 or less, then the second; codes 2 and 3 go
		// straight to tomorrow and the day after.
		if (telop[0] > -9000) {
			dayTelop[0] = telop[0];
		} else {
			dayTelop[0] = telop[1];
		}
		dayTelop[1] = telop[2];
		dayTelop[2] = telop[3];
		return dayTelop;
	}

	/**
	 * Any value at or below -9000 counts as missing, so -9000 and -9999 both do.
	 */
	private boolean invalid(int i) {
		if (i <= -9000) {
			return true;
		}
		return false;
	}
}

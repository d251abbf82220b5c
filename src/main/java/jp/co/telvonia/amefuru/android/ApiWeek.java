/*
 * Requests the weekly forecast and turns each AREA entry under WEEK into seven Weather values
 * appended to one week list. request stores the area and time and starts an AsyncHttpClient that
 * calls back onLoad. onLoad parses the reply, substitutes seven blank Weather values when parsing
 * fails, and passes the result to an ApiMaster only for a positive area code. cancel stops the
 * client of the latest request.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import jp.co.telvonia.amefuru.android.util.AsyncHttpClient;
import jp.co.telvonia.amefuru.android.util.Http;
import jp.co.telvonia.amefuru.android.util.IAsyncCommCallback;
import jp.co.telvonia.amefuru.android.util.Request;
import jp.co.telvonia.amefuru.android.util.RequestParamMaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiWeek implements IAsyncCommCallback, Loggable {

	/**
	 * Replaced by each request, so cancel acts only on the most recent one.
	 */
	AsyncHttpClient client;
	private Activity m_Activity;
	Calendar api_currenttime;

	ParsedApiWeek parsedApi;
	int areacode;
	int attributes;
	/**
	 * Allocated per parse and overwritten for each area in turn.
	 */
	int[] telop, rainprob, max, min;

	private static final String ATTRIBUTES = "@attributes";
	private static final String CODE = "code";
	private static final String INT = "INT";
	private static final String FLOAT = "FLOAT";
	private static final String DATE = "date";
	private static final String TIME = "time";
	private static final String HEADER = "header";
	private static final String ANNOUNCED_DATE = "announced_date";
	private static final String HIGH = "HIGH";
	private static final String LOW = "LOW";
	private static final int WEEK_NUM = 7;
	private static final String RAINPROB = "RAINPROB";
	private static final String TELOP = "TELOP";
	private static final String WEEK = "WEEK";
	private static final String AREA = "AREA";

	public ApiWeek(Activity a) {
		m_Activity = a;
		client = null;
	}

	public void request(int areacode, Calendar c) {

		// エリアIDを保持
		this.areacode = areacode;
		// 時間を保持
		this.api_currenttime = c;

		client = new AsyncHttpClient(this,m_Activity);

		String url = null;

		Map<String, String> params = null;
		
		// Both branches use the same endpoint; only the parameters differ.
		if (areacode > 0) {
			params = RequestParamMaker.paramWithArea(areacode);
			url = "http://data.example/forcast/week_z.json";
		}
		else {
			params = RequestParamMaker.paramDefault();
			url = "http://data.example/forcast/week_z.json";
		}
		Request request = new Request(url, Http.Method.GET, params);

		client.execute(request);
	}

	@Override
	public void onLoad(String jsonStr) {
		try {
			this.parsedApi = parseJson(jsonStr);
		} catch (Exception e) {
			// onError sets parsedApi to null, so the check below swaps in the blank result.
			onError(e);
		}
		if(this.parsedApi ==null){
			this.parsedApi = blankParsedApi();
		}

		ApiMaster master = new ApiMaster(m_Activity);
		// For non-positive codes the result stays in parsedApi only.
		if (this.areacode > 0) {
			master.areaWeekOnPostExecute(this.parsedApi, this.areacode,this.api_currenttime);
		}

	}

	/**
	 * Reads the header date and hour, then the AREA array or single object under WEEK, and builds
	 * seven Weather values per area.
	 */
	private ParsedApiWeek parseJson(String jsonStr) throws JSONException,
			ParseException {
		String date = null;
		int hour = 0;
		JSONArray areaList = null;
		JSONObject areaObj[] = null;
		JSONObject AreaElementObj = null;
		int arealen = 1;

		ParsedApiWeek parsedApi = new ParsedApiWeek();
		JSONObject Obj = new JSONObject(jsonStr);

		JSONObject rows = Obj.getJSONObject(HEADER);
		JSONObject announced_date = rows.getJSONObject(ANNOUNCED_DATE);
		date = announced_date.getString(DATE);
		// Only the first two characters are parsed as the hour; a shorter string throws, which
		// onLoad catches.
		hour = Integer.parseInt(announced_date.getString(TIME).substring(0, 2));

		AreaElementObj = Obj.getJSONObject(WEEK);

		// getJSONArray throws when AREA is a single object, and the catch wraps it as a
		// one-element array.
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

		this.max = new int[WEEK_NUM];
		this.min = new int[WEEK_NUM];
		this.rainprob = new int[WEEK_NUM];
		this.telop = new int[WEEK_NUM];

		for (int idx = 0; idx < arealen; ++idx) {
			this.attributes = areaObj[idx].getJSONObject(ATTRIBUTES).getInt(
					CODE);

			JSONArray tempJsonArray = null;
			JSONArray tmpJsonArrayMax = null;
			JSONArray tmpJsonArrayMin = null;

			// The object form reads FLOAT and the array form reads INT from the first element;
			// both truncate, e.g. 18.9 gives 18. Any JSONException in the object form, a short
			// FLOAT array included, moves to the array form.
			try {
				// 気温の取得
				tmpJsonArrayMax = areaObj[idx].getJSONObject(HIGH).getJSONArray(
						FLOAT);
				tmpJsonArrayMin = areaObj[idx].getJSONObject(LOW).getJSONArray(
						FLOAT);
				for (int i = 0; i < WEEK_NUM; i++) {
					this.max[i] = (int) tmpJsonArrayMax.getDouble(i);
					this.min[i] = (int) tmpJsonArrayMin.getDouble(i);
				}

			} catch (JSONException e) {
				// 配列形式の場合
				tmpJsonArrayMax = areaObj[idx].getJSONArray(HIGH)
						.getJSONObject(0).getJSONArray(INT);
				tmpJsonArrayMin = areaObj[idx].getJSONArray(LOW)
						.getJSONObject(0).getJSONArray(INT);
				for (int i = 0; i < WEEK_NUM; i++) {
					this.max[i] = (int) tmpJsonArrayMax.getDouble(i);
					this.min[i] = (int) tmpJsonArrayMin.getDouble(i);
				}
			}

			// 降水確率の取得
			tempJsonArray = areaObj[idx].getJSONObject(RAINPROB).getJSONArray(
					INT);

			// 天気の取得
			JSONArray tmpJsonArray = areaObj[idx].getJSONObject(TELOP)
					.getJSONArray(INT);

			// The first seven entries of each array are read; a shorter array throws, and onLoad
			// catches it.
			for (int i = 0; i < WEEK_NUM; i++) {
				this.rainprob[i] = tempJsonArray.getInt(i);
				this.telop[i] = tmpJsonArray.getInt(i);
			}

			// With several areas, area k's day i lands at index 7k+i of week.
			for (int i = 0; i < WEEK_NUM; i++) {
				Weather w = new Weather(this.max[i], this.min[i],
						this.rainprob[i], this.telop[i], false);
				parsedApi.week.add(w);
			}
		}

		// Set after the loop, so the date is parsed even when AREA is an empty array and week
		// stays empty.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		parsedApi.date = sdf.parse(date);
		parsedApi.announced_hour = hour;

		return parsedApi;
	}

	public void cancel() {
		// Before the first request client is null and this does nothing.
		if (client != null) {
			client.cancel();
		}
	}

	private ParsedApiWeek blankParsedApi() {
		ParsedApiWeek blankParsedApi = new ParsedApiWeek();
		for (int i = 0; i < WEEK_NUM; i++) {
			// Seven entries, one per WEEK_NUM day, all -9999.
			Weather w = new Weather(-9999, -9999, -9999, -9999, false);
			blankParsedApi.week.add(w);
		}
		return blankParsedApi;
	}

	@Override
	public void onError(Exception e) {
		// No dialog is shown; onLoad replaces this null with the blank result.
		this.parsedApi = null;
	}

}

/*
 * Requests the six-hour forecast feed for an area and turns it into a list of Quarter entries,
 * each tagged with a day of month and a six-hour slot start. request stores the area and time and
 * starts an AsyncHttpClient whose reply comes back to onLoad. onLoad parses the reply and forwards
 * the result, null after a failure, to a new ApiMaster over the Activity. Parsing sets date,
 * announced_hour and created_hour as fields, and the day and slot sequences are derived from
 * announced_hour, so parseJsonSub must run before selectDate and selectTimezone.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

public class ApiSixhours implements IAsyncCommCallback, Loggable {

	AsyncHttpClient client_nw;
	AsyncHttpClient client_rp;
	private Activity m_Activity;
	Calendar api_currenttime;

	ParsedApiSixhours parsedApi;
	int areacode;
	int attributes;
	int[] telop, rainprob;
	int[] my_date;
	int[] timezone;
	Date date;
	int announced_hour;
	int created_hour;

	public ApiSixhours(Activity a) {
		m_Activity = a;
	}

	public void request(int in_areacode, Calendar c) {
		this.areacode = in_areacode;
		this.api_currenttime = c;
		// Non-positive area codes send the default parameters.
		requestRainprob();
	}

	private void requestRainprob() {
		client_rp = new AsyncHttpClient(this,m_Activity);

		String url_rp = null;

		Map<String, String> params = null;
		
		if (this.areacode > 0) {
			params = RequestParamMaker.paramWithArea(this.areacode);
		} else {
			params = RequestParamMaker.paramDefault();
		}
		url_rp = "http://data.example/forcast/forcast_rp6h_z.json";
			
		Request request_rp = new Request(url_rp, Http.Method.GET, params);
		client_rp.execute(request_rp);
		
	}

	@Override
	public void onLoad(String jsonStr) {
		try {
			this.parsedApi = parseJson(jsonStr);
		} catch (Exception e) {
			onError(e);
		}
		ApiMaster master = new ApiMaster(m_Activity);
		// After a parse failure onError has left parsedApi null, and that null is passed on.
		master.areaSixhoursOnPostExecute(this.parsedApi, this.areacode,this.api_currenttime);
	}

	private ParsedApiSixhours parseJson(String jsonStr) throws JSONException,
			ParseException {

		ParsedApiSixhours parsedApi = new ParsedApiSixhours();
		// The INT values under the area's TELOP become each Quarter's probability; this call also
		// sets date and both hours, which the lines below need.
		this.rainprob = parseJsonSub(jsonStr, "rp");
		this.telop = new int[this.rainprob.length];
		Calendar calendar = Calendar.getInstance();
		// The calendar starts at the announcement date; selectDate advances it in place.
		calendar.setTime(this.date);
		this.my_date = selectDate(calendar, this.rainprob.length);
		this.timezone = selectTimezone(this.rainprob.length);

		for (int i = 0; i < this.rainprob.length; i++) {
			Quarter q = new Quarter(this.my_date[i], this.timezone[i],
					this.rainprob[i], this.telop[i]);
			parsedApi.quarter.add(q);

		}

		parsedApi.date = this.date;
		parsedApi.announced_hour = this.announced_hour;
		parsedApi.created_hour = this.created_hour;

		return parsedApi;
	}

	private int[] parseJsonSub(String jsonStr, String type)
			throws JSONException, ParseException {

		JSONObject jObject = new JSONObject(jsonStr);
		// The key is built from type, e.g. "rp" gives "METSrp6h".
		JSONObject rows = jObject.getJSONObject("METS" + type + "6h");
		JSONObject a_area_small = rows.getJSONObject("AREA");
		this.attributes = a_area_small.getJSONObject("@attributes")
				.getInt("code");
		int telop[];

		if (type == "nw") {
			// 発表時間と対象時間を取得
			JSONObject header = jObject.getJSONObject("header");
			JSONObject announced_date = header.getJSONObject("announced_date");
			String date_tmp = announced_date.getString("date");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			this.date = sdf.parse(date_tmp);
			// Only the first two characters are parsed as the hour, e.g. "05:00" gives 5.
			this.announced_hour = Integer.parseInt(announced_date.getString("time").substring(0,2));
			JSONObject creted_date = header.getJSONObject("created_date");
			this.created_hour = Integer.parseInt(creted_date.getString("time").substring(0,2));

			JSONArray tempJsonArray = a_area_small.getJSONObject("TELOP").getJSONArray("INT");
			telop = new int[tempJsonArray.length()];
			for (int i = 0; i < tempJsonArray.length(); i++) {
				telop[i] = tempJsonArray.getInt(i);
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			this.my_date = selectDate(calendar, tempJsonArray.length());
			this.timezone = selectTimezone(tempJsonArray.length());
		} else {
			JSONObject header = jObject.getJSONObject("header");
			JSONObject announced_date = header.getJSONObject("announced_date");
			this.date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(announced_date.getString("date"));
			this.announced_hour = Integer.parseInt(announced_date.getString("time").substring(0,2));
			JSONObject creted_date = header.getJSONObject("created_date");
			this.created_hour = Integer.parseInt(creted_date.getString("time").substring(0,2));
			JSONArray tempJsonArray = a_area_small.getJSONObject("TELOP").getJSONArray("INT");
			telop = new int[tempJsonArray.length()];
			for (int i = 0; i < tempJsonArray.length(); i++) {
				telop[i] = tempJsonArray.getInt(i);
			}
		}
		return telop;
	}

	/**
	 * Each entry is a quarter day; idx tracks the fraction of the day used, and reaching 1.0 moves
	 * to the next day. For hour 10, idx starts at 0.5 and gives D, D, D+1, D+1, D+1, D+1, D+2,
	 * matching slots 12, 18, 0, 6, 12, 18, 0. Only the day of month is stored, so a month end
	 * reads e.g. 31 then 1.
	 */
	private int[] selectDate(Calendar calendar, int numOfDate) {

		int[] date = new int[numOfDate];
		double idx;

		if (this.announced_hour < 7) {
			idx = 0.25;
		} else if (this.announced_hour < 12) {
			idx = 0.5;
		} else if (this.announced_hour < 19) {
			idx = 0.75;
		} else {
			// At 19 or later the first entry already falls on the next day.
			idx = 1.0;
		}

		for (int i = 0; i < date.length; i++) {
			if (idx >= 1.0) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				idx -= 1.0;
			}
			date[i] = calendar.get(Calendar.DAY_OF_MONTH);
			idx += 0.25;
		}
		return date;
	}

	/**
	 * The first slot is 6, 12, 18 or 24 by announcement hour, and each next one adds 6, wrapped
	 * mod 24; hour 20 starts at 24, which gives 0, then 6.
	 */
	private int[] selectTimezone(int numOfDate) {
		int[] timezone = new int[numOfDate];
		int idx;
		if (this.announced_hour < 7) {
			idx = 6;
		} else if (this.announced_hour < 12) {
			idx = 12;
		} else if (this.announced_hour < 19) {
			idx = 18;
		} else {
			idx = 24;
		}

		for (int i = 0; i < timezone.length; i++) {
			timezone[i] = idx % 24;
			idx += 6;
		}
		return timezone;
	}

	@Override
	public void onError(Exception e) {
		// onLoad still forwards this null to ApiMaster.
		this.parsedApi = null;
	}
	
}

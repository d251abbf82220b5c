package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonaeContentManager {
	public Date mOccurenceTime;
	public String mIntensityJson;
	public String mContentNumberJson;
	private static final String DEFAULT_ENCORDING = "UTF-8";
	private static final int DEFAULT_READ_LENGTH = 8192;
	/**
	 * Number of whole hours after an occurrence during which shouldPutBadge can return true.
	 */
	private static int  POPUP_CONTENT_TIME_RANGE = 3;


	/**
	 *  URL内のパラメータを取得する
	 *
	 *  パラメータなしの場合は「""」を返す
	 *
	 * @param key   パラメータのキー
	 * @param url   解析対象のURL
	 */
	public String getContentParam(String key, String url) {
		Uri uri = Uri.parse(url);
		String param = uri.getQueryParameter(key);
		if (param == null) param = "";

		return param;
	}

	public List getImportantList(Context context) {
		List importantList = new ArrayList();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// When nothing is saved yet, the default "[0]" yields the list [0]. A parse error is
		// swallowed and leaves whatever ids were read before it. Elements are Integers, which is
		// what lets indexOf with an autoboxed int match them.
		String importantListJson = pref.getString("importantlist", "[0]");
		try{
			JSONArray jsonArray = new JSONArray(importantListJson);
			for(int i= 0; i< jsonArray.length(); i++){
				importantList.add(jsonArray.getInt(i));
			}
		}catch (Exception e){

		}

		return  importantList;
	}

	public void saveImportantList(List importantList, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Example: the list [0, 7] is stored as "[0,7]". commit writes it synchronously.
		JSONArray importantListjson = new JSONArray(importantList);
		String idlist = importantListjson.toString();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("importantlist", idlist);
		editor.commit();
	}

	/**
	 * Reloads the list from preferences on every call.
	 */
	public  boolean isImportnt(int contentId, Context context) {
		List importantList = getImportantList(context);
		int position = importantList.indexOf(contentId);
		if(position != -1) {
			return true;
		}else{
			return false;
		}
	}

	public String getImportantListJson(Context context) {
		List importantList = getImportantList(context);
		JSONArray importantListJson = new JSONArray(importantList);
		return importantListJson.toString();
	}

	public ArrayList<String> getIntensityList(ArrayList<String> pointList){

		// Starts with five "1-" placeholders, so pointList may have at most five entries. Any
		// position that is "-1", missing from "points", JSON null (which getString returns as
		// "null") or empty keeps "1-".
		ArrayList<String> intensityList = new ArrayList<String>(){
			{
				add("1-");
				add("1-");
				add("1-");
				add("1-");
				add("1-");
			}
		};

		// Example: pointList ["A","-1"] with points {"A":"3"} gives ["3","1-","1-","1-","1-"]. If
		// mIntensityJson cannot be parsed or has no "points" object, all five placeholders stay.
		try {
		    JSONObject object = new JSONObject(mIntensityJson);
		    object = object.getJSONObject("points");
            for (int i = 0 ; i < pointList.size() ; i++){
                String point = pointList.get(i);
                if(point.equals("-1")){
                    continue;
                }
                try {
					String intensity = object.getString(point);
					if(!"null".equals(intensity) && !intensity.isEmpty()) {
						intensityList.set(i, intensity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		} catch (JSONException e) {
					e.printStackTrace();
			}

        return intensityList;
	}

	public double getMaxIntensity(ArrayList<String> intensityList){
		// Starting at 0.5 means "1-" and unknown strings never raise the maximum. For example,
		// ["3","5+","1-"] gives 5.5.
		double max = 0.5;

		try {

		double intensityValue;

			for (int i = 0 ; i < intensityList.size() ; i++) {
				String intensity = intensityList.get(i);
				intensityValue = getintensitydouble(intensity);
				if(max < intensityValue)
				{
					max  = intensityValue;
				}

			}

		}
		catch (Exception e) {

		e.printStackTrace();
	}

		return max;
	}


	public double getintensitydouble(String intensity){
		double ret;
		// "5-"/"5+" map to 5.0/5.5 and "6-"/"6+" to 6.0/6.5, keeping the lower and upper halves
		// ordered. Every other string, including "1-" and "0", maps to 0.5.
		switch(intensity){
			case "1":ret = 1.0;break;
			case "2":ret = 2.0;break;
			case "3":ret = 3.0;break;
			case "4":ret = 4.0;break;
			case "5-":ret = 5.0;break;
			case "5+":ret = 5.5;break;
			case "6-":ret = 6.0;break;
			case "6+":ret = 6.5;break;
			case "7":ret = 7.0;break;

			default: ret = 0.5;
		}

		return ret ;
	}

	public boolean shouldPutSonaeButtonImage(String intensityStr) {
		// 全角数字の０〜４
		switch (intensityStr) {
			case "\uff10":
			case "\uff11":
			case "\uff12":
			case "\uff13":
			case "\uff14":
				// Half-width "3" does not match these cases, so it returns false.
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns "" when the JSON cannot be parsed or has no key equal to the id as text. For
	 * example, id 12 looks up the key "12".
	 */
	public String getContentCatchCopy(String catchCopyJsonStr, int contentID) {
		JSONObject catchCopyJson = null;
		String catchCopy = "";
		try {
			catchCopyJson = new JSONObject(catchCopyJsonStr);
			catchCopy = catchCopyJson.getString(String.valueOf(contentID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return catchCopy;
	}

	public void setLatestDatetimeWithIsReaded(Date occurenceTime , boolean isReaded, Activity activity){

		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingPrefs.edit();

		// Only one occurrence is kept: each call overwrites the previous time and read flag.
		editor.putString("occurentTime", dateToString(occurenceTime));
		editor.putBoolean("isReaded", isReaded);
		editor.commit();

	}

	public Map<String, Boolean> getLatestDatetimeWithIsReaded(Activity activity) {

		Map<String, Boolean> occurenceTimeWithIsReaded = new HashMap<String, Boolean>();

		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		// The map always has exactly one entry. Its key is "" when nothing has been stored.
		occurenceTimeWithIsReaded.put(settingPrefs.getString("occurentTime", ""), settingPrefs.getBoolean("isReaded", false));

		return occurenceTimeWithIsReaded;

	}

	public String getOccurenceTimestr(Activity activity){
		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		// Returns null when nothing has been stored; stringToDate accepts that null.
		return settingPrefs.getString("occurentTime", null);
	}

	public String getMaxScale(Activity activity){
		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		return settingPrefs.getString("MaxScale", "7");
	}

	public void saveMaxScale(String maxScale, Activity activity){
		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingPrefs.edit();
		editor.putString("MaxScale",maxScale);
		editor.commit();
	}

	public String dateToString(Date date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}

	public Date stringToDate(String occurenceTimeStr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		// A null input gives null, and an unparsable string gives null after the stack trace is
		// printed.
		if(occurenceTimeStr != null){
			try {
				date = sdf.parse(occurenceTimeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public int getElapsedTime(Date date){
		int hour;
		mOccurenceTime = date;
		Date nowDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// Formatting both times to seconds and parsing them back drops the milliseconds before
		// subtracting.
		String nowDateStr = dateFormat.format(nowDate);//現在時刻の文字列

		String occureTimeStr = dateFormat.format(mOccurenceTime);//取得した地震の発生時刻の文字列

		Date occurrenceDate = null;//地震発生時刻Date
		Date compareDate = null;//現在時刻Date
		try {
			occurrenceDate = dateFormat.parse(occureTimeStr);//地震発生時刻Date
			compareDate = dateFormat.parse(nowDateStr);//現在時刻Date

		} catch (ParseException e) {
			e.printStackTrace();
		}
		long occurenceTimeMillis = occurrenceDate.getTime();
		long compareTimeMillis = compareDate.getTime();
		// Integer division truncates: 2 h 59 min gives 2. An occurrence in the future gives zero
		// or a negative count.
		hour = (int) (((compareTimeMillis - occurenceTimeMillis)/1000)/(3600));//発生から何時間経っているか

		return hour;
	}

	public boolean shouldPutBadge(Date occurenceTime, Activity activity){
		boolean isReaded = isReaded(occurenceTime, activity);
		// Example: unread and 2 h 59 min old gives true; 3 h 00 min old gives false.
		return !isReaded && getElapsedTime(occurenceTime) < POPUP_CONTENT_TIME_RANGE;
	}
	
	public boolean isReaded( Date occurenceTime, Activity activity){
		Map occurenceTimeWithIsReaded = getLatestDatetimeWithIsReaded(activity);
		// An occurrence counts as read only when its second-precision string equals the stored
		// time and the stored flag is true. Any other occurrence counts as unread.
		return (occurenceTimeWithIsReaded.keySet().contains(dateToString(occurenceTime))) ?
				(boolean) occurenceTimeWithIsReaded.get(dateToString(occurenceTime)) : false;
	}

	public boolean getIsTouched(Activity activity){
		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		// The flag defaults to false until setIsTouched stores a value.
		return  settingPrefs.getBoolean("isTouched", false);
	}

	public void setIsTouched(boolean isTouched, Activity activity){
		SharedPreferences settingPrefs = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingPrefs.edit();
		editor.putBoolean("isTouched", isTouched);
		editor.commit();
	}

}

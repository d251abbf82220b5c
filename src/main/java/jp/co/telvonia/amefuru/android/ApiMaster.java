/*
 * Requests the short-period, six-hour and weekly forecasts for one area. As each parsed result
 * arrives through its OnPostExecute method, it fills the phone or tablet weather list activity
 * with weather text, icons, temperatures, rain probabilities and temperature differences. Each
 * SetData step increments the shared apiLoadCounter, and only the step that brings it to apiNum
 * passes the difference table to the activity and calls setWeatherDayListAdapter. Temperatures
 * pass between the callbacks through static arrays: the short-period step stores today's high and
 * low, the weekly step stores tomorrow's, and the last step to finish subtracts them.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.IdArrays;

/*
 * 天気予報取得APIクラス
 * 全てのAPIをコールし、１日分の情報を組み立てる
 */
public class ApiMaster {
	Activity m_Activity;
	ApiShortperiod asp = null;
	ApiSixhours ash = null;
	ApiWeek aw = null;
	/**
	 * Must match the three request calls in AreaMaster, because the last SetData step is
	 * recognised by the counter reaching this value.
	 */
	int apiNum = 3;	// number of APIs to load
	/**
	 * Static, so every ApiMaster instance shares it; AreaMaster sets it to 0 and each of the three
	 * SetData methods adds one.
	 */
	static int apiLoadCounter = 0;	// load api counter of once.
	IdArrays idarrays;

	/**
	 * Index 0 is the high and 1 the low; -9999 marks a missing value. The short-period step writes
	 * it and whichever step finishes last reads it.
	 */
	static int[] todayTemps = {-9999, -9999};	// highest and lowest
	/**
	 * Written by the weekly step from week[gapday]. The checks that read it treat anything at or
	 * below -9000 as unset.
	 */
	static int[] tomorrowTemps = {-9999, -9999};
	/**
	 * Row 0 is today and row 1 tomorrow; column 0 is the high-temperature difference and column 1
	 * the low. The "-" entries show until a short-period result replaces the array.
	 */
	static String[][] m_diffTemps = {
		{"-", "-"}, {"-", "-"}
	};

	public ApiMaster (Activity a) {
		m_Activity = a;
		asp = new ApiShortperiod(m_Activity);
		ash = new ApiSixhours(m_Activity);
		aw = new ApiWeek(m_Activity);
	}

	/**
	 * Sets the counter to zero before firing, so that the three results, which may come back in
	 * any order, count up to apiNum again.
	 */
	public void AreaMaster(int itemid, Calendar cal ) {
		// load count
		apiLoadCounter = 0;

		asp.request(itemid, cal);	// short period
		ash.request(itemid, cal);	// six hours
		aw.request(itemid, cal);	// week
	}

	public void areaShortperiodOnPostExecute(ParsedApiShortperiod table, int itemid, Calendar cal) {
		// Whole days from the announcement time to today's midnight; it decides which forecast day
		// fills the "today" slot.
		int gapday = dateGap(table.date, cal);

		SimpleDateFormat dateformat = new SimpleDateFormat("M'月'd'日' H'時'mm'分'");

		// Announced Date
		TextView ad;
		// The tablet layout uses a different TextView id for the announcement time.
		if (m_Activity instanceof WeatherListTabletActivity) {
			ad = (TextView)m_Activity.findViewById(R.id.idAnnouncedDateTextDayTablet);
		} else {
			ad = (TextView)m_Activity.findViewById(R.id.idAnnouncedDateTextDay);
		}
		Calendar announceCal = Calendar.getInstance();
		// Builds the announcement time from the table's date with the hour set to announced_hour
		// and the minutes to 0. Seconds keep the current clock values, but the format does not
		// show them.
		announceCal.set(table.date.getYear(),
				table.date.getMonth(),
				table.date.getDate(),
				table.announced_hour, 0);
		Date announceDate = announceCal.getTime();
		ad.setText( m_Activity.getString(R.string.announced_date_format, dateformat.format(announceDate)) );

		areaShortperiodSetData(table, itemid, gapday);
	}

	public void areaSixhoursOnPostExecute(ParsedApiSixhours table, int itemid, Calendar cal) {
		areaSixhoursSetData(table, itemid);
	}

	public void areaWeekOnPostExecute(ParsedApiWeek table, int itemid, Calendar cal) {
		int gapday = dateGap(table.date, cal);

		areaWeekSetData(table, itemid, gapday);
	}

	private void areaShortperiodSetData(ParsedApiShortperiod table, int itemid, int gapday) {
		SharedPreferences preferences = m_Activity.getSharedPreferences("SETTING", Activity.MODE_PRIVATE);
		// -9000 is the default here, and the check below treats it as "no saved value" because it
		// only accepts values above -9000.
		int tomorrowlowest = preferences.getInt("TOMORROW_LOWEST_TEMP", -9000);
		Date announcedDate = new Date(preferences.getLong("DAY_WEATHER_ANNOUNCED_DATE", SettingListActivity.DEF_DAY_WEATHER_ANNOUNCED_DATE.longValue()));

		// Weather Text
		Weather disptoday = new Weather();
		Weather disptomorrow = new Weather();
		// Maps gapday to the table's day lists. For example, gapday 1 puts tomorrow's data in the
		// today slot and the day after in the tomorrow slot. A gapday outside -1..2 leaves both
		// slots as empty new Weather objects.
		switch (gapday) {
		case -1:
			// only a day
			disptomorrow = table.today.get(0);
			break;
		case 0:
			// today and tomorrow
			disptoday = table.today.get(0);
			disptomorrow = table.tomorrow.get(0);
			break;
		case 1:
			// tomorrow and day after tomorrow
			disptoday = table.tomorrow.get(0);
			disptomorrow = table.dayAfterTomorrow.get(0);
			break;
		case 2:
			// only a day
			disptoday = table.dayAfterTomorrow.get(0);
			break;
		}

		String[] WeatherTxt = {disptoday.getTxt().WeatherName,
				disptomorrow.getTxt().WeatherName};


		String[] dateText = new String[2];
		// The date labels come from the device clock (today and today+1), not from the
		// announcement date.
		Calendar cal = Calendar.getInstance();
		dateText[0] = dispDate(0, cal);
		dateText[1] = dispDate(1, cal);

		// weather image
		Drawable weatherimgtoday = null;
		Drawable weatherimgtomorrow = null;
		try {
			// Only today's icon passes true, so only it can switch to a night variant. If loading
			// fails, the slot stays null.
			weatherimgtoday = m_Activity.getResources().getDrawable(dispImage(disptoday.getImg(), true));
		} catch (Exception e) {
			Log.e("amefuru", e.getStackTrace().toString());
		}
		try {
			weatherimgtomorrow = m_Activity.getResources().getDrawable(dispImage(disptomorrow.getImg(), false));
		} catch (Exception e) {
			Log.e("amefuru", e.getStackTrace().toString());
		}
		Drawable weatherImg[] = {weatherimgtoday, weatherimgtomorrow};

		// highest and lowest temperature
		int highesttemps[] = {
				Math.round(disptoday.getMax().getTmp()),
				Math.round(disptomorrow.getMax().getTmp())
		};
		int lowesttemps[] = {
				Math.round(disptoday.getMin().getTmp()),
				Math.round(disptomorrow.getMin().getTmp())
		};
		// Saved in the static array so that the last step to finish can subtract it from
		// tomorrowTemps.
		todayTemps[0] = Math.round(disptoday.getMax().getTmp());
		todayTemps[1] = Math.round(disptoday.getMin().getTmp());

		// 最低気温が取得できず、保存済みの翌日最低気温がある場合
		if (lowesttemps[0] <= -9000 && tomorrowlowest > -9000) {
			// 発表日からちょうど1日経過していれば保存済みの最低気温を使う
			Date now = new Date();
			long duration = now.getTime() - announcedDate.getTime();	// 発表日との経過時間

			// TimeUnit.convert truncates, so 23 hours gives 0, 30 or 47 hours give 1, and 48 hours
			// gives 2. The saved low is used only within the 24–48 hour window.
			if (TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS) == 1) {
				lowesttemps[0] = tomorrowlowest;
				todayTemps[1] = tomorrowlowest;
			}
		}

		if (m_Activity instanceof WeatherDayListActivity) {
			((WeatherDayListActivity)m_Activity).setWeatherText(WeatherTxt);
			((WeatherDayListActivity)m_Activity).setDateText(dateText);
			((WeatherDayListActivity)m_Activity).setWeatherImg(weatherImg);
			((WeatherDayListActivity)m_Activity).setHighestTemp(highesttemps);
			((WeatherDayListActivity)m_Activity).setLowestTemp(lowesttemps);
		} else if (m_Activity instanceof WeatherListTabletActivity) {
			((WeatherListTabletActivity)m_Activity).setWeatherText(WeatherTxt);
			((WeatherListTabletActivity)m_Activity).setDateText(dateText);
			((WeatherListTabletActivity)m_Activity).setWeatherImg(weatherImg);
			((WeatherListTabletActivity)m_Activity).setHighestTemp(highesttemps);
			((WeatherListTabletActivity)m_Activity).setLowestTemp(lowesttemps);
		}

		// Replaces the shared static array. When this step finishes last, the tomorrow row is
		// overwritten below in place.
		m_diffTemps = new String[][] {
				{dispDiffTemp(disptoday.getDiffTemp().diffTemp[0]),dispDiffTemp(disptoday.getDiffTemp().diffTemp[1])},
				{dispDiffTemp(disptomorrow.getDiffTemp().diffTemp[0]),dispDiffTemp(disptomorrow.getDiffTemp().diffTemp[1])}
		};

		++apiLoadCounter;
		// Example: tomorrowTemps {28,20} and todayTemps {25,21} give "+3" and "-1". A missing
		// -9999 gives a difference of 8000 or more, which shows as "-".
		if (apiLoadCounter == apiNum) {
			if (tomorrowTemps[0] > -9000)	{
				m_diffTemps[1][0] = dispDiffTemp(tomorrowTemps[0] - todayTemps[0]);
				m_diffTemps[1][1] = dispDiffTemp(tomorrowTemps[1] - todayTemps[1]);
			}

			if (m_Activity instanceof WeatherDayListActivity) {
				((WeatherDayListActivity)m_Activity).setDiffTemp(m_diffTemps);
				((WeatherDayListActivity)m_Activity).setWeatherDayListAdapter();
			} else if (m_Activity instanceof WeatherListTabletActivity) {
				((WeatherListTabletActivity)m_Activity).setDiffTemp(m_diffTemps);
				((WeatherListTabletActivity)m_Activity).setWeatherDayListAdapter();
			}
		}
	}

	private void areaSixhoursSetData(ParsedApiSixhours table, int itemid) {
		// The value 4 is kept only when the announcement is at 23:00 or later and the Tokyo hour
		// is 23; filling then starts at tomorrow's first quarter.
		int dispquarter = 4;	// zero origin

		// rain probability
		String[][] rainprob = new String[2][4];
		for(int i=0; i<2; i++) {
			// default value
			for(int j=0; j<4; j++) {
				rainprob[i][j] = "---";
			}
		}

		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar cal = Calendar.getInstance(tz, Locale.JAPAN);
		cal.setTimeZone(tz);

		int announcedHour;
		try {
			// If reading the hour throws, for example because table is null, the hour falls back
			// to 0, which selects the 05:00 layout.
			announcedHour = table.announced_hour;
		} catch (Exception e) {
			Log.e("amefuru", e.getStackTrace().toString());
			announcedHour = 0;
		}

		// choose display quarter or tomorrow
		int dispcount;	// number of quarters to display
		// Announced before 11 fills 7 quarters from slot 1 (k=1..7). Announced 11–17 fills 6
		// quarters from slot 2 (k=2..7). Announced 18–22 starts at slot 3, so k runs 3..8.
		if (announcedHour < 11 ) {
			// announced 05:00
			dispquarter = 1;
			dispcount = 7;
		} else {
			dispcount = 6;
			if (announcedHour < 18 ) {
				// announced 11:00
				dispquarter = 2;
			} else if (announcedHour < 23 ) {
				// announced 18:00
				dispquarter = 3;
			} else if (cal.get(Calendar.HOUR_OF_DAY) != 23) {
				// announced 23:00, or others
				dispquarter = 0;
			}
		}
		for (int i=0; i<dispcount; i++) {
			int k = i + dispquarter;
			// Slots past index 7 would fall beyond tomorrow, so they are dropped. For example, k=8
			// in the 18:00 layout.
			if (k < 8) {
				try {
					// k/4 picks the day row and k%4 the quarter, so k=5 goes to [1][1]. A failing
					// quarter is logged and keeps "---".
					rainprob[k/4][k%4] = dispRainprob(table.quarter.get(i).getProb());
				} catch (Exception e) {
					Log.e("amefuru", e.getStackTrace().toString());
				}
			}
		}

		if (m_Activity instanceof WeatherDayListActivity) {
			((WeatherDayListActivity)m_Activity).setRainFall(rainprob);
		} else if (m_Activity instanceof WeatherListTabletActivity) {
			((WeatherListTabletActivity)m_Activity).setRainFall(rainprob);
		}

		++apiLoadCounter;
		if (apiLoadCounter == apiNum) {
			// Builds a copy, so the static m_diffTemps keeps the short-period values. Row 1 is
			// recomputed only once the weekly high is known.
			String[][] showdifftemps = {{"-", "-"}, {"-", "-"}};

			showdifftemps[0][0] = m_diffTemps[0][0];
			showdifftemps[0][1] = m_diffTemps[0][1];

			if (tomorrowTemps[0] > -9000)	{
				showdifftemps[1][0] = dispDiffTemp(tomorrowTemps[0] - todayTemps[0]);
				showdifftemps[1][1] = dispDiffTemp(tomorrowTemps[1] - todayTemps[1]);
			} else {
				showdifftemps[1][0] = m_diffTemps[1][0];
				showdifftemps[1][1] = m_diffTemps[1][1];
			}

			if (m_Activity instanceof WeatherDayListActivity) {
				((WeatherDayListActivity)m_Activity).setDiffTemp(showdifftemps);
				((WeatherDayListActivity)m_Activity).setWeatherDayListAdapter();
			} else if (m_Activity instanceof WeatherListTabletActivity) {
				((WeatherListTabletActivity)m_Activity).setDiffTemp(showdifftemps);
				((WeatherListTabletActivity)m_Activity).setWeatherDayListAdapter();
			}
		}
	}

	private void areaWeekSetData(ParsedApiWeek table, int itemid, int gapday) {
		// The five weekly slots start one day after gapday. For example, gapday 0 reads week[1..5]
		// and gapday 1 reads week[2..6].
		int dispdayoff = gapday + 1;	// forecast 2 days later
		int dispdayoff_disptoday = gapday - 1;

		// date Text
		String[] dateText = new String[5];
		Calendar cal = Calendar.getInstance();
		for(int i=0; i<dateText.length; i++) {
			// Labels run from today+2 to today+6 on the device clock, whatever gapday is.
			dateText[i] = dispDate(2+i, cal);	// 2day later
		}

		// weather image
		Drawable[] weatherImg = new Drawable[5];
		for (int i=0; i<weatherImg.length; i++) {
			Drawable weatherimg = null;
			try {
				// A failed icon load is logged and leaves that slot null. The temperature and rain
				// loops below have no such catch.
				weatherimg = m_Activity.getResources().getDrawable(dispImage(table.week.get(i+dispdayoff).getImg(), false));
			} catch (Exception e) {
				Log.e("amefuru", e.getStackTrace().toString());
			}
			weatherImg[i] = weatherimg;
		}

		// highest temperature
		int[] highesttemps = new int[5];
		for (int i=0; i<highesttemps.length; i++) {
			highesttemps[i] = Math.round(table.week.get(i+dispdayoff).getMax().getTmp());
		}

		// lowest temperature
		int[] lowesttemps = new int[5];
		for (int i=0; i<lowesttemps.length; i++) {
			lowesttemps[i] = Math.round(table.week.get(i+dispdayoff).getMin().getTmp());
		}

		// rain probability
		int[] rainfall = new int[5];
		for (int i=0; i<rainfall.length; i++) {
			rainfall[i] = table.week.get(i+dispdayoff).getProb().rainprob;
		}

		if (m_Activity instanceof WeatherDayListActivity) {
			((WeatherDayListActivity)m_Activity).setWeekDateText(dateText);	// date text
			((WeatherDayListActivity)m_Activity).setWeekWeatherImg(weatherImg);	// weather image
			((WeatherDayListActivity)m_Activity).setWeekHighestTemp(highesttemps);	// highest temperature
			((WeatherDayListActivity)m_Activity).setWeekLowestTemp(lowesttemps);	// lowest temperature
			((WeatherDayListActivity)m_Activity).setWeekRainFall(rainfall);	// rain probability
		} else if (m_Activity instanceof WeatherListTabletActivity) {
			((WeatherListTabletActivity)m_Activity).setWeekDateText(dateText);	// date text
			((WeatherListTabletActivity)m_Activity).setWeekWeatherImg(weatherImg);	// weather image
			((WeatherListTabletActivity)m_Activity).setWeekHighestTemp(highesttemps);	// highest temperature
			((WeatherListTabletActivity)m_Activity).setWeekLowestTemp(lowesttemps);	// lowest temperature
			((WeatherListTabletActivity)m_Activity).setWeekRainFall(rainfall);	// rain probability
		}

		// Tomorrow's high and low come from week[gapday]; the last step to finish uses them for
		// the difference row.
		tomorrowTemps[0] = Math.round(table.week.get(gapday).getMax().getTmp());
		tomorrowTemps[1] = Math.round(table.week.get(gapday).getMin().getTmp());
		// When the announcement is older than today, the weekly data also refills the today and
		// tomorrow temperatures. A -9999 in the unused position marks the slot that is not being
		// replaced.
		if (gapday > 0) {
			// week[gapday-1] stands in for today; it is used only for index 0..6.
			if (dispdayoff_disptoday >= 0 && dispdayoff_disptoday < 7) {
				int[] todayhighest = {
						Math.round(table.week.get(dispdayoff_disptoday).getMax().getTmp()),
						-9999
				};
				int[] todaylowest = {
						Math.round(table.week.get(dispdayoff_disptoday).getMin().getTmp()),
						-9999
				};
				if (m_Activity instanceof WeatherDayListActivity) {
					((WeatherDayListActivity)m_Activity).setHighestTemp(todayhighest);
					((WeatherDayListActivity)m_Activity).setLowestTemp(todaylowest);
				}   else if (m_Activity instanceof WeatherListTabletActivity) {
					((WeatherListTabletActivity)m_Activity).setHighestTemp(todayhighest);
					((WeatherListTabletActivity)m_Activity).setLowestTemp(todaylowest);
				}
			}
			if (gapday >= 0 && gapday < 7) {
				int[] disptomorrowhighest = {
						-9999,
						Math.round(table.week.get(gapday).getMax().getTmp())
				};
				int[] disptomorrowlowest = {
						-9999,
						Math.round(table.week.get(gapday).getMin().getTmp())
				};
				if (m_Activity instanceof WeatherDayListActivity) {
					((WeatherDayListActivity)m_Activity).setHighestTemp(disptomorrowhighest);
					((WeatherDayListActivity)m_Activity).setLowestTemp(disptomorrowlowest);
				}   else if (m_Activity instanceof WeatherListTabletActivity) {
					((WeatherListTabletActivity)m_Activity).setHighestTemp(disptomorrowhighest);
					((WeatherListTabletActivity)m_Activity).setLowestTemp(disptomorrowlowest);
				}
			}
		}

		++apiLoadCounter;
		// Same final step as in the six-hour method: copy today's differences and recompute
		// tomorrow's from the static arrays when tomorrowTemps is set.
		if (apiLoadCounter == apiNum) {
			// add difference temperature
			String[][] showdifftemps = {{"-", "-"}, {"-", "-"}};

			showdifftemps[0][0] = m_diffTemps[0][0];
			showdifftemps[0][1] = m_diffTemps[0][1];

			if (tomorrowTemps[0] > -9000)	{
				showdifftemps[1][0] = dispDiffTemp(tomorrowTemps[0] - todayTemps[0]);
				showdifftemps[1][1] = dispDiffTemp(tomorrowTemps[1] - todayTemps[1]);
			} else {
				showdifftemps[1][0] = m_diffTemps[1][0];
				showdifftemps[1][1] = m_diffTemps[1][1];
			}

			if (m_Activity instanceof WeatherDayListActivity) {
				((WeatherDayListActivity)m_Activity).setDiffTemp(showdifftemps);
				((WeatherDayListActivity)m_Activity).setWeatherDayListAdapter();
			} else if (m_Activity instanceof WeatherListTabletActivity) {
				((WeatherListTabletActivity)m_Activity).setDiffTemp(showdifftemps);
				((WeatherListTabletActivity)m_Activity).setWeatherDayListAdapter();
			}
		}
	}

	/*
	 * 発表日の設定日付差を算出
	 */
	private int dateGap(Date announced, Calendar today) {
		// The announcement keeps its time of day, while today is cut to 00:00:00.000.
		Calendar cal = Calendar.getInstance();
		cal.setTime(announced);
		Calendar todaycal = Calendar.getInstance();
		todaycal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		todaycal.set(Calendar.MILLISECOND, 0);

		double dday = (double)todaycal.getTime().getTime() - (double)cal.getTime().getTime();

		// The cast truncates toward zero. For example, an announcement today at 05:00 gives -5
		// hours, which becomes 0. Yesterday at 17:00 gives 7 hours, also 0. Tomorrow at 05:00
		// gives -29 hours, which becomes -1.
		return (int)(dday / (1000d * 3600d * 24d));
	}

	/*
	 *発表日をMM月DD日に変換
	 */
	private String dispDate(int itemId, Calendar cal) {
		StringBuilder orgDate = new StringBuilder();

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(cal.getTime());
		// Offsets from the given calendar's date; month and year roll over through Calendar.add.
		nowCal.add(Calendar.DATE, itemId);	// added offset day

		// MM date
		orgDate.append(nowCal.get(Calendar.MONTH)+1);
		orgDate.append("月");

		// DD day
		orgDate.append(nowCal.get(Calendar.DATE));
		orgDate.append("日(");

		// Day of the week
		switch(nowCal.get(Calendar.DAY_OF_WEEK)){
		case Calendar.SUNDAY:
			orgDate.append("日)");
			break;
		case Calendar.MONDAY:
			orgDate.append("月)");
			break;
		case Calendar.TUESDAY:
			orgDate.append("火)");
			break;
		case Calendar.WEDNESDAY:
			orgDate.append("水)");
			break;
		case Calendar.THURSDAY:
			orgDate.append("木)");
			break;
		case Calendar.FRIDAY:
			orgDate.append("金)");
			break;
		case Calendar.SATURDAY:
			orgDate.append("土)");
			break;
		}

		return new String(orgDate);
	}

	/*
	 * カレンダーから時間を取得して、その時間に応じて画像を返す
	 */
	private int dispImage(Weather.Image imgobj, boolean imgflag) {
		int resimage = imgobj.resourceID;

		if (imgflag) {
			// get Tokyo time zone
			TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
			Calendar cal = Calendar.getInstance(tz, Locale.JAPAN);
			cal.setTimeZone(tz);
			int gethour = cal.get(Calendar.HOUR_OF_DAY);

			// Night means the Tokyo hours 17:00 to 04:59; in that window the daytime icon is
			// swapped.
			if (gethour < 5 || gethour > 16) {
				resimage = weatherToNight(resimage);
			}
		}

		return resimage;
	}

	private String dispRainprob(Quarter.Rainprob prob) {
		// A negative probability is shown as "-%"; otherwise, for example, 30 becomes "30%".
		if (prob.getRainProb() < 0) {
			return "-%";
		}
		return Integer.toString(prob.getRainProb()) + "%";
	}

	private String dispDiffTemp(int difftmp) {
		// A magnitude of 8000 or more can only come from a -9999 value, so it shows as "-".
		// Otherwise 3 gives "+3", 0 gives "±0" and -2 gives "-2".
		if (Math.abs(difftmp) >= 8000) {
			return "-";
		} else if (difftmp > 0){
			return "+" + String.valueOf(difftmp);
		} else if (difftmp == 0){
			return "±" + String.valueOf(difftmp);
		}
		return String.valueOf(difftmp);
	}

	/*
	 * 通常の天気アイコンから夜間用天気アイコンに変換する
	 */
	private int weatherToNight (int id) {
		int tarimage;
		tarimage = id;

		// Only the icons listed here have night versions; any other id is returned unchanged.
		if (id == R.drawable.s_100) {
			tarimage = R.drawable.s_100n;
		} else if (id == R.drawable.s_101) {
			tarimage = R.drawable.s_101n;
		} else if (id == R.drawable.s_102) {
			tarimage = R.drawable.s_102n;
		} else if (id == R.drawable.s_103) {
			tarimage = R.drawable.s_103n;
		} else if (id == R.drawable.s_104) {
			tarimage = R.drawable.s_104n;
		} else if (id == R.drawable.s_108) {
			tarimage = R.drawable.s_108n;
		} else if (id == R.drawable.s_110) {
			tarimage = R.drawable.s_110n;
		} else if (id == R.drawable.s_112) {
			tarimage = R.drawable.s_112n;
		} else if (id == R.drawable.s_113) {
			tarimage = R.drawable.s_113n;
		} else if (id == R.drawable.s_115) {
			tarimage = R.drawable.s_115n;
		} else if (id == R.drawable.s_119) {
			tarimage = R.drawable.s_119n;
		} else if (id == R.drawable.s_201) {
			tarimage = R.drawable.s_201n;
		} else if (id == R.drawable.s_210) {
			tarimage = R.drawable.s_210n;
		} else if (id == R.drawable.s_301) {
			tarimage = R.drawable.s_301n;
		} else if (id == R.drawable.s_311) {
			tarimage = R.drawable.s_311n;
		} else if (id == R.drawable.s_401) {
			tarimage = R.drawable.s_401n;
		} else if (id == R.drawable.s_411) {
			tarimage = R.drawable.s_411n;
		}

		return tarimage;
	}
}

/*
 * Collects Telop entries for one point, each built from a raw string, along with an announced date
 * parsed from text in the yyyy/MM/dd HH:mm pattern. getMaxTelop picks the entry with the largest
 * amount and breaks ties in favour of rain over snow.
 */
package jp.co.telvonia.amefuru.android;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Point {
	private static final String TAG = "amefuru";
	private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
	private List<Telop> telopList;
	private Date annoucedDate;

	public Point() {
		telopList = new ArrayList<Telop>();
		annoucedDate = new Date();
	}

	public void addTelop(String rowTelop) {
		Telop telop = new Telop(rowTelop);
		telopList.add(telop);
	}

	/**
	 * Joins date and time with a space before parsing, so date must match yyyy/MM/dd and time must
	 * match HH:mm. On failure the error is logged and the previous date is kept, which is
	 * initially the construction time.
	 */
	public void setAnnoucedDate(String date, String time) {
		StringBuffer sb = new StringBuffer();
		sb.append(date).append(" ").append(time);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			annoucedDate = sdf.parse(sb.toString());
		} catch (Exception ex) {
			Log.e(TAG,
					"error at : " + this.getClass().getName() + "#"
					+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + " --- " + ex);
		}
	}

	/**
	 * Parses the way the two-argument form does, with date already holding both the date and time
	 * parts.
	 */
	public void setAnnoucedDate(String date) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			annoucedDate = sdf.parse(date);
		} catch (Exception ex) {
			Log.e(TAG,
					"error at : " + this.getClass().getName() + "#"
					+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + " --- " + ex);
		}
	}

	/**
	 * Returns null for an empty list. A later entry replaces the kept one only with a strictly
	 * larger amount, or on a tie where the kept entry's weather lies between SNOW and HEAVYSNOW
	 * and the new one's lies between DRIZZLE and RAINSTORM. For example, amounts 2, 5, 5 keep the
	 * first 5 unless it is snow and the second is rain.
	 */
	public Telop getMaxTelop() {
		Telop maxTelop = null;
		int maxAmount = Integer.MIN_VALUE;
		int targetAmount;
		int targetWether;
		int currentWether;

		for (Telop telop : telopList) {
			targetAmount = telop.getAmount();
			targetWether = telop.getWether();

			if (maxAmount < targetAmount) {
				maxAmount = targetAmount;
				maxTelop = telop;
			} else if (maxAmount == targetAmount) {
				currentWether = maxTelop.getWether();

				if (targetWether != currentWether && Telop.DRIZZLE <= targetWether
						&& targetWether <= Telop.RAINSTORM && Telop.SNOW <= currentWether
						&& currentWether <= Telop.HEAVYSNOW) {
					maxTelop = telop;
				}
			}
		}

		return maxTelop;
	}

	/**
	 * @return annoucedDate
	 */
	public Date getAnnoucedDate() {
		return annoucedDate;
	}

	/**
	 * @return telopList
	 */
	public List<Telop> getTelopList() {
		return telopList;
	}
}

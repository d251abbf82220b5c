/*
 * Shows two days side by side in one tablet row, using the same rules as the single-day cell. Each
 * array field is indexed by day position 0 or 1, and the views for those days carry the id
 * suffixes Tablet1 and Tablet2. setLayout first turns both days' temperatures into text, showing
 * "-" for the markers -9999 and -9000, then fills dates, images, weather texts, temperatures with
 * bracketed differences and rainfall texts for both days. Every per-day array needs at least two
 * entries; each diffTemp row needs two, and each rainFall row at most four.
 */
package jp.co.telvonia.amefuru.android;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * タブレット用曜日別天気セル
 */
public class WeatherDayCellTablet extends BaseCell {
	/**
	 * This and the next five arrays run in parallel: entry 0 belongs to the first day shown, entry
	 * 1 to the second.
	 */
	private String dateText[];
	private Drawable dayImage[];
	private Drawable weatherImage[];
	private String weatherText[];
	private int highestTemp[];
	private int lowestTemp[];
	/**
	 * diffTemp[day][0] is shown with the high and diffTemp[day][1] with the low.
	 */
	private String diffTemp[][];
	/**
	 * rainFall[day][slot], with slot 0 to 3 matching the four rainfall views of that day.
	 */
	private String rainFall[][];

	/**
	 * コンストラクタ
	 * @param dateText
	 * @param dayImage
	 * @param weatherText
	 * @param highestTemp
	 * @param lowestTemp
	 * @param rainFall
	 */
	public WeatherDayCellTablet(
			String dateText[],
			Drawable dayImage[],
			Drawable weatherImage[],
			String weatherText[],
			int highestTemp[],
			int lowestTemp[],
			String diffTemp[][],
			String rainFall[][]) {
		this.dateText = dateText;
		this.dayImage = dayImage;
		this.weatherImage = weatherImage;
		this.weatherText = weatherText;
		this.highestTemp = highestTemp;
		this.lowestTemp = lowestTemp;
		this.diffTemp = diffTemp;
		this.rainFall = rainFall;
	}

	/* (非 Javadoc)
	 * @see jp.co.telvonia.amefuru.android.BaseCell#getLayout()
	 */
	@Override
	public int getLayout() {
		return R.layout.weatherdaycelltablet;
	}

	/* (非 Javadoc)
	 * @see jp.co.telvonia.amefuru.android.BaseCell#setLayout(android.view.View)
	 */
	@Override
	public void setLayout(View view) {
		//欠測値(-9999, -9000)は「-」で表示
		String _highestTemp[] = {"",""};
		// The loop is fixed at two days; array entries past index 1 are never shown.
		for( int i = 0; i < 2; i++ ){
			if( this.highestTemp[i] == -9999 ||
				this.highestTemp[i] == -9000 ){
				_highestTemp[i] = "-";
			}else{
				_highestTemp[i] = String.valueOf(this.highestTemp[i]);
			}
		}
		String _lowestTemp[] = {"",""};
		for( int i = 0; i < 2; i++ ){
			if( this.lowestTemp[i] == -9999 ||
				this.lowestTemp[i] == -9000 ){
				_lowestTemp[i] = "-";
			}else{
				_lowestTemp[i] = String.valueOf(this.lowestTemp[i]);
			}
		}

		// Index 0 goes to the ids ending Tablet1 and index 1 to those ending Tablet2, the same
		// pairing for every view below.
		TextView dateTextView11 = (TextView) view.findViewById(R.id.weatherDayCellDateTextTablet1);
		dateTextView11.setText(this.dateText[0]);
		TextView dateTextView12 = (TextView) view.findViewById(R.id.weatherDayCellDateTextTablet2);
		dateTextView12.setText(this.dateText[1]);

		ImageView dayImageView11 = (ImageView) view.findViewById(R.id.weatherDayCellDayImageTablet1);
		dayImageView11.setImageDrawable(this.dayImage[0]);
		ImageView dayImageView12 = (ImageView) view.findViewById(R.id.weatherDayCellDayImageTablet2);
		dayImageView12.setImageDrawable(this.dayImage[1]);

		ImageView weatherImageView11 = (ImageView) view.findViewById(R.id.weatherDayCellWeatherImageTablet1);
		weatherImageView11.setImageDrawable(this.weatherImage[0]);
		ImageView weatherImageView12 = (ImageView) view.findViewById(R.id.weatherDayCellWeatherImageTablet2);
		weatherImageView12.setImageDrawable(this.weatherImage[1]);

		TextView weatherTextView11 = (TextView) view.findViewById(R.id.weatherDayCellWeatherTextTablet1);
		weatherTextView11.setText(this.weatherText[0]);
		TextView weatherTextView12 = (TextView) view.findViewById(R.id.weatherDayCellWeatherTextTablet2);
		weatherTextView12.setText(this.weatherText[1]);

		TextView highestTempTextView1_11 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText1Tablet1);
		highestTempTextView1_11.setText(_highestTemp[0]);
		TextView highestTempTextView1_12 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText1Tablet2);
		highestTempTextView1_12.setText(_highestTemp[1]);

		TextView highestTempTextView3_11 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText3Tablet1);
		// For example diffTemp {{"+1","-2"},{"0","+3"}} shows "[+1]" and "[-2]" for the first
		// day's high and low, and "[0]" and "[+3]" for the second day's.
		highestTempTextView3_11.setText("[" + this.diffTemp[0][0] + "]");
		TextView highestTempTextView3_12 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText3Tablet2);
		highestTempTextView3_12.setText("[" + this.diffTemp[1][0] + "]");

		TextView lowestTempTextView1_11 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText1Tablet1);
		lowestTempTextView1_11.setText(_lowestTemp[0]);
		TextView lowestTempTextView1_12 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText1Tablet2);
		lowestTempTextView1_12.setText(_lowestTemp[1]);
		TextView lowestTempTextView3_11 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText3Tablet1);
		lowestTempTextView3_11.setText("[" + this.diffTemp[0][1] + "]");
		TextView lowestTempTextView3_12 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText3Tablet2);
		lowestTempTextView3_12.setText("[" + this.diffTemp[1][1] + "]");

		// Grid of views indexed [day][slot], the same shape as rainFall.
		TextView[][] rainFallTextViews = new TextView[2][4];
		rainFallTextViews[0][0] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText1Tablet1);
		rainFallTextViews[0][1] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText2Tablet1);
		rainFallTextViews[0][2] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText3Tablet1);
		rainFallTextViews[0][3] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText4Tablet1);
		rainFallTextViews[1][0] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText1Tablet2);
		rainFallTextViews[1][1] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText2Tablet2);
		rainFallTextViews[1][2] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText3Tablet2);
		rainFallTextViews[1][3] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText4Tablet2);
		for( int i = 0; i < 2; i++ ){
			// The inner bound follows each day's own length, so the days may differ: with lengths
			// 4 and 2, the second day's last two views keep their text.
			for( int j = 0; j < rainFall[i].length; j++) {
			rainFallTextViews[i][j].setText(this.rainFall[i][j]);
			}
		}
	}


}

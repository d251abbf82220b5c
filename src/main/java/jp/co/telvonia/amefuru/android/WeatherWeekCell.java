/*
 * Renders a multi-day forecast as one list cell with five columns of date, icon, high, low and
 * rain chance. The constructor only stores the arrays. getLayout names the weatherweekcell layout,
 * and setLayout fills a view that must come from that layout, since it looks up its ids. setLayout
 * also shrinks the date text on narrow displays.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class WeatherWeekCell extends BaseCell{
	// ================================================================================
	// メンバ変数
	// ================================================================================
	private Activity act;

	/**
	 * Stored by reference; setLayout reads indexes 0 to 4 of each array, so every array needs at
	 * least five entries.
	 */
	private String[] dateText;
	private Drawable[] weatherImage;
	private int[] highestTemp;
	private int[] lowestTemp;
	private int[] rainFall;

	// ================================================================================
	// メソッド
	// ================================================================================
	/**
	 * コンストラクタ
	 * 5日分の天気予報を表示するためのセルデータをセットする。
	 * @param dateText[]:   日付テキストセル
	 * @param weatherImage[]: 画像セル
	 * @param highestTemp[]:  最高気温セル
	 * @param lowestTemp[]:   最低気温セル
	 * @param rainFall[]:     降水確率セル
	 */
	public WeatherWeekCell(Activity act, String dateText[], Drawable weatherImage[], int highestTemp[], int lowestTemp[], int rainFall[]){
		this.act = act;
		this.dateText = dateText;
		this.weatherImage = weatherImage;
		this.highestTemp = highestTemp;
		this.lowestTemp = lowestTemp;
		this.rainFall = rainFall;
	}

	@Override
	int getLayout() {
		return R.layout.weatherweekcell;
	}

	@Override
	void setLayout( View v ) {
		// Column i of each view array is day i, matching the numbered view ids 1 to 5.
		TextView[] date_text = new TextView[5];
		date_text[0] = (TextView) v.findViewById( R.id.weatherWeekDateText1);
		date_text[1] = (TextView) v.findViewById( R.id.weatherWeekDateText2);
		date_text[2] = (TextView) v.findViewById( R.id.weatherWeekDateText3);
		date_text[3] = (TextView) v.findViewById( R.id.weatherWeekDateText4);
		date_text[4] = (TextView) v.findViewById( R.id.weatherWeekDateText5);

		ImageView[] weather_image = new ImageView[5];
		weather_image[0] = (ImageView) v.findViewById( R.id.weatherWeekWeatherImage1);
		weather_image[1] = (ImageView) v.findViewById( R.id.weatherWeekWeatherImage2);
		weather_image[2] = (ImageView) v.findViewById( R.id.weatherWeekWeatherImage3);
		weather_image[3] = (ImageView) v.findViewById( R.id.weatherWeekWeatherImage4);
		weather_image[4] = (ImageView) v.findViewById( R.id.weatherWeekWeatherImage5);

		TextView[] highest_temp_text = new TextView[5];
		highest_temp_text[0] = (TextView) v.findViewById( R.id.weatherWeekHighestTempText1);
		highest_temp_text[1] = (TextView) v.findViewById( R.id.weatherWeekHighestTempText2);
		highest_temp_text[2] = (TextView) v.findViewById( R.id.weatherWeekHighestTempText3);
		highest_temp_text[3] = (TextView) v.findViewById( R.id.weatherWeekHighestTempText4);
		highest_temp_text[4] = (TextView) v.findViewById( R.id.weatherWeekHighestTempText5);

		TextView[] lowest_temp_text = new TextView[5];
		lowest_temp_text[0] = (TextView) v.findViewById( R.id.weatherWeekLowestTempText1);
		lowest_temp_text[1] = (TextView) v.findViewById( R.id.weatherWeekLowestTempText2);
		lowest_temp_text[2] = (TextView) v.findViewById( R.id.weatherWeekLowestTempText3);
		lowest_temp_text[3] = (TextView) v.findViewById( R.id.weatherWeekLowestTempText4);
		lowest_temp_text[4] = (TextView) v.findViewById( R.id.weatherWeekLowestTempText5);

		TextView[] rainfall_text = new TextView[5];
		rainfall_text[0] = (TextView) v.findViewById( R.id.weatherWeekRainfallText1);
		rainfall_text[1] = (TextView) v.findViewById( R.id.weatherWeekRainfallText2);
		rainfall_text[2] = (TextView) v.findViewById( R.id.weatherWeekRainfallText3);
		rainfall_text[3] = (TextView) v.findViewById( R.id.weatherWeekRainfallText4);
		rainfall_text[4] = (TextView) v.findViewById( R.id.weatherWeekRainfallText5);

		// Values are printed unfiltered: highestTemp 23 shows "23℃" and rainFall 40 shows "40%"; a
		// -9999 entry would appear as "-9999℃".
		for(int i=0; i<5; i++){
			date_text[i].setText( dateText[i] );
			weather_image[i].setImageDrawable(weatherImage[i]);
			highest_temp_text[i].setText(String.valueOf(highestTemp[i]) + "℃");
			lowest_temp_text[i].setText(String.valueOf(lowestTemp[i]) + "℃");
			rainfall_text[i].setText(String.valueOf(rainFall[i]) + "%");
		}
		//###################################################################
		// 画面サイズによってセルの表示を変更する場合はここで実施する。
		//###################################################################
		// WVGA向け処理（横幅480以下の場合、TEXTサイズを少し小さくする）
		DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        if( w <= 480 ){
        	for(int i=0; i<5; i++){
        		date_text[i].setTextSize(9.0f);
        	}
        }
		
	}
    
}

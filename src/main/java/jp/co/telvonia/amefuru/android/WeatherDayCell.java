/*
 * Holds one day's forecast values and, as a BaseCell, writes them into the weatherdaycell layout.
 * setLayout first turns the high and low temperatures into text, showing "-" for the two
 * missing-value markers. It then fills the date, the day and weather images, the weather text,
 * each temperature with its bracketed difference, and up to four rainfall texts.
 */
package jp.co.telvonia.amefuru.android;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 曜日別天気セル
 */
public class WeatherDayCell extends BaseCell {
	private String dateText;
	private Drawable dayImage;
	private Drawable weatherImage;
	private String weatherText;
	private int highestTemp;
	private int lowestTemp;
	/**
	 * Index 0 is shown beside the high and index 1 beside the low, so at least two entries are
	 * needed.
	 */
	private String diffTemp[];
	/**
	 * One entry per rainfall view, at most four; with fewer entries the remaining views keep their
	 * text.
	 */
	private String rainFall[];

	/**
	 * コンストラクタ。 曜日別天気
	 */
	public WeatherDayCell(String dateText, Drawable dayImage, Drawable weatherImage, String weatherText,
			int highestTemp, int lowestTemp, String diffTemp[], String rainFall[]) {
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
		return R.layout.weatherdaycell;
	}

	/* (非 Javadoc)
	 * @see jp.co.telvonia.amefuru.android.BaseCell#setLayout(android.view.View)
	 */
	@Override
	public void setLayout(View view) {
		//欠測値(-9999, -9000)は「-」で表示
		String _highestTemp;
		// For example -9000 becomes "-", while -5 becomes "-5" and 0 becomes "0".
		if( this.highestTemp == -9999 ||
			this.highestTemp == -9000 ){
			_highestTemp = "-";
		}else{
			_highestTemp = String.valueOf(this.highestTemp);
		}
		String _lowestTemp;
		if( this.lowestTemp == -9999 ||
			this.lowestTemp == -9000 ){
			_lowestTemp = "-";
		}else{
			_lowestTemp = String.valueOf(this.lowestTemp);
		}

		//ビューを設定
		TextView dateTextView = (TextView) view.findViewById(R.id.weatherDayCellDateText);
		dateTextView.setText(this.dateText);

		ImageView dayImageView = (ImageView) view.findViewById(R.id.weatherDayCellDayImage);
		dayImageView.setImageDrawable(this.dayImage);

		ImageView weatherImageView = (ImageView) view.findViewById(R.id.weatherDayCellWeatherImage);
		weatherImageView.setImageDrawable(this.weatherImage);

		TextView weatherTextView = (TextView) view.findViewById(R.id.weatherDayCellWeatherText);
		weatherTextView.setText(this.weatherText);

		TextView highestTempTextView1 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText1);
		highestTempTextView1.setText(_highestTemp);
		TextView HighestTempTextView3 = (TextView) view.findViewById(R.id.weatherDayCellHighestTempText3);
		// The brackets are added here, so "+2" shows as "[+2]"; a null element shows as "[null]"
		// through string concatenation.
		HighestTempTextView3.setText("[" + this.diffTemp[0] + "]");

		TextView lowestTempTextView1 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText1);
		lowestTempTextView1.setText(_lowestTemp);
		TextView lowestTempTextView3 = (TextView) view.findViewById(R.id.weatherDayCellLowestTempText3);
		lowestTempTextView3.setText("[" + this.diffTemp[1] + "]");

		// The layout offers exactly four rainfall slots.
		TextView[] rainFallTextViews = new TextView[4];
		rainFallTextViews[0] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText1);
		rainFallTextViews[1] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText2);
		rainFallTextViews[2] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText3);
		rainFallTextViews[3] = (TextView) view.findViewById(R.id.weatherDayCellRainfallText4);
		// The loop follows the array length, so a rainFall array longer than four would index past
		// the four views.
		for( int i = 0; i < rainFall.length; i++ ){
			rainFallTextViews[i].setText(this.rainFall[i]);
		}
	}


}

/*
 * Holds the values for one time-slot row and, as a BaseCell, gives a layout resource id and fills
 * a view built from it. getLayout chooses the tablet layout when the boolean resource is_tablet is
 * true and the phone layout otherwise, or when no Context was given. setLayout writes the time,
 * image, weather text and rainfall text into views found by id, so whichever layout is used must
 * hold all four ids.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 時間別天気セル
 */
public class WeatherCell extends BaseCell {
	private Context con;
	private String timeText;
	private Drawable weahterImage;
	private String weatherText;
	private String rainfallText;
	private boolean isHourWeather;

	/**
	 * コンストラクタ 時間別天気
	 * @param timeText
	 * @param weahterImage
	 * @param weatherText
	 * @param rainfallText
	 */
	public WeatherCell(Context _con, String timeText,
			Drawable weahterImage, String weatherText, String rainfallText, boolean isHourWeather ) {
		con = _con;
		this.timeText = timeText;
		this.weahterImage = weahterImage;
		this.weatherText = weatherText;
		this.rainfallText = rainfallText;
		this.isHourWeather = isHourWeather;
	}

	/* (非 Javadoc)
	 * @see jp.co.telvonia.amefuru.android.BaseCell#getLayout()
	 */
	@Override
	public int getLayout() {
		// With no Context the resources cannot be read, so the phone layout is the fallback.
		if( this.con == null ){
			return R.layout.weather;
		}
		//タブレット
		if( this.con.getApplicationContext().getResources().getBoolean(R.bool.is_tablet)){
			return R.layout.weathertablet;
		//タブレット以外
		}else{
			return R.layout.weather;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.telvonia.amefuru.android.BaseCell#setLayout(android.view.View)
	 */
	@Override
	public void setLayout(View view) {
		TextView timeText = (TextView) view.findViewById(R.id.idTimeText);
		timeText.setText(this.timeText);

		ImageView wetherImage = (ImageView) view.findViewById(R.id.idWetherImage);
		wetherImage.setImageDrawable(this.weahterImage);

		TextView wetherText = (TextView) view.findViewById(R.id.idWetherText);
		wetherText.setText(this.weatherText);

		TextView rainfallText = (TextView) view.findViewById(R.id.idRainfallText);
		rainfallText.setText(this.rainfallText);

		// Unlike getLayout, this path reads con, so a highlighted cell needs a non-null Context;
		// when the flag is false the background is left as it was.
		if( isHourWeather ){
			view.setBackgroundColor(con.getResources().getColor(R.color.light_blue));
		}
	}


}

/*
 * Turns one numeric weather code string into three results: a whole-number amount, a display text
 * for rain or snow, and a weather category constant. The constructor picks one of two code tables:
 * the three-hour table through setCode and setData, or the one-hour table through setData1Hour.
 * Every branch of both tables writes all three result fields, so each call replaces whatever an
 * earlier code left. Codes outside a table, and strings that do not parse as an int, give the
 * missing value with "--" and amount 0. Callers read the results through getAmount, getRainFall
 * and getWether.
 */
package jp.co.telvonia.amefuru.android;

import android.util.Log;

/**
 * テロップデータ
 */
public class Telop {
	/**
	 * Log tag for the parse-error messages written in the catch blocks.
	 */
	private final static String TAG = "amefuru";
	/**
	 * Raw code string; only setCode assigns it, so after the one-hour constructor path it stays
	 * null.
	 */
	private String code;
	/**
	 * For rain codes this is the lower bound in mm (code 22 gives 30 for "30～50mm"); for snow
	 * codes it is its own scale and can differ from the cm shown (code 58 gives 50 with "7cm").
	 */
	private int amount;
	private String dispRainFall;
	/**
	 * Holds one of the category constants below.
	 */
	private int weather;
	/**
	 * The categories take the contiguous values 0 through 10, with the missing value last.
	 */
	protected final static int MISSING_VAL = 10;	//欠測値
	protected final static int SUN = 0;
	protected final static int CLOUD = 1;
	protected final static int DRIZZLE = 2;
	protected final static int LIGHTRAIN = 3;
	protected final static int RAIN = 4;
	protected final static int RAINFALL = 5;
	protected final static int HEAVYRAIN = 6;
	protected final static int RAINSTORM = 7;
	protected final static int SNOW = 8;
	protected final static int HEAVYSNOW = 9;

	//コンストラクタ
	public Telop(String sCode ){
		// With one argument the three-hour table is used.
		this( sCode, false );
	}
	public Telop(String sCode, boolean f1Hour ){
		if( f1Hour ){
			// The one-hour path parses the code but does not store it in the code field.
			this.setData1Hour(sCode);
		}else{
			this.setCode(sCode);
		}
	}

	//コードセッター 3時間天気
	public void setCode( String sCode){
		this.code = sCode;
		// Parsing happens at once, so calling setCode again on an existing object overwrites all
		// three results.
		setData( this.code );
	}

	//テロップデータセット 3時間天気
	private void setData( String _sCode ){
		// Integer.parseInt throws NumberFormatException for null, empty or non-digit text such as
		// " 12", which lands in the catch below; leading zeros parse normally, so "05" gives 5.
		try{
			int iCode = Integer.parseInt(_sCode);
			if( iCode == 0 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( (iCode >= 1) && (iCode <= 2) ){
				this.amount = 0;
				this.dispRainFall = "0mm";
				this.weather = SUN;
			}else if( (iCode >= 3) && (iCode <= 4) ){
				this.amount = 0;
				this.dispRainFall = "0mm";
				this.weather = CLOUD;
			}else if( (iCode >= 5) && (iCode <= 6) ){
				this.amount = 0;
				this.dispRainFall = "1mm未満";
				this.weather = DRIZZLE;
			}else if( (iCode >= 7) && (iCode <= 8) ){
				this.amount = 0;
				this.dispRainFall = "0.5cm";
				this.weather = SNOW;
			}else if( iCode == 9 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( iCode == 10 ){
				this.amount = 0;
				this.dispRainFall = "1mm未満";
				this.weather = DRIZZLE;
			}else if( iCode == 11 ){
				this.amount = 1;
				this.dispRainFall = "1mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 12 ){
				this.amount = 2;
				this.dispRainFall = "2mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 13 ){
				this.amount = 3;
				this.dispRainFall = "3mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 14 ){
				this.amount = 4;
				this.dispRainFall = "4mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 15 ){
				this.amount = 5;
				this.dispRainFall = "5mm";
				this.weather = RAIN;
			}else if( iCode == 16 ){
				this.amount = 6;
				this.dispRainFall = "6mm";
				this.weather = RAIN;
			}else if( iCode == 17 ){
				this.amount = 7;
				this.dispRainFall = "7mm";
				this.weather = RAIN;
			}else if( iCode == 18 ){
				this.amount = 8;
				this.dispRainFall = "8mm";
				this.weather = RAIN;
			}else if( iCode == 19 ){
				this.amount = 9;
				this.dispRainFall = "9mm";
				this.weather = RAIN;
			}else if( iCode == 20 ){
				this.amount = 10;
				this.dispRainFall = "10mm";
				this.weather = RAINFALL;
			}else if( iCode == 21 ){
				this.amount = 11;
				this.dispRainFall = "11～30mm";
				this.weather = RAINFALL;
			}else if( iCode == 22 ){
				this.amount = 30;
				this.dispRainFall = "30～50mm";
				this.weather = HEAVYRAIN;
			}else if( iCode == 23 ){
				this.amount = 50;
				this.dispRainFall = "50～80mm";
				this.weather = RAINSTORM;
			}else if( iCode == 24 ){
				this.amount = 80;
				this.dispRainFall = "80mm～";
				this.weather = RAINSTORM;
			}else if( iCode >= 25 && iCode <= 29 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( iCode == 30 ){
				this.amount = 0;
				this.dispRainFall = "1mm未満";
				this.weather = DRIZZLE;
			}else if( iCode == 31 ){
				this.amount = 1;
				this.dispRainFall = "1mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 32 ){
				this.amount = 2;
				this.dispRainFall = "2mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 33 ){
				this.amount = 3;
				this.dispRainFall = "3mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 34 ){
				this.amount = 4;
				this.dispRainFall = "4mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 35 ){
				this.amount = 5;
				this.dispRainFall = "5mm";
				this.weather = RAIN;
			}else if( iCode == 36 ){
				this.amount = 6;
				this.dispRainFall = "6mm";
				this.weather = RAIN;
			}else if( iCode == 37 ){
				this.amount = 7;
				this.dispRainFall = "7mm";
				this.weather = RAIN;
			}else if( iCode == 38 ){
				this.amount = 8;
				this.dispRainFall = "8mm";
				this.weather = RAIN;
			}else if( iCode == 39 ){
				this.amount = 9;
				this.dispRainFall = "9mm";
				this.weather = RAIN;
			}else if( iCode == 40 ){
				this.amount = 10;
				this.dispRainFall = "10mm";
				this.weather = RAINFALL;
			}else if( iCode == 41 ){
				this.amount = 11;
				this.dispRainFall = "11～30mm";
				this.weather = RAINFALL;
			}else if( iCode == 42 ){
				this.amount = 30;
				this.dispRainFall = "30～50mm";
				this.weather = HEAVYRAIN;
			}else if( iCode == 43 ){
				this.amount = 50;
				this.dispRainFall = "50～80mm";
				this.weather = RAINSTORM;
			}else if( iCode == 44 ){
				this.amount = 80;
				this.dispRainFall = "80mm～";
				this.weather = RAINSTORM;
			}else if( iCode >= 45 && iCode <= 49 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( iCode == 50 ){
				this.amount = 1;
				this.dispRainFall = "0.5cm";
				this.weather = SNOW;
			}else if( iCode == 51 ){
				this.amount = 2;
				this.dispRainFall = "1cm";
				this.weather = SNOW;
			}else if( iCode == 52 ){
				this.amount = 3;
				this.dispRainFall = "1cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 53 ){
				this.amount = 4;
				this.dispRainFall = "2cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 54 ){
				this.amount = 6;
				this.dispRainFall = "3cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 55 ){
				this.amount = 8;
				this.dispRainFall = "4cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 56 ){
				this.amount = 10;
				this.dispRainFall = "5cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 57 ){
				this.amount = 11;
				this.dispRainFall = "6cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 58 ){
				this.amount = 50;
				this.dispRainFall = "7cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 59 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( iCode == 60 ){
				this.amount = 1;
				this.dispRainFall = "0.5cm";
				this.weather = SNOW;
			}else if( iCode == 61 ){
				this.amount = 1;
				this.dispRainFall = "1cm";
				this.weather = SNOW;
			}else if( iCode == 62 ){
				this.amount = 2;
				this.dispRainFall = "2cm";
				this.weather = SNOW;
			}else if( iCode == 63 ){
				this.amount = 3;
				this.dispRainFall = "3cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 64 ){
				this.amount = 4;
				this.dispRainFall = "4cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 65 ){
				this.amount = 5;
				this.dispRainFall = "5cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 66 ){
				this.amount = 6;
				this.dispRainFall = "6cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 67 ){
				this.amount = 7;
				this.dispRainFall = "7cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 68 ){
				this.amount = 8;
				this.dispRainFall = "8cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 69 ){
				this.amount = 9;
				this.dispRainFall = "9cm";
				this.weather = HEAVYSNOW;
			}else if( iCode == 70 ){
				this.amount = 10;
				this.dispRainFall = "10cm";
				this.weather = HEAVYSNOW;
			}else{
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}
		}catch(NumberFormatException e){
			// Same results as code 0, so a bad string and a missing code look alike to callers.
			this.amount = 0;
			this.dispRainFall = "--";
			this.weather = MISSING_VAL;
			// The error is only logged; no exception reaches the constructor.
			Log.e(TAG, "error at : " + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e );
		}
	}

	//テロップデータセット 1時間天気
	private void setData1Hour( String _sCode ){
		try{
			int iCode = Integer.parseInt(_sCode);
			// One-hour codes are sparse: only 0, 10, 21 and 22, 31 to 36, 41 and 42, and 51 to 53
			// are recognised.
			if( iCode == 0 ){
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}else if( iCode == 10 ){
				this.amount = 0;
				this.dispRainFall = "0mm";
				this.weather = SUN;
			}else if( (iCode >= 21) && (iCode <= 22) ){
				this.amount = 0;
				this.dispRainFall = "0mm";
				this.weather = CLOUD;
			}else if( iCode == 31 ){
				this.amount = 0;
				this.dispRainFall = "1mm未満";
				this.weather = DRIZZLE;
			}else if( iCode == 32 ){
				this.amount = 1;
				this.dispRainFall = "1～4mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 33 ){
				this.amount = 5;
				this.dispRainFall = "5～9mm";
				this.weather = RAIN;
			}else if( iCode == 34 ){
				this.amount = 10;
				this.dispRainFall = "10～30mm";
				this.weather = RAINFALL;
			}else if( iCode == 35 ){
				this.amount = 30;
				this.dispRainFall = "30～50mm";
				this.weather = HEAVYRAIN;
			}else if( iCode == 36 ){
				this.amount = 50;
				this.dispRainFall = "50～80mm";
				this.weather = RAINSTORM;
			}else if( iCode == 41 ){
				this.amount = 1;
				this.dispRainFall = "1～2mm";
				this.weather = LIGHTRAIN;
			}else if( iCode == 42 ){
				this.amount = 3;
				this.dispRainFall = "3mm～";
				this.weather = RAIN;
			}else if( iCode == 51 ){
				this.amount = 1;
				this.dispRainFall = "0.5cm";
				this.weather = SNOW;
			}else if( iCode == 52 ){
				this.amount = 1;
				this.dispRainFall = "1～2cm";
				this.weather = SNOW;
			}else if( iCode == 53 ){
				this.amount = 3;
				this.dispRainFall = "3cm～";
				this.weather = HEAVYSNOW;
			}else{
				this.amount = 0;
				this.dispRainFall = "--";
				this.weather = MISSING_VAL;
			}
		}catch(NumberFormatException e){
			this.amount = 0;
			this.dispRainFall = "--";
			this.weather = MISSING_VAL;
			Log.e(TAG, "error at : " + getClass().getName() + "#" + Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e );
		}
	}

	//アマウントゲッター
	public int getAmount(){
		return this.amount;
	}

	//レインフォールゲッター（表示用）
	public String getRainFall(){
		return this.dispRainFall;
	}

	//ウェザーゲッター
	public int getWether(){
		// Returns one of the category constants, MISSING_VAL when the code was not recognised.
		return this.weather;
	}

}

/*
 * Runs a periodic WorkManager job that refreshes the home-screen weather widget and, when the
 * user's settings allow, raises a rain or snow alert with sound, vibration, a notification or an
 * activity. scheduleJob enqueues the work, and startWork hands runJob to a one-thread executor.
 * runJob gates on timestamps kept in the "SETTING" preferences, fetches forecast points through
 * getPointsFromAPI, may call pushWeather, and finishes with widgetUpdateProc, which stamps
 * CHECKTIME_LONG. In the evening and early morning requestApi also asks ApiShortperiod for the
 * short-period forecast, and storeDayWeatherData saves tomorrow's lowest temperature from such a
 * result. The static sContext is shared by every path and is overwritten by each new worker and
 * each scheduleJob call.
 */
package jp.co.telvonia.amefuru.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.telvonia.amefuru.android.util.SettingManager;
import jp.co.telvonia.amefuru.android.util.Utility;

/**
 * Acts as its own MediaPlayer completion listener, so the ringer mode that pushWeather changes can
 * be restored once the alert sound ends.
 */
public class AmefuruJobService extends ListenableWorker implements MediaPlayer.OnCompletionListener{
	/**
	 * Time of the last alert in epoch milliseconds, loaded from PUSHTIME_LONG at the start of
	 * runJob and compared by isItvlPush.
	 */
	private long pushTime = 0;
	/**
	 * Time of the last widget refresh, loaded from CHECKTIME_LONG; widgetUpdateProc writes that
	 * key, so it drives the 10-minute gate in runJob.
	 */
	private long checkTime = 0;
	/**
	 * Time of the last short-period forecast request, loaded from and saved to
	 * CHECKTIME_LONG_DAY_WEATHER.
	 */
	private long checkTimeDayWeather = 0;
	/**
	 * Shared by the static helpers and the worker; the constructor and scheduleJob both overwrite
	 * it, so it holds whichever context was set last.
	 */
	private static Context sContext = null;
    /** Weather10 API の URL. */
    private static final String WEATHER10_URL
            = "http://weather-api.example/Weather10/GetWeather10.xml?USERID=YOUR_USER_ID&POINT=";
    /** ウィジェットに表示する天気の数. */
    private static final int WIDGET_NUMS = 6;
    /**
     * Player for the alert sound; it is created in pushWeather and released in onCompletion, or at
     * once when preparing it fails.
     */
    private MediaPlayer player = null;
    private static final String TAG = "AmefuruJobService";
	/**
	 * String resources indexed by the weather code from Telop.getWether(); index 8 is snow and 9
	 * heavy snow, which runJob treats specially.
	 */
	private static final int[] weatherID = {R.string.sun,
												R.string.cloud,
												R.string.drizzle,
												R.string.lightrain,
												R.string.rain,
												R.string.rainfall,
												R.string.heavyrain,
												R.string.rainstorm,
												R.string.snow,
												R.string.heavysnow};
	/**
	 * Rainfall thresholds indexed by the RAINFALL setting; with index 2, an alert needs a maximum
	 * amount of at least 10.
	 */
	protected static final int[] RF_VAL = {1, 5, 10, 30, 50};
	/**
	 * Preference key read by runJob; while its value is true, runJob raises no alerts itself.
	 */
	protected static final String KEY_GCM_STARTED = "GCM_STARTED";
	protected static final boolean DEF_GCM_STARTED = false;
	private Uri uri;
	/**
	 * Ringer mode seen before pushWeather switched to normal; onCompletion restores it only when
	 * isMannermode is true.
	 */
	private int currentMannerMode;
	private boolean isMannermode = false;
	/**
	 * Set while a sound plays, so pushWeather does not start a second player on the same worker
	 * instance.
	 */
	private boolean isPlayerPlaying = false;

    /**
     * Repeat interval of the periodic work; 15 minutes is the shortest period WorkManager accepts.
     */
    private static final int EXECUTION_INTERVAL_MIN = 15;

	private final ListeningExecutorService lExecService;

	public AmefuruJobService(@NonNull Context appContext, @NonNull WorkerParameters params) {
		super(appContext, params);
		sContext = appContext;
		// A single-thread executor, so runJob always runs off the main thread, once per worker
		// instance. startWork shuts it down, so its thread ends after that run.
		lExecService = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
	}

	@NonNull
	@Override
	public ListenableFuture<Result> startWork() {
		// Shutting down after the submit still runs the queued task; the returned future completes
		// with runJob's Result, and WorkManager waits on it.
		ListenableFuture<Result> result = lExecService.submit(this::runJob);
		lExecService.shutdown();
		return result;
	}

	/**
	 * Does one job run under a partial wake lock, which finally releases. Any exception ends the
	 * run with failure, including an empty points list. If it is thrown before widgetUpdateProc,
	 * the widget and CHECKTIME_LONG stay as they were.
	 */
	private Result runJob() {
		Log.d(TAG, "AmefuruJobService: onStartJob");
		PowerManager.WakeLock wakeLock = null;
		PowerManager powerManager = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
		try {
			Log.d(TAG, "AmefuruJobService:run");
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();

			final SharedPreferences prefs = sContext.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
			pushTime = prefs.getLong("PUSHTIME_LONG", SettingListActivity.DEF_TIME_LONG);
			checkTime = prefs.getLong("CHECKTIME_LONG", SettingListActivity.DEF_TIME_LONG);

			// 天気チェック 前回チェック時刻から10分経過したかどうか
			Date date = new Date();
			long now = date.getTime();
			long elapsed = 10 * 60 * 1000;

			boolean isTime = false;

			// Requires strictly more than 10 minutes since the last widget refresh; a
			// CHECKTIME_LONG of 0, as the widget provider sets, always passes.
			if (now - elapsed > checkTime) {
				isTime = true;
			}

			// 明日の総合最低気温情報の取得
			checkTimeDayWeather = prefs.getLong("CHECKTIME_LONG_DAY_WEATHER", SettingListActivity.DEF_TIME_LONG);
			elapsed = 1 * 60 * 60 * 1000;
			// An hourly gate for the short-period forecast. The timestamp is saved only when the
			// hour check also passes, so from 5:00 to 16:59 the gate stays open and is checked
			// again on each run.
			if (now - elapsed > checkTimeDayWeather) {
				// APIリクエストは17時以降または5時前に
				Calendar cal = Calendar.getInstance();
				if (cal.get(Calendar.HOUR_OF_DAY) >= 17 || cal.get(Calendar.HOUR_OF_DAY) < 5) {
					requestApi();
					checkTimeDayWeather = new Date().getTime();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("CHECKTIME_LONG_DAY_WEATHER", checkTimeDayWeather);
					editor.commit();
				}
			}

			if (isTime) {

				String from = prefs.getString("FROM", "06:00");
				String to = prefs.getString("TO", "21:00");
				String dayKey = "";
				// Date.getDay() gives 0 for Sunday through 6 for Saturday, so each weekday reads
				// its own enable flag; a missing flag counts as enabled.
				switch (date.getDay()) {
					case 0 :
						dayKey = "SUNFLAG";
						break;
					case 1 :
						dayKey = "MONFLAG";
						break;
					case 2 :
						dayKey = "TUEFLAG";
						break;
					case 3 :
						dayKey = "WEDFLAG";
						break;
					case 4 :
						dayKey = "THUFLAG";
						break;
					case 5 :
						dayKey = "FRIFLAG";
						break;
					case 6 :
						dayKey = "SATFLAG";
						break;
				}
				boolean dayFlag = prefs.getBoolean(dayKey, true);
				int notice = prefs.getInt("NOTICE", SettingListActivity.DEF_NOTICE);
				// An alert needs all four: more than 3 hours since the last alert, the current
				// time inside the FROM–TO window, today enabled, and a notice mode other than
				// none.
				boolean shouldPush = isItvlPush(3, date) && isFromTo(from, to, date) && dayFlag && isNotice(notice);

				List<Point> points = getPointsFromAPI(sContext);
				// Only the first point is used, for both the alert and the widget; an empty list
				// throws, and the run fails.
				Point point = points.get(0);

				Date annoucedDate = point.getAnnoucedDate();

				// saveSettingToServer is called on each gated run while the flag is false; a true
				// return from it also skips the local alert, but the widget is still refreshed
				// below.
				if (!prefs.getBoolean(KEY_GCM_STARTED, DEF_GCM_STARTED)) {
						if (!(new SettingManager(getApplicationContext()).saveSettingToServer())) {
						if (shouldPush) {
							final Telop maxTelop = point.getMaxTelop();
							// 降水量かお天気でプッシュ通知
							int telopAmount = maxTelop.getAmount();
							int telopWether = maxTelop.getWether();
							int rainfall = prefs.getInt("RAINFALL", SettingListActivity.DEF_RF_LIST_INDX);
							// Alerts when the maximum amount reaches the chosen threshold, on snow
							// (code 8) only with index 0 or 1 (thresholds 1 or 5), and on heavy
							// snow (code 9) always. Example: index 2 with amount 12 alerts, while
							// index 2 with snow and amount 3 does not.
							if ((telopAmount >= RF_VAL[rainfall]) ||
									(telopWether == 8 && rainfall < 2) ||
									(telopWether == 9)) {
								String strFormat = "MM/dd HH:mm:ss";
								DateFormat df = new SimpleDateFormat(strFormat);
								String announcedDate = df.format(annoucedDate);
								announcedDate = sContext.getString(R.string.announced_date_format, announcedDate);
								String telop = sContext.getString(weatherID[telopWether]);
								String content = sContext.getString(R.string.weather_format, telop);

								pushWeather(announcedDate, content);
								// Saving the push time makes isItvlPush hold back the next alert
								// for 3 hours.
								pushTime = new Date().getTime();
								SharedPreferences.Editor editor = prefs.edit();
								editor.putLong("PUSHTIME_LONG", pushTime);
								editor.commit();
							}
						}
					}
				}
				// Runs whenever the 10-minute gate passed, whether or not an alert was sent.
				widgetUpdateProc(point, sContext);
			}
		} catch (Exception e) {
			Log.e(TAG, "error at :" + getClass().getName() + "#"
					+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
			e.printStackTrace();
			return Result.failure();

		} finally {
			if (wakeLock != null) {
				try {
					wakeLock.release();
				} catch (Exception e) {
					Log.e(TAG, "error at :" + getClass().getName() + "#"
							+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
					e.printStackTrace();
					// Returning from finally skips the success return below, so a failed release
					// also fails an otherwise successful run.
					return Result.failure();
				}
			}
		}

		Log.d(TAG, "AmefuruJobService: finished.");
		return Result.success();
	}	

	/**
	 * Refreshes the widget at once on a new thread, as the fetch uses the network, then registers
	 * the periodic job. REPLACE cancels any work under the same name and enqueues the new request,
	 * so each call restarts the 15-minute schedule; retries back off exponentially from 30
	 * seconds.
	 */
	public static void scheduleJob(Context context) {
		sContext = context;
		if (sContext != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Point point = getPointsFromAPI(sContext).get(0);
						widgetUpdateProc(point, sContext);
					} catch (Exception e) {
						Log.e(TAG, "error at :" + getClass().getName() + "#"
								+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
						e.printStackTrace();
					}
				}
			}).start();
		}

		PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
				AmefuruJobService.class, EXECUTION_INTERVAL_MIN, TimeUnit.MINUTES)
				.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
				.build();
		WorkManager.getInstance(sContext)
				.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, req);
	}

    /**
     * Builds the request from the selected location and returns the parsed points. Its callers
     * run it off the main thread, as it waits for the network.
     */
    public static List<Point> getPointsFromAPI(Context context) {
        // Both coordinates stay 0 when ADDRESS_PRESENT_LOCATION holds neither of the two known
        // values.
        int latitudee6 = 0;
        int longitudee6 = 0;

        final SharedPreferences sp = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        int addressPresent = sp.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
        switch (addressPresent) {
            case SettingListActivity.PRESENT_LOCATION :
                latitudee6 = sp.getInt("ADDRESS_PRESENT_LATITUDE", SettingListActivity.DEF_LATITUDE_E6);
                longitudee6 = sp.getInt("ADDRESS_PRESENT_LONGITUDE", SettingListActivity.DEF_LONGITUDE_E6);
                break;
            case SettingListActivity.NOT_PRESENT_LOCATION :
                latitudee6 = sp.getInt("LATITUDE_E6", SettingListActivity.DEF_LATITUDE_E6);
                longitudee6 = sp.getInt("LONGITUDE_E6", SettingListActivity.DEF_LONGITUDE_E6);
                break;
        }
        // Settings keep degrees times 10^6 as ints, so 35681236 becomes "35.681236".
        String latitude = String.valueOf((double) latitudee6 / 1.0e6);
        String longitude = String.valueOf((double) longitudee6 / 1.0e6);
        // The POINT parameter is longitude, a colon, then latitude.
        String url = new StringBuffer(WEATHER10_URL).append(longitude).append(":").append(latitude).toString();
        final XmlParser parser = new XmlParser(url);
        return parser.parse().getPoints();
    }

    /**
     * Requests the short-period forecast for the saved area code, with the current time as the
     * reference calendar and this worker passed to ApiShortperiod.
     */
    private void requestApi() {
        final SharedPreferences sp = sContext.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        int areacode = sp.getInt("ADDRESS_AREACODE", SettingListActivity.DEF_ADDRESS_AREACODE);
        Calendar cal = Calendar.getInstance();
		final ApiShortperiod shortperiod = new ApiShortperiod(this);
		shortperiod.request(areacode, cal);
	}

	/**
	 * True when more than the given hours have passed since pushTime; for 3 hours, the product is
	 * 10,800,000 ms, well inside int range.
	 */
	private boolean isItvlPush(int hours, Date date) {
		long now = date.getTime();
		long elapsed = hours * 60 * 60 * 1000;
		if (now - elapsed > pushTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether now lies in the daily window given as "HH:mm", with both ends inclusive.
	 * Parsing yields times on the epoch date, so both bounds are moved onto now's date by adding
	 * the year, month and day differences between now and Date(0). Equal bounds mean the whole
	 * day, and a to earlier than from means a window across midnight. Example: 22:00 to 06:00
	 * accepts 23:30 and 05:00 but rejects 12:00. An unparsable bound gives false.
	 */
	private boolean isFromTo(String from, String to, Date now) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			Date fromDate = sdf.parse(from);
			Date toDate = sdf.parse(to);

			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTime(now);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int date = calendar.get(Calendar.DATE);

			Date baseDate = new Date(0);
			calendar.setTime(baseDate);

			int baseYear = calendar.get(Calendar.YEAR);
			int baseMonth = calendar.get(Calendar.MONTH);
			int baseDay = calendar.get(Calendar.DATE);

			int yearDiff = year - baseYear;
			int monthDiff = month - baseMonth;
			int dateDiff = date - baseDay;

			calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTime(fromDate);
			calendar.add(Calendar.YEAR, yearDiff);
			calendar.add(Calendar.MONTH, monthDiff);
			calendar.add(Calendar.DATE, dateDiff);

			Date fromToday = calendar.getTime();

			calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTime(toDate);
			calendar.add(Calendar.YEAR, yearDiff);
			calendar.add(Calendar.MONTH, monthDiff);
			calendar.add(Calendar.DATE, dateDiff);

			Date toToday = calendar.getTime();

			if (toToday.compareTo(fromToday) == 0) {
				return true;
			} else if (toToday.before(fromToday)) {
				if (now.compareTo(fromToday) >= 0 || now.compareTo(toToday) <= 0) {
					return true;
				}
			} else {
				if (now.compareTo(fromToday) >= 0 && now.compareTo(toToday) <= 0) {
					return true;
				}
			}
		} catch (ParseException e) {
			return false;
		}
		return false;
	}

	/**
	 * Builds a fresh RemoteViews and applies it to every AmefuruWidgetProvider instance, then
	 * stamps CHECKTIME_LONG so runJob skips the next 10 minutes. Resetting the six icons first
	 * leaves any slots the telop list does not fill blank. Its callers run it off the main thread
	 * after getPointsFromAPI.
	 */
	@SuppressWarnings("deprecation")
	public static void widgetUpdateProc(Point point, Context context) {

		final Date annoucedDate = point.getAnnoucedDate();
        CharSequence charUpdating = context.getText(R.string.widget_getting_data);
        final SharedPreferences sp = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.wideget);
        final int[] weatherResId = {
                R.id.idWeather01,
                R.id.idWeather02,
                R.id.idWeather03,
                R.id.idWeather04,
                R.id.idWeather05,
                R.id.idWeather06};
        widget.setTextViewText(R.id.idAnnoucedDateWidget, charUpdating);
        // WIDGET_NUMS must equal the length of weatherResId.
        for (int i = 0;i < WIDGET_NUMS;i++) {
            widget.setImageViewResource(weatherResId[i], 0);
        }

        // Tapping the widget opens the tablet or phone list activity, chosen by the is_tablet
        // resource.
        final PendingIntent pendingWeatherList = PendingIntent.getActivity(context, 1,
                context.getResources().getBoolean(R.bool.is_tablet) ? new Intent(context, WeatherListTabletActivity.class)
                        : new Intent(context, WeatherListActivity.class), PendingIntent.FLAG_IMMUTABLE);
        widget.setOnClickPendingIntent(R.id.idWidget, pendingWeatherList);

        int addressPresent = sp.getInt("ADDRESS_PRESENT_LOCATION", SettingListActivity.DEF_ADDRESS_PRESENT_LOCATION);
        String address = "";
        String addressPresentLocation = "";
        switch (addressPresent) {
            case SettingListActivity.PRESENT_LOCATION :
                addressPresentLocation = context.getString(R.string.setting_address_present_location);
                address = sp.getString("PRESENT_LOCATION_ADDRESS_NAME", "東京都千代田区架空町１丁目２-３");
                // 先頭が郵便番号の場合は取り除く
                if (address.substring(0, 1).equals("〒")) {
                    address = address.substring(10);
                }
                // Shows the present-location label followed by the address in full-width
                // parentheses.
                address = addressPresentLocation.concat("（" + address + "）");
                break;
            case SettingListActivity.NOT_PRESENT_LOCATION :
                address = sp.getString("ADDRESS", "東京都千代田区架空町１丁目２−３");
                break;
        }

        widget.setTextViewText(R.id.idAddressWidget, address);

        String strFormat = "M/d H:mm";
        DateFormat df = new SimpleDateFormat(strFormat);
        String announcedDate = df.format(annoucedDate);
        announcedDate = context.getString(R.string.announced_date_format, announcedDate);
        widget.setTextViewText(R.id.idAnnoucedDateWidget, announcedDate);
        int num = 0;
        // Shows at most WIDGET_NUMS icons, and later telops are ignored.
        for(Telop telop : point.getTelopList()) {
            if (num >= WIDGET_NUMS) break;
            int imageWether = telop.getWether();
            // Indexed by weather code; code 10 maps to 0, which clears the icon.
            int[] imageWeatherResId = { R.drawable.sun,
                    R.drawable.cloud,
                    R.drawable.drizzle,
                    R.drawable.lightrain,
                    R.drawable.rain,
                    R.drawable.rainfall,
                    R.drawable.heavyrain,
                    R.drawable.rainstorm,
                    R.drawable.snow,
                    R.drawable.heavysnow,
                    0,};
            int imageResId = imageWeatherResId[imageWether];

            // 夜間の晴れは夜のアイコン
            if ((annoucedDate.getHours() >= 18 || annoucedDate.getHours() < 5) && imageWether == 0) {
                imageResId = R.drawable.night;
            }
            widget.setImageViewResource(weatherResId[num], imageResId);
            num++;
        }
        final ComponentName name = new ComponentName(context, AmefuruWidgetProvider.class);
        widgetManager.updateAppWidget(name, widget);

        final long now = new Date().getTime();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("CHECKTIME_LONG", now);
        editor.commit();

	}

	/**
	 * Alerts the user. It wakes the screen for up to 15 seconds, plays a sound or vibrates
	 * according to the ringer mode and the MANNER setting, and saves the message under tweet_msg.
	 * Then it shows the message in the form chosen by NOTICE.
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void pushWeather(String date, String body) {
		PowerManager.WakeLock wl = null;
		PowerManager pm = (PowerManager)sContext.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"ScreenLockManager");
		// A timed acquire releases itself after 15 seconds, so no release call follows.
		wl.acquire(15000);
		SharedPreferences sp = sContext.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		int manner = sp.getInt("MANNER", SettingListActivity.DEF_MANNER);

		int notice = sp.getInt("NOTICE", SettingListActivity.DEF_NOTICE);
		AudioManager manager = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
		int mode = manager.getRingerMode();
		uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + sContext.getPackageName()
				+ "/"
				+ R.raw.alert);

		// サイレントおよびVibrate
		switch (mode) {
			// In silent or vibrate mode, the sound plays only with MANNER set to PUSH_ON; the
			// ringer is switched to normal for it, and onCompletion switches it back. Otherwise,
			// only vibrate mode gets a one-second vibration.
			case AudioManager.RINGER_MODE_SILENT :
			case AudioManager.RINGER_MODE_VIBRATE :
				if (manner == SettingListActivity.PUSH_ON) {
					if (!isPlayerPlaying) {
						isPlayerPlaying = true;
						try {
							player = new MediaPlayer();
							player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
							player.setDataSource(sContext, uri);
							player.prepare();
							player.setOnCompletionListener(this);
						} catch (Exception e) {
							// After a failed prepare, the flag is cleared and the player released,
							// and break skips the ringer change; no sound plays, but the notice
							// below is still shown.
							isPlayerPlaying = false;
							player.release();
							Log.e(TAG, "error at : " + getClass().getName() + "#"
									+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
							break;
						}

						// MANNERMODE
						isMannermode = true;
						currentMannerMode = mode;
						// Switched before start so the sound is heard; onCompletion restores the
						// mode saved just above.
						manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

						player.start();
					}
				} else {
					if (mode != AudioManager.RINGER_MODE_SILENT) {
						Vibrator vibrator = (Vibrator) sContext.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(1000);
					}
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL :
				if (!isPlayerPlaying) {
					isPlayerPlaying = true;
					try {
						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						player.setDataSource(sContext, uri);
						player.prepare();
						player.setOnCompletionListener(this);
					} catch (Exception e) {
						isPlayerPlaying = false;
						player.release();
						Log.e(TAG, "error at : " + getClass().getName() + "#"
								+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
						break;
					}
					player.start();
				}
				break;
		}

		Context context = sContext;
		String ticker =
				context.getString(R.string.push_msg_format, date, body.replaceAll("\n", ""));

		SharedPreferences.Editor editor = sp.edit();

		// Saved with the hashtag resource appended, whatever the notice mode.
		editor.putString("tweet_msg", ticker + context.getString(R.string.tweet_hashtag));
		editor.commit();

		// Exactly one of three forms is shown, and any other NOTICE value shows nothing beyond the
		// sound.
		if (notice == SettingListActivity.NOTICE_STATUSBAR) {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pendingIntent;

			Intent intent = context.getResources().getBoolean(R.bool.is_tablet) ?
					new Intent(getApplicationContext(), WeatherListTabletActivity.class)
					: new Intent(getApplicationContext(), WeatherListActivity.class);

			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			Notification notification;
			// From API 26 a notification needs a channel, so Utility.CHANNEL_ID is passed; older
			// builds use the constructor without a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = new Notification.Builder(context, Utility.CHANNEL_ID)
						.setContentTitle(body)
						.setContentText(date)
						.setContentIntent(pendingIntent).build();
			} else {
				notification = new Notification.Builder(context)
						.setContentTitle(body)
						.setContentText(date)
						.setContentIntent(pendingIntent).build();
			}

			notification.icon = R.drawable.statusbar_icon;

			notification.tickerText = ticker;
			// cancelAll removes earlier notifications, so only the newest alert stays; the
			// app_name resource id serves as the notification id.
			notificationManager.cancelAll();
			notificationManager.notify(R.string.app_name, notification);

		} else if (notice == SettingListActivity.NOTICE_DIALOG) {
			Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
			// NEW_TASK is required to start an activity from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TEXT", ticker);
			intent.putExtra("DEMO", false);
			context.startActivity(intent);
		} else if (notice == SettingListActivity.NOTICE_FULLSCREEN) {
			Intent intent = new Intent(getApplicationContext(), FullScreenNotificationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("DATE", date);
			intent.putExtra("TEXT", body);
			intent.putExtra("DEMO", false);
			context.startActivity(intent);
		}
	}

	/**
	 * Restores the ringer mode only if pushWeather changed it, clears both flags so the next alert
	 * may play, and releases the finished player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		AudioManager manager = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
		if (isMannermode) { manager.setRingerMode(currentMannerMode); }
		isMannermode = false;
		isPlayerPlaying = false;
		mp.release();
	}

	/**
	 * 短期予報のリクエスト完了後に呼び出されるコールバックメソッド
	 * @param result パース後データ
	 * @param areacode areacode.
	 * @param cal calendar.
	 */
	public void areaShortperiodOnPostExecute(final ParsedApiShortperiod result, final int areacode, final Calendar cal) {
		final Date targetDate = result.date;
		// Utility.dateGap compares the forecast date with the request calendar, and
		// storeDayWeatherData uses the result to pick which lists hold tomorrow.
		final int dayGap = Utility.dateGap(targetDate, cal);

		this.storeDayWeatherData(result, areacode, dayGap);
	}

	/**
	 * 翌日の最低気温をsharedpreferenceに保存します
	 *
	 * @param datas パース済みデータ
	 * @param areacode 県などのエリアコード
	 * @param dayGap 発表日との日数差
	 */
	private void storeDayWeatherData(
			final ParsedApiShortperiod datas,
			final int areacode,
			final int dayGap
	) {
		Weather tomorrowData = new Weather();
		Weather dayaftertomorrowData = new Weather();
		int[] minTmps = new int[2];
		int minTmpsTarget = -1;

		// dayGap decides which lists stand for tomorrow and the day after. For 0 and 1,
		// minTmpsTarget (1 and 0) picks the entry taken from datas.tomorrow, so that list's lowest
		// temperature is stored. For -1, 2 and any other value, nothing is written under
		// TOMORROW_LOWEST_TEMP.
		switch (dayGap) {
			case -1:
				dayaftertomorrowData = datas.today.get(0);
				break;
			case 0:
				tomorrowData = datas.today.get(0);
				dayaftertomorrowData = datas.tomorrow.get(0);
				minTmpsTarget = 1;
				break;
			case 1:
				tomorrowData = datas.tomorrow.get(0);
				dayaftertomorrowData = datas.dayAfterTomorrow.get(0);
				minTmpsTarget = 0;
				break;
			case 2:
				tomorrowData = datas.dayAfterTomorrow.get(0);
				break;
			default:
				break;
		}

		for (int i = 0, n = minTmps.length; i < n; i++) {
			Weather data;
			if (i == 0) {
				data = tomorrowData;
			} else {
				data = dayaftertomorrowData;
			}

			// 最低気温で比較
			minTmps[i] = Math.round(data.getMin().getTmp());
		}

		final SharedPreferences preferences = this.sContext.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();

		if (minTmpsTarget >= 0) {
			editor.putInt(
					"TOMORROW_LOWEST_TEMP",
					minTmps[minTmpsTarget]
			);
		}
		// The announcement date is saved for every dayGap, even when no temperature is.
		editor.putLong("DAY_WEATHER_ANNOUNCED_DATE", datas.date.getTime());
		editor.commit();
	}

    /**
     * True for any NOTICE value except NOTICE_NONE.
     */
    private boolean isNotice(int notice) {
        if (notice != SettingListActivity.NOTICE_NONE) {
            return true;
        }
        return false;
    }

}

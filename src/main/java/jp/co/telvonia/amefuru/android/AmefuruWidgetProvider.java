/*
 * On each widget update, sets the tap action, clears CHECKTIME_LONG, refreshes the widget from the
 * forecast on a background thread, and registers the periodic job again.
 */
package jp.co.telvonia.amefuru.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

public class AmefuruWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Context from the latest onUpdate, read by the refresh thread.
	 */
	private Context mContext;
	private final String TAG = "AmefuruWidgetProvider";
	
	@Override
	public void onUpdate(
			final Context context,
			final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds
			) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	    
		// アクティビティ起動用のパラメータ取得
	    final PendingIntent pendingWeatherList = PendingIntent.getActivity(context, 0,
	            context.getResources().getBoolean(R.bool.is_tablet) ? new Intent(context.getApplicationContext(), WeatherListTabletActivity.class)
						: new Intent(context.getApplicationContext(), WeatherListActivity.class), PendingIntent.FLAG_IMMUTABLE);
	    final RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.wideget);
	    widget.setOnClickPendingIntent(R.id.idWidget, pendingWeatherList);

	    final ComponentName componentName = new ComponentName(context, getClass());
	    appWidgetManager.updateAppWidget(componentName, widget);

		// チェック時刻を0にする
		final SharedPreferences sp = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Zero makes the next runJob pass its 10-minute gate at once.
		editor.putLong("CHECKTIME_LONG", 0);
		editor.commit();

		mContext = context;

		if (mContext != null) {
			// The fetch uses the network, so it runs off the receiver's thread, and a failure is
			// only logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Point point = AmefuruJobService.getPointsFromAPI(mContext).get(0);
						AmefuruJobService.widgetUpdateProc(point, mContext);
					} catch (Exception e) {
						Log.e(TAG, "error at :" + getClass().getName() + "#"
								+ Thread.currentThread().getStackTrace()[2].getMethodName() + " --- " + e);
						e.printStackTrace();
					}
				}
			}).start();
		}

		// scheduleJob also starts its own refresh thread and, through REPLACE, restarts the
		// periodic schedule.
		AmefuruJobService.scheduleJob(context);

	}	
}

/*
 * Thin static pass-throughs to Android framework calls: building a notification bound to a channel
 * id, checking and requesting runtime permissions for specific activities, reading a color
 * resource and constructing a notification channel. Each method forwards its arguments unchanged
 * and returns the framework's result, and the class keeps no state. Notification.Builder(Context,
 * String) and NotificationChannel need API 26, and checkSelfPermission, requestPermissions and
 * getColor need API 23.
 */
package jp.co.telvonia.amefuru.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import jp.co.telvonia.amefuru.android.SettingListActivity;
import jp.co.telvonia.amefuru.android.SonaeActivity;
import jp.co.telvonia.amefuru.android.SonaeTabletActivity;
import jp.co.telvonia.amefuru.android.SplashActivity;
import jp.co.telvonia.amefuru.android.WeatherListActivity;
import jp.co.telvonia.amefuru.android.WeatherListTabletActivity;

public final class ApiLevelWrappers {
    /**
     * The builder ties the notification to channelId, so the id should match a channel already
     * registered, such as Utility.CHANNEL_ID after Utility.createNotificationChannel has run.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context,channelId);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED for the given
     * permission, as do the other check methods below.
     */
    public static int checkSettingListPermission(SettingListActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSonaePermission(SonaeActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSonaeTabletPermission(SonaeTabletActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkWeatherListPermission(WeatherListActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkWeatherListTabletPermission(WeatherListTabletActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void noOp() {
    }

    /**
     * The request is asynchronous: the user's answer arrives later in the activity's
     * onRequestPermissionsResult with the same requestCode, so the code must be unique per request
     * kind within that activity.
     */
    public static void requestSettingListPermissions(SettingListActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestSonaePermissions(SonaeActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestSonaeTabletPermissions(SonaeTabletActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestSplashPermissions(SplashActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestWeatherListPermissions(WeatherListActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestWeatherListTabletPermissions(WeatherListTabletActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Resolves the color resource against the activity's current theme, and throws
     * Resources.NotFoundException for an unknown id.
     */
    public static int getSettingListColor(SettingListActivity activity, int resource) {
        return activity.getColor(resource);
    }

    /**
     * The returned channel has no effect until it is passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}

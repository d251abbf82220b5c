/*
 * Asks ConnectivityManager for the active network and returns false when there is none (null) or
 * when it exists but is not connected.
 */
package jp.co.telvonia.amefuru.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク状態の確認
 */
public class NetworkUtil {
    /** ネットワークに接続されていれば true */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Stand-in for the Google Mobile Ads banner view (Play services): the ad servers cannot be reached
 * from these machines, so this view takes the unit and size it is given, fetches no ad and stays
 * empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * No load ever completes here, so the listener is never called (a reported failure would only
     * start the callers' retry again and again).
     */
    public void setAdListener(AdListener listener) {
    }

    /** Fetches nothing: there is no ad server to ask. */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "no ad server: nothing loaded for " + adUnitId + " (" + adSize + ")");
    }

    // Nothing is loading or showing, so there is nothing to pause, resume or release.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

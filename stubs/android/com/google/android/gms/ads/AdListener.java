/*
 * Stand-in for the Google Mobile Ads listener (Play services): the callback the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

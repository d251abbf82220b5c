/*
 * Stand-in for the Google Mobile Ads load error (Play services): the type of AdListener's failure
 * callback. The stand-in AdView completes no load, so it never makes one.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    private LoadAdError() {
    }
}

/*
 * Stand-in for a Google Mobile Ads request (Play services): the app only builds a plain one, which
 * the stand-in AdView takes and fetches nothing for.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads banner sizes (Play services): the names the app chooses
 * between; the stand-in AdView shows no ad in either.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

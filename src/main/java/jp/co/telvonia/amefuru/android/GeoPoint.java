/*
 * Holds one immutable coordinate in whole micro-degrees, so 35695198 stands for 35.695198 degrees;
 * dividing by 1E06 gives degrees.
 */
package jp.co.telvonia.amefuru.android;

/**
 * 緯度・経度（度×10^6の整数）
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}

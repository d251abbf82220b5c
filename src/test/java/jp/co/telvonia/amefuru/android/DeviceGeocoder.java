package jp.co.telvonia.amefuru.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's part: the device's geocoding service as a shadow of the platform Geocoder (Robolectric's
 * own has no synchronous name lookup). A point gets the registered places within ~5 km, nearest
 * first; a name the places whose address contains it; offline throws as without a connection.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();
    static boolean offline;

    /** A place the service knows: prefecture, county, locality, sub-locality, address line. */
    static Address place(double lat, double lon, String pref, String subAdmin, String locality, String subLocality,
            String line) {
        Address a = new Address(Locale.JAPANESE);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setAdminArea(pref);
        a.setSubAdminArea(subAdmin);
        a.setLocality(locality);
        a.setSubLocality(subLocality);
        a.setAddressLine(0, line);
        PLACES.add(a);
        return a;
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
        offline = false;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (offline) {
            throw new IOException("no connection");
        }
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            if (Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude) < 0.05) {
                found.add(a);
            }
        }
        found.sort((x, y) -> Double.compare(Math.hypot(x.getLatitude() - latitude, x.getLongitude() - longitude),
                Math.hypot(y.getLatitude() - latitude, y.getLongitude() - longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        if (offline) {
            throw new IOException("no connection");
        }
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            if (a.getAddressLine(0).replace("日本、", "").replaceFirst("〒\\S+ ", "").contains(name)) {
                found.add(a);
            }
        }
        return found.subList(0, Math.min(maxResults, found.size()));
    }
}

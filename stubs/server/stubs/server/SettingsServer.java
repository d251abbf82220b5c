/*
 * Stand-in for the push-settings server (GET http://203.0.113.10/weather_web/RAC020110.aspx?did=&pid=
 * &rid=&lat=&lon=&rf=&fm=&to=&mon=..&sun=). Keeps registrations in memory and answers
 * {"did":<device id>,"pid":<place id>} with HTTP 200; a missing or empty rid, or lat/lon that are
 * not numbers, get HTTP 400. The registration id (rid) decides the device: an unknown rid gets the
 * next device id, a known one keeps its id whatever did is sent. Place ids belong to a device's
 * coordinates: the same lat/lon of the same device always gets the same place id, other
 * coordinates the next one. The last request's parameters are kept per device.
 */
package stubs.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SettingsServer {
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, Integer> places = new HashMap<>();
    private final Map<Integer, Map<String, String>> lastRequests = new HashMap<>();
    private int requestCount;

    SettingsServer() {
    }

    synchronized StubServers.Answer answer(String path, Map<String, String> q) {
        if (!path.equals("/weather_web/RAC020110.aspx")) {
            return StubServers.Answer.NOT_FOUND;
        }
        requestCount++;
        String rid = q.get("rid");
        if (rid == null || rid.isEmpty()) {
            return StubServers.Answer.text(400, "text/plain", "rid missing");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (RuntimeException e) {
            return StubServers.Answer.text(400, "text/plain", "lat and lon must be numbers");
        }
        Integer did = devices.get(rid);
        if (did == null) {
            did = devices.size() + 1;
            devices.put(rid, did);
        }
        String placeKey = did + "@" + lat + "," + lon;
        Integer pid = places.get(placeKey);
        if (pid == null) {
            pid = places.size() + 1;
            places.put(placeKey, pid);
        }
        lastRequests.put(did, Collections.unmodifiableMap(new HashMap<>(q)));
        return StubServers.Answer.text(200, "application/json", "{\"did\":" + did + ",\"pid\":" + pid + "}");
    }

    /** Device id given to a registration id, or null when it never registered. */
    public synchronized Integer deviceId(String rid) {
        return devices.get(rid);
    }

    /** Parameters of the last accepted request of a device (decoded), or null. */
    public synchronized Map<String, String> lastRequest(int deviceId) {
        return lastRequests.get(deviceId);
    }

    /** Requests received on the settings path, accepted or not. */
    public synchronized int requestCount() {
        return requestCount;
    }

    /** Forgets all registrations. */
    public synchronized void reset() {
        devices.clear();
        places.clear();
        lastRequests.clear();
        requestCount = 0;
    }
}

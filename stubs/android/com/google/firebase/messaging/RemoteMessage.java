/*
 * Stand-in for a Firebase Cloud Messaging message, which would come from Google's servers these
 * machines lack: the sender (extra "from") and the data map (every other string extra) of the
 * Intent that delivers it to the stand-in FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String KEY_FROM = "from";

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString(KEY_FROM);
        for (String key : extras.keySet()) {
            if (!key.equals(KEY_FROM)) {
                data.put(key, extras.getString(key));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}

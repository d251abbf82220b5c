/*
 * Stand-in for Firebase Instance ID, which registers the install with Google's servers these
 * machines lack. It makes one random token per install, keeps it in the app's own preferences file
 * "firebase_iid_stub", and when it makes one tells the app's FirebaseInstanceIdService
 * (action com.google.firebase.INSTANCE_ID_EVENT) through onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_iid_stub";
    private static final String KEY_TOKEN = "token";
    private static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = currentApplication();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            // An instance id, a colon, then the secret part, as the tokens of the real service.
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 22) + ":"
                    + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).commit();
            context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
        }
        return token;
    }

    /** getInstance() is given no Context: the process's application, as the framework keeps it. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to keep the token in", e);
        }
    }
}

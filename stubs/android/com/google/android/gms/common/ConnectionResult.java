/*
 * Stand-in for Play services' connection result codes: the one code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}

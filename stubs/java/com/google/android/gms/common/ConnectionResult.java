// Stands in for Google Play services' ConnectionResult (push service, not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

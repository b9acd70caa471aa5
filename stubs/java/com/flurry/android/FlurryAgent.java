// Stands in for the Flurry analytics SDK (analytics service, not rebuilt): sessions and events
// go to the log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static boolean sLogEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        if (sLogEnabled) Log.i("FlurryAgent", event + (parameters == null ? "" : " " + parameters));
    }
}

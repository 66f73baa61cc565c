/*
 * Stand-in for Flurry's analytics SDK (not served by any registry): no analytics service is
 * contacted. It keeps the members the app calls and writes each event to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (logEnabled) {
            Log.i(TAG, parameters == null ? eventName : eventName + " " + parameters);
        }
    }

    public static final class Builder {
        private boolean withLog;

        public Builder withLogEnabled(boolean enabled) {
            withLog = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            logEnabled = withLog;
            if (logEnabled) {
                Log.i(TAG, "session started for " + context.getPackageName());
            }
        }
    }
}

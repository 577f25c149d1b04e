/* Stand-in for Google's analytics SDK, which is not served: each hit is written to the log (tag "Analytics"). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mPropertyId;
    private String mScreenName;

    Tracker(String propertyId) {
        mPropertyId = propertyId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", mPropertyId + " " + mScreenName + " " + hit);
    }
}

/*
 * Keeps one analytics tracker for the whole app, created on first use, and sends a screen-view hit
 * named by the path each screen passes in.
 */
package com.obvevo.ukdatingsite;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that two first calls can't each build a tracker.
     */
    private synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(SimpleConstants.ANALYTICS_PROPERTY_ID);
        }
        return mTracker;
    }

    public void sendAnalytics(String path) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

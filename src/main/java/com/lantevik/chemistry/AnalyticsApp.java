package com.lantevik.chemistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: AdwowApp's ads setup plus one Google Analytics tracker per name, made on first
 * use.
 */
public class AnalyticsApp extends AdwowApp {

    private static final String GA_PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(GA_PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }

}

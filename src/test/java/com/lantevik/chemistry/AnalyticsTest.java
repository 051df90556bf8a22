/*
 * Walks the app through the search, results, detail and saved screens. After each step it checks
 * that the shared app tracker's "&cd" field, the Google Analytics screen name, holds the name of
 * the screen just shown.
 */
package com.lantevik.chemistry;

import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eachScreenSetsItsScreenName() throws Exception {
        MainActivity activity = TestApp.launch().get();
        // getTracker returns the same Tracker for the same name each time, so this one object sees
        // every screen's update.
        Tracker tracker = ((AnalyticsApp) activity.getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        assertEquals("SearchFragment", tracker.get("&cd"));

        ListView list = TestApp.searchWaterToHydrogen(activity);
        assertEquals("SearchResultFragment", tracker.get("&cd"));

        Robolectric.buildActivity(ReactionDetail.class, TestApp.openDetail(activity, list, 0)).setup();
        assertEquals("ReactionDetail", tracker.get("&cd"));

        shadowOf(activity).clickMenuItem(R.id.action_saved);
        // The saved page arrives through a fragment transaction, which runs only once the looper
        // is idled.
        TestApp.idle();
        assertEquals("SavedFragment", tracker.get("&cd"));
    }
}

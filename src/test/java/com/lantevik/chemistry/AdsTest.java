/*
 * Checks under Robolectric how the ad layer reacts to scores, preferences and the activity's life.
 * Each test first writes the ad choice and the stored score into the default shared preferences.
 * It then compares AdWow's saved moments, open count or session calls before and after. The AdWow
 * instance is a singleton shared across tests and keeps earlier moments, so counts are measured
 * from a snapshot instead of from zero. The main looper is idled for a second after each action,
 * so posted work runs before the asserts.
 */
package com.lantevik.chemistry;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.adwow.sdk.AdWow;
import ru.adwow.sdk.SessionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Writes with commit, so the values are stored before the activity under test is built.
     */
    private static void setPreferences(String adv, int scores) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_select_adv_key", adv).putInt("adwow_scores", scores).commit();
    }

    @Test
    public void resultsPastAMilestoneSaveAMomentAndTheSessionFollowsStartAndStop() throws Exception {
        // A stored score of 99: the test expects the search to carry it past 100, saving exactly
        // one moment formatted with 100.
        setPreferences("normal", 99);
        // The same list object is read again after the search, so its size reflects the moments
        // added since this point.
        List<String> moments = AdWow.getInstance().getSavedMoments();
        int saved = moments.size();
        ActivityController<MainActivity> controller = TestApp.launch();
        assertTrue(AdWow.getInstance().isSessionOpened());

        MainActivity activity = controller.get();
        TestApp.searchWaterToHydrogen(activity);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(saved + 1, moments.size());
        assertEquals(String.format(activity.getString(R.string.adv_congratulations_text), 100), moments.get(saved));

        // Stopping the activity must close the session that launching opened.
        controller.stop();
        assertFalse(AdWow.getInstance().isSessionOpened());
    }

    @Test
    public void milestonesAreSavedOnce() {
        setPreferences("normal", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> moments = AdWow.getInstance().getSavedMoments();
        int saved = moments.size();
        // Expected: 99 nothing, 100 the 100 mark, 249 nothing, 300 the 250 mark, 499 nothing, 500
        // the 500 mark, 999 nothing, 1200 the 1000 mark, 1400 nothing; four moments in all, each
        // mark once.
        for (int scores : new int[] {99, 100, 249, 300, 499, 500, 999, 1200, 1400})
            activity.checkForNewAd(scores);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String text = activity.getString(R.string.adv_congratulations_text);
        assertEquals("[" + String.format(text, 100) + ", " + String.format(text, 250) + ", "
                + String.format(text, 500) + ", " + String.format(text, 1000) + "]",
                moments.subList(saved, moments.size()).toString());
    }

    @Test
    public void aMilestoneReachedAsTheScreenFinishesShowsNoAd() {
        setPreferences("normal", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy records the name of every SessionListener method called, without
        // implementing each one, and returns null for each call.
        AdWow.getInstance().setSessionListener((SessionListener) Proxy.newProxyInstance(SessionListener.class.getClassLoader(),
                new Class<?>[] {SessionListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        int saved = AdWow.getInstance().getSavedMoments().size();

        // Reaching 100 just before finish must still save the moment, but must make no session
        // call, as the empty call list checks.
        activity.addScore(100);
        activity.finish();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(saved + 1, AdWow.getInstance().getSavedMoments().size());
        assertEquals("[]", calls.toString());
    }

    @Test
    public void settingsOpenFromTheMenuAndAdsOffSaveNoMoment() throws Exception {
        // "none" turns ads off; the saved-moment count and the open count must both stay
        // unchanged, although the score of 99 is the same as in the first test.
        setPreferences("none", 99);
        int saved = AdWow.getInstance().getSavedMoments().size();
        int opened = AdWow.getInstance().getOpenCount();
        MainActivity activity = TestApp.launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the captured intent, and its list preference must show
        // the stored "none".
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        ListPreference adv = (ListPreference) preferences.findPreference("settings_select_adv_key");
        assertEquals("none", adv.getValue());

        TestApp.searchWaterToHydrogen(activity);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(saved, AdWow.getInstance().getSavedMoments().size());
        assertEquals(opened, AdWow.getInstance().getOpenCount());
    }

    @Test
    public void adTestScreenOpensAndClosesASession() {
        setPreferences("none", 0);
        int opened = AdWow.getInstance().getOpenCount();
        // Even with ads set to "none", this screen opens one session when set up and closes it
        // when stopped.
        ActivityController<AdwowActivityTest> controller = Robolectric.buildActivity(AdwowActivityTest.class).setup();
        assertEquals(opened + 1, AdWow.getInstance().getOpenCount());
        assertTrue(AdWow.getInstance().isSessionOpened());
        controller.stop();
        assertFalse(AdWow.getInstance().isSessionOpened());
    }
}

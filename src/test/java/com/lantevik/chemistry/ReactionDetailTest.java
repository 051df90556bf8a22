/*
 * Drives ReactionDetail the way a user reaches it: TestApp launches MainActivity, runs the
 * Water-to-Hydrogen search, presses a row's detail button, and the Intent captured from that press
 * is fed to a freshly built ReactionDetail. The tests read the detail screen's texts and save and
 * remove the reaction through both the buttons and the options menu, checking DatabaseHelper after
 * each step. They also check that the locale in force at launch, recorded in
 * MainActivity.launch_locale, still decides the language after the resources switch.
 */
package com.lantevik.chemistry;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactionDetailTest {

    /**
     * Reads the current text of a view on the detail screen; a ClassCastException here means the
     * id belongs to a view that is not a TextView.
     */
    private static String text(ReactionDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * The substance rows' texts, in order.
     */
    private static String substances(ReactionDetail detail) {
        // Joins all substance rows into one string: each row's visible texts print as a list such
        // as [Reactant, Water, H2O] and gain a trailing semicolon, so two rows give
        // "[...];[...];". Rows come from the wrapped adapter, so list headers or footers never
        // enter the count.
        ListView list = (ListView) detail.findViewById(R.id.detail_substances_list);
        String texts = "";
        for (int i = 0; i < TestApp.rows(list).getCount(); i++)
            texts += TestApp.texts(TestApp.rows(list).getView(i, null, list)) + ";";
        return texts;
    }

    @Test
    public void detailOfASecondPageRowShowsThatReaction() throws Exception {
        MainActivity activity = TestApp.launch().get();
        ListView list = TestApp.searchWaterToHydrogen(activity);
        // The first page holds 3 of the 6 matches; the expand button inside the list loads the
        // second page, and the wait ends once 6 rows show.
        list.findViewById(R.id.expand_activities_button).performClick();
        TestApp.waitForRows(activity, 6);

        // Index 3 is the first row of the second page, so this checks that a row loaded later
        // opens its own reaction, calcium with water, and not a first-page one.
        Intent intent = TestApp.openDetail(activity, list, 3);
        ReactionDetail detail = Robolectric.buildActivity(ReactionDetail.class, intent).setup().get();
        assertEquals("Ca + 2H2O = Ca(OH)2 + H2", text(detail, R.id.reaction_textview));
        assertEquals("room temperature", text(detail, R.id.reaction_condition_textview));
        assertEquals("[Reactant, Calcium, Ca];[Reactant, Water, H2O];[Product, Calcium hydroxide, Ca(OH)2];"
                + "[Product, Hydrogen, H2];", substances(detail));

        // The same intent with its reaction data replaced by an empty JSON object must not give a
        // half-filled screen: the detail toasts its error text and finishes itself.
        intent.putExtra(SearchResultFragment.reaction_data_key, "{}");
        detail = Robolectric.buildActivity(ReactionDetail.class, intent).setup().get();
        assertEquals(detail.getString(R.string.reaction_detail_error), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void saveAndRemoveByButtonAndMenu() throws Exception {
        MainActivity activity = TestApp.launch().get();
        ListView list = TestApp.searchWaterToHydrogen(activity);
        // Saving row 0 must store the reaction under hash r01, the key every database check below
        // uses.
        Intent intent = TestApp.openDetail(activity, list, 0);
        ReactionDetail detail = Robolectric.buildActivity(ReactionDetail.class, intent).setup().get();
        // A DatabaseHelper of the test's own lets it look up the stored state apart from what the
        // screen shows.
        DatabaseHelper db = new DatabaseHelper(detail);
        View remove = detail.findViewById(R.id.button_detail_remove);

        // Pressing save must store the reaction and bring up the remove button.
        detail.findViewById(R.id.button_detail_save).performClick();
        assertTrue(db.isReactionStoredByHash("r01"));
        assertEquals(View.VISIBLE, remove.getVisibility());

        // a saved reaction opens as saved
        ReactionDetail again = Robolectric.buildActivity(ReactionDetail.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_detail_remove).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.button_detail_save).getVisibility());

        // The first screen's remove button still acts after a second screen was opened on the same
        // reaction, and hides itself again.
        remove.performClick();
        assertFalse(db.isReactionStoredByHash("r01"));
        assertEquals(View.INVISIBLE, remove.getVisibility());

        // The options menu must reach the same stored states as the buttons, and confirm each step
        // with its own toast.
        shadowOf(detail).clickMenuItem(R.id.action_detail_save);
        assertTrue(db.isReactionStoredByHash("r01"));
        assertEquals(detail.getString(R.string.action_reaction_saved), ShadowToast.getTextOfLatestToast());
        shadowOf(detail).clickMenuItem(R.id.action_detail_remove);
        assertFalse(db.isReactionStoredByHash("r01"));
        assertEquals(detail.getString(R.string.action_reaction_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ru")
    public void detailKeepsTheLaunchLanguage() throws Exception {
        // The ru qualifier from Config holds from the start of the test, and launching must record
        // ru as the launch locale.
        MainActivity activity = TestApp.launch().get();
        assertEquals("ru", MainActivity.launch_locale);
        ListView list = TestApp.searchWaterToHydrogen(activity);
        Intent intent = TestApp.openDetail(activity, list, 1);

        // Resources switch to English only after the search, so the detail is built under en; its
        // button, condition and substance names must still be Russian, which ties the detail to
        // the launch locale rather than the current configuration.
        RuntimeEnvironment.setQualifiers("en");
        ReactionDetail detail = Robolectric.buildActivity(ReactionDetail.class, intent).setup().get();
        assertEquals("Сохранить", text(detail, R.id.button_detail_save));
        assertEquals("комнатная температура", text(detail, R.id.reaction_condition_textview));
        // Row 1 is the potassium reaction, and its first substance row must read in Russian.
        assertTrue(substances(detail).startsWith("[Реагент, Калий, K];"));
    }
}

/*
 * Drives MainActivity's page switching through menu clicks. One test checks that text typed on the
 * parameters page survives a trip to the saved page and back. The other saves a reaction from a
 * search result's detail screen, opens it from the saved list and removes it. After each menu
 * click the looper is idled, so the fragment transaction has run before the asserts.
 */
package com.lantevik.chemistry;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void savedAndBackKeepsTheTypedInputs() throws Exception {
        MainActivity activity = TestApp.launch().get();
        // The same id, 150050, is looked up again below, after the page is rebuilt.
        TestApp.type(activity, 150050, "Wat");

        shadowOf(activity).clickMenuItem(R.id.action_saved);
        TestApp.idle();
        assertEquals(MainActivity.Pages.Saved, activity.getCurrentPage());
        assertTrue(activity.getCurrentFragment() instanceof SavedFragment);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        TestApp.idle();
        // A new SearchFragment is shown here, so the text can only come from the inputs kept in
        // the SearchHelper.
        EditText input = (EditText) activity.findViewById(150050).findViewById(R.id.reactant_input);
        assertEquals("Wat", input.getText().toString());
    }

    @Test
    public void savedPageListsOpensAndReloads() throws Exception {
        MainActivity activity = TestApp.launch().get();
        ListView results = TestApp.searchWaterToHydrogen(activity);
        // Opens the detail screen of the third result row.
        Intent intent = TestApp.openDetail(activity, results, 2);
        Robolectric.buildActivity(ReactionDetail.class, intent).setup().get()
                .findViewById(R.id.button_detail_save).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_saved);
        TestApp.idle();
        ListView saved = (ListView) activity.findViewById(R.id.saved_list);
        assertEquals(1, TestApp.rows(saved).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.saved_empty_label).getVisibility());

        Intent savedIntent = TestApp.openDetail(activity, saved, 0);
        ActivityController<ReactionDetail> detail = Robolectric.buildActivity(ReactionDetail.class, savedIntent).setup();
        // A reaction opened from the saved list shows the remove button.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.button_detail_remove).getVisibility());
        assertTrue(TestApp.texts(detail.get().findViewById(R.id.detail_substances_list)).contains("Lithium hydroxide"));
        detail.get().findViewById(R.id.button_detail_remove).performClick();

        // Delivers the detail screen's result to the main activity directly; even with
        // RESULT_CANCELED the saved list reloads, so the removed reaction is gone and the empty
        // label shows.
        shadowOf(activity).receiveResult(savedIntent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(0, TestApp.rows(saved).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saved_empty_label).getVisibility());
    }
}

/*
 * Exercises the search form inside MainActivity: reactant and product boxes found by their numeric
 * view ids, name suggestions from the autocomplete box, and the checks that keep empty or
 * unmatched inputs from being sent. Text goes in through TestApp.type, which focuses a box, sets
 * its text and leaves it. Background work is awaited by running the main looper in TestApp.waitFor
 * until a condition holds.
 */
package com.lantevik.chemistry;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * The box is looked up by its own id first, so the label found is the one inside that box and
     * not another box's child with the same id.
     */
    private static String label(MainActivity activity, int boxId) {
        return ((TextView) activity.findViewById(boxId).findViewById(R.id.label_element)).getText().toString();
    }

    @Test
    public void addRemoveAndResetBoxes() throws Exception {
        MainActivity activity = TestApp.launch().get();
        // Six presses, yet the asserts expect box 150054, labelled Reactant 5, to be the last: box
        // 150050 exists from launch, so only four boxes are added and the remaining presses are
        // ignored.
        for (int i = 0; i < 6; i++)
            activity.findViewById(R.id.search_add_reactant_button).performClick();
        assertNotNull(activity.findViewById(150054));
        assertNull(activity.findViewById(150055));
        assertEquals("Reactant 5:", label(activity, 150054));
        // There is no product box at launch (the first one added gets 150065), so six presses give
        // the five ids 150065 to 150069 and the sixth press is again ignored.
        for (int i = 0; i < 6; i++)
            activity.findViewById(R.id.search_add_product_button).performClick();
        assertNotNull(activity.findViewById(150069));
        assertNull(activity.findViewById(150070));
        assertNotNull(activity.findViewById(150066 + 150600));

        // Water goes into box 150052, the third reactant, before box 150051, the second, is
        // closed.
        TestApp.type(activity, 150052, "Water");
        activity.findViewById(150051).findViewById(R.id.search_parameter_close).performClick();
        // Closing a middle box shifts the later ones down: the last id 150054 is freed, and 150051
        // keeps the label Reactant 2 while taking over the Water text and its formula H2O from the
        // box that followed it.
        assertNull(activity.findViewById(150054));
        assertEquals("Reactant 2:", label(activity, 150051));
        EditText moved = (EditText) activity.findViewById(150051).findViewById(R.id.reactant_input);
        assertEquals("Water", moved.getText().toString());
        assertEquals("H2O", TestApp.texts(activity.findViewById(150051)).get(3));

        // Reset brings the form back to one reactant box and no product boxes, however many were
        // added before.
        activity.findViewById(R.id.search_reset_button).performClick();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.search_parameters)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.search_products)).getChildCount());
    }

    @Test
    public void suggestionsListMatchesAndPickingSelects() throws Exception {
        MainActivity activity = TestApp.launch().get();
        final DelayAutoCompleteTextView input = (DelayAutoCompleteTextView) activity.findViewById(150050)
                .findViewById(R.id.reactant_input);
        // Suggestions for the set text are not there at once, so the looper runs until the adapter
        // holds any rows.
        input.requestFocus();
        input.setText("hydro");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input.getAdapter().getCount() > 0;
            }
        });

        ListAdapter adapter = input.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((SubstanceName) adapter.getItem(i)).getName());
        // For hydro the six matches must start with Hydrogen, Hydrochloric acid and Sodium
        // hydroxide in this order, so text matched inside a name, as in hydroxide, counts as well
        // as text at its start.
        assertEquals("[Hydrogen, Hydrochloric acid, Sodium hydroxide]", names.subList(0, 3).toString());
        assertEquals(6, names.size());
        // Each suggestion row shows the name followed by the formula.
        assertEquals("[Sodium hydroxide, NaOH]", TestApp.texts(adapter.getView(2, null, (ViewGroup) input.getParent())).toString());

        // The drop-down must be shown and the looper idled before its popup exists to be clicked;
        // picking item 2 puts the name in the box and the formula in the selected field.
        input.showDropDown();
        TestApp.idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        TextView selected = (TextView) activity.findViewById(150050).findViewById(R.id.selected_substance);
        assertEquals("Sodium hydroxide", input.getText().toString());
        assertEquals("NaOH", selected.getText().toString());

        // Any further edit, here one appended letter, must clear the selected formula.
        input.append("s");
        assertEquals("", selected.getText().toString());
    }

    @Test
    public void emptyAndUnknownInputsAreNotSent() throws Exception {
        MainActivity activity = TestApp.launch().get();
        // With every box empty, the start button toasts empty_data.
        activity.findViewById(R.id.search_start_button).performClick();
        assertEquals(activity.getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());

        // A name that matches no substance toasts invalid_request_parameters, and after the looper
        // runs the screen must still be the parameters form, so no search was started.
        TestApp.type(activity, 150050, "Unobtainium");
        activity.findViewById(R.id.search_start_button).performClick();
        assertEquals(activity.getString(R.string.invalid_request_parameters), ShadowToast.getTextOfLatestToast());
        TestApp.idle();
        assertEquals(MainActivity.SearchState.Parameters, activity.getSearchState());
        assertEquals(SearchFragment.class, activity.getCurrentFragment().getClass());

        // a matched product is enough, whatever a reactant box holds
        activity.findViewById(R.id.search_add_product_button).performClick();
        // 150065 is the first product box, the one the press above added.
        TestApp.type(activity, 150065, "Oxygen");
        activity.findViewById(R.id.search_start_button).performClick();
        // One result row arriving shows the request went out, with the unmatched reactant box not
        // holding it back.
        TestApp.waitForRows(activity, 1);
    }
}

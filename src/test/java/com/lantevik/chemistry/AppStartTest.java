/*
 * Launches the main activity and checks the start state: the application class, an initialised
 * AdWow, a SearchFragment in the container, one empty reactant box and no product boxes.
 */
package com.lantevik.chemistry;

import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.adwow.sdk.AdWow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsSearchScreenWithOneEmptyReactantBox() throws Exception {
        MainActivity activity = TestApp.launch().get();

        assertTrue(activity.getApplication() instanceof AnalyticsApp);
        assertTrue(AdWow.getInstance().isInitialised());
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);

        RelativeLayout reactants = (RelativeLayout) activity.findViewById(R.id.search_parameters);
        // A single child means the parameters page starts with exactly one reactant input.
        assertEquals(1, reactants.getChildCount());
        EditText input = (EditText) reactants.getChildAt(0).findViewById(R.id.reactant_input);
        assertEquals("", input.getText().toString());
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.search_products)).getChildCount());

        // Prints every text on the screen to the test output; nothing is asserted on it.
        for (String text : TestApp.texts(activity.getWindow().getDecorView()))
            System.out.println(text);
    }
}

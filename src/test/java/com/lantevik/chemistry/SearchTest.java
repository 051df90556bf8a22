/*
 * Runs whole searches against the search server that TestApp starts, from the parameter form
 * through result pages and back, and checks how overlapping searches and switches to the saved
 * page behave. The last test calls SearchTask's doInBackground and onPostExecute directly on the
 * test thread with hand-built request JSON. That way each outcome the server can produce, and the
 * toast for it, is checked without the form.
 */
package com.lantevik.chemistry;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchShowsPagesAndNewSearchKeepsInputs() throws Exception {
        MainActivity activity = TestApp.launch().get();
        ListView list = TestApp.searchWaterToHydrogen(activity);

        // Rows are read through the wrapped adapter, so index 0 is the first reaction whatever
        // headers or footers the list carries.
        TextView formula = (TextView) TestApp.rows(list).getView(0, null, list).findViewById(R.id.reaction_textview);
        assertEquals("2Na + 2H2O = 2NaOH + H2", formula.getText().toString());

        // Loading the second page brings the rows to 6, and the toast then gives the plain count
        // instead of the 3/6 form shown for the first page.
        list.findViewById(R.id.expand_activities_button).performClick();
        TestApp.waitForRows(activity, 6);
        assertEquals("Reactions loaded: 6", ShadowToast.getTextOfLatestToast());

        // Update must start again from the first page, back to 3 rows.
        activity.findViewById(R.id.search_update_button).performClick();
        TestApp.waitForRows(activity, 3);

        // New search returns to the form with the earlier inputs kept: the product box still holds
        // hydrogen exactly as typed, in lower case, and the reactant box still shows its matched
        // formula H2O.
        activity.findViewById(R.id.search_new_button).performClick();
        TestApp.idle();
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
        EditText product = (EditText) activity.findViewById(150065).findViewById(R.id.reactant_input);
        assertEquals("hydrogen", product.getText().toString());
        TextView selected = (TextView) activity.findViewById(150050).findViewById(R.id.selected_substance);
        assertEquals("H2O", selected.getText().toString());

        // a new search that finds nothing leaves no rows of the last one to come back
        TestApp.type(activity, 150050, "Sodium chloride");
        // The reactant box now holds Sodium chloride while the kept hydrogen product stays, and
        // this search must end as not found.
        activity.findViewById(R.id.search_start_button).performClick();
        // The not-found outcome shows only as a toast posted after the background reply, so the
        // test polls for it.
        waitForToast(activity.getString(R.string.search_status_not_found));
        // After a round trip through the saved page, the result list must have no adapter at all.
        shadowOf(activity).clickMenuItem(R.id.action_saved);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        TestApp.idle();
        assertNull(((ListView) activity.findViewById(R.id.search_result_list)).getAdapter());
    }

    /**
     * Polls with the main looper running, since the toast appears only once the reply is handed
     * back; fails with timed out after TestApp.waitFor's ten seconds.
     */
    private static void waitForToast(final String text) throws Exception {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyWhileTheSavedPageShowsEndsTheSearch() throws Exception {
        MainActivity activity = TestApp.launch().get();
        TestApp.type(activity, 150050, "Water");
        activity.findViewById(R.id.search_start_button).performClick();
        // The saved page is opened before any reply; the reply must still show its 3/6 toast
        // although the results screen is not on view.
        shadowOf(activity).clickMenuItem(R.id.action_saved);
        waitForToast(activity.getString(R.string.reactions_loaded) + ": 3/6");

        shadowOf(activity).clickMenuItem(R.id.action_search);
        TestApp.idle();
        // Back on the search screen, update must still load a page of 3 rows.
        activity.findViewById(R.id.search_update_button).performClick();
        TestApp.waitForRows(activity, 3);
    }

    @Test
    public void aNewSearchReplacesARunningOne() throws Exception {
        MainActivity activity = TestApp.launch().get();
        // Switches straight to the results state, skipping the form, so rows from the helper's own
        // searches can be counted.
        activity.toggleSearchFragment(MainActivity.SearchState.Results);
        TestApp.idle();
        SearchHelper helper = new SearchHelper(activity);
        SearchData water = new SearchData();
        water.addReactant("Water", 1L);
        SearchData oxygen = new SearchData();
        oxygen.addProduct("Oxygen", 3L);

        // Two searches start back to back; Water alone gives a first page of 3 rows, so seeing 1
        // row and offset 1 shows that the Oxygen search replaced the Water one and did not add to
        // the list.
        helper.startSearch(water);
        helper.startSearch(oxygen);
        TestApp.waitForRows(activity, 1);
        assertEquals(1, helper.getSearchOffset());
    }

    /**
     * Builds the JSON that SearchTask.doInBackground takes: the server address under uri and,
     * under request, the method, offset 0, the English locale, one substance as a reactant and an
     * empty value.
     */
    private static JSONObject request(String method, long substance_id) throws Exception {
        JSONObject substance = new JSONObject().put("substance_id", substance_id).put("is_reactant", true);
        JSONObject request = new JSONObject().put("method", method).put("offset", 0).put("locale", "en")
                .put("content_substances", new JSONArray().put(substance)).put("value", "");
        return new JSONObject().put("uri", "http://chemistry-search.example/request_handler/").put("request", request);
    }

    @Test
    public void searchOutcomesShowTheirMessages() throws Exception {
        MainActivity activity = TestApp.launch().get();
        SearchTask task = new SearchTask(activity, new SearchHelper(activity));

        // Sodium chloride is no reactant of any reaction
        SearchTask.SearchResultData result = task.doInBackground(request("get_reactions", 15));
        assertEquals(SearchTask.SearchStatus.NotFound, result.searchStatus);
        task.onPostExecute(result);
        assertEquals(activity.getString(R.string.search_status_not_found), ShadowToast.getTextOfLatestToast());

        // Any method but get_reactions gets an unknown method error from the server, which the
        // task must report as Refused.
        result = task.doInBackground(request("get_substances", 1));
        assertEquals(SearchTask.SearchStatus.Refused, result.searchStatus);
        task.onPostExecute(result);
        assertEquals(activity.getString(R.string.search_status_refused), ShadowToast.getTextOfLatestToast());

        // the server rejects a request without substances
        JSONObject params = request("get_reactions", 1);
        params.getJSONObject("request").remove("content_substances");
        assertEquals(SearchTask.SearchStatus.ServerError, task.doInBackground(params).searchStatus);

        // An empty object carries neither uri nor request, and the task must report WrongFormat.
        assertEquals(SearchTask.SearchStatus.WrongFormat, task.doInBackground(new JSONObject()).searchStatus);

        // The server is stopped only for this call and restarted in finally, so a failing call
        // cannot leave later tests without it; with nothing listening, the task must report
        // ConnectionError.
        TestApp.stopServer();
        try {
            result = task.doInBackground(request("get_reactions", 1));
        } finally {
            TestApp.startServer();
        }
        assertEquals(SearchTask.SearchStatus.ConnectionError, result.searchStatus);
        task.onPostExecute(result);
        assertEquals(activity.getString(R.string.search_status_connection_error), ShadowToast.getTextOfLatestToast());
    }
}

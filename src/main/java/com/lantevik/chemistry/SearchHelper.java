/*
 * Builds reaction-search requests from the chosen reactant and product ids, runs each one as a
 * SearchTask and feeds the paged results into the search result screen. startSearch and
 * updateSearch begin at offset 0 and replace the shown list, while addItems asks for the next page
 * from the offset that earlier successful replies advanced. Only one task is tracked, in
 * currentTask: starting a new search cancels the running one, and onSearchFinished clears it. The
 * last parameters and the accumulated reactions are kept so restoreData and the restore methods
 * can refill recreated fragments, and the substance lookup tables handed in through
 * setSubstancesData are held here for the getters.
 */
package com.lantevik.chemistry;

import android.app.Fragment;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHelper {
    private final int searchDrawerPosition = 0;
    /**
     * Every reaction shown so far across pages; null until a first-page OK result arrives or after
     * clearSearchResultData, and while null the restore methods leave the result list untouched.
     */
    private ArrayList<ReactionData> mReactions = null;  //response from server

    /**
     * Server's count of all matches from the last OK or NotFound reply; compared with what has
     * been loaded to decide whether the "more" footer is shown.
     */
    private int totalNumber = 0;

    private SearchData mSearchData = null;

    private SearchTask currentTask = null;

    private MainActivity mActivity;

    /**
     * True while the running request fetches a further page through addItems, so onSearchFinished
     * appends to the list instead of replacing it.
     */
    private boolean mIsAdd = false;

    /**
     * Offset sent with the next request; reset to 0 for a new search and advanced by the number of
     * reactions received on each OK result.
     */
    private int mSearchOffset = 0;

    private ArrayList<SubstanceName> mSubstancesNames = null;  // all substances names in locale
    private ArrayMap<Long, String> mSubstanceIdToFormula = null;
    private ArrayMap<Long, String> mSubstanceIdToNameInLocale = null;

    public SearchHelper(MainActivity activity) {
        mActivity = activity;
        mSubstancesNames = new ArrayList<SubstanceName>();
        mSubstanceIdToFormula = new ArrayMap();
        mSubstanceIdToNameInLocale = new ArrayMap();
        mSearchOffset = 0;

    }

    public void saveSearchParameters(SearchFragment searchFragment) {
        mSearchData = searchFragment.getSearchData();
    }

    /**
     * Ignored with no saved parameters or while a task runs, so repeated taps cannot start a
     * second page request.
     */
    public void addItems() {
        if (mSearchData != null && !isSearching()) {
            mIsAdd = true;
            performSearch();
        }
    }

    /**
     * Re-runs the saved search from the first page, cancelling any running task first; does
     * nothing before parameters have been saved.
     */
    public void updateSearch() {
        if (mSearchData != null) {
            if (isSearching())
                haltSearch();
            mSearchOffset = 0;
            mIsAdd = false;
            performSearch();
        }
    }

    public void startSearch(SearchData searchData)
    {
        // a running task is cancelled so that its reply is not taken as this search's
        if (isSearching())
            haltSearch();

        mSearchOffset = 0;

        mSearchData = searchData;
        mIsAdd = false;
        performSearch();


    }

    /**
     * Builds params in the form SearchTask reads: "uri" plus a "request" object with method,
     * offset, locale, the substance list and a hash of that list.
     */
    public void performSearch() {
        String uri = "http://chemistry-search.example/request_handler/";
        String request = "get_reactions";

        boolean is_valid = true;

        JSONObject params = new JSONObject();
        int correct_number = 0;

        try {
            params.put("uri", uri);

            JSONObject request_json = new JSONObject();
            request_json.put("method", request);
            request_json.put("offset", mSearchOffset);
            request_json.put("locale", MainActivity.launch_locale);

            JSONArray jsonArr = new JSONArray();

            // Ids of -1 are skipped and not counted in correct_number, so a search holding only
            // such ids is rejected below.
            ArrayList<Long> reactant_ids = mSearchData.getReactantsId();
            ArrayList<Long> products_ids = mSearchData.getProductsId();

            // Lists each kept id with 1 for a reactant or 0 for a product, reactants first:
            // reactant 5 and product 7 give "(5.1)(7.0)".
            String hash_value = "";
            for (Long reactant_id : reactant_ids) {
                if (reactant_id != -1) {
                    ++correct_number;

                    JSONObject jo = new JSONObject();
                    jo.put("substance_id", reactant_id);
                    jo.put("is_reactant", true);
                    jsonArr.put(jo);

                    hash_value += "(" + String.valueOf(reactant_id) + "." + "1" + ")";
                }

            }

            for (Long product_id : products_ids) {
                if (product_id != -1) {
                    ++correct_number;

                    JSONObject jo = new JSONObject();
                    jo.put("substance_id",product_id);
                    jo.put("is_reactant",false);
                    jsonArr.put(jo);

                    hash_value += "(" + String.valueOf(product_id) + "." + "0" + ")";
                }
            }


            request_json.put("content_substances", jsonArr);

            // The hash is the MD5 of that text as lowercase hex, two digits per byte (b & 0xff
            // keeps the byte unsigned), giving 32 characters.
            byte[] bytes_hash = hash_value.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytes_hash);
            StringBuilder sb = new StringBuilder();
            for (byte b : thedigest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String md5string = sb.toString();
            request_json.put("value", md5string);

            params.put("request", request_json);
        } catch (Exception e) {
            // Any failure while building the JSON or hashing marks the request invalid rather than
            // sending a partial one.
            is_valid = false;
        }

        if (correct_number == 0) {
            is_valid = false;
        }

        if (is_valid) {
            SearchTask task = new SearchTask(mActivity, this);
            // Stored before execute so isSearching reports true at once.
            currentTask = task;
            task.execute(params);
        } else {
            // The invalid path reports a WrongFormat result through onSearchFinished after 600 ms,
            // so the result screen still hides its progress bar and footer spinner; currentTask is
            // not set on this path.
            String str = mActivity.getResources().getString(R.string.invalid_request_parameters);
            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
            final SearchTask.SearchResultData searchResultData = new SearchTask.SearchResultData();
            searchResultData.searchStatus = SearchTask.SearchStatus.WrongFormat;

            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    onSearchFinished(searchResultData);
                }
            }, 600);
        }
    }

    /**
     * Only requests cancellation; a cancelled task never reaches onSearchFinished, so currentTask
     * stays set, but isSearching turns false because it checks isCancelled.
     */
    public void haltSearch() {
        if (currentTask != null)
            currentTask.cancel(true);
    }

    public boolean isSearching() {
        return (currentTask != null) && (!currentTask.isCancelled());
    }

    /**
     * Reached on the UI thread from SearchTask.onPostExecute, or from the delayed invalid-request
     * path in performSearch.
     */
    public void onSearchFinished(SearchTask.SearchResultData searchResult) {
        MainActivity.Pages page = mActivity.getCurrentPage();
        // Results are applied only while the search page shows results. Otherwise the result is
        // dropped. Either way currentTask is cleared at the end.
        if ((page == MainActivity.Pages.Search) && (mActivity.getSearchState() == MainActivity.SearchState.Results)) {
            Fragment fragment = mActivity.getCurrentFragment();
            if (fragment != null) {

                SearchResultFragment fragmentResult = (SearchResultFragment) fragment;
                if (searchResult.searchStatus == SearchTask.SearchStatus.OK) {


                    fragmentResult.hideNotFound();
                    // With startOffset 20, 10 reactions and totalNumber 45, loadedNumber is 30, so
                    // allReactions is false and a "more" footer is added.
                    int loadedNumber = searchResult.startOffset + searchResult.reactions.size();
                    boolean allReactions = loadedNumber >= searchResult.totalNumber;

                    totalNumber = searchResult.totalNumber;

                    mActivity.addScore(searchResult.reactions.size());

                    if (!mIsAdd) {
                        fragmentResult.setData(searchResult.reactions);

                        if (!allReactions)
                            fragmentResult.addFooterButton();

                        mSearchOffset += searchResult.reactions.size();
                        // A shallow copy, so later appends to mReactions do not change the
                        // result's own list.
                        mReactions = (ArrayList) searchResult.reactions.clone();
                    } else {

                        fragmentResult.addData(searchResult.reactions);

                        fragmentResult.removeFooterProgressBar();

                        if (!allReactions)
                            fragmentResult.addFooterButton();

                        mSearchOffset += searchResult.reactions.size();

                        // Assumes mReactions was set by an earlier first-page OK result, since the
                        // "more" footer that leads to addItems only appears after one.
                        mReactions.addAll(searchResult.reactions);
                    }


                } else if (searchResult.searchStatus == SearchTask.SearchStatus.NotFound) {


                    // A NotFound reply carries an empty, non-null list, so loadedNumber is just
                    // startOffset and the offset is not advanced.
                    int loadedNumber = searchResult.startOffset + searchResult.reactions.size();
                    boolean allReactions = loadedNumber >= searchResult.totalNumber;

                    totalNumber = searchResult.totalNumber;

                    fragmentResult.showNotFound();

                    if (mIsAdd) {
                        fragmentResult.removeFooterProgressBar();

                        if (!allReactions)
                            fragmentResult.addFooterButton();
                    }

                } else {

                    // Connection, server, refused and wrong-format results all show the not-found
                    // label; in add mode the "more" button comes back so the page can be requested
                    // again.
                    fragmentResult.showNotFound();

                    if (mIsAdd) {
                        fragmentResult.removeFooterProgressBar();
                        fragmentResult.addFooterButton();

                    }
                }
                fragmentResult.hideProgressBar();
            }
        }
        // Cleared even when the result was dropped, so isSearching returns false afterwards.
        currentTask = null;

}


    public void restoreSearchData(SearchFragment searchFragment)
    {
        if (mSearchData != null)
            searchFragment.setData(mSearchData);
    }

    /**
     * Refills a result fragment with every kept reaction, adding the "more" footer when fewer than
     * totalNumber are held, for example 30 of 45.
     */
    public void restoreSearchResultData(SearchResultFragment searchResultFragment) {
        if (mReactions != null) {
            boolean allReactions = mReactions.size() >= totalNumber;
            searchResultFragment.setData(mReactions);
            if (!allReactions)
                searchResultFragment.addFooterButton();
        }
    }

    /**
     * Chooses by search state: Parameters gets the saved search data, any other state gets the
     * kept reactions, and the current fragment must be of the matching type for the cast.
     */
    public void restoreData() {
        Fragment fragment = mActivity.getCurrentFragment();

        if (mActivity.getSearchState() == MainActivity.SearchState.Parameters) {
            if (mSearchData != null) {

                SearchFragment searchFragment = (SearchFragment) fragment;
                searchFragment.setData(mSearchData);
            }
        }
        else{

            SearchResultFragment searchResultFragment = (SearchResultFragment) fragment;
            if (mReactions != null) {
                boolean allReactions = mReactions.size() >= totalNumber;
                searchResultFragment.setData(mReactions);
                if (!allReactions)
                    searchResultFragment.addFooterButton();
            }
        }
    }

    /**
     * Until a new first page arrives, restore calls then leave the result list empty.
     */
    public void clearSearchResultData() {
        mReactions = null;
    }

    /**
     * Replaces the lookup tables by reference; the getters below return these same objects.
     */
    public void setSubstancesData(ArrayList<SubstanceName> substancesNames, ArrayMap<Long, String> substanceIdToFormula, ArrayMap<Long, String> substanceIdToNameInLocale)
    {
        mSubstanceIdToFormula = substanceIdToFormula;
        mSubstancesNames = substancesNames;
        mSubstanceIdToNameInLocale = substanceIdToNameInLocale;
    }

    public ArrayList<SubstanceName> getSubstancesNames() {
        return mSubstancesNames;
    }

    public ArrayMap<Long, String> getSubstancesFormulas() {
        return mSubstanceIdToFormula;
    }

    public ArrayMap<Long, String> getSubstancesNamesInLocale() {
        return mSubstanceIdToNameInLocale;
    }

    public int getSearchOffset() {
        return mSearchOffset;
    }

    /**
     * The next addItems request starts from this value.
     */
    public void setSearchOffset(int value) {
        mSearchOffset = value;
    }

}

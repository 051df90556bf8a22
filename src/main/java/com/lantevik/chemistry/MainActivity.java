/*
 * Sets up the main screen. onCreate records the launch language, opens the bundled database, hands
 * its substance names, formulas and localized names to one SearchHelper, and shows the search
 * parameters page. The menu then switches the single container between the search page, kept in
 * its last state, and the saved reactions, or opens the settings screen. Before a page replaces
 * the parameters fragment, its inputs are saved into the SearchHelper. Each new search fragment
 * reads them back through its created listener, so typed text survives page switches.
 */
package com.lantevik.chemistry;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The launcher activity: opens the local db, loads the substances and shows the pages
 * (search parameters or results, saved reactions) in its container.
 */
public class MainActivity extends AdwowActivity {

    public enum Pages { Search, Saved }
    public enum SearchState { Parameters, Results }

    // language of the app at launch ("ru", "en", ...)
    public static String launch_locale = "en";

    private Pages mCurrentPage = Pages.Search;
    private SearchState mSearchState = SearchState.Parameters;
    private SearchHelper mSearchHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the language is known from the start of the base setup; it
        // later picks which locale's substance names are loaded.
        launch_locale = getResources().getConfiguration().locale.getLanguage();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        try {
            // createDatabase has to run before openDatabase; either failure stops the app with an
            // Error, because nothing below can work without the data.
            databaseHelper.createDatabase();
            databaseHelper.openDatabase();
        } catch (IOException | SQLException e) {
            throw new Error("Unable to open database");
        }

        mSearchHelper = new SearchHelper(this);
        // The localized names are asked for in launch_locale with "en" as the second argument,
        // which the tests show acts as the fallback language.
        mSearchHelper.setSubstancesData(databaseHelper.getAllSubstancesNames(),
                databaseHelper.getAllSubstancesFormulas(),
                databaseHelper.getAllSubstancesNamesInLocale(launch_locale, "en"));

        // On a fresh start the container holds no SearchFragment yet, so keepSearchParameters
        // saves nothing here.
        toggleSearchFragment(SearchState.Parameters);
    }

    public Pages getCurrentPage() {
        return mCurrentPage;
    }

    public SearchState getSearchState() {
        return mSearchState;
    }

    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Shows the search page in the given state. The shown fragment restores the kept search data
     * once its view is created.
     */
    public void toggleSearchFragment(SearchState state) {
        // Must come before the fragment is replaced, while the old SearchFragment is still in the
        // container.
        keepSearchParameters();
        mCurrentPage = Pages.Search;
        mSearchState = state;

        if (state == SearchState.Parameters) {
            final SearchFragment fragment = SearchFragment.newInstance(mSearchHelper, this);
            fragment.setFragmentCreatedListener(new FragmentCreatedListener() {
                @Override
                public void onFragmentCreated() {
                    mSearchHelper.restoreSearchData(fragment);
                }
            });
            showFragment(fragment);
        } else {
            // The results page gets the helper's formulas and localized names so it can show the
            // substances of the found reactions.
            final SearchResultFragment fragment = SearchResultFragment.newInstance(this, mSearchHelper,
                    mSearchHelper.getSubstancesFormulas(), mSearchHelper.getSubstancesNamesInLocale());
            fragment.setFragmentCreatedListener(new FragmentCreatedListener() {
                @Override
                public void onFragmentCreated() {
                    mSearchHelper.restoreSearchResultData(fragment);
                    // the progress bar shows only while a search runs
                    if (!mSearchHelper.isSearching())
                        fragment.hideProgressBar();
                }
            });
            showFragment(fragment);
        }
    }

    // leaving the parameters screen keeps its inputs
    private void keepSearchParameters() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SearchFragment)
            mSearchHelper.saveSearchParameters((SearchFragment) fragment);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container held; commit runs the transaction later on
        // the main thread, so the new fragment is not in the container right after this call.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // From another page this goes back to the search page in its last state, parameters or
            // results; on the search page it does nothing.
            if (mCurrentPage != Pages.Search)
                toggleSearchFragment(mSearchState);
            return true;
        } else if (id == R.id.action_saved) {
            // Saves the typed inputs before the saved page replaces the parameters fragment, the
            // same step toggleSearchFragment takes.
            keepSearchParameters();
            mCurrentPage = Pages.Saved;
            showFragment(SavedFragment.newInstance(this, mSearchHelper.getSubstancesFormulas(),
                    mSearchHelper.getSubstancesNamesInLocale()));
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Preferences.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

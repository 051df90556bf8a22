/*
 * Shows search results as a list whose rows open ReactionDetail with the reaction passed as a JSON
 * string extra, and drives paging through footer views. SearchHelper calls setData for a first
 * page, which builds the adapter over mReactions and a parallel list of per-row click listeners,
 * and addData for later pages, which grows both lists in step. The "more" footer button swaps
 * itself for a progress bar and asks SearchHelper for the next page; SearchHelper removes the
 * progress bar and may add the button again when the reply arrives. The show, hide, setData,
 * addData and removeFooterProgressBar methods do nothing before onCreateView has set mRootView.
 */
package com.lantevik.chemistry;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchResultFragment extends Fragment implements FragmentCreatedCallback {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Intent extra key under which the reaction JSON string is passed to ReactionDetail.
     */
    public static final String reaction_data_key = "reaction_data_key";

    private View mRootView = null;
    private SearchHelper mSearchHelper = null;
    private MainActivity mMainActivity = null;
    private FragmentCreatedListener mListener = null;
    private ArrayList<ReactionData> mReactions = null;
    /**
     * Click listeners in the same order as mReactions; entry k handles row k.
     */
    private ArrayList<View.OnClickListener> mListeners = null;
    private ResultArrayAdapter mAdapter = null;

    private ArrayMap<Long, String> mSubstanceIdToFormula = null;
    private ArrayMap<Long, String> mSubstanceIdToNameInLocale = null;

    /**
     * The substance tables passed here are what addData's row listeners attach to a reaction
     * before opening it.
     */
    public static SearchResultFragment newInstance(MainActivity mainActivity, SearchHelper searchHelper, ArrayMap<Long, String> substanceIdToFormula, ArrayMap<Long, String> substanceIdToNameInLocale) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.mMainActivity = mainActivity;
        fragment.mSearchHelper = searchHelper;
        fragment.mSubstanceIdToFormula = substanceIdToFormula;
        fragment.mSubstanceIdToNameInLocale = substanceIdToNameInLocale;
        return fragment;
    }

    public void setFragmentCreatedListener(FragmentCreatedListener fragmentCreatedListener) {
        mListener = fragmentCreatedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        Button btnSearchNew = (Button) mRootView.findViewById(R.id.search_new_button);
        btnSearchNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any running search before returning to the parameters screen, so its
                // reply is neither toasted nor applied.
                if (mSearchHelper.isSearching())
                    mSearchHelper.haltSearch();

                mMainActivity.toggleSearchFragment(MainActivity.SearchState.Parameters);
            }
        });

        Button btnUpdate = (Button) mRootView.findViewById(R.id.search_update_button);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a request runs; otherwise it switches to the results state first,
                // because onSearchFinished only applies results in that state, and then reloads
                // from offset 0.
                if (!mSearchHelper.isSearching()) {
                    mMainActivity.toggleSearchFragment(MainActivity.SearchState.Results);
                    mSearchHelper.updateSearch();
                }
            }
        });

        // Fired only after the buttons are wired and mRootView is set, so the listener may call
        // setData and the other view methods.
        if (mListener != null)
            mListener.onFragmentCreated();

        trackView();

        return mRootView;
    }

    /**
     * Requires the Application to be an AnalyticsApp; sends one screen view each time the view is
     * created.
     */
    private void trackView() {
        // Get tracker.
        Tracker t = ((AnalyticsApp) getActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.

        t.setScreenName("SearchResultFragment");

        // Send a screen view.

       t.send(new HitBuilders.AppViewBuilder().build());
    }

    public void showProgressBar() {
        if (mRootView != null) {
            ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.search_result_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mRootView != null) {
            ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.search_result_progress_bar);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showNotFound() {
        if (mRootView != null) {
            TextView textView = (TextView) mRootView.findViewById(R.id.result_not_found);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNotFound() {
        if (mRootView != null) {
            TextView textView = (TextView) mRootView.findViewById(R.id.result_not_found);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a later page; relies on setData having created mReactions, mListeners and mAdapter,
     * the adapter being built over these same list objects.
     */
    public void addData(ArrayList<ReactionData> reactions) {
        if (mRootView == null) return;

        final Context context = mRootView.getContext();

        for (int i = 0; i < reactions.size(); ++i) {

            // index is the position this reaction takes in the full mReactions list.
            final int index = mReactions.size();
             // Unlike setData, the JSON is built at click time after putSubstancesData attaches
             // the substance tables; if building fails, an empty object is sent.
             final View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {

                    ReactionData reactionData = mReactions.get(index);
                    reactionData.putSubstancesData(mSubstanceIdToFormula, mSubstanceIdToNameInLocale);

                    JSONObject json = null;
                    try {
                        json = reactionData.getJson();
                    } catch (Exception e) {
                        json = new JSONObject();
                    }

                    String reaction_json = json.toString();

                    Intent intent = new Intent(context, ReactionDetail.class);
                    intent.putExtra(reaction_data_key, reaction_json);
                    startActivity(intent);
                }
            };

            mListeners.add(listener);

            // Added after the listener, so index was read before this add and equals the new
            // reaction's position: with 10 rows held, three new ones get 10, 11 and 12.
            mReactions.add(reactions.get(i));

        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list with a shallow copy, so later appends do not touch the caller's list; each
     * row listener captures JSON built now, without the substance tables, or an empty object if
     * building fails.
     */
    public void setData(ArrayList<ReactionData> reactions) {
        if (mRootView == null) return;

        mReactions = (ArrayList)reactions.clone();

        ListView listView = (ListView) mRootView.findViewById(R.id.search_result_list);

        final Context context = mRootView.getContext();
        mListeners = new ArrayList<View.OnClickListener>();
        for (int i = 0; i < reactions.size(); ++i) {

            JSONObject json = null;
            try {
                json = reactions.get(i).getJson();
            } catch (Exception e) {
                json = new JSONObject();
            }

            final String reaction_json = json.toString();

            final View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(context, ReactionDetail.class);
                    intent.putExtra(reaction_data_key, reaction_json);
                    startActivity(intent);
                }
            };

            mListeners.add(listener);
        }


        // A fresh adapter over mReactions and mListeners, the lists that addData later grows.
        mAdapter = new ResultArrayAdapter(context, mReactions, mListeners);
        listView.setAdapter(mAdapter);
    }

   /**
    * Finds the spinner by the id addFooterProgressBar gives it; exceptions, such as when no
    * spinner footer is found, are ignored.
    */
   public void removeFooterProgressBar() {
        if (mRootView != null) {
            try {
                ListView listView = (ListView) mRootView.findViewById(R.id.search_result_list);
                ProgressBar progressBar = (ProgressBar) listView.findViewById(R.id.loading_progress_bar);
                listView.removeFooterView(progressBar);
            } catch(Exception e) {

            }
        }
    }

    public void addFooterProgressBar() {
        if (mSearchHelper != null) {
            try {
                ListView listView = (ListView) mRootView.findViewById(R.id.search_result_list);

                ProgressBar progressBar = new ProgressBar(mRootView.getContext());
                // The fixed id lets removeFooterProgressBar find this spinner later.
                progressBar.setId(R.id.loading_progress_bar);
                listView.addFooterView(progressBar);
            } catch (Exception e) {

            }
        }
    }

    public void removeFooterButton() {
        if (mSearchHelper != null) {

            try {
                ListView listView = (ListView) mRootView.findViewById(R.id.search_result_list);
                Button btnMore = (Button) listView.findViewById(R.id.expand_activities_button);
                listView.removeFooterView(btnMore);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Tapping the button replaces it with the spinner before requesting the next page, so one page
     * cannot be requested twice from it; SearchHelper puts a new button back if more remain.
     */
    public void addFooterButton() {
        if (mSearchHelper != null) {

            try {
                final ListView listView = (ListView) mRootView.findViewById(R.id.search_result_list);

                Button btnMore= new Button(mRootView.getContext());
                btnMore.setText(R.string.more);
                btnMore.setId(R.id.expand_activities_button);

                btnMore.setTextColor(getResources().getColor(R.color.light_gray));
                btnMore.setTypeface(null, Typeface.ITALIC);
                btnMore.setTextSize(14.0F);
                btnMore.setBackgroundColor(getResources().getColor(R.color.transparent));

                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        removeFooterButton();

                        addFooterProgressBar();

                        mSearchHelper.addItems();

                    }
                });

                listView.addFooterView(btnMore);
            } catch (Exception e) {

            }
        }
    }
}

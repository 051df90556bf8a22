/*
 * Fragment listing the reactions saved in the local database and opening the detail screen for one
 * of them. onCreateView inflates the layout and calls setData, which reloads every reaction,
 * builds one button listener per row and hands both lists to ResultArrayAdapter. A listener fills
 * its reaction with substance formulas and localized names from the maps given to newInstance,
 * serializes it to JSON and starts ReactionDetail for a result. When that screen returns, setData
 * runs again so saves or removals made there show in the list.
 */
package com.lantevik.chemistry;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class SavedFragment extends Fragment {

    /**
     * Extra key for the reaction JSON; ReactionDetail reads the extra with this same constant.
     */
    public final static String reaction_data_key = "reaction_data_key";
    public final static String reaction_index_key = "reaction_index_key";

    /**
     * Matched in onActivityResult to rebuild the list after the detail screen closes.
     */
    static final int REQUEST_CODE_DETAIL = 15;

    private View          mRootView = null;
    private ResultArrayAdapter mAdapter = null;
    private ArrayList<ReactionData> mReactions = null;
    private ArrayList<View.OnClickListener> mListeners = null;
    private MainActivity  mActivity = null;
    private ArrayMap<Long, String> mSubstanceIdToFormula = null;
    private ArrayMap<Long, String> mSubstanceIdToNameInLocale = null;

    public SavedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SavedFragment.
     */
    public static SavedFragment newInstance(MainActivity activity, ArrayMap<Long, String> substanceIdToFormula, ArrayMap<Long, String> substanceIdToNameInLocale) {
        SavedFragment fragment = new SavedFragment();
        // These fields are set only here; an instance made through the empty constructor, as the
        // system does when recreating a fragment, keeps them null.
        fragment.mActivity = activity;
        fragment.mSubstanceIdToFormula = substanceIdToFormula;
        fragment.mSubstanceIdToNameInLocale = substanceIdToNameInLocale;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_saved, container, false);

        setData();

        trackView();

        return mRootView;
    }

    private void trackView() {
        Tracker t = ((AnalyticsApp) getActivity().getApplication()).getTracker(
                AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("SavedFragment");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Each call reads the whole table again and replaces mReactions, the listeners and the
     * adapter; before onCreateView sets mRootView it does nothing.
     */
    public void setData() {
        // obtaining reactions data from db and setting list adapter
        if (mRootView != null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(mRootView.getContext());
            mReactions = databaseHelper.getAllReactions();
            final ListView listView = (ListView) mRootView.findViewById(R.id.saved_list);
            final Context context = mRootView.getContext();

            mListeners = new ArrayList<View.OnClickListener>();
            // create onClickListeners which will be called from detail button clicks
            for(int i = 0; i < mReactions.size(); i++) {
                // Copies the loop counter into a final local so each listener keeps its own row
                // index; the reaction is fetched from mReactions only when clicked.
                final int index = i;
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // obtaining reaction data from the list
                        ReactionData reactionData = mReactions.get(index);
                        // putting substances data into ReactionData
                        reactionData.putSubstancesData(mSubstanceIdToFormula, mSubstanceIdToNameInLocale);
                        // creating json
                        JSONObject json;
                        try {
                            json = reactionData.getJson();
                        } catch (Exception e) {
                            // If serialization throws, an empty JSON object is sent instead and
                            // the detail screen is still started.
                            json = new JSONObject();
                        }
                        String reaction_json = json.toString();

                        Intent intent = new Intent(context, ReactionDetail.class);
                        intent.putExtra(reaction_data_key, reaction_json);
                        intent.putExtra(reaction_index_key, index);
                        // Started for a result so onActivityResult runs when the detail screen
                        // finishes.
                        startActivityForResult(intent, REQUEST_CODE_DETAIL);
                    }
                };
                mListeners.add(listener);
            }

            mAdapter = new ResultArrayAdapter(context, mReactions, mListeners);
            listView.setAdapter(mAdapter);

            TextView emptyLabel = (TextView) mRootView.findViewById(R.id.saved_empty_label);
            // The empty label is visible only when the database returned no reactions.
            if (mReactions.size() > 0) {
                emptyLabel.setVisibility(View.GONE);
            } else {
                // there are no reactions in local db
                emptyLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            // Result code and data are ignored: any return from the detail screen reloads the
            // list.
            case REQUEST_CODE_DETAIL:
                setData();
                break;
        }
    }
}

package com.lantevik.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which is called when user presses the detail button for some reaction.
 * It shows whole data about one particular reaction:
 * - reactant and product substances
 * - reaction formula
 * - if reaction conditions are available - show them
 * It also can store or remove this reaction to/from local database
 */
public class ReactionDetail extends Activity {

    private static final String TAG = ReactionDetail.class.getSimpleName();

    private ReactionData mReactionData;
    private JSONObject         mReactionJson;
    private DatabaseHelper     databaseHelper;

    // intent extra key
    public static final String is_add_key = "is_add_key";
    // flag shows that this reaction is already saved to local db or not
    private boolean mSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the layout is inflated, so the strings below are loaded in the launch
        // language.
        updateLocale();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaction_detail);

        // creating list view with header
        final ListView mListView = (ListView) findViewById(R.id.detail_substances_list);
        View mHeader = getLayoutInflater().inflate(R.layout.reaction_detail_header, null);
        mListView.addHeaderView(mHeader);

        // creating local db instance
        databaseHelper = new DatabaseHelper(getApplicationContext());

        // obtain data which was passed in intend
        // there are the data about clicked reaction in json
        Intent intent = getIntent();
        String json_str = intent.getStringExtra(SavedFragment.reaction_data_key);
        // If parsing fails, the screen shows a toast and closes. The return skips the rest,
        // including analytics.
        try {
            mReactionJson = new JSONObject(json_str);
        } catch (JSONException e) {
            Log.d(TAG, "OnCreate() can't load json");
            Toast.makeText(this, R.string.reaction_detail_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // creating ReactionData instance from json
        mReactionData = new ReactionData();
        // The same close-and-return applies when the JSON parses but its reaction fields cannot be
        // read.
        try {
            mReactionData.loadFromJson(mReactionJson);
        } catch (JSONException e) {
            Log.d(TAG, "OnCreate() can't read json data");
            Toast.makeText(this, R.string.reaction_detail_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // For image reactions only the list header is shown: the buttons get no listeners and the
        // list gets no adapter.
        boolean is_image = mReactionData.isImage();
        if (!is_image) {

            /* showing
             * - textual reaction formula
             * - reaction conditions (if available)
             * - and the save/remove buttons
             */
            String reaction_formula = mReactionData.getFormula();
            // Each sub/superscript is wrapped in small so Html.fromHtml also shrinks it, e.g.
            // "H<sub>2</sub>O" becomes "H<sub><small>2</small></sub>O".
            reaction_formula = reaction_formula.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>");
            reaction_formula = reaction_formula.replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
            TextView reaction_textview = (TextView) findViewById(R.id.reaction_textview);
            Spanned spanned = Html.fromHtml(reaction_formula);
            reaction_textview.setText(spanned);

            // obtaining list of conditions in textual format (if available)
            ArrayList<String> reaction_conditions = mReactionData.getConditionsText();
            TextView reaction_cond_textview = (TextView) findViewById(R.id.reaction_condition_textview);
            // Only the first condition string is displayed.
            if (reaction_conditions.size() > 0) {
                String reaction_condition = reaction_conditions.get(0);
                reaction_condition = reaction_condition.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>");
                reaction_condition = reaction_condition.replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
                Spanned spanned_cond = Html.fromHtml(reaction_condition);
                reaction_cond_textview.setText(spanned_cond);
            } else {
                // reaction does not have conditions
                TextView reaction_cond_label = (TextView) findViewById(R.id.reaction_condition_label);
                // getting relative layout parent and removing conditions views from it
                RelativeLayout parentView = (RelativeLayout) reaction_cond_textview.getParent();
                // The views are removed from the parent rather than hidden, so they take no space.
                parentView.removeView(reaction_cond_textview);
                parentView.removeView(reaction_cond_label);
            }

            // check is this reaction is already saved to local db
            String reaction_hash = mReactionData.getReactionHash();
            // Checked once here. From then on the buttons, menu and mSaved are switched only by
            // onSaved/onRemoved.
            final boolean isStored = databaseHelper.isReactionStoredByHash(reaction_hash);

            // setting listeners to buttons
            Button btnRemove = (Button) findViewById(R.id.button_detail_remove);
            // Kept so the anonymous listeners can show toasts, since "this" inside them is the
            // listener.
            final Context detail = this;
            btnRemove.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The UI switches only when removal succeeds; on failure the buttons stay as
                    // they are.
                    boolean  res = databaseHelper.removeReaction(mReactionData);
                    if (res) {
                        onRemoved();
                        String str = getString(R.string.action_reaction_removed);
                        Toast.makeText(detail, str, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button btnSave = (Button) findViewById(R.id.button_detail_save);
            btnSave.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative id counts as a failed insert and leaves the buttons unchanged.
                    long res_id = databaseHelper.addReaction(mReactionData);
                    if (res_id >= 0) {
                        onSaved();
                        String str = getString(R.string.action_reaction_saved);
                        Toast.makeText(detail, str, Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // creating substances list adapter
            ArrayList<Boolean>     substances_is_reactant = mReactionData.getSubstancesIsReactant();
            ArrayList<String>      substances_names   = mReactionData.getSubstancesNames();
            ArrayList<String>      substances_formulas   = mReactionData.getSubstancesFormulas();
            SubstancesListAdapter listAdapter = new SubstancesListAdapter(this, substances_is_reactant, substances_names, substances_formulas);

            mListView.setAdapter(listAdapter);

            // Called last, after the listeners exist. It also sets mSaved and rebuilds the menu to
            // show remove.
            if (isStored)
                onSaved();
        }

        // we here sure that screen was correctly loaded
        trackView();
    }

    /**
     * Sends one screen-view hit to the app tracker under the name "ReactionDetail".
     */
    public void trackView() {
        Tracker t = ((AnalyticsApp) getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("ReactionDetail");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    // this functions initialize activity to the state when reaction is saved
    // Here we change appearance of the UI control buttons from ADD to REMOVE
    private void onSaved() {
        Button btnSave = (Button) findViewById(R.id.button_detail_save);
        btnSave.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the button's space, so the layout does not shift when the buttons swap.
        btnSave.setEnabled(false);

        TextView labelView = (TextView) findViewById(R.id.reaction_save_label);
        labelView.setVisibility(View.INVISIBLE);

        Button btnRemove = (Button) findViewById(R.id.button_detail_remove);
        btnRemove.setVisibility(View.VISIBLE);
        btnRemove.setEnabled(true);

        labelView = (TextView) findViewById(R.id.reaction_saved_label);
        labelView.setVisibility(View.VISIBLE);

        mSaved = true;

        // Rebuilds the menu so onCreateOptionsMenu hides the save item now that mSaved is true.
        invalidateOptionsMenu();
    }

    // this functions initialize activity to the state when reaction is not saved
    // Here we change appearance of the UI control buttons from REMOVE to ADD
    private void onRemoved() {
        Button btnSave = (Button) findViewById(R.id.button_detail_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setEnabled(true);

        TextView labelView = (TextView) findViewById(R.id.reaction_save_label);
        labelView.setVisibility(View.VISIBLE);

        Button btnRemove = (Button) findViewById(R.id.button_detail_remove);
        btnRemove.setVisibility(View.INVISIBLE);
        btnRemove.setEnabled(false);

        labelView = (TextView) findViewById(R.id.reaction_saved_label);
        labelView.setVisibility(View.INVISIBLE);

        mSaved = false;
        // Rebuilds the menu so the remove item is hidden again.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reaction_detail_menu, menu);
        // Exactly one of save or remove stays visible, chosen by mSaved.
        if (mSaved) {
            MenuItem saveItem = menu.findItem(R.id.action_detail_save);
            saveItem.setVisible(false);
        } else {
            MenuItem removeItem = menu.findItem(R.id.action_detail_remove);
            removeItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Preferences.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_detail_save) {
            // Menu actions go through the same onSaved/onRemoved as the buttons, so buttons and
            // menu stay in sync.
            long res_id = databaseHelper.addReaction(mReactionData);
            if (res_id >= 0) {
                onSaved();
                String str = getString(R.string.action_reaction_saved);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
        } else  if (id == R.id.action_detail_remove) {
            boolean res = databaseHelper.removeReaction(mReactionData);
            if (res) {
                onRemoved();
                String str = getString(R.string.action_reaction_removed);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplied because a configuration change brings the device language back into the
        // resources.
        updateLocale();
    }

    // function checks that activity language is the same as app launch language or not
    public void updateLocale() {
        // Only the language part is compared, e.g. launch "ru" with device "ru_RU" needs no
        // change.
        Locale      current = getResources().getConfiguration().locale;
        String launch_locale = MainActivity.launch_locale;
        String locale_current_lang = current.getLanguage();

        if (!launch_locale.equalsIgnoreCase(locale_current_lang)) {
            // Any launch language other than "ru" falls back to English, e.g. launch "de" on a
            // "fr" device gives English.
            Locale locale = Locale.ENGLISH;
            if (MainActivity.launch_locale.equalsIgnoreCase("ru")) {
                locale = new Locale("ru");
            }

            // This also changes the default locale for the whole process, not only this activity.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}

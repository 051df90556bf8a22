/*
 * Builds and manages a chemistry search form in which the user types up to five reactants and up
 * to five products into auto-complete boxes, with the resulting request sent through the search
 * helper. Each box is a LinearLayout added at run time whose view id is a fixed offset plus its
 * zero-based position, and the same position indexes a parallel list of matched substance ids,
 * where -1 means no substance is matched. Adding, removing and resetting boxes must keep the ids
 * contiguous and the lists in step, because getSearchData, the auto-complete listeners and the
 * plus labels all find boxes by computing ids. The host supplies the helper and activity through
 * newInstance, and the optional created-listener before the view is built; setData and
 * getSearchData then read or rebuild the form.
 */
package com.lantevik.chemistry;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Fragment for search input.
 * It displays input boxes for entering substances names or formulas (reactants and products).
 * At most 5 reactants and 5 products can be used.
 * Returns search request data: input data with corresponding substance id's (if selected)
 * (for reactants and products)
 */
public class SearchFragment extends Fragment implements FragmentCreatedCallback {
    // current view
    private View mRootView = null;
    /**
     * Container for reactant boxes; each box is positioned below the previous one by
     * RelativeLayout rules that use the computed ids.
     */
    private RelativeLayout mContentView = null;
    private RelativeLayout mContentProductsView = null;

    /**
     * Counts the boxes now in each container, and equals the size of the matching substance-id
     * list; the next box gets offset plus this count as its id.
     */
    private int mSearchReactantNum = 0;                 // total number of reactants
    private int mSearchProductNum = 0;                  // total number of products

    /**
     * Reactant box ids run from 150050 to 150054, since at most five are allowed, so they stay
     * clear of the product range starting at 150065.
     */
    private final int idOffset = 150050;                // offset for reactant input boxes
    /**
     * A plus label's id is its box id plus this value, for example reactant box 150051 gets label
     * 300651 and product box 150066 gets label 300666, so a label can be found again from its box.
     */
    private final int idOffsetPlus = 150600;            // offset for plus labels between boxes
    /**
     * Checked in addSearchParameter; further add requests are ignored once this many reactant
     * boxes exist.
     */
    private final int maxParameters = 5;                // total maximum number of allowed reactants

    private final int maxProducts = 5;                  // total maximum number of allowed products
    /**
     * Product box ids run from 150065 to 150069 with the five-product limit.
     */
    private final int idOffsetProduct = 150065;         // offset for product input boxes

    /**
     * Set in onCreateView; toPixels falls back to raw dp values while this is still null.
     */
    private DisplayMetrics mMetrics = null;             // for conversion dp-pixels

    // others
    private SearchHelper mSearchHelper = null;          // helper for search (provides interface)
    /**
     * Used only to switch to the results screen after a valid search starts.
     */
    private MainActivity mMainActivity = null;          // main activity
    /**
     * Notified at the end of onCreateView, once the containers exist and the default reactant box
     * has been added.
     */
    private FragmentCreatedListener mListener = null;   // callback

    // search data
    private ArrayList<Long> mSearchReactantsSubstanceId = new ArrayList<>();
    /**
     * Holds the selected substance id for each box, at the same index as the box position, or -1
     * when the typed text matches nothing.
     */
    private ArrayList<Long> mSearchProductsSubstanceId = new ArrayList<>();

    /**
     * Collaborators are not passed here; newInstance and the setters must supply them before the
     * view is created.
     */
    public SearchFragment() {
        // Required empty public constructor
    }

    public void setSearchHelper(SearchHelper searchHelper) {
        mSearchHelper = searchHelper;
    }

    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * Not set by newInstance, so the host must call this separately before onCreateView runs if it
     * wants the creation callback.
     */
    public void setFragmentCreatedListener(FragmentCreatedListener fragmentCreatedListener) {
        mListener = fragmentCreatedListener;
    }

    /**
     * Create fragment (use instead of the default constructor)
     * @param searchHelper the interface for obtaining data
     * @param mainActivity main activity (for callback)
     * @return created fragment
     */
    public static SearchFragment newInstance(SearchHelper searchHelper, MainActivity mainActivity) {
        // Injects the helper and activity through setters; onCreateView, the adapters and the
        // search button all dereference them.
        SearchFragment fragment = new SearchFragment();
        fragment.setSearchHelper(searchHelper);
        fragment.setMainActivity(mainActivity);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Both containers must be found before setDefaultParameters, which clears them and adds
        // the first reactant box.
        mContentView = (RelativeLayout) mRootView.findViewById(R.id.search_parameters);
        mContentProductsView = (RelativeLayout) mRootView.findViewById(R.id.search_products);
        mMetrics = getResources().getDisplayMetrics();

        // reset
        setDefaultParameters(mRootView);

        // button to add reactant
        Button btnAddReagent = (Button) mRootView.findViewById(R.id.search_add_reactant_button);
        // Adds an empty reactant box and moves keyboard focus into it.
        btnAddReagent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSearchParameter(v, "", (long) -1);
                // show keyboard
                int id = idOffset + mSearchReactantNum - 1;
                // The box just added has id offset plus count minus one; at the five-box limit
                // nothing is added, so this finds the last existing box instead.
                LinearLayout layout = (LinearLayout) mContentView.findViewById(id);
                DelayAutoCompleteTextView input = (DelayAutoCompleteTextView) layout.findViewById(R.id.reactant_input);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // button to add product
        Button btnAddProduct = (Button) mRootView.findViewById(R.id.search_add_product_button);
        // Same as the reactant button but for the products container and id range.
        btnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSearchProduct(v, "", (long) -1);
                // show keyboard
                int id = idOffsetProduct + mSearchProductNum - 1;
                LinearLayout layout = (LinearLayout) mContentProductsView.findViewById(id);
                DelayAutoCompleteTextView input = (DelayAutoCompleteTextView) layout.findViewById(R.id.reactant_input);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // reset button
        Button btnReset = (Button) mRootView.findViewById(R.id.search_reset_button);
        // Reset discards every box and all matched ids, leaving one empty reactant box and no
        // products.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultParameters(mRootView);
            }
        });

        // search button
        Button btnSearch = (Button) mRootView.findViewById(R.id.search_start_button);
        // Validation and starting the search happen in onSearchButtonClicked.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchButtonClicked();
            }
        });

        // Called after the default box exists, so a listener that calls setData or getSearchData
        // finds populated containers.
        if (mListener != null) {
            mListener.onFragmentCreated();
        }

        // Records a screen view each time the view is created, not just once per fragment.
        trackView();

        return mRootView;
    }

    /**
     * Track this view by google analytics
     */
    private void trackView () {
        // Assumes the hosting application is an AnalyticsApp; the cast fails otherwise.
        Tracker t = ((AnalyticsApp) getActivity().getApplication()).getTracker(
                AnalyticsApp.TrackerName.APP_TRACKER);
        // The screen name is set on the shared tracker before sending, so the app-view hit is
        // attributed to this screen.
        t.setScreenName("SearchFragment");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Add search parameter
     * @param rootView current view
     * @param inputText input text (typed before, can be empty)
     * @param substanceId selected substance_id (typed or default, can be -1 if not selected)
     */
    private void addSearchParameter(View rootView, String inputText, Long substanceId) {
        // Silently does nothing past five reactants; callers like setData that pass more entries
        // lose the extras.
        if (mContentView != null && mSearchReactantNum < maxParameters) {
            // show the plus label above 'Add reactant' button
            if (mSearchReactantNum <= 1) {
                // Shown when the count before adding is zero or one, so it appears as soon as
                // there is at least one box.
                TextView plusLabel = (TextView) mRootView.findViewById(R.id.plus_label_above_add_reactant);
                plusLabel.setVisibility(View.VISIBLE);
            }
            // Inflating the layout is deferred to a layout inflater obtained from the view's
            // context.
            final Context context = rootView.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout wrap = new LinearLayout(rootView.getContext());
            // The id is taken before the count is incremented, so the first box gets exactly
            // idOffset and last_id points at the previous box.
            int id = idOffset + mSearchReactantNum;
            int last_id = idOffset + mSearchReactantNum - 1;
            mSearchReactantNum += 1;
            wrap.setId(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first box has no BELOW rule and sits at the top of the container; every later
            // box is stacked under its predecessor with a 1dp gap.
            if (mSearchReactantNum > 1) {
                // below the previous box, margin-top: 1dp
                params.addRule(RelativeLayout.BELOW, last_id);
                params.setMargins(0, toPixels(1), 0, 0);
            }
            wrap.setLayoutParams(params);
            wrap.setBackgroundColor(getResources().getColor(android.R.color.white));
            // Added to the container before inflating, so the box id is in the hierarchy when
            // looked up below.
            mContentView.addView(wrap);

            ViewGroup viewgroup = (ViewGroup)(getActivity().findViewById(id));

            // Inflated without attaching, then added explicitly to the wrapper box.
            final View childLayout = inflater.inflate(R.layout.search_parameter_item, viewgroup, false);
            wrap.addView(childLayout);
            TextView labelView = (TextView) childLayout.findViewById(R.id.label_element);
            // The label shows the one-based number, which equals the count after incrementing, for
            // example the third box reads as reactant 3.
            labelView.setText(getString(R.string.reactant_label) +
                    " " + String.valueOf(mSearchReactantNum) + ":");

            DelayAutoCompleteTextView autoCompleteTextView = (DelayAutoCompleteTextView)
                    childLayout.findViewById(R.id.reactant_input);
            // Set before setAdapter installs the text watcher, so loading saved text does not
            // reset the substance id passed in.
            autoCompleteTextView.setText(inputText);

            ProgressBar progressBar = (ProgressBar) childLayout.findViewById(R.id.reactant_progress_bar);

            // set auto-complete adapter
            setAdapter(wrap, autoCompleteTextView, progressBar, true);

            // A stored id is shown immediately as its formula, so a restored box displays its
            // matched substance.
            if (substanceId != -1) {
                String value = mSearchHelper.getSubstancesFormulas().get(substanceId);
                TextView textView = (TextView)childLayout.findViewById(R.id.selected_substance);
                // Sub and sup contents are wrapped in small so Html.fromHtml renders index and
                // charge numbers smaller than the formula letters.
                value = value
                        .replace("<sub>", "<sub><small>")
                        .replace("</sub>", "</small></sub>");
                Spanned textValue = Html.fromHtml(value
                        .replace("<sup>", "<sup><small>")
                        .replace("</sup>", "</small></sup>"));
                textView.setText(textValue);
            }

            // The close button removes this box through removeParameter, which finds the box from
            // the button's view hierarchy.
            Button btnClose = (Button)childLayout.findViewById(R.id.search_parameter_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove current view
                    removeParameter(v);
                }
            });

            // Appended last, so the list index equals the box position just assigned.
            mSearchReactantsSubstanceId.add(substanceId);

            // Boxes after the first get a plus label placed above them, between them and the
            // previous box.
            if (mSearchReactantNum > 1) {
                addPlusLabel(context, mContentView, id);
            }
        }
    }

    /**
     * Add search product
     * @param rootView current view
     * @param inputText input text (typed before, can be empty)
     * @param substanceId selected substance_id (typed or default, can be -1 if not selected)
     */
    private void addSearchProduct(View rootView, String inputText, Long substanceId) {
        // Mirrors addSearchParameter for products, with its own limit, id range, label text and
        // container.
        if (mContentView != null && mSearchProductNum < maxProducts) {
            // The products container gets its 1dp top margin only while it holds at least one box;
            // removeProduct and setDefaultParameters take it back to zero.
            if (mSearchProductNum == 0) {
                // set margin-top to products
                RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsContainer.setMargins(0, toPixels(1), 0, 0);
                paramsContainer.addRule(RelativeLayout.BELOW, R.id.search_param_add);
                mContentProductsView.setLayoutParams(paramsContainer);
            }

            final Context context = rootView.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout wrap = new LinearLayout(rootView.getContext());
            // Same id scheme as reactants: idOffsetProduct plus zero-based position, taken before
            // the count increases.
            int id = idOffsetProduct + mSearchProductNum;
            int last_id = idOffsetProduct + mSearchProductNum - 1;
            mSearchProductNum += 1;
            wrap.setId(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Only later boxes are placed below their predecessor.
            if (mSearchProductNum > 1) {
                // below the previous box, margin-top: 1dp
                params.addRule(RelativeLayout.BELOW, last_id);
                params.setMargins(0, toPixels(1), 0, 0);
            }
            wrap.setLayoutParams(params);
            wrap.setBackgroundColor(getResources().getColor(android.R.color.white));
            // Added to the products container, so product ids are looked up there rather than in
            // the reactant container.
            mContentProductsView.addView(wrap);

            ViewGroup viewgroup = (ViewGroup)(getActivity().findViewById(id));

            final View childLayout = inflater.inflate(R.layout.search_parameter_item, viewgroup, false);
            wrap.addView(childLayout);
            TextView labelView = (TextView) childLayout.findViewById(R.id.label_element);
            labelView.setText(getString(R.string.product_label) +
                    " " + String.valueOf(mSearchProductNum) + ":");

            DelayAutoCompleteTextView autoCompleteTextView = (DelayAutoCompleteTextView)
            childLayout.findViewById(R.id.reactant_input);
            // Set before the text watcher is attached, so the given substance id survives.
            autoCompleteTextView.setText(inputText);

            ProgressBar progressBar = (ProgressBar) childLayout.findViewById(R.id.reactant_progress_bar);

            // set auto-complete adapter
            setAdapter(wrap, autoCompleteTextView, progressBar, false);

            // Shows the formula of a preset product as rendered HTML with smaller sub and sup
            // text.
            if (substanceId != -1) {
                String value = mSearchHelper.getSubstancesFormulas().get(substanceId);
                TextView textView = (TextView)childLayout.findViewById(R.id.selected_substance);
                value = value
                        .replace("<sub>", "<sub><small>")
                        .replace("</sub>", "</small></sub>");
                Spanned textValue = Html.fromHtml(value
                        .replace("<sup>", "<sup><small>")
                        .replace("</sup>", "</small></sup>"));
                textView.setText(textValue);
            }

            Button btnClose = (Button)childLayout.findViewById(R.id.search_parameter_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove current view
                    removeProduct(v);
                }
            });

            // Keeps the product id list index equal to the new box position.
            mSearchProductsSubstanceId.add(substanceId);

            // A plus label goes above every product box after the first.
            if (mSearchProductNum > 1) {
                addPlusLabel(context, mContentProductsView, id);
            }
        }
    }

    /**
     * Set auto-complete adapter to input text box (reactants or products)
     * @param boxLayout reactant/product input text box
     * @param autoCompleteTextView drop-down auto-complete list
     * @param progressBar progress bar
     * @param isReactant reactant input box or product input box (true - reactant)
     */
    private void setAdapter(
            final View boxLayout,
            final DelayAutoCompleteTextView autoCompleteTextView,
            final ProgressBar progressBar,
            final boolean isReactant) {

        // A new adapter is built for each box from the helper's name list and formula map.
        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(
                getActivity(), mSearchHelper.getSubstancesNames(), mSearchHelper.getSubstancesFormulas());
        autoCompleteTextView.setAdapter(adapter);
        // Suggestions appear only after two characters are typed.
        autoCompleteTextView.setThreshold(2);
        // The progress bar in the same box is handed to the delayed auto-complete view as its
        // loading indicator.
        autoCompleteTextView.setLoadingIndicator(progressBar);

        // Picking a suggestion stores its id; the adapter's item id is used directly as the key
        // into the formula map.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a suggestion replaces the text first, which fires the text watcher and
                // resets the id to -1, and then this listener runs and stores the chosen id.
                String value = mSearchHelper.getSubstancesFormulas().get(id);
                TextView textView = (TextView)boxLayout.findViewById(R.id.selected_substance);
                Spanned textValue = Html.fromHtml(value
                        .replace("<sub>", "<sub><small>")
                        .replace("</sub>", "</small></sub>")
                        .replace("<sup>", "<sup><small>")
                        .replace("</sup>", "</small></sup>"));
                textView.setText(textValue);
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden and focus cleared after a pick; clearing focus also fires
                // the focus listener, which looks the text up by name.
                imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                autoCompleteTextView.clearFocus();

                // The box position is recovered from its current id, which removeParameter keeps
                // in step when earlier boxes are deleted, for example box 150052 is position 2.
                int box_id = boxLayout.getId();
                if (isReactant) {
                    int pos = box_id - idOffset;
                    // The size check skips the write if the list has no entry at that position.
                    if (mSearchReactantsSubstanceId.size() > pos) {
                        mSearchReactantsSubstanceId.set(pos, id);
                    }
                }
                else {
                    int pos = box_id - idOffsetProduct;
                    if (mSearchProductsSubstanceId.size() > pos) {
                        mSearchProductsSubstanceId.set(pos, id);
                    }
                }
            }
        });

        // Done, Go, Next or Enter without Shift hides the keyboard and drops focus, which triggers
        // the name lookup in the focus listener.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the action came from the soft keyboard's action button, so
                // only actionId is tested in that case.
                if (((event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN))) ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT)
                                && (event == null || !event.isShiftPressed())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        // When a box loses focus, its typed text is matched against substance names to set or
        // clear the selected id.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss is handled; gaining focus changes nothing.
                if (!hasFocus) {
                    // find out if user input mark a substance - if so, set substance_id
                    ArrayList<SubstanceName> names = mSearchHelper.getSubstancesNames();
                    // The lookup is case-insensitive: text is lowercased here and each name is
                    // lowercased before comparing.
                    CharSequence inputChars = ((TextView) v).getText();
                    String inputText = String.valueOf(inputChars);
                    inputText = inputText.toLowerCase();

                    // foundId stays -1 when nothing matches, so a failed lookup clears any earlier
                    // selection for this box.
                    boolean found = false;
                    long foundId = -1;
                    // Empty text skips the search and counts as no match.
                    if (!inputText.isEmpty()) {
                        for (SubstanceName name : names) {
                            String name_low = name.getName().toLowerCase();
                            // Only an exact whole-name match counts, and the first matching name
                            // wins; for example typing "Water" matches a name "water" but "wat"
                            // matches nothing.
                            if (name_low.equals(inputText)) {
                                found = true;
                                foundId = name.getId();
                                break;
                            }
                        }
                    }

                    // The formula label is filled on a match and blanked otherwise.
                    TextView textView = (TextView)boxLayout.findViewById(R.id.selected_substance);
                    if (found) {
                        Spanned textValue = Html.fromHtml(mSearchHelper.getSubstancesFormulas()
                                .get(foundId)
                                .replace("<sub>", "<sub><small>")
                                .replace("</sub>", "</small></sub>")
                                .replace("<sup>", "<sup><small>")
                                .replace("</sup>", "</small></sup>"));
                        textView.setText(textValue);
                    }
                    else {
                        textView.setText("");
                    }

                    // Writes the result, including -1, at the box position computed from its id.
                    int box_id = boxLayout.getId();
                    if (isReactant) {
                        int pos = box_id - idOffset;
                        if (mSearchReactantsSubstanceId.size() > pos) {
                            mSearchReactantsSubstanceId.set(pos, foundId);
                        }
                    }
                    else {
                        int pos = box_id - idOffsetProduct;
                        if (mSearchProductsSubstanceId.size() > pos) {
                            mSearchProductsSubstanceId.set(pos, foundId);
                        }
                    }
                }
            }
        });

        // Any edit invalidates the previous selection: the formula label is blanked and the id set
        // back to -1 until a pick or focus loss sets it again.
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The box is looked up through the captured wrapper, whose id may have been
                // renumbered since creation.
                TextView textView = (TextView)boxLayout.findViewById(R.id.selected_substance);
                textView.setText("");

                // Same id-to-position mapping as the other listeners.
                int box_id = boxLayout.getId();
                if (isReactant) {
                    int pos = box_id - idOffset;
                    if (mSearchReactantsSubstanceId.size() > 0) {
                        mSearchReactantsSubstanceId.set(pos, (long) -1);
                    }
                }
                else {
                    int pos = box_id - idOffsetProduct;
                    if (mSearchProductsSubstanceId.size() > 0) {
                        mSearchProductsSubstanceId.set(pos, (long) -1);
                    }
                }
            }
        });
    }

    /**
     * Add plus-symbol between reactants or products
     * @param context context
     * @param container container, for reactants or for products
     * @param aboveId id of the box the plus-symbol is placed above
     */
    private void addPlusLabel(Context context, RelativeLayout container, int aboveId) {
        // The label id is derived from the box it sits above, so removePlusLabel and
        // removeParameter can find it again.
        int labelId = aboveId + idOffsetPlus;
        TextView plusLabel = new TextView(context);
        // A fixed 20dp by 20dp circle.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(toPixels(20), toPixels(20));
        relativeParams.addRule(RelativeLayout.ABOVE, aboveId);
        // The ABOVE rule plus a negative 10dp bottom margin make the circle overlap the gap and
        // sit across the border between two boxes.
        relativeParams.setMargins(toPixels(40), 0, toPixels(20), -toPixels(10));
        plusLabel.setId(labelId);
        plusLabel.setLayoutParams(relativeParams);
        plusLabel.setText("+");
        plusLabel.setGravity(Gravity.CENTER);
        plusLabel.setMinHeight(0);
        plusLabel.setMinWidth(0);
        plusLabel.setTextColor(getResources().getColor(android.R.color.black));
        plusLabel.setBackground(getResources().getDrawable(R.drawable.circle_blue_border));
        // Added to the same container as the boxes, so ids are resolved within that container.
        container.addView(plusLabel);
    }

    /**
     * Remove plus-symbol between reactants or products (actually just view)
     * @param container container, for reactants or for products
     * @param aboveId id of the box the plus-symbol is placed above
     */
    private void removePlusLabel(RelativeLayout container, int aboveId) {
        // Finds the label with the same id formula used in addPlusLabel.
        int labelId = aboveId + idOffsetPlus;
        TextView plusLabel = (TextView) container.findViewById(labelId);
        container.removeView(plusLabel);
    }

    /**
     * Remove search reactant
     * @param buttonView 'remove' button 'x' in parameter element view
     */
    private void removeParameter(View buttonView) {
        // Deletes one reactant box, shifts every later box up one position, and keeps ids, labels,
        // layout rules and the substance-id list consistent.
        if (mContentView != null) {
            // hide the plus label above 'Add reactant' button
            if (mSearchReactantNum <= 1) {
                // Hidden when at most one box exists before removal, so it disappears once the
                // form holds no reactant.
                TextView plusLabel = (TextView) mRootView.findViewById(R.id.plus_label_above_add_reactant);
                plusLabel.setVisibility(View.GONE);
            }

            // Two levels up from the close button is the wrapping box, which assumes the button is
            // a direct child of the inflated item layout's root.
            LinearLayout parameterView = (LinearLayout) buttonView.getParent().getParent();
            final int id = parameterView.getId();
            final int position = id - idOffset;
            // The box before the removed one becomes the anchor for the first shifted box.
            int last_id = id - 1;

            // hide keyboard
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)
                    parameterView.findViewById(R.id.reactant_input);
            // The keyboard is hidden only if the removed box had focus.
            if (autoCompleteTextView.hasFocus()) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                autoCompleteTextView.clearFocus();
            }

            // update position and number of all next parameter box elements (below removing one)
            for (int i = position + 1; i < mSearchReactantNum; ++i) {
                // Each later box at old position i moves to position i-1, so its id drops by one,
                // for example removing position 1 of three moves box 150052 to id 150051.
                int current_id = i + idOffset;
                LinearLayout layout = (LinearLayout) mContentView.findViewById(current_id);
                TextView labelView = (TextView) layout.findViewById(R.id.label_element);
                // The new one-based number equals the old zero-based index, so old position 2 is
                // now labelled reactant 2.
                labelView.setText(getString(R.string.reactant_label) + " " + String.valueOf(i) + ":");

                // update position
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A box moving to position 0 gets no BELOW rule and goes to the top; any other box
                // is placed below last_id.
                int current_position = i;
                if (current_position > 1) {
                    // below the previous box, margin-top: 1dp
                    params.addRule(RelativeLayout.BELOW, last_id);
                    params.setMargins(0, toPixels(1), 0, 0);
                }

                // The id change is what keeps getSearchData, the listeners and later removals
                // mapping this box to its new position.
                layout.setId(current_id - 1);
                layout.setLayoutParams(params);

                // The renumbered box becomes the anchor for the next one in the loop.
                last_id = current_id - 1;

                // update plus label above
                if (current_position > 0) {
                    // The plus label above the moved box is also re-anchored and renumbered so it
                    // still follows box id plus idOffsetPlus.
                    int labelId = current_id + idOffsetPlus;
                    TextView plusLabel = (TextView) mContentView.findViewById(labelId);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(toPixels(20), toPixels(20));
                    int aboveId = current_id - 1;
                    relativeParams.addRule(RelativeLayout.ABOVE, aboveId);
                    relativeParams.setMargins(toPixels(40), 0, toPixels(20), -toPixels(10));
                    plusLabel.setLayoutParams(relativeParams);
                    plusLabel.setId(labelId - 1);
                }
            }

            // Count and list shrink only after the loop, which needed the old count as its bound.
            mSearchReactantNum -= 1;
            // Removing by index shifts later ids down, matching the renumbered boxes.
            mSearchReactantsSubstanceId.remove(position);
            mContentView.removeView(parameterView);

            // remove plus label above (if exist)
            if (position > 0) {
                // Removes the plus label that sat above the deleted box.
                removePlusLabel(mContentView, id);
            }
            else if (mSearchReactantNum > 0) {
                // When the first box is removed it had no label of its own, but the next box's
                // label was just renumbered to this id and now sits above the new first box, so it
                // is removed here; with no boxes left there is no label.
                removePlusLabel(mContentView, id);
            }
        }
    }

    /**
     * Remove search product
     * @param buttonView 'remove' button 'x' in parameter element view
     */
    private void removeProduct(View buttonView) {
        if (mContentView != null) {
            // Removing the last product takes the products container's top margin back to zero.
            if (mSearchProductNum <= 1) {
                // reset margin-top of products
                RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsContainer.setMargins(0, 0, 0, 0);
                paramsContainer.addRule(RelativeLayout.BELOW, R.id.search_param_add);
                mContentProductsView.setLayoutParams(paramsContainer);
            }

            // Same removal and renumbering as removeParameter, using the product id range and
            // products container.
            LinearLayout parameterView = (LinearLayout) buttonView.getParent().getParent();
            final int id = parameterView.getId();
            final int position = id - idOffsetProduct;
            int last_id = id - 1;

            // hide keyboard
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)
                    parameterView.findViewById(R.id.reactant_input);
            if (autoCompleteTextView.hasFocus()) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                autoCompleteTextView.clearFocus();
            }

            // update position and number of all next parameter box elements (below removing one)
            for (int i = position + 1; i < mSearchProductNum; ++i) {
                // Later product boxes at old position i move to i-1 with ids shifted down by one.
                int current_id = i + idOffsetProduct;
                LinearLayout layout = (LinearLayout) mContentProductsView.findViewById(current_id);
                TextView labelView = (TextView) layout.findViewById(R.id.label_element);
                labelView.setText(getString(R.string.product_label) + " " + String.valueOf(i) + ":");

                // update position
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int current_position = i;
                if (current_position > 1) {
                    // below the previous box, margin-top: 1dp
                    params.addRule(RelativeLayout.BELOW, last_id);
                    params.setMargins(0, toPixels(1), 0, 0);
                }

                // Keeps ids contiguous from idOffsetProduct, which getSearchData relies on.
                layout.setId(current_id - 1);
                layout.setLayoutParams(params);

                last_id = current_id - 1;

                // update plus label above
                if (current_position > 0) {
                    int labelId = current_id + idOffsetPlus;
                    TextView plusLabel = (TextView) mContentProductsView.findViewById(labelId);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                            toPixels(20), toPixels(20));
                    int aboveId = current_id - 1;
                    relativeParams.addRule(RelativeLayout.ABOVE, aboveId);
                    relativeParams.setMargins(toPixels(40), 0, toPixels(20), -toPixels(10));
                    plusLabel.setLayoutParams(relativeParams);
                    plusLabel.setId(labelId - 1);
                }
            }

            // Count and id list updated after the loop so the loop bound used the old count.
            mSearchProductNum -= 1;
            mSearchProductsSubstanceId.remove(position);
            mContentProductsView.removeView(parameterView);

            // remove plus label above (if exist)
            if (position > 0) {
                // Drops the label above the deleted box, or the renumbered label now above the new
                // first box when position 0 was removed.
                removePlusLabel(mContentProductsView, id);
            }
            else if (mSearchProductNum > 0) {
                removePlusLabel(mContentProductsView, id);
            }
        }
    }

    /**
     * Remove all parameter elements and add default first one
     * @param rootView current view
     */
    private void setDefaultParameters(View rootView) {
        // Both containers and both id lists are cleared together so the counts and lists stay in
        // step.
        mContentView.removeAllViews();
        mContentProductsView.removeAllViews();
        mSearchReactantNum = 0;
        mSearchProductNum = 0;
        mSearchReactantsSubstanceId.clear();
        mSearchProductsSubstanceId.clear();
        // reset margin-top of products
        RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsContainer.setMargins(0, 0, 0, 0);
        paramsContainer.addRule(RelativeLayout.BELOW, R.id.search_param_add);
        mContentProductsView.setLayoutParams(paramsContainer);
        // The form always restarts with one empty, unmatched reactant box and no products.
        addSearchParameter(rootView, "", (long)-1);
    }

    /**
     * Get search all data from layout (for searching)
     * @return searchData - formed object of type SearchData
     */
    public SearchData getSearchData() {
        // Returns an empty request if the containers are not set yet.
        SearchData searchData = new SearchData();

        // Boxes are read by computing ids from zero to the count, which relies on ids staying
        // contiguous.
        if (mContentView != null && mContentProductsView != null) {
            // reactants
            for (int i = 0; i < mSearchReactantNum; i++) {
                // Position i maps to id offset plus i, for example reactant 0 is box 150050.
                int id = i + idOffset;
                LinearLayout layout = (LinearLayout) mContentView.findViewById(id);
                EditText reactantInput = (EditText) layout.findViewById(R.id.reactant_input);
                String inputData = reactantInput.getText().toString();
                // Pairs each box's typed text with the id at the same index, which is -1 when
                // unmatched.
                Long substanceId = mSearchReactantsSubstanceId.get(i);
                searchData.addReactant(inputData, substanceId);
            }

            // products
            for (int i = 0; i < mSearchProductNum; i++) {
                int id = i + idOffsetProduct;
                LinearLayout layout = (LinearLayout) mContentProductsView.findViewById(id);
                EditText reactantInput = (EditText) layout.findViewById(R.id.reactant_input);
                String inputData = reactantInput.getText().toString();
                Long substanceId = mSearchProductsSubstanceId.get(i);
                searchData.addProduct(inputData, substanceId);
            }
        }

        return searchData;
    }

    /**
     * Set search data to layout
     * @param data search request data
     */
    public void setData(SearchData data) {
        // Ignored before onCreateView has built the view.
        if (mRootView != null) {
            // Unlike setDefaultParameters, no default box is added, so empty input leaves zero
            // boxes in both containers.
            mContentView.removeAllViews();
            mContentProductsView.removeAllViews();
            mSearchReactantNum = 0;
            mSearchProductNum = 0;
            mSearchReactantsSubstanceId.clear();
            mSearchProductsSubstanceId.clear();

            ArrayList<String> reactants = data.getReactants();
            ArrayList<String> products = data.getProducts();
            ArrayList<Long> reactantsId = data.getReactantsId();
            ArrayList<Long> productsId = data.getProductsId();
            // Each text is paired with the id at the same index; the data must hold as many ids as
            // texts, and more than five entries are dropped by the add methods.
            for (int i = 0; i < reactants.size(); i++) {
                addSearchParameter(mRootView, reactants.get(i), reactantsId.get(i));
            }

            // Products rebuilt the same way; the first one added sets the container's top margin.
            for (int i = 0; i < products.size(); i++) {
                addSearchProduct(mRootView, products.get(i), productsId.get(i));
            }
        }
    }

    /**
     * Change footer visibility: show/hide
     * @param visible true=show, false=hide
     */
    public void setFooterVisibility(boolean visible) {
        // No effect before the view exists.
        if (mRootView != null) {
            LinearLayout footerFixed = (LinearLayout) mRootView.findViewById(R.id.footer_fixed);
            if (visible) {
                footerFixed.setVisibility(View.VISIBLE);
            }
            else {
                footerFixed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On search button clicked: check data and send request
     */
    private void onSearchButtonClicked() {
        // Builds the request from the form, then decides between an error toast and starting the
        // search.
        if (mRootView != null && mSearchHelper != null) {
            SearchData searchData = getSearchData();
            ArrayList<String> reactants = searchData.getReactants();
            ArrayList<Long> reactants_id = searchData.getReactantsId();
            ArrayList<String> products = searchData.getProducts();
            ArrayList<Long> products_id = searchData.getProductsId();

            // check for valid data
            boolean emptyData = true;
            // is_valid means at least one box has a matched id; emptyData stays true only when
            // every box is unmatched and has empty text.
            boolean is_valid = false;
            for (int i = 0; i < reactants.size(); i++) {
                // Only ids above zero count as matches, so -1 and 0 are treated as unmatched.
                if (reactants_id.get(i) > 0) {
                    emptyData = false;
                    is_valid = true;
                    break;
                }
                else if (reactants.get(i).length() > 0) {
                    emptyData = false;
                }
            }

            // products are checked only while no reactant is matched
            for (int i = 0; i < products.size() && !is_valid; i++) {
                // Products are scanned only when no reactant matched; the first match anywhere
                // ends the check.
                if (products_id.get(i) > 0) {
                    emptyData = false;
                    is_valid = true;
                    break;
                }
                else if (products.get(i).length() > 0) {
                    emptyData = false;
                }
            }

            // Text was typed but nothing matched a known substance: for example a single reactant
            // "xyz" with id -1 leaves emptyData false and is_valid false, so this toast shows.
            if (!is_valid && !emptyData) {
                Context context = mRootView.getContext();
                String str = getString(R.string.invalid_request_parameters);
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                return;
            }

            // All boxes blank and unmatched, or no boxes at all, gives the empty-data toast.
            if (emptyData) {
                Context context = mRootView.getContext();
                String str = getString(R.string.empty_data);
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                return;
            }

            // else - start search
            mMainActivity.toggleSearchFragment(MainActivity.SearchState.Results);
            // The screen switches to results first, old results are cleared, and then the search
            // starts with the full request including unmatched text entries.
            mSearchHelper.clearSearchResultData();
            mSearchHelper.startSearch(searchData);
        }
    }

    public int toPixels(int dp) {
        // Converts dp to pixels using the screen density, for example 20dp at density 2.0 gives 40
        // pixels, and returns dp unchanged before mMetrics is set.
        return (mMetrics != null) ?
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mMetrics) : dp;
    }
}

/*
 * Supplies a text view's drop-down with substance names and their formatted values. The
 * constructor keeps a sorted copy of all names. The Filter from getFilter searches that copy for
 * each input and ranks matches into exact, prefix and word-prefix groups. publishResults then
 * copies the ranked list into mSubstancesNames, which getCount, getItem and getView read, and each
 * row shows a name plus the HTML value looked up by its id.
 */
package com.lantevik.chemistry;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter that will handle data and augment for the Textview
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable
{

    /**
     * The rows currently shown; it starts empty and only publishResults changes it.
     */
    private ArrayList<SubstanceName> mSubstancesNames;
    /**
     * Full sorted list of names that every filter pass searches.
     */
    private ArrayList<SubstanceName> mSubstancesNamesAll;
    /**
     * Rebuilt from scratch on each filter pass and handed over as the filter result.
     */
    private ArrayList<SubstanceName> suggestions;
    /**
     * Id-to-HTML-value map shared with the caller, not copied.
     */
    private ArrayMap<Long, String> mSubstanceIdToValue;
    private LengthComparator mComparator;

    private final Context mContext;

    private static final int MAX_RESULTS = 4;

    public AutoCompleteAdapter(Context context, ArrayList<SubstanceName> substances_names, ArrayMap<Long, String> substance_id_to_value)
    {
        mContext = context;
        mSubstancesNames = new ArrayList<SubstanceName>();

        // Cloning gives the adapter its own list, so sorting it does not reorder the caller's
        // list.
        mSubstancesNamesAll = (ArrayList<SubstanceName>) substances_names.clone();

        mSubstanceIdToValue = substance_id_to_value;

        // Sort all names once, as user stars typing suggestions are based on order
        mComparator = new LengthComparator();
        Collections.sort(mSubstancesNamesAll, mComparator);
    }

    @Override
    public int getCount()
    {
        return mSubstancesNames.size();
    }

    @Override
    public SubstanceName getItem(int pos)
    {
        return mSubstancesNames.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // The substance id is used as the item id, so a selection reports which substance was
        // picked.
        return mSubstancesNames.get(pos).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflate the views according to our view name
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
        }

        SubstanceName substance_name = getItem(position);
        Long id = substance_name.getId();
        String value = mSubstanceIdToValue.get(id);

        ((TextView) convertView.findViewById(R.id.text1)).setText(substance_name.getName());

        // Example: "H<sub>2</sub>O" becomes "H<sub><small>2</small></sub>O", so subscripts and
        // superscripts render in a smaller size.
        String modified_value = value.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>")
                .replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");

        Spanned span = Html.fromHtml(modified_value);
        ((TextView) convertView.findViewById(R.id.text2)).setText(span);

        return convertView;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            /*
            Returns the substance name to put into the text view
            for a selected suggestion.
                */
            @Override
            public String convertResultToString(Object resultValue) {
                return ((SubstanceName) resultValue).getName();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraints) {
                FilterResults filterResults = new FilterResults();
                // A null input yields empty results with count 0, which publishResults treats as
                // no match.
                if (constraints != null) {
                    suggestions = new ArrayList<>();
                    ArrayList<SubstanceName> suggestions_startswith = new ArrayList<SubstanceName>();
                    ArrayList<SubstanceName> suggestions_other = new ArrayList<SubstanceName>();

                    /*
                    Exact matches come first, then names starting with the input,
                    then names containing a word that starts with the input.
                    */
                    String constraints_low = constraints.toString().toLowerCase();
                    int result_count = 0;
                    for (SubstanceName substance01 : mSubstancesNamesAll) {
                        String name01 =  substance01.getName().toLowerCase();
                        // Example: input "sodium" matches the name "Sodium" exactly, so it lands
                        // in the top group.
                        if (name01.equalsIgnoreCase(constraints_low))
                        {
                            result_count++;
                            suggestions.add(substance01);
                            continue;
                        }
                        else if (name01.startsWith(constraints_low))
                        {
                            result_count++;
                            suggestions_startswith.add(substance01);
                            continue;
                        }
                        else {
                            // Names are split on runs of whitespace, so input "ac" matches
                            // "Sulfuric acid" through its word "acid"; the continue and break add
                            // each name to at most one group, once.
                            String[] splits = name01.split("\\s+");
                            for(String word01 : splits) {
                                if (word01.startsWith(constraints_low)) {
                                    result_count++;
                                    suggestions_other.add(substance01);
                                    break;
                                }
                            }
                        }
                    }

                    // Within each group the order from the constructor's sort is kept, because the
                    // names are scanned in that order.
                    suggestions.addAll(suggestions_startswith);
                    suggestions.addAll(suggestions_other);

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraints, FilterResults results) {
                ArrayList<SubstanceName> filteredList = (ArrayList<SubstanceName>) results.values;
                // Only a non-empty result replaces the shown rows.
                if (results != null && results.count > 0)
                {
                    mSubstancesNames.clear();
                    for (SubstanceName c : filteredList)
                    {
                        mSubstancesNames.add(c);
                    }
                    notifyDataSetChanged();
                }
                else
                {
                    // With no matches the old rows stay in the list, but the view is told its data
                    // is no longer valid.
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}

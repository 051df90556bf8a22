/*
 * Builds one row per substance for a list. getCount follows the reactant flags, and getView fills
 * a recycled or newly inflated row with the reactant or product label, the name, and the formula
 * rendered from its HTML sub and sup tags. The lists are held as given and not copied, so later
 * changes to them show once the list redraws.
 */
package com.lantevik.chemistry;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the substances of one reaction on the detail screen. The three lists are matched by
 * position.
 */
public class SubstancesListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Boolean> mIsReactant;
    private final ArrayList<String> mNames;
    private final ArrayList<String> mFormulas;

    public SubstancesListAdapter(Context context, ArrayList<Boolean> isReactant, ArrayList<String> names, ArrayList<String> formulas) {
        mContext = context;
        mIsReactant = isReactant;
        mNames = names;
        mFormulas = formulas;
    }

    public int getCount() {
        // The reactant list sets the count, so names and formulas need at least as many entries,
        // or getView throws IndexOutOfBoundsException.
        return mIsReactant.size();
    }

    public Object getItem(int position) {
        return mNames.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row gets all three texts
        // set again below, so nothing from its old substance stays.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.substance_list_item, parent, false);
        }

        TextView labelView = (TextView) convertView.findViewById(R.id.substance_label);
        // setText with a resource id shows that string resource.
        labelView.setText(mIsReactant.get(position) ? R.string.reactant_label : R.string.product_label);
        ((TextView) convertView.findViewById(R.id.substance_name)).setText(mNames.get(position));

        // sub/superscripts are wrapped in small, the same as in the other adapters
        String formula = mFormulas.get(position);
        // Example: "H<sub>2</sub>O" becomes "H<sub><small>2</small></sub>O", so Html.fromHtml
        // draws the 2 lowered and in a smaller size.
        formula = formula.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>");
        formula = formula.replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
        ((TextView) convertView.findViewById(R.id.substance_formula)).setText(Html.fromHtml(formula));

        return convertView;
    }
}

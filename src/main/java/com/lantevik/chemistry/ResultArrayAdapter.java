/*
 * Adapter that turns a list of reactions into list rows, each showing either an image view or an
 * HTML-rendered formula with its first condition, plus a detail button. The caller supplies a
 * parallel list of click listeners: the listener at index i goes on the button of row i, so both
 * lists must keep the same length and order.
 */
package com.lantevik.chemistry;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultArrayAdapter extends BaseAdapter {

    // reactions list
    private final ArrayList<ReactionData> mReactions;
    // listeners for detail button
    private final ArrayList<View.OnClickListener> mListeners;
    // activity (required to create layout inflater)
    private final Context context;

    /**
     * Keeps the caller's lists by reference, without copying, so later changes to them appear once
     * the list view refreshes.
     */
    public ResultArrayAdapter(Context context, ArrayList<ReactionData> reactions, ArrayList<View.OnClickListener> listeners) {
        this.context = context;
        mListeners = listeners;
        mReactions = reactions;
    }

    public int getCount() {
        return mReactions.size();
    }

    public Object getItem(int position) {
        return mReactions.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: every call inflates a new row, so views removed below never
        // carry over to another row.
        RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.search_result_item, parent, false);

        ReactionData reaction = mReactions.get(position);

        boolean is_image = reaction.isImage();
        // get views
        ImageView imageView = (ImageView) rowView.findViewById(R.id.reaction_imageview);
        TextView    textView = (TextView) rowView.findViewById(R.id.reaction_textview);
        TextView conditionTextView = (TextView) rowView.findViewById(R.id.reaction_condition_textview);

        // Image reactions drop the text view and text reactions drop the image view, so each row
        // keeps only one of them.
        if (is_image) {
            // removing textview
            rowView.removeView(textView);
        } else {
            // removing imageview
            rowView.removeView(imageView);

            // loading formula text
            String formula = reaction.getFormula();
            // Wraps subscript and superscript content in small tags so Html.fromHtml shrinks it,
            // e.g. H<sub>2</sub>O becomes H<sub><small>2</small></sub>O.
            formula = formula.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>");
            formula = formula.replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
            Spanned textValue = Html.fromHtml(formula);
            textView.setText(textValue);

            // loading conditions text
            ArrayList<String> conditions = reaction.getConditionsText();
            // Only the first condition string is shown; later entries are ignored.
            if (conditions.size() > 0) {
                String condition_text = conditions.get(0);
                condition_text = condition_text.replace("<sub>", "<sub><small>").replace("</sub>", "</small></sub>");
                condition_text = condition_text.replace("<sup>", "<sup><small>").replace("</sup>", "</small></sup>");
                Spanned condition_spanned = Html.fromHtml(condition_text);
                conditionTextView.setText(condition_spanned);
            } else {
                // reaction does not have conditions: removing conditions views from the row
                TextView label = (TextView) rowView.findViewById(R.id.reaction_condition_label);
                rowView.removeView(conditionTextView);
                rowView.removeView(label);
            }
        }

        Button btnDetail = (Button) rowView.findViewById(R.id.button_search_detail);
        // Needs a listener for every position; a shorter list throws IndexOutOfBoundsException
        // here.
        btnDetail.setOnClickListener(mListeners.get(position));

        // coloring every second list row
        if (position % 2 == 1) {
            // Odd positions (1, 3, 5...) get light blue, while even rows keep the layout
            // background because each row is freshly inflated.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }

        return rowView;
    }
}

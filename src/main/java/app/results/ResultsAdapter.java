package app.results;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The recognizer's alternatives in the results spinner, written in the highlight colour of the
 * inserted text.
 */
class ResultsAdapter extends ArrayAdapter<String> {

    private final int textColor;

    /**
     * The activity gives the rows its theme; after release the application context is used.
     */
    ResultsAdapter(Activity activity, Context appContext, String[] items, int textColor) {
        super(activity != null ? activity : appContext, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return colour(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return colour(super.getDropDownView(position, convertView, parent));
    }

    private View colour(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        return view;
    }
}

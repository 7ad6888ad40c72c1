/*
 * Feeds the given suggestion strings to a list-style view through ArrayAdapter, one row per
 * string, each drawn with the given layout resource.
 */
package com.lanrivio.torrentsearch2.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The suggestions of the main screen's input (CustomAutoCompleteView). */
public class SuggestionAdapter extends ArrayAdapter<String> {

    public SuggestionAdapter(Context context, int resource, List<String> suggestions) {
        super(context, resource, suggestions);
    }
}

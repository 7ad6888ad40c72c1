/*
 * An autocomplete text field whose suggestion filtering never sees the typed text, while
 * completion otherwise behaves as in the base class.
 */
package com.lanrivio.torrentsearch2.suggestionsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteView extends AutoCompleteTextView {

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter's filter gets an empty constraint whatever was typed, so which suggestions
     * appear is decided only by the adapter's own data.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Always pass empty string to filter
        super.performFiltering("", keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

}

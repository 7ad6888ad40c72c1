/*
 * A list preference that keeps a dependency flag separate from its enabled state. setDependencyMet
 * stores the flag and calls notifyChanged so the row is bound again; onBindView then enables or
 * disables the whole row view tree from both flags. onClick opens the normal list dialog only
 * while the flag is set, and otherwise hands the click to clickHandler.
 */
package com.lanrivio.torrentsearch2;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListPreference that looks disabled while its dependency is not met, and
 * asks its click handler what to do when clicked in that state.
 */
public class DisabledAppearanceListPreference extends ListPreference
{
    /**
     * Starts false, so until setDependencyMet(true) is called the row looks disabled and clicks go
     * to clickHandler.
     */
    protected boolean dependencyMet = false;
    public ProviderDisabledCallback clickHandler;

    public DisabledAppearanceListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void setEnabledRecursive(final View v, final boolean enable) {
        v.setEnabled(enable);
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup)v;
            for (int i = 0; i < vg.getChildCount(); i++)
                setEnabledRecursive(vg.getChildAt(i), enable);
        }
    }

    public final void setDependencyMet(boolean met)
    {
        dependencyMet = met;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        // The row is usable only if both hold: for example, enabled but dependency false disables
        // every child view in the row.
        setEnabledRecursive(view, this.isEnabled() && dependencyMet);
    }

    @Override
    public void onClick() {
        if(dependencyMet)
            super.onClick();
        else{
            // Any exception from the handler is printed and the click is otherwise dropped.
            try {
                clickHandler.showReenableSearchDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

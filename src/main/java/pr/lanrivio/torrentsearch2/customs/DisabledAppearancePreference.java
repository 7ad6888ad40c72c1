package pr.lanrivio.torrentsearch2.customs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A preference that can be set to appear disabled,
 * and which will not run an onClick while inactive.
 */
public class DisabledAppearancePreference extends Preference {

    /**
     * Starts inactive, so the row looks disabled and ignores clicks until setActive(true) is
     * called.
     */
    protected boolean active = false;

    public DisabledAppearancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set enabled/disabled for this view and all its children
     */
    private void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int childCount = group.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                setEnabledRecursive(group.getChildAt(index), enabled);
            }
        }
    }

    /**
     * Set active
     */
    public final void setActive(final boolean active) {
        this.active = active;
        // Requests a rebind, so onBindView applies the new state to the visible row.
        notifyChanged();
    }

    /**
     * Get active
     */
    public final boolean getActive() {
        return active;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row looks enabled only when the preference is enabled and also active. Recursion
        // reaches the title and summary children too.
        setEnabledRecursive(view, isEnabled() && active);
    }

    @Override
    public void onClick() {
        // While inactive, clicks are swallowed before any click handling runs.
        if (active)
            super.onClick();
    }
}

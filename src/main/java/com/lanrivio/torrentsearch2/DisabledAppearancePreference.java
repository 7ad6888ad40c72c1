/*
 * Keeps a preference row on screen but drawn disabled and ignoring clicks until
 * setContentEnabled(true) is called. setContentEnabled stores the flag and calls notifyChanged so
 * the row is bound again. onBindView then enables or disables every view in the row using both
 * isEnabled and that flag.
 */
package com.lanrivio.torrentsearch2;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DisabledAppearancePreference 
extends Preference {

	protected boolean contentEnabled; 

	public DisabledAppearancePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.contentEnabled = false;
	}

	/**
	 * Recurses into every ViewGroup, so nested children follow the root's state.
	 */
	private void setViewTreeEnabled(View view, boolean enabled)
	{
		view.setEnabled(enabled);
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++)
			{
				this.setViewTreeEnabled(group.getChildAt(i), enabled);
			}

		}
	}

	//allow to change the preference state
	public final void setContentEnabled(boolean enabled)
	{
		this.contentEnabled = enabled;

		//notify the view of the change
		notifyChanged();
	}

	public final boolean isContentEnabled()
	{
		return this.contentEnabled;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		//update the enabled state of the whole view tree
		this.setViewTreeEnabled(view, this.isEnabled() && this.contentEnabled);
	}

	@Override
	public void onClick() {
		// While contentEnabled is false, clicks are dropped before the base class sees them.
		if(this.contentEnabled)
		{
			super.onClick();
		}
	}
}

/*
 * Lists the apps that can open a torrent, one row each with icon, name and radio button, reusing
 * row views built from the given layout. Only the row at selectedPosition is checked. Whoever
 * changes that field must call notifyDataSetChanged to move the check, because it is read only
 * while rows are bound.
 */
package com.lanrivio.torrentsearch2.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;

import java.util.ArrayList;

/** Rows of the default torrent client dialog: icon, name and a radio button on selectedPosition (-1: none). */
public class ClientListAdapter extends ArrayAdapter<ResolveInfo> {

    public int selectedPosition = -1;
    private final int layout;

    public ClientListAdapter(Context context, int layout, ArrayList<ResolveInfo> clients) {
        super(context, layout, clients);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Recycled rows keep their old contents, so the icon, name and radio state are set on
        // every bind, not only when a row is inflated.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        PackageManager packageManager = getContext().getPackageManager();
        ((ImageView) row.findViewById(R.id.clientIcon)).setImageDrawable(getItem(position).loadIcon(packageManager));
        ((TextView) row.findViewById(R.id.clientName)).setText(getItem(position).loadLabel(packageManager));
        ((RadioButton) row.findViewById(R.id.clientSelected)).setChecked(position == selectedPosition);
        return row;
    }
}

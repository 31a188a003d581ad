/*
 * Renders each AppInfo as one list row. ArrayAdapter inflates or reuses the row, and the row's
 * text is then replaced with the app's name.
 */
package com.video.prolwp.christmastree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each linked app by name in a TextView row.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    public AppListAdapter(Context context, int resource, List<AppInfo> apps) {
        super(context, resource, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row resource given to the constructor must be a layout whose root is a TextView, or
        // this cast throws ClassCastException.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overwrites the text ArrayAdapter set from the item's toString().
        view.setText(getItem(position).getName());
        return view;
    }
}

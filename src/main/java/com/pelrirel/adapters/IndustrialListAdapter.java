/*
 * Renders IndustryModel rows for a spinner, using one row builder for both the closed view and the
 * dropdown, so both look the same. The typeface is loaded once in the constructor and reused for
 * every row.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrirel.R;
import com.pelrirel.network.models.IndustryModel;

import java.util.List;

/**
 * Spinner adapter for the industry, functional area and role lists. Each row shows the entry's
 * value in the bundled font and keeps its id as the text view's tag.
 */
public class IndustrialListAdapter extends ArrayAdapter<IndustryModel> {

    private Typeface myFont;

    public IndustrialListAdapter(Activity context, int resource, int textViewResourceId,
                                 List<IndustryModel> items) {
        super(context, resource, textViewResourceId, items);
        myFont = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
    }

    /**
     * Reuses convertView when given, so only the first rows inflate adapter_filter; every call
     * then rebinds tag, font and text, because a reused row still holds another item's values.
     */
    private View rowview(View convertView, int position) {
        View rowview = convertView;
        if (rowview == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = inflater.inflate(R.layout.adapter_filter, null, false);
        }
        IndustryModel rowItem = getItem(position);
        TextView textView = rowview.findViewById(R.id.vt_adf_items);
        textView.setTag(rowItem.getId());
        textView.setTypeface(myFont);
        textView.setText(rowItem.getValue());
        return rowview;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }
}

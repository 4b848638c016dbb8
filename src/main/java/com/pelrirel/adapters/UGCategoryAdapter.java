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
import com.pelrirel.screens.activity.UgCategoryModel;

import java.util.List;

/**
 * Spinner adapter that shows UgCategoryModel values in the bundled font. The closed view and the
 * drop-down rows use the same layout.
 */
public class UGCategoryAdapter extends ArrayAdapter<UgCategoryModel> {


    private Typeface myFont;
    LayoutInflater inflater;
    public UGCategoryAdapter(Activity context, int resource, int textViewResourceId,
                             List<UgCategoryModel> filterItem) {
        super(context, resource, textViewResourceId, filterItem);


        // The font is loaded from assets once per adapter, not once per row.
        myFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/font.ttf");

    }

    // This funtion called for each row ( Called data.size() times )
    private View rowview(View convertView, int position) {

        UgCategoryModel rowItem = getItem(position);

        ViewHolder holder;
        View rowview = convertView;

        if (rowview == null) {

            holder = new ViewHolder();

            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the custom layout
            rowview = inflater.inflate(R.layout.adapter_filter, null, false);


            holder.textView = rowview.findViewById(R.id.vt_adf_items);

            // Cache the viewholder object inside the inflated view as tag
            rowview.setTag(holder);

        } else {
            // If view is not null then retrive the viewholder object from the inflated view, which is cached as tag
            holder = (ViewHolder) rowview.getTag();
        }
        // The item's id is kept as the text view's tag next to the displayed value.
        holder.textView.setTag(rowItem.getId());
        holder.textView.setTypeface(myFont);
        holder.textView.setText(rowItem.getValue());

        return rowview;
    }

    private class ViewHolder {

        TextView textView;

    }

    /**
     * The drop-down rows are built exactly like the closed spinner view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return rowview(convertView , position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return rowview(convertView , position);
    }

}

/*
 * Narrows the shared places autocomplete to towns: it asks for "(cities)" and cuts each full
 * description at its first comma, so "Pune, Maharashtra, India" is listed as "Pune".
 */
package com.pelrirel.adapters;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Autocomplete of town names: a "(cities)" lookup, each prediction shown up to its first comma.
 */
public class CityAdapter extends CityCountryAdapter {

    public CityAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId, "(cities)");
    }

    @Override
    String suggestion(JsonObject prediction) {
        // split always yields at least one element, so a description with no comma is listed
        // whole, only trimmed.
        return super.suggestion(prediction).split(",")[0].trim();
    }
}

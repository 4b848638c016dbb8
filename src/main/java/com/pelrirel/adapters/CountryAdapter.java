/*
 * Lists only countries from a "(regions)" lookup by returning null for every other prediction,
 * which CityCountryAdapter's filter drops.
 */
package com.pelrirel.adapters;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Autocomplete of countries: a "(regions)" lookup keeping only predictions whose types include
 * "country", the opposite of StateAdapter.
 */
public class CountryAdapter extends CityCountryAdapter {

    public CountryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId, "(regions)");
    }

    @Override
    String suggestion(JsonObject prediction) {
        JsonArray types = prediction.getAsJsonArray("types");
        for (int j = 0; j < types.size(); j++) {
            // A substring test on each type, so any type containing "country" qualifies; a
            // prediction without a "types" array throws, which the filter catches, ending that
            // whole lookup with no results.
            if (types.get(j).getAsString().contains("country")) {
                return super.suggestion(prediction);
            }
        }
        return null;
    }
}

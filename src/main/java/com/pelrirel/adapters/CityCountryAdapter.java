/*
 * Fetches autocomplete suggestions from getMapInstance's places call. The Filter's
 * performFiltering sends the typed text with types and turns each prediction into text through
 * suggestion(), which subclasses override to reshape or drop predictions; publishResults then
 * swaps that list into mData. getCount and getItem read mData, not ArrayAdapter's own list, so
 * mData alone is what the dropdown shows.
 */
package com.pelrirel.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelrirel.network.ApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Autocomplete suggestions from a places lookup limited to "(cities)", each shown as its full
 * "city, state, country" description. CityAdapter and CountryAdapter change the lookup's types
 * and what each prediction shows.
 */
public class CityCountryAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Replaced wholesale only when a lookup returns at least one suggestion; it starts empty.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    /**
     * The place-types filter sent with every request, fixed per adapter.
     */
    private final String types;

    public CityCountryAdapter(Context context, int textViewResourceId) {
        this(context, textViewResourceId, "(cities)");
    }

    /**
     * Package-private so subclasses choose types; the public constructor passes "(cities)".
     */
    CityCountryAdapter(Context context, int textViewResourceId, String types) {
        super(context, textViewResourceId);
        this.types = types;
    }

    /**
     * The text a prediction is listed as, or null to leave it out.
     */
    String suggestion(JsonObject prediction) {
        return prediction.get("description").getAsString();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or no map client skips the request and returns zero results.
                // Filter runs this off the main thread, which is why the blocking execute() can be
                // used here.
                if (constraint != null && ApiClient.getMapInstance(getContext()) != null) {
                    try {
                        Response<JsonObject> response = ApiClient.getMapInstance(getContext()).getPlaces(constraint.toString(), types).execute();
                        // A failed or bodiless answer leaves the results empty; any exception from
                        // the request or from parsing, such as a missing "predictions" array, is
                        // printed and does the same.
                        if (response.body() != null && response.isSuccessful()) {
                            ArrayList<String> found = new ArrayList<>();
                            JsonArray array = response.body().getAsJsonArray("predictions");
                            for (int i = 0; i < array.size(); i++) {
                                String text = suggestion(array.get(i).getAsJsonObject());
                                if (text != null) found.add(text);
                            }
                            filterResults.values = found;
                            filterResults.count = found.size();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results, from an empty answer or any failure, keep the previous suggestions
                // in mData and only invalidate the view.
                if (results != null && results.count > 0) {
                    mData.clear();
                    mData.addAll((ArrayList<String>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}

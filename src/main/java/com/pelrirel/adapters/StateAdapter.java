/*
 * Gives an autocomplete field its suggestions from a places lookup. The filter sends the typed
 * text to the map client's getPlaces with the "(regions)" argument. It keeps each prediction's
 * description unless any of its types contains "country", and publishes that list. getCount and
 * getItem read mData instead of ArrayAdapter's own list, so the dropdown shows only what the
 * filter last published.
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

import retrofit2.Call;
import retrofit2.Response;

public class StateAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Starts empty and is replaced as a whole by each successful lookup. It is never changed in
     * place.
     */
    private ArrayList<String> mData = new ArrayList<>();

    public StateAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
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
        // A new Filter is built on every call.
        Filter filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null constraint, a missing client or a failed request leaves values null and
                // count 0.
                if (constraint != null && ApiClient.getMapInstance(getContext()) != null) {
                    try {
                        Call<JsonObject> objectCall = ApiClient.getMapInstance(getContext()).getPlaces(constraint.toString(), "(regions)");
                        Response<JsonObject> response = objectCall.execute();

                        if (response.body() != null && response.isSuccessful()) {
                            JsonArray array = response.body().getAsJsonArray("predictions");
                            // The suggestions are gathered in a list of their own; mData, which the
                            // dropdown reads, is replaced on the UI thread in publishResults.
                            ArrayList<String> found = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject object = array.get(i).getAsJsonObject();
                                JsonArray types = object.getAsJsonArray("types");
                                boolean isCountry = false;
                                for (int j = 0; j < types.size(); j++) {
                                    // The match is by substring, so a prediction is dropped if any
                                    // of its types contains "country".
                                    if (types.get(j).getAsString().contains("country")) {
                                        isCountry = true;
                                        break;
                                    }
                                }
                                if (!isCountry) {
                                    found.add(object.get("description").getAsString());
                                }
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
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // A successful lookup replaces mData; a failed one keeps the previous suggestions.
                if (results != null && results.values != null) {
                    mData = (ArrayList<String>) results.values;
                }
                // A lookup that finds nothing, or fails, invalidates the list. Any result with at
                // least one entry refreshes it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}

/*
 * Lists saved jobs from a Gson JsonArray of job objects and opens JobDetailsActivity for the
 * tapped job. Each row is filled by reading named fields from its object. The click passes the
 * job's "id" under JOB_ID and FROM_FRAGMENT under FAVOURITE, so the details screen can tell where
 * it was opened from.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.screens.activity.JobDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

public class SavedJobsAdapter extends RecyclerView.Adapter<SavedJobsAdapter.MyViewHolder> {

    /**
     * The JSON array is held by reference and read by position during both bind and click.
     */
    private JsonArray items;
    private Activity context;

    public SavedJobsAdapter(Activity context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    private void startDetailsScreen(int position) {
        Intent intent = new Intent(context, JobDetailsActivity.class);
        // The job's "id" field is read as a string and is the only job data passed on.
        intent.putExtra(Constants.JOB_ID, items.get(position).getAsJsonObject().get("id").getAsString());
        intent.putExtra(Constants.FAVOURITE, Constants.FROM_FRAGMENT);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupJobModelList(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_job_feed, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView companyName, jobTitle, jobType, jobStatus, jobSkills, jobPackage, location, jobExperience;
        MyViewHolder(View view) {
            super(view);
            jobTitle = view.findViewById(R.id.jobTitle);
            jobExperience = view.findViewById(R.id.jobExperience);
            location = view.findViewById(R.id.location);
            jobPackage = view.findViewById(R.id.jobPackage);
            jobSkills = view.findViewById(R.id.jobSkills);
            jobType = view.findViewById(R.id.jobType);
            companyName = view.findViewById(R.id.componyName);
            jobStatus = view.findViewById(R.id.jobStatus);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, so it matches the row's current
                    // place in the array.
                    startDetailsScreen(getAdapterPosition());
                }
            });
        }

        private void setupJobModelList(int position) {
            // A missing field or a value of the wrong type throws, and the outer catch ends
            // binding at that point. Views not yet set keep whatever a recycled holder showed
            // before.
            try {
                JsonObject item = items.get(position).getAsJsonObject();
                StringBuilder skills = new StringBuilder();

                jobTitle.setText(item.get("job_title").getAsString());
                // The range is built from two string fields. For example, exp_min "2" and exp_max
                // "5" show "2 - 5yrs".
                jobExperience.setText(item.get("exp_min").getAsString() + " - " + item.get("exp_max").getAsString() + "yrs");
                companyName.setText(item.get("company_name").getAsString());
                try {
                    // location holds a JSON array encoded as a string, and only the first entry's
                    // city is shown. A parse error empties location and binding continues.
                    JSONArray array = new JSONArray(item.get("location").getAsString());
                    String locationList = array.getJSONObject(0).getString("city");
                    location.setText(locationList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    location.setText("");
                }
                // A missing skills_list leaves arr null, so the loop throws and the outer catch
                // stops the bind before the package and type are set.
                JsonArray arr = item.getAsJsonArray("skills_list");
                // Each skill gets a leading comma, and substring(1) drops the first one. For
                // example, ["Java","SQL"] shows "Skills :Java,SQL". An empty list shows "Skills :".
                for (int j = 0; j < arr.size(); j++)
                    skills.append("," + arr.get(j).getAsString());
                jobSkills.setText("Skills :" + (skills.length() > 0 ? skills.substring(1) : ""));
                // The pay range is shown without a unit, for example "3 - 6".
                jobPackage.setText(item.get("ctc_min").getAsString() + " - " + item.get("ctc_max").getAsString());
                jobType.setText(item.get("job_type").getAsString());
                // The status label is hidden on every bind, so saved jobs never show a status.
                jobStatus.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Binds JobModel rows into item_job_feed views for a RecyclerView. The adapter keeps the caller's
 * list and Activity; each holder wires its click to startDetailsScreen with the row's current
 * adapter position, which looks up the job there and launches JobDetailsActivity. The list is read
 * at bind and click time, so changes to it show once the caller notifies the adapter.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.network.models.JobModel;
import com.pelrirel.screens.activity.JobDetailsActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Rows of jobs from the feed or a search. Tapping a row opens job details with the job's id and
 * the source, which JobDetailsActivity reads as FAVOURITE.
 */
public class JobFeedsAdapter extends RecyclerView.Adapter<JobFeedsAdapter.MyViewHolder> {

    private ArrayList<JobModel> items;
    private Activity context;
    /**
     * Passed through untouched as the FAVOURITE extra.
     */
    private String source;

    public JobFeedsAdapter(Activity context, ArrayList<JobModel> items, String source) {
        this.context = context;
        this.items = items;
        this.source = source;
    }

    /**
     * Reads the job at position from items when tapped, so the id matches the list as it is at
     * that moment.
     */
    private void startDetailsScreen(int position) {
        Intent intent = new Intent(context, JobDetailsActivity.class);
        intent.putExtra(Constants.JOB_ID, items.get(position).getId());
        intent.putExtra(Constants.FAVOURITE, source);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupJobModel(items.get(position));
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
                    // The holder's position at tap time, not the one it was bound at, so inserts
                    // or removals since binding still open the tapped job.
                    startDetailsScreen(getAdapterPosition());
                }
            });
        }

        private void setupJobModel(JobModel job) {
            jobTitle.setText(job.getJob_title());
            // Shows a range such as exp_min 2 and exp_max 5 as "2 - 5yrs".
            jobExperience.setText(job.getExp_min() + " - " + job.getExp_max() + "yrs");
            companyName.setText(job.getCompany_name());
            try {
                // location is a JSON array encoded as a string; the first entry's city is shown.
                location.setText(new JSONArray(job.getLocation()).getJSONObject(0).getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed string, or an empty array with no entry 0, throws JSONException and
                // blanks the location.
                location.setText("");
            }
            if (job.getSkills_list() != null) {
                // Joined with commas and no spaces: a list of Java and SQL reads "Skills
                // :Java,SQL". A null list leaves the text as it was.
                jobSkills.setText("Skills :" + TextUtils.join(",", job.getSkills_list()));
            }
            jobPackage.setText(job.getCtc_min() + " - " + job.getCtc_max());
            jobType.setText(job.getJob_type());
            // Every row hides the status view.
            jobStatus.setVisibility(View.GONE);
        }
    }
}

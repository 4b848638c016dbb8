/*
 * Lists the jobs the user has applied to, showing each one's title, company and application
 * status. Tapping a row opens JobStatusActivity with that entry's jobs_id, app_status,
 * company_name and job_title. Rows are read straight from the Gson JsonArray passed to the
 * constructor.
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
import com.pelrirel.screens.activity.JobStatusActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TrackJobsAdapter extends RecyclerView.Adapter<TrackJobsAdapter.MyViewHolder> {

    /**
     * The JSON array is held by reference, and every field is read from it by position.
     */
    private JsonArray items;
    private Activity context;

    public TrackJobsAdapter(Activity context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    private void startDetailsScreen(int position) {
        Intent intent = new Intent(context, JobStatusActivity.class);
        // Each field is read as a string. A missing field throws here before the activity starts,
        // and this method does not catch it.
        intent.putExtra(Constants.JOB_ID, items.get(position).getAsJsonObject().get("jobs_id").getAsString());
        intent.putExtra(Constants.JOB_STATUS, items.get(position).getAsJsonObject().get("app_status").getAsString());
        intent.putExtra(Constants.JOB_COMPANY, items.get(position).getAsJsonObject().get("company_name").getAsString());
        intent.putExtra(Constants.JOB_DESIGNATION, items.get(position).getAsJsonObject().get("job_title").getAsString());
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
                .inflate(R.layout.item_job_track, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView companyName, jobTitle, jobStatus;

        MyViewHolder(View view) {
            super(view);
            jobTitle = view.findViewById(R.id.jobTitle);
            companyName = view.findViewById(R.id.componyName);
            jobStatus = view.findViewById(R.id.jobStatus);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped.
                    startDetailsScreen(getAdapterPosition());
                }
            });
        }

        private void setupJobModelList(int position) {
            // The item lookup is outside the try blocks, so an entry that is not a JSON object
            // throws out of the bind.
            JsonObject item = items.get(position).getAsJsonObject();

            // Each field has its own try, so a missing or non-string field leaves only that view
            // unchanged and the other two are still set.
            try{
                jobTitle.setText(item.get("job_title").getAsString());
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                companyName.setText(item.get("company_name").getAsString());
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                jobStatus.setText(item.get("app_status").getAsString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

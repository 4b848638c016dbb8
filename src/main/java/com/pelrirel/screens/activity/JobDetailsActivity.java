/*
 * Shows one job's details fetched from the server for the JOB_ID extra. It also lets the user
 * expand a skill-gap table, toggle the job's saved state and go on to choose a resume. onCreate
 * finds the views, wires the listeners and then calls getJobDetailsFromApi, which posts the static
 * jobId as JSON. When the reply's status is success, inflateDetails fills the text views and
 * inflateSkills appends one row per skill gap to parentLayout. toggleSavedJob posts the same jobId
 * to a second endpoint and sets the save icon from the reply's message. Both requests need
 * initView to have run first, because it sets jobId and finds progressLayout.
 */
package com.pelrirel.screens.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModel;
import com.pelrirel.network.models.JobModelResponse;
import com.pelrirel.network.models.SkillGap;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobDetailsActivity extends BaseActivity {

    /**
     * This is static, so every instance reads the id set by whichever instance was created or came
     * back to the front most recently. The details request and the save request both send this
     * value, and ApplyWithResumeActivity applies to it.
     */
    static String jobId;
    /**
     * Value of the FAVOURITE extra; the save icon is shown only when it equals
     * Constants.FROM_FRAGMENT, case ignored.
     */
    String favouriteSource = "";
    CustomTextView jobTitleView, jobExperienceView, locationView, jobPackageView, jobSkillsView, jobSkillsHtmlView, jobTypeView,
            companyNameView, jobTitleHeaderView;
    /**
     * Hidden in initView; nothing else in this class makes it visible.
     */
    View viewLine;
    /**
     * Overlay shown while a request runs; every callback path, including failure and the exception
     * handlers, hides it again.
     */
    RelativeLayout progressLayout;
    /**
     * Holds the inflated skill-gap rows; showHideSkillGap reads its visibility to decide which way
     * to toggle.
     */
    LinearLayout parentLayout;
    /**
     * Acts as the show/hide toggle for the skill table and is made visible only when the job has
     * at least one skill gap.
     */
    CustomTextView skillGapTitleView;
    /**
     * Shows ic_like when the job is saved and ic_dislike when it is not.
     */
    ImageView savedJobsIcon;
    /**
     * Set in initView to the most recently created instance, and again when one comes back to the
     * front.
     */
    public static JobDetailsActivity jobDetailsActivity;
    /**
     * Scrolled to the bottom when the skill table is expanded so the new rows come into view.
     */
    ScrollView fullScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // initView must come before the fetch: it sets jobId and finds progressLayout, and
        // getJobDetailsFromApi uses both.
        initView();
        initClickListner();
        getJobDetailsFromApi();
    }

    /**
     * A details screen opened on top of this one has set the statics to its own job; coming back
     * sets them to this screen's again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        jobId = getIntent().getExtras().getString(Constants.JOB_ID);
        jobDetailsActivity = this;
    }


    /**
     * All four views send their clicks to this activity's onClick, which switches on the view id.
     */
    private void initClickListner() {
        skillGapTitleView.setOnClickListener(this);
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.button_apply).setOnClickListener(this);
        savedJobsIcon.setOnClickListener(this);
    }

    private void initView() {
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        jobId = getIntent().getExtras().getString(Constants.JOB_ID);
        favouriteSource = getIntent().getExtras().getString(Constants.FAVOURITE);

        jobTitleView = findViewById(R.id.jobTitle);
        jobExperienceView = findViewById(R.id.jobExperience);
        locationView = findViewById(R.id.location);
        jobPackageView = findViewById(R.id.jobPackage);
        jobSkillsView = findViewById(R.id.jobSkills);
        jobSkillsHtmlView = findViewById(R.id.jobSkillsHtml);
        // The plain skills view stays hidden; skills are shown through jobSkillsHtmlView instead.
        jobSkillsView.setVisibility(View.GONE);
        jobTypeView = findViewById(R.id.jobType);
        companyNameView = findViewById(R.id.componyName);
        jobTitleHeaderView = findViewById(R.id.jobTitleHeader);
        viewLine = findViewById(R.id.viewLine);
        viewLine.setVisibility(View.GONE);
        progressLayout = findViewById(R.id.progress);
        parentLayout = findViewById(R.id.parentLinearLayout);
        skillGapTitleView = findViewById(R.id.skillGapTitle);
        fullScrollView = findViewById(R.id.fullScrollView);
        savedJobsIcon = findViewById(R.id.saved_jobs);
        // Any FAVOURITE value other than FROM_FRAGMENT hides the save toggle for this screen.
        savedJobsIcon.setVisibility(favouriteSource.equalsIgnoreCase(Constants.FROM_FRAGMENT) ? View.VISIBLE : View.GONE);
        jobDetailsActivity = this;
    }


    /**
     * The current visibility of parentLayout decides the direction, and the title is set to the
     * label for the next click, so a visible table shows show_skill after it is collapsed.
     */
    private void showHideSkillGap() {
        if (parentLayout.getVisibility() == View.VISIBLE) {
            skillGapTitleView.setText(getString(R.string.show_skill));
            parentLayout.setVisibility(View.GONE);
        } else {
            skillGapTitleView.setText(getString(R.string.hide_skill));
            parentLayout.setVisibility(View.VISIBLE);
            // Scrolls once the layout holds the rows just shown.
            fullScrollView.post(new Runnable() {
                @Override
                public void run() {
                    fullScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }


    /**
     * No extras are passed; the job id reaches the next screens only through the static jobId.
     */
    private void startResumeScreen() {
        startActivity(new Intent(this, ResumeListActivity.class));
    }

    /**
     * Sends the current job id to the save endpoint; the reply's message says whether the job is
     * now saved or removed, so the icon is set from the reply rather than flipped locally.
     */
    private void toggleSavedJob() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jobId", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressLayout.setVisibility(View.VISIBLE);
        // The body is the JSON text, for example {"jobId":"42"}, sent as application/json.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).savedJobs(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                @RequiresApi(api = 24)
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {

                        progressLayout.setVisibility(View.GONE);
                        // An unsuccessful reply with an error body must hold a JSON object with a
                        // message field, which is shown in a dialog; if parsing fails, control
                        // goes to the catch below.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }
                        // Only a success status changes the icon; any other status leaves the
                        // screen as it was, apart from the hidden overlay.
                        if (response.isSuccessful() && response.body().get("status").getAsString().equalsIgnoreCase("success")) {

                            // The message decides the direction: "Save" (case ignored) means the
                            // job is now saved and shows ic_like; any other message is taken as
                            // removal and shows ic_dislike.
                            if (response.body().get("message").getAsString().equalsIgnoreCase("Save")) {
                                savedJobsIcon.setImageResource(R.drawable.ic_like);
                                Toast.makeText(JobDetailsActivity.this, "Job Saved", Toast.LENGTH_SHORT).show();
                            } else {
                                savedJobsIcon.setImageResource(R.drawable.ic_dislike);
                                Toast.makeText(JobDetailsActivity.this, "Removed from saved job", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        // Reached on a bad error body or on missing or non-string fields in the
                        // reply; shows the exception text to the user.
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(JobDetailsActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(JobDetailsActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }


    /**
     * Posts the static jobId, so it fetches whichever job most recently set that field, and passes
     * the whole response to inflateDetails only on a success status.
     */
    public void getJobDetailsFromApi() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jobId", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressLayout.setVisibility(View.VISIBLE);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).getJobDetails(requestBody).enqueue(new Callback<JobModelResponse>() {
                @Override
                @RequiresApi(api = 24)
                public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }
                        // A successful reply with any other status is ignored, apart from hiding
                        // the overlay.
                        if (response.isSuccessful() && response.body().getStatus().equalsIgnoreCase("success")) {
                            inflateDetails(response);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(JobDetailsActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JobModelResponse> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(JobDetailsActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Copies the job model into the views; location, description and skill gaps each need extra
     * handling below.
     */
    private void inflateDetails(Response<JobModelResponse> response) {
        JobModel jobModel = response.body().getJob();

        jobTitleView.setText(jobModel.getJob_title());
        jobTitleHeaderView.setText(jobModel.getJob_title());
        // For example, exp_min 2 and exp_max 5 give "2 - 5yrs".
        jobExperienceView.setText(jobModel.getExp_min() + " - " + jobModel.getExp_max() + "yrs");
        companyNameView.setText(jobModel.getCompany_name());

        try {
            // Location arrives as a JSON array string and only the first element's city is shown,
            // so [{"city":"A"},{"city":"B"}] shows A; a malformed or empty array leaves the
            // location view unchanged.
            JSONArray jsonArray = new JSONArray(jobModel.getLocation());
            String location = jsonArray.getJSONObject(0).getString("city");
            locationView.setText(location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Salary range shown as min - max with no unit, for example "3 - 6".
        jobPackageView.setText(jobModel.getCtc_min() + " - " + jobModel.getCtc_max());
        jobTypeView.setText(jobModel.getJob_type());
        // FROM_HTML_MODE_COMPACT needs API 24, matching the RequiresApi on the callers; the parsed
        // description is concatenated after the "Skills:" prefix.
        jobSkillsHtmlView.setText("Skills:" + Html.fromHtml(jobModel.getDescription(), Html.FROM_HTML_MODE_COMPACT));

        // A null list and an empty list both hide the skill-gap toggle, and no rows are inflated.
        if (jobModel.getSkills_gap() != null && jobModel.getSkills_gap().size() != 0) {
            inflateSkills(jobModel);
            skillGapTitleView.setVisibility(View.VISIBLE);
        } else
            skillGapTitleView.setVisibility(View.GONE);

        // Sets the starting icon from the server's saved flag; toggleSavedJob later changes it
        // from its own replies.
        savedJobsIcon.setImageResource(jobModel.getSaved() ? R.drawable.ic_like : R.drawable.ic_dislike);

    }

    /**
     * Appends one row per skill gap to parentLayout, in list order, after whatever rows the layout
     * already holds.
     */
    private void inflateSkills(JobModel jobModel) {
        ArrayList<SkillGap> skillGapList = new ArrayList<>();
        skillGapList.addAll(jobModel.getSkills_gap());

        for (int position = 0; position < skillGapList.size(); position++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the root's layout params from the XML are not applied; addView
            // gives the row the container's default params.
            View view = inflater.inflate(R.layout.inflate_show_hide_skill_item, null);

            CustomTextView skillNameView = view.findViewById(R.id.skillName);
            LinearLayout headerItem = view.findViewById(R.id.headerItem);
            CustomTextView jobRatingView = view.findViewById(R.id.jobRating);
            CustomTextView userRatingView = view.findViewById(R.id.userRating);
            CustomTextView gapView = view.findViewById(R.id.gap);

            SkillGap skillGap = skillGapList.get(position);
            // Each whitespace character or apostrophe becomes a line break, so "Core Java" shows
            // as Core and Java on two lines.
            skillNameView.setText(skillGap.getSkill_name().replaceAll("[\\s']", "\n"));
            jobRatingView.setText(skillGap.getJob_rating());
            userRatingView.setText(skillGap.getUser_rating());
            gapView.setText(skillGap.getGap());

            // Only the first row shows the column header, so the rows read as one table.
            if (position == 0)
                headerItem.setVisibility(View.VISIBLE);
            else
                headerItem.setVisibility(View.GONE);
            parentLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; ids not listed below get no further action here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.button_apply:
                startResumeScreen();
                break;
            case R.id.skillGapTitle:
                showHideSkillGap();
                break;
            case R.id.saved_jobs:
                toggleSavedJob();
                break;
        }
    }
}

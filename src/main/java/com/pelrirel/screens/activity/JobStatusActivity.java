/*
 * Shows an applied job's designation, company and status from intent extras, and marks progress
 * along six stage circles. initView fills the texts, finds the circles and passes the status text
 * to handleStatus, which picks one of six setStatus methods by keyword. The archive button posts
 * the JOB_ID extra to the archive endpoint. On a success status the screen shows a toast and
 * closes.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobStatusActivity extends BaseActivity {

    /**
     * Stage markers in order: stages already reached use circle_red, the current one uses
     * circle_gray_red_border, and later ones use circle_light_gray.
     */
    ImageView statusImage1, statusImage2, statusImage3, statusImage4, statusImage5, statusImage6;
    /**
     * Overlay shown while the archive request runs; each callback path hides it.
     */
    View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_status);
        initView();
    }

    /**
     * Posts {"jobId": id} as JSON; onClick supplies the id from the JOB_ID extra.
     */
    private void archiveJob(String jobId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jobId", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressLayout.setVisibility(View.VISIBLE);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).archiveJobs(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                @RequiresApi(api = 24)
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);

                        // An unsuccessful reply's error body must be JSON with a message field,
                        // which is shown in a dialog before returning.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }

                        // A status other than success shows the generic service error and keeps
                        // the screen open; a missing body or status field ends in the catch below.
                        if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                            Toast.makeText(JobStatusActivity.this, "Job archived!", Toast.LENGTH_SHORT).show();
                            // Closes this screen and returns to the one that opened it.
                            finish();
                        } else
                            Toast.makeText(JobStatusActivity.this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(JobStatusActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(JobStatusActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Keywords are tested in order against the lower-cased status and the first match wins, so
     * text containing both "review" and "call" counts as review. Example: "Call Scheduled" becomes
     * "call scheduled", fails the applied and review checks, matches call and runs setStatus3.
     * Text with none of the keywords runs setStatus6.
     */
    private void handleStatus(String status) {
        if (status.toLowerCase().contains("applied"))
            setStatus1();
        else if (status.toLowerCase().contains("review"))
            setStatus2();
        else if (status.toLowerCase().contains("call"))
            setStatus3();
        else if (status.toLowerCase().contains("next"))
            setStatus4();
        else if (status.toLowerCase().contains("selected"))
            setStatus5();
        else
            setStatus6();
    }

    private void initView() {

        TextView designation = findViewById(R.id.designation);
        designation.setText(getIntent().getStringExtra(Constants.JOB_DESIGNATION));

        TextView companyName = findViewById(R.id.company);
        companyName.setText(getIntent().getStringExtra(Constants.JOB_COMPANY));

        TextView status = findViewById(R.id.status);
        // The JOB_STATUS extra is used both for the displayed text and, below, for choosing the
        // stage.
        status.setText(getIntent().getStringExtra(Constants.JOB_STATUS));

        statusImage1 = findViewById(R.id.image1);
        statusImage2 = findViewById(R.id.image2);
        statusImage3 = findViewById(R.id.image3);
        statusImage4 = findViewById(R.id.image4);
        statusImage5 = findViewById(R.id.image5);
        statusImage6 = findViewById(R.id.image6);
        progressLayout = findViewById(R.id.progress);

        // Both buttons send their clicks to this activity's onClick.
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.archive).setOnClickListener(this);

        handleStatus(getIntent().getStringExtra(Constants.JOB_STATUS));
    }

    /**
     * setStatusN marks circles 1 to N red, circle N+1 bordered and the rest light gray; here only
     * circle 1 is red and circle 2 is bordered.
     */
    private void setStatus1() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_gray_red_border);
        statusImage3.setImageResource(R.drawable.circle_light_gray);
        statusImage4.setImageResource(R.drawable.circle_light_gray);
        statusImage5.setImageResource(R.drawable.circle_light_gray);
        statusImage6.setImageResource(R.drawable.circle_light_gray);
    }

    private void setStatus2() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_red);
        statusImage3.setImageResource(R.drawable.circle_gray_red_border);
        statusImage4.setImageResource(R.drawable.circle_light_gray);
        statusImage5.setImageResource(R.drawable.circle_light_gray);
        statusImage6.setImageResource(R.drawable.circle_light_gray);
    }

    /**
     * Example from handleStatus: circles 1 to 3 red, 4 bordered, 5 and 6 light gray.
     */
    private void setStatus3() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_red);
        statusImage3.setImageResource(R.drawable.circle_red);
        statusImage4.setImageResource(R.drawable.circle_gray_red_border);
        statusImage5.setImageResource(R.drawable.circle_light_gray);
        statusImage6.setImageResource(R.drawable.circle_light_gray);
    }

    private void setStatus4() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_red);
        statusImage3.setImageResource(R.drawable.circle_red);
        statusImage4.setImageResource(R.drawable.circle_red);
        statusImage5.setImageResource(R.drawable.circle_gray_red_border);
        statusImage6.setImageResource(R.drawable.circle_light_gray);
    }

    private void setStatus5() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_red);
        statusImage3.setImageResource(R.drawable.circle_red);
        statusImage4.setImageResource(R.drawable.circle_red);
        statusImage5.setImageResource(R.drawable.circle_red);
        statusImage6.setImageResource(R.drawable.circle_gray_red_border);
    }

    /**
     * Last stage: all six circles are red and none is marked as current.
     */
    private void setStatus6() {
        statusImage1.setImageResource(R.drawable.circle_red);
        statusImage2.setImageResource(R.drawable.circle_red);
        statusImage3.setImageResource(R.drawable.circle_red);
        statusImage4.setImageResource(R.drawable.circle_red);
        statusImage5.setImageResource(R.drawable.circle_red);
        statusImage6.setImageResource(R.drawable.circle_red);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.archive:
                // The id is read from this screen's own JOB_ID extra, not from
                // JobDetailsActivity's static field.
                archiveJob(getIntent().getStringExtra(Constants.JOB_ID));
                break;
        }
    }
}

/*
 * Collects contact details, availability and a cover letter for a job application, then posts them
 * with the job and resume chosen on earlier screens. On creation it binds the inputs, publishes
 * itself through a static field and prefills email and mobile from the user endpoint. The apply
 * button runs the field checks in order and only then sends the request. A "Success" status closes
 * the resume list, the job details screen and this one. The chosen resume id is a static shared
 * with ResumeListAdapter; it is reset to empty on success, on an exception and on a network
 * failure.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.pelrirel.R;
import com.pelrirel.adapters.ResumeListAdapter;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyWithResumeActivity extends BaseActivity {
    CustomEditText emailInput, mobileInput, coverLetterInput;
    Spinner availabilitySpinner;
    /**
     * Overlay shown while the apply request is in flight.
     */
    RelativeLayout progressLayout;
    /**
     * Set to this instance in initView, and cleared when it is destroyed.
     */
    public static ApplyWithResumeActivity applyWithResumeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_with_resume);
        initView();
        loadUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static field when it still points at this instance, so a newer instance
        // that has already replaced it keeps its reference.
        if (applyWithResumeActivity == this) applyWithResumeActivity = null;
    }

    private void loadUser() {
        // If no client instance is available, no request is made and the fields stay empty.
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).getUser().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Entered when the call succeeded or returned no error body. The inner
                        // check then shows the service error unless the call both succeeded and
                        // has a body.
                        if (response.isSuccessful() || response.errorBody() == null) {
                            if (response.body() != null && response.isSuccessful()) {
                                setValues(response.body());
                            } else {
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        } else {
                            // A failed call with an error body is parsed as JSON and its "status"
                            // text is shown. A body that is not JSON, or has no "status", throws
                            // and ends in the toast below.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("status"), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private void initView() {
        findViewById(R.id.button_apply).setOnClickListener(this);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobileNo);
        availabilitySpinner = findViewById(R.id.chooseAvailability);
        coverLetterInput = findViewById(R.id.coverLetter);
        progressLayout = findViewById(R.id.progress);
        // The static reference is set after the views are bound and is cleared in onDestroy.
        applyWithResumeActivity = this;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.button_apply) {
            validateDetailsAndSendToServer();
        }
    }

    private void validateDetailsAndSendToServer() {
        // Checks stop at the first failure, in the order email, mobile, cover letter, then
        // availability.
        if (!ValidationUtils.blankValidation(emailInput)) {
            return;
        }
        if (!ValidationUtils.blankValidation(mobileInput)) {
            return;
        }
        if (!ValidationUtils.blankValidation(coverLetterInput)) {
            return;
        } else {
            // The comparison ignores case, so a selected item of "Choose" or "choose" counts as no
            // availability picked.
            if (availabilitySpinner.getSelectedItem().toString().equalsIgnoreCase("Choose")) {
                Toast.makeText(this, "Please select availibility", Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendToServer();
            }
        }
    }

    private void sendToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // If jobId is null, org.json's put removes that key, so the body goes out
            // without it.
            jsonObject.put("jobId", JobDetailsActivity.jobId);
            jsonObject.put("email", emailInput.getText().toString());
            jsonObject.put("mobile", mobileInput.getText().toString());
            jsonObject.put("availability", availabilitySpinner.getSelectedItem().toString());
            jsonObject.put("coverLetter", coverLetterInput.getText().toString());
            // The match figures are sent as the fixed strings "100".
            jsonObject.put("matchPercent", "100");
            jsonObject.put("noOfMatches", "100");
            // resumeId is the static selection held by ResumeListAdapter; this screen only reads
            // it here and clears it in the callbacks.
            jsonObject.put("resumeId", ResumeListAdapter.resumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The overlay goes up before the request is queued, and every callback path below hides it
        // again.
        progressLayout.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).applyJobs(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (response.isSuccessful() || response.errorBody() == null) {
                            if (response.body() != null && response.isSuccessful()) {
                                // The status is compared ignoring case. A missing "status" field
                                // throws and lands in the catch, which also clears the resume
                                // selection.
                                if (response.body().get("status").getAsString().equalsIgnoreCase("Success")) {
                                    // Clearing the selection before finishing means the next
                                    // application starts with no resume chosen.
                                    ResumeListAdapter.resumeId = "";
                                    Toast.makeText(ApplyWithResumeActivity.this, "Applied Successfully", Toast.LENGTH_SHORT).show();
                                    // Closes the resume list and the job details screen through
                                    // their static references, then this screen.
                                    ResumeListActivity.resumeListActivity.finish();
                                    JobDetailsActivity.jobDetailsActivity.finish();
                                    finish();
                                } else {
                                    // Without a "message" field the generic service error is
                                    // shown. On this path the resume selection is kept.
                                    String msg = getString(R.string.service_error);
                                    if (response.body().has("message")) {
                                        msg = response.body().get("message").getAsString();
                                    }
                                    showAlertDialog(msg, true, null);
                                }
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("status"), true, null);
                        }
                    } catch (Exception e) {
                        // Any exception while handling the response clears the selection, just as
                        // a network failure does.
                        ResumeListAdapter.resumeId = "";
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    ResumeListAdapter.resumeId = "";
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private void setValues(JsonObject jsonObject) {
        // Email comes from "email" and mobile from "auth_phone". If either field is missing,
        // Gson's get returns null and the call throws, which loadUser's catch turns into a toast.
        emailInput.setText(jsonObject.get("email").getAsString());
        mobileInput.setText(jsonObject.get("auth_phone").getAsString());
    }

    private void synkSuccess(Response<JsonObject> response)
    {

    }
}

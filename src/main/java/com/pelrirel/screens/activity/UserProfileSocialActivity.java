/*
 * Collects Skype and Twitter handles, requires both to pass ValidationUtils.blankValidation, and
 * posts them as the social profile field along with an "ob" flag set to true. When the intent
 * carries a ContactOnline, onResume fills the inputs, relabels the continue button and hides skip.
 * After a successful save, the button label decides between closing the screen and opening
 * UserPrefLocationActivity. Skip opens that screen without validating or saving.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.ContactOnline;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileSocialActivity extends BaseActivity {

    CustomButton continueButton;
    RelativeLayout progressLayout;
    CustomEditText skypeIdInput, twitterInput;
    CustomTextView firstCharTitle;
    String firstCharName;
    ContactOnline contactOnline;

    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        skypeIdInput = findViewById(R.id.skypeId);
        twitterInput = findViewById(R.id.twitterNo);
        firstCharTitle = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        progressLayout = findViewById(R.id.progress);
        continueButton.setOnClickListener(this);
    }


    /**
     * Builds the body from the raw input text and, unlike the two preference screens, posts it
     * through saveUserDetails.
     */
    private void sendDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field", "social");
            jsonObject.put("twitter", twitterInput.getText().toString());
            jsonObject.put("skype", skypeIdInput.getText().toString());
            jsonObject.put("ob", true);
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetails(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // A failure that has an error body shows its "message"; a failure without
                        // one reaches the service_error alert below.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                        } else {
                            if (response.body() != null && response.isSuccessful()) {
                                // Any "status" other than "failed" (case ignored) counts as saved;
                                // a body without "status" throws into the catch.
                                if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    // The label set by setValues routes the result: "Save" (case
                                    // ignored) finishes this screen, and anything else opens the
                                    // location screen.
                                    if (!continueButton.getText().toString().equalsIgnoreCase("Save")) {
                                        startLocationScreen();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    showAlertDialog(response.body().get("message").getAsString(), true, null);
                                }
                            } else {
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Requires contactOnline to be non-null. Fills both inputs from it and relabels the button,
     * which changes where a successful save leads.
     */
    private void setValues() {
        skypeIdInput.setText(contactOnline.getSkype());
        twitterInput.setText(contactOnline.getTwitter());
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /**
     * finish() means pressing back on the location screen does not return here.
     */
    private void startLocationScreen() {
        startActivity(new Intent(this, UserPrefLocationActivity.class));
        finish();
    }

    /**
     * Skype is checked first, and the method stops at the first input that fails, so a blank Skype
     * field ends the attempt before Twitter is checked. Data is sent only when both checks pass.
     */
    private void validateUserDetails() {
        if (!ValidationUtils.blankValidation(skypeIdInput))
            return;
        else if (!ValidationUtils.blankValidation(twitterInput))
            return;
        else {
            sendDataToServer();
        }
    }


    @Override
    public void onClick(View v) {
        // Continue validates before sending, while skip bypasses both validation and the save.
        switch (v.getId()) {
            case R.id.button_continue:
                validateUserDetails();
                break;
            case R.id.skip:
                startLocationScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_social);
        // Stored handles are applied in onResume, not here, so the inputs start with their layout
        // defaults.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setValues runs on the first resume when the intent carries any extras, so coming back
        // keeps unsaved edits. It reads both handles from the "CONTACT_ONLINE" object.
        if (contactOnline == null && getIntent().getExtras() != null) {
            contactOnline = (ContactOnline) getIntent().getSerializableExtra(Constants.CONTACT_ONLINE);
            setValues();
        }
    }
}

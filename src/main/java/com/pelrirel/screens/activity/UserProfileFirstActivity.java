/*
 * Collects the user's career stage from a radio group, saves it to the server, and on success
 * replaces this screen with the basic-details profile screen. onCreate inflates the layout, then
 * initView binds the views and routes the continue button to onClick, and initFonts applies the
 * asset typeface to the four options. On continue, getCheckButtonIdAndStartApi turns the checked
 * option's label into a status code held in careerStatus. sendDataToServer then posts that field
 * while a progress overlay covers the form until the reply or failure arrives.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrirel.R;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFirstActivity extends BaseActivity {

    RadioGroup careerRadioGroup;
    RadioButton graduateFresherButton, postFresherButton,graduateExperienceButton,postExperienceButton;
    RelativeLayout progressLayout;
    RadioButton selectedRadioButton;
    String careerStatus;

    private void getCheckButtonIdAndStartApi() {
        // getCheckedRadioButtonId returns -1 when no option in the group is checked, which the
        // branch below turns into a prompt instead of a request.
        int selectedId = careerRadioGroup.getCheckedRadioButtonId();


        if(selectedId == -1){
            Toast.makeText(UserProfileFirstActivity.this, "Please select atleast one option",
                    Toast.LENGTH_SHORT).show();
        } else {


            selectedRadioButton = findViewById(selectedId);
            // The mapping compares the visible label, not the view id, with string resources
            // ignoring case, so relabelled buttons must still match those strings.
            String selectedLabel = selectedRadioButton.getText().toString();

            // Any label matching none of the three strings falls through to "post_exp"; for
            // example, a label equal to qualification_post yields "post_graduate".
            if (selectedLabel.equalsIgnoreCase(getString(R.string.qualification_fresher))) {
                careerStatus = "fresher";
            } else if (selectedLabel.equalsIgnoreCase(getString(R.string.qualification_post))) {
                careerStatus = "post_graduate";
            } else if (selectedLabel.equalsIgnoreCase(getString(R.string.qualification_work))) {
                careerStatus = "fresher_exp";
            } else {
                careerStatus = "post_exp";

            }

            // careerStatus must be assigned before this call, which reads the field when building
            // the request.
            sendDataToServer();
        }
    }

    private void initFonts() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        graduateFresherButton.setTypeface(typeface);
        postFresherButton.setTypeface(typeface);
        graduateExperienceButton.setTypeface(typeface);
        postExperienceButton.setTypeface(typeface);

    }

    private void initView() {
        careerRadioGroup = findViewById(R.id.radioGrup);
        graduateFresherButton = findViewById(R.id.graduateFresher);
        postFresherButton = findViewById(R.id.postFresher);
        graduateExperienceButton = findViewById(R.id.graduateExperience);
        postExperienceButton = findViewById(R.id.postExperience);
        progressLayout = findViewById(R.id.progress);
        findViewById(R.id.button_continue).setOnClickListener(this);
    }

    private void sendDataToServer() {
        JSONObject jsonobject = null;
        try {

            jsonobject = new JSONObject();
            // For a fresher the body sent is
            // {"update_field":"careerStatus","career_status":"fresher"}.
            jsonobject.put("update_field","careerStatus");
            jsonobject.put("career_status", careerStatus);
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonobject.toString());
        // When no client instance is available, nothing is sent and the overlay stays hidden.
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetails (body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // An error reply with a body is parsed as JSON and its "message" shown; a
                        // body that is not JSON throws into the catch below, which shows the
                        // exception text instead.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            String status = response.body().get("status").getAsString();
                            // Any status other than "failed", in any case, counts as success.
                            if (!status.equalsIgnoreCase("failed")) {
                                startBasic1Screen();
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();


                }
            });
        }
    }

    private void startBasic1Screen() {
        startActivity(new Intent(UserProfileFirstActivity.this, UserProfileBasic1Activity.class));
        // Finishing removes this screen, so back from the next screen does not return here.
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Continue is the only click this screen handles.
            case R.id.button_continue:
                getCheckButtonIdAndStartApi();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_first);

        initView();
        initFonts();
    }

}

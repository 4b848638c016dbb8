/*
 * This is the first onboarding step: it collects a name title, first and last name and an email,
 * and saves them as the "basic1" update. onCreate binds the views and fills the title spinner.
 * onResume can then prefill the form from a User extra, which needs that spinner adapter when it
 * looks up the title. Continue validates the fields and sends them. A successful save opens
 * UserProfileBasic2Activity, or just closes the screen when the button reads "Save" in edit mode.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.User;
import com.pelrirel.utils.Utils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class UserProfileBasic1Activity extends BaseActivity {

    CustomButton continueButton;
    Spinner titleSpinner;
    RelativeLayout progressLayout;
    /**
     * Read once from the USER extra in onResume; null means the form has not been prefilled yet.
     */
    User user;

    CustomEditText firstName, lastName, email;

    /**
     * The titles come from R.array.titles. setValues later casts this spinner's adapter to
     * ArrayAdapter, so it depends on the adapter set here being one.
     */
    private void initSpinner() {
        CharSequence[] titles = getResources().getTextArray(R.array.titles);
        Utils.setSpinner(this, titleSpinner, titles);
    }


    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        progressLayout = findViewById(R.id.progress);
        titleSpinner = findViewById(R.id.nameTitleSpinner);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        // This screen has no Skip button, so Continue is the only click handled.
        continueButton.setOnClickListener(this);
    }

    /**
     * The title is sent as the text of the selected spinner item, and the other fields are sent as
     * typed; ob is always true.
     */
    private void sendDataToServer() {

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("update_field","basic1");
            jsonObject.put("title", titleSpinner.getSelectedItem().toString());
            jsonObject.put("first_name",firstName.getText().toString());
            jsonObject.put("last_name",lastName.getText().toString());
            jsonObject.put("email",email.getText().toString());
            jsonObject.put("ob",true);
        }catch (Exception e){

        }

        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // The request goes out only when an ApiClient instance exists, and the progress overlay is
        // shown only in that case.
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            Call<JsonObject> jsonObjectCall = ApiClient.getInstance(this).saveUserDetails(jsonBody);
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                    try {
                        progressLayout.setVisibility(View.GONE);
                        // A non-2xx reply with an error body shows that body's "message" and stops
                        // here.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }

                        if (response.body() != null && response.isSuccessful()) {

                            JsonObject userObject = response.body();
                            // Any "status" other than "failed" (ignoring case) counts as saved.
                            // Errors while reading the reply land in the catch, which shows a
                            // toast.
                            if (!userObject.get("status").getAsString().equalsIgnoreCase("failed")) {
                                // The label set by setValues marks edit mode; when it reads
                                // "Save", the screen just closes instead of advancing.
                                if(!continueButton.getText().toString().equalsIgnoreCase("Save"))
                                    startSecondScreen();
                                else finish();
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
            });
        }
    }

    /**
     * ArrayAdapter.getPosition gives -1 for a title that is not in the titles array.
     */
    private void setValues() {
        String name_title = user.getName_title();
        int spinnerPosition = ((ArrayAdapter) titleSpinner.getAdapter()).getPosition(name_title);
        titleSpinner.setSelection(spinnerPosition);
        firstName.setText(user.getFirst_name());
        lastName.setText(user.getLast_name());
        email.setText(user.getCommunication_email());
        continueButton.setText(getString(R.string.edit_profile_save));
    }

    private void startSecondScreen() {
        Intent intent = new Intent(UserProfileBasic1Activity.this, UserProfileBasic2Activity.class);
        startActivity(intent);
        // The screen is finished so that Back from the next step does not reopen it.
        finish();
    }

    /**
     * The email is checked first, then the first and last names. The first failing check stops the
     * save, and the title is never validated.
     */
    private void validateUserDetails() {

        if (!ValidationUtils.emailValidation(email))
            return;

        if (!ValidationUtils.blankValidation(firstName))
            return;

        if (!ValidationUtils.blankValidation(lastName))
            return;

        sendDataToServer();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_continue:

                validateUserDetails();

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_basic1);
        initView();
        // initView must run first, because initSpinner uses the spinner it looks up.
        initSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra prefills the form on the first resume only, so coming back to the screen
        // keeps the user's unsaved edits.
        if(user == null && getIntent().getExtras() != null) {
            user = (User) getIntent().getSerializableExtra(Constants.USER);
            // A user without a name title leaves the form empty and keeps the onboarding label, so
            // a save then advances to the next step.
            if(user.getName_title() != null)
              setValues();
        }
    }
}

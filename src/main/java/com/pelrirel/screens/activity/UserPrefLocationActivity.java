/*
 * Collects three preferred cities, each typed into an autocompleting field with its own
 * CityAdapter, and saves them in one request. All three fields must pass
 * ValidationUtils.blankValidation before sendDataToServer posts them. The screen has two modes.
 * During onboarding, Skip is shown and a save moves on to UserProfilePrefIndusActivity. When a
 * PrefLocation arrives under Constants.USER_LOCATION, the fields are filled from it, Skip is
 * hidden, the button is relabelled and a save just closes the screen.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.CityAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.DelayAutoCompleteTextView;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.PrefLocation;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPrefLocationActivity extends BaseActivity{

    DelayAutoCompleteTextView city1Field, city2Field, city3Field;
    CheckBox locCheckBox;
    RelativeLayout progressLayout;
    CustomTextView firstCharTitle;
    CustomButton continueButton;

    /**
     * Holds the three saved cities passed in for editing, and stays null during onboarding.
     */
    PrefLocation prefLocation;
    /**
     * Read from SharedPrefUtils under Constants.FIRST_CHAR_NAME, with an empty string when nothing
     * is stored, and shown in the title view.
     */
    String firstCharName;

    /**
     * Each field gets a separate adapter instance. This runs on every resume, so all three
     * adapters are replaced whenever the screen returns.
     */
    private void handleAutoCompletes(){
        CityAdapter adapter1 = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        city1Field.setAdapter(adapter1);

        CityAdapter adapter2 = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        city2Field.setAdapter(adapter2);

        CityAdapter adapter3 = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        city3Field.setAdapter(adapter3);
    }

    private void initView(){
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        city1Field = findViewById(R.id.city1);
        city2Field = findViewById(R.id.city2);
        city3Field = findViewById(R.id.city3);

        locCheckBox = findViewById(R.id.locCheckbox);
        progressLayout = findViewById(R.id.progress);
        firstCharTitle = findViewById(R.id.first_char_title);
        SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(this);
        firstCharName = sharedPrefUtils.getString(Constants.FIRST_CHAR_NAME,"");
        firstCharTitle.setText(firstCharName);
        continueButton.setOnClickListener(this);
    }

    private void sendDataToServer(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field","preferred_location ");
            // Each city is sent as the raw text of its field, whether or not it was picked from
            // the suggestions.
            jsonObject.put("pref_city_1",city1Field.getText().toString());
            jsonObject.put("pref_city_2",city2Field.getText().toString());
            jsonObject.put("pref_city_3",city3Field.getText().toString());
        }catch (Exception e){
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this)!=null){
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetailsLocation(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && null != response.errorBody()) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"),true,null);
                        } else if (null != response.body() && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                // The mode is read back from the button label: a success closes
                                // the screen only when the label equals "Save", case ignored. With
                                // any other label, including an edit_profile_save text that reads
                                // differently, the flow moves on to the industry screen.
                                if (!continueButton.getText().toString().equalsIgnoreCase("Save")) {
                                    startProfilePrefIndusScreen();
                                }else{
                                    finish();
                                }
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(),true,null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error),true,null);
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

    /**
     * Runs only when a PrefLocation was passed. Changing the label here is what later steers the
     * success branch in sendDataToServer.
     */
    private void setValues(){
        city1Field.setText(prefLocation.getPreferred_city_1());
        city2Field.setText(prefLocation.getPreferred_city_2());
        city3Field.setText(prefLocation.getPreferred_city_3());

        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /**
     * Finishing here means back from the industry screen does not return to this one. Skip reaches
     * this method without saving anything.
     */
    private void startProfilePrefIndusScreen(){
        Intent intent = new Intent(this, UserProfilePrefIndusActivity.class);
        startActivity(intent);
        finish();
    }

    private void validateAndSendToServer(){
        // Validation stops at the first blank field, so later fields are not checked until that
        // one is filled.
        if (!ValidationUtils.blankValidation(city1Field)) return;
        if (!ValidationUtils.blankValidation(city2Field)) return;
        if (!ValidationUtils.blankValidation(city3Field)) return;
        sendDataToServer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_continue:
                validateAndSendToServer();
                break;
            case R.id.skip:
                startProfilePrefIndusScreen();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_location);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are loaded from the extra on the first resume only, so text typed before the
        // screen was left stays.
        if (prefLocation == null && getIntent().getExtras()!=null) {
            prefLocation = (PrefLocation) getIntent().getSerializableExtra(Constants.USER_LOCATION);
            if (prefLocation != null)
                setValues();
        }
        // On the first resume this runs after setValues, so the prefilled text is set before the
        // new adapters are attached.
        handleAutoCompletes();
    }
}

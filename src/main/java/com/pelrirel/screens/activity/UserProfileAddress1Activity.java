/*
 * Collects the user's present address and saves it to the profile API. onCreate binds the views,
 * and onResume fills the form from an Address extra on the first resume only, then attaches the
 * autocomplete adapters. Continue runs validateUserDetails and then sendDataToServer. A successful
 * save opens UserProfileSocialActivity, or just closes this screen when the button reads "Save".
 * Skip opens the social screen without saving. setValues switches the screen into edit mode by
 * relabelling the button and hiding Skip, and the response callback reads that label back to
 * choose the exit.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.CityCountryAdapter;
import com.pelrirel.adapters.CountryAdapter;
import com.pelrirel.adapters.StateAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.DelayAutoCompleteTextView;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.Address;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class UserProfileAddress1Activity extends BaseActivity {


    RelativeLayout progressLayout;
    CustomButton continueButton;
    CheckBox permanentCheckbox;
    CustomEditText presentAddress, pinCode;
    DelayAutoCompleteTextView country, state, city;
    /**
     * Set only from the intent extra in onResume; while it stays null the form is treated as a
     * fresh onboarding entry.
     */
    Address userAddress;

    CustomTextView firstCharTitle;
    String firstCharName;


    /**
     * A new adapter and listener are attached on every resume, replacing the previous ones.
     * Picking a city suggestion spreads its comma-separated parts over the three fields.
     * "Pune,Maharashtra,India" gives city Pune, state Maharashtra and country India. "X,Y" puts X
     * in both city and state and Y in country. Parts are not trimmed, so a space after a comma
     * stays in the text. Any other part count leaves the fields as the widget set them.
     */
    private void handleAutoCompletes() {

        country.setAdapter(new CountryAdapter(this, android.R.layout.simple_dropdown_item_1line));
        city.setAdapter(new CityCountryAdapter(this, android.R.layout.simple_dropdown_item_1line));
        state.setAdapter(new StateAdapter(this, android.R.layout.simple_dropdown_item_1line));

        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // A suggestion that is not a String throws here and falls into the catch
                    // below, which only prints the stack trace.
                    String selected = (String) parent.getItemAtPosition(position);
                    String[] strArray = selected.split(",");
                    List<String> addressList = Arrays.asList(strArray);

                    if (addressList.size() == 3) {
                        city.setText(addressList.get(0));
                        state.setText(addressList.get(1));
                        country.setText(addressList.get(2));

                    } else if (addressList.size() == 2) {
                        city.setText(addressList.get(0));
                        state.setText(addressList.get(0));
                        country.setText(addressList.get(1));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {

        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        presentAddress = findViewById(R.id.presentAddress);
        country = findViewById(R.id.country);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        pinCode = findViewById(R.id.pinCode);
        permanentCheckbox = findViewById(R.id.paCheckbox);
        firstCharTitle = findViewById(R.id.first_char_title);
        // The stored initial is shown in the title view; when nothing has been stored, the default
        // is an empty string.
        firstCharName = SharedPrefUtils.getInstance(UserProfileAddress1Activity.this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        progressLayout = findViewById(R.id.progress);

        continueButton.setOnClickListener(this);
        // Only the three autocomplete fields get the asset font here.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        country.setTypeface(font);
        state.setTypeface(font);
        city.setTypeface(font);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Builds the "address1" update from the current field text. isPerm mirrors the checkbox, and
     * ob is always true.
     */
    private void sendDataToServer() {

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("update_field","address1");
            jsonObject.put("addr",presentAddress.getText().toString());
            jsonObject.put("country",country.getText().toString());
            jsonObject.put("state",state.getText().toString());
            jsonObject.put("city",city.getText().toString());
            jsonObject.put("pincode",pinCode.getText().toString());
            if (permanentCheckbox.isChecked()) {
                jsonObject.put("isPerm",true);
            } else {
                jsonObject.put("isPerm",false);
            }
            jsonObject.put("ob",true);
        }catch (Exception e){

        }

        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // When no ApiClient instance is available, nothing is sent and no progress is shown.
        if (ApiClient.getInstance(this) != null) {
            // The progress overlay is hidden again in both onFailure and onResponse.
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
                        // For a non-2xx reply that has an error body, the body is parsed as JSON
                        // and its "message" is shown.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }

                        if (response.body() != null && response.isSuccessful()) {

                            JsonObject userObject = response.body();
                            // Only a "status" equal to "failed", ignoring case, counts as
                            // rejection; any other value is a success. A body without "status" or
                            // "message" throws into the catch, which shows a toast.
                            if (!userObject.get("status").getAsString().equalsIgnoreCase("failed")) {

                                // In edit mode, setValues has replaced the label with the
                                // edit-profile string. When that label reads "Save", the screen
                                // closes; otherwise onboarding moves on.
                                if(!continueButton.getText().toString().equalsIgnoreCase("Save"))
                                    startSocialScreen();
                                else finish();
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            }

                        } else {
                            // Reached for a successful reply with an empty body, or a failed reply
                            // without an error body.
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
     * Edit mode: this copies the saved address into the fields, swaps the button label and hides
     * Skip, so the user cannot skip ahead.
     */
    private void setValues() {
        country.setText(userAddress.getCountry_name());
        state.setText(userAddress.getState_name());
        city.setText(userAddress.getCity_name());
        presentAddress.setText(userAddress.getAddress());
        pinCode.setText(userAddress.getZipcode());
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    private void startSocialScreen() {
        Intent intent = new Intent(UserProfileAddress1Activity.this, UserProfileSocialActivity.class);
        startActivity(intent);
        // Finishing here means Back from the social screen does not return to this form.
        finish();
    }

    /**
     * Only the street address and pin code must be non-blank. Country, state and city are sent as
     * typed, even when empty.
     */
    private void validateUserDetails() {


        if (!ValidationUtils.blankValidation(presentAddress))
            return;

        if (!ValidationUtils.blankValidation(pinCode))
            return;

        sendDataToServer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_continue:
                validateUserDetails();

                break;
            case R.id.skip:
                startSocialScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the view setup happens here; the adapters and the extra are handled in onResume.
        setContentView(R.layout.activity_user_profile_address1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on the first resume only, so coming back to the screen keeps unsaved
        // edits.
        if(userAddress == null && getIntent().getExtras() != null) {
            userAddress = (Address) getIntent().getSerializableExtra(Constants.USER_ADDRESS);
            if(userAddress != null)
                setValues();
        }
        // This runs after the prefill, so the setText calls in setValues happen before the
        // adapters are attached.
        handleAutoCompletes();
    }
}

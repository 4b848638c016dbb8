/*
 * Collects a preferred salary as crore, lakh and thousand counts from three spinners, joins them
 * into text such as "2 crore 3 lakh", and posts that text as the preferred_salary profile field.
 * onCreate finds the views and fills the crore and lakh spinners. onResume applies a stored
 * PrefSalary from the intent, which also relabels the continue button and hides skip. After a
 * successful save, the button label decides between closing the screen and opening
 * UserProfileUGActivity; skip opens that screen without saving.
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
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.PrefSalary;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileSalaryPrefActivity extends BaseActivity {

    Spinner lakhsSpinner, thousandSpinner, croreSpinner;
    CustomButton continueButton;
    CustomTextView firstCharTitle;
    String firstCharName;
    RelativeLayout progressLayout;
    PrefSalary prefSalary;

    /**
     * Parses the three selected items as integers, so each spinner must have a numeric item
     * selected. It checks crore, then lakh, then thousand, and drops only the first zero it finds.
     * For crore 0, lakh 5, thousand 20 the text is "5 lakh 20 thousand"; 2, 0, 15 gives "2 crore
     * 15 thousand"; 2, 3, 0 gives "2 crore 3 lakh"; 1, 2, 3 names all three parts. With crore 0,
     * lakh 0, thousand 7 the crore check wins, giving "0 lakh 7 thousand".
     */
    private String getTotalAmount() {
        String total = "";
        int crore = Integer.parseInt(croreSpinner.getSelectedItem().toString());
        int lakh = Integer.parseInt(lakhsSpinner.getSelectedItem().toString());
        int thousand = Integer.parseInt(thousandSpinner.getSelectedItem().toString());
        if (crore == 0) {
            total = lakh + " lakh " + thousand + " thousand";
        } else if (lakh == 0) {
            total = crore + " crore " + thousand + " thousand";
        } else if (thousand == 0) {
            total = crore + " crore " + lakh + " lakh";
        } else {
            total = crore + " crore " + lakh + " lakh " + thousand + " thousand";
        }
        return total;
    }

    /**
     * Fills the lakh spinner with 0 through 99 (100 entries) and the crore spinner with 0 through
     * 10 (11 entries), so 0 is the initial selection of each. The thousand spinner's entries are
     * not set here.
     */
    private void initSpinner() {
        ArrayList<String> lakhs = new ArrayList<>();
        for (int i = 0; i <= 99; i++) {
            lakhs.add(Integer.toString(i));
        }
        setSpinner(lakhsSpinner, lakhs);

        ArrayList<String> crore = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            crore.add(Integer.toString(i));
        }
        setSpinner(croreSpinner, crore);
    }


    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        croreSpinner = findViewById(R.id.salaryCroreSpinner);
        lakhsSpinner = findViewById(R.id.salaryLakhsSpinner);
        thousandSpinner = findViewById(R.id.salaryThousandSpinner);
        firstCharTitle = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        progressLayout = findViewById(R.id.progress);
        continueButton.setOnClickListener(this);
    }

    /**
     * Sends the joined text from getTotalAmount rather than the three numbers, so the server
     * receives a value such as "2 crore 3 lakh".
     */
    private void sendDataToServer() {
        String salary = getTotalAmount();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field", "preferred_salary");
            jsonObject.put("pref_salary", salary);
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // Posts through the same saveUserDetailsLocation call as the industry screen, with
            // update_field naming the field this body carries.
            ApiClient.getInstance(this).saveUserDetailsLocation(body).enqueue(new Callback<JsonObject>() {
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
                                // Any "status" other than "failed" (case ignored) counts as saved.
                                // The button label then chooses the exit: "Save" closes the
                                // screen, and anything else opens UserProfileUGActivity.
                                if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    if (!continueButton.getText().toString().equalsIgnoreCase("Save")) {
                                        startUGScreen();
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
     * Binds the list using the platform's simple spinner layouts, one for the closed view and one
     * for the drop-down rows.
     */
    private void setSpinner(Spinner spinner, ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Needs prefSalary to be non-null. Hands the stored salary text and the spinners, in crore,
     * lakh, thousand order, to Utils.setSalarySpinners, then relabels the button, which changes
     * the exit taken after a successful save.
     */
    private void setValues() {
        Utils.setSalarySpinners(prefSalary.getPreferred_salary(), croreSpinner, lakhsSpinner, thousandSpinner);
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /**
     * finish() keeps this screen off the back stack once the next one opens.
     */
    private void startUGScreen() {
        startActivity(new Intent(this, UserProfileUGActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_continue:
                sendDataToServer();
                break;
            case R.id.skip:
                startUGScreen();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_salary_pref);
        initView();
        // initSpinner must run after initView because it fills the spinner fields that initView
        // looks up.
        initSpinner();
    }

    /**
     * Applied on the first resume while the intent carries extras, so coming back keeps an unsaved
     * choice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefSalary == null && getIntent().getExtras() != null) {
            // A missing USER_PREF_SALARY extra yields null, so setValues is skipped, the spinners
            // keep their defaults, and the check runs again on the next resume.
            prefSalary = (PrefSalary) getIntent().getSerializableExtra(Constants.USER_PREF_SALARY);
            if (prefSalary != null) {
                setValues();
            }
        }
    }
}

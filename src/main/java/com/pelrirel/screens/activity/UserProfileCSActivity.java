/*
 * Lets the user pick a salary in crore, lakh and thousand units on spinners, turns the picks into
 * a text amount, and posts it as a "current_salary" profile update through ApiClient. onCreate
 * binds the views and fills the spinners. onResume presets the spinners from a CurrentSalary
 * passed in the intent and switches the screen into edit mode. After a successful save, the
 * button's label decides whether the activity just closes or moves on to
 * UserProfileCurrentEmpActivity, which the skip view also opens directly. The progress layout is
 * shown while a request runs and hidden in both callbacks.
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
import com.pelrirel.network.models.CurrentSalary;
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

public class UserProfileCSActivity extends BaseActivity {
    Spinner croreSpinner;
    Spinner lakhsSpinner;
    CustomButton continueButton;
    Spinner thousandSpinner;
    CustomTextView firstCharTitle;
    String firstCharName;
    RelativeLayout progressLayout;
    CurrentSalary currentSalary;
    /**
     * Parses each spinner's selected string back to an int and drops at most one zero part, tested
     * in the order crore, lakh, thousand. For example, 2, 0, 50 gives "2 crore 50 thousand", while
     * 0, 5, 0 takes the first branch and gives "5 lakh 0 thousand" because crore is checked first.
     */
    private String getTotalAmount() {
        int crore = Integer.parseInt(croreSpinner.getSelectedItem().toString());
        int lakh = Integer.parseInt(lakhsSpinner.getSelectedItem().toString());
        int thousand = Integer.parseInt(thousandSpinner.getSelectedItem().toString());
        String total = "";
        if (crore == 0) {
            total = lakh + " lakh " + thousand + " thousand";
        } else if (lakh == 0) {
            total = crore + " crore " + thousand + " thousand";
        } else if (thousand == 0 ) {
            total = crore + " crore " + lakh + " lakh";
        } else {
            total = crore + " crore " + lakh + " lakh " + thousand + " thousand";
        }
        return total;
    }

    /**
     * Lakh choices run 0 to 99 and crore choices 0 to 10, each stored as a decimal string so
     * getTotalAmount can read it with Integer.parseInt.
     */
    private void initSpinner() {
        ArrayList<String> lakhList = new ArrayList<>();
        for (int i = 0; i <= 99; i++) lakhList.add(Integer.toString(i));
        setSpinner(lakhsSpinner, lakhList);
        ArrayList<String> croreList = new ArrayList<>();
        for (int i = 0; i <= 10; i++) croreList.add(Integer.toString(i));
        setSpinner(croreSpinner, croreList);
    }

    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        croreSpinner = findViewById(R.id.salaryCroreSpinner);
        lakhsSpinner = findViewById(R.id.salaryLakhsSpinner);
        thousandSpinner = findViewById(R.id.salaryThousandSpinner);
        firstCharTitle = findViewById(R.id.first_char_title);
        // Shows no text when the preference has never been set.
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        progressLayout = findViewById(R.id.progress);
        continueButton.setOnClickListener(this);
    }

    /**
     * The JSON body names the profile field to change in update_field and carries the formatted
     * amount under that same key.
     */
    private void sendDataToServer() {
        String totalSalary = getTotalAmount();
        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject();
            dataObject.put("update_field", "current_salary");
            dataObject.put("current_salary", totalSalary);
        } catch (Exception e) { }
        RequestBody bodyObject = RequestBody.create(
                MediaType.parse("application/json"), dataObject.toString());
        // Returns before the progress layout is made visible, so a missing client never leaves it
        // showing.
        if(ApiClient.getInstance(this) == null) return;
        progressLayout.setVisibility(View.VISIBLE);
        ApiClient.getInstance(this).saveUserDetailsLocation(bodyObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try{
                    progressLayout.setVisibility(View.GONE);
                    // Errors are checked in this order: the message from a non-2xx error body,
                    // then the generic service_error for a missing body or other failure, then a
                    // "failed" status inside a 2xx body. Only what remains counts as success.
                    if(!response.isSuccessful() && response.errorBody() != null){
                        JSONObject error = new JSONObject(response.errorBody().string());
                        showAlertDialog(error.getString("message"), true, null);
                    } else if(response.body() == null || !response.isSuccessful()){
                        showAlertDialog(getString(R.string.service_error), true, null);
                    } else if (response.body().get("status").getAsString().equalsIgnoreCase("failed")){
                        showAlertDialog(response.body().get("message").getAsString(),true, null);
                    } else {
                        // A label of "Save", compared ignoring case, means edit mode, and the
                        // screen just closes. Any other label means first-time setup, so the flow
                        // continues to the next profile screen.
                        if(!continueButton.getText().toString().equalsIgnoreCase("Save")) startCurrentEmpScreen();
                        else finish();
                    }
                }catch (Exception e){
                    // Unreadable error bodies or missing JSON keys end up here and are shown as a
                    // long toast rather than escaping the callback.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the platform's default item and dropdown layouts for every spinner.
     */
    private void setSpinner(Spinner spinner, ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Presets the spinners from the stored salary text and enters edit mode by relabelling the
     * button and hiding skip. The new label is what onResponse later checks.
     */
    private void setValues() {
        Utils.setSalarySpinners(currentSalary.getCurrent_salary(), croreSpinner, lakhsSpinner, thousandSpinner);
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    private void startCurrentEmpScreen() {
        Intent intent = new Intent(UserProfileCSActivity.this, UserProfileCurrentEmpActivity.class);
        startActivity(intent);
        // Finishing right after the start removes this screen from the back stack, so pressing
        // back from the next screen does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the continue button and the skip view were registered in initView with this
        // activity as the listener. Any other id is ignored.
        switch (id) {
            case R.id.button_continue:
                sendDataToServer();
                break;
            case R.id.skip:
                startCurrentEmpScreen();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_cs);
        initView();
        initSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, so coming back keeps an unsaved choice.
        if(currentSalary == null && getIntent().getExtras() != null) {
            // The extra must hold a CurrentSalary, since it is cast directly.
            currentSalary = (CurrentSalary) getIntent().getSerializableExtra(Constants.USER_CURRENT_SALARY);
            if(currentSalary != null) setValues();
        }
    }
}

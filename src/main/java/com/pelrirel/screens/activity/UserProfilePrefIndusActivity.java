/*
 * Lets the user pick three preferred industries and a government division, then posts them to the
 * server as the preferred_industry profile field. onCreate finds the views and requests the
 * industry list. The list callback builds one shared list with a "Choose" placeholder first and
 * binds it to all three industry spinners. When the intent carries a stored PrefIndustry,
 * setValues puts the stored choices into the spinners, relabels the continue button and hides
 * skip. That label later decides whether a successful save closes the screen or opens the salary
 * preference screen, while skip opens the salary screen without saving.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.IndustrialListAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.IndustryModel;
import com.pelrirel.network.models.PrefIndustry;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfilePrefIndusActivity extends BaseActivity {

    CustomButton continueButton;
    /**
     * Entries shared by the three industry spinners. A new list replaces this one on each list
     * response, and it stays null until the first response arrives.
     */
    ArrayList<IndustryModel> industryList;
    IndustrialListAdapter industryAdapter;
    Spinner industry1Spinner, industry2Spinner, industry3Spinner, govDivSpinner;
    CustomTextView firstCharTitle;
    String firstCharName;
    /**
     * Stored selections read from the intent in onResume; the list callback calls setValues only
     * while this is non-null.
     */
    PrefIndustry prefIndustry;
    RelativeLayout progressLayout;

    /**
     * Turns each element of the JSON array into an IndustryModel built from its "id", "value" and
     * "type" strings and appends it to industryList, which the caller must already have created. A
     * missing key throws, and the caller's catch reports it as a toast. Only a successful response
     * with a body is read; otherwise nothing is added and no adapter is bound.
     */
    private void addResponseToList(Response<JsonArray> response, String name) {
        if (response.body() != null && response.isSuccessful()) {
            IndustryModel indus = new IndustryModel();
            for (int i = 0; i < response.body().size(); i++) {
                IndustryModel industry = new IndustryModel();
                industry.setValue(name);
                indus.setValue("Choose");
                indus.setId("-1");
                industry.setId(response.body().get(i).getAsJsonObject().get("id").getAsString());
                industry.setValue(response.body().get(i).getAsJsonObject().get("value").getAsString());
                industry.setType(response.body().get(i).getAsJsonObject().get("type").getAsString());
                industryList.add(industry);
            }
            // The placeholder is inserted after the loop at index 0, so it becomes the first entry
            // and the spinners' initial selection; a three-item array gives a list of four
            // entries.
            industryList.add(0, indus);
            // Binding waits until the list is complete, so the adapter is built from the full set
            // of entries.
            setIndustries();
        }

    }


    /**
     * Fetches the industry list asynchronously. The progress overlay is shown before the call and
     * hidden in both callbacks, and nothing happens when ApiClient returns no instance.
     */
    private void getIndustryList() {
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getIndustryList().enqueue(new Callback<JsonArray>() {
                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // Any success, or a failure without an error body, takes this branch;
                        // addResponseToList then reads the body only when the call succeeded, so a
                        // failure without an error body binds nothing.
                        if (response.isSuccessful() || response.errorBody() == null) {
                            industryList = new ArrayList<>();
                            addResponseToList(response, "indus1");
                            // The fresh list has just been bound, so the stored selections can be
                            // matched against real entries here; with no stored data the spinners
                            // keep the placeholder.
                            if (prefIndustry != null) setValues(industryList);
                        } else {
                            // The error body must be a JSON object with a "message" string;
                            // anything else throws into the catch below and is shown as a toast.
                            JSONObject object = new JSONObject(response.errorBody().string());
                            showAlertDialog(object.getString("message"), true, null);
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
     * Only the continue button is registered here; skip is registered in initView.
     */
    private void initClickListner() {
        continueButton.setOnClickListener(this);
    }

    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        industry1Spinner = findViewById(R.id.industry1Spinner);
        industry2Spinner = findViewById(R.id.industry2Spinner);
        industry3Spinner = findViewById(R.id.industry3Spinner);
        firstCharTitle = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        govDivSpinner = findViewById(R.id.govDivSpinner);
        progressLayout = findViewById(R.id.progress);
    }


    /**
     * Builds the body from the current selections. The industry spinners hold IndustryModel items,
     * so their value strings are sent, while the division spinner's item is sent through toString.
     * After a non-empty list loads, a spinner left on the first entry sends "Choose" for its slot.
     */
    private void sendDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field", "preferred_industry");
            jsonObject.put("pref_industry_1", ((IndustryModel) industry1Spinner.getSelectedItem()).getValue());
            jsonObject.put("pref_industry_2", ((IndustryModel) industry2Spinner.getSelectedItem()).getValue());
            jsonObject.put("pref_industry_3", ((IndustryModel) industry3Spinner.getSelectedItem()).getValue());
            jsonObject.put("govt_division", govDivSpinner.getSelectedItem().toString());
        } catch (Exception e) {
            // A spinner with no list, as after a failed load, has no item: nothing is sent.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // jsonObject is non-null here because every failure while building it returns from the
        // catch.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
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
                        // Only a failure that has an error body is read for a server message; a
                        // failure without one falls through to the service_error alert below.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                        } else {
                            if (response.body() != null && response.isSuccessful()) {
                                // A "status" of "failed" (case ignored) shows the server's
                                // message, and any other status counts as saved. A body without
                                // "status" throws into the catch.
                                if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    // The button label picks the exit: "Save" (case ignored)
                                    // closes this screen, and any other label opens the salary
                                    // screen. setValues changes the label when stored data was
                                    // passed in.
                                    if (!continueButton.getText().toString().equalsIgnoreCase("Save")) {
                                        startSalaryPreScreen();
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
     * Selects the entry equal to val. The adapter must be an ArrayAdapter or the cast throws, and
     * getPosition returns -1 when no entry equals val.
     */
    private void setEditSpinnerdata(String val, Spinner spinner) {
        ArrayAdapter myAdap = (ArrayAdapter) spinner.getAdapter(); //cast to an ArrayAdapter
        int spinnerPosition = myAdap.getPosition(val);
        Log.e("msgg", "" + spinnerPosition);
        spinner.setSelection(spinnerPosition);

    }

    /**
     * One adapter serves all three industry spinners, so they list the same entries in the same
     * order; govDivSpinner gets no adapter here.
     */
    private void setIndustries() {
        industryAdapter = new IndustrialListAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, industryList);
        industry1Spinner.setAdapter(industryAdapter);
        industry2Spinner.setAdapter(industryAdapter);
        industry3Spinner.setAdapter(industryAdapter);
    }

    /**
     * Reads the four stored values from prefIndustry, which must be non-null, and hands each one
     * to Utils.setEditSpinner together with its spinner. It then relabels the continue button and
     * hides skip, which changes the exit taken after a successful save.
     */
    private void setValues(ArrayList<IndustryModel> industries) {
        String indus1 = prefIndustry.getPreferred_industry_1();
        String indus2 = prefIndustry.getPreferred_industry_2();
        String indus3 = prefIndustry.getPreferred_industry_3();
        String govtDivVal = prefIndustry.getPreferred_govt_section();
        Utils.setEditSpinner(indus1, industry1Spinner);
        Utils.setEditSpinner(indus2, industry2Spinner);
        Utils.setEditSpinner(indus3, industry3Spinner);
        Utils.setEditSpinner(govtDivVal, govDivSpinner);
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }


    /**
     * finish() removes this screen from the back stack, so pressing back on the salary screen does
     * not return here.
     */
    private void startSalaryPreScreen() {
        startActivity(new Intent(this, UserProfileSalaryPrefActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Continue saves first and moves on only after the server accepts; skip moves on at once
        // without saving.
        switch (v.getId()) {
            case R.id.button_continue:
                sendDataToServer();
                break;
            case R.id.skip:
                startSalaryPreScreen();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_prefer_indus);
        initView();
        initClickListner();
        // prefIndustry is assigned only in onResume, which runs after onCreate, so this check
        // passes and the list is requested on every creation.
        if (prefIndustry == null) {
            getIndustryList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored selections are applied on the first resume only, so coming back keeps unsaved
        // choices. The list request started in onCreate completes asynchronously and calls
        // setValues again once the entries arrive.
        if (prefIndustry == null && getIntent().getExtras() != null) {
            prefIndustry = (PrefIndustry) getIntent().getSerializableExtra(Constants.USER_INDUS_ADDRESS);
            if (prefIndustry != null) {
                setValues(industryList);
            }
        }

    }
}

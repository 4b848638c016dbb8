/*
 * Collects a user's undergraduate education (category, specialisation, course type, college,
 * location, completion year, pursuing flag) and posts it to the server, either as a new entry or
 * as an update to a record passed in the intent. onResume loads the category list through
 * ApiUtils, and choosing a category loads its specialisations. Both responses pass through
 * addResponseToList, which fills the shared categoryList field and binds it to the matching
 * spinner. The continue button validates the form and picks sendDataToServer or
 * updateDataToServer, while skip moves straight to the current-salary screen. An UnderGraduate
 * record from the intent prefills the form, and its id decides whether a successful save finishes
 * this screen or moves on.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.CityCountryAdapter;
import com.pelrirel.adapters.UGCategoryAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.DelayAutoCompleteTextView;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.UnderGraduate;
import com.pelrirel.utils.ApiUtils;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.Utils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the selection listener for all three spinners; button clicks arrive through onClick,
 * which initView registers with setOnClickListener(this).
 */
public class UserProfileUGActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    CustomButton continueButton;
    DelayAutoCompleteTextView locationAutoComplete;
    RelativeLayout progressLayout;
    Spinner categorySpinner, specialisationSpinner, courseTypeSpinner;
    CustomTextView firstCharTitle;
    CustomEditText collegeNameInput, completionYearInput;
    CheckBox pursuingCheckBox;
    /**
     * Working list shared by the category and specialisation loads: each load reassigns it to a
     * new list before its request, and addResponseToList fills whichever list is current when the
     * response arrives.
     */
    ArrayList<UgCategoryModel> categoryList;
    /**
     * Reused for both spinners; each set method replaces it with a new adapter over the current
     * categoryList.
     */
    UGCategoryAdapter categoryAdapter;
    String firstCharName;
    /**
     * Record from the intent, or null for a fresh entry. Id "-1" makes a successful save finish
     * this screen; any other id, with the "Save" label, makes a save an update.
     */
    UnderGraduate underGraduateRecord;

    /**
     * Turns a JSON array response into spinner items and binds them. Nothing happens unless the
     * response succeeded with a body, so a failed load leaves the spinner as it was.
     */
    private void addResponseToList(Response<JsonArray> response, String listName) {
        if (response.body() != null && response.isSuccessful()) {
            UgCategoryModel selectPojo = new UgCategoryModel();
            // Each array element must carry "id", "value" and "category" strings. Example: three
            // elements give four items, the "Choose" placeholder (id "-1") at index 0 followed by
            // the three in response order.
            if (response.body().size() != 0) {
                for (int i = 0; i < response.body().size(); i++) {
                    UgCategoryModel categoryPojo = new UgCategoryModel();
                    selectPojo.setValue("Choose");
                    selectPojo.setId("-1");
                    categoryPojo.setId(response.body().get(i).getAsJsonObject().get("id").getAsString());
                    categoryPojo.setValue(response.body().get(i).getAsJsonObject().get("value").getAsString());

                    categoryPojo.setCategory(response.body().get(i).getAsJsonObject().get("category").getAsString());

                    categoryList.add(categoryPojo);
                }
                categoryList.add(0, selectPojo);
                // A list name matching neither "category" nor "specialisation" leaves the filled
                // list unbound.
                if (listName.equalsIgnoreCase("category")) {
                    setCategoryList();
                } else if (listName.equalsIgnoreCase("specialisation")) {
                    setSpecialization();
                }
            } else {
                // An empty array, whatever listName says, binds a single "No Specialisation" item
                // with id "-2" to the specialisation spinner; with no placeholder, it passes the
                // "choose" check in validateAndSendToServer.
                UgCategoryModel categoryPojo = new UgCategoryModel();
                categoryPojo.setValue("No Specialisation");
                categoryPojo.setId("-2");
                categoryList.add(categoryPojo);
                setSpecialization();
            }
        }
    }

    /**
     * Location suggestions come from CityCountryAdapter, shown in the platform's one-line dropdown
     * item layout.
     */
    private void handleAutoCompletes() {
        locationAutoComplete.setAdapter(new CityCountryAdapter(this, android.R.layout.simple_dropdown_item_1line));
    }

    /**
     * Course type selections also reach onItemSelected but match no case there, so they trigger
     * nothing.
     */
    private void initClickListner() {
        categorySpinner.setOnItemSelectedListener(this);
        specialisationSpinner.setOnItemSelectedListener(this);
        courseTypeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Binds views and wires the continue and skip buttons to onClick; must run before any other
     * method touches the view fields.
     */
    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        categorySpinner = findViewById(R.id.categorySpinner);
        specialisationSpinner = findViewById(R.id.categoryAboveSpinner);
        courseTypeSpinner = findViewById(R.id.courseTypeSpinner);
        locationAutoComplete = findViewById(R.id.clgLocSpinner);
        collegeNameInput = findViewById(R.id.clgName);
        pursuingCheckBox = findViewById(R.id.cpCheckbox);
        progressLayout = findViewById(R.id.progress);
        firstCharTitle = findViewById(R.id.first_char_title);
        // The stored first-character name fills the title, defaulting to empty when none is saved.
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        completionYearInput = findViewById(R.id.completionYear);
        continueButton.setOnClickListener(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Posts the form as a new education entry. Called after validateAndSendToServer has ensured
     * both category spinners hold a selected item for the casts below.
     */
    private void sendDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("qualification", "UG");
            jsonObject.put("category", ((UgCategoryModel) categorySpinner.getSelectedItem()).getValue());
            jsonObject.put("specialisation", ((UgCategoryModel) specialisationSpinner.getSelectedItem()).getValue());
            jsonObject.put("courseType", courseTypeSpinner.getSelectedItem().toString());
            jsonObject.put("location", locationAutoComplete.getText().toString());
            jsonObject.put("institute", collegeNameInput.getText().toString());
            // This payload always sends "ob" as false; the update payload leaves it out.
            jsonObject.put("ob", false);
            jsonObject.put("year", completionYearInput.getText().toString());
            // currentlyPursuing is sent only as true; an unchecked box omits the key instead of
            // sending false.
            if (pursuingCheckBox.isChecked()) {
                jsonObject.put("currentlyPursuing", pursuingCheckBox.isChecked());
            }
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // With no API client the request is skipped without any message and the progress overlay
        // never shows.
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            Call<JsonObject> call = ApiClient.getInstance(this).saveUserEducation(body);
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        JSONObject jObjError;
                        // An HTTP error is expected to carry a JSON body with a "message"; if
                        // parsing fails, the catch below shows the exception text as a toast
                        // instead.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                        } else if (response.body() != null && response.isSuccessful()) {
                            // A 2xx reply can still report failure through a "status" of "failed"
                            // in any case, and then its "message" is shown. Otherwise a fresh
                            // entry moves on to the salary screen, a record with id "-1" just
                            // closes this screen, and any other record moves on too.
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed"))
                                if(underGraduateRecord==null)
                                startUserCurrentSalaryScreen();
                                else {
                                    if(underGraduateRecord.getId().equalsIgnoreCase("-1"))
                                        finish();
                                    else
                                        startUserCurrentSalaryScreen();
                                }
                            else
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                        } else {
                            // A 2xx reply with no body lands here with the generic service error.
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

    private void setCategoryList() {
        categoryAdapter = new UGCategoryAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, categoryList);
        categorySpinner.setAdapter(categoryAdapter);
        // An edited record's category is selected once its list has loaded.
        if (underGraduateRecord != null) Utils.setEditSpinner(underGraduateRecord.getCategory(), categorySpinner);
    }

    /**
     * Binds whichever list categoryList holds, so it must run only after the specialisation load
     * has filled it; an edited record's specialisation is reselected here once that list exists.
     */
    private void setSpecialization() {
        categoryAdapter = new UGCategoryAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, categoryList);
        specialisationSpinner.setAdapter(categoryAdapter);
        if (underGraduateRecord != null) Utils.setEditSpinner(underGraduateRecord.getSpecialisation(), specialisationSpinner);
    }

    /**
     * Prefills the form from underGraduateRecord, which must be non-null. The two category
     * selections are applied again in setCategoryList and setSpecialization, since their list
     * requests may still be pending here.
     */
    private void setValues() {
        String category=underGraduateRecord.getCategory();
        String  specialisation=underGraduateRecord.getSpecialisation();
        String courseType=underGraduateRecord.getCourse_type();
        Utils.setEditSpinner(category,categorySpinner);
        Utils.setEditSpinner(specialisation,specialisationSpinner);
        Utils.setEditSpinner(courseType,courseTypeSpinner);
        locationAutoComplete.setText(underGraduateRecord.getLocation());
        collegeNameInput.setText(underGraduateRecord.getCollege());
        completionYearInput.setText(underGraduateRecord.getYear_of_passing());
        // validateAndSendToServer compares this label against "Save" to choose the update path.
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /**
     * Opens the current-salary profile screen and finishes this one, so back navigation does not
     * return to this form.
     */
    private void startUserCurrentSalaryScreen() {
            Intent navigationIntent = new Intent(this, UserProfileCSActivity.class);
            startActivity(navigationIntent);
            finish();

    }

    /**
     * Same payload as sendDataToServer plus "eduId" from the record and without "ob"; requires a
     * non-null underGraduateRecord, which the caller's condition ensures.
     */
    private void updateDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("eduId",underGraduateRecord.getId());
            jsonObject.put("qualification", "UG");
            jsonObject.put("category", ((UgCategoryModel) categorySpinner.getSelectedItem()).getValue());
            jsonObject.put("specialisation", ((UgCategoryModel) specialisationSpinner.getSelectedItem()).getValue());
            jsonObject.put("courseType", courseTypeSpinner.getSelectedItem().toString());
            jsonObject.put("location", locationAutoComplete.getText().toString());
            jsonObject.put("institute", collegeNameInput.getText().toString());
            jsonObject.put("year", completionYearInput.getText().toString());
            if (pursuingCheckBox.isChecked()) {
                jsonObject.put("currentlyPursuing", pursuingCheckBox.isChecked());
            }
        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            Call<JsonObject> call = ApiClient.getInstance(this).updateUserEducation(body);
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        JSONObject jObjError;
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                        } else if (response.body() != null && response.isSuccessful()) {
                            // Any non-failed status closes this screen, whatever the record's id.
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed"))
                              finish();
                            else
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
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
     * Runs the three text checks in order and stops at the first blank field, so one problem is
     * reported per tap. The course type spinner is not checked.
     */
    private void validateAndSendToServer() {
        if (!ValidationUtils.blankValidation(collegeNameInput)) return;
        if (!ValidationUtils.blankValidation(locationAutoComplete)) return;
        if (!ValidationUtils.blankValidation(completionYearInput)) return;

        // The placeholder is detected by comparing the item's string form with "choose", ignoring
        // case. A list not loaded yet has no item and counts the same.
        if (categorySpinner.getSelectedItem() == null || specialisationSpinner.getSelectedItem() == null
                || categorySpinner.getSelectedItem().toString().equalsIgnoreCase("choose") ||  specialisationSpinner.getSelectedItem().toString().equalsIgnoreCase("choose")) {
            Toast.makeText(UserProfileUGActivity.this, "Please select all field", Toast.LENGTH_SHORT).show();
        } else {
            // Example: a record with id "42" and a button reading "Save" goes to
            // updateDataToServer; id "-1" or a label other than "Save" posts a new entry through
            // sendDataToServer.
            if(continueButton.getText().toString().equalsIgnoreCase("Save") && !underGraduateRecord.getId().equalsIgnoreCase("-1"))
                updateDataToServer();
            else
                sendDataToServer();

        }

    }

    /**
     * Handles the two buttons wired in initView: continue validates and saves, skip leaves without
     * saving anything.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_continue:
                validateAndSendToServer();
                break;
            case R.id.skip:
                startUserCurrentSalaryScreen();
                break;
        }
    }

    /**
     * Only wires views and listeners; data loading is left to onResume, which needs initView's
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_ug);
        initView();
        initClickListner();
        handleAutoCompletes();
    }

    /**
     * A category choice, the "Choose" placeholder included, triggers a specialisation request for
     * that item; a specialisation choice only records its id.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            switch (adapterView.getId()) {
                case R.id.categorySpinner:
                    // The item's id is kept as the spinner's tag alongside the selection.
                    UgCategoryModel category = (UgCategoryModel) ((AppCompatSpinner) adapterView).getAdapter().getItem(position);
                    categorySpinner.setTag(category.getId());
                    // A fresh list keeps specialisations from being appended to items loaded for
                    // the previous category.
                    categoryList = new ArrayList<>();
                    ApiUtils.getSpecializationList(this, progressLayout, category, new ApiUtils.CategoryCallback() {
                        @Override
                        public void onResponse(Response<JsonArray> response) {
                            addResponseToList(response, "specialisation");
                        }
                    });
                    break;
                // categoryAboveSpinner is the specialisation spinner's view id, as bound in
                // initView.
                case R.id.categoryAboveSpinner:
                    UgCategoryModel specialisation = (UgCategoryModel) ((AppCompatSpinner) adapterView).getAdapter().getItem(position);
                    specialisationSpinner.setTag(specialisation.getId());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * A failed category load leaves the adapter unset, so the next resume retries the request and
     * reads the intent record again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs until the categories have loaded, so coming back keeps the user's choices and
        // typed input. The list is reset first to avoid duplicates.
        if (categorySpinner.getAdapter() != null) return;
        categoryList = new ArrayList<>();
        ApiUtils.getCategoryList(this, progressLayout, new ApiUtils.CategoryCallback() {
            @Override
            public void onResponse(Response<JsonArray> response) {
                addResponseToList(response, "category");
            }
        });

        if (getIntent().getExtras() != null) {
            // The record is read from the intent and prefills the form. Id "-1" switches the
            // screen to save mode without a skip option.
            underGraduateRecord = (UnderGraduate) getIntent().getSerializableExtra(Constants.UNDER_GRADUATE);
            if(underGraduateRecord!=null)
            {
                if(underGraduateRecord.getId().equalsIgnoreCase("-1")) {
                    continueButton.setText(getString(R.string.edit_profile_save));
                    findViewById(R.id.skip).setVisibility(View.GONE);
                }
                // setValues runs for every record, so records with other ids also get the save
                // label, which makes validateAndSendToServer choose an update for them.
                setValues();
            }
        }
    }

}

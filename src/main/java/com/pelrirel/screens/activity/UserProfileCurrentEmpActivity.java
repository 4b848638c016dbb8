/*
 * Collects the user's current job (company, location, start and end dates, industry, functional
 * area, designation and work status) and posts it to the server as JSON. The spinners fill in a
 * cascade: onCreate loads industries, picking an industry fetches its functional areas, and
 * picking a functional area fetches its designations. Each response rebuilds the shared
 * industryList with a Choose placeholder at index 0. onResume reads an optional WorkExperience
 * extra, which decides whether continue creates a record, updates one by its id, or creates one
 * and then posts step 2 and opens ThreeStepsActivity. Each request shows progressLayout until its
 * callback hides it.
 */
package com.pelrirel.screens.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.CityAdapter;
import com.pelrirel.adapters.IndustrialListAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.DelayAutoCompleteTextView;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.IndustryModel;
import com.pelrirel.network.models.WorkExperience;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the selection listener for the industry, functional-area and designation spinners.
 * onClick overrides BaseActivity's, so views registered with setOnClickListener(this) land there.
 */
public class UserProfileCurrentEmpActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    CustomEditText startYearInput;
    CustomEditText endYearInput;
    CustomEditText companyNameInput;
    CustomButton continueButton;
    CustomTextView firstCharTitle;
    Spinner industrySpinner;
    Spinner functionalAreaSpinner;
    Spinner designationSpinner;
    Spinner workStatusSpinner;
    /**
     * Suggests places from CityAdapter, which handleAutoCompletes sets; its text is sent as the
     * location field.
     */
    DelayAutoCompleteTextView companyLocation;
    /**
     * Scratch list for whichever fetch answered last. Each fetch replaces it with a new list, then
     * addResponseToList fills it and hands it to one spinner.
     */
    ArrayList<IndustryModel> industryList;
    /**
     * Holds only the most recently created adapter; each spinner keeps its own through setAdapter.
     */
    IndustrialListAdapter industrialAdapter;
    /**
     * Stays null until onResume finds the extra. Null means save and then post the step. An id of
     * -1 means save a new record and finish. Any other id pre-fills the form so that saving
     * updates that record.
     */
    WorkExperience workExperience;
    RelativeLayout progressLayout;

    /**
     * First character of the user's name from shared preferences, with an empty default, shown as
     * the title letter.
     */
    String firstCharName;
    /**
     * day, month and year are refreshed from calendar on every click and passed to the picker as
     * its opening date.
     */
    int day;
    int month;
    int year;
    /**
     * Captured once when the activity object is built. Pickers therefore always open on that day,
     * not on a date picked earlier.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Tags put on the DatePicker so the shared datePickerListener knows which field to fill; the
     * two values must differ.
     */
    int fromTag = 0;
    int toTag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_current_emp);

        // initView must run first, because it finds the views that initClickListner registers on
        // and attaches the city adapter. getIndustryList then starts the spinner cascade.
        initView();
        initClickListner();
        getIndustryList();
    }

    private void handleAutoCompletes() {
        // Filters cities through CityAdapter, using the platform's one-line dropdown row for each
        // suggestion.
        CityAdapter cityAdapter = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        companyLocation.setAdapter(cityAdapter);
    }

    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        // Skip is wired here rather than in initClickListner; onClick routes it to
        // sendStepsToServer.
        findViewById(R.id.skip).setOnClickListener(this);
        workStatusSpinner = findViewById(R.id.workStatuSpinner);
        companyNameInput = findViewById(R.id.componyName);
        industrySpinner = findViewById(R.id.chooseIndusSpinner);
        functionalAreaSpinner = findViewById(R.id.functionalAreaSpinner);
        designationSpinner = findViewById(R.id.designationSpinner);
        companyLocation = findViewById(R.id.componyLocation);
        firstCharTitle = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitle.setText(firstCharName);
        endYearInput = findViewById(R.id.to);
        startYearInput = findViewById(R.id.from);
        progressLayout = findViewById(R.id.progress);
        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handleAutoCompletes();
    }

    /**
     * workStatusSpinner gets no selection listener; its value is read only when validating and
     * sending.
     */
    private void initClickListner() {
        endYearInput.setOnClickListener(this);
        startYearInput.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        industrySpinner.setOnItemSelectedListener(this);
        functionalAreaSpinner.setOnItemSelectedListener(this);
        // Designation is listened to as well, but onItemSelected has no case for it, so its picks
        // start no request.
        designationSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reset on every click, not only for the date fields, so each picker opens at calendar's
        // date.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        switch (v.getId()) {
            case R.id.button_continue:
                validateSubmitData();
                break;
            case R.id.skip:
                // Skip saves nothing from the form; it only posts step 2 and moves to the next
                // screen on success.
                sendStepsToServer();
                break;
            case R.id.from:
                openFromCalender();
                break;
            case R.id.to:
                openToCalender();
                break;
        }
    }

    private void openToCalender() {
        // Both pickers share one listener, and only the tag set here tells them apart, so it has
        // to be set before show.
        DatePickerDialog dpd = new DatePickerDialog(UserProfileCurrentEmpActivity.this, datePickerListener, year, month, day);
        dpd.getDatePicker().setTag(toTag);
        dpd.show();
    }

    private void openFromCalender() {
        DatePickerDialog dpd = new DatePickerDialog(UserProfileCurrentEmpActivity.this, datePickerListener, year, month, day);
        dpd.getDatePicker().setTag(fromTag);
        dpd.show();
    }

    // The picker's tag tells whether the start or the end date was chosen
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The tag is stored boxed and the cast unboxes it. DatePicker counts months from 0, so
            // one is added: selectedMonth 2, the third month, is written as 3, giving day/3/year.
            int tag = (int) view.getTag();
            if (tag == fromTag) {
                startYearInput.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
            } else if (tag == toTag) {
                endYearInput.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
            }
        }
    };

    private void validateSubmitData() {
        // Checks stop at the first failure and run in this order: the text fields, then the three
        // server-fed spinners, then work status.
        if (!ValidationUtils.blankValidation(companyNameInput)) {
            return;
        }
        if (!ValidationUtils.blankValidation(companyLocation)) {
            return;
        }
        if (!ValidationUtils.blankValidation(startYearInput)) {
            return;
        }

        if (!ValidationUtils.blankValidation(endYearInput)) {
            return;
        }

        // "Choose" is the placeholder that addResponseToList puts at index 0 of every list.
        // Leaving it selected, or a list not loaded, counts as no choice.
        IndustryModel model = (IndustryModel) industrySpinner.getSelectedItem();
        // The check compares the value text, not the id or position, so any item whose value reads
        // choose in any letter case is also refused.
        if (model == null || model.getValue().equalsIgnoreCase("Choose")) {
            Toast.makeText(this, "please choose industry", Toast.LENGTH_SHORT).show();
            return;
        }
        model = (IndustryModel) functionalAreaSpinner.getSelectedItem();
        if (model == null || model.getValue().equalsIgnoreCase("Choose")) {
            Toast.makeText(this, "please choose functional area", Toast.LENGTH_SHORT).show();
            return;
        }
        model = (IndustryModel) designationSpinner.getSelectedItem();
        if (model == null || model.getValue().equalsIgnoreCase("Choose")) {
            Toast.makeText(this, "please choose designation", Toast.LENGTH_SHORT).show();
            return;
        }

        // Work status holds no IndustryModel placeholder. Instead, the entry whose text is work
        // status, in any letter case, stands for no choice.
        if (workStatusSpinner.getSelectedItem().toString().equalsIgnoreCase("work status")) {
            Toast.makeText(this, "please choose work status", Toast.LENGTH_SHORT).show();
            return;
        }

        // Update runs only when the button text equals Save ignoring case and the record id is not
        // -1. onResume and setValues change the text only after workExperience is set. Every other
        // case, an id of -1 included, posts a new record.
        if (continueButton.getText().toString().equalsIgnoreCase("Save") && !workExperience.getId().equalsIgnoreCase("-1")) {
            updateDataToServer();
        } else {
            sendDataToServer();
        }
    }


    private void getIndustryList() {
        // If ApiClient gives no instance, nothing is sent and the progress overlay stays hidden;
        // the same holds for the other requests below.
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getIndustryList().enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // An error body is parsed as JSON with a message key, and a missing key
                        // throws into the catch and shows as a toast. A failed response with no
                        // error body falls through, and addResponseToList then ignores it because
                        // isSuccessful is false.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        // A fresh list is built for each response, so items from an earlier fetch
                        // do not carry over into this spinner.
                        industryList = new ArrayList<IndustryModel>();
                        addResponseToList(response, "industry");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    // A transport failure only hides the overlay and toasts the error; the
                    // industry spinner keeps whatever adapter it had.
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void addResponseToList(Response<JsonArray> response, String method) {
        // Does nothing for a null body or a failed call, leaving the target spinner's previous
        // adapter in place.
        if (response.body() != null && response.isSuccessful()) {
            IndustryModel selectText = new IndustryModel();
            // Each element must be an object with string id, value and type. A missing key makes
            // getAsString fail on null, and the caller's catch shows a toast. For example, three
            // industries returned become a four-item list once the placeholder is added.
            for (int i = 0; i < response.body().size(); i++) {
                IndustryModel model = new IndustryModel();
                selectText.setValue("Choose");
                selectText.setId("-1");
                model.setId(response.body().get(i).getAsJsonObject().get("id").getAsString());
                model.setValue(response.body().get(i).getAsJsonObject().get("value").getAsString());
                model.setType(response.body().get(i).getAsJsonObject().get("type").getAsString());
                industryList.add(model);
            }
            // Inserted after the loop so the server's items keep their order at positions 1 and
            // up. Validation recognises the placeholder by its Choose value.
            industryList.add(0, selectText);
            // The method tag picks the target spinner; any value other than function or
            // designation fills the industry spinner.
            if (method.equalsIgnoreCase("function")) {
                setFunctionalArea();
            } else if (method.equalsIgnoreCase("designation")) {
                setDesignation();
            } else {
                setIndustries();
            }
        }
    }

    private void sendStepsToServer() {
        // Posts update_field step with step 2 through saveUserDetails. A status other than failed
        // opens ThreeStepsActivity; failed shows the server's message in a dialog.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field", "step");
            jsonObject.put("step", 2);

        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);

            ApiClient.getInstance(this).saveUserDetails(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // A body without a status key throws on getAsString and ends in the
                            // toast below.
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                startThreeStepsScreen();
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

    private void sendDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Builds the same fields as updateDataToServer but without eId. Spinners contribute
            // the chosen IndustryModel values, not their ids, and ob and is_latest are sent as
            // false and true.
            jsonObject.put("work_status", workStatusSpinner.getSelectedItem().toString());
            jsonObject.put("company_name", companyNameInput.getText().toString());
            jsonObject.put("industry", ((IndustryModel) industrySpinner.getSelectedItem()).getValue());
            jsonObject.put("functional", ((IndustryModel) functionalAreaSpinner.getSelectedItem()).getValue());
            jsonObject.put("location", companyLocation.getText().toString());
            jsonObject.put("designation", ((IndustryModel) designationSpinner.getSelectedItem()).getValue());
            // Dates go as the text shown: day/month/year from the picker, or whatever setValues
            // copied in.
            jsonObject.put("start_year", startYearInput.getText().toString());
            jsonObject.put("end_year", endYearInput.getText().toString());
            jsonObject.put("ob", false);
            jsonObject.put("is_latest", true);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);

            ApiClient.getInstance(this).saveUserExperience(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                // With no extra, a save goes on to the step update and the next
                                // screen. An id of -1 returns to the caller by finishing. Any
                                // other id also goes on to the step update.
                                if (workExperience == null) {
                                    sendStepsToServer();
                                } else if (workExperience.getId().equalsIgnoreCase("-1")) {
                                    finish();
                                } else {
                                    sendStepsToServer();
                                }
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(), true,
                                        null);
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

    private void startThreeStepsScreen() {
        // finish removes this screen, so pressing back from ThreeStepsActivity does not return
        // here.
        Intent intent = new Intent(this, ThreeStepsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the industry's id as iId; a good response fills functionalAreaSpinner through the
     * function tag.
     */
    private void getFunctionalAreaList(IndustryModel industryModel) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("iId", industryModel.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getFunctionalAreaList(body).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        industryList = new ArrayList<IndustryModel>();
                        addResponseToList(response, "function");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Posts the id as fId. The model passed here comes from functionalAreaSpinner, so it is a
     * functional area, not an industry.
     */
    private void getDesignationList(IndustryModel industryModel) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("fId", industryModel.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getDesignationList(body).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        industryList = new ArrayList<IndustryModel>();
                        addResponseToList(response, "designation");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void setIndustries() {
        // Each setter wraps the current industryList in an adapter using the adapter_filter row
        // and gives it to one spinner.
        industrialAdapter = new IndustrialListAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, industryList);
        industrySpinner.setAdapter(industrialAdapter);
    }

    private void setFunctionalArea() {
        industrialAdapter = new IndustrialListAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, industryList);
        functionalAreaSpinner.setAdapter(industrialAdapter);
    }

    private void setDesignation() {
        industrialAdapter = new IndustrialListAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, industryList);
        designationSpinner.setAdapter(industrialAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            IndustryModel model = null;
            // Picks the action by the spinner's view id. The placeholder is not filtered, so
            // selecting Choose still fetches, with id -1.
            switch (parent.getId()) {
                case R.id.chooseIndusSpinner:
                    model = (IndustryModel) ((AppCompatSpinner) parent).getAdapter().getItem(position);
                    // The chosen id is also stored as the spinner's tag. The fetch then replaces
                    // the functional-area adapter, and a pick there feeds getDesignationList.
                    industrySpinner.setTag(model.getId());
                    getFunctionalAreaList(model);
                    break;
                case R.id.functionalAreaSpinner:
                    model = (IndustryModel) ((AppCompatSpinner) parent).getAdapter().getItem(position);
                    functionalAreaSpinner.setTag(model.getId());
                    getDesignationList(model);
                    break;
            }
        } catch (Exception e) {
            // A bad cast or null model is only logged, leaving the dependent spinner unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the extra on the first resume only, so coming back to this screen keeps any edits in
     * the fields setValues fills.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (workExperience == null && getIntent().getExtras() != null) {
            workExperience = (WorkExperience) getIntent().getSerializableExtra(Constants.WORK_EXPERIENCE);
            // An id of -1 sets the save text and hides skip but leaves the form empty, so saving
            // posts a new record and finishes.
            if (workExperience != null && workExperience.getId().equalsIgnoreCase("-1")) {
                continueButton.setText(getString(R.string.edit_profile_save));
                findViewById(R.id.skip).setVisibility(View.GONE);
            } else if (workExperience != null) {
                // Any other id pre-fills the form for editing that record.
                setValues();
            }
        }
    }

    private void setValues() {
        // Only the four text fields are restored. The spinners show fresh server lists, so
        // validation still needs a choice in each, and in work status.
        companyNameInput.setText(workExperience.getCompany_name());
        companyLocation.setText(workExperience.getLocation());
        endYearInput.setText(workExperience.getEnd_date());
        startYearInput.setText(workExperience.getStart_date());
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    private void updateDataToServer() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The body is the one sendDataToServer builds, plus eId, the id of the record being
            // edited; it is sent through updateUserExp.
            jsonObject.put("eId", workExperience.getId());
            jsonObject.put("work_status", workStatusSpinner.getSelectedItem().toString());
            jsonObject.put("company_name", companyNameInput.getText().toString());
            jsonObject.put("industry", ((IndustryModel) industrySpinner.getSelectedItem()).getValue());
            jsonObject.put("functional", ((IndustryModel) functionalAreaSpinner.getSelectedItem()).getValue());
            jsonObject.put("location", companyLocation.getText().toString());
            jsonObject.put("designation", ((IndustryModel) designationSpinner.getSelectedItem()).getValue());
            jsonObject.put("start_year", startYearInput.getText().toString());
            jsonObject.put("end_year", endYearInput.getText().toString());
            jsonObject.put("ob", false);
            jsonObject.put("is_latest", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);

            ApiClient.getInstance(this).updateUserExp(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true,
                                    null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // A successful update finishes without posting the step, unlike a
                            // first save.
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                finish();
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(), true,
                                        null);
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

}

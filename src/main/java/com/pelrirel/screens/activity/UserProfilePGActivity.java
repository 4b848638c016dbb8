/*
 * Creates or edits a post-graduate education entry from two server-filled spinners (category and
 * specialisation), a course-type spinner, a location autocomplete, institute and year fields and a
 * currently-pursuing checkbox. onCreate binds views and listeners; onResume loads the category
 * list once and reads an optional PostGraduate extra that sets the mode, where id "-1" only
 * relabels the button and any other id prefills the form. Choosing a category fetches its
 * specialisations, and both fetches pass through addResponseToList, which appends to the shared
 * categoryList and hands it to the spinner named by rootName. Continue validates, then sends
 * either an update or a create request; skip goes straight to the salary screen.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.CityAdapter;
import com.pelrirel.adapters.UGCategoryAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.DelayAutoCompleteTextView;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.PostGraduate;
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

public class UserProfilePGActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    Spinner categorySpinner, courseTypeSpinner, specialisationSpinner;
    UGCategoryAdapter categoryAdapter;
    /**
     * Shared buffer for whichever list is loading; once an adapter takes it, the field is replaced
     * with a fresh list before the next fetch.
     */
    ArrayList<UgCategoryModel> categoryList;
    DelayAutoCompleteTextView locationAutoComplete;
    RelativeLayout progressLayout;
    CustomEditText instituteEditText, yearEditText;
    CheckBox currentlyPursuingCheckBox;
    /**
     * Stays null when no intent extras are present; otherwise it decides between prefilling,
     * update and create.
     */
    PostGraduate postGraduate;
    CustomTextView firstCharTitleView;
    /**
     * Read from shared preferences with "" as default, so an unset value leaves the title blank.
     */
    String firstCharName;
    CustomButton continueButton;

    /**
     * Appends to categoryList, so callers assign a fresh list before each fetch. For a non-empty
     * reply of 3 items the list holds 4 entries, with the "Choose" placeholder (id "-1") at index
     * 0.
     */
    private void addResponseToList(Response<JsonArray> response, String rootName) {

        // An unsuccessful reply or null body leaves both the list and the spinners untouched.
        if (response.body() != null && response.isSuccessful()) {
            UgCategoryModel ugCategoryModel = new UgCategoryModel();
            if(response.body().size() != 0) {

                for (int i = 0; i < response.body().size(); i++) {
                    UgCategoryModel ugModel = new UgCategoryModel();
                    ugCategoryModel.setValue("Choose");
                    ugCategoryModel.setId("-1");
                    ugModel.setId(response.body().get(i).getAsJsonObject().get("id").getAsString());
                    ugModel.setValue(response.body().get(i).getAsJsonObject().get("value").getAsString());
                    ugModel.setCategory(response.body().get(i).getAsJsonObject().get("category").getAsString());
                    categoryList.add(ugModel);
                }
                // The placeholder is inserted after the loop so it sits ahead of every server
                // item.
                categoryList.add(0, ugCategoryModel);
                // A rootName other than these two fills the list without showing it.
                if(rootName.equalsIgnoreCase("category")) {

                    setCategoryList();
                } else  if(rootName.equalsIgnoreCase("specialisation")) {
                    setSpecialization();
                }

            } else {
                // An empty reply gives a single "No Specialisation" entry with id "-2" and no
                // placeholder, and it always lands in the specialisation spinner, even when the
                // category fetch came back empty.
                UgCategoryModel ugCategoryModel1 = new UgCategoryModel();
                ugCategoryModel1.setValue("No Specialisation");
                ugCategoryModel1.setId("-2");
                categoryList.add(ugCategoryModel1);
                setSpecialization();

            }
        }
    }

    private void handleAutoCompletes() {

        // The location field offers suggestions from CityAdapter using the platform one-line
        // dropdown row.
        CityAdapter cityAdapter = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        locationAutoComplete.setAdapter(cityAdapter);
    }

    private void initClickListner() {
        // The course-type spinner is registered too, but onItemSelected has no case for its id, so
        // its selections trigger nothing.
        categorySpinner.setOnItemSelectedListener(this);
        specialisationSpinner.setOnItemSelectedListener(this);
        courseTypeSpinner.setOnItemSelectedListener(this);
    }

    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        categorySpinner = findViewById(R.id.categorySpinner);
        specialisationSpinner = findViewById(R.id.categoryAboveSpinner);
        courseTypeSpinner = findViewById(R.id.courseTypeSpinner);
        locationAutoComplete = findViewById(R.id.clgLoc);
        instituteEditText = findViewById(R.id.univClgSpinner);
        currentlyPursuingCheckBox = findViewById(R.id.cpCheckbox);
        progressLayout = findViewById(R.id.progress);
        yearEditText = findViewById(R.id.completionYear);
        firstCharTitleView = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(this).getString(Constants.FIRST_CHAR_NAME, "");
        firstCharTitleView.setText(firstCharName);

        categoryList = new ArrayList<>();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        continueButton.setOnClickListener(this);
        handleAutoCompletes();
    }

    private void sendDataToServer() {
        JSONObject jsonobject = null;
        try {

            jsonobject = new JSONObject();
            jsonobject.put("qualification","PG");
            // The display values of the chosen items are sent, not the ids stored in the spinner
            // tags; the casts rely on both adapters holding UgCategoryModel items.
            jsonobject.put("category",  ((UgCategoryModel)categorySpinner.getSelectedItem()).getValue());
            jsonobject.put("specialisation",  ((UgCategoryModel)(specialisationSpinner.getSelectedItem())).getValue());
            jsonobject.put("courseType", courseTypeSpinner.getSelectedItem().toString());
            jsonobject.put("location", locationAutoComplete.getText().toString());
            jsonobject.put("institute" , instituteEditText.getText().toString());
            // "ob" is sent as false only on create; the update body omits it.
            jsonobject.put("ob",false);
            jsonobject.put("year" , yearEditText.getText().toString());
            // An unchecked box omits currentlyPursuing entirely rather than sending false.
            if(currentlyPursuingCheckBox.isChecked()) {
                jsonobject.put("currentlyPursuing", currentlyPursuingCheckBox.isChecked());
            }

        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonobject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserEducation(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            String status = response.body().get("status").getAsString();
                            if (!status.equalsIgnoreCase("failed")) {
                                // After a successful create, an id of "-1" closes this screen. No
                                // record, as in sign-up, or any other id moves on to the salary
                                // screen.
                                if(postGraduate == null || !postGraduate.getId().equalsIgnoreCase("-1")) {
                                    startUserCurrentSalaryScreen();
                                } else  {
                                    finish();
                                }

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

    private void setCategoryList() {
        // The adapter keeps a reference to the current categoryList. Reassigning the field, as
        // onItemSelected does, leaves this spinner's data untouched.
        categoryAdapter = new UGCategoryAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, categoryList);
        categorySpinner.setAdapter(categoryAdapter);
        // An edited record's category is selected once its list has loaded.
        if (postGraduate != null) Utils.setEditSpinner(postGraduate.getCategory(), categorySpinner);
    }

    private void setSpecialization() {
        // Reassigns the shared categoryAdapter field, while the category spinner keeps the adapter
        // it was given.
        categoryAdapter = new UGCategoryAdapter(this, R.layout.adapter_filter, R.id.vt_adf_items, categoryList);
        specialisationSpinner.setAdapter(categoryAdapter);
        if (postGraduate != null) Utils.setEditSpinner(postGraduate.getSpecialisation(), specialisationSpinner);
    }

    /**
     * Called only for a record whose id is not "-1"; the two server spinners may still lack lists
     * here, so setCategoryList and setSpecialization apply the same values again once their lists
     * arrive.
     */
    private void setValues() {
        String category , specialisation , course_type;
        category = postGraduate.getCategory();
        specialisation = postGraduate.getSpecialisation();
        course_type  = postGraduate.getCourse_type();
        Utils.setEditSpinner(category , categorySpinner);
        Utils.setEditSpinner(specialisation , specialisationSpinner);
        Utils.setEditSpinner(course_type , courseTypeSpinner);
        locationAutoComplete.setText(postGraduate.getLocation());
        instituteEditText.setText(postGraduate.getCollege());
        yearEditText.setText(postGraduate.getYear_of_passing());
        // The button label switched here is what validateAndSendToServer checks to choose update
        // over create.
        continueButton.setText(getString(R.string.edit_profile_save));
        findViewById(R.id.skip).setVisibility(View.GONE);

    }

    /**
     * Finds the value's position through ArrayAdapter.getPosition, which matches by equals against
     * the adapter's items, then selects that position.
     */
    public void setEditSpinner(String value , Spinner spinner) {
        ArrayAdapter myAdap = (ArrayAdapter) spinner.getAdapter();
        int spinnerPosition = myAdap.getPosition(value);
        spinner.setSelection(spinnerPosition);


    }

    /**
     * This screen is not finished, so it stays on the back stack and shows its form again on
     * return.
     */
    private void startUserCurrentSalaryScreen() {
        // Opens the current-salary screen from both a successful create and the skip button.
        startActivity(new Intent(UserProfilePGActivity.this, UserProfileCSActivity.class));
    }

    private void updateDataToServer() {
        JSONObject jsonobject = null;
        try {

            jsonobject = new JSONObject();
            // The update identifies the record by eduId and otherwise carries the same fields as a
            // create, except "ob".
            jsonobject.put("eduId",postGraduate.getId());
            jsonobject.put("qualification","PG");
            jsonobject.put("category",  ((UgCategoryModel)categorySpinner.getSelectedItem()).getValue());
            jsonobject.put("specialisation",  ((UgCategoryModel)(specialisationSpinner.getSelectedItem())).getValue());
            jsonobject.put("courseType", courseTypeSpinner.getSelectedItem().toString());
            jsonobject.put("location", locationAutoComplete.getText().toString());
            jsonobject.put("institute" , instituteEditText.getText().toString());
            jsonobject.put("year" , yearEditText.getText().toString());
            if(currentlyPursuingCheckBox.isChecked()) {
                jsonobject.put("currentlyPursuing", currentlyPursuingCheckBox.isChecked());
            }


        } catch (Exception e) {

        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonobject.toString());
        if (ApiClient.getInstance(this) != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).updateUserEducation(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            String status = response.body().get("status").getAsString();
                            if (!status.equalsIgnoreCase("failed")) {
                               // After a successful update, finishing returns to the screen that
                               // opened this one.
                               finish();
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

    private void validateAndSendToServer() {
        // Checks run in order (institute, location, year) and stop at the first blank field.
        if (!ValidationUtils.blankValidation(instituteEditText)) {
            return;
        }
        if (!ValidationUtils.blankValidation(locationAutoComplete)) {
            return;
        }


        if (!ValidationUtils.blankValidation(yearEditText)) {
            return;
        }

        // Blocks submission while either spinner still shows the "Choose" placeholder, or has no
        // list yet. The check uses the selected item's toString, in any case.
        if(categorySpinner.getSelectedItem() == null || specialisationSpinner.getSelectedItem() == null
                || categorySpinner.getSelectedItem().toString().equalsIgnoreCase("choose") || specialisationSpinner.getSelectedItem().toString().equalsIgnoreCase("choose"))    {
            Toast.makeText(this, "Please select all field", Toast.LENGTH_SHORT).show();
        } else {
            // Update is chosen only when the button reads "Save" and the record id is not "-1";
            // for example, an edited record with id "12" is updated, while id "-1" or no record
            // creates a new entry.
            if(continueButton.getText().toString().equalsIgnoreCase("Save") && !postGraduate.getId().equalsIgnoreCase("-1")) {
                updateDataToServer();
            } else {
                sendDataToServer();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_continue:
                validateAndSendToServer();
                break;

            case R.id.skip:
                // Skipping saves nothing and keeps this screen on the back stack.
                startUserCurrentSalaryScreen();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_pg);
        initView();
        initClickListner();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        try {
            switch (adapterView.getId()) {

                case R.id.categorySpinner:
                    AppCompatSpinner appCompatSpinner = (AppCompatSpinner) adapterView;
                    UgCategoryModel category = (UgCategoryModel) appCompatSpinner.getAdapter().getItem(position);
                    // The chosen category's id is kept as the spinner's tag.
                    categorySpinner.setTag(category.getId());
                    // A fresh list is needed because addResponseToList appends, and the category
                    // adapter still holds the old list; choosing the "Choose" placeholder also
                    // starts a fetch, using that placeholder model.
                    categoryList = new ArrayList<>();
                    ApiUtils.getSpecializationList(this, progressLayout, category, new ApiUtils.CategoryCallback() {
                        @Override
                        public void onResponse(Response<JsonArray> response) {
                            addResponseToList(response, "specialisation");
                        }


                    });

                    break;

                case R.id.categoryAboveSpinner:
                    AppCompatSpinner appCompatSpinner1 = (AppCompatSpinner) adapterView;
                    UgCategoryModel specialisation = (UgCategoryModel) appCompatSpinner1.getAdapter().getItem(position);
                    // Only the tag changes here; the specialisation value is read from the
                    // selection when the request is built.
                    specialisationSpinner.setTag(specialisation.getId());
                    break;
            }
        } catch (Exception e) {
            // Cast or lookup failures in either case are printed and otherwise ignored.
            e.printStackTrace();
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs until the categories have loaded, so coming back keeps the user's choices and
        // typed input. The list is reset first for the same append reason.
        if (categorySpinner.getAdapter() != null) return;
        categoryList = new ArrayList<>();
        // postGraduate is assigned below, after this fetch starts; the list setters select its
        // values only if it is set by the time the reply is handled.
        ApiUtils.getCategoryList(this, progressLayout, new ApiUtils.CategoryCallback() {
            @Override
            public void onResponse(Response<JsonArray> response) {
                addResponseToList(response, "category");
            }
        });
        if(getIntent().getExtras() != null) {
            postGraduate = (PostGraduate) getIntent().getSerializableExtra(Constants.POST_GRADUATE);
            // An id of "-1" means adding a new entry, so the form stays empty but takes the save
            // label and hides skip.
            if(postGraduate.getId().equalsIgnoreCase("-1")) {

                continueButton.setText(getString(R.string.edit_profile_save));
                findViewById(R.id.skip).setVisibility(View.GONE);
            } else {
                setValues();
            }
        }
    }
}

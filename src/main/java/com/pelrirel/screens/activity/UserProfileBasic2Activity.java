/*
 * This is the second onboarding step: it collects mobile and landline numbers, gender, date of
 * birth and disability, and saves them as the "basic2" update. The date field opens a
 * DatePickerDialog, whose listener writes into the shared calendar; updateDate then formats the
 * date into the field. Continue validates and sends the form. A successful save opens
 * UserProfileAddress1Activity, or closes the screen in edit mode, and Skip opens the address
 * screen without saving. onResume prefills from the USER2 extra on the first resume only.
 */
package com.pelrirel.screens.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.User;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.Utils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class UserProfileBasic2Activity extends BaseActivity {

    Spinner genderSpinner, disabilitySpinner;
    RelativeLayout progressLayout;
    CustomButton continueButton;
    CustomEditText mobileNo, landLineNo, dob;
    User user;
    /**
     * This calendar is shared by the picker and updateDate. It starts at the current time, so the
     * first picker opens on today and later pickers open on the last date chosen.
     */
    Calendar calendar = Calendar.getInstance();
    CustomTextView firstCharTitle;
    String firstCharName;
    /**
     * Only the gender spinner is filled here, from R.array.gender.
     */
    private void initSpinner() {
        CharSequence[] gender = getResources().getTextArray(R.array.gender);
        Utils.setSpinner(this, genderSpinner, gender);
    }


    private void initView() {
        continueButton = findViewById(R.id.button_continue);
        findViewById(R.id.skip).setOnClickListener(this);
        mobileNo = findViewById(R.id.mobileNo);
        landLineNo = findViewById(R.id.landLineNo);
        genderSpinner = findViewById(R.id.genderSpinner);
        dob = findViewById(R.id.dob);
        disabilitySpinner = findViewById(R.id.disabilitySpinner);
        progressLayout = findViewById(R.id.progress);
        firstCharTitle = findViewById(R.id.first_char_title);
        firstCharName = SharedPrefUtils.getInstance(UserProfileBasic2Activity.this).getString(Constants.FIRST_CHAR_NAME,"");
        firstCharTitle.setText(firstCharName);
        // Tapping the date field opens the picker through onClick, rather than relying on typing.
        dob.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * DatePicker months are zero-based, like Calendar.MONTH, so the value is stored without
     * adjustment.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };

    private void openCalender() {
        // The dialog opens on the date currently held in the calendar.
        DatePickerDialog datePickerDialogFrom = new DatePickerDialog(
                UserProfileBasic2Activity.this,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Setting the maximum to now stops a date of birth in the future from being picked.
        datePickerDialogFrom.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialogFrom.show();
    }

    /**
     * The date of birth is sent as the field text. Picking 5 March 1990 sends "03/05/90", while a
     * prefilled value is sent back unchanged unless the user picks a new one.
     */
    private void sendDataToServer() {

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("update_field","basic2");
            jsonObject.put("comm_mobile",mobileNo.getText().toString());
            jsonObject.put("telephone",landLineNo.getText().toString());
            jsonObject.put("gender",genderSpinner.getSelectedItem().toString());
            jsonObject.put("dob",dob.getText().toString());
            jsonObject.put("disability",disabilitySpinner.getSelectedItem().toString());
            jsonObject.put("ob",true);
        }catch (Exception e){

        }

        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // No request is made and no progress is shown when ApiClient has no instance.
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
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                            return;
                        }

                        if (response.body() != null && response.isSuccessful()) {

                            JsonObject userObject = response.body();
                            // Any status other than "failed", ignoring case, counts as success. A
                            // missing "status" or "message" throws into the catch and ends in a
                            // toast.
                            if (!userObject.get("status").getAsString().equalsIgnoreCase("failed")) {

                                // When the label reads "Save", as set in edit mode, the screen
                                // closes instead of moving to the address step.
                                if(!continueButton.getText().toString().equalsIgnoreCase("Save"))
                                startProfileAdd();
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
     * Everything runs inside one try block, so a failure partway, such as an adapter that is not
     * an ArrayAdapter, leaves the earlier fields filled. In that case the button keeps its
     * onboarding label and Skip stays visible.
     */
    private void setValues() {
        try {
            String gender = user.getGender();
            // A gender that is not in the adapter gives position -1 from ArrayAdapter.getPosition.
            int genderPos = ((ArrayAdapter) genderSpinner.getAdapter()).getPosition(gender);
            genderSpinner.setSelection(genderPos);


            mobileNo.setText(user.getMobile_nos());
            landLineNo.setText(user.getTelephone_nos());
            dob.setText(user.getDob());

            String disability = user.getDisability();
            int disabilityPos = ((ArrayAdapter) disabilitySpinner.getAdapter()).getPosition(disability);
            disabilitySpinner.setSelection(disabilityPos);
            continueButton.setText(getString(R.string.edit_profile_save));
            findViewById(R.id.skip).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same target is used for Skip and for a successful save. Finishing removes this step from
     * the back stack.
     */
    private void startProfileAdd() {
        Intent intent = new Intent(UserProfileBasic2Activity.this, UserProfileAddress1Activity.class);
        startActivity(intent);
        finish();
    }

    private void updateDate() {
        // Formats a two-digit year in US month/day order; a picked 21 December 2001 shows as
        // "12/21/01".
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        dob.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Only the mobile number and date of birth must be non-blank. The landline, gender and
     * disability are sent without checks.
     */
    private void validateUserDetails() {

        if (!ValidationUtils.blankValidation(mobileNo))
            return;

        if (!ValidationUtils.blankValidation(dob))
            return;


        sendDataToServer();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_continue:

                validateUserDetails();

                break;
            case R.id.dob:
                openCalender();
                break;
            case R.id.skip:
                startProfileAdd();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_basic2);
        initView();
        initSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(user == null && getIntent().getExtras() != null) {
            // Extras are read on the first resume only, so coming back keeps unsaved edits.
            user = (User) getIntent().getSerializableExtra(Constants.USER2);
            if(user != null)
            setValues();
        }
    }
}

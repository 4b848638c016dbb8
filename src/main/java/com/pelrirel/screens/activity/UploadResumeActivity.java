/*
 * Lets the user choose, with two checkboxes, between uploading a resume from a desktop and
 * uploading it from this phone. Continue with the No box posts a desktop-upload request, and once
 * the server accepts it a dialog appears whose positive button calls ApiUtils.getUserall. Continue
 * with the Yes box opens UploadResumePhoneActivity and closes this screen. Skip posts onboarding
 * step 3 and then hands off to ApiUtils.getUserSummary. When the Constants.RESUME_ACTIVITY extra
 * is present, Skip is hidden.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.ApiUtils;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadResumeActivity extends BaseActivity{

    /**
     * A yes/no pair whose listeners in initView keep at most one of them checked.
     */
    CheckBox ifYesCheckBox,ifNoCheckBox;
    RelativeLayout progressLayout;
    /**
     * Value of the Constants.RESUME_ACTIVITY extra, read again on every resume; only whether it is
     * null matters here.
     */
    String resumeSource;


    private void initView(){
        findViewById(R.id.button_continue).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        progressLayout = findViewById(R.id.progress);
        ifYesCheckBox = findViewById(R.id.ifYesCheckbox);
        ifNoCheckBox = findViewById(R.id.ifNoCheckBox);

        // Only checking a box clears the other one, and unchecking does nothing. The user can
        // therefore leave both boxes clear, and onClick rejects that case with a toast.
        ifYesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ifNoCheckBox.setChecked(false);
                }
            }
        });

        ifNoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ifYesCheckBox.setChecked(false);
                }
            }
        });
    }

    /**
     * Posts {"resume":"main","uploaded_from":"desktop","ob":false} through uploadResumeTest. The
     * progress overlay is shown just before the call and hidden first in either callback. If
     * ApiClient.getInstance returns null, nothing is sent and the user sees no feedback.
     */
    private void sendEmailToClient(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("resume","main");
            jsonObject.put("uploaded_from","desktop");
            jsonObject.put("ob",false);
        }catch (Exception ignored){

        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        if (ApiClient.getInstance(this)!=null){
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).uploadResumeTest(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // There are three outcomes. An HTTP error whose body is JSON shows its
                        // "message". A success body whose "status" is anything but "failed" (case
                        // ignored) opens the email dialog, while "failed" shows the body's
                        // "message". Any other case, such as a success with no body, shows
                        // service_error. A parse error, or a body without "status", ends in the
                        // catch block as a toast.
                        if (!response.isSuccessful() && null != response.errorBody()) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"),true,null);
                        } else if (null != response.body() && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                startDialog();
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(),true,null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error),true,null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Records onboarding step 3 by posting {"update_field":"step","step":3} through
     * saveUserDetails. A non-failed status hands control to ApiUtils.getUserSummary, and errors
     * are reported the same way as in sendEmailToClient.
     */
    private void sendStepsToServer(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field","step");
            jsonObject.put("step",3);
        }catch (Exception ignored){
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        if (ApiClient.getInstance(this)!=null){
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetails(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && null != response.errorBody()) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"),true,null);
                        } else if (null != response.body() && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                ApiUtils.getUserSummary(UploadResumeActivity.this);
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(),true,null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error),true,null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Hiding Skip leaves Continue as the only way forward.
     */
    private void setValues(){
        findViewById(R.id.skip).setVisibility(View.GONE);
    }

    /**
     * Both buttons close the dialog, but only the positive one goes on to ApiUtils.getUserall. The
     * negative one leaves the user on this screen.
     */
    private void startDialog(){
        showAlertDialog("An email has been sent to you please upload resume from desktop", false, new CustomAlertDialogButtonsCallbackListener() {
            @Override
            public void onNegativeButtonClick(AppCompatDialog dialog) {
                dialog.cancel();
            }
            @Override
            public void onPositiveButtonClick(AppCompatDialog dialog) {
                dialog.cancel();
                ApiUtils.getUserall(UploadResumeActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_continue:
                // With neither box checked, the user gets a toast and no request is sent.
                if (!ifNoCheckBox.isChecked() && !ifYesCheckBox.isChecked()){
                    Toast.makeText(this,"Please choose one option",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ifNoCheckBox.isChecked()){
                    sendEmailToClient();
                }else{
                    startActivity(new Intent(UploadResumeActivity.this, UploadResumePhoneActivity.class));
                    // Removing this screen from the back stack means back from the phone upload
                    // screen does not return here.
                    finish();
                }
                break;
            case R.id.skip:
                sendStepsToServer();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_resume);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, so the extra is checked each time the screen comes back to the
        // foreground. setValues only hides Skip, so repeating it changes nothing.
        resumeSource = getIntent().getStringExtra(Constants.RESUME_ACTIVITY);
        if (resumeSource!=null) setValues();
    }
}

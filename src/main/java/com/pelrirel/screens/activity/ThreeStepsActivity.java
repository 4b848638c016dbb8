/*
 * Shows progress through three onboarding steps as numbered circles, and sends the continue button
 * to the screen for the current step. currentStep starts from the steps extra, which defaults to 0
 * when the screen is opened from sign-up. Each time the activity resumes, the value the server
 * reports replaces it. showStepsScreen colors the circles from that same value, so after each
 * response the button target and the circles match.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThreeStepsActivity extends BaseActivity implements View.OnClickListener {

    CustomTextView numberOneView;
    CustomTextView numberTwoView;
    CustomTextView numberThreeView;
    RelativeLayout progressLayout;
    /**
     * Step index that onClick reads. 0 opens the skills profiler, 1 the first profile page and 2
     * the resume upload. With 3 or any other value, continue does nothing.
     */
    int currentStep=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3_steps);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching the step again on every resume picks up progress made on a screen launched from
        // here, for example after SkillsProfilerActivity saves and finishes.
        checkSteps();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_continue:
                if (currentStep==0)
                    startProfilerScreen();
                else if(currentStep==1)
                    startUserProfileScreen();
                else if(currentStep==2)
                    startUploadResumeScreen();
                break;
        }
    }

    private void initView() {
        findViewById(R.id.button_continue).setOnClickListener(this);
        progressLayout = findViewById(R.id.progress);
        numberThreeView = findViewById(R.id.numberThree);
        numberOneView = findViewById(R.id.numberOne);
        numberTwoView = findViewById(R.id.numberTwo);
        currentStep=getIntent().getIntExtra("steps",0);
    }

    /**
     * This activity is not finished here, so returning from the profiler triggers onResume and a
     * new step check. The other two targets finish this screen when they open.
     */
    private void startProfilerScreen() {
        startActivity(new Intent(ThreeStepsActivity.this, SkillsProfilerActivity.class));
    }

    private void startUserProfileScreen() {
        startActivity(new Intent(ThreeStepsActivity.this, UserProfileFirstActivity.class));
        finish();
    }

    private void startUploadResumeScreen() {
        startActivity(new Intent(ThreeStepsActivity.this, UploadResumeActivity.class));
        finish();
    }

    private void checkSteps() {
        if (ApiClient.getInstance(ThreeStepsActivity.this) !=null){
            ApiClient.getInstance(ThreeStepsActivity.this).getSteps().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    try {
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject error = new JSONObject(response.errorBody().string());
                            // Error bodies here are read for their status field rather than
                            // message, and the dialog shows that text.
                            showAlertDialog(error.getString("status"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // Parsed the same way as in SplashActivity. A missing step shows the
                            // message and gives 0, while a non-numeric step throws into the catch
                            // below.
                            currentStep =getStepsSuccesful(response);
                            showStepsScreen(currentStep);
                        }else {
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, final Throwable t) {
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private int getStepsSuccesful(Response<JsonObject> response) {
        JsonObject jsonObject=response.body();
        if (jsonObject.has("step")&& jsonObject.get("step").getAsString()!=null)
            return Integer.parseInt(jsonObject.get("step").getAsString());
        else {
            showAlertDialog(jsonObject.get("message").getAsString(),true,null);
            return 0;
        }
    }

    /**
     * Step n turns the first n circles red and leaves the rest gray; for example, 2 gives red,
     * red, gray. Values outside 0 to 3 leave the backgrounds unchanged.
     */
    private void showStepsScreen(int step) {
        switch (step){
            case 0:
                numberOneView.setBackgroundResource(R.drawable.circle_gray);
                numberThreeView.setBackgroundResource(R.drawable.circle_gray);
                numberTwoView.setBackgroundResource(R.drawable.circle_gray);
                break;
            case 1:
                numberOneView.setBackgroundResource(R.drawable.circle_red);
                numberTwoView.setBackgroundResource(R.drawable.circle_gray);
                numberThreeView.setBackgroundResource(R.drawable.circle_gray);
                break;
            case 2:
                numberOneView.setBackgroundResource(R.drawable.circle_red);
                numberTwoView.setBackgroundResource(R.drawable.circle_red);
                numberThreeView.setBackgroundResource(R.drawable.circle_gray);
                break;
            case 3:
                numberOneView.setBackgroundResource(R.drawable.circle_red);
                numberTwoView.setBackgroundResource(R.drawable.circle_red);
                numberThreeView.setBackgroundResource(R.drawable.circle_red);
                break;
        }
    }
}

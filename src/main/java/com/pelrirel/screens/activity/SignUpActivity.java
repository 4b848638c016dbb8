/*
 * Registers a user by phone number through three chained network calls started by the sign-up
 * button. checkPhone decides whether the number is free, newSignupApi opens an OTP prompt, and
 * newVerifyOtp exchanges the entered OTP for an access token. A step runs only after the previous
 * step's callback has accepted the response, so the order is always check, register, OTP dialog,
 * verify. Each call rebuilds the number by putting +91 in front of the trimmed phone field. Each
 * call shows the shared progress view before it enqueues and hides it in its response and failure
 * handlers. The token saved at the end is the value SplashActivity checks later to skip the login
 * screen.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity {
    private static final String TAG = "SignUpActivity";
    LinearLayout emailLayout;
    LinearLayout circleLayout;
    LinearLayout circleLayoutOne;
    CustomEditText passwordField;
    CustomEditText emailField;
    CustomEditText phoneField;
    CustomEditText confirmPasswordField;
    CustomButton signUpButton;
    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    /**
     * Shared by all three requests. It is made visible just before each enqueue and set back to
     * GONE in the response and failure handlers.
     */
    private View progress;
    final String[] valueHolder =new String[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initView();
        initFirebase();
    }

    /**
     * Both ids reach this method because handleClickListeners registers this activity as their
     * listener. super.onClick runs first. Any other id falls through the switch and nothing
     * happens.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_login_now:
                loginScreen();
                break;
            case R.id.button_sign_up:
                verifyAndUpdatePhoneNumber();
                break;
        }
    }

    /**
     * Sends the number and the code typed into the OTP dialog. On a success status it stores the
     * access token under SHARED_PREF_USER_TOKEN and opens ThreeStepsActivity. Unlike the other two
     * requests, this one reads an error body's message from the top level, not from a nested
     * response object.
     */
    private void callVerifyOtp(String otp) {
        String phoneNo = "+91" + phoneField.getText().toString().trim();
        // If no client instance is available, nothing is sent and the progress view stays hidden.
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).newVerifyOtp(phoneNo, otp).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            // An error body that is not JSON, or that has no message, throws here.
                            // The catch below then shows it as a toast instead of a dialog.
                            JSONObject error = new JSONObject(response.errorBody().string());
                            showAlertDialog(error.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                                // The token sits at data.token.original.access_token. If any level
                                // along that path is missing, Gson returns null and the chain
                                // throws into the catch. In that case nothing is stored and the
                                // next screen does not open.
                                String accessToken = response.body().getAsJsonObject("data").getAsJsonObject("token").getAsJsonObject("original").get("access_token").getAsString();
                                SharedPrefUtils.getInstance(SignUpActivity.this).putString(Constants.SHARED_PREF_USER_TOKEN, accessToken);
                                open3StepsScreen();
                                // Logs that a token was stored, never the token itself.
                                Log.d("Token login", "access token stored");

                            } else {
                                // Uses the generic service_error text when a non-success body
                                // carries no message.
                                String message = getString(R.string.service_error);
                                if (response.body().has("message"))
                                    message = response.body().get("message").getAsString();
                                showAlertDialog(message, true, null);
                            }


                        } else {
                            progress.setVisibility(View.GONE);

                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, final Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Runs only after checkPhone returned a status other than failed or exists. A failed status
     * here shows the server's message. Any other status opens the OTP dialog, whose listener
     * passes the entered code to callVerifyOtp.
     */
    private void callRegistrationApi() {
        String phoneNo = "+91" + phoneField.getText().toString().trim();
        if (ApiClient.getInstance(SignUpActivity.this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(SignUpActivity.this).newSignupApi(phoneNo).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            progress.setVisibility(View.GONE);
                            JSONObject error = new JSONObject(response.errorBody().string());
                            // Error bodies from this endpoint nest the text as response.message. A
                            // body without that object throws, and the user sees a toast instead.
                            showAlertDialog(error.getJSONObject("response").getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            } else {
                                // Progress was already hidden at the top of onResponse, so the
                                // dialog appears without a spinner. The spinner comes back only
                                // when callVerifyOtp enqueues.
                                showOtpDialog(new OTPEnterListner() {
                                    @Override
                                    public void OtpEnter(String otp) {
                                        callVerifyOtp(otp);

                                    }
                                });
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, final Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Each field's type must match the view type in activity_signup, otherwise startup fails with
     * ClassCastException.
     */
    private void initView() {
        progress = findViewById(R.id.progress);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.cPassword);
        phoneField = findViewById(R.id.phone);
        emailLayout = findViewById(R.id.layout_email);
        signUpButton = findViewById(R.id.button_sign_up);
        circleLayoutOne = findViewById(R.id.layout_circle1);
        circleLayout = findViewById(R.id.layout_circle);
        // Sets the button label in code, overriding whatever text the layout declares.
        signUpButton.setText("REGISTER");
        handleClickListeners();
    }

    private void handleClickListeners() {
        findViewById(R.id.text_login_now).setOnClickListener(this);
        findViewById(R.id.button_sign_up).setOnClickListener(this);
    }

    private void loginScreen() {
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        // Finishing removes sign-up from the back stack, so pressing Back on the login screen does
        // not return here.
        finish();
    }

    private void openPhoneScreen() {
        emailLayout.setVisibility(View.GONE);
        circleLayoutOne.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.GONE);
        signUpButton.setText("REGISTER");
    }

    private void open3StepsScreen() {
        // Unlike loginScreen, this does not finish, so the sign-up screen stays underneath
        // ThreeStepsActivity.
        startActivity(new Intent(SignUpActivity.this, ThreeStepsActivity.class));
    }


    /**
     * Start of the chain; input is checked locally before any request. A blank field stops at
     * ValidationUtils. A trimmed number shorter than 9 characters only shows a toast. For example,
     * "12345678" (8 characters) is refused, while "987654321" (9 characters) is sent as
     * "+91987654321".
     */
    private void verifyAndUpdatePhoneNumber() {
        if (!ValidationUtils.blankValidation(phoneField)) {
            return;

        } else if (phoneField.getText().toString().trim().length() < 9) {
            // A number that is too short only shows a warning: progress stays hidden and nothing
            // is sent.
            Toast.makeText(getApplicationContext(), "Please enter valid number", Toast.LENGTH_LONG).show();

        } else {
            String phoneNo = "+91" + phoneField.getText().toString().trim();


            if (ApiClient.getInstance(SignUpActivity.this) != null) {
                progress.setVisibility(View.VISIBLE);
                ApiClient.getInstance(SignUpActivity.this).checkPhone(phoneNo).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                        try {
                            progress.setVisibility(View.GONE);
                            if (!response.isSuccessful() && response.errorBody() != null) {
                                JSONObject error = new JSONObject(response.errorBody().string());
                                // Like the registration call, this endpoint's error text is read
                                // from response.message inside the error body.
                                showAlertDialog(error.getJSONObject("response").getString("message"), true, null);
                                return;
                            }
                            if (response.body() != null && response.isSuccessful()) {
                                // checkPhone's status picks the branch. "failed" shows the server
                                // message, "exists" tells the user to log in instead, and any
                                // other value moves on to callRegistrationApi.
                                if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    progress.setVisibility(View.GONE);
                                    showAlertDialog(response.body().get("message").getAsString(), true, null);
                                } else if (response.body().get("status").getAsString().equalsIgnoreCase("exists")) {
                                    progress.setVisibility(View.GONE);
                                    showAlertDialog("Phone number already registered. Please Login to continue", true, null);


                                } else {
                                    callRegistrationApi();
                                }
                            } else {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, final Throwable t) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }


}

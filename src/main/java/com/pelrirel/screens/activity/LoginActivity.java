/*
 * Runs the sign-in screen, where a radio button picks between an email-and-password path and a
 * phone OTP path. The email path validates the fields, asks the backend whether the email exists,
 * signs in with Firebase, then posts the Firebase uid to the backend login call. The phone path
 * adds a +91 prefix, asks the backend whether the number exists, requests an OTP, verifies the
 * entered code and saves the returned access token in shared preferences. Both paths meet in
 * userSigninSuccess, which reads the user's step count and either opens ThreeStepsActivity or
 * loads the user, summary and job feed in that order into Constants statics before opening
 * DashboardActivity. A single progress view is shown when a request starts and hidden on each
 * outcome, and every failure ends in a dialog or toast.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModelResponse;
import com.pelrirel.network.models.User;
import com.pelrirel.utils.SharedPrefUtils;
import com.pelrirel.utils.Utils;
import com.pelrirel.utils.ValidationUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references, the FirebaseAuth handle and the Firebase phone verification state
 * that the asynchronous callbacks below read back.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Shared spinner for every request chain; a request shows it when it starts and each callback
     * branch that ends the chain hides it, so a new branch that ends a flow must hide it too.
     */
    private View progress;
    /**
     * Assigned in onCreate and used by both Firebase sign-in methods; it is null until
     * initFirebase runs.
     */
    private FirebaseAuth mAuth;
    /**
     * Written in onCodeSent and read later when the user types the code, so it always holds the id
     * of the most recently sent code.
     */
    String verificationId;
    /**
     * Stored alongside the verification id each time Firebase reports a sent code.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;
    CustomEditText emailInput, passwordInput, phoneInput;
    /**
     * At sign-in only emailRadio is checked; if it is not checked the phone path runs, whatever
     * state phoneRadio is in.
     */
    RadioButton emailRadio, phoneRadio;
    LinearLayout emailLayout, phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners registered first and FirebaseAuth is fetched after; clicks
        // are only dispatched after onCreate returns, so mAuth is set before any handler can use
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initFirebase();
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
    }

    private void initView() {
        progress = findViewById(R.id.progress);
        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);
        phoneInput = findViewById(R.id.phone);
        emailRadio = findViewById(R.id.radio_email);
        phoneRadio = findViewById(R.id.radio_phone);
        emailLayout = findViewById(R.id.layout_email);
        phoneLayout = findViewById(R.id.layout_phone);
        // Listeners are registered only after every field above is bound, because onClick and the
        // sign-in methods dereference those fields.
        handleClickListeners();
    }


    private void handleClickListeners() {
        // Passing this as the listener requires the activity, through BaseActivity, to implement
        // View.OnClickListener; every click then comes back through onClick.
        findViewById(R.id.button_signin).setOnClickListener(this);
        findViewById(R.id.text_register_now).setOnClickListener(this);
        findViewById(R.id.radio_email).setOnClickListener(this);
        findViewById(R.id.radio_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets each click first, before the switch routes the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_register_now:
                registerScreen();
                break;
            case R.id.button_signin:
                // Sign-in takes the path of the selected radio button.
                if (emailRadio.isChecked()) loginViaEmail();
                else loginViaPhoneNumber();
                break;
            // The radios only swap which input layout is visible; the chosen path is read from
            // emailRadio's checked state when sign-in is pressed, not from this visibility.
            case R.id.radio_email:
                emailLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                break;
            case R.id.radio_phone:
                phoneLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts Firebase's own phone verification with the trimmed text as entered; no country prefix
     * is added here, unlike the backend phone calls below.
     */
    private void startFirebaseLoginViaPhone() {
        String phoneNumber = phoneInput.getText().toString().trim();
        // Firebase waits up to 60 seconds for automatic code retrieval, and the callbacks are
        // bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60L, // Timeout duration
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        signInWithPhoneAuthCredential(credential);
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.w(TAG, "onVerificationFailed", e);
                        // The raw Firebase message is shown first, and the two exception types
                        // checked below add a second, specific dialog.
                        showAlertDialog(e.getMessage(), true, null);
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            showAlertDialog("Invalid phone number.", true, null);
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            showAlertDialog("The SMS quota for the project has been exceeded", true, null);
                        }
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCodeSent(String verificationID, PhoneAuthProvider.ForceResendingToken token) {
                        Log.d(TAG, "onCodeSent:" + verificationID);
                        verificationId = verificationID;
                        resendToken = token;
                        progress.setVisibility(View.GONE);
                        showOtpDialog(new OTPEnterListner() {
                            @Override
                            public void OtpEnter(String code) {
                                // A null or empty code is ignored and the spinner stays hidden;
                                // any non-empty code is combined with the stored id into a
                                // credential.
                                if (code!= null && code.length() > 0) {
                                    progress.setVisibility(View.VISIBLE);
                                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                                    signInWithPhoneAuthCredential(credential);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * On success the signed-in Firebase user is handed to signinAccount; on failure the spinner is
     * hidden, and only an invalid code gets a dialog, while other failures are just logged.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "code verified signIn successful");
                            FirebaseUser user = mAuth.getCurrentUser();
                            signinAccount(user);
                        } else {
                            progress.setVisibility(View.GONE);
                            Log.w(TAG, "code verification failed", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                showAlertDialog("Invalid code.", true, null);
                            }
                        }
                    }
                });
    }

    /**
     * The login screen finishes after launching sign-up, so Back from sign-up does not return
     * here.
     */
    private void registerScreen() {
        startActivity(new Intent(this, SignUpActivity.class));
        finish();

    }

    /**
     * Each validation returns early on the first failed field, so the password is only checked
     * once the email passes; what the user sees on failure is up to ValidationUtils.
     */
    private void loginViaEmail() {
        Utils.hideKeyboard(this);
        if (!ValidationUtils.emailValidation(emailInput)) {
            return;
        }
        if (!ValidationUtils.passwordValidation(passwordInput)) {
            return;
        }
        String email = emailInput.getText().toString().trim();
        // With no ApiClient instance nothing happens at all: no spinner and no message.
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).checkEmail(email).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // An error body must be JSON with a message field; otherwise the
                        // JSONException lands in the catch below and becomes a toast.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            progress.setVisibility(View.GONE);
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(errorObject.getString("message"), true, null);
                            return;
                        }
                        // The status is compared without regard to case, so "EXISTS" also
                        // continues; failed shows the server's message, and any other value is
                        // treated as an unregistered email.
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            } else if (response.body().get("status").getAsString().
                                    equalsIgnoreCase("exists")) {
                                // The spinner is left visible here because signInFirebase
                                // continues the same chain.
                                signInFirebase();
                            } else {
                                progress.setVisibility(View.GONE);
                                showAlertDialog("Email id not registered. Please Sign up continue", true, null);
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Validates the phone field, then checks the number with the backend before an OTP is
     * requested.
     */
    private void loginViaPhoneNumber() {
        Utils.hideKeyboard(this);
        if (!ValidationUtils.blankValidation(phoneInput)) {
            return;
        }
        // Nine characters is the minimum after trimming: "12345678" is rejected, while "123456789"
        // passes and becomes "+91123456789".
        if (phoneInput.getText().toString().trim().length() < 9) {
            Toast.makeText(getApplicationContext(), "Please enter valid number", Toast.LENGTH_LONG).show();
            return;
        }
        // The same prefix is rebuilt from the field in sendOtpAPI and callVerifyOtp, so all three
        // calls use whatever the field holds at the moment each one runs.
        String phone = "+91" + phoneInput.getText().toString().trim();

        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).checkPhone(phone).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            progress.setVisibility(View.GONE);
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(errorObject.getString("message"), true, null);
                            return;
                        }
                        // Same status rules as the email check; exists moves on to sendOtpAPI,
                        // which keeps the spinner visible.
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            } else if (response.body().get("status").getAsString().
                                    equalsIgnoreCase("exists")) {
                                sendOtpAPI();
                            } else {
                                progress.setVisibility(View.GONE);
                                showAlertDialog("Phone number not registered. Please Register to continue", true, null);
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Runs only after the backend confirmed the email, with the spinner still visible from
     * loginViaEmail until this task completes.
     */
    private void signInFirebase() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            signinAccount(user);
                        } else {
                            // A failed sign-in shows both a short toast and a dialog with
                            // Firebase's own message.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            progress.setVisibility(View.GONE);
                            Toast.makeText(LoginActivity.this, "Email and Password do not match. Please verify",
                                    Toast.LENGTH_SHORT).show();
                            showAlertDialog(task.getException().getLocalizedMessage(), true, null);
                        }
                    }
                });
    }

    /**
     * Posts {"uid": "<Firebase uid>"} to the backend login call; the reply counts as a success
     * only by containing an access_token member, whose value is not read here.
     */
    private void signinAccount(FirebaseUser user) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("uid", user.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the raw request body with an application/json content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).loginUser(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // The spinner is hidden first on every branch; userSigninSuccess shows it
                        // again for its own call.
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            // For this call the dialog text comes from the error body's status
                            // field rather than its message field.
                            showAlertDialog(obj.getString("status"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // Without access_token the server's message is shown if present,
                            // otherwise the generic service error string.
                            if (response.body().has("access_token")) {
                                userSigninSuccess();
                            } else {
                                String errorMessage = getString(R.string.service_error);
                                if (response.body().has("message")) {
                                    errorMessage = response.body().get("message").getAsString();
                                }
                                showAlertDialog(errorMessage, true, null);
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            String errorMessage = getString(R.string.service_error);
                            showAlertDialog(errorMessage, true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Asks the backend to send an OTP to the +91 number and, unless it reports failed, opens the
     * OTP dialog whose code goes to callVerifyOtp.
     */
    private void sendOtpAPI() {
        String phone = "+91" + phoneInput.getText().toString().trim();
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).sendOtp(phone).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            progress.setVisibility(View.GONE);
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(errorObject.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // The status sits inside a nested response object while the failure
                            // text is read from the top-level message; a missing response member
                            // yields null here, and the resulting exception ends in the catch's
                            // toast.
                            JsonObject otpResponse = response.body().getAsJsonObject("response");
                            if (otpResponse.get("status").getAsString().
                                    equalsIgnoreCase("failed")) {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            } else {
                                // ask the user for the OTP and verify it
                                showOtpDialog(new OTPEnterListner() {
                                    @Override
                                    public void OtpEnter(String code) {
                                        callVerifyOtp(code);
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
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Verifies the typed code with the backend for the +91 number and, on success status, saves
     * the returned access token before continuing.
     */
    private void callVerifyOtp(String code) {
        String phone = "+91" + phoneInput.getText().toString().trim();
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).newVerifyOtp(phone, code).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            String status = response.body().get("status").getAsString();
                            if (status.equalsIgnoreCase("success")) {
                                // Reads the token from the nested path
                                // data.token.original.access_token, e.g.
                                // {"status":"success","data":{"token":{"original":{"access_token":"..."}}}};
                                // any missing level throws into the catch below.
                                String accessToken = response.body().getAsJsonObject("data").getAsJsonObject("token").getAsJsonObject("original").get("access_token").getAsString();
                                // Saved before userSigninSuccess so the token is already in shared
                                // preferences when the next screens load.
                                SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_USER_TOKEN, accessToken);
                                userSigninSuccess();
                            } else {
                                String errorMessage = getString(R.string.service_error);
                                if (response.body().has("message")) {
                                    errorMessage = response.body().get("message").getAsString();
                                }
                                showAlertDialog(errorMessage, true, null);
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            String errorMessage = getString(R.string.service_error);
                            showAlertDialog(errorMessage, true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Common end of both sign-in paths: reads the user's step count and routes on it.
     */
    private void userSigninSuccess() {
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).getSteps().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("status"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            // When the body has no step, getStepsSuccesful shows the server
                            // message and returns 0, so the user still lands in ThreeStepsActivity
                            // with steps 0.
                            int steps = getStepsSuccesful(response);
                            // send user to threeSteps activity or dashboard
                            if (steps == 3) {
                                getUserAll();
                            } else {
                                Intent threeSteps = new Intent(LoginActivity.this, ThreeStepsActivity.class);
                                threeSteps.putExtra("steps", steps);
                                startActivity(threeSteps);
                                finish();
                            }

                        } else {
                            progress.setVisibility(View.GONE);
                            String errorMessage = getString(R.string.service_error);
                            showAlertDialog(errorMessage, true, null);
                        }
                    } catch (Exception e) {
                        progress.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this.getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The step is read as a string and parsed, so both "2" and the JSON number 2 give 2; a
     * non-numeric value throws NumberFormatException, which the caller's catch turns into a toast.
     */
    private int getStepsSuccesful(Response<JsonObject> response) {
        JsonObject res = response.body();
        if(res.has("step") && res.get("step").getAsString() != null) {
           return Integer.parseInt(res.get("step").getAsString());
        } else {
            // A body with neither step nor message throws here, since get returns null for a
            // missing member; that also ends in the caller's catch.
            showAlertDialog(res.get("message").getAsString(), true, null);
            return 0;
        }
    }

    /**
     * First of three chained calls; each stores its result in Constants and then starts the next,
     * and any failure stops the chain before the dashboard opens.
     */
    private void getUserAll() {
        try {
            if (ApiClient.getInstance(this) != null) {
                ApiClient.getInstance(this).getUserAll().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            if (!response.isSuccessful() && response.errorBody() != null) {
                                progress.setVisibility(View.GONE);
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                showAlertDialog(jObjError.getString("message"), true, null);
                                return;
                            }
                            // All ten members must exist with string values; if one is missing, or
                            // the body is null after a failure with no error body, the exception
                            // goes to the catch and the chain stops.
                            JsonObject userObject = response.body().getAsJsonObject("user");
                            User userAll = new User();
                            userAll.setCareer_status(userObject.get("career_status").getAsString());
                            userAll.setName_title(userObject.get("name_title").getAsString());
                            userAll.setFirst_name(userObject.get("first_name").getAsString());
                            userAll.setLast_name(userObject.get("last_name").getAsString());
                            userAll.setCommunication_email(userObject.get("communication_email").getAsString());
                            userAll.setMobile_nos(userObject.get("mobile_nos").getAsString());
                            userAll.setTelephone_nos(userObject.get("telephone_nos").getAsString());
                            userAll.setGender(userObject.get("gender").getAsString());
                            userAll.setDob(userObject.get("dob").getAsString());
                            userAll.setDisability(userObject.get("disability").getAsString());
                            // The user is stored globally before the summary call, so the
                            // dashboard finds it already set.
                            Constants.setLoggedUserAll(userAll);
                            getUserSumm();

                        } catch (Exception e) {
                            progress.setVisibility(View.GONE);
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            progress.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Second step of the chain: stores the whole summary body as received, then requests the job
     * feed.
     */
    private void getUserSumm() {
        try {
            if (ApiClient.getInstance(this) != null) {
                ApiClient.getInstance(this).getUserSummary().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // This error branch leaves the spinner as it is; only the exception
                            // and transport failure branches below hide it.
                            if (!response.isSuccessful() && response.errorBody() != null) {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                showAlertDialog(jObjError.getString("message"), true, null);
                                return;
                            }
                            JsonObject summObject = response.body();
                            Constants.setLoggedUserSumm(summObject);
                            getJobFeedsFromApi();
                        } catch (Exception e) {
                            progress.setVisibility(View.GONE);
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            progress.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Last step of the chain: the feed is parsed directly into JobModelResponse, stored, and then
     * the dashboard opens.
     */
    private void getJobFeedsFromApi() {
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).getJobFeedsResponse().enqueue(new Callback<JobModelResponse>() {
                @Override
                public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getString("message"), true, null);
                            return;
                        }
                        // Stored before starting DashboardActivity so the feed is in place when
                        // that screen opens; finishing here removes the login screen from the back
                        // stack.
                        Constants.setJobModelList(response.body());
                        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                        startActivity(intent);
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JobModelResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

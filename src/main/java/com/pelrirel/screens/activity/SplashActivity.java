/*
 * Waits one second after the layout is shown, then routes using the stored token and, when a token
 * exists, the step the server reports. Only the step request's success handling moves on to
 * another screen. The error and failure paths only show a dialog or toast and leave the splash
 * screen showing.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.ApiUtils;
import com.pelrirel.utils.SharedPrefUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry router. Without a stored token it opens LoginActivity. With one it fetches the
 * user's step: step 3 calls ApiUtils.getUserall, and any other step opens ThreeStepsActivity with
 * that step.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The routing runs inside this delayed runnable. Any exception thrown in it is only
        // printed, which leaves the user on the splash screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String pref = SharedPrefUtils.getInstance(SplashActivity.this).getString(Constants.SHARED_PREF_USER_TOKEN, "");
                    // When no token was saved, the lookup returns the "" default, which sends the
                    // user to login.
                    if (pref.equalsIgnoreCase("")) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        checkSteps();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    private void checkSteps() {
        if (ApiClient.getInstance(SplashActivity.this) != null) {
            ApiClient.getInstance(SplashActivity.this).getSteps().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    try {
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject error = new JSONObject(response.errorBody().string());
                            showAlertDialog(error.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            int step = getStepsSuccesful(response);
                            // Step 3 hands off to ApiUtils.getUserall without finishing this
                            // activity. Any other value, including the 0 returned when step is
                            // missing, opens ThreeStepsActivity with that value in the steps
                            // extra.
                            if (step == 3) {
                                ApiUtils.getUserall(SplashActivity.this);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, ThreeStepsActivity.class);
                                intent.putExtra("steps", step);
                                startActivity(intent);
                                finish();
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
                public void onFailure(Call<JsonObject> call, final Throwable t) {
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads step as a string and parses it, so both 2 and "2" give 2. A non-numeric value throws
     * NumberFormatException into onResponse's catch. When there is no step, it shows the body's
     * message and returns 0. If message is missing as well, Gson's get returns null and the call
     * throws into the same catch.
     */
    private int getStepsSuccesful(Response<JsonObject> response) {
        JsonObject jsonObject = response.body();
        if (jsonObject.has("step") && jsonObject.get("step").getAsString() != null)
            return Integer.parseInt(jsonObject.get("step").getAsString());
        else {
            showAlertDialog(jsonObject.get("message").getAsString(), true, null);
            return 0;
        }
    }
}

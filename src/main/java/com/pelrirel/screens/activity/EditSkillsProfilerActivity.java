/*
 * Hosts a web page for editing skills, seeds it with the skills passed in the intent, and saves
 * the page's output to the user profile. MyWebClient counts page loads; once the first load is
 * complete, it calls the page's show function after a one second delay. The Save button runs the
 * page's output function, and the result is posted as the skillJson update. On success the job
 * feed is fetched again and stored in Constants, and the screen closes. The shared progress view
 * is shown during page loads, script evaluation and both requests, and is hidden when each ends or
 * fails.
 */
package com.pelrirel.screens.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModelResponse;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditSkillsProfilerActivity extends BaseActivity {
    /**
     * Set once show has been posted, so later page loads do not seed the page a second time.
     */
    private boolean isStarted = false;
    private View progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills_profiler);
        initUI();
    }

    private WebView webView;

    private void initUI() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebClient());
        // The cache is cleared, and DOM storage and JavaScript are enabled, before the URL loads;
        // the page's show and output functions are run as scripts.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        progress = findViewById(R.id.progress);
        webView.loadUrl(Constants.getPluginUrl());
        // This screen hides the layout's preview control and shows the back icon.
        findViewById(R.id.preview).setVisibility(View.GONE);
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((CustomButton) findViewById(R.id.output)).setText("Save");
        findViewById(R.id.output).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postMessage("output()");
            }
        });
    }

    private void postMessage(final String script) {
        // Only the output script drives the progress view and the save; for show, the evaluated
        // result is ignored.
        if (script.contains("output")) {
            progress.setVisibility(View.VISIBLE);
        }
        // evaluateJavascript returns the script's value encoded as JSON text, so a string result
        // arrives wrapped in quotes.
        webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                if (script.contains("output")) {
                    // The progress view is hidden here and shown again at once by
                    // sendJavascriptToServer when a client is available.
                    progress.setVisibility(View.GONE);
                    sendJavascriptToServer(result);
                }
            }
        });
    }

    private void sendJavascriptToServer(String javascript) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field", "skillJson");
            jsonObject.put("skill_json", javascript);
            jsonObject.put("ob", false);
        } catch (Exception e) {
        }
        // The value from evaluateJavascript is already JSON text, and put escapes it a second
        // time. These replacements undo that across the whole body, so the value goes out as raw
        // JSON. Example: a result "x", with its quotes, is stored as "\"x\"". The second replace
        // turns that into ""x"", and the third turns it back into "x". The other fields contain no
        // backslashes or doubled quotes, so they pass through unchanged.
        String json = jsonObject.toString().replace("\\\\", "\\").replace("\\\"", "\"").replace("\"\"", "\"");
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        if (ApiClient.getInstance(this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetails(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.isSuccessful() || response.errorBody() == null) {
                            if (response.body() != null && response.isSuccessful()) {
                                // Only a "success" status, ignoring case, moves on to refreshing
                                // the feed; the progress view stays up until that request ends.
                                if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                                    getJobFeedsFromApi();
                                } else {
                                    progress.setVisibility(View.GONE);
                                    // A non-success response shows the body's "message". If that
                                    // field is absent the call throws and the catch shows a toast.
                                    showAlertDialog(response.body().get("message").getAsString(), true, null);
                                }
                            } else {
                                progress.setVisibility(View.GONE);
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                        }
                    } catch (Exception e) {
                        progress.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private void getJobFeedsFromApi() {
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).getJobFeedsResponse().enqueue(new Callback<JobModelResponse>() {
                @Override
                public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful() || response.errorBody() == null) {
                            // The fetched feed replaces the job model list held by Constants
                            // before the screen closes.
                            Constants.setJobModelList(response.body());
                            finish();
                        } else {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JobModelResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            });
        }
    }


    public class MyWebClient extends WebViewClient {
        /**
         * Load counter. onPageStarted lifts it to one if it is lower, never higher, and
         * onPageFinished subtracts one; zero after a finish marks the end of a load.
         */
        private int running = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            running--;
            // Seeding happens once: only when the counter is back to zero, the WebView reports 100
            // percent progress and show has not yet been posted.
            if (running == 0 && webView.getProgress() == 100 && !isStarted) {
                // show is called one second after that finish, on the WebView's thread.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            // isStarted is set before the skills are read. If the skills extra is
                            // absent, the exception is ignored and the page is not seeded on a
                            // later load either.
                            isStarted = true;
                            // The extra is unescaped (\\ to \ and \" to ") and then quoted as a
                            // JSON string literal for the show call. For example, {\"a\":1}
                            // becomes show("{\"a\":1}").
                            String skills = getIntent().getStringExtra("skills").replace("\\\\", "\\").replace("\\\"", "\"");
                            postMessage("show(" + JSONObject.quote(skills) + ")");
                        } catch (Exception ignorable) {

                        }
                    }
                }, 1000);
            } else if (running == 0 && isStarted) {
                // A link followed after the skills were shown ends its progress here.
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            running = Math.max(running, 1);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load inside this WebView with the progress view shown; returning true keeps
            // the system from handling the URL itself.
            progress.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }
    }
}

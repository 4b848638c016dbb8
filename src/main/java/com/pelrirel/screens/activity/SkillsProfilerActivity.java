/*
 * Hosts a web page that builds a skills profile, and saves the page's result to the user's record.
 * The page loads in a WebView with JavaScript and DOM storage enabled. Once loading settles,
 * MyWebClient calls the page's start() function a single time, one second later. The preview and
 * output buttons call preview() and output() through evaluateJavascript. Only output's return
 * value is used: it is wrapped in a saveUserDetails request, and a success status closes the
 * activity. The isStarted flag is shared by the client and the activity and keeps later page loads
 * from calling start() again.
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

import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkillsProfilerActivity extends BaseActivity {

    private WebView webView;
    private View progress;
    private boolean isStarted=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills_profiler);
        initUI();
    }

    private void initUI() {
        webView = this.findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebClient());
        // Clearing the cache, including disk files, means the page is fetched again each time this
        // screen opens.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        progress = findViewById(R.id.progress);

        webView.loadUrl(Constants.getPluginUrl());

        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postMessage("preview");
            }
        });

        findViewById(R.id.output).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postMessage("output");
            }
        });
    }

    /**
     * Builds a call such as "output()" from the given name and runs it in the page. Only output
     * shows the progress view and has its result forwarded. The values returned by preview() and
     * start() are ignored.
     */
    private void postMessage(final String function){
        if (function.contains("output")){
            progress.setVisibility(View.VISIBLE);
        }

        final String script=function+"()";

        // The callback receives the function's return value as JSON text from the WebView, and
        // that text is what sendJavascriptToServer receives.
        webView.evaluateJavascript("javascript:"+script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result)
            {
                if (script.contains("output"))
                {
                    progress.setVisibility(View.GONE);
                    sendJavascriptToServer(result);
                }

            }
        });
    }

    /**
     * Stores the page's output as the skill_json string, together with update_field set to
     * skillJson and ob set to true. It then rewrites the escaping in the serialized text before
     * posting it.
     */
    private void sendJavascriptToServer(String output){
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            jsonObject.put("update_field","skillJson");
            jsonObject.put("skill_json",output);
            jsonObject.put("ob",true);
        } catch (Exception e) {

        }

        // Three text replacements run in this order. First, a doubled backslash becomes one
        // backslash. Next, an escaped quote becomes a plain quote. Finally, two adjacent quotes
        // collapse into one. The resulting text is sent as it stands.
        String str=jsonObject.toString().replace("\\\\","\\")
                .replace("\\\"","\"")
        .replace("\"\"","\"");



        // Passing a raw RequestBody means Retrofit sends the rewritten text as is, without
        // serializing it again.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),str);

        if (ApiClient.getInstance(SkillsProfilerActivity.this) != null) {
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance(SkillsProfilerActivity.this).saveUserDetails(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject error = new JSONObject(response.errorBody().string());
                            showAlertDialog(error.getString("message"), true, null);
                            return;
                        }
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("success")) {
                             // Finishing returns to ThreeStepsActivity, which stays underneath and
                             // refreshes its step in onResume.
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
                public void onFailure(Call<JsonObject> call, final Throwable t) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Counts page loads to tell when the page has settled. It also keeps every followed link
     * inside this same WebView and shows the progress view while it loads.
     */
    public class MyWebClient extends WebViewClient {

        /**
         * Number of page loads in progress. onPageStarted raises it to at least 1, and
         * onPageFinished lowers it by one. One start followed by one finish goes 1, then 0, which
         * is the settled state. An extra finish drops it to -1, and neither branch below runs
         * until the next start resets it to 1.
         */
        private int running = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            running--;
            // The start branch fires only when the count is 0, the WebView reports 100% progress
            // and start() has not yet been called. It then calls start() after 1000 ms. Any
            // exception inside that runnable is swallowed.
            if (running == 0 &&webView.getProgress() == 100 && !isStarted ) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            isStarted=true;
                            postMessage("start");
                        } catch (Exception e) {

                        }

                    }
                },1000);

            } else if (running == 0 && isStarted) {
                // A link followed after start() ends its progress here.
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView. Once
            // isStarted is set, onPageFinished hides the progress view again.
            progress.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            running = Math.max(running, 1);


        }
    }
}

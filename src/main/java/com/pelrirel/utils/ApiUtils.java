/*
 * Wraps the app's Retrofit calls around one helper, enqueue, which shows and hides an optional
 * progress view, turns an error body's message into a dialog or toast, and otherwise hands the
 * response to a Next step. In the login chain each step stores its data in Constants before
 * starting the next request, so user, summary and job feed are all set before the dashboard opens.
 */
package com.pelrirel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModelResponse;
import com.pelrirel.network.models.User;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.UgCategoryModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests shared by several screens. getUserall and getUserSummary run the chain that ends a
 * login: full profile, then summary, then job feed, then DashboardActivity.
 */
public class ApiUtils {

    /**
     * Receives the raw profile object from getUserAll.
     */
    public interface ApiCallBack {
        void onResponse(JsonObject jsonObject);
    }

    /**
     * Receives the whole list response, so the caller checks success and body itself.
     */
    public interface CategoryCallback {
        void onResponse(Response<JsonArray> response);
    }

    public static void getUserall(final Activity activity) {
        // With no API client the chain stops here and no screen opens.
        if (ApiClient.getInstance(activity) == null) return;
        enqueue(activity, null, ApiClient.getInstance(activity).getUserAll(), new Next<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // A response with no body reaches here too and throws, which enqueue catches and
                // shows as a toast; the summary is then never requested.
                JsonObject userObject = response.body().getAsJsonObject("user");
                Constants.setLoggedUserAll(new Gson().fromJson(userObject, User.class));
                getUserSummary(activity);
            }
        });
    }

    public static void getUserSummary(final Activity activity) {
        if (ApiClient.getInstance(activity) == null) return;
        enqueue(activity, null, ApiClient.getInstance(activity).getUserSummary(), new Next<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                Constants.setLoggedUserSumm(response.body());
                // Checked again because the client is fetched anew for the second request.
                if (ApiClient.getInstance(activity) == null) return;
                enqueue(activity, null, ApiClient.getInstance(activity).getJobFeedsResponse(), new Next<JobModelResponse>() {
                    @Override
                    public void onResponse(Response<JobModelResponse> feeds) {
                        Constants.setJobModelList(feeds.body());
                        activity.startActivity(new Intent(activity, DashboardActivity.class));
                        // Finishing the caller keeps Back from returning to it from the dashboard.
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Hands the whole profile to callBack; an answer with no body hands on null.
     */
    public static void getUserAll(Context context, View progress, final ApiCallBack callBack) {
        if (ApiClient.getInstance(context) == null) return;
        enqueue(context, progress, ApiClient.getInstance(context).getUserAll(), new Next<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                callBack.onResponse(response.body());
            }
        });
    }

    public static void getCategoryList(Activity activity, View progress, CategoryCallback callback) {
        if (ApiClient.getInstance(activity) == null) return;
        // An empty JSON object, "{}", is the request body.
        enqueue(activity, progress, ApiClient.getInstance(activity).getCategoryList(jsonBody(new JSONObject())), list(callback));
    }

    /**
     * Asks for the specialisations of the category's id, sent as "cId".
     */
    public static void getSpecializationList(Activity activity, View progress, UgCategoryModel category, CategoryCallback callback) {
        if (ApiClient.getInstance(activity) == null) return;
        JSONObject body = new JSONObject();
        try {
            body.put("cId", category.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        enqueue(activity, progress, ApiClient.getInstance(activity).getSpecializationList(jsonBody(body)), list(callback));
    }

    private static Next<JsonArray> list(final CategoryCallback callback) {
        return new Next<JsonArray>() {
            @Override
            public void onResponse(Response<JsonArray> response) {
                callback.onResponse(response);
            }
        };
    }

    /**
     * Allowed to throw so a step's errors land in enqueue's catch, which prints them and shows a
     * toast.
     */
    private interface Next<T> {
        void onResponse(Response<T> response) throws Exception;
    }

    /**
     * Sends the call with the progress view shown, if there is one. A failed answer's error body
     * has its "message" shown, in a dialog on a BaseActivity and as a toast elsewhere; any other
     * answer goes to next.
     */
    private static <T> void enqueue(final Context context, final View progress, Call<T> call, final Next<T> next) {
        // Shown before the call is sent and hidden first in both callbacks, so it never stays up
        // after an answer or a network failure.
        if (progress != null) progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (progress != null) progress.setVisibility(View.GONE);
                try {
                    // An unsuccessful answer without an error body still goes to next, which then
                    // sees a null body.
                    if (response.isSuccessful() || response.errorBody() == null) {
                        next.onResponse(response);
                        return;
                    }
                    // The error body can be read only once; a body that is not JSON or lacks
                    // "message" throws, and the exception's text becomes the toast instead.
                    String message = new JSONObject(response.errorBody().string()).getString("message");
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showAlertDialog(message, true, null);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (progress != null) progress.setVisibility(View.GONE);
                // Network and conversion failures show the throwable's message; next is not
                // called.
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static RequestBody jsonBody(JSONObject body) {
        // Sends the object's compact text as application/json.
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }
}

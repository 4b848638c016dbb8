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

    public interface ApiCallBack {
        void onResponse(JsonObject jsonObject);
    }

    public interface CategoryCallback {
        void onResponse(Response<JsonArray> response);
    }

    public static void getUserall(final Activity activity) {
        if (ApiClient.getInstance(activity) == null) return;
        ApiClient.getInstance(activity).getUserAll().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (showErrorBody(activity, response)) return;
                    JsonObject userObject = response.body().getAsJsonObject("user");
                    Constants.setLoggedUserAll(new Gson().fromJson(userObject, User.class));
                    getUserSummary(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(activity, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void getUserSummary(final Activity activity) {
        if (ApiClient.getInstance(activity) == null) return;
        ApiClient.getInstance(activity).getUserSummary().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (showErrorBody(activity, response)) return;
                    Constants.setLoggedUserSumm(response.body());
                    getJobFeeds(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(activity, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void getJobFeeds(final Activity activity) {
        if (ApiClient.getInstance(activity) == null) return;
        ApiClient.getInstance(activity).getJobFeedsResponse().enqueue(new Callback<JobModelResponse>() {
            @Override
            public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                try {
                    if (showErrorBody(activity, response)) return;
                    Constants.setJobModelList(response.body());
                    activity.startActivity(new Intent(activity, DashboardActivity.class));
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JobModelResponse> call, Throwable t) {
                Toast.makeText(activity, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hands the whole profile to callBack; an answer with no body hands on null.
     */
    public static void getUserAll(final Context context, final View progress, final ApiCallBack callBack) {
        if (ApiClient.getInstance(context) == null) return;
        progress.setVisibility(View.VISIBLE);
        ApiClient.getInstance(context).getUserAll().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progress.setVisibility(View.GONE);
                try {
                    if (showErrorBody(context, response)) return;
                    callBack.onResponse(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void getCategoryList(Activity activity, View progress, CategoryCallback callback) {
        if (ApiClient.getInstance(activity) == null) return;
        getList(activity, progress, ApiClient.getInstance(activity).getCategoryList(jsonBody(new JSONObject())), callback);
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
        getList(activity, progress, ApiClient.getInstance(activity).getSpecializationList(jsonBody(body)), callback);
    }

    private static void getList(final Activity activity, final View progress, Call<JsonArray> call, final CategoryCallback callback) {
        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                progress.setVisibility(View.GONE);
                try {
                    if (showErrorBody(activity, response)) return;
                    callback.onResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static RequestBody jsonBody(JSONObject body) {
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Shows the "message" of a failed answer's error body, in a dialog on a BaseActivity and as a
     * toast elsewhere. True when there was one.
     */
    private static boolean showErrorBody(Context context, Response<?> response) throws Exception {
        if (response.isSuccessful() || response.errorBody() == null) return false;
        String message = new JSONObject(response.errorBody().string()).getString("message");
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showAlertDialog(message, true, null);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}

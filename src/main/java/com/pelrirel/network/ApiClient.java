/*
 * Builds and caches two Retrofit clients for ApplyService. One targets the app backend and has an
 * interceptor that adds the stored bearer token and reacts to rejected sessions; the other targets
 * the places endpoint and has no interceptor. Both getters return null when CheckConnection
 * reports no network, so callers must check the result. Each client is built once per process from
 * the URL in Constants at that moment, while the token is read again on every request. Creation is
 * not synchronized, so two first calls on different threads may each build a client.
 */
package com.pelrirel.network;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pelrirel.constants.Constants;
import com.pelrirel.network.models.MessageEvent;
import com.pelrirel.screens.activity.LoginActivity;
import com.pelrirel.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static ApplyService instance;
    private static ApplyService mapInstance;

    @Nullable
    public static ApplyService getInstance(Context context) {
        // Connectivity is checked on every call, even after the client exists, so the cached
        // client is still withheld while offline.
        if (CheckConnection.isConnected(context)) {
            if (instance == null) {
                // The write timeout limits how long sending a request body may take, so multipart
                // uploads get five minutes while connecting and reading get one.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()

                        .addInterceptor(new CustomInterceptor(context))
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES).build();
                // Lenient Gson accepts slightly malformed JSON, such as unquoted names, instead of
                // failing the parse.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.getBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient).build();
                instance = retrofit.create(ApplyService.class);
            }
            return instance;
        } else
            return null;
    }

    @Nullable
    public static ApplyService getMapInstance(Context context) {
        // Same connectivity rule and timeouts as getInstance, but places requests get no token
        // header and no logout handling.
        if (CheckConnection.isConnected(context)) {
            if (mapInstance == null) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES).build();
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.PLACES_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient).build();
                mapInstance = retrofit.create(ApplyService.class);
            }
            return mapInstance;
        } else
            return null;
    }

    /**
     * Runs for every backend request. It attaches the headers, reads the whole reply into memory
     * so it can be returned with a fresh body, then checks the status.
     */
    public static class CustomInterceptor implements Interceptor {
        Context context;

        CustomInterceptor(Context context) {
            // The client outlives the screen that first asked for it, so it keeps the application.
            this.context = context.getApplicationContext();
        }

        /**
         * A read that fails partway is thrown on, so the call fails instead of going on without a
         * response.
         */
        Object[] bufferResponse(Response r) throws IOException {
            ResponseBody body = null, responseBufferBody = null;
            Response newResponse = null;
            // Two separate bodies are built from the same text because a ResponseBody can be read
            // only once; index 1 carries one of them inside the rebuilt response.
            Object[] objects = new Object[2];
            try {
                MediaType mediaType = null;
                String content = "";
                if (r.body() != null) {
                    mediaType = r.body().contentType();
                    // string() consumes and closes the original body, so from here on only the
                    // copies hold the content. With no body, the content stays empty and the media
                    // type stays null.
                    content = r.body().string();
                }

                body = ResponseBody.create(mediaType, content);
                responseBufferBody = ResponseBody.create(mediaType, content);

                newResponse = r.newBuilder().body(responseBufferBody).build();

                objects[0] = body;
                objects[1] = newResponse;

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return objects;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();

            SharedPrefUtils sharedPrefUtils = SharedPrefUtils.getInstance(context);
            // Read on every request, so a token saved after login applies to the next call without
            // rebuilding the client. With no stored token, an empty value is sent.
            String token = sharedPrefUtils.getString(Constants.SHARED_PREF_USER_TOKEN, "");

            // header replaces any Authorization value the call already set, while addHeader adds
            // Accept alongside any existing values.
            Request request = original.newBuilder()
                    .header("Authorization", " Bearer " + token)
                    .addHeader("Accept", "application/json")
                    .method(original.method(), original.body())
                    .build();
            Response response = chain.proceed(request);

            try {
                // Only a RuntimeException is caught here; an IOException while reading the body
                // propagates and fails the call.
                response = (Response) bufferResponse(response)[1];
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }

            // unauthorized or forbidden: close open screens and go back to login
            //noinspection ConstantConditions
            if ((response.networkResponse().code() == 401)
                    || (response.networkResponse().code() == 403)) {
                EventBus.getDefault().post(new MessageEvent());
                Intent intent = new Intent(context, LoginActivity.class);
                // Starting an activity from the application context requires a new task; the event
                // posted just before makes every registered BaseActivity finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return response;
        }
    }

}

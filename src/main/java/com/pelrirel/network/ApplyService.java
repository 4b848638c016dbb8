/*
 * Declares the Retrofit endpoints used by both ApiClient clients. Paths are relative to the base
 * URL of whichever client was built from this interface. Most calls send a caller-built
 * RequestBody, a few send form fields, and uploadResume sends a multipart file with text parts.
 * Replies arrive as raw Gson trees for callers to pick apart, except job lists, which parse into
 * JobModelResponse. Only getPlaces belongs on the places client; called on the backend client it
 * resolves against the backend URL.
 */
package com.pelrirel.network;

import com.pelrirel.network.models.JobModelResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApplyService {

    /**
     * signUpUser and newSignupApi post to the same path; one sends a caller-built body, the other
     * a single form field.
     */
    @POST("signUp")
    Call<JsonObject> signUpUser(@Body RequestBody body);

    @FormUrlEncoded
    @POST("signUp")
    Call<JsonObject> newSignupApi(@Field("phone_number") String phoneNumber);

    @FormUrlEncoded
    @POST("send_otp")
    Call<JsonObject> sendOtp(@Field("mobile") String mobile);

    @POST("signIn")
    Call<JsonObject> loginUser(@Body RequestBody body);

    @FormUrlEncoded
    @POST("otp_verify_register")
    Call<JsonObject> newVerifyOtp(@Field("mobile") String mobile, @Field("otp") String otp);

    /**
     * saveUserDetails and saveUserProfiler are the same PUT and differ only in name.
     */
    @PUT("user")
    Call<JsonObject> saveUserDetails(@Body RequestBody body);

    @PUT("user")
    Call<JsonObject> saveUserProfiler(@Body RequestBody body);

    @GET("user")
    Call<JsonObject> getUser();

    @GET("user-all")
    Call<JsonObject> getUserAll();

    @GET("user-summ")
    Call<JsonObject> getUserSummary();

    @GET("step")
    Call<JsonObject> getSteps();

    @POST("user-experience")
    Call<JsonObject> saveUserExperience(@Body RequestBody body);

    @PUT("user-education")
    Call<JsonObject> saveUserEducation(@Body RequestBody body);

    /**
     * Parsed straight into a model class, like getJobDetails and getSearchResult, instead of into
     * a raw JsonObject.
     */
    @GET("get-recomm-jobs")
    Call<JobModelResponse> getJobFeedsResponse();

    @POST("get-job")
    Call<JobModelResponse> getJobDetails(@Body RequestBody body);

    @POST("save-job")
    Call<JsonObject> savedJobs(@Body RequestBody body);

    @POST("apply-job")
    Call<JsonObject> applyJobs(@Body RequestBody body);

    @POST("archive-job")
    Call<JsonObject> archiveJobs(@Body RequestBody body);

    @POST("upload-profile-pic")
    Call<JsonObject> uploadProfilePic(@Body RequestBody body);

    @GET("get-profile-pic")
    Call<JsonObject> getProfilePic();

    @POST("industry-funct")
    Call<JsonArray> getFunctionalAreaList(@Body RequestBody body);

    @GET("industries")
    Call<JsonArray> getIndustryList();

    @POST("industry-roles")
    Call<JsonArray> getDesignationList(@Body RequestBody body);

    @POST("edu-category")
    Call<JsonArray> getCategoryList(@Body RequestBody body);

    @POST("edu-specialisation")
    Call<JsonArray> getSpecializationList(@Body RequestBody body);

    @PUT("update-user-education")
    Call<JsonObject> updateUserEducation(@Body RequestBody body);

    @POST("update-user-experience")
    Call<JsonObject> updateUserExp(@Body RequestBody body);

    /**
     * Same path as uploadResume, but sends one caller-built body instead of named parts.
     */
    @POST("upload-resume")
    Call<JsonObject> uploadResumeTest(@Body RequestBody body);

    /**
     * Each RequestBody part is sent under the name in its annotation, while the file part carries
     * its own name inside MultipartBody.Part.
     */
    @Multipart
    @POST("upload-resume")
    Call<JsonObject> uploadResume(@Part MultipartBody.Part filePart, @Part("resume_title") RequestBody resumeTitle, @Part("uploaded_from") RequestBody uploadedFrom);

    @POST("delete-user-education")
    Call<JsonObject> deleteUserEducation(@Body RequestBody body);

    @POST("delete-user-experience")
    Call<JsonObject> deleteUserExperience(@Body RequestBody body);

    @POST("get-jobs-by-title")
    Call<JobModelResponse> getSearchResult(@Body RequestBody body);

    @FormUrlEncoded
    @POST("checkEmail")
    Call<JsonObject> checkEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("checkPhone")
    Call<JsonObject> checkPhone(@Field("phone") String phone);

    /**
     * The key query is fixed in the path, while input and types are appended on each call;
     * Retrofit leaves out a query parameter whose argument is null.
     */
    @GET("json?key=YOUR_PLACES_API_KEY")
    Call<JsonObject> getPlaces(@Query("input") String place, @Query("types")
            String types);

    /**
     * Despite its name, this sends to the preference endpoint rather than to user.
     */
    @PUT("user-preference")
    Call<JsonObject> saveUserDetailsLocation(@Body RequestBody body);
}

/*
 * Shows the signed-in user's profile on one screen and sends each edit button to its own editing
 * activity. On every resume, ApiUtils.getUserAll fetches the profile. The callback stores the JSON
 * in profileObject, and setValues fills the text views and the three lists, then asks the server
 * for the profile picture URL and loads it with Universal Image Loader. The Gson getters turn
 * sub-objects of that JSON into model objects, and checkObjOrString guards the members that may
 * not be objects. onClick reads profileObject to seed each edit activity, so edits depend on the
 * latest load. Changing the picture runs in this order: permission request, gallery pick,
 * onActivityResult, then a multipart upload.
 */
package com.pelrirel.screens.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.PostGraduateAdapter;
import com.pelrirel.adapters.UnderGraduateAdapter;
import com.pelrirel.adapters.WorkExperienceAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.Address;
import com.pelrirel.network.models.ContactOnline;
import com.pelrirel.network.models.CurrentSalary;
import com.pelrirel.network.models.PostGraduate;
import com.pelrirel.network.models.PrefIndustry;
import com.pelrirel.network.models.PrefLocation;
import com.pelrirel.network.models.PrefSalary;
import com.pelrirel.network.models.UnderGraduate;
import com.pelrirel.network.models.User;
import com.pelrirel.network.models.WorkExperience;
import com.pelrirel.screens.activity.EditSkillsProfilerActivity;
import com.pelrirel.screens.activity.LoginActivity;
import com.pelrirel.screens.activity.UserPrefLocationActivity;
import com.pelrirel.screens.activity.UserProfileAddress1Activity;
import com.pelrirel.screens.activity.UserProfileBasic1Activity;
import com.pelrirel.screens.activity.UserProfileBasic2Activity;
import com.pelrirel.screens.activity.UserProfileCSActivity;
import com.pelrirel.screens.activity.UserProfileCurrentEmpActivity;
import com.pelrirel.screens.activity.UserProfilePGActivity;
import com.pelrirel.screens.activity.UserProfilePrefIndusActivity;
import com.pelrirel.screens.activity.UserProfileSalaryPrefActivity;
import com.pelrirel.screens.activity.UserProfileSocialActivity;
import com.pelrirel.screens.activity.UserProfileUGActivity;
import com.pelrirel.utils.ApiUtils;
import com.pelrirel.utils.SharedPrefUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class AccountFragment extends Fragment implements View.OnClickListener {
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the ACTION_PICK gallery that changeImage launches. onActivityResult only
     * acts on results that carry this code.
     */
    private static final int REQUEST_GALLERY_CODE = 200;
    CustomTextView firstCharTitleText;
    CustomTextView nameText;
    CustomTextView emailText;
    CircleImageView profileImageView;
    CustomTextView genderText;
    CustomTextView dobText;
    CustomTextView mobileText;
    CustomTextView phoneText;
    CustomTextView currentAddressText;
    CustomTextView permanentAddressText;
    CustomTextView locationListText;
    CustomTextView industryListText;
    CustomTextView salaryText;
    CustomTextView currentSalaryText;
    RecyclerView postGraduateRecyclerView;
    RecyclerView underGraduateRecyclerView;
    RecyclerView workExpRecyclerView;
    RelativeLayout progressView;
    CustomTextView twitterText;
    CustomTextView skypeText;
    /**
     * First letter of the first name. setValues uppercases it, shows it in the title view and also
     * saves it to shared preferences under Constants.FIRST_CHAR_NAME.
     */
    String firstCharName;
    /**
     * Latest profile JSON from getUserAll. It is null until the first onResume response arrives,
     * and every later resume replaces it, with null too if the response is null.
     */
    JsonObject profileObject;
    private View rootView;
    /**
     * Raw skill_json string as the server sent it, before setValues unescapes it. The skills
     * editor receives it unchanged, or null before any profile has loaded.
     */
    private String skills;
    /**
     * Request code for startGallery's chooser. onActivityResult has no branch for code 71, so a
     * result carrying it does nothing there.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    /**
     * Both are set from the gallery result in onActivityResult. sendProfileImageToServer reads
     * file, so file must be assigned before that upload runs.
     */
    private Uri uri;
    private File file;

    private void changeImage() {
        // Asks for external storage read and write access before anything else. Only onGrant opens
        // the image picker, and its result comes back to onActivityResult under
        // REQUEST_GALLERY_CODE. A denial leaves the screen unchanged.
        new PermissionWrapper.Builder(getContext())
                .addPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .addPermissionRationale("We need  permission to continue")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GALLERY_CODE);
                    }

                    @Override
                    public void onDenied(String permission) {
                        // User denied the permission
                    }
                }).build().request();
    }


    /**
     * Returns 1 only when toCheck names a member that is a JSON object. Each other case throws and
     * the catch turns it into 0: a missing member makes getAsJsonObject return null so toString
     * throws, a string, number or JSON null member fails the cast, and a null jObj throws at once.
     * For example, with {"address":"NA"} a check of address gives 0, so callers use a default
     * instead of calling getAddress, whose getAsJsonObject would throw on the string.
     */
    private int checkObjOrString(JsonObject jObj, String toCheck) {
        try {
            jObj.getAsJsonObject(toCheck).toString();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Passes the URL to the shared ImageLoader with Constants.BIG_OPTIONS. The loader fetches the
     * image and sets it on the view itself, so the four listener callbacks add no handling of
     * their own.
     */
    private void downloadImageAndShow(String downloadUrl, final ImageView imageview) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(downloadUrl, imageview, Constants.BIG_OPTIONS,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }


    /**
     * Each getter below reads one member of the profile JSON and lets Gson map it onto a model
     * class. If the member is absent, getAsJsonObject or getAsJsonArray returns null, and Gson's
     * fromJson returns null for a null element, which is why callers check for null. If the member
     * is present but is not an object or array, the getAs cast throws, which is why setValues and
     * onClick test with checkObjOrString first wherever a member may be a plain value.
     */
    private Address getAddress(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("address");
        Gson gson = new Gson();
        Address address = gson.fromJson(obj, new TypeToken<Address>() {
        }.getType());
        return address;
    }

    private CurrentSalary getCurr_salary(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("curr_salary");
        Gson gson = new Gson();
        CurrentSalary salary = gson.fromJson(obj, new TypeToken<CurrentSalary>() {
        }.getType());
        return salary;
    }

    private ContactOnline getOnline(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("online");
        Gson gson = new Gson();
        ContactOnline online = gson.fromJson(obj, new TypeToken<ContactOnline>() {
        }.getType());
        return online;
    }

    /**
     * The cast to ArrayList works because Gson builds an ArrayList for a List type. A missing
     * post_grad array yields null, and the cast lets that null through to the adapter. The same
     * holds for the under_grad and work_experience getters.
     */
    private ArrayList<PostGraduate> getPost_gradList(JsonObject jObject) {
        JsonArray array = jObject.getAsJsonArray("post_grad");
        Gson gson = new Gson();
        List<PostGraduate> post_gradList = gson.fromJson(array, new TypeToken<List<PostGraduate>>() {
        }.getType());
        return (ArrayList<PostGraduate>) post_gradList;
    }

    private PrefIndustry getPrefIndusObj(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("pref_industries");
        Gson gson = new Gson();
        PrefIndustry industry = gson.fromJson(obj, new TypeToken<PrefIndustry>() {
        }.getType());
        return industry;
    }

    private PrefLocation getPrefLocObj(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("pref_locations");
        Gson gson = new Gson();
        PrefLocation location = gson.fromJson(obj, new TypeToken<PrefLocation>() {
        }.getType());
        return location;
    }

    private PrefSalary getPref_salary(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("pref_salary");
        Gson gson = new Gson();
        PrefSalary salary = gson.fromJson(obj, new TypeToken<PrefSalary>() {
        }.getType());
        return salary;
    }

    private ArrayList<UnderGraduate> getUnder_grad(JsonObject jObject) {
        JsonArray array = jObject.getAsJsonArray("under_grad");
        Gson gson = new Gson();
        List<UnderGraduate> getUnderGradList = gson.fromJson(array, new TypeToken<List<UnderGraduate>>() {
        }.getType());
        return (ArrayList<UnderGraduate>) getUnderGradList;
    }

    private User getUser(JsonObject jObject) {
        JsonObject obj = jObject.getAsJsonObject("user");
        Gson gson = new Gson();
        User user = gson.fromJson(obj, new TypeToken<User>() {
        }.getType());
        return user;
    }

    private ArrayList<WorkExperience> getWork_experience(JsonObject jObject) {
        JsonArray array = jObject.getAsJsonArray("work_experience");
        Gson gson = new Gson();
        List<WorkExperience> getWorkExpList = gson.fromJson(array, new TypeToken<List<WorkExperience>>() {
        }.getType());
        return (ArrayList<WorkExperience>) getWorkExpList;
    }

    /**
     * Needs rootView already inflated. Every edit button, the picture button and logout route to
     * this fragment's onClick. It also fills the firebaseStorage and storageReference fields.
     */
    private void initClickLisner() {
        rootView.findViewById(R.id.basicInfoEdit).setOnClickListener(this);
        rootView.findViewById(R.id.personalInfoEdit).setOnClickListener(this);
        rootView.findViewById(R.id.addressEdit).setOnClickListener(this);
        rootView.findViewById(R.id.skillsEdit).setOnClickListener(this);
        rootView.findViewById(R.id.prefLocEdit).setOnClickListener(this);
        rootView.findViewById(R.id.prefAddEdit).setOnClickListener(this);
        rootView.findViewById(R.id.prefSalaryEdit).setOnClickListener(this);
        rootView.findViewById(R.id.pgEdit).setOnClickListener(this);
        rootView.findViewById(R.id.ugEdit).setOnClickListener(this);
        rootView.findViewById(R.id.csEdit).setOnClickListener(this);
        rootView.findViewById(R.id.contactEdit).setOnClickListener(this);
        rootView.findViewById(R.id.imageEdit).setOnClickListener(this);
        rootView.findViewById(R.id.workExpAdd).setOnClickListener(this);
        rootView.findViewById(R.id.logout_button).setOnClickListener(this);

        firebaseStorage = FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReference();
    }

    /**
     * Binds the views from rootView, so it must run after inflation and before any setValues call,
     * which writes to these fields. Each list gets a vertical LinearLayoutManager because a
     * RecyclerView lays out no items without one.
     */
    private void initView() {
        firstCharTitleText = rootView.findViewById(R.id.first_char_title);
        nameText = rootView.findViewById(R.id.basicName);
        emailText = rootView.findViewById(R.id.basicEmail);
        profileImageView = rootView.findViewById(R.id.profileImage);
        genderText = rootView.findViewById(R.id.personalGender);
        dobText = rootView.findViewById(R.id.personalDob);
        mobileText = rootView.findViewById(R.id.personalMobile);
        phoneText = rootView.findViewById(R.id.personalPhone);
        currentAddressText = rootView.findViewById(R.id.addressCurrent);
        permanentAddressText = rootView.findViewById(R.id.addressPermanent);
        locationListText = rootView.findViewById(R.id.locationList);
        industryListText = rootView.findViewById(R.id.industryList);
        salaryText = rootView.findViewById(R.id.salary);
        currentSalaryText = rootView.findViewById(R.id.currentSalary);
        progressView = rootView.findViewById(R.id.progress);
        postGraduateRecyclerView = rootView.findViewById(R.id.postGraduateRecyclerView);
        underGraduateRecyclerView = rootView.findViewById(R.id.underGraduateRecyclerView);
        workExpRecyclerView = rootView.findViewById(R.id.workExpRecyclerView);

        postGraduateRecyclerView.setNestedScrollingEnabled(false);
        underGraduateRecyclerView.setNestedScrollingEnabled(false);
        workExpRecyclerView.setNestedScrollingEnabled(false);

        twitterText = rootView.findViewById(R.id.twitter);
        skypeText = rootView.findViewById(R.id.skype);

        postGraduateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        postGraduateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        underGraduateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        underGraduateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        workExpRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        workExpRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Creates the fragment without an arguments bundle. All of its data is loaded later in
     * onResume.
     */
    public static Fragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Uploads the picked file as a multipart form part named image, using the file's own name, and
     * shows progressView while the call runs. Both callbacks hide progressView again. If
     * ApiClient.getInstance returns null, nothing is sent and the preview set in onActivityResult
     * stays. A successful body whose status is not failed shows nothing more.
     */
    private void sendProfileImageToServer() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // file must already be set; onActivityResult assigns it just before calling this method.
        builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        MultipartBody body = builder.build();
        if (ApiClient.getInstance(getContext()) != null) {
            progressView.setVisibility(View.VISIBLE);
            ApiClient.getInstance(getContext()).uploadProfilePic(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressView.setVisibility(View.GONE);
                        JSONObject responseBody = null;
                        // Three branches. An error response with a body shows its message. A
                        // successful body with status "failed" shows the server's message. Any
                        // other case shows the generic service error. Exceptions while reading the
                        // response are only printed.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            responseBody = new JSONObject(response.errorBody().string());
                            ((BaseActivity) getContext()).showAlertDialog(responseBody.getString("message"), true, null);
                        } else if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                String message = response.body().get("message").getAsString();
                                ((BaseActivity) getContext()).showAlertDialog(message, true, null);
                            }
                        } else {
                            ((BaseActivity) getContext()).showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressView.setVisibility(View.GONE);
                    // The context check matters because the failure can arrive after the fragment
                    // has been detached.
                    if (getContext() != null) Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The getActivity check skips the list when the response arrives after the fragment has left
     * its activity. Otherwise each profile load replaces the old adapter with a new one.
     */
    private void setPostGraduateAdapter(ArrayList<PostGraduate> postGraduateList) {
        if (getActivity() != null) {
            PostGraduateAdapter adapter = new PostGraduateAdapter(getActivity(), postGraduateList);
            postGraduateRecyclerView.setAdapter(adapter);
        }
    }

    private void setUnderGraduate(ArrayList<UnderGraduate> underGraduateList) {
        if (getActivity() != null) {
            UnderGraduateAdapter adapter = new UnderGraduateAdapter(getActivity(), underGraduateList);
            underGraduateRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fills the whole screen from one profile response in this order: skills text, user fields,
     * address, preferences, education lists, current salary, work experience, contact details,
     * then the picture request. Only the skills parse sits in a try that catches JSONException;
     * the steps after it run unguarded in that order.
     */
    private void setValues(JsonObject jObject) {
        JsonObject skills = jObject.getAsJsonObject("skills");
        JsonElement skillJson = skills.get("skill_json");
        // The raw string goes into the field before any unescaping, so the skills editor receives
        // it exactly as the server sent it.
        this.skills = skillJson.getAsString();
        try {
            String json = "" + this.skills;
            // Undoes one level of escaping. First each doubled backslash becomes a single one,
            // then each backslash-quote becomes a plain quote. For example, the text
            // {\"it\":[{\"skill_name\":\"Java\"}]} becomes {"it":[{"skill_name":"Java"}]}, which
            // JSONObject can parse.
            json = json.replace("\\\\", "\\");
            json = json.replace("\\\"", "\"");
            // An empty object "{}" skips parsing, so the skills list view keeps whatever text it
            // already had.
            if (!json.equalsIgnoreCase("{}")) {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                StringBuffer sb = new StringBuffer();
                // Each key maps to an array of skill objects. Every skill_name from every key is
                // appended in the order the iterator yields the keys, and a skill with no name
                // adds an empty entry after its comma.
                while (keys.hasNext()) {
                    String theKey = keys.next();
                    JSONArray jsonArray = jsonObject.getJSONArray(theKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String skillName = obj.optString("skill_name", "");
                        sb.append(", " + skillName);
                    }
                }
                // Drops the first ", ". For example, ", Java, SQL" becomes "Java, SQL". Empty
                // lists give "".
                String str = sb.length() > 0 ? sb.substring(2) : "";
                TextView skillsListTxt = rootView.findViewById(R.id.skillsList);
                skillsListTxt.setText(str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        User user = getUser(jObject);
        Constants.setLoggedUserAll(user);
        // Takes only the first character, so a first name of "sam" makes the title show "S". An
        // empty first name makes substring throw here.
        firstCharName = user.getFirst_name().substring(0, 1).toUpperCase();
        firstCharTitleText.setText(firstCharName);
        SharedPrefUtils.getInstance(getContext()).putString(Constants.FIRST_CHAR_NAME, firstCharName);
        // Joins title, first name and last name with single spaces. String concatenation turns a
        // null part into the text null.
        nameText.setText(user.getName_title() + " " + user.getFirst_name() + " " + user.getLast_name() + "");
        emailText.setText(user.getCommunication_email());
        genderText.setText(user.getGender());
        dobText.setText(user.getDob());
        mobileText.setText(user.getMobile_nos());
        phoneText.setText(user.getTelephone_nos());
        // A profile with no address object reads as an empty address.
        Address address = checkObjOrString(jObject, "address") != 0 ? getAddress(jObject) : new Address();
        // Each address line is written only when its street part is present. The state, city and
        // country are then appended in that order, separated by spaces.
        if (address.getAddress() != null) {
            currentAddressText.setText(address.getAddress() + " " + address.getState_name() + " " + address.getCity_name() + " " + address.getCountry_name());
        }
        if (address.getPerm_address() != null) {
            permanentAddressText.setText(address.getPerm_address() + " " + address.getPerm_state_name() + " " + address.getPerm_city_name() + " " + address.getPerm_country_name());
        }
        // The three preferred cities go on separate lines. No null check follows the parse,
        // because checkObjOrString has already confirmed that an object is there.
        if (checkObjOrString(jObject, "pref_locations") != 0) {
            PrefLocation prefLocObj = getPrefLocObj(jObject);
            locationListText.setText(prefLocObj.getPreferred_city_1() + "\n" + prefLocObj.getPreferred_city_2() + "\n" + prefLocObj.getPreferred_city_3());
        }
        // Four lines are shown: the three preferred industries, then the preferred government
        // section.
        if (checkObjOrString(jObject, "pref_industries") != 0) {
            PrefIndustry prefIndusObj = getPrefIndusObj(jObject);
            if (prefIndusObj != null) {
                industryListText.setText(prefIndusObj.getPreferred_industry_1() + "\n" + prefIndusObj.getPreferred_industry_2() + "\n" + prefIndusObj.getPreferred_industry_3() + "\n" + prefIndusObj.getPreferred_govt_section());
            }
        }
        if (checkObjOrString(jObject, "pref_salary") != 0) {
            PrefSalary pref_salary = getPref_salary(jObject);
            if (pref_salary != null) {
                salaryText.setText(pref_salary.getPreferred_salary());
            }
        }
        // Both education lists are rebuilt on every load. Their getters run without a
        // checkObjOrString test, because these members are read as arrays.
        setUnderGraduate(getUnder_grad(jObject));
        setPostGraduateAdapter(getPost_gradList(jObject));
        if (checkObjOrString(jObject, "curr_salary") != 0) {
            CurrentSalary curr_salary = getCurr_salary(jObject);
            if (curr_salary != null) {
                currentSalaryText.setText(curr_salary.getCurrent_salary());
            }
        }
        setWorkExperience(getWork_experience(jObject));
        // online is read without checkObjOrString. An absent member gives null, and the check
        // below covers that case.
        ContactOnline contactOnline = getOnline(jObject);
        if (contactOnline != null) {
            skypeText.setText(contactOnline.getSkype());
            twitterText.setText(contactOnline.getTwitter());
        }
        // Runs last, so the picture request goes out after the text fields are set, once for each
        // profile load.
        showProfileFromServer();

    }

    /**
     * Uses the same detach guard as the two education lists.
     */
    private void setWorkExperience(ArrayList<WorkExperience> workExperiences) {
        if (getActivity() != null) {
            WorkExperienceAdapter adapter = new WorkExperienceAdapter(getActivity(), workExperiences);
            workExpRecyclerView.setAdapter(adapter);

        }
    }

    /**
     * Asks the server for the picture record and loads profile_image_name as a URL into the
     * profile image view. An error body is parsed but nothing is shown, a status of failed is
     * ignored, and a network failure is silent, so in each of these cases the view keeps its
     * current image.
     */
    private void showProfileFromServer() {
        final ImageView profileImage = rootView.findViewById(R.id.profileImage);
        if (ApiClient.getInstance(getContext()) != null) {
            ApiClient.getInstance(getContext()).getProfilePic().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        JSONObject responseBody = null;
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            responseBody = new JSONObject(response.errorBody().string());
                        } else if (response.body() != null && response.isSuccessful()) {
                            if (response.body().get("status").getAsString().equalsIgnoreCase("failed")) {

                            } else {
                                String url = response.body().get("profile_image_name").getAsString();
                                downloadImageAndShow(url, profileImage);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        }

    }

    FirebaseStorage firebaseStorage;
    StorageReference storageReference;

    /**
     * Builds the storage path from Constants.DATABASE_PATH_UPLOADS, the logged-in user's id and
     * /profile.jpeg; an id of 42 gives the prefix followed by 42/profile.jpeg. The download URL is
     * looked up asynchronously, and only a non-empty URL is displayed, with Constants.IMG_OPTIONS.
     * A failed lookup changes nothing. The method builds its own storage reference instead of
     * using the fields set in initClickLisner.
     */
    private void showProfileImageFromFirebase() {
        // Reads the id from the user object inside Constants.getLoggedUserSumm. If that summary or
        // its user member is missing, this line throws before any request is made.
        String user_id = Constants.getLoggedUserSumm().get("user").getAsJsonObject().get("id").getAsString();
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageRef = firebaseStorage.getReference();
        storageRef.child(Constants.DATABASE_PATH_UPLOADS + user_id + "/profile.jpeg").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                if (uri != null && uri.toString().length() > 0) {
                    ImageLoader.getInstance().displayImage(uri.toString(), profileImageView, Constants.IMG_OPTIONS);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
            }
        });
    }

    /**
     * Opens a chooser for any image type under request code PICK_IMAGE_REQUEST.
     */
    private void startGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);

    }

    /**
     * Clears every shared preference, opens the login screen and finishes the host activity, so
     * Back from login does not return here. getActivity must still be non-null when this runs.
     */
    private void startLogout() {
        SharedPrefUtils.getInstance(getContext()).resetAll();
        startActivity(new Intent(getContext(), LoginActivity.class));
        getActivity().finish();
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 into an in-memory stream. It then inserts the
     * bitmap into the MediaStore images table with the title Title and no description, and parses
     * the URI string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column from the first
     * row the resolver returns, then closes the cursor.
     */
    public String getRealPathFromURI(Uri contentURI, Context context) {
        String result;
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) { // no content row: fall back to the URI's own path
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }


    /**
     * Handles only REQUEST_GALLERY_CODE. On OK it decodes the picked image for the preview,
     * resolves the URI to a file path, stores that in file and starts the upload, in that order,
     * since sendProfileImageToServer reads file. If decoding fails, the bitmap stays null, but the
     * path lookup, preview and upload still run. A cancel shows a short toast. Other codes and
     * results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String realPathFromGalleryURI = getRealPathFromURIPath(uri, getContext());
            file = new File(realPathFromGalleryURI);
            profileImageView.setImageBitmap(bitmap);
            sendProfileImageToServer();
        } else if (requestCode == REQUEST_GALLERY_CODE && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getContext(), "User cancelled image selection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same lookup as getRealPathFromURI, used by onActivityResult. It also closes the cursor.
     */
    private String getRealPathFromURIPath(Uri contentURI, Context activity) {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * The edit buttons read profileObject, which holds whatever the last onResume response set.
     * Before a profile has loaded, the edits that read it directly do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        Intent intent;
        switch (v.getId()) {
            case R.id.basicInfoEdit:
                if (profileObject == null) break;
                i = new Intent(getContext(), UserProfileBasic1Activity.class);
                i.putExtra(Constants.USER, getUser(profileObject));
                startActivity(i);
                break;

            case R.id.personalInfoEdit:
                if (profileObject == null) break;
                i = new Intent(getContext(), UserProfileBasic2Activity.class);
                i.putExtra(Constants.USER2, getUser(profileObject));
                startActivity(i);
                break;

            case R.id.addressEdit:
                if (profileObject == null) break;
                i = new Intent(getContext(), UserProfileAddress1Activity.class);
                i.putExtra(Constants.USER_ADDRESS, getAddress(profileObject));
                startActivity(i);
                break;

            // Sends the raw skills string. Before any profile has loaded it is null. This case
            // does not check profileObject.
            case R.id.skillsEdit:
                i = new Intent(getContext(), EditSkillsProfilerActivity.class);
                i.putExtra("skills", skills);
                startActivity(i);
                break;

            case R.id.prefLocEdit:
                i = new Intent(getContext(), UserPrefLocationActivity.class);
                // Fallback for when there is no pref_locations object, including when
                // profileObject is still null, since checkObjOrString returns 0 for a null object.
                // Its first city is set to an empty string.
                PrefLocation prefLocation = new PrefLocation();
                prefLocation.setPreferred_city_1("");
                if (checkObjOrString(profileObject, "pref_locations") != 0) {
                    i.putExtra(Constants.USER_LOCATION, getPrefLocObj(profileObject));
                } else {
                    i.putExtra(Constants.USER_LOCATION, prefLocation);
                }
                startActivity(i);
                break;

            case R.id.prefAddEdit:
                i = new Intent(getContext(), UserProfilePrefIndusActivity.class);
                // Uses the same fallback pattern as the location editor, with the first preferred
                // industry set to an empty string.
                PrefIndustry prefIndustry = new PrefIndustry();
                prefIndustry.setPreferred_industry_1("");
                if (checkObjOrString(profileObject, "pref_industries") != 0) {
                    i.putExtra(Constants.USER_INDUS_ADDRESS, getPrefIndusObj(profileObject));
                } else {
                    i.putExtra(Constants.USER_INDUS_ADDRESS, prefIndustry);
                }
                startActivity(i);
                break;

            case R.id.prefSalaryEdit:
                i = new Intent(getContext(), UserProfileSalaryPrefActivity.class);
                // Uses the same fallback pattern again, with the preferred salary set to an empty
                // string.
                PrefSalary prefSalary = new PrefSalary();
                prefSalary.setPreferred_salary("");
                if (checkObjOrString(profileObject, "pref_salary") != 0) {
                    i.putExtra(Constants.USER_PREF_SALARY, getPref_salary(profileObject));
                } else {
                    i.putExtra(Constants.USER_PREF_SALARY, prefSalary);
                }
                startActivity(i);
                break;

            // The three add buttons in this switch do not read profileObject. Each sends a new
            // model whose id is set to "-1" instead of an entry from the loaded lists.
            case R.id.pgEdit:
                PostGraduate postGraduate = new PostGraduate();
                postGraduate.setId("-1");
                intent = new Intent(getContext(), UserProfilePGActivity.class);
                intent.putExtra(Constants.POST_GRADUATE, postGraduate);
                startActivity(intent);
                break;

            case R.id.ugEdit:
                UnderGraduate underGraduate = new UnderGraduate();
                underGraduate.setId("-1");
                intent = new Intent(getContext(), UserProfileUGActivity.class);
                intent.putExtra(Constants.UNDER_GRADUATE, underGraduate);
                startActivity(intent);
                break;

            case R.id.csEdit:
                i = new Intent(getContext(), UserProfileCSActivity.class);
                // Falls back to an empty CurrentSalary when curr_salary is missing or is not an
                // object. That also covers a null profileObject.
                i.putExtra(Constants.USER_CURRENT_SALARY, checkObjOrString(profileObject, "curr_salary") != 0 ? getCurr_salary(profileObject) : new CurrentSalary());
                startActivity(i);
                break;

            case R.id.contactEdit:
                if (profileObject == null) break;
                ContactOnline contactOnline = getOnline(profileObject);
                intent = new Intent(getContext(), UserProfileSocialActivity.class);
                intent.putExtra(Constants.CONTACT_ONLINE, contactOnline);
                startActivity(intent);
                break;

            case R.id.imageEdit:
                changeImage();
                break;

            case R.id.workExpAdd:
                WorkExperience experience = new WorkExperience();
                experience.setId("-1");
                intent = new Intent(getContext(), UserProfileCurrentEmpActivity.class);
                intent.putExtra(Constants.WORK_EXPERIENCE, experience);
                startActivity(intent);
                break;
            case R.id.logout_button:
                startLogout();
                break;
        }
    }

    /**
     * Inflates the layout, then wires views and clicks once per view creation. rootView must be
     * assigned before both init calls. Data arrives later, from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);

        initView();
        initClickLisner();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched again on every resume, so returning from an edit activity reloads
        // the whole screen. progressView is passed to the helper. A null response sets
        // profileObject to null, which disables the edits that read it until the next load, and
        // leaves the views as they were.
        ApiUtils.getUserAll(getContext(), progressView, new ApiUtils.ApiCallBack() {
            @Override
            public void onResponse(JsonObject jObject) {
                profileObject = jObject;
                if (profileObject != null)
                    setValues(profileObject);
            }
        });
    }
}

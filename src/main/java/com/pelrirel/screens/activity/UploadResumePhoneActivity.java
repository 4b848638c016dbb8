/*
 * Lets the user pick a resume document on the phone, give it a title and upload it, then records
 * onboarding step 3. Storage permission is requested when the screen opens and again, through
 * PermissionWrapper, when the choose-file button is pressed; once granted, getDocument opens a
 * system picker. onActivityResult resolves the picked Uri to a file path in selectedFilePath and
 * shows the file's name. The upload button sends that file and the title as a multipart request.
 * Only after the server accepts the file does sendStepsToServer post the step and hand off to
 * ApiUtils.getUserSummary.
 */
package com.pelrirel.screens.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.ApiUtils;
import com.pelrirel.utils.PathUtils;
import com.pelrirel.utils.ValidationUtils;
import com.google.gson.JsonObject;

import java.io.File;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadResumePhoneActivity extends BaseActivity{

    CustomEditText resumeTitleEdit;
    CustomTextView chooseFileNameText;
    RelativeLayout progressLayout;

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_FILE_REQUEST = 1;
    /**
     * Path of the picked file, null until a pick resolves; read by uploadResumeToServer and
     * setChooseFileName.
     */
    private String selectedFilePath;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Shared by the startup check in verifyStoragePermissions and the button-driven request in
     * requestStoragePermission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String TAG = "UploadResumePhoneActivity";

    private void initView(){
        findViewById(R.id.button_continue).setOnClickListener(this);
        findViewById(R.id.choose_file_button).setOnClickListener(this);
        findViewById(R.id.upload_button).setOnClickListener(this);
        resumeTitleEdit= findViewById(R.id.resumeTitle);
        chooseFileNameText = findViewById(R.id.chooseFileName);
        progressLayout = findViewById(R.id.progress);
    }

    /**
     * Posts {"update_field":"step","step":3} through saveUserDetails and, on a non-failed status,
     * calls ApiUtils.getUserSummary. In this class it runs only from the upload's success
     * callback, so the step is recorded only after the file is accepted.
     */
    private void sendStepsToServer(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("update_field","step");
            jsonObject.put("step",3);
        }catch (Exception ignored){
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        if (ApiClient.getInstance(this)!=null){
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).saveUserDetails(requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        if (!response.isSuccessful() && null != response.errorBody()) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"),true,null);
                        } else if (null != response.body() && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                ApiUtils.getUserSummary(UploadResumePhoneActivity.this);
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(),true,null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error),true,null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            });

        }

    }

    /**
     * Starts DashboardActivity and leaves this screen on the back stack.
     */
    private void startDashboardScreen(){
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
    }

    private void uploadResumeToServer(){
        // Nothing is sent while the title field fails ValidationUtils.blankValidation, and the
        // file is only checked after the title passes.
        if (!ValidationUtils.blankValidation(resumeTitleEdit)) return;


        File file;
        // selectedFilePath stays null until a file is picked, and new File(null) throws
        // NullPointerException. With no file, the method returns here and says so.
        try {
            file = new File(selectedFilePath);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Please choose a file", Toast.LENGTH_SHORT).show();
            return;
        }

        // The file part is named "resume" and carries the file's own name, e.g. "cv.pdf" for a
        // path ending in /cv.pdf. Its body is read from disk when the request is written.
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"),file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("resume", file.getName(), requestBody);

        // Two plain parts: the upload source, always "mobile", and the title as typed at the
        // moment of upload.
        RequestBody uploadFrom = RequestBody.create(MediaType.parse("multipart/form-data"),"mobile");
        RequestBody titleBody = RequestBody.create(MediaType.parse("multipart/form-data"),resumeTitleEdit.getText().toString());

        if (ApiClient.getInstance(this)!=null){
            // The overlay is hidden in both callbacks, and on success sendStepsToServer shows it
            // again for its own request.
            progressLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance(this).uploadResume(body,titleBody,uploadFrom).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // Same three-way handling as the other requests: an error-body message, a
                        // status check against "failed" ignoring case, or service_error. Only a
                        // non-failed status chains into sendStepsToServer.
                        if (!response.isSuccessful() && null != response.errorBody()) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getString("message"), true, null);
                        } else if (null != response.body() && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                sendStepsToServer();
                            } else {
                                showAlertDialog(response.body().get("message").getAsString(), true, null);
                            }
                        } else {
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    private void getDocument() {

        final String[] mimeTypes = {
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "text/plain",
                "application/pdf"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        // The picker offers only these document types.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), PICK_FILE_REQUEST);
    }

    /**
     * Checks only the write permission, but when that is missing it requests both read and write.
     * If write is already granted, no prompt appears.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, another request code or a null Intent leaves selectedFilePath and
        // the label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                if (data == null) {
                    //no data present
                    return;
                }

                Uri selectedFileUri = data.getData();
                try {
                    // PathUtils.getPath turns the content Uri into a path. If it returns null,
                    // setChooseFileName catches the failure, so the label keeps its old text while
                    // selectedFilePath is now null.
                    selectedFilePath = PathUtils.getPath(this, selectedFileUri);
                    setChooseFileName();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (selectedFilePath != null && !selectedFilePath.equals("")) {
                        Log.d(TAG,"SelFilePath"+selectedFilePath);
                        setChooseFileName();
                    } else {
                        Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_continue:
                // Goes to the dashboard without uploading, and keeps this screen on the back
                // stack.
                startActivity(new Intent(this,DashboardActivity.class));
                break;
            case R.id.upload_button:
                uploadResumeToServer();
                break;
            case R.id.choose_file_button:
                requestStoragePermission();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_resume_second);
        initView();

        // This startup request is separate from the one the choose-file button makes before the
        // picker opens.
        verifyStoragePermissions(this);
    }

    /**
     * Builds a PermissionWrapper request for both storage permissions, with a rationale text and
     * the go-to-settings option. The picker opens only from onGrant; a denial leaves the screen as
     * it is.
     */
    public void requestStoragePermission() {
        new PermissionWrapper.Builder(this)
                .addPermissions(PERMISSIONS_STORAGE)
                .addPermissionRationale(("We need  permission to continue"))
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        getDocument();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                })
                .build().request();
    }

    /**
     * Shows only the last path segment, e.g. "/storage/emulated/0/Download/cv.pdf" becomes
     * "cv.pdf". A null path makes new File throw, and the exception is caught so the label keeps
     * its previous text.
     */
    public void setChooseFileName() {
        try {
            String resultantFilePath;
            File file = new File(selectedFilePath);

            resultantFilePath = file.getName();
            chooseFileNameText.setText(resultantFilePath);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
    }

}

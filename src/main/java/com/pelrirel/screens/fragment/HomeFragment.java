/*
 * Builds the dashboard home screen from the logged-in user's summary and the job list kept in
 * Constants. It shows a name and initial, a profile picture, two capped percentage rings and
 * several counts, and wires each tile to a click that opens another screen or switches the
 * dashboard's bottom navigation. onCreateView inflates the layout and runs initView, which calls
 * the handlers in a fixed order; the handlers that read stored data catch their own exceptions, so
 * a missing field leaves only its own tile unset. onResume then asks the server for a fresh
 * summary, stores it back in Constants and updates the saved and applied counts when the reply
 * arrives.
 */
package com.pelrirel.screens.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.network.ApiClient;
import com.pelrirel.screens.activity.AppliedJobsActivity;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.ResumeListActivity;
import com.pelrirel.screens.activity.SavedJobsActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    /**
     * Every handler looks up its views through this, so onCreateView must set it before initView
     * runs.
     */
    private View rootView;

    /**
     * The path goes to the image loader with BIG_OPTIONS, and the loader fetches the image and
     * sets it into imgView itself; none of the four listener callbacks below does anything.
     */
    private void downloadImageAndShow(String path, final ImageView imgView) {
        ImageLoader.getInstance().displayImage(path, imgView, Constants.BIG_OPTIONS, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Connects and reads on the calling thread, so this must run off the main thread. Returns null
     * on an IOException, or when the stream does not decode to an image. The connection, and its
     * stream, are closed either way.
     */
    public static Bitmap getBitmapFromURL(String src) {
        // It is declared outside the try so the finally block can still disconnect it when connect
        // or reading throws.
        HttpURLConnection connection = null;
        try {
            Log.e("src", src);
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null instead of throwing when the bytes are not an image, so a
            // null result does not reach the catch.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            Log.e("Bitmap", "returned");
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", "" + e.getMessage());
            return null;
        } finally {
            // This runs after the return value has been computed in either branch, so the bitmap
            // is fully decoded before the connection closes.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * A tap opens the applied-jobs screen, and the label shows the size of the stored summary's
     * "jobs_applied" array: three entries show "3". getUserSumm sets the same label again from the
     * fresh summary.
     */
    private void handleAppliedJobs() {
        rootView.findViewById(R.id.jobs_applied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AppliedJobsActivity.class));
            }
        });
        // Like the handlers around it, a summary missing or without a "jobs_applied" array leaves
        // the count as it is, and the listeners wired after it in initView are still set.
        try {
            int jobsApplied = Constants.getLoggedUserSumm().getAsJsonArray("jobs_applied").size();
            ((TextView) rootView.findViewById(R.id.jobsAppliedText)).setText("" + jobsApplied);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap switches the dashboard to its feeds tab, and the ring and label show the stored job
     * list's match rating. If the job list is missing, the exception comes after the listener is
     * set, so the tap still works and the ring is left untouched.
     */
    private void handleMatchPoint() {
        try {
            rootView.findViewById(R.id.match_point_average).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assert ((DashboardActivity) getActivity()) != null;
                    ((DashboardActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_feeds);
                }
            });

            int matchPoint = Constants.getJobModelList().getRating_match_point();
            // Values above 100 are clamped for both the ring and the label, so 130 gives progress
            // 100 and "100%", while 72 passes through as 72 and "72%". Negative values are not
            // clamped.
            if (matchPoint <= 100) {
                CircularProgressBar progressBar = rootView.findViewById(R.id.matchPointProg);
                progressBar.setProgress(matchPoint);
                ((CustomTextView) rootView.findViewById(R.id.matchPointText)).setText(matchPoint + "%");
            } else {
                CircularProgressBar progressBar = rootView.findViewById(R.id.matchPointProg);
                progressBar.setProgress(100);
                ((CustomTextView) rootView.findViewById(R.id.matchPointText)).setText(100 + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A tap selects the feeds tab in the host's bottom navigation, and the cast needs the host
     * activity to be a DashboardActivity.
     */
    private void handleMyJobFeed() {
        rootView.findViewById(R.id.my_job_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_feeds);
            }
        });
    }

    /**
     * A tap starts the resume list through the fragment's context, not through the fragment's own
     * startActivity, and tags the intent with the MY_RESUME extra.
     */
    private void handleMyResume() {
        rootView.findViewById(R.id.my_resumes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ResumeListActivity.class);
                intent.putExtra(Constants.MY_RESUME, "myResume");
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * A tap selects the dashboard's search tab.
     */
    private void handleNeedJobNow() {
        rootView.findViewById(R.id.need_job_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_search);
            }
        });
    }

    /**
     * A tap selects the account tab. The ring shows the summary's user.profile_status as a
     * percentage, clamped like the match point: 85 shows "85%" and 120 shows "100%". A missing
     * user object or field ends in the catch after the listener is already set.
     */
    private void handleProfileStatus() {
        try {
            rootView.findViewById(R.id.profile_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DashboardActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_account);
                }
            });

            int profileStatus = Constants.getLoggedUserSumm().getAsJsonObject("user").get("profile_status").getAsInt();
            if (profileStatus <= 100) {
                CircularProgressBar progressBar = rootView.findViewById(R.id.profileStatusProg);
                progressBar.setProgress(profileStatus);
                ((CustomTextView) rootView.findViewById(R.id.profileStatusText)).setText(profileStatus + "%");
            } else {
                CircularProgressBar progressBar = rootView.findViewById(R.id.profileStatusProg);
                progressBar.setProgress(100);
                ((CustomTextView) rootView.findViewById(R.id.profileStatusText)).setText(100 + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap selects the feeds tab. The label shows how many jobs the stored list holds; if the
     * list or its jobs are missing, the exception is dropped and "0" is shown, so the text is
     * always set.
     */
    private void handleRecommJobs() {
        rootView.findViewById(R.id.recommended_jobs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_feeds);
            }
        });
        int count = 0;
        try {
            count = Constants.getJobModelList().getJobs().size();
        } catch (Exception e) {
        }

        ((TextView) rootView.findViewById(R.id.recommJobText)).setText("" + count);
    }

    /**
     * A tap opens the saved-jobs screen. Only getUserSumm fills the saved-jobs count label; this
     * handler does not.
     */
    private void handleSavedJobs() {
        rootView.findViewById(R.id.saved_jobs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SavedJobsActivity.class));
            }
        });
    }

    /**
     * A tap opens the same applied-jobs screen as the applied-jobs tile.
     */
    private void handleTrackJobs() {
        rootView.findViewById(R.id.track_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AppliedJobsActivity.class));
            }
        });
    }

    /**
     * Each handler reads Constants as it stands when the view is created. Data stored later
     * reaches the screen only where getUserSumm writes it, or the next time the view is built.
     */
    private void initView() {
        setNameAndInitial();
        showProfileFromServer();
        handleProfileStatus();
        handleMatchPoint();

        handleMyJobFeed();
        handleRecommJobs();

        handleMyResume();

        handleAppliedJobs();

        handleNeedJobNow();
        handleTrackJobs();

        handleSavedJobs();
    }

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Reads first_name and last_name from the summary's user object. The initial is the first
     * letter of the upper-cased first name, so "abc" and "def" give "A" and the name "abc def". An
     * empty first name leaves the initial blank, and a missing summary, user or field skips both
     * texts.
     */
    private void setNameAndInitial() {
        try {
            String first = Constants.getLoggedUserSumm().getAsJsonObject("user").get("first_name").getAsString();
            String last = Constants.getLoggedUserSumm().getAsJsonObject("user").get("last_name").getAsString();

            if (first !=null && first.length() > 0)
                ((TextView) rootView.findViewById(R.id.initial)).setText("" + first.toUpperCase().charAt(0));
            else
                ((TextView) rootView.findViewById(R.id.initial)).setText("");

            ((TextView) rootView.findViewById(R.id.name)).setText(first + " " + last);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the profile-picture record asynchronously. When the reply succeeds with a body
     * whose "status" is anything other than "failed" (in any case), its "profile_image_name" goes
     * to the image loader as the path. A failed reply, a "failed" status or a missing key shows no
     * picture, and exceptions are caught inside the callback.
     */
    private void showProfileFromServer() {
        final ImageView imgView = rootView.findViewById(R.id.profileImage);

        if (ApiClient.getInstance(getContext()) != null)
            ApiClient.getInstance(getContext()).getProfilePic().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                        } else if (response.body() != null && response.isSuccessful()) {
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                String path = response.body().get("profile_image_name").getAsString();
                                downloadImageAndShow(path, imgView);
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

    /**
     * Builds a storage path from DATABASE_PATH_UPLOADS, the summary's user id and "/profile.jpeg",
     * so id 42 gives that prefix followed by "42/profile.jpeg". It then asks Firebase Storage for
     * the download URL and loads a non-empty URL with IMG_OPTIONS. A failed lookup does nothing.
     */
    private void showProfileImageFromServer() {
        final ImageView imgView = rootView.findViewById(R.id.profileImage);
        try {
            String userID = Constants.getLoggedUserSumm().get("user").getAsJsonObject().get("id").getAsString();
            final StorageReference path = FirebaseStorage.getInstance().
                    getReference().child(Constants.DATABASE_PATH_UPLOADS + userID + "/profile.jpeg");

            path.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (uri != null && uri.toString().length() > 0) {
                        ImageLoader.getInstance().displayImage(uri.toString(), imgView, Constants.IMG_OPTIONS);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh summary and stores it in Constants for later readers, then rewrites the
     * saved and applied counts: arrays of 2 and 5 entries show "2" and "5". onResume calls it, so
     * it runs every time the screen returns to the foreground.
     */
    public void getUserSumm() {
        try {
            if (ApiClient.getInstance(getContext()) != null)
                ApiClient.getInstance(getContext()).getUserSummary().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // A reply with no body, failed or empty, is ignored, so the stored
                            // summary is never replaced with null.
                            if ((!response.isSuccessful() && response.errorBody() != null) || response.body() == null) {
                                return;
                            }

                            Constants.setLoggedUserSumm(response.body());

                            // If "saved_jobs" is missing, the exception also skips the applied
                            // count, but the new summary has already been stored.
                            int savedJobs = Constants.getLoggedUserSumm().getAsJsonArray("saved_jobs").size();
                            ((TextView) rootView.findViewById(R.id.savedJobsText)).setText("" + savedJobs);

                            int jobsApplied = Constants.getLoggedUserSumm().getAsJsonArray("jobs_applied").size();
                            ((TextView) rootView.findViewById(R.id.jobsAppliedText)).setText("" + jobsApplied);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the views only from data already in Constants; the network refresh is left to
     * onResume, which the fragment lifecycle runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserSumm();
    }
}

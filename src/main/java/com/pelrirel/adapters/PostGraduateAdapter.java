/*
 * Shows a user's postgraduate education records in a RecyclerView, one row per PostGraduate, and
 * lets the user edit or delete each one. Tapping a row opens UserProfilePGActivity with that
 * record as an extra. Tapping the delete area asks for confirmation through the hosting
 * BaseActivity's alert dialog, then posts the record's id to the education delete endpoint. The
 * record leaves the list only after the server answers with a status other than "failed". Every
 * outcome of the request is reported to the user in a Toast.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.PostGraduate;
import com.pelrirel.screens.activity.UserProfilePGActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostGraduateAdapter extends RecyclerView.Adapter<PostGraduateAdapter.MyViewHolder> {

    /**
     * The caller's list is held by reference, so a record removed here is also gone from the
     * caller's list.
     */
    private ArrayList<PostGraduate> items;
    /**
     * Must be a BaseActivity, because the delete click casts it to one to show the confirmation
     * dialog.
     */
    private Activity context;

    public PostGraduateAdapter(Activity context, ArrayList<PostGraduate> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Sends the delete request for one record and, when the server confirms, drops that record
     * from the list. The position is only used to look the record up right away.
     */
    private void removeFromApi(int adapterPosition, String eduId) {
        // The record object is taken now, so the callback works with the object and never with an
        // index that may be stale by then.
        final PostGraduate record = items.get(adapterPosition);
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("eduId", eduId);
            // The qualification field marks the request as a postgraduate record.
            postData.put("qualification", "PG");
        } catch (Exception e) {
        }
        // The JSON object is sent as a raw body with an application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData.toString());
        // If no client instance is returned, no request is made and the user gets no message.
        if (ApiClient.getInstance(context) != null) {
            ApiClient.getInstance(context).deleteUserEducation(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Toast message = null;
                    try {
                        // This branch handles every successful response and any failed response
                        // without an error body. Only failures that carry an error body fall
                        // through to the error body's message below.
                        if (response.isSuccessful() || response.errorBody() == null) {
                            if (response.body() != null && response.isSuccessful()) {
                                // Any status other than "failed" counts as success, compared
                                // without case, so "Failed" is also a failure. A body without a
                                // status field throws, and the catch below shows that exception's
                                // message.
                                if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    // The record confirmed for deletion is removed wherever it
                                    // stands now, since an earlier delete may have shifted it.
                                    // notifyDataSetChanged rebinds every row.
                                    items.remove(record);
                                    notifyDataSetChanged();
                                    message = Toast.makeText(context, "Deleted succesfully", Toast.LENGTH_LONG);
                                } else {
                                    // On a "failed" status the server's own message is shown and
                                    // the list is left unchanged.
                                    message = Toast.makeText(context, response.body().get("message").getAsString(), Toast.LENGTH_LONG);
                                }
                            } else {
                                // Reached for a successful response with an empty body, or for a
                                // failed response with no error body.
                                message = Toast.makeText(context, context.getString(R.string.service_error), Toast.LENGTH_LONG);
                            }
                            message.show();
                            return;
                        }
                        // The error body is read as JSON and its message field is shown. Text that
                        // is not JSON, or has no message field, ends in the catch below.
                        JSONObject errorBody = new JSONObject(response.errorBody().string());
                        Toast.makeText(context, errorBody.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Called when no response arrives, for example on a network error. The
                    // exception's message is shown as is.
                    Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The whole record is sent to the edit screen as an intent extra, not only its id.
     */
    private void startEditScreen(PostGraduate postGraduate) {
        Intent intent = new Intent(context, UserProfilePGActivity.class);
        intent.putExtra(Constants.POST_GRADUATE, postGraduate);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so a row's id changes whenever a record before it is
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupPostGraduateList(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post_graduate, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView collegeName, courseType, completionYear, currentlyPursuing, location, specialisation;
        LinearLayout editLayout;
        RelativeLayout deleteLayout;

        MyViewHolder(View view) {
            super(view);
            collegeName = view.findViewById(R.id.postGradClgName);
            editLayout = view.findViewById(R.id.pgEdit);
            courseType = view.findViewById(R.id.postGradCourseType);
            completionYear = view.findViewById(R.id.postGradCompletionYear);
            currentlyPursuing = view.findViewById(R.id.postGradCurrPur);
            location = view.findViewById(R.id.postGradlocation);
            specialisation = view.findViewById(R.id.postGradSpecialisation);
            deleteLayout = view.findViewById(R.id.deleteEducation);

            // Listeners are set once per holder, when it is created, so they read the position at
            // click time rather than keeping one from a bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects the holder's
                    // current place in the list. It has none while a change waits for layout.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        startEditScreen(items.get(getAdapterPosition()));
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showAlertDialog("Are you sure you want to delete this record", false, new BaseActivity.CustomAlertDialogButtonsCallbackListener() {
                        @Override
                        public void onPositiveButtonClick(AppCompatDialog dialog) {
                            // The record id is read from items when the user confirms, before the
                            // request is queued. A row no longer in place deletes nothing.
                            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                                removeFromApi(getAdapterPosition(), items.get(getAdapterPosition()).getId());
                            dialog.cancel();
                        }

                        @Override
                        public void onNegativeButtonClick(AppCompatDialog dialog) {
                            dialog.cancel();
                        }
                    });
                }
            });
        }

        /**
         * Fills the row's text views from the record at the given position.
         */
        private void setupPostGraduateList(int position) {
            PostGraduate item = items.get(position);
            collegeName.setText(item.getCollege());
            courseType.setText(item.getCourse_type());
            completionYear.setText(item.getYear_of_passing());
            // A value of "1", in any case, shows "true". Any other value shows "false".
            currentlyPursuing.setText(item.getCurrently_pursuing().equalsIgnoreCase("1") ? "true" : "false");
            location.setText(item.getLocation());
            specialisation.setText(item.getSpecialisation());
        }
    }
}

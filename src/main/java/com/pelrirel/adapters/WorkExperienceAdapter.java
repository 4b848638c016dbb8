/*
 * Shows work experience records in a RecyclerView and lets the user edit or delete each one. Rows
 * are bound by position from the shared items list. Tapping a row passes that record to the
 * employment edit screen. The delete control asks for confirmation through the host BaseActivity,
 * then posts a delete request. A success reply removes the record from the same list the caller
 * passed in and redraws all rows, and every outcome is shown as a toast.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.WorkExperience;
import com.pelrirel.screens.activity.UserProfileCurrentEmpActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkExperienceAdapter extends RecyclerView.Adapter<WorkExperienceAdapter.MyViewHolder> {

    /**
     * Used for toasts, the dialog, the API client lookup and starting the edit screen; the delete
     * click casts it to BaseActivity.
     */
    private Activity context;
    /**
     * Holds the caller's list reference, so a successful delete also shrinks the caller's list;
     * null gives zero rows.
     */
    private ArrayList<WorkExperience> items;

    public WorkExperienceAdapter(Activity context, ArrayList<WorkExperience> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it shifts when an earlier row is deleted.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupWorkExperienceList(position);
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_work_experience, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Looks up each child view once per inflated row and registers the click listeners once, so
     * binding only sets text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextView companyName;
        CustomTextView currentWork;
        CustomTextView fromDate;
        CustomTextView toDate;
        CustomTextView designation;
        CustomTextView location;
        RelativeLayout deleteLayout;

        MyViewHolder(View convertview) {
            super(convertview);
            companyName = convertview.findViewById(R.id.weComponyName);
            currentWork = convertview.findViewById(R.id.weCurrWork);
            fromDate = convertview.findViewById(R.id.weFrom);
            toDate = convertview.findViewById(R.id.weTo);
            designation = convertview.findViewById(R.id.weDesignation);
            location = convertview.findViewById(R.id.welocation);
            deleteLayout = convertview.findViewById(R.id.deleteEducation);
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because holders are recycled across rows.
                    // It has none while a change waits for layout.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) startEditScreen(items.get(pos));
                }
            });


            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity)context).showAlertDialog("Are you sure you want to delete this record", false, new BaseActivity.CustomAlertDialogButtonsCallbackListener() {
                        @Override
                        public void onPositiveButtonClick(AppCompatDialog dialog) {
                            // The position is read when the user confirms the dialog. A row no
                            // longer in place deletes nothing.
                            int position = getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                dialog.cancel();
                                return;
                            }
                            // Takes the id from the record at the confirmed position and passes
                            // the position on so removeFromApi can keep that record object.
                            String id = items.get(position).getId();
                            removeFromApi(position, id);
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

        private void setupWorkExperienceList(int position) {
            WorkExperience experience = items.get(position);
            companyName.setText(experience.getCompany_name());
            // Work status is shown as the raw string, with no mapping.
            currentWork.setText(experience.getWork_status());
            fromDate.setText(experience.getStart_date());
            toDate.setText(experience.getEnd_date());
            designation.setText(experience.getDesignation());
            location.setText(experience.getLocation());
        }


    }

    /**
     * Opens the employment edit screen with the record under Constants.WORK_EXPERIENCE; putExtra
     * requires the model to be Serializable or Parcelable.
     */
    private void startEditScreen(WorkExperience work) {
        Intent intent = new Intent(context, UserProfileCurrentEmpActivity.class);
        intent.putExtra(Constants.WORK_EXPERIENCE, work);
        context.startActivity(intent);
    }

    /**
     * Posts a JSON body holding only eId as application/json and reports the result as a toast.
     */
    private void removeFromApi(int position, String id) {
        // Keeps the record object, not the index, because rows may move before the asynchronous
        // reply; remove(Object) then finds it by equals.
        final WorkExperience record = items.get(position);
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("eId", id);
        } catch (Exception e) {

        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        // With no client instance, no request is made and the user sees nothing.
        if (ApiClient.getInstance(context) != null) {
            ApiClient.getInstance(context).deleteUserExperience(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {

                        // A non-2xx reply with an error body shows that body's message field and
                        // returns; parse errors go to the catch.
                        if (!response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                JSONObject json = new JSONObject(response.errorBody().string());
                                String message = json.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Toast toast;
                        if (response.body() != null && response.isSuccessful()) {
                            // A 2xx reply whose status is "failed", ignoring case, keeps the row
                            // and shows the server's message.
                            if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                // Removes the confirmed record wherever it stands now, then
                                // redraws every row.
                                items.remove(record);
                                notifyDataSetChanged();
                                toast = Toast.makeText(context, "Deleted succesfully", Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(context, response.body().get("message").getAsString(), Toast.LENGTH_LONG);
                            }

                        } else {
                            // Covers a 2xx reply with no body and a non-2xx reply without an error
                            // body.
                            toast = Toast.makeText(context, context.getString(R.string.service_error), Toast.LENGTH_LONG);
                        }

                        toast.show();

                    } catch (Exception e) {
                        // Catches missing fields or bad JSON in any branch above; for example, a
                        // body without message throws when status is "failed".
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network errors and unconvertible replies land here and leave the list
                    // unchanged.
                    Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

}

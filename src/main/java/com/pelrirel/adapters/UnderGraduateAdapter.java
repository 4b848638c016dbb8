/*
 * Shows a list of undergraduate education records in a RecyclerView and lets the user open or
 * delete each one. Each row is bound by position from the shared items list. Tapping a row starts
 * the undergraduate edit screen with that record. Tapping the delete control asks for confirmation
 * through the host BaseActivity's dialog, then sends a delete request. A successful reply removes
 * the record from the same list the caller passed in, so the host must be a BaseActivity and its
 * list is changed in place.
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
import com.pelrirel.network.models.UnderGraduate;
import com.pelrirel.screens.activity.UserProfileUGActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnderGraduateAdapter extends RecyclerView.Adapter<UnderGraduateAdapter.MyViewHolder> {

    /**
     * Used for toasts, the confirmation dialog, the API client lookup and starting the edit
     * screen; the delete click casts it to BaseActivity.
     */
    private Activity context;
    /**
     * The constructor stores the caller's list reference, so removals here shrink the caller's
     * list too; a null list yields zero rows.
     */
    private ArrayList<UnderGraduate> items;

    public UnderGraduateAdapter(Activity context, ArrayList<UnderGraduate> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row index as the id, so a row's id changes when a row above it is removed.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupUnderGraduateList(position);
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself; attaching
        // here would add the view to the parent twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_post_graduate, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Finds each child view once per inflated row, so binding only sets text; click listeners are
     * set once here and read the current position when they fire.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextView collegeName;
        LinearLayout editLayout;
        CustomTextView courseType;
        CustomTextView completionYear;
        CustomTextView currentlyPursuing;
        CustomTextView location;
        CustomTextView specialisation;
        RelativeLayout deleteButton;

        MyViewHolder(View convertview) {
            super(convertview);
            collegeName = convertview.findViewById(R.id.postGradClgName);
            editLayout = convertview.findViewById(R.id.pgEdit);
            courseType = convertview.findViewById(R.id.postGradCourseType);
            completionYear = convertview.findViewById(R.id.postGradCompletionYear);
            currentlyPursuing = convertview.findViewById(R.id.postGradCurrPur);
            location = convertview.findViewById(R.id.postGradlocation);
            specialisation = convertview.findViewById(R.id.postGradSpecialisation);
            deleteButton = convertview.findViewById(R.id.deleteEducation);

            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because holders are recycled across rows.
                    // It has none while a change waits for layout.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) startEditScreen(getAdapterPosition());
                }
            });


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).showAlertDialog("Are you sure you want to delete this record", false, new BaseActivity.CustomAlertDialogButtonsCallbackListener() {
                        @Override
                        public void onPositiveButtonClick(AppCompatDialog dialog) {
                            // The position is read when the user confirms, not when the dialog
                            // opened. A row no longer in place deletes nothing.
                            int position = getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                dialog.cancel();
                                return;
                            }
                            // The id comes from the record at the confirmed position; the position
                            // goes along so removeFromApi can hold on to that record object.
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


        /**
         * Posts a JSON body with eduId and the fixed qualification "UG" as application/json. On a
         * success reply it removes the record, and every outcome is reported as a toast.
         */
        private void removeFromApi(int position, String id) {
            // Keeps the record itself rather than the index, because the list can shift before the
            // reply arrives; ArrayList.remove(Object) matches by equals wherever the record then
            // sits.
            final UnderGraduate record = items.get(position);
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("eduId", id);
                obj.put("qualification", "UG");
            } catch (Exception e) {

            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());
            // When no client instance is available, nothing is sent and no message is shown.
            if (ApiClient.getInstance(context) != null) {
                ApiClient.getInstance(context).deleteUserEducation(body).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {

                            // For a non-2xx reply with an error body, that body is parsed as JSON
                            // and its message field shown; a parse error or missing field falls to
                            // the catch below.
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
                                // A 2xx reply can still report failure: a status of "failed", in
                                // any letter case, keeps the row and shows the server's message
                                // instead.
                                if (!response.body().get("status").getAsString().equalsIgnoreCase("failed")) {
                                    // Removes the confirmed record wherever it stands now, then
                                    // redraws the whole list.
                                    items.remove(record);
                                    notifyDataSetChanged();
                                    toast = Toast.makeText(context, "Deleted succesfully", Toast.LENGTH_LONG);
                                } else {
                                    toast = Toast.makeText(context, response.body().get("message").getAsString(), Toast.LENGTH_LONG);
                                }

                            } else {
                                // Reached for a 2xx reply with no body, or a non-2xx reply with no
                                // error body.
                                toast = Toast.makeText(context, context.getString(R.string.service_error), Toast.LENGTH_LONG);
                            }

                            toast.show();

                        } catch (Exception e) {
                            // A reply without a status field makes get return null and getAsString
                            // throw; the exception text is shown as a toast.
                            e.printStackTrace();
                            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Called for network errors or a reply that cannot be converted; the list
                        // is left unchanged.
                        Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        }


        /**
         * Binds the record at this position. currently_pursuing shows "true" only for the string
         * "1", ignoring case; any other value, such as "0", shows "false".
         */
        private void setupUnderGraduateList(int position) {
            UnderGraduate underGraduate = items.get(position);

            collegeName.setText(underGraduate.getCollege());
            courseType.setText(underGraduate.getCourse_type());
            completionYear.setText(underGraduate.getYear_of_passing());
            currentlyPursuing.setText(underGraduate.getCurrently_pursuing().equalsIgnoreCase("1") ? "true" : "false");
            location.setText(underGraduate.getLocation());
            specialisation.setText(underGraduate.getSpecialisation());

        }

    }


    /**
     * Expects a valid position; the row click checks for NO_POSITION before calling. putExtra
     * requires the record type to be Serializable or Parcelable.
     */
    private void startEditScreen(int position) {
        Intent intent = new Intent(context, UserProfileUGActivity.class);
        intent.putExtra(Constants.UNDER_GRADUATE, items.get(position));
        context.startActivity(intent);
    }


}

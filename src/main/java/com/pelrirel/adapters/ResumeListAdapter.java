/*
 * Shows the user's resumes as selectable rows and stores the id of the chosen one in the static
 * resumeId. A row whose id is "-1" is drawn with an add icon, and tapping it opens
 * UploadResumePhoneActivity instead of selecting it. The selection lives in selectedPosition. A
 * tap updates it and resumeId, then rebinds every row so the grey border moves to the new row.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.network.models.ResumeModel;
import com.pelrirel.screens.activity.UploadResumePhoneActivity;

import java.util.ArrayList;

public class ResumeListAdapter extends RecyclerView.Adapter<ResumeListAdapter.MyViewHolder> {

    private ArrayList<ResumeModel> items;
    private Activity context;
    /**
     * Static, so the value is shared by every instance and lasts beyond this adapter. It stays
     * empty until the user taps a real resume.
     */
    public static String resumeId = "";

    public ResumeListAdapter(Activity context, ArrayList<ResumeModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Row 0 counts as selected from the start, but resumeId is not set until a tap.
     */
    private int selectedPosition = 0;
    /**
     * Becomes true on the first bind of the selected row and is never reset, so only that first
     * bind draws the selected row without its grey border.
     */
    private boolean firstTime = false;

    /**
     * Draws a 5-pixel white stroke, the unselected look. showBorder draws the same stroke in grey.
     */
    private void hideBorder(LinearLayout view) {
        ShapeDrawable circle = new ShapeDrawable();
        Paint paint = circle.getPaint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        view.setBackgroundDrawable(circle);
    }

    private void showBorder(LinearLayout view) {
        ShapeDrawable circle = new ShapeDrawable();
        Paint paint = circle.getPaint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        view.setBackgroundDrawable(circle);
    }

    private void startUploadResumeScreen() {
        Intent intent = new Intent(context, UploadResumePhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setupResumeList(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resume, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView resumeTitle;
        ImageView resumeIcon;
        final LinearLayout borderView;

        MyViewHolder(View view) {
            super(view);
            resumeIcon = view.findViewById(R.id.resumeIcon);
            resumeTitle = view.findViewById(R.id.resumeTitle);
            borderView = view.findViewById(R.id.borderView);
        }

        private void setupResumeList(final int position) {
            final ResumeModel item = items.get(position);
            // Trace: on the first bind, row 0 is selected but firstTime is false, so it gets the
            // white stroke and the flag flips. After the rebind that follows a tap, the selected
            // row gets the grey stroke.
            if (selectedPosition == position) {
                if(!firstTime) {
                  hideBorder(borderView);
                  firstTime = true;
                }else
                    showBorder(borderView);
            } else
                hideBorder(borderView);

            // The id "-1" marks the add-resume entry and gives it a different icon from real
            // resumes.
            if (item.getId().equalsIgnoreCase("-1")) {
                resumeIcon.setBackground(context.getDrawable(R.drawable.ic_add_resume));
            } else
                resumeIcon.setBackground(context.getDrawable(R.drawable.ic_file));
            resumeTitle.setText(item.getResume_title());

            // The listener is replaced on every bind, so it holds this bind's position and item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.getId().equalsIgnoreCase("-1")) {
                        // Only a real resume can be selected. The add entry never changes
                        // selectedPosition or resumeId.
                        selectedPosition = position;
                        resumeId = items.get(position).getId();
                        // Rebinds all rows, so the old row loses its grey border and the new one
                        // gains it.
                        notifyDataSetChanged();
                    } else {
                        startUploadResumeScreen();
                    }
                }
            });
        }
    }
}

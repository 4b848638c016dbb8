/*
 * Binds NotificationsModel entries into item_notification rows: each holder finds its three text
 * views once, and onBindViewHolder copies title, desc and status from the entry at that position
 * on every bind, so a recycled row shows only its current entry. No clicks are handled.
 */
package com.pelrirel.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.network.models.NotificationsModel;

import java.util.ArrayList;

/**
 * One row per application update: the job's designation, its company and the status.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    /**
     * Held as given; a null list shows zero rows.
     */
    private ArrayList<NotificationsModel> items;

    public NotificationsAdapter(Activity context, ArrayList<NotificationsModel> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationsModel item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        holder.status.setText(item.getStatus());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Looks the views up once per inflated row rather than on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView title, desc, status;

        MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notificationTitle);
            desc = view.findViewById(R.id.notificationDesc);
            status = view.findViewById(R.id.notificationStatus);
        }
    }
}

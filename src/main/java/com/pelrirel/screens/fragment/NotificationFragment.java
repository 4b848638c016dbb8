/*
 * Shows the logged-in user's notifications as a vertical list. The list is built once from the
 * summary already stored in Constants when the view is created; no request is made here, so the
 * list shows the summary as it was at that moment.
 */
package com.pelrirel.screens.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirel.R;
import com.pelrirel.adapters.NotificationsAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.network.models.NotificationsModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NotificationFragment extends Fragment {

    private View rootView;

    /**
     * Each array entry becomes one model in array order, with jobs_id as id, designation as title,
     * company_name as desc and app_status as status. The stored summary must hold a
     * "notifications" array whose entries all carry these four keys; an empty array gives an empty
     * list.
     */
    private void initView() {
        JsonArray notifications = Constants.getLoggedUserSumm().getAsJsonArray("notifications");
        ArrayList<NotificationsModel> list = new ArrayList<>();
        for (int i = 0; i < notifications.size(); i++) {
            JsonObject jsonObject = notifications.get(i).getAsJsonObject();
            NotificationsModel model = new NotificationsModel();

            model.setId(jsonObject.get("jobs_id").getAsString());
            model.setTitle(jsonObject.get("designation").getAsString());
            model.setDesc(jsonObject.get("company_name").getAsString());
            model.setStatus(jsonObject.get("app_status").getAsString());

            list.add(model);
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(new NotificationsAdapter(getActivity(), list));
    }

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        initView();

        return rootView;
    }
}

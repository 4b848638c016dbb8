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
import android.widget.Toast;

import com.pelrirel.R;
import com.pelrirel.adapters.JobFeedsAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModelResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class FeedsFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;

    /**
     * Fetches the feed asynchronously. The result replaces the shared job list in Constants and
     * the list this screen shows.
     */
    private void getJobFeedsFromApi() {
        try {
            if (ApiClient.getInstance(getContext()) != null)
                ApiClient.getInstance(getContext()).getJobFeedsResponse().enqueue(new Callback<JobModelResponse>() {
                    @Override
                    public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                        try {
                            // The else branch also takes a failed response that has no error body.
                            // In that case response.body() is null; that null is stored, and
                            // showing it ends in the catch.
                            if (!response.isSuccessful() && response.errorBody() != null) {
                                // The error body's message is shown.
                                String message = new JSONObject(response.errorBody().string()).getString("message");
                                if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                Constants.setJobModelList(response.body());
                                setJobListAdapter();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A screen left before the reply has no context to show it in.
                            if (getContext() != null) Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JobModelResponse> call, Throwable t) {
                        if (getContext() != null) Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static Fragment newInstance() {
        return new FeedsFragment();
    }

    private void setJobListAdapter() {
        recyclerView.setAdapter(new JobFeedsAdapter(getActivity(), Constants.getJobModelList().getJobs(), Constants.FROM_FRAGMENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feeds, container, false);
        initView();
        getJobFeedsFromApi();
        // This runs before the request started above has answered, so the adapter is first built
        // from the job list Constants already holds. It depends on one having been stored earlier.
        setJobListAdapter();
        return rootView;
    }
}

/*
 * Lets the user search jobs by title and shows the matches in a vertical list. Tapping the search
 * icon and pressing the keyboard's search action do the same three things: hide the hint, post the
 * edit text to the search endpoint and hide the keyboard. The reply drives the progress overlay, a
 * no-results label, the list adapter or an alert dialog. All of these use fields set in initView,
 * which onCreateView runs before any search can start.
 */
package com.pelrirel.screens.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.JobFeedsAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.ApiClient;
import com.pelrirel.network.models.JobModelResponse;
import com.pelrirel.utils.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the click listener for the search icon, so onClick filters by view id.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    ImageView searchButton;
    CustomTextView noResultsText;
    CustomEditText searchEdit;
    RecyclerView recentJobsRecycler;
    /**
     * progressLayout is shown while a request is out. searchHintLayout is hidden when the first
     * search starts, and nothing here shows it again.
     */
    RelativeLayout progressLayout, searchHintLayout;

    /**
     * The body must be non-null; it is called only after the status has been read from that body,
     * so a null body has already thrown before this point.
     */
    private void inflateJobsList(Response<JobModelResponse> response) {
        recentJobsRecycler.setAdapter(new JobFeedsAdapter(getActivity(), response.body().getJobs(), Constants.FROM_SEARCH));
    }

    private void initView(View rootView) {
        searchButton = rootView.findViewById(R.id.ic_search_go);
        searchEdit = rootView.findViewById(R.id.edit_search);
        progressLayout = rootView.findViewById(R.id.progress);
        noResultsText = rootView.findViewById(R.id.noFound);
        searchHintLayout = rootView.findViewById(R.id.searchHint);

        recentJobsRecycler = rootView.findViewById(R.id.recyclerViewRecentJobs);
        recentJobsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recentJobsRecycler.setItemAnimator(new DefaultItemAnimator());


        searchButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the edit text keeps its default handling for
                // it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchHintLayout.setVisibility(View.GONE);
                    getJobsByTitleFromApi();
                    Utils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
    }

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Posts the current text in a JSON body, so "nurse" is sent as {"jobTitles":"nurse"} and an
     * empty field is sent as an empty string. The progress overlay is shown before the request and
     * hidden first in each callback.
     */
    public void getJobsByTitleFromApi() {
        JSONObject requestbody = new JSONObject();
        try {
            requestbody.put("jobTitles", searchEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressLayout.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestbody.toString());

        if (ApiClient.getInstance(getContext()) != null)
            ApiClient.getInstance(getContext()).getSearchResult(body).enqueue(new Callback<JobModelResponse>() {
                @Override
                public void onFailure(Call<JobModelResponse> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    // A screen left before the reply has no context to show it in.
                    if (getContext() != null) Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<JobModelResponse> call, Response<JobModelResponse> response) {
                    try {
                        progressLayout.setVisibility(View.GONE);
                        // A failed reply with an error body shows the server's "message" in the
                        // host's alert dialog, which needs the host to be a BaseActivity. A failed
                        // reply without an error body only hides the progress overlay.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            BaseActivity baseActivity = (BaseActivity) getContext();
                            baseActivity.showAlertDialog(jObjError.getString("message"), true, null);
                        } else {
                            if (response.isSuccessful()) {
                                // The status is compared ignoring case. A successful reply with no
                                // body throws here and ends in the catch, which shows a toast.
                                if (response.body().getStatus().equalsIgnoreCase("success")) {
                                    noResultsText.setVisibility(View.GONE);
                                    inflateJobsList(response);
                                } else {
                                    noResultsText.setVisibility(View.VISIBLE);
                                    // The earlier search's results go with it.
                                    recentJobsRecycler.setAdapter(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                        if (getContext() != null) Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
    }


    /**
     * Only the search icon is registered with this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_search_go) {
            searchHintLayout.setVisibility(View.GONE);
            getJobsByTitleFromApi();
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Only initView uses the root view, so it stays local here; initView must run before any field
     * is read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initView(rootView);
        return rootView;
    }
}

/*
 * Lists the user's saved jobs in a vertical list, using the saved_jobs array of the summary
 * returned by Constants.getLoggedUserSumm. When the array is empty it shows an empty-state layout
 * instead.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirel.R;
import com.pelrirel.adapters.SavedJobsAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;

public class SavedJobsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_jobs);
        initView();
        initClickListner();
        getJobDetailsFromApi();
    }

    private void initClickListner() {
        findViewById(R.id.ic_back).setOnClickListener(this);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        emptyText = findViewById(R.id.emptyText);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * No request is sent here; each call reads the array from the summary again and hands it to
     * SavedJobsAdapter.
     */
    public void getJobDetailsFromApi() {
        // An empty array shows emptyText and returns, leaving the list without an adapter.
        if (Constants.getLoggedUserSumm().getAsJsonArray("saved_jobs").size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        recyclerView.setAdapter(new SavedJobsAdapter(this, Constants.getLoggedUserSumm().getAsJsonArray("saved_jobs")));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back is the only click handled here; other ids pass through after the base class's
            // handling.
            case R.id.ic_back:
                onBackPressed();
                break;

        }
    }

}

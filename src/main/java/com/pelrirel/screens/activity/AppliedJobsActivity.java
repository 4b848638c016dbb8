/*
 * Shows the jobs the logged-in user has applied to as a vertical list. The list is built from the
 * "jobs_applied" array in the user summary held by Constants, not from a network call. onCreate
 * binds the views and wires the back icon to this activity's onClick. It then either fills the
 * list or shows the empty-state layout.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirel.R;
import com.pelrirel.adapters.TrackJobsAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;

public class AppliedJobsActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private RelativeLayout emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applied_jobs);
        // initView must run before getJobDetailsFromApi, which uses recyclerView and emptyText.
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

    public void getJobDetailsFromApi() {
        // A non-empty array is read from the summary a second time and handed to the adapter. With
        // zero entries no adapter is set and only the empty layout is shown.
        if (Constants.getLoggedUserSumm().getAsJsonArray("jobs_applied").size() != 0) {
            recyclerView.setAdapter(new TrackJobsAdapter(this, Constants.getLoggedUserSumm().getAsJsonArray("jobs_applied")));
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.ic_back) {
            onBackPressed();
        }
    }
}

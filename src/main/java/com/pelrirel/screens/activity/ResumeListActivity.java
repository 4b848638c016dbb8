/*
 * Lists the logged-in user's resumes in a two-column grid, with an Add Resume entry first, and
 * opens the apply screen once one is chosen. The choice is held in the static
 * ResumeListAdapter.resumeId; onClick checks it, and both back paths reset it to an empty string.
 * When the intent carries a MY_RESUME extra, onResume hides the continue button and changes the
 * header title.
 */
package com.pelrirel.screens.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.pelrirel.R;
import com.pelrirel.adapters.ResumeListAdapter;
import com.pelrirel.constants.Constants;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.network.models.ResumeModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ResumeListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    ArrayList<ResumeModel> resumes;
    /**
     * Set in initView to the most recently created instance.
     */
    public static ResumeListActivity resumeListActivity;
    CustomTextView headerTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_list);
        initView();
        setJobListAdapter();
    }

    private void initView() {

        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.button_continue).setOnClickListener(this);

        recyclerView = findViewById(R.id.resumeListRecyclerView);
        headerTitleView = findViewById(R.id.jobTitleHeader);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        resumeListActivity = this;
    }

    private void setJobListAdapter() {
        // Reads the resumes array from the summary object returned by Constants.getLoggedUserSumm;
        // each element must have id, user_id, resume_url, resume_name and resume_title, or
        // getAsString throws.
        JsonArray jsonArray = Constants.getLoggedUserSumm().get("resumes").getAsJsonArray();
        resumes = new ArrayList<>();

        // A placeholder with id "-1" is placed at index 0 ahead of the real resumes, so two
        // resumes give three grid cells.
        ResumeModel resumeModel = new ResumeModel();
        resumeModel.setId("-1");
        resumeModel.setResume_title("Add Resume");
        resumes.add(0, resumeModel);

        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            ResumeModel model = new ResumeModel();
            model.setId(jsonObject.get("id").getAsString());
            model.setUser_id(jsonObject.get("user_id").getAsString());
            model.setResume_url(jsonObject.get("resume_url").getAsString());
            model.setResume_name(jsonObject.get("resume_name").getAsString());
            model.setResume_title(jsonObject.get("resume_title").getAsString());
            resumes.add(model);
        }

        recyclerView.setAdapter(new ResumeListAdapter(this, resumes));
    }

    private void startApplyScreen() {
        startActivity(new Intent(this, ApplyWithResumeActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared selection so the next visit starts with nothing chosen.
        ResumeListAdapter.resumeId = "";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ic_back:
                 ResumeListAdapter.resumeId ="";
                onBackPressed();
                break;
            case R.id.button_continue:
                // An empty resumeId means no resume has been chosen yet.
                if (ResumeListAdapter.resumeId.equalsIgnoreCase(""))
                    Toast.makeText(this, "Please select atleast one resume", Toast.LENGTH_SHORT).show();
                else
                    startApplyScreen();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Any non-null MY_RESUME value switches to view-only mode: no continue button and the
        // header "My Resume".
        if (intent != null && intent.getStringExtra(Constants.MY_RESUME) != null) {
            findViewById(R.id.button_continue).setVisibility(View.GONE);
            headerTitleView.setText("My Resume");
        }
    }
}

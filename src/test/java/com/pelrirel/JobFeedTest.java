/*
 * Exercises the dashboard's feed and search tabs and the job details screen they open. It covers
 * the rows shown for a user with Java skills, the details page with its skill gap table, saving
 * and unsaving a job, and a details screen that is stopped while a second one runs. It also covers
 * a feed fetched after the user's skills change, failing calls after their tabs are left, and
 * searches by button and keyboard. The dashboard field is set by feed, search or the test itself
 * and is then read by details and by the follow calls, so one of those must run first.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.pelrirel.constants.Constants;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.JobDetailsActivity;
import com.pelrirel.screens.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class JobFeedTest extends DashboardJobsTest {

    private DashboardActivity dashboard;

    /**
     * Builds a fresh dashboard for a user with JAVA_SKILLS and returns the recycler view inside
     * the feed tab's fragment.
     */
    private RecyclerView feed() throws Exception {
        dashboard = dashboard(JAVA_SKILLS);
        return tab(dashboard, R.id.navigation_feeds).getView().findViewById(R.id.recyclerView);
    }

    private JobDetailsActivity details(RecyclerView list, int position) throws Exception {
        click(row(list, position));
        JobDetailsActivity details = follow("the job details", dashboard, JobDetailsActivity.class);
        // The job arrives after the screen opens, so a non-empty title marks it as loaded before
        // any field is read.
        idleUntil("the job", () -> !text(details, R.id.jobTitle).isEmpty());
        return details;
    }

    private RecyclerView search(String title) throws Exception {
        dashboard = dashboard(JAVA_SKILLS);
        View page = tab(dashboard, R.id.navigation_search).getView();
        ((EditText) page.findViewById(R.id.edit_search)).setText(title);
        click(page.findViewById(R.id.ic_search_go));
        // The progress view going to GONE marks the reply as handled, whether or not anything
        // matched.
        idleUntil("the search reply", () -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
        return page.findViewById(R.id.recyclerViewRecentJobs);
    }

    @Test
    public void feedRowOpensTheJobWithItsSkillGapAndSaves() throws Exception {
        RecyclerView feed = feed();
        // A user with JAVA_SKILLS gets four feed rows; row 2 is the job whose id is 10, as the
        // saved_jobs check at the end shows.
        assertEquals(4, rows(feed));
        assertEquals("Android Developer", text(row(feed, 0), R.id.jobTitle));
        assertEquals("Skills :Java,Android,SQL", text(row(feed, 0), R.id.jobSkills));
        assertEquals("Full Stack Developer", text(row(feed, 2), R.id.jobTitle));

        JobDetailsActivity details = details(feed, 2);
        assertEquals("Full Stack Developer", text(details, R.id.jobTitleHeader));
        assertEquals("2 - 4yrs", text(details, R.id.jobExperience));
        assertEquals("7 lakh - 12 lakh", text(details, R.id.jobPackage));
        assertEquals("Pune", text(details, R.id.location));
        assertEquals("Skills:Work across the stack.", text(details, R.id.jobSkillsHtml).trim());

        LinearLayout gaps = details.findViewById(R.id.parentLinearLayout);
        // The skill gap table starts hidden and opens on a tap of its title, which then reads Hide
        // skill gap.
        assertEquals(View.GONE, gaps.getVisibility());
        click(details.findViewById(R.id.skillGapTitle));
        assertEquals(View.VISIBLE, gaps.getVisibility());
        assertEquals("Hide skill gap", text(details, R.id.skillGapTitle));
        assertEquals(4, gaps.getChildCount());
        assertEquals("JavaScript", text(gaps.getChildAt(0), R.id.skillName));
        assertEquals("4", text(gaps.getChildAt(0), R.id.gap));
        assertEquals("0", text(gaps.getChildAt(1), R.id.gap));

        ImageView save = details.findViewById(R.id.saved_jobs);
        assertEquals(View.VISIBLE, save.getVisibility());
        click(save);
        idleUntil("the save reply", () -> "Job Saved".equals(ShadowToast.getTextOfLatestToast()));
        // After the save reply the icon switches to the filled ic_like drawable, and the server
        // lists job 10 as saved.
        assertEquals(R.drawable.ic_like, drawable(save));
        assertEquals("10", summary().getAsJsonArray("saved_jobs").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void savedJobOpensFilledASecondTapUnsavesAndTheGapTitleClosesTheTable() throws Exception {
        RecyclerView feed = feed();
        // Job 1, shown in row 0, is saved on the server before its details open, so the screen
        // must start with the filled icon.
        post(token, "save-job", "{\"jobId\":\"1\"}");
        JobDetailsActivity details = details(feed, 0);
        ImageView save = details.findViewById(R.id.saved_jobs);
        assertEquals(R.drawable.ic_like, drawable(save));
        click(save);
        idleUntil("the unsave reply", () -> "Removed from saved job".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_dislike, drawable(save));
        assertEquals(0, summary().getAsJsonArray("saved_jobs").size());

        // Two taps on the title open and then close the table, restoring its hidden state and the
        // Show skill gap text.
        click(details.findViewById(R.id.skillGapTitle));
        click(details.findViewById(R.id.skillGapTitle));
        assertEquals(View.GONE, details.findViewById(R.id.parentLinearLayout).getVisibility());
        assertEquals("Show skill gap", text(details, R.id.skillGapTitle));
    }

    @Test
    public void detailsScreenComingBackSavesItsOwnJob() throws Exception {
        RecyclerView feed = feed();
        click(row(feed, 0));
        // The details screen is built from the started intent with a controller so its lifecycle
        // can be driven step by step.
        ActivityController<JobDetailsActivity> first = Robolectric.buildActivity(JobDetailsActivity.class,
                nextStarted("the job details", dashboard)).setup();
        idleUntil("the job", () -> text(first.get(), R.id.jobTitle).equals("Android Developer"));
        first.pause().stop();
        // A second details screen for job 10, opened as from the fragment, runs a full lifecycle
        // while the first is stopped; once the first resumes, its save must still save job 1.
        Intent other = new Intent(first.get(), JobDetailsActivity.class).putExtra(Constants.JOB_ID, "10")
                .putExtra(Constants.FAVOURITE, "FROM_FRAGMENT");
        Robolectric.buildActivity(JobDetailsActivity.class, other).setup().pause().stop().destroy();
        first.restart().resume();
        click(first.get().findViewById(R.id.saved_jobs));
        idleUntil("the save reply", () -> "Job Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", summary().getAsJsonArray("saved_jobs").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void feedTabShowsTheFeedItFetches() throws Exception {
        dashboard = dashboard(JAVA_SKILLS);
        JsonObject skills = new JsonObject();
        // The skills are changed on the server after the dashboard is built; the feed then holds
        // one iOS Developer row instead of four, so the tab fetches its feed when it is opened.
        skills.addProperty("update_field", "skillJson");
        skills.addProperty("skill_json", "{\"Mobile\":[{\"skill_name\":\"iOS\",\"rating\":5}]}");
        put(token, "user", skills.toString());
        RecyclerView feed = tab(dashboard, R.id.navigation_feeds).getView().findViewById(R.id.recyclerView);
        idleUntil("the fetched feed", () -> rows(feed) == 1);
        assertEquals("iOS Developer", text(row(feed, 0), R.id.jobTitle));
    }

    @Test
    public void tabsLeftBeforeTheirCallsFailStayQuiet() throws Exception {
        dashboard = dashboard(JAVA_SKILLS);
        // From here the app talks to cutShortServer, whose calls are expected to fail; the feed
        // tab is left at once, and the search is started with performClick and then left for home,
        // so both failures reach fragments no longer shown.
        pointAppAt(cutShortServer());
        // the feed tab is left at once, its call still on its way
        dashboard.navigation.setSelectedItemId(R.id.navigation_feeds);
        View page = tab(dashboard, R.id.navigation_search).getView();
        ((EditText) page.findViewById(R.id.edit_search)).setText("developer");
        page.findViewById(R.id.ic_search_go).performClick();
        dashboard.navigation.setSelectedItemId(R.id.navigation_home);
        idleUntil("the search's failure", () -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The home fragment must still be showing once the search's failure has been handled.
        assertEquals(HomeFragment.class, showing(dashboard, R.id.navigation_home).getClass());
    }

    @Test
    public void searchListsMatchingTitlesAndOpensThemWithoutTheSaveIcon() throws Exception {
        RecyclerView found = search("developer");
        assertEquals(4, rows(found));
        assertEquals("Web Developer", text(row(found, 1), R.id.jobTitle));
        click(row(found, 1));
        JobDetailsActivity details = follow("the job details", dashboard, JobDetailsActivity.class);
        idleUntil("the job", () -> text(details, R.id.jobTitle).equals("Web Developer"));
        // A job opened from search hides the save icon, unlike one opened from the feed.
        assertEquals(View.GONE, details.findViewById(R.id.saved_jobs).getVisibility());
    }

    @Test
    public void keyboardSearchActionSearchesAndNoMatchShowsTheNoResultsText() throws Exception {
        RecyclerView found = search("plumber");
        View page = shown(dashboard).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.noFound).getVisibility());
        assertEquals(0, rows(found));

        EditText box = page.findViewById(R.id.edit_search);
        box.setText("engineer");
        // The keyboard's search action must run the same search as the go icon, refilling the same
        // list that the earlier search filled.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the keyboard search", () -> rows(found) == 2);
        assertEquals(View.GONE, page.findViewById(R.id.noFound).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.searchHint).getVisibility());
        assertFalse(text(row(found, 0), R.id.jobTitle).isEmpty());
    }
}

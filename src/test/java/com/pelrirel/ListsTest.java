/*
 * Each test creates a new user with user, stores saved jobs, resumes or applications through
 * server calls, and only then opens the dashboard. The home fragment and the screens behind its
 * tiles therefore load data that is already stored. fromHome taps a tile on the shown home
 * fragment and follows the activity that tap starts, whose list is then checked row by row.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.JobDetailsActivity;
import com.pelrirel.screens.activity.ResumeListActivity;
import com.pelrirel.screens.activity.SavedJobsActivity;

import org.junit.Test;

/** Saved jobs, my resumes and notifications list what the stand-in holds for the user. */
public class ListsTest extends DashboardJobsTest {

    private DashboardActivity dashboard;

    /**
     * Sets the inherited phone and token fields that the post calls below pass along.
     */
    private void user() throws Exception {
        phone = newPhone();
        token = onboardedUser(phone, JAVA_SKILLS, 3);
    }

    /**
     * Works only while the home fragment is the one shown on the dashboard, since the tile is
     * looked up in its view.
     */
    private <T extends android.app.Activity> T fromHome(int tile, Class<T> screen) throws Exception {
        click(shown(dashboard).getView().findViewById(tile));
        return follow("the screen behind the tile", dashboard, screen);
    }

    @Test
    public void savedJobsListTheSavedOnesAndOpenThemSaved() throws Exception {
        user();
        post(token, "save-job", "{\"jobId\":\"2\"}");
        post(token, "save-job", "{\"jobId\":\"10\"}");
        post(token, "save-job", "{\"jobId\":\"11\"}");
        dashboard = open();
        SavedJobsActivity saved = fromHome(R.id.saved_jobs, SavedJobsActivity.class);
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        // Three saved jobs give three rows, with job 10, Full Stack Developer, in row 1 between
        // the other two saves.
        assertEquals(3, rows(list));
        assertEquals("Full Stack Developer", text(row(list, 1), R.id.jobTitle));
        assertEquals("Pune", text(row(list, 1), R.id.location));
        // a job that asks for no skills still shows the rest of its row
        assertEquals("Skills : 2 lakh - 3 lakh Full time", text(row(list, 2), R.id.jobSkills) + " " + text(row(list, 2), R.id.jobPackage)
                + " " + text(row(list, 2), R.id.jobType));
        // The job without skills also hides its status view.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.jobStatus).getVisibility());
        click(row(list, 1));
        JobDetailsActivity details = follow("the saved job", saved, JobDetailsActivity.class);
        idleUntil("the job", () -> text(details, R.id.jobTitle).equals("Full Stack Developer"));
        ImageView save = details.findViewById(R.id.saved_jobs);
        assertEquals(View.VISIBLE, save.getVisibility());
        // A job opened from the saved list shows the save icon already filled.
        assertEquals(R.drawable.ic_like, drawable(save));
    }

    @Test
    public void myResumesListTheUploadsWithoutTheContinueButton() throws Exception {
        user();
        uploadResume("Main CV");
        uploadResume("Short CV");
        dashboard = open();
        ResumeListActivity resumes = fromHome(R.id.my_resumes, ResumeListActivity.class);
        assertEquals("My Resume", text(resumes, R.id.jobTitleHeader));
        assertEquals(View.GONE, resumes.findViewById(R.id.button_continue).getVisibility());
        RecyclerView list = resumes.findViewById(R.id.resumeListRecyclerView);
        // Two uploads make three rows because the Add Resume row comes first, as it does even with
        // no uploads; Short CV, uploaded second, sits last.
        assertEquals(3, rows(list));
        assertEquals("Add Resume", text(row(list, 0), R.id.resumeTitle));
        assertEquals("Short CV", text(row(list, 2), R.id.resumeTitle));
    }

    @Test
    public void notificationsListTheApplications() throws Exception {
        user();
        uploadResume("Main CV");
        String resume = summary().getAsJsonArray("resumes").get(0).getAsJsonObject().get("id").getAsString();
        // Both applications use the id of the single uploaded resume, read from the summary.
        post(token, "apply-job", "{\"jobId\":\"4\",\"resumeId\":\"" + resume + "\"}");
        post(token, "apply-job", "{\"jobId\":\"2\",\"resumeId\":\"" + resume + "\"}");
        dashboard = open();
        RecyclerView list = tab(dashboard, R.id.navigation_notifications).getView().findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));
        assertEquals("Data Analyst", text(row(list, 0), R.id.notificationTitle));
        assertEquals("Corelogic Systems", text(row(list, 1), R.id.notificationDesc));
        // Each application becomes one notification row with its title, its company text and the
        // Applied status.
        assertEquals("Applied", text(row(list, 1), R.id.notificationStatus));
    }

    @Test
    public void emptyListsShowTheirEmptyState() throws Exception {
        user();
        dashboard = open();
        SavedJobsActivity saved = fromHome(R.id.saved_jobs, SavedJobsActivity.class);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.emptyText).getVisibility());
        // My resumes still opens from home after the saved jobs screen, and with no uploads its
        // list holds only the Add Resume row.
        ResumeListActivity resumes = fromHome(R.id.my_resumes, ResumeListActivity.class);
        RecyclerView list = resumes.findViewById(R.id.resumeListRecyclerView);
        assertEquals(1, rows(list));
        assertEquals("Add Resume", text(row(list, 0), R.id.resumeTitle));
        assertEquals(0, rows(tab(dashboard, R.id.navigation_notifications).getView().findViewById(R.id.recyclerView)));
    }
}

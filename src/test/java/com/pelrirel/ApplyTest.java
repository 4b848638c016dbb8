/*
 * Drives the apply flow through its real screens: a feed row opens JobDetailsActivity, apply opens
 * ResumeListActivity, and continue opens ApplyWithResumeActivity, each reached with follow.
 * userWithResume creates a step-3 user with one uploaded resume and opens the dashboard.
 * resumesFor and form then walk the chain and keep each screen in a field, so form must come after
 * resumesFor. The tests check the form's prefill and checks, that a success finishes all three
 * screens and shows in the home count and notifications, and that a second application to the same
 * job is refused. The backend's user summary confirms how many applications it recorded.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelrirel.screens.activity.ApplyWithResumeActivity;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.JobDetailsActivity;
import com.pelrirel.screens.activity.ResumeListActivity;
import com.pelrirel.screens.activity.UploadResumePhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends DashboardJobsTest {

    /**
     * The fields are set by userWithResume and resumesFor and read by form and the assertions.
     */
    private DashboardActivity dashboard;
    private JobDetailsActivity details;
    private ResumeListActivity resumes;

    /**
     * The resume is uploaded before the dashboard opens, so the list already holds it.
     */
    private void userWithResume() throws Exception {
        phone = newPhone();
        token = onboardedUser(phone, JAVA_SKILLS, 3);
        uploadResume("Main CV");
        dashboard = open();
    }

    /** Feed row, its details, apply: the resume list. */
    private RecyclerView resumesFor(int feedRow) throws Exception {
        // tab selects the feed and waits until its fragment's view exists.
        RecyclerView feed = tab(dashboard, R.id.navigation_feeds).getView().findViewById(R.id.recyclerView);
        click(row(feed, feedRow));
        details = follow("the job details", dashboard, JobDetailsActivity.class);
        // The title is filled from a reply, so an empty title means the job has not arrived yet.
        idleUntil("the job", () -> !text(details, R.id.jobTitle).isEmpty());
        click(details.findViewById(R.id.button_apply));
        resumes = follow("the resume list", details, ResumeListActivity.class);
        // Row 0 is the add tile, which opens the upload screen, and the uploaded resumes start at
        // row 1.
        return resumes.findViewById(R.id.resumeListRecyclerView);
    }

    /** Chooses the resume and continues to the prefilled form. */
    private ApplyWithResumeActivity form(RecyclerView list, int resumeRow) throws Exception {
        click(row(list, resumeRow));
        click(resumes.findViewById(R.id.button_continue));
        ApplyWithResumeActivity form = follow("the application form", resumes, ApplyWithResumeActivity.class);
        // The email is filled from the profile reply, so a non-empty email marks the form as
        // loaded.
        idleUntil("the prefilled form", () -> !text(form, R.id.email).isEmpty());
        return form;
    }

    private void send(ApplyWithResumeActivity form) {
        ((EditText) form.findViewById(R.id.coverLetter)).setText("I build Android apps.");
        ((Spinner) form.findViewById(R.id.chooseAvailability)).setSelection(1);
        click(form.findViewById(R.id.button_apply));
        // The progress goes once the reply is handled, whether it is a success or a refusal.
        idleUntil("the application reply", () -> form.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void applyingWithAChosenResumeClosesTheScreensAndShowsInHomeAndNotifications() throws Exception {
        userWithResume();
        RecyclerView list = resumesFor(0);
        // Row 1 is the resume uploaded in userWithResume.
        assertEquals("Main CV", text(row(list, 1), R.id.resumeTitle));
        ApplyWithResumeActivity form = form(list, 1);
        assertEquals("asha@example.com", text(form, R.id.email));
        assertEquals("+91" + phone, text(form, R.id.mobileNo));
        send(form);
        assertEquals("Applied Successfully", ShadowToast.getTextOfLatestToast());
        // A success finishes the whole chain, leaving the dashboard on top.
        assertTrue(form.isFinishing() && resumes.isFinishing() && details.isFinishing());

        // The dashboard is brought back to the front, so its tabs reload.
        backToDashboard();
        View home = tab(dashboard, R.id.navigation_home).getView();
        // Polled, because the home tab refreshes its count from a reply.
        idleUntil("the applied count", () -> text(home, R.id.jobsAppliedText).equals("1"));
        RecyclerView alerts = tab(dashboard, R.id.navigation_notifications).getView().findViewById(R.id.recyclerView);
        assertEquals(1, rows(alerts));
        assertEquals("Mobile Developer", text(row(alerts, 0), R.id.notificationTitle));
        assertEquals("Applied", text(row(alerts, 0), R.id.notificationStatus));
    }

    @Test
    public void theResumeListAsksForAChoiceOnEveryApplicationAndItsAddTileOpensTheUpload() throws Exception {
        userWithResume();
        RecyclerView list = resumesFor(0);
        click(resumes.findViewById(R.id.button_continue));
        // No resume is chosen yet, because noResumeChosen cleared the static choice.
        assertEquals("Please select atleast one resume", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(resumes).getNextStartedActivity());
        // Clicking the add tile starts the upload screen and does not count as a choice.
        click(row(list, 0));
        assertEquals(UploadResumePhoneActivity.class.getName(), nextStarted("the upload screen", resumes).getComponent().getClassName());
        send(form(list, 1));
        assertTrue(resumes.isFinishing());

        backToDashboard();
        // A second job, feed row 1. The toast is reset so the next check sees a new toast and not
        // the earlier one.
        list = resumesFor(1);
        ShadowToast.reset();
        click(resumes.findViewById(R.id.button_continue));
        // The choice from the first application is not carried over.
        assertEquals("Please select atleast one resume", ShadowToast.getTextOfLatestToast());
        send(form(list, 1));
        assertTrue(resumes.isFinishing());
        // Both applications were recorded by the backend.
        assertEquals(2, summary().getAsJsonArray("jobs_applied").size());
    }

    @Test
    public void theFormChecksItsFieldsAndASecondApplicationToTheSameJobShowsTheServersMessage() throws Exception {
        userWithResume();
        ApplyWithResumeActivity form = form(resumesFor(0), 1);
        // With an empty cover letter the field gets an error and nothing is sent.
        click(form.findViewById(R.id.button_apply));
        assertNotNull(((EditText) form.findViewById(R.id.coverLetter)).getError());
        ((EditText) form.findViewById(R.id.coverLetter)).setText("Hello");
        click(form.findViewById(R.id.button_apply));
        assertEquals("Please select availibility", ShadowToast.getTextOfLatestToast());
        // Neither failed check sent an application.
        assertEquals(0, summary().getAsJsonArray("jobs_applied").size());
        send(form);
        assertTrue(form.isFinishing());

        backToDashboard();
        form = form(resumesFor(0), 1);
        send(form);
        // The refusal appears in BaseActivity's alert dialog, and every screen in the chain stays
        // open.
        assertEquals("You have already applied for this job", dialogMessage("the refusal"));
        assertFalse(form.isFinishing() || resumes.isFinishing() || details.isFinishing());
        assertEquals(1, summary().getAsJsonArray("jobs_applied").size());
    }
}

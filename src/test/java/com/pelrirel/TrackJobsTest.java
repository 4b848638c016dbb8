/*
 * Tests the applied-jobs screens. applied taps the dashboard's track control and follows it to
 * AppliedJobsActivity, and steps reads the drawable of each of the six status images on
 * JobStatusActivity. One test applies to two jobs through the server, walks the list and the
 * status screen, archives one and checks the refreshed count; others check the empty list and how
 * each status word lights the steps.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelrirel.screens.activity.AppliedJobsActivity;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.JobStatusActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TrackJobsTest extends DashboardJobsTest {

    private AppliedJobsActivity applied(DashboardActivity dashboard) throws Exception {
        click(shown(dashboard).getView().findViewById(R.id.track_job));
        return follow("the applied jobs", dashboard, AppliedJobsActivity.class);
    }

    private int[] steps(JobStatusActivity status) {
        // The six step images, in order.
        int[] ids = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};
        int[] steps = new int[ids.length];
        for (int i = 0; i < ids.length; i++) steps[i] = drawable((ImageView) status.findViewById(ids[i]));
        return steps;
    }

    @Test
    public void appliedJobShowsItsStatusStepsAndArchivingTakesItOffTheList() throws Exception {
        // These set the phone and token fields inherited from DashboardJobsTest, so later helpers
        // act on this user.
        phone = newPhone();
        token = onboardedUser(phone, JAVA_SKILLS, 3);
        uploadResume("Main CV");
        // The id of the first resume in the summary is used for both applications.
        String resume = summary().getAsJsonArray("resumes").get(0).getAsJsonObject().get("id").getAsString();
        post(token, "apply-job", "{\"jobId\":\"1\",\"resumeId\":\"" + resume + "\"}");
        post(token, "apply-job", "{\"jobId\":\"2\",\"resumeId\":\"" + resume + "\"}");
        DashboardActivity dashboard = open();

        AppliedJobsActivity applied = applied(dashboard);
        RecyclerView list = applied.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));
        assertEquals("Android Developer", text(row(list, 0), R.id.jobTitle));
        assertEquals("Applied", text(row(list, 0), R.id.jobStatus));
        click(row(list, 0));
        JobStatusActivity status = follow("the job status", applied, JobStatusActivity.class);
        assertEquals("Android Developer", text(status, R.id.designation));
        assertEquals("Nimbus Apps", text(status, R.id.company));
        assertEquals("Applied", text(status, R.id.status));
        // "Applied" is the first step: image 1 red, image 2 gray with a red border, and later
        // images light gray.
        assertEquals(R.drawable.circle_red, steps(status)[0]);
        assertEquals(R.drawable.circle_gray_red_border, steps(status)[1]);
        assertEquals(R.drawable.circle_light_gray, steps(status)[2]);

        click(status.findViewById(R.id.archive));
        idleUntil("the archive reply", status::isFinishing);
        assertEquals("Job archived!", ShadowToast.getTextOfLatestToast());
        // The list screen is closed by hand so the dashboard can be brought back and refresh.
        applied.finish();
        backToDashboard();
        // The applied count comes from the reloaded summary, so the test waits for it to drop to
        // "1".
        idleUntil("the refreshed summary", () -> text(shown(dashboard).getView(), R.id.jobsAppliedText).equals("1"));
        list = applied(dashboard).findViewById(R.id.recyclerView);
        assertEquals(1, rows(list));
        // Only the job 2 application is left.
        assertEquals("Java Backend Engineer", text(row(list, 0), R.id.jobTitle));
    }

    @Test
    public void noApplicationShowsTheEmptyText() throws Exception {
        AppliedJobsActivity applied = applied(dashboard(JAVA_SKILLS));
        assertEquals(View.VISIBLE, applied.findViewById(R.id.emptyText).getVisibility());
        assertEquals(0, rows(applied.findViewById(R.id.recyclerView)));
    }

    @Test
    public void statusWordsLightTheStepsUpToTheirOwn() throws Exception {
        String[] words = {"Under review", "Call for interview", "Next round", "Selected", "Offer made"};
        for (int step = 2; step <= 6; step++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobStatusActivity.class).putExtra("JOB_STATUS", words[step - 2]);
            int[] steps = steps(launch(intent));
            for (int i = 0; i < 6; i++) {
                // For word index step-2, images before index step are red, the one at index step
                // is bordered, and the rest are light gray. "Under review" (step 2) gives images 1
                // and 2 red, image 3 bordered and images 4 to 6 light gray; "Offer made" (step 6)
                // makes all six red.
                int expected = i < step ? R.drawable.circle_red : i == step ? R.drawable.circle_gray_red_border : R.drawable.circle_light_gray;
                assertEquals(words[step - 2] + " step " + (i + 1), expected, steps[i]);
            }
        }
    }
}

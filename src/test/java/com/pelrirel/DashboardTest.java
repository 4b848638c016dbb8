/*
 * Drives the dashboard screen against a server that each test fills first, checking what the home
 * fragment shows for a user's summary, which fragment or activity each bottom tab and home tile
 * opens, how home behaves once the stored summary is gone, and that the match point display stops
 * at one hundred. Each test creates its user, and for the summary test also a resume, a saved job,
 * an application and a picture, through server calls. Only then does it open the dashboard, so the
 * screen loads data that is already stored.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.pelrirel.constants.Constants;
import com.pelrirel.screens.activity.AppliedJobsActivity;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.SavedJobsActivity;
import com.pelrirel.screens.fragment.AccountFragment;
import com.pelrirel.screens.fragment.FeedsFragment;
import com.pelrirel.screens.fragment.HomeFragment;
import com.pelrirel.screens.fragment.NotificationFragment;
import com.pelrirel.screens.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends DashboardJobsTest {

    @Test
    public void homeShowsTheUsersSummaryAndPicture() throws Exception {
        // phone and token are fields of the parent test; they are set here and handed to the
        // server calls below.
        phone = newPhone();
        token = onboardedUser(phone, JAVA_SKILLS, 3);
        // The resume is uploaded first because the application below needs a resume id, which it
        // reads back as the first entry of the summary's resumes array.
        uploadResume("Main CV");
        post(token, "save-job", "{\"jobId\":\"2\"}");
        post(token, "apply-job", "{\"jobId\":\"1\",\"resumeId\":\"" + summary().getAsJsonArray("resumes").get(0).getAsJsonObject().get("id").getAsString() + "\"}");
        uploadPicture();
        // Opened only after all the data is in place, so the home counts reflect one application
        // and one saved job.
        DashboardActivity dashboard = open();
        View home = shown(dashboard).getView();

        assertEquals("asha Rao", text(home, R.id.name));
        assertEquals("A", text(home, R.id.initial));
        assertEquals("23%", text(home, R.id.profileStatusText));
        assertEquals("49%", text(home, R.id.matchPointText));
        // A delta of zero requires the bar's progress to equal the shown percentage exactly.
        assertEquals(49f, ((CircularProgressBar) home.findViewById(R.id.matchPointProg)).getProgress(), 0f);
        assertEquals("4", text(home, R.id.recommJobText));
        assertEquals("1", text(home, R.id.jobsAppliedText));
        // The saved count is polled rather than asserted at once, since it is expected to arrive
        // after the other figures.
        idleUntil("the saved count", () -> text(home, R.id.savedJobsText).equals("1"));
        ImageView picture = home.findViewById(R.id.profileImage);
        // the uploaded picture is 8 pixels wide, the placeholder 48
        idleUntil("the profile picture", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 8);
    }

    @Test
    public void tabsAndHomeTilesOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = dashboard(JAVA_SKILLS);
        assertTrue(shown(dashboard) instanceof HomeFragment);
        assertTrue(tab(dashboard, R.id.navigation_feeds) instanceof FeedsFragment);
        assertTrue(tab(dashboard, R.id.navigation_search) instanceof SearchFragment);
        assertTrue(tab(dashboard, R.id.navigation_notifications) instanceof NotificationFragment);
        assertTrue(tab(dashboard, R.id.navigation_account) instanceof AccountFragment);
        assertTrue(tab(dashboard, R.id.navigation_home) instanceof HomeFragment);

        View home = shown(dashboard).getView();
        click(home.findViewById(R.id.my_resumes));
        // The my resumes tile is checked through its string extra my_resume, which must carry
        // myResume.
        assertEquals("myResume", nextStarted("my resumes", dashboard).getStringExtra("my_resume"));
        click(home.findViewById(R.id.jobs_applied));
        assertEquals(AppliedJobsActivity.class.getName(), nextStarted("applied jobs", dashboard).getComponent().getClassName());
        click(home.findViewById(R.id.track_job));
        // Applied jobs and track jobs both lead to the same activity.
        assertEquals(AppliedJobsActivity.class.getName(), nextStarted("track jobs", dashboard).getComponent().getClassName());
        click(home.findViewById(R.id.saved_jobs));
        assertEquals(SavedJobsActivity.class.getName(), nextStarted("saved jobs", dashboard).getComponent().getClassName());

        // Each pair holds a home tile and the bottom navigation item it is expected to select;
        // fragments below must stay index-aligned with this array, so adding a tile means adding
        // to both.
        int[][] tiles = {{R.id.my_job_feed, R.id.navigation_feeds}, {R.id.recommended_jobs, R.id.navigation_feeds},
                {R.id.match_point_average, R.id.navigation_feeds}, {R.id.need_job_now, R.id.navigation_search},
                {R.id.profile_status, R.id.navigation_account}};
        Class<?>[] fragments = {FeedsFragment.class, FeedsFragment.class, FeedsFragment.class, SearchFragment.class, AccountFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Home is selected again on every pass because the previous tile click moved the
            // dashboard to another tab.
            click(tab(dashboard, R.id.navigation_home).getView().findViewById(tiles[i][0]));
            Fragment now = showing(dashboard, tiles[i][1]);
            assertEquals(fragments[i], now.getClass());
        }
    }

    @Test
    public void homeWithoutAStoredSummaryStillWiresItsTiles() throws Exception {
        phone = newPhone();
        token = onboardedUser(phone, JAVA_SKILLS, 3);
        Intent next = startFromLauncher(token);
        // as when the dashboard comes back after its process ended, without the stored summary
        Constants.setLoggedUserSumm(null);
        // The dashboard is built from the intent the launcher flow started, after the summary was
        // cleared, so the saved jobs tile must be wired without it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        click(shown(dashboard).getView().findViewById(R.id.saved_jobs));
        assertEquals(SavedJobsActivity.class.getName(), nextStarted("saved jobs", dashboard).getComponent().getClassName());
    }

    @Test
    public void matchPointAboveHundredFillsTheBarAtHundred() throws Exception {
        DashboardActivity dashboard = dashboard("{\"Mobile\":[{\"skill_name\":\"iOS\",\"rating\":5},{\"skill_name\":\"Swift\",\"rating\":5}]}");
        // For two skills rated 5 the server reports a match point of 125, yet the text and the bar
        // below both show 100, so any value over 100 is displayed as 100.
        assertEquals(125, Constants.getJobModelList().getRating_match_point());
        View home = shown(dashboard).getView();
        assertEquals("100%", text(home, R.id.matchPointText));
        assertEquals(100f, ((CircularProgressBar) home.findViewById(R.id.matchPointProg)).getProgress(), 0f);
    }
}

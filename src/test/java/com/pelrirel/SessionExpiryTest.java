/*
 * Checks that a 401 reply closes every open screen and opens Login. The session is ended only
 * after the dashboard and its feed have loaded, so the first call to hit the 401 is the one the
 * job details screen makes.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.JobDetailsActivity;
import com.pelrirel.screens.activity.LoginActivity;

import org.junit.Test;

public class SessionExpiryTest extends DashboardJobsTest {

    @Test
    public void aCallAnswered401ClosesTheOpenScreenAndOpensLogin() throws Exception {
        DashboardActivity dashboard = dashboard(JAVA_SKILLS);
        RecyclerView feed = tab(dashboard, R.id.navigation_feeds).getView().findViewById(R.id.recyclerView);
        backend.endSessions("+91" + phone);
        click(row(feed, 0));
        JobDetailsActivity details = follow("the job details", dashboard, JobDetailsActivity.class);
        // Both the details screen and the dashboard behind it must finish.
        idleUntil("the open screens to close", () -> details.isFinishing() && dashboard.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted("the login screen", details).getComponent().getClassName());
    }
}

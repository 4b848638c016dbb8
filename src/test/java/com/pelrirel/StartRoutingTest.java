/*
 * Tests where the app goes from a stored token, by onboarding step. At step 3 it loads the full
 * profile, the summary and the job feed into Constants before opening the dashboard; below step 3
 * it opens ThreeStepsActivity with that step in the "steps" extra.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;

import com.pelrirel.constants.Constants;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.ThreeStepsActivity;

import org.junit.Test;

public class StartRoutingTest extends AppTest {
    static final String JAVA_SKILLS = "{\"Programming\":[{\"skill_name\":\"Java\",\"rating\":4},{\"skill_name\":\"SQL\",\"rating\":3}]}";

    @Test
    public void tokenAtStep3LoadsProfileSummaryAndFeedThenOpensDashboard() throws Exception {
        String phone = newPhone();
        startWithToken(onboardedUser(phone, JAVA_SKILLS, 3), DashboardActivity.class);
        assertEquals("asha", Constants.getLoggedUserAll().getFirst_name());
        assertEquals("asha", Constants.getLoggedUserSumm().getAsJsonObject("user").get("first_name").getAsString());
        // The feed's first job is the one the backend lists first.
        assertEquals("Android Developer", Constants.getJobModelList().getJobs().get(0).getJob_title());
    }

    @Test
    public void tokenBeforeStep3OpensThreeStepsAtThatStep() throws Exception {
        ThreeStepsActivity steps = startWithToken(onboardedUser(newPhone(), JAVA_SKILLS, 2), ThreeStepsActivity.class);
        // The -1 default makes a missing extra fail the check.
        assertEquals(2, steps.getIntent().getIntExtra("steps", -1));
    }
}

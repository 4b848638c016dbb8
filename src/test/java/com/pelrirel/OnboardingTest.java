/*
 * Walks a signed-up user through the three onboarding steps: the skills page, the chain of profile
 * screens and the resume upload. threeSteps creates a user at a given step and stores its token.
 * The tests then press through screens with next and read the saved results back from the server
 * with call and profile. Later tests check the rules the single profile screens enforce, such as
 * required lists, the year format and how salaries are worded. The phone and token fields are set
 * by threeSteps, so every test that reads the profile runs it first.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.SkillsProfilerActivity;
import com.pelrirel.screens.activity.ThreeStepsActivity;
import com.pelrirel.screens.activity.UploadResumeActivity;
import com.pelrirel.screens.activity.UploadResumePhoneActivity;
import com.pelrirel.screens.activity.UserProfileAddress1Activity;
import com.pelrirel.screens.activity.UserProfileBasic1Activity;
import com.pelrirel.screens.activity.UserProfileBasic2Activity;
import com.pelrirel.screens.activity.UserProfileCSActivity;
import com.pelrirel.screens.activity.UserProfileCurrentEmpActivity;
import com.pelrirel.screens.activity.UserProfileFirstActivity;
import com.pelrirel.screens.activity.UserProfilePGActivity;
import com.pelrirel.screens.activity.UserProfilePrefIndusActivity;
import com.pelrirel.screens.activity.UserProfileSalaryPrefActivity;
import com.pelrirel.screens.activity.UserProfileSocialActivity;
import com.pelrirel.screens.activity.UserPrefLocationActivity;
import com.pelrirel.screens.activity.UserProfileUGActivity;
import com.pelrirel.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class OnboardingTest extends AppTest {

    /**
     * phone and token are filled by threeSteps and reused by profile and the step reads; they are
     * null until it runs.
     */
    private String phone;
    private String token;

    /**
     * ThreeStepsActivity as sign-up opens it, for a user standing at the step.
     */
    private ThreeStepsActivity threeSteps(int step) throws Exception {
        phone = newPhone();
        token = onboardedUser(phone, StartRoutingTest.JAVA_SKILLS, step);
        // The token is stored under the same preference key the login flow writes, so the screens
        // act as this user.
        SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString("SHARED_PREF_USER_TOKEN", token);
        ThreeStepsActivity steps = Robolectric.buildActivity(ThreeStepsActivity.class).setup().get();
        // The step arrives after the screen opens, so the wait holds until circle one matches it:
        // red for any step above 0, gray at 0.
        idleUntil("step " + step + " coloured", () -> circle(steps, R.id.numberOne) == (step > 0 ? R.drawable.circle_red : R.drawable.circle_gray));
        return steps;
    }

    /**
     * Clicks the button, then returns the activity of class expected that follow reports as
     * started from screen.
     */
    private static <T extends Activity> T next(Activity screen, int button, Class<T> expected) throws Exception {
        click(screen.findViewById(button));
        return follow(expected.getSimpleName(), screen, expected);
    }

    private static int circle(Activity screen, int id) {
        // Gives the drawable resource id the background was created from, so circle colours
        // compare directly with R.drawable ids.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private JsonObject profile() throws Exception {
        // The user's whole profile as the server returns it for GET user-all with this test's
        // token.
        return call(token, "GET", "user-all", null);
    }

    @Test
    public void threeStepsColoursCirclesByTheServersStepAndContinuesToThatStep() throws Exception {
        // The continue button opens a different screen per step: index 0 is the skills page, index
        // 1 the profile chain and index 2 the resume upload.
        Class<?>[] screens = {SkillsProfilerActivity.class, UserProfileFirstActivity.class, UploadResumeActivity.class};
        for (int step = 0; step < 3; step++) {
            ThreeStepsActivity steps = threeSteps(step);
            // Circle two is red only from step 2 up and circle three stays gray for all three
            // steps. At step 2, for example, circles one and two are red and continue opens
            // UploadResumeActivity.
            assertEquals(step > 1 ? R.drawable.circle_red : R.drawable.circle_gray, circle(steps, R.id.numberTwo));
            assertEquals(R.drawable.circle_gray, circle(steps, R.id.numberThree));
            click(steps.findViewById(R.id.button_continue));
            assertEquals(screens[step].getName(), nextStarted("the step's screen", steps).getComponent().getClassName());
        }
    }

    @Test
    public void skillsPageOutputIsSavedAndStepBecomesOne() throws Exception {
        ThreeStepsActivity steps = threeSteps(0);
        // The step is reset to 0 on the server so the later read of 1 can only come from the
        // skills screen saving.
        put(token, "user", "{\"update_field\":\"step\",\"step\":0}");
        SkillsProfilerActivity skills = next(steps, R.id.button_continue, SkillsProfilerActivity.class);
        WebView page = skills.findViewById(R.id.webView);
        // The web view must load the plugin URL the backend gives.
        assertEquals(backend.pluginUrl(), shadowOf(page).getLastLoadedUrl());

        click(skills.findViewById(R.id.output));
        // Pressing output asks the page for its result through javascript:output().
        assertEquals("javascript:output()", shadowOf(page).getLastEvaluatedJavascript());
        // What the stand-in page's output() gives for Kotlin 5 and Excel 2, as evaluateJavascript
        // hands a string result back: JSON-quoted.
        String output = "{\"Programming\":[{\"skill_name\":\"Kotlin\",\"rating\":5}],\"Data\":[{\"skill_name\":\"Excel\",\"rating\":2}]}";
        // The value handed to the callback is the quoted form of output, yet skill_json must equal
        // the unquoted text, so the screen has to unquote it before it saves.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(new com.google.gson.JsonPrimitive(output).toString());

        // The screen closing marks the save as done, and only then are the profile and step read.
        idleUntil("the skills screen to close", skills::isFinishing);
        assertEquals(output, profile().getAsJsonObject("skills").get("skill_json").getAsString());
        assertEquals("1", call(token, "GET", "step", null).get("step").getAsString());
    }

    @Test
    public void profileChainFromStepOneSavesEveryScreenAndReturnsAtStepTwo() throws Exception {
        UserProfileFirstActivity career = next(threeSteps(1), R.id.button_continue, UserProfileFirstActivity.class);
        ((RadioButton) career.findViewById(R.id.graduateExperience)).setChecked(true);
        UserProfileBasic1Activity basic1 = next(career, R.id.button_continue, UserProfileBasic1Activity.class);

        choose(basic1, R.id.nameTitleSpinner, "Dr.");
        type(basic1, R.id.firstName, "Meera");
        type(basic1, R.id.lastName, "Iyer");
        type(basic1, R.id.email, "meera.example.com");
        click(basic1.findViewById(R.id.button_continue));
        // A value without @ puts an error on the email field and keeps the screen open, which is
        // why the next line retypes it.
        assertNotNull("a wrong email is shown, not sent", ((EditText) basic1.findViewById(R.id.email)).getError());
        type(basic1, R.id.email, "meera@example.com");
        UserProfileBasic2Activity basic2 = next(basic1, R.id.button_continue, UserProfileBasic2Activity.class);

        type(basic2, R.id.mobileNo, "9811122233");
        type(basic2, R.id.landLineNo, "0201234567");
        choose(basic2, R.id.genderSpinner, "Female");
        click(basic2.findViewById(R.id.dob));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so 4 is May and the field shows 05/17/95 in MM/dd/yy
        // form.
        picker.updateDate(1995, 4, 17);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05/17/95", ((EditText) basic2.findViewById(R.id.dob)).getText().toString());
        UserProfileAddress1Activity address = next(basic2, R.id.button_continue, UserProfileAddress1Activity.class);

        type(address, R.id.presentAddress, "12 MG Road");
        type(address, R.id.city, "Pune");
        type(address, R.id.state, "Maharashtra");
        type(address, R.id.country, "India");
        type(address, R.id.pinCode, "411001");
        ((CheckBox) address.findViewById(R.id.paCheckbox)).setChecked(true);
        UserProfileSocialActivity social = next(address, R.id.button_continue, UserProfileSocialActivity.class);

        type(social, R.id.skypeId, "meera.iyer");
        type(social, R.id.twitterNo, "@meera");
        UserPrefLocationActivity cities = next(social, R.id.button_continue, UserPrefLocationActivity.class);

        type(cities, R.id.city1, "Pune");
        type(cities, R.id.city2, "Mumbai");
        type(cities, R.id.city3, "Bengaluru");
        UserProfilePrefIndusActivity industries = next(cities, R.id.button_continue, UserProfilePrefIndusActivity.class);

        choose(industries, R.id.industry1Spinner, "Information Technology");
        choose(industries, R.id.industry2Spinner, "Finance");
        choose(industries, R.id.industry3Spinner, "Retail");
        choose(industries, R.id.govDivSpinner, "State Government");
        UserProfileSalaryPrefActivity salary = next(industries, R.id.button_continue, UserProfileSalaryPrefActivity.class);

        // No crore is picked here, so the saved preferred salary reads 12 lakh 50 thousand with no
        // crore part.
        choose(salary, R.id.salaryLakhsSpinner, "12");
        choose(salary, R.id.salaryThousandSpinner, "50");
        UserProfileUGActivity ug = next(salary, R.id.button_continue, UserProfileUGActivity.class);

        choose(ug, R.id.categorySpinner, "B.Tech");
        choose(ug, R.id.categoryAboveSpinner, "Electronics");
        choose(ug, R.id.courseTypeSpinner, "Part time");
        type(ug, R.id.clgName, "College of Engineering");
        type(ug, R.id.clgLocSpinner, "Pune, Maharashtra, India");
        type(ug, R.id.completionYear, "2016");
        UserProfileCSActivity current = next(ug, R.id.button_continue, UserProfileCSActivity.class);

        choose(current, R.id.salaryCroreSpinner, "1");
        choose(current, R.id.salaryLakhsSpinner, "2");
        choose(current, R.id.salaryThousandSpinner, "30");
        UserProfileCurrentEmpActivity employment = next(current, R.id.button_continue, UserProfileCurrentEmpActivity.class);

        type(employment, R.id.componyName, "Nimbus Apps");
        type(employment, R.id.componyLocation, "Pune");
        type(employment, R.id.from, "1/7/2016");
        type(employment, R.id.to, "31/3/2020");
        choose(employment, R.id.chooseIndusSpinner, "Information Technology");
        choose(employment, R.id.functionalAreaSpinner, "Software Development");
        choose(employment, R.id.designationSpinner, "Mobile Developer");
        click(employment.findViewById(R.id.button_continue));
        // Work status is the one list left unpicked, and continuing without it gives this toast
        // and keeps the screen open.
        assertEquals("please choose work status", ShadowToast.getTextOfLatestToast());
        choose(employment, R.id.workStatuSpinner, "Previously worked");
        ThreeStepsActivity back = next(employment, R.id.button_continue, ThreeStepsActivity.class);
        // Back on ThreeStepsActivity, circle two turns red once the server holds step 2.
        idleUntil("two circles red", () -> circle(back, R.id.numberTwo) == R.drawable.circle_red);

        JsonObject all = profile();
        JsonObject user = all.getAsJsonObject("user");
        // All the user fields are joined into one string so a single assertion shows every value
        // the basic screens saved.
        assertEquals("fresher_exp Dr. Meera Iyer meera@example.com 9811122233 0201234567 Female 05/17/95 No",
                String.join(" ", user.get("career_status").getAsString(), user.get("name_title").getAsString(),
                        user.get("first_name").getAsString(), user.get("last_name").getAsString(),
                        user.get("communication_email").getAsString(), user.get("mobile_nos").getAsString(),
                        user.get("telephone_nos").getAsString(), user.get("gender").getAsString(),
                        user.get("dob").getAsString(), user.get("disability").getAsString()));
        // Every perm_ value equals its present counterpart because of the ticked paCheckbox.
        assertEquals("{\"address\":\"12 MG Road\",\"perm_address\":\"12 MG Road\",\"city_name\":\"Pune\",\"perm_city_name\":\"Pune\","
                + "\"state_name\":\"Maharashtra\",\"perm_state_name\":\"Maharashtra\",\"country_name\":\"India\","
                + "\"perm_country_name\":\"India\",\"zipcode\":\"411001\",\"perm_zipcode\":\"411001\"}", all.get("address").toString());
        assertEquals("{\"skype\":\"meera.iyer\",\"twitter\":\"@meera\"}", all.get("online").toString());
        assertEquals("{\"preferred_city_1\":\"Pune\",\"preferred_city_2\":\"Mumbai\",\"preferred_city_3\":\"Bengaluru\"}", all.get("pref_locations").toString());
        assertEquals("{\"preferred_industry_1\":\"Information Technology\",\"preferred_industry_2\":\"Finance\","
                + "\"preferred_industry_3\":\"Retail\",\"preferred_govt_section\":\"State Government\"}", all.get("pref_industries").toString());
        // Preferred salary comes out as 12 lakh 50 thousand from the 12 and 50 picks.
        assertEquals("12 lakh 50 thousand", all.getAsJsonObject("pref_salary").get("preferred_salary").getAsString());
        JsonObject degree = all.getAsJsonArray("under_grad").get(0).getAsJsonObject();
        assertEquals("B.Tech Electronics Part time College of Engineering 2016", String.join(" ", degree.get("category").getAsString(),
                degree.get("specialisation").getAsString(), degree.get("course_type").getAsString(),
                degree.get("college").getAsString(), degree.get("year_of_passing").getAsString()));
        // All three units are non-zero, so 1, 2 and 30 become 1 crore 2 lakh 30 thousand with none
        // left out.
        assertEquals("1 crore 2 lakh 30 thousand", all.getAsJsonObject("curr_salary").get("current_salary").getAsString());
        JsonObject job = all.getAsJsonArray("work_experience").get(0).getAsJsonObject();
        assertEquals("Nimbus Apps Information Technology Software Development Mobile Developer Previously worked",
                String.join(" ", job.get("company_name").getAsString(), job.get("industry").getAsString(),
                        job.get("functional").getAsString(), job.get("designation").getAsString(), job.get("work_status").getAsString()));
        // Finishing the employment screen leaves the server step at 2.
        assertEquals("2", call(token, "GET", "step", null).get("step").getAsString());
    }

    @Test
    public void skipMovesOnWithoutSaving() throws Exception {
        // The call only creates the user and stores the token; the activity it returns is not
        // used, and the chain starts at UserProfileBasic2Activity.
        threeSteps(1);
        Activity screen = Robolectric.buildActivity(UserProfileBasic2Activity.class).setup().get();
        Class<?>[] chain = {UserProfileAddress1Activity.class, UserProfileSocialActivity.class, UserPrefLocationActivity.class,
                UserProfilePrefIndusActivity.class, UserProfileSalaryPrefActivity.class, UserProfileUGActivity.class,
                UserProfileCSActivity.class, UserProfileCurrentEmpActivity.class, ThreeStepsActivity.class};
        // Each screen's skip opens the next class in chain, and the last one returns to
        // ThreeStepsActivity.
        for (Class<?> expected : chain) {
            screen = next(screen, R.id.skip, expected.asSubclass(Activity.class));
        }
        JsonObject all = profile();
        // Nothing was saved: address is an empty object, pref_locations an empty string, and both
        // lists stay empty.
        assertEquals("{}", all.get("address").toString());
        assertEquals("", all.get("pref_locations").getAsString());
        assertEquals(0, all.getAsJsonArray("under_grad").size() + all.getAsJsonArray("work_experience").size());
        // Even so, skipping to the end still moves the step to 2.
        assertEquals("2", call(token, "GET", "step", null).get("step").getAsString());
    }

    @Test
    public void resumeFromThePhoneIsUploadedThenStepThreeOpensTheDashboard() throws Exception {
        UploadResumeActivity choice = next(threeSteps(2), R.id.button_continue, UploadResumeActivity.class);
        click(choice.findViewById(R.id.button_continue));
        // Continuing with neither box ticked only raises this toast.
        assertEquals("Please choose one option", ShadowToast.getTextOfLatestToast());
        ((CheckBox) choice.findViewById(R.id.ifYesCheckbox)).setChecked(true);
        UploadResumePhoneActivity upload = next(choice, R.id.button_continue, UploadResumePhoneActivity.class);

        // The storage permissions are granted before the click, so the click goes on to start the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(upload.findViewById(R.id.choose_file_button));
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File resume = File.createTempFile("meera-cv", ".pdf");
        Files.write(resume.toPath(), "%PDF-1.4 resume".getBytes());
        // The result is a file Uri for a real temp file, and the screen shows that file's name.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(resume)));
        assertEquals(resume.getName(), ((TextView) upload.findViewById(R.id.chooseFileName)).getText().toString());

        // The chooser intent is still queued, so clearing the queue stops it from being taken for
        // the next screen started.
        shadowOf(upload).clearNextStartedActivities();
        type(upload, R.id.resumeTitle, "Main resume");
        click(upload.findViewById(R.id.upload_button));
        follow("the dashboard", upload, DashboardActivity.class);
        JsonObject summary = call(token, "GET", "user-summ", null);
        // The title typed here is what the server lists as the first resume's resume_title, and
        // the step becomes 3.
        assertEquals("Main resume", summary.getAsJsonArray("resumes").get(0).getAsJsonObject().get("resume_title").getAsString());
        assertEquals("3", call(token, "GET", "step", null).get("step").getAsString());
    }

    @Test
    public void desktopChoiceMailsInstructionsAndSkipSetsStepThree() throws Exception {
        UploadResumeActivity choice = next(threeSteps(2), R.id.button_continue, UploadResumeActivity.class);
        ((CheckBox) choice.findViewById(R.id.ifNoCheckBox)).setChecked(true);
        click(choice.findViewById(R.id.button_continue));
        assertEquals("An email has been sent to you please upload resume from desktop", dialogMessage("the mail dialog"));
        // Confirming the mail dialog with text_yes is what leads on to the dashboard.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text_yes));
        follow("the dashboard", choice, DashboardActivity.class);

        // A fresh UploadResumeActivity tests skip by itself: it also opens the dashboard, and the
        // step ends at 3.
        UploadResumeActivity skipping = Robolectric.buildActivity(UploadResumeActivity.class).setup().get();
        click(skipping.findViewById(R.id.skip));
        follow("the dashboard", skipping, DashboardActivity.class);
        assertEquals("3", call(token, "GET", "step", null).get("step").getAsString());
    }

    // ---- rules the profile screens rest on ----

    @Test
    public void educationNeedsItsListsPickedAndAFourDigitYear() throws Exception {
        threeSteps(1);
        UserProfileUGActivity ug = Robolectric.buildActivity(UserProfileUGActivity.class).setup().get();
        type(ug, R.id.clgName, "City College");
        type(ug, R.id.clgLocSpinner, "Mumbai");
        type(ug, R.id.completionYear, "16");
        // "Choose" is the category list's placeholder, so leaving it picked gives the select-all
        // toast.
        choose(ug, R.id.categorySpinner, "Choose");
        click(ug.findViewById(R.id.button_continue));
        assertEquals("Please select all field", ShadowToast.getTextOfLatestToast());

        choose(ug, R.id.categorySpinner, "Diploma");
        choose(ug, R.id.categoryAboveSpinner, "No Specialisation");
        click(ug.findViewById(R.id.button_continue));
        // A two-digit year passes the screen's own checks, but the server refuses it, and its
        // message is shown in a dialog.
        assertEquals("Please enter the year as four digits", dialogMessage("the server's answer"));
        // Because of that refusal nothing is added to under_grad.
        assertEquals(0, profile().getAsJsonArray("under_grad").size());
    }

    @Test
    public void postGraduateFromSignUpIsSavedAndMovesOnToTheCurrentSalary() throws Exception {
        threeSteps(1);
        UserProfilePGActivity pg = Robolectric.buildActivity(UserProfilePGActivity.class).setup().get();
        choose(pg, R.id.categorySpinner, "MBA");
        choose(pg, R.id.categoryAboveSpinner, "Finance");
        type(pg, R.id.univClgSpinner, "IIM");
        type(pg, R.id.clgLoc, "Ahmedabad");
        type(pg, R.id.completionYear, "2018");
        // Post-graduate continue leads to UserProfileCSActivity, and the chosen specialisation is
        // what the server saves.
        next(pg, R.id.button_continue, UserProfileCSActivity.class);
        assertEquals("Finance", profile().getAsJsonArray("post_grad").get(0).getAsJsonObject().get("specialisation").getAsString());
    }

    @Test
    public void formsWhoseListsFailedToLoadRefuseToContinue() throws Exception {
        // With replies cut short the lists never load. The forms must still hide their progress
        // view and refuse to continue.
        pointAppAt(cutShortServer());
        Activity[] forms = {Robolectric.buildActivity(UserProfileUGActivity.class).setup().get(),
                Robolectric.buildActivity(UserProfilePGActivity.class).setup().get(),
                Robolectric.buildActivity(UserProfileCurrentEmpActivity.class).setup().get()};
        int[][] fields = {{R.id.clgName, R.id.clgLocSpinner, R.id.completionYear}, {R.id.univClgSpinner, R.id.clgLoc, R.id.completionYear},
                {R.id.componyName, R.id.componyLocation, R.id.from, R.id.to}};
        // The employment form names its first missing list, industry, instead of giving the
        // general message.
        String[] refusals = {"Please select all field", "Please select all field", "please choose industry"};
        for (int i = 0; i < forms.length; i++) {
            Activity form = forms[i];
            // Waits for the failed load to hide progress, so the click below meets a form with
            // empty lists.
            idleUntil("the list's failure", () -> form.findViewById(R.id.progress).getVisibility() == View.GONE);
            // Every text field gets 2016, leaving the unloaded lists as the only thing that can
            // cause the refusal.
            for (int field : fields[i]) type(form, field, "2016");
            click(form.findViewById(R.id.button_continue));
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void industryListLoadsQuietlyAndAnUnpickedFirstIndustryIsRefused() throws Exception {
        threeSteps(1);
        UserProfilePrefIndusActivity industries = Robolectric.buildActivity(UserProfilePrefIndusActivity.class).setup().get();
        choose(industries, R.id.industry2Spinner, "Retail");
        // Loading the industry list and picking a second industry raise no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(industries.findViewById(R.id.button_continue));
        // With no first industry, the refusal comes back from the server and pref_industries stays
        // an empty string.
        assertEquals("Please choose your first industry", dialogMessage("the server's answer"));
        assertEquals("", profile().get("pref_industries").getAsString());
    }

    @Test
    public void salaryLeavesOutOneZeroUnit() throws Exception {
        threeSteps(1);
        // A zero unit is left out except when crore is 0. For example, 3, 0, 40 gives 3 crore 40
        // thousand and 2, 7, 0 gives 2 crore 7 lakh. All zeros drops the crore and keeps 0 lakh 0
        // thousand.
        String[][] picks = {{"3", "0", "40", "3 crore 40 thousand"}, {"2", "7", "0", "2 crore 7 lakh"}, {"0", "0", "0", "0 lakh 0 thousand"}};
        for (String[] amount : picks) {
            UserProfileSalaryPrefActivity salary = Robolectric.buildActivity(UserProfileSalaryPrefActivity.class).setup().get();
            choose(salary, R.id.salaryCroreSpinner, amount[0]);
            choose(salary, R.id.salaryLakhsSpinner, amount[1]);
            choose(salary, R.id.salaryThousandSpinner, amount[2]);
            // Each amount uses a fresh screen, and it must continue to UserProfileUGActivity
            // before the saved wording is read back.
            next(salary, R.id.button_continue, UserProfileUGActivity.class);
            assertEquals(amount[3], profile().getAsJsonObject("pref_salary").get("preferred_salary").getAsString());
        }
    }
}

/*
 * Robolectric tests for the Account tab's edit screens, run against the backend. Each test seeds a
 * user through server calls, calls openAccount, and then uses edit to tap a section's edit control
 * and get back the screen it starts. The test checks that the screen is in save mode and
 * prefilled, changes some values, and calls save, which waits until the matching card shows the
 * expected text. openAccount must run first, because edit, card and save all read the dashboard
 * controller it stores. Further tests cover lifecycle restarts, sections with no saved data, and
 * input the form or server refuses.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.pelrirel.screens.activity.UserPrefLocationActivity;
import com.pelrirel.screens.activity.UserProfileAddress1Activity;
import com.pelrirel.screens.activity.UserProfileBasic1Activity;
import com.pelrirel.screens.activity.UserProfileBasic2Activity;
import com.pelrirel.screens.activity.UserProfileCSActivity;
import com.pelrirel.screens.activity.UserProfilePrefIndusActivity;
import com.pelrirel.screens.activity.UserProfileSalaryPrefActivity;
import com.pelrirel.screens.activity.UserProfileSocialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileEditTest extends ProfileTest {

    @Test
    public void personalSectionsOpenPrefilledInSaveModeAndSaveToTheirCards() throws Exception {
        openAccount(fullUser());
        UserProfileBasic1Activity name = edit(R.id.basicInfoEdit, UserProfileBasic1Activity.class);
        assertSaveMode(name);
        // fullUser never puts a basic1 update, so the title, name and email here come from
        // onboardedUser.
        assertEquals("Ms. asha Rao asha@example.com", selected(name, R.id.nameTitleSpinner) + " " + field(name, R.id.firstName)
                + " " + field(name, R.id.lastName) + " " + field(name, R.id.email));
        type(name, R.id.lastName, "Iyer");
        // The name card joins title, first and last name, so changing only the last name turns
        // "Ms. asha Rao" into "Ms. asha Iyer".
        save(name, R.id.basicName, "Ms. asha Iyer");

        UserProfileBasic2Activity personal = edit(R.id.personalInfoEdit, UserProfileBasic2Activity.class);
        assertSaveMode(personal);
        // The dob string fullUser stored ("03/05/01") comes back into the field unchanged.
        assertEquals("9876543210 Female 03/05/01", field(personal, R.id.mobileNo) + " " + selected(personal, R.id.genderSpinner) + " " + field(personal, R.id.dob));
        click(personal.findViewById(R.id.dob));
        DatePickerDialog picker = (DatePickerDialog) latestDialog("the date picker");
        // DatePickerDialog months are zero-based, so 11 is December; the card then reads
        // "12/31/99", month/day/two-digit year.
        picker.updateDate(1999, 11, 31);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        save(personal, R.id.personalDob, "12/31/99");

        UserProfileAddress1Activity address = edit(R.id.addressEdit, UserProfileAddress1Activity.class);
        assertSaveMode(address);
        assertEquals("12 MG Road Pune Maharashtra India 411001", field(address, R.id.presentAddress) + " " + field(address, R.id.city)
                + " " + field(address, R.id.state) + " " + field(address, R.id.country) + " " + field(address, R.id.pinCode));
        type(address, R.id.presentAddress, "7 Park Street");
        type(address, R.id.city, "Kolkata");
        type(address, R.id.state, "West Bengal");
        // The card's order differs from the form's: address, state, city, country, with no pin
        // code.
        save(address, R.id.addressCurrent, "7 Park Street West Bengal Kolkata India");
        // fullUser saved the address with isPerm true, yet the permanent card keeps the old
        // address after the current one is edited.
        assertEquals("12 MG Road Maharashtra Pune India", card(R.id.addressPermanent));

        UserProfileSocialActivity social = edit(R.id.contactEdit, UserProfileSocialActivity.class);
        assertSaveMode(social);
        assertEquals("asha.rao @asharao", field(social, R.id.skypeId) + " " + field(social, R.id.twitterNo));
        type(social, R.id.twitterNo, "@asha_r");
        save(social, R.id.twitter, "@asha_r");
    }

    @Test
    public void preferenceSectionsOpenPrefilledInSaveModeAndSaveToTheirCards() throws Exception {
        openAccount(fullUser());
        UserPrefLocationActivity cities = edit(R.id.prefLocEdit, UserPrefLocationActivity.class);
        assertSaveMode(cities);
        assertEquals("Pune Mumbai Delhi", field(cities, R.id.city1) + " " + field(cities, R.id.city2) + " " + field(cities, R.id.city3));
        type(cities, R.id.city3, "Chennai");
        // The location card lists the three cities one per line, in field order.
        save(cities, R.id.locationList, "Pune\nMumbai\nChennai");

        UserProfilePrefIndusActivity industries = edit(R.id.prefAddEdit, UserProfilePrefIndusActivity.class);
        assertSaveMode(industries);
        // The test waits until the second spinner shows the saved "Finance" before reading the
        // others, so that it does not read spinners that are not yet set.
        idleUntil("the saved industries", () -> selected(industries, R.id.industry2Spinner).equals("Finance"));
        assertEquals("Retail Information Technology Public Sector", selected(industries, R.id.industry1Spinner) + " "
                + selected(industries, R.id.industry3Spinner) + " " + selected(industries, R.id.govDivSpinner));
        choose(industries, R.id.industry3Spinner, "Retail");
        choose(industries, R.id.govDivSpinner, "State Government");
        // The card lists industries 1 to 3 and then the government division, one per line;
        // choosing Retail for both slots 1 and 3 is saved as is.
        save(industries, R.id.industryList, "Retail\nFinance\nRetail\nState Government");

        UserProfileSalaryPrefActivity salary = edit(R.id.prefSalaryEdit, UserProfileSalaryPrefActivity.class);
        assertSaveMode(salary);
        // The stored "5 lakh 20 thousand" has no crore part, so the crore spinner shows 0.
        assertEquals("0 5 20", selected(salary, R.id.salaryCroreSpinner) + " " + selected(salary, R.id.salaryLakhsSpinner)
                + " " + selected(salary, R.id.salaryThousandSpinner));
        choose(salary, R.id.salaryCroreSpinner, "1");
        choose(salary, R.id.salaryLakhsSpinner, "2");
        choose(salary, R.id.salaryThousandSpinner, "30");
        // With every unit non-zero the card names all three: 1, 2, 30 gives "1 crore 2 lakh 30
        // thousand".
        save(salary, R.id.salary, "1 crore 2 lakh 30 thousand");

        UserProfileCSActivity current = edit(R.id.csEdit, UserProfileCSActivity.class);
        assertSaveMode(current);
        assertEquals("0 3 0", selected(current, R.id.salaryCroreSpinner) + " " + selected(current, R.id.salaryLakhsSpinner)
                + " " + selected(current, R.id.salaryThousandSpinner));
        choose(current, R.id.salaryLakhsSpinner, "8");
        // Crore is 0 here and is left out of the card, while the zero thousand is kept: "8 lakh 0
        // thousand".
        save(current, R.id.currentSalary, "8 lakh 0 thousand");
    }

    @Test
    public void editsSurviveLeavingTheScreenAndComingBack() throws Exception {
        openAccount(fullUser());
        click(clickable(account(), R.id.basicInfoEdit));
        // The screen is built from the started intent rather than through edit so the test holds
        // its ActivityController and can drive the lifecycle.
        ActivityController<UserProfileBasic1Activity> name = Robolectric.buildActivity(UserProfileBasic1Activity.class,
                nextStarted("the name screen", dashboard.get())).setup();
        type(name.get(), R.id.lastName, "Iyer");
        // The screen goes through the calls made when it is left and reopened; the typed text must
        // still be in the field afterwards.
        name.pause().stop().restart().resume();
        assertEquals("Iyer", field(name.get(), R.id.lastName));

        click(clickable(account(), R.id.contactEdit));
        ActivityController<UserProfileSocialActivity> social = Robolectric.buildActivity(UserProfileSocialActivity.class,
                nextStarted("the social screen", dashboard.get())).setup();
        type(social.get(), R.id.twitterNo, "@asha_r");
        social.pause().stop().restart().resume();
        assertEquals("@asha_r", field(social.get(), R.id.twitterNo));
    }

    @Test
    public void sectionsNeverSavedOpenEmptyInSaveMode() throws Exception {
        // No fullUser puts, so every section except the onboarding data starts unsaved.
        openAccount(onboardedUser(newPhone(), SKILLS, 3));
        UserProfileCSActivity current = edit(R.id.csEdit, UserProfileCSActivity.class);
        assertSaveMode(current);
        choose(current, R.id.salaryCroreSpinner, "2");
        // A zero lakh part is dropped as well: crore 2, lakh 0, thousand 0 gives "2 crore 0
        // thousand".
        save(current, R.id.currentSalary, "2 crore 0 thousand");

        UserPrefLocationActivity cities = edit(R.id.prefLocEdit, UserPrefLocationActivity.class);
        assertSaveMode(cities);
        // The fields are joined without separators, so the result is "" only when all three are
        // empty.
        assertEquals("", field(cities, R.id.city1) + field(cities, R.id.city2) + field(cities, R.id.city3));
    }

    @Test
    public void formChecksAndServerRefusalsKeepTheScreenOpen() throws Exception {
        // The token is kept for the server read at the end of the test.
        String token = fullUser();
        openAccount(token);
        UserProfileBasic1Activity name = edit(R.id.basicInfoEdit, UserProfileBasic1Activity.class);
        type(name, R.id.email, "asha@");
        click(name.findViewById(R.id.button_continue));
        // The bad email is caught on the form: the error sits on the field and the screen stays
        // open.
        assertEquals("Please enter a valid email", ((EditText) name.findViewById(R.id.email)).getError().toString());
        assertFalse(name.isFinishing());

        UserProfileAddress1Activity address = edit(R.id.addressEdit, UserProfileAddress1Activity.class);
        type(address, R.id.pinCode, "");
        click(address.findViewById(R.id.button_continue));
        assertEquals("This field is required", ((EditText) address.findViewById(R.id.pinCode)).getError().toString());

        UserProfilePrefIndusActivity industries = edit(R.id.prefAddEdit, UserProfilePrefIndusActivity.class);
        // Choosing "Choose" as the first industry is refused with a dialog rather than a field
        // error.
        choose(industries, R.id.industry1Spinner, "Choose");
        click(industries.findViewById(R.id.button_continue));
        assertEquals("Please choose your first industry", dialogMessage("the refusal"));
        assertFalse(industries.isFinishing());
        // The server profile still holds the seeded email, pin and first industry, so none of the
        // three refused forms were saved; the reply names them communication_email, zipcode and
        // preferred_industry_1.
        JsonObject profile = call(token, "GET", "user-all", null);
        assertEquals("asha@example.com 411001 Retail", profile.getAsJsonObject("user").get("communication_email").getAsString() + " "
                + profile.getAsJsonObject("address").get("zipcode").getAsString() + " "
                + profile.getAsJsonObject("pref_industries").get("preferred_industry_1").getAsString());
    }
}

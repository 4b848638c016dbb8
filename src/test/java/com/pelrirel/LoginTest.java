/*
 * Drives the login screen through Robolectric against the test backend and checks where each kind
 * of sign-in ends up. signIn builds a fresh LoginActivity, types a phone and presses sign-in.
 * enterTextedOtp then fills the OTP dialog that follows with the code the backend last recorded.
 * The tests cover routing by onboarding step, the email path, a server reply cut short, and phones
 * that are unregistered or too short.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.LoginActivity;
import com.pelrirel.screens.activity.ThreeStepsActivity;
import com.pelrirel.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Holds the LoginActivity built most recently, so follow can look for the screen it started.
     */
    private LoginActivity login;

    private void signIn(String phone) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        click(login.findViewById(R.id.button_signin));
    }

    private void enterTextedOtp(String phone) {
        Dialog dialog = latestDialog("the OTP dialog");
        ((EditText) dialog.findViewById(R.id.otp)).setText(backend.lastOtp("+91" + phone));
        click(dialog.findViewById(R.id.text_yes));
    }

    @Test
    public void registeredPhoneLogsInWithTextedOtpAndIsRoutedByStep() throws Exception {
        String phone = newPhone();
        onboardedUser(phone, StartRoutingTest.JAVA_SKILLS, 3);
        signIn(phone);
        enterTextedOtp(phone);
        // A user at step 3 lands on the dashboard, and the logged-in user is readable from
        // Constants.
        follow("the dashboard", login, DashboardActivity.class);
        assertEquals("asha", com.pelrirel.constants.Constants.getLoggedUserAll().getFirst_name());

        String early = newPhone();
        onboardedUser(early, StartRoutingTest.JAVA_SKILLS, 1);
        signIn(early);
        enterTextedOtp(early);
        // A user at step 1 goes to ThreeStepsActivity instead, with the step passed as the "steps"
        // int extra (default -1 if missing).
        ThreeStepsActivity steps = follow("the three steps screen", login, ThreeStepsActivity.class);
        assertEquals(1, steps.getIntent().getIntExtra("steps", -1));
        // A non-empty token in shared preferences shows the login stored the session even when it
        // routes to the steps screen.
        assertEquals(false, SharedPrefUtils.getInstance(login).getString("SHARED_PREF_USER_TOKEN", "").isEmpty());
    }

    @Test
    public void emailChoiceChecksTheEmailAndSignsInThroughTheSignInService() throws Exception {
        onboardedUser(newPhone(), StartRoutingTest.JAVA_SKILLS, 3);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.radio_email));
        ((EditText) login.findViewById(R.id.email)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret123");
        click(login.findViewById(R.id.button_signin));
        // a registered email goes on to the sign-in service, whose stand-in refuses every sign-in
        idleUntil("the sign-in service's refusal", () -> "Email and Password do not match. Please verify".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog that follows the toast carries the sign-in service's own error text.
        assertEquals("Firebase sign-in is not available in this build", dialogMessage("the refusal's dialog"));
    }

    @Test
    public void aReplyCutShortEndsAsTheCallsFailure() throws Exception {
        pointAppAt(cutShortServer());
        signIn(newPhone());
        idleUntil("the failure's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // Any toast at all counts as the failure, and no dialog may be left showing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unregisteredPhoneGetsItsDialogAndShortNumberAToast() {
        signIn(newPhone());
        assertEquals("Phone number not registered. Please Register to continue", dialogMessage("the not-registered dialog"));

        // Clearing the not-registered dialog first makes the later null check prove that the short
        // number raised none.
        ShadowDialog.reset();
        // Eight digits fail the length check, giving only the "valid number" toast.
        signIn("98765432");
        assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

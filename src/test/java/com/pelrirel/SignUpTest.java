/*
 * Tests the sign-up screen's code check against the backend. askForOtp builds SignUpActivity,
 * types a fresh number and taps sign up, and returns the code dialog; enterOtp types a code and
 * confirms it. The backend keys the codes it sends by the number with "+91" in front.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.pelrirel.screens.activity.SignUpActivity;
import com.pelrirel.screens.activity.ThreeStepsActivity;
import com.pelrirel.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SignUpTest extends AppTest {

    private SignUpActivity signUp;
    private String phone;

    private Dialog askForOtp() {
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        phone = newPhone();
        ((EditText) signUp.findViewById(R.id.phone)).setText(phone);
        click(signUp.findViewById(R.id.button_sign_up));
        return latestDialog("the OTP dialog");
    }

    private void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.otp)).setText(otp);
        click(dialog.findViewById(R.id.text_yes));
    }

    @Test
    public void signUpWithTheTextedCodeStoresTokenAndOpensThreeSteps() throws Exception {
        Dialog otpDialog = askForOtp();
        String code = backend.lastOtp("+91" + phone);
        assertNotNull("the stand-in texted no code", code);
        enterOtp(otpDialog, code);

        assertEquals(ThreeStepsActivity.class.getName(), nextStarted("the three steps screen", signUp).getComponent().getClassName());
        String token = SharedPrefUtils.getInstance(signUp).getString("SHARED_PREF_USER_TOKEN", "");
        assertFalse(token.isEmpty());
        // No log line may contain the token.
        assertTrue("the token was logged", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        // A new account starts at step "0".
        assertEquals("0", call(token, "GET", "step", null).get("step").getAsString());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        Dialog otpDialog = askForOtp();
        // Picks a code certain to be wrong: 111111 if the real code is 000000, otherwise 000000.
        enterOtp(otpDialog, backend.lastOtp("+91" + phone).equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP", dialogMessage("the error dialog"));
        // A refused code stores no token.
        assertEquals("", SharedPrefUtils.getInstance(signUp).getString("SHARED_PREF_USER_TOKEN", ""));
    }

    @Test
    public void registeredOrMalformedNumberIsRefusedWithItsMessage() throws Exception {
        String registered = newPhone();
        register(registered);
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.phone)).setText(registered);
        click(signUp.findViewById(R.id.button_sign_up));
        assertEquals("Phone number already registered. Please Login to continue", dialogMessage("the registered dialog"));

        ((EditText) signUp.findViewById(R.id.phone)).setText("98765-4321");
        click(signUp.findViewById(R.id.button_sign_up));
        // The malformed number's dialog may not be showing at once, so this waits for its message.
        idleUntil("the server's message", () -> "Please enter a valid phone number".equals(dialogMessage("a dialog")));
    }
}

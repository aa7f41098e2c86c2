package com.elvadex.app.iac;

import static com.elvadex.app.iac.AppTestSupport.click;
import static com.elvadex.app.iac.AppTestSupport.context;
import static com.elvadex.app.iac.AppTestSupport.disconnect;
import static com.elvadex.app.iac.AppTestSupport.installPlayServices;
import static com.elvadex.app.iac.AppTestSupport.launch;
import static com.elvadex.app.iac.AppTestSupport.mailedCode;
import static com.elvadex.app.iac.AppTestSupport.next;
import static com.elvadex.app.iac.AppTestSupport.prefs;
import static com.elvadex.app.iac.AppTestSupport.start;
import static com.elvadex.app.iac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationAndVerifyTest {

    @Test
    public void iacStudentRegistersWithTheMailedCodeAndStaysLoggedIn() throws Exception {
        installPlayServices();
        Activity select = IntroAndProfileTest.profileSelection();
        select.findViewById(R.id.iac).performClick();
        click(select, "Next");
        Activity registration = next(select);
        type(registration, R.id.stdId, "iac-101");
        type(registration, R.id.stdEmail, "asha@student.example");
        click(registration, "Register");

        Activity verify = next(registration);
        assertTrue(verify instanceof VerifyActivity);
        type(verify, R.id.verifyCode, mailedCode("asha@student.example"));
        click(verify, "Activate");
        assertTrue(next(verify) instanceof DashboardActivity);
        assertEquals("iac", prefs().getString("user", ""));
        assertEquals("IAC-101", prefs().getString("std_id", "").toUpperCase());
        assertEquals("asha@student.example", prefs().getString("stdEmail", ""));
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        assertEquals("Asha Rao", prefs().getString("name", ""));

        assertTrue(next(next(launch())) instanceof DashboardActivity);
    }

    @Test
    public void otherUserRegistersOnceAndIsSentANewCodeWhenRegisteringAgain() throws Exception {
        String email = "reader" + System.nanoTime() + "@mail.example";
        Activity verify = registerOther(email);
        assertEquals("You are successfully Registered", ShadowToast.getTextOfLatestToast());
        String firstCode = mailedCode(email);

        verify = registerOther(email);
        assertEquals("You are already registered We just sent you new verification code", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.verifyCode, firstCode);
        click(verify, "Activate");
        waitFor("the answer", () -> "Wrong code entered.".equals(ShadowToast.getTextOfLatestToast()));

        type(verify, R.id.verifyCode, mailedCode(email));
        click(verify, "Activate");
        assertTrue(next(verify) instanceof DashboardActivity);
        assertEquals("other", prefs().getString("user", ""));
        assertEquals("no", prefs().getString("firstTime", ""));
    }

    @Test
    public void registrationRefusesEmptyFieldsAWrongPairAndNoConnection() {
        Activity registration = registration("IAC");
        click(registration, "Register");
        assertEquals("We don't like empty fields :)", error(registration, R.id.text_input_layout_id));

        type(registration, R.id.stdId, "IAC-101");
        click(registration, "Register");
        assertNull(error(registration, R.id.text_input_layout_id));
        assertEquals("We don't like empty fields :)", error(registration, R.id.text_input_layout_email));

        type(registration, R.id.stdEmail, "ben@student.example");
        click(registration, "Register");
        waitFor("the answer", () -> "Wrong email or id".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(registration).getNextStartedActivity());

        disconnect();
        type(registration, R.id.stdEmail, "asha@student.example");
        click(registration, "Register");
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(registration).getNextStartedActivity());

        Activity other = registration("Other");
        click(other, "Register");
        assertEquals("We don't like empty fields :)", ((EditText) other.findViewById(R.id.stdEmail)).getError().toString());
    }

    @Test
    public void verificationRefusesAnEmptyCodeAndResendMailsANewOne() throws Exception {
        String email = "resend" + System.nanoTime() + "@mail.example";
        Activity verify = registerOther(email);
        String firstCode = mailedCode(email);
        click(verify, "Activate");
        assertEquals("We don't like empty fields :)", error(verify, R.id.text_input_layout_verify));

        click(verify, "Resend code");
        waitFor("the resend", () -> "We just resend your verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(firstCode, mailedCode(email));

        disconnect();
        type(verify, R.id.verifyCode, mailedCode(email));
        click(verify, "Activate");
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    private static Activity registration(String user) {
        return start(new Intent(context(), RegistrationActivity.class).putExtra("user", user));
    }

    private static Activity registerOther(String email) {
        Activity registration = registration("Other");
        type(registration, R.id.stdEmail, email);
        click(registration, "Register");
        Activity verify = next(registration);
        assertTrue(verify instanceof VerifyActivity);
        return verify;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}

package com.elvadex.app.iac;

import static com.elvadex.app.iac.AppTestSupport.click;
import static com.elvadex.app.iac.AppTestSupport.installPlayServices;
import static com.elvadex.app.iac.AppTestSupport.launch;
import static com.elvadex.app.iac.AppTestSupport.next;
import static com.elvadex.app.iac.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.github.paolorotolo.appintro.AppIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroAndProfileTest {

    @Test
    public void introShowsFiveSlidesAndSkipOpensProfileSelection() {
        Activity intro = launch();
        assertTrue(intro instanceof MyIntro);
        assertEquals(5, ((AppIntro) intro).getSlides().size());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(next(intro) instanceof SelectProfileActivity);
    }

    @Test
    public void doneOnTheLastSlideOpensProfileSelection() {
        AppIntro intro = (AppIntro) launch();
        intro.getPager().setCurrentItem(4);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(next(intro) instanceof SelectProfileActivity);
    }

    @Test
    public void choosingAProfileOpensItsRegistration() {
        installPlayServices();
        Activity select = profileSelection();
        select.findViewById(R.id.other).performClick();
        select.findViewById(R.id.iac).performClick();
        click(select, "Next");
        Intent registration = shadowOf(select).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("IAC", registration.getStringExtra("user"));
    }

    @Test
    public void noChoiceIsRefusedAndMissingPlayServicesShowsItsDialog() {
        Activity select = profileSelection();
        click(select, "Next");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(select).getNextStartedActivity());

        installPlayServices();
        click(select, "Next");
        assertEquals("Please Select Your Profile First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aLoggedInUserPassesStraightToTheDashboard() {
        prefs().edit().putString("firstTime", "no").putString("stdEmail", "o@x.example").putString("vCode", "1").commit();
        Activity select = next(launch());
        assertTrue(select instanceof SelectProfileActivity);
        assertTrue(next(select) instanceof DashboardActivity);
    }

    static Activity profileSelection() {
        Activity intro = launch();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        return next(intro);
    }
}

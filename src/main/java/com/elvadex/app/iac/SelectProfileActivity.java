package com.elvadex.app.iac;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

/**
 * Entry screen. It goes straight to the dashboard when any login data is stored.
 */
public class SelectProfileActivity extends AppCompatActivity {

    /*
    * This is the class for selecting the profile (IAC or OTHER)*/

    private Typeface lobster;
    MaterialRadioButton userIac, userOther;
    private static final int ACTION_PLAY_SERVICES_DIALOG = 100; // for checking if the play services is avialable.
    String storedEmail = "", storedCode = "";

    /**
     * Returns true only when Play services are available. A recoverable error shows a dialog that
     * cannot be dismissed and returns false; any other error closes this screen.
     */
    private boolean isGooglePlayInstalled() {
        boolean isInstalled = false;
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this); // this code intends to check for the availabily of google play services
        if (code != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
                Dialog playDialog = GooglePlayServicesUtil.getErrorDialog(
                        code, this, ACTION_PLAY_SERVICES_DIALOG // if the google play services are not available within the user
                );
                playDialog.setCancelable(false);
                playDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "Google Play Service is not installed",
                        Toast.LENGTH_SHORT).show(); // No play services toast
                finish();
            }
        } else {
            isInstalled = true; // set to true if the play services are available
        }
        return isInstalled;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_profile);
        SharedPreferences prefs = SelectProfileActivity.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);// initailly shared preferences

        lobster = Typeface.createFromAsset(getAssets(),"fonts/LobsterRegular.ttf");

        storedEmail = prefs.getString("stdEmail","");
        storedCode = prefs.getString("vCode","");

        // Either stored value being non-empty counts as logged in.
        if(!storedEmail.equals("") || !storedCode.equals("")){
            Intent openMainActivity= new Intent(this,DashboardActivity.class); // this is for the checking if the user is already loggedIn.
            startActivity(openMainActivity);
            // finish() does not end onCreate, so the code below still runs.
            finish();
        }

        /**
        * these codes are used to select the profile (IAC or OTHER)
        * */

        userIac = (MaterialRadioButton) findViewById(R.id.iac);
        userOther = (MaterialRadioButton) findViewById(R.id.other);
        TextView textView2 = (TextView) findViewById(R.id.textView2); // changing to the lobster.ttf
        textView2.setTypeface(lobster);
    }

    /**
    * This method is to check which profile has been selected*/

    public void check(View v) {

        // If the check fails nothing else happens; the user has to tap again after resolving it.
        if (isGooglePlayInstalled()) { // checking if googleplay is installed.
            if (userIac.isChecked()) { // if the user has checked the IAC student thing
                Intent in = new Intent(this, RegistrationActivity.class);
                // These extras must match RegistrationActivity, which tests for exactly "Other"
                // and treats anything else as IAC.
                in.putExtra("user", "IAC");
                startActivity(in);// starting the new intent.
                finish();
            } else if (userOther.isChecked()) {
                Intent in = new Intent(this, RegistrationActivity.class);
                in.putExtra("user", "Other");
                startActivity(in);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please Select Your Profile First", Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Registers a user either as a student, with an id and an email, or as "other", with only an
 * email. When a stored email or code is found, it skips straight to the dashboard. onCreate picks
 * the mode from the "user" extra and prepares the form; insert validates the fields, checks
 * connectivity and calls one of two insertToDatabase overloads. Each overload runs a background
 * task that posts the form and the device's Android ID to the server and reads the reply as plain
 * text. A reply matching a known success message opens VerifyActivity with the email, plus the id
 * for students, and closes this screen.
 */
package com.elvadex.app.iac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationActivity extends ActionBarActivity {

    /**
     * Holds the intent built in onPostExecute when moving on to verification.
     */
    Intent i;
    private EditText editTextEmail;
    private EditText editTextId;
    private ProgressBar spinner;
    TextInputLayout txtInpLayId, txtInpLayEmail;
    InternetConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set in onCreate to "other" or "IAC", and insert uses it to choose the validation and the
     * request. It stays null when onCreate forwards to the dashboard.
     */
    String user;
    /**
     * Read once in onCreate and sent with both kinds of registration request.
     */
    private String android_id;

    /*
    * This is the registration screen for the app.
    * In this screen either a user can have him (herself) registered as a Iac Student (a user must
    * fill the correct id and email combination)or as Others (no id, just email )
    *
    * @tags, sign up, register*/


    String storedEmail = "", storedCode = ""; // these are for the checking if the user is already loggedIn.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        SharedPreferences prefs = RegistrationActivity.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); // initializing the sharedPreferences.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        /**
         * This code is used to give the font to the text*/

        Typeface lobster = Typeface.createFromAsset(getAssets(),"fonts/LobsterRegular.ttf");
        TextView textView = (TextView) findViewById(R.id.textView3);
        textView.setTypeface(lobster);

        /**
         * This code is to check if the user is already logged in (then simply take to dashboard
         * activity*/

        txtInpLayId = (TextInputLayout) findViewById(R.id.text_input_layout_id); // the textinputlayout id
        txtInpLayEmail = (TextInputLayout) findViewById(R.id.text_input_layout_email); // text inputlayout email

        storedEmail = prefs.getString("stdEmail", ""); // getting the values
        storedCode = prefs.getString("vCode", "");

        // The form is shown only when both stored values are empty. A non-empty value in either
        // key opens the dashboard and finishes this activity.
        if (storedEmail.equals("") && storedCode.equals("")) {
            // Only the exact extra "Other" selects the email-only form; any other value sets up
            // the student form. editTextId is assigned only in the student branch, which the
            // student request path relies on.
            if (getIntent().getExtras().getString("user").equals("Other")) {
                user = "other";
                EditText t = (EditText) findViewById(R.id.stdId);
                t.setVisibility(View.GONE);
                spinner = (ProgressBar) findViewById(R.id.progressBar);
                spinner.setVisibility(View.GONE);
                editTextEmail = (EditText) findViewById(R.id.stdEmail);
            } else {
                user = "IAC";
                spinner = (ProgressBar) findViewById(R.id.progressBar);
                spinner.setVisibility(View.GONE);
                editTextId = (EditText) findViewById(R.id.stdId);
                editTextEmail = (EditText) findViewById(R.id.stdEmail);

            }
        } else {
            // Passes "ParseReceiver" with the value "start" along for the dashboard to read.
            Intent openMainActivity = new Intent(RegistrationActivity.this, DashboardActivity.class);
            openMainActivity.putExtra("ParseReceiver", "start");
            startActivity(openMainActivity);
            finish();
        }
    }

    /**
     * Submit handler. Which branch runs depends on user having been set by onCreate.
     */
    public void insert(View arg0) {

        if (user.equals("IAC")) {

            /**
             *
             * This is for the validity for the IAC STudent registration*/

            String id = editTextId.getText().toString().trim().toUpperCase(); // ToUpperCase because ID is always uppercase.
            String email = editTextEmail.getText().toString().trim();
            // matches("") is true only for an empty string; because of the trim, a field of only
            // spaces also counts as empty.
            if (id.matches("")) {
                txtInpLayId.setError("We don't like empty fields :)");
            } else if (email.matches("")) {
                // Clears any earlier id error so only the email field shows an error.
                txtInpLayId.setError(null);
                txtInpLayEmail.setError("We don't like empty fields :)");
            } else {
                cd = new InternetConnectionDetector(RegistrationActivity.this);
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Both errors are cleared once the fields pass and the device is online, just
                    // before the request starts.
                    txtInpLayId.setError(null);
                    txtInpLayEmail.setError(null);
                    insertToDatabase(id, email, android_id);
                } else {
                    Toast.makeText(this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        } else {

            /**
             *
             * For the OTHER for the registration
             * This is for the validity for the OTHER STudent registration*/

            String email = editTextEmail.getText().toString().trim();
            if (email.matches("")) {
                // The email-only form puts the error on the EditText itself rather than on its
                // TextInputLayout.
                editTextEmail.setError("We don't like empty fields :)");
            } else {
                cd = new InternetConnectionDetector(RegistrationActivity.this);
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Calls the two-argument overload, which posts to a different endpoint and
                    // accepts a second success reply.
                    insertToDatabase(email, android_id);
                } else {
                    Toast.makeText(this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     *
     * This is for the id and email registration
     * @tags doInBackground*/

    protected void insertToDatabase(String id, String email, String android_id) {

        // Declared inside the method, so each call gets a new task instance; an AsyncTask instance
        // can be executed only once.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            StringBuilder builder = null;

            @Override
            protected String doInBackground(String... params) { // in this method we send post request to the server url and check for the existence of the student.

                String paramId = params[0];
                String paramEmail = params[1];
                String paramAndroidId = params[2];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", paramId)); // mention the arguments that you wantto send..
                nameValuePairs.add(new BasicNameValuePair("email", paramEmail));
                nameValuePairs.add(new BasicNameValuePair("android_id", paramAndroidId));

                HttpClient httpObj = new DefaultHttpClient();
                // Every caught exception, including a NullPointerException from a missing entity,
                // becomes "no data", so onPostExecute gets a string to compare.
                try {
                    HttpPost httpPost = new HttpPost("https://app-server.example/api/registration.php"); // response message is on this url...
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); // what we pass to the url....
                    HttpResponse response = httpObj.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String valFromServer;
                    builder = new StringBuilder("");
                    while ((valFromServer = buffer.readLine()) != null) {
                        // Lines are joined without separators, so a reply split over two lines is
                        // compared as one run-together string.
                        builder.append(valFromServer);
                    }
                    in.close();
                } catch (ClientProtocolException e) {
                    Log.e("Reg Activity CPE", e.toString());
                    return "no data";
                } catch (HttpHostConnectException e) {
                    Log.e("Http Host Conn", e.toString());
                    return "no data";
                } catch (IOException e) {
                    Log.e("Reg Activity IOE", e.toString());
                    return "no data";
                } catch (NullPointerException e) {
                    Log.e("Reg Activity NPE", e.toString());
                    return "no data";
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                    return "no data";
                } finally {
                    // Runs on the early returns from the catches as well, so the connection is
                    // released on every path.
                    httpObj.getConnectionManager().shutdown();
                }
                // builder is non-null here because this line is reached only when the try block
                // completed.
                return builder.toString();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // spinner was found and hidden in onCreate; the task shows it for the length of
                // the request.
                spinner.setVisibility(View.VISIBLE); // set the ProgressBar to visible.
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                spinner.setVisibility(View.GONE);
                String chk = "You are successfully Registered";
                String chk2 = "ID or Email doesnot exist";
                // matches() treats chk as a regular expression over the whole reply. chk has no
                // special characters, so this acts as an exact comparison, and the reply is not
                // trimmed, so surrounding whitespace makes it fail.
                if (result.matches(chk)) {
                    String email = editTextEmail.getText().toString().trim();
                    // Re-reads the fields for the next screen. This id is trimmed but not
                    // upper-cased, unlike the value that was sent.
                    String id = editTextId.getText().toString().trim();
                    i = new Intent(RegistrationActivity.this, VerifyActivity.class);
                    i.putExtra("email", email);
                    i.putExtra("id", id);
                    i.putExtra("user", "iac");
                    startActivity(i);
                    finish();
                } else if (result.equals(chk2)) {
                    Toast.makeText(getApplicationContext(), "Wrong email or id", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please make sure you have an active internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(id, email, android_id);
    }

    /**
     * Email-only registration for users who chose "other". The request carries the email and
     * Android ID, with no id field.
     */
    protected void insertToDatabase(String email, String android_id) {

        class SendPostReqAsyncTask1 extends AsyncTask<String, Void, String> {
            StringBuilder builder;

            @Override
            protected String doInBackground(String... params) {
                String paramEmail = params[0];
                String paramAndroidId = params[1];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("email", paramEmail));
                nameValuePairs.add(new BasicNameValuePair("android_id", paramAndroidId));

                HttpClient httpObj = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost("https://app-server.example/api/otherRegistration.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpObj.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    String valFromServer;
                    // The builder is created only once the response stream is open, so it stays
                    // null if the request fails before that; every such failure returns early from
                    // a catch.
                    builder = new StringBuilder();
                    while ((valFromServer = buffer.readLine()) != null) {
                        builder.append(valFromServer);
                    }
                    in.close();
                } catch (ClientProtocolException e) {
                    Log.e("Reg Activity CPE", e.toString());
                    return "no data";
                } catch (HttpHostConnectException e) {
                    Log.e("Http Host Conn", e.toString());
                    return "no data";
                } catch (IOException e) {
                    Log.e("Reg Activity IOE", e.toString());
                    return "no data";
                } catch (NullPointerException e) {
                    Log.e("Reg Activity NPE", e.toString());
                    return "no data";
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                    return "no data";
                } finally {
                    httpObj.getConnectionManager().shutdown();
                }
                // Reached only after the try block completed, so builder holds the reply joined
                // without line breaks.
                return builder.toString();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shares the spinner with the student task; it is hidden again in onPostExecute.
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                spinner.setVisibility(View.GONE);
                // Both comparisons below use the trimmed reply, so whitespace around the server's
                // text does not matter here.
                String trimmedResult = result.trim();
                String chk1 = "You are successfully Registered";
                String chk2 = "You are already registered We just sent you new verification code";
                // The raw reply is shown on every result, before the checks, so failures show "no
                // data" followed by the connection message.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                if (trimmedResult.equals(chk1)) {
                    String email = editTextEmail.getText().toString().trim();
                    i = new Intent(RegistrationActivity.this.getApplicationContext(), VerifyActivity.class);
                    i.putExtra("email", email);
                    i.putExtra("user", "other");
                    startActivity(i);
                    finish();
                } else if (trimmedResult.equals(chk2)) {
                    String email = editTextEmail.getText().toString().trim();
                    i = new Intent(RegistrationActivity.this.getApplicationContext(), VerifyActivity.class);
                    i.putExtra("email", email);
                    i.putExtra("user", "other");
                    startActivity(i);
                    finish();
                } else {
                    // Any other reply, including "no data", is reported as a connection problem
                    // and the user stays on the form.
                    Toast.makeText(getApplicationContext(), "Please check if you have an active internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
        SendPostReqAsyncTask1 sendPostReqAsyncTask1 = new SendPostReqAsyncTask1();
        // Arguments go in the order doInBackground reads them: params[0] is the email and
        // params[1] the Android ID.
        sendPostReqAsyncTask1.execute(email, android_id);
    }
}

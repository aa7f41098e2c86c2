/*
 * Lets a user confirm an account with a verification code sent by email, or ask for the code to be
 * sent again. The launching intent supplies email and user, plus id when user is iac. activate
 * reads these into fields, checks that the typed code is not empty and that the device is online,
 * and then calls checkFromDatabase. checkFromDatabase posts the code and email on a background
 * thread to one of two server scripts, chosen by user. An exact success reply saves the account
 * details to shared preferences and moves on to DashboardActivity; every network failure comes
 * back as the sentinel "no data".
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

public class VerifyActivity extends ActionBarActivity {
    /**
     * Name of the private preferences file. Email and Vcode hold the same keys that the success
     * path writes as literals.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Email = "stdEmail";
    public static final String Vcode = "vCode";
    SharedPreferences sharedpreferences;
    TextInputLayout txtVerify;
    /**
     * Both onCreate and activate reassign this from the launching intent.
     */
    Bundle extras;
    private String userEmail;
    /**
     * userEmail, userId and user are filled only by activate, so checkFromDatabase, which reads
     * user, must not run before activate.
     */
    private String userId;
    private String user;
    private EditText verifyCode;
    InternetConnectionDetector cd;
    Boolean isInternetPresent = false;
    private ProgressBar spinner;
    /**
     * Read once in onCreate from Settings.Secure and saved to preferences after a successful
     * verification.
     */
    private String android_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with at least email and user set.
        extras = getIntent().getExtras();
        final String email = extras.getString("email");
        // This local user shadows the field of the same name, which stays null until activate
        // runs; only the resend listener uses this copy.
        final String user = extras.getString("user");
        spinner = (ProgressBar) findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        txtVerify = (TextInputLayout) findViewById(R.id.text_input_layout_verify);
        verifyCode = (EditText) findViewById(R.id.verifyCode);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Typeface lobster = Typeface.createFromAsset(getAssets(), "fonts/LobsterRegular.ttf");
        TextView textView4 = (TextView) findViewById(R.id.textView4);
        textView4.setTypeface(lobster);

        TextView buttonCode = (TextView) findViewById(R.id.resendCode);
        // resend uses the email and user captured here, not the fields that activate sets.
        buttonCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend(email, user);
            }
        });
    }

    /**
     * Posts email and user as form fields to the resend script on an AsyncTask. The values go
     * through execute in that order and are read back by index.
     */
    private void resend(final String email, final String user) {


            class SendPostReqAsyncTask1 extends AsyncTask<String, Void, String> {
                StringBuilder builder;

                @Override
                protected String doInBackground(String... params) {

                    String paramEmail = params[0];
                    String paramUser = params[1];
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("email", paramEmail));
                    nameValuePairs.add(new BasicNameValuePair("user", paramUser));

                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost httpPost = new HttpPost("https://app-server.example/IACAPP/resendCode.php");
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        InputStream in = entity.getContent();
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                        builder = new StringBuilder();
                        String valFromServer;
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string with nothing between the lines.
                        while ((valFromServer = buffer.readLine()) != null) {
                            builder.append(valFromServer);
                        }
                        in.close();
                    } catch (ClientProtocolException e) {
                        // Both failures return the "no data" sentinel. The finally block still
                        // shuts down the connection manager before that value is returned.
                        return "no data";
                    } catch (IOException e) {
                        return "no data";
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }

                    return builder.toString();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Any reply other than the sentinel, even an empty one, is shown as a
                    // successful resend; the body itself is not checked.
                    if (result.equals("no data")) {
                        Toast.makeText(getApplicationContext(), "Please make sure you have an active internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "We just resend your verification code", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            SendPostReqAsyncTask1 sendPostReqAsyncTask1 = new SendPostReqAsyncTask1();
            // An AsyncTask instance runs only once, so each tap on resend builds a fresh task.
            sendPostReqAsyncTask1.execute(email,user);

    }




        /**
         * Fills userEmail and user from the intent on every call, and userId only when user equals
         * iac; for other users userId stays null.
         */
        public void activate(View view) {
            if (getIntent().getExtras().getString("user").equals("iac")){
                extras = getIntent().getExtras();
                userEmail = extras.getString("email");
                userId = extras.getString("id");
                user = extras.getString("user");
            }else
            {
                extras = getIntent().getExtras();
                userEmail = extras.getString("email");
                user = extras.getString("user");
            }
            final String code = verifyCode.getText().toString().trim();

            // matches("") is true only for the empty string, and the text was trimmed first, so
            // input of only spaces, such as "   ", also gets the error.
            if (code.matches("")) {
                txtVerify.setError("We don't like empty fields :)");

            } else {
                cd = new InternetConnectionDetector(VerifyActivity.this);
                // The request is sent only when InternetConnectionDetector reports a connection;
                // otherwise a toast is shown and nothing is posted.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // Clearing the error first removes a message left over from an earlier empty
                    // submit.
                    txtVerify.setError(null);
                    checkFromDatabase(code, userEmail);
                } else {
                    Toast.makeText(VerifyActivity.this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                }
            }
    }

    /**
     * Sends code and email in that order, which doInBackground reads as params[0] and params[1].
     * The endpoint depends on the user field set by activate.
     */
    protected void checkFromDatabase (String code, String email){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            StringBuilder builder;

            @Override
            protected String doInBackground(String... params) {

                String vcode = params[0];
                String email = params[1];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("vcode", vcode));
                nameValuePairs.add(new BasicNameValuePair("email", email));

                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost;

                    if (user.equals("iac")) {
                        // IAC students are verified by one endpoint
                        httpPost = new HttpPost("https://app-server.example/IACAPP/verify.php");
                    } else {
                        // all other users are verified by another
                        httpPost = new HttpPost("https://app-server.example/IACAPP/verifyOther.php");
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                    builder = new StringBuilder();
                    String valFromServer;
                    while ((valFromServer = buffer.readLine()) != null) {
                        builder.append(valFromServer);
                    }
                    in.close();

                }
                catch (ClientProtocolException e) {
                    // Each failure, including a null entity or stream, is logged under its own tag
                    // and mapped to the "no data" sentinel, so a failed request never reaches
                    // onPostExecute as an exception.
                    Log.e("Reg Activity CPE", e.toString());
                    return "no data";

                } catch(HttpHostConnectException e) {
                    Log.e("Http Host Conn", e.toString());
                    return "no data";

                }catch (IOException e) {
                    Log.e("Reg Activity IOE", e.toString());
                    return "no data";

                } catch (NullPointerException e) {
                    Log.e("Reg Activity NPE", e.toString());
                    return "no data";

                } catch  (Exception e) {
                    Log.e("Exception", e.toString());
                    return "no data";

                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return builder.toString();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the request. The spinner is hidden again in
                // onPostExecute whatever the result.
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                spinner.setVisibility(View.GONE);
                String chk = "Account Successfully Verified";
                // Only the success check uses the trimmed reply. The sentinel check compares the
                // raw string, which doInBackground returns exactly on failure.
                String trimmedResult = result.trim();
    if (result.equals("no data")) {
        Toast.makeText(VerifyActivity.this,"Please make sure you have an active internet connection",Toast.LENGTH_SHORT).show();

    }

            else if (trimmedResult.equals(chk)) {
                // The code is read again here without trim, so the stored vCode is the raw text
                // while the sent code was trimmed: typing " 1234 " sends 1234 but stores " 1234 ".
                final String code = verifyCode.getText().toString();

                // For iac users the saved set adds std_id and zeroes count_tags, count_batchmates,
                // class_count and User_Profile_Count, which the other branch does not touch. Both
                // branches set firstTime to no.
                if (user.equals("iac")) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("stdEmail", userEmail);
                    editor.putString("vCode", code);
                    editor.putString("std_id", userId);
                    editor.putString("user", user);
                    editor.putInt("gcm_count",0);
                    editor.putInt("count", 0);
                    editor.putInt("dashboard_thoughts", 0);
                    editor.putString("android_id", android_id);
                    editor.putString("firstTime","no");
                    editor.putInt("count_tags",0);
                    editor.putInt("count_batchmates",0);
                    editor.putInt("class_count",0);
                    editor.putInt("User_Profile_Count", 0);
                    // commit writes synchronously, so the values are saved before the next
                    // activity is started.
                    editor.commit();
                }
                else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("stdEmail", userEmail);
                    editor.putString("vCode", code);
                    editor.putInt("gcm_count",0);
                    editor.putString("android_id", android_id);
                    editor.putString("user", user);
                    editor.putString("firstTime", "no");
                    editor.putInt("count", 0);
                    editor.putInt("dashboard_thoughts", 0);
                    editor.commit();

                }

                Intent i = new Intent(VerifyActivity.this, DashboardActivity.class);
                startActivity(i);
                // finish removes this screen, so Back from the dashboard does not return to
                // verification.
                finish();

            } else {
                // Any reply that is neither the sentinel nor the exact success text, including a
                // server error page, counts as a wrong code.
                Toast.makeText(getApplicationContext(), "Wrong code entered.", Toast.LENGTH_SHORT).show();
            }

            }
        }
            SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
            sendPostReqAsyncTask.execute(code, email);

    }

}

/*
 * Shows a contact form that posts the signed-in student's id, a subject and a message to a remote
 * PHP endpoint. onCreateView reads the stored student id from the MyPrefs preferences, attaches a
 * live character counter to the message box and routes the send button through onClick to send.
 * send checks the message and the connection before sendMessage starts a background task. The task
 * posts the form and returns either the response body or the sentinel string no data.
 * onPostExecute turns that into a failure toast, or into a thank-you toast that also clears both
 * fields.
 */
package com.elvadex.app.iac;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    /**
     * Student id and name are read from preferences in onCreateView and default to an empty string
     * when absent; only id is sent.
     */
    String id,name;
    EditText editSubject,editMessage;
    private TextView msg_count;
    SharedPreferences prefs;

    /**
     * Wraps the message field; send shows validation errors on it and clears them with null once a
     * send actually starts.
     */
    TextInputLayout txtInpLay;
    /**
     * Set by send from a fresh connection check before each attempt, so it holds only the latest
     * result.
     */
    Boolean isInternetPresent = false;
    InternetConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_contact,container,false);
        Typeface lobster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LobsterRegular.ttf");

        TextView textView = (TextView)  rootView.findViewById(R.id.txtLabelContact);
        textView.setTypeface(lobster);

        txtInpLay =(TextInputLayout) rootView.findViewById(R.id.text_input_layout_message);
        editSubject = (EditText) rootView.findViewById(R.id.editSubject);
        editMessage = (EditText) rootView.findViewById(R.id.editMessage);

        // Values are read once per view creation, so a stored id that changes later is only picked
        // up when the view is rebuilt.
        prefs = getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        id = prefs.getString("std_id","");
        name = prefs.getString("name","");


        // event handler for message character counter
        msg_count = (TextView) rootView.findViewById(R.id.count);
        TextWatcher txwatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 500, so 42 characters gives 42/500; this
                // listener only displays the count and does not limit input.
                msg_count.setText(String.valueOf(s.length()) + "/500");
            }
            public void afterTextChanged(Editable s) {
            }
        };
        editMessage.addTextChangedListener(txwatcher);

        //handling the send button click

        Button b = (Button) rootView.findViewById(R.id.sendBtn);
        // The fragment itself is the listener, so onClick forwards each tap to send.
        b.setOnClickListener(this);
        return rootView;
    }

    //when send button clicked
    public void send(View arg){
        // Both values are trimmed, so a message of only spaces counts as empty; the subject is
        // never checked and may be empty.
        String subject = editSubject.getText().toString().trim();
        String message = editMessage.getText().toString().trim();
        if(message.equals("")) {
            txtInpLay.setError("We don't like empty messages :)");
        }
        else if(Pattern.matches("[0-9]+", message)){
            txtInpLay.setError("You are a naughty little fellow :) ");
        }
        else {
            // Connectivity is checked again on every tap rather than once when the view is built.
            cd = new InternetConnectionDetector(getActivity());
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                // The error is cleared only when a send starts, so a previous error stays visible
                // if the device is offline.
                txtInpLay.setError(null);
                sendMessage(id,subject,message);

            }else {
                Toast.makeText(getActivity(),"You are not connected to Internet.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a background POST; the values are passed again through execute and read back by
     * position in doInBackground, so the order id, subject, message must match there.
     */
    protected void sendMessage(final String id,final String subject,final String message) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            StringBuilder builder;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String id = params[0];
                String subject = params[1];
                String message = params[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id",id));
                nameValuePairs.add(new BasicNameValuePair("subject",subject));
                nameValuePairs.add(new BasicNameValuePair("message",message));
                String valFromServer;

                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Form fields are URL-encoded as UTF-8 so that non-ASCII subjects and messages
                    // keep their characters.
                    HttpPost httpPost = new HttpPost("https://www.school-app.example/api/contact.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    // Any status other than 200 is reported the same way as a network failure, and
                    // the body is not read.
                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return "no data";
                    }
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream in = httpEntity.getContent();
                    BufferedReader buffer = new BufferedReader(
                            new InputStreamReader(in));
                    builder = new StringBuilder();
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    while ((valFromServer = buffer.readLine()) != null) {
                        builder.append(valFromServer);
                    }
                    in.close();
                } catch (ClientProtocolException cpe) {
                    Log.e("Reg Activity CPE", cpe.toString());
                    return "no data";
                } catch (HttpHostConnectException connectException) {
                    Log.e("Http Host Conn", connectException.toString());
                    return "no data";
                } catch (IOException ioe) {
                    Log.e("Reg Activity IOE", ioe.toString());
                    return "no data";
                } catch (NullPointerException npe) {
                    Log.e("Reg Activity NPE", npe.toString());
                    return "no data";
                } catch (Exception ex) {
                    Log.e("Exception", ex.toString());
                    return "no data";
                } finally {
                    // Runs on every exit path, including each early return, so the client's
                    // connections are released whether or not the post succeeded.
                    httpClient.getConnectionManager().shutdown();
                }
                // Reached only after the body was read, so builder has been assigned by this
                // point.
                return builder.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, possibly after the fragment was detached;
                // with no activity there is nothing to toast or clear.
                if (getActivity() == null) {
                    return; // the user left Contact Us while the message was sent
                }

                // Any reply other than the exact sentinel counts as success; the content of the
                // body is not inspected.
                if (s.equals("no data")) {
                    Toast.makeText(getActivity(),
                            "Please make sure you have an active internet connection",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),
                            "Thank you for contacting us, We will get back to you shortly",
                            Toast.LENGTH_LONG).show();
                    // The fields are looked up through the activity instead of the stored
                    // references, so clearing depends on the contact layout still being in the
                    // activity's view tree.
                    EditText et = (EditText) getActivity().findViewById(R.id.editSubject);
                    EditText et1 = (EditText) getActivity().findViewById(R.id.editMessage);
                    et.setText("");
                    et1.setText("");
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(id,subject,message);
    }

    @Override
    public void onClick(View view) {
        // Only the send button is given this listener, so every click that arrives here is a send.
        send(view);
    }
}

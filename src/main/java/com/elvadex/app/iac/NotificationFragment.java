/*
 * Shows the notifications for the stored student id and batch, or a fixed message for users saved
 * as "other". onCreateView reads the stored profile, sets up pull-to-refresh and starts a first
 * fetch. fetchNotifications posts the id and batch on a background task, parses a JSON array into
 * three parallel lists and, back on the main thread, hands them to NotificationAdapter. The first
 * load and each refresh share this path, and every fetch replaces the list's adapter. The
 * connection detector field is created inside fetchNotifications, so the refresh listener relies
 * on a fetch having run first.
 */
package com.elvadex.app.iac;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    ListView list;
    NotificationAdapter adapter;
    Typeface lobster;
    SharedPreferences prefs;
    InternetConnectionDetector cd;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    /**
     * Captured when a fetch starts and read by the background task, so a connection lost after
     * that moment shows up as a failed request rather than as the offline message.
     */
    Boolean isInternetPresent = false;
    /**
     * Copies of the stored id and batch, kept for the refresh listener, which runs after
     * onCreateView has returned.
     */
    String batchSwipe,idSwipe;
    String user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        // The background task writes to these preferences too, so prefs must be set before any
        // fetch starts.
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        list = (ListView) rootView.findViewById(R.id.notificationListView);
        lobster = Typeface.createFromAsset(getActivity().getAssets(),"fonts/LobsterRegular.ttf");
        user = prefs.getString("user","");
        // Users stored as "other" get a separate layout that holds only a message, so no swipe
        // layout, listener or fetch is set up for them.
        if(user.equals("other")){
            rootView = inflater.inflate(R.layout.fragment_notification_others, container, false);
            TextView sorryNotOther = (TextView) rootView.findViewById(R.id.sorryNotOther);
            sorryNotOther.setTypeface(lobster);
        }else {
            String gcmType = null;
            final String batch = prefs.getString("batch", "");
            batchSwipe = prefs.getString("batch","");
            final String id = prefs.getString("std_id", "");
            idSwipe = prefs.getString("std_id","");
            // getArguments() returns null when the fragment was created without a bundle; the
            // NullPointerException is caught so gcmType stays null.
            try {
                gcmType = getArguments().getString("type");
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
            mWaveSwipeRefreshLayout.setWaveColor(0xFFFF4D4D);
            mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // cd is assigned in fetchNotifications, which this branch of onCreateView
                    // calls before returning, so it is set by the time a swipe can happen.
                    if(cd.isConnectingToInternet()){
                        fetchNotifications(idSwipe,batchSwipe);
                    }else {
                        // Stops the wave animation here, since no task will run to stop it in
                        // onPostExecute.
                        mWaveSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "You are not connected to internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Both branches read the same stored keys, so the first load sends the same id and
            // batch either way.
            if (gcmType != null) {
                fetchNotifications(id, batch);
            } else { 
                fetchNotifications(idSwipe, batchSwipe);
            }
        }
        return rootView;
    }

    protected void fetchNotifications(String id, String batch) {

        // A new detector is made on each fetch and kept in cd for the refresh listener.
        cd = new InternetConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        // Declared locally, so each fetch gets fresh, empty lists and results never pile up across
        // refreshes.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            ArrayList<String> title = new ArrayList<String>();
            ArrayList<String> description = new ArrayList<String>();
            ArrayList<String> date = new ArrayList<String>();
            JSONObject json_data;
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog can't be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Getting the latest notifications");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String paramId = params[0];
                String paramBatch = params[1];
                // Hyphens are stripped from both values before sending, so an id such as "AB-12"
                // goes out as "AB12".
                paramId = paramId.replace("-","");
                paramBatch = paramBatch.replace("-","");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", paramId));
                nameValuePairs.add(new BasicNameValuePair("batch", paramBatch));
                InputStream is = null;
                String result = null;
                // Uses the connectivity state recorded when the fetch started; no new check is
                // made here.
                if (isInternetPresent) {
                    HttpClient httpObj = new DefaultHttpClient();
                    try {
                        HttpPost httpPost = new HttpPost("http://app-server.example/api/getnotifications.php");
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpObj.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // A newline is kept after each line so the whole body is parsed as one
                            // JSON text.
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                        // The body must be a JSON array. Anything else throws JSONException, and
                        // the result becomes "no data fetched".
                        JSONArray jArray = new JSONArray(result);
                        int a = jArray.length();
                        // Stores the entry count as a string, so an array of 3 notifications saves
                        // "3". commit() writes synchronously on this background thread.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Count_Notifications", "" + a);
                        editor.commit();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each object needs Title, Alert and Time. A missing key throws
                            // JSONException and keeps the entries added before it, and
                            // onPostExecute then appends the placeholder after them.
                            json_data = jArray.getJSONObject(i);
                            title.add(json_data.getString("Title"));
                            description.add(json_data.getString("Alert"));
                            date.add(json_data.getString("Time"));
                        }
                    } catch (
                            ClientProtocolException e
                            )

                    {
                        Log.e("Reg Activity CPE", e.toString());
                        result = "no data";
                    }

                    catch (
                            HttpHostConnectException e
                            )

                    {
                        Log.e("Http Host Conn", e.toString());
                        result = "no data";
                    }

                    catch (
                            IOException e
                            )

                    {
                        // This clause must come after the two catches above: both exception types
                        // are IOException subclasses, and Java requires the more specific ones
                        // first for them to be reachable.
                        Log.e("IO Exception", "IO Exception" + e.getMessage());
                        result = "no data";
                    }

                    catch (
                            JSONException e
                            )

                    {
                        Log.e("JSON Exception", "Error parsing data " + e.getMessage());
                        // This is the only path that yields "no data fetched", which onPostExecute
                        // turns into the placeholder row without a toast.
                        result = "no data fetched";
                    }

                    catch (
                            Exception e
                            )

                    {
                        Log.e("Exception", "Error converting result " + e.getMessage());
                        result = "no data";
                    }

                    finally {
                        // Shutting down the connection manager in finally releases the connection
                        // on success and on every caught failure.
                        httpObj.getConnectionManager().shutdown();
                    }
                }
                 else {
                    // No request is made at all when the device was offline at the start of the
                    // fetch.
                    result = "Internet Not Connected";
                }
                // On success this is the raw JSON text. It matches none of the marker strings
                // checked below, so onPostExecute goes straight to building the adapter.
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog and the refresh animation are stopped before the activity check, so
                // they end even after the screen has been left.
                progressDialog.dismiss();
                mWaveSwipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) {
                    return; // the screen was left while the notifications were fetched
                }
                // For example, a malformed reply gives "no data fetched", and the adapter gets one
                // row with an empty title and the "No notifications" description, shown as the
                // centred message.
                if (s.trim().equals("no data fetched")) {
                    title.add("");
                    description.add("No notifications");
                    date.add("");
                } else if (s.trim().equals("Internet Not Connected")) {
                    Toast.makeText(getActivity(), "You are not connected to Internet.", Toast.LENGTH_LONG).show();
                    return;
                } else if(s.trim().equals("no data")) {
                    // A network or other failure shows a toast and still falls through to show the
                    // placeholder row.
                    Toast.makeText(getActivity(), "Please make sure you have active internet connection", Toast.LENGTH_SHORT).show();
                    Log.e("no notifications", "hello");
                    title.add("");
                    description.add("No notifications");
                    date.add("");
                }

                // An empty JSON array arrives here with empty lists, so the list shows no rows and
                // no placeholder.
                adapter = new NotificationAdapter(getActivity(), title, description, date);
                list.setAdapter(adapter);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // Arguments go in the order doInBackground reads them: id first, then batch.
        sendPostReqAsyncTask.execute(id, batch);
    }

}

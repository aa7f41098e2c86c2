package com.elvadex.app.iac;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WhatsHotFragment extends Fragment {

    /*
    * The latest news from IAC, each row with its image, a link to explore and a share action.*/

    ListView list;
    WhatsHotAdapter adapter;
    InternetConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_whats_hot, container, false);
        list = (ListView) rootView.findViewById(R.id.whatsHotList);
        cd = new InternetConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            fetchWhatsHot();
        } else {
            Toast.makeText(getActivity(), "You are not connected to Internet", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    protected void fetchWhatsHot() {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            ArrayList<String> title = new ArrayList<String>();
            ArrayList<String> description = new ArrayList<String>();
            ArrayList<String> date = new ArrayList<String>();
            ArrayList<String> url = new ArrayList<String>();
            ArrayList<String> image = new ArrayList<String>();
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Getting the latest from IAC");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://app-server.example/api/getWhatsHot.php");
                    InputStream is = httpClient.execute(httpPost).getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    JSONArray jArray = new JSONArray(sb.toString());
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        title.add(json_data.getString("Title"));
                        description.add(json_data.getString("Description"));
                        date.add(json_data.getString("Date"));
                        url.add(json_data.getString("Url"));
                        image.add("http://www.school-app.example/api/" + json_data.getString("Image_Path"));
                    }
                } catch (Exception e) {
                    Log.e("WhatsHot Exception", e.toString());
                    return "no data";
                }
                return "success";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return; // the screen was left while the news were fetched
                }
                if (s.equals("no data")) {
                    Toast.makeText(getActivity(), "Please make sure you have an active internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    adapter = new WhatsHotAdapter(getActivity(), title, description, date, url, image.toArray(new String[0]));
                    list.setAdapter(adapter);
                }
            }
        }
        new SendPostReqAsyncTask().execute();
    }
}

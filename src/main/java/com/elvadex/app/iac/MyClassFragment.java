/*
 * Shows the signed-in student's batch details and a list of batch mates, or a fallback page for
 * users stored as other. Profile fields come from the MyPrefs preferences, and the photo comes
 * from a profile.jpg file under a stored directory. Batch mates are cached in the SQLite table
 * myclass_table. The first opening downloads them through fetchMyClass when online, later openings
 * read the table directly, and the refresh menu item downloads them again. The download task posts
 * id and batch, replaces the table's rows with the parsed JSON and then rebuilds the list adapter
 * from the table.
 */
package com.elvadex.app.iac;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

public class MyClassFragment extends Fragment {
    /**
     * Profile values are copied from preferences in onCreateView; the download task also reads
     * name to leave the user out of the list.
     */
    String name, guide, course, timing, imagePath, id, batch,user;
    Bitmap image;
    /**
     * Set only for users who are not other, so the list, the options menu and the download code
     * all depend on that branch having run.
     */
    View rootView;
    SharedPreferences prefs;
    /**
     * Created in onCreateView and reused by the refresh handler, which can only run after that
     * assignment.
     */
    InternetConnectionDetector cd;
    Boolean isInternetPresent = false;
    ListView list;
    MyClassListAdapter adapter;
    /**
     * Saved in onCreateOptionsMenu so the refresh handler can reach the refresh item.
     */
    Menu optionsMenu;
    MenuInflater menuInflater;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        user=prefs.getString("user","");
        Typeface lobster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LobsterRegular.ttf");

        // Users stored as other get a layout with only a message; no list, menu or download is set
        // up for them, and that view is returned at the end.
        if(user.equals("other")){
            view = inflater.inflate(R.layout.fragment_myclass_others, container, false);
            TextView sorryClassOther = (TextView) view.findViewById(R.id.sorryClassOther);
            sorryClassOther.setTypeface(lobster);

        }else{
            rootView = inflater.inflate(R.layout.fragment_my_class, container, false);

            list = (ListView) rootView.findViewById(R.id.batchMatesList);

            // The refresh menu is registered only for the class layout, so onOptionsItemSelected
            // never runs for other users.
            setHasOptionsMenu(true);

            id = prefs.getString("std_id", "");
            name = prefs.getString("name", "");
            guide = prefs.getString("guide", "");
            course = prefs.getString("course", "");
            timing = prefs.getString("timing", "");
            batch = prefs.getString("batch", "");
            imagePath = prefs.getString("localImagePath", "");

            /**************Setting user values on the page***********************/
            TextView batchName;
            batchName = (TextView) rootView.findViewById(R.id.batchName);
            TextView batchId;
            batchId = (TextView) rootView.findViewById(R.id.batchId);
            TextView batchTiming;
            batchTiming = (TextView) rootView.findViewById(R.id.batchTiming);
            TextView batchGuide;
            batchGuide = (TextView) rootView.findViewById(R.id.batchGuide);

            TextView batchMatesTitle = (TextView) rootView.findViewById(R.id.batchMatesTitle);
            batchMatesTitle.setTypeface(lobster);

            //Setting values on the page
            batchName.setText(course);
            batchId.setText(batch);
            batchGuide.setText(guide);
            batchTiming.setText(timing);


            //Displaying profile image
            Bitmap b;
            try {
               // imagePath names a directory that should hold profile.jpg; a missing file throws
               // FileNotFoundException, which is an IOException, and the page then shows without a
               // photo.
               File f = new File(imagePath, "profile.jpg");
                FileInputStream in = new FileInputStream(f);
                 b = BitmapFactory.decodeStream(in);
                in.close();
                CircularImageView circularImageView = (CircularImageView) rootView.findViewById(R.id.imgClass);
                circularImageView.setImageBitmap(b);

            } catch (IOException e) {
                e.printStackTrace();
            }

            /****************************************************************/
            //Fetching class mates details from database and displaying on the list
            cd = new InternetConnectionDetector(getActivity());
            isInternetPresent = cd.isConnectingToInternet();
            // class_count acts as a cache flag: 0, the default, means no download has started yet,
            // and 1 means one has been started before.
            int check = prefs.getInt("class_count",0);
            if(check == 0){
                if(isInternetPresent){
                    // The download runs asynchronously, so the code below reads the table before
                    // it finishes; the task's onPostExecute then rebuilds the adapter from the new
                    // rows.
                    fetchMyClass(id, batch);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The flag is set when the download starts, not when it succeeds, so later
                    // openings read the table whatever the outcome; commit writes synchronously,
                    // so the re-read just below already sees 1.
                    editor.putInt("class_count", 1);
                    editor.commit();
                }else{
                    Toast.makeText(getActivity(), "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                    // Returning here leaves the list without an adapter, and the flag stays 0 so
                    // the next opening tries the download again.
                    return rootView;
                }

            }
            // Read again so that, right after the branch above stores 1, the same call goes on to
            // load the table.
            check = prefs.getInt("class_count",0);
            if(check == 1){
                // Five parallel lists are filled row by row, so index i in each one describes the
                // same batch mate.
                ArrayList<String> name = new ArrayList<String>();
                ArrayList<String> tagline = new ArrayList<String>();
                ArrayList<String> image = new ArrayList<String>();
                ArrayList<String> repo = new ArrayList<String>();
                ArrayList<String> dev = new ArrayList<String>();
                String tableName = "myclass_table";
                ThoughtDatabaseHelper mHelper = new ThoughtDatabaseHelper(getActivity());
                SQLiteDatabase db = mHelper.getReadableDatabase();
                String[] projection = {
                        "name",
                        "taglines",
                        "image",
                        "repo_badge",
                        "dev_badge",
                };

                Cursor c = null;
                try{
                    // With no selection or ordering, the query reads every row in the order the
                    // database returns them.
                    c = db.query(tableName,projection,null,null,null,null,null);
                    if(c != null){
                        // On an empty table moveToFirst fails and the first getString throws; the
                        // catch logs it and the lists stay empty, so the list view shows no rows.
                        c.moveToFirst();
                        do{
                            name.add(c.getString(c.getColumnIndex("name")));
                            tagline.add(c.getString(c.getColumnIndex("taglines")));
                            image.add(c.getString(c.getColumnIndex("image")));
                            repo.add(c.getString(c.getColumnIndex("repo_badge")));
                            dev.add(c.getString(c.getColumnIndex("dev_badge")));
                        }while (c.moveToNext());
                    }
                }catch (Exception e){
                    Log.e("EXP in MyClass DB", e.getMessage());
                }finally {
                    if(c != null) c.close();
                    // Closed in finally so the database is released even when reading a row
                    // throws.
                    db.close();
                }

                adapter = new MyClassListAdapter(getActivity(), name, tagline, image, repo, dev);
                list.setAdapter(adapter);
            }
            view = rootView;
        }
            // For other users view holds the fallback layout; for everyone else it is rootView.
            return view;
    }


    /**
     * Downloads the batch mates for id and batch and stores them in myclass_table; the task
     * ignores the arguments of execute and reads the captured id and batch instead.
     */
    protected void fetchMyClass(final String id,final String batch) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            JSONObject json_data;
            /**
             * Holds the raw response; doInBackground returns it on success and the sentinel no
             * data on any failure.
             */
            String result = "";
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Showing progress loader
                progressDialog = new ProgressDialog(getActivity());
                // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
                // it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait, we are getting your class details !");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id",id));
                nameValuePairs.add(new BasicNameValuePair("batch",batch));

                HttpClient httpClient = new DefaultHttpClient();
                SQLiteDatabase db = null;
                try{
                    // Posts the form without an explicit charset, then reads the whole body,
                    // keeping line breaks, before parsing it as one JSON array.
                    HttpPost httpPost = new HttpPost("http://www.school-app.example/api/getBatchMates.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    InputStream is = httpClient.execute(httpPost).getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();

                    // The response is parsed before the table is touched, so a reply that is not a
                    // JSON array throws here and the cached rows stay as they were.
                    JSONArray jArray = new JSONArray(result);

                    //accessing json class mates details
                    String tableName = "myclass_table";
                    int inserted =0;
                    ThoughtDatabaseHelper mHelper = new ThoughtDatabaseHelper(getActivity());
                    db = mHelper.getWritableDatabase();
                    // Every existing row is removed, so afterwards the table holds only batch
                    // mates from this response.
                    db.delete(tableName,null,null);

                    for(int i=0; i<jArray.length(); i++){
                        json_data = jArray.getJSONObject(i);

                        // the logged-in user is not listed among the batch mates
                        if(name.equals(json_data.getString("Name"))){
                            continue;
                        }

                        ContentValues value = new ContentValues();
                        value.put("name", json_data.getString("Name"));
                        value.put("taglines", json_data.getString("Tagline"));
                        // The server's Image_Path is prefixed with the API base, so the stored
                        // value is a full URL ready for the network image view.
                        value.put("image", "http://www.school-app.example/api/" + json_data.getString("Image_Path"));
                        value.put("repo_badge", json_data.getString("Repo_Badge"));
                        value.put("dev_badge", json_data.getString("Developer_Badge"));

                        // The count includes every row passed to insert, whatever insert returns,
                        // and it is stored under count_batchmates; for example, a 30-entry array
                        // that includes the user gives 29.
                        db.insert(tableName, null, value);
                        inserted++;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("count_batchmates",inserted);
                    editor.commit();
                }catch (ClientProtocolException cpe) {
                    Log.e("Reg Activity CPE", cpe.toString());
                    return "no data";
                } catch (HttpHostConnectException connectException) {
                    Log.e("Http Host Conn", connectException.toString());
                    return "no data";
                } catch (IOException e) {
                    Log.e("IO Exception", "IO Exception" + e.getMessage());
                    return "no data";
                } catch (JSONException e) {
                    Log.e("JSON Exception", "Error parsing data " + e.getMessage());
                    return "no data";
                } catch (Exception e) {
                    Log.e("Exception", "Error converting result " + e.getMessage());
                    return "no data";
                } finally {
                    // Runs on every exit path, including each early return, and releases the
                    // client and the writable database if it was opened.
                    httpClient.getConnectionManager().shutdown();
                    if(db != null) db.close();
                }
                return result;
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                //Dismiss progress loader
                progressDialog.dismiss();
                // Once the fragment is detached there is no activity to show a toast or build an
                // adapter, so the rest is skipped.
                if (getActivity() == null) {
                    return; // My Class was left while the batch mates were fetched
                }

                // A failed download leaves the previous table contents and the list as they were.
                if (s.equals("no data")) {
                    Toast.makeText(getActivity(),
                            "Please make sure that you have active internet " +
                                    "connection",
                            Toast.LENGTH_SHORT).show();
                }else {

                    // Rebuilds the list from the table just written, using the same read as
                    // onCreateView.
                    ArrayList<String> name = new ArrayList<String>();
                    ArrayList<String> tagline = new ArrayList<String>();
                    ArrayList<String> image = new ArrayList<String>();
                    ArrayList<String> repo = new ArrayList<String>();
                    ArrayList<String> dev = new ArrayList<String>();
                    String tableName = "myclass_table";
                    ThoughtDatabaseHelper mHelper = new ThoughtDatabaseHelper(getActivity());
                    SQLiteDatabase db = mHelper.getReadableDatabase();
                    String[] projection = {
                            "name",
                            "taglines",
                            "image",
                            "repo_badge",
                            "dev_badge",
                    };

                    Cursor c = null;
                    try{
                       c = db.query(tableName,projection,null,null,null,null,null);
                        if(c != null){
                            c.moveToFirst();
                            do{
                                name.add(c.getString(c.getColumnIndex("name")));
                                tagline.add(c.getString(c.getColumnIndex("taglines")));
                                image.add(c.getString(c.getColumnIndex("image")));
                                repo.add(c.getString(c.getColumnIndex("repo_badge")));
                                dev.add(c.getString(c.getColumnIndex("dev_badge")));
                            }while (c.moveToNext());
                        }
                    }catch (Exception e){
                        Log.e("EXP in MyClass DB", e.getMessage());
                    }finally {
                        if(c != null) c.close();
                        db.close();
                    }

                    adapter = new MyClassListAdapter(getActivity(), name, tagline, image, repo, dev);
                    // Setting a new adapter redraws the list with the fresh rows, including after
                    // a refresh.
                    list.setAdapter(adapter);
                    }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }
///////////////////////////// Code for refresh button/////////////////////////////////////////////////////////

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        menuInflater = inflater;
        // Adds the refresh item to the options menu after the superclass has handled it.
        inflater.inflate(R.menu.menu_refresh,menu);
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Connectivity is checked again on each tap, reusing the detector created in
                // onCreateView.
                if(cd.isConnectingToInternet()) {
                    optionsMenu.findItem(R.id.action_refresh).setVisible(true);
                    // class_count is left unchanged, since it is already 1 once the first download
                    // has started; the task replaces the table and the list when it finishes.
                    fetchMyClass(id, batch);
                }
                else{
                    Toast.makeText(getActivity(),"You are not connected to internet",Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the refresh item as handled; all other items go to the
                // default handling.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

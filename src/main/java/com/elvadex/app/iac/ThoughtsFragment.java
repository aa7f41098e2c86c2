/*
 * Shows a list of short thoughts, each with an author and a date, from a local SQLite table named
 * "thoughts". A background task fills that table from a remote JSON array, adding only the entries
 * past the count saved in shared preferences. The options menu switches between all thoughts and
 * those marked as favourite. Each load builds a new adapter and a new long-click bottom sheet for
 * sharing, copying, or marking or unmarking a favourite, so the `adapter` field always holds
 * whatever the list currently shows. onCreateView must run first, because it sets up the list,
 * preferences, refresh layout and share callback that every other method uses.
 */
package com.elvadex.app.iac;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Fragment that owns the list, the refresh gesture, the menu and the share dialog, and reloads
 * the list in place each time its data changes.
 */
public class ThoughtsFragment extends Fragment {
        ListView list;
        /**
         * Replaced on every load; the long-click handlers read this field when an item is chosen,
         * so they use the adapter in place at that moment.
         */
        ThoughtsListAdapter adapter;
        /**
         * Holds the int "count" of server entries already stored locally and the "std_id" string
         * written into each inserted row.
         */
        SharedPreferences prefs;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
        InternetConnectionDetector cd;
        /**
         * Set on the UI thread in fetchThoughts before the task starts, and read later by
         * doInBackground.
         */
        Boolean isInternetPresent = false;
        /**
         * Captured in onCreateOptionsMenu so onOptionsItemSelected can show and hide the back and
         * favourite items.
         */
        Menu optionsMenu;
        private Typeface lobster;
        MenuInflater menuInflater;
        /**
         * Created in onCreateView; onActivityResult forwards results to it, so it must exist
         * before any share result arrives.
         */
        CallbackManager callbackManager;
        ShareDialog shareDialog;
        View rootView;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_thoughts, container, false);

            list = (ListView) rootView.findViewById(R.id.thoughtListView);
            // Private preferences file shared with the fetch task, which reads and updates the
            // "count" value.
            prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
            // not be called.
            setHasOptionsMenu(true);

        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setWaveColor(0xFFFF4D4D);
            // A pull gesture starts a network fetch; the task's onPostExecute turns the refresh
            // indicator off again.
            mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh()
                {
                    fetchThoughts();
                }
            });
            String gcmType = null;
            // getArguments() returns null when the fragment was created without arguments, so the
            // catch leaves gcmType null in that case.
            try {
                Bundle bundle = getArguments();
                gcmType = bundle.getString("type");
            }
            catch(NullPointerException n) {
                n.printStackTrace();
            }
            // When a "type" argument is present, a fetch starts at once. It runs asynchronously,
            // so the list setup below still happens first, and the task later replaces the
            // adapter.
            if(gcmType!=null) {
                fetchThoughts();
            }
            // A count of zero or less means nothing has been downloaded yet. A single placeholder
            // row is shown, and the three lists are kept the same length so the adapter gets one
            // entry per row.
            if(prefs.getInt("count",0) <= 0) {
                ArrayList<String> author = new ArrayList<String>();
                ArrayList<String> thought = new ArrayList<String>();
                ArrayList<String> time = new ArrayList<String>();

                author.add("");
                thought.add("No thoughts!");
                time.add("");
                adapter = new ThoughtsListAdapter(getActivity(), thought, author, time);
                list.setAdapter(adapter);
                // The placeholder has no actions: returning false opens no sheet and leaves the
                // long click unconsumed.
                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        return false;
                    }
                });

            }
            else {
                // Some thoughts were stored before, so the list is filled from the local table
                // without touching the network.
                fetchThoughtsFromDb();
            }

            /*************** FACEBOOK SHARING DIALOG *********************/
            // The Facebook share dialog and its callbacks are set up whatever the stored count,
            // since a first pull to refresh can list thoughts to share.
            FacebookSdk.sdkInitialize(getActivity());
            // The manager and dialog are created on each onCreateView; the registered callback
            // shows a toast only on success.
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(getActivity());
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Toast.makeText(getActivity(), "Shared Successfully", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
            list.setClickable(false);
            list.setFocusable(false);
        /**************************************************************/
            return rootView;

        }





        /**
         * Reads every stored thought newest first into three parallel lists and installs a new
         * adapter. It then attaches the long-click sheet with share, WhatsApp, Facebook, copy and
         * favourite actions. It is called from onCreateView when the count is positive, and from
         * the back action in the menu.
         */
        private void fetchThoughtsFromDb(){
            ArrayList<String> author = new ArrayList<String>();
            ArrayList<String> thought = new ArrayList<String>();
            ArrayList<String> time = new ArrayList<String>();

            /********** Fetching Thoughts from local Db ***********/
            ThoughtDatabaseHelper tdr = new ThoughtDatabaseHelper(getActivity());
            // A new helper and connection are opened on each call; the finally block below closes
            // them.
            SQLiteDatabase db = tdr.getReadableDatabase();

            //The array of columns to return
            String[] projection = { "thought", "author", "date"};
            Cursor c = null;

        /* Newest thoughts first */
            String sortOrder = "_id" + " DESC";

            try {
                // No selection, so all rows are returned, ordered by _id descending: ids 1, 2, 3
                // come back as 3, 2, 1.
                c = db.query("thoughts", projection, null, null, null, null, sortOrder);
                if (c != null) {
                    // The do/while reads a row before testing moveToNext. On an empty table that
                    // read throws, and the catch leaves the lists empty, so the adapter gets no
                    // rows.
                    c.moveToFirst();
                    do {
                        thought.add(c.getString(c.getColumnIndex("thought")));
                        author.add(c.getString(c.getColumnIndex("author")));
                        time.add(c.getString(c.getColumnIndex("date")));
                    } while (c.moveToNext());
                }
            }
            catch(Exception e) {
                Log.e("EXP in DB", e.getMessage());
            }
            finally {
                // The cursor and database are closed whether the loop finished or threw.
                if (c != null) c.close();
                db.close();
            }

            // The previous adapter is dropped; positions in the listener below refer to this
            // adapter's rows.
            adapter = new ThoughtsListAdapter(getActivity(), thought, author, time);
            list.setAdapter(adapter);

            /********** bottom sheet popup on long click *******************************************/
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The sheet is inflated from a menu resource, and `which` is the chosen item's
                    // id, so the switch compares it with R.id values.
                    new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title("Choose your action...").sheet(R.menu.menu).listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent shareIntent = null;
                            switch (which) {
                                case R.id.share:
                                    // Every activity that accepts plain-text ACTION_SEND is
                                    // listed, and a targeted intent is built for each package
                                    // except the two skipped below.
                                    List<Intent> targetedShareIntents= new ArrayList<>();
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");

                                    PackageManager pm = getActivity().getPackageManager();
                                    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
                                    for (final ResolveInfo app : activityList) {
                                        // Facebook and WhatsApp have their own entries in the sheet
                                        if ((app.activityInfo.packageName).equals("com.facebook.katana")) {
                                        } else if ((app.activityInfo.packageName).equals("com.whatsapp")) {
                                        } else {
                                            String packageName = app.activityInfo.packageName;
                                            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            targetedShareIntent.setType("text/plain");
                                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                            targetedShareIntent.setPackage(packageName);
                                            targetedShareIntents.add(targetedShareIntent);
                                        }

                                    }
                                    // An empty intent is appended so remove(0) always finds an
                                    // element. The first entry becomes the chooser's base intent
                                    // and the rest go in as initial intents. With apps A and B the
                                    // list is [A, B, empty]: the base is A and the extras are [B,
                                    // empty]. With no apps, the base is the empty intent and the
                                    // extras are empty.
                                    targetedShareIntents.add(new Intent());
                                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                                    startActivity(chooserIntent);
                                    break;

                                // setPackage limits the intent to one app; if that app is absent,
                                // startActivity throws ActivityNotFoundException, which is shown
                                // as a toast.
                                case R.id.whatsapp:
                                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.setPackage("com.whatsapp");
                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                    try {
                                        startActivity(shareIntent);
                                    }
                                    catch (ActivityNotFoundException ex) {
                                        Toast.makeText(getActivity(), "Whatsapp App not installed.", Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                case R.id.facebook:
                                    // The link dialog is shown only when canShow allows link
                                    // content; otherwise this choice does nothing.
                                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                .setContentTitle("Thought of the day")
                                                .setContentDescription("\"" + adapter.getItem(position) + "\"")
                                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.elvadex.app.iac"))
                                                .build();
                                        shareDialog.show(linkContent);
                                    }
                                    break;

                                case R.id.copy:
                                    String copyData = "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\n" + "Download the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac";
                                    // Below Honeycomb only the older text ClipboardManager exists;
                                    // from Honeycomb on, ClipData is placed as the primary clip.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(copyData);
                                        Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_LONG).show();
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("Copied Text", copyData);
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                // Marks the row whose thought text matches the item. The
                                // "favourite" column is set to the string "favourite", and the
                                // text is used as a LIKE pattern.
                                case R.id.favourite:
                                    ThoughtDatabaseHelper tdw = new ThoughtDatabaseHelper(getActivity());
                                    SQLiteDatabase db_fav = tdw.getWritableDatabase();

                                    String my_favourite = "favourite";
                                    String whereClause = "thought" + " LIKE ?";
                                    String[] whereArgs = {adapter.getItem(position)};

                                    ContentValues values = new ContentValues();
                                    values.put("favourite", my_favourite);
                                    //updating row
                                    int a = db_fav.update("thoughts", values, whereClause, whereArgs);
                                    // update returns the number of rows changed, so the toast
                                    // appears only when at least one row matched.
                                    if (a >= 1) {
                                        Toast.makeText(getActivity(), "Added to Favourites ", Toast.LENGTH_LONG).show();
                                    }
                                    break;


                            }
                        }
                    }).build().show();

                    // Returning true consumes the long click once the sheet is shown.
                    return true;
                }
            });
        }









        /**
         * Hides the back item so the menu starts in the all-thoughts state, with only the
         * favourite action visible.
         */
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            optionsMenu = menu;
            menuInflater = inflater;
            inflater.inflate(R.menu.menu_thoughts, menu);
            MenuItem item = menu.findItem(R.id.action_back);
            item.setVisible(false);

        }

        /**
         * The two items switch views. Entering favourites disables pull to refresh and swaps the
         * visible item; back restores both and reloads the full list from the database.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The superclass is called first, and its result is not used; each handled case
            // returns true itself.
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    mWaveSwipeRefreshLayout.setEnabled(false);
                    optionsMenu.findItem(R.id.action_back).setVisible(true);
                    optionsMenu.findItem(R.id.action_favorite).setVisible(false);
                    // The returned status string is not used here.
                    fetchFavourites();
                    return true;
                case R.id.action_back:
                    mWaveSwipeRefreshLayout.setEnabled(true);
                    optionsMenu.findItem(R.id.action_back).setVisible(false);
                    optionsMenu.findItem(R.id.action_favorite).setVisible(true);
                    fetchThoughtsFromDb();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);

            }

        }

        /**
         * Loads the rows matched by the selection below into parallel lists and counts them. It
         * then installs either those rows with a sheet that can remove a favourite, or a single
         * placeholder row. The returned string is always "Success".
         */
        private String fetchFavourites(){
            ArrayList<String> author = new ArrayList<String>();
            ArrayList<String> thought = new ArrayList<String>();
            ArrayList<String> time = new ArrayList<String>();

            /********** Fetching Thoughts from local Db ***********/
            ThoughtDatabaseHelper tdr = new ThoughtDatabaseHelper(getActivity());
            SQLiteDatabase db = tdr.getReadableDatabase();

            //The array of columns to return
            String[] projection = { "thought", "author", "date"};
            Cursor c = null;
            int count_fav_thoughts = 0;

        /* The columns to use in the where clause*/
            String selection = "favourite" + "= favourite";

            try {
                // No sort order is given, so rows come in the order SQLite returns them rather
                // than newest first.
                c = db.query("thoughts", projection, selection, null, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    do {
                        thought.add(c.getString(c.getColumnIndex("thought")));
                        author.add(c.getString(c.getColumnIndex("author")));
                        time.add(c.getString(c.getColumnIndex("date")));
                        // The count decides the branch below. It stays 0 when the table is empty,
                        // because the first read throws before the increment.
                        count_fav_thoughts++;
                    } while (c.moveToNext());
                }
            }
            catch(Exception e) {
                Log.e("EXP in DB", e.getMessage());
            }
            finally {
                if (c != null) c.close();
                db.close();
            }

            // With zero rows read, the else branch shows "No favourite thoughts yet!" and a long
            // click that does nothing.
            if(count_fav_thoughts > 0) {
                adapter = new ThoughtsListAdapter(getActivity(), thought, author, time);
                list.setAdapter(adapter);

                /********** bottom sheet popup on long click *******************************************/
                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        // A different menu resource supplies a remove item in place of the
                        // favourite item.
                        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title("Choose what to do...").sheet(R.menu.menu_remove_thoughts).listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent shareIntent = null;
                                switch (which) {
                                    case R.id.share:
                                        List<Intent> targetedShareIntents= new ArrayList<>();
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + " \n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");

                                        PackageManager pm = getActivity().getPackageManager();
                                        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
                                        for (final ResolveInfo app : activityList) {
                                            // Facebook and WhatsApp have their own entries in the sheet
                                            if ((app.activityInfo.packageName).equals("com.facebook.katana")) {
                                            } else if ((app.activityInfo.packageName).equals("com.whatsapp")) {
                                            } else {
                                                String packageName = app.activityInfo.packageName;
                                                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                targetedShareIntent.setType("text/plain");
                                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + " \n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                                targetedShareIntent.setPackage(packageName);
                                                targetedShareIntents.add(targetedShareIntent);
                                            }

                                        }
                                        targetedShareIntents.add(new Intent());
                                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                                        startActivity(chooserIntent);
                                        break;

                                    case R.id.whatsapp:
                                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.setPackage("com.whatsapp");
                                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                        try {
                                            startActivity(shareIntent);
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(getActivity(), "Whatsapp App is not installed.", Toast.LENGTH_LONG).show();
                                        }
                                        break;

                                    case R.id.facebook:
                                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                    .setContentTitle("Thought of the day")
                                                    .setContentDescription("\"" + adapter.getItem(position) + "\"")
                                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.elvadex.app.iac"))
                                                    .build();
                                            shareDialog.show(linkContent);
                                        }
                                        break;

                                    case R.id.copy:
                                        String copyData = "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac";
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(copyData);
                                            Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_SHORT).show();
                                        } else {
                                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("Copied Text", copyData);
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    // Remove writes SQL NULL into the "favourite" column of the
                                    // matching rows.
                                    case R.id.remove:
                                        ThoughtDatabaseHelper tdw = new ThoughtDatabaseHelper(getActivity());
                                    SQLiteDatabase db_fav = tdw.getWritableDatabase();

                                    String my_favourite = null;
                                    String whereClause = "thought" + " LIKE ?";
                                    String[] whereArgs = {adapter.getItem(position)};

                                    ContentValues values = new ContentValues();
                                    values.put("favourite", my_favourite);
                                    //updating row
                                    int a = db_fav.update("thoughts", values, whereClause, whereArgs);
                                    if (a >= 1) {
                                        Toast.makeText(getActivity(), "Removed from Favourites ", Toast.LENGTH_SHORT).show();
                                        // After a successful update the favourites are loaded
                                        // again, which replaces the adapter and this listener. If
                                        // nothing is left, the placeholder row is shown.
                                        fetchFavourites();
                                    }
                                        break;


                                }
                            }
                        }).build().show();

                        // Returns false, so this long click is reported as not consumed, while the
                        // other two sheets return true.
                        return false;
                    }
                });
            }

            else {
                author.add("");
                thought.add("No favourite thoughts yet!");
                time.add("");
                adapter = new ThoughtsListAdapter(getActivity(), thought, author, time);
                list.setAdapter(adapter);
                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        return false;
                    }
                });


            }

            return "Success";
        }


        /**
         * Checks connectivity, then runs a background task. The task posts to the server, appends
         * new entries to the local table and advances the stored count. It then reloads the list
         * on the UI thread with the same long-click sheet as fetchThoughtsFromDb.
         */
        protected void fetchThoughts() {
            // Connectivity is checked on the calling thread, and the result is stored in a field
            // that doInBackground reads.
            cd = new InternetConnectionDetector(getActivity());
            isInternetPresent = cd.isConnectingToInternet();

            // A local class, so it can use the fragment's fields and methods. Its own three lists
            // are filled only in onPostExecute.
            class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
                JSONObject json_data;
                ProgressDialog progressDialog;
                ArrayList<String> author = new ArrayList<String>();
                ArrayList<String> thought = new ArrayList<String>();
                ArrayList<String> time = new ArrayList<String>();

                /**
                 * The progress dialog cannot be cancelled by the user; onPostExecute dismisses it
                 * whatever the outcome.
                 */
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Getting the best thoughts for you");
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", "IAC"));
                    // The result works as a status code: "no data", "Internet Not Connected" and
                    // "No new data..." are fixed values, and anything else is the response body,
                    // which onPostExecute treats as success.
                    String result = "";
                    if (isInternetPresent) {
                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            // A form-encoded POST with the single pair id=IAC.
                            HttpPost httpPost = new HttpPost("https://thoughts-api.example/app/getThoughts.php");
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                            HttpResponse response = httpClient.execute(httpPost);
                            InputStream in = response.getEntity().getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            // readLine drops line ends, so each line is rejoined with "\n". The
                            // body therefore ends in a newline, which is why onPostExecute trims
                            // before comparing.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            result = sb.toString();

                            // The body must parse as a JSON array; anything else throws
                            // JSONException and becomes "no data".
                            JSONArray jsonArray = new JSONArray(result);
                            int j = 0;

                            // If the array length equals the stored count, nothing is inserted:
                            // with count 10 and 10 entries, the result is "No new data...". The
                            // finally block still runs on this return.
                            if (jsonArray.length() == prefs.getInt("count",0))
                                return "No new data...";

                            ThoughtDatabaseHelper tdw = new ThoughtDatabaseHelper(getActivity());
                            SQLiteDatabase db = tdw.getWritableDatabase();
                            // Only entries at index count and above are inserted: with count 10
                            // and 13 entries, indexes 10, 11 and 12 are added.
                            for (int i = prefs.getInt("count",0); i < jsonArray.length(); i++) {
                                json_data = jsonArray.getJSONObject(i);

                                ContentValues values = new ContentValues();
                                // Server ids become the local _id, so the _id DESC ordering used
                                // for display follows the server ids. std_id defaults to an empty
                                // string when not set.
                                values.put("_id", json_data.getString("Id"));
                                values.put("thought", json_data.getString("Thought"));
                                values.put("author", json_data.getString("Author"));
                                values.put("date", json_data.getString("Time"));
                                values.put("std_id", prefs.getString("std_id", ""));

                                // insert reports a failed row by returning -1 rather than
                                // throwing, so one rejected row does not stop the loop.
                                db.insert("thoughts", null, values);
                                // Records the last index written; the saved count is this plus
                                // one. In the example above j ends at 12, so 13 is stored, which
                                // equals the array length.
                                j = i;

                            }

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("count", j + 1);
                            // commit writes synchronously; here it runs on the background thread.
                            editor.commit();
                            db.close();
                        } catch (ClientProtocolException e) {
                            Log.e("Reg Activity CPE", e.toString());
                            result = "no data";
                        } catch (org.apache.http.conn.HttpHostConnectException e) {
                            Log.e("Http Host Conn", e.toString());
                            result = "no data";
                        } catch (NullPointerException e) {
                            Log.e("Null Pointer ", "NPException" + e.getMessage());
                            result = "no data";
                        } catch (IOException e) {
                            Log.e("Thoughts IO Exception", "IO Exception" + e.getMessage());
                            result = "no data";
                        } catch (JSONException e) {
                            Log.e("Thoughts JSON Exception", "Error parsing data " + e.getMessage());
                            result = "no data";
                        } catch (Exception e) {
                            Log.e("Thoughts Exception", "Error converting result " + e.getMessage());
                            result = "no data";
                        } finally {
                            // Shuts the connection manager down on every path from the try,
                            // including the early "No new data..." return and the exception cases.
                            httpClient.getConnectionManager().shutdown();
                        }
                    } else {
                        // Without a connection no request is made, and the status is reported for
                        // onPostExecute.
                        result = "Internet Not Connected";
                    }
                    return result;
                }

                /**
                 * Runs on the UI thread after doInBackground returns its status or body.
                 */
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    progressDialog.dismiss();


                    mWaveSwipeRefreshLayout.setRefreshing(false);
                    if (getActivity() == null) {
                        return; // the screen was left while the thoughts were fetched
                    }
                    // The trimmed result is compared with the three fixed statuses. A body such as
                    // "[...]\n" matches none of them and reaches the success branch.
                    if (result.trim().equals("no data")) {

                        Toast.makeText(getActivity(), "Please make sure you have an active internet connection", Toast.LENGTH_SHORT).show();
                    } else if (result.trim().equals("Internet Not Connected")) {
                        Toast.makeText(getActivity(), "You are not connected to Internet", Toast.LENGTH_SHORT).show();
                    } else if (result.trim().equals("No new data...")) {
                        Toast.makeText(getActivity(), "You already have the latest thoughts from IAC", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Thoughts fetched successfully", Toast.LENGTH_SHORT).show();
                        mWaveSwipeRefreshLayout.setRefreshing(false);

            /********** Fetching Thoughts from local Db ***********/
                        ThoughtDatabaseHelper tdr = new ThoughtDatabaseHelper(getActivity());
                        SQLiteDatabase db = tdr.getReadableDatabase();

                        //The array of columns to return
                        String[] projection = {"thought", "author", "date"};
                        Cursor c = null;

            /* Newest thoughts first */
                        String sortOrder = "_id" + " DESC";

                        try {
                            c = db.query("thoughts", projection, null, null, null, null, sortOrder);
                            if (c != null) {
                                c.moveToFirst();
                                do {
                                    thought.add(c.getString(c.getColumnIndex("thought")));
                                    author.add(c.getString(c.getColumnIndex("author")));
                                    time.add(c.getString(c.getColumnIndex("date")));
                                } while (c.moveToNext());
                            }
                        } catch (Exception e) {
                            Log.e("EXP in DB", e.getMessage());
                        } finally {
                            if (c != null) c.close();
                            db.close();
                        }

                        // The new adapter replaces whatever view was showing, including the
                        // placeholder shown on first start.
                        adapter = new ThoughtsListAdapter(getActivity(), thought, author, time);
                        list.setAdapter(adapter);

                        /********** bottom sheet popup on long click *******************************************/
                        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Same actions as the sheet in fetchThoughtsFromDb; only the title
                                // and the copied text differ.
                                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title("Choose what to do...").sheet(R.menu.menu).listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent shareIntent = null;
                                        switch (which) {
                                            case R.id.share:
                                                List<Intent> targetedShareIntents= new ArrayList<>();
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.setType("text/plain");
                                                intent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");

                                                PackageManager pm = getActivity().getPackageManager();
                                                List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
                                                for (final ResolveInfo app : activityList) {
                                                    // Facebook and WhatsApp have their own entries in the sheet
                                                    if ((app.activityInfo.packageName).equals("com.facebook.katana")) {
                                                    } else if ((app.activityInfo.packageName).equals("com.whatsapp")) {
                                                    } else {
                                                        String packageName = app.activityInfo.packageName;
                                                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                        targetedShareIntent.setType("text/plain");
                                                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                                        targetedShareIntent.setPackage(packageName);
                                                        targetedShareIntents.add(targetedShareIntent);
                                                    }

                                                }
                                                targetedShareIntents.add(new Intent());
                                                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                                                startActivity(chooserIntent);
                                                break;

                                            case R.id.whatsapp:
                                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                shareIntent.setType("text/plain");
                                                shareIntent.setPackage("com.whatsapp");
                                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Thoughts from IAC - \n\n\"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac");
                                                try {
                                                    startActivity(shareIntent);
                                                } catch (ActivityNotFoundException ex) {
                                                    Toast.makeText(getActivity(), "Whatsapp App is not installed.", Toast.LENGTH_LONG).show();
                                                }
                                                break;

                                            case R.id.facebook:
                                                if (ShareDialog.canShow(ShareLinkContent.class)) {
                                                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                            .setContentTitle("Thought of the day")
                                                            .setContentDescription("\"" + adapter.getItem(position) + "\"")
                                                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.elvadex.app.iac"))
                                                            .build();
                                                    shareDialog.show(linkContent);
                                                }
                                                break;

                                            case R.id.copy:
                                                // This copy text has no blank lines between the
                                                // prefix and the quoted thought, unlike the other
                                                // copy actions.
                                                String copyData = "Thoughts from IAC - \"" + adapter.getItem(position) + "\"" + "\n\nDownload the IAC app now & get inspired! - https://play.google.com/store/apps/details?id=com.elvadex.app.iac";
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                    clipboard.setText(copyData);
                                                    Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_LONG).show();
                                                } else {
                                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText("Copied Text", copyData);
                                                    clipboard.setPrimaryClip(clip);
                                                    Toast.makeText(getActivity(), "Thought Copied", Toast.LENGTH_LONG).show();
                                                }
                                                break;

                                            case R.id.favourite:
                                                ThoughtDatabaseHelper tdw = new ThoughtDatabaseHelper(getActivity());
                                                SQLiteDatabase db_fav = tdw.getWritableDatabase();

                                                String my_favourite = "favourite";
                                                String whereClause = "thought" + " LIKE ?";
                                                String[] whereArgs = {adapter.getItem(position)};

                                                ContentValues values = new ContentValues();
                                                values.put("favourite", my_favourite);
                                                //updating row
                                                int a = db_fav.update("thoughts", values, whereClause, whereArgs);
                                                if (a >= 1) {
                                                    Toast.makeText(getActivity(), "Added to Favourites ", Toast.LENGTH_LONG).show();
                                                }
                                                break;


                                        }
                                    }
                                }).build().show();

                                // Returning true consumes the long click, as in
                                // fetchThoughtsFromDb.
                                return true;
                            }
                        });

                    }
                }
            }

            // A new task instance is created on each call, since an AsyncTask instance can be
            // executed only once.
            SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
            sendPostReqAsyncTask.execute();
        }
        /**************** FACEBOOK SHARE ************************/
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwarding the result to the callback manager is what makes the share dialog's
            // onSuccess toast fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }



}

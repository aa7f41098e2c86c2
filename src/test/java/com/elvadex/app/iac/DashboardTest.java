package com.elvadex.app.iac;

import static com.elvadex.app.iac.AppTestSupport.click;
import static com.elvadex.app.iac.AppTestSupport.context;
import static com.elvadex.app.iac.AppTestSupport.dashboardAs;
import static com.elvadex.app.iac.AppTestSupport.disconnect;
import static com.elvadex.app.iac.AppTestSupport.launch;
import static com.elvadex.app.iac.AppTestSupport.leaveForWhatsHot;
import static com.elvadex.app.iac.AppTestSupport.next;
import static com.elvadex.app.iac.AppTestSupport.prefs;
import static com.elvadex.app.iac.AppTestSupport.pullToRefresh;
import static com.elvadex.app.iac.AppTestSupport.reconnect;
import static com.elvadex.app.iac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void newsRowsShowTheirImageExploreTheirLinkAndShareTheirText() {
        Activity dashboard = dashboardAs("other", null, "news@mail.example");
        ListView news = (ListView) dashboard.findViewById(R.id.whatsHotList);
        assertEquals(2, news.getAdapter().getCount());
        waitFor("the news images", () -> news.getChildCount() == 2 && photo(news.getChildAt(0), R.id.hotImage) && photo(news.getChildAt(1), R.id.hotImage));
        assertEquals("Placement drive", text(news.getChildAt(0), R.id.info_text));

        news.getChildAt(0).findViewById(R.id.explore).performClick();
        assertEquals("http://www.school-app.example/placements", shadowOf(dashboard).getNextStartedActivity().getDataString());
        news.getChildAt(1).findViewById(R.id.explore).performClick();
        assertEquals("http://www.app-server.example", shadowOf(dashboard).getNextStartedActivity().getDataString());
        news.getChildAt(1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("A 24-hour hackathon for all batches this month."));
        ArrayList<String> one = new ArrayList<>(Arrays.asList("Exam results"));
        WhatsHotAdapter noLink = new WhatsHotAdapter(dashboard, one, one, one, new ArrayList<>(Arrays.asList((String) null)), new String[]{null});
        noLink.getView(0, null, news).findViewById(R.id.explore).performClick();
        assertEquals("http://www.app-server.example", shadowOf(dashboard).getNextStartedActivity().getDataString());

        disconnect();
        shadowOf(dashboard).clickMenuItem(R.id.action_whats_hot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedProfileLoadIsTriedAgainAtTheNextOpen() {
        dashboardAs("iac", "IAC-999", "nobody@student.example");
        assertEquals(0, prefs().getInt("User_Profile_Count", -1));
        prefs().edit().putString("std_id", "IAC-202").commit();
        next(next(launch()));
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        assertEquals("Farhan Ali", prefs().getString("name", ""));
        assertEquals("Web Development", prefs().getString("course", ""));
        assertTrue(Files.exists(Path.of(prefs().getString("localImagePath", ""), "profile.jpg")));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        Activity dashboard = dashboardAs("other", null, "menu@mail.example");
        int[] items = {R.id.action_thoughts, R.id.action_notifications, R.id.action_my_class, R.id.action_contact, R.id.action_whats_hot};
        Class<?>[] screens = {ThoughtsFragment.class, NotificationFragment.class, MyClassFragment.class, ContactUsFragment.class, WhatsHotFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(dashboard).clickMenuItem(items[i]);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(screens[i], screen(dashboard).getClass());
        }
        assertNotNull(dashboard.findViewById(R.id.whatsHotList));
    }

    @Test
    public void myClassShowsTheProfileAndBatchMatesAndKeepsThemForTheNextOpen() {
        Activity dashboard = dashboardAs("iac", "IAC-101", "asha@student.example");
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        shadowOf(dashboard).clickMenuItem(R.id.action_my_class);
        ListView mates = batchMates(dashboard);
        assertEquals("Android Development", text(dashboard.getWindow().getDecorView(), R.id.batchName));
        assertEquals("B-2026-01", text(dashboard.getWindow().getDecorView(), R.id.batchId));
        assertEquals("Mr. Mehta", text(dashboard.getWindow().getDecorView(), R.id.batchGuide));
        assertEquals("9:00 - 11:00", text(dashboard.getWindow().getDecorView(), R.id.batchTiming));
        assertTrue(photo(dashboard.getWindow().getDecorView(), R.id.imgClass));

        waitFor("the batch mates", () -> names(mates).equals(Arrays.asList("Ben Das", "Chitra Nair", "Dev Kumar")));
        waitFor("the batch mates' photos", () -> mates.getChildCount() > 0 && photo(mates.getChildAt(0), R.id.userImgClass));

        disconnect(); // the batch mates now come from the local db
        shadowOf(dashboard).clickMenuItem(R.id.action_contact);
        shadowOf(dashboard).clickMenuItem(R.id.action_my_class);
        assertEquals(Arrays.asList("Ben Das", "Chitra Nair", "Dev Kumar"), names(batchMates(dashboard)));
        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        assertEquals("You are not connected to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshFetchesTheBatchMatesAgain() {
        Activity dashboard = dashboardAs("iac", "IAC-101", "asha@student.example");
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        shadowOf(dashboard).clickMenuItem(R.id.action_my_class);
        waitFor("the batch mates", () -> batchMates(dashboard).getAdapter().getCount() == 3);
        new ThoughtDatabaseHelper(context()).getWritableDatabase().delete("myclass_table", null, null);
        shadowOf(dashboard).clickMenuItem(R.id.action_contact);
        shadowOf(dashboard).clickMenuItem(R.id.action_my_class);
        waitFor("the emptied batch mates", () -> batchMates(dashboard).getAdapter().getCount() == 0);

        shadowOf(dashboard).clickMenuItem(R.id.action_refresh);
        waitFor("the batch mates again", () -> batchMates(dashboard).getAdapter().getCount() == 3);
    }

    @Test
    public void leavingNotificationsOrMyClassBeforeTheirAnswerComes() {
        Activity dashboard = dashboardAs("iac", "IAC-101", "asha@student.example");
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        for (int item : new int[]{R.id.action_notifications, R.id.action_my_class}) {
            shadowOf(dashboard).clickMenuItem(item);
            dashboard.getFragmentManager().executePendingTransactions();
            leaveForWhatsHot(dashboard);
        }
    }

    @Test
    public void batchMatesShowTheBadgeEachValueNames() {
        Activity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String[] repo = {"topper", "good", "average", "none", "php", "java", "android", "net", "c", "cpp", "web", "cobol"};
        ArrayList<String> values = new ArrayList<>(Arrays.asList(repo));
        ArrayList<String> blank = new ArrayList<>(java.util.Collections.nCopies(repo.length, ""));
        MyClassListAdapter adapter = new MyClassListAdapter(activity, blank, blank, blank, values, values);
        int[] repoBadges = {R.drawable.topper, R.drawable.good, R.drawable.average};
        int[] devBadges = {R.drawable.devphp, R.drawable.devjava, R.drawable.devandroid, R.drawable.devdotnet, R.drawable.devc, R.drawable.devcpp, R.drawable.devweb};
        for (int i = 0; i < repo.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(repo[i], i < 3 ? repoBadges[i] : R.drawable.empty, badge(row, R.id.repoBadgeClass));
            assertEquals(repo[i], i >= 4 && i < 11 ? devBadges[i - 4] : R.drawable.empty, badge(row, R.id.developerBadgeClass));
        }
    }

    @Test
    public void notificationsListTheStudentsAndTheBatchsOrSayThereAreNone() {
        Activity dashboard = dashboardAs("iac", "IAC-101", "asha@student.example");
        waitFor("the profile", () -> prefs().getInt("User_Profile_Count", 0) == 1);
        shadowOf(dashboard).clickMenuItem(R.id.action_notifications);
        ListView list = notifications(dashboard, 2);
        assertEquals("Lab change", list.getAdapter().getItem(0));
        assertEquals("Your fee receipt is ready", text(list.getAdapter().getView(1, null, list), R.id.notDes));

        Object shown = list.getAdapter();
        pullToRefresh(dashboard);
        waitFor("the refreshed notifications", () -> shown != notifications(dashboard, 2).getAdapter());

        disconnect(); // opened offline, refreshed once the connection is back
        shadowOf(dashboard).clickMenuItem(R.id.action_notifications);
        waitFor("the offline notice", () -> "You are not connected to Internet.".equals(ShadowToast.getTextOfLatestToast()));
        reconnect();
        pullToRefresh(dashboard);
        notifications(dashboard, 2);

        prefs().edit().putString("std_id", "IAC-301").putString("batch", "B-2026-03").commit();
        shadowOf(dashboard).clickMenuItem(R.id.action_notifications);
        list = notifications(dashboard, 1);
        assertEquals("No notifications yet!", text(list.getAdapter().getView(0, null, list), R.id.notTitle));
    }

    @Test
    public void otherUsersSeeTheSorryPages() {
        Activity dashboard = dashboardAs("other", null, "sorry@mail.example");
        shadowOf(dashboard).clickMenuItem(R.id.action_notifications);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(dashboard.findViewById(R.id.sorryNotOther));
        shadowOf(dashboard).clickMenuItem(R.id.action_my_class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(dashboard.findViewById(R.id.sorryClassOther));
    }

    @Test
    public void contactUsCountsRefusesEmptyOrDigitsOnlySendsAndClears() throws Exception {
        Activity dashboard = dashboardAs("iac", "IAC-102", "ben@student.example");
        shadowOf(dashboard).clickMenuItem(R.id.action_contact);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText subject = (EditText) dashboard.findViewById(R.id.editSubject);
        EditText message = (EditText) dashboard.findViewById(R.id.editMessage);
        TextInputLayout layout = (TextInputLayout) dashboard.findViewById(R.id.text_input_layout_message);

        click(dashboard, "Send");
        assertEquals("We don't like empty messages :)", layout.getError().toString());
        message.setText("12345");
        assertEquals("5/500", text(dashboard.getWindow().getDecorView(), R.id.count));
        click(dashboard, "Send");
        assertEquals("You are a naughty little fellow :) ", layout.getError().toString());

        String words = "Lab hours, Raum für Übungen, комната " + System.nanoTime();
        subject.setText("Timing");
        message.setText(words);
        click(dashboard, "Send");
        waitFor("the thanks", () -> "Thank you for contacting us, We will get back to you shortly".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        assertEquals("", subject.getText().toString());
        Path log = Path.of("target/stub-server/contact.log"), aside = Path.of("target/contact.log");
        assertTrue(Files.readString(log).contains("IAC-102\tTiming\t" + words));

        Files.move(log, aside); // the server can't keep the message and answers with an error
        Files.createDirectory(log);
        try {
            message.setText("Hello again");
            click(dashboard, "Send");
            waitFor("the failure", () -> "Please make sure you have an active internet connection".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Hello again", message.getText().toString());
        } finally {
            Files.delete(log);
            Files.move(aside, log);
        }

        disconnect();
        click(dashboard, "Send");
        assertEquals("You are not connected to Internet.", ShadowToast.getTextOfLatestToast());
        reconnect();
        click(dashboard, "Send");
        leaveForWhatsHot(dashboard);
    }

    private static Fragment screen(Activity dashboard) {
        return dashboard.getFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView batchMates(Activity dashboard) {
        waitFor("My Class", () -> dashboard.findViewById(R.id.batchMatesList) != null
                && ((ListView) dashboard.findViewById(R.id.batchMatesList)).getAdapter() != null);
        return (ListView) dashboard.findViewById(R.id.batchMatesList);
    }

    private static ListView notifications(Activity dashboard, int rows) {
        waitFor("the notifications", () -> dashboard.findViewById(R.id.notificationListView) != null
                && ((ListView) dashboard.findViewById(R.id.notificationListView)).getAdapter() != null
                && ((ListView) dashboard.findViewById(R.id.notificationListView)).getAdapter().getCount() == rows);
        return (ListView) dashboard.findViewById(R.id.notificationListView);
    }

    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows a loaded photo rather than a drawable of the app. */
    private static boolean photo(View parent, int id) {
        ImageView image = (ImageView) parent.findViewById(id);
        return image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0;
    }

    private static int badge(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

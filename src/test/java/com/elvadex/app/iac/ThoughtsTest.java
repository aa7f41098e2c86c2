package com.elvadex.app.iac;

import static com.elvadex.app.iac.AppTestSupport.context;
import static com.elvadex.app.iac.AppTestSupport.dashboardAs;
import static com.elvadex.app.iac.AppTestSupport.disconnect;
import static com.elvadex.app.iac.AppTestSupport.leaveForWhatsHot;
import static com.elvadex.app.iac.AppTestSupport.prefs;
import static com.elvadex.app.iac.AppTestSupport.pullToRefresh;
import static com.elvadex.app.iac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThoughtsTest {
    static final String NEWEST = "Learning never exhausts the mind.";

    @Test
    public void pullToRefreshFetchesTheThoughtsNewestFirstAndThenOnlyNewOnes() {
        Activity dashboard = thoughts();
        assertEquals("No thoughts yet!", text(list(dashboard), 0, R.id.author));

        refresh(dashboard, "Thoughts fetched successfully");
        assertEquals(4, list(dashboard).getAdapter().getCount());
        assertEquals(NEWEST, list(dashboard).getAdapter().getItem(0));
        assertEquals("- Leonardo da Vinci", text(list(dashboard), 0, R.id.author));

        refresh(dashboard, "You already have the latest thoughts from IAC");

        // one thought fewer stored than the server has: only that one is fetched
        new ThoughtDatabaseHelper(context()).getWritableDatabase().delete("thoughts", "_id = ?", new String[]{"4"});
        prefs().edit().putInt("count", 3).commit();
        refresh(dashboard, "Thoughts fetched successfully");
        assertEquals(4, list(dashboard).getAdapter().getCount());
        assertEquals(NEWEST, list(dashboard).getAdapter().getItem(0));
        assertEquals(4, prefs().getInt("count", 0));
    }

    @Test
    public void aFavouriteIsListedUntilRemovedAndBackShowsAllAgain() {
        Activity dashboard = thoughts();
        refresh(dashboard, "Thoughts fetched successfully");
        longPress(dashboard, 1, R.id.favourite);
        assertEquals("Added to Favourites ", ShadowToast.getTextOfLatestToast());

        shadowOf(dashboard).clickMenuItem(R.id.action_favorite);
        ListView favourites = list(dashboard);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("First, solve the problem. Then, write the code.", favourites.getAdapter().getItem(0));

        longPress(dashboard, 0, R.id.remove);
        assertEquals("Removed from Favourites ", ShadowToast.getTextOfLatestToast());
        assertEquals("No favourite thoughts yet!", text(list(dashboard), 0, R.id.author));

        shadowOf(dashboard).clickMenuItem(R.id.action_back);
        assertEquals(4, list(dashboard).getAdapter().getCount());
    }

    @Test
    public void sheetActionsCarryTheThought() {
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(shareIntent(), app("com.example.mail"));
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(shareIntent(), app("com.whatsapp"));
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(shareIntent(), app("com.facebook.katana"));
        Activity dashboard = thoughts();
        refresh(dashboard, "Thoughts fetched successfully");

        longPress(dashboard, 0, R.id.share);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains(NEWEST));
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            assertEquals(null, ((Intent) other).getPackage());
        }

        longPress(dashboard, 0, R.id.whatsapp);
        Intent whatsapp = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains(NEWEST));

        longPress(dashboard, 0, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(NEWEST));
        assertEquals("Thought Copied", ShadowToast.getTextOfLatestToast());

        shadowOf(dashboard.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
        longPress(dashboard, 0, R.id.facebook);
        Intent facebook = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        shadowOf(dashboard).receiveResult(facebook, Activity.RESULT_CANCELED, new Intent());
    }

    @Test
    public void whatsAppMissingNoConnectionAndAServerFailureEachSaySo() throws Exception {
        Activity dashboard = thoughts();
        refresh(dashboard, "Thoughts fetched successfully");
        shadowOf(dashboard.getApplication()).checkActivities(true);
        longPress(dashboard, 0, R.id.whatsapp);
        assertEquals("Whatsapp App is not installed.", ShadowToast.getTextOfLatestToast());

        Path data = Path.of("stubs/server/data/thoughts.tsv"), aside = Path.of("target/thoughts.tsv");
        Files.move(data, aside);
        try {
            refresh(dashboard, "Please make sure you have an active internet connection");
        } finally {
            Files.move(aside, data);
        }
        disconnect();
        refresh(dashboard, "You are not connected to Internet");
        assertEquals(4, list(dashboard).getAdapter().getCount());
    }

    @Test
    public void leavingThoughtsBeforeTheFetchEnds() {
        Activity dashboard = thoughts();
        pullToRefresh(dashboard);
        leaveForWhatsHot(dashboard);
    }

    private static Activity thoughts() {
        Activity dashboard = dashboardAs("other", null, "thinker@mail.example");
        shadowOf(dashboard).clickMenuItem(R.id.action_thoughts);
        waitFor("the thoughts screen", () -> dashboard.findViewById(R.id.thoughtListView) != null);
        return dashboard;
    }

    static ListView list(Activity dashboard) {
        return (ListView) dashboard.findViewById(R.id.thoughtListView);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Pulls the list down and waits for the answer's toast. */
    static void refresh(Activity dashboard, String toast) {
        ShadowToast.reset();
        pullToRefresh(dashboard);
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Long-presses a row and picks an action of the sheet that opens. */
    static void longPress(Activity dashboard, int position, int action) {
        ListView list = list(dashboard);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            Object item = sheet.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == action) {
                View view = sheet.getAdapter().getView(i, null, sheet);
                sheet.performItemClick(view, i, sheet.getAdapter().getItemId(i));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the sheet has no such action");
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }
}

package com.elvadex.app.iac;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a user would: from the launcher, one started activity after another. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Activity launch() {
        freshProcess();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        main.setComponent(context().getPackageManager().resolveActivity(main, 0).getComponentInfo().getComponentName());
        return start(main);
    }

    /**
     * Robolectric keeps static fields from one test to the next but drops the main looper's
     * messages, so an image that a test left loading would never be delivered to the next one.
     * Each test's app starts with its own request queue, as a new process would.
     */
    private static void freshProcess() {
        try {
            Field instance = MySingleton.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            MySingleton old = (MySingleton) instance.get(null);
            if (old != null) {
                Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(old)).stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and starts it. */
    static Activity next(Activity from) {
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the button or text that shows the given words, as a user would. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pulls the screen's list down. The pull ends in the refresh layout's spinner animation, which
     * this host never draws, so its listener is called as the animation's end would call it.
     */
    static void pullToRefresh(Activity dashboard) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(R.id.main_swipe))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(gms);
    }

    static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void reconnect() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Leaves the dashboard's screen for What's Hot before the screen's answer comes, and waits
     * until the news are shown: the background tasks run one after another, so the left screen's
     * answer has been handed to it by then.
     */
    static void leaveForWhatsHot(Activity dashboard) {
        shadowOf(dashboard).clickMenuItem(R.id.action_whats_hot);
        dashboard.getFragmentManager().executePendingTransactions();
        ListView news = (ListView) dashboard.findViewById(R.id.whatsHotList);
        waitFor("What's Hot", () -> news.getAdapter() != null);
    }

    /** The last verification code that the stand-in server mailed to the address. */
    static String mailedCode(String email) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("target/stub-server/mail.log"));
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split(" ");
            if (parts[0].equalsIgnoreCase(email)) {
                return parts[1];
            }
        }
        throw new AssertionError("no code mailed to " + email);
    }

    /** Logs the user in with the prefs that VerifyActivity writes, then opens the app. */
    static DashboardActivity dashboardAs(String user, String id, String email) {
        SharedPreferences.Editor editor = prefs().edit()
                .putString("stdEmail", email).putString("vCode", "123456").putString("user", user)
                .putString("firstTime", "no").putInt("count", 0).putInt("class_count", 0);
        if (user.equals("iac")) {
            editor.putString("std_id", id).putInt("User_Profile_Count", 0);
        }
        editor.commit();
        // the device has no advertising-id service, which the Facebook SDK looks for
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Activity dashboard = next(next(launch()));
        ListView news = (ListView) dashboard.findViewById(R.id.whatsHotList);
        waitFor("What's Hot", () -> news.getAdapter() != null);
        return (DashboardActivity) dashboard;
    }
}

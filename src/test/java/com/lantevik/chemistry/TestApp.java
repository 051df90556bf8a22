package com.lantevik.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import searchserver.SearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the manifest's launcher activity, with the search server
 * stand-in listening where the hosts file points the server's name.
 */
public class TestApp {
    private static HttpServer sServer = null;

    public static void startServer() throws IOException {
        // a lookup that a cancelled search interrupts must not be remembered as failed
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        if (sServer == null)
            sServer = SearchServer.start(80);
    }

    public static void stopServer() {
        if (sServer != null)
            sServer.stop(0);
        sServer = null;
    }

    public static ActivityController<MainActivity> launch() throws IOException {
        startServer();
        // the databases that the app leaves open would flood the output
        CloseGuard.setEnabled(false);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Types the text into the box with the given id and leaves the box, as a user does.
     */
    public static EditText type(Activity activity, int boxId, String text) {
        EditText input = (EditText) activity.findViewById(boxId).findViewById(R.id.reactant_input);
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
        idle();
        return input;
    }

    /**
     * Searches reactant Water with product Hydrogen and waits for the first page (3 of 6 rows).
     */
    public static ListView searchWaterToHydrogen(MainActivity activity) throws Exception {
        type(activity, 150050, "Water");
        activity.findViewById(R.id.search_add_product_button).performClick();
        type(activity, 150065, "hydrogen");
        activity.findViewById(R.id.search_start_button).performClick();
        final ListView list = waitForRows(activity, 3);
        assertEquals(activity.getString(R.string.reactions_loaded) + ": 3/6", ShadowToast.getTextOfLatestToast());
        return list;
    }

    public static ListView waitForRows(final MainActivity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.search_result_list);
                return list != null && list.getAdapter() != null && rows(list).getCount() == count;
            }
        });
        return (ListView) activity.findViewById(R.id.search_result_list);
    }

    public static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Presses the detail button of a row and returns the intent that it starts.
     */
    public static Intent openDetail(Activity activity, ListView list, int row) {
        View view = rows(list).getView(row, null, list);
        view.findViewById(R.id.button_search_detail).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The texts of the shown views, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

/*
 * Runs end-to-end checks of the gallery, the video dialog, the wallpaper repository and the More
 * apps list against running backend servers, driving MainActivity under Robolectric. Each test
 * moves the pager or opens a dialog, then polls with waitFor until the UI shows the awaited state.
 * waitFor lets real network threads run while advancing the main looper. Parse is reset after
 * every test so that a test may initialize it again with its own configuration.
 */
package com.video.prolwp.christmastree;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.Parse;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs that use the servers of stubs/start.sh, which must be running. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from a freshly set up
     * activity and a freshly initialized application.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @After
    public void resetParse() {
        // Lets the next test's application setup initialize Parse again.
        ParseReset.reset();
    }

    /**
     * Checks up to 100 times. Each round sleeps 50 ms of real time for background threads and then
     * runs 50 ms of main-looper work, so a condition gets about 5 seconds before the final
     * assertion fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, which the grid's touch listener
     * receives as a touch on the child under that point.
     */
    private static void tap(View view, float x, float y) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds the expected preview URL for tree number n.
     */
    private static String preview(int n) {
        return "https://data.example/previews/tree" + n + ".png";
    }

    @Test
    public void galleryShowsVisibleWallpapersNewestFirstAndTapOpensVideo() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0);
        WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
        List<String> previews = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            previews.add(adapter.getItem(i).previewUrl);
        }
        // The expected order is 4, 3, 1: newest first, with tree 2 absent from the visible
        // wallpapers.
        assertEquals(Arrays.asList(preview(4), preview(3), preview(1)), previews);

        // Index 1 of that order, so the dialog should receive tree 3's URLs. The 10-pixel offset
        // lands inside the child rather than on its edge.
        View second = grid.getChildAt(1);
        tap(grid, second.getX() + 10, second.getY() + 10);
        // Lets the fragment transaction that shows the dialog run.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = activity.getSupportFragmentManager().findFragmentByTag("video").getArguments();
        assertEquals(preview(3), args.getString("preview_url"));
        assertEquals("http://data.example/videos/tree3.mp4", args.getString("video_url"));
    }

    /**
     * Opens the dialog for one served video and returns once its progress bar is gone, which the
     * two tests rely on for both a finished and a failed download.
     */
    private VideoDialogFragment openVideo(String name) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle args = new Bundle();
        args.putString("preview_url", preview(1));
        args.putString("video_url", "http://data.example/videos/" + name);
        VideoDialogFragment dialog = VideoDialogFragment.newInstance();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "video");
        waitFor(() -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.pBar).getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void videoDialogDownloadsVideoAndSetsItAsWallpaper() throws Exception {
        VideoDialogFragment dialog = openVideo("tree1.mp4");
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
        File video = new File(activity.getExternalFilesDir(null), "christmastree/tree1.mp4");
        // The saved copy must match the served file byte for byte, under christmastree/ in the
        // app's external files directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/videos/tree1.mp4")), Files.readAllBytes(video.toPath()));

        // The button must store the saved path and the value "2", which VideoWallpaperService
        // reads as cropped scaling. It must then open the system live wallpaper picker on that
        // service.
        dialog.getView().findViewById(R.id.btnSetWallpaper).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(video.getPath(), prefs.getString("selectedVideoPath", null));
        assertEquals("2", prefs.getString("pref_scaling_mode", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void failedDownloadOffersNoWallpaper() throws Exception {
        VideoDialogFragment dialog = openVideo("missing.mp4");
        // A failed download must leave the button hidden and no file behind.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
        assertFalse(new File(activity.getExternalFilesDir(null), "christmastree/missing.mp4").exists());
    }

    @Test
    public void fetchVisibleWallpapersReturnsNullWithoutServer() {
        // Activity setup already initialized Parse, so it is reset first. The new server is on
        // port 1 of localhost, which the test relies on refusing connections, and zero retries
        // make the failure return quickly.
        ParseReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(activity).applicationId("christmastree")
                .server("http://localhost:1/parse/").maxRetries(0).build());
        // Null is the failure value that GalleryFragment handles by leaving the grid empty.
        assertNull(WallpaperRepository.fetchVisibleWallpapers());
    }

    /**
     * Switches to page 2 and waits until the list has at least one laid-out row.
     */
    private ListView openMoreApps() throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Reads only rows currently laid out as children, which covers the whole list only while every
     * app fits on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the intent the click started, or null if it started none.
     */
    private Intent click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreAppsListsOtherAppsAndOpensTheirLinks() throws Exception {
        ListView list = openMoreApps();
        assertEquals(Arrays.asList("Snow Globe Live Wallpaper", "Holiday Lights", "Reindeer Games"), names(list));
        // A link that is a package name opens as a market details URI; an http link opens
        // unchanged.
        assertEquals("market://details?id=com.example.snowglobe", click(list, 0).getDataString());
        assertEquals("http://data.example/holiday-lights.html", click(list, 1).getDataString());
    }

    @Test
    public void pullingDownReloadsAndBadJsonKeepsTheList() throws Exception {
        // The test rewrites the file served for this list and restores its original bytes in
        // finally, so later tests and runs see the same data.
        Path json = Paths.get("stubs/www/new_test.json");
        byte[] original = Files.readAllBytes(json);
        try {
            ListView list = openMoreApps();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
            // What a pull down ends in; Robolectric does not draw the spinner's animation to its end.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Round one serves a single app, so the list must become exactly that app. Round two
            // serves invalid JSON, and the list must still show that same app.
            for (String served : new String[] {"[{\"name\": \"Sleigh Ride\", \"link\": \"com.example.sleigh\"}]", "not json"}) {
                Files.write(json, served.getBytes(UTF_8));
                // Set before the call, so waiting for isRefreshing to turn false shows the reload
                // has finished.
                swipe.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
                waitFor(() -> !swipe.isRefreshing());
                assertEquals(Arrays.asList("Sleigh Ride"), names(list));
            }
        } finally {
            Files.write(json, original);
        }
    }
}

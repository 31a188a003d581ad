/*
 * Exercises the Home page's buttons on a freshly set up MainActivity. click performs a button's
 * click, runs pending main-looper work and returns the next activity intent the activity started.
 * Each test then checks that intent or, for Rate, the dialog now showing.
 */
package com.video.prolwp.christmastree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Home page's buttons, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Activity activity;

    @Before
    public void openHome() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work posted during setup, so it has finished before any test clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity, as with the Rate button.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setWallpaperClearsVideoPathAndOpensPicker() {
        // A non-empty path is stored first so the test can show that the button clears it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("selectedVideoPath", "/sdcard/old.mp4").commit();
        Intent intent = click(R.id.btnSetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(activity, VideoWallpaperService.class), service);
        // An empty string is the value VideoWallpaperService treats as no selection, so the
        // bundled clip plays.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("selectedVideoPath", null));
    }

    @Test
    public void settingsOpensScalingModePreference() {
        Intent intent = click(R.id.btnSettings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Launching the settings with the very intent the button sent checks that it starts
        // SettingsActivity and that the loaded preferences include the scaling list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(settings.findPreference("pref_scaling_mode") instanceof ListPreference);
    }

    @Test
    public void shareSendsAppNameAndPackage() {
        Intent intent = click(R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains("com.video.prolwp.christmastree"));
    }

    @Test
    public void rateShowsRatingDialog() {
        // Rate starts no activity; the result is read from the latest dialog instead.
        click(R.id.btnRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }
}

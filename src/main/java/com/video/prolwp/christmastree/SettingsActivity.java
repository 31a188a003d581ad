package com.video.prolwp.christmastree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Wallpaper settings, stored in the default shared preferences that the wallpaper service reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VideoWallpaperService reads pref_scaling_mode from these settings when a surface is
        // created.
        addPreferencesFromResource(R.xml.preferences);
    }
}

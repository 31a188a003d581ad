package com.video.prolwp.christmastree;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the Parse client to the backend named in the string resources.
 */
public class WallpaperApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity or service starts, so later Parse queries find
        // the client configured.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}

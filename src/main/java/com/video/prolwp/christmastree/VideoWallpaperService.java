/*
 * Plays a video as a live wallpaper. For each new surface, the engine reads two keys from the
 * default shared preferences. It opens either the file at selectedVideoPath or the bundled raw
 * clip and plays it looping and silent, scaled per pref_scaling_mode. Visibility changes pause and
 * resume that same player, and surface destruction releases it.
 */
package com.video.prolwp.christmastree;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Live wallpaper that loops the chosen video, muted, on the wallpaper surface.
 */
public class VideoWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Null before the first surface is created and after each destruction; the visibility
         * handler depends on that null check.
         */
        MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            // An empty string, whether stored or the default, selects the bundled clip.
            String path = prefs.getString("selectedVideoPath", "");
            // With no video chosen, the app's own clip plays.
            Uri video = path.isEmpty()
                    ? Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.christmastree)
                    : Uri.fromFile(new File(path));
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(VideoWallpaperService.this, video);
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                // Synchronous: it blocks until the source is ready, so start() can follow at once.
                mediaPlayer.prepare();
                // Only the string "2" crops to fill; the default "1" or any other value fits the
                // whole frame inside the surface.
                mediaPlayer.setVideoScalingMode("2".equals(prefs.getString("pref_scaling_mode", "1"))
                        ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                        : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e("MCApp", "--- Cannot play " + video, e);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                // Nulling the field after release makes later visibility changes return early
                // instead of touching a released player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}

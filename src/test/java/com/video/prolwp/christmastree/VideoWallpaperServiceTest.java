/*
 * Starts a VideoWallpaperService engine on a SurfaceView's holder under Robolectric and inspects
 * the MediaPlayer it creates through a shadow. startEngine registers media info for the URI a test
 * expects, creates the service and engine, and calls onSurfaceCreated. The tests then compare data
 * source, state, volume, looping and scaling mode against the preferences they stored, and drive
 * visibility changes and surface destruction.
 */
package com.video.prolwp.christmastree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

/** The live wallpaper engine: what it plays and how. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoWallpaperServiceTest.ScalingMediaPlayer.class)
public class VideoWallpaperServiceTest {
    /** ShadowMediaPlayer does not keep the scaling mode; this one does. */
    @Implements(MediaPlayer.class)
    public static class ScalingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Stays 0 until the engine calls setVideoScalingMode; neither scaling mode constant is 0,
         * so 0 means the call never happened.
         */
        int scalingMode;

        @Implementation
        protected void setVideoScalingMode(int mode) {
            scalingMode = mode;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final SurfaceHolder holder = new SurfaceView(context).getHolder();

    private VideoWallpaperService.VideoEngine startEngine(Uri expected) {
        // Gives the shadow media info for exactly this data source, with a 2000 ms duration and no
        // preparation delay, so prepare returns at once and the engine reaches start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, expected),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoWallpaperService service = Robolectric.setupService(VideoWallpaperService.class);
        // The cast exposes the package-private mediaPlayer field that the assertions read.
        VideoWallpaperService.VideoEngine engine = (VideoWallpaperService.VideoEngine) service.onCreateEngine();
        engine.onSurfaceCreated(holder);
        return engine;
    }

    @Test
    public void playsSelectedVideoMutedLoopingCropped() {
        // The file is never created; the shadow matches only its URI against the registered media
        // info.
        File video = new File(context.getExternalFilesDir(null), "christmastree/tree.mp4");
        // A stored path and the value "2", the pair that must make the engine play this file
        // cropped.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("selectedVideoPath", video.getPath())
                .putString("pref_scaling_mode", "2").commit();
        VideoWallpaperService.VideoEngine engine = startEngine(Uri.fromFile(video));
        ScalingMediaPlayer player = Shadow.extract(engine.mediaPlayer);
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(video)), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(engine.mediaPlayer.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, player.scalingMode);

        // Hiding must pause and showing must restart the same player.
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        engine.onSurfaceDestroyed(holder);
        // END is the shadow's state after release, and the engine must also drop its reference.
        assertEquals(State.END, player.getState());
        assertNull(engine.mediaPlayer);
    }

    @Test
    public void playsBundledClipFittedWhenNoVideoIsSelected() {
        // Built exactly as the engine builds it, since the player's data source must equal the one
        // registered.
        Uri clip = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.christmastree);
        // No preferences are stored, so the empty default path selects the clip and the default
        // "1" selects fitting.
        VideoWallpaperService.VideoEngine engine = startEngine(clip);
        ScalingMediaPlayer player = Shadow.extract(engine.mediaPlayer);
        assertEquals(DataSource.toDataSource(context, clip), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, player.scalingMode);
    }
}

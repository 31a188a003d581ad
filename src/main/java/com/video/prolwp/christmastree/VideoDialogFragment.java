/*
 * Shows one video wallpaper full screen, downloads its video file and lets the user apply it as
 * the live wallpaper. onCreate reads preview_url and video_url from the arguments. onCreateView
 * then shows the preview image, starts a rewarded ad load and, if storage permission is available,
 * runs DownloadVideoTask. When the download finishes, the local path is stored in videoPath, the
 * video plays muted in a loop, and the set-wallpaper button is made visible. Pressing it shows the
 * rewarded ad if one is ready and applies the wallpaper only once the reward is earned, or applies
 * it directly when no ad is ready.
 */
package com.video.prolwp.christmastree;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDialogFragment extends DialogFragment {

    private View rootView;
    private String previewUrl;
    private String videoUrl;
    private ImageView previewImage;
    private VideoView videoView;
    private ProgressBar progressBar;
    private RewardedAd rewardedAd;
    private Button setWallpaperButton;
    /**
     * Set by DownloadVideoTask.onPostExecute after a successful download, in the same step that
     * makes setWallpaperButton visible; setAsWallpaper writes it to preferences.
     */
    String videoPath = "";
    static VideoDialogFragment newInstance() {
        VideoDialogFragment f = new VideoDialogFragment();
        return f;
    }
    /**
     * Saves the chosen file and a scaling mode to the default preferences, then tries up to four
     * ways of opening a live wallpaper screen, each only if the one before threw. Only the first
     * attempt catches every exception; the later ones catch just ActivityNotFoundException, so
     * other failures there propagate out of this method.
     */
    private void setAsWallpaper() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedVideoPath", videoPath);
        editor.putString("pref_scaling_mode", "2");
        editor.commit();


        try {
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            // The component name is the app package plus VideoWallpaperService, so it matches only
            // if the service class sits directly in a package named like the app.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), getActivity().getPackageName() + ".VideoWallpaperService"));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            try {
                // The generic chooser does not preselect this app's service, so the user has to
                // pick it from the list.
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e3) {
                    try {
                        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                        // The last attempt names the service under a data.services subpackage of
                        // the app package; if it also fails, the user only gets a toast.
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), getActivity().getPackageName() + ".data.services.VideoWallpaperService"));
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e4) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e4.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when write permission is already granted, or on releases before M, where
     * permissions are granted at install. On M and later it requests the permission with request
     * code 112 and returns false, so onCreateView does not start the download in that call.
     */
    public Boolean checkStoragePermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the new ad immediately while it loads asynchronously, so callers must check isLoaded
     * before showing it. The load callbacks are empty, so a failed load just leaves isLoaded
     * false.
     */
    public RewardedAd loadRewardedAd() {
        RewardedAd ad = new RewardedAd(getActivity(), getResources().getString(R.string.admob_rewarded_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        ad.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        return ad;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = 0; // normal dialog style
        // A full-screen theme without a title bar makes the dialog cover the whole activity.
        int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        setStyle(style, theme);
        // newInstance attaches no arguments, so the caller must set a bundle holding these two
        // keys before the fragment is created.
        if (getArguments() != null) {
            previewUrl = getArguments().getString("preview_url");
            videoUrl  = getArguments().getString("video_url");
        }
    }

    /**
     * Takes the remote video address as params[0] and returns either the local file path or null,
     * updating the dialog's progress bar, video view and button on the main thread before and
     * after.
     */
    class DownloadVideoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... percent) {

        }

        @Override
        protected String doInBackground(String... params) {
            Uri uri = Uri.parse(params[0]);
            // The file is named after the last path segment of the address, so two addresses
            // ending in the same name share one local file.
            String fileName = uri.getLastPathSegment();
            String path = null;
            try {
                String folder = "";
                // From Q on, files go to the app-specific external directory; earlier releases use
                // a christmastree folder at the root of shared external storage, which is why
                // write permission is checked before this task runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    folder = getContext().getExternalFilesDir(null).toString()+"/christmastree";
                }else {
                    folder = Environment.getExternalStorageDirectory().toString()+"/christmastree";
                }

                path = folder+"/"+fileName;

                File file = new File(path);
                // A failed download deletes its partial file in the catch below, so an existing
                // file is treated as finished and returned without any network access.
                if (file.exists()) {
                    return path;
                }

                int count;
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The reported length is used only for the percentage; the data itself is read
                // through a second stream from url.openStream().
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                file = new File(folder);
                if (!file.exists()) {
                    // The folder is created only after the connection succeeded, just before the
                    // file is opened for writing.
                    file.mkdirs();
                }

                OutputStream output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percentage of bytes read so far: 512000 of 1024000 bytes gives
                    // (512000*100)/1024000 = 50. total is a long, so the product does not overflow
                    // int on large files, and onProgressUpdate ignores the value.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // path is still null only if the failure came before the target path was built,
                // and then there is no file to delete.
                if (path != null) {
                    new File(path).delete();
                }
                path = null;

            }
            // On any exception the partial file is deleted and null is returned.
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("MCApp","--- Downloaded: "+result);
            // A failed download returns null and shows no button; the progress bar is hidden in
            // that case too.
            if (result == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            videoPath = result;
            // Setting the path makes the VideoView prepare the file asynchronously; the
            // OnPreparedListener set in onCreateView then starts playback.
            videoView.setVideoPath(result);
            progressBar.setVisibility(View.GONE);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        previewImage = (ImageView) rootView.findViewById(R.id.placeholder);
        videoView = (VideoView) rootView.findViewById(R.id.videoview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);

        // Loading starts as soon as the view exists, so an ad may already be ready when the
        // download ends.
        rewardedAd = loadRewardedAd();

        setWallpaperButton = (Button) rootView.findViewById(R.id.btnSetWallpaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallpaper is set only from onUserEarnedReward, so closing the ad early sets
                // nothing; when no ad is ready it is set directly.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {

                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // A RewardedAd object can be shown only once, so a fresh one is loaded
                            // after every close.
                            rewardedAd = loadRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            setAsWallpaper();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {

                        }
                    };
                    rewardedAd.show(getActivity(), adCallback);
                } else {
                    setAsWallpaper();
                }
            }
        });

        // The preview image stays up during the download and until the video's first frame
        // renders.
        Glide.with(getContext())
                .load(previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(previewImage);

        if (checkStoragePermission()){
            // Every http: in the address becomes https:; an address that already uses https: is
            // unchanged because it does not contain the text http:.
            videoUrl = videoUrl.replace("http:","https:");
            new DownloadVideoTask().execute(videoUrl);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // A player that is already running is stopped first, so the settings below
                    // apply before the single start call.
                    if(mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.setLooping(true);
                    // Looping at zero volume on both channels makes a silent repeating clip, and
                    // the cropping mode fills the view instead of letterboxing.
                    mp.setVolume(0, 0);
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The placeholder is hidden only when rendering starts, so the view
                            // never shows a blank frame between the preview image and the video.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                previewImage.setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });
                    mp.start();
                } catch (Exception e) {
                    Log.e("MCApp", "--- Playback exception");
                }
            }
        });

        return rootView;
    }

}

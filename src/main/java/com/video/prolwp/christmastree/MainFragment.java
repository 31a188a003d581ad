/*
 * Hosts the main screen: a banner ad, an interstitial ad and four buttons that set the live
 * wallpaper, open settings, share the app and rate it. onCreateView inflates the layout and starts
 * both ad loads, and onActivityCreated then wires the buttons in that view. The set-wallpaper
 * button shows the interstitial when it has loaded and otherwise goes straight to
 * setLiveWallpaper. When a shown interstitial is closed, its listener requests the next ad and
 * then calls setLiveWallpaper, so the wallpaper screen opens on either path.
 */
package com.video.prolwp.christmastree;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment {

    View rootView;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public MainFragment() {
    }

    private void loadBannerAd(View view) {
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Creates one InterstitialAd for the fragment's view; the listener below reloads this same
     * object after each close, so later taps can show an ad again.
     */
    private void loadInterstitialAd() {
        // Called from onCreateView, so the interstitial is requested as soon as the view is built and is
        // usually ready before the first tap.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_int_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Only onAdClosed is handled, so a failed load leaves isLoaded false and taps fall through
        // to setLiveWallpaper directly.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The next ad is requested before the wallpaper screen opens, so it can load while
                // the user is on that screen.
                interstitialAd.loadAd(adRequest);
                setLiveWallpaper();
            }
        });
    }

    /**
     * Opens the system screen for changing the live wallpaper with VideoWallpaperService
     * preselected. The component is built from the class itself, so its package and class names
     * match wherever the service class lives.
     */
    private void setLiveWallpaper() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

        final String pkgName = VideoWallpaperService.class.getPackage().getName();
        final String clsName = VideoWallpaperService.class.getCanonicalName();
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkgName, clsName));

        // Writes an empty string under the key that VideoDialogFragment uses for its downloaded
        // file path, replacing any path stored by an earlier choice there.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selectedVideoPath", "");
        // commit writes before returning, so the value is stored before startActivity runs.
        editor.commit();

        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is assigned in onCreateView, so this lookup relies on onCreateView having run
        // before onActivityCreated.
        Button btnSetWallpaper = (Button) rootView.findViewById(R.id.btnSetWallpaper);
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded is false while the ad is still loading or after a failed load, and then
                // the wallpaper screen opens at once with no ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    setLiveWallpaper();
                }
            }
        });

        Button btnSettings = (Button) rootView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        Button btnShare = (Button) rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appName = getString(R.string.app_name);
                // share_msg_format receives the app name and this app's package name as its two
                // format arguments.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_format, appName, getActivity().getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });

        Button btnRate = (Button) rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or showing the rating dialog is swallowed, so a tap
                // on Rate can end with nothing shown.
                try {
                    RatingDialog.Builder builder = new RatingDialog.Builder(getActivity());
                    builder.threshold(4.0F);
                    builder.ratingBarColor(R.color.gray);
                    // The store page is derived from this app's own package name.
                    builder.playstoreUrl("market://details?id=" + getActivity().getPackageName());
                    builder.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String s) {
                        }
                    });
                    builder.build().show();

                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The banner view is looked up in the freshly inflated layout, so this call has to come
        // after inflate.
        loadBannerAd(rootView);
        loadInterstitialAd();
        return rootView;
    }
}

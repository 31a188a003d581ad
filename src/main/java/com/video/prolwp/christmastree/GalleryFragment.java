/*
 * Shows wallpapers in a two-column grid and opens a video dialog for the touched one. The view is
 * built with no adapter. A background task then queries WallpaperRepository and, back on the main
 * thread, attaches a WallpaperAdapter, so the grid stays empty until that query returns. A tap and
 * a long press both go to showVideo, which reads the wallpaper from the attached adapter and
 * passes its preview and video URLs to the dialog as arguments.
 */
package com.video.prolwp.christmastree;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of the visible wallpapers; a tap or long press opens the video dialog for one.
 */
public class GalleryFragment extends Fragment {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The listener turns raw touches on the grid into item clicks and long clicks by adapter
        // position.
        recyclerView.addOnItemTouchListener(new WallpaperAdapter.ItemTouchListener(getContext(), recyclerView,
                new WallpaperAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showVideo(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        showVideo(position);
                    }
                }));
        // Started on every view creation, so a recreated view queries the backend again.
        new LoadWallpapersTask().execute();
        return rootView;
    }

    private void showVideo(int position) {
        Wallpaper wallpaper = ((WallpaperAdapter) recyclerView.getAdapter()).getItem(position);
        Bundle args = new Bundle();
        // The dialog is read through these two argument keys; the tests read the same keys back
        // from the fragment tagged "video".
        args.putString("preview_url", wallpaper.previewUrl);
        args.putString("video_url", wallpaper.videoUrl);
        VideoDialogFragment dialog = VideoDialogFragment.newInstance();
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), "video");
    }

    private class LoadWallpapersTask extends AsyncTask<Void, Void, ArrayList<Wallpaper>> {
        @Override
        protected ArrayList<Wallpaper> doInBackground(Void... params) {
            // Runs off the main thread; a null result stands for a failed query.
            return WallpaperRepository.fetchVisibleWallpapers();
        }

        @Override
        protected void onPostExecute(ArrayList<Wallpaper> wallpapers) {
            // A failed query leaves the grid empty.
            if (wallpapers != null) {
                // Runs on the main thread, and setting the adapter here is the only step that
                // fills the grid.
                recyclerView.setAdapter(new WallpaperAdapter(recyclerView.getContext(), wallpapers));
            }
        }
    }
}

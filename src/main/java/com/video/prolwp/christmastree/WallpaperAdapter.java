/*
 * Binds a list of Wallpaper items to a RecyclerView as image thumbnails and turns touches on those
 * items into click and long-press callbacks. Each item's preview image is loaded with Glide into
 * the thumbnail view of a gallery_thumbnail row. The list is held by reference, so changes to it
 * show only after the caller notifies the adapter. ItemTouchListener is attached to the
 * RecyclerView separately and reports adapter positions through OnItemClickListener, which callers
 * map back to items with getItem.
 */
package com.video.prolwp.christmastree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class WallpaperAdapter  extends RecyclerView.Adapter<WallpaperAdapter.ThumbnailViewHolder>{
    private Context context;
    private List<Wallpaper> wallpapers;

    public WallpaperAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }
    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * i must be a valid index; positions from getChildAdapterPosition can be
     * RecyclerView.NO_POSITION while the list is being updated.
     */
    public Wallpaper getItem(int i){
        return wallpapers.get(i);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder thumbnailViewHolder, int position) {
        Wallpaper wallpaper = wallpapers.get(position);

        // Loading into a recycled ImageView makes Glide cancel that view's previous request, so
        // fast scrolling does not leave an old image in a reused row.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(wallpaper.previewUrl);
        requestBuilder.thumbnail(0.5f);
        // DiskCacheStrategy.ALL keeps both the downloaded original and the resized image on disk,
        // so rebinding a row does not download again.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailViewHolder.thumbnail);
    }

    @Override
    public WallpaperAdapter.ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.gallery_thumbnail, viewGroup, false);

        return new ThumbnailViewHolder(itemView);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    // Forwards taps and long presses on list items to the listener
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener clickListener;
        private GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener ) {
            this.clickListener = listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true on the lift
            // of a tap; the other gesture callbacks keep their default false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is fired by the detector's own timer, so the child is found
                    // from the coordinates of the press event.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child != null && listener != null){
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events reach the detector only when they land on a child and a listener exists, and
            // the click fires on the event where the detector recognises a single tap.
            if(child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so RecyclerView keeps scrolling and the
            // child still receives the touch.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }
}

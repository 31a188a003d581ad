/*
 * Loads the visible wallpapers from the Parse class VideoWallpapers, newest first, as Wallpaper
 * objects. find() blocks on the network, so callers must run this off the main thread. A
 * ParseException is printed and yields null, while a query with no matches yields an empty list.
 */
package com.video.prolwp.christmastree;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WallpaperRepository {
    public static ArrayList<Wallpaper> fetchVisibleWallpapers() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("VideoWallpapers");
        query.whereEqualTo("is_visible", true);
        query.orderByDescending("createdAt");
        List<ParseObject> objects = null;
        try {
            objects = query.find();
            ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
            for (ParseObject wallpaper : objects) {
                wallpapers.add(new Wallpaper(
                        wallpaper.getObjectId(),
                        wallpaper.getInt("wallpaper_id"),
                        wallpaper.getString("category"),
                        wallpaper.getString("preview_url"),
                        wallpaper.getString("video_url")));
            }
            return wallpapers;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}

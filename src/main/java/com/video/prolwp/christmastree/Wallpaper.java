/*
 * Holds the preview and video addresses for one wallpaper; the constructor takes three more values
 * but stores none of them.
 */
package com.video.prolwp.christmastree;

public class Wallpaper {
    public String previewUrl;
    public String videoUrl;

    public Wallpaper(String objectId, int wallpaperId, String category, String previewUrl, String videoUrl) {
        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}

package com.video.prolwp.christmastree;

/**
 * One linked app: its name and either an http link or a package name.
 */
public class AppInfo {
    /**
     * Both fields are set once and never change.
     */
    private final String name;
    private final String link;

    public AppInfo(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}

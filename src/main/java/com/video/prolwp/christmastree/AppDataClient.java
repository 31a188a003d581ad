package com.video.prolwp.christmastree;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads and parses the list of linked apps.
 */
public class AppDataClient {
    /**
     * Returns the text at url, else the text at fallbackUrl, else null. Blocks the caller.
     */
    public static String downloadJson(String url, String fallbackUrl) {
        // Blocks on the network, so callers must run it off the main thread.
        String json = download(url);
        // The fallback is tried only when the first download fails, not when it returns empty
        // text.
        return json != null ? json : download(fallbackUrl);
    }

    private static String download(String address) {
        // Any IOException, including a malformed address, ends in null.
        try (InputStream input = new URL(address).openStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // Bytes are decoded only once complete, so a character split across two reads stays
            // whole.
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parses a JSON array of objects with "name" and "link", leaving out this app's own package.
     */
    public static List<AppInfo> parseAppList(String json, Context context) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // A missing "link" or "name" throws, and one bad entry fails the whole list.
            String link = app.getString("link");
            // Only an exact match with this package is dropped.
            if (!link.equals(context.getPackageName())) {
                apps.add(new AppInfo(app.getString("name"), link));
            }
        }
        return apps;
    }
}

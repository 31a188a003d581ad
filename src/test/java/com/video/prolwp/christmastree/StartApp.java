/*
 * Drives the app page by page so its state can be read from printed output and images. For each
 * pager page it lets background loads run and prints the page title. It then walks the page
 * fragment's visible views to print their text and any wallpaper list, and draws the whole window
 * into a PNG under target. Screen size and density come from the Config qualifiers, and native
 * graphics mode makes the bitmap show real rendering.
 */
package com.video.prolwp.christmastree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here): opens MainActivity, prints what each of the
 * three pages shows and saves a screenshot of each as target/page-N.png. Run by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The page count comes from the adapter, so every title in page_titles yields one printout
        // and one screenshot.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            // The Wallpapers and More apps pages load in the background.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("== Page " + page + ": " + pager.getAdapter().getPageTitle(page));
            print(activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView());
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target directory must already exist, since FileOutputStream does not create
            // parent directories.
            try (FileOutputStream out = new FileOutputStream("target/page-" + page + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof WallpaperAdapter) {
            // Prints every item the adapter holds, not only the rows laid out on screen.
            WallpaperAdapter adapter = (WallpaperAdapter) ((RecyclerView) view).getAdapter();
            System.out.println("  " + adapter.getItemCount() + " wallpapers");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                System.out.println("  thumbnail: " + adapter.getItem(i).previewUrl);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

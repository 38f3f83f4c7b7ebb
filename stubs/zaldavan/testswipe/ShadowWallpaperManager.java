package zaldavan.testswipe;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's wallpaper service (Robolectric's own shadow of WallpaperManager does
 * not load at sdk 35): getFastDrawable() answers the wallpaper that a run has set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    public static Drawable wallpaper;

    /**
     * Gives the stored field, null until set, not the system wallpaper.
     */
    @Implementation
    protected Drawable getFastDrawable() {
        return wallpaper;
    }
}

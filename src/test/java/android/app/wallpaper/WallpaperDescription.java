package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and
 * SDK 35's android-all lacks it, so no wallpaper call could run under the tests without it. Only
 * its name is needed.
 */
public class WallpaperDescription {
}

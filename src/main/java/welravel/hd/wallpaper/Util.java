package welravel.hd.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;

import welravel.hd.BackgroundWorker;

/**
 * Tells whether the app's live wallpaper is active, and restarts the automatic wallpaper change
 * through it or, without it, through WorkManager.
 */
public class Util {

    /**
     * True when LiveWallpaperService is the live wallpaper now set.
     */
    public boolean getData(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getComponent().equals(new ComponentName(context, LiveWallpaperService.class));
    }

    /**
     * Callers pass false for now; the flag is not read.
     */
    public void scheduleWallpaper(Context context, boolean flag) {
        if (getData(context)) {
            LiveWallpaperService.scheduleNextChange();
        } else {
            BackgroundWorker.scheduleWallpaper(context);
        }
    }
}

/*
 * Changes the device wallpaper to a randomly picked file from the Auto-Wallpaper folder on
 * external storage. scheduleWallpaper enqueues a one-time WorkManager request for this worker once
 * the folder holds more than one entry. The request is delayed by the interval saved in the app's
 * preferences and waits until the battery is not low. doWork then decodes the chosen file and
 * hands it to WallpaperManager.
 */
package welravel.hd;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import welravel.hd.wallpaper.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BackgroundWorker extends Worker {

    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters param) {
        super(context, param);
    }

    @NonNull
    @Override
    public Result doWork() {
        String path = Environment.getExternalStorageDirectory().toString() + "/Auto-Wallpaper/";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        // On the first run mkdirs creates the folder; it is then empty, so the wallpaper stays as
        // it is.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File[] files = directory.listFiles();
        // listFiles() returns null when the folder cannot be read
        if (files == null) {
            files = new File[0];
        }
        Log.d("Files", "Size: " + files.length);
        Bitmap bitmap;
        if (files.length > 0) {
            // nextInt(n) gives 0 to n-1, so with 4 files the index is 0, 1, 2 or 3.
            Random random = new Random();
            // Any entry in the folder may be chosen, including ones that are not images;
            // decodeFile then returns null and the wallpaper is left unchanged.
            bitmap = BitmapFactory.decodeFile(files[random.nextInt(files.length)].getAbsolutePath());
            if (bitmap == null) {
                return Result.success();
            }
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // Suggests the bitmap's own size as the desired wallpaper size before setting it.
            wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
            try {
                wallpaperManager.setBitmap(bitmap);
            } catch (IOException e) {
                // A failed set is only logged; the worker still reports success.
                e.printStackTrace();
            }
        }
        Log.e("Files", "Background Worker");

        // Success is returned on every path, so WorkManager does not retry this work.
        return Result.success();
    }

    public static void scheduleWallpaper(Context context) {

        String[] list = {};
        File directory = new File(Environment.getExternalStorageDirectory(), "Auto-Wallpaper");
        if (directory.exists()) {
            list = directory.list();
        }

        // With zero or one entries there is nothing to rotate between, so no work is scheduled;
        // list() can also return null for an unreadable folder.
        if (list != null && list.length > 1) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            // The interval is stored in milliseconds; the default 15 * 60 * 1000 = 900000 ms
            // becomes a 900 s delay below.
            int timeToChange = prefs.getInt("TIMETOCHANGEBACHGROUND", 15 * 60 * 1000);

            Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();

            Data inputData = new Data.Builder().putString("workType", "PeriodicTime").build();

            // Integer division drops the sub-second part, e.g. 90500 ms gives a 90 s delay.
            int timeinSec = timeToChange / 1000;
            Log.e("Files", timeinSec + "");

            OneTimeWorkRequest.Builder requestBuilder;
            requestBuilder =
                    new OneTimeWorkRequest.Builder(BackgroundWorker.class)
                            .setConstraints(constraints)
                            .setInitialDelay(timeinSec, TimeUnit.SECONDS)
                            .setInputData(inputData)
                            .addTag("welravel");


            OneTimeWorkRequest wallpaperRequest = requestBuilder.build();

            // Each call adds another request; the tag lets them be looked up or cancelled as a
            // group.
            WorkManager.getInstance().enqueue(wallpaperRequest);
        }
    }
}

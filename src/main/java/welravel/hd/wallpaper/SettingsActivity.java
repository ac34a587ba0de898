/*
 * Lets the user choose how often the wallpaper changes and apply a random wallpaper at once. The
 * chosen spinner index is kept in shared preferences named after the app and read back in onCreate
 * to restore the selection; every selection stores the interval in milliseconds and the index,
 * then asks Util to reschedule. The change button, when Util.getData returns true, picks a random
 * file from an Auto-Wallpaper folder on external storage and sets it as the wallpaper.
 */
package welravel.hd.wallpaper;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Position i here must match case i in the selection switch, so labels and millisecond values
     * have to keep the same order and count.
     */
    String[] intervalLabels = {
            "15 Minutes",
            "30 Minutes",
            "45 Minutes",
            "1 Hour",
            "2 Hours",
            "5 Hours",
            "10 Hours",
            "1 Day",
            "2 Days",
            "5 Days",
            "1 Week",
            "2 Weeks"
    };
    SharedPreferences prefs;
    /**
     * Restored from the saved index, defaulting to 0, the 15-minute entry.
     */
    int savedIntervalIndex;
    Spinner intervalSpinner;

    private void initView() {
        this.intervalSpinner = findViewById(R.id.spinner);
        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.intervalLabels);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.intervalSpinner.setAdapter(intervalAdapter);
        this.intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The largest value, 1,209,600,000 for two weeks, still fits in an int, whose limit is
            // 2,147,483,647; a four-week interval would overflow.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The values are milliseconds; for example, index 3 stores 3,600,000
                // = 60 * 60 * 1000, which is one hour.
                int autoSwitchMillis = 0;
                SharedPreferences.Editor editor = SettingsActivity.this.prefs.edit();
                switch (i) {
                    case 0:
                        autoSwitchMillis = 900000;
                        break;
                    case 1:
                        autoSwitchMillis = 1800000;
                        break;
                    case 2:
                        autoSwitchMillis = 2700000;
                        break;
                    case 3:
                        autoSwitchMillis = 3600000;
                        break;
                    case 4:
                        autoSwitchMillis = 7200000;
                        break;
                    case 5:
                        autoSwitchMillis = 18000000;
                        break;
                    case 6:
                        autoSwitchMillis = 36000000;
                        break;
                    case 7:
                        autoSwitchMillis = 86400000;
                        break;
                    case 8:
                        autoSwitchMillis = 172800000;
                        break;
                    case 9:
                        autoSwitchMillis = 432000000;
                        break;
                    case 10:
                        autoSwitchMillis = 604800000;
                        break;
                    case 11:
                        autoSwitchMillis = 1209600000;
                        break;
                    default:
                        editor.putString("TIMETOCHANGEBACHGROUNDTEXT", SettingsActivity.this.intervalLabels[i]);
                        editor.apply();
                        new Util().scheduleWallpaper(SettingsActivity.this, false);
                        break;
                }
                // The millisecond interval and the spinner index go under separate keys through
                // the same editor.
                editor.putInt("TIMETOCHANGEBACHGROUND", autoSwitchMillis);
                editor.apply();
                editor.putInt("TIMETOCHANGEBACHGROUNDTEXTT", i);
                editor.apply();
                editor.commit();
                // Reschedules right away so the new interval takes effect without waiting for the
                // old one.
                new Util().scheduleWallpaper(SettingsActivity.this, false);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restores the saved choice; the spinner may report this as a selection, which rewrites
        // the same values and reschedules once.
        this.intervalSpinner.setSelection(this.savedIntervalIndex);
    }

    public void onBackClick(View view) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        this.savedIntervalIndex = this.prefs.getInt("TIMETOCHANGEBACHGROUNDTEXTT", 0);
        findViewById(R.id.wallpaperContainer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        findViewById(R.id.changeWallpaper).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (new Util().getData(SettingsActivity.this)) {
                    // The folder is created when missing, so the first use finds it empty and
                    // nothing is applied.
                    String path = Environment.getExternalStorageDirectory().toString() + "/Auto-Wallpaper/";
                    Log.d("Files", "Path: " + path);
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File[] fileList = file.listFiles();
                    // listFiles returns null when the path cannot be listed; an empty array keeps
                    // the length check below working.
                    if (fileList == null) {
                        fileList = new File[0];
                    }
                    Log.d("Files", "Size: " + fileList.length);
                    if (fileList.length > 0) {
                        // Picks one file at random; decodeFile returns null for anything that is
                        // not an image, and the wallpaper is then left as it is.
                        Bitmap myBitmap = BitmapFactory.decodeFile(fileList[new Random().nextInt(fileList.length)].getAbsolutePath());
                        if (myBitmap == null) {
                            return;
                        }
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(SettingsActivity.this.getApplicationContext());
                        // Asks the wallpaper manager for the bitmap's own size, for example 1080
                        // by 1920 for a 1080x1920 image.
                        myWallpaperManager.suggestDesiredDimensions(myBitmap.getWidth(), myBitmap.getHeight());
                        // The toast is shown only once setBitmap has succeeded.
                        try {
                            myWallpaperManager.setBitmap(myBitmap);
                            Toast.makeText(SettingsActivity.this, "New wallpaper applied", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                // Shown when Util.getData returns false.
                Toast.makeText(SettingsActivity.this, "No wallpaper service running", Toast.LENGTH_SHORT).show();
            }
        });
        initView();
    }
}

/*
 * Walks once through the app as a single Robolectric test, with native graphics so that drawing
 * yields real pixels. Each screen after the splash comes from next(), which builds the activity
 * from the intent the previous step started. The steps therefore run in order, and each click must
 * start the expected activity. Fixed real-time waits give requests and image loads on other
 * threads time to arrive before a screen is drawn. The preview, viewer and save steps run only
 * when the opened category lists at least one preview.
 */
package welravel.hd;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import welravel.hd.wallpaper.HomeActivity;
import welravel.hd.wallpaper.PlayerActivity;
import welravel.hd.wallpaper.R;
import welravel.hd.wallpaper.SettingsActivity;
import welravel.hd.wallpaper.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as a user would: the launcher opens the splash, storage is allowed,
 * the home screen comes, a category and a preview are opened and the preview is saved. Each
 * screen reached is saved as a PNG in target/screens. Not one of the tests: the README says how
 * to run it against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Relative to the working directory the test runs in.
     */
    private final File screens = new File("target/screens");
    /**
     * Numbers the files in the order taken, as in 1-splash.png, 2-home-latest.png.
     */
    private int shot;

    private void screenshot(View window, String name) throws IOException {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out the window at display size by hand, so the bitmap covers the full
        // screen.
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Creates the folder if needed; existing files with the same name are overwritten.
        screens.mkdirs();
        File file = new File(screens, ++shot + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call takes the
        // following one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void run() throws IOException {
        System.out.println("API: " + System.getProperty("wallpaper.api"));
        // The launch intent from the manifest, so the splash starts just as the launcher would
        // open it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        screenshot(splash.getWindow().getDecorView(), "splash");
        // The splash has asked for storage on start; granting it lets the app go on to the home
        // screen.
        Play.answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // peekNextStartedActivity, unlike get, leaves the intent queued for next().
        Play.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        HomeActivity home = next(HomeActivity.class);
        View homeView = home.getWindow().getDecorView();
        Play.forMillis(3000);
        screenshot(homeView, "home-latest");
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tabs 1 and 2 are categories and downloads; each file is named from the tab's text in
        // lower case.
        for (int tab = 1; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            Play.forMillis(3000);
            screenshot(homeView, "home-" + tabs.getTabAt(tab).getText().toString().toLowerCase());
        }

        // Fragment 1 is taken to be the categories tab, since HomeActivity's pager keeps all three
        // tabs alive.
        RecyclerView categories = (RecyclerView) home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        // Opens the first category, which needs at least one row in the categories table.
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTeamName).performClick();
        PlayerActivity category = next(PlayerActivity.class);
        Play.forMillis(3000);
        screenshot(category.getWindow().getDecorView(), "category-previews");

        RecyclerView previews = category.findViewById(R.id.recyclerView);
        if (previews.getAdapter().getItemCount() > 0) {
            previews.findViewHolderForAdapterPosition(0).itemView.performClick();
            FullScreenActivity viewer = next(FullScreenActivity.class);
            Play.forMillis(3000);
            screenshot(viewer.getWindow().getDecorView(), "viewer");
            Play.tap(viewer.getWindow().getDecorView(), R.string.save);
            Play.forMillis(3000);
            Dialog sheet = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
            screenshot(sheet.getWindow().getDecorView(), "save-sheet");
            // The HD button, as in FullScreenTest, and the folder below lists each file saved with
            // its size.
            sheet.findViewById(R.id.container4Image).performClick();
            Play.forMillis(3000);
            for (File saved : new File(Environment.getExternalStorageDirectory(), "Auto-Wallpaper").listFiles()) {
                System.out.println("saved: " + saved.getName() + ", " + saved.length() + " bytes");
            }
        }

        // The home screen's window still holds the settings button, so it is tapped there after
        // the other screens.
        Play.tap(homeView, R.string.dialog_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        Play.forMillis(3000);
        screenshot(settings.getWindow().getDecorView(), "settings");
    }
}

/*
 * Tests the settings screen, the scheduled wallpaper change and the live wallpaper engine. Images
 * are written as real PNGs into the Auto-Wallpaper folder, and NATIVE graphics mode lets their
 * pixels be read back from the wallpaper manager or a screen bitmap. A scheduled change is found
 * as a pending JobScheduler job by its minimum latency. The job's work is then started by hand
 * through WorkManagerImpl, using the work spec id from the job's extras. The live wallpaper engine
 * is driven the way a host drives it, drawing through a proxied SurfaceHolder onto a bitmap that
 * the test inspects.
 */
package welravel.hd.wallpaper;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Spinner;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.UUID;

import welravel.hd.Play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Auto-Wallpaper");
    private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);

    /** Two downloaded images of one colour, as the app saves them. */
    private void downloadTwo(int color) throws IOException {
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Every pixel of the 30×60 image has one colour, so any sampled pixel must equal it.
            Bitmap image = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The user picks this app's live wallpaper in the system's picker. */
    private void chooseTheLiveWallpaper() throws Exception {
        // Granting this permission lets setWallpaperComponent make LiveWallpaperService the active
        // wallpaper.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        wallpapers.setWallpaperComponent(new ComponentName(app, LiveWallpaperService.class));
    }

    /**
     * Returns the first pending job whose minimum latency equals the delay, or null if there is
     * none. Delays are in milliseconds: 3600000 is one hour and 900000 is fifteen minutes.
     */
    private JobInfo jobWithDelay(long delay) {
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getMinLatencyMillis() == delay) {
                return job;
            }
        }
        return null;
    }

    @Test
    public void choosingAnIntervalStoresItAndSchedulesTheNextChangeAfterIt() throws IOException {
        downloadTwo(Color.RED);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(3);
        // Spinner index 3 is expected to schedule a job one hour out.
        Play.until(() -> jobWithDelay(3600000) != null);
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Both the interval in milliseconds and the chosen spinner index are expected under these
        // keys.
        assertEquals(3600000, prefs.getInt("TIMETOCHANGEBACHGROUND", 0));
        assertEquals(3, prefs.getInt("TIMETOCHANGEBACHGROUNDTEXTT", 0));
    }

    @Test
    public void theScheduledWorkerSetsAnImageFromTheFolder() throws IOException {
        downloadTwo(Color.BLUE);
        // With false, a job with the 900000 ms delay is expected.
        new Util().scheduleWallpaper(app, false);
        Play.until(() -> jobWithDelay(900000) != null);
        // The job scheduler's part once the delay has passed: it starts the work.
        WorkManagerImpl.getInstance().startWork(jobWithDelay(900000).getExtras().getString("EXTRA_WORK_SPEC_ID"));
        Play.until(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // Pixel (5, 5) lies inside the 30×60 image.
        assertEquals(Color.BLUE, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
    }

    @Test
    public void changeWallpaperNowSetsAnImageWhenTheLiveWallpaperIsActive() throws Exception {
        downloadTwo(Color.GREEN);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.changeWallpaper).performClick();
        // With the live wallpaper not chosen, the click only toasts and leaves the system
        // wallpaper unset.
        assertEquals("No wallpaper service running", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        chooseTheLiveWallpaper();
        settings.findViewById(R.id.changeWallpaper).performClick();
        assertEquals("New wallpaper applied", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
    }

    @Test
    public void whatIsNoImageOrCantBeListedLeavesTheWallpaperAsItIs() throws Exception {
        // Two entries that are no images: folders.
        new File(folder, "a").mkdirs();
        new File(folder, "b").mkdirs();
        new Util().scheduleWallpaper(app, false);
        Play.until(() -> jobWithDelay(900000) != null);
        String work = jobWithDelay(900000).getExtras().getString("EXTRA_WORK_SPEC_ID");
        WorkManagerImpl.getInstance().startWork(work);
        // The worker must finish as SUCCEEDED even though it found nothing to set.
        Play.until(() -> state(work).isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, state(work));

        chooseTheLiveWallpaper();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first click sees only the two directories.
        settings.findViewById(R.id.changeWallpaper).performClick();
        new File(folder, "a").delete();
        new File(folder, "b").delete();
        // The folder must be emptied before it can be deleted; a plain file then takes its path,
        // so the second click cannot list it.
        folder.delete();
        folder.createNewFile();
        settings.findViewById(R.id.changeWallpaper).performClick();
        // Neither click may set a wallpaper.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    private static WorkInfo.State state(String work) {
        try {
            // get blocks on the future; any failure is rethrown unchecked so this helper can be
            // called inside the polling lambdas.
            return WorkManager.getInstance().getWorkInfoById(UUID.fromString(work)).get().getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The engine as the wallpaper host runs it, drawing onto a surface of the given bitmap which,
     * as a real one, can't be locked again before it is posted.
     */
    private WallpaperService.Engine showTheLiveWallpaper(LiveWallpaperService service, Bitmap screen) {
        // A one-element array lets the lambda change the lock state.
        boolean[] locked = {false};
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    // A second lockCanvas without a post throws, as a real surface does; otherwise
                    // it locks and draws onto the given bitmap.
                    if (method.getName().equals("lockCanvas")) {
                        if (locked[0]) {
                            throw new IllegalArgumentException("Surface was already locked");
                        }
                        locked[0] = true;
                        return new Canvas(screen);
                    }
                    // Only unlockCanvasAndPost clears the lock; every other call leaves it as it
                    // is and returns null.
                    locked[0] &= !method.getName().equals("unlockCanvasAndPost");
                    return null;
                });
        // Creates the engine, attaches the proxied holder and makes it visible, then waits until
        // some pixel has been drawn.
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        Play.until(() -> countPainted(screen) > 0);
        return engine;
    }

    private void showTheLiveWallpaper(Bitmap screen) {
        showTheLiveWallpaper(Robolectric.setupService(LiveWallpaperService.class), screen);
    }

    private static void timePasses(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int countPainted(Bitmap screen) {
        // One read of all pixels: a getPixel call each is too slow to poll.
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int painted = 0;
        for (int pixel : pixels) {
            // The bitmap starts fully transparent (0), so any non-zero pixel has been drawn.
            painted += pixel != 0 ? 1 : 0;
        }
        return painted;
    }

    @Test
    public void theLiveWallpaperDrawsAnImageFromTheFolder() throws IOException {
        downloadTwo(Color.YELLOW);
        Bitmap screen = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        showTheLiveWallpaper(screen);
        // (60, 100) is the centre of the 120×200 screen.
        assertEquals(Color.YELLOW, screen.getPixel(60, 100));
    }

    @Test
    public void theLiveWallpaperDrawsTheHintWithNoImages() {
        // With the permission granted and no images in the folder, the engine is expected to draw
        // more than 100 pixels of its hint.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap screen = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        showTheLiveWallpaper(screen);
        assertTrue(countPainted(screen) > 100);
    }

    @Test
    public void aReloadOfAFileSinceDeletedLeavesTheSurfaceFreeForTheNextImage() throws IOException {
        downloadTwo(Color.YELLOW);
        Bitmap screen = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        showTheLiveWallpaper(service, screen);
        new File(folder, "a.png").delete();
        new File(folder, "b.png").delete();
        // Both files are gone before this configuration change reaches the engine.
        service.onConfigurationChanged(new Configuration());
        timePasses(2);
        downloadTwo(Color.GREEN);
        // The green images written two seconds later must reach the screen within ten seconds, so
        // the earlier failed load must have left the surface unlocked.
        timePasses(10);
        assertEquals(Color.GREEN, screen.getPixel(60, 100));
    }

    @Test
    public void closingAPreviewLeavesTheWallpaperChanging() throws IOException {
        downloadTwo(Color.YELLOW);
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        Bitmap home = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        WallpaperService.Engine wallpaper = showTheLiveWallpaper(service, home);
        // Hides the home engine while a second engine, drawing to its own bitmap, is created and
        // destroyed, as a preview would be.
        wallpaper.onVisibilityChanged(false);
        showTheLiveWallpaper(service, Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888)).onDestroy();
        wallpaper.onVisibilityChanged(true);
        timePasses(10);
        // Clearing the home bitmap to 0 and waiting again proves that the yellow pixel comes from
        // a later draw by the first engine.
        home.eraseColor(0);
        timePasses(10);
        assertEquals(Color.YELLOW, home.getPixel(60, 100));
    }
}

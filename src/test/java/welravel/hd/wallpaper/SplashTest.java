/*
 * Tests SplashScreen's storage permission flow and its hand-off to HomeActivity. When storage is
 * allowed, the database is opened and, after 2000 ms, HomeActivity starts and the splash finishes.
 * HomeActivity shows three lists, starts NotifyService and opens settings from a view beside the
 * tabs. When storage is denied, a dialog offers a retry or reports the denial. After
 * Play.storageDeniedBefore it is titled permission_denied_title, and otherwise permission_title,
 * which can open the app's details settings.
 */
package welravel.hd.wallpaper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welravel.hd.Play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashScreen launch() {
        // Launches the splash with the package's launch intent, as the launcher would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    @Test
    public void allowingStorageOpensTheDatabaseThenHomeWithItsThreeLists() {
        SplashScreen splash = launch();
        Play.answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // wallpaper.db must exist once the permission is granted.
        assertTrue(app.getDatabasePath("wallpaper.db").exists());

        // Nothing has started at 1900 ms; 100 ms more reaches 2000 ms, when HomeActivity must
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> lists = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only fragments that have a view are counted, and each must hold a RecyclerView.
            if (fragment.getView() != null) {
                lists.add(fragment.getClass());
                assertTrue(fragment.getView().findViewById(R.id.recyclerView) instanceof RecyclerView);
            }
        }
        // The lists must appear in this order: PlayerFragment, TeamFragment, then LatestFragment.
        assertEquals(Arrays.asList(PlayerFragment.class, TeamFragment.class, LatestFragment.class), lists);
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((ViewGroup) home.findViewById(R.id.tabs).getParent()).getChildAt(1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialOffersARetryThatAsksAgainOrReportsTheDenial() {
        Play.storageDeniedBefore();
        SplashScreen splash = launch();
        Play.answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_denied_title), shadowOf(dialog).getTitle().toString());
        // A denial must not create the database.
        assertFalse(app.getDatabasePath("wallpaper.db").exists());

        // The negative button asks for the permission again, and that request is denied once more;
        // the positive button of the next dialog reports the denial as a toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Play.answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_denied_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterDontAskAgainTheSettingsDialogOpensTheAppsDetailsOrReportsTheDenial() {
        SplashScreen splash = launch();
        Play.answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the app's details settings with the data package:<this package
        // name>.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A new splash denied again, with its negative button, reports the denial as a toast
        // instead.
        Play.answerPermissions(launch(), PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_denied_title), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of FullScreenTest's viewer, FullScreenActivity, run against TestApi's local
 * server. Before each test, page 1 of category "10" is served with three previews, along with the
 * pic_v and orsrc pictures of preview 2. Through Play, a test taps a button by its text, answers
 * the storage request, waits for the "Dialog" bottom sheet and picks a size. A download counts as
 * finished when the media-scan broadcast arrives, and its result is checked by the bytes in
 * Auto-Wallpaper/2.png.
 */
package welravel.hd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import welravel.hd.wallpaper.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both sizes of preview 2 are saved to this one path, so a second download replaces the first.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Auto-Wallpaper/2.png");
    /**
     * The two bodies differ, so the bytes on disk show which size was fetched.
     */
    private final byte[] hd = "pic_v bytes of preview 2".getBytes();
    private final byte[] fullHd = "orsrc bytes of preview 2, larger".getBytes();

    @Before
    public void serve() {
        // Server routes and the request log are shared across the JVM, so the previous test's
        // routes are cleared first.
        TestApi.reset();
        // Category "10", page 1, limit 50, count 3 gives ids 1 to 3. Preview 2's URLs are base +
        // "ico_v/10/2.png", with pic_v and orsrc in place of ico_v for its two larger sizes.
        TestApi.servePage("10", 1, 50, 3);
        // The server matches the request URI exactly, and base ends in "/scripts/", so these are
        // the paths the app's requests arrive on.
        TestApi.routes().put("/scripts/pic_v/10/2.png", hd);
        TestApi.routes().put("/scripts/orsrc/10/2.png", fullHd);
    }

    /** The viewer as a tap on the second tile of the latest grid opens it. */
    private FullScreenActivity open() {
        Intent intent = new Intent(app, FullScreenActivity.class)
                .putParcelableArrayListExtra("PLAYERLIST", TestApi.players("10", 1, 50))
                .putExtra("IMAGE_POSITION", 1);
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    /** Taps a layout button, allows storage, and returns the bottom sheet's view. */
    private View sheetAfterTapping(FullScreenActivity viewer, int button) {
        Play.tap(viewer.getWindow().getDecorView(), button);
        // The tap must already have started the permission request, because answerPermissions
        // takes it as the next started activity.
        Play.answerPermissions(viewer, PackageManager.PERMISSION_GRANTED);
        Play.until(() -> viewer.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        // The sheet's content view is found by id, and its root is the whole sheet, where the size
        // buttons are looked up.
        return ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog()
                .findViewById(R.id.container4Image).getRootView();
    }

    private void download(View sheet, int button) {
        // Broadcasts already sent are counted, so that only the one this click causes is checked.
        int scans = shadowOf(app).getBroadcastIntents().size();
        sheet.findViewById(button).performClick();
        // The download runs off the main thread; the scan broadcast marks its end.
        Play.until(() -> shadowOf(app).getBroadcastIntents().size() > scans);
        Intent scan = shadowOf(app).getBroadcastIntents().get(scans);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void opensAtTheGivenPreviewAndLoadsItsLargerPicture() {
        FullScreenActivity viewer = open();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The viewer asks for the pic_v picture, not the ico_v thumbnail it was handed.
        Play.until(() -> TestApi.requests().contains("/scripts/pic_v/10/2.png"));
        // Waits until no page the pager holds still shows its loading indicator.
        Play.until(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.imgLoading).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void saveDownloadsHdAndFullHdIntoAutoWallpaper() throws Exception {
        View sheet = sheetAfterTapping(open(), R.string.save);
        download(sheet, R.id.container4Image);
        assertArrayEquals(hd, Files.readAllBytes(saved.toPath()));
        download(sheet, R.id.fullHD);
        // Same file as before, now with the orsrc bytes.
        assertArrayEquals(fullHd, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareSendsTheDownloadedFileWithTheText() throws Exception {
        download(sheetAfterTapping(open(), R.string.share), R.id.container4Image);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // What the receiving app reads through the stream's URI.
        assertArrayEquals(hd, app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_content)));
    }

    @Test
    public void aFailedDownloadSharesNothing() {
        // Without this route the server answers 404 for the pic_v picture.
        TestApi.routes().remove("/scripts/pic_v/10/2.png");
        View sheet = sheetAfterTapping(open(), R.string.share);
        sheet.findViewById(R.id.container4Image).performClick();
        // The dialog shown by the click is taken as the progress dialog; its closing marks the end
        // of the attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        Play.until(() -> !progress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No scan broadcast at all means nothing was saved.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aDenialShowsTheRetryDialogInsteadOfTheSheet() {
        // With the rationale flag set, a denial leads to the retry alert checked below.
        Play.storageDeniedBefore();
        FullScreenActivity viewer = open();
        Play.tap(viewer.getWindow().getDecorView(), R.string.set_as);
        Play.answerPermissions(viewer, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_content), shadowOf(dialog).getMessage().toString());
        // A single pass of the looper, so a pending sheet commit would run before the check.
        Play.until(() -> true);
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void backWithTheAdFreeTimerRunningCloses() {
        ((WallpaperApplication) app).start(0);
        FullScreenActivity viewer = open();
        // Tapping the button whose text is the back string finishes the viewer at once.
        Play.tap(viewer.getWindow().getDecorView(), R.string.back);
        assertTrue(viewer.isFinishing());
    }
}

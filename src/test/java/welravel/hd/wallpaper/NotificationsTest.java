/*
 * Checks what starting NotifyService or receiving a Firebase push does. Both fetch the first page
 * of list "10" and post notification 1, whose big picture joins the two newest previews and opens
 * SplashScreen. A push without data makes no request, and a list with a single preview posts
 * nothing. Previews are served as real PNGs through TestApi, and NATIVE graphics mode keeps real
 * pixels in the bitmaps so the merged picture can be measured.
 */
package welravel.hd.wallpaper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import welravel.hd.Play;
import welravel.hd.TestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Serves the first page of the latest list with this many previews, each a real image: the
     * first a red portrait, the others blue landscapes.
     */
    private static void serveLatest(int previews) {
        TestApi.reset();
        TestApi.servePage("10", 1, 10, previews);
        for (int id = 1; id <= previews; id++) {
            // Preview 1 is a 200×300 portrait and every later one a 300×200 landscape, so the two
            // halves can be told apart by colour.
            Bitmap image = Bitmap.createBitmap(id == 1 ? 200 : 300, id == 1 ? 300 : 200, Bitmap.Config.ARGB_8888);
            image.eraseColor(id == 1 ? Color.RED : Color.BLUE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Each PNG is served at /scripts/ico_v/10/<id>.png, matching the ids on the served
            // page.
            TestApi.routes().put("/scripts/ico_v/10/" + id + ".png", png.toByteArray());
        }
    }

    private void assertTheMergedNotificationOpensTheSplash() {
        // Notification 1 is the id both the service and the push are expected to use.
        Play.until(() -> shadowOf(notifications).getNotification(1) != null);
        Notification posted = shadowOf(notifications).getNotification(1);
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(400, picture.getWidth());
        assertEquals(200, picture.getHeight());
        // Side by side, whichever arrived first: the portrait 200 columns wide, the landscape 133.
        int[] row = new int[400];
        // Reads one full row at y = 100, the middle of the 200-pixel-high picture.
        picture.getPixels(row, 0, 400, 0, 100, 400, 1);
        assertEquals(200, Arrays.stream(row).filter(pixel -> pixel == Color.RED).count());
        assertEquals(133, Arrays.stream(row).filter(pixel -> pixel == Color.BLUE).count());
        // Red 200 and blue 133 leave 400 − 200 − 133 = 67 columns; column 333 is among them and
        // must stay fully transparent (0).
        assertEquals(0, row[333]);
        assertEquals(SplashScreen.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static RemoteMessage message(boolean withData) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        // The data variant carries the single pair "new" → "wallpapers"; the other carries no data
        // at all.
        return (withData ? builder.addData("new", "wallpapers") : builder).build();
    }

    @Test
    public void startingNotifyServicePostsTheTwoNewestPreviewsAsOnePictureEachTime() {
        serveLatest(2);
        // The second startCommand, with start id 2, shows that a repeated start posts again.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        assertTheMergedNotificationOpensTheSplash();
        // Clearing notification 1 makes the next check wait for a fresh post rather than find the
        // old one.
        notifications.cancelAll();
        service.startCommand(0, 2);
        assertTheMergedNotificationOpensTheSplash();
    }

    @Test
    public void aPushWithDataDoesTheSame() {
        serveLatest(2);
        WallpaperFirebaseMessagingService service = Robolectric.setupService(WallpaperFirebaseMessagingService.class);
        service.onMessageReceived(message(true));
        assertTheMergedNotificationOpensTheSplash();
        notifications.cancelAll();
        service.onMessageReceived(message(true));
        assertTheMergedNotificationOpensTheSplash();
    }

    @Test
    public void aPushWithoutDataFetchesNothing() {
        serveLatest(2);
        Robolectric.setupService(WallpaperFirebaseMessagingService.class).onMessageReceived(message(false));
        // Waits half a second so that any fetch would have been recorded before checking that none
        // was made.
        Play.forMillis(500);
        assertTrue(TestApi.requests().isEmpty());
    }

    @Test
    public void aPushWithASinglePreviewPostsNothing() {
        serveLatest(1);
        Robolectric.setupService(WallpaperFirebaseMessagingService.class).onMessageReceived(message(true));
        // Waits for the list page to be fetched, then a further 500 ms, so that a late post would
        // show up before the absence of one is asserted.
        Play.until(() -> TestApi.requests().contains(TestApi.listPath("10", 1, 10)));
        Play.forMillis(500);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}

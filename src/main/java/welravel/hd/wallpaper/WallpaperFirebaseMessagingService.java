/*
 * Reacts to incoming Firebase data messages by fetching a preview list with Retrofit, loading the
 * first two image URLs as bitmaps with Glide, and posting a big-picture notification that opens
 * SplashScreen. The two Glide callbacks share the arrayList field: each adds its bitmap, and
 * whichever arrives second calls createNotification. That method merges the pair side by side into
 * a 400x200 picture through mergeBitmap, then empties the list. The static resize and crop helpers
 * fit each image into its slot before it is drawn.
 */
package welravel.hd.wallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import welravel.hd.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Only read by setupChannels, which registers its channel only when this is non-null;
     * createNotification gets its own manager from the context instead.
     */
    NotificationManager notificationManager;
    /**
     * Holds bitmaps in the order their loads finish, not their list order, so the one loaded first
     * lands on the left of the merged picture; createNotification reads and then clears it.
     */
    private ArrayList<Bitmap> arrayList;

    public WallpaperFirebaseMessagingService() {
        this.arrayList = new ArrayList<>();
    }

    private void getImages(Context context) {
        // The request is enqueued so the network call runs in the background; its result arrives
        // in the callbacks below, which capture the context for the Glide loads and the
        // notification.
        ApiClient.getClient().create(ApiInterface.class).getLatestList("10", "ico_v", "1", "previews", "10").enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, final Response<PlayerList> response) {
                // The list is only acted on when the response has a body and at least two previews,
                // as the two loads below read items 0 and 1.
                if (response != null && response.body() != null && response.body().playerList.size() > 1) {
                    // The notification is built once both previews have loaded
                    Glide.with(context).asBitmap().load(response.body().playerList.get(0).url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            arrayList.add(resource);
                            // The size is checked right after adding, so only the second arrival
                            // sees 2 and builds the notification, whichever load finishes first.
                            if (arrayList.size() == 2) {
                                createNotification(context);
                            }
                        }
                    });
                    Glide.with(context).asBitmap().load(response.body().playerList.get(1).url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            arrayList.add(resource);
                            // Same check as the first target; this one may equally be the first or
                            // second to finish.
                            if (arrayList.size() == 2) {
                                createNotification(context);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
                // A failed request only logs; nothing is retried and no notification is posted.
                Log.e("", t.toString());
            }
        });


    }

    /**
     * Stretches bm to exactly newWidth by newHeight with separate x and y factors, so the aspect
     * ratio is not kept; e.g. 100x50 to 200x200 uses factors 2 and 4. Height comes before width in
     * the parameters.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Scales to newHeight tall, keeping the aspect ratio, then center-crops anything wider than
     * 133. For example, 400x300 at newHeight 200 becomes 266x200, then is cropped to 133x200.
     * newWidth is not read here, and isFirst only turns on logging of the final size.
     */
    public static Bitmap getResizedLandscape(Bitmap bitmapImage, int newHeight, int newWidth, boolean isFirst) {
        // Width is the source aspect ratio times newHeight, truncated by the int cast: 400x300 at
        // 200 gives 200 * 1.333 = 266.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, (int) (newHeight * ((float) bitmapImage.getWidth() / bitmapImage.getHeight())), newHeight, false);
        float sWidth = scaledBitmap.getWidth();
        float sHeight = scaledBitmap.getHeight();
        // With the 200-wide cap from getResizedPortrait, any pair of slots sums to at most 400,
        // the width of mergeBitmap's canvas.
        if (sWidth > 133.0f) {
            // The target height is the current height, so only width is trimmed; e.g. 266x200
            // becomes 133x200, losing 66.5 pixels off each side.
            scaledBitmap = scaleCenterCrop(scaledBitmap, scaledBitmap.getHeight(), 133);
            sWidth = scaledBitmap.getWidth();
            sHeight = scaledBitmap.getHeight();
        }
        if (isFirst) {
            Log.e("", sWidth + " " + sHeight);
        }
        return scaledBitmap;
    }

    /**
     * Scales to newWidth wide, keeping the aspect ratio, then center-crops anything taller than
     * 200. For example, 300x600 at 200 becomes 200x400, then is cropped to 200x200. newHeight
     * is not read.
     */
    public static Bitmap getResizedPortrait(Bitmap bitmapImage, int newHeight, int newWidth, boolean isFirst) {
        float sWidth = bitmapImage.getWidth();
        // Height scales by newWidth over the source width; e.g. 300x600 at 200 gives 600 / 300 *
        // 200 = 400.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, newWidth, (int) (bitmapImage.getHeight() / sWidth * newWidth), false);
        float sWidth2 = scaledBitmap.getWidth();
        float sHeight = scaledBitmap.getHeight();
        // Only the height is capped, matching the 200-tall merged canvas; the width stays
        // newWidth.
        if (sHeight > 200.0f) {
            scaledBitmap = scaleCenterCrop(scaledBitmap, 200, scaledBitmap.getWidth());
            sWidth2 = scaledBitmap.getWidth();
            sHeight = scaledBitmap.getHeight();
        }
        if (isFirst) {
            Log.e("", sWidth2 + " " + sHeight);
        }
        return scaledBitmap;
    }

    /**
     * Fills a newWidth by newHeight bitmap by scaling the source with the larger of the two
     * factors, so it covers both dimensions, then centers it and lets the overflow fall outside
     * the canvas.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float xScale = ((float) newWidth) / sourceWidth;
        float yScale = ((float) newHeight) / sourceHeight;
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        // Negative offsets split the overflow equally between both sides; e.g. 266x200 into
        // 133x200: xScale 0.5, yScale 1, scale 1, left = (133 - 266) / 2 = -66.5, top = 0.
        float left = (newWidth - scaledWidth) / 2.0f;
        float top = (newHeight - scaledHeight) / 2.0f;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The destination takes the source's config, so the crop keeps its pixel format.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        new Canvas(dest).drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Registers a low-importance channel with id ADMIN_CHANNEL_ID, red lights and vibration, but
     * only through the notificationManager field; createNotification posts to a different channel.
     */
    @RequiresApi(api = 26)
    private void setupChannels() {
        String adminChannelName = getString(R.string.app_name);
        String adminChannelDescription = getString(R.string.app_name);
        NotificationChannel adminChannel = new NotificationChannel("ADMIN_CHANNEL_ID", adminChannelName, NotificationManager.IMPORTANCE_LOW);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (this.notificationManager != null) {
            this.notificationManager.createNotificationChannel(adminChannel);
        }
    }

    /**
     * Builds the merged two-image notification from arrayList, so it must run only once two
     * bitmaps are present; mergeBitmap reads indexes 0 and 1.
     */
    public void createNotification(Context context) {
        PendingIntent pendingintent;
        // Below API 26 this id is passed to the builder, but channels don't exist there, so it has
        // no effect.
        String channelId = "1212";
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(context.getString(R.string.app_name));
        notiStyle.setSummaryText("Checkout the new wallpapers!");
        notiStyle.bigPicture(mergeBitmap(this.arrayList));
        // Emptied once merged, so the next message's two previews make the next notification.
        this.arrayList.clear();
        // Both branches use request code 0, so each call reuses the same pending intent slot for
        // SplashScreen.
        pendingintent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ the channel id is the package name; creating a channel that already
            // exists does not reset settings the user changed, such as importance.
            channelId = context.getPackageName();
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(getString(R.string.app_name));
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            // Reads the registered channel back, so the importance put into the extras is the
            // user's current value rather than the requested IMPORTANCE_HIGH.
            channelId = manager.getNotificationChannel(channelId).getId();
            // FLAG_UPDATE_CURRENT replaces the extras on an existing pending intent with the same
            // request code, so SplashScreen sees the latest importance and channel_id.
            pendingintent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class).putExtra("importance", manager.getNotificationChannel(channelId).getImportance()).putExtra("channel_id", channelId), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = new NotificationCompat.Builder(context, channelId).setContentTitle(context.getString(R.string.app_name)).setContentText("Checkout the new wallpapers!").setGroup("312").setContentIntent(pendingintent).setStyle(notiStyle).setSmallIcon(R.drawable.ic_stat_name).build();
        // The default sound is added on top of whatever the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The fixed id 1 means each new notification replaces the previous one instead of
        // stacking.
        manager.notify(1, notification);
    }

    /**
     * Single-image variant that shows the caller's bitmap; on API 26+ it creates no channel and
     * expects one with id DefaultWallpaper to be registered already, as getNotificationChannel
     * returns null for an unknown id.
     */
    public void createNotification(Context context, Bitmap bitmap) {
        PendingIntent pendingIntent;
        String channelId = "1212";

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle("Checkout the new wallpapers!");
        notiStyle.bigPicture(bitmap);
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = manager.getNotificationChannel("DefaultWallpaper").getId();
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class).putExtra("importance", manager.getNotificationChannel(channelId).getImportance()).putExtra("channel_id", channelId), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = new NotificationCompat.Builder(context, channelId).setContentTitle("Checkout the new wallpapers!").setGroup("312").setContentIntent(pendingIntent).setStyle(notiStyle).setSmallIcon(R.mipmap.ic_launcher).build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Shares id 1 with the merged notification, so either one replaces the other.
        manager.notify(1, notification);
    }

    /**
     * Needs at least two bitmaps and draws the first two into a 400x200 canvas, each fitted
     * according to its orientation.
     */
    public Bitmap mergeBitmap(ArrayList<Bitmap> bitmaps) {
        Bitmap.Config config;
        // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback.
        if (bitmaps.get(0).getConfig() == null) {
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = bitmaps.get(0).getConfig();
        }
        Bitmap combImage = Bitmap.createBitmap(400, 200, config);

        Canvas canvas = new Canvas(combImage);
        // Wider-than-tall images go through getResizedLandscape (200 high, at most 133 wide);
        // square or taller ones go through getResizedPortrait (200 wide, at most 200 high).
        Bitmap b = bitmaps.get(0).getHeight() < bitmaps.get(0).getWidth() ? getResizedLandscape(bitmaps.get(0), 200, 200, true) : getResizedPortrait(bitmaps.get(0), 200, 200, true);
        canvas.drawBitmap(b, 0.0f, 0.0f, null);
        // E.g. a landscape first image 133 wide puts the second at x = 133; anything right of the
        // second image stays unpainted in the new bitmap.
        float left = b.getWidth();
        // The second image is placed right after the first one as drawn
        if (bitmaps.get(1).getHeight() < bitmaps.get(1).getWidth()) {
            b = getResizedLandscape(bitmaps.get(1), 200, 200, true);
        } else {
            b = getResizedPortrait(bitmaps.get(1), 200, 200, true);
        }
        canvas.drawBitmap(b, left, 0.0f, null);
        return combImage;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload are ignored; the payload's contents are never read, and
        // only its presence starts a fetch.
        if (remoteMessage.getData().size() > 0) {
            // The application context outlives this callback, which matters because the fetch and
            // the image loads finish asynchronously.
            getImages(getApplicationContext());
        }
    }
}

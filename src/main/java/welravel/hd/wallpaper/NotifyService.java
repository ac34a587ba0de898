/*
 * Fetches a list of wallpaper previews when the service is started, downloads the first two as
 * bitmaps and posts a big-picture notification whose image shows the two previews side by side.
 * onStartCommand starts the request in getImages. Each Glide callback appends to the shared
 * arrayList, and the callback that brings its size to two calls createNotification.
 * createNotification asks mergeBitmap to fit both images into a 400 by 200 canvas, using the
 * landscape or portrait resize helpers. The static resize and crop helpers keep no state and work
 * on any bitmap. The notification opens SplashScreen; on Android O and later it also carries the
 * channel's importance and id as extras.
 */
package welravel.hd.wallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import welravel.hd.ApiClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifyService extends Service {

    /**
     * Returned from onBind; ServiceBinder adds no methods, so a bound client gets only a plain
     * Binder handle.
     */
    private final IBinder mBinder=new ServiceBinder();

    /**
     * Holds the bitmaps from the two Glide loads in the order they arrive, not the order they were
     * requested; createNotification and mergeBitmap read entries 0 and 1 once the size reaches
     * two.
     */
    private ArrayList<Bitmap> arrayList=new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The fetch is asynchronous, so this returns before any notification is posted.
        getImages(NotifyService.this.getApplicationContext());
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to redo the fetch.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void getImages(final Context context){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Same endpoint as PlayerFragment.loadApi, but with the third argument fixed to "1" and
        // the last to "10".
        Call<PlayerList> call = apiInterface.getLatestList("10", "ico_v","1","previews","10");
        call.enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                // A null body, as Retrofit gives for a non-success HTTP status, is ignored and no
                // notification is posted.
                if(response!=null && response.body()!=null) {
                    PlayerList playerList = response.body();

                    // Two previews are needed to build the merged notification picture
                    if(playerList.playerList.size()>1){
                        // The two loads run independently and may finish in either order; each
                        // adds its bitmap, and the one that makes the size two triggers the
                        // notification.
                        Glide.with(context).asBitmap().load(playerList.playerList.get(0).url).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                arrayList.add(resource);
                                if(arrayList.size()==2) {
                                    createNotification(context);
                                }
                            }
                        });

                        // If this load fails, nothing is added, the size stays below two and no
                        // notification appears.
                        Glide.with(context).asBitmap().load(playerList.playerList.get(1).url).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                arrayList.add(resource);
                                if(arrayList.size()==2) {
                                    createNotification(context);
                                }
                            }
                        });
                    }
                }
            }

            // A network or parsing failure is only logged; the service posts nothing.
            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
                // Log error here since request failed
                Log.e("", t.toString());
            }
        });
    }
    /**
     * Empty binder subclass that exposes no accessor to the service.
     */
    public class ServiceBinder extends Binder
    {
    }


    /**
     * Scales bmp to exactly newWidth by newHeight and stretches it if the aspect ratio differs;
     * the height comes before the width in the parameters. Example: 400x200 with newHeight 100 and
     * newWidth 100 scales by 0.25 horizontally and 0.5 vertically.
     */
    public static Bitmap getResizedBitmap(Bitmap bmp, int newHeight, int newWidth) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // Uses the whole source rectangle, with filtering on, to produce the resampled copy.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bmp, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }


    //centerCrop
    public static Bitmap getResizedLandscape(final Bitmap bitmapIn, final int sizeHeight, final int sizeWidth, boolean isFirst)
    {
        // With a fixed height, scale the width so it maintains the aspect ratio
        int width = (int) ((float)bitmapIn.getWidth() / (float)bitmapIn.getHeight() * sizeHeight);

        // Scales to sizeHeight tall, keeping the aspect ratio, without bilinear filtering;
        // sizeWidth is not used. Example: 1920x1080 at sizeHeight 200 gives width
        // (int)(1.777…*200) = 355, so the result is 355x200.
        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn, width, sizeHeight, false);

        float width1= bitmapOut.getWidth();

        // Stays as the scaled bitmap when it is 133 px wide or narrower.
        Bitmap bitmapOut1=bitmapOut;
        // Wider images are cropped to a 133 px wide center strip
        if(width1>133){
            // For 355x200, scaleCenterCrop scales by max(133/355, 200/200) = 1 and draws from left
            // (133-355)/2 = -111, keeping the middle 133 columns.
            bitmapOut1 = scaleCenterCrop(bitmapOut, bitmapOut.getHeight(), 133);
        }

        float width2= bitmapOut1.getWidth();
        float height2= bitmapOut1.getHeight();

        // Logging only; the returned bitmap is the same whatever isFirst is.
        if(isFirst){
            Log.e("",""+width2+" "+height2);
        }


        // The result is sizeHeight tall and at most 133 wide, so two of them fit side by side in
        // mergeBitmap's 400 px canvas.
        return bitmapOut1;
    }

    /**
     * Portrait counterpart of getResizedLandscape: it fixes the width at sizeWidth, derives the
     * height from the aspect ratio, then crops anything taller than 200 px to a centred 200 px
     * band; sizeHeight is not used. Example: 1080x1920 at sizeWidth 200 gives height
     * (int)(1920/1080*200) = 355; the image is scaled to 200x355, then cropped to 200x200 from top
     * -77.5. A square input becomes 200x200 and is not cropped.
     */
    public static Bitmap getResizedPortrait(final Bitmap bitmapIn, final int sizeHeight, final int sizeWidth, boolean isFirst)
    {
        // With a fixed width, scale the height so it maintains the aspect ratio
        float orWidth = bitmapIn.getWidth();
        // orWidth is a float so the division is not integer division, which would truncate the
        // ratio.
        int scaledHeight = (int) (bitmapIn.getHeight() / orWidth * sizeWidth);

        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn, sizeWidth, scaledHeight, false);

        float height1= bitmapOut.getHeight();

        Bitmap bitmapOut1=bitmapOut;

        // Taller images are cropped to a 200 px high center strip
        if(height1>200){
            bitmapOut1 = scaleCenterCrop(bitmapOut,200,bitmapOut.getWidth());
        }

        float width2= bitmapOut1.getWidth();
        float height2= bitmapOut1.getHeight();
        if(isFirst){
            Log.e("",""+width2+" "+height2);
        }

        return bitmapOut1;
    }


    /**
     * Fills a newWidth by newHeight bitmap completely with the source, scaled uniformly by the
     * larger of the two ratios and centred, so the overflow on one axis is cut equally from both
     * sides. Example: 300x100 into 100x100 uses scale max(0.333, 1) = 1 and draws 300x100 from
     * left -100, keeping the middle 100 columns.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source into targetRect, and the canvas clips
        // whatever falls outside dest.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }


    /**
     * Builds and posts the merged two-image notification. It needs at least two bitmaps in
     * arrayList, because mergeBitmap reads indices 0 and 1.
     */
    public void createNotification(Context context) {
        String channelId = "1212";

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle . setBigContentTitle(context.getString(R.string.app_name));
        bigPictureStyle . setSummaryText("Checkout the new wallpapers!" );
        Bitmap bm= mergeBitmap(arrayList);
        // Emptied once merged, so the next start's two previews make the next notification.
        arrayList.clear();
        bigPictureStyle.bigPicture(bm);


        Intent intent = new Intent(context, SplashScreen.class);
        // Request code 0 and no flags; on O and later this PendingIntent is replaced below.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from Android O. The channel is created on every call,
        // and creating an existing id updates its name and description instead of adding a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getPackageName();
            CharSequence name1 = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is the package name, so channelId ends up equal to it; the "1212"
            // default is used only before O.
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name1, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);

            // Looks the channel up again to get its id; the same lookup supplies the channel's
            // current importance, which is passed to SplashScreen as an extra.
            channelId = mNotificationManager.getNotificationChannel(name.toString()).getId();
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras
            // instead of keeping the old ones.
            pendingIntent = PendingIntent.getActivity(context,0,new Intent(context, SplashScreen.class).putExtra("importance", mNotificationManager.getNotificationChannel(channelId).getImportance()).putExtra("channel_id",channelId),PendingIntent.FLAG_UPDATE_CURRENT);
        }


            // NotificationCompat ignores channelId on versions before O.
            Notification mNotification = new NotificationCompat.Builder(context,channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Checkout the new wallpapers!")
                .setGroup("312")
                .setContentIntent(pendingIntent)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.drawable.ic_stat_name)
                .build();


        // DEFAULT_SOUND is OR-ed into defaults after build; on O and later the channel's settings
        // decide the sound.
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // Id 1 is also used by the other createNotification overload, so each post replaces the
        // notification already shown instead of stacking.
        mNotificationManager.notify(1, mNotification);
        // The service's work is done once the notification is posted.
        stopSelf();
    }



    /**
     * Posts a single-image notification that uses bm as given. On O and later it looks up the
     * channel "DefaultWallpaper" without creating it, so that channel has to exist before this is
     * called.
     */
    public void createNotification(Context context, Bitmap bm) {
        String channelId = "1212";
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle . setBigContentTitle("Checkout the new wallpapers!" );
        bigPictureStyle.bigPicture(bm);



        Intent intent = new Intent(context, SplashScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = mNotificationManager.getNotificationChannel("DefaultWallpaper").getId();
            pendingIntent = PendingIntent.getActivity(context,0,new Intent(context, SplashScreen.class).putExtra("importance", mNotificationManager.getNotificationChannel(channelId).getImportance()).putExtra("channel_id",channelId),PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification mNotification = new NotificationCompat.Builder(context,channelId)
                .setContentTitle("Checkout the new wallpapers!")
                .setGroup("312")
                .setContentIntent(pendingIntent)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(1, mNotification);



    }




    /**
     * Draws the first two bitmaps side by side on a 400x200 canvas: the first at x=0, the second
     * at the width of the first as drawn. Each bitmap is resized according to its own orientation
     * (width greater than height means landscape), with sizeHeight passed for both target sizes.
     * Example: two landscape images both become 133x200, so the second is drawn at x=133 and the
     * rightmost 134 columns stay empty.
     */
    public Bitmap mergeBitmap(ArrayList<Bitmap> arrayList) {
        Bitmap finalBitmap;


        // getConfig can return null for bitmaps whose format has no public config, so ARGB_8888 is
        // the fallback.
        Bitmap.Config config = arrayList.get(0).getConfig();
        if(config == null){
            config = Bitmap.Config.ARGB_8888;
        }

        int sizeHeight=200;

        finalBitmap = Bitmap.createBitmap(400, sizeHeight, config);
        Canvas canvas = new Canvas(finalBitmap);

        Bitmap b1=null;
        if(arrayList.get(0).getHeight()<arrayList.get(0).getWidth()){

            //landscape
            b1=getResizedLandscape(arrayList.get(0),sizeHeight,sizeHeight,true);
        }else{
            //portrait
            b1=getResizedPortrait(arrayList.get(0),sizeHeight,sizeHeight,true);
        }
        canvas.drawBitmap(b1, 0, 0, null);

        Bitmap b2=null;
        if(arrayList.get(1).getHeight()<arrayList.get(1).getWidth()){

            //landscape
            b2=getResizedLandscape(arrayList.get(1),sizeHeight,sizeHeight,true);

        }else{
            //portrait
            b2=getResizedPortrait(arrayList.get(1),sizeHeight,sizeHeight,true);

        }

        canvas.drawBitmap(b2, b1.getWidth(), 0, null);


        return finalBitmap;
    }

}

/*
 * Application that installs MultiDex, starts Fresco and Audience Network, and keeps a countdown
 * shared with the activities. start() sets isRunning and pushes endCalendar out by ten minutes
 * plus any whole minutes still left. It also posts a Handler runnable that clears isRunning once
 * that time passes. getRemainingMin and getRemainingSec read endCalendar, so start() must have run
 * before either is called. selectedPosition is a plain shared value with a getter and setter.
 */
package welravel.hd;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Calendar;
import java.util.Date;

public class WallpaperApplication extends Application {

    public boolean isRunning;
    public long startTime;
    private Runnable runnableCode = null;
    /**
     * Created along with the application on the main thread, so the stop runnable runs on the main
     * looper.
     */
    private Handler handler = new Handler();
    private int selectedPosition;

    Date startDate;
    Calendar endCalendar;

    /**
     * Only the newest runnable is kept, so start() cancels the earlier one through stop() before
     * posting a new one.
     */
    void scheduleStop(long time) {
        runnableCode = new Runnable() {

            @Override

            public void run() {
                isRunning = false;
                stop();

            }

        };
        handler.postDelayed(runnableCode, time);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public String getRemainingMin() {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds left; for example 75 min 30 s left gives 4530000 / 60000 = 75, and % 60
        // returns "15".
        long different = endCalendar.getTime().getTime() - calendar.getTime().getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;

        long elapsedMinutes = different / minutesInMilli;
        elapsedMinutes = elapsedMinutes % 60;
        String elapsedMin = String.valueOf(elapsedMinutes);
        return elapsedMin;
    }

    public String getRemainingSec() {
        Calendar calendar = Calendar.getInstance();
        long different = endCalendar.getTime().getTime() - calendar.getTime().getTime();
        long secondsInMilli = 1000;
        // Total seconds left, not seconds within the minute: 12 min 30 s left gives "750", and the
        // value turns negative once the end time has passed.
        long elapsedSec = different / secondsInMilli;
        String elapsedSe = String.valueOf((int) elapsedSec);
        return elapsedSe;
    }

    /**
     * Returns nanoseconds elapsed since start.
     */
    public long getElapsedTime() {
        // startTime is reset by every start(), so this counts from the latest call.
        if (isRunning)
            return System.nanoTime() - startTime;
        else
            return 0;

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        AdSettings.setIntegrationErrorMode(
                AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AudienceNetworkAds.initialize(this);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void start(long time) {
        startTime = System.nanoTime();
        int min;
        if (!isRunning) {
            // The argument is replaced in both branches; a fresh start always runs ten minutes.
            time = 10 * 60 * 1000;
            startDate = Calendar.getInstance().getTime();
            endCalendar = Calendar.getInstance();
            endCalendar.add(Calendar.MINUTE, 10);
        } else {
            startDate = Calendar.getInstance().getTime();
            // While running, the whole minutes left are kept: 220 s left gives 3, so the end moves
            // to now + 13 min and time becomes 780000 ms.
            int newMin = Integer.valueOf(getRemainingSec()) / 60;
            endCalendar = Calendar.getInstance();
            min = newMin + 10;
            int minu = newMin * 60 * 1000;
            time = 10 * 60 * 1000 + minu;
            endCalendar.add(Calendar.MINUTE, min);
        }
        isRunning = true;
        // The earlier scheduled stop is cancelled, so only the new one clears isRunning.
        stop();
        scheduleStop(time);
    }

    public void stop() {
        handler.removeCallbacks(runnableCode);
    }
}

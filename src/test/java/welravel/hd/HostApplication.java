package welravel.hd;

import android.content.pm.ProviderInfo;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.bumptech.glide.Glide;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app under Robolectric, with the parts a device does itself: it sets nativeLibraryDir, which
 * SoLoader reads when Fresco starts, and installs WorkManager's provider from the manifest. Unless
 * wallpaper.api names a server, the tests' own server answers the API.
 */
public class HostApplication extends WallpaperApplication {

    static {
        if (System.getProperty("wallpaper.api") == null) {
            TestApi.routes();
        }
    }

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
        // Static state outlives each test's application, so the last one's Glide and WorkManager go.
        Glide.tearDown();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".workmanager-init";
        new WorkManagerInitializer().attachInfo(this, info);
    }
}

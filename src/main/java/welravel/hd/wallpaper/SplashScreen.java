/*
 * First screen of the app: it asks for storage read and write permissions through
 * RuntimePermissionHandler. Once both are granted it opens the database, waits two seconds, starts
 * HomeActivity and finishes itself; a denial that the user accepts only shows a toast and leaves
 * the splash on screen. Permission results must be forwarded to the handler, because it requests
 * them through this Activity.
 */
package welravel.hd.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import welravel.hd.db.DataBaseHelper;

public class SplashScreen extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Both storage permissions are requested together, and success needs both.
     */
    String[] permissionList = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private RuntimePermissionHandler runtimePermissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // All texts and both listeners are set before checkPermission, which throws if a listener
        // is missing.
        runtimePermissionHandler = new RuntimePermissionHandler(this)
                .addPermission(permissionList)
                .setRationalDialogCancelLabel(getResources().getString(R.string.permission_retry))
                .setRationalDialogConfirmLabel(getResources().getString(R.string.permission_iamsure))
                .setRationalDialogContent(getResources().getString(R.string.permission_content))
                .setRationalDialogTitle(getString(R.string.permission_denied_title))
                .setSettingDialogCancelLabel(getString(R.string.permission_cancel))
                .setSettingDialogConfirmLabel(getString(R.string.dialog_settings))
                .setSettingDialogContent(getString(R.string.permission_confirm_content))
                .setSettingDialogTitle(getString(R.string.permission_title))
                .onSuccess(new Runnable() {
                    @Override
                    public void run() {
                        // The database is opened on the main thread before the delay starts.
                        DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());
                        myDbHelper.openDataBase();
                        // The Handler is created on the main thread, so the delayed Runnable also
                        // runs there, where starting an activity is allowed.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                // Start the home activity
                                Intent i = new Intent(SplashScreen.this, HomeActivity.class);
                                startActivity(i);

                                // close this activity
                                finish();
                            }
                        }, SPLASH_TIME_OUT);
                    }
                })
                .onFailure(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path does not finish the activity or ask again.
                        Toast.makeText(SplashScreen.this, getString(R.string.permission_denied_title), Toast.LENGTH_SHORT).show();
                    }
                });
        runtimePermissionHandler.checkPermission();

    }

    /**
     * Forwarding is needed for the handler's dialogs and success path; the null check skips
     * results arriving before the handler exists.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (runtimePermissionHandler != null) {
            runtimePermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

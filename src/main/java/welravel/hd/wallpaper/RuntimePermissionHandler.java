/*
 * Wraps Android runtime permission requests for either an Activity or a support Fragment behind a
 * chained builder. The caller sets the permissions, the texts of two dialogs and the success and
 * failure Runnables, calls checkPermission, and forwards the host's onRequestPermissionsResult
 * here. Below API 23, or when nothing is missing, success runs at once; otherwise the missing
 * permissions are requested under one request code. When a result still has a denied permission, a
 * retry dialog that can ask again or a settings dialog that opens the app's details screen is
 * shown, and the failure Runnable runs from a dialog button.
 */
package welravel.hd.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionHandler {
    /**
     * Sent with every request; onRequestPermissionsResult only inspects permissions for results
     * carrying this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 211;
    /**
     * Exactly one of mActivity and mFragment is set, by whichever constructor is used; every
     * method checks mActivity first and otherwise uses mFragment.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Runs from a button in either dialog; checkPermission throws unless this and
     * mOnSuccessListener are both set.
     */
    private Runnable mOnFailureListener;
    private Runnable mOnSuccessListener;
    /**
     * Set by addPermission and null until then.
     */
    private String[] mPermissions;
    /**
     * Texts of the dialog shown when a permission was denied but the system can still ask again;
     * filled by the setRationalDialog setters.
     */
    private String mRetryDialogCancelLabel;
    private String mRetryDialogConfirmLabel;
    private String mRetryDialogContent;
    private String mRetryDialogTitle;
    /**
     * Texts of the dialog shown when the system will no longer ask; filled by the setSettingDialog
     * setters.
     */
    private String mSettingsDialogCancelLabel;
    private String mSettingsDialogConfirmLabel;
    private String mSettingsDialogContent;
    private String mSettingsDialogTitle;

    public RuntimePermissionHandler(Activity activity) {
        this.mActivity = activity;
    }

    public RuntimePermissionHandler(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * For a fragment host this is the fragment's context, which is null while the fragment is not
     * attached.
     */
    private Context getCustomContext() {
        if (this.mActivity != null) {
            return this.mActivity;
        }
        return this.mFragment.getContext();
    }

    /**
     * Keeps the order of mPermissions; for example, with write granted and read not, only read is
     * returned.
     */
    @NonNull
    private String[] getMissingPermissions() {
        // An empty result means everything is already granted.
        List<String> permissions = new ArrayList<>();
        for (String permission : this.mPermissions) {
            if (isPermissionDenied(permission)) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * shouldShowRequestPermissionRationale returns false both after "don't ask again" and before a
     * first request; here it is only called for a permission that has just come back denied, where
     * false means a new request would get no system prompt.
     */
    @RequiresApi(api = 23)
    private boolean isNeverAskAgain(String permission) {
        if (this.mActivity != null) {
            return !this.mActivity.shouldShowRequestPermissionRationale(permission);
        }
        return !this.mFragment.shouldShowRequestPermissionRationale(permission);
    }

    // Returns true when the permission has not been granted yet.
    private boolean isPermissionDenied(String permission) {
        // An Activity host is checked through ActivityCompat, a fragment host through
        // PermissionChecker with the fragment's context; any result other than PERMISSION_GRANTED
        // counts as denied.
        if (this.mActivity != null) {
            if (ActivityCompat.checkSelfPermission(this.mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else if (PermissionChecker.checkSelfPermission(this.mFragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean isPermissionNotGranted(String permission) {
        return ActivityCompat.checkSelfPermission(this.mActivity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when the success listener is null, as after release().
     */
    private void promptSettings() {
        AlertDialog.Builder builder;
        if (this.mOnSuccessListener == null) {
            return;
        }

        builder = new AlertDialog.Builder(getCustomContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setTitle(this.mSettingsDialogTitle);
        builder.setMessage(this.mSettingsDialogContent);
        builder.setPositiveButton(this.mSettingsDialogConfirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system app-details screen for this package through a "package:" URI,
                // where the user can grant the permission by hand.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + RuntimePermissionHandler.this.getCustomContext().getPackageName()));
                intent.addCategory("android.intent.category.DEFAULT");
                // A new task, so the start still works when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimePermissionHandler.this.getCustomContext().startActivity(intent);
            }
        });
        // The cancel button reports failure to the caller.
        builder.setNegativeButton(this.mSettingsDialogCancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RuntimePermissionHandler.this.mOnFailureListener.run();
            }
        });
        builder.show();

    }

    /**
     * Requests through the host itself so the result comes back to that host's
     * onRequestPermissionsResult, which must forward it here; with nothing missing no request is
     * made and success runs directly.
     */
    @RequiresApi(api = 23)
    private void requestPermissions() {
        String[] permissions = getMissingPermissions();
        if (permissions.length > 0) {
            if (this.mActivity != null) {
                this.mActivity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                this.mFragment.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        } else {
            this.mOnSuccessListener.run();
        }
    }

    public RuntimePermissionHandler addPermission(String... permissions) {
        // Replaces any earlier list instead of appending; calling checkPermission before this
        // throws a NullPointerException inside getMissingPermissions.
        this.mPermissions = permissions;
        return this;
    }

    /**
     * Entry point, to be called after onSuccess and onFailure; before API 23 permissions are
     * granted at install, so success runs straight away.
     */
    public void checkPermission() {
        if (this.mOnSuccessListener == null || this.mOnFailureListener == null) {
            throw new RuntimeException("OnPermissionSuccessListener or OnPermissionFailureListener not installed. Please, use onSuccess and onFailure methods");
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions();
        } else {
            this.mOnSuccessListener.run();
        }
    }

    public RuntimePermissionHandler onFailure(Runnable onPermissionFailureListener) {
        this.mOnFailureListener = onPermissionFailureListener;
        return this;
    }

    /**
     * Rechecks each returned permission instead of reading grantResults; at the first one still
     * denied it shows exactly one dialog and returns, so success never runs in the same pass as a
     * dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (isPermissionDenied(permission)) {
                    // Once the system will not show its prompt again, only the settings screen can
                    // grant the permission, so the settings dialog replaces the retry dialog.
                    if (isNeverAskAgain(permission)) {
                        promptSettings();
                    } else {
                        retryDialog();
                    }
                    return;
                }
            }
        }
        // The null check covers results that arrive after release(). The failure listener runs
        // when the user accepts the denial in either dialog.
        if (this.mOnSuccessListener != null) {
            this.mOnSuccessListener.run();
        }
    }

    public RuntimePermissionHandler onSuccess(Runnable onPermissionSuccessListener) {
        this.mOnSuccessListener = onPermissionSuccessListener;
        return this;
    }

    /**
     * Drops the Activity and both listeners; mFragment stays set, and both dialog methods return
     * early from now on.
     */
    public void release() {
        this.mActivity = null;
        this.mOnFailureListener = null;
        this.mOnSuccessListener = null;
    }

    /**
     * Does nothing when the success listener is null, as after release().
     */
    public void retryDialog() {
        AlertDialog.Builder builder;

        if (this.mOnSuccessListener == null) {
            return;
        }

        builder = new AlertDialog.Builder(getCustomContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setTitle(this.mRetryDialogTitle);
        builder.setMessage(this.mRetryDialogContent);
        // The labels look swapped on purpose: the confirm button closes the dialog and accepts
        // the denial, while the cancel button asks again.
        builder.setPositiveButton(this.mRetryDialogConfirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RuntimePermissionHandler.this.mOnFailureListener.run();
            }
        });
        // Asking again goes back through requestPermissions, which re-filters to the still-missing
        // permissions, so request, result and dialog can repeat until all are granted or the user
        // accepts the denial.
        builder.setNegativeButton(this.mRetryDialogCancelLabel, new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = 23)
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RuntimePermissionHandler.this.requestPermissions();
            }
        });
        builder.show();

    }

    /**
     * Each setter stores one text and returns this so calls can be chained before checkPermission.
     */
    public RuntimePermissionHandler setRationalDialogCancelLabel(String text) {
        this.mRetryDialogCancelLabel = text;
        return this;
    }

    public RuntimePermissionHandler setRationalDialogConfirmLabel(String text) {
        this.mRetryDialogConfirmLabel = text;
        return this;
    }

    public RuntimePermissionHandler setRationalDialogContent(String text) {
        this.mRetryDialogContent = text;
        return this;
    }

    public RuntimePermissionHandler setRationalDialogTitle(String text) {
        this.mRetryDialogTitle = text;
        return this;
    }

    /**
     * Settings-dialog counterparts of the setters above, also returning this for chaining.
     */
    public RuntimePermissionHandler setSettingDialogCancelLabel(String text) {
        this.mSettingsDialogCancelLabel = text;
        return this;
    }

    public RuntimePermissionHandler setSettingDialogConfirmLabel(String text) {
        this.mSettingsDialogConfirmLabel = text;
        return this;
    }

    public RuntimePermissionHandler setSettingDialogContent(String text) {
        this.mSettingsDialogContent = text;
        return this;
    }

    public RuntimePermissionHandler setSettingDialogTitle(String text) {
        this.mSettingsDialogTitle = text;
        return this;
    }
}

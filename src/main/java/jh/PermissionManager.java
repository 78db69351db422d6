/*
 * Requests at runtime every dangerous permission the manifest lists but has not been granted,
 * unless the shared instance was set inactive, and reports whether Data Saver blocks background
 * data. checkPermissions is static but reads the active flag through getInstance, so setActive on
 * that instance turns off later requests.
 */
package jh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Asks for the runtime permissions the manifest requests, and tells when data use is restricted. */
public final class PermissionManager {

    /**
     * Passed to requestPermissions so the activity's permission result callback can tell this
     * request apart.
     */
    public static final int REQUEST_CODE = 101;

    private static PermissionManager instance;

    private final Context context;
    private boolean active = true;

    private PermissionManager(Context context) {
        // The application context is kept so the long-lived instance does not hold on to the first
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager(context);
        }
        return instance;
    }

    /** Requests each dangerous permission of the manifest that is not granted yet. */
    public static void checkPermissions(Activity activity) {
        // Runtime permissions exist only from API 23 (M); below it they are granted at install, so
        // there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !getInstance(activity).active) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    PermissionInfo permissionInfo;
                    try {
                        permissionInfo = pm.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission that no installed package defines cannot be looked up, so
                        // it is skipped and the loop goes on.
                        continue;
                    }
                    // Masking keeps only the base level, so extra flag bits in protectionLevel
                    // don't hide a dangerous permission.
                    boolean dangerous = (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS;
                    if (dangerous && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** True while the user's data saver restricts background data for this app. */
    public boolean isRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}

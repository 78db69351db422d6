/*
 * Keeps one process-wide set of permission names the user refused. It is updated from permission
 * results and queried with isDenied.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/** Remembers which runtime permissions the user refused. */
public final class PermissionHelper {

    private static PermissionHelper instance;

    private final Set<String> denied = new HashSet<>();

    private PermissionHelper() {
    }

    /**
     * The context is not used; the single instance is created lazily under the class lock.
     */
    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Walks the shorter of the two arrays. A later grant removes a name, so the set reflects
        // each permission's latest result.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Any result other than granted counts as denied.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
    }

    public boolean isDenied(String permission) {
        return denied.contains(permission);
    }
}

package in.slike.player.v3core;

import android.net.Uri;
import android.os.Build;

import in.slike.player.v3core.utils.CoreUtilsBase;

/** The device and app as query parameters for the SDK's requests. */
public final class DeviceDetails {
    private DeviceDetails() {
    }

    /** "os=android&osv=..&dm=..&db=..&pkg=..&av=..&sv=.." (values URL-encoded). */
    public static String getDeviceDetails() {
        return "os=android&osv=" + Uri.encode(Build.VERSION.RELEASE) + "&dm=" + Uri.encode(Build.MODEL)
                + "&db=" + Uri.encode(Build.BRAND) + "&pkg=" + Uri.encode(CoreUtilsBase.getAppPackageName())
                + "&av=" + Uri.encode(CoreUtilsBase.getAppVersion()) + "&sv=" + Uri.encode(CoreUtilsBase.getPlayerVersion());
    }
}

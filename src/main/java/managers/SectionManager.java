package managers;

import android.content.Context;

/** The app's section and feature configuration. */
public class SectionManager {

    /** The MGID embed configuration, read afresh each time. */
    public static MgidConfig getMgidConfig(Context context) {
        return new MgidConfig(context);
    }
}

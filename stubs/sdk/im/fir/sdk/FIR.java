// Stand-in for the fir.im SDK (not served by any registry): records that it was started; no update check runs.
package im.fir.sdk;

import android.content.Context;

public class FIR {
    public static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}

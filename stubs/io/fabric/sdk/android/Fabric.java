// Stand-in for io.fabric.sdk.android.Fabric (crash-reporting service, not served).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits for the app. Without the reporting service it only logs which ones were
 * started.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d(TAG, "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
        return new Fabric();
    }
}

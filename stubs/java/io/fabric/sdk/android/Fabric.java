/*
 * Stand-in for Fabric (io.fabric.sdk.android) written for this build: Maven Central does not serve
 * it. A plain stand-in for the Fabric service, with only the member the app calls: with() keeps the
 * kits it is given and logs them; no kit talks to a service.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    /** Starts Fabric once per process with the given kits; later calls return the first instance. */
    public static Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    List<Object> list = kits == null ? Collections.emptyList()
                            : Collections.unmodifiableList(Arrays.asList(kits));
                    singleton = new Fabric(list);
                    for (Object kit : list) {
                        Log.i(TAG, "Initialized kit " + (kit == null ? null : kit.getClass().getName()));
                    }
                }
            }
        }
        return singleton;
    }
}

// Stand-in for io.fabric.sdk.android.Fabric (not served by the registry): keeps the started kits
// locally and starts each once; nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits = new ArrayList<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            for (Kit kit : kits) {
                singleton.kits.add(kit);
                kit.onStart(singleton.context);
            }
        }
        return singleton;
    }
}

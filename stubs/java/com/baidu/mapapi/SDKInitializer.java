/* Stand-in for the Baidu location SDK (com.baidu, not served by any registry): the members this app calls, over android.location.LocationManager. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}

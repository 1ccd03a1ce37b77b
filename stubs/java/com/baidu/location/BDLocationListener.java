/* Stand-in for the Baidu location SDK (com.baidu, not served by any registry): the members this app calls, over android.location.LocationManager. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

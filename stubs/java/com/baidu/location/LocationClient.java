/* Stand-in for the Baidu location SDK (com.baidu, not served by any registry): the members this app calls, over android.location.LocationManager. */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Hands the last known fix, then each new one, to the registered listeners on the main looper. */
@SuppressLint("MissingPermission")
public class LocationClient implements LocationListener {
    /**
     * Wraps Android LocationManager and Geocoder behind the Baidu client calls.
     */
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (started) return;
        started = true;
        LocationManager lm = manager();
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            Location last = lm.getLastKnownLocation(provider);
            lm.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, this, Looper.getMainLooper());
            if (last != null) onLocationChanged(last);
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or provider ends the start with no listener call, unlike the
            // Baidu SDK, which reports a failure location type to the listener.
            started = false;
        }
    }

    public void stop() {
        started = false;
        manager().removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Address address = null;
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) address = list.get(0);
        } catch (Exception ignored) {
        }
        // Coordinates are Android's WGS84 fix whatever setCoorType asked for, unlike the Baidu
        // SDK, which converts them to the requested type.
        BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), address);
        for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(bd);
        if (option.scanSpan < 1000) stop();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

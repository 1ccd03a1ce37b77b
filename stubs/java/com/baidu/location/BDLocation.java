/* Stand-in for the Baidu location SDK (com.baidu, not served by any registry): the members this app calls, over android.location.LocationManager. */
package com.baidu.location;

import android.location.Address;

/**
 * Fields come from Android's Geocoder; getCityCode gives a postal code, not Baidu's own city code.
 */
public class BDLocation {
    private final double latitude, longitude;
    private final Address address;

    public BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }
}

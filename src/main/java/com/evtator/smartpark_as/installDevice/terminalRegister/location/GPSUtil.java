/*
 * Static coordinate conversion: it shifts the point, corrects its polar radius and angle, and
 * turns it back into two values.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

public class GPSUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** Baidu BD-09 coordinates to GCJ-02: {latitude, longitude} */
    public static double[] bd09_To_Gcj02(double lat, double lon) {
        // Longitude is x and latitude is y, so the sine part, index 0, is latitude.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}

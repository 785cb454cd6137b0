/*
 * Gives the great-circle distance in metres between two map points, using the haversine formula on
 * a sphere of radius 6371 km.
 */
package com.obrinia.gtrack.comutils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class GisUtils {

    public static double getDistance(LatLng StartP, LatLng EndP) {
        double R = 6371; // Radius of the earth
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians. For two points one degree of latitude apart, c ≈
        // 0.017453, so the result is about 111,195 m.
        double c = 2 * Math.asin(Math.sqrt(a));

        DecimalFormat spec1 = new DecimalFormat("####");
        // Only logs intermediate values; the returned distance does not depend on this line.
        Log.i("Radius Value", c * R + "   KM  " + Integer.valueOf(spec1.format(c * R / 1.0)) + " Meter" + "   " + Integer.valueOf(spec1.format(c * R % 1000)));

        return c * R * 1000;// CONVERT TO METER
    }
}

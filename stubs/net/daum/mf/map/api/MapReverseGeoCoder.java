// Stand-in for the Daum map SDK's reverse geocoder: asks the platform Geocoder instead of the Daum server.
package net.daum.mf.map.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class MapReverseGeoCoder {
    static Context appContext;

    public interface ReverseGeoCodingResultListener {
        void onReverseGeoCoderFoundAddress(MapReverseGeoCoder rg, String address);
        void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder rg);
    }

    /**
     * The apiKey argument is ignored, unlike the Daum SDK, which needs it to query its address
     * server.
     */
    public static String findAddressForMapPoint(String apiKey, MapPoint point) {
        if (appContext == null) return null;
        try {
            MapPoint.GeoCoordinate geo = point.getMapPointGeoCoord();
            List<Address> list = new Geocoder(appContext, Locale.KOREA).getFromLocation(geo.latitude, geo.longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
        } catch (Exception e) {
            return null;
        }
    }
}

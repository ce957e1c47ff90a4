// Stand-in for the Naver map SDK's NMapLocationManager: passes the platform LocationManager's fixes on as NGeoPoint.
package com.nhn.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.nhn.android.maps.maplib.NGeoPoint;

public class NMapLocationManager {
    public interface OnLocationChangeListener {
        boolean onLocationChanged(NMapLocationManager manager, NGeoPoint point);
        void onLocationUpdateTimeout(NMapLocationManager manager);
        void onLocationUnavailableArea(NMapLocationManager manager, NGeoPoint point);
    }

    private final LocationManager lm;
    private OnLocationChangeListener listener;
    private NGeoPoint myLocation;
    private final LocationListener gps = this::onFix;

    public NMapLocationManager(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only onLocationChanged is ever called; unlike the Naver SDK, the timeout and
     * unavailable-area callbacks never fire.
     */
    public void setOnLocationChangeListener(OnLocationChangeListener l) { listener = l; }
    public NGeoPoint getMyLocation() { return myLocation; }

    /** 켜진 위치 제공자가 있으면 위치 수신을 시작하고 true. */
    public boolean enableMyLocation(boolean showAlert) {
        // showAlert is ignored, so nothing prompts when no provider is on.
        boolean on = false;
        for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                if (lm.isProviderEnabled(p)) {
                    lm.requestLocationUpdates(p, 1000, 0, gps);
                    on = true;
                }
            } catch (RuntimeException e) {
            }
        }
        return on;
    }

    public void disableMyLocation() {
        lm.removeUpdates(gps);
    }

    // 리스너가 false를 돌려주면 실제 SDK처럼 수신을 멈춘다.
    private void onFix(Location location) {
        myLocation = new NGeoPoint(location.getLongitude(), location.getLatitude());
        if (listener != null && !listener.onLocationChanged(this, myLocation)) disableMyLocation();
    }
}

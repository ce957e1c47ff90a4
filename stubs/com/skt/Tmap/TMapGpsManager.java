// Stand-in for the T map SDK's TMapGpsManager: passes the platform LocationManager's fixes to the Context's callback.
package com.skt.Tmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class TMapGpsManager {
    public interface onLocationChangedCallback {
        void onLocationChange(Location location);
    }

    private final Context context;
    private long minTime;
    private float minDistance;
    private String provider = LocationManager.GPS_PROVIDER;
    private final LocationListener listener;

    public TMapGpsManager(Context context) {
        this.context = context;
        listener = location -> {
            if (context instanceof onLocationChangedCallback) ((onLocationChangedCallback) context).onLocationChange(location);
        };
    }

    public void setMinTime(long minTime) { this.minTime = minTime; }
    public void setMinDistance(float minDistance) { this.minDistance = minDistance; }
    public void setProvider(String provider) { this.provider = provider; }

    public void OpenGps() {
        lm().requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void CloseGps() {
        lm().removeUpdates(listener);
    }

    private LocationManager lm() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

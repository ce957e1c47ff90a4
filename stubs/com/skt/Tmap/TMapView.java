// Stand-in for the T map SDK's TMapView: draws no tiles, keeps center, zoom, location, markers and lines.
package com.skt.Tmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TMapView extends FrameLayout {
    public interface OnApiKeyListenerCallback {
        void SKTMapApikeySucceed();
        void SKTMapApikeyFailed(String errorMsg);
    }

    private String apiKey;
    private int language;
    private int mapType;
    private int zoomLevel = 16;
    private boolean iconVisible;
    private boolean compassMode;
    private boolean tracking;
    private boolean sightVisible;
    private TMapPoint locationPoint;
    private TMapPoint centerPoint = new TMapPoint(0, 0);
    private final LinkedHashMap<String, TMapMarkerItem> markers = new LinkedHashMap<String, TMapMarkerItem>();
    private final LinkedHashMap<String, TMapPolyLine> polyLines = new LinkedHashMap<String, TMapPolyLine>();

    public TMapView(Context context) {
        super(context);
    }

    public TMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSKTMapApiKey(String key) { apiKey = key; }

    public void setOnApiKeyListener(final OnApiKeyListenerCallback callback) {
        // 키 인증은 실제 SDK처럼 나중에 알린다. 키가 없으면 실패.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty key succeeds here, while the T map SDK checks the key with its server
            // and reports that answer.
            if (apiKey != null && apiKey.length() > 0) callback.SKTMapApikeySucceed();
            else callback.SKTMapApikeyFailed("no api key");
        });
    }

    public void setLanguage(int language) { this.language = language; }
    public void setMapType(int type) { mapType = type; }
    public void setZoomLevel(int level) { zoomLevel = level; }
    public int getZoomLevel() { return zoomLevel; }
    public void setIconVisibility(boolean visible) { iconVisible = visible; }
    public void setCompassMode(boolean on) { compassMode = on; }
    public void setTrackingMode(boolean on) { tracking = on; }
    public boolean getIsTracking() { return tracking; }
    public void setSightVisible(boolean visible) { sightVisible = visible; }

    public void setLocationPoint(double longitude, double latitude) {
        locationPoint = new TMapPoint(latitude, longitude);
        if (tracking) centerPoint = locationPoint;
    }

    public TMapPoint getLocationPoint() { return locationPoint; }
    public void setCenterPoint(double longitude, double latitude) { centerPoint = new TMapPoint(latitude, longitude); }
    /**
     * The animate flag is ignored and the center jumps at once, whereas the SDK can pan the map
     * smoothly.
     */
    public void setCenterPoint(double longitude, double latitude, boolean animate) { setCenterPoint(longitude, latitude); }
    public TMapPoint getCenterPoint() { return centerPoint; }
    public void addMarkerItem(String id, TMapMarkerItem item) { markers.put(id, item); }
    public void removeAllMarkerItem() { markers.clear(); }
    public ArrayList<TMapMarkerItem> getAllMarkerItem() { return new ArrayList<TMapMarkerItem>(markers.values()); }
    public void addTMapPolyLine(String id, TMapPolyLine line) { polyLines.put(id, line); }
    public void removeAllTMapPolyLine() { polyLines.clear(); }
    public ArrayList<TMapPolyLine> getAllTMapPolyLine() { return new ArrayList<TMapPolyLine>(polyLines.values()); }

    /** 점들을 모두 담는 중심과, 뷰 크기에 맞는 가장 큰 줌 레벨(256px 타일 기준, 최대 19). */
    public TMapInfo getDisplayTMapInfo(ArrayList<TMapPoint> points) {
        if (points == null || points.isEmpty()) return new TMapInfo(null, zoomLevel);
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (TMapPoint p : points) {
            minLat = Math.min(minLat, p.getLatitude());
            maxLat = Math.max(maxLat, p.getLatitude());
            minLon = Math.min(minLon, p.getLongitude());
            maxLon = Math.max(maxLon, p.getLongitude());
        }
        int w = Math.max(getWidth(), 256), h = Math.max(getHeight(), 256);
        int zoom = 19;
        while (zoom > 0 && ((maxLon - minLon) / 360 * (256 << zoom) > w || (maxLat - minLat) / 180 * (256 << zoom) > h)) zoom--;
        return new TMapInfo(new TMapPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom);
    }
}

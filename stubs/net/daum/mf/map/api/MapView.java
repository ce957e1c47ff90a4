// Stand-in for the Daum map SDK's MapView: draws no tiles, keeps center, zoom, markers and lines, and tracks the device location.
package net.daum.mf.map.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MapView extends FrameLayout {
    public enum CurrentLocationTrackingMode { TrackingModeOff, TrackingModeOnWithoutHeading, TrackingModeOnWithHeading }
    public enum MapType { Standard, Satellite, Hybrid }

    public interface OpenAPIKeyAuthenticationResultListener {
        void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
    }

    public interface MapViewEventListener {
        void onMapViewInitialized(MapView mapView);
        void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);
        void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);
        void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);
        void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);
        void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);
        void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);
        void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);
        void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
    }

    public interface CurrentLocationEventListener {
        void onCurrentLocationUpdate(MapView mapView, MapPoint currentLocation, float accuracyInMeters);
        void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float headingAngle);
        void onCurrentLocationUpdateFailed(MapView mapView);
        void onCurrentLocationUpdateCancelled(MapView mapView);
    }

    public interface POIItemEventListener {
        void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);
        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);
        void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);
        void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
    }

    private OpenAPIKeyAuthenticationResultListener keyListener;
    private MapViewEventListener eventListener;
    private CurrentLocationEventListener locationListener;
    private POIItemEventListener poiListener;
    private String apiKey;
    private CurrentLocationTrackingMode trackingMode = CurrentLocationTrackingMode.TrackingModeOff;
    private MapType mapType = MapType.Standard;
    private MapPoint center = MapPoint.mapPointWithGeoCoord(0, 0);
    private int zoomLevel;
    private final ArrayList<MapPOIItem> poiItems = new ArrayList<MapPOIItem>();
    private final ArrayList<MapPolyline> polylines = new ArrayList<MapPolyline>();
    private final LocationListener gps = this::onFix;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapReverseGeoCoder.appContext = context.getApplicationContext();
        // 실제 SDK처럼 화면에 붙은 뒤 초기화 완료를 알린다.
        post(() -> {
            // Always reports code 200 whatever the key, and passes the key itself as the message,
            // while the Daum SDK checks the key with its server and reports that outcome.
            if (keyListener != null) keyListener.onDaumMapOpenAPIKeyAuthenticationResult(this, 200, apiKey);
            if (eventListener != null) eventListener.onMapViewInitialized(this);
        });
    }

    /**
     * Empty in this stub, which keeps no tiles, while the Daum SDK uses it to turn its on-disk
     * tile cache on or off.
     */
    public static void setMapTilePersistentCacheEnabled(boolean enabled) {
    }

    public void setDaumMapApiKey(String key) { apiKey = key; }
    public void setOpenAPIKeyAuthenticationResultListener(OpenAPIKeyAuthenticationResultListener l) { keyListener = l; }
    public void setMapViewEventListener(MapViewEventListener l) { eventListener = l; }
    public void setCurrentLocationEventListener(CurrentLocationEventListener l) { locationListener = l; }
    public void setPOIItemEventListener(POIItemEventListener l) { poiListener = l; }
    public void setMapType(MapType type) { mapType = type; }
    public MapType getMapType() { return mapType; }
    public MapPoint getMapCenterPoint() { return center; }
    public int getZoomLevel() { return zoomLevel; }
    public CurrentLocationTrackingMode getCurrentLocationTrackingMode() { return trackingMode; }

    /**
     * The animated flag is ignored and both values change at once, whereas the SDK can animate the
     * move.
     */
    public void setMapCenterPointAndZoomLevel(MapPoint point, int level, boolean animated) {
        center = point;
        zoomLevel = level;
    }

    public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode) {
        trackingMode = mode;
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(gps);
        if (mode == CurrentLocationTrackingMode.TrackingModeOff) return;
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps);
        } catch (RuntimeException e) {
            if (locationListener != null) locationListener.onCurrentLocationUpdateFailed(this);
        }
    }

    private void onFix(Location location) {
        center = MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude());
        if (locationListener != null) locationListener.onCurrentLocationUpdate(this, center, location.getAccuracy());
    }

    public void addPOIItem(MapPOIItem item) { poiItems.add(item); }
    public void removeAllPOIItems() { poiItems.clear(); }
    public MapPOIItem[] getPOIItems() { return poiItems.toArray(new MapPOIItem[0]); }
    public void addPolyline(MapPolyline polyline) { polylines.add(polyline); }
    public void removeAllPolylines() { polylines.clear(); }
    public MapPolyline[] getPolylines() { return polylines.toArray(new MapPolyline[0]); }

    public void fitMapViewAreaToShowAllPolylines() {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (MapPolyline line : polylines) {
            for (int i = 0; i < line.getPointCount(); i++) {
                MapPoint.GeoCoordinate g = line.getPoint(i).getMapPointGeoCoord();
                minLat = Math.min(minLat, g.latitude);
                maxLat = Math.max(maxLat, g.latitude);
                minLon = Math.min(minLon, g.longitude);
                maxLon = Math.max(maxLon, g.longitude);
            }
        }
        // Only the center moves, to the middle of the points' bounds, and the zoom stays as it
        // was, while the Daum SDK also changes the zoom so all lines fit.
        if (minLat <= maxLat) center = MapPoint.mapPointWithGeoCoord((minLat + maxLat) / 2, (minLon + maxLon) / 2);
    }
}

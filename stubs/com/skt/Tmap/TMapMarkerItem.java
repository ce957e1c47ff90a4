// Stand-in for the T map SDK's TMapMarkerItem: a marker that keeps what is set on it.
package com.skt.Tmap;

import android.graphics.Bitmap;

public class TMapMarkerItem {
    public double latitude;
    public double longitude;
    private TMapPoint point;
    private String name;
    private int visible;
    private boolean canShowCallout;
    private Bitmap icon;

    public void setTMapPoint(TMapPoint point) {
        this.point = point;
        latitude = point.getLatitude();
        longitude = point.getLongitude();
    }

    public TMapPoint getTMapPoint() { return point; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setVisible(int visible) { this.visible = visible; }
    public void setCanShowCallout(boolean show) { canShowCallout = show; }
    public void setIcon(Bitmap icon) { this.icon = icon; }
    public Bitmap getIcon() { return icon; }
}

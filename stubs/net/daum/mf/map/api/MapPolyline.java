// Stand-in for the Daum map SDK's MapPolyline: a list of points with a tag and a colour.
package net.daum.mf.map.api;

import java.util.ArrayList;

public class MapPolyline {
    private final ArrayList<MapPoint> points;
    private int tag;
    private int lineColor;

    public MapPolyline(int capacity) {
        points = new ArrayList<MapPoint>(capacity);
    }

    public void setTag(int tag) { this.tag = tag; }
    public int getTag() { return tag; }
    public void setLineColor(int color) { lineColor = color; }
    public int getLineColor() { return lineColor; }
    public void addPoint(MapPoint point) { points.add(point); }
    public MapPoint getPoint(int index) { return points.get(index); }
    public int getPointCount() { return points.size(); }
}

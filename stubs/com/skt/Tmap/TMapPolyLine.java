// Stand-in for the T map SDK's TMapPolyLine: a list of points with colour and width.
package com.skt.Tmap;

import java.util.ArrayList;

public class TMapPolyLine {
    private final ArrayList<TMapPoint> points = new ArrayList<TMapPoint>();
    private int lineColor;
    private float lineWidth;

    public void setLineColor(int color) { lineColor = color; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void addLinePoint(TMapPoint point) { points.add(point); }
    public ArrayList<TMapPoint> getLinePoint() { return points; }
}

// Stand-in for the Daum map SDK's MapPOIItem: a marker that keeps what is set on it.
package net.daum.mf.map.api;

public class MapPOIItem {
    public enum ShowAnimationType { NoAnimation, DropFromHeaven }
    public enum MarkerType { BluePin, RedPin, CustomImage }
    public enum CalloutBalloonButtonType { MainButton }

    public static class ImageOffset {
        public int offsetX;
        public int offsetY;

        public ImageOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }
    }

    private String itemName;
    private MapPoint mapPoint;
    private int tag;
    private ShowAnimationType showAnimationType;
    private boolean showCalloutBalloonOnTouch;
    private MarkerType markerType = MarkerType.BluePin;
    private int customImageResourceId;
    private ImageOffset customImageAnchorPointOffset;

    public void setItemName(String name) { itemName = name; }
    public String getItemName() { return itemName; }
    public void setMapPoint(MapPoint point) { mapPoint = point; }
    public MapPoint getMapPoint() { return mapPoint; }
    public void setTag(int tag) { this.tag = tag; }
    public int getTag() { return tag; }
    public void setShowAnimationType(ShowAnimationType type) { showAnimationType = type; }
    public void setShowCalloutBalloonOnTouch(boolean show) { showCalloutBalloonOnTouch = show; }
    public void setMarkerType(MarkerType type) { markerType = type; }
    public MarkerType getMarkerType() { return markerType; }
    public void setCustomImageResourceId(int resId) { customImageResourceId = resId; }
    public int getCustomImageResourceId() { return customImageResourceId; }
    public void setCustomImageAnchorPointOffset(ImageOffset offset) { customImageAnchorPointOffset = offset; }
}

// Stand-in for the Naver map SDK's NMapPlacemark: the address found for a point.
package com.nhn.android.maps.nmapmodel;

public class NMapPlacemark {
    private final String address;

    public NMapPlacemark(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}

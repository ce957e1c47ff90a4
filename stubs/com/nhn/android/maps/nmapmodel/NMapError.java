// Stand-in for the Naver map SDK's NMapError: why a request failed.
package com.nhn.android.maps.nmapmodel;

public class NMapError {
    public final String message;

    public NMapError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

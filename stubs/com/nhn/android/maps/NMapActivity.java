// Stand-in for the Naver map SDK's NMapActivity: reverse geocoding through the platform Geocoder instead of the Naver server.
package com.nhn.android.maps;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.maps.nmapmodel.NMapError;
import com.nhn.android.maps.nmapmodel.NMapPlacemark;

import java.util.List;
import java.util.Locale;

public class NMapActivity extends Activity {
    public interface OnDataProviderListener {
        void onReverseGeocoderResponse(NMapPlacemark placemark, NMapError error);
    }

    private OnDataProviderListener dataProviderListener;

    public void setMapDataProviderListener(OnDataProviderListener listener) {
        dataProviderListener = listener;
    }

    /** 결과는 실제 SDK처럼 나중에 리스너로 온다. 주소가 없으면 NMapError. */
    public void findPlacemarkAtLocation(final double longitude, final double latitude) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NMapPlacemark placemark = null;
            try {
                List<Address> list = new Geocoder(this, Locale.KOREA).getFromLocation(latitude, longitude, 1);
                if (list != null && !list.isEmpty()) placemark = new NMapPlacemark(list.get(0).getAddressLine(0));
            } catch (Exception e) {
            }
            if (dataProviderListener != null)
                dataProviderListener.onReverseGeocoderResponse(placemark, placemark == null ? new NMapError("no address") : null);
        });
    }
}

// Stand-in for the Naver map SDK's NMapView: draws nothing, keeps the API key.
package com.nhn.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NMapView extends FrameLayout {
    private String apiKey;

    public NMapView(Context context) {
        super(context);
    }

    public NMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApiKey(String key) { apiKey = key; }
}

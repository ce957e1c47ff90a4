/*
 * Shows a TMap map inside layout_traffic_map, centered on a marker at the POI passed in the
 * launching intent. When no POI is passed, the marker uses a fixed coordinate pair instead. init
 * builds the map once from onCreate, and the only click handled is the back button.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solronix.common.OpenAPIConst;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.send2navi.poi.POI;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;

public class TrafficViewActivity extends Activity implements View.OnClickListener {
	private static final String TAG = TrafficViewActivity.class.getSimpleName();

	private TrafficViewActivity mInstance = this;

	public static final String EXTRA_POI_ITEM_DATA = "EXTRA_POI_ITEM_DATA";
	/**
	 * Null when the intent has no POI extra; init then uses the fixed fallback point.
	 */
	private POI mPOIItem = null;

	private RelativeLayout layoutTrafficMap = null;
	private TMapView viewTrafficMap = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Intent intent = getIntent();
		mPOIItem = intent.getParcelableExtra(EXTRA_POI_ITEM_DATA);

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B107000000", "교통정보안내");
	}

	private void init() {
		setContentView(R.layout.activity_traffic_view);

		findViewById(R.id.btn_back).setOnClickListener(this);

		layoutTrafficMap = (RelativeLayout) findViewById(R.id.layout_traffic_map);

		// The map is created in code and added to the layout, at zoom level 13 with icons,
		// compass, tracking and sight display turned off.
		viewTrafficMap = new TMapView(this);
		viewTrafficMap.setSKTMapApiKey(OpenAPIConst.TAMP_SDK_APP_KEY);
		viewTrafficMap.setLanguage(0);
		viewTrafficMap.setIconVisibility(false);
		viewTrafficMap.setZoomLevel(13);
		viewTrafficMap.setMapType(0);
		viewTrafficMap.setCompassMode(false);
		viewTrafficMap.setTrackingMode(false);
		viewTrafficMap.setSightVisible(false);

		layoutTrafficMap.addView(viewTrafficMap);
		
		TMapPoint ptTrafficMiddle = null;
		if(mPOIItem != null) {
			ptTrafficMiddle = new TMapPoint(
					mPOIItem.getLatitude(), 
					mPOIItem.getLongitude());	
		} else {
			
			ptTrafficMiddle = new TMapPoint(
					37.4119834, 
					127.1241513);
		}

		// The marker is named 현재 위치 even when it marks the passed POI.
		TMapMarkerItem marker = new TMapMarkerItem();
		marker.setTMapPoint(ptTrafficMiddle);
		marker.setName("현재 위치");
		marker.setVisible(2);
		viewTrafficMap.addMarkerItem("marker", marker);
		// The arguments here go longitude first, while the TMapPoint above was built latitude
		// first.
		viewTrafficMap.setCenterPoint(marker.longitude, marker.latitude);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back :
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {


		
		super.onDestroy();

		// Clears the self reference once the activity is destroyed.
		mInstance = null;
	}

}

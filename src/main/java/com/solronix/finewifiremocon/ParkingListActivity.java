/*
 * Shows a parking position on a Daum MapView and lets the user compare it with their own location.
 * onCreate registers a broadcast receiver, then init_DaumMapView wires up the map, the buttons and
 * two more receivers, and reads the starting coordinates and labels from the launching Intent. For
 * supported device versions it also runs a Command that fetches the parking record by MAC address.
 * An mHandler message then sends the result into showDaumMapView, which fills the top labels and
 * calls gotoPOI to drop a marker. In car mode the my-location checkbox steps through miSC_Mode:
 * normal, then showing the current position, then tracking with a line and distance to the car.
 * Location consent lives in this activity's preferences.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.database.ParkingInfo;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParking;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParkingFacade;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.send2navi.Distance;
import com.solronix.send2navi.POISearchActivity;
import com.solronix.send2navi.SendTargetActivity;
import com.solronix.send2navi.poi.POI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

import org.json.JSONException;

/**
 * Registers itself in init_DaumMapView as the map's authentication, map-event, current-location
 * and POI listener.
 */
public class ParkingListActivity extends Activity
								 implements MapView.OpenAPIKeyAuthenticationResultListener
								 		  , MapView.MapViewEventListener
								 		  , MapView.CurrentLocationEventListener
								 		  , MapView.POIItemEventListener
								 		  , MapReverseGeoCoder.ReverseGeoCodingResultListener {
	private static final String TAG = "ParkingListActivity";
	/**
	 * Request code used by searchLocation for POISearchActivity; onActivityResult handles only
	 * this code.
	 */
	private static final int REQUEST_POI_SEARCH = 1;
	/**
	 * Request code for SendTargetActivity, started from setSendTarget; onActivityResult does not
	 * act on its result.
	 */
	private static final int REQUEST_SEND_TARGET = 2;
	/**
	 * Broadcast action that makes mLocalReceiver show the static mParkingInfo on the map.
	 */
	public final static String BR_MAP_SHOWPOS = "BR_MAP_SHOWPOS";
	/**
	 * Broadcast action for _searchPointListener; EXTRA_STRING carries the keyword, and without it
	 * the last search is repeated.
	 */
	public final static String ACTION_SEARCH_POI = "ACTION_SEARCH_POI";
	public final static String EXTRA_STRING = "SEARCH_TEXT";
	public final static String MAP_CTL_CODE = "MAP_CTL_CODE";
	/**
	 * Extra keys read from the launching Intent in init_DaumMapView. LATITUDE and LONGITUDE seed
	 * the last car position as strings. SERVER and CARICON are booleans that default to false.
	 * DATE and ADDR are label text.
	 */
	public final static String LATITUDE = "LATITUDE";
	public final static String LONGITUDE = "LONGITUDE";
	public final static String SERVER = "SERVER";
	public final static String CARICON = "CARICON";
	public final static String DATE = "DATE";
	public final static String ADDR = "ADDR";
	/**
	 * Starts as VIEW_MODE_MAP and is not reassigned in this class, so onCreate takes the map
	 * branch and onPause checks tracking.
	 */
	private static int VIEW_MODE = 1;
	private static final int VIEW_MODE_LIST = 0 ;
	private static final int VIEW_MODE_MAP = 1 ;

	private FrameLayout mMapViewLayout;
	private CheckBox mBtnMyPoint;
	private ImageButton mBtnDaumBI;
	private TextView mtvDate;
	private TextView mtvAddr;
	private TextView mtvDist;
	private TextView mtvMapDate;
	private TextView mtvMapPOI;
	private Button mbtnMapSearchGoogle ;
	private MapView mapView;
	private MapPOIItem poiItem;

	/**
	 * Parking record fetched by checkParkingOnlineData; it stays null if the fetch throws, and the
	 * address search button checks it before use.
	 */
	private SafeCoinParking mParkingData;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it reacts only while the activity
	 * exists.
	 */
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			if (BR_MAP_SHOWPOS.equals(arg1.getAction())) {
				showDaumMapView(View.VISIBLE, mParkingInfo);
			}
		}
	};

	private SharedPreferences mPreferences;
	/**
	 * Set true by the first onCurrentLocationUpdate, which then clicks the my-location checkbox
	 * once; while it is false, a null parking result in showDaumMapView also clicks it.
	 */
	private boolean mbCurPosUpdated = false;
	/**
	 * Preference key for the user's location consent, written by the two accept dialogs and read
	 * by AllowCheck, gotoCurPosition and stopCurPosition.
	 */
	private final String KEY_ACCEPTED_MY_LOCATION = "ACCEPTED";

	/**
	 * Preference key set to true by init_DaumMapView the first time the activity starts.
	 */
	private final String KEY_IS_FIRST_START = "FIRST";

	/**
	 * 서버에서 받은 주차 정보로 지도 화면을 갱신하는 핸들러
	 */
	private static final int MSG_CHANGE_VIEW = 0;
	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * touch views. The Command posts MSG_CHANGE_VIEW from its finally block, so this runs after
	 * both a successful and a failed fetch, and mParkingData may be null.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_CHANGE_VIEW)
			{
				Log.e(TAG, "MSG_CHANGE_VIEW");
				showDaumMapView(View.VISIBLE, mParkingData);
			}
		}
	};

	/**
	 * BR_MAP_SHOWPOS 수신 시 지도에 보여줄 주차 정보
	 */
	public static ParkingInfo mParkingInfo;

	/**
	 * DATE_FORMAT renders ParkingInfo.time in showDaumMapView as year.month.day and a 24-hour
	 * hour:minute, using the Korean locale.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
	public final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("a hh:mm", Locale.KOREA);

	private static boolean USE_XML_LAYOUT = true;
	FrameLayout frameLayout;
	/**
	 * onCreate에서 init로 화면 UI를 초기화 한다.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup is printed and swallowed, which leaves the activity open with
		// whatever had been set up.
		try
		{
			super.onCreate(savedInstanceState);

			IntentFilter filter = new IntentFilter();

			filter.addAction(BR_MAP_SHOWPOS);

			// Paired with the unregisterReceiver call in onDestroy.
			registerReceiver(mLocalReceiver, filter);

			setContentView(R.layout.activity_parking_list);
			// init must follow setContentView, because every findViewById in init_DaumMapView
			// looks up views from activity_parking_list.
			init();

			// The map layer is shown before the online request starts, so parking data arriving
			// through mHandler finds mtvMapDate and mtvMapPOI already bound.
			if (VIEW_MODE == VIEW_MODE_MAP)
			{
				showDaumMapView(View.VISIBLE);
				checkParkingOnlineData();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e(TAG, "VIEW_MODE : " + VIEW_MODE);
	}
	private void init()
	{
		// The map container is bound before init_DaumMapView so the showDaumMapView overloads can
		// toggle it; afterwards this screen's index is reported through SafeCoinAPI.
		mMapViewLayout = (FrameLayout) findViewById(R.id.vw_map_view);
		init_DaumMapView();
		SafeCoinAPI.sendScreenIndex("F2000000");
	}


	private HistoryProvider _dbProvider;

	/**
	 * Shows or hides the map container only, leaving labels and markers alone; an exception such
	 * as a null layout is swallowed.
	 */
	private void showDaumMapView(int visibility)
	{
		try
		{
			mMapViewLayout.setVisibility(visibility);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows a locally stored ParkingInfo. A record without an address or time is ignored entirely.
	 * Otherwise the labels are filled only when visible, the container visibility is set, and the
	 * location-shot marker is chosen by clearing mbCarIcon and setting mbAdasIcon before gotoPOI.
	 */
	private void showDaumMapView(int visibility, ParkingInfo ParkingInfo)
	{
		try
		{
			if (ParkingInfo != null)
			{
				if(ParkingInfo.addr == null || ParkingInfo.time == null)
					return;

				if (visibility == View.VISIBLE)
				{
					mtvMapDate.setText(DATE_FORMAT.format(ParkingInfo.time));
					mtvMapPOI.setText(ParkingInfo.addr);
				}
				mMapViewLayout.setVisibility(visibility);

				mbCarIcon = false;
				mbAdasIcon = true;

				// The coordinates are doubles here; String.valueOf turns zero into "0.0", which
				// gotoPOI treats as no position.
				gotoPOI(String.valueOf(ParkingInfo.latitude), String.valueOf(ParkingInfo.longitude));
			}
			else
			{
				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the server-side parking record. A null record means the fetch failed or returned
	 * nothing. In that case, if no location fix has arrived yet, clicking the my-location checkbox
	 * starts the location flow instead.
	 */
	private void showDaumMapView(int visibility, SafeCoinParking parking)
	{
		 try
		{
			if (parking == null)
			{
				Log.e(TAG, "[showDaumMapView] parkingData is null");
				if (mbCurPosUpdated == false) {
					mBtnMyPoint.performClick();
				}
				return;
			}

			if (visibility == View.VISIBLE)
			{
				// Expects datetime as 14 digits: year, month, day, hour, minute, second. For
				// example "12345678901234" becomes "1234.56.78 90:12", dropping the seconds. Any
				// other length blanks the date label.
				if (parking.datetime.length() == 14)
				{
					StringBuilder sb = new StringBuilder();
					sb.append(parking.datetime.substring(0, 4))
						.append(".").append(parking.datetime.substring(4, 6))
						.append(".").append(parking.datetime.substring(6, 8))
						.append(" ").append(parking.datetime.substring(8, 10))
						.append(":").append(parking.datetime.substring(10, 12));
					mtvMapDate.setText(sb.toString());
				}
				else
				{
					mtvMapDate.setText("");
				}
				mtvMapPOI.setText(parking.address);
			}

			mMapViewLayout.setVisibility(visibility);

			// Car mode makes gotoPOI draw the car marker, and makes the checkbox and location
			// callbacks follow the miSC_Mode cycle.
			mbCarIcon = true;
			mbAdasIcon = false;
			// lat and lon are passed as strings; gotoPOI also stores them in mstrLastLatitude and
			// mstrLastLongitude, where the tracking line starts.
			gotoPOI(parking.lat, parking.lon);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the parking record only when MainActivity's mQSRVDver reports support for
	 * QSRVDver.arSF3_2016_02_VER; otherwise nothing is requested and the map keeps its initial
	 * centre.
	 */
	private void checkParkingOnlineData() {
		if(!MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER))
		{
			return;
		}
		// doAction stores the facade's result, keyed by the MAC address from Utils.getMACAddress.
		// Exceptions inside are caught, so the finally block always posts MSG_CHANGE_VIEW. The
		// view is updated through mHandler rather than in onSuccess, which only logs.
		mCommandData = new Command(this.getApplicationContext()) {
			@Override
			public void doAction(Bundle data) throws NetworkException, JSONException {
				try {
					String strMacAddress = Utils.getMACAddress(ParkingListActivity.this.getApplicationContext());
					Log.e("csla", "##### Requeset parking zone : " + strMacAddress);
					ParkingListActivity.this.mParkingData = SafeCoinParkingFacade.getInstance().get(strMacAddress);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					ParkingListActivity.this.mHandler.sendEmptyMessage(MSG_CHANGE_VIEW);
				}
			}
		}.setOnCommandListener(new Command.CommandListener() {
				@Override
				public void onSuccess(Command command, Bundle data) {
					if (mParkingData != null) {
						Log.e("csla", "##### Requeset parking zone - address: " + mParkingData.address);
						Log.e("csla", "##### Requeset parking zone - datetime: " + mParkingData.datetime);
						Log.e("csla", "##### Requeset parking zone - lat: " + mParkingData.lat);
						Log.e("csla", "##### Requeset parking zone - lon: " + mParkingData.lon);
					}
				}
				@Override
				public void onFail(Command command, int errorCode, String message) {
					Log.e("csla", "##### Requeset parking zone : onFail");
				}
			}).showWaitDialog(false, null)
			.start();
	}
	/**
	 * Holds the most recently started request; each checkParkingOnlineData call replaces it.
	 */
	private Command mCommandData;
	/**
	 * With isDB_fl, the stored record is first updated by id through _dbProvider and MainActivity
	 * refreshes its parking button. Then chgDetail chooses between showing the record on this map
	 * and opening ParkingViewListActivity at that record via FIRST_VIEW_ID.
	 */
	private void showParkingDetailView(ParkingInfo ParkingInfo, Boolean chgDetail, Boolean isDB_fl)
	{
		if (isDB_fl)
		{
			_dbProvider.updateParkingInfo(ParkingInfo.id);
			MainActivity.getInstance().refreshParkingBtn();
		}
		if(chgDetail)
		{
			showDaumMapView(View.VISIBLE, ParkingInfo);
		}
		else
		{
			Intent i = new Intent(this, ParkingViewListActivity.class);
			i.putExtra("FIRST_VIEW_ID", ParkingInfo.id);
			startActivity(i);
		}
	}
	/**
	 * Deletes the file at the given path when the path is non-empty; a failed delete or any
	 * exception is ignored.
	 */
	private void deleteImageFile(String strFileName)
	{
		try
		{
			if (strFileName != null && strFileName.length() != 0)
			{
				File file = new File(strFileName);
				file.delete();
			}
		}
		catch (Exception e)
		{
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// In map mode, leaving the screen turns off location tracking unless the car marker is
		// shown; with the car marker, tracking is left to the miSC_Mode cycle.
		if (VIEW_MODE == VIEW_MODE_MAP)
		{
			if (mbCarIcon == false)
				stopCurPosition();
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// deinit_DaumMapView unregisters the two receivers from init_DaumMapView and turns
		// tracking off; mLocalReceiver, registered in onCreate, is unregistered afterwards.
		deinit_DaumMapView();

		if (mLocalReceiver != null)
		{
			unregisterReceiver(mLocalReceiver);
		}
	}

	/**
	 * Reports the screen index and hands the back press to the activity returned by getParent, so
	 * this activity relies on having a parent.
	 */
	public void onBackPressed()
	{
		SafeCoinAPI.sendScreenIndex("02060000");
		getParent().onBackPressed();
	}

	//DaumMap
	public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String apiKeyAuthenticationResultMessage)
	{
	}

	/**
	 * Configures the window, map and widgets, reads the launching Intent, and registers the search
	 * and disconnect receivers, which deinit_DaumMapView later unregisters.
	 */
	private void init_DaumMapView()
	{
		// Keeps the screen on only when the DataInstance preference getScreenOffLockPrep is set.
		if (DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		this.myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);

		mapView = (MapView) findViewById(R.id.daumMapView);
		mapView.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
		mapView.setOpenAPIKeyAuthenticationResultListener(this);
		mapView.setMapViewEventListener(this);
		mapView.setCurrentLocationEventListener(this);
		mapView.setPOIItemEventListener(this);

		mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);

		mapView.setMapType(MapView.MapType.Standard);

		// Centres on the last known location from Utils.getCurrentLocation at zoom level 1 when
		// there is one; otherwise the map keeps its default centre.
		Utils.LocationItem locationItem = Utils.getCurrentLocation(this);
		if (locationItem != null)
		{
			MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(locationItem.nLatitude, locationItem.nLongitude);
			mapView.setMapCenterPointAndZoomLevel(mapPoint, 1, true);
		}

		mBtnMyPoint = (CheckBox) findViewById(R.id.btn_myposition);

		// In car mode a click advances miSC_Mode and ignores the checked state. NORMAL asks
		// AllowCheck to start showing the current position, which sets SHOWCAR on success. SHOWCAR
		// switches to heading tracking. TRACKING returns to NORMAL, clears the line and distance,
		// and re-centres on the car. Clicks before onMapViewInitialized are ignored. Outside car
		// mode, checking starts tracking through gotoCurPosition and unchecking stops it.
		mBtnMyPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
									{
									@Override
									public void onCheckedChanged(CompoundButton btn, boolean flag)
									{
								if (mbCarIcon)
								{
									if (mbIsMapInitDone == false) return;
									switch (miSC_Mode)
									{
										case SC_MODE_NORMAL:
											mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_checked);
											AllowCheck();
											break;
										case SC_MODE_SHOWCAR:
											miSC_Mode = SC_MODE_TRACKING;
											mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_view);
											mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
											break;
										case (SC_MODE_TRACKING):
											miSC_Mode = SC_MODE_NORMAL;
											mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
											mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
											mapView.removeAllPolylines();
											// Double.valueOf parses the last car position, stored
											// by gotoPOI or read from the Intent.
											mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.valueOf(mstrLastLatitude), Double.valueOf(mstrLastLongitude)), 1, true);
											mtvDist.setVisibility(View.GONE);
											break;
									}
								}
								else
								{
									if (flag == true)
									{
										// Clearing mCurTrackingOff stops onCurrentLocationUpdate
										// from switching tracking off, and the false value makes
										// gotoCurPosition use heading tracking.
										mCurTrackingOff = false;
										gotoCurPosition(Boolean.valueOf(mCurTrackingOff));
									}
									else
									{
										mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
									}
								}
							}
						});

		mBtnDaumBI = (ImageButton) findViewById(R.id.imgbtn_daumbi);
		// The logo button opens the map provider's page in a browser.
		mBtnDaumBI.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://dna.daum.net/apis");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		mtvDist = ((TextView)findViewById(R.id.tv_dist_info));
		mtvDate = ((TextView)findViewById(R.id.tv_date));
		mtvAddr = ((TextView)findViewById(R.id.tv_addr));

		mtvMapDate = ((TextView)findViewById(R.id.vw_map_view_top_date));
		mtvMapPOI = ((TextView)findViewById(R.id.vw_map_view_top_poi));
		mbtnMapSearchGoogle = ((Button)findViewById(R.id.vw_map_view_top_search));
		// Runs a web search for the server-side parking address; it does nothing until
		// mParkingData holds a non-empty address.
		mbtnMapSearchGoogle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mParkingData != null && mParkingData.address.length() > 0)
				{
					Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
					intent.putExtra(SearchManager.QUERY, mParkingData.address);
					startActivity(intent);
				}
			}
		});

		// Intent extras seed the state before any data arrives: the last car coordinates used by
		// gotoPOI and the tracking line, and the car-marker flag. They also give the header
		// labels, which are set only when both DATE and ADDR are present.
		Intent intent = getIntent();
		mstrLastLatitude = intent.getStringExtra(LATITUDE);
		mstrLastLongitude = intent.getStringExtra(LONGITUDE);
		mbServer = intent.getBooleanExtra(SERVER,false);
		mbCarIcon = intent.getBooleanExtra(CARICON,false);

		mstrDate = intent.getStringExtra(DATE);
		mstrAddr = intent.getStringExtra(ADDR);

		if ((mstrDate != null) && (mstrAddr != null))
		{
			mtvDate.setText(mstrDate);
			mtvAddr.setText(mstrAddr);
		}

		if (mbCarIcon)
		{
			mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
		}

		// Both receivers are unregistered in deinit_DaumMapView; the second finishes this activity
		// when the access-point connection-lost broadcast arrives.
		_historyDBProvider = HistoryProvider.getInstance(this);
		registerReceiver(_searchPointListener, new IntentFilter(ACTION_SEARCH_POI));
		registerReceiver(_disconnectReceiver, new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));

		// getPreferences stores values in a file named after this activity's class, so the consent
		// flag belongs to this screen.
		mPreferences = getPreferences(Activity.MODE_PRIVATE);
		if (mPreferences != null)
		{
			if (mPreferences.getBoolean(KEY_IS_FIRST_START, false) == false)
				mPreferences.edit().putBoolean(KEY_IS_FIRST_START, true).apply();
		}

		// Catching Throwable lets a failure in constructing Distance leave mDistance null;
		// onCurrentLocationUpdate then still draws the line but shows no distance text.
		try
		{
			mDistance = new Distance();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected void deinit_DaumMapView()
	{
		if (_searchPointListener != null)
		{
			unregisterReceiver(_searchPointListener);
		}
		if (_disconnectReceiver != null)
		{
			unregisterReceiver(_disconnectReceiver);
		}

		mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
		// Setting mCurTrackingOff means the next non-car location update switches tracking off
		// once more.
		mCurTrackingOff = true;
	}

	private final BroadcastReceiver _disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action check means only the connection-lost broadcast finishes this activity.
			if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(intent.getAction()))
			{
				finish();
			}
		}
	};

	/**
	 * 위치 사용 동의와 위치 설정을 확인하고 현재 위치를 표시한다.
	 */
	private void AllowCheck()
	{
		if (mPreferences == null)
			mPreferences = getPreferences(Activity.MODE_PRIVATE);

		if (mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false))
		{
			LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
			boolean flag_isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list; the regexes only test
			// whether "gps" or "network" appears anywhere in it.
			String providerlist = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (providerlist.matches(".*gps.*") || providerlist.matches(".*network.*"))
			{
				if (mapView == null)
					return;

				if (flag_isEnabled)
				{
					Toast.makeText(getApplicationContext(), R.string.map_searching, Toast.LENGTH_LONG).show();
					miSC_Mode = SC_MODE_SHOWCAR;
					mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
				}
				else
				{
					mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));
					builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive),
										new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int which)
										{
											Intent it = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(it);
										}
									});
					builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative),
										new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int which)
										{
										}
									});
					builder.show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
				Intent it = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(it);
			}
		}
		else
		{
			mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
			showAcceptDialogOnly();
		}
	}

	/**
	 * The Class SoftInputResultReceiver.
	 */
	public class SoftInputResultReceiver extends ResultReceiver
	{
		/**
		 * Instantiates a new soft input result receiver.
		 * 
		 * @param handler
		 *            the handler
		 */
		public SoftInputResultReceiver(Handler handler)
		{
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			// Only the superclass handling runs, so the result is not acted on here.
			super.onReceiveResult(resultCode, resultData);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful POI search is handled. The keyword, coordinates and list index are
		// saved so _searchPointListener can repeat the search, the returned pins are drawn, and
		// onRestart is then called directly.
		if(requestCode == REQUEST_POI_SEARCH)
		{
			if(resultCode == RESULT_OK)
			{
				_searchedKey = data.getStringExtra("KEYWORD");
				_searchedLongitude = data.getDoubleExtra("LONGITUDE", 0f);
				_searchedLatitude = data.getDoubleExtra("LATITUDE", 0f);
				// Missing values default to 0 for the coordinates and 1 for the index, which
				// matches the initial _searchedIndex.
				_searchedIndex = data.getIntExtra("LIST_INDEX", 1);

				onSeachCompletePOI(data);
				onRestart();
			}
		}
	}

	/**
	 * Last car position as strings. gotoPOI updates them, and the tracking line and the
	 * TRACKING-to-NORMAL reset read them. Empty strings make onCurrentLocationUpdate skip car
	 * handling.
	 */
	private String mstrLastLatitude = "";
	private String mstrLastLongitude = "";

	/**
	 * chkmyPt_flag selects tracking without heading (true) or with heading plus a searching toast
	 * (false). Unlike AllowCheck, it tests the allowed providers before consent. Without consent
	 * it stops tracking and calls showAcceptDialog, whose positive button turns heading tracking
	 * on itself.
	 */
	private void gotoCurPosition(Boolean chkmyPt_flag)
	{
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		boolean flag_isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		//GPS가 켜져있나 체크
		String providerlist = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (providerlist.matches(".*gps.*") || providerlist.matches(".*network.*"))
		{
			if (mapView == null)
				return;

			if (mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false))
			{
				if (flag_isEnabled)
				{
					if (chkmyPt_flag)
					{
						Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithoutHeading");
						mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
					}
					else
					{
						Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithHeading");
						mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
						Toast.makeText(getApplicationContext(), R.string.map_searching, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// After the GPS warning, both buttons still turn tracking on in the requested
					// mode; the positive one also opens location settings and unchecks the button.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));
					builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive),
										new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int which)
										{
											Intent it = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											startActivity(it);
											mBtnMyPoint.setChecked(false);

											if (chkmyPt_flag)
											{
												mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
											}
											else
											{
												mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
											}
										}
									});
					builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative),
										new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int which)
										{
											if (chkmyPt_flag)
											{
												mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
											}
											else
											{
												mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
											}
										}
									});
					builder.show();
				}
			}
			else
			{
				stopCurPosition();
				showAcceptDialog();
			}
		}
		else
		{
			Toast.makeText(this, R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
			Intent it = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(it);
		}
	}

	/**
	 * Does nothing without stored consent. Otherwise it turns tracking off, unchecks the button
	 * and clears mCurTrackingOff. setChecked(false) fires the checkbox listener when the box was
	 * checked, and in car mode that listener advances miSC_Mode whatever the new state.
	 */
	private void stopCurPosition()
	{
		if (mapView == null)
			return;

		if (mPreferences == null)
			mPreferences = getPreferences(Activity.MODE_PRIVATE);

		if (mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false))
		{
			mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
			mBtnMyPoint.setChecked(false);
			mCurTrackingOff = false;
		}
	}

	/**
	 * Records the keyword in the search history through _historyDBProvider. It then opens
	 * POISearchActivity with the keyword, search origin and list index; the result comes back
	 * through onActivityResult as REQUEST_POI_SEARCH.
	 */
	public void searchLocation(String _keyword, double _nLongitude, double _nLatitude, int _listindex)
	{
		_historyDBProvider.inertSearchKeyword(_keyword);
		Intent intent = new Intent(this, POISearchActivity.class);
		intent.putExtra("KEYWORD", _keyword);
		intent.putExtra("LONGITUDE", _nLongitude);
		intent.putExtra("LATITUDE", _nLatitude);
		intent.putExtra("LIST_INDEX", _listindex);
		startActivityForResult(intent, REQUEST_POI_SEARCH);
	}

	/**
	 * Last search parameters, replayed by _searchPointListener when its broadcast carries no
	 * keyword.
	 */
	private String _searchedKey = null;
	private double _searchedLongitude = 0;
	private double _searchedLatitude = 0;
	private int _searchedIndex = 1;
	/**
	 * mbCarIcon comes from the Intent and is then set by whichever showDaumMapView overload ran
	 * last; mbAdasIcon selects the location-shot marker when the car marker is off.
	 */
	private boolean mbCarIcon = false;
	private boolean mbAdasIcon = false;
	private boolean mbServer = false;
	private String mstrDate = "";
	private String mstrAddr = "";

	/**
	 * Replaces all markers with the search results and tags each with its array index. The
	 * selected index gets a red pin and the map centres on it; the rest get blue pins. A missing
	 * list leaves the map empty after clearing. An exception, such as a selected index past the
	 * array end, is swallowed after the pins added so far.
	 */
	private void onSeachCompletePOI(Intent data)
	{
		try
		{
			mapView.removeAllPOIItems();

			Parcelable[] pois = data.getParcelableArrayExtra("POI_LIST");
			int nSelectedPOIIndex = data.getIntExtra("SELECTED_INDEX", -1);
			if(pois != null && pois.length != 0)
			{
				for(int nPOI = 0; nPOI < pois.length; nPOI++)
				{
					POI poi = (POI) pois[nPOI];
					poiItem = new MapPOIItem();
					if(poi.getName() != null)
						poiItem.setItemName(poi.getName());
					else
						poiItem.setItemName("");
					poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(poi.getLatitude(), poi.getLongitude()));
					poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.NoAnimation);
					poiItem.setTag(nPOI);
					poiItem.setShowCalloutBalloonOnTouch(false);
					if(nSelectedPOIIndex == nPOI)
						poiItem.setMarkerType(MapPOIItem.MarkerType.RedPin);
					else
						poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
					mapView.addPOIItem(poiItem);
				}

				if(nSelectedPOIIndex >= 0)
				{
					POI poi = (POI) pois[nSelectedPOIIndex];
					mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(poi.getLatitude(), poi.getLongitude()), 1, true);
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Drops a single marker at the given string coordinates and centres the map on it at zoom
	 * level 1. A null coordinate, or one spelled exactly "0.0", counts as absent and leaves the
	 * map unchanged. A non-numeric string makes parseDouble throw to the caller.
	 */
	private void gotoPOI(String strLatitude, String strLongitude)
	{
		Log.e(TAG, "gotoPOI : latitude = " + strLatitude + ", longitude = " + strLongitude);

		if (strLatitude == null || strLongitude == null || strLatitude.equals("0.0") || strLongitude.equals("0.0"))
		{
			return;
		}

		MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude));
		// The reverse-geocoded address names the marker; a null result gives an empty name.
		String addr = MapReverseGeoCoder.findAddressForMapPoint("YOUR_DAUM_GEOCODER_API_KEY", mapPoint);

		mapView.removeAllPOIItems();
		poiItem = new MapPOIItem();

		if (addr != null)
		{
			poiItem.setItemName(addr);
		}
		else
		{
			poiItem.setItemName("");
		}
		poiItem.setMapPoint(mapPoint);

		poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.DropFromHeaven);
		poiItem.setShowCalloutBalloonOnTouch(false);
		// Marker priority: the car image when mbCarIcon is set, else the location-shot image when
		// mbAdasIcon is set, else a blue pin.
		if (mbCarIcon)
		{
			poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			poiItem.setCustomImageResourceId(R.drawable.btn_car_normal);
			MapPOIItem.ImageOffset imgOffset = new MapPOIItem.ImageOffset(40, 12);
			poiItem.setCustomImageAnchorPointOffset(imgOffset);
		}
		else if (mbAdasIcon)
		{
			poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			poiItem.setCustomImageResourceId(R.drawable.btn_loacation_shot);
			MapPOIItem.ImageOffset imgOffset = new MapPOIItem.ImageOffset(40, 12);
			poiItem.setCustomImageAnchorPointOffset(imgOffset);
		}
		else
		{
			poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
		}
		mapView.addPOIItem(poiItem);
		mapView.setMapCenterPointAndZoomLevel(mapPoint, 1, true);

		// Stored only after the marker is placed, so rejected coordinates never replace the last
		// position shown, where the tracking line starts.
		mstrLastLatitude = strLatitude;
		mstrLastLongitude = strLongitude;
	}

	/**
	 * Asks for location consent and stores the answer; accepting also starts heading tracking.
	 * Declining writes false first, so the following stopCurPosition finds no consent and leaves
	 * tracking as it is.
	 */
	public void showAcceptDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.msg_accept_location_title);
		builder.setMessage(R.string.msg_accept_location_comment);
		builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
				dialog.dismiss();
				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
			}
		});
		builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
				dialog.dismiss();
				stopCurPosition();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
				stopCurPosition();
			}
		});
		builder.create().show();
	}

	/**
	 * Same consent dialog, but it only records the answer. Unlike showAcceptDialog, a cancel also
	 * stores false. Nothing is started, so the user must press the checkbox again.
	 */
	public void showAcceptDialogOnly()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.msg_accept_location_title);
		builder.setMessage(R.string.msg_accept_location_comment);
		builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener()
									{
									public void onClick(DialogInterface dialog, int which)
									{
										mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
										dialog.dismiss();
									}
								});
		builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener()
									{
									public void onClick(DialogInterface dialog, int which)
									{
										mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
										dialog.dismiss();
									}
								});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
								{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
									dialog.dismiss();
								}
							});
		builder.create().show();
	}

	/**
	 * Builds or reuses mPOI_Target from the marker's name and coordinates, with POI taking
	 * longitude before latitude, then opens SendTargetActivity for it. A marker with an empty name
	 * updates mPOI_Target but opens nothing, and any exception is swallowed.
	 */
	private void setSendTarget(MapView mapView, MapPOIItem poiItem)
	{
		try
		{
			String addr = poiItem.getItemName();
			Double dLat = poiItem.getMapPoint().getMapPointGeoCoord().latitude;
			Double dLon = poiItem.getMapPoint().getMapPointGeoCoord().longitude;
			if(mPOI_Target == null)
				mPOI_Target = new POI(addr, addr, dLon, dLat);
			else
				mPOI_Target.setLocation(addr, addr, dLon, dLat);

			if(addr.equals(""))
				return;

			Intent intent = new Intent(this, SendTargetActivity.class);
			intent.putExtra("POI", mPOI_Target);
			startActivityForResult(intent, REQUEST_SEND_TARGET);
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem)
	{
	}
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem) {}
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType) {}
	@Override
	public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint)
	{
		// Reports the new coordinates of a dragged marker in a dialog.
		MapPoint.GeoCoordinate mapCoordi = mapPoint.getMapPointGeoCoord();
		String message = String.format("Draggable MapPOIItem(%s) has moved to new point (%f,%f)", new Object[] { poiItem.getItemName(), mapCoordi.latitude, mapCoordi.longitude });
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onMapViewInitialized(MapView mapView)
	{
		// Tracking is forced off here, and setting mbIsMapInitDone is what lets car-mode checkbox
		// clicks take effect.
		mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
		mbIsMapInitDone = true;
	}

	@Override
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {}
	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint)
	{
		MapPoint.GeoCoordinate mapCoordi = mapPoint.getMapPointGeoCoord();
	}
	@Override
	public void onMapViewZoomLevelChanged(MapView mapView, int zoom) {}

	@Override
	public void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float heading) {}
	/**
	 * In car mode with a known car position, SC_MODE_NORMAL re-centres on the car via gotoPOI on
	 * every update. SHOWCAR and TRACKING instead redraw a single line from the car to the current
	 * fix and show the distance. Outside car mode, a pending mCurTrackingOff turns tracking off
	 * after this fix.
	 */
	@Override
	public void onCurrentLocationUpdate(MapView mapView, MapPoint mapPoint, float accuracy)
	{
		MapPoint.GeoCoordinate mapCoordi = mapPoint.getMapPointGeoCoord();
		if (mbCarIcon)
		{
			if (mstrLastLatitude == null || mstrLastLongitude == null || mstrLastLatitude.length() <= 0 || mstrLastLongitude.length() <= 0)
			{
			}
			else
			{
				switch (miSC_Mode)
				{
					case (SC_MODE_NORMAL):
						gotoPOI(mstrLastLatitude, mstrLastLongitude);
						break;
					default:
						// 차량 위치와 현재 위치를 선으로 잇고 거리와 도보 시간을 표시한다
						try
						{
							// Clearing first keeps only one line on the map as new fixes arrive.
							mapView.removeAllPolylines();

							MapPolyline polyline = new MapPolyline(3);
							polyline.setTag(2000);
							polyline.setLineColor(Color.argb(128, 0, 0, 255));
							MapPoint fromMapPointPolyline = MapPoint.mapPointWithGeoCoord(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude));
							polyline.addPoint(fromMapPointPolyline);
							MapPoint curMapPointPolyline = MapPoint.mapPointWithGeoCoord(mapCoordi.latitude, mapCoordi.longitude);
							polyline.addPoint(curMapPointPolyline);
							mapView.addPolyline(polyline);
							// Zooms so that both ends of the line are visible.
							mapView.fitMapViewAreaToShowAllPolylines();
							if(mDistance != null)
							{
								double curDistance = mDistance.getDistanceJNI(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude), mapCoordi.latitude, mapCoordi.longitude);
								// Minutes are the distance divided by 66.67, truncated; for
								// example 1000 m gives 14.
								int min = (int)(curDistance / 66.67);

								// The %,d format groups thousands with the locale's separator; for
								// example 12345 m prints as 12,345m in a comma locale.
								String formedData = getResources().getString(R.string.map_dist1)
																					+ " " + String.format("%,d", ((int) curDistance)) + "m"
																					+ "     "
																					+ getResources().getString(R.string.map_dist2)
																					+ " " + String.valueOf(min) + getResources().getString(R.string.map_dist3);
								mtvDist.setText(formedData);
								mtvDist.setVisibility(View.VISIBLE);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						break;
				}
			}
		}
		else
		{
			if (mCurTrackingOff)
			{
				mCurTrackingOff = false;
				mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
			}
		}
		// The first fix clicks the checkbox once; in car mode that advances miSC_Mode, otherwise
		// it toggles tracking through the listener.
		if (mbCurPosUpdated == false) {
			mbCurPosUpdated = true;
			mBtnMyPoint.performClick();
		}
	}
	@Override
	public void onCurrentLocationUpdateCancelled(MapView mapView) {}
	@Override
	public void onCurrentLocationUpdateFailed(MapView mapView)
	{
		// Shown each time the map reports that it cannot get the current position.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(getResources().getString(R.string.map_err_curpos_unavailablearea));
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder mapReverseGeoCoder, String addrString)
	{
		// The reverse-geocoding callbacks only report the outcome in a dialog.
		String message = String.format("Center Point Address = [%s]", addrString);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder mapReverseGeoCoder)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage("Reverse Geo-Coding Failed");
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	private BroadcastReceiver _searchPointListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// With a keyword, it searches from the current map centre and passes
			// REQUEST_POI_SEARCH, 1, as the list index. Without one, it repeats the last search
			// saved by onActivityResult, whose keyword starts as null.
			String extra = intent.getStringExtra(EXTRA_STRING);
			if(extra != null)
			{
				MapPoint mapPoint = mapView.getMapCenterPoint();
				searchLocation(intent.getStringExtra(EXTRA_STRING), mapPoint.getMapPointGeoCoord().longitude, mapPoint.getMapPointGeoCoord().latitude, REQUEST_POI_SEARCH);
			}
			else
			{
				searchLocation(_searchedKey, _searchedLongitude, _searchedLatitude, _searchedIndex);
			}
		}
	};

	/**
	 * Set by onMapViewInitialized; car-mode checkbox clicks return early until then.
	 */
	private Boolean mbIsMapInitDone = false;
	/**
	 * Car-mode cycle state, advanced by the checkbox: NORMAL to SHOWCAR through AllowCheck,
	 * SHOWCAR to TRACKING, and TRACKING back to NORMAL. Any mode other than NORMAL makes location
	 * updates draw the car-to-position line.
	 */
	private int miSC_Mode = 0;
	final private int SC_MODE_NORMAL = 0;
	final private int SC_MODE_SHOWCAR = 1;
	final private int SC_MODE_TRACKING = 2;
	/**
	 * When true, the next non-car location update turns tracking off and clears it; checking the
	 * box clears it, and deinit_DaumMapView sets it.
	 */
	private Boolean mCurTrackingOff = true;

	private POI mPOI_Target = null;
	/**
	 * Stays null if construction failed in init_DaumMapView, and the distance text is then not
	 * shown.
	 */
	private Distance mDistance;
	private Hashtable<Long, ParkingInfo> _seltectedItemSet = new Hashtable<Long, ParkingInfo>();
	private HistoryProvider _historyDBProvider = null;

	final private int MODE_MAP = 0;
	final private int MODE_SEARCH = 1;
	private int mCurmode = MODE_MAP;
	Animation myFadeInAnimation;
}

/*
 * Shows a TMap view centred on a stored position, either a parked car fetched from the server or a
 * location handed in through intent extras, and lets the user show and track their own position
 * against it. onCreate registers the show-position receiver, builds the views and reads the extras
 * in init_MapView, then starts checkParkingOnlineData, whose Command posts MSG_CHANGE_VIEW so
 * mHandler can call showMapView and gotoPOI to place the marker. In car mode the my-position
 * checkbox steps miSC_Mode through normal, show-car and tracking. AllowCheck opens TMapGpsManager,
 * and onLocationChange then draws a line from the car to each fix. Location consent is kept in
 * this activity's private preferences and checked before any own-position display. A keyword
 * broadcast starts POISearchActivity, and the results return through onActivityResult as map
 * markers.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.OpenAPIConst;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.database.ParkingInfo;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParking;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinParkingFacade;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.send2navi.POISearchActivity;
import com.solronix.send2navi.poi.POI;
import com.skt.Tmap.TMapGpsManager;
import com.skt.Tmap.TMapInfo;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;
import com.skt.Tmap.TMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implementing onLocationChangedCallback is what lets the TMapGpsManager built with this activity
 * in AllowCheck deliver GPS fixes to onLocationChange.
 */
public class ParkingListTmapActivity extends Activity implements TMapGpsManager.onLocationChangedCallback {

    /**
     * Formats ParkingInfo times as four-digit year, month and day separated by dots, then 24-hour
     * hour and minute. This matches the text that showMapView builds by hand from server datetime
     * strings.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);

    /**
     * Static and public, so it is shared by every instance. The BR_MAP_SHOWPOS receiver passes it
     * to the ParkingInfo overload of showMapView.
     */
    public static ParkingInfo mParkingInfo;
    /**
     * Filled inside the Command's doAction by a lookup keyed on the device MAC address. It stays
     * null if the request fails or the firmware version check returns early. Both the handler and
     * the web-search button test it for null.
     */
    private SafeCoinParking mParkingData;

    private Command mCommandData;

    private static final String TAG = "ParkingListActivity";


    /**
     * Static and not final, so its value outlives any one instance. It starts as VIEW_MODE_MAP,
     * which makes onCreate show the map and onPause stop own-position display.
     */
    private static int VIEW_MODE = 1;
    private static final int VIEW_MODE_LIST = 0;
    private static final int VIEW_MODE_MAP  = 1;

    /**
     * Extra key that _searchPointListener reads for the search keyword. A missing value makes the
     * listener repeat the last search instead.
     */
    public static final String EXTRA_STRING = "SEARCH_TEXT";

    public static final String ACTION_SEARCH_POI = "ACTION_SEARCH_POI";
    /**
     * Broadcast action that redraws the map from the static mParkingInfo.
     */
    public static final String BR_MAP_SHOWPOS = "BR_MAP_SHOWPOS";
    /**
     * The LATITUDE and LONGITUDE extras are read as strings, not doubles, because gotoPOI and the
     * tracking code parse them from text.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE= "LONGITUDE";
    public static final String DATE= "DATE";
    public static final String ADDR= "ADDR";
    /**
     * True selects the parked-car flow (car icon, three-step button). False selects the dash-cam
     * flow, where the checkbox state toggles own-position display directly.
     */
    public static final String CARICON= "CARICON";
    public static final String SERVER= "SERVER";
    public static final String MAP_CTL_CODE= "MAP_CTL_CODE";


    /**
     * Request code for POISearchActivity; onActivityResult acts only on this code.
     */
    private static final int REQUEST_POI_SEARCH= 1;
    private static final int REQUEST_SEND_TARGET= 2;

    private FrameLayout mMapViewLayout = null;
    /**
     * Created lazily in AllowCheck and reused on later presses. It is closed and kept when the
     * button returns to normal, and closed and nulled in deinit_MapView.
     */
    private TMapGpsManager tmapgps = null;

    /**
     * A CheckBox, so performClick toggles its checked state and fires the OnCheckedChangeListener
     * set in init_MapView.
     */
    private CheckBox mBtnMyPoint = null;
    private TextView mtvAddr = null;
    private TextView mtvDate = null;
    private TextView mtvDist = null;

    private TextView mtvMapDate = null;
    private TextView mtvMapPOI = null;
    private Button mbtnMapSearchGoogle = null;

    /**
     * Holds the most recently built marker. Both gotoPOI and the search-result loop overwrite it.
     */
    private TMapMarkerItem markerItem;

    /**
     * Sent from the finally block of the parking Command so the map is updated whether or not the
     * server lookup succeeded.
     */
    private static final int MSG_CHANGE_VIEW    = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy. Only BR_MAP_SHOWPOS intents trigger a
     * redraw.
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BR_MAP_SHOWPOS.equals(action)) {
                showMapView(View.VISIBLE, mParkingInfo);
            }
        }
    };

    /**
     * Created with no looper argument while the activity is constructed, so it is bound to the
     * main thread. Messages sent from the Command's doAction therefore touch views on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_VIEW:
                    Log.e(TAG, "MSG_CHANGE_VIEW");
                    // mParkingData may be null here; showMapView then falls back to clicking the
                    // my-position button.
                    showMapView(View.VISIBLE, mParkingData);

                    break;
            }
        }
    };

    /**
     * Becomes true on the first location fix, after which onLocationChange and the null-data
     * branch of showMapView stop auto-clicking the my-position button. Only onLocationChange sets
     * it.
     */
    private boolean mbCurPosUpdated = false;


    private final String KEY_ACCEPTED_MY_LOCATION = "ACCEPTED";
    private final String KEY_IS_FIRST_START = "FIRST";
    private TMapView mMapView = null;
    /**
     * The marker coordinates as text. They are seeded from the intent extras and replaced by every
     * successful gotoPOI, then used to re-centre when tracking stops and as the car end of the
     * tracking line.
     */
    private String mstrLastLatitude = "";
    private String mstrLastLongitude = "";
    /**
     * These fields keep the last POI search's keyword, centre and list index so a keyword-less
     * ACTION_SEARCH_POI broadcast can repeat that search.
     */
    private String _searchedKey = null;

    /**
     * mbCarIcon chooses between the car and dash-cam flows in the checkbox listener,
     * onLocationChange and onPause. It starts from the CARICON extra, and each showMapView
     * overload overwrites it. mbAdasIcon only picks the marker icon when mbCarIcon is false.
     */
    private boolean mbCarIcon = false;
    private boolean mbAdasIcon = false;
    private boolean mbServer  = false;
    private String  mstrDate = "";
    private String  mstrAddr = "";

    private double _searchedLongitude = 0;
    private double _searchedLatitude = 0;
    private int _searchedIndex = 1;

    private final int MODE_MAP = 0;
    private final int MODE_SEARCH = 1;
    private int mCurmode = MODE_MAP;
    private HistoryProvider _historyDBProvider = null;
    private POI mPOI_Target = null;
    private SharedPreferences mPreferences;


    /**
     * In dash-cam mode, while this is true, the first location fix switches the map's own-position
     * icon, compass and tracking off and clears the flag.
     */
    private Boolean mCurTrackingOff = true;
    /**
     * Set only by the API-key success callback. Until then the car-mode branch of the checkbox
     * listener does nothing, so button presses are ignored.
     */
    private Boolean mbIsMapInitDone = false;

    private final int SC_MODE_NORMAL = 0;
    private final int SC_MODE_SHOWCAR = 1;
    private final int SC_MODE_TRACKING = 2;
    /**
     * Car-mode button cycle: normal goes to show-car through AllowCheck (only when consent is
     * stored and GPS is on), show-car goes to tracking, and tracking goes back to normal.
     */
    private int miSC_Mode = SC_MODE_NORMAL;

    Animation myFadeInAnimation ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open even if
        // setup stopped part way.
        try {

            super.onCreate(savedInstanceState);

            Log.e(TAG, "##### onCreate : " + VIEW_MODE);

            //local broadcast
            IntentFilter filter = new IntentFilter();
            filter.addAction(BR_MAP_SHOWPOS);
            registerReceiver(mLocalReceiver, filter);

            setContentView(R.layout.activity_parking_list);

            // Must follow setContentView because init_MapView looks up every view by id.
            init();

            if (VIEW_MODE == VIEW_MODE_MAP) {
                showMapView(View.VISIBLE);
                // Started after init so that the handler's later showMapView call finds the
                // top-bar text views and the map already assigned.
                checkParkingOnlineData();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onResume() {

        super.onResume();

        Log.e(TAG, "VIEW_MODE : " + VIEW_MODE);
    }

    private void init() {
        mMapViewLayout = (FrameLayout)findViewById(R.id.vw_map_view);
        init_MapView();
        SafeCoinAPI.sendScreenIndex("F2000000");
    }

    /**
     * Only changes the map container's visibility; no marker or centre is set.
     */
    private void showMapView(int visibility) {

        try {
            mMapViewLayout.setVisibility(visibility);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path for a ParkingInfo from the broadcast: it fills the top bar, selects the location-shot
     * icon instead of the car icon, and moves to the stored point.
     */
    private void showMapView(int visibility, ParkingInfo pi) {

        try {
            if (pi != null) {
                // Without both an address and a time the method returns before making the layout
                // visible or moving the map.
                if (pi.addr == null || pi.time == null)
                    return;

                if (visibility == View.VISIBLE) {
                    mtvMapDate.setText(DATE_FORMAT.format(pi.time));
                    mtvMapPOI.setText(pi.addr);
                }

                mMapViewLayout.setVisibility(visibility);

                mbCarIcon = false;
                mbAdasIcon = true;
                // String.valueOf turns a zero coordinate into "0.0", which gotoPOI treats as no
                // position and skips.
                gotoPOI(String.valueOf(pi.latitude), String.valueOf(pi.longitude));
            }
            else {
                // A null ParkingInfo only switches the own-position icon, compass and tracking
                // off; the layout visibility is left unchanged.
                mMapView.setIconVisibility(false);
                mMapView.setCompassMode(false);
                mMapView.setTrackingMode(false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path for server parking data: it fills the top bar from the raw datetime and address,
     * switches to car mode, and moves to the car.
     */
    private void showMapView(int visibility, SafeCoinParking pi) {

        try {
            if (pi == null) {
                Log.e(TAG, "[showMapView] parkingData is null");
                // With no data and no location fix yet, it simulates a press of the my-position
                // button. In car mode that press does nothing until the API key has been accepted.
                if(!mbCurPosUpdated) mBtnMyPoint.performClick();
                return;
            }

            if (visibility == View.VISIBLE) {
                // Expects fourteen digits laid out as yyyyMMddHHmmss. The first twelve are
                // rearranged into "yyyy.MM.dd HH:mm" and the seconds are dropped; any other length
                // blanks the date field.
                if (pi.datetime.length() == 14) {
                    String datestr = pi.datetime.substring(0,4)+"."+pi.datetime.substring(4,6)+"."+pi.datetime.substring(6,8)
                            +" "+pi.datetime.substring(8,10)+":"+pi.datetime.substring(10,12);
                    mtvMapDate.setText(datestr);
                }
                else
                    mtvMapDate.setText("");
                mtvMapPOI.setText(pi.address);
            }

            mMapViewLayout.setVisibility(visibility);

            mbCarIcon = true;
            mbAdasIcon = false;
            // The server already gives coordinates as strings, so they go to gotoPOI unchanged.
            gotoPOI(pi.lat, pi.lon);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the parking position stored on the server for this device's MAC address
     * and shows it on the map.
     */
    private void checkParkingOnlineData() {
        // On older device firmware the method returns before any request, so no MSG_CHANGE_VIEW is
        // ever sent and the map keeps the position from the intent extras.
        if (MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) == false)
            return;

        mCommandData = new Command(getApplicationContext()) {
            @Override
            public void doAction(Bundle shareInfo) throws NetworkException, JSONException {
                try {
                    String macStr = Utils.getMACAddress(ParkingListTmapActivity.this.getApplicationContext());
                    Log.e("csla", "##### Requeset parking zone : " + macStr);
                    // Any exception from the lookup is caught below, leaving mParkingData as it
                    // was (null on a first call).
                    mParkingData = SafeCoinParkingFacade.getInstance().get(macStr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // The finally block guarantees one view update per request, even when the
                    // lookup threw.
                    mHandler.sendEmptyMessage(MSG_CHANGE_VIEW);
                }
            }
        }.setOnCommandListener(new Command.CommandListener() {
            // The listener only logs; the map update is driven by the handler message, not by
            // these callbacks.
            @Override
            public void onSuccess(Command command, Bundle result) {
                if (mParkingData != null) {
                    Log.e("csla", "##### Requeset parking zone - address: " + mParkingData.address);
                    Log.e("csla", "##### Requeset parking zone - datetime: " + mParkingData.datetime);
                    Log.e("csla", "##### Requeset parking zone - lat: " + mParkingData.lat);
                    Log.e("csla", "##### Requeset parking zone - lon: " + mParkingData.lon);
                }
            }

            @Override
            public void onFail(Command command, int code, String message) {
                Log.e("csla", "##### Requeset parking zone : onFail");
            }
        })
        .showWaitDialog(false, null)
        .start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the dash-cam flow stops own-position display when leaving the screen; car tracking
        // keeps its state.
        if (VIEW_MODE == VIEW_MODE_MAP && mbCarIcon == false) {
            stopCurPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the search and disconnect receivers and closes GPS before the show-position
        // receiver is unregistered.
        deinit_MapView();

        if (mLocalReceiver != null)
            unregisterReceiver(mLocalReceiver);
    }


    @Override
    public void onBackPressed() {
        SafeCoinAPI.sendScreenIndex("02060000");
        // Back handling is passed to the parent activity this screen is embedded in.
        getParent().onBackPressed();

    }

    private void init_MapView()
    {
        Log.e(TAG, "##### init_MapView");

        // Keeps the screen awake only when the stored screen-lock preference says so, and clears
        // the flag otherwise.
        if (DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);

        mMapView = (TMapView) findViewById(R.id.tMapView);

        mMapView.setSKTMapApiKey(OpenAPIConst.TAMP_SDK_APP_KEY);
        mMapView.setLanguage(0);
        mMapView.setIconVisibility(false);
        mMapView.setZoomLevel(16);
        mMapView.setMapType(0);

        mMapView.setCompassMode(false);
        mMapView.setTrackingMode(false);
        // A successful key check is the only thing that enables the car-mode button logic.
        mMapView.setOnApiKeyListener(new TMapView.OnApiKeyListenerCallback() {

            @Override
            public void SKTMapApikeySucceed() {
                    mbIsMapInitDone = true;
            }

            @Override
            public void SKTMapApikeyFailed(String errorMsg) {

            }
        });

        // Centres the map on the device's current location when one is available. TMapView's
        // setters take longitude first, while the TMapPoint constructor elsewhere takes latitude
        // first.
        Utils.LocationItem locationItem = Utils.getCurrentLocation(this);
        if (locationItem != null) {
            Log.e(TAG, "init_MapView - setCenterPoint : " + locationItem.nLongitude+", "+locationItem.nLatitude);
            mMapView.setLocationPoint(locationItem.nLongitude, locationItem.nLatitude);
            mMapView.setCenterPoint(locationItem.nLongitude, locationItem.nLatitude, true);
            mMapView.setZoomLevel(16);
        }

        mBtnMyPoint = (CheckBox)findViewById(R.id.btn_myposition);
        // In car mode isChecked is ignored and each press advances miSC_Mode. In dash-cam mode the
        // checked state alone decides whether tracking is on.
        mBtnMyPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(mbCarIcon) { // From Parking SW
                    if(mbIsMapInitDone) {
                        switch (miSC_Mode) {
                            case SC_MODE_NORMAL:
                                mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_checked);
                                // AllowCheck moves the mode to show-car only if consent is stored
                                // and GPS is enabled; otherwise the mode stays normal and a dialog
                                // appears.
                                AllowCheck();
                                break;
                            case SC_MODE_SHOWCAR:
                                miSC_Mode = SC_MODE_TRACKING;
                                mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_view);
                                mMapView.setIconVisibility(true);
                                mMapView.setCompassMode(true);
                                mMapView.setTrackingMode(true);
                                break;
                            // Leaving tracking closes GPS, removes the car-to-position line and
                            // re-centres on the stored marker coordinates.
                            case SC_MODE_TRACKING:
                                miSC_Mode = SC_MODE_NORMAL;
                                mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
                                if (tmapgps != null) tmapgps.CloseGps();

                                mMapView.setIconVisibility(false);
                                mMapView.setCompassMode(false);
                                mMapView.setTrackingMode(false);

                                mMapView.removeAllTMapPolyLine();

                                Log.e(TAG, "setOnCheckedChangeListener - setCenterPoint : " + Double.valueOf(mstrLastLongitude)+", "+Double.valueOf(mstrLastLatitude));
                                mMapView.setCenterPoint( Double.valueOf(mstrLastLongitude),
                                                             Double.valueOf(mstrLastLatitude), true);

                                mtvDist.setVisibility(View.GONE);
                                break;
                        }
                    }


                }
                else { // From Dash Cam SW
                    if(isChecked) {
                        mCurTrackingOff = false;
                        // Passing false selects tracking with compass heading.
                        gotoCurPosition(false);
                    } else {
                        mMapView.setIconVisibility(false);
                        mMapView.setCompassMode(false);
                        mMapView.setTrackingMode(false);
                    }
                }
            }
        });

        mtvDist = (TextView)findViewById(R.id.tv_dist_info);
        mtvDate = (TextView)findViewById(R.id.tv_date);
        mtvAddr = (TextView)findViewById(R.id.tv_addr);

        mtvMapDate = (TextView)findViewById(R.id.vw_map_view_top_date);
        mtvMapPOI = (TextView)findViewById(R.id.vw_map_view_top_poi);
        mbtnMapSearchGoogle = (Button)findViewById(R.id.vw_map_view_top_search);
        // Launches a web search for the parked-car address. It does nothing until server data with
        // a non-empty address has arrived.
        mbtnMapSearchGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (mParkingData != null) {
                     if (mParkingData.address.length() > 0) {
                         Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                         intent.putExtra(SearchManager.QUERY, mParkingData.address);
                         startActivity(intent);
                     }
                 }
            }
        });

        Intent intent = getIntent();
        // Missing extras give null strings; gotoPOI's null check then skips the marker.
        mstrLastLatitude = intent.getStringExtra(LATITUDE);
        mstrLastLongitude = intent.getStringExtra(LONGITUDE);

        mbServer = intent.getBooleanExtra(SERVER, false);
        mbCarIcon = intent.getBooleanExtra(CARICON, false);
        mstrDate = intent.getStringExtra(DATE);
        mstrAddr = intent.getStringExtra(ADDR);

        // The list-style date and address fields are filled only when both extras are present.
        if (mstrDate != null && mstrAddr != null) {
            mtvDate.setText(mstrDate);
            mtvAddr.setText(mstrAddr);
        }

        if (mbCarIcon) {
            mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);

        }

        _historyDBProvider = HistoryProvider.getInstance(this);

        // These two receivers are unregistered in deinit_MapView, so the calls must stay paired.
        registerReceiver(_searchPointListener, new IntentFilter(ACTION_SEARCH_POI));
        registerReceiver(_disconnectReceiver, new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));

        // getPreferences returns a file private to this activity class, so the consent flag is not
        // shared with other screens.
        mPreferences = getPreferences(MODE_PRIVATE);

        if (mPreferences != null && !mPreferences.getBoolean(KEY_IS_FIRST_START, false)) {
            mPreferences.edit().putBoolean(KEY_IS_FIRST_START, true).apply();
        }
    }
    /**
     * Undoes init_MapView's receivers and GPS manager and switches off own-position display.
     * mCurTrackingOff is reset so a new session starts in its initial state.
     */
    protected void deinit_MapView()
    {
        if (_searchPointListener != null) {
            unregisterReceiver(_searchPointListener);
        }
        if (_disconnectReceiver != null) {
            unregisterReceiver(_disconnectReceiver);
        }

        if (tmapgps != null) {
            tmapgps.CloseGps();
            tmapgps = null;
        }

        mMapView.setIconVisibility(false);
        mMapView.setCompassMode(false);
        mMapView.setTrackingMode(false);
        mCurTrackingOff = true;
    }

    /**
     * Car-mode start of own-position display. It checks stored consent first, then that some
     * location provider is allowed, then that GPS is on, and only then opens GPS and enters
     * show-car mode.
     */
    private void AllowCheck(){

        // 위치공개 허용여부확인
        if (mPreferences == null)
            mPreferences = getPreferences(MODE_PRIVATE);
        if( mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false) == true) {

            boolean gpsEnable = false;
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                gpsEnable = true;

            // The setting is a comma-separated provider list. For example "network,gps" matches
            // the first pattern, and an empty list matches neither and sends the user to location
            // settings.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            String gpsMethod = android.location.LocationManager.GPS_PROVIDER;
            String networkMethod = android.location.LocationManager.NETWORK_PROVIDER;

            if (!( locationProviders.matches("(.*)"+gpsMethod+"(.*)") || locationProviders.matches("(.*)"+networkMethod+"(.*)") )) {
                Toast.makeText(getApplicationContext(), R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
            else {

                if (mMapView == null)
                    return;

                //GPS 설정정보를 확인해서 사용 가능으로 되어 있으면 뿌려주고 GPS 비 활성화 정보를 얻을 수 있다.
                if (gpsEnable) {
                    Toast.makeText(getApplicationContext(), R.string.map_searching, Toast.LENGTH_LONG).show();

                    // Setting show-car before any fix arrives means the first fix's automatic
                    // click in onLocationChange advances straight to tracking.
                    miSC_Mode = SC_MODE_SHOWCAR;

                    if (tmapgps == null) {
                        tmapgps = new TMapGpsManager(this);
                    }

                    // Fixes are requested no more often than every 1000 ms and only after at least
                    // 5 m of movement.
                    tmapgps.setMinTime(1000);
                    tmapgps.setMinDistance(5);
                    tmapgps.setProvider(LocationManager.GPS_PROVIDER);
                    tmapgps.OpenGps();

                    mMapView.setCompassMode(false);
                    mMapView.setTrackingMode(true);
                }
                else{
                    // The mode stays normal here, so the next press runs AllowCheck again.
                    mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
                    //GPS가 비 활성화인 경우 이동가능한 설정 창을 보여 주기 위해 AlertDialog 사용
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));

                    builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // GPS 설정화면으로 이동
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                    startActivity(intent);
                                }
                            });

                    builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });
                    builder.show();
                }
            }
        }
        else
        {
            // Without consent it only asks; showAcceptDialogOnly records the answer but does not
            // start tracking, so the user must press again.
            mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
            showAcceptDialogOnly();
            return ;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_POI_SEARCH: {
                if(resultCode == RESULT_OK){
                    // The search parameters are stored so a later keyword-less broadcast can
                    // reopen the same search. A missing index defaults to 1 and missing
                    // coordinates to 0.
                    _searchedKey = data.getStringExtra("KEYWORD");
                    _searchedLongitude = data.getDoubleExtra("LONGITUDE",0);
                    _searchedLatitude = data.getDoubleExtra("LATITUDE",0);
                    _searchedIndex = data.getIntExtra("LIST_INDEX",1);
                    onSeachCompletePOI(data);
                    onRestart();
                }
                break;
            }
        }
    }

    /**
     * Current Position button control
     */
    private void gotoCurPosition(Boolean brun)
    {
        boolean gpsEnable = false;
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            gpsEnable = true;

        //현재 GPS OFF/ON 상태를 얻어 옴
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        String gpsMethod = android.location.LocationManager.GPS_PROVIDER;
        String networkMethod = android.location.LocationManager.NETWORK_PROVIDER;

        // Same provider check as AllowCheck: neither gps nor network in the allowed list opens
        // location settings.
        if (!( locationProviders.matches("(.*)"+gpsMethod+"(.*)") || locationProviders.matches("(.*)"+networkMethod+"(.*)") )) {
            Toast.makeText(this, R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
        else {

            if (mMapView == null)
                return;

            // 위치공개 허용여부확인
            if (mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false) == true) {

                //GPS 설정정보를 확인해서 사용 가능으로 되어 있으면 뿌려주고 GPS 비 활성화 정보를 얻을 수 있다.
                if (gpsEnable) {

                    if( brun ) {
                        Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithoutHeading");
                        mMapView.setIconVisibility(true);
                        mMapView.setCompassMode(false);
                        mMapView.setTrackingMode(true);
                    } else {
                        Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithHeading");
                        mMapView.setIconVisibility(true);
                        mMapView.setCompassMode(true);
                        mMapView.setTrackingMode(true);
                        Toast.makeText(getApplicationContext(), R.string.map_searching, Toast.LENGTH_LONG).show();
                    }


                } else {
                    //GPS가 비 활성화인 경우 이동가능한 설정 창을 보여 주기 위해 AlertDialog 사용
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParkingListTmapActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));

                    builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //GPS 설정화면으로 이동
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);

                                    // Unchecking fires the dash-cam listener branch, which
                                    // switches tracking off. The lines after it then turn tracking
                                    // back on in the chosen heading mode.
                                    mBtnMyPoint.setChecked(false);
                                    if(brun) {
                                        mMapView.setIconVisibility(true);
                                        mMapView.setCompassMode(false);
                                        mMapView.setTrackingMode(true);
                                    } else {
                                        mMapView.setIconVisibility(true);
                                        mMapView.setCompassMode(true);
                                        mMapView.setTrackingMode(true);
                                    }
                                }
                            });

                    builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(brun) {
                                        mMapView.setIconVisibility(true);
                                        mMapView.setCompassMode(false);
                                        mMapView.setTrackingMode(true);
                                    } else {
                                        mMapView.setIconVisibility(true);
                                        mMapView.setCompassMode(true);
                                        mMapView.setTrackingMode(true);
                                    }
                                    return;
                                }
                            });
                    builder.show();
                }
            } else {
                // 지도 서비스 중단: 아이콘 Off, LocationChange Evnets off
                stopCurPosition();
                showAcceptDialog();
            }
        }
    }

    /**
     * Stop Postion button control
     */
    private void stopCurPosition() {

        if(mMapView != null) {

            // 위치공개 허용여부확인
            if (mPreferences == null)
                mPreferences = getPreferences(MODE_PRIVATE);
            if( mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false) == true) {

                mMapView.setIconVisibility(false);
                mMapView.setCompassMode(false);
                mMapView.setTrackingMode(false);

                mBtnMyPoint.setChecked(false);
                mCurTrackingOff = false;
            }
        }
    }

    /**
     * Closes this screen when the connection to the device's access point is lost.
     */
    private final BroadcastReceiver _disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Receives a search keyword and starts the POI search around the map center,
     * or repeats the last search when no keyword is given.
     */
    private final BroadcastReceiver _searchPointListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            @SuppressWarnings("unused")
            String category = intent.getStringExtra(EXTRA_STRING);

            if(intent.getStringExtra(EXTRA_STRING) != null) {
                TMapPoint point = mMapView.getCenterPoint();
                searchLocation(intent.getStringExtra(EXTRA_STRING),
                        point.getLongitude(),
                        point.getLatitude(), 1);
            } else {
                searchLocation(_searchedKey, _searchedLongitude, _searchedLatitude, _searchedIndex);
            }
        }
    };

    /**
     * Stores the keyword in search history and opens POISearchActivity. The result comes back to
     * onActivityResult under REQUEST_POI_SEARCH.
     */
    public void searchLocation(String place, double longitude, double latitude, int selIndex) {
        // add history
        _historyDBProvider.inertSearchKeyword(place);

        Intent intent = new Intent(this, POISearchActivity.class);
        intent.putExtra("KEYWORD", place);
        intent.putExtra("LONGITUDE", longitude);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LIST_INDEX", selIndex);

        startActivityForResult(intent, REQUEST_POI_SEARCH);
    }

    /**
     * Replaces all markers with one per returned POI and centres on the chosen one. Any exception
     * is swallowed, leaving whatever markers were already added.
     */
    private void onSeachCompletePOI(Intent data) {
        try {
            // Clearing all markers also removes the parking marker placed by gotoPOI.
            mMapView.removeAllMarkerItem();

            Parcelable[] pois = data.getParcelableArrayExtra("POI_LIST");

            // The default of -1 means no POI was selected, so the map keeps its centre.
            int selIndex = data.getIntExtra("SELECTED_INDEX", -1);

            if (pois == null || pois.length == 0) {
                return;
            }

            for(int i=0; i<pois.length; i++) {
                POI poi = (POI)pois[i];

                markerItem = new TMapMarkerItem();
                if (poi.getName() != null)
                    markerItem.setName(poi.getName());
                else
                    markerItem.setName("");
                markerItem.setTMapPoint(new TMapPoint(poi.getLatitude(), poi.getLongitude()));
                markerItem.setCanShowCallout(false);

                // Markers are keyed "0", "1" and so on by list position, apart from the fixed
                // "marker" id used by gotoPOI.
                mMapView.addMarkerItem(Integer.toString(i), markerItem);
            }

            if (selIndex >= 0) {
                POI poi = (POI)pois[selIndex];

                Log.e(TAG, "onSeachCompletePOI - setCenterPoint : " + poi.getLongitude()+", "+poi.getLatitude());
                mMapView.setCenterPoint(poi.getLongitude(), poi.getLatitude(), true);
                mMapView.setZoomLevel(16);
            }
        }
        catch(Exception e) {}
    }

    /**
     * Places the single position marker and centres on it. Coordinates arrive as text, and "0.0"
     * in either coordinate counts as no position.
     */
    private void gotoPOI(String latitude, String longitude)
    {
        Log.e(TAG, "gotoPOI : latitude = "+latitude+", longitude = "+longitude);

        if (latitude == null
                || longitude == null
                || latitude.equals("0.0")
                || longitude.equals("0.0")) {
            return;
        }

        // 마커 추가
        TMapPoint tpoint = new TMapPoint( Double.parseDouble(latitude), Double.parseDouble(longitude) );
        markerItem = new TMapMarkerItem();
        markerItem.setName("");
        markerItem.setTMapPoint(tpoint);
        markerItem.setCanShowCallout(false);

        // mbCarIcon takes priority over mbAdasIcon. With neither set, the marker keeps the
        // library's default icon.
        if( mbCarIcon) {
            Bitmap bitmap_marker = BitmapFactory.decodeResource(getResources(), R.drawable.btn_car_normal);
            markerItem.setIcon(bitmap_marker);
        }
        else if ( mbAdasIcon) {
            Bitmap bitmap_marker = BitmapFactory.decodeResource(getResources(), R.drawable.btn_loacation_shot);
            markerItem.setIcon(bitmap_marker);
        }
        mMapView.addMarkerItem("marker", markerItem);

        //지도 바운드 설정
        Log.e(TAG, "gotoPOI - setCenterPoint : " + Double.parseDouble(longitude)+", "+Double.parseDouble(latitude));
        mMapView.setCenterPoint( Double.parseDouble(longitude), Double.parseDouble(latitude), true );
        mMapView.setZoomLevel(16);

        // These coordinates become the re-centre target and the fixed end of the tracking line.
        mstrLastLatitude = latitude;
        mstrLastLongitude = longitude;
    }

    /**
     * Dash-cam consent prompt. Accepting stores consent and starts heading tracking at once.
     * Refusing or cancelling calls stopCurPosition, which acts only when consent was already
     * stored.
     */
    public void showAcceptDialog()
    {
        final android.app.AlertDialog.Builder builderInner = new android.app.AlertDialog.Builder(this);

        builderInner.setIcon(android.R.drawable.ic_dialog_alert);
        builderInner.setTitle(R.string.msg_accept_location_title);
        builderInner.setMessage(R.string.msg_accept_location_comment);

        builderInner.setPositiveButton(R.string.dialog_button_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
                        dialog.dismiss();
                        // 내 위치정보 제공 시작
                        mMapView.setIconVisibility(true);
                        mMapView.setCompassMode(true);
                        mMapView.setTrackingMode(true);
                    }
                });
        builderInner.setNegativeButton(R.string.dialog_button_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
                        dialog.dismiss();
                        stopCurPosition();
                    }
                });

        builderInner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                stopCurPosition();
            }
        });

        AlertDialog dialogInner = builderInner.create();
        dialogInner.show();
    }

    /**
     * Car-mode consent prompt. It only stores the answer, and cancelling counts as refusal; the
     * map is left unchanged.
     */
    public void showAcceptDialogOnly()
    {
        final android.app.AlertDialog.Builder builderInner = new android.app.AlertDialog.Builder(this);

        builderInner.setIcon(android.R.drawable.ic_dialog_alert);
        builderInner.setTitle(R.string.msg_accept_location_title);
        builderInner.setMessage(R.string.msg_accept_location_comment);

        builderInner.setPositiveButton(R.string.dialog_button_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
                        dialog.dismiss();
                    }
                });
        builderInner.setNegativeButton(R.string.dialog_button_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
                        dialog.dismiss();
                    }
                });

        builderInner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
                dialog.dismiss();
            }
        });

        AlertDialog dialogInner = builderInner.create();
        dialogInner.show();
    }

    /**
     * Runs for every GPS fix. Dash-cam mode only switches tracking off once, while car mode either
     * redraws the car marker or draws the line and fits the view. The first fix also triggers one
     * automatic button click.
     */
    @Override
    public void onLocationChange(Location location) {
        if(!mbCarIcon) { // From Dash Cam SW
            if (mCurTrackingOff) {
                mCurTrackingOff = false;
                mMapView.setIconVisibility(false);
                mMapView.setCompassMode(false);
                mMapView.setTrackingMode(false);
            }
        }
        else {
            if (mstrLastLatitude != null && mstrLastLongitude != null
                    && mstrLastLatitude.length() > 0 && mstrLastLongitude.length() > 0) {
                // In normal mode each fix re-adds the car marker and re-centres on it, so the view
                // stays on the car.
                if (miSC_Mode == SC_MODE_NORMAL) {
                    gotoPOI(mstrLastLatitude, mstrLastLongitude);
                } else {
                    try {
                        // Drawing happens only while the view is tracking, which AllowCheck
                        // switched on when it entered show-car mode.
                        if (mMapView.getIsTracking()) {
                            mMapView.setLocationPoint(location.getLongitude(), location.getLatitude());
                            mMapView.setIconVisibility(true);

                            // line from the parked car to the current position
                            mMapView.removeAllTMapPolyLine();
                            TMapPolyLine tpolyline = new TMapPolyLine();

                            // Alpha 128 of 255 makes the blue line about half transparent.
                            tpolyline.setLineColor(Color.argb(128, 0, 0, 255));//blue transparent
                            tpolyline.setLineWidth(2);

                            tpolyline.addLinePoint(new TMapPoint(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude)));
                            tpolyline.addLinePoint(new TMapPoint(location.getLatitude(), location.getLongitude()));
                            mMapView.addTMapPolyLine("", tpolyline);

                            // fit the map to both points
                            ArrayList<TMapPoint> arrayPoint = new ArrayList<TMapPoint>();
                            arrayPoint.add(new TMapPoint(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude)));
                            arrayPoint.add(new TMapPoint(location.getLatitude(), location.getLongitude()));
                            // Asks the view for a zoom and centre that fit both the car and the
                            // current fix. If no centre point comes back, the view is left as it
                            // was.
                            TMapInfo info = mMapView.getDisplayTMapInfo(arrayPoint);
                            if (info.getTMapPoint() != null) {
                                mMapView.setZoomLevel(info.getTMapZoomLevel());
                                Log.e(TAG, "onLocationChange - setCenterPoint : " + info.getTMapPoint().getLongitude()+", "+info.getTMapPoint().getLatitude());
                                mMapView.setCenterPoint(info.getTMapPoint().getLongitude(), info.getTMapPoint().getLatitude(), true);
                            }
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Worked trace: a press in normal mode enters show-car through AllowCheck. The first fix
        // finds show-car, draws the line, then this click moves to tracking with compass on.
        if (!mbCurPosUpdated) {
            mbCurPosUpdated = true;
            mBtnMyPoint.performClick();
        }
    }
}

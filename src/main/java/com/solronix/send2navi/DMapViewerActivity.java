/*
 * Shows a map screen in two roles, picked by the CARICON extra: a place-search map whose result
 * pins can be sent onward, and a car-icon view that marks a position passed in as string extras.
 * In the car-icon view, while the device is tracked, the screen draws a line and a walking
 * distance and time from that position to the device. Typed text, history taps and
 * ACTION_SEARCH_POI broadcasts all go through searchLocation, which opens POISearchActivity. Its
 * result returns in onActivityResult and becomes pins in onSeachCompletePOI, and touching a pin's
 * balloon hands that place to SendTargetActivity. Location use needs a consent flag in this
 * activity's private preferences and enabled device location providers; AllowCheck and
 * gotoCurPosition check both before tracking starts. The map callbacks drive the rest:
 * onMapViewInitialized picks the first view, and onCurrentLocationUpdate either stops tracking
 * after one fix or redraws the line.
 */
package com.solronix.send2navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.EditTextEx;
import com.solronix.fineremocon.view.HistoryListView;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.network.SafeCoinAPI;
import com.solronix.send2navi.poi.POI;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

/**
 * Implements the map library's listener interfaces so the map view reports authentication, map
 * events, location fixes and POI touches back here; onCreate registers this activity for all of
 * them on the map view.
 */
public class DMapViewerActivity extends Activity implements
	MapView.OpenAPIKeyAuthenticationResultListener,
	MapView.MapViewEventListener,
	MapView.CurrentLocationEventListener,
	MapView.POIItemEventListener,
	MapReverseGeoCoder.ReverseGeoCodingResultListener
{

	private static final String TAG = "DMapViewerActivity";
	/**
	 * True takes the inflated layout, which also wires up the search header through init(); false
	 * builds a bare map inside a FrameLayout, with tile caching turned on and without init().
	 */
	private static boolean USE_XML_LAYOUT = true;

	private MapView mapView;
	FrameLayout frameLayout;
	private CheckBox mBtnMyPoint;
	private ImageButton mBtnDaumBI;
	private static final int REQUEST_POI_SEARCH = 1;
	private static final int REQUEST_SEND_TARGET = 2;
	public static final String ACTION_SEARCH_POI = "ACTION_SEARCH_POI";
	public static final String EXTRA_STRING = "SEARCH_TEXT";

	private EditTextEx mSearchEditBox = null;
	private Button mBtnSearch = null;
	/**
	 * Stays null when its construction fails in onCreate, and the distance text in
	 * onCurrentLocationUpdate is then skipped.
	 */
	private Distance mDistance;

	/**
	 * Location consent flag, false until the user accepts in either accept dialog; each path that
	 * starts or stops tracking reads it first.
	 */
	private final String KEY_ACCEPTED_MY_LOCATION = "ACCEPTED";
	/**
	 * Set to true on the first launch of this activity and only written here.
	 */
	private final String KEY_IS_FIRST_START = "FIRST";
	private SharedPreferences mPreferences;

	public static final String SERVER  = "SERVER";
	public static final String CARICON = "CARICON";
	public static final String LATITUDE  = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String ADDR = "ADDR";
	public static final String DATE = "DATE";
	public static final String MAP_CTL_CODE = "MAP_CTL_CODE";
	/**
	 * Stored position as text from the launching intent, or from gotoPOI. An empty string means
	 * none: a search clears it, and that stops the line drawing. The value "0.0" is treated as
	 * having no GPS position.
	 */
	private String mstrLastLatitude = "";
	private String mstrLastLongitude = "";
	/**
	 * Last search returned by POISearchActivity; the search broadcast without text repeats it with
	 * these coordinates and list index.
	 */
	private String _searchedKey = null;
	/**
	 * Selects the car-icon role: a car marker, the alternate header, the three-step button cycle
	 * and line drawing. It also stops onPause from ending tracking.
	 */
	private boolean mbCarIcon = false;
	private boolean mbServer = false;
	
	
	private String mstrDate = "";
	private String mstrAddr = "";
	private double _searchedLongitude = 0;
	private double _searchedLatitude = 0;
	private int _searchedIndex = 1;
	private TextView  mtvDist;
	
	private final int MODE_MAP = 0; 
	private final int MODE_SEARCH = 1;
	/**
	 * MODE_SEARCH while the history list is open, so a back press first closes the list instead of
	 * leaving the screen.
	 */
	private int mCurmode = MODE_MAP; 
	
	private LinearLayout mLayoutTop;
	private FrameLayout mLayoutTopPark;
	
	private Button mbtnBack;
	private HistoryListView _lvHistoryView;
	private HistoryProvider _historyDBProvider = null;
	private TextView mtvDate;
	private TextView mtvAddr;
	
	Animation myFadeInAnimation;
	
	private final static int		MENU_MAP_TYPE		= 2;
	
	private POI mPOI_Target = null;
	private MapPOIItem poiItem;
	
	/**
	 * While true, the next location fix in map mode turns tracking off, so tracking follows one
	 * fix and stops. Checking the button clears it so tracking keeps following.
	 */
	private Boolean mCurTrackingOff = true;
	/**
	 * Set by onMapViewInitialized; until then the car-icon button cycle ignores taps.
	 */
	private Boolean mbIsMapInitDone = false;
	
	//-------------------------------------------------------------------------------------
	// Showcar Mode...	
	private final int SC_MODE_NORMAL = 0;
	private final int SC_MODE_SHOWCAR = 1;
	private final int SC_MODE_TRACKING = 2;
	/**
	 * Button cycle in car-icon mode: NORMAL moves to SHOWCAR through AllowCheck, SHOWCAR to
	 * TRACKING, and TRACKING back to NORMAL.
	 */
	private int miSC_Mode = SC_MODE_NORMAL;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// SmartFineDrive 설정값 읽기 복원...
		if ( DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep() == true )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//-------------------------------------------------------------------------------------
		// GPS로 부터 현재 위차 불러오기...
		Utils.LocationItem currentLC = Utils.getCurrentLocation(DMapViewerActivity.this);
		// The current location is read before either layout so both can center on it. The
		// screen-on flag above follows the stored preference, both on and off.
		if(USE_XML_LAYOUT)
		{
			setContentView(R.layout.daum_map);

			myFadeInAnimation = AnimationUtils.loadAnimation(
					this, R.anim.splash);
			
			mapView = (MapView)findViewById(R.id.daumMapView);
	        mapView.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
			mapView.setOpenAPIKeyAuthenticationResultListener(this);
			mapView.setMapViewEventListener(this);
			mapView.setCurrentLocationEventListener(this);
			mapView.setPOIItemEventListener(this);
	        // Tracking starts off; it begins only after the consent and provider checks in
	        // onMapViewInitialized or the button handlers.
	        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
	        mapView.setMapType(MapView.MapType.Standard);
	        
	        // Centers at zoom level 1 on the fix from Utils when there is one; otherwise the map
	        // keeps its own default center.
	        if ( currentLC != null )
	        {
	        	// 현재 위치 가져오기 성공...
	        	mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(currentLC.nLatitude, currentLC.nLongitude), 1, true);
	        }
	        
	        mBtnMyPoint = (CheckBox)findViewById(R.id.btn_myposition);
			// Reads mbCarIcon when tapped, not when registered, so the role set from the intent
			// further down still applies.
			mBtnMyPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	            {
            		if ( mbCarIcon == true )
            		{
            			//------------------------------------------------------------------
        				// mbCarIcon이 true 일때의 SHOW CAR 상태인 경우...
        				// isChecked는 사용하지 않고, SHOWCAR MODE 상태 3가지로 처리함...
        				if (mbIsMapInitDone == true)
        				{
        					// In car-icon mode the checked state is ignored; each tap advances
        					// miSC_Mode one step and sets the matching button image.
        					switch ( miSC_Mode )
        					{
        						case SC_MODE_NORMAL:
        	        				//-------------------------------------------------------------------------------------------
        		        	        // 일반 상태(NORMAL)인 경우 보여지는 이미지...
        	        				//-------------------------------------------------------------------------------------------
        			            	mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_checked);
        			            	// AllowCheck moves to SHOWCAR only when consent and GPS are
        			            	// both present; otherwise the mode stays NORMAL and the next
        			            	// tap tries again.
        			            	AllowCheck();
        							break;
        						case SC_MODE_SHOWCAR:
        	        				//-------------------------------------------------------------------------------------------
        		        	        // Show Car 상태(SHOW CAR)인 경우 보여지는 이미지...
        	        				//-------------------------------------------------------------------------------------------
        							miSC_Mode = SC_MODE_TRACKING;
        	            			mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_view);
        	    			        // Heading-aware tracking keeps sending fixes, so
        	    			        // onCurrentLocationUpdate keeps redrawing the line.
        	    			        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
        							break;
        						case SC_MODE_TRACKING:
        	        				//-------------------------------------------------------------------------------------------
        		        	        // 트래킹 상태(TRACKING)인 경우 보여지는 이미지...
        	        				//-------------------------------------------------------------------------------------------
        	        				miSC_Mode = SC_MODE_NORMAL;
        			            	mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
        			            	// Tracking 및 AddPoly라인을 모두 지워야 함...
        			            	mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
        		    	        	// Back to NORMAL: the line from the stored position and the
        		    	        	// distance text are removed, and the map centers on the stored
        		    	        	// position again.
        		    	        	mapView.removeAllPolylines();
        		    	        	// 일반 자이콘 Gps 좌표로 파라메타와 같이 호출...
        		    	        	mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.valueOf(mstrLastLatitude), Double.valueOf(mstrLastLongitude)), 1, true);
        		    	        	mtvDist.setVisibility(View.GONE);
        							break;
        						default:
        							break;
        					}    					
        				}
            		}
            		// 지도 참조용인 경우...
            		else
            		{
	                    // Map mode uses the checked state directly: checked starts tracking with
	                    // heading through the usual checks, and unchecked turns tracking off.
	                    if(isChecked) 
	                    {
	                    	// Clearing the flag first keeps onCurrentLocationUpdate from turning
	                    	// tracking off after the first fix.
	                    	mCurTrackingOff = false;
	                    	
	                    	// GPS로 부터 현재 위차 불러오기...
	                    	gotoCurPosition(false);
	                    }
	                    else 
	                    {
	                    	mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
	                    }
            		}
	            }
	        });
			
			mBtnDaumBI = (ImageButton)findViewById(R.id.imgbtn_daumbi);
			mBtnDaumBI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Uri uri = Uri.parse("http://dna.daum.net/apis");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(it);
				}
	        });
	        // Must run before the intent handling below, which uses the header views and text
	        // views that init() looks up.
	        init();
		}
		else
		{
	        // Programmatic layout: only the map view is created, in a full-size FrameLayout, with
	        // the same listeners and centering as the XML path.
	        frameLayout = new FrameLayout(this);
	        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	        // 지도 타일 캐시 사용...
	        MapView.setMapTilePersistentCacheEnabled(true);
	        
	        mapView = new MapView(this);
	        mapView.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
			mapView.setOpenAPIKeyAuthenticationResultListener(this);
			mapView.setMapViewEventListener(this);
			mapView.setCurrentLocationEventListener(this);
			mapView.setPOIItemEventListener(this);
	        mapView.setMapType(MapView.MapType.Standard);

	        if ( currentLC != null )
	        {
	        	// 현재 위치 가져오기 성공...
	        	mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(currentLC.nLatitude, currentLC.nLongitude), 1, true);
	        }

	    	frameLayout.addView(mapView);
	        setContentView(frameLayout);
		}
		
		// 보내기로 부터 선택된 위치 가져오기...
        Intent i = getIntent();
        // Coordinates arrive as strings and may be null; onMapViewInitialized treats null, empty
        // and "0.0" differently.
        mstrLastLatitude  = i.getStringExtra(LATITUDE);
        mstrLastLongitude = i.getStringExtra(LONGITUDE);
    	try 
    	{
    		Log.e(TAG, "+++ [onCreate] mstrLastLatitude = " + mstrLastLatitude);
    		Log.e(TAG, "+++ [onCreate] mstrLastLongitude = " + mstrLastLongitude);
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
        // Both flags default to false, so an intent without extras opens the search map.
        mbServer  = i.getBooleanExtra(SERVER, false);
        mbCarIcon = i.getBooleanExtra(CARICON, false);
        mstrDate = i.getStringExtra(DATE);
        mstrAddr = i.getStringExtra(ADDR);
        // Date and address appear only when the caller sent both.
        if (( mstrDate != null ) && ( mstrAddr != null ))
        {
        	mtvDate.setText(mstrDate);
        	mtvAddr.setText(mstrAddr);
        }

        // Car-icon mode hides the search header and shows the date and address header instead.
        if ( mbCarIcon )
        {
            mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
        	mLayoutTop.setVisibility(View.GONE);
        	mLayoutTopPark.setVisibility(View.VISIBLE);
        }
        else
        {
        	mLayoutTop.setVisibility(View.VISIBLE);
        	mLayoutTopPark.setVisibility(View.GONE);
        }

        //-----------------------------------------------------------------------------------------
        // DB...
        _historyDBProvider = HistoryProvider.getInstance(this);
        
        // Both receivers registered here are unregistered in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        this.registerReceiver(_searchPointListener, new IntentFilter(ACTION_SEARCH_POI));

        // 네트웍 단락 체크...
        this.registerReceiver(_disconnectReceiver, new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));
        
        // Activity-private preferences, so the consent flag belongs to this activity alone.
        mPreferences = getPreferences(Activity.MODE_PRIVATE);
        boolean isAccepted;
        if (mPreferences != null)
        {
        	isAccepted = mPreferences.getBoolean(KEY_IS_FIRST_START, false);
        	if ( !isAccepted )
        	{
        		mPreferences.edit().putBoolean(KEY_IS_FIRST_START, true).apply();
        	}
        }
        
        try
        {
        	// Catching Throwable also covers Errors raised while constructing Distance, and the
        	// screen keeps working without distance text.
        	mDistance = new Distance();
        }
        catch(Throwable e)
        {
        	e.printStackTrace();
        }
	}
	
    //------------------------------------------------------------------------------------------------ 
    private void init()
    {
	    	
        // Looks up the search header views after setContentView and wires the search, history and
        // back controls together.
        mSearchEditBox = (EditTextEx)findViewById(R.id.edit_send2navi_input);
        mBtnSearch = (Button)findViewById(R.id.btn_send2navi_search);
        mtvDist = (TextView)findViewById(R.id.tv_dist_info);
        mtvDate = (TextView)findViewById(R.id.tv_date);
        mtvAddr = (TextView)findViewById(R.id.tv_addr);
        mLayoutTop = (LinearLayout)findViewById(R.id.input_send2navi); 
        mLayoutTopPark = (FrameLayout)findViewById(R.id.top_park);
        mbtnBack = (Button)findViewById(R.id.btn_back);
        
        mbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        mSearchEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // The keyboard's search action reuses the search button's handler.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                	mBtnSearch.performClick();
                }
                // Returning false leaves the event to the editor's default handling.
                return false;
            }
        });
        
        mSearchEditBox.setOnKeyPreImeListener(new EditTextEx.OnKeyPreImeListener() {
            
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) 
            {
          	
                // The back key is inspected but not consumed; returning false lets the normal back
                // handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) 
                {
                    event.getAction();
                }            
                
                return false;
            }
        });

        mSearchEditBox.setOnTextChangeListener(new EditTextEx.OnTextChangeListener() {
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) 
    		{    
    			// Each edit refreshes the history suggestions for the current text.
    			changeKeywordList(s.toString());
            }
    		
        });
        
        mSearchEditBox.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the box opens search mode: the history list appears, the text is
				// cleared and the list is refreshed for the empty text before the keyboard is
				// shown.
				if ( event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					_lvHistoryView.setVisibility(View.VISIBLE);
					mCurmode = MODE_SEARCH;

					mSearchEditBox.setText("");
					String text = mSearchEditBox.getText().toString();
					changeKeywordList(text);
					InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
					 
					imm.showSoftInput(mSearchEditBox, InputMethodManager.SHOW_IMPLICIT);
				}
				// Returning false lets the edit box still take focus and place the cursor.
				return false;
			}
		});

        mBtnSearch.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
            	// A new search clears the line, the stored position and the distance text, so
            	// later fixes no longer draw from the old position.
            	mapView.removeAllPolylines();
            	mstrLastLatitude = "";
            	mstrLastLongitude = "";            	            	
            	mtvDist.setVisibility(View.GONE);
            	mLayoutTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_body_left_full_bg));
            	
            	_lvHistoryView.setVisibility(View.GONE);
				mCurmode = MODE_MAP;

            	String strKeyword = mSearchEditBox.getText().toString();
                // An empty keyword only toggles the keyboard; no search is started.
                if(strKeyword == null || strKeyword.length() == 0)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(
                    		mSearchEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else
                {
                    // Searches around the current map center, starting from list index 1.
                    MapPoint mapPoint = mapView.getMapCenterPoint();
                    searchLocation(strKeyword,
                    		mapPoint.getMapPointGeoCoord().longitude, 
                    		mapPoint.getMapPointGeoCoord().latitude,
                    		1);
                }
            }
        });
        
        
        _lvHistoryView = (HistoryListView)findViewById(R.id.lv_map_input_history_view);
        // A tapped history row fills the box with its KEYWORD column and runs the same search as
        // the button.
        _lvHistoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
				String text = cursor.getString(cursor.getColumnIndex("KEYWORD"));
				mSearchEditBox.setText(text);				
				mBtnSearch.performClick();
			}
		});

    }
    	
    /**
     * Car-icon entry to SHOWCAR: it needs stored consent, then at least one allowed location
     * provider, then an enabled GPS provider. Without consent it resets the button and asks once,
     * but does not start tracking; the user must tap again.
     */
    private void AllowCheck()
    {
        boolean isAccepted = mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false);
        if ( isAccepted == true )
        {
        	//-------------------------------------------------------------------------------------------------------------------------
        	// GPS 사용 가능 상태인지 설정값 상태를 확인함...
        	LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            boolean isEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Example: an allowed-providers string of "network" passes this check, but isEnable is
            // false, so the GPS dialog below is shown.
            if (!gps.matches(".*gps.*") && !gps.matches(".*network.*"))
            { 	      
				Toast.makeText(getApplicationContext(), R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
		        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        startActivity(intent); 		
            }
            else 
            {
            	if ( mapView == null )
            		return;

            		
                if ( isEnable == true )
                {
					Toast.makeText(getApplicationContext(), R.string.map_searching,Toast.LENGTH_LONG).show();
					// SHOW CAR 모드로 전환...
					miSC_Mode = SC_MODE_SHOWCAR;
					
                    // Tracking without heading begins here; the following fixes reach
                    // onCurrentLocationUpdate, which draws the line while the mode is not NORMAL.
                    mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
                }
                else
                {
    	            // The mode stays NORMAL when GPS is off, so the image goes back to normal too.
    	            // The dialog's cancel button does nothing more.
    	            mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                	builder.setCancelable(false);
                	builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));
            		
	                builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // GPS설정 화면으로 이동
	                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                        startActivity(intent);
	                    }
	                });
            		
	                builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                });
	                builder.show();
            	}            	
            }
        }
        // 위치 사용 동의를 받지 않은 경우...
        else
        {
            mBtnMyPoint.setBackgroundResource(R.drawable.mycar_map_btn_mylocation_normal);
            // This dialog only records the answer, unlike showAcceptDialog, which also starts
            // tracking.
            showAcceptDialogOnly();
        }
    }
	
    //------------------------------------------------------------------------------------------------ 
    private void changeKeywordList(String text)
     {
    	try
    	{
    		// Queries history keywords matching the text and swaps the list's cursor. Any failure
    		// is swallowed, so the list keeps its previous rows.
    		Cursor c = _historyDBProvider.querySearchKeywordLike(text);
 			_lvHistoryView.changeCursor(text, c);
    	}
         catch(Exception ex)
         {
        
         }
    }
	
	//----------------------------------------------------------------------------------------	
	@Override
	protected void onPause()
	{  
		// Map mode stops tracking when the screen leaves the foreground; car-icon mode keeps
		// tracking so the line stays current.
		if ( mbCarIcon == false)
			stopCurPosition();
		
		super.onPause();
	}
   
	//----------------------------------------------------------------------------------------	
	@Override
	protected void onStop()
	{  

		super.onStop();
	}
   
	//----------------------------------------------------------------------------------------	
	@Override
	protected void onRestart()
	{  

		super.onRestart();
	}
   	
    //-------------------------------------------------------------------------------------
    @Override
    protected void onStart() 
    {
    	super.onStart();
    }
 	
	@Override
	protected void onResume()
	{
		super.onResume();
        // Reports this screen's identifier through SafeCoinAPI each time the activity resumes.
        SafeCoinAPI.sendScreenIndex("F2030000");
	}
		
	@Override
	protected void onDestroy() 
	{
		// Mirrors the registrations in onCreate, then turns tracking off and restores the flag to
		// its starting value.
		unregisterReceiver(_searchPointListener);	
		unregisterReceiver(_disconnectReceiver);
        
    	mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
    	mCurTrackingOff = true;
		
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed()
	{
		try
		{
			// Search mode closes the history list and returns to the map. Otherwise the back press
			// goes to the parent activity; with no parent the call throws, and the catch finishes
			// this activity.
			if (mCurmode == MODE_SEARCH )
			{
				mCurmode = MODE_MAP;
				_lvHistoryView.setVisibility(View.GONE);
            	mLayoutTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_body_left_full_bg));
			}
			else getParent().onBackPressed();
		}
        catch(Exception ex)
        {
        	finish();
        }	
	}
	
	/**
	 * Finishes this screen when the connection-lost broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver _disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ( "com.fineditial.smartfinedrive.ap_connection_lost".equals(intent.getAction()) )
			{
				// 접속이 끊어짐...
				DMapViewerActivity.this.finish();
			}
		}
	};
	
	/**
	 * Lets other components start a search here. A SEARCH_TEXT extra searches around the map
	 * center from index 1.
	 */
	private BroadcastReceiver _searchPointListener = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			intent.getStringExtra(EXTRA_STRING);
			String strKeyword = intent.getStringExtra(EXTRA_STRING);
			if ( strKeyword != null )
			{
		        MapPoint mapPoint = mapView.getMapCenterPoint();
		        searchLocation(strKeyword, 
		        		mapPoint.getMapPointGeoCoord().longitude, 
		        		mapPoint.getMapPointGeoCoord().latitude,
		        		1);
			}
			else
			{
		        // Without text it repeats the last search. Before any result that is a null
		        // keyword at 0,0 with index 1.
		        searchLocation(
		        		_searchedKey, 
		        		_searchedLongitude, 
		        		_searchedLatitude,
		        		_searchedIndex);
			}
			
		}
	};	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful POI search is handled: its keyword, coordinates and list index are
		// kept for repeats, then its places are drawn.
		if(requestCode == REQUEST_POI_SEARCH) 
		{
			if(resultCode == Activity.RESULT_OK) 
			{
				_searchedKey = data.getStringExtra("KEYWORD");
				_searchedLongitude = data.getDoubleExtra("LONGITUDE", 0);
				_searchedLatitude = data.getDoubleExtra("LATITUDE", 0);
				// Missing extras fall back to 0 for coordinates and 1 for the index, matching the
				// field defaults.
				_searchedIndex = data.getIntExtra("LIST_INDEX", 1);
				onSeachCompletePOI(data);
				onRestart();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		try
		{
			// A failure while inflating is swallowed, and true is still returned so the menu is
			// shown.
			final MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menu_send2navi, menu);
		}
		catch (Exception ex)
		{
	
		}
	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.mnu_mapmode:
			{
				// Dialog positions 0, 1 and 2 follow this array's order and map to the Standard,
				// Satellite and Hybrid map types.
				final String[] items = new String[]
				{
					getResources().getString(R.string.map_menu_vector), 
					getResources().getString(R.string.map_menu_satellite), 
					getResources().getString(R.string.map_menu_hybrid)
				};
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Map Type");
		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) 
		            {
		    			switch (item)
		    			{
		    				case 0:
		    				{
		    					mapView.setMapType(MapView.MapType.Standard);
		    				}break;
		    				
		    				case 1:
		    				{
		    					mapView.setMapType(MapView.MapType.Satellite);
		
		    				}break;
		    				
		    				case 2:
		    				{
		    					mapView.setMapType(MapView.MapType.Hybrid);

		    				}break;	    				
		    			}
		            	
		            }
		        });
		        builder.show();
				
			}
			// The map-type item is consumed here; any other item goes to the default handling.
			return true;
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Starts tracking the device after three checks in order: an allowed location provider, a map
	 * view, and stored consent. isResume true, used from map init, tracks without heading and
	 * without a toast; false, from the button, tracks with heading and shows a searching toast.
	 */
	private void gotoCurPosition(Boolean isResume)
	{
    	Log.e(TAG, "+++ [gotoCurPosition] isResume = " + isResume);
    	LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean isEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Neither gps nor network allowed: the user is sent to the location settings and nothing
        // else happens.
        if (!gps.matches(".*gps.*") && !gps.matches(".*network.*"))
        { 	      
			Toast.makeText(DMapViewerActivity.this, R.string.msg_allow_my_location_setting, Toast.LENGTH_LONG).show();
	        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivity(intent); 		
        }
        else 
        {
        	if ( mapView == null )
        		return;

    		// 사용자 GPS에 대한 사용 권한을 '반드시' 부여 받은 경우에만 현재 위치 사용이 '가능'함...
            boolean isAccepted = mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false);
            if ( isAccepted == true )
            {   
                // With consent but GPS off, a dialog is shown. Tracking still starts after either
                // button, using the mode isResume selects.
                if ( isEnable == true )
                {   	
                	// GPS로 부터 현재 위차 불러오기...
    	            if ( isResume == true )
    	            {
    	            	Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithoutHeading");
    	            	mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
    	            }
    	            else
    	            {
    	            	// Tracking mode: OnWithHeading...
    	            	Log.e(TAG, "+++ [gotoCurPosition] setCurrentLocationTrackingMode = TrackingModeOnWithHeading");
    	    	        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
    					Toast.makeText(getApplicationContext(), R.string.map_searching,Toast.LENGTH_LONG).show();
    	            }
                }
                else
                {
                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                	builder.setCancelable(false);
                	builder.setMessage(getResources().getString(R.string.msg_error_turnoff_gps));
            		
	                builder.setPositiveButton(getResources().getString(R.string.dialog_button_positive), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // GPS설정 화면으로 이동
	                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                        startActivity(intent);
	                        
                            // setChecked(false) fires the checkbox listener at once when the state
                            // changes; in map mode that turns tracking off, so the tracking mode
                            // is set after it.
                            mBtnMyPoint.setChecked(false);
            	            if ( isResume == true )
    	                        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
            	            else mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
	                    }
	                });
            		
	                builder.setNegativeButton(getResources().getString(R.string.dialog_button_negative), new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {	                    	            			
            	            if ( isResume == true )
    	                        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeading);
            	            else mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
	                    }
	                });
	                builder.show();
            	}
            }
            else
            {
            	// No consent: the accept dialog is shown, and accepting there starts heading
            	// tracking directly.
            	stopCurPosition();
            	showAcceptDialog();
            }
        }
	}
	
	/**
	 * Acts only when consent is stored: tracking goes off and the button is unchecked, and
	 * unchecking runs the button listener too.
	 */
	private void stopCurPosition()
	{
		if ( mapView == null )
        		return;
		
    	// Tracking mode: Off...
	    boolean isAccepted = mPreferences.getBoolean(KEY_ACCEPTED_MY_LOCATION, false);
	    if ( isAccepted == true )
	    {
	        mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
	        mBtnMyPoint.setChecked(false);
	        mCurTrackingOff = false;
	    }
	}
	
    //-------------------------------------------------------------------------------------
    public void searchLocation(String keyword, double longitude, double latitude, int index)
    {
    	// DB 입력 키워드 기록 관리...
    	_historyDBProvider.inertSearchKeyword(keyword);
    	
    	// Records the keyword in the history database before the search screen opens. The result
    	// returns to onActivityResult under REQUEST_POI_SEARCH.
    	Intent transfer;
		transfer = new Intent(this, POISearchActivity.class);
		transfer.putExtra("KEYWORD", keyword);
		transfer.putExtra("LONGITUDE", longitude);
		transfer.putExtra("LATITUDE", latitude);
		transfer.putExtra("LIST_INDEX", index);
		startActivityForResult(transfer, REQUEST_POI_SEARCH);
    }
    
    /**
     * Replaces all pins with the returned list. The pin at SELECTED_INDEX is red and centered at
     * zoom level 1; the rest are blue.
     */
    private void onSeachCompletePOI(Intent data) 
	{
    	try
    	{
			mapView.removeAllPOIItems();
			Parcelable[] pplist = data.getParcelableArrayExtra("POI_LIST");
			// Defaults to -1, so with no selection every pin is blue and the map does not move.
			int selectedIndex = data.getIntExtra("SELECTED_INDEX", -1);
			if ( pplist != null ) 
			{
				if ( pplist.length != 0 ) 
				{
					for ( int i = 0; i < pplist.length; i++ ) 
					{
						POI p = ((POI)pplist[i]);
						poiItem = new MapPOIItem();
						if ( p.getName() != null ) 
						{
							poiItem.setItemName(p.getName());
						} 
						else 
						{
							poiItem.setItemName("");
						}
						poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(p.getLatitude(), p.getLongitude()));
						poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.NoAnimation);
						// The tag is the pin's index in the returned list.
						poiItem.setTag(i);
						poiItem.setShowCalloutBalloonOnTouch(true);
						if(selectedIndex == i) {
							poiItem.setMarkerType(MapPOIItem.MarkerType.RedPin);
						}
						else poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
						mapView.addPOIItem(poiItem);
					}
					// An index past the list's end throws here after the pins are added. The catch
					// swallows it, so the pins stay and the map does not move.
					if(selectedIndex >= 0) {
						POI p = ((POI)pplist[selectedIndex]);
						mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(p.getLatitude(), p.getLongitude()), 1, true);
					}
				}
			}
    	}
        catch(Exception ex)
        {
        
        }
    	
	}
	
    /**
     * Drops one pin at a position given as text. Null or empty text returns before anything
     * changes. The pin is named by a reverse-geocoded address, or an empty name when none is
     * found, and the text is kept as the stored position.
     */
    private void gotoPOI(String latitude, String longitude)
    {
		if (( latitude == null ) || ( longitude == null) || ( latitude.equals("") == true ) || ( longitude.equals("") == true ))
			return;	

		MapPoint curPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(latitude), Double.parseDouble(longitude));
		
		// Looks up the address with the static method and uses its return value directly; the
		// geocoder listener callbacks are not involved.
		String addr = MapReverseGeoCoder.findAddressForMapPoint("YOUR_DAUM_LOCAL_API_KEY", curPoint);

        
        mapView.removeAllPOIItems();
        poiItem = new MapPOIItem();
        if ( addr != null) 
        {
           poiItem.setItemName(addr);
        } 
        else 
        {
           poiItem.setItemName("");
        }
       poiItem.setMapPoint(curPoint);
       poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.DropFromHeaven);
       poiItem.setShowCalloutBalloonOnTouch(true);
       // Car-icon mode uses the car image as the marker, anchored at a fixed pixel offset; map
       // mode uses a blue pin.
       if ( mbCarIcon == true )
       {
           poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
           poiItem.setCustomImageResourceId(R.drawable.btn_car_normal);
           MapPOIItem.ImageOffset offset = new MapPOIItem.ImageOffset(40, 12);
           poiItem.setCustomImageAnchorPointOffset(offset);
       }
       else poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
       mapView.addPOIItem(poiItem);
       
       
       mapView.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(Double.valueOf(latitude), Double.valueOf(longitude)), 1, true);
       mstrLastLatitude = latitude;
       mstrLastLongitude = longitude;

    }
    
	/**
	 * Consent dialog used by gotoCurPosition: accepting stores consent and starts heading
	 * tracking, declining stores refusal, and cancelling stores nothing.
	 */
	public void showAcceptDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.msg_accept_location_title);
		builder.setMessage(R.string.msg_accept_location_comment);
		builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	            mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
			    dialog.dismiss();
	            mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeading);
			}
		});
		
		builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	            mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, false).apply();
				dialog.dismiss();
				stopCurPosition();
			}
		});
		
		// Back or an outside touch dismisses without writing the flag, so the dialog appears again
		// next time.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
			    dialog.dismiss();
				stopCurPosition();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
    /**
     * Consent dialog used by AllowCheck: it stores the answer without starting tracking.
     * Cancelling counts as a refusal here.
     */
    public void showAcceptDialogOnly()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.msg_accept_location_title);
		builder.setMessage(R.string.msg_accept_location_comment);
		builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	            mPreferences.edit().putBoolean(KEY_ACCEPTED_MY_LOCATION, true).apply();
			    dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
			@Override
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

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	//-------------------------------------------------------------------------------------
	//
	private void setSendTarget(MapView mapView, MapPOIItem Item)
	{
		try
		{
			String name = Item.getItemName();
			Double latitude = Item.getMapPoint().getMapPointGeoCoord().latitude;
			Double longtitude = Item.getMapPoint().getMapPointGeoCoord().longitude;
			
			// One POI object is reused across touches; the constructor and setLocation take
			// longitude before latitude.
			if ( mPOI_Target == null )
				mPOI_Target = new POI(name, name, longtitude, latitude);
			else mPOI_Target.setLocation(name, name, longtitude, latitude);
			
			// A pin with an empty name updates the target but does not open the send screen. A
			// null name throws at equals and is swallowed.
			if ( name.equals("") == true )
				return;
			
			Intent transfer = new Intent(this, SendTargetActivity.class);
			transfer.putExtra("POI", mPOI_Target);
			startActivityForResult(transfer, REQUEST_SEND_TARGET);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	public void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage) {
	}

	/**
	 * First view once the map is ready. Null coordinates, or either one equal to "0.0", show a
	 * no-GPS toast and track the device. Two empty strings track silently, and anything else drops
	 * the stored pin.
	 */
	@Override
	public void onMapViewInitialized(MapView mapView) {
		
		mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
		
		mbIsMapInitDone = true;
		
		if ( ( mstrLastLatitude != null ) && ( mstrLastLongitude != null ))
		{
			// Example: "37.5" and "0.0" take this branch. "" with "127.0" fails the empty check
			// below and reaches gotoPOI, which returns without a pin.
			if ( ( mstrLastLatitude.equals("0.0") == true ) || ( mstrLastLongitude.equals("0.0") == true ))
			{
				Toast.makeText(DMapViewerActivity.this, R.string.msg_no_gps_info, Toast.LENGTH_LONG).show();
				// 현재 위치 가져오기 
            	gotoCurPosition(true);
            	
			}
			else if ( ( mstrLastLatitude.equals("") == true ) && ( mstrLastLongitude.equals("") == true ))
			{
				// 현재 위치 가져오기 
            	gotoCurPosition(true);
			}
			else
			{
        		// Reached for intent coordinates that are present and not "0.0"; gotoPOI centers
        		// there and keeps them as the stored position.
        		Log.e(TAG, "+++ [gotoPOI] mstrLastLatitude = " + mstrLastLatitude);
        		Log.e(TAG, "+++ [gotoPOI] mstrLastLongitude = " + mstrLastLongitude);
        		gotoPOI(mstrLastLatitude, mstrLastLongitude);
			}
		}
		else
		{
			Toast.makeText(DMapViewerActivity.this, R.string.msg_no_gps_info, Toast.LENGTH_LONG).show();
			// 현재 위치 가져오기 
        	gotoCurPosition(true);
		}	
	}

	@Override
	public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {
	}

	@Override
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint) {
	}

	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
		
		mapPoint.getMapPointGeoCoord();
	}
	
	public class SoftInputResultReceiver extends ResultReceiver 
	{
		public SoftInputResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
		}
	}	

	@Override
	public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
	}

	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
		
	}

	/**
	 * Runs on every fix. Map mode uses it only to stop tracking once while mCurTrackingOff is set.
	 * Car-icon mode needs a non-empty stored position and then either redraws the line or drops
	 * the marker again.
	 */
	@Override
	public void onCurrentLocationUpdate(MapView mapView, MapPoint mapPoint, float accuracyInMeters) 
	{	
    	MapPoint.GeoCoordinate mapPointGeoCoord = mapPoint.getMapPointGeoCoord();
    	Log.e(TAG, "++++++++++++++++++++++++ 222222222");
    	if ( mbCarIcon == false )
    	{
    		if ( mCurTrackingOff == true )
    		{
    			mCurTrackingOff = false;
        		mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
    		}
    	}
    	else
    	{
    		if (( mstrLastLatitude != null ) && ( mstrLastLongitude != null ) && ( mstrLastLatitude.length() > 0 ) && ( mstrLastLongitude.length() > 0 ))
        	{			
    			// In SHOWCAR and TRACKING each fix replaces the line from the parked car to the
    			// device. In NORMAL the car marker is dropped again at its stored position, unless
    			// that position is the no-GPS value "0.0".
    			if ( miSC_Mode != SC_MODE_NORMAL )
    			{
	    			try
	    	        {
	    				//-------------------------------------------------------------------------------------------
				        // 그 전 라인을 지우고 다시 그림...				
	    				mapView.removeAllPolylines();
				        // Each fix removes every line first, so at most one line is shown.
				        MapPolyline polyline = new MapPolyline(3);
				        polyline.setTag(2000);
				        // Alpha 128 of 255 makes the blue line half transparent.
				        polyline.setLineColor(Color.argb(128, 0, 0, 255)); // Polyline 컬러 지정.
				
				        // 마지막 위치와 현재 위치를 잇는 포인트 생성
				        polyline.addPoint(MapPoint.mapPointWithGeoCoord(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude)));
				        polyline.addPoint(MapPoint.mapPointWithGeoCoord(mapPointGeoCoord.latitude, mapPointGeoCoord.longitude));
				
				        // Polyline 지도에 올리기.
				        mapView.addPolyline(polyline);

				        // 라인이 모두 나오도록 화면 자동조정
				        mapView.fitMapViewAreaToShowAllPolylines();
				        
				        //-------------------------------------------------------------------------------------------
				        // 거리 계산하기...
				        
				        if ( mDistance != null )
				        {
					        // Distance in meters from the stored position to this fix. The minutes
					        // truncate at 66.67 m per minute: 1000 m gives 14.99, shown as 14.
					        Double dist = mDistance.getDistanceJNI(Double.parseDouble(mstrLastLatitude), Double.parseDouble(mstrLastLongitude), mapPointGeoCoord.latitude, mapPointGeoCoord.longitude);
					        
					        //-------------------------------------------------------------------------------------------
					        // 분당 66.67m(4km/h) 기준 소요 시간(분)...
					        int iMinute = (int) (dist.doubleValue() / 66.67);
					        
					        // Example: 1234.5 m prints its whole meters 1234 with grouping, as
					        // "1,234" in an English locale, and 18 minutes, since 1234.5 / 66.67
					        // is about 18.5.
					        String strDist = getResources().getString(R.string.map_dist1)   
					    			+ " " + String.format("%,d", dist.intValue()) 
					    			+ "m     " 
					    			+ getResources().getString(R.string.map_dist2) 
					    			+ " " + String.valueOf(iMinute)
					    			+ getResources().getString(R.string.map_dist3);
					        
					
					        mtvDist.setText(strDist);
					        mtvDist.setVisibility(View.VISIBLE);
				        }
	    	        }
	    	        catch(Exception e)
	    	        {
	    	        	e.printStackTrace();
	    	        }
    			}
    			else if ( ( mstrLastLatitude.equals("0.0") == false ) && ( mstrLastLongitude.equals("0.0") == false ))
    			{
    				gotoPOI(mstrLastLatitude, mstrLastLongitude);
    			}
        	}
    	}
	}

	@Override
	public void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float headingAngle) {
	}

	/**
	 * Shows the unavailable-area message when the library reports that it cannot find the device;
	 * tracking is not changed here.
	 */
	@Override
	public void onCurrentLocationUpdateFailed(MapView mapView) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(getResources().getString(R.string.map_err_curpos_unavailablearea));
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onCurrentLocationUpdateCancelled(MapView mapView) 
	{
	}

	@Override
	public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem) {
	}

	/**
	 * Touching a pin's balloon sends that pin's name and position through setSendTarget.
	 */
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem) 
	{
		setSendTarget(mapView, poiItem);
	}

	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType) 
	{
	}

	@Override
	public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint)
	{
		// Reports a dragged pin's new position with six decimals per coordinate; pins here are not
		// set draggable.
		MapPoint.GeoCoordinate mapPointGeo = mapPoint.getMapPointGeoCoord();
		
		String message = String.format("Draggable MapPOIItem(%s) has moved to new point (%f,%f)", 
				poiItem.getItemName(), mapPointGeo.latitude, mapPointGeo.longitude);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder rg, String json) 
	{
		// Shows the raw address text the geocoder listener receives.
		String message = String.format("Center Point Address = [%s]", json);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@Override
	public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder rg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Smart FineDrive");
		builder.setMessage("Reverse Geo-Coding Failed");
		builder.setPositiveButton("OK", null);
		builder.show();
	}

}

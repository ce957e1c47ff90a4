/*
 * Shows one place passed in through the intent (title, address, phone number, a road view page in
 * a WebView and the travel time from the current location) and lets the user reserve or send it as
 * a destination. onCreate reads the PlaceItem extra before init(), because nearly every step of
 * init reads it. The travel time comes from a background Command that fills mSearchRouteData; its
 * listener then formats the time on the UI side. The reserve buttons either open
 * TargetReserveActivity or send the destination at once, to the server or to the connected
 * navigation. Paths that finish a reservation close this screen with RESULT_FIRST_USER through
 * startBeforeDriveActivity, and onActivityResult passes the same result up when the reserve screen
 * returns it.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.atlan.RouteResult;
import com.solronix.finewifiremocon.model.atlan.RouteResultDataFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.STTUtil;

import org.json.JSONException;

public class PlaceItemDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PlaceItemDetailActivity.class.getSimpleName();

	/**
	 * Holds this activity so the anonymous Command and listener classes can pass it as a context.
	 */
	private PlaceItemDetailActivity mInstance = this;
	/**
	 * Intent extra key under which callers must put a Serializable PlaceItem; init reads its
	 * fields right away.
	 */
	public static final String EXTRA_PLACE_ITEM_DATA = "EXTRA_PLACE_ITEM_DATA";
	private PlaceItem mPlaceItem;

	/**
	 * Together with mEnvironment, decides whether the reserve-later button is shown and which
	 * immediate-send path onClick takes.
	 */
	public QSRVDver mQSRVDver;
	private Environment mEnvironment;

	private TextView mtextViewTitle;
	private TextView mtextViewRouteTime;
	private TextView mtextViewDetail;
	private RelativeLayout mlayoutPhoneNumber;
	private TextView mtextViewPhoneNumber;
	private Button mbtnPhoneDial;
	private WebView mwebViewAtlanMap;
	private ProgressBar mprogressbarRoadView;
	private ProgressBar mpbarRouteTime;

	private STTUtil mSttUtil;

	private ImageButton mbtnTargetReserveImm;
	private ImageButton mbtnTargetReserve;

	/**
	 * 선택된 경로의 위치정보
	 */
	private RouteResultDataFacade.Parameter mParameterSearchRoute = new RouteResultDataFacade.Parameter();
	/**
	 * 경로정보
	 */
	private RouteResult mSearchRouteData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlaceItem = (PlaceItem) getIntent().getSerializableExtra(EXTRA_PLACE_ITEM_DATA);

		mQSRVDver = new QSRVDver(this);
		mEnvironment = new Environment(PlaceItemDetailActivity.this);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B105000000", "상세정보");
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
		if (mSttUtil != null) {
			mSttUtil.destroy();
		}
	}

	/**
	 * A RESULT_FIRST_USER from the reserve screen is forwarded unchanged and this screen closes,
	 * so the result chains back to whoever opened this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_FIRST_USER) {
			setResult(resultCode);
			onBackPressed();
		}
	}
	/**
	 * Kept as a field so the popup's own button listener can reach the dialog and hide it.
	 */
	private CustomPopup popupFail;
	private void init() {
		setContentView(R.layout.activity_place_item_detail);

		findViewById(R.id.btn_back).setOnClickListener(this);

		mtextViewTitle = findViewById(R.id.textview_place_item_title);
		mtextViewTitle.setText(mPlaceItem.PoiStr);

		mtextViewRouteTime = findViewById(R.id.textview_place_item_route_time);
		mpbarRouteTime = findViewById(R.id.pbarPlaceItemRouteTime);
		mpbarRouteTime.setVisibility(View.GONE);
		// Travel time is requested only when a current location is known; otherwise its progress
		// bar stays hidden from the line above.
		Utils.LocationItem locationItem = Utils.getCurrentLocation(this);
		if (locationItem != null) {
			mpbarRouteTime.setVisibility(View.VISIBLE);
			// Cleared before the request so onSuccess formats only data from this request.
			mSearchRouteData = null;
			// X holds longitude and Y latitude for both ends; the destination coordinates arrive
			// as strings and are parsed as doubles.
			mParameterSearchRoute.origPosX = locationItem.nLongitude;
			mParameterSearchRoute.origPosY = locationItem.nLatitude;
			mParameterSearchRoute.destPosX = Double.parseDouble(mPlaceItem.EPoiX);
			mParameterSearchRoute.destPosY = Double.parseDouble(mPlaceItem.EPoiY);

			new Command(mInstance) {
				@Override
				public void doAction(Bundle bundle) throws NetworkException,
						JSONException {
					try {
						mSearchRouteData = RouteResultDataFacade.getInstance().get(mParameterSearchRoute);
					} catch (NetworkException e) {
						// Replaces any network error with one carrying ERROR_SILENT and no
						// description.
						throw new NetworkException(NetworkException.ERROR_SILENT, null);
					}
				}
			}.setOnCommandListener(new Command.CommandListener() {
				@Override
				public void onSuccess(Command command, Bundle resultData) {
					mpbarRouteTime.setVisibility(View.GONE);
					String stime = null;
					int hour = 0, min = 0;
					if (mSearchRouteData != null) {
						Log.e (TAG, "mSearchRouteData Count "+mSearchRouteData.rpresults.itemcnt );
						// The first route's time is in seconds. For example, 4500 gives hour 1 and
						// min (4500 % 3600) / 60 = 15, shown as "1시간 15분", while 2700 gives hour 0
						// and shows "45분". Leftover seconds are dropped.
						int time = Integer.parseInt(mSearchRouteData.rpresults.getRouteItemByIndex(0).time);
						hour = (time/3600);
						min = (time%3600)/60;

						if (hour > 0 ) {
							 stime = ""+hour+"시간 "+min+"분";
						}else {
							stime = ""+min+"분";
						}
						mtextViewRouteTime.setText(stime);
						mtextViewRouteTime.setVisibility(View.VISIBLE);
						
					} else {
						mtextViewRouteTime.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFail(Command command, int errorCode, String errorDescription) {
					mpbarRouteTime.setVisibility(View.GONE);
					mtextViewRouteTime.setVisibility(View.GONE);
				}
			}).showWaitDialog(false, null).start();
		}

		mtextViewDetail = findViewById(R.id.textview_place_item_detail);
		mtextViewDetail.setText(mPlaceItem.LHCodeNm + " " + mPlaceItem.JibunStr);

		mlayoutPhoneNumber = (RelativeLayout) findViewById(R.id.layout_phone_number);
		mtextViewPhoneNumber = (TextView) findViewById(R.id.textview_place_item_phone_number);
		mbtnPhoneDial = (Button) findViewById(R.id.btn_phone_dial);
		mbtnPhoneDial.setOnClickListener(this);

		// The phone row, and with it the dial button, is hidden when the place has no number.
		if (mPlaceItem.TelNum.isEmpty()) {
			mlayoutPhoneNumber.setVisibility(View.GONE);
		} else {
			mlayoutPhoneNumber.setVisibility(View.VISIBLE);
			mtextViewPhoneNumber.setText(mPlaceItem.TelNum);
		}

		mprogressbarRoadView = (ProgressBar)findViewById(R.id.progressBar_roadview);
		mwebViewAtlanMap = (WebView)findViewById(R.id.webview_roadview);

		WebSettings settings = mwebViewAtlanMap.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);							// 캐시 사용하지 않음.

		mwebViewAtlanMap.setVerticalScrollBarEnabled(false);
		mwebViewAtlanMap.setHorizontalScrollBarEnabled(false);

		// Links clicked inside the road view load in the same WebView; returning true marks the
		// URL as handled here.
		mwebViewAtlanMap.setWebViewClient(new WebViewClient()
        {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url)
             {
                  view.loadUrl(url);
                  return true;
             }
        });

		mwebViewAtlanMap.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressbarRoadView.setVisibility(View.VISIBLE);
				if (newProgress < 100) {
				} else {
					mprogressbarRoadView.setVisibility(View.GONE);
				}
			}
		});
		// Posted to the main thread queue, so the page starts loading after init has finished. The
		// host depends on the build's test-server flag, and the query passes LAT from EPoiY and
		// LON from EPoiX.
		new Handler().post(new Runnable() { 
			@Override 
			public void run() { 
					String url;
					if (FineRemoconApp.BUILD_USE_TEST_SERVER){
						url = "203.0.113.10";
					}else{
						url = "api-server.example";
					}
					mwebViewAtlanMap.loadUrl("http://"+url+":8081/REQ0501?LAT="+mPlaceItem.EPoiY+"&LON="+mPlaceItem.EPoiX);
				 
			} 
		}); 
		mbtnTargetReserveImm = findViewById(R.id.btn_target_reserve_imm);
		mbtnTargetReserveImm.setOnClickListener(this);
		mbtnTargetReserve = findViewById(R.id.btn_target_reserve);
		mbtnTargetReserve.setOnClickListener(this);
		
		// Older-protocol case: only the immediate button stays, with the large background. onClick
		// tests the same condition to route that button to sendTarget.
		if (!mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) &&
				!mEnvironment.getUseNewSafeCoin()) {
			mbtnTargetReserve.setVisibility(View.GONE);
			mbtnTargetReserveImm.setBackgroundResource(R.drawable.selector_btn_target_send_large);
		}
	}

	@Override
	public void onClick(View v) {
		// Back, reserve-later and dial each log a screen index first. The immediate button picks
		// the server path or the direct path by the same version/setting test as init.
		switch (v.getId()) {
		case R.id.btn_back: {
			SafeCoinAPI.sendScreenIndex("00010702");
			onBackPressed();
			break;
		}
		case R.id.btn_target_reserve: {
			SafeCoinAPI.sendScreenIndex("00010701");
			startTargetReserveActivity();
			break;
		}
		case R.id.btn_target_reserve_imm: {
			if (mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) ||
					mEnvironment.getUseNewSafeCoin()) {
				sendTargetToServer();
			} else {
				sendTarget();
			}
			break;
		}
		case R.id.btn_phone_dial: {
			SafeCoinAPI.sendScreenIndex("00010703");
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + mPlaceItem.TelNum));    
					startActivity(intent);  
				}
			});
			
			break;
		}
		default: {

			break;
		}
		}
	}

	/**
	 * Opens the reserve screen with the same PlaceItem; its result returns through
	 * onActivityResult.
	 */
	private void startTargetReserveActivity() {
		Intent intent = new Intent(mInstance, TargetReserveActivity.class);
		intent.putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA",
				mPlaceItem);
		startActivityForResult(intent, 0);
	}
	/**
	 * With no MainActivity instance, the destination name is stored in DataInstance and this
	 * screen stays open. With an instance and a connect state of 3, the name is sent to the
	 * navigation right away; otherwise it is stored. Both branches with an instance then close
	 * this screen with RESULT_FIRST_USER.
	 */
	private void sendTarget() {
		if (MainActivity.getInstance() == null) {
			DataInstance.createInstance(getApplicationContext()).putDest(mPlaceItem.PoiStr);
			Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 목적지로 검색을 시작합니다.", Toast.LENGTH_SHORT).show();
		} else {
			// 연결 상태 3: 내비게이션과 연결됨
			if (MainActivity.getInstance().msbNetworkService != null
					&& MainActivity.getInstance().msbNetworkService.getConnectState() == 3) {
				MainActivity.getInstance().sendRemoconDest(mPlaceItem.PoiStr);
				Toast.makeText(mInstance, "목적지가 전송되었습니다.", Toast.LENGTH_SHORT).show();
			} else {
				DataInstance.createInstance(getApplicationContext()).putDest(mPlaceItem.PoiStr);
				Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 목적지로 검색을 시작합니다.", Toast.LENGTH_SHORT).show();
			}
			startBeforeDriveActivity();
		}
	}
	/**
	 * Sends the place name plus "lat,lon" built from EPoiY and EPoiX. Success shows a toast and
	 * closes with RESULT_FIRST_USER. Failure shows a popup with one button that only hides it, and
	 * the screen stays open.
	 */
	private void sendTargetToServer() {
		new Command(mInstance) {
			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException {
				SafeCoinAPI.sendTargetReserve(mPlaceItem.PoiStr, mPlaceItem.EPoiY+","+mPlaceItem.EPoiX, false, "");
			}
		}.setOnCommandListener(new Command.CommandListener() {

			@Override
			public void onSuccess(Command command, Bundle data) {
				Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n목적지로 안내를 시작합니다.", Toast.LENGTH_SHORT).show();

				startBeforeDriveActivity();
			}
			
			@Override
			public void onFail(Command command, int errorCode, String errorDescription) {
				popupFail = new CustomPopup(mInstance);
				popupFail.build(R.layout.popup_target_reserve_fail, new CustomPopup.CustomPopupListener() {
					@Override
					public void onButtonClicked(View view) {
						popupFail.hideDialog();
					}
				}, new int[] { R.id.btnYes }).show();
			}
		}).showWaitDialog(true, " 예약중입니다. 잠시만 기다려 주십시오.").start().setUseCustomToastMsg(true);
	}
	/**
	 * Starts nothing itself. It sets RESULT_FIRST_USER and closes this screen so the result
	 * reaches the caller.
	 */
	public void startBeforeDriveActivity() {
		setResult(Activity.RESULT_FIRST_USER);
		onBackPressed();
	}
}

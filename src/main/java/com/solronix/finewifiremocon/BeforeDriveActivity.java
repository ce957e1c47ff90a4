/*
 * Runs a pre-drive dashboard screen with four parts: a grid of recent destinations, a rotating
 * notice ticker, a reserved-destination button, and a three-day weather panel with a car-wash
 * index. Most features branch on one test, the QSRVDver version check or the new-SafeCoin setting.
 * That test picks between a server path through SafeCoinAPI and its facades and a local path
 * through HistoryProvider and DataInstance. Network work runs in Command objects: doAction fills
 * shared fields, then the listeners update the views. One Handler drives the repeating jobs: the
 * notice slide, the destination placeholder text, retries of the recent list, and waiting for a
 * network. Weather goes from requestForecast to updateWeatherInfo, and when no rain sets the
 * car-wash index it continues to requestKakaoCoord2Addr and requestLongForecast.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.ExternalAppLink;
import com.solronix.common.FineUtil;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.fineremocon.view.RecentDestCustomPopup;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.NoticeData;
import com.solronix.finewifiremocon.model.NoticeFacade;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.openapi.KakaoCoord2AddrAddress;
import com.solronix.finewifiremocon.model.openapi.KakaoCoord2AddrFacade;
import com.solronix.finewifiremocon.model.openapi.LongForecast;
import com.solronix.finewifiremocon.model.openapi.LongForecastFacade;
import com.solronix.finewifiremocon.model.openapi.LongForecastItem;
import com.solronix.finewifiremocon.model.openapi.ShortForecast;
import com.solronix.finewifiremocon.model.openapi.ShortForecastFacade;
import com.solronix.finewifiremocon.model.openapi.ShortForecastItems;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinRecentDst;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinRecentDstFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinScheduledDstCheck;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinScheduledDstCheckFacade;
import com.solronix.finewifiremocon.wifi.WebNoticeActivity;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.Logger;
import com.solronix.utils.NotiKeyManager;
import com.solronix.utils.STTUtil;
import com.skt.Tmap.TMapTapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements Command.CommandListener so the server command in requestData can pass this activity
 * as its listener. The onSuccess below then refreshes the grid once the recent list has been
 * replaced.
 */
public class BeforeDriveActivity extends Activity implements Command.CommandListener
{

	/**
	 * Counts retries of the server recent-destination fetch. Retries stop once it reaches
	 * RECENT_DATA_CNT_MAX. A successful fetch sets it straight to that maximum, so no retry
	 * follows a success.
	 */
	private int                        mnRecentDataCnt = 0;

	private static final String        TAG             = BeforeDriveActivity.class.getSimpleName();

	private Button                     mbtnShowTraffic, mbtnDestDel;
	private TextView                   mtvCurPos, mtvWedToday, mtvTempToday, mtvWedTmorrow, mtvTempTmorrow, mtvWedDdaTmorrow, mtvTempDdaTmorrow, mtvCarWashIndex;
	private ImageView                  mivWedToday, mivWedTmorrow, mivWedDdaTmorrow, mivSearch, mivSearchIcon, iv_recent_title;
	private TextView                   mtvDest, mtvNotice;
	private Command                    mCommandData, mCommandNotice;
	/**
	 * Backing list of the grid. It is padded with empty SafeCoinRecentDst entries so blank cells
	 * are drawn. An entry whose poi_name is null is a placeholder, and a click on it is ignored.
	 */
	public LinkedList<SafeCoinRecentDst>       mllRecentDst;
	public LinkedList<SafeCoinScheduledDstCheck> mllScheduledDstData;
	/**
	 * Set from the last getScheduledDst result. On the server path it decides whether the reserve
	 * button opens ReservedDstActivity or shows the "no destination" toast.
	 */
	private boolean                    mbScheduledDstExist = false;
	/**
	 * True only between onStart and onStop. mLocalReceiver refreshes data only while it is set.
	 */
	private boolean                    mbVisible           = false;
	private CustomPopup                mDestDelPopup, popupFail;
	private Toast                      mToast;

	/**
	 * Outer-instance reference for the many anonymous classes, where a bare this would mean the
	 * inner object.
	 */
	private BeforeDriveActivity        mInstance           = this;
	/**
	 * Set in init and returned by getInstance, so other classes can reach the most recently
	 * created instance. Nothing here clears it in onDestroy.
	 */
	private static BeforeDriveActivity mBeforeDriveActivity;

	private GridView                   mGridView;
	private GridAdapter               mGridAdapter;
	private LinkedList<NoticeData>     mNoticeData;

	private ImageView                  mtvKeyWord;
	private ArrayList<String>          marNoti;
	private int                        mnNotiCnt       = 0;
	/**
	 * Per-day slots indexed by days from today: 0 is today, 1 tomorrow, 2 the day after. -1 means
	 * no precipitation-type (PTY) value yet; 1, 2 and 3 choose the rain icons.
	 */
	private int[]                      mnRainType      = new int[4];
	/**
	 * -1 means unknown and is shown as "--". The value is 0 when it rains today, and 10 or 20 when
	 * rain is forecast tomorrow or the day after. With no rain, requestLongForecast sets it to a
	 * value from 50 to 100.
	 */
	private int                        						mnCarWashIndex     = -1;
	/**
	 * Uses the same day indexing as mnRainType. Slot 0 holds a raw SKY value. The later slots hold
	 * a weighted sum of SKY values, which updateWeatherInfo divides by 13.
	 */
	private int[]                      mnSkyType       = new int[4];
	/**
	 * -50 is the "no value" sentinel shared by all the temperature fields, and updateWeatherInfo
	 * shows "-" for it. A real reading of exactly -50 would display the same way.
	 */
	private double                     mncurTemp       = -50;
	private double[]                   mnMinTemp       = new double[4];
	private double[]                   mnMaxTemp       = new double[4];
	private LinearLayout               mlvWeather, mlvWeatherLoc, mlvWeatherIcon;
	private STTUtil 						mSttUtil;

	/**
	 * Region text built from the address lookup, or restored from DataInstance when the lookup
	 * fails. An empty string means the region is unknown and blocks the long forecast.
	 */
	private String                     mRegion         = "";
	/**
	 * Response caches. Each is fetched only while null, so once set, every later request in this
	 * activity reuses the same response instead of calling the service again.
	 */
	private LongForecast						mLongForecastItems;
	private ShortForecast						mShortForecastItems;
	private KakaoCoord2AddrAddress		mKakaoCoor2Addr;

	/**
	 * Message codes handled by mHandler. The same four codes are removed in onDestroy.
	 */
	private static final int           MSG_RELOAD_RECENT_DST       = 0;
	private static final int           MSG_NOTI_SLIDE              = 1;
	private static final int           MSG_NETWORK_CONNECT_WAIT    = 2;
	private static final int           MSG_SET_DEST_TEXT           = 3;
	/**
	 * Milliseconds between notice ticker slides.
	 */
	private static final int           TIME_NOTI_SLIDE             = 5000;
	/**
	 * Number of retries of the server recent-destination fetch before the wait dialog is
	 * dismissed.
	 */
	private static final int           RECENT_DATA_CNT_MAX         = 5;
	/**
	 * Request code that onActivityResult matches for the platform speech recognizer.
	 * KAKAO_VOICE_REQ below matches results from VoiceRecoActivity.
	 */
	private static final int           VOICE_REQUEST_CODE          = 1000;

	private TMapTapi                   mTmapApi        = null;
	private boolean                    misTmapAuth     = false;
	private ProgressDialog             mWaitDlg;

	private Environment                mEnvironment;

	public static int KAKAO_VOICE_REQ = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Environment has to exist before init runs, because init reads getUseNewSafeCoin.
		mEnvironment = new Environment(this);

		// init sets the content view and wires the views. initWeatherData then puts the sentinels
		// in place before any forecast arrives.
		init();
		initWeatherData();

		// Posted so it runs after onCreate returns. It passes true, so the address callback only
		// stores the region and does not start the long forecast.
		new Handler().post(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if (Utils.getCurrentLocation(mInstance) != null)
					{
						requestKakaoCoord2Addr(true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// Starts the notice slide, which reschedules itself every TIME_NOTI_SLIDE ms until
		// onDestroy.
		mHandler.sendEmptyMessageDelayed(MSG_NOTI_SLIDE, TIME_NOTI_SLIDE);

		// On the server path this shows a progress dialog. requestData dismisses it after a
		// successful fetch, or after a failure once retries have run out.
		if ( MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()) {
			mWaitDlg = new ProgressDialog(this);
			mWaitDlg.setCancelable(true);
			mWaitDlg.setMessage("정보를 갱신중 입니다. 잠시만 기다려 주십시오.");
			mWaitDlg.show();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mbVisible = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Waits one second. If a network is connected, it loads the recent list, the forecast, the
		// notices and the scheduled destinations. Otherwise it polls every 500 ms through
		// MSG_NETWORK_CONNECT_WAIT until a network is connected. This runs on every resume, so
		// returning from another screen refreshes the data.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if(FineUtil.isNetworkConnected(getApplicationContext())) {
					requestData(false);
					requestForecast(false);
					requestNotice();
					getScheduledDst();
				}
				else {
					mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CONNECT_WAIT,500);
				}
				// Shows a destination stored in DataInstance, such as one reserved on the legacy
				// path while no navigation was connected.
				if(DataInstance.createInstance(getApplicationContext()).getDest().length() > 0){
					mtvDest.setText("" + DataInstance.createInstance(getApplicationContext()).getDest());
				}
			}
		}, 1000);

	}

	private void init()
	{
		mBeforeDriveActivity = this;
		mllRecentDst = new LinkedList<SafeCoinRecentDst>();
		// Nine empty entries give the grid a blank layout before any data arrives.
		for(int i = 0; i < 9; i++)
			mllRecentDst.add(new SafeCoinRecentDst());

		mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();
		mNoticeData = new LinkedList<NoticeData>();
		setContentView(R.layout.activity_before_drive);

		mlvWeather = (LinearLayout) findViewById(R.id.lv_weather);
		mlvWeatherLoc = (LinearLayout) findViewById(R.id.lv_weather_loc);
		mlvWeatherIcon = (LinearLayout) findViewById(R.id.lv_weather_icon);
		mtvCurPos = (TextView) findViewById(R.id.tv_location);
		mtvWedToday = (TextView) findViewById(R.id.tv_wed_today);
		mivWedToday = (ImageView) findViewById(R.id.iv_wed_today);
		mtvTempToday = (TextView) findViewById(R.id.tv_temp_today);

		mtvWedTmorrow = (TextView) findViewById(R.id.tv_wed_tomorrow);
		mivWedTmorrow = (ImageView) findViewById(R.id.iv_wed_tomorrow);
		mtvTempTmorrow = (TextView) findViewById(R.id.tv_temp_tomorrow);

		mtvWedDdaTmorrow = (TextView) findViewById(R.id.tv_wed_dda_tomorrow);
		mivWedDdaTmorrow = (ImageView) findViewById(R.id.iv_wed_dda_tomorrow);
		mtvTempDdaTmorrow = (TextView) findViewById(R.id.tv_temp_dda_tomorrow);

		mivSearchIcon = (ImageView) findViewById(R.id.iv_search_icon);

		iv_recent_title = (ImageView)findViewById(R.id.iv_recent_title);
		// Legacy path only: the title image changes here, and connectReceiver switches it again on
		// BR_NAVI_CONNECTED.
		if (!MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) && !mEnvironment.getUseNewSafeCoin())
			iv_recent_title.setBackgroundResource(R.drawable.btn_start_des_record);
		mGridView = (GridView) findViewById(R.id.grid_recent);
		mGridAdapter = new GridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setSelector(R.drawable.btn_recent_square);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SafeCoinAPI.sendScreenIndex("00040000");

				// Padding placeholders have no poi_name, so a tap on a blank cell does nothing.
				if (mllRecentDst.get(position).poi_name == null)
					return;

				// The same coordinates fill both the Poi and the EPoi fields, with longitude in X
				// and latitude in Y.
				final PlaceItem placeItem = new PlaceItem();
				placeItem.PoiStr = mllRecentDst.get(position).poi_name;
				placeItem.LHCodeNm = mllRecentDst.get(position).address;
				placeItem.PoiX = mllRecentDst.get(position).longitude;
				placeItem.PoiY = mllRecentDst.get(position).latitude;
				placeItem.EPoiX = mllRecentDst.get(position).longitude;
				placeItem.EPoiY = mllRecentDst.get(position).latitude;

				final RecentDestCustomPopup destpopup = new RecentDestCustomPopup(mInstance, placeItem);

				// There are three menu layouts. The server path gets the full menu. The legacy
				// path gets one layout when PING_STATE is 3 and another layout otherwise, and each
				// sends a different Firebase popup event.
				if ( MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()) {
					FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(),"P102000000","신모델_최근목적지팝업");

					destpopup.build(R.layout.popup_recent_place_item_menu, new RecentDestCustomPopup.RecentDestCustomPopupListener() {
						@Override
						public void onButtonClicked(View clickedView) {
							destpopup.hideDialog();
							switch (clickedView.getId()) {
								case R.id.btnTargetReserve:
									SafeCoinAPI.sendScreenIndex("00040100");
									startTargetReserveActivity(placeItem);
									break;
								case R.id.btnTargetReserveNnow:
									try {
										// Reserve now sends the name together with a
										// "latitude,longitude" string. For example, latitude 37.5
										// and longitude 127.0 give "37.5,127.0". The command is
										// kept in commandTargetReserve so that
										// setUseCustomToastMsg can be applied after start.
										commandTargetReserve = new Command(mInstance) {

											@Override
											public void doAction(Bundle bundle) throws NetworkException, JSONException {
												SafeCoinAPI.sendTargetReserve(placeItem.PoiStr, placeItem.EPoiY + "," + placeItem.EPoiX, false, "");
											}
										}.setOnCommandListener(new Command.CommandListener() {

											@Override
											public void onSuccess(Command command, Bundle data) {
												Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n목적지로 안내를 시작합니다.", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onFail(Command command, int errorcode, String msg) {
												popupFail = new CustomPopup(mBeforeDriveActivity);
												popupFail.build(R.layout.popup_target_reserve_fail, new CustomPopup.CustomPopupListener() {
													@Override
													public void onButtonClicked(View v) {
															popupFail.hideDialog();
													}
												}, new int[] { R.id.btnYes }).show();
											}
										}).showWaitDialog(true, " 예약중입니다. 잠시만 기다려 주십시오.").start();

										commandTargetReserve.setUseCustomToastMsg(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case R.id.btnTargetAtlan3DNow:
									// All three external route-guide launches pass X (longitude)
									// before Y (latitude).
									ExternalAppLink.runAtlan3DRouteGuide(getApplicationContext(), placeItem.PoiStr, placeItem.EPoiX, placeItem.EPoiY);
									break;
								case R.id.btnTargetKakaoNaviNow:
									ExternalAppLink.runKakaoNaviRouteGuide(getApplicationContext(), placeItem.PoiStr, placeItem.EPoiX, placeItem.EPoiY);
									break;
								case R.id.btnTargetTmapNow:
									ExternalAppLink.runTampRouteGuide(getApplicationContext(), placeItem.PoiStr, placeItem.EPoiX, placeItem.EPoiY);
									break;
								case R.id.btnDeleteRecentPlaceItem:
									SafeCoinAPI.sendScreenIndex("00040300");
									// Deletes the entry on the server and reloads the grid only on
									// success. A failure changes nothing and shows nothing.
									new Command(mInstance) {

										@Override
										public void doAction(Bundle bundle) throws NetworkException, JSONException {
											SafeCoinAPI.sendRecentDriveInfoDelete(placeItem.PoiStr);
										}
									}.setOnCommandListener(new Command.CommandListener() {

										@Override
										public void onSuccess(Command command, Bundle bundle) {
											requestData(false);
										}

										@Override
										public void onFail(Command command, int errorcode, String msg) {

										}
									}).showWaitDialog(false, null).start();
									break;
								case R.id.btnDetailPlaceItem:
									SafeCoinAPI.sendScreenIndex("00040200");
									startPlaceItemDetailActivity(placeItem);
									break;
								default: SafeCoinAPI.sendScreenIndex("00040400"); break;
							}
						}
					}, new int[] { R.id.btnTargetReserveNnow, R.id.btnTargetReserve, R.id.btnTargetTmapNow, R.id.btnTargetKakaoNaviNow, R.id.btnTargetAtlan3DNow, R.id.btnDetailPlaceItem, R.id.btnDeleteRecentPlaceItem, R.id.btnCancel }).show();

				} else {
					if (NetworkClientSrv.PING_STATE == 3)
					{
						FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(),"P103000000","구모델_최근목적지팝업");

						destpopup.build(R.layout.popup_recent_place_item_menu_old_con, new RecentDestCustomPopup.RecentDestCustomPopupListener() {
							@Override
							public void onButtonClicked(View clickedView) {
								destpopup.hideDialog();
								switch (clickedView.getId()) {
									case R.id.btnTargetReserve:
										SafeCoinAPI.sendScreenIndex("00040100");
										// When PING_STATE is 3, the name goes straight to
										// MainActivity.sendRemoconDest instead of being stored.
										MainActivity.getInstance().sendRemoconDest(placeItem.PoiStr);
										break;
									case R.id.btnDeleteRecentPlaceItem:
										SafeCoinAPI.sendScreenIndex("00040300");
										// Deletes every local history row whose keyword matches,
										// then rebuilds the grid from history on the legacy path.
										deleteSearchRet(placeItem.PoiStr);
										requestData(false);
										break;
									default: SafeCoinAPI.sendScreenIndex("00040400"); break;
								}
							}
						}, new int[] { R.id.btnTargetReserve, R.id.btnDeleteRecentPlaceItem, R.id.btnCancel }).show();
					} else {
						FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(),"P104000000","구모델_내비미연결_최근목적지팝업");
						destpopup.build(R.layout.popup_recent_place_item_menu_old, new RecentDestCustomPopup.RecentDestCustomPopupListener() {
							@Override
							public void onButtonClicked(View clickedView) {
								destpopup.hideDialog();
								switch (clickedView.getId()) {
									case R.id.btnTargetReserve:
										SafeCoinAPI.sendScreenIndex("00040100");
										// Stores the name in DataInstance. connectReceiver later
										// sends it on request_connect, and onResume shows it in
										// mtvDest.
										DataInstance.createInstance(getApplicationContext()).putDest(placeItem.PoiStr);
										Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 목적지로 검색을 시작합니다.", Toast.LENGTH_SHORT).show();
										break;
									case R.id.btnDeleteRecentPlaceItem:
										SafeCoinAPI.sendScreenIndex("00040300");
										deleteSearchRet(placeItem.PoiStr);
										requestData(false);
										break;
									default: SafeCoinAPI.sendScreenIndex("00040400"); break;
								}
							}
						}, new int[] { R.id.btnTargetReserve, R.id.btnDeleteRecentPlaceItem, R.id.btnCancel }).show();
					}
				}
			}
		});

		mbtnShowTraffic = (Button) findViewById(R.id.btn_show_traffic);
		mbtnShowTraffic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the traffic site in whichever app handles ACTION_VIEW for the URI.
				Intent intentIts = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.its.go.kr/"));
				startActivity(intentIts);
			}
		});

		mbtnDestDel = (Button) findViewById(R.id.btn_scheduled_dest_del);
		mbtnDestDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// On the server path the button opens the reserved-destination screen, or
					// shows a toast when getScheduledDst found none. On the legacy path it offers
					// to delete the single destination stored in DataInstance.
					if (MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin())
					{
						if (mbScheduledDstExist)
						{
							Intent intent = new Intent(mInstance, ReservedDstActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						else
						{
							// Reuses one Toast, so repeated taps replace the message instead of
							// queuing new toasts.
							if (mToast == null)
								mToast = Toast.makeText(mInstance, getResources().getString(R.string.msg_noreg_dest), Toast.LENGTH_SHORT);
							else
								mToast.setText(getResources().getString(R.string.msg_noreg_dest));
							mToast.show();
						}
					}
					else
					{
						String destNm = DataInstance.createInstance(getApplicationContext()).getDest();
						if (destNm.length() > 0)
						{
							FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(),"P106000000","예약된목적지삭제팝업");

							mDestDelPopup = new CustomPopup(BeforeDriveActivity.this);
							mDestDelPopup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
								@Override
								public void onButtonClicked(View clickedView) {
									mDestDelPopup.hideDialog();
									switch (clickedView.getId()) {
										case R.id.btnYes:
											// Only Yes clears the stored destination; No just
											// closes the popup.
											DataInstance.createInstance(getApplicationContext()).putDest("");
											break;
									}
								}
							}, new int[] { R.id.btnYes, R.id.btnNo }).show();

							// The description is filled in after show, from the view of the built
							// dialog, and puts the destination name above the question.
							TextView tDesc = (TextView) mDestDelPopup.getDialogView().findViewById(R.id.textDesc);
							tDesc.setText(destNm + "\n" + "\n" + "예약된 목적지를 삭제하시겠습니까?");
						}
						else
						{
							if (mToast == null)
								mToast = Toast.makeText(mInstance, getResources().getString(R.string.msg_noreg_dest), Toast.LENGTH_SHORT);
							else
								mToast.setText(getResources().getString(R.string.msg_noreg_dest));
							mToast.show();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		mtvDest = (TextView) findViewById(R.id.tv_keyword);
		mtvDest.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SafeCoinAPI.sendScreenIndex("00010000");
				startSearchActivity("");
			}
		});


		mtvNotice = (TextView) findViewById(R.id.tv_notice);
		mtvNotice.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					SafeCoinAPI.sendScreenIndex("00030000");
					// Matches the ticker's current text against the notice titles and opens the
					// link of the first match. This also works for the red fallback notice,
					// because requestNotice places it in mNoticeData.
					for (int i = 0; i < mNoticeData.size(); i++)
					{
						if (mtvNotice.getText().equals(mNoticeData.get(i).title))
						{
							FineUtil.openURL(BeforeDriveActivity.this, mNoticeData.get(i).link);
							return;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
		mivSearch = (ImageView) findViewById(R.id.iv_voice_input);
		mivSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SafeCoinAPI.sendScreenIndex("00060000");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// Without RECORD_AUDIO, the request goes through MainActivity with code 100,
					// and this tap does not start recognition. The user must tap again after
					// granting. Below API 23 the recognizer starts directly.
					if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
					{
						String[] reqPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
						if (MainActivity.getInstance() != null)
							MainActivity.getInstance().requestPermissions(reqPermissions, 100);
						Logger.d(TAG, "requestPermissions : Manifest.permission.RECORD_AUDIO");
					}
					else
					{
						startKakaoVoice();
					}
				}
				else
				{
					startKakaoVoice();
				}
			}
		});

		startSearchAnim();

		mtvCarWashIndex = (TextView) findViewById(R.id.tv_cleaning);
		updateCarWashIndex();

		// Both receivers are registered here and unregistered in onDestroy. The actions they react
		// to are listed in the receivers themselves.
		IntentFilter intentFilter = new IntentFilter("com.solronix.smartfinedrive.request_connect");
		intentFilter.addAction("BR_NAVI_CONNECTED");
		registerReceiver(connectReceiver, intentFilter);

		IntentFilter intentFilter_local = new IntentFilter("BR_TOPBAR_SEARCH");
		registerReceiver(mLocalReceiver, intentFilter_local);

		// Starts the one-second loop that keeps the legacy placeholder text in mtvDest up to date.
		mHandler.sendEmptyMessageDelayed(MSG_SET_DEST_TEXT, 1000);
	}

	private void startSearchAnim()
	{
		// The search icon spins around its Y axis, one full turn every 5 s, with no end.
		if (Build.VERSION.SDK_INT > 9)
		{

			ObjectAnimator anim = ObjectAnimator.ofFloat(mivSearchIcon, "rotationY", 0.0f, 360f);
			anim.setDuration(5000);
			anim.setRepeatCount(ObjectAnimator.INFINITE);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.start();
		}
	}

	private void deleteSearchRet(String param)
	{
		Cursor cursor = null;
		try
		{
			// Reads all history rows, newest first. Every row whose KEYWORD equals param is
			// deleted, so duplicates are removed too. The cursor is closed in finally even when a
			// row throws.
			cursor = HistoryProvider.getInstance(getApplicationContext()).querySearchAll("LAST_DATE DESC");
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{

				String keyword = cursor.getString(cursor.getColumnIndex("KEYWORD"));
				if (keyword.equals(param))
				{
					int delIdx = cursor.getInt(cursor.getColumnIndex("_id"));
					HistoryProvider.getInstance(getApplicationContext()).deleteSearchHistroy(delIdx);
				}

				if (i < cursor.getCount())
					cursor.moveToNext();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	private void setNotice(LinkedList<NoticeData> noticeData)
	{
		if (marNoti == null)
			marNoti = new ArrayList<String>();

		// Rebuilds the ticker list from scratch on each call. "normal" titles go to the ticker. A
		// "popup" notice opens WebNoticeActivity unless NotiKeyManager already holds its key. Any
		// other type is ignored.
		marNoti.clear();
		boolean isPopup = false;
		for (int i = 0; i < noticeData.size(); i++)
		{
			if (noticeData.get(i).type.equals("normal"))
			{
				marNoti.add(noticeData.get(i).title);
			}
			else if (noticeData.get(i).type.equals("popup"))
			{
				if (!NotiKeyManager.contains(mInstance, noticeData.get(i).key))
				{
					showNoticePopup(noticeData.get(i).link, noticeData.get(i).key);
				}
				isPopup = true;
			}
		}

		// When the response contains no popup notice, all stored keys are deleted, so a later
		// popup that reuses an old key will be shown again.
		if (!isPopup)
		{
			NotiKeyManager.deleteAll(mInstance);
		}
	}

	private void showNoticePopup(String link, String key)
	{
		// Hands the link and key to WebNoticeActivity as extras, which presumably records the key
		// through NotiKeyManager.
		Intent intent = new Intent(getApplicationContext(), WebNoticeActivity.class);
		intent.putExtra("EXTRA_LINK", link);
		intent.putExtra("EXTRA_KEY", key);
		startActivity(intent);
	}

	private void slideNoti()
	{
		// The slide-in animation runs on every call, even when the text stays the same.
		Animation slide_in_top_animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mtvNotice.startAnimation(slide_in_top_animation);
		if (marNoti == null)
			marNoti = new ArrayList<String>();
		// Shows the title at mnNotiCnt, then advances the index and wraps it. With three titles
		// the order is 0, 1, 2, 0, and so on. An empty list leaves the current text in place.
		if (marNoti.size() > 0)
		{
			mtvNotice.setText(marNoti.get(mnNotiCnt));
			if (mnNotiCnt < marNoti.size() - 1)
				mnNotiCnt++;
			else
				mnNotiCnt = 0;
		}
	}

	private void initWeatherData()
	{
		// Resets every weather field to its sentinel before each forecast, so values from an
		// earlier response cannot carry over to a day that the new response leaves empty.
		mnCarWashIndex = -1;

		for (int i = 0; i < mnRainType.length; i++)
		{
			mnRainType[i] = -1;
		}

		mncurTemp = -50;
		for(int i=0;i<mnMinTemp.length;i++) {
			mnMinTemp[i] = -50;
		}
		for(int i=0;i<mnMaxTemp.length;i++) {
			mnMaxTemp[i] = -50;
		}
		
		for (int i = 0; i < mnSkyType.length; i++)
		{
			mnSkyType[i] = -1;
		}
	}

	private void updateCarWashIndex()
	{
		// Any negative index shows "--"; otherwise the number is shown as is, for example 20 or
		// 80.
		if (mnCarWashIndex < 0)
		{
			mtvCarWashIndex.setText("--");
		}
		else
		{
			mtvCarWashIndex.setText(Integer.toString(mnCarWashIndex));
		}
	}
	
	private void updateWeatherInfo() {
		// The region is shown only once an address response exists. Before that, the text set by
		// the lookup callbacks stays.
		if (mKakaoCoor2Addr != null) {
			mtvCurPos.setText(mRegion);
		}
		// Labels the three columns with today's weekday and the next two, wrapping after Saturday.
		// For example, Friday gives 금요일, 토요일, 일요일.
		Calendar calendar = Calendar.getInstance();
		int nDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		switch (nDayOfWeek)
		{
			case Calendar.SUNDAY:
				mtvWedToday.setText("일요일");
				mtvWedTmorrow.setText("월요일");
				mtvWedDdaTmorrow.setText("화요일");
				break;
			case Calendar.MONDAY:
				mtvWedToday.setText("월요일");
				mtvWedTmorrow.setText("화요일");
				mtvWedDdaTmorrow.setText("수요일");
				break;
			case Calendar.TUESDAY:
				mtvWedToday.setText("화요일");
				mtvWedTmorrow.setText("수요일");
				mtvWedDdaTmorrow.setText("목요일");
				break;
			case Calendar.WEDNESDAY:
				mtvWedToday.setText("수요일");
				mtvWedTmorrow.setText("목요일");
				mtvWedDdaTmorrow.setText("금요일");
				break;
			case Calendar.THURSDAY:
				mtvWedToday.setText("목요일");
				mtvWedTmorrow.setText("금요일");
				mtvWedDdaTmorrow.setText("토요일");
				break;
			case Calendar.FRIDAY:
				mtvWedToday.setText("금요일");
				mtvWedTmorrow.setText("토요일");
				mtvWedDdaTmorrow.setText("일요일");
				break;
			case Calendar.SATURDAY:
				mtvWedToday.setText("토요일");
				mtvWedTmorrow.setText("일요일");
				mtvWedDdaTmorrow.setText("월요일");
				break;
		}

		// Today
		if (mncurTemp == -50)
		{
			mtvTempToday.setText("-");
		}
		else
		{
			mtvTempToday.setText((int) mncurTemp + "℃");
		}

		// Today's rain types 1, 2 and 3 choose the rain icons, and any rain today sets the
		// car-wash index to 0.
		if (mnRainType[0] == -1)
		{
			mivWedToday.setBackgroundResource(R.drawable.icon_wed2_01);
		}
		else if (mnRainType[0] == 0)
		{
			mivWedToday.setBackgroundResource(R.drawable.icon_wed2_01);
		}
		else if (mnRainType[0] == 1)
		{
			mivWedToday.setBackgroundResource(R.drawable.icon_wed2_08);
			mnCarWashIndex = 0;
			updateCarWashIndex();
		}
		else if (mnRainType[0] == 2)
		{
			mivWedToday.setBackgroundResource(R.drawable.icon_wed2_12);
			mnCarWashIndex = 0;
			updateCarWashIndex();
		}
		else if (mnRainType[0] == 3)
		{
			mivWedToday.setBackgroundResource(R.drawable.icon_wed2_16);
			mnCarWashIndex = 0;
			updateCarWashIndex();
		}

		// With no rain today, the raw SKY value from 1 to 4 chooses the icon. A value outside that
		// range keeps the icon set by the rain branch above.
		if (mnRainType[0] == -1 || mnRainType[0] == 0)
		{
			if (mnSkyType[0] == -1)
			{
				mivWedToday.setBackgroundResource(R.drawable.icon_wed2_01);
			}
			else if (mnSkyType[0] == 1)
			{
				mivWedToday.setBackgroundResource(R.drawable.icon_wed2_01);
			}
			else if (mnSkyType[0] == 2)
			{
				mivWedToday.setBackgroundResource(R.drawable.icon_wed2_02);
			}
			else if (mnSkyType[0] == 3)
			{
				mivWedToday.setBackgroundResource(R.drawable.icon_wed2_03);
			}
			else if (mnSkyType[0] == 4)
			{
				mivWedToday.setBackgroundResource(R.drawable.icon_wed2_04);
			}
		}

		// Tomorrow
		String strMinTemp = "";
		String strMaxTemp = "";
		// Tomorrow's text is "min|max", with "-" for a missing side. For example, -3 and 5 give
		// "-3℃|5℃", and a missing minimum gives "-|5℃".
		if(mnMinTemp[1] == -50) {
			strMinTemp = "-";
		}
		else {
			strMinTemp = (int) mnMinTemp[1] + "℃";
		}
		if(mnMaxTemp[1] == -50) {
			strMaxTemp = "-";
		}
		else {
			strMaxTemp = (int) mnMaxTemp[1] + "℃";
		}
		mtvTempTmorrow.setText(strMinTemp + "|" + strMaxTemp);
		
		if (mnRainType[1] == -1)
		{
			mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
		}
		else if (mnRainType[1] == 0)
		{
			mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
		}
		else if (mnRainType[1] == 1)
		{
			mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_08);
		}
		else if (mnRainType[1] == 2)
		{
			mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_12);
		}
		else if (mnRainType[1] == 3)
		{
			mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_16);
		}

		if (mnRainType[1] == -1 || mnRainType[1] == 0)
		{
			if (mnSkyType[1] == -1)
			{
				mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
			}
			else if (mnSkyType[1] / 13.0 <= 1.5)
			{
				mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
			}
			else if (mnSkyType[1] / 13.0 <= 2.5)
			{
				mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_02);
			}
			else if (mnSkyType[1] / 13.0 <= 3.5)
			{
				mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_03);
			}
			else
			{
				mivWedTmorrow.setBackgroundResource(R.drawable.icon_wed1_04);
			}
		}

		// Day after tomorrow
		if(mnMinTemp[2] == -50) {
			strMinTemp = "-";
		}
		else {
			strMinTemp = (int) mnMinTemp[2] + "℃";
		}
		if(mnMaxTemp[2] == -50) {
			strMaxTemp = "-";
		}
		else {
			strMaxTemp = (int) mnMaxTemp[2] + "℃";
		}
		mtvTempDdaTmorrow.setText(strMinTemp + "|" + strMaxTemp);

		if (mnRainType[2] == -1)
		{
			mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
		}
		else if (mnRainType[2] == 0)
		{
			mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
		}
		else if (mnRainType[2] == 1)
		{
			mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_08);
		}
		else if (mnRainType[2] == 2)
		{
			mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_12);
		}
		else if (mnRainType[2] == 3)
		{
			mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_16);
		}

		if (mnRainType[2] == -1 || mnRainType[2] == 0)
		{
			if (mnSkyType[2] == -1)
			{
				mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
			}
			else if (mnSkyType[2] / 13.0 <= 1.5)
			{
				mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_01);
			}
			else if (mnSkyType[2] / 13.0 <= 2.5)
			{
				mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_02);
			}
			else if (mnSkyType[2] / 13.0 <= 3.5)
			{
				mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_03);
			}
			else
			{
				mivWedDdaTmorrow.setBackgroundResource(R.drawable.icon_wed1_04);
			}
		}
	}

	public void getScheduledDst()
	{
		// Only the server path has scheduled destinations. On the legacy path the button state
		// comes from DataInstance instead.
		if (!(MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()))
			return;

		mCommandData = new Command(mInstance)
		{
			@Override
			public void doAction(Bundle bdl)
			{
				try
				{

					if (mllScheduledDstData == null)
					{
						mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();

					}

					// Replaces the whole list with the server result. The empty argument is passed
					// to the facade as is.
					mllScheduledDstData = SafeCoinScheduledDstCheckFacade.getInstance().get("");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (mllScheduledDstData == null)
					{
						mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();
					}
					// The exception is handled inside doAction. A no-data error empties the list,
					// so the size check below sees zero and clears the flag. Any other error keeps
					// the previous list.
					if (e instanceof NetworkException
							&& ((NetworkException) e).getFineError() == NetworkException.FineError.ERROR_NO_DATA)
						mllScheduledDstData.clear();
				}
			}
		}.setOnCommandListener(new Command.CommandListener()
		{
			@Override
			public void onSuccess(Command command, Bundle data)
			{
				// Sets the flag when entries exist and clears it when none remain.
				if (mllScheduledDstData.size() > 0)
				{
					mbScheduledDstExist = true;
					mbtnDestDel.setBackgroundResource(R.drawable.btn_scheduled_dest);
				}
				else
				{
					mbScheduledDstExist = false;
					mbtnDestDel.setBackgroundResource(R.drawable.btn_scheduled_d);
				}
					
			}

			@Override
			public void onFail(Command command, int errorcode, String msg)
			{
			}
		}).showWaitDialog(false, null).start();
	}

	private void sendSchduledDstDelete()
	{
		mCommandData = new Command(mInstance)
		{
			@Override
			public void doAction(Bundle bdl)
			{
				try
				{
					// Sends REQF105 with the app's key appended to the URL from getURL_14807. On
					// success the flag and the button image are reset; on failure a toast asks the
					// user to try again.
					SafeCoinAPI.get("REQF105?KEY=" + FineRemoconApp.getApp().smartFineFUCKey, SafeCoinAPI.getURL_14807());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.setOnCommandListener(new Command.CommandListener()
		{
			@Override
			public void onSuccess(Command command, Bundle data)
			{
				mbScheduledDstExist = false;
				mbtnDestDel.setBackgroundResource(R.drawable.btn_scheduled_d);
			}

			@Override
			public void onFail(Command command, int errorcode, String msg)
			{
				try
				{
					Toast.makeText(BeforeDriveActivity.this, "예약된 목적지 삭제에 실패하였습니다. 잠시 후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).showWaitDialog(false, null).start();
	}

	private void requestData(final boolean bProgress)
	{
		try
		{
			// The server path fetches by device MAC address inside a Command. The legacy path
			// builds the list from local search history at once, on the calling thread.
			if(MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()) {
				mCommandData = new Command(mInstance) {
					@Override
					public void doAction(Bundle bundle) {
						LinkedList<SafeCoinRecentDst> llRecentDst = new LinkedList<SafeCoinRecentDst>();
						try {
							llRecentDst = SafeCoinRecentDstFacade.getInstance().get(Utils.getMACAddress(mInstance));

							if (llRecentDst.size() > 0) {
								// clone() returns Object, so this call resolves to
								// setRecentDst(Object). That overload copies only the
								// SafeCoinRecentDst elements into a new list and makes it the
								// grid's list.
								setRecentDst(llRecentDst.clone());

								// Pads to 9, or up to the next multiple of three up to 21. For
								// example, 4 entries get 5 blanks, and 10 entries get 2 blanks to
								// make 12. A list longer than 21 is left unpadded.
								if (mllRecentDst.size() <= 9) {
									int nSize = 9 - mllRecentDst.size();
									for (int i = 0; i < nSize; i++) {
										mllRecentDst.add(new SafeCoinRecentDst());
									}
								} else if (mllRecentDst.size() <= 12) {
									int nSize = 12 - mllRecentDst.size();
									for (int i = 0; i < nSize; i++) {
										mllRecentDst.add(new SafeCoinRecentDst());
									}
								} else if (mllRecentDst.size() <= 15) {
									int nSize = 15 - mllRecentDst.size();
									for (int i = 0; i < nSize; i++) {
										mllRecentDst.add(new SafeCoinRecentDst());
									}
								} else if (mllRecentDst.size() <= 18) {
									int nSize = 18 - mllRecentDst.size();
									for (int i = 0; i < nSize; i++) {
										mllRecentDst.add(new SafeCoinRecentDst());
									}
								} else if (mllRecentDst.size() <= 21) {
									int nSize = 21 - mllRecentDst.size();
									for (int i = 0; i < nSize; i++) {
										mllRecentDst.add(new SafeCoinRecentDst());
									}
								}

							} else {
								mllRecentDst.clear();
								for (int i = 0; i < 9; i++) {
									mllRecentDst.add(new SafeCoinRecentDst());
								}
							}

							// A success sets the counter to the maximum, which stops any pending
							// retry chain from rescheduling.
							mnRecentDataCnt = RECENT_DATA_CNT_MAX;

							if (mWaitDlg != null) {
								mWaitDlg.dismiss();
								mWaitDlg = null;
							}
						} catch (Exception e) {
							e.printStackTrace();

							// The list is reset to nine blanks only when nothing was fetched and
							// nothing was shown before. Otherwise the earlier list stays on
							// screen.
							if (llRecentDst.size() <= 0 && mllRecentDst.size() <= 0) {
								mllRecentDst.clear();
								for (int i = 0; i < 9; i++) {
									mllRecentDst.add(new SafeCoinRecentDst());
								}
							}

							// Schedules a retry in 2 s while the counter is below the maximum. The
							// Handler raises the counter on each retry. When the last retry fails,
							// the wait dialog is dismissed here.
							if (mnRecentDataCnt < RECENT_DATA_CNT_MAX) {
								mHandler.sendEmptyMessageDelayed(MSG_RELOAD_RECENT_DST, 2000);

							} else {
								if (mWaitDlg != null) {
									mWaitDlg.dismiss();
									mWaitDlg = null;
								}
							}
						}
					}
				}.showWaitDialog(bProgress, "정보를 갱신중 입니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			} else {
				if (mllRecentDst == null)
				{
					mllRecentDst = new LinkedList<SafeCoinRecentDst>();
				}
				// Clears the list before refilling it, so deleted history rows drop out of the
				// grid.
				mllRecentDst.clear();
				Cursor c = HistoryProvider.getInstance(getApplicationContext()).querySearchAll("LAST_DATE DESC");

				if(c != null) {
					int nRecentCnt = c.getCount();
					c.moveToFirst();

					if (nRecentCnt > 0) {
						// At most 21 history rows are shown. For example, 30 rows give 21 entries
						// with no padding.
						int nMaxRecentCount = 21;
						int nLoopCount = nRecentCnt;
						if (nRecentCnt > nMaxRecentCount)
							nLoopCount = nMaxRecentCount;

						for (int i = 0; i < nLoopCount; i++) {
							SafeCoinRecentDst sItem = new SafeCoinRecentDst();
							// Legacy entries carry only a name from KEYWORD. Address and
							// coordinates stay null, so the grid shows the name and a click passes
							// null coordinates on to the popup.
							sItem.poi_name = c.getString(c.getColumnIndex("KEYWORD"));
							mllRecentDst.add(sItem);
							c.moveToNext();
						}

						// Same padding rule as the server path, based on the row count. For
						// example, 14 rows get 1 blank to make 15.
						if (nRecentCnt <= 9) {
							int nSize = 9 - nRecentCnt;
							for (int i = 0; i < nSize; i++) {
								mllRecentDst.add(new SafeCoinRecentDst());
							}
						} else if (nRecentCnt <= 12) {
							int nSize = 12 - nRecentCnt;
							for (int i = 0; i < nSize; i++) {
								mllRecentDst.add(new SafeCoinRecentDst());
							}
						} else if (nRecentCnt <= 15) {
							int nSize = 15 - nRecentCnt;
							for (int i = 0; i < nSize; i++) {
								mllRecentDst.add(new SafeCoinRecentDst());
							}
						} else if (nRecentCnt <= 18) {
							int nSize = 18 - nRecentCnt;
							for (int i = 0; i < nSize; i++) {
								mllRecentDst.add(new SafeCoinRecentDst());
							}
						} else if (nRecentCnt <= 21) {
							int nSize = 21 - nRecentCnt;
							for (int i = 0; i < nSize; i++) {
								mllRecentDst.add(new SafeCoinRecentDst());
							}
						}
					} else {
						for (int i = 0; i < 9; i++) {
							mllRecentDst.add(new SafeCoinRecentDst());
						}
					}
				} else {
					for (int i = 0; i < 9; i++) {
						mllRecentDst.add(new SafeCoinRecentDst());
					}
				}
				// No Command runs on this path, so the grid is refreshed directly.
				mGridAdapter.notifyDataSetChanged();

				if(c!=null) {
					c.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setRecentDst(LinkedList<SafeCoinRecentDst> mllRecentDst)
	{
		this.mllRecentDst = new LinkedList<SafeCoinRecentDst>();
		this.mllRecentDst = mllRecentDst;
	}

	@SuppressWarnings("unchecked")
	private void setRecentDst(Object llRecentDst)
	{
		LinkedList<SafeCoinRecentDst> llDstData = new LinkedList<SafeCoinRecentDst>();

		if (llRecentDst instanceof LinkedList)
		{
			// Unchecked casts are needed because the argument is typed as Object. Elements that
			// are not SafeCoinRecentDst are dropped.
			for (int i = 0; i < ((LinkedList<Object>) llRecentDst).size(); i++)
			{
				Object obj = ((LinkedList<Object>) llRecentDst).get(i);
				if (obj instanceof SafeCoinRecentDst)
					llDstData.add((SafeCoinRecentDst) obj);
			}
		}

		setRecentDst(llDstData);
	}

	@Override
	public void onSuccess(Command command, Bundle data)
	{
		// Shared listener for requestData's server command. It redraws the grid from the list that
		// doAction just replaced.
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(Command command, int errorcode, String msg)
	{

	}

	private final BroadcastReceiver  connectReceiver = new BroadcastReceiver()
													 {
														 @Override
														 public void onReceive(Context context, Intent intent)
														 {
															 try
															 {
																 // After a 5 s delay, a destination stored in
																 // DataInstance is sent through
																 // MainActivity.sendRemoconDest and the label is
																 // cleared. The stored value itself is not cleared
																 // here.
																 if ("com.solronix.smartfinedrive.request_connect".equals(intent.getAction()))
																 {
																	 new Handler().postDelayed(new Runnable()
																	 {

																		 @Override
																		 public void run()
																		 {
																			 String dest = DataInstance.createInstance(getApplicationContext()).getDest();
																			 if(dest.length() > 0) {
																				 mtvDest.setText("");
																				 MainActivity.getInstance().sendRemoconDest(dest);
																			 }
																		 }
																	 }, 5000);
																 }
																 else if ("BR_NAVI_CONNECTED".equals(intent.getAction()))
																 {
																	 // When a navigation connects, the recent list is
																	 // reloaded after 5 s and the title image is switched
																	 // to match the current path.
																	 new Handler().postDelayed(new Runnable()
																	 {

																		 @Override
																		 public void run()
																		 {
																			 requestData(false);
																		 }
																	 }, 5000);
																	 if(!(MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()))
																 	 	iv_recent_title.setBackgroundResource(R.drawable.btn_start_des_record);
																	 else
																	 	iv_recent_title.setBackgroundResource(R.drawable.btn_start_lately_des);

																 }
															 }
															 catch (Exception e)
															 {

															 }
														 }
													 };

	private final BroadcastReceiver  mLocalReceiver  = new BroadcastReceiver()
													 {
														 @Override
														 public void onReceive(Context context, Intent intent)
														 {
															 if ("BR_TOPBAR_SEARCH".equals(intent.getAction()))
															 {
																 if(MainActivity.getInstance() == null) {
																	 Log.e(TAG,"MainActivity.getInstance is null");
																 }

																 // Refreshes only while the screen is visible. The
																 // server path reloads everything with a progress
																 // dialog on the recent list. The legacy path reloads
																 // only the weather, with a progress dialog.
																 if(mbVisible) {
																	 if( (MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER)) || (mEnvironment.getUseNewSafeCoin())) {
																		 requestData(true);
																		 requestForecast(false);
																		 requestNotice();
																		 getScheduledDst();
																	 }
																	 else {
																		 requestForecast(true);
																	 }
																 }

															 }
														 }
													 };

	@Override
	public void onBackPressed()
	{
		try
		{
			// Back is handed to MainActivity, so this activity does not finish itself here.
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().onBackPressed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler            mHandler        = new Handler()
													 {
														 @Override
														 public void handleMessage(Message msg)
														 {
															 switch (msg.what)
															 {
																 case MSG_NOTI_SLIDE:
																 {
																	 // Removes any pending slide before scheduling the
																	 // next one, so exactly one slide stays queued. It
																	 // slides only when the default TID has at least 10
																	 // characters. requestNotice uses the same threshold,
																	 // so the red fallback notice stays fixed.
																	 mHandler.removeMessages(MSG_NOTI_SLIDE);
																	 mHandler.sendEmptyMessageDelayed(MSG_NOTI_SLIDE, TIME_NOTI_SLIDE);
																	 if ((new Environment(getApplicationContext())).getDefaultDeviceTID().length() >= 10)
																		 slideNoti();
																	 break;
																 }
																 case MSG_SET_DEST_TEXT:
																 {
																	 // Legacy path with no stored destination: the
																	 // placeholder text depends on PING_STATE. The
																	 // message reschedules itself every second until
																	 // onDestroy removes it.
																	 if (NetworkClientSrv.PING_STATE == 3)
																	 {
																		 if (!(MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()))
																		 {
																			 String destNm = DataInstance.createInstance(getApplicationContext()).getDest();
																			 if (destNm.length() == 0)
																			 {
																				 mtvDest.setText("목적지 안내");
																			 }
																		 }
																	 }
																	 else
																	 {
																		 if (!(MainActivity.getInstance().mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()))
																		 {
																			 String destNm = DataInstance.createInstance(getApplicationContext()).getDest();
																			 if (destNm.length() == 0)
																			 {
																				 mtvDest.setText("목적지 예약");
																			 }
																		 }
																	 }

																	 mHandler.sendEmptyMessageDelayed(MSG_SET_DEST_TEXT, 1000);
																	 break;
																 }
																 case MSG_RELOAD_RECENT_DST:
																 {
																	 // Worked trace: the first failure schedules this
																	 // message with the counter at 0. It then runs with
																	 // counts 1 through 5, and at 5 it stops rescheduling
																	 // itself. The failure inside requestData can also
																	 // schedule another message while the count is still
																	 // below 5.
																	 mnRecentDataCnt++;
																	 requestData(false);

																	 if (mnRecentDataCnt >= RECENT_DATA_CNT_MAX)
																	 {
																		 mHandler.removeMessages(MSG_RELOAD_RECENT_DST);
																	 }
																	 else
																	 {
																		 mHandler.sendEmptyMessageDelayed(MSG_RELOAD_RECENT_DST, 2000);
																	 }

																	 break;
																 }
																 case MSG_NETWORK_CONNECT_WAIT:
																	 // The retry sends nothing until MainActivity exists,
																	 // but it is not rescheduled in that case, so the
																	 // wait ends.
																	 if(FineUtil.isNetworkConnected(getApplicationContext())) {
																		 if(MainActivity.getInstance() != null) {
																			 requestData(false);
																			 requestForecast(false);
																			 requestNotice();
																			 getScheduledDst();
																		 }
																	 }
																	 else {
																		 mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CONNECT_WAIT,500);
																	 }
																	 break;
															 }
														 }
													 };

	public class GridAdapter extends BaseAdapter
	{
		/**
		 * Inflates from the activity's service, so the cells use the activity's theme.
		 */
		LayoutInflater mLayoutInflater = (LayoutInflater) mInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Width of cell 0, measured in getView and then applied as the height of every cell, so
		 * cells stay square once cell 0 has been measured.
		 */
		private int nHight = 0;
		@Override
		public int getCount()
		{
			return mllRecentDst.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mllRecentDst.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
			{
				view = mLayoutInflater.inflate(R.layout.item_grid_before_start, parent, false);
			}
			Button btn_title = (Button) view.findViewById(R.id.btn_title);
			if (mllRecentDst.size() > 0)
			{
				if (mllRecentDst.size() > position)
				{
					// The first three cells get their own backgrounds, and the remaining cells
					// share one.
					if( position == 0) {
						btn_title.setBackgroundResource(R.drawable.btn_recent_square1);
						nHight = btn_title.getMeasuredWidth();
					}
					else if(position == 1) {
						btn_title.setBackgroundResource(R.drawable.btn_recent_square2);
					}
					else if(position == 2) {
						btn_title.setBackgroundResource(R.drawable.btn_recent_square3);
					}
					else {
						btn_title.setBackgroundResource(R.drawable.btn_recent_square);
					}

					// The address is written first and a non-empty name then replaces it, both
					// with spaces removed. For example, "A B" shows as "AB". Text is cleared first
					// because convertView may hold another cell's label.
					btn_title.setText("");
					if (mllRecentDst.get(position) != null)
					{
						String strDstAddr = mllRecentDst.get(position).address;
						if (strDstAddr != null)
						{
							strDstAddr = strDstAddr.replaceAll(" ", "");
							if (strDstAddr.length() > 0)
								btn_title.setText(strDstAddr);
						}
						String strDstName = mllRecentDst.get(position).poi_name;
						if (strDstName != null)
						{
							strDstName = strDstName.replaceAll(" ", "");
							if (strDstName.length() > 0)
								btn_title.setText(strDstName);
						}
						// A padding entry has both fields null and gets the empty-cell background.
						if (strDstAddr == null && strDstName == null)
						{
							btn_title.setBackgroundResource(R.drawable.btn_recent_square_null);
						}
					}
					else
					{
						btn_title.setBackgroundResource(R.drawable.btn_recent_square_null);
					}

					btn_title.getLayoutParams().height = nHight;
				}

			}
			else
			{
				btn_title.setBackgroundResource(R.drawable.btn_recent_square_null);
			}
			return view;
		}
	}

	public static BeforeDriveActivity getInstance()
	{
		// May return an instance that has already been destroyed, since the static field is never
		// cleared.
		return mBeforeDriveActivity;
	}

	public void requestForecast(final boolean bProgress)
	{
		// Resets all weather values first, so the panel reflects only this response.
		initWeatherData();

		Utils.LocationItem curLocItem = Utils.getCurrentLocation(mInstance);
		// With no known location, this starts location updates and returns. mlocationListener
		// calls this method again after the first fix.
		if(curLocItem == null) {
			requestLocationupdate();
			return;
		}

		ShortForecastFacade.Parameter forecastparam = new ShortForecastFacade.Parameter();
		forecastparam.longitude = curLocItem.nLongitude;
		forecastparam.latitude = curLocItem.nLatitude;

		new Command(mInstance)
		{
			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException
			{
				// The 500 ms pause happens only when a progress dialog was requested.
				if (bProgress) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The forecast is fetched only once per activity. Later calls parse the cached
				// response again against the current date.
				if(mShortForecastItems == null) {
					mShortForecastItems = ShortForecastFacade.getInstance().get(forecastparam);
				}
			}
		}.setOnCommandListener(new Command.CommandListener()
		{
			@Override
			public void onSuccess(Command command, Bundle data)
			{
					ArrayList<Integer> tomorrowRain = new ArrayList<Integer>();
					ArrayList<Integer> dayafterRain = new ArrayList<Integer>();
					ShortForecastItems items = mShortForecastItems.items;
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

					for(int j=0;j<items.item.size();j++) {
						Date nowDate = null;
						Date itemDate = null;
						try {
							// Today's date, formatted and parsed again, is midnight, so the two
							// dates differ by whole days.
							nowDate = dayFormat.parse(dayFormat.format(cal.getTime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						try {
							itemDate = dayFormat.parse(items.item.get(j).fcstDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// Day offset of the item. An fcstDate one day after today gives 86400000 /
						// 86400000 = 1. The offset indexes the four-slot arrays, covering today
						// through three days ahead.
						int compare = (int) (itemDate.getTime() - nowDate.getTime()) / 86400000; 
						// Items dated before today have no slot.
						if (compare < 0)
							continue;
						if (items.item.get(j).category.equalsIgnoreCase("PTY"))
						{
							int nRainTypeValue = Integer.parseInt(items.item.get(j).fcstValue);
							// Only the first PTY value per day is kept. For tomorrow and the day
							// after, the lists below may override it.
							if(mnRainType[compare] == -1) {
								mnRainType[compare] = nRainTypeValue;
							}
							if (compare != 0)
							{
								if (compare == 1)
								{
									tomorrowRain.add(nRainTypeValue);
								}
								else if (compare == 2)
								{
									dayafterRain.add(nRainTypeValue);
								}
								// The first non-"0" PTY after today sets the car-wash index to ten
								// times the day offset. For example, rain first appears tomorrow
								// gives 10.
								if (mnCarWashIndex == -1 && !items.item.get(j).fcstValue.equalsIgnoreCase("0"))
								{
									Log.e(TAG, "강수정보 있음 - " + items.item.get(j).fcstDate + items.item.get(j).fcstTime + ", " + items.item.get(j).fcstValue);
									if(compare >= 0) {
										mnCarWashIndex = compare * 10;
									}
								}
							}
						}
							// Applied after every item. Type 2 overrides 3, and 3 overrides 1, so
							// tomorrow shows 2 whenever any of its items reported 2.
							if(tomorrowRain.contains(1)) {
								mnRainType[1] = 1;
							}
							if(tomorrowRain.contains(3)) {
								mnRainType[1] = 3;
							}
							if(tomorrowRain.contains(2)) {
								mnRainType[1] = 2;
							}
							
							if(dayafterRain.contains(1)) {
								mnRainType[2] = 1;
							}
							if(dayafterRain.contains(3)) {
								mnRainType[2] = 3;
							}
							if(dayafterRain.contains(2)) {
								mnRainType[2] = 2;
							}
						
						if (items.item.get(j).category.equalsIgnoreCase("SKY"))
						{
							// The first SKY item of a day starts that slot. Today keeps the raw
							// value and skips any weighting. Later days start at 0 and add up
							// their values.
							if(mnSkyType[compare] == -1) {
								mnSkyType[compare] = 0;
								if(compare == 0)
									mnSkyType[compare] = Integer.parseInt(items.item.get(j).fcstValue);
							}
							if(compare == 0) {
								continue;
							}
							int ntime = Integer.parseInt(items.item.get(j).fcstTime);
							int nSkyType = Integer.parseInt(items.item.get(j).fcstValue);
							// fcstTime is parsed as a number, so "0600" becomes 600. That lies in
							// [384, 2100), so the value counts double. "0000" becomes 0 and counts
							// once.
							if(ntime >= 384 && ntime < 2100) {
								mnSkyType[compare] += nSkyType * 2;
							}
							else {
								mnSkyType[compare] += nSkyType;
							}
							Log.e(TAG, "하늘상태 - " + compare + " " + items.item.get(j).fcstDate + " : " + nSkyType + " 표시값 :" + mnSkyType[compare]);
						}

						if (items.item.get(j).category.equalsIgnoreCase("T3H"))
						{
							if (compare == 0)
							{
								// The first T3H value dated today becomes the current temperature.
								if(mncurTemp == -50) {
									mncurTemp = Double.parseDouble(items.item.get(j).fcstValue);
									Log.e(TAG, "현재기온 - " + compare + " " + items.item.get(j).fcstDate + " : " + mncurTemp);
								}
							}
						}
						// TMN and TMX are overwritten by each later item of the same day, so the
						// last value in the response wins.
						if (items.item.get(j).category.equalsIgnoreCase("TMN")) {
							mnMinTemp[compare] = Double.parseDouble(items.item.get(j).fcstValue);
							Log.e(TAG, "최저기온 - " + compare + " " + items.item.get(j).fcstDate + " : " + mnMinTemp[compare]);
						}
						if (items.item.get(j).category.equalsIgnoreCase("TMX")) {
							mnMaxTemp[compare] = Double.parseDouble(items.item.get(j).fcstValue);
							Log.e(TAG, "최고기온 - " + compare + " " + items.item.get(j).fcstDate + " : " + mnMaxTemp[compare]);
						}
					}
					// The panel is switched to its weather layout only after a response has been
					// parsed. onFail switches it back.
					mlvWeather.setBackgroundResource(R.drawable.weather_background);
					mlvWeatherLoc.setVisibility(View.VISIBLE);
					mlvWeatherIcon.setVisibility(View.VISIBLE);
					updateWeatherInfo();

					// When no rain was found, the car-wash index comes from the long forecast,
					// which needs the region from the address lookup first.
					if (mnCarWashIndex == -1)
					{
						requestKakaoCoord2Addr(false);
					}
					else
					{
						updateCarWashIndex();
					}
				}

			@Override
			public void onFail(Command command, int errorcode, String msg)
			{
				// A failed forecast hides the location and icon rows and resets the car-wash
				// index.
				mlvWeather.setBackgroundResource(R.drawable.weather_info);
				mlvWeatherLoc.setVisibility(View.GONE);
				mlvWeatherIcon.setVisibility(View.GONE);
				mnCarWashIndex = -1;
				updateCarWashIndex();

				Log.e(TAG, "동네예보 실패 - " + errorcode + "," + msg);
			}
		}).showWaitDialog(bProgress, "정보를 갱신중 입니다. 잠시만 기다려 주십시오.").start();
	}

	public void requestLongForecast(final String strAddress)
	{
		new Command(mInstance)
		{
			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException
			{
				// The long forecast is cached like the short one, so a later region change does
				// not refetch it.
				if(mLongForecastItems == null) {
					mLongForecastItems = LongForecastFacade.getInstance().get(strAddress);
				}
			}
		}.setOnCommandListener(new Command.CommandListener()
		{
			@Override
			public void onSuccess(Command command, Bundle data)
			{
					LongForecastItem longForecastItem = mLongForecastItems.items.item;

					// Checks the AM and PM text of days 3 to 7 in order for 비 or 눈. The first day
					// that matches sets the index: day 3 gives 50, and each later day adds 10. For
					// example, dry days 3 and 4 with 비 on day 5 give 70. With no match at all the
					// index is 100.
					if (!longForecastItem.wf3Am.contains("비") && !longForecastItem.wf3Am.contains("눈") && !longForecastItem.wf3Pm.contains("비") && !longForecastItem.wf3Pm.contains("눈"))
					{
						if (!longForecastItem.wf4Am.contains("비") && !longForecastItem.wf4Am.contains("눈") && !longForecastItem.wf4Pm.contains("비") && !longForecastItem.wf4Pm.contains("눈"))
						{
							if (!longForecastItem.wf5Am.contains("비") && !longForecastItem.wf5Am.contains("눈") && !longForecastItem.wf5Pm.contains("비") && !longForecastItem.wf5Pm.contains("눈"))
							{
								if (!longForecastItem.wf6Am.contains("비") && !longForecastItem.wf6Am.contains("눈") && !longForecastItem.wf6Pm.contains("비") && !longForecastItem.wf6Pm.contains("눈"))
								{
									if (!longForecastItem.wf7Am.contains("비") && !longForecastItem.wf7Am.contains("눈") && !longForecastItem.wf7Pm.contains("비") && !longForecastItem.wf7Pm.contains("눈"))
									{
										mnCarWashIndex = 100;
									}
									else
									{
										mnCarWashIndex = 90;
									}
								}
								else
								{
									mnCarWashIndex = 80;
								}
							}
							else
							{
								mnCarWashIndex = 70;
							}
						}
						else
						{
							mnCarWashIndex = 60;
						}
					}
					else
					{
						mnCarWashIndex = 50;
					}

					updateCarWashIndex();
				}

			@Override
			public void onFail(Command command, int errorcode, String msg)
			{
				mnCarWashIndex = -1;
				updateCarWashIndex();

				Log.e(TAG, "중기예보 실패 - " + errorcode + "," + msg);
			}
		}).showWaitDialog(false, null).start();
	}

	public void requestKakaoCoord2Addr(final boolean bFirstCallback)
	{

		// Returns without calling back when no location is known, so neither the region nor the
		// long forecast is updated.
		Utils.LocationItem curLocItem = Utils.getCurrentLocation(mInstance);
		if(curLocItem == null) {
			return;
		}
		KakaoCoord2AddrFacade.Parameter coord2Addrparam = new KakaoCoord2AddrFacade.Parameter();
		coord2Addrparam.longitude = curLocItem.nLongitude;
		coord2Addrparam.latitude = curLocItem.nLatitude;

		new Command(mInstance)
		{
			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException
			{
				if(mKakaoCoor2Addr == null) {
					mKakaoCoor2Addr = KakaoCoord2AddrFacade.getInstance().get(coord2Addrparam);
				}
			}
		}.setOnCommandListener(new Command.CommandListener()
		{
			@Override
			public void onSuccess(Command command, Bundle data)
			{

					if (mKakaoCoor2Addr != null)
					{

						if (mKakaoCoor2Addr.address_name.length() > 0)
						{
							// Joins the three region levels with spaces. The region is shown only
							// when address_name is non-empty.
							mRegion = mKakaoCoor2Addr.region_1depth_name + " " + mKakaoCoor2Addr.region_2depth_name + " " + mKakaoCoor2Addr.region_3depth_name;
							mtvCurPos.setText(mRegion);
						}
					}
					else
					{

						Log.e(TAG, "### requestKakaoCoord2Addr fail");
					}

					// With bFirstCallback true, the region is only saved. Otherwise it is saved
					// and also starts the long forecast. An empty region resets the car-wash
					// index.
					if (bFirstCallback)
					{
						if(mRegion.length() > 0) {
							DataInstance.createInstance(getApplicationContext()).putLastRegion(mRegion);
						}
					}
					else
					{
						if (mRegion.length() > 0)
						{
							DataInstance.createInstance(getApplicationContext()).putLastRegion(mRegion);
							requestLongForecast(mRegion);
						}
						else
						{
							mnCarWashIndex = -1;
							updateCarWashIndex();
						}
					}
				}

			@Override
			public void onFail(Command command, int errorcode, String msg)
			{
				// On failure the last saved region is restored and used for the label and, outside
				// the first call, for the long forecast.
				mRegion = DataInstance.createInstance(getApplicationContext()).getLastRegion();
				if(mRegion.length() > 0) {
					mtvCurPos.setText(DataInstance.createInstance(getApplicationContext()).getLastRegion());
				}
				if (!bFirstCallback)
				{
					if(mRegion.length() > 0) {
						requestLongForecast(mRegion);
					}
					else  {
						mnCarWashIndex = -1;
						updateCarWashIndex();
					}
				}
				Log.e(TAG, "카카오 주소 조회 실패 - " + errorcode + "," + msg);
			}
		}).showWaitDialog(false, null).start();
	}

	private void startSearchActivity(String strVoiceRet)
	{
		Intent intent = new Intent(mInstance, SearchAtlanActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing SearchAtlanActivity in the task and closes
		// the activities above it. An empty strVoiceRet opens the search screen without voice
		// input.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_VOICE_RET", strVoiceRet);
		intent.putExtra("EXTRA_SEARCH_NOW", false);
		startActivity(intent);
	}

	private void startTargetReserveActivity(PlaceItem placeItem)
	{
		// Request code 0. This class does not handle results for it in onActivityResult.
		Intent intent = new Intent(mInstance, TargetReserveActivity.class);
		intent.putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", placeItem);
		startActivityForResult(intent, 0);
	}

	public void startPlaceItemDetailActivity(PlaceItem placeItem)
	{
		Intent intent = new Intent(mInstance, PlaceItemDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_PLACE_ITEM_DATA", placeItem);
		startActivityForResult(intent, 0);
	}

	private Command commandTargetReserve;

	private void requestNotice()
	{
		// Notices load only until one fetch succeeds. After that, repeated resumes and broadcasts
		// skip the request.
		if(mbNotiDispDone)
			return;

		// A default TID shorter than 10 characters shows one fixed notice in red instead of
		// fetching notices. mbNotiDispDone stays false, so the check runs again on each refresh.
		if ((new Environment(getApplicationContext())).getDefaultDeviceTID().length() < 10)
		{
			NoticeData data = new NoticeData();
			data.title = "업데이트 후 휴대폰 연결이 되지 않을 경우";
			data.link = "http://www.vendor.example/custcenter/faqview.do?method=sboardview&return_name=faq_view&board_code=0041&board_seq=451874";
			data.no = "1";
			data.type = "";
			data.key = "";
			mNoticeData = new LinkedList<NoticeData>();
			mNoticeData.clear();
			mNoticeData.add(data);
			mtvNotice.setTextColor(Color.RED);
			mtvNotice.setText(data.title);
		}
		else
		{
			mCommandNotice = new Command(mInstance)
			{
				@Override
				public void doAction(Bundle bundle) throws NetworkException, JSONException
				{
					mNoticeData = new LinkedList<NoticeData>();
					mNoticeData = NoticeFacade.getInstance().get(new NoticeFacade.Parameter());
				}
			}.setOnCommandListener(new Command.CommandListener()
			{
				@Override
				public void onSuccess(Command command, Bundle data)
				{
					// The color is set again here, because the fallback branch may have turned the
					// ticker red earlier.
					mtvNotice.setTextColor(Color.argb(255, 59, 90, 153));
					setNotice(mNoticeData);
					mbNotiDispDone = true;
				}

				@Override
				public void onFail(Command command, int errorcode, String msg)
				{

				}
			}).showWaitDialog(false, null).start();
		}
	}

	/**
	 * Set only by a successful notice fetch in requestNotice.
	 */
	private boolean mbNotiDispDone = false;

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mbVisible = false;
	}


	@Override
	protected void onDestroy()
	{
		// Cleans up in a fixed order: the speech helper, both receivers, then every message code,
		// so no delayed Handler job runs against a destroyed activity.
		if(mSttUtil != null) {
			mSttUtil.destroy();
		}

		if (connectReceiver != null)
			unregisterReceiver(connectReceiver);

		if (mLocalReceiver != null)
			unregisterReceiver(mLocalReceiver);

		if (mHandler != null)
		{
			mHandler.removeMessages(MSG_RELOAD_RECENT_DST);
			mHandler.removeMessages(MSG_NOTI_SLIDE);
			mHandler.removeMessages(MSG_NETWORK_CONNECT_WAIT);
			mHandler.removeMessages(MSG_SET_DEST_TEXT);
		}
		super.onDestroy();
	}

	private void requestLocationupdate()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// At least one of fine and coarse location must be granted. Otherwise a toast is
			// shown, no updates are requested, and the forecast waits for the next refresh.
			if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					&& (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
			{
				Toast.makeText(getApplicationContext(), R.string.msg_permission_err_location, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		try
		{
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Both providers may be registered, with 1 s and 0 m limits. The first fix from either
			// one removes the listener from both.
			if (isGPSEnabled)
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mlocationListener);
			}
			if (isNetworkEnabled)
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mlocationListener);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	LocationListener mlocationListener = new LocationListener()
									   {
										   public void onLocationChanged(Location location)
										   {

											   Log.e(TAG, "mlocationListener : " + location.getLongitude() + ", " + location.getLatitude());

											   LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
											   // Stops updates after the first fix, so the forecast
											   // is requested only once per location request.
											   locationManager.removeUpdates(mlocationListener);

											   requestForecast(false);
										   }

										   public void onProviderDisabled(String provider) { }

										   public void onProviderEnabled(String provider) { }

										   public void onStatusChanged(String provider, int status, Bundle extras) { }
									   };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both voice paths take the first result with spaces removed, skip the literal text
		// "null", and open the search screen with the result. Any exception, including a missing
		// result list, is caught and printed.
		if (requestCode == VOICE_REQUEST_CODE)
		{
			if (data != null)
			{
				try
				{
					String retStr = "";
					ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (results.size() > 0)
					{
						retStr = results.get(0);
						retStr = retStr.replaceAll(" ", "");

						if (!retStr.equals("null"))
							startSearchActivity(retStr);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else if (requestCode == KAKAO_VOICE_REQ){
			if (data != null)
			{
				try
				{
					String retStr = "";
					ArrayList<String> results = data.getStringArrayListExtra(VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY);
					if (results.size() > 0)
					{
						retStr = results.get(0);
						retStr = retStr.replaceAll(" ", "");

						if (!retStr.equals("null"))
							startSearchActivity(retStr);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void startVoiceRecognitionActivity()
	{
		// Requests free-form Korean recognition with up to five results and a 1 s completion
		// silence. The result returns under VOICE_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "목적지를 말씀하세요...");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREAN);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(1000));
		intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
		intent.putExtra("android.speech.extra.GET_AUDIO", true);
		startActivityForResult(intent, VOICE_REQUEST_CODE);
	}

	private void startKakaoVoice(){
		// Opens VoiceRecoActivity with the app key from string resources. Its results come back
		// under KAKAO_VOICE_REQ with the key VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY.
		Intent intent = new Intent(getApplicationContext(), VoiceRecoActivity.class);
		intent.putExtra("api_key", getString(R.string.kakao_app_key));
		startActivityForResult(intent, KAKAO_VOICE_REQ);
	}
}

/*
 * Shows a driving-score summary with five panels: main, profile, history list, record detail and
 * rank. The panels share one layout, and setViewMode shows one of them at a time. onCreate starts
 * four AsyncTasks that POST form parameters to one HTTP endpoint and parse the tab- or
 * space-separated replies on worker threads. The parsed values go into the shared mCoin record and
 * the history and rank lists. Each task reports back through mHandler messages, and the main panel
 * renders only after the main and history tasks have both set their done flags. A top-bar
 * broadcast opens a month picker that refetches main and history data, and the share button
 * captures the host layout to a PNG and hands it to Facebook or KakaoStory.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.FineUtil;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.IntroActivity;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Implements GestureDetector.OnGestureListener with fixed-value stubs below, and
 * Command.CommandListener so that refreshTID's command reports back to onSuccess and onFail.
 */
public class SafetyCoinActivity extends Activity implements GestureDetector.OnGestureListener, Command.CommandListener {

	private static final String TAG = SafetyCoinActivity.class.getSimpleName();
	private GetWeeklyRankDataTask mGetWeeklyRankDataTask;
	private GetMonthlyRankDataTask mGetMonthlyRankDataTask;
	private SendHttpRequestTask mSendHttpRequestTask;
	private SendHistoryRequestTask mSendHistoryRequestTask;
	/**
	 * Set in onCreate to the most recently created instance; getInstance and the download-timeout
	 * Toast read it.
	 */
	public static SafetyCoinActivity mSafetyCoinActivity = null;
	private ListView mHistoryList;
	private ArrayList<SafetyCoinListItems> mArListItems;
	private SafetyCoinListAdapter mSafetyCoinListAdapter;
	private ListView mRankList;
	private ArrayList<SafetyCoinRankListItems> mArRankwListItems;
	private ArrayList<SafetyCoinRankListItems> mArRankmListItems;
	private SafetyCoinRankListAdapter mSafetyCoinRankListAdapter;
	/**
	 * Single record shared by parseMainData and parseHistoryData, which fill it on worker threads,
	 * and by setViewMode, showRankList and mHandler, which read it on the UI thread. Its string
	 * fields are compared against the literal text null and replaced with "0" or "-" before
	 * display.
	 */
	private CoinData mCoin;
	private TextView mTotalCoin;
	private TextView mRank;
	private Button mBtnShowProfile;
	private Button mBtnShowHistory;
	private Button mBtnShare;
	private Button mBtnRank;
	private View mViewScreen;
	private ImageView mivCarImg;
	private TextView mtvProfileCoin;
	private TextView mtvProfileDist;
	private TextView mtvProfileRank;
	private TextView mtvProfileRankPer;
	private TextView mtvNickName;
	private TextView mtvTopSpeed;
	private TextView mtvAvGasMileage;
	private TextView mtvTopGasMileage;
	private TextView mtvTopDist;
	private Button mbtDv_prev;
	private Button mbtDv_next;
	private TextView mtvDv_Date;
	private TextView mtvDv_Coin;
	private TextView mtvDv_Mileage;
	private TextView mtvDv_MileageUnit;
	private TextView mtvDv_DrivingTime;
	private TextView mtvDv_AvrSpeed;
	private TextView mtvDv_AvrFuelEff;
	private TextView mtvDv_ObeyPercent;
	private TextView mtvDv_QuickStart;
	private TextView mtvDv_QuickStop;
	private TextView mtvDv_IdleTime;
	private ImageView mivDv_chart;
	private TextView mtvRegDate;
	private Button mbtRl_week;
	private Button mbtRl_month;
	private LinearLayout mLayoutRnodata;
	
	/* layout */
	private LinearLayout mLayout_Main;
	private ScrollView mLayout_Profile;
	private LinearLayout mLayout_History;
	private ScrollView mLayout_Detail;
	private LinearLayout mLayout_Rank;
	private LinearLayout mLayoutHnodata;
	
	/**
	 * The value in mCurViewMode decides which layout is visible, which Firebase screen event
	 * onResume logs, and where onBackPressed goes.
	 */
	private static final int	MODE_MAIN = 0;
	private static final int	MODE_PROFILE = 1;
	private static final int	MODE_HISTORY_LIST = 2;
	private static final int	MODE_DETAIL = 3;
	private static final int	MODE_RANK = 4;
	private int					mCurViewMode = MODE_MAIN;
	/**
	 * Position in mArListItems shown by the detail panel; set by a history row click and wrapped
	 * around by showNextInfo and showPrevInfo.
	 */
	private int					mCurIndex;
	
	/**
	 * MAIN and HISTORY are the arguments SendHttpRequestTask switches on; RANK_WEEK and RANK_MONTH
	 * are the idx values for getRankParams, parseRankData and showRankList, and the values kept in
	 * miLastRankPage.
	 */
	private static final int	SERVLET_MAIN = 0;
	private static final int	SERVLET_HISTORY = 1;
	private static final int	SERVLET_RANK_WEEK = 2;
	private static final int	SERVLET_RANK_MONTH = 3;
	
	/*  Gesture */
	private static final int	SWIPE_MIN_DISTANCE = 250;
	/**
	 * Limits used by MyGestureDetector.onFling: horizontal travel and vertical drift in pixels,
	 * fling speed in pixels per second.
	 */
	private static final int	SWIPE_MAX_OFF_PATH = 250;
	private static final int	SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector		mGestureDetector;
	View.OnTouchListener		mGestureListener;
	
	/* Date Picker */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Year and 1-based month of the history request; set in onCreate and by the date picker, and
	 * overwritten with today's date whenever getRankParams runs.
	 */
	private int miYear;
	private int miMonth;
	private int miDay;
	private TextView mtvHl_Coin;
	private TextView mtvHl_Date;
	private Environment mEnvironment;
	/**
	 * Read from Environment; when it begins with "810", mbDeveloper is set and every parameter
	 * builder sends the upper-cased MAC address as tid instead.
	 */
	private String mStrTID;
	private static final String TEST_TID	= "";
	private static final String TEST_MAC	= "";
	private Boolean mbDeveloper = false;
	private String mStrMacAddress;
	private ProgressDialog mWaitSpinner;
	/**
	 * Message codes posted to mHandler; it acts on MAIN_REQUEST_START, MAIN_REQUEST_END, NO_DATA
	 * and DNWAIT_TIMEOUT.
	 */
	private static final int MSG_MAIN_REQUEST_START = 0;
	private static final int MSG_MAIN_REQUEST_END = 1;
	private static final int MSG_RANKW_REQUEST_START = 2;
	private static final int MSG_RANKW_REQUEST_END = 3;
	private static final int MSG_RANKM_REQUEST_START = 4;
	private static final int MSG_RANKM_REQUEST_END = 5;
	private static final int MSG_NO_DATA = 6;
	private static final int MSG_DNWAIT_TIMEOUT = 7;
	private ShareDialog mShareDialog;

	/**
	 * Set by parseMainData when the server's car ID differs from the stored one, which makes
	 * SendHttpRequestTask resolve and store a new car image name.
	 */
	private Boolean mbNewCar = false;
	/**
	 * Both done flags must be true before MSG_MAIN_REQUEST_END renders anything; the date picker
	 * clears both before it refetches.
	 */
	private Boolean mbMainRequestDone = false;
	private Boolean mbHistoryRequestDone = false;
	/**
	 * Static cache of raw carlist lines, loaded at most once per process by makeTotalCarArray and
	 * searched by findCarResName.
	 */
	private static ArrayList<String>		mArTotal = null;
	/**
	 * Row of this user in the rank list on screen, or -1 when showRankList finds no match.
	 */
	public static int miMyIdx = 0;
	/**
	 * Which rank list (week or month) the rank button reopens; changed by the week and month
	 * buttons.
	 */
	private int miLastRankPage = SERVLET_RANK_WEEK;
	/**
	 * Count of mCoin.strCoin characters already shown by characterAdder.
	 */
	private int miAnimIdx;
	
	private ShareAction		shareAction = ShareAction.NONE;
	
	protected Command commandNaviInfo;
	/**
	 * Filled by the command started in refreshTID.
	 */
	private ArrayList<NaviInfo> naviInfoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSafetyCoinActivity = this;
		// The content view must be set before init_View, because every findViewById there depends
		// on it.
		setContentView(R.layout.activity_safety_coin_main);
		
		init_View();
		
		mCoin = new CoinData();
		// Calendar months are 0-based, so 1 is added; getHistoryParams and the date label use
		// 1-based months.
		Calendar calendar = Calendar.getInstance();
		miYear = calendar.get(Calendar.YEAR);
		miMonth = calendar.get(Calendar.MONTH) + 1;
		mHistoryList = (ListView) findViewById(R.id.sc_lv_history_list);
		mArListItems = new ArrayList<SafetyCoinListItems>();
		mtvHl_Date = (TextView) findViewById(R.id.sc_lv_date);
		mtvHl_Coin = (TextView) findViewById(R.id.sc_lv_total_coin);
		mLayoutHnodata = (LinearLayout)findViewById(R.id.sc_layout_h_nodata);		
		mRankList = (ListView) findViewById(R.id.sc_lv_rank_list);
		mArRankwListItems = new ArrayList<SafetyCoinRankListItems>();
		mArRankmListItems = new ArrayList<SafetyCoinRankListItems>();
		
		mEnvironment = new Environment(SafetyCoinActivity.this);
		mStrTID = mEnvironment.getDefaultDeviceTID();
		// Developer mode makes the parameter builders use the MAC address read here in place of
		// the TID.
		if (!TextUtils.isEmpty(mStrTID) && mStrTID.subSequence(0, 3).equals("810")) {
			mbDeveloper = true;
			mStrMacAddress = DataInstance.createInstance(getApplicationContext()).getMacAddress_Prep();
		}
		init_Listener();
		// Requests start only when a TID is stored; without one, no spinner shows and the panels
		// keep their defaults.
		if (mStrTID.length() > 0) {
			mSendHttpRequestTask = (SendHttpRequestTask) new SendHttpRequestTask().execute(SERVLET_MAIN);
			mSendHistoryRequestTask = (SendHistoryRequestTask) new SendHistoryRequestTask().execute("");
			mGetWeeklyRankDataTask = (GetWeeklyRankDataTask)new GetWeeklyRankDataTask().execute("");
			mGetMonthlyRankDataTask = (GetMonthlyRankDataTask)new GetMonthlyRankDataTask().execute("");
		}
		
		// Swipe paging is wired only on API 14 and above, and only on the detail ScrollView, so
		// flings there step through history records.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // Gesture detection - detect swipe
		    mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		    mGestureListener = new View.OnTouchListener() {
		    	@Override
		    	public boolean onTouch(View v, MotionEvent event) {
		    		return mGestureDetector.onTouchEvent(event);
		    	}
		    };
		    mLayout_Detail.setOnTouchListener(mGestureListener); 
		}
           
		// Registered for the lifetime of the activity; onDestroy unregisters it.
		IntentFilter iFilterTopbar = new IntentFilter("BR_TOPBAR_CALENDAR");
		this.registerReceiver(topbarReceiver, iFilterTopbar);
	}
	
	/**
	 * Starts the same four requests as onCreate, but without checking the TID or clearing the done
	 * flags.
	 */
	private void requestData() {
		mSendHttpRequestTask = (SendHttpRequestTask) new SendHttpRequestTask().execute(SERVLET_MAIN);
		mSendHistoryRequestTask = (SendHistoryRequestTask) new SendHistoryRequestTask().execute("");
		mGetWeeklyRankDataTask = (GetWeeklyRankDataTask)new GetWeeklyRankDataTask().execute("");
		mGetMonthlyRankDataTask = (GetMonthlyRankDataTask)new GetMonthlyRankDataTask().execute("");
	}
	
	/**
	 * Opens the month picker through showDialog(DATE_DIALOG_ID), which ends up in onCreateDialog;
	 * exceptions thrown here are swallowed.
	 */
	private final BroadcastReceiver topbarReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("BR_TOPBAR_CALENDAR".equals(intent.getAction())) {
					showDialog(DATE_DIALOG_ID);
				}
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-logs the screen view for the panel shown when the activity comes back; MODE_MAIN logs
		// nothing.
		switch (mCurViewMode) {
		case MODE_PROFILE:
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402010000", "구모델_프로필");
			break;
			
		case MODE_HISTORY_LIST:
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402020000", "구모델_주행기록");
			break;
			
		case MODE_DETAIL:
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402030000", "구모델_주행기록상세");
			break;
			
		case MODE_RANK:
			FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402040000", "구모델_순위");
			break;
		}
	}
	
	/**
	 * Caches every view this class touches. The week button starts pressed to match the initial
	 * miLastRankPage value of SERVLET_RANK_WEEK.
	 */
	private void init_View() {
		mTotalCoin = (TextView) findViewById(R.id.safety_coin_cnt);
		mRank = (TextView) findViewById(R.id.tv_rank);
		mBtnShowProfile = (Button) findViewById(R.id.sc_btn_show_profile);
		mBtnShowHistory = (Button) findViewById(R.id.sc_btn_show_history);
		mBtnShare = (Button) findViewById(R.id.sc_btn_share);
		mBtnRank = (Button) findViewById(R.id.sc_btn_rank);
		mViewScreen = (View) findViewById(R.id.safety_coin_main_screen);
		mivCarImg = (ImageView) findViewById(R.id.profile_car_img);
		mtvProfileCoin = (TextView) findViewById(R.id.profile_coin);
		mtvProfileDist = (TextView) findViewById(R.id.profile_dist);
		mtvProfileRank = (TextView) findViewById((R.id.profile_rank));
		mtvProfileRankPer = (TextView) findViewById(R.id.profile_rank_percent);
		mtvNickName = (TextView) findViewById(R.id.profile_nick_name);
		mtvTopSpeed = (TextView) findViewById(R.id.profile_top_speed);
		mtvAvGasMileage = (TextView) findViewById(R.id.profile_av_gas_mileage);
		mtvTopGasMileage = (TextView) findViewById(R.id.profile_top_gas_mileage);
		mtvTopDist = (TextView) findViewById(R.id.profile_top_dist);
		mbtDv_prev = (Button) findViewById(R.id.sc_detail_prev);
		mbtDv_next = (Button) findViewById(R.id.sc_detail_next);
		mtvDv_Date = (TextView) findViewById(R.id.sc_detail_date);
		mtvDv_Coin = (TextView) findViewById(R.id.sc_detail_coin);
		mtvDv_Mileage = (TextView) findViewById(R.id.sc_detail_dist);
		mtvDv_MileageUnit = (TextView) findViewById(R.id.sc_detail_dist_unit);
		mtvDv_DrivingTime = (TextView) findViewById(R.id.sc_detail_driving_time);
		mtvDv_AvrSpeed = (TextView) findViewById(R.id.sc_detail_avr_speed);
		mtvDv_AvrFuelEff = (TextView) findViewById(R.id.sc_detail_driving_fuel);
		mtvDv_ObeyPercent = (TextView) findViewById(R.id.sc_detail_obey);
		mtvDv_QuickStart = (TextView) findViewById(R.id.sc_detail_quick_start);
		mtvDv_QuickStop = (TextView) findViewById(R.id.sc_detail_quick_stop);
		mtvDv_IdleTime = (TextView) findViewById(R.id.sc_detail_idle);
		mivDv_chart = (ImageView) findViewById(R.id.sc_detail_obey_chart);
		mtvRegDate = (TextView) findViewById(R.id.tv_regdate);
		mbtRl_week = (Button) findViewById(R.id.sc_btn_weekly);
		mbtRl_month = (Button) findViewById(R.id.sc_btn_monthly);
		mLayoutRnodata = (LinearLayout)findViewById(R.id.sc_layout_nodata);
		mbtRl_week.setBackgroundResource(R.drawable.btn_week_pressed);
		mbtRl_month.setBackgroundResource(R.drawable.btn_month_normal);
		
		mLayout_Main = (LinearLayout)findViewById(R.id.sc_mid_main_view);
		mLayout_Profile = (ScrollView)findViewById(R.id.sc_mid_history_profile_view);
		mLayout_History = (LinearLayout)findViewById(R.id.sc_mid_history_list_view);
		mLayout_Detail = (ScrollView)findViewById(R.id.sc_mid_history_detail_view);
		mLayout_Rank = (LinearLayout)findViewById(R.id.sc_mid_rank_view);
	}
	
	private void init_Listener() {
		// Each panel button reports its screen index first, then switches panels through
		// setViewMode.
		mBtnShowHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("03060800");

				setViewMode(MODE_HISTORY_LIST);			
			}
		});
		
		mBtnShowProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("03060700");

				setViewMode(MODE_PROFILE);
			}
		});
		
		// setViewMode(MODE_RANK) first binds the weekly list. showRankList then searches the last
		// chosen list and may clear it, and only after that is that list rebound, so an unmatched
		// user sees an empty list with the no-data layout.
		mBtnRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("03060900");

				setViewMode(MODE_RANK);
				
				Log.e(TAG, "+++++ mArRankwListItems size : " + mArRankwListItems.size());
				miMyIdx = showRankList(miLastRankPage);
				switch (miLastRankPage) {
				case SERVLET_RANK_WEEK:
					setRankListItems(mArRankwListItems);
					break;
				case SERVLET_RANK_MONTH:
					setRankListItems(mArRankmListItems);
					break;
				}
				// Row 0 is already at the top, so the list scrolls to the user's row only when the
				// index is above 0; -1 (no match) is skipped as well.
				if (miMyIdx > 0) {
					mRankList.setSelection(miMyIdx);
				}				
			}
		});
		
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeCoinAPI.sendScreenIndex("03061000");
				FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P112000000", "구모델_주행결과_공유팝업");
				
				// The dialog is built on getParent(), the activity embedding this one;
				// popupClickListener handles its two buttons.
				mShareDialog = new ShareDialog(getParent(), popupClickListener);
				mShareDialog.show();
			}
		});
		
		mbtDv_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextInfo();
			}
		});
		
		mbtDv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrevInfo();
			}
		});
		
		
		// The week and month buttons swap their pressed backgrounds, rebind their list, remember
		// the choice for the rank button, and then scroll to the user's row.
		mbtRl_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mbtRl_week.setBackgroundResource(R.drawable.btn_week_pressed);
				mbtRl_month.setBackgroundResource(R.drawable.btn_month_normal);
				setRankListItems(mArRankwListItems);
				miLastRankPage = SERVLET_RANK_WEEK;
				miMyIdx = showRankList(miLastRankPage);
				if (miMyIdx > 0) {
					mRankList.setSelection(miMyIdx);
				}	
			}
		});
		
		
		mbtRl_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mbtRl_week.setBackgroundResource(R.drawable.btn_week_normal);
				mbtRl_month.setBackgroundResource(R.drawable.btn_month_pressed);
				setRankListItems(mArRankmListItems);
				miLastRankPage = SERVLET_RANK_MONTH;
				miMyIdx = showRankList(miLastRankPage);
				if (miMyIdx > 0) {
					mRankList.setSelection(miMyIdx);
				}									
			}
		});
	}
	
	/**
	 * Runs a Command that fetches the NaviInfo list for this device's MAC address with no wait
	 * dialog; whether it succeeds or fails, the result arrives in onSuccess or onFail through this
	 * listener.
	 */
	protected void refreshTID() {
		commandNaviInfo = new Command(getParent()) {
			@Override
			public void doAction(Bundle params) throws NetworkException, JSONException {
				naviInfoList = NaviInfoFacade.getInstance().useNetworkChain(true).get(Utils.getMACAddress(SafetyCoinActivity.this.getParent()));					
			}
		}.showWaitDialog(false, null).setOnCommandListener(this).start();
	}
	
	/* ----------------------------------------
	 * Rank Name에 따른 출력
	------------------------------------------ */
	private int showRankList(int idx) {
		// Finds this user's row: by nickname against each trimmed list nick when the nickname is
		// set and not "-", otherwise by car number against the untrimmed nick. A match writes that
		// row's registration date and hides the no-data layout; with no match the list is cleared
		// and the no-data layout shown. Example: nickname "-" and car number "12A3456" match a row
		// whose nick parseRankData replaced with its car number.
		if (idx == SERVLET_RANK_WEEK) {	
			if (mArRankwListItems != null) {
				Log.e(TAG, "1 mCoin.strNickName="+mCoin.strNickName);
				Log.e(TAG, "1 mCoin.strNickName.length()="+mCoin.strNickName.length());
				Log.e(TAG, "1 mArRankmListItems.size()="+mArRankmListItems.size());
				if (!mCoin.strNickName.equals("-") && mCoin.strNickName.length() > 0) {
					for (int i = 0; i < mArRankwListItems.size(); i++) {
						String strTemp = mArRankwListItems.get(i).getCarNick().trim();
						if (mCoin.strNickName.equals(strTemp)) {
							mtvRegDate.setText(mArRankwListItems.get(i).getRegDate());
							mLayoutRnodata.setVisibility(View.GONE);
							return i;
						}
					}
				} else {
					if (!mCoin.strCarNum.equalsIgnoreCase("null") && mCoin.strCarNum.length() > 0) {
						Log.e(TAG, "mArRankwListItems is null");
						for (int i = 0; i < mArRankwListItems.size(); i++) {
							if (mCoin.strCarNum.equals(mArRankwListItems.get(i).getCarNick())) {
								mtvRegDate.setText(mArRankwListItems.get(i).getRegDate());
								mLayoutRnodata.setVisibility(View.GONE);
								return i;
							}
						}
					}
				}
			}
			// Reached when no weekly row matched, or when neither the nickname nor the car number
			// was usable.
			mArRankwListItems.clear();
			mLayoutRnodata.setVisibility(View.VISIBLE);
		} else if (idx == SERVLET_RANK_MONTH) {
			if (mArRankmListItems != null) {
				Log.e(TAG, "2 mCoin.strNickName="+mCoin.strNickName);
				Log.e(TAG, "2 mCoin.strNickName.length()="+mCoin.strNickName.length());
				Log.e(TAG, "2 mArRankmListItems.size()="+mArRankmListItems.size());
				if (!mCoin.strNickName.equals("-") && mCoin.strNickName.length() > 0) {
					for (int i = 0; i < mArRankmListItems.size(); i++) {
						String strTemp = mArRankmListItems.get(i).getCarNick().trim();
						Log.e(TAG, "NickName="+strTemp);
						if (mCoin.strNickName.equals(strTemp)) {
							Log.e(TAG, "mRankList.setSelection="+i);
							mtvRegDate.setText(mArRankmListItems.get(i).getRegDate());
							mLayoutRnodata.setVisibility(View.GONE);
							return i;
						}
					}
				} else {
					if (!mCoin.strCarNum.equalsIgnoreCase("null") && mCoin.strCarNum.length() > 0) {
						for (int i = 0; i < mArRankmListItems.size(); i++) {
							if (mCoin.strCarNum.equals(mArRankmListItems.get(i).getCarNick())) {
								mtvRegDate.setText(mArRankmListItems.get(i).getRegDate());
								mLayoutRnodata.setVisibility(View.GONE);
								return i;
							}
						}
					}
				}
				// The monthly branch clears its list and shows no-data only when the list exists
				// and nothing matched.
				mArRankmListItems.clear();
				mLayoutRnodata.setVisibility(View.VISIBLE);
			} else {
				Log.e(TAG, "mArRankmListItems is null");
			}
		}
		return -1;
	}
	
	/* ---------------------------------------------------
	 * 리스트 아이템을 세팅하고 출력한다. (Rank)
	---------------------------------------------------- */
	private void setRankListItems(ArrayList<SafetyCoinRankListItems> arsrc) {	
		// A fresh adapter is built on each call, so the list always shows exactly the contents of
		// arsrc.
		Log.e(TAG, "+++++ setRankListItems - Arsrc size : " + arsrc.size());
		mSafetyCoinRankListAdapter = new SafetyCoinRankListAdapter(this, R.layout.safetycoin_rank_list_item, arsrc);
		mRankList.setAdapter(mSafetyCoinRankListAdapter);
	}
	
	/* ---------------------------------------------------
	 * 리스트 아이템을 세팅하고 출력한다. (History)
	---------------------------------------------------- */
	private void setListItems(ArrayList<SafetyCoinListItems> arsrc) {		
		// A null list skips the no-data toggle; an empty list shows the no-data layout over the
		// history list.
		if (arsrc != null) {
			if (arsrc.size() == 0) {
				mLayoutHnodata.setVisibility(View.VISIBLE);
			} else {
				mLayoutHnodata.setVisibility(View.GONE);
			}
		}
		mSafetyCoinListAdapter = new SafetyCoinListAdapter(this, R.layout.safetycoin_history_list_item, arsrc);
		mHistoryList.setAdapter(mSafetyCoinListAdapter);
		// A row click records its position so that setViewMode(MODE_DETAIL) renders that record.
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurIndex = position;
				setViewMode(MODE_DETAIL);		
			}
		});
		mSafetyCoinListAdapter.notifyDataSetChanged();
	}
	
	private void showNextInfo() {
		// Wraps forward: with 5 records, index 4 goes to 0; otherwise the index is incremented
		// before rendering.
		if (mCurIndex == (mArListItems.size()-1)) {
			mCurIndex = 0;
			setDetailViewData(mCurIndex);
		} else {
			setDetailViewData(++mCurIndex);
		}
	}
	
	private void showPrevInfo() {
		// Wraps backward: index 0 goes to the last record, e.g. 4 when there are 5.
		if (mCurIndex == 0) {
			mCurIndex = mArListItems.size()-1;
			setDetailViewData(mCurIndex);
		} else {
			setDetailViewData(--mCurIndex);
		}		
	}
	
	private void setViewMode(int mode) {
		// The mode is stored first so that share, back and onResume handling see the new panel.
		// Each case shows one of the five layouts, and only the history list turns on the host's
		// calendar button. Exceptions are printed, so a failure can leave the layouts half
		// switched.
		mCurViewMode = mode;
		switch (mode) {
		case MODE_MAIN:
			try {
				mLayout_Main.setVisibility(View.VISIBLE);
				mLayout_Profile.setVisibility(View.GONE);
				mLayout_History.setVisibility(View.GONE);
				mLayout_Detail.setVisibility(View.GONE);
				mLayout_Rank.setVisibility(View.GONE);
				MainActivity.getInstance().setCalendarBtn(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case MODE_PROFILE:
			try {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402010000", "구모델_프로필");
				mLayout_Main.setVisibility(View.GONE);
				mLayout_Profile.setVisibility(View.VISIBLE);
				mLayout_History.setVisibility(View.GONE);
				mLayout_Detail.setVisibility(View.GONE);
				mLayout_Rank.setVisibility(View.GONE);
				MainActivity.getInstance().setCalendarBtn(View.GONE);
				// Replaces the literal "null" with "0" inside mCoin itself, so later reads see "0"
				// as well.
				if (mCoin.strCoin.equalsIgnoreCase("null")) {
					mCoin.strCoin = "0";
				}
				if (mCoin.strDist.equalsIgnoreCase("null")) {
					mCoin.strDist = "0";
				}
				mtvProfileCoin.setText(mCoin.strCoin);
				mtvProfileDist.setText(mCoin.strDist);
				// Rank text appears only for a non-empty rank other than "0". The percent is rank
				// over total times 100, cut to 4 characters: rank 150 of 1000 gives "15.0", and
				// rank 1 of 3 gives 33.333334, shown as "33.3". The name label is set only inside
				// this branch, with the car number used when the nickname is "-".
				if (mCoin.strRank.length() > 0) {
					if (!mCoin.strRank.equals("0")) {
						mtvProfileRank.setText(String.format("%,d", Integer.parseInt(mCoin.strRank)));
						if (mCoin.strTotalUserNum.length() > 0) {
							float fTmp = ((float)Integer.parseInt(mCoin.strRank) / (float)Integer.parseInt(mCoin.strTotalUserNum)) * 100;
							String strPer = String.valueOf(fTmp);
							
							mtvProfileRankPer.setText("("  + getResources().getString(R.string.sf_rank_total) + " "
									+ mCoin.strTotalUserNum + getResources().getString(R.string.sf_rank_cnt) + " " 
									+ getResources().getString(R.string.sf_rank_percent) + " " 
									+ strPer.substring(0, Math.min(4, strPer.length())) + " " + "%)");

							if (mCoin.strNickName.equals("-")) {
								mtvNickName.setText(mCoin.strCarNum);
							} else {
								mtvNickName.setText(mCoin.strNickName);
							}
						}
					}
				}
				
				if (mCoin.strTopSpeed.equalsIgnoreCase("null")) {
					mCoin.strTopSpeed = "0";
				}
				if (mCoin.strAvGasMileage.equalsIgnoreCase("null")) {
					mCoin.strAvGasMileage = "0";
				}
				if (mCoin.strTopGasMileage.equalsIgnoreCase("null")) {
					mCoin.strTopGasMileage = "0";
				}
				if (mCoin.strTopDist.equalsIgnoreCase("null")) {
					mCoin.strTopDist = "0";
				}
				mtvTopSpeed.setText(mCoin.strTopSpeed);
				mtvAvGasMileage.setText(mCoin.strAvGasMileage);
				mtvTopGasMileage.setText(mCoin.strTopGasMileage);
				mtvTopDist.setText(mCoin.strTopDist);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MODE_HISTORY_LIST:
			try {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402020000", "구모델_주행기록");
				mLayout_Main.setVisibility(View.GONE);
				mLayout_Profile.setVisibility(View.GONE);
				mLayout_History.setVisibility(View.VISIBLE);
				mLayout_Detail.setVisibility(View.GONE);
				mLayout_Rank.setVisibility(View.GONE);
				MainActivity.getInstance().setCalendarBtn(View.VISIBLE);
				setListItems(mArListItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case MODE_DETAIL:
			try {
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402030000", "구모델_주행기록상세");
				mLayout_Main.setVisibility(View.GONE);
				mLayout_Profile.setVisibility(View.GONE);
				mLayout_History.setVisibility(View.GONE);
				mLayout_Detail.setVisibility(View.VISIBLE);
				mLayout_Rank.setVisibility(View.GONE);
				MainActivity.getInstance().setCalendarBtn(View.GONE);
				setDetailViewData(mCurIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MODE_RANK:
			try {	
				FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B402040000", "구모델_순위");
				mLayout_Main.setVisibility(View.GONE);
				mLayout_Profile.setVisibility(View.GONE);
				mLayout_History.setVisibility(View.GONE);
				mLayout_Detail.setVisibility(View.GONE);
				mLayout_Rank.setVisibility(View.VISIBLE);
				MainActivity.getInstance().setCalendarBtn(View.GONE);
				setRankListItems(mArRankwListItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Formats one history record into the detail panel. Any parse exception stops at that field,
	 * so the remaining views keep the previous record's text.
	 */
	private void setDetailViewData(int index) {
		try {
			String strTemp = mArListItems.get(index).getDate();
			// Inserts a colon before the last two characters of the date: "2015/3/7 1432" becomes
			// "2015/3/7 14:32".
			String strTmp = strTemp.substring(0, strTemp.length()-2) + ":" + strTemp.substring(strTemp.length()-2, strTemp.length());
			mtvDv_Date.setText(strTmp);
			mtvDv_Coin.setText(mArListItems.get(index).getCoin());
			strTemp = mArListItems.get(index).getAvrSpeed();
			if (strTemp.equalsIgnoreCase("null")) 
				strTemp = "0";
			mtvDv_AvrSpeed.setText(strTemp);
			strTemp = mArListItems.get(index).getAvrFuelEff();
			if (strTemp.equalsIgnoreCase("null")) { 
				strTemp = "0.0";
			} else {
				// Fuel efficiency is stored in tenths: "153" becomes "15.3".
				strTemp = String.format("%.1f", (Float.parseFloat(strTemp) / (float)10));
			}
			mtvDv_AvrFuelEff.setText(strTemp);
			strTemp = mArListItems.get(index).getObeyPercent();
			String strPercent;
			if (strTemp.length() == 0)
				strPercent = "0.0";
			else
				strPercent = strTemp;
			mtvDv_ObeyPercent.setText(getResources().getString(R.string.sf_obey) + " " + strPercent + "%");				

			strTemp = mArListItems.get(index).getDist();
			String strMile = strTemp;
			// The distance is in metres. Over three digits it is cut, not rounded, to kilometres
			// with one decimal: "12345" splits into "12" and "3", giving "12.3 Km". "850" stays
			// "850 m".
			if (strTemp.length() > 3) {
				String strTmpL = strTemp.substring(0, mArListItems.get(index).getDist().length()-3);
				String strTmpR = strTemp.substring(mArListItems.get(index).getDist().length()-3, mArListItems.get(index).getDist().length()-2);
				strMile = strTmpL + "." + strTmpR;
				mtvDv_Mileage.setText(strMile);
				mtvDv_MileageUnit.setText(" Km");
			} else {
				mtvDv_Mileage.setText(strMile);
				mtvDv_MileageUnit.setText(" m");
			}
			String strTime;
			// Driving time is in minutes: 135 gives 2 hours and 15 minutes; values under 60 show
			// minutes only.
			int iTime = Integer.parseInt(mArListItems.get(index).getTime());
			if (iTime >= 60) {
				int iHour = iTime / 60;
				int iMin = iTime % 60;
				strTime = String.valueOf(iHour) + getResources().getString(R.string.sf_hour) 
						+ " " + String.valueOf(iMin) + getResources().getString(R.string.sf_minute); 
			} else {
				strTime = String.valueOf(iTime) + " " + getResources().getString(R.string.sf_minute);
			}
			mtvDv_DrivingTime.setText(strTime);
			strTemp = mArListItems.get(index).getOBD();
			// A numeric OBD flag above 0 selects the OBD quick-start, quick-stop and idle counts;
			// otherwise the GPS counts are used. The idle minutes reuse iTime.
			int iOBD = (strTemp.length() > 0 && FineUtil.isNumeric(strTemp)) ? Integer.parseInt(strTemp) : 0;
			if (iOBD > 0) {
				mtvDv_QuickStart.setText(mArListItems.get(index).getQuickStart_OBD() + " " + getResources().getString(R.string.sf_cnt));
				mtvDv_QuickStop.setText(mArListItems.get(index).getQuickStop_OBD() + " " + getResources().getString(R.string.sf_cnt));
				iTime = Integer.parseInt(mArListItems.get(index).getIdle_OBD());
			} else {
				mtvDv_QuickStart.setText(mArListItems.get(index).getQuickStart_GPS() + " " + getResources().getString(R.string.sf_cnt));
				mtvDv_QuickStop.setText(mArListItems.get(index).getQuickStop_GPS() + " " + getResources().getString(R.string.sf_cnt));
				iTime = Integer.parseInt(mArListItems.get(index).getIdle_GPS());
			}
			mtvDv_IdleTime.setText(String.valueOf(iTime) + " " + getResources().getString(R.string.sf_minute));
			// The displayed obey percent also picks the chart image, with empty or null text
			// treated as 0.
			if (strPercent.equalsIgnoreCase("null") || strPercent.length() == 0) {
				strPercent = "0";
			}
			mivDv_chart.setBackgroundResource(getChartResId(
					Double.parseDouble(strPercent)));			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is dismissed first. Every branch of the mode check calls the same action, so the
	 * target depends only on which button was tapped.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mShareDialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_share_fb:
				if (mCurViewMode == MODE_PROFILE || mCurViewMode == MODE_HISTORY_LIST || mCurViewMode == MODE_RANK) {
					uploadCaptureImage(ShareAction.POST_FACEBOOK);
				} else if (mCurViewMode == MODE_DETAIL) {
					uploadCaptureImage(ShareAction.POST_FACEBOOK);
				} else {
					uploadCaptureImage(ShareAction.POST_FACEBOOK);
				}
				break;
				
			case R.id.btn_share_kakao:
				if (mCurViewMode == MODE_PROFILE || mCurViewMode == MODE_HISTORY_LIST || mCurViewMode == MODE_RANK) {
					uploadCaptureImage(ShareAction.POST_KAKAO);
				} else if (mCurViewMode == MODE_DETAIL) {
					uploadCaptureImage(ShareAction.POST_KAKAO);
				} else {
					uploadCaptureImage(ShareAction.POST_KAKAO);
				}
				break;
			}
		}
	};
	
	private void uploadCaptureImage(ShareAction action) {
		// Draws the host's whole mLayoutMain, not just this panel, into an RGB_565 bitmap of its
		// measured size; createBitmap throws if the layout has no measured width or height.
		Bitmap bitmap = Bitmap.createBitmap(MainActivity.getInstance().mLayoutMain.getMeasuredWidth(), MainActivity.getInstance().mLayoutMain.getMeasuredHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		MainActivity.getInstance().mLayoutMain.draw(c);
		if (action == ShareAction.POST_FACEBOOK) {
			sendToFaceBook(saveImage(bitmap));
		} else if (action == ShareAction.POST_KAKAO) {
			sendToKakaoStory(saveImage(bitmap));
		}
	}
	
	/**
	 * Writes a single fixed-name PNG into a subfolder of the public Pictures directory,
	 * overwriting it on every share. Returns the path, or null on any failure, and both senders
	 * return early on null.
	 */
	protected String saveImage(Bitmap bitmap) {
		String dirName = "/" + getString(R.string.savepark_dir);
		String fileDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + dirName;
		String filePath = fileDir + "/captured_Bitmap.png";
		File file = new File(filePath);
		Log.e(TAG, "file path = "+file.getPath());
		try {
			if (!file.exists()) {
				File dir = file.getParentFile();
				dir.mkdirs();
			}
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void sendToFaceBook(String file) {
		if (file == null)
			return;
		
		// Lists the activities that accept an image/png ACTION_SEND and takes the first whose
		// class name contains the Facebook composer share-intent name. It targets that component
		// explicitly with the file URI as EXTRA_STREAM; if none matches, an alert is shown
		// instead.
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("image/png");
	  
	    Boolean foundFacebook = false;
	    PackageManager pm = getPackageManager();
	    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
	    for (final ResolveInfo app : activityList) {
	    	if ((app.activityInfo.name).contains("com.facebook.composer.shareintent")) {
	    		foundFacebook = true;
	    		ActivityInfo activity = app.activityInfo;
	    		ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            intent.setComponent(name);
	            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
	            startActivity(intent);
	            break;
	    	}
	    }
	    if (! foundFacebook) {
	        alert(getResources().getString(R.string.err_no_facebook));
	    }	    
	}
	
	private void sendToKakaoStory(String filePath) {
		if (filePath == null)
			return;
		
		// Opens the image through StoryLink only when isAvailableIntent reports a handler;
		// otherwise the no-Kakao message is shown.
		StoryLink storyLink = StoryLink.getLink(getApplicationContext());
		if (storyLink.isAvailableIntent()) {
			storyLink.openStoryLinkImageApp(this, filePath);
		} else {
			alert(getResources().getString(R.string.err_no_kakao));
		}
	}
	
	private void alert(String message) {
		// Builds a one-button popup on the parent activity whose button only closes it. The
		// message is set after show() through the dialog view's textDesc, since that view exists
		// only once the dialog is built.
		final CustomPopup popup = new CustomPopup(getParent());
		popup.build(R.layout.popup_yes, new CustomPopup.CustomPopupListener() {
			@Override
			public void onButtonClicked(View v) {
				popup.hideDialog();
				int id = v.getId();
				switch (id) {
				case R.id.btnYes:
					break;
				}
			}
		}, new int[]{R.id.btnYes}).show();
		View dialogView = popup.getDialogView();
		TextView tvDesc = (TextView)dialogView.findViewById(R.id.textDesc);
		tvDesc.setText(message);
	}
	
	/**
	 * Each builder below replaces its list on every call, so a field holds only the most recent
	 * request's parameters.
	 */
	List<NameValuePair>		mMainParams;
	List<NameValuePair>		mProfileParams;
	List<NameValuePair>		mHistoryParams;
	List<NameValuePair>		mRankParams;
	
	/**
	 * Main request: method "rank", the year, and tid (the TID, or the MAC address in developer
	 * mode).
	 */
	private List<NameValuePair> getMainParams(int year) {
		mMainParams = new ArrayList<NameValuePair>();
		mMainParams.add(new BasicNameValuePair("method", "rank"));
		mMainParams.add(new BasicNameValuePair("year", String.valueOf(year)));
		if (mbDeveloper) {
			mMainParams.add(new BasicNameValuePair("tid", mStrMacAddress.toUpperCase()));
		} else {
			mMainParams.add(new BasicNameValuePair("tid", mStrTID));
		}
		return mMainParams;
	}
	
	private List<NameValuePair> getHistoryParams(int iYear, int iMonth) {
		int eYear, eMonth;
		// The range runs from the 1st of the chosen month to the 1st of the next month: December
		// 2015 ends at e_year 2016, e_month 1.
		if (iMonth == 12) {
			eYear = iYear + 1;
			eMonth = 1;
		} else {
			eYear = iYear;
			eMonth = iMonth + 1;
		}
		mHistoryParams = new ArrayList<NameValuePair>();
		mHistoryParams.add(new BasicNameValuePair("method", "fine_safetycoin_list"));
		mHistoryParams.add(new BasicNameValuePair("s_year", String.valueOf(iYear)));
		mHistoryParams.add(new BasicNameValuePair("s_month", String.valueOf(iMonth)));
		mHistoryParams.add(new BasicNameValuePair("s_day", "01"));
		mHistoryParams.add(new BasicNameValuePair("s_time", "01"));		
		mHistoryParams.add(new BasicNameValuePair("e_year", String.valueOf(eYear)));
		mHistoryParams.add(new BasicNameValuePair("e_month", String.valueOf(eMonth)));
		mHistoryParams.add(new BasicNameValuePair("e_day", "01"));
		mHistoryParams.add(new BasicNameValuePair("e_time", "01"));
		if (mbDeveloper) {
			mHistoryParams.add(new BasicNameValuePair("tid", mStrMacAddress.toUpperCase()));			
		} else {
			mHistoryParams.add(new BasicNameValuePair("tid", mStrTID));
		}
		return mHistoryParams;
	}
	
	private List<NameValuePair> getRankParams(int idx) {
		int eYear, eMonth, eDay, sYear, sMonth, sDay;
		// Overwrites miYear, miMonth and miDay with today's date. The history task reads miYear
		// and miMonth, and both rank tasks run alongside it.
		Calendar calendar = Calendar.getInstance();
		miYear = calendar.get(Calendar.YEAR);
		miMonth = calendar.get(Calendar.MONTH) + 1;
		miDay   = calendar.get(Calendar.DATE);
		Log.e(TAG, "[getRankParams] Date : " + miYear + "/" + miMonth + "/" + miDay);
		mRankParams = new ArrayList<NameValuePair>();
		mRankParams.add(new BasicNameValuePair("method", "rank2"));

		if (idx == SERVLET_RANK_WEEK) {
			Calendar weekStartCal = (Calendar) calendar.clone();
			// Moves back to the locale's first day of the week, then adds 6 days. With Sunday
			// first and today a Wednesday (4), it adds 1-4 = -3, giving Sunday to Saturday.
			// DAY_OF_YEAR arithmetic crosses month and year ends.
			weekStartCal.add(Calendar.DAY_OF_WEEK, weekStartCal.getFirstDayOfWeek() - weekStartCal.get(Calendar.DAY_OF_WEEK));
			Calendar weekEndCal = (Calendar) weekStartCal.clone();
			weekEndCal.add(Calendar.DAY_OF_YEAR, 6);
			sYear = weekStartCal.get(Calendar.YEAR);
			sMonth = weekStartCal.get(Calendar.MONTH) + 1;    
			sDay = weekStartCal.get(Calendar.DATE);
			eYear = weekEndCal.get(Calendar.YEAR);
			eMonth = weekEndCal.get(Calendar.MONTH) + 1;
			eDay = weekEndCal.get(Calendar.DATE);
		} else {   
			// Month range: the 1st of this month to the 1st of the next, with December rolling
			// into January of the next year.
			sYear = miYear;
			sMonth = miMonth;
			sDay = 1;
			if (sMonth == 12) {
				eYear = miYear + 1;
				eMonth = 1;				
			} else {	
	    		eYear = miYear;
	    		eMonth = miMonth + 1;
			}
	    	eDay = 1;
		}
		mRankParams.add(new BasicNameValuePair("s_year", String.valueOf(sYear)));
		mRankParams.add(new BasicNameValuePair("s_month", String.valueOf(sMonth)));
		mRankParams.add(new BasicNameValuePair("s_day", String.valueOf(sDay)));
		mRankParams.add(new BasicNameValuePair("e_year", String.valueOf(eYear)));
		mRankParams.add(new BasicNameValuePair("e_month", String.valueOf(eMonth)));
		mRankParams.add(new BasicNameValuePair("e_day", String.valueOf(eDay)));
		Log.e(TAG, "[getRankParams] Date 1 : " + sYear + "/" + sMonth + "/" + sDay);
		Log.e(TAG, "[getRankParams] Date 2 : " + eYear + "/" + eMonth + "/" + eDay);
		if (mbDeveloper) {
			mRankParams.add(new BasicNameValuePair("tid", mStrMacAddress.toUpperCase()));
		} else {
			mRankParams.add(new BasicNameValuePair("tid", mStrTID));
		}
		return mRankParams;
	}
	
	// main parsing
	private void parseMainData(String result) {
		// Splits the reply on whitespace and reads tokens by position. Position 5 is the total
		// users, 6 the rank, 7 the coin with thousands separators, 8 the distance without its last
		// three digits, 16 the car ID, 17 the car number and 18 the nickname, after which the loop
		// stops. Other positions are read and discarded; an exception leaves the fields filled so
		// far.
		Boolean bNoDate = false;
		StringTokenizer tokenizer = new StringTokenizer(result);
		String strTemp;
		try {
			int szToken = 0;
			while (tokenizer.hasMoreTokens()) {
				if (szToken == 0) {
					strTemp = tokenizer.nextToken();      
				} else if (szToken == 1) {
					tokenizer.nextToken();
				} else if (szToken == 2) {
					tokenizer.nextToken();
				} else if (szToken == 3) {
					tokenizer.nextToken();
				} else if (szToken == 4) {
					tokenizer.nextToken();
				} else if (szToken == 5) {
					strTemp = tokenizer.nextToken();  
					if (!TextUtils.isEmpty(strTemp) && TextUtils.isDigitsOnly(strTemp)) { 
						// The digits-only check keeps parseInt from throwing; formatting with %d
						// drops leading zeros, so "0150" becomes "150".
						mCoin.strTotalUserNum = String.format("%d", Integer.parseInt(strTemp));
					}
				} else if (szToken == 6) {
					strTemp = tokenizer.nextToken();
					if (!TextUtils.isEmpty(strTemp) && TextUtils.isDigitsOnly(strTemp)) {
						mCoin.strRank = String.format("%d", Integer.parseInt(strTemp));
					}
				} else if (szToken == 7) {
					strTemp = tokenizer.nextToken();    
					if (!TextUtils.isEmpty(strTemp)) {
						strTemp = strTemp.substring(0, strTemp.length());
						if (TextUtils.isDigitsOnly(strTemp))
							mCoin.strCoin = String.format("%,d", Integer.parseInt(strTemp));
					}
				} else if (szToken == 8) {
					strTemp = tokenizer.nextToken();
					if (!TextUtils.isEmpty(strTemp)) {
						// Drops the last three digits (metres to kilometres, truncated): "123456"
						// becomes "123", and anything of three characters or fewer becomes "0".
						strTemp = strTemp.length() > 3 ? strTemp.substring(0, strTemp.length()-3) : "0";
						if (TextUtils.isDigitsOnly(strTemp))
							mCoin.strDist = String.format("%,d", Integer.parseInt(strTemp));
					}
				} else if (szToken == 14) {
					tokenizer.nextToken();
				} else if (szToken == 16) {
					mCoin.strCarID = tokenizer.nextToken();
					// An empty stored car ID or one different from the server's is saved, and
					// mbNewCar is set so that SendHttpRequestTask resolves and stores the car
					// image name.
					if (DataInstance.createInstance(this).getCarID_Prep().length() == 0) {
						DataInstance.createInstance(this).setCarID(mCoin.strCarID);
						mbNewCar = true;
					} else {
						if (!DataInstance.createInstance(this).getCarID_Prep().equals(mCoin.strCarID)) {
							DataInstance.createInstance(this).setCarID(mCoin.strCarID);
							mbNewCar = true;
						}
					}
				} else if (szToken == 17) {
					mCoin.strCarNum = tokenizer.nextToken();
				} else if (szToken == 18) {
					mCoin.strNickName = tokenizer.nextToken();
					// A null nickname becomes "-", which showRankList and setViewMode treat as
					// having no nickname.
					if (mCoin.strNickName.equalsIgnoreCase("null")) {
						mCoin.strNickName = "-";
					}
					break;
				} else {
					strTemp = tokenizer.nextToken();      
				}
				szToken++;
			}
			if (bNoDate) {
				mHandler.sendEmptyMessage(MSG_NO_DATA);
				mCoin.strTotalUserNum = "0";
				mCoin.strRank = "0";
				mCoin.strCoin = "0";
				mCoin.strDist = "0";
				mCoin.strCarID = "0";
				mCoin.strCarNum = "0000";
				mCoin.strNickName = "-";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// history parsing
	private void parseHistoryData(String result) {
		
		// Splits the reply on tabs. The first record up to position 48 fills the profile fields in
		// mCoin; after that the counter restarts and each record takes positions 0 to 51, with an
		// item built at 51. Record fields are locals, so a field that fails to parse keeps the
		// previous record's value.
		Boolean bCheckProfileDone = false;
		StringTokenizer tokenizer = new StringTokenizer(result, "\t");
		ArrayList<SafetyCoinListItems> items = new ArrayList<SafetyCoinListItems>();
		// The month totals are reset first so a reply without them does not show the previous
		// month's values.
		mCoin.strCurMonthMile = "0";
		mCoin.strCurMonthCoin = "0";
	    try {      	
	    	String strCoin = "", dateToken = "", strSafeCount = "", strTotal = "", strAbNormalMileage;
	    	String strObed = "", strDist = "", strTime = "";
	    	String strAvrSpeed = "", strAvrFuelEff = "";
	    	String strQuickStart_OBD = "", strQuickStop_OBD = "", strIdle_OBD = "";
	    	String strQuickStart_GPS = "", strQuickStop_GPS = "", strIdle_GPS = "";			
	    	boolean bItemDone = false;
	    	
	    	int szToken = 0;
			while (tokenizer.hasMoreTokens()) {
				if (bCheckProfileDone == false) {
					// first record: profile summary
					if (szToken == 42) {
						mCoin.strCurMonthMile = tokenizer.nextToken();
					} else if (szToken == 41) {
						mCoin.strAvGasMileage = tokenizer.nextToken();
						if (mCoin.strAvGasMileage.equalsIgnoreCase("null")) {
							mCoin.strAvGasMileage = "0";
						}
						// The average is in tenths: "153" becomes "15.3".
						mCoin.strAvGasMileage = String.format("%.1f", (Float.parseFloat(mCoin.strAvGasMileage) / (float)10));
					} else if (szToken == 47) {
				    	mCoin.strTopGasMileage = tokenizer.nextToken();
						if (mCoin.strTopGasMileage.equalsIgnoreCase("null")) {
							mCoin.strTopGasMileage = "0";
						}
						// Also in tenths, but written with String.valueOf, so "150" becomes "15.0"
						// and "153" becomes "15.3".
						float fGas = Float.parseFloat(mCoin.strTopGasMileage) / 10.0f;
						mCoin.strTopGasMileage = String.valueOf(fGas);
					} else if (szToken == 44) {
						mCoin.strCurMonthCoin = tokenizer.nextToken();
					} else if (szToken == 38) {
						mCoin.strTopSpeed = tokenizer.nextToken();
					} else if (szToken == 48) {
		    			mCoin.strTopDist = tokenizer.nextToken();
		    			// Takes the text before the first "<" as metres and converts it to
		    			// kilometres: "15230<..." gives 15.23. Position 48 ends the profile
		    			// record.
		    			StringTokenizer tokenTmp = new StringTokenizer(mCoin.strTopDist, "<");
		    			mCoin.strTopDist = tokenTmp.nextToken();
		    			float fTmp = (float)Integer.parseInt(mCoin.strTopDist) / (float)1000;
		    			mCoin.strTopDist = String.valueOf(fTmp);
		    			bCheckProfileDone = true;
		    			Log.e(TAG, "bCheckProfileDone = " + bCheckProfileDone);
					} else {
						tokenizer.nextToken();
					}
					szToken++;
					if (bCheckProfileDone) {
						szToken = 0;
					}
				} else {
					// following records: one history item each
					if (szToken == 0) {
						tokenizer.nextToken();
				    } else if (szToken == 8) {
						// Positions 8 to 11 build "year/month/day time", which setDetailViewData
						// later splits into hours and minutes.
						dateToken = tokenizer.nextToken();
					} else if (szToken == 9) {
						dateToken = dateToken + "/" + tokenizer.nextToken();
				    } else if (szToken == 10) {
				    	dateToken = dateToken + "/" + tokenizer.nextToken();
				    } else if (szToken == 11) {
				    	dateToken = dateToken + " " + tokenizer.nextToken();
				    } else if (szToken == 19) {
				    	strTotal = tokenizer.nextToken();
					} else if (szToken == 22) {
						strSafeCount = tokenizer.nextToken();
				    } else if (szToken == 23) {
						strAbNormalMileage = tokenizer.nextToken();
						// Abnormal share of mileage as a percent with one decimal: safe 90 and
						// abnormal 10 give 10/100*100, "10.0". A zero or non-numeric sum leaves
						// strObed as it was.
						if (FineUtil.isNumeric(strSafeCount) && FineUtil.isNumeric(strAbNormalMileage)) {
							if (Integer.parseInt(strSafeCount) + Integer.parseInt(strAbNormalMileage) > 0) {
								strObed = String.format("%.1f", 
										(Float.parseFloat(strAbNormalMileage) / (Float.parseFloat(strSafeCount) + Float.parseFloat(strAbNormalMileage)) * 100.0f));
							}
						}
					} else if (szToken == 31) {
						strQuickStart_OBD = tokenizer.nextToken();
					} else if (szToken == 32) {
						strQuickStop_OBD = tokenizer.nextToken();
					} else if (szToken == 33) {
						strQuickStart_GPS = tokenizer.nextToken();
					} else if (szToken == 34) {
						strQuickStop_GPS = tokenizer.nextToken();
					} else if (szToken == 35) {
						strIdle_OBD = tokenizer.nextToken();
					} else if (szToken == 36) {
						strIdle_GPS = tokenizer.nextToken();
				    } else if (szToken == 38) {
						strDist = tokenizer.nextToken();
					} else if (szToken == 40) {
						strTime = tokenizer.nextToken();
					} else if (szToken == 41) {
						strAvrSpeed = tokenizer.nextToken();
					} else if (szToken == 42) {
						strAvrFuelEff = tokenizer.nextToken();
					} else if (szToken == 43) {
						strCoin = tokenizer.nextToken();
				    } else if (szToken == 51) {
				    	// Builds the record from the fields collected since position 0; the token
				    	// at 51 is then consumed and the counter returns to 0.
				    	SafetyCoinListItems scListItem = new SafetyCoinListItems(strCoin, dateToken, strDist, strTime, 
				    			strAvrSpeed, strAvrFuelEff, strObed, strTotal,
				    			strQuickStart_GPS, strQuickStop_GPS, strIdle_GPS, strQuickStart_OBD, strQuickStop_OBD, strIdle_OBD);
				    	items.add(scListItem);
				    	tokenizer.nextToken();
				    	bItemDone = true;
			        } else {
			        	tokenizer.nextToken();
					}
					if (bItemDone) {
						bItemDone = false;
						szToken = 0;
					} else {
						szToken++;
					}
				}
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces the list even after an exception, so it holds the records parsed before the
		// failure.
		mArListItems = items;
	}

	// rank parsing
	private void parseRankData(String result, int idx) {
		// Splits on tabs and clears the target list first. Position 0 is read once as a header.
		// Each record then runs from position 1 to 54, and at 54 an item is added and the next
		// token is read as the following record's header, so the counter restarts at 1.
		Boolean bCheckProfileDone = false;
		StringTokenizer tokenizer = new StringTokenizer(result, "\t");
		if (idx == SERVLET_RANK_WEEK) {
			mArRankwListItems.clear();
		} else if (idx == SERVLET_RANK_MONTH) {
			mArRankmListItems.clear();
		}
		String strRank = "", strCoin = "", strRankNickName = "", strImg = "";
		String strRankCarNum = "", strRegDate = "", strTotal = "", strTmp = "";
	    try {
	    	int szToken = 0;
			while (tokenizer.hasMoreTokens()) {
				if (szToken == 0) {
					strTmp = tokenizer.nextToken();  
					int iTmp = strTmp.indexOf(">");
					if (iTmp > 0) {
						strTotal = strTmp.substring(iTmp, strTmp.length());
					}
					Log.i(TAG, "[parseRankData] " + szToken + ".temp = " + strTmp);
					Log.i(TAG, "[parseRankData] " + szToken + ".totUser = " + strTotal);
			    } else if (szToken == 1) {
			    	strRank = tokenizer.nextToken();
			    	Log.i(TAG, "[parseRankData] " + szToken + ".Rank = " + strRank);
			    	// Drops leading zeros: "0012" becomes "12". A non-numeric rank throws and ends
			    	// parsing with the items added so far.
			    	strRank = String.format("%d", Integer.parseInt(strRank));
			    } else if (szToken == 2) {
			    	strCoin = tokenizer.nextToken();
			    	Log.i(TAG, "[parseRankData] " + szToken + ".coin = " + strCoin);
			    	// Drops the last two characters before grouping: "123400" becomes 1234, shown
			    	// as "1,234".
			    	int iCoin = Integer.parseInt(strCoin.substring(0, strCoin.length() - 2));
			    	strCoin = String.format("%,d", iCoin); 
				} else if (szToken == 7) {
					strRegDate = tokenizer.nextToken();
				} else if (szToken == 10) {
					strImg = tokenizer.nextToken();
					// A null image ID falls back to a default drawable name, which findCarResName
					// returns unchanged when no carlist line matches it.
					if (strImg == null || strImg.equalsIgnoreCase("null")) {
						strImg = "info_box_car_icon";
					}
					Log.i(TAG, "[parseRankData] " + szToken + ".carId = " + strImg);
				} else if (szToken == 11) {
					strRankCarNum = tokenizer.nextToken();
					if (strRankCarNum == null || strRankCarNum.equalsIgnoreCase("null")) {
						strRankCarNum = "0000";
					}
					Log.i(TAG, "[parseRankData] " + szToken + ".carNum = " + strRankCarNum);
				} else if (szToken == 12) {
					strRankNickName = tokenizer.nextToken();
					// The token after the nickname is consumed here too, so position 12 uses two
					// tokens.
					tokenizer.nextToken();
					// A null nickname is replaced with the car number, which is why showRankList
					// compares car numbers against getCarNick.
					if (strRankNickName == null || strRankNickName.equalsIgnoreCase("null")) {
						strRankNickName = strRankCarNum;
					}
					Log.i(TAG, "[parseRankData] " + szToken + ".nick = " + strRankNickName);
				} else if (szToken == 54) {
					String strCarImg = findCarResName(strImg);
					SafetyCoinRankListItems rankListItem = new SafetyCoinRankListItems(strRank, strCarImg, strRankNickName, strCoin, strRegDate); 
					if (idx == SERVLET_RANK_WEEK) {
						mArRankwListItems.add(rankListItem);
					} else if (idx == SERVLET_RANK_MONTH) {
						mArRankmListItems.add(rankListItem);
					}
					strTmp = tokenizer.nextToken();
					int iTmp = strTmp.indexOf(">");
					if (iTmp > 0) {
						strTotal = strTmp.substring(iTmp, strTmp.length());
					}
					Log.i(TAG, "[parseRankData] " + szToken + ".End of period.totUser = " + strTotal);
					bCheckProfileDone = true;
				} else {
					strTmp = tokenizer.nextToken();  
				}
				if (bCheckProfileDone) {
					szToken = 1;
					bCheckProfileDone = false;
				} else {
					szToken++;
				}
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* -------------------------------------
     * Main Page - 주행이력 리스트
    -------------------------------------- */
	private class SendHistoryRequestTask extends AsyncTask<String, Void, String>  {
		/**
		 * Posts the history parameters for miYear and miMonth with 10-second connect and read
		 * timeouts, and parses the reply unless it contains "fail". The finally block always sets
		 * the done flag and posts MSG_MAIN_REQUEST_END, so the main panel can still render after a
		 * failed request.
		 */
		String ret = "";
		
		@Override
		protected String doInBackground(String... path) {
			try {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost("http://scores.example:8196/dayscore.do");
				
				final List<NameValuePair> lVParams = getHistoryParams(miYear, miMonth);
				
				post.setEntity(new UrlEncodedFormEntity(lVParams, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				
				/* ---------------------------------------------------
				 * return data.
				---------------------------------------------------- */
				if (entity != null) {
					ret = EntityUtils.toString(entity);
					if (!ret.contains("fail")) {
						parseHistoryData(ret);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mbHistoryRequestDone = true;
				mHandler.sendEmptyMessageDelayed(MSG_MAIN_REQUEST_END, 100);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {

		}
		
	}
	
	/* -------------------------------------
     * Main Page - Main Data
    -------------------------------------- */
	private class SendHttpRequestTask extends AsyncTask<Integer, Void, String>  {
		String ret = "";
		
		@Override
		protected String doInBackground(Integer... page) {
			try {
				// Posted through the handler so the spinner is created on the UI thread.
				mHandler.sendEmptyMessageDelayed(MSG_MAIN_REQUEST_START, 100);
				
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://scores.example:8196/dayscore.do");

				List<NameValuePair> lVParams = null;
				switch (page[0]) {
				case SERVLET_MAIN:
					lVParams = getMainParams(miYear);
					break;
				case SERVLET_HISTORY:
					lVParams = getHistoryParams(miYear, miMonth);
					break;
				}							
				
				post.setEntity(new UrlEncodedFormEntity(lVParams, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				
				/* ---------------------------------------------------
				 * return data.
				---------------------------------------------------- */
				if (entity != null) {
					ret = EntityUtils.toString(entity);
					// A "fail" reply returns early, but the finally block still marks the request
					// done and posts the end message.
					if (ret.contains("fail")) {
						return null;
					}					
					switch (page[0]) {
						case SERVLET_MAIN:
							parseMainData(ret);
							break;
						case SERVLET_HISTORY:
							parseHistoryData(ret);
							break;
					}
				}
				// Runs only after a car change: loads carlist, resolves the image name and saves
				// it where mHandler reads it back.
				if (!mCoin.strCarID.equals("0") && mbNewCar == true) {
					makeTotalCarArray();
					mCoin.strCarResName = findCarResName(mCoin.strCarID);
					DataInstance.createInstance(SafetyCoinActivity.this).setCarResNamePrep(mCoin.strCarResName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mbMainRequestDone = true;
				mHandler.sendEmptyMessageDelayed(MSG_MAIN_REQUEST_END, 100);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	// Week Rank Data
	private class GetWeeklyRankDataTask extends AsyncTask<String, Void, String>  {
		/**
		 * Fetches this week's ranking into mArRankwListItems; the rank panel reads the list later,
		 * so this task updates no views.
		 */
		@Override
		protected String doInBackground(String... path) {
			try {
				mHandler.sendEmptyMessageDelayed(MSG_RANKW_REQUEST_START, 100);
				
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://scores.example:8196/dayscore.do");
				final List<NameValuePair> lVParams = getRankParams(SERVLET_RANK_WEEK);
				Log.e(TAG, "+++++ Weekly Rank : " + post.getURI().toString() + lVParams.toString());
				post.setEntity(new UrlEncodedFormEntity(lVParams, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				
				/* ---------------------------------------------------
				 * return data.
				---------------------------------------------------- */
				if (entity != null) {
					String result = EntityUtils.toString(entity);
					parseRankData(result, SERVLET_RANK_WEEK);					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mHandler.sendEmptyMessageDelayed(MSG_RANKW_REQUEST_END, 100);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
	
	// Month Rank Data
	private class GetMonthlyRankDataTask extends AsyncTask<String, Void, String>  {
		/**
		 * Same as the weekly task, for the calendar month, filling mArRankmListItems.
		 */
		@Override
		protected String doInBackground(String... path) {
			try {
				mHandler.sendEmptyMessageDelayed(MSG_RANKM_REQUEST_START, 100);
				
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://scores.example:8196/dayscore.do");
				final List<NameValuePair> lVParams = getRankParams(SERVLET_RANK_MONTH);
				Log.e(TAG, "+++++ Monthly Rank : " + post.getURI().toString() + lVParams.toString());
				post.setEntity(new UrlEncodedFormEntity(lVParams, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				
				/* ---------------------------------------------------
				 * return data.
				---------------------------------------------------- */
				if (entity != null) {
					String result = EntityUtils.toString(entity);
					parseRankData(result, SERVLET_RANK_MONTH);					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mHandler.sendEmptyMessageDelayed(MSG_RANKM_REQUEST_END, 100);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to that thread's looper;
	 * worker tasks use it to hand results to the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MAIN_REQUEST_START:
				showWaitSpinner();
				break;
				
			case MSG_MAIN_REQUEST_END:
				try {
					// The main and history tasks both post END, so whichever finishes second
					// renders. A non-numeric rank makes parseInt throw, and the catch then skips
					// the rest, including hiding the spinner.
					if (mbMainRequestDone && mbHistoryRequestDone) {
						// Shrinks the coin text as it gets longer: "12,345" (6 characters) uses
						// size 65, "1,234,567" (9 characters) uses size 40.
						if (mCoin.strCoin.length() <= 5) 
							mTotalCoin.setTextSize(80);
						else if (mCoin.strCoin.length() <= 6) 
							mTotalCoin.setTextSize(65);
						else if (mCoin.strCoin.length() <= 7) 
							mTotalCoin.setTextSize(50);
						else 
							mTotalCoin.setTextSize(40);
						mTotalCoin.setText(mCoin.strCoin);
						mRank.setText(String.format("%,d", Integer.parseInt(mCoin.strRank)) + " " + getResources().getString(R.string.sf_rank));
						if (!mCoin.strCarID.equals("0")) {
							// Prefers the stored car image name and falls back to a carlist
							// lookup; getAndroidDrawable returns null when no drawable has that
							// name, and the image is then left as it was.
							mCoin.strCarResName = DataInstance.createInstance(SafetyCoinActivity.this).getCarResName();
							if (mCoin.strCarResName.length() == 0) {
								mCoin.strCarResName = findCarResName(mCoin.strCarID);
							}
							Drawable car = getAndroidDrawable(mCoin.strCarResName);
							if (car != null) {
								mivCarImg.setBackgroundDrawable(car);
							}
						}
						setListItems(mArListItems);
						mtvHl_Date.setText(miYear + "/" + miMonth);
						String strTmp = mCoin.strCurMonthMile;
						// Same metre formatting as the detail panel: "45678" becomes "45.6 Km",
						// "850" becomes "850 m".
						if (strTmp.length() > 3) {
							String strTmpL = strTmp.substring(0, strTmp.length()-3);
							String strTmp2 = mCoin.strCurMonthMile.substring(mCoin.strCurMonthMile.length()-3, mCoin.strCurMonthMile.length()-2);
							mtvHl_Coin.setText(mCoin.strCurMonthCoin + " " + getResources().getString(R.string.coin) + " " + strTmpL + "." + strTmp2 + " Km");
						} else {
							mtvHl_Coin.setText(mCoin.strCurMonthCoin + " " + getResources().getString(R.string.coin) + " " + strTmp + " m");
						}
						hideWaitSpinner();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_NO_DATA:
				if (mCurViewMode == MODE_MAIN) {
					alert(getResources().getString(R.string.sf_nodata));
				}
				break;
			// Fires 10 seconds after the spinner was shown; the toast appears only if the spinner
			// still exists, that is, it was neither hidden nor cancelled.
			case MSG_DNWAIT_TIMEOUT:
				if (mWaitSpinner != null) {
					mWaitSpinner.setCancelable(true);
					Toast.makeText(SafetyCoinActivity.mSafetyCoinActivity, R.string.sf_dn_timeout, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Ignores flings with more than 250 px of vertical drift. A right-to-left swipe calls
	 * showPrevInfo and a left-to-right swipe calls showNextInfo, each only in detail mode. onDown
	 * returns true so that the touch listener keeps receiving the rest of the gesture.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (mCurViewMode == MODE_DETAIL) {
						showPrevInfo();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (mCurViewMode == MODE_DETAIL) {
						showNextInfo();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}
	
	/**
	 * Stubs for the activity's own OnGestureListener; mGestureDetector is built with
	 * MyGestureDetector, so that detector does not call these.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private DatePickerDialog.OnDateSetListener mDatePickListener =
			new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int iYear, int iMonth, int iDay) {
				// The picker's month is 0-based, so 1 is added. A warning toast shows for any year
				// before 2014 and for January to June 2014.
				miYear = iYear;
				miMonth = iMonth + 1;
				if (miYear == 2014) {
					if (miMonth <= 6) {
						Toast.makeText(SafetyCoinActivity.this, R.string.sf_warn, Toast.LENGTH_LONG).show();
					}
				} else if (miYear < 2014) {
					Toast.makeText(SafetyCoinActivity.this, R.string.sf_warn, Toast.LENGTH_LONG).show();
				}
				mtvHl_Date.setText(miYear + "/" + miMonth);
				mtvHl_Coin.setText("0" + " " + getResources().getString(R.string.coin) + " " + "0.0" + " Km");
				// Clearing both flags makes the handler wait for both new replies. The rank lists
				// are not refetched.
				mbMainRequestDone = false;
				mbHistoryRequestDone = false;
				mSendHttpRequestTask = (SendHttpRequestTask) new SendHttpRequestTask().execute(SERVLET_MAIN);
				mSendHistoryRequestTask = (SendHistoryRequestTask) new SendHistoryRequestTask().execute("");
			}
		};		 
		@Override
		protected Dialog onCreateDialog(int id) {
			// Activity-managed dialogs are created once and then reused by showDialog, so the
			// picker keeps the year and month it was first built with.
			switch (id) {
			case DATE_DIALOG_ID:
				DatePickerDialog customDatePicker = customDatePicker();
				customDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						return;
					}
				});
				return customDatePicker;
			}
			return null;	        
		}
		
		// hides the day field so only year and month can be picked
		private DatePickerDialog customDatePicker() {
			// Built on the parent activity with day 1. Reflection looks up the dialog's DatePicker
			// and hides its day field, under either field name. Any reflection failure is
			// swallowed and the dialog still shows with the day visible.
			DatePickerDialog dialog = new DatePickerDialog(this.getParent(), mDatePickListener, miYear, miMonth - 1, 1);
			
			try {
				Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();
			    for (Field datePickerDialogField : datePickerDialogFields) {
			        if (datePickerDialogField.getName().equals("mDatePicker")) {
			            datePickerDialogField.setAccessible(true);
			            DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
			            Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
			            for (Field datePickerField : datePickerFields) {
			                if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
			                    datePickerField.setAccessible(true);
			                    Object dayPicker = new Object();
			                    dayPicker = datePickerField.get(datePicker);
			                    ((View) dayPicker).setVisibility(View.GONE);
			                }
			            }
			        }
			    }
			} catch (Exception ex) {
			}
			return dialog;
		}
				
		private void makeTotalCarArray() { 
		    // Reads the raw carlist as EUC-KR, one entry per line. mArTotal is assigned before the
		    // loop, so a read error leaves a partial list that is not reloaded.
		    if (mArTotal == null) { 
		       InputStream inputStream = getResources().openRawResource(R.raw.carlist);
		       if (null != inputStream) { 
		          try {          
		          InputStreamReader inputreader = new InputStreamReader(inputStream, "euc-kr"); 
		          BufferedReader buffreader = new BufferedReader(inputreader); 
		          mArTotal = new ArrayList<String>();       
		          String line; 	    		          
		          while (( line = buffreader.readLine()) != null) { 
		          	mArTotal.add(line); 
		          } 			 
		          inputStream.close(); 
		          } catch(Exception e) { 
		          e.printStackTrace(); 
		          } 
		       } 
		    } 
		 } 
		 
		private String findCarResName(String strCarID) {
			// Compares the first 13 characters of each carlist line with the car ID and returns
			// everything from index 14 on, skipping the separator at 13. With no match, or on an
			// exception such as a line shorter than 13 characters, the ID itself is returned.
			String strSrc = "";
			makeTotalCarArray();        
			try {
				for (int i = 0; i < mArTotal.size(); i++) {
					strSrc = mArTotal.get(i); 
					if (strSrc.substring(0, 13).equals(strCarID)) {
						strSrc = strSrc.substring(14, strSrc.length());
						return strSrc;
					}
				}	    
	      	} catch(Exception e) { 
	      		e.printStackTrace();
	        } 
	        return strCarID;
		}
	
	private void showWaitSpinner() {
		// Skips the spinner when there is no embedding activity. Cancelling clears the field so
		// that hideWaitSpinner and the timeout see it as gone. The timeout message is posted 10
		// seconds out.
		if (getParent() == null) return;
		mWaitSpinner = new ProgressDialog(getParent());
		mWaitSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitSpinner.setMessage(getResources().getString(R.string.sf_wait_server));
		mWaitSpinner.setCancelable(true);
		mWaitSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mWaitSpinner = null;
			}
		});
		mWaitSpinner.show();
		mHandler.sendEmptyMessageDelayed(MSG_DNWAIT_TIMEOUT, 10000);
	}
	
	private void hideWaitSpinner() {
		if (mWaitSpinner != null) {
			mWaitSpinner.dismiss();
			mWaitSpinner = null;
		}
	}
	
	public void animateCoinText(CharSequence text) {
		// removeCallbacks stops a running animation so that two of them never interleave on the
		// same TextView.
		mCoin.strCoin = text.toString();
		miAnimIdx = 0;
		mTotalCoin.setText("");
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, 300);
	}
	
	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// Shows one more character each 300 ms: for "1,234" the runs show "", "1", "1,",
			// "1,2", "1,23", "1,234". After the sixth run miAnimIdx is 6, more than the length of
			// 5, so it stops.
			CharSequence subText = mCoin.strCoin.subSequence(0, miAnimIdx++);			
			mTotalCoin.setText(subText);
			if (miAnimIdx <= mCoin.strCoin.length()) {
				mHandler.postDelayed(characterAdder, 300);
			}
		}
	};
	
	private Drawable getAndroidDrawable(String name)
	{
		String viewPackage = "com.solronix.finewifiremocon";
		// Looks up a drawable by a fully qualified "package:drawable/name"; a 0 id means no such
		// drawable, and null is returned.
		int id = getResources().getIdentifier(viewPackage + ":drawable/" + name, null, null);
		if (id == 0)
			return null;
		else
			return getResources().getDrawable(id);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Forwards touches to the swipe detector only when it was created (API 14 and above).
		if (mGestureDetector != null)
			return mGestureDetector.onTouchEvent(ev);
		else
			return false;
	}
	
	public SafetyCoinActivity getInstance() {
		return mSafetyCoinActivity;
	}
	
	@Override
	public void onBackPressed() {
		Log.e(TAG, "[onBackPressed] mCurViewMode="+mCurViewMode);
		// Detail goes back to the history list; history, profile and rank go back to main; main
		// passes back to the host activity.
		switch (mCurViewMode) {
		case MODE_MAIN:
			MainActivity.getInstance().onBackPressed();
			break;
			
		case MODE_HISTORY_LIST:
			setViewMode(MODE_MAIN);
			break;
			
		case MODE_PROFILE:
			setViewMode(MODE_MAIN);
			break;
			
		case MODE_DETAIL:
			setViewMode(MODE_HISTORY_LIST);
			break;
		case MODE_RANK:
			setViewMode(MODE_MAIN);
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
		// Dismisses any open spinner so its window does not outlive the activity, then unregisters
		// the receiver registered in onCreate.
		if (mWaitSpinner != null) {
			mWaitSpinner.dismiss();
			mWaitSpinner = null;
		}
		if (topbarReceiver != null) {
			unregisterReceiver(topbarReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Selects the share target in uploadCaptureImage.
	 */
	private enum ShareAction {
		NONE,
		POST_FACEBOOK,
		POST_KAKAO
	}
	
	@Override
	public void onSuccess(Command which, Bundle out) {
		// Both success and failure take the same path: the safety-coin check is run again and the
		// host is notified.
		if (which == commandNaviInfo) {
			int check = IntroActivity.checkSafetyCoinActivity(getParent());
			MainActivity.getInstance().onIntroActivityClosed(check, null);
		}
	}
	
	@Override
	public void onFail(Command which, int error, String errorMsg) {
		if (which == commandNaviInfo) {
			int check = IntroActivity.checkSafetyCoinActivity(getParent());
			MainActivity.getInstance().onIntroActivityClosed(check, null);
		}
	}
		
	private int getChartResId(double percent) {
		// Maps the obey percent to a chart image in 5-point steps, with thresholds at 7, 12, … 92.
		// 0 and 100 exactly have their own images. For example 23.4 gives graph25, 0.5 gives
		// graph5, and 99.9 gives graph95.
		if (percent == 0.0) {
			return  R.drawable.record_detail_graph0;
		} else if (percent == 100.0) {
			 return R.drawable.record_detail_graph100;
		} else if (percent < 7.0) {
			 return R.drawable.record_detail_graph5;
		} else if (percent < 12.0) {
			 return R.drawable.record_detail_graph10;
		} else if (percent < 17.0) {
			 return R.drawable.record_detail_graph15;
		} else if (percent < 22.0) {
			 return R.drawable.record_detail_graph20;
		} else if (percent < 27.0) {
			 return R.drawable.record_detail_graph25;
		} else if (percent < 32.0) {
			 return R.drawable.record_detail_graph30;
		} else if (percent < 37.0) {
			 return R.drawable.record_detail_graph35;
		} else if (percent < 42.0) {
			 return R.drawable.record_detail_graph40;
		} else if (percent < 47.0) {
			 return R.drawable.record_detail_graph45;
		} else if (percent < 52.0) {
			 return R.drawable.record_detail_graph50;
		} else if (percent < 57.0) {
			 return R.drawable.record_detail_graph55;
		} else if (percent < 62.0) {
			 return R.drawable.record_detail_graph60;
		} else if (percent < 67.0) {
			 return R.drawable.record_detail_graph65;
		} else if (percent < 72.0) {
			 return R.drawable.record_detail_graph70;
		} else if (percent < 77.0) {
			 return R.drawable.record_detail_graph75;
		} else if (percent < 82.0) {
			 return R.drawable.record_detail_graph80;
		} else if (percent < 87.0) {
			 return R.drawable.record_detail_graph85;
		} else if (percent < 92.0) {
			 return R.drawable.record_detail_graph90;
		} else {
			 return R.drawable.record_detail_graph95;
		}
	}
}

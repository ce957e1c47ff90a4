/*
 * Shows the latest drive's coin reward, scores and route shares. onCreate binds the views,
 * registers a broadcast receiver and calls requestData. requestData builds a Command whose
 * doAction looks up this device's navigation info and then loads the drive summary and drive
 * details for its tid into safeCoinSummary and safeCoinMain. The Command reports back through
 * onSuccess, which fills the views and gauges, or through onFail, which shows a toast and resets
 * the views with initData. A failed load can schedule one delayed reload through mHandler. Clicks
 * pass both models as serializable extras to the detail screens.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomGauge;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMain;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMainFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinSummary;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinSummaryFacade;
import com.solronix.network.Command;
import com.solronix.network.SafeCoinAPI;

/* 안전운전코인 보관함.
 - 안전운전코인 Main
*/
public class NewSafetyCoinMainActivity extends Activity implements View.OnClickListener, Command.CommandListener {
	private static final String TAG = NewSafetyCoinMainActivity.class.getSimpleName();
	
	/**
	 * Message code used with mHandler. When it is handled, mHandler sets mbReloadData and runs
	 * requestData(true), which is a reload that will not retry again.
	 */
	private static final int MSG_RELOAD_DATA = 0;
	/**
	 * This flag is set when the delayed reload fires and is never cleared. As a result, at most
	 * one automatic retry is ever scheduled for each instance of this activity.
	 */
	private boolean							mbReloadData		= false;
	/**
	 * True only between onStart and onStop. The broadcast receiver reloads data only while this is
	 * true.
	 */
	private boolean 						mbVisible 			= false;
	private TextView 						textSafeDriveScore, textTitleDate, textSafeCoin, textDistance, textDuration, textSpeed;
	private TextView 						textHighway, textRegularWay, textCampain;
	private CheckBox 						checkCampain;
	private CustomGauge 				gaugeSafe, gaugeNormal, gaugeDanger, gaugeDefault;
	/**
	 * Holds the date range text from the last successful load and is passed to the score list
	 * screen. It stays null until onSuccess sets it.
	 */
	private String							strDate;
	
	private Button 							mbtnObd;

	// Models
	protected SafeCoinSummary safeCoinSummary;
	protected SafeCoinMain safeCoinMain;
	
	
	/**
	 * Holds the latest request so that onSuccess and onFail can match their sender. Each call to
	 * requestData replaces it, so callbacks from an older command no longer match and are ignored.
	 */
	private Command							commandData;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RELOAD_DATA) {
				mbReloadData = true;
				requestData(true);
			}
		}
	};
	
	/* Broadcast 리시버 */
	private final BroadcastReceiver	mLocalReceiver	= new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The request_connect action is registered as well, but it falls through to an empty
			// branch.
			if ("BR_TOPBAR_SEARCH".equals(action)) {
				// This only logs. requestData itself returns early when there is no MainActivity
				// instance.
				if (MainActivity.getInstance() == null) {
					Log.e(TAG, "MainActivity.getInstance is null");				
				}
				
				if (mbVisible) {
					requestData(false);
					SafeCoinAPI.sendScreenIndex("03060100"); // 안심코인 메인 화면 보여짐.
				}
			} else if ("com.solronix.smartfinedrive.request_connect".equals(action)) {
				// 별도 처리 없음
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_new_safety_coin_main);

		 initView();
		
		 // 수신할 Action 지정
		 IntentFilter mIntentFilter = new IntentFilter("BR_TOPBAR_SEARCH");
		 mIntentFilter.addAction("com.solronix.smartfinedrive.request_connect");
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(mLocalReceiver, mIntentFilter);
	
		try {
			requestData(false);
		} catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A screen index is sent on every resume, including the first resume right after onCreate.
		SafeCoinAPI.sendScreenIndex("F3000000");
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		mbVisible = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mbVisible = false;
	}

	/* 데이터 요청 (bNoRetry가 true면 실패 시 재요청하지 않음) */
	private void requestData(final boolean bNoRetry) {		

		// Without a MainActivity instance, nothing is requested, no callback runs and no retry is
		// scheduled.
		if (MainActivity.getInstance() == null)
			return;
		
		try {
			//코인 데이터
			commandData = new Command(getParent()) {
				public void doAction(Bundle param) {
					boolean bFail = true;

					try {				
						// The tid of the first navigation info entry for this device's MAC address
						// keys both of the following lookups. If the list is empty, this line
						// throws and the load counts as failed.
						NaviInfo navInfo = NaviInfoFacade.getInstance().get(Utils.getMACAddress(NewSafetyCoinMainActivity.this.getParent())).get(0);
						//1. 주행요약 정보 
						 safeCoinSummary = SafeCoinSummaryFacade.getInstance().useNetworkChain(true).get(navInfo.tid);
						
						 //2. 주행 ID에 대한 주행관련 정보
						 safeCoinMain = SafeCoinMainFacade.getInstance().useNetworkChain(true).get(navInfo.tid);
						 
						 							
						// This is reached only when all three lookups return without throwing.
						bFail = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// For example, if the first load fails with bNoRetry false and mbReloadData
					// false, a reload is posted after 2000 ms. That reload passes bNoRetry true
					// and sets mbReloadData, so a second failure posts nothing.
					if (bFail && !bNoRetry && !mbReloadData) {
						mHandler.sendEmptyMessageDelayed(MSG_RELOAD_DATA, 2000);
					}

				}
			}.showWaitDialog(true, "주행정보를 불러오고 있습니다. 잠시만 기다려 주십시오.")
			 .setOnCommandListener(this)
			 .start();

		} catch (Exception e) {
			e.printStackTrace();				
		}
	}
	
	/* 초기화 */
	private void initView() {
		// 안전운전 점수/날짜
		textSafeDriveScore 	= (TextView) findViewById(R.id.textSafeDriveScore);
		textTitleDate 			= (TextView) findViewById(R.id.textDate);
		
		// 오늘의 안전운전 
		textSafeCoin 			= (TextView) findViewById(R.id.textSafeCoin); 	 
		textDistance 			= (TextView) findViewById(R.id.textDistance);
		textDuration 			= (TextView) findViewById(R.id.textDuration);
		textSpeed 				= (TextView) findViewById(R.id.textSpeed);
		
		textHighway 			= (TextView) findViewById(R.id.textHighway);
		textRegularWay 		= (TextView) findViewById(R.id.textRegularWay);
		textCampain 			= (TextView) findViewById(R.id.textCampain);
		
		checkCampain 		= (CheckBox) findViewById(R.id.checkCampain);
		// The checkbox is for display only. onSuccess checks it only when Mission equals 100.
		checkCampain.setClickable(false);

		//게이지
		gaugeSafe 			= (CustomGauge) findViewById(R.id.gaugeSafe);
		 
		gaugeNormal 		= (CustomGauge) findViewById(R.id.gaugeNormal);

		gaugeDanger 		= (CustomGauge) findViewById(R.id.gaugeDanger);
		
		gaugeDefault 		= (CustomGauge) findViewById(R.id.gaugeDefault);
		
		
		//이벤트 바인딩
		View view = findViewById(R.id.frameGauge);
		view.setOnClickListener(this);
		
		view = findViewById(R.id.cellScore);
		view.setOnClickListener(this);
		
		view = findViewById(R.id.cellSafeCoin);
		view.setOnClickListener(this);
		
		mbtnObd = (Button) findViewById(R.id.btn_obd);
		mbtnObd.setOnClickListener(this);
	}

	/* 프로그레스 바 애니메이션 */
	private void setGaugeData(int nSafe, final int nNormal) {
		// The normal gauge starts at the angle where the safe gauge's animation stopped. This is
		// why nNormal is final and is set only inside the finish callback.
		gaugeSafe.setValue(nSafe, new CustomGauge.AnimFinishListener() {
			@Override
			public void onAnimationFinished() {
				gaugeNormal.mStartAngel = gaugeSafe.getCurrentAngle();
				gaugeNormal.setValue(nNormal, null);
		
			}
		});
	}
	
	/* 주행정보 상세보기 화면 이동. */
	private void goSafetyCoinScoreList(String pageTitle, int filterType) 
	{
		Bundle extras = new Bundle();
		extras.putString("EXTRA_TITLE", pageTitle);
		// strDate is null if no load has succeeded yet.
		extras.putString("EXTRA_DATE", strDate);
		extras.putInt("EXTRA_FILTER", filterType);
		extras.putBoolean("EXTRA_IS_REFRESH", true);
		
		Intent intent = new Intent(this, SafetyCoinScore.class);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);		
	}
	
	
	@Override
	public void onClick(View v) {		
		try {
			// Both models are put into the extras even if they are still null, as happens when a
			// cell is clicked before any load succeeds.
			Bundle extras = new Bundle();
			extras.putSerializable("safeCoinSummary", safeCoinSummary);
			extras.putSerializable("safeCoinMain", safeCoinMain);
		
			switch (v.getId()) {				
			case R.id.cellSafeCoin:
				// 안심 주행 코인 랭킹
				Intent intentSafety = new Intent(this, SafetyCoinRankActivity.class);
				intentSafety.putExtras(extras);
				intentSafety.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentSafety);
				SafeCoinAPI.sendScreenIndex("03060200"); // 순위보기 화면 보여짐.
				break;
				 
			case R.id.cellScore:
				// 주행상세 정보
				goSafetyCoinScoreList("주행상세정보", 0);
				SafeCoinAPI.sendScreenIndex("03060300"); // 주행상세 정보 보기.
				break;
			case R.id.frameGauge:
				// 안전운전 주행정보 보기
			    Intent intentSafetyInfo = new Intent(this, SafetyDriveInfoActivity.class);
			    intentSafetyInfo.putExtras(extras);
			    intentSafetyInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentSafetyInfo);
				SafeCoinAPI.sendScreenIndex("03060600"); // 안전운전 점수 보기.
				break;
			case R.id.btn_obd:
				  // OBD 차량 정보 
				    Intent intentSafetyObd = new Intent(this, SafetyCoinObdActivity.class);
				    intentSafetyObd.putExtras(extras);
				    intentSafetyObd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentSafetyObd);
					break;
			}
			
		} catch( Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The coin is the discount times the distance in kilometres, truncated to a long, plus the
	 * bonus, then formatted by Utils.formatWon. For example, if meter2Kilometers gives 12.5, a
	 * discount of 80 and a bonus of 100 give 1000 + 100 = 1100.
	 */
	public static String calcLastSafeCoin(long dist, int discount, int bonusPoint) {
		long lastCoin =  (long)(discount * Utils.meter2Kilometers(dist)) + bonusPoint;
		return Utils.formatWon(lastCoin) ;
	}

	@Override
	public void onSuccess(Command sender, Bundle param) {
	    
		try {
			if (sender == commandData) {
				if ( safeCoinMain == null ){
					return;
				}

				// Without drive details nothing is shown. The early return above keeps the views
				// unchanged in that case.
				strDate = SafeCoinMain.getDateString(safeCoinMain.StDrive, safeCoinMain.EdDrive);		    
				textTitleDate.setText(strDate);
				// 오늘의 안전 운전 코인 = 주행거리(km) * 안전운전 점수 + 미션 값
				textSafeCoin.setText(calcLastSafeCoin(safeCoinMain.Distance, safeCoinMain.DriveScore, safeCoinMain.Mission ));
				textDistance.setText(Utils.meterToKilometers4(safeCoinMain.Distance));
			
				textDuration.setText(Utils.minutesToColonString(safeCoinMain.DriveMin));
				textSpeed.setText(String.valueOf(safeCoinMain.AvgSpeed));
				textHighway.setText(String.valueOf(safeCoinMain.HighwayRate));
				// The regular-road share is the rest of the highway percentage. For example, a
				// HighwayRate of 70 shows 30.
				textRegularWay.setText(String.valueOf((100 - safeCoinMain.HighwayRate)));
				textCampain.setText(safeCoinSummary.CampaignMessage);
				textSafeDriveScore.setText(String.valueOf(safeCoinMain.DriveScore));
				if( safeCoinMain.Mission == 100){
					checkCampain.setChecked(true);
				}
				else{
					checkCampain.setChecked(false);
				}
				calcDriveCount();		// 주행상세정보
				// The OBD button is shown only when FuelCost is positive and is hidden otherwise.
				if ( safeCoinMain.FuelCost > 0 ){
					mbtnObd.setVisibility(View.VISIBLE);
				}
				else {
					mbtnObd.setVisibility(View.GONE);
				}
			}
		} catch( Exception e) {
			e.printStackTrace();
		}

	}

	/* 주행상세 정보 */
	private void calcDriveCount() {
		double dblSafeCnt 		= safeCoinMain.SafeScore;
		double dblDangerCnt 	= safeCoinMain.DangerScore;
		// Normal share is what remains of 100 after safe and danger, e.g. 60 and 15 give 25.
		// It is 0 when the safe, danger and total scores are all zero.
		double dblTotalCnt 	= safeCoinMain.DriveScore;
		double dblNormalCnt 	= (dblSafeCnt == 0 && dblDangerCnt == 0 && dblTotalCnt == 0) ? 0 : 100 - dblSafeCnt - dblDangerCnt;
		

		// Because the line above makes the normal share 0 when all three inputs are 0, the
		// placeholder gauge shows only when the safe, danger and drive scores are all zero.
		if( dblSafeCnt == 0 && dblDangerCnt == 0 && dblNormalCnt  == 0 && dblTotalCnt == 0 ){
			gaugeDefault.setVisibility(View.VISIBLE);
		}
		else{
			gaugeDefault.setVisibility(View.GONE);
		}
		

		
		// 프로그레스바 초기화
		setGaugeData((int)(dblSafeCnt), (int)(dblNormalCnt));
		 

	}
	
	/**
	 * Back is handed to the MainActivity instance when one exists, and otherwise to the parent
	 * activity.
	 */
	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().onBackPressed();
			return ;
		}
		
		this.getParent().onBackPressed();
	}

	@Override
	public void onFail(Command sender, int errCode, String errMsg) {
		if( sender == commandData){
			
			// 304: 주행정보 없음
			if( errCode == 304 ){
				errMsg="최근 주행정보가 없습니다.";
			}
		
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			
			// Only the views are reset. safeCoinSummary, safeCoinMain and strDate keep their
			// earlier values for the click handlers.
			initData();
		}
		
	}

	/**
	 * This sets text to zero or empty and shows the placeholder gauge. It leaves the gauge values
	 * and the OBD button's visibility as they were.
	 */
	private void initData() {
		textSafeCoin.setText("0");
		textTitleDate.setText("");
		textDistance.setText("0");
		textDuration.setText("0");
		textSpeed.setText("0");
		textHighway.setText("0");
		textRegularWay.setText("0");
		textCampain.setText("");
		checkCampain.setChecked(false);
		textSafeDriveScore.setText("0");
		gaugeDefault.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending reload message stops mHandler from calling requestData after this
		// activity is destroyed.
		unregisterReceiver(mLocalReceiver);
		mHandler.removeMessages(MSG_RELOAD_DATA);
		
		super.onDestroy();
	}

	
}

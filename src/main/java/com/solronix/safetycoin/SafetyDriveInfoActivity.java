/*
 * Shows the current device's safe-driving score and five event ratio bars (start, stop,
 * acceleration, deceleration, speed). onResume starts a Command whose doAction looks up the
 * navigation record for this device's MAC address, then loads the main score and the drive-detail
 * list into fields. The command reports back to this activity as listener: onSuccess reads those
 * two fields to fill the views, and onFail clears the score and disables every bar. initView must
 * run in onCreate before any of this, since both callbacks use the view fields it sets.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomRateBar;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetail;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetailFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMain;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMainFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.util.LinkedList;

import org.json.JSONException;

public class SafetyDriveInfoActivity extends Activity implements View.OnClickListener, Command.CommandListener {
	private Context mContext;
	
	/**
	 * Set by the command's doAction and read in onSuccess, so it is only valid after a successful
	 * run.
	 */
	protected SafeCoinMain safeCoinMain;
	private TextView textSafeScore;
	private CustomRateBar rateBarSafeScore;
	private CustomRateBar rateBarStart;
	private CustomRateBar rateBarStop;
	private CustomRateBar rateBarAccel;
	private CustomRateBar rateBarDecell;
	private CustomRateBar rateBarSpeed;
	
	/**
	 * Drive events for this device, filled in doAction; onSuccess counts events of each type in it
	 * to size the bars.
	 */
	protected LinkedList<SafeCoinDriveDetail> driveDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_safety_drive_info);
		
		initView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(),
				"B406000000",
				"안전운전정보");
		// Runs on every resume, not just creation, so returning to the screen always reloads from
		// the network with refresh true.
		requestData(true);
	}
	/**
	 * Builds and starts a Command that shows a wait dialog while it runs and reports to onSuccess
	 * or onFail on this activity.
	 */
	private void requestData(final boolean refresh) {
		commandData = new Command(mContext) {
			
			@Override
			public void doAction(Bundle data) throws NetworkException, JSONException {
				// 네비 정보 확보(TID를 얻기 위해)
				NaviInfo naviInfo = NaviInfoFacade.getInstance().get(Utils.getMACAddress(mContext)).get(0);
				
				// 메인 스코어 
				safeCoinMain = SafeCoinMainFacade.getInstance().get(naviInfo.tid);
				
				// 운행세부정보
				
				SafeCoinDriveDetailFacade.Parameter driveParam = new SafeCoinDriveDetailFacade.Parameter();
				// Index 0 asks for the detail list starting at its first entry.
				driveParam.mac = Utils.getMACAddress(mContext);
				driveParam.index = 0;

				// With refresh the facade is called through useNetworkChain(true); otherwise the
				// plain get is used.
				if(refresh) {
					driveDetails = (LinkedList) SafeCoinDriveDetailFacade.getInstance().useNetworkChain(true).get(driveParam);
				} else {
					driveDetails = (LinkedList) SafeCoinDriveDetailFacade.getInstance().get(driveParam);
				}
				
				
			}
		}.showWaitDialog(true, "운전정보를 수신중입니다.")
		.setOnCommandListener(this).start();
	}
	
	/**
	 * Holds the most recently started command; each requestData call replaces it.
	 */
	private Command commandData;
	
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		textSafeScore = (TextView) findViewById(R.id.textSafeScore);
		rateBarSafeScore = (CustomRateBar) findViewById(R.id.rateBarSafeScore);
		rateBarStart = (CustomRateBar) findViewById(R.id.rateBarStart);
		rateBarStop = (CustomRateBar) findViewById(R.id.rateBarStop);
		rateBarAccel = (CustomRateBar) findViewById(R.id.rateBarAccel);
		rateBarDecell = (CustomRateBar) findViewById(R.id.rateBarDecell);
		rateBarSpeed = (CustomRateBar) findViewById(R.id.rateBarSpeed);
		
	}
	
	@Override
	public void onBackPressed() {
		SafeCoinAPI.sendScreenIndex("03060601");
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other ids are ignored.
		if(v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}
	@Override
	public void onSuccess(Command command, Bundle resultData) {
		textSafeScore.setText(String.valueOf(safeCoinMain.DriveScore));
		// The middle segment is the remainder to 100. For example, safe 60 and danger 15 give 25.
		// All three scores zero give a zero middle segment, so the bar shows no data.
		rateBarSafeScore.setRate(safeCoinMain.SafeScore, (safeCoinMain.SafeScore == 0 && safeCoinMain.DangerScore == 0 && safeCoinMain.DriveScore == 0) ? 0 : 100 - safeCoinMain.SafeScore - safeCoinMain.DangerScore, safeCoinMain.DangerScore);
		
		// With no drive events, the five event bars keep their current state and only the score
		// bar is updated.
		if(driveDetails.size() <= 0) return;
		
		SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidStart,
				SafeCoinDriveDetail.DriveEvent.SafeStart, SafeCoinDriveDetail.DriveEvent.NormalStart);
		
		int safe = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.SafeStart);
		int rapid = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidStart);
		int normal = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.NormalStart);
		
		// Bars take (good, middle, bad) in that order, matching the score bar's safe, remainder,
		// danger layout.
		rateBarStart.setRate(safe, normal, rapid);
		
		
		SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidStop,
				SafeCoinDriveDetail.DriveEvent.SafeStop, SafeCoinDriveDetail.DriveEvent.NormalStop);
		
		safe = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.SafeStop);
		rapid = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidStop);
		normal = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.NormalStop);
		
		rateBarStop.setRate(safe, normal, rapid);
		
		SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidUp,
				SafeCoinDriveDetail.DriveEvent.SafeUp, SafeCoinDriveDetail.DriveEvent.NormalUp);
		
		safe = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.SafeUp);
		rapid = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidUp);
		normal = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.NormalUp);
		
		rateBarAccel.setRate(safe, normal, rapid);
		
		
		SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidDown,
				SafeCoinDriveDetail.DriveEvent.SafeDown, SafeCoinDriveDetail.DriveEvent.NormalDown);
		
		safe = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.SafeDown);
		rapid = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.RapidDown);
		normal = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.NormalDown);
		
		rateBarDecell.setRate(safe, normal, rapid);

		SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.OverSpeed,
				SafeCoinDriveDetail.DriveEvent.GoodSpeed, SafeCoinDriveDetail.DriveEvent.NormalSpeed);
		
		safe = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.GoodSpeed);
		rapid = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.OverSpeed);
		normal = SafeCoinDriveDetail.getCount(driveDetails, SafeCoinDriveDetail.DriveEvent.NormalSpeed);
		
		// For speed, GoodSpeed fills the good slot and OverSpeed fills the bad slot that holds
		// rapid counts for the other bars.
		rateBarSpeed.setRate(safe, normal, rapid);
	}
	
	
	@Override
	public void onFail(Command command, int errCode, String errmsg) {
		
		// Error code 304 shows a fixed message in place of errmsg; any other code shows the
		// message passed in.
		Toast.makeText(this, errCode == 304 ? "최근 주행정보가 없습니다." : errmsg, Toast.LENGTH_LONG).show();
		
		// Clearing the text and disabling all six bars keeps values from an earlier success from
		// looking current.
		textSafeScore.setText("");
		rateBarSafeScore.setEnabled(false);
		rateBarStart.setEnabled(false);
		rateBarStop.setEnabled(false);
		rateBarAccel.setEnabled(false);
		rateBarDecell.setEnabled(false);
		rateBarSpeed.setEnabled(false);
	}
}

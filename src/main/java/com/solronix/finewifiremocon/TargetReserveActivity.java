/*
 * Lets the user pick a start date, a start time and a length of one to six hours for a place
 * passed in the launching intent, then sends a timed destination reservation through SafeCoinAPI.
 * When the intent carries a reservation key, that reservation is deleted first, and the new one is
 * sent only from the delete's success callback. The start Calendar is shared by the pickers, the
 * button labels and the request builder, so each picker callback writes into it and then refreshes
 * its label. A successful reservation shows a toast and returns RESULT_FIRST_USER, while a failure
 * shows a fail popup and keeps the screen open.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.STTUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Serves as the click listener for every button and as the listener for the reserve command, so
 * onSuccess and onFail below handle the reservation result; the delete command uses its own
 * listener.
 */
public class TargetReserveActivity extends Activity implements View.OnClickListener, Command.CommandListener {
	private static final String TAG = TargetReserveActivity.class.getSimpleName();

	/**
	 * Kept so the anonymous listeners and commands can pass this activity as their Context.
	 */
	private TargetReserveActivity mInstance = this;

	/**
	 * Intent keys: the begin time is read as a 14-digit yyyyMMddHHmmss string, the rkey names a
	 * reservation to replace, and the item data is a serialized PlaceItem.
	 */
	public static final String EXTRA_BEGIN_TIME = "EXTRA_BEGIN_TIME";
	public static final String EXTRA_RKEY = "EXTRA_RKEY";
	public static final String EXTRA_TARGET_RESERVE_ITEM_DATA = "EXTRA_TARGET_RESERVE_ITEM_DATA";
	private String mBeginTime = "";
	/**
	 * Non-null means edit mode, where sendTargetReserve deletes this reservation before sending
	 * the new one; it is set to null after that delete succeeds.
	 */
	private String mRkey = "";

	private PlaceItem mPlaceItem;
	private Button mButtonStartDate;
	private Button mButtonStartTime;
	private Button mButtonEndTime;
	private Button mButtonCancel;
	private Button mButtonTargetReserveComplete;
	
	CustomPopup popupFail;

	/**
	 * Start of the reservation window, set in init and changed afterwards only by the date and
	 * time pickers.
	 */
	Calendar mcalendarStart;
	Calendar mCalendarEnd;
	/**
	 * Reservation length in whole hours, from 1 to 6, chosen in the end-time popup; it stays 1 if
	 * the popup is cancelled or never opened.
	 */
	private int mnTargetReserveEndTime = 1;

	private NaviInfo mnaviInfo;
	private ArrayList<NaviInfo> mnaviInfoList = null;
	private Command commandNaviInfo;
	private Command commandTargetReserve;
	private Command mDeleteCommand;

	private Button mbtnReservedDst;

	private STTUtil mSttUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mPlaceItem = (PlaceItem)intent.getSerializableExtra(EXTRA_TARGET_RESERVE_ITEM_DATA);
		mBeginTime = intent.getStringExtra(EXTRA_BEGIN_TIME);
		mRkey = intent.getStringExtra(EXTRA_RKEY);
		
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the screen view is logged more than once per
		// creation.
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B106000000", "목적지시간예약");
	}

	private void init() {

		setContentView(R.layout.activity_target_reserve);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// Defaults to the current time when no begin time was passed.
		mcalendarStart = Calendar.getInstance();
		// Character ranges 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14 give year, month, day, hour,
		// minute and second. The month has 1 subtracted because Calendar months are zero-based, so
		// the digits 03 become Calendar.MARCH. A string shorter than 14 characters or containing
		// non-digits throws here.
		if(null != mBeginTime) {	
			mcalendarStart.set(
					Integer.parseInt(mBeginTime.substring(0, 4)), 
					Integer.parseInt(mBeginTime.substring(4, 6))-1, 
					Integer.parseInt(mBeginTime.substring(6, 8)), 
					Integer.parseInt(mBeginTime.substring(8, 10)), 
					Integer.parseInt(mBeginTime.substring(10, 12)), 
					Integer.parseInt(mBeginTime.substring(12, 14)));
		}
		
		mButtonStartDate = (Button) findViewById(R.id.btn_start_date);
		mButtonStartDate.setOnClickListener(this);

		mButtonStartTime = (Button) findViewById(R.id.btn_start_time);
		mButtonStartTime.setOnClickListener(this);

		// Both labels read mcalendarStart, so they must be filled after it is parsed above.
		updateStartDate();
		updateStartTime();
		mButtonEndTime = (Button) findViewById(R.id.btn_end_time);
		mButtonEndTime.setOnClickListener(this);

		mButtonTargetReserveComplete = (Button) findViewById(R.id.btn_target_reserve_complete);
		mButtonTargetReserveComplete.setOnClickListener(this);

		mButtonCancel = (Button) findViewById(R.id.btn_target_reserve_cancel);
		mButtonCancel.setOnClickListener(this);
		
		mbtnReservedDst = (Button) findViewById(R.id.btn_reserved_dst);
		mbtnReservedDst.setOnClickListener(this);
		
		// The saved-destinations button appears only while a BeforeDriveActivity instance exists,
		// and its label formats that activity's scheduled-list size, for example 3 entries, into
		// reserved_dst_count.
		if(BeforeDriveActivity.getInstance() != null) {
			int mDataSize = BeforeDriveActivity.getInstance().mllScheduledDstData.size();
			String mDstNumber = String.format(getResources().getString(R.string.reserved_dst_count), mDataSize);
			mbtnReservedDst.setText(mDstNumber);

			mbtnReservedDst.setVisibility(View.VISIBLE);
		}
		
		// Enables the three time buttons, which also logs screen index 00010802.
		setTargetReserveTimeEnable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			SafeCoinAPI.sendScreenIndex("00010811");
			onBackPressed();
			break;

		case R.id.btn_start_date :
			// The picker opens on the current start date, and dateSetListener writes the choice
			// back into mcalendarStart.
			new DatePickerDialog(mInstance, dateSetListener, 
					mcalendarStart.get(Calendar.YEAR), 
					mcalendarStart.get(Calendar.MONTH), 
					mcalendarStart.get(Calendar.DAY_OF_MONTH)).show();
			break;

		case R.id.btn_start_time :
			// false selects a 12-hour picker, matching the 오전/오후 label built by updateStartTime.
			new TimePickerDialog(mInstance, timeSetListener, 
					mcalendarStart.get(Calendar.HOUR_OF_DAY), 
					mcalendarStart.get(Calendar.MINUTE), 
					false).show();
			break;

		case R.id.btn_end_time :
			// Each option stores its hour count and button label; btnCancel only hides the popup,
			// so the previous length is kept.
			final CustomPopup popup = new CustomPopup(mInstance);
			popup.build(R.layout.popup_target_reserve_endtime_menu, new CustomPopup.CustomPopupListener() {

				@Override
				public void onButtonClicked(View v) {
					popup.hideDialog();

					switch(v.getId()) {
					case R.id.btnTargetReserveEndTime1 :
						SafeCoinAPI.sendScreenIndex("00010803");
						mnTargetReserveEndTime = 1;
						mButtonEndTime.setText("1시간");
						break;

					case R.id.btnTargetReserveEndTime2 :
						SafeCoinAPI.sendScreenIndex("00010804");
						mnTargetReserveEndTime = 2;
						mButtonEndTime.setText("2시간");
						break;

					case R.id.btnTargetReserveEndTime3 :
						SafeCoinAPI.sendScreenIndex("00010805");
						mnTargetReserveEndTime = 3;
						mButtonEndTime.setText("3시간");
						break;

					case R.id.btnTargetReserveEndTime4 :
						SafeCoinAPI.sendScreenIndex("00010806");
						mnTargetReserveEndTime = 4;
						mButtonEndTime.setText("4시간");
						break;

					case R.id.btnTargetReserveEndTime5 :
						SafeCoinAPI.sendScreenIndex("00010807");
						mnTargetReserveEndTime = 5;
						mButtonEndTime.setText("5시간");
						break;

					case R.id.btnTargetReserveEndTime6 :
						SafeCoinAPI.sendScreenIndex("00010808");
						mnTargetReserveEndTime = 6;
						mButtonEndTime.setText("6시간");
						break;

					}
				}
			}, new int[]{
					R.id.btnTargetReserveEndTime1,
					R.id.btnTargetReserveEndTime2,
					R.id.btnTargetReserveEndTime3,
					R.id.btnTargetReserveEndTime4,
					R.id.btnTargetReserveEndTime5,
					R.id.btnTargetReserveEndTime6,
					R.id.btnCancel
			}).show();
			break;

		case R.id.btn_target_reserve_complete :
			SafeCoinAPI.sendScreenIndex("00010809");
			sendTargetReserve();
			break;

		case R.id.btn_target_reserve_cancel :
			SafeCoinAPI.sendScreenIndex("00010810");
			onBackPressed();
			break;

		case R.id.btn_reserved_dst :
			// FLAG_ACTIVITY_SINGLE_TOP reuses ReservedDstActivity when it is already on top
			// instead of stacking another copy.
			Intent mReservedDstIntent = new Intent(mInstance, ReservedDstActivity.class);
			mReservedDstIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mReservedDstIntent);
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

		if(null != mSttUtil)
			mSttUtil.destroy();

	}	

	/**
	 * Toggles the start date, start time and length buttons together, and every call also sends
	 * screen index 00010802.
	 */
	private void setTargetReserveTimeEnable(Boolean enable) {
		SafeCoinAPI.sendScreenIndex("00010802");
		mButtonStartDate.setEnabled(enable);
		mButtonStartTime.setEnabled(enable);
		mButtonEndTime.setEnabled(enable);
	}

	/**
	 * Text for the wait dialog shown while the reserve command runs.
	 */
	private String reqMessge;


	/**
	 * When editing, this runs twice. The first call only starts the delete; the delete's onSuccess
	 * clears mRkey and calls back here, and the second call builds the reserve command.
	 */
	private void sendTargetReserve() {

		// 수정 시 기존 예약 목적지를 먼저 삭제
		if(mRkey != null) {
			// The reserve command below is sent only after this delete succeeds.
			deleteDest(mRkey);
			return;
		}

		reqMessge = " 예약중입니다. 잠시만 기다려 주십시오.";
		(commandTargetReserve = new Command(mInstance) {

			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException {

				// 종료 시각은 시작 시각 + 선택 시간 - 1분
				mCalendarEnd = (Calendar) mcalendarStart.clone();
				mCalendarEnd.add(Calendar.HOUR_OF_DAY, mnTargetReserveEndTime);
				mCalendarEnd.add(Calendar.MINUTE, -1);

				// The window is sent as "start,end", with both times formatted yyyyMMddHHmmss.
				StringBuilder sb = new StringBuilder();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				sb.append(sdf.format(mcalendarStart.getTime()));
				sb.append(",");
				sb.append(sdf.format(mCalendarEnd.getTime()));
				Log.v(TAG, "sendTargetReserve(): " + sb.toString());

				// Sends the place's PoiStr, its coordinates as EPoiY then EPoiX joined by a comma,
				// the flag true and the window string.
				SafeCoinAPI.sendTargetReserve(
						mPlaceItem.PoiStr, 
						mPlaceItem.EPoiY+","+mPlaceItem.EPoiX, 
						true, 
						sb.toString());
			}
		}
		.showWaitDialog(true, reqMessge)
		.setOnCommandListener(this)
		.start())
		.setUseCustomToastMsg(true);

	}

	/**
	 * Sends the delete request only when smartFineFUCKey is longer than 2 characters. On success
	 * the reservation is sent; on failure the fail popup is shown.
	 */
	private void deleteDest(final String rkey) {
		// The delete runs as a separate command: its success drives the reservation, and its
		// failure reuses this activity's fail popup.
		mDeleteCommand = new Command(mInstance) {

			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException {
				String key = FineRemoconApp.getApp().smartFineFUCKey;
				if(key.length() > 2) {
					if(mDeleteCommand != null) {
						if(mDeleteCommand.toString().contains("success")){
							// 성공 시 실행되지 않도록 return 처리
							return;
						}
					}
					// The delete request carries the app key and the reservation key as KEY and
					// RKEY parameters of REQF105.
					SafeCoinAPI.get("REQF105?KEY="+key+"&RKEY="+rkey, SafeCoinAPI.getURL_14807());
				} else {
					Log.e(TAG, "emailKey length error : " + key);
				}

			}
		}.start().setOnCommandListener(new Command.CommandListener() {

			@Override
			public void onSuccess(Command command, Bundle bundle) {
				Log.i(TAG, "Reserved destnation delete success");
				// Must be cleared before the call below, or sendTargetReserve would start another
				// delete instead of the reservation.
				mRkey = null;
				sendTargetReserve();
			}

			@Override
			public void onFail(Command command, int errorCode, String errorMsg) {
				Log.i(TAG, "Reserved destnation delete fail");
				mInstance.onFail(command, errorCode, errorMsg);
			}
		});
	}

	/**
	 * Replaces the date while keeping the hour and minute already chosen.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mcalendarStart.set(year, monthOfYear, dayOfMonth);
			mcalendarStart.set(
					year, 
					monthOfYear, 
					dayOfMonth, 
					mcalendarStart.get(Calendar.HOUR_OF_DAY), 
					mcalendarStart.get(Calendar.MINUTE));

			updateStartDate();
		}
	};

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Replaces the hour and minute while keeping the chosen date.
			mcalendarStart.set(
					mcalendarStart.get(Calendar.YEAR), 
					mcalendarStart.get(Calendar.MONTH), 
					mcalendarStart.get(Calendar.DAY_OF_MONTH), 
					hourOfDay, 
					minute);

			updateStartTime();
		}
	};

	/**
	 * Builds a 년/월/일 label, adding 1 to the zero-based Calendar month.
	 */
	private void updateStartDate() {
		StringBuilder sb = new StringBuilder();
		sb.append(mcalendarStart.get(Calendar.YEAR) + "년");
		sb.append(" ");
		sb.append((mcalendarStart.get(Calendar.MONTH) + 1) + "월");
		sb.append(" ");
		sb.append(mcalendarStart.get(Calendar.DAY_OF_MONTH) + "일");

		mButtonStartDate.setText(sb.toString());
	}

	private void updateStartTime() {
		StringBuilder sb = new StringBuilder();
		// Builds a 12-hour label: hour 13 shows as 오후 1시, 12 stays 오후 12시, and morning hours show
		// as stored. Minutes are not zero-padded, so minute 5 shows as 5분.
		if(12 <= mcalendarStart.get(Calendar.HOUR_OF_DAY)) {
			sb.append("오후");
			sb.append(" ");
			sb.append((mcalendarStart.get(Calendar.HOUR_OF_DAY) == 12 ? 12 : mcalendarStart.get(Calendar.HOUR_OF_DAY)-12) + "시");
		} else {
			sb.append("오전");
			sb.append(" ");
			sb.append(mcalendarStart.get(Calendar.HOUR_OF_DAY) + "시");
		}
		sb.append(" ");
		sb.append(mcalendarStart.get(Calendar.MINUTE) + "분");

		mButtonStartTime.setText(sb.toString());
	}

	/**
	 * Reached only for the reserve command, because the delete command has its own listener.
	 */
	@Override
	public void onSuccess(Command command, Bundle bundle) {
		Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 시간에 목적지로 안내를 시작합니다.", Toast.LENGTH_SHORT).show();
		startBeforeDriveActivity();
	}

	@Override
	public void onFail(Command command, int errorCode, String errorMsg) {
		// Builds a new popup on each failure; btnYes only dismisses it, leaving the user on this
		// screen with the same inputs.
		popupFail = new CustomPopup(this);
		popupFail.build(R.layout.popup_target_reserve_fail, new CustomPopup.CustomPopupListener() {

			@Override
			public void onButtonClicked(View v) {
				popupFail.hideDialog();

				switch (v.getId()) {
				case R.id.btnYes :
					break;
				}
			}
		}, new int[]{
				R.id.btnYes
		}).show();

	}

	//네비게이션으로 복귀(목적지예약성공)
	public void startBeforeDriveActivity() {
		// RESULT_FIRST_USER lets the caller tell a completed reservation from a plain back press,
		// which leaves the default cancelled result.
		setResult(RESULT_FIRST_USER);
		onBackPressed();
	}

}

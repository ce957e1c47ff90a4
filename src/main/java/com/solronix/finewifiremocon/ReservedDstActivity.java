/*
 * Shows the reserved destinations held in BeforeDriveActivity's shared list. Any entry whose
 * BEGIN_DATETIME is "0" is split off as the undated direct destination, and the rest are listed
 * with delete, modify and to-direct buttons. onCreate closes at once when the shared list is
 * missing or empty. Otherwise init() builds the layout and a filtered copy, then refreshData()
 * reloads the shared list through SafeCoinScheduledDstCheckFacade and either calls init() again or
 * finishes when the reload leaves it empty. Delete and to-direct send a REQF105 or REQF108 request
 * through SafeCoinAPI and refresh on success, while modify hands the entry to
 * TargetReserveActivity and closes this screen.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinScheduledDstCheck;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinScheduledDstCheckFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.util.LinkedList;

import org.json.JSONException;

public class ReservedDstActivity extends Activity {

	private static final String TAG = ReservedDstActivity.class.getSimpleName();

	// 예약된 목적지 리스트
	public LinkedList<SafeCoinScheduledDstCheck> mllScheduledDstData;

	private Button mbtnCancle, mbtnDelete;
	private ListView mlvReserved;
	private Command mReservedDstCommand;
	private Command mDeleteCommand, mModifyCommand;
	private ReservedDstActivity mInstance;
	private ReservedListAdapter mReservedListAdapter;
	/**
	 * The undated entry chosen by pickNotRegDst, or a fresh SafeCoinScheduledDstCheck when the
	 * list has none; the direct delete button and the to-direct button both read it.
	 */
	private SafeCoinScheduledDstCheck mNotRegDst;
	private TextView mtvDestDirect;

	/**
	 * Row index of the last tapped list button; popup callbacks read it when Yes is pressed, so
	 * the button sets it before opening the popup.
	 */
	private int mnSelectedPos;
	CustomPopup mCustomPopup;
	
	public void setItems(LinkedList<SafeCoinScheduledDstCheck> lts) {
		this.mllScheduledDstData = lts;
	}
	
	/**
	 * Accepts the untyped result of LinkedList.clone() and copies only the
	 * SafeCoinScheduledDstCheck elements into a new list; any argument that is not a LinkedList
	 * yields an empty list.
	 */
	public void setItems(Object lts){
		LinkedList<SafeCoinScheduledDstCheck> newList = new LinkedList<SafeCoinScheduledDstCheck>(); 
		if(lts instanceof LinkedList){
			for(int i = 0; i < ((LinkedList<?>)lts).size(); i++){
				Object o = ((LinkedList<?>)lts).get(i);
				if(o instanceof SafeCoinScheduledDstCheck){
					newList.add((SafeCoinScheduledDstCheck)o);
				}
			}
		}
		setItems(newList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation is left unspecified only on API 26; every other level is locked to
		// portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// API 26
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		this.mInstance = this;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The activity closes before any layout is set, so init() and refreshData() only ever run
		// with a non-empty shared list.
		if (BeforeDriveActivity.getInstance() == null || BeforeDriveActivity.getInstance().mllScheduledDstData == null
				|| BeforeDriveActivity.getInstance().mllScheduledDstData.size() <= 0) {
			Toast.makeText(this, "예약된 목적지가 없습니다.", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		init();

		this.refreshData();
	}

	/**
	 * Runs from onCreate and again after each successful refresh, rebuilding the whole layout each
	 * time; the first shared entry decides the layout, and when its BEGIN_DATETIME is "0" the
	 * no-time layout also shows the direct destination with its own delete button.
	 */
	private void init() {
		try {
			// POI_NAME에 값만 있는 경우(날짜 값이 존재하지 않음) : direct
			if (BeforeDriveActivity.getInstance().mllScheduledDstData.get(0).BEGIN_DATETIME.equals("0")) {
				setContentView(R.layout.activity_reserved_dst_no_time);

				mtvDestDirect = (TextView) findViewById(R.id.tv_dest_direct);
				mtvDestDirect.setText(BeforeDriveActivity.getInstance().mllScheduledDstData.get(0).POI_NAME);

				mbtnDelete = (Button) findViewById(R.id.btnDelete);
				mbtnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showPopupDelete(0, true);
					}
				});
			} else {
				setContentView(R.layout.activity_reserved_dst);
			}

			mbtnCancle = (Button) findViewById(R.id.btnCancle);
			mbtnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mlvReserved = (ListView) findViewById(R.id.lv_reserved);

			// Working from a clone means pickNotRegDst removes entries only from this copy, not
			// from BeforeDriveActivity's list, which init() reads again after a refresh.
			this.mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();

			if (BeforeDriveActivity.getInstance() == null) {
				return;
			}
			setItems(BeforeDriveActivity.getInstance().mllScheduledDstData.clone());
			// Must run before the adapter is attached, because the adapter counts its rows from
			// mllScheduledDstData.
			pickNotRegDst();
			this.mReservedListAdapter = new ReservedListAdapter(mInstance);
			this.mlvReserved.setAdapter(this.mReservedListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByPopupView(this.getApplicationContext(), "P105000000", "예약된목적지팝업");
	}

	// 날짜 및 시간설정 getDateTime = yyyymmddhhmm
	private String getDateTime(String t) {
		// Hours of 12 and above become 오후 with twelve subtracted, and 12 itself stays 12: an input
		// ending "1430" gives 오후 2시 30분 and one ending "1205" gives 오후 12시 05분. Morning hours keep
		// their two digits, so "0905" shows 오전 09시 05분. Input shorter than 12 characters or with a
		// non-numeric hour throws and returns an empty string.
		try {
			Log.e("csla", "t : " + t);
			if (Integer.parseInt(t.substring(8, 10)) >= 12) {
				int meridiemHour = Integer.parseInt(t.substring(8, 10)) - 12;
				if (meridiemHour == 0) {
					meridiemHour = 12;
				}
				return t.substring(0, 4) + "년 " + t.substring(4, 6) + "월 " + t.substring(6, 8) + "일 오후 "
						+ meridiemHour + "시 " + t.substring(10, 12) + "분";
			} else {
				return t.substring(0, 4) + "년 " + t.substring(4, 6) + "월 " + t.substring(6, 8) + "일 오전 "
						+ t.substring(8, 10) + "시 " + t.substring(10, 12) + "분";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Packs the entry into a PlaceItem whose start and end both use LON as X and LAT as Y, and
	 * passes along its BEGIN_DATETIME and RKEY.
	 */
	private void startTargetReserveActivity(int pos) {
		PlaceItem item = new PlaceItem();
		item.PoiStr = mllScheduledDstData.get(pos).POI_NAME;
		item.LHCodeNm = "";
		item.PoiX = mllScheduledDstData.get(pos).LON;
		item.PoiY = mllScheduledDstData.get(pos).LAT;
		item.EPoiX = mllScheduledDstData.get(pos).LON;
		item.EPoiY = mllScheduledDstData.get(pos).LAT;

		final Intent intent = new Intent(mInstance, TargetReserveActivity.class);
		intent.putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", item);
		intent.putExtra("EXTRA_BEGIN_TIME", mllScheduledDstData.get(pos).BEGIN_DATETIME);
		intent.putExtra("EXTRA_RKEY", mllScheduledDstData.get(pos).RKEY);

		startActivityForResult(intent, 0);
	}

	// 기존 목적지를 선택한 예약 목적지로 대체할지 묻는 팝업
	private void showPopupToDirect(int pos) {
		mCustomPopup = new CustomPopup(this);
		mCustomPopup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {

			@Override
			public void onButtonClicked(View view) {
				mCustomPopup.hideDialog();
				if (view.getId() == R.id.btnYes) {
					// The entry to send is looked up through mnSelectedPos when Yes is pressed.
					modifyDest(mllScheduledDstData.get(mnSelectedPos).RKEY);
				}
			}
		}, new int[] { R.id.btnYes, R.id.btnNo }).show();

		TextView textDesc = (TextView) mCustomPopup.getDialogView().findViewById(R.id.textDesc);
		textDesc.setText("다음 주행 시 안내 예정인  목적지가 있습니다.\n기존 목적지를 대체하시겠습니까?");
		
	}

	/**
	 * direct true targets mNotRegDst, the entry shown in the no-time layout. false targets the
	 * list row: pos is used for the message and mnSelectedPos for the request, and the row button
	 * sets both to the same index before calling.
	 */
	private void showPopupDelete(int pos, boolean direct) {
		mCustomPopup = new CustomPopup(this);
		mCustomPopup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {

			@Override
			public void onButtonClicked(View view) {
				mCustomPopup.hideDialog();
				if (view.getId() == R.id.btnYes) {
					if (direct) {
						deleteDest(mNotRegDst.RKEY);
					} else {
						deleteDest(mllScheduledDstData.get(mnSelectedPos).RKEY);
					}
				}
			}
		}, new int[] { R.id.btnYes, R.id.btnNo }).show();

		String poiName = "";
		if (direct) {
			poiName = mNotRegDst.POI_NAME;
		} else {
			poiName = mllScheduledDstData.get(pos).POI_NAME;
		}
		TextView textDesc = (TextView) mCustomPopup.getDialogView().findViewById(R.id.textDesc);
		textDesc.setText(poiName + "\n\n예약된 목적지를 삭제하시겠습니까?");
		
	}

	// 날짜 설정 없는 direct 처리
	private void pickNotRegDst() {
		if (this.mllScheduledDstData == null) {
			return;
		}
		// Reset on every call so that an entry from an earlier pass does not survive a refresh
		// that has none.
		mNotRegDst = new SafeCoinScheduledDstCheck();

		for (int i = 0; i < this.mllScheduledDstData.size(); i++) {
			if (this.mllScheduledDstData.get(i).BEGIN_DATETIME.equals("0")) {
				mNotRegDst = this.mllScheduledDstData.get(i);
				Log.e(TAG, "##### pickNotRegDst : " + mNotRegDst.POI_NAME);

				// The i-- after removal keeps the loop from skipping the element that slides into
				// index i; with several undated entries, mNotRegDst ends up as the last one.
				this.mllScheduledDstData.remove(i--);
			}
		}
	}

	private void refreshData() {
		// mInstance is cleared in onDestroy, so success callbacks that arrive after the screen is
		// gone do not reload.
		if (mInstance == null) {
			return;
		}
		try {
			// The command replaces BeforeDriveActivity's shared list, so a later init() reads the
			// reloaded data.
			mReservedDstCommand = new Command(BeforeDriveActivity.getInstance()) {

				@Override
				public void doAction(Bundle data) {
					try {
						if (BeforeDriveActivity.getInstance().mllScheduledDstData == null) {
							BeforeDriveActivity.getInstance().mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();
						}
						BeforeDriveActivity.getInstance().mllScheduledDstData = SafeCoinScheduledDstCheckFacade
								.getInstance().get("");
					} catch (Exception ignored) {
						ignored.printStackTrace();
						// Other errors keep the previous list, and onSuccess then rebuilds from
						// it.
						if (BeforeDriveActivity.getInstance().mllScheduledDstData == null) {
							BeforeDriveActivity.getInstance().mllScheduledDstData = new LinkedList<SafeCoinScheduledDstCheck>();
						}
						// Only the server's "no data" answer empties the list; other errors keep it.
						if (ignored instanceof NetworkException
								&& ((NetworkException) ignored).getFineError() == NetworkException.FineError.ERROR_NO_DATA)
							BeforeDriveActivity.getInstance().mllScheduledDstData.clear();
					}
				}
			}.setOnCommandListener(new Command.CommandListener() {
				@Override
				public void onSuccess(Command sender, Bundle data) {
					// An empty reload means every reservation is gone, so the screen closes
					// instead of rebuilding.
					if (BeforeDriveActivity.getInstance().mllScheduledDstData.size() == 0) {
						finish();
					} else {
						init();
					}
				}

				@Override
				public void onFail(Command sender, int errorCode, String message) {

				}
			}).showWaitDialog(false, null).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends REQF108 with the stored key and the entry's RKEY to SafeCoinAPI.getURL_14807(); a key
	 * of two characters or fewer skips the request and only logs it. On success, refreshData()
	 * reloads the list.
	 */
	private void modifyDest(final String rkey) {

		mModifyCommand = new Command(this) {
			@Override
			public void doAction(Bundle data) throws NetworkException, JSONException {

				String emailKey = FineRemoconApp.getApp().smartFineFUCKey;

				if (emailKey.length() > 2) {

					if (mModifyCommand != null && mModifyCommand.toString().contains("success")) {
						return;
					}

					SafeCoinAPI.get("REQF108?KEY=" + emailKey + "&RKEY=" + rkey, SafeCoinAPI.getURL_14807());
				} else {
					Log.e(TAG, "emailKey length error : " + emailKey);
				}
			}
		}.start().setOnCommandListener(new Command.CommandListener() {

			@Override
			public void onSuccess(Command sender, Bundle data) {

				Log.i(TAG, "Reserved destnation modify success");
				refreshData();
			}

			@Override
			public void onFail(Command sender, int errorCode, String message) {

				Log.i(TAG, "Reserved destnation modify fail");
			}

		});
	}

	/**
	 * Sends REQF105 for the given RKEY under the same key-length rule as modifyDest, then reloads
	 * through refreshData() on success.
	 */
	private void deleteDest(final String rkey) {

		mDeleteCommand = new Command(this) {
			@Override
			public void doAction(Bundle data) throws NetworkException, JSONException {

				String emailKey = FineRemoconApp.getApp().smartFineFUCKey;

				if (emailKey.length() > 2) {

					if (mDeleteCommand != null && mDeleteCommand.toString().contains("success")) {
						return;
					}

					SafeCoinAPI.get("REQF105?KEY=" + emailKey + "&RKEY=" + rkey, SafeCoinAPI.getURL_14807());
				} else {
					Log.e(TAG, "emailKey length error : " + emailKey);
				}

			}
		}.start().setOnCommandListener(new Command.CommandListener() {

			@Override
			public void onSuccess(Command sender, Bundle data) {

				Log.i(TAG, "Reserved destnation delete success");
				refreshData();
			}

			@Override
			public void onFail(Command sender, int errorCode, String message) {

				Log.i(TAG, "Reserved destnation delete fail");
			}

		});
	}

	@Override
	protected void onDestroy() {
		// From here on, refreshData() returns early.
		this.mInstance = null;
		super.onDestroy();
	}

	/**
	 * Reads the activity's mllScheduledDstData directly, so init() attaches a new adapter after
	 * each rebuild of that list.
	 */
	private class ReservedListAdapter extends BaseAdapter {
		private Context context;

		public ReservedListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mllScheduledDstData.size();
		}

		@Override
		public Object getItem(int position) {
			return mllScheduledDstData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e(TAG, "position : " + position + ", mllScheduledDstData size : " + mllScheduledDstData.size());
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.reserved_dst_list_item, parent, false);
			}

			if (mllScheduledDstData != null) {
				// to delete
				Button btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
				// The position is stored in the tag so that each click reads the row the reused
				// convertView currently shows, not the row it was first built for.
				btnDelete.setTag(position);
				btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mnSelectedPos = (Integer) v.getTag();
						showPopupDelete(mnSelectedPos, false);
					}
				});

				TextView dest = (TextView) convertView.findViewById(R.id.tv_dest);
				dest.setText(mllScheduledDstData.get(position).POI_NAME);

				TextView Time = (TextView) convertView.findViewById(R.id.tv_time);
				Time.setText(getDateTime(mllScheduledDstData.get(position).BEGIN_DATETIME));

				btnDelete.setTag(position);

				// to modify
				Button btnModify = (Button) convertView.findViewById(R.id.btn_modify);
				btnModify.setTag(position);
				btnModify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mnSelectedPos = (Integer) v.getTag();
						startTargetReserveActivity(mnSelectedPos);
						// This screen closes right after TargetReserveActivity is launched.
						finish();
					}
				});

				Button btnToDirect = (Button) convertView.findViewById(R.id.btn_to_direct);
				btnToDirect.setTag(position);
				btnToDirect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mnSelectedPos = (Integer) v.getTag();
						// 날짜 없는 목적지가 없으면 바로 대체, 있으면 확인 팝업
						if(mNotRegDst.POI_NAME.isEmpty()){
							modifyDest(mllScheduledDstData.get(mnSelectedPos).RKEY);
						}else{
							showPopupToDirect(mnSelectedPos);
						}
					}
				});
			}
			return convertView;
		}
	}
}

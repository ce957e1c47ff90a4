/*
 * Shows a list of driving events for the single drive that the launching intent selects. onCreate
 * reads the extras, registers a receiver for the tab-change broadcast, builds the list view and
 * starts commandNaviInfo, which fetches device info for this device's MAC address. That command's
 * onSuccess calls requestData, whose command asks the drive-detail facade for events using the
 * first device's tid, currIndex and resID. The second onSuccess sets the date header from the
 * first and last events' datetime, keeps only danger or safe events when the filter extra asks for
 * it, and hands the result to listAdapter. A pull-to-refresh call re-runs requestData with the
 * network chain enabled.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solronix.common.Utils;
import com.solronix.fineremocon.view.ZoomListView;
import com.solronix.fineremocon.view.pulltorefresh.PullToRefreshBase;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetail;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetail.DriveEvent;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDetailFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

public class SafetyCoinScore extends Activity implements View.OnClickListener, Command.CommandListener,
		PullToRefreshBase.OnRefreshListener<ViewPager> {

	/**
	 * Values for the EXTRA_FILTER extra; any value other than filterSafe or filterDanger shows
	 * every event.
	 */
	public static final int filterNone = 0;
	public static final int filterSafe = 1;
	public static final int filterDanger = 2;

	/**
	 * Intent extra keys read in onCreate; EXTRA_DATE and EXTRA_TITLE are stored, but only resID,
	 * filter and isRefresh feed the request and display code.
	 */
	public static final String EXTRA_DATE = "EXTRA_DATE";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_RES_ID = "EXTRA_RES_ID";
	public static final String EXTRA_FILTER = "EXTRA_FILTER";
	public static final String EXTRA_IS_REFRESH = "EXTRA_IS_REFRESH";
	private Context mContext;
	private String dateString;
	private String title;

	private int resID;
	private int filter;
	private boolean isRefresh;

	private ZoomListView listView;
	private ViewPagerAdapter pagerAdapter;
	private TextView mtvDate;

	private Command commandNaviInfo;
	private Command commandDriveDetail;
	/**
	 * Filled by commandNaviInfo; requestData's command reads its first entry, and that command
	 * starts only from commandNaviInfo's onSuccess.
	 */
	protected ArrayList<NaviInfo> naviInfoList;
	private String reqMessage;

	/**
	 * One pager page: an index plus the drive events it lists.
	 */
	static class ViewPagerData {
		public int index;
		public LinkedList<SafeCoinDriveDetail> list = new LinkedList<SafeCoinDriveDetail>();
	}

	class ViewPagerAdapter extends PagerAdapter {

		private LinkedList<ViewPagerData> array = new LinkedList<ViewPagerData>();

		public ViewPagerAdapter() {
		}

		public void addPage(ViewPagerData page) {
			// push inserts at the head of the list, so the most recently added page becomes
			// position 0.
			array.push(page);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return array.size();
		}

		public ViewPagerData getItem(int position) {
			return array.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPagerData page = getItem(position);
			View v = createList(page);
			container.addView(v, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager destroy and re-create every page on
			// notifyDataSetChanged, so position shifts caused by push are picked up.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Sent as the request index; starts at 0.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_coin_score);

		mContext = this;

		Bundle extras = getIntent().getExtras();
		dateString = extras.getString(EXTRA_DATE);
		title = extras.getString(EXTRA_TITLE);
		resID = extras.getInt(EXTRA_RES_ID);
		filter = extras.getInt(EXTRA_FILTER);
		isRefresh = extras.getBoolean(EXTRA_IS_REFRESH);

		// This local IntentFilter hides the int field filter only inside onCreate; the field was
		// already assigned above.
		IntentFilter filter = new IntentFilter("BR_COMMON_TAB_CHANGED");
		registerReceiver(mLocalReceiver, filter);

		initView();

		// The drive-detail request is chained through onSuccess of this command, because it needs
		// naviInfoList.
		commandNaviInfo = new Command(mContext) {

			@Override
			public void doAction(Bundle param) throws NetworkException, JSONException {
				naviInfoList = NaviInfoFacade.getInstance().get(Utils.getMACAddress(mContext));
			}

		}.setOnCommandListener(this).showWaitDialog(false, null).start();

	}

	private void requestData(final boolean refresh) {
		// Chooses the wait-dialog text to match the filter: danger, safe, or all drive details.
		if (filter == filterDanger) {
			reqMessage = "위험 주행 정보를 불러오고 있습니다. 잠시만 기다려 주십시오.";
		} else if (filter == filterSafe) {
			reqMessage = "안전 주행 정보를 불러오고 있습니다. 잠시만 기다려 주십시오.";
		} else {
			reqMessage = "주행 상세 정보를 불러오고 있습니다. 잠시만 기다려 주십시오.";
		}

		commandDriveDetail = new Command(mContext) {

			@Override
			public void doAction(Bundle param) throws NetworkException, JSONException {

				SafeCoinDriveDetailFacade.Parameter cParam = new SafeCoinDriveDetailFacade.Parameter();
				// Requires naviInfoList to hold at least one entry; the first device's tid is sent
				// as the mac parameter.
				cParam.mac = naviInfoList.get(0).tid;
				cParam.index = currIndex;
				cParam.resID = resID;

				SafeCoinDriveDetailFacade f = SafeCoinDriveDetailFacade.getInstance();

				if (refresh)
					f.useNetworkChain(true);

				LinkedList<SafeCoinDriveDetail> list = f.get(cParam);
				// A null result becomes an empty list, so onSuccess can call size() without a null
				// check.
				if (list == null)
					list = new LinkedList<SafeCoinDriveDetail>();

				Bundle result = new Bundle();
				// onSuccess reads this value back under the same "data" key.
				result.putSerializable("data", list);
				setData(result);
			}

		}.showWaitDialog(true, reqMessage).setOnCommandListener(this).start();
	}

	protected LinkedList<SafeCoinDriveDetail> dataList = new LinkedList<SafeCoinDriveDetail>();

	// Keeps only the items whose event type matches one of the given events
	protected LinkedList<SafeCoinDriveDetail> eventFilter(LinkedList<SafeCoinDriveDetail> original,
			DriveEvent... params) {
		LinkedList<SafeCoinDriveDetail> list = new LinkedList<SafeCoinDriveDetail>();

		for (int i = 0; i < original.size(); i++) {
			SafeCoinDriveDetail item = original.get(i);
			for (DriveEvent event : params)
				if (item.eventtype == event.value)
					list.add(item);
		}

		return list;
	}

	private ListAdapter listAdapter;

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		listView = (ZoomListView) findViewById(R.id.listView);
		// The same adapter instance is kept in listAdapter so onSuccess can swap in new data.
		listView.setAdapter(listAdapter = new ListAdapter());
		mtvDate = (TextView) findViewById(R.id.textDate);
	}

	@Override
	public void onBackPressed() {
		
		// Reports a screen index before leaving; the tab-change receiver and the back button also
		// come through here.
		SafeCoinAPI.sendScreenIndex("03060301");
		
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Builds a fresh list and adapter for one pager page, sharing that page's LinkedList without
	 * copying it.
	 */
	public ZoomListView createList(ViewPagerData data) {
		ZoomListView listView = new ZoomListView(mContext);
		ListAdapter adapter = new ListAdapter();
		adapter.setDataList(data.list);
		listView.setAdapter(adapter);
		return listView;
	}

	private class ListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		private LinkedList<SafeCoinDriveDetail> dataList = new LinkedList<SafeCoinDriveDetail>();

		public ListAdapter() {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setDataList(LinkedList<SafeCoinDriveDetail> list) {
			dataList = list;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every row is disabled, so rows cannot be clicked or selected.
		 */
		public boolean isEnabled(int position) {
	        return false;
	    }
		
		@Override
		public SafeCoinDriveDetail getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.safety_coin_score_list_item, null);
			}

			// Alternating stripes: even rows are white, odd rows a translucent blue-grey with
			// alpha 80.
			if (position % 2 == 0)
				convertView.setBackgroundColor(Color.WHITE);
			else
				convertView.setBackgroundColor(Color.argb(80, 157, 172, 204));

			SafeCoinDriveDetail driveDetail = getItem(position);
			TextView textTime = (TextView) convertView.findViewById(R.id.textTime);
			TextView textType = (TextView) convertView.findViewById(R.id.textType);
			TextView textEvent = (TextView) convertView.findViewById(R.id.textEvent);
			TextView textSpeed = (TextView) convertView.findViewById(R.id.textSpeed);
			TextView textRoadType = (TextView) convertView.findViewById(R.id.textRoadType);
			TextView textDistance = (TextView) convertView.findViewById(R.id.textDistance);
			TextView textMaxAccel = (TextView) convertView.findViewById(R.id.textMaxAccel);

			// datetime is expected as yyyyMMddHHmmss; when it is empty the current time is shown
			// instead, and a parse failure skips the rest of the bind.
			SimpleDateFormat fDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			Date d = new Date();
			try {
				if (!TextUtils.isEmpty(driveDetail.datetime)) {
					d = fDate.parse(driveDetail.datetime);
				}
				
				SimpleDateFormat fDate2 = new SimpleDateFormat("HH:mm", Locale.KOREA);
				textTime.setText(fDate2.format(d));
				// drivetype 1 is labelled danger and 2 safe, each with its own colour resource; 0
				// shows "normal", any other value shows "other", both in dark grey.
				if (driveDetail.drivetype == 1) {
					textType.setText("위험");
					textTime.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textType.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textEvent.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textSpeed.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textRoadType.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textDistance.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
					textMaxAccel.setTextColor(mContext.getResources().getColor(R.color.color_f03e00));
				} else if (driveDetail.drivetype == 2) {
					textType.setText("안전");
					textTime.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textType.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textEvent.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textSpeed.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textRoadType.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textDistance.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
					textMaxAccel.setTextColor(mContext.getResources().getColor(R.color.color_78c954));
				} else {

					if (driveDetail.drivetype == 0) 
						textType.setText("보통");
					else 
						textType.setText("기타");
					
					textTime.setTextColor(Color.rgb(61, 61, 61));
					textType.setTextColor(Color.rgb(61, 61, 61));
					textEvent.setTextColor(Color.rgb(61, 61, 61));
					textSpeed.setTextColor(Color.rgb(61, 61, 61));
					textRoadType.setTextColor(Color.rgb(61, 61, 61));
					textDistance.setTextColor(Color.rgb(61, 61, 61));
					textMaxAccel.setTextColor(Color.rgb(61, 61, 61));

				}

				textEvent.setText(DriveEvent.getTitle(driveDetail.eventtype));
				// avgspeed is shown with a km/h suffix; maxaccel below is prefixed with "per
				// second".
				textSpeed.setText(driveDetail.avgspeed + "km/h");
				textRoadType.setText(SafeCoinDriveDetail.getRoadAttr(driveDetail.roadattr));
				textDistance.setText(Utils.meterToKilometers(driveDetail.distance));
				textMaxAccel.setText("초당 " + driveDetail.maxaccel + "km/h");

			} catch (ParseException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Called by onSuccess after setDataList so the ListView redraws with the new list.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}
	}

	/**
	 * With only sDate it shows "yyyy/MM/dd HH:mm"; with both it appends " ~ " and the end time as
	 * HH:mm, for example an end of ...173500 adds "~ 17:35". An empty sDate with an empty eDate
	 * leaves the text unchanged.
	 */
	public static void setDate(TextView textDate, String sDate, String eDate) {
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		if (TextUtils.isEmpty(eDate)) {
			if (TextUtils.isEmpty(sDate))
				return;

			Date sd = null;
			try {
				sd = dateForm.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat shortDateForm = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
			textDate.setText(shortDateForm.format(sd));
		} else {
			try {

				Date sd = dateForm.parse(sDate);
				Date ed = dateForm.parse(eDate);
				SimpleDateFormat shortDateForm = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);
				String date = shortDateForm.format(sd);
				date += " ~ ";
				shortDateForm = new SimpleDateFormat("HH:mm", Locale.KOREA);
				String date2 = shortDateForm.format(ed);
				date += date2;

				textDate.setText(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes this screen through onBackPressed whenever the common tab changes.
	 */
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("BR_COMMON_TAB_CHANGED".equals(intent.getAction())) {
				onBackPressed();
			}
		}
	};

	@Override
	public void onSuccess(Command command, Bundle param) {

		// The command is identified by reference: commandNaviInfo leads on to the detail request,
		// and any other command is treated as the drive-detail result.
		if (command == commandNaviInfo) {
			requestData(isRefresh);
		} else {
			LinkedList<SafeCoinDriveDetail> dataList = (LinkedList<SafeCoinDriveDetail>) param.getSerializable("data");

			if (dataList.size() > 0) {

				// The header uses the first item alone, or the first and last items as a time
				// range; the list is assumed to be in time order.
				if (dataList.size() == 1) {
					SafeCoinDriveDetail first = dataList.getFirst();
					setDate(mtvDate, first.datetime, "");
				} else {
					SafeCoinDriveDetail first = dataList.getFirst();
					SafeCoinDriveDetail last = dataList.getLast();
					setDate(mtvDate, first.datetime, last.datetime);
				}

			} else {
				TextView textDate = (TextView) findViewById(R.id.textDate);
				textDate.setText("");
			}

			// The date header is set from the unfiltered list, so the range still covers the whole
			// drive after filtering.
			if (filter == filterDanger)
				dataList = eventFilter(dataList, DriveEvent.RapidUp, DriveEvent.RapidDown, DriveEvent.OverSpeed,
						 DriveEvent.RapidStart, DriveEvent.RapidStop);
			else if (filter == filterSafe)
				dataList = eventFilter(dataList, DriveEvent.SafeStart, DriveEvent.SafeStop, DriveEvent.SafeUp,
						DriveEvent.SafeDown, DriveEvent.GoodSpeed);

			listAdapter.setDataList(dataList);
			listAdapter.refresh();
		}
	}

	@Override
	public void onFail(Command command, int code, String message) {
		if (command == commandDriveDetail) {
			// Status 304 from the detail request is shown as a "no recent drive information"
			// message rather than the server text.
			if (code == 304) {
				message = "최근 주행정보가 없습니다.";
			}

			Toast.makeText(SafetyCoinScore.this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// isTheLast swallows exactly one refresh and then clears itself.
		if (isTheLast) {
			isTheLast = false;
			return;
		}

		requestData(true);
	}

	protected boolean isTheLast;

 
	@Override
	protected void onResume() {
		super.onResume();
		// Logs a screen-view event each time the activity resumes.
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B405000000", "주행상세정보");
	}

  
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mLocalReceiver);
		super.onDestroy();
	}
}

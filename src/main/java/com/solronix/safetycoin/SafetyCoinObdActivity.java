/*
 * Shows one vehicle's OBD summary: average fuel economy, fuel cost and a list of diagnostic codes.
 * On creation it registers a receiver for a tab-change broadcast, which closes the screen. It then
 * builds the views and loads data once through initView. That load takes the first NaviInfo for
 * this device's MAC address, fetches the SafeCoinMain record for its tid through the
 * network-chained facade, and fills the text views and the code list that CodeListAdapter reads.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMain;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMainFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinObdCode;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.util.ArrayList;

public class SafetyCoinObdActivity extends Activity implements View.OnClickListener{

	private ImageView mivNoData;
	private TextView mtvMileage;
	private TextView mtvFuelPrice;
	private ListView mlvList;
	private CodeListAdapter mCodeListAdapter;
	
	/**
	 * Backing list shared with CodeListAdapter; filled only in initView, with one SafeCoinObdCode
	 * per parsed diagnostic number.
	 */
	protected ArrayList<SafeCoinObdCode> mCodeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_obd_info);
		IntentFilter intentFilter = new IntentFilter("BR_COMMON_TAB_CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mLocalReceiver, intentFilter);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B407000000", "OBDII정보");
	}
	
	private void initView() {
		
		// The list and adapter must exist before setAdapter below and before any code is parsed
		// into the list.
		mCodeList = new  ArrayList<SafeCoinObdCode>();
		mCodeListAdapter = new CodeListAdapter();
		
		mtvMileage = (TextView)findViewById(R.id.tv_mileage);
		mtvFuelPrice = (TextView)findViewById(R.id.tv_price);
		mlvList = (ListView)findViewById(R.id.lv_obd_code);
		mivNoData = (ImageView)findViewById(R.id.iv_obd_no_code);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mlvList.setAdapter(mCodeListAdapter);
		
		try {
			NaviInfoFacade naviInfoFacade = NaviInfoFacade.getInstance();
			ArrayList<NaviInfo> naviInfos;
			naviInfos = naviInfoFacade.get(Utils.getMACAddress(this));
			// An empty result from the facade throws here; the outer catch then shows "--" for
			// both values and the code list stays empty.
			NaviInfo naviInfo = naviInfos.get(0);
			SafeCoinMain coinMain;
			coinMain = SafeCoinMainFacade.getInstance().useNetworkChain(true).get(naviInfo.tid);
		
		// Each field has its own try; a failure in mileage or price sets both texts to "--" and
		// returns, so the later steps and the code list are skipped.
		try {
			// A stored 123 displays as "12.3"; zero or a negative value shows "--".
			if (coinMain.AvgFuel > 0){
				// AvgFuel is stored in tenths
				mtvMileage.setText(String.valueOf((double) coinMain.AvgFuel / 10));				
			}else {
				mtvMileage.setText("--");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mtvMileage.setText("--");
			mtvFuelPrice.setText("--");
			return;
		}
		
		try {
			// Zero or a negative cost shows "--"; otherwise Utils.formatWon formats the amount.
			if (coinMain.FuelCost > 0){
				mtvFuelPrice.setText(Utils.formatWon(coinMain.FuelCost));			
			}else {
				mtvFuelPrice.setText("--");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mtvMileage.setText("--");
			mtvFuelPrice.setText("--");
			return;
		}
		
		try {
			// Diagnostics is a ':'-separated list of codes, or "-1" when there are none
			if (!coinMain.Diagnostics.equals("-1")) {
				// "12:305" yields two codes, 12 and 305. A non-numeric piece throws in parseInt;
				// the catch below keeps the codes already added and skips the visibility change.
				String[] mDiagnostics = coinMain.Diagnostics.split(":");
				
				for (int i = 0; i < mDiagnostics.length; i++) {
					mCodeList.add(new SafeCoinObdCode(Integer.parseInt(mDiagnostics[i])));
				}
				
				mivNoData.setVisibility(View.GONE);
			} else{
				mivNoData.setVisibility(View.VISIBLE);
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e){
			e.printStackTrace();
			mtvMileage.setText("--");
			mtvFuelPrice.setText("--");
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		// The screen index is sent before the activity finishes, on both the hardware back key and
		// the on-screen button.
		SafeCoinAPI.sendScreenIndex("03060601");
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mLocalReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A matching broadcast closes this screen the same way the back button does, including
			// the screen-index report.
			if("BR_COMMON_TAB_CHANGED".equals(intent.getAction()))
				onBackPressed();
		}
	};
	
	/**
	 * Reads mCodeList directly and shows one row per code with its description and value.
	 */
	private class CodeListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CodeListAdapter() {
			inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}
		
		@Override
		public int getCount() {
			return mCodeList.size();
		}

		@Override
		public SafeCoinObdCode getItem(int position) {
			return mCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;
			
			// Reuses a recycled row when one is given; otherwise inflates a new one.
			if (convertView == null) view = inflater.inflate(R.layout.obd_code_list_item, null);
			else view = convertView;
			
			((TextView)view.findViewById(R.id.tv_obd_name)).setText(mCodeList.get(position).getCodeDesc());
			((TextView)view.findViewById(R.id.tv_obd_code)).setText(mCodeList.get(position).getCodeValue());
			
			return view;
		}
	}
}

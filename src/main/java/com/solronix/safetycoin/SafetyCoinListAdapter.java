/*
 * Binds SafetyCoinListItems to rows built from the layout given at construction, and reuses
 * inflated rows through a ViewHolder stored as each row's tag. Each row shows the coin and driving
 * time as given. It also shows the departure value with a colon inserted before its last two
 * characters, and the distance string shown either in kilometres or in metres. The caller's list
 * is held by reference, not copied.
 */
package com.solronix.safetycoin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solronix.finewifiremocon.R;

import java.util.ArrayList;

/* 
 * listview의 기능 구현을 위한 Adapter
 */
public class SafetyCoinListAdapter extends BaseAdapter {
	private static String TAG = SafetyCoinListAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private ArrayList<SafetyCoinListItems> mAlListItems;
	private int mLayout;
	private Context mContext;
	 
	public SafetyCoinListAdapter(Context context, int alayout,
			ArrayList<SafetyCoinListItems> aarrItems) {
		mContext = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAlListItems = new ArrayList<SafetyCoinListItems>();
		// This replaces the empty list created on the line above, so the adapter works directly on
		// the caller's list.
		this.mAlListItems = aarrItems;
		mLayout = alayout;
	}

	public int getCount() {
		return mAlListItems.size();
	}

	public SafetyCoinListItems getItem(int position) {
		return mAlListItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int viewIndex, View view, ViewGroup parent) {
		// An exception while binding is caught and the row is returned only partly filled.
		try {
			SafetyCoinListItems listViewItem = mAlListItems.get(viewIndex);
			ViewHolder holder;
			
			if ( view == null ) {
				view = mInflater.inflate(mLayout, parent, false);
				
				holder = new ViewHolder();
				holder.mtvCoin = (TextView) view.findViewById(R.id.history_tv_coin);		// 코인
				holder.mtvDate = (TextView) view.findViewById(R.id.history_list_tv_time1);	// 날짜
				holder.mtvDist = (TextView) view.findViewById(R.id.history_list_tv_dist);		// 이동거리
				holder.mtvTime = (TextView) view.findViewById(R.id.history_list_tv_time2);	// 운전시간(분)
				
				view.setTag(holder);				
			} else {
				holder = (ViewHolder) view.getTag();
			}
						
			if ( mAlListItems != null ) {
				// 주행시작일자 변환
				String strTemp 		= listViewItem.getDate();
				// For example, "1230" becomes "12:30". A value shorter than two characters throws
				// here, and that row's fields stay unbound.
				strTemp = strTemp.substring(0, strTemp.length()-2) 
						  + ":" + strTemp.substring(strTemp.length()-2, strTemp.length());
				holder.mtvDate.setText(strTemp); 
				holder.mtvCoin.setText(listViewItem.getCoin());
				holder.mtvTime.setText(listViewItem.getTime());
				
				// 이동거리
				String strDist   	= listViewItem.getDist();
				// For example, "12345" becomes "12" + "." + "3", giving "12.3 Km", and the later
				// digits are dropped rather than rounded. A string of three characters or fewer,
				// such as "850", is shown as "850  m".
				if ( strDist.length() > 3 ) {
					strDist = strDist.substring(0, listViewItem.getDist().length()-3) + "." + listViewItem.getDist().substring(listViewItem.getDist().length()-3, listViewItem.getDist().length()-2);
					holder.mtvDist.setText(strDist + " Km");
				} else {					
					holder.mtvDist.setText(strDist + "  m");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	/**
	 * Caches the four text views of a row so that a reused row skips findViewById.
	 */
	static class ViewHolder
	{
		TextView mtvCoin;
		TextView mtvDate, mtvDist, mtvTime;
	}
}

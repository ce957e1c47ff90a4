/*
 * Binds a list of rank entries to rows inflated from a layout the caller supplies, with each row
 * showing rank, a car icon, a nickname and coin text. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag. On every bind it resets text styles and colours, then fills
 * the fields from the item at that position. The car icon is resolved from a drawable resource
 * name by getAndroidDrawable. Item ids are simply list positions.
 */
package com.solronix.safetycoin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solronix.finewifiremocon.R;

import java.util.ArrayList;

public class SafetyCoinRankListAdapter extends BaseAdapter {

	private static String TAG = SafetyCoinRankListAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference to the caller's list, so items the caller adds or removes show up in
	 * getCount and getView once notifyDataSetChanged runs.
	 */
	private ArrayList<SafetyCoinRankListItems> mAlListItems;
	private int mLayout;

	/**
	 * Hex colour strings, parsed with Color.parseColor each time a row is bound.
	 */
	private final String mstrMyColor_Score = "#3b5a99";
	private final String mstrOtherColor_Score = "#91a2c6";
	private final String mstrMyColor_nick = "#3b5a99";
	private final String mstrOtherColor_nick = "#91a2c6";
	

	public SafetyCoinRankListAdapter(Context context, int aLayout,
			ArrayList<SafetyCoinRankListItems> aryList) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAlListItems = new ArrayList<SafetyCoinRankListItems>();
		mAlListItems = aryList;
		mLayout = aLayout;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// 해당 리스트 정보 얻기
			SafetyCoinRankListItems item = mAlListItems.get(position);
			ViewHolder holder = null;
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row; the ListView attaches it itself.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();

				holder.mtvRank = (TextView) convertView
						.findViewById(R.id.rank_tv_rank);
				holder.mivCarIcon = (ImageView) convertView
						.findViewById(R.id.rank_iv_car);
				holder.mtvNick = (TextView) convertView
						.findViewById(R.id.rank_tv_nick);
				holder.mtvCoin = (TextView) convertView
						.findViewById(R.id.rank_tv_coin);

				// Storing the holder as the tag lets recycled rows skip the four findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 각각의 항목(뷰홀더)에 데이터 설정

			holder.mtvRank.setTypeface(null, Typeface.NORMAL);

			// Typeface and colours are set on every bind because a recycled row still carries
			// whatever styling its previous item left on it.
			holder.mtvNick.setTypeface(null, Typeface.NORMAL);
			holder.mtvNick.setTextColor(Color.parseColor(mstrOtherColor_nick));
			holder.mtvCoin.setTextColor(Color.parseColor(mstrOtherColor_Score));


			if (mAlListItems != null) {
				holder.mtvRank.setText(item.getRank());

				// The car icon is looked up by resource name at bind time. An unknown name clears
				// the icon background.
				Drawable d = getAndroidDrawable(item.getCarResID());
				if (d != null) {
					holder.mivCarIcon.setBackgroundDrawable(d);
				
				} else {
					// Clearing the background stops a recycled row from showing the previous
					// item's car icon.
					holder.mivCarIcon.setBackgroundDrawable(null);
				}

				holder.mtvNick.setText(item.getCarNick());
				holder.mtvCoin.setText(item.getCoin());
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	/** 현재 리스트의 개수 */
	@Override
	public int getCount() {

		return mAlListItems.size();
	}

	/** 현재 리스트와 매치되는 객체 */
	@Override
	public SafetyCoinRankListItems getItem(int position) {
		return mAlListItems.get(position);
	}

	static class ViewHolder {

		TextView mtvRank;
		ImageView mivCarIcon;
		TextView mtvNick;
		TextView mtvCoin;
	}

	/**
	 * 문자열로 받은 드로어블 ID 이름으로 Drawable을 얻어오기 위한 함수
	 */
	private Drawable getAndroidDrawable(String resID) {
		Resources res = mContext.getResources();
		// The fully qualified "package:drawable/name" form lets defType and defPackage be null;
		// getIdentifier returns 0 when no drawable has that name.
		int id = res.getIdentifier(
				"com.solronix.finewifiremocon:drawable/" + resID, null, null);
		if (id == 0)
			return null;
		return res.getDrawable(id);
	}
	
	/** 현재 리스트와 매치되는 아이디 */
    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across changes to the list.
        return position;
    }

}

/*
 * Shows saved parking records as swipeable pages of photos, with a panel below giving the current
 * record's address, time and building detail. onCreate builds the views. DataUpdate loads every
 * record into ParkingListAdapter and jumps to the record whose id came with the intent.
 * refreshParkingInfo redraws the panel whenever a page is selected. The adapter adds an empty page
 * at each end, so pager position p maps to list index p-1. Tapping a photo opens it in
 * ImageViewActivity, and a long press on the panel offers to copy the address.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.database.ParkingInfo;
import com.solronix.network.FirebaseEventAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ParkingViewListActivity extends Activity {
	private static final String TAG = ParkingViewListActivity.class.getSimpleName();
	public static final String EXTRA_START_ID = "FIRST_VIEW_ID";
	
	public static final String BR_RUN_MAP_WITH_POS = "com.solronix.smartfinedrive.mapposchange";

	private HistoryProvider mDBProvider;

	private ParkingListAdapter mListAdapter = null;
	/**
	 * The a pattern puts the locale's AM/PM marker before the 12-hour hour.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd ahh:mm", Locale.KOREA);
	private ViewPager mViewPager = null;
	private TextView mParkingAddr = null;
	private TextView mParkingTime = null;
	private TextView mtvDetailInfo = null;
	private ImageView mivWarn = null;
	private LinearLayout mParkingInfo = null;
	private Drawable mAddrBackground = null;
	
	private static final  int MENU_ID_COPY = 1;
	private static final  int MENU_ID_MAP = 2;
	
	private static final  int IMAGE_VIEW1_ID = 1;
	private static final  int IMAGE_VIEW2_ID = 2;
	
	/**
	 * Must run after setContentView; the page-selected callback is what keeps the info panel in
	 * step with the pager.
	 */
	private void init_UI() {
		mViewPager = (ViewPager)findViewById(R.id.vp_parking_pager);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				refreshParkingInfo();
			}
			
		});
		mViewPager.setOnClickListener(mImageViewClicked);
		
		mParkingAddr = (TextView)findViewById(R.id.tv_parking_addr);
		mParkingTime = (TextView)findViewById(R.id.tv_parking_time);
		mParkingInfo = (LinearLayout)findViewById(R.id.vw_parking_info);
	}

	/**
	 * Reads the record at the pager's current page. On a padding page getItem gives null and the
	 * method returns early, leaving the previous record's text on screen.
	 */
	private void refreshParkingInfo() {
		ParkingInfo parkingInfo = mListAdapter.getItem(mViewPager.getCurrentItem());
		
		if(null == parkingInfo) return;
		
		// The long-press menu is registered only when there is an address to copy; otherwise the
		// panel is unregistered so no menu appears.
		if(null != parkingInfo.addr && 0 < parkingInfo.addr.length()) {
			mParkingAddr.setText(parkingInfo.addr);
			registerForContextMenu(mParkingInfo);
		}
		else {
			mParkingAddr.setText(R.string.no_parking_addr);
			unregisterForContextMenu(mParkingInfo);
		}
		
		// Any exception while formatting the time leaves the time field blank instead of ending
		// the refresh.
		try {
			mParkingTime.setText(DATE_FORMAT.format(parkingInfo.time));
		} catch (Exception e) {
			mParkingTime.setText("");
		}
		
		mtvDetailInfo = (TextView)findViewById(R.id.tv_parking_detail);
		Boolean hasDetail = false;
		String buildingName = "";
		String floorInfo = "";
		String zone = "";
		
		if(null != parkingInfo.detail_buildingName) {			// 건물명
			if(0 < parkingInfo.detail_buildingName.length()) {	
				hasDetail = true;
				buildingName = parkingInfo.detail_buildingName;
				// Floor text is built only when a building name is present. Positive floors use
				// the ground label, negative floors use the underground label with the sign
				// dropped, and floor 0 adds nothing; for example -2 gives "/" + underground label
				// + " 2" + floor suffix.
				if(0 < parkingInfo.detail_floor) {				// 지상층
					floorInfo = "/" + getResources().getString(R.string.parking_detail_ground) + " "+ parkingInfo.detail_floor + getResources().getString(R.string.parking_detail_floor);
				}
				else if(0 > parkingInfo.detail_floor) {		
					floorInfo = "/" + getResources().getString(R.string.parking_detail_underground) + " "+ parkingInfo.detail_floor * -1 + getResources().getString(R.string.parking_detail_floor);
				}
			}			
		}
		
		// The zone is appended independently of the building name, so a record with only a zone
		// shows just "/" and the zone.
		if(null != parkingInfo.detail_zone ) {
			if(0 < parkingInfo.detail_zone.length())
				zone = "/" + parkingInfo.detail_zone ;
		}
		
		mtvDetailInfo.setText(buildingName + floorInfo + zone);
		mivWarn = (ImageView)findViewById(R.id.iv_parking_warn);
		
		// The warning icon depends only on a non-empty building name, not on the zone.
		if(hasDetail) {
			mivWarn.setVisibility(View.VISIBLE);
		} 
		else {
			mivWarn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// Keeps the screen on while this activity is shown if the stored screen-off lock
			// preference is set, and clears the flag otherwise.
			if(DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			
			setContentView(R.layout.activity_parking_view_list);
	
			// Order matters: DataUpdate needs the pager from init_UI, and refreshParkingInfo needs
			// the adapter that DataUpdate creates. Any exception during setup is swallowed,
			// leaving whatever part of the screen was already built.
			init_UI();
	
			DataUpdate();
			refreshParkingInfo();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies every row of the history cursor into ParkingInfo objects and closes the cursor before
	 * handing the list to the pager.
	 */
	private void DataUpdate() {
		mDBProvider = HistoryProvider.getInstance(this);
		ArrayList<ParkingInfo> list = new ArrayList<ParkingInfo>();
		
		Cursor result = mDBProvider.queryParkingHistory();
		for(boolean isMove = result.moveToFirst(); isMove ; isMove = result.moveToNext()) {
			list.add(new ParkingInfo(result));
		}
		result.close();

		mListAdapter = new ParkingListAdapter(this, list);
		mViewPager.setAdapter(mListAdapter);
		
		// A missing extra defaults to 0. getPosition turns the record id into a pager position and
		// falls back to page 1, the first real record, when no id matches.
		long viewID = getIntent().getLongExtra(EXTRA_START_ID, 0);
		mViewPager.setCurrentItem(mListAdapter.getPosition(viewID));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		final String SCREEN_NAME_PARKING_LIST = "위치샷사진";
		final String SCREEN_CLASS_PARKING_LIST = "B303000000";
		
		// Logs a screen-view event each time the activity comes to the front.
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), SCREEN_CLASS_PARKING_LIST, SCREEN_NAME_PARKING_LIST);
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
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		// The address background is saved here and restored in onContextMenuClosed, so the yellow
		// highlight lasts only while the menu is open.
		mAddrBackground = mParkingAddr.getBackground();
		mParkingAddr.setBackgroundDrawable(new ColorDrawable(0xFFFFFF00));
		menu.setHeaderTitle(mParkingAddr.getText());
		menu.add(0, MENU_ID_COPY, 0, R.string.menu_parking_copy_addr);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_COPY:
			ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
			manager.setText(mParkingAddr.getText()); 
			Toast.makeText(this, R.string.msg_copy_to_clipboard, Toast.LENGTH_SHORT).show();
			break;
			
		case MENU_ID_MAP:
			break;
			
		default:
			return super.onContextItemSelected(item);
		}
		
		return true;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		mParkingAddr.setBackgroundDrawable(mAddrBackground);
	}
	
	/**
	 * Pager adapter over the loaded records. getCount is the record count plus two, so three
	 * records give five pages, of which 0 and 4 stay empty.
	 */
	public class ParkingListAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<ParkingInfo> mList = null;

		public ParkingListAdapter(Context context, ArrayList<ParkingInfo> list) {
			mContext = context;
			mList = list;
		}
		
		/**
		 * Returns null for a null or empty path and when decoding fails, so callers treat a null
		 * bitmap as a missing photo.
		 */
		private Bitmap loadBitmap(String name) {
			if(null == name || 0 == name.length()) return null;
			
			Bitmap img;
			try {
				img = BitmapFactory.decodeFile(name);
			} catch (Exception e) {
				return null;
			}

			return img;
		}

		
		// Pages 0 and getCount()-1 are empty padding pages, so positions are shifted by one
		public ParkingInfo getItem(int position) {
			if(0 < position && position <= mList.size()) return mList.get(position-1);
			return null;
		}
		
		/**
		 * Called only for positions 1 to size, so item is never null here, and item.images must
		 * hold at least two entries. Two decodable photos are stacked with equal weight and
		 * 5-pixel vertical margins. One photo fills the page. With none, the page shows the
		 * noimage placeholder and gets no click handler.
		 */
		private void setLayout(LinearLayout layout, int position) {
			ParkingInfo item = getItem(position);
			
			Bitmap img1 = loadBitmap(item.images[0]);
			Bitmap img2 = loadBitmap(item.images[1]);
			
			if(null != img1 && null != img2) {
				ImageView iv1 = new ImageView(mContext);
				ImageView iv2 = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.weight = 1.0f;
				params.setMargins(0, 5, 0, 5);
				layout.addView(iv1, params);
				layout.addView(iv2, params);
				iv1.setImageBitmap(img1);
				iv1.setId(R.id.image_view1_id);
				// The tag carries the file path that mImageViewClicked passes to
				// ImageViewActivity.
				iv1.setTag(item.images[0]);
				iv1.setOnClickListener(mImageViewClicked);
				iv2.setImageBitmap(img2);
				iv2.setId(R.id.image_view2_id);
				iv2.setTag(item.images[1]);
				iv2.setOnClickListener(mImageViewClicked);
			} 
			else {
				ImageView iv1 = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				layout.addView(iv1, params);
				iv1.setId(R.id.image_view1_id);
				if(null != img1) {
					iv1.setImageBitmap(img1);
					iv1.setTag(item.images[0]);
					iv1.setOnClickListener(mImageViewClicked);
				}
				else if(null != img2) {
					iv1.setImageBitmap(img2);
					iv1.setTag(item.images[1]);
					iv1.setOnClickListener(mImageViewClicked);
				}
				else {
					iv1.setScaleType(ScaleType.CENTER);
					iv1.setImageResource(R.drawable.noimage);
				}
			}
			
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout llRoot = (LinearLayout)inflater.inflate(R.layout.parking_view_list_item, null);

			if(0 < position && position <= mList.size()) {
				setLayout(llRoot, position);
			}
			container.addView(llRoot, 0);
			return llRoot;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView((View)object);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		public int getCount() {
			return mList.size() + 2;
		}
		
		/**
		 * Linear search by record id. The +1 skips the leading empty page, so the list's first
		 * record maps to position 1.
		 */
		public int getPosition(long key) {
			for(int i = 0 ; i < mList.size() ; i++) {
				if(mList.get(i).id == key) return i + 1;
			}
			
			return 1;
		}
		
	}
	
	/**
	 * Opens the tapped photo full screen, ignoring views whose tag is not a non-empty String path.
	 */
	private OnClickListener mImageViewClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(null == obj || !(obj instanceof String)) return;
			
			String image = (String) obj;
			if(0 == image.length()) return;
			
			
			Intent viewIntent = new Intent(ParkingViewListActivity.this, ImageViewActivity.class);
			viewIntent.putExtra("IMAGE", image);
			startActivity(viewIntent);
		}
	};

}

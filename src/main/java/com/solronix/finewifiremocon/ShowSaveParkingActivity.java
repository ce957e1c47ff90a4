/*
 * Shows one saved parking record passed in intent extras: its address, its time, up to two photos,
 * and building, floor and zone details. onCreate reads the extras, turns the time from
 * HistoryProvider's format into DATE_FORMAT, decodes the image files and adds one or two
 * ImageViews. Tapping an image opens ImageViewActivity with that image's file path. Two broadcast
 * receivers close the screen on a lost connection or on the ACC-off finish command. onDestroy
 * unregisters the receivers and recycles the bitmaps. The static fields active and
 * mShowSaveParkingActivity tell other classes whether the screen is visible and which instance is
 * current.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.database.HistoryProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShowSaveParkingActivity  extends Activity {
    /**
     * Display format for the parking time, filled from a Date parsed with HistoryProvider's
     * format.
     */
    public final static SimpleDateFormat    DATE_FORMAT          = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
    public final static String              EXTRA_ADDRESS        = "KEYWORD";
    public final static String              EXTRA_TIME           = "TIME";
    public final static String              EXTRA_IMAGE          = "IMAGE";
    public final static String              EXTRA_LONGITUDE      = "LONGITUDE";
    public final static String              EXTRA_LATITUDE       = "LATITUDE";
    public final static String              EXTRA_BUILDING_NAME = "BUILDING_NAME";
    public final static String              EXTRA_ZONE_NAME     = "ZONE_NAME";
    public final static String			    EXTRA_FLOOR   		 = "FLOOR";

    /**
     * Context-menu item id for copying the address to the clipboard.
     */
    private final static int                MENU_ID_COPY         = 0x1;
    private final static int				MENU_ID_MAP			 = 0x2;
    
    private TextView mParkingAddr = null;
    private TextView mParkingTime = null;
    private TextView mTvParkingDetail = null;   // 주차 상세 정보 (건물명,층,존)
    private ImageView mParkingImageView1 = null;
    private ImageView mParkingImageView2 = null;
    private double mLongitude = 0;
    private double mLatitude = 0;
    private Bitmap mImage1 = null;
    private Bitmap mImage2 = null;

    private String mDetail_BuildingName = null;
    private String mDetail_ZoneName = null;
    private int mDetail_Floor = 0;

    /**
     * True only between onStart and onStop, so it tracks whether the screen is currently visible.
     */
    public static boolean active = false;

    /**
     * Registered for three connection actions, but only connect_lost closes the screen; the other
     * two arrive and are ignored.
     */
    private final BroadcastReceiver mbrDisconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.solronix.smartfinedrive.connect_lost".equals(action)) {
				finish();
			} 
		}
    };
    
    private final BroadcastReceiver mbrFinishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action   = intent.getAction();
			// Common broadcasts carry their command in the BR_COMMON_CMD extra, and only the
			// ACC-off finish command closes this screen.
			if("com.solronix.smartfinedrive.common.br".equals(action)) {
				String command = intent.getStringExtra("BR_COMMON_CMD");
				
				if("BR_COMMON_ACCOFF_FINISH".equals(command)) {
					finish();
				}
			}
		}
	};
    
    /**
     * Both receivers are registered together here and removed together in unregisterReceiver, so
     * the two methods must stay paired.
     */
    private void registerReceiver() {
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.solronix.smartfinedrive.connect_fail");
    	intentFilter.addAction("com.solronix.smartfinedrive.connect_lost");
    	intentFilter.addAction("com.solronix.smartfinedrive.state_changed");
    	registerReceiver(mbrDisconnectReceiver, intentFilter);   	
    	
    	//accoff finish 수신기
    	intentFilter = new IntentFilter("com.solronix.smartfinedrive.common.br");
    	registerReceiver(mbrFinishReceiver, intentFilter);
    }
    
    private void unregisterReceiver() {
    	unregisterReceiver(mbrDisconnectReceiver);
    	unregisterReceiver(mbrFinishReceiver);
    }
    
    
    
    /**
     * Returns null for a null or empty path, for a file that cannot be decoded, or on any
     * exception, so callers treat null as "no image".
     */
    private Bitmap loadBitmap(String filename)
    {
        if ((filename == null) || (filename.length() == 0))
            return null;
        
        try
        {
            return BitmapFactory.decodeFile(filename);
        }
        catch (Exception ex) { }
        
        return null;
    }
    
    
    /**
     * Detaches each bitmap from its view before recycling it, so no view is left drawing a
     * recycled bitmap, then nulls the fields so a repeat call does nothing.
     */
    private void clearImageView() {
        if (mParkingImageView1 != null)
            mParkingImageView1.setImageBitmap(null);
        
        if (mParkingImageView2 != null)
            mParkingImageView2.setImageBitmap(null);
        
        if (mImage1 != null)
        {
            mImage1.recycle();
            mImage1 = null;
        }
        
        if (mImage2 != null)
        {
            mImage2.recycle();
            mImage2 = null;
        }
    }
    
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before anything else so getInstance returns this screen while it is being
        // built.
        mShowSaveParkingActivity = this;
        registerReceiver();
        // Lets the screen appear on top of the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Intent intent = getIntent();
        /** 화면 꺼짐 방지 기능 */
		if (DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()) {
			// Keeps the display on while this screen is shown when the stored preference asks for
			// it; otherwise the flag is cleared.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
        setContentView(R.layout.activity_show_save_parking);
        mParkingAddr = (TextView)findViewById(R.id.tv_parking_addr);
        mParkingTime = (TextView)findViewById(R.id.tv_parking_time);
        
        String parkingAddr = intent.getStringExtra(EXTRA_ADDRESS);
        String[] parkingImage = intent.getStringArrayExtra(EXTRA_IMAGE);
        String parkingTime = intent.getStringExtra(EXTRA_TIME);
        mLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
        mLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);

        // 주차 상세 정보 저장 (층, 존, 건물명)
        saveParkingDetailInfo(intent);

        // The copy context menu is registered only when a real address exists, so the placeholder
        // text can never be copied.
        if ((parkingAddr != null) && (parkingAddr.length() > 0)) {
            mParkingAddr.setText(parkingAddr);
            LinearLayout parkingInfoLayout = (LinearLayout)findViewById(R.id.vw_parking_info);
            registerForContextMenu(parkingInfoLayout);
        } else
            mParkingAddr.setText(R.string.no_parking_addr);
        
        
        // A null time, a string not matching HistoryProvider's format, or any other failure leaves
        // the time label empty.
        try {
            SimpleDateFormat sdfFrom = HistoryProvider.DATE_FORMAT;
            Date parseDate = sdfFrom.parse(parkingTime);
          mParkingTime.setText(DATE_FORMAT.format(parseDate));
        } catch (Exception e) {
            mParkingTime.setText("");
        }
        
        
        // Expects the EXTRA_IMAGE array to hold at least two entries; either entry may be null or
        // empty and then yields no bitmap.
        mImage1 = loadBitmap(parkingImage[0]);
        mImage2 = loadBitmap(parkingImage[1]);
        LinearLayout imgContainer = (LinearLayout)findViewById(R.id.vw_image_container);
        
        // With both photos decoded, two views share the container with equal weight and 5 px
        // vertical margins, and each is tagged with its own file path for the tap handler.
        if ((mImage1 != null) && (mImage2 != null))
        {
            mParkingImageView1 = new ImageView(this);
            mParkingImageView2 = new ImageView(this);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1;
            layoutParams.setMargins(0, 5, 0, 5);
            
            imgContainer.addView(mParkingImageView1, layoutParams);
            imgContainer.addView(mParkingImageView2, layoutParams);
            
            mParkingImageView1.setImageBitmap(mImage1);
            mParkingImageView1.setTag(parkingImage[0]);
            mParkingImageView1.setOnClickListener(mImageViewClicked);
            
            mParkingImageView2.setImageBitmap(mImage2);
            mParkingImageView2.setTag(parkingImage[1]);
            mParkingImageView2.setOnClickListener(mImageViewClicked);
        }
        else
        {
            // With at most one photo, a single view fills the container and shows whichever image
            // decoded, tagged with that image's own path. If neither decoded, it shows the
            // centered noimage drawable and has no click listener.
            mParkingImageView1 = new ImageView(this);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            imgContainer.addView(mParkingImageView1, layoutParams);
            
            if (mImage1 != null)
            {
                mParkingImageView1.setImageBitmap(mImage1);
                mParkingImageView1.setTag(parkingImage[0]);
                mParkingImageView1.setOnClickListener(mImageViewClicked);
            }
            else if (mImage2 != null)
            {
                mParkingImageView1.setImageBitmap(mImage2);
                mParkingImageView1.setTag(parkingImage[1]);
                mParkingImageView1.setOnClickListener(mImageViewClicked);
            }
            else
            {
                mParkingImageView1.setScaleType(ImageView.ScaleType.CENTER);
                mParkingImageView1.setImageResource(R.drawable.noimage);
            }
        }
        
			try {
				// If MainActivity reports the screen off, this activity closes right after being
				// built; onDestroy still recycles the bitmaps and unregisters the receivers.
				if(MainActivity.mIsScreenOn == false){
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        
    }
    
    /**
     * Builds the detail text as building, then floor, then zone, joined by "/". For example,
     * building "B", floor -2 and zone "A3" give "B/" plus the underground label, " 2", the floor
     * label, then "/A3". The floor part is added only with a non-empty building name, while the
     * zone is appended on its own, such as "/A3".
     */
    private void saveParkingDetailInfo(Intent intent) {

        mDetail_BuildingName = intent.getStringExtra(EXTRA_BUILDING_NAME);
        mDetail_ZoneName = intent.getStringExtra(EXTRA_ZONE_NAME);
        mDetail_Floor = intent.getIntExtra(EXTRA_FLOOR, 0);

        mTvParkingDetail = (TextView)findViewById(R.id.tv_parking_detail);
        
        String buildingName = "";
        String floorName = "";
        String zoneName = "";


        Boolean isActiveKML = false;
        
        if((mDetail_BuildingName != null) && (mDetail_BuildingName.length() > 0)){
        	
        	isActiveKML = true;
        	buildingName =mDetail_BuildingName;
        	
            // A missing floor extra defaults to 0, which is shown as ground floor 0 when a
            // building name is present.
            if(mDetail_Floor >= 0) {
                
                floorName = "/"+getResources().getString(R.string.parking_detail_ground) 
                		+" "+mDetail_Floor+getResources().getString(R.string.parking_detail_floor) ;
            } else if (mDetail_Floor < 0) {
            	
                // Negative floors are shown as positive numbers under the underground label, so -2
                // becomes 2.
                floorName = "/"+getResources().getString(R.string.parking_detail_underground)
                		+" "+(mDetail_Floor*-1)+getResources().getString(R.string.parking_detail_floor);
            }
            
            
            
        }
        
        if(mDetail_ZoneName != null && mDetail_ZoneName.length() > 0){
        	zoneName = "/"+mDetail_ZoneName;
        }
        
        mTvParkingDetail.setText(buildingName+floorName+zoneName);
        
    }
    
    
    /** 경도 위도 값 단위 변환 */
    private double convertCoord(double value)
    {
        int degree = (int)(value / 100);
        int minute = (int)(value - degree * 100);
        double second = (value - (degree * 100 + minute)) * 60 / 3600;
        
        return degree + minute / 60.0 + second;
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // 0xFFFFFF00 is opaque yellow and highlights the address while the menu is open.
        mParkingAddr.setBackgroundColor(0xFFFFFF00);
        // The menu header repeats the address that the copy item will put on the clipboard.
        menu.setHeaderTitle(mParkingAddr.getText());
        menu.add(0, MENU_ID_COPY, 0, R.string.menu_parking_copy_addr);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
        case MENU_ID_COPY:
            
            // Uses the android.text ClipboardManager, whose setText replaces the clipboard
            // contents with the address text.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setText(mParkingAddr.getText());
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
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ShowSaveParkingActivity.active = true;
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        ShowSaveParkingActivity.active = false;
    }
    
    /**
     * Recycles the bitmaps and removes both receivers before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        clearImageView();
        unregisterReceiver();
        // Clears the static reference only if it still points here, so a newer instance published
        // by a later onCreate is not wiped out.
        if (mShowSaveParkingActivity == this)
            mShowSaveParkingActivity = null;
        super.onDestroy();
    }
    
    private View.OnClickListener mImageViewClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            Object tag = v.getTag();
            // The tag is the image file path attached when the view was filled, and the noimage
            // view has no listener, so a tap without a path never reaches here.
            if ((tag != null) && (tag instanceof String))
            {
                String filename = (String)tag;
                if (filename.length() == 0) return;
                
                Intent intent = new Intent(ShowSaveParkingActivity.this, ImageViewActivity.class);
                // Passes the path under EXTRA_IMAGE for ImageViewActivity to load.
                intent.putExtra(EXTRA_IMAGE, filename);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * exists.
     */
    public static ShowSaveParkingActivity mShowSaveParkingActivity = null;
    
    public static ShowSaveParkingActivity getInstance(){
    	
    	return mShowSaveParkingActivity;
    }

}

/*
 * Custom LinearLayout that inflates the remote-control panel, wires its buttons, and turns each
 * button press into a RemoteAction for a registered ActionListener. On every recognised click it
 * also reports a fixed screen index through SafeCoinAPI before notifying the listener. Three mode
 * buttons (navi, DMB, music) also respond to long presses: they vibrate briefly and report a
 * REMOCON_* position to an OnViewActionClickListener. At construction the mode buttons are sized
 * from the screen dimensions that DimensionUtils provides.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solronix.common.DimensionUtils;
import com.solronix.finewifiremocon.R;
import com.solronix.network.SafeCoinAPI;

public class RemoconView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Positions passed to OnViewActionClickListener.onLongClick to say which mode button was
	 * long-pressed.
	 */
	public static final int REMOCON_NAVI = 0;
	public static final int REMOCON_DMB = 1;
	public static final int REMOCON_MUSIC = 2;
	public static final int REMOCON_VIDEO = 3;
	
	private Drawable _background = null;
	private RemoteAction.ActionListener _remoteActionListener = null;	
	
	private OnViewActionClickListener _clickListener = null;
	
    protected Button mbtnNavi;
    protected Button mbtnDMB;
    protected Button mbtnMusic;
    protected Button mbtnRecent;    
    protected Button mbtnHome;            
    protected Button mbtnMute;    
    protected Button mbtnDone;
    protected Button mbtnUp;
    protected Button mbtnCancel;
    protected Button mbtnVolDown;
    protected Button mbtnDown;
    protected Button mbtnVolUp;
    
	private Button mbtnHome2;
	private Button mbtnRecent2;
	private Button mbtnMute2;
	private Button mbtnCancel2;

	private Button mbtnHome3;
	private Button mbtnRecent3;
	private Button mbtnMute3;
	private Button mbtnCancel3;

    
	private View cellRemocon;

	private boolean isBtnPause = false;
	private Vibrator mVibrator;
	
    private DimensionUtils mDimensionUtils;
    
    private static final String TAG = "RemoconView";
    
	/**
	 * setOnViewActionClickListener must be called before a mode button can be long-pressed, since
	 * onLongClick calls this listener directly.
	 */
	public interface OnViewActionClickListener {
			void onLongClick( View v, int position);
			void onSpeechRecognitionClick( View v );
			void onExtraMenuClick( View v );
		}
    
    public RemoconView(Context context)
    {
    	super(context);

    	// DimensionUtils must exist before initView, which reads its pixel sizes to set the mode
    	// button widths.
    	mDimensionUtils = new DimensionUtils(context);
        this.mContext = context;
        initView(context, null);
        
        // The vibrator comes from the application context and is used only by onLongClick.
        mVibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    public RemoconView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);

    	mDimensionUtils = new DimensionUtils(context);
        this.mContext = context;
        initView(context, attrs);
        
        mVibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
        
    private Context mContext;
    
    private void initView(Context context, AttributeSet attrs)
    {
    	try {
	        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.remocon_view, this, true);
	        
            // Width of the mode buttons: a third of the shorter screen side
            int button_width = 160;
            int px_X = mDimensionUtils.mPixel_x;
            int px_Y = mDimensionUtils.mPixel_y;
            // The computed width is applied only when both pixel sizes are positive; otherwise the
            // buttons keep their layout width and the default of 160 goes unused. Example: on 720
            // by 1280 pixels the shorter side is 720, so each mode button gets 240 pixels.
            Boolean bScreenSizeKnown = false;

	        if ( px_X > 0 && px_Y > 0  ) {
	        	bScreenSizeKnown = true;
	        	if( px_X < px_Y ) { 
	        		button_width = mDimensionUtils.mPixel_x / 3;
	        	} else {
	        		button_width = mDimensionUtils.mPixel_y / 3;
	        	}
	        }
	        		        
	        Log.e(TAG, "Screen size : " + mDimensionUtils.mPixel_x );
	        Log.e(TAG, "px_x size : " + button_width);
	        	            
        	mbtnNavi = (Button)findViewById(R.id.remote_navi);
        	mbtnNavi.setOnClickListener(this);
        	mbtnNavi.setOnLongClickListener(this);
        	if( bScreenSizeKnown )
        		mbtnNavi.setWidth(button_width);
        	mbtnDMB = (Button)findViewById(R.id.remote_dmb);
        	mbtnDMB.setOnClickListener(this);
        	mbtnDMB.setOnLongClickListener(this);
        	if( bScreenSizeKnown )
        		mbtnDMB.setWidth(button_width);
        	mbtnMusic = (Button)findViewById(R.id.remote_music);
        	mbtnMusic.setOnClickListener(this);
        	mbtnMusic.setOnLongClickListener(this);
        	if( bScreenSizeKnown )
        		mbtnMusic.setWidth(button_width);
        	// The remaining buttons get click handling only, with no long press and no width
        	// change.
        	mbtnRecent = (Button)findViewById(R.id.remote_recent); 
        	mbtnRecent.setOnClickListener(this);
        	mbtnHome = (Button)findViewById(R.id.remote_home); 
        	mbtnHome.setOnClickListener(this);
        	mbtnMute = (Button)findViewById(R.id.remote_mute); 
        	mbtnMute.setOnClickListener(this);

        	mbtnDone = (Button)findViewById(R.id.remote_done);
        	mbtnDone.setOnClickListener(this);
        	mbtnUp = (Button)findViewById(R.id.remote_up);
        	mbtnUp.setOnClickListener(this);
        	mbtnCancel = (Button)findViewById(R.id.remote_cancel); 
        	mbtnCancel.setOnClickListener(this);
        	mbtnVolDown = (Button)findViewById(R.id.remote_volume_down); 
        	mbtnVolDown.setOnClickListener(this);
        	mbtnDown = (Button)findViewById(R.id.remote_down); 
        	mbtnDown.setOnClickListener(this);
        	mbtnVolUp = (Button)findViewById(R.id.remote_volume_up); 
        	mbtnVolUp.setOnClickListener(this);
    	} catch( Exception ex ) {
		}
    }

	@Override
    protected void onAttachedToWindow() 
    {
        super.onAttachedToWindow();
    }    
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
        super.onWindowFocusChanged(hasFocus);
        
        // Redraws the panel when its window regains focus.
        if( hasFocus ) {
            invalidate();
        }
	}

	/**
	 * Replaces any earlier listener; with null, clicks still report screen indexes but no action
	 * is forwarded.
	 */
	public void setOnActionListener(RemoteAction.ActionListener listener)
	{
		_remoteActionListener = listener;
	}
	
	public void setOnViewActionClickListener( OnViewActionClickListener lis ) {
		_clickListener = lis;
	}

	
	@Override
	public void onClick(View v) 
	{		
        // Stays null for any id not in the switch, in which case nothing is sent to the listener.
        RemoteAction action = null;

        // Each recognised button both picks its action and reports its own screen index string
        // through SafeCoinAPI, and that report happens even when no action listener is set.
        switch( v.getId() )
        {
            case R.id.remote_navi:
                action = RemoteAction.ACT_CURRENT_POSISION;
	        	SafeCoinAPI.sendScreenIndex("01030000");
                break;
            case R.id.remote_dmb:
                action = RemoteAction.ACT_DMB_ON;
	        	SafeCoinAPI.sendScreenIndex("01040000");
                break;
            case R.id.remote_music:
                action = RemoteAction.ACT_MUSIC_ON;
	        	SafeCoinAPI.sendScreenIndex("01050000");
                break;
            case R.id.remote_recent:
            	action = RemoteAction.ACT_RECENT;
	        	SafeCoinAPI.sendScreenIndex("01060000");
            	break;
            case R.id.remote_home:
                action = RemoteAction.ACT_MYHOME;
	        	SafeCoinAPI.sendScreenIndex("01070000");
                break;
            case R.id.remote_mute:
                action = RemoteAction.ACT_MUTE;			
	        	SafeCoinAPI.sendScreenIndex("01080000");
                break;
            case R.id.remote_volume_up:
	        	action = RemoteAction.ACT_VOLUME_UP;
	        	SafeCoinAPI.sendScreenIndex("01090000");
	        	break;
            case R.id.remote_volume_down:
            	action = RemoteAction.ACT_VOLUME_DOWN;
	        	SafeCoinAPI.sendScreenIndex("01100000");
            	break;
            case R.id.remote_up:			
                action = RemoteAction.ACT_LISTUP;
	        	SafeCoinAPI.sendScreenIndex("01110000");
                break;
            case R.id.remote_down:
                action = RemoteAction.ACT_LIST_DOWN;
	        	SafeCoinAPI.sendScreenIndex("01120000");
                break;
            case R.id.remote_cancel:
                action = RemoteAction.ACT_CANCEL_ROUTE;
	        	SafeCoinAPI.sendScreenIndex("01130000");
                break;
            case R.id.remote_done:
	        	action = RemoteAction.ACT_SELECT;
	        	SafeCoinAPI.sendScreenIndex("01140000");
            	break;
                            
            default:
                break;
        }
        
        // The listener receives this panel as the view, not the pressed button, so receivers tell
        // commands apart by the RemoteAction itself.
        if( null != action && _remoteActionListener != null ) 
        {
        	_remoteActionListener.onActionCommand(this, action);
        }
	}

	@Override
	public boolean onLongClick(View v) {
			// Ids other than the three mode buttons do nothing here.
			switch( v.getId() )
			{
			case R.id.remote_navi    :
				// A 50 millisecond buzz as feedback for the long press.
				mVibrator.vibrate(50);
				_clickListener.onLongClick(this, REMOCON_NAVI);
				break;
			case R.id.remote_dmb     :
				mVibrator.vibrate(50);
				_clickListener.onLongClick(this, REMOCON_DMB);
				break;
			case R.id.remote_music   :
				mVibrator.vibrate(50);
				_clickListener.onLongClick(this, REMOCON_MUSIC);
				break;
			}
		// Returning false leaves the long press unconsumed, so Android also delivers onClick when
		// the button is released and the mode action is sent as well.
		return false;
	}
}

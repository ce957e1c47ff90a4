/*
 * Shows a borderless dialog for one saved destination place. It displays the place's name and,
 * when the place carries destination coordinates and a current location is available, requests a
 * route from the current position and fills in the travel time once the answer arrives. Callers
 * construct it, optionally set back-key and dismiss behaviour, call one of the build overloads to
 * set the content and register clickable views, then call show. The dialog field is the shared
 * state: hideDialog clears it, and the route callbacks check it so they skip updating a dismissed
 * dialog.
 */
package com.solronix.fineremocon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.atlan.RouteResult;
import com.solronix.finewifiremocon.model.atlan.RouteResultDataFacade;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;

import org.json.JSONException;

public class RecentDestCustomPopup implements View.OnClickListener{
	public static PopupWindow mPopup;
	private TextView mtvDestName;
    private PlaceItem mpoiItem;
    /**
     * Reused for each route request; getDestRouteTime overwrites all four coordinates before
     * sending it.
     */
    private RouteResultDataFacade.Parameter mParameterSearchRoute = new RouteResultDataFacade.Parameter();
    /**
     * Latest route answer. It is reset to null before each request so onSuccess never shows a time
     * from an earlier query, and a null result after the request hides the time.
     */
    private RouteResult mSearchRouteData;
    private static final String TAG = "RecentDestCustomPopup";

	private Context mContext;
	private Dialog dialog;
	
	private RecentDestCustomPopupListener listener;
	
	/**
	 * Implemented by the caller to learn which registered view was clicked; it receives the
	 * clicked view itself, so callers tell buttons apart by its id.
	 */
	public interface RecentDestCustomPopupListener {
		public abstract void onButtonClicked(View v);
	}

	/**
	 * Only prepares the dialog window: no title bar, a transparent background so the layout's own
	 * shape shows, and touches outside do not close it. No content exists until build is called.
	 */
	public RecentDestCustomPopup(Context context, PlaceItem poiItem) {
		mContext = context;
		mpoiItem = poiItem;

		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);

	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * Returning true from the key listener consumes the back key so the dialog stays open; false
	 * lets the dialog handle it normally and close. Other keys are never consumed, and calling
	 * again replaces the previous listener.
	 */
	public void setBackkeyLock(final boolean enableLock) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ( keyCode == KeyEvent.KEYCODE_BACK )
					return enableLock;

				return false;
			}
		});
	}
	
	/**
	 * Must be called before show. The route time text starts hidden and is revealed only by a
	 * successful route answer. The listener is stored only when Views is non-null; calling with no
	 * ids passes an empty array, which still stores it.
	 */
	public RecentDestCustomPopup build(int view_id, RecentDestCustomPopupListener listener, int...Views) {
		dialog.setContentView(view_id);
		TextView tvDestRouteTime = (TextView)dialog.findViewById(R.id.tvDestRouteTime);
		tvDestRouteTime.setVisibility(View.GONE);
		
		mtvDestName = (TextView)dialog.findViewById(R.id.tvDestName);
		// The route lookup starts only when there is a name to show, so a place without PoiStr
		// never triggers a network request.
		if( mpoiItem.PoiStr != null ) {
			mtvDestName.setText(mpoiItem.PoiStr);
			mtvDestName.setVisibility(View.VISIBLE);
			getDestRouteTime();
		} else{
			mtvDestName.setVisibility(View.GONE);
		}
		
		if ( Views != null ) {
			for ( int viewId : Views ) {
				dialog.findViewById(viewId).setClickable(true);
				dialog.findViewById(viewId).setOnClickListener(this);
			}
			
			this.listener = listener;
		}

		return this;
	}
	
	public RecentDestCustomPopup build(View content_view, RecentDestCustomPopupListener listener, int...Views) {
		// An Android view can belong to only one parent, so a view still attached elsewhere is
		// detached first; otherwise setContentView would fail.
		ViewParent parent = content_view.getParent();
		if( parent != null ) {
			ViewGroup vg = (ViewGroup)parent;
			vg.removeView(content_view);
		}
		dialog.setContentView(content_view);		
		
		mtvDestName = (TextView)dialog.findViewById(R.id.tvDestName);
		TextView tvDestRouteTime = (TextView)dialog.findViewById(R.id.tvDestRouteTime);
		tvDestRouteTime.setVisibility(View.GONE);

		if( mpoiItem.PoiStr != null ) {
			mtvDestName.setText(mpoiItem.PoiStr);
			mtvDestName.setVisibility(View.VISIBLE);
			getDestRouteTime();
		} else{
			mtvDestName.setVisibility(View.GONE);
		}
		
		if ( Views != null ) {
			for ( int viewId : Views ) {
				dialog.findViewById(viewId).setClickable(true);
				dialog.findViewById(viewId).setOnClickListener(this);
			}
			
			this.listener = listener;
		}

		return this;
	}
	
	public void show() {
		if ( dialog != null )
			dialog.show();
	}
	
	public Dialog getDialogView() {
		return dialog;
	}
	
	/**
	 * Setting dialog to null after dismissing makes show a no-op and isShowDialog false, and tells
	 * pending route callbacks to skip their view updates.
	 */
	public void hideDialog() {
		if ( dialog != null && dialog.isShowing() )
			dialog.dismiss();
		
		dialog = null;
	}
	
	public boolean isShowDialog() {
		return (dialog != null && dialog.isShowing()) ? true : false;
	}

	@Override
	public void onClick(View v) {
		if ( listener != null ) {
			listener.onButtonClicked(v);
		}
	}
	
    /**
     * Reads views from the content set by build, so it must run after setContentView. The progress
     * bar is hidden first and shown only once a request is actually sent, so every early return
     * leaves it hidden.
     */
    private void getDestRouteTime() {
    	ProgressBar pbar = (ProgressBar)dialog.findViewById(R.id.pbarRouteTime);
		if( pbar != null )
			pbar.setVisibility(View.GONE);
    	
    	try {
	        // Missing or empty destination coordinates end the lookup silently, and the route time
	        // stays hidden.
	        if( (mpoiItem == null) || (mpoiItem.EPoiX == null) || (mpoiItem.EPoiX.length() <= 0) || (mpoiItem.EPoiY == null) || (mpoiItem.EPoiY.length() <= 0) )
	        	return;
	        
	      	Utils.LocationItem currentLocationItem = Utils.getCurrentLocation(dialog.getContext());
	        if( currentLocationItem != null ) {
	        	if( pbar != null )
	        		pbar.setVisibility(View.VISIBLE);
	            mSearchRouteData = null;
	        	
	        	// X carries longitude and Y latitude for both ends of the route.
	        	mParameterSearchRoute.origPosX = currentLocationItem.nLongitude;
	        	mParameterSearchRoute.origPosY = currentLocationItem.nLatitude;
	        	// Double.valueOf throws NumberFormatException on non-numeric text; the catch below
	        	// then logs it and hides the progress bar.
	        	mParameterSearchRoute.destPosX = Double.valueOf(mpoiItem.EPoiX);
	        	mParameterSearchRoute.destPosY = Double.valueOf(mpoiItem.EPoiY);
	        	
				new Command(dialog.getContext()) {
					@Override
					public void doAction(Bundle receivedData) throws NetworkException, JSONException {
				    	try {
				    		// Any NetworkException from the route fetch is replaced by one marked
				    		// ERROR_SILENT with no message.
				    		RecentDestCustomPopup.this.mSearchRouteData = RouteResultDataFacade.getInstance().get(RecentDestCustomPopup.this.mParameterSearchRoute);
				    	} catch (NetworkException e) {
				    		throw new NetworkException(NetworkException.ERROR_SILENT, null);
				    	}
					}
				}.setOnCommandListener(new Command.CommandListener() {
					@Override
					public void onSuccess(Command command, Bundle receivedData) {
				    	// The popup may have been closed through hideDialog while the request was
				    	// running; in that case nothing is updated.
				    	if ( RecentDestCustomPopup.this.dialog == null ) {
				    		return;
				    	}
						ProgressBar pbar = (ProgressBar)RecentDestCustomPopup.this.dialog.findViewById(R.id.pbarRouteTime);
						if( pbar != null )
							pbar.setVisibility(View.GONE);
				        if( mSearchRouteData != null ) {
				            // Only the first route in the answer is used.
				            String strRouteTime = mSearchRouteData.rpresults.getRouteItemByIndex(0).time;
				            int time = Integer.parseInt(strRouteTime);	
				            
	        				int tmp_time, iHour, iMinute;
	        				String strRemainTime;
	        				// The time is treated as seconds. For 3725, hours = 3725/3600 = 1 and
	        				// minutes = (3725%3600)/60 = 125/60 = 2, and the leftover 5 seconds
	        				// are dropped.
	        				tmp_time = time/3600;
	        				iHour = tmp_time;
	        				
	        				tmp_time = time%3600;
	        				iMinute = tmp_time/60;
	        				
	        				String strHour, strMinute;
	        		    				        				
	        				// The hour part is shown only from one hour up, so 3725 gives 1 hour 2
	        				// minutes while 59 seconds gives 0 minutes.
	        				if( iHour > 0 ) {
	    	    				strHour = Integer.toString(iHour);
	    	    				strMinute = Integer.toString(iMinute);
	        					strRemainTime = strHour + "시간 " + strMinute + "분";
	        				} else {
	        					strMinute = Integer.toString(iMinute);
	        					strRemainTime = strMinute + "분";
	        				}

				            TextView tvDestRouteTime = (TextView)RecentDestCustomPopup.this.dialog.findViewById(R.id.tvDestRouteTime);
				            if( tvDestRouteTime != null ) {
				            	tvDestRouteTime.setText(strRemainTime);
				            	tvDestRouteTime.setVisibility(View.VISIBLE);
				            }
				        } else{
				        	TextView tvDestRouteTime = (TextView)RecentDestCustomPopup.this.dialog.findViewById(R.id.tvDestRouteTime);
				            if( tvDestRouteTime != null ) {
				            	tvDestRouteTime.setVisibility(View.GONE);
				            }
				        }
					}

					@Override
					public void onFail(Command command, int errorcode, String errorMessage) {
						Log.e(TAG, "getDestRouteTime onFail");
				    	if ( RecentDestCustomPopup.this.dialog == null ) {
				    		return;
				    	}
						ProgressBar pbar = (ProgressBar)RecentDestCustomPopup.this.dialog.findViewById(R.id.pbarRouteTime);
						if( pbar != null )
							pbar.setVisibility(View.GONE);
						
						TextView tvDestRouteTime = (TextView)RecentDestCustomPopup.this.dialog.findViewById(R.id.tvDestRouteTime);
			            if( tvDestRouteTime != null ) {
			            	tvDestRouteTime.setVisibility(View.GONE);
			            }
					}
				}).showWaitDialog(false, null).start();
	        }
    	} catch ( Exception ex) {
    		// Catches failures while preparing the request; if hideDialog has already cleared the
    		// dialog there is nothing left to hide.
    		Log.e(TAG, "getDestRouteTime Exception : " + ex.getMessage() );
    		if ( dialog == null ) {
    			return;
    		}
    		pbar = (ProgressBar)dialog.findViewById(R.id.pbarRouteTime);
			if( pbar != null )
				pbar.setVisibility(View.GONE);
    	}
    }
}

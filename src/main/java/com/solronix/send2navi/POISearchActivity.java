/*
 * Runs a paged keyword search for points of interest and returns the chosen one to the caller.
 * onResume reads the keyword, optional coordinates and start page from the launching intent and
 * calls beginKeywordSearch, which sets the page on the shared POIProvider, starts the request and
 * shows a blocking spinner. The provider's listener then fills POIListAdapter and updates the
 * PageListFooterView, or shows an error; the footer buttons search again one page down or up.
 * Tapping a row finishes with the whole page, the row index and the search parameters as the
 * result, and a connection-lost broadcast closes the screen.
 */
package com.solronix.send2navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.R;
import com.solronix.send2navi.poi.POI;
import com.solronix.send2navi.poi.POIProvider;
import com.solronix.send2navi.poi.POISearchException;

import java.util.Collection;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class POISearchActivity extends Activity {
	public static final String TAG = "POISearchActivity";

	public static final String EXTRA_POI_LIST = "POI_LIST";
	public static final String EXTRA_SELECTED_INDEX = "SELECTED_INDEX";
	public static final String EXTRA_KEYWORD = "KEYWORD";
	public static final String EXTRA_LIST_INDEX = "LIST_INDEX";
	public static final String EXTRA_LATITUDE = "LATITUDE";
	public static final String EXTRA_LONGITUDE = "LONGITUDE";

	/**
	 * Twenty, the number of pin icons, so each row on a page gets its own numbered icon.
	 */
	public static final int DEFAULT_PAGE_SIZE = PIN.Icon.length; 
	
	/**
	 * Search keyword from the intent; null until onResume reads it, after which onResume no longer
	 * starts a search.
	 */
	private String _destination;
	
	private ListView _poiListView;
	private PageListFooterView _footerView;
	private POIProvider _poiProvider;
	private POIListAdapter _poiAdapter;

	/**
	 * Non-null only while a request is in flight; the search callbacks drop any result that
	 * arrives while it is null.
	 */
	private ProgressDialog _mProgressDlg;
	
	/**
	 * Must run after setContentView because it looks up lv_poi_list; wires row taps, footer paging
	 * and the provider callbacks.
	 */
	private void init() {
		_poiAdapter = new POIListAdapter(this, R.layout.poi_list_item);
		
		_poiListView = (ListView) findViewById(R.id.lv_poi_list);
		_poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the adapter count belong to the footer row, which holds no
				// POI.
				if (position >= _poiAdapter.getCount())
					return;
				// The result carries the whole page plus keyword, page number and coordinates
				// under the same keys onResume reads, so an intent built from these extras reopens
				// the same page.
				POI poi[] = _poiAdapter.getAllItems();
				Intent intent = new Intent();
				intent.putExtra(EXTRA_POI_LIST, poi);
				intent.putExtra(EXTRA_SELECTED_INDEX, position);
				intent.putExtra(EXTRA_KEYWORD, _destination);
				intent.putExtra(EXTRA_LIST_INDEX, _poiProvider.getPageNumber());
				POIProvider.Coordinate coord = _poiProvider.getCoordinate();
				// Without coordinates both extras are 0.0, which onResume treats as no location
				// because it needs both values above zero.
				intent.putExtra(EXTRA_LATITUDE, coord != null ? coord.getLatidude() : 0.0);
				intent.putExtra(EXTRA_LONGITUDE, coord != null ? coord.getLongitude() : 0.0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		_footerView = new PageListFooterView(this);
		_footerView.setOnPageControlListener(new PageListFooterView.OnPageControlListener() {
			@Override
			public void onPrevClick(PageListFooterView view) {
				// The footer hides prev on page 1 and next on the last page, so these steps stay
				// within the page range.
				int pageNumber = _poiProvider.getPageNumber();
				pageNumber--;
				beginKeywordSearch(pageNumber);
			}
			@Override
			public void onNextClick(PageListFooterView view) {
				int pageNumber = _poiProvider.getPageNumber();
				pageNumber++;
				beginKeywordSearch(pageNumber);
			}
		});
		
		_poiProvider = new POIProvider();
		_poiProvider.setOnPOISearchListener(new POIProvider.OnPOISearchListener() {			
			@Override
			public void onSearchComplete(int totalCount, Collection<POI> results) {
				// Null after onDestroy or an earlier callback, in which case this result is
				// dropped.
				if (_mProgressDlg == null)
					return;
				_mProgressDlg.dismiss();
				_mProgressDlg = null;
				
				// Runs only for the first result: the footer is added before setAdapter, as older
				// ListView versions require, and the non-null adapter afterwards marks that a page
				// has been shown.
				if (_poiListView.getAdapter() == null) {
					_poiListView.addFooterView(_footerView);
					_poiListView.setAdapter(_poiAdapter);
				}
				
				_poiAdapter.clear();
				for (POI poi : results)
					_poiAdapter.add(poi);
				
				// Up to 20 results count as one page; above that the total is rounded up by page
				// size, e.g. 45 results at 20 per page gives ceil(2.25) = 3 pages.
				int pageCount = 1;
				if (totalCount > 20) 
					pageCount = (int)Math.ceil((double)totalCount / (double)_poiProvider.getPageSize());
				
				_footerView.setPageInfo(_poiProvider.getPageNumber(), pageCount);
				_poiAdapter.notifyDataSetChanged();
				
				// Scrolls back to the first row so each new page starts at the top.
				ListView listView = (ListView) findViewById(R.id.lv_poi_list);
				listView.setSelectionFromTop(0, 0);
				
				// With no results there is nothing to pick, so the dialog's OK closes the screen.
				if (totalCount == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(POISearchActivity.this);
					builder.setCancelable(false);
					builder.setMessage(getResources().getString(R.string.err_no_search_result));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							POISearchActivity.this.finish();
						}
					});
					builder.show();
				}
			}
			
			@Override
			public void onSearchError(Exception error) {
				if (_mProgressDlg == null)
					return;
				_mProgressDlg.dismiss();
				_mProgressDlg = null;
				// Search exceptions show their own message, connect failures and timeouts get
				// specific strings, and anything else a generic one.
				String msg = null;
				if (error instanceof POISearchException)
					msg = error.getLocalizedMessage();
				else if (error instanceof HttpHostConnectException)
					msg = getResources().getString(R.string.err_poi_search_connect);
				else if (error instanceof ConnectTimeoutException)
					msg = getResources().getString(R.string.err_poi_search_timeout);
				else
					msg = getResources().getString(R.string.err_poi_search);
				AlertDialog.Builder builder = new AlertDialog.Builder(POISearchActivity.this);
				builder.setCancelable(false);
				builder.setMessage(msg);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only if no page was ever shown; otherwise the current page
						// stays so paging can be retried.
						if (_poiListView.getAdapter() == null)
							POISearchActivity.this.finish();
					}
				});
				builder.show();
			}
		});
	}
	
	/**
	 * Sets the page before requesting, so the provider's page number drives the request and is
	 * also what the callbacks and the result report. Exceptions are swallowed; one thrown before
	 * show leaves no spinner and the previous page on screen.
	 */
	private void beginKeywordSearch(int pageNumber) {
		try {
			_poiProvider.setPageNumber(pageNumber);
			_poiProvider.requestSearchByKeyword(_destination);
			_mProgressDlg = new ProgressDialog(this);
			_mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_mProgressDlg.setMessage(getResources().getString(R.string.msg_wait));
			_mProgressDlg.setCancelable(false);
			_mProgressDlg.show();
		}
		catch (Exception e) {}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try {   
			super.onCreate(savedInstanceState);
			Context context = getApplicationContext();
			// Keeps the screen on only while the stored preference is set.
			if(DataInstance.createInstance(context).getScreenOffLockPrep()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			setContentView(R.layout.poi_search);
	        // Unregistered in onDestroy.
	        registerReceiver(_disconnectReceiver, 
	        	new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));
			init();
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (_destination == null) {	//AP연결이 끊길 경우 해당 액티비티가 사라진다. AP연결이 끊기기 전에 이미 POI 검색이 이루어졌는지 체크.
			Intent intent = getIntent();
			_destination = intent.getStringExtra(EXTRA_KEYWORD);
			if (_destination == null)
				return;
			double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0);
			double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0);
			// Coordinates are applied only when both are above zero, and only then is
			// SORT_BY_EXACT set.
			if ((longitude > 0.0) && (latitude > 0.0)) {
				_poiProvider.setCoordinate(longitude, latitude);
				_poiProvider.setSort(POIProvider.SORT_BY_EXACT);
			}
			_poiProvider.setPageSize(DEFAULT_PAGE_SIZE);
			// Defaults to page 1; an EXTRA_LIST_INDEX from a previous result resumes at that page.
			int pageNum = intent.getIntExtra(EXTRA_LIST_INDEX, 1);
			beginKeywordSearch(pageNum);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing and nulling the dialog makes any late search callback return early.
		unregisterReceiver(_disconnectReceiver);		
		if (_mProgressDlg != null) {
			_mProgressDlg.dismiss();
			_mProgressDlg = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Closes the screen on the connection-lost broadcast registered in onCreate.
	 */
	private final BroadcastReceiver _disconnectReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(action))
				finish();
		}
	};

	/**
	 * Each row shows pin icon, name and address; the super calls pass resource id 0 because
	 * getView inflates _viewResourceId itself.
	 */
	public class POIListAdapter extends ArrayAdapter<POI> {
		private final int _viewResourceId;

		public POIListAdapter(Context context, int viewResourceId) {
			super(context, 0);
			_viewResourceId = viewResourceId;
		}

		public POIListAdapter(Context context, int viewResourceId, List<POI> items) {
			super(context, 0, 0, items);
			_viewResourceId = viewResourceId;
		}

		public POIListAdapter(Context context, int viewResourceId, POI[] items) {
			super(context, 0, items);
			_viewResourceId = viewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater)getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(_viewResourceId, parent, false);
				}

				// Row position doubles as the pin index, so row 0 gets pin_1 and a full page uses
				// all twenty icons; any exception here is swallowed and the row is returned as
				// inflated.
				if (position < getCount()) {
					POI e = getItem(position);
					ImageView icon = (ImageView)convertView.findViewById(R.id.iv_icon);
					icon.setImageResource(PIN.Icon[position]);
					TextView textView = (TextView)convertView.findViewById(R.id.tv_poi_name);
					textView.setText(e.getName());
					textView = (TextView)convertView.findViewById(R.id.tv_poi_address);
					textView.setText(e.getAddress());
				}
			}
			catch (Exception e) {}

			return convertView;
		}

		/**
		 * Copies the activity's adapter contents, in row order, into an array for the result
		 * intent.
		 */
		public POI[] getAllItems() {
			int length = _poiAdapter.getCount();
			POI [] poiArr = new POI[length];
			for (int i = 0; i < length; i++)
				poiArr[i] = _poiAdapter.getItem(i);
			return poiArr;
		}
	}
}

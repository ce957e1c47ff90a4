/*
 * Shows place search results as a list beside a WebView map, loads more pages from the server as
 * the user scrolls, and lets the user send or reserve the selected place as a destination.
 * onCreate copies the first page from the intent into the shared static list, and init builds the
 * views; when the map page reaches full progress it draws the marker for the first item. Tapping a
 * row updates mnListSelectPosition, repaints the highlight and calls setMarkers, which also starts
 * a background route query whose reply adds an estimated-time tooltip. Search requests run as
 * Command objects that report back to this activity's onSuccess and onFail, which append rows and
 * release mLockListView. Closing with RESULT_FIRST_USER is passed on down the activity stack,
 * while the back key returns result 2.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.QSRVDver;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.atlan.PlaceItem;
import com.solronix.finewifiremocon.model.atlan.RouteResult;
import com.solronix.finewifiremocon.model.atlan.RouteResultDataFacade;
import com.solronix.finewifiremocon.model.atlan.SearchPlace;
import com.solronix.finewifiremocon.model.atlan.SearchPlaceDataFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.STTUtil;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements three listener interfaces: it handles clicks on the back, detail and reserve buttons,
 * receives results of search-page Commands, and watches scrolling to trigger paging.
 */
public class SearchAtlanResultActivity extends Activity implements View.OnClickListener, Command.CommandListener, AbsListView.OnScrollListener {
	
	private static final String TAG = SearchAtlanResultActivity.class.getSimpleName();
	
	/**
	 * Anonymous listeners and Commands use this field as their Context, because inside them `this`
	 * means the inner object.
	 */
	private SearchAtlanResultActivity mInstance = this;
	
	/**
	 * Intent extra keys read in onCreate. The place data extra must be present, because its
	 * ItemCnt is read without a null check.
	 */
	public static final String EXTRA_SEARCH_PLACE_DATA = "EXTRA_SEARCH_PLACE_DATA";
	public static final String EXTRA_SEARCH_PARAMETER = "EXTRA_SEARCH_PARAMETER";
	
	private Environment mEnvironment;
	public QSRVDver mQSRVDver;
	
	private WebView mwebViewAtlanMap;
	private ImageButton mbtnPoiDetail;
	private ImageButton mbtnTargetReserve;
	private ImageButton mbtnTargetReserveImm;
	private ListView mListViewSearchPlace;
	
	private SearchPlaceListviewAdapter mAdapterSearchPlace;
	/**
	 * Static, so it is shared across instances; onCreate replaces the list and resets the selected
	 * position, and a sort can empty the list, which is why readers bounds-check it.
	 */
	public static ArrayList<PlaceItem> mArrayListSearchPlace;
	public static int mnListSelectPosition = 0;
	
	private STTUtil mSttUtil;
	
	private Command commandSearchPlaceData;
	private Command commandTargetReserve;
	
	private Button mbtnSortOption;
	
	/**
	 * Sort codes written into mParameterSearch.Sort before a new page-1 request. The popup maps
	 * each option button to one of these codes.
	 */
	private final int SORT_OPTION_NAME = 0;
	private final int SORT_OPTION_DISTANCE = 1;
	private final int SORT_OPTION_INQUIRY = 2;
	private final int SORT_OPTION_CHECKIN = 3;
	private final int SORT_OPTION_RECOMMEND = 4;
	
	/**
	 * Holds the most recent page returned by the server. It is replaced by each request, and
	 * onScroll reads its TotCnt and CurPgNo to decide whether another page exists.
	 */
	private SearchPlace msearchPlaceResultData = null;
	
	private String reqMessge;
	
	/**
	 * Becomes true once the map page first reports 100% progress. Until then, setMarkers only logs
	 * and does not draw.
	 */
	private Boolean mbAtlanMapLoadComplete = false;
	
	/**
	 * While true, onScroll will not start another page request. It is set when paging starts and
	 * cleared in both onSuccess and onFail.
	 */
	private Boolean mLockListView = false;
	
	private SearchPlaceDataFacade.Parameter mParameterSearch;
    private RouteResult mSearchRouteData;
    /**
     * Counter for route queries. Each callback keeps the value it started with and drops its reply
     * if a newer query has since begun. Example: tapping row 2 and then row 5 gives values 1 and
     * 2, so a late reply for row 2 sees 1 != 2 and is ignored.
     */
    private int mRouteRequestSeq = 0;
    /**
     * A single parameter object reused for every route query. setMarkers overwrites all four
     * coordinates before it starts a query.
     */
    private RouteResultDataFacade.Parameter mParameterSearchRoute = new RouteResultDataFacade.Parameter();
	
	private CustomPopup popupFail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
        // 검색 조건 설정
        mParameterSearch = (SearchPlaceDataFacade.Parameter) intent.getSerializableExtra(EXTRA_SEARCH_PARAMETER);
        msearchPlaceResultData = (SearchPlace) intent.getSerializableExtra(EXTRA_SEARCH_PLACE_DATA);

        mQSRVDver = new QSRVDver(this);
        mEnvironment  = new Environment(this);
        
		// A new list is created on each create and the selection is reset. The adapter keeps this
		// same reference, so later clear and add calls appear after notifyDataSetChanged without
		// attaching a new adapter.
		mArrayListSearchPlace = new ArrayList<PlaceItem>();
		mnListSelectPosition = 0;
		for(int i = 0; i < msearchPlaceResultData.ItemCnt; i++) {
			mArrayListSearchPlace.add(msearchPlaceResultData.getPlaceItemByIndex(i));
		}
		
		// The adapter is built before init, because init attaches it to the list view.
		mAdapterSearchPlace = new SearchPlaceListviewAdapter(getApplicationContext(), R.layout.atlan_search_place_list_item, mArrayListSearchPlace);
		
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B103000000", "검색결과");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When a screen started from here closes with RESULT_FIRST_USER, this activity sets the
		// same code and finishes, so the result continues down the stack the same way
		// startBeforeDriveActivity sends it.
		if(resultCode == RESULT_FIRST_USER) {
			Log.e("csla", "SearchAtlanResultActivity] onActivityResult : " + resultCode);
			setResult(resultCode);
			finish();
		}
	}

	private void init() {
		
		setContentView(R.layout.activity_search_atlan_result);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mwebViewAtlanMap = (WebView)findViewById(R.id.webview_map);
		WebSettings webSettings = mwebViewAtlanMap.getSettings();
		// JavaScript must be on, because setMarkers and the route callback drive the map through
		// javascript: URLs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebViewAtlanMap.setVerticalScrollBarEnabled(false);
		mwebViewAtlanMap.setHorizontalScrollBarEnabled(false);
		// Loads every navigation inside this WebView, instead of handing the URL to another app.
		mwebViewAtlanMap.setWebViewClient(new WebViewClient() {
			 @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     view.loadUrl(url);

                     return true;
             }
        });
		
		// Progress can reach 100 more than once. Each time, setMarkers(0) redraws the first
		// result, whichever row is currently selected.
		mwebViewAtlanMap.setWebChromeClient(new WebChromeClient(){
					public void onProgressChanged(WebView view, int progress) {
						if(progress >= 100) {
							if(!mbAtlanMapLoadComplete)
								mbAtlanMapLoadComplete = true;
							
							setMarkers(0);
						}
					}
		});
		
		
		Handler handler = new Handler();
		// Posted to the main looper, so the page load runs after onCreate has returned rather than
		// inside init.
		handler.post(new Runnable() {
			     public void run() {
			    	 mwebViewAtlanMap.loadUrl("file:///android_res/raw/atlanmapview.html");
			     }
		});

		mbtnPoiDetail = (ImageButton) findViewById(R.id.btn_place_item_detail);
		mbtnTargetReserve = (ImageButton) findViewById(R.id.btn_target_reserve);
		mbtnTargetReserveImm = (ImageButton) findViewById(R.id.btn_target_reserve_imm);
		
		mbtnPoiDetail.setOnClickListener(this);
		mbtnTargetReserve.setOnClickListener(this);
		mbtnTargetReserveImm.setOnClickListener(this);
		
	    // On the newer server or SafeCoin path, the small button images and the immediate-reserve
	    // button are shown. Otherwise the large images are used, the immediate button is hidden,
	    // and PING_STATE 3 switches the target button to the send image.
	    if(mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) || mEnvironment.getUseNewSafeCoin()) {
	    	mbtnPoiDetail.setBackgroundResource(R.drawable.selector_btn_place_item_detail_s);
	    	mbtnTargetReserve.setBackgroundResource(R.drawable.selector_btn_target_reserve_s);
			mbtnTargetReserveImm.setVisibility(View.VISIBLE);
	    } else {
			mbtnPoiDetail.setBackgroundResource(R.drawable.selector_btn_place_item_detail_l);
			mbtnTargetReserve.setBackgroundResource(R.drawable.selector_btn_target_reserve_l);
			mbtnTargetReserveImm.setVisibility(View.GONE);

			if (NetworkClientSrv.PING_STATE == 3) {
				mbtnTargetReserve.setBackgroundResource(R.drawable.selector_btn_target_send);
			}
	    }

		mbtnSortOption = (Button) findViewById(R.id.btn_sort_option);
		mbtnSortOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P101000000", "검색결과정렬방식팝업");
				
				final CustomPopup popup = new CustomPopup(mInstance);
				popup.build(R.layout.popup_search_atlan_sort_option, new CustomPopup.CustomPopupListener() {
					
					@Override
					public void onButtonClicked(View view) {
						
						popup.hideDialog();

						// Each option sends its own screen index, relabels the sort button and
						// sets the matching Sort code. Cancel falls through to default and changes
						// nothing.
						switch(view.getId()) {
							case R.id.btnAtlanSearchSortOptionName:
                                SafeCoinAPI.sendScreenIndex("00011000");
								mbtnSortOption.setText("이름순");
								mParameterSearch.Sort = SORT_OPTION_NAME;
								break;
							case R.id.btnAtlanSearchSortOptionDistance:
                                SafeCoinAPI.sendScreenIndex("00011100");
								mbtnSortOption.setText("거리순");
								mParameterSearch.Sort = SORT_OPTION_DISTANCE;
								break;
							case R.id.btnAtlanSearchSortOptionInquiry:
                                SafeCoinAPI.sendScreenIndex("00011200");
								mbtnSortOption.setText("조회순");
								mParameterSearch.Sort = SORT_OPTION_INQUIRY;
								break;
							case R.id.btnAtlanSearchSortOptionRecommend:
                                SafeCoinAPI.sendScreenIndex("00010900");
								mbtnSortOption.setText("추천순");
								mParameterSearch.Sort = SORT_OPTION_RECOMMEND;
								break;
							case R.id.btnAtlanSearchSortoptionCheckin:
                                SafeCoinAPI.sendScreenIndex("00011300");
								mbtnSortOption.setText("체크인순");
								mParameterSearch.Sort = SORT_OPTION_CHECKIN;
								break;
							default:
								break;
						}
					
						// Any button other than cancel restarts the search: the list is cleared,
						// the selection returns to 0, and page 1 is requested with the new sort.
						// The reply is appended to the now-empty list in onSuccess.
						if(view.getId() != R.id.btnCancel) {
							mArrayListSearchPlace.clear();
							mnListSelectPosition = 0;
							mAdapterSearchPlace.notifyDataSetChanged();
							
							mParameterSearch.Page = 1;
							requestSearchPlace(mParameterSearch);
						}
					}
				}, new int[]{R.id.btnAtlanSearchSortOptionRecommend,R.id.btnAtlanSearchSortOptionName,R.id.btnAtlanSearchSortOptionDistance,R.id.btnAtlanSearchSortOptionInquiry,R.id.btnAtlanSearchSortoptionCheckin,R.id.btnCancel}).show();
			}
		});
		
		mListViewSearchPlace = (ListView) findViewById(R.id.listView_search_result); 
		mListViewSearchPlace.setAdapter(mAdapterSearchPlace);
		mListViewSearchPlace.setOnItemClickListener(OnListItemClickListener);
		
		// The activity itself receives scroll events, and onScroll starts the next page request.
		mListViewSearchPlace.setOnScrollListener(this);
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.btn_back:	{
                SafeCoinAPI.sendScreenIndex("00011400");
                onBackPressed();
				break;
			}
			case R.id.btn_place_item_detail: {
                SafeCoinAPI.sendScreenIndex("00010700");
				// The list can be empty, for example after a sort clears it and before the reply
				// arrives. The size check keeps get() within range.
				if(mArrayListSearchPlace != null && mArrayListSearchPlace.size() > mnListSelectPosition)
					startPlaceItemDetailActivity(mArrayListSearchPlace.get(mnListSelectPosition));
				break;
			}
			case R.id.btn_target_reserve: {
                SafeCoinAPI.sendScreenIndex("00010800");
			    // On the older path, the place is sent or stored right away and its name is saved
			    // to search history. On the newer path, the reservation screen is opened instead.
			    if(!mQSRVDver.isSupport(QSRVDver.arSF3_2016_02_VER) && !mEnvironment.getUseNewSafeCoin()) {
					sendTarget();

					if (mnListSelectPosition >= 0 && mArrayListSearchPlace.size() > mnListSelectPosition) {
						HistoryProvider.getInstance(getApplicationContext()).inertSearchKeyword(mArrayListSearchPlace.get(mnListSelectPosition).PoiStr);
					}
				} else {
			    	startTargetReserveActivity();
				}
				break;
			}
			case R.id.btn_target_reserve_imm: {
				if(mnListSelectPosition >= 0 && mArrayListSearchPlace.size() > mnListSelectPosition) {
					// The selected item is read again inside doAction, so the item sent is
					// whichever row is selected when the action runs. Coordinates are sent as
					// "EPoiY,EPoiX", the same order that onSuccess logs as Lat and Lng.
					Command command = new Command(mInstance) {
								
								@Override
								public void doAction(Bundle data) throws NetworkException, JSONException {
									SafeCoinAPI.sendTargetReserve(mArrayListSearchPlace.get(mnListSelectPosition).PoiStr, mArrayListSearchPlace.get(mnListSelectPosition).EPoiY + "," + mArrayListSearchPlace.get(mnListSelectPosition).EPoiX, false, "");
								}
						};
					
					command.setOnCommandListener(new Command.CommandListener() {
						
						@Override
						public void onSuccess(Command cmd, Bundle data) {
							
							Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n목적지로 안내를 시작합니다.", Toast.LENGTH_SHORT).show();
							// A successful reservation finishes this screen with
							// RESULT_FIRST_USER.
							startBeforeDriveActivity();
						}
						
						@Override
						public void onFail(Command cmd, int errorCode, String errorMessage) {
							// The popup is kept in a field so that its own button listener can
							// reach it and hide it.
							popupFail = new CustomPopup(mInstance);
							popupFail.build(R.layout.popup_target_reserve_fail, new CustomPopup.CustomPopupListener() {
								
								@Override
								public void onButtonClicked(View view) {
									popupFail.hideDialog();
									return;
								}
							}, new int[] { R.id.btnYes }).show();
						}
					});
			
					// setUseCustomToastMsg is called on the value that start() returns, so it runs
					// after the Command has been started.
					command.showWaitDialog(true, " 예약중입니다. 잠시만 기다려 주십시오.").start().setUseCustomToastMsg(true);
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Handles three cases. With no MainActivity, the destination is stored in DataInstance. With a
	 * MainActivity whose network service reports state 3, it is sent directly. Otherwise it is
	 * stored. Only the two MainActivity cases close the screen through startBeforeDriveActivity;
	 * with no MainActivity, the user stays on this screen.
	 */
	private void sendTarget() {
		
		if(mnListSelectPosition >= 0 && mArrayListSearchPlace != null && mArrayListSearchPlace.size() > mnListSelectPosition) {
			if(MainActivity.getInstance() == null) {
				DataInstance.createInstance(mInstance).putDest(mArrayListSearchPlace.get(mnListSelectPosition).PoiStr);
				Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 목적지로 검색을 시작합니다.", Toast.LENGTH_SHORT).show();
			} else {
				if(MainActivity.getInstance().msbNetworkService != null && MainActivity.getInstance().msbNetworkService.getConnectState() == 3) {
					MainActivity.getInstance().sendRemoconDest(mArrayListSearchPlace.get(mnListSelectPosition).PoiStr);
					Toast.makeText(mInstance, "목적지가 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					DataInstance.createInstance(mInstance).putDest(mArrayListSearchPlace.get(mnListSelectPosition).PoiStr);
					Toast.makeText(mInstance, "목적지가 예약되었습니다.\n내비게이션과 휴대폰을 연결하시면 \n예약된 목적지로 검색을 시작합니다.", Toast.LENGTH_SHORT).show();
				}
					
				startBeforeDriveActivity();
			}
		}
	}
	
	/**
	 * RESULT_FIRST_USER is the code that onActivityResult forwards, so every screen in the chain
	 * that uses that logic also closes.
	 */
	public void startBeforeDriveActivity() {
        setResult(RESULT_FIRST_USER);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns result 2, which is different from RESULT_FIRST_USER, so the caller does not
		// close as well.
		setResult(2);
		
		super.onBackPressed();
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
		
		if(mSttUtil != null)
			mSttUtil.destroy();
	}
	
	/**
	 * The adapter reads the list it was given, which is the shared static list, so it always shows
	 * whatever that list holds at the moment.
	 */
	public class SearchPlaceListviewAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<PlaceItem> data;
		private int layout;

		public SearchPlaceListviewAdapter(Context context, int layout, ArrayList<PlaceItem> data) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and only a missing one is inflated from the layout.
			if (convertView == null) {

				convertView = inflater.inflate(layout, parent, false);
			}

			PlaceItem item = data.get(position);


			TextView tvName = (TextView)convertView.findViewById(R.id.tv_msg_title);
			tvName.setText(item.PoiStr);

			TextView tvAddress = (TextView)convertView.findViewById(R.id.tv_msg_body);
			// The address line joins LHCodeNm and JibunStr with a space.
			tvAddress.setText(item.LHCodeNm + " " + item.JibunStr);
			
			// The highlight is chosen by comparing each row with the static selection, so every
			// change of selection must be followed by notifyDataSetChanged to repaint the rows.
			if(mnListSelectPosition == position)
				convertView.setBackgroundColor(getResources().getColor(R.color.color_select));
			else
				convertView.setBackgroundColor(getResources().getColor(R.color.white));


			return convertView;
		}
	}
	
	private AdapterView.OnItemClickListener OnListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The marker is drawn from the tapped position that is passed in. The selection field
			// is updated only after that.
			setMarkers(position);
			mnListSelectPosition = position;
			mAdapterSearchPlace.notifyDataSetChanged();
		}
	};
	
	private void setMarkers(int position) {

		// Negative positions are ignored. The map must also have finished loading, and the
		// position must be below the adapter count.
		if (position < 0) return;

		if(mbAtlanMapLoadComplete && mAdapterSearchPlace.getCount() > position) {
			// 장소명은 자바스크립트 문자열 리터럴에 들어가므로 이스케이프한다
			String poiName = String.valueOf(mArrayListSearchPlace.get(position).PoiStr).replace("\\", "\\\\").replace("'", "\\'");
			// The JavaScript call receives the escaped name, then EPoiY, then EPoiX.
			mwebViewAtlanMap.loadUrl("javascript:setMarkers('" + poiName + "'," + mArrayListSearchPlace.get(position).EPoiY + "," + mArrayListSearchPlace.get(position).EPoiX + ")");
		
			Utils.LocationItem locationItem = Utils.getCurrentLocation(this);
			
			// When there is no current location, only the marker is drawn, with no route and no
			// tooltip.
			if (locationItem != null) {
				// The origin is passed as latitude and then longitude, but the destination is
				// passed as EPoiX and then EPoiY. This is the reverse of the order used for
				// setMarkers.
				mwebViewAtlanMap.loadUrl("javascript:route(" + locationItem.nLatitude + "," + locationItem.nLongitude + "," + mArrayListSearchPlace.get(position).EPoiX + "," + mArrayListSearchPlace.get(position).EPoiY + ")");

				// Old route data is cleared, and the counter is raised so that replies from
				// earlier taps are dropped.
				mSearchRouteData = null;
				final int routeRequestSeq = ++mRouteRequestSeq;
				// A one-element array lets the anonymous Command pass its result to the listener,
				// because captured locals must be final.
				final RouteResult[] routeResult = new RouteResult[1];

				mParameterSearchRoute.origPosX = locationItem.nLongitude;
				mParameterSearchRoute.origPosY = locationItem.nLatitude;
				// The destination coordinates are stored as strings on the item and are parsed
				// here. A non-numeric value throws before the query starts.
				mParameterSearchRoute.destPosX = Double.parseDouble(mArrayListSearchPlace.get(position).EPoiX);
				mParameterSearchRoute.destPosY = Double.parseDouble(mArrayListSearchPlace.get(position).EPoiY);

				// 조회
				Command commandSearchRoute = new Command(mInstance) {
					@Override
					public void doAction(android.os.Bundle arg0) throws NetworkException, org.json.JSONException {
						try {
							routeResult[0] = RouteResultDataFacade.getInstance().get(mParameterSearchRoute);
						} catch (NetworkException ex) {
							// A network failure is rethrown as ERROR_SILENT and ends in the empty
							// onFail below, so a failed route simply shows no tooltip.
							throw new NetworkException(NetworkException.ERROR_SILENT, null);
						}
					};
				};

				commandSearchRoute.setOnCommandListener(new Command.CommandListener() {

					@Override
					public void onSuccess(Command cmd, Bundle data) {
						if (routeRequestSeq != mRouteRequestSeq) return;
						mSearchRouteData = routeResult[0];
						if (mSearchRouteData != null) {
							Log.e(TAG, "mSearchRouteData Count " + mSearchRouteData.rpresults.itemcnt);

							// Only the first route's time is used, read as seconds. Example: 5430
							// gives hour 1 and min 30 (1830 / 60), so the tooltip shows "1시간 30분".
							// A time under 3600 shows only minutes.
							int time = Integer.parseInt(mSearchRouteData.rpresults.getRouteItemByIndex(0).time);
							int hour = time / 3600;
							int min = (time % 3600) / 60;


							String tooltip = (hour > 0)	? "예상 소요 시간 " + hour + "시간 " + min + "분" : "예상 소요 시간 " + min + "분";

							mwebViewAtlanMap.loadUrl("javascript:setTooltip('" + tooltip + "')");
						}
					}

					@Override
					public void onFail(Command cmd, int errorCode, String errorMessage) {

					}
				}).showWaitDialog(false, null).start();
			}
		} else {
			Log.v(TAG, "[setMarkers] Atlan Map is Not Loading Complete");
		}
	}
	
	/**
	 * The reply replaces msearchPlaceResultData, and this activity is the listener, so the rows
	 * are added in onSuccess. Both sort changes and paging use this method.
	 */
	private void requestSearchPlace(final SearchPlaceDataFacade.Parameter searchParameter) {
		
		reqMessge = " 검색중입니다. 잠시만 기다려 주십시오.";
		
		commandSearchPlaceData = new Command(mInstance) {
			@Override
			public void doAction(android.os.Bundle arg0) throws NetworkException, org.json.JSONException {
				try {
					msearchPlaceResultData = SearchPlaceDataFacade.getInstance().get(searchParameter);
				} catch (NetworkException ex) {
					// Network errors are rethrown as ERROR_SILENT, so onFail shows its own toast.
					throw new NetworkException(NetworkException.ERROR_SILENT, null);
				}
			}
		}.showWaitDialog(true, reqMessge).setOnCommandListener(this).start();
	}
	
	@Override
	public void onSuccess(Command cmd, Bundle data) {
		// Appends the newly fetched page to the shared list. After a sort, the list was already
		// cleared, so it then holds only page 1.
		for(int i = 0; i < msearchPlaceResultData.ItemCnt; i++) {
			Log.v(TAG, "[onSuccess] position: " + i + " Name: " + msearchPlaceResultData.getPlaceItemByIndex(i).PoiStr + " LHCodeNm: " + msearchPlaceResultData.getPlaceItemByIndex(i).LHCodeNm + " JibunStr: " + msearchPlaceResultData.getPlaceItemByIndex(i).JibunStr + "Lat: " + msearchPlaceResultData.getPlaceItemByIndex(i).EPoiY + "Lng: " +  msearchPlaceResultData.getPlaceItemByIndex(i).EPoiX);
			mArrayListSearchPlace.add(msearchPlaceResultData.getPlaceItemByIndex(i));
		}
		
		mAdapterSearchPlace.notifyDataSetChanged();
		
		// Releasing the lock allows the next scroll to the bottom to fetch another page.
		mLockListView = false;
	}

	@Override
	public void onFail(Command cmd, int errorCode, String errorMessage) {
		// The lock is also released on failure, so scrolling can retry.
		mLockListView = false;
		
		Toast.makeText(mInstance, "검색에 실패하였습니다..\n잠시후 다시 시도하여 주십시오.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 총 아이템의 개수가 리스트의 총 데이타 카운트 보다 적고
		// 다음 페이지 가야하고(한페이지당 20)
		// 총 아이템 카운트가 0보다 크고 
		// 마지막 아이템이 보이고
		// 락이 안걸려 있다면..
		if(totalItemCount < msearchPlaceResultData.TotCnt && (msearchPlaceResultData.CurPgNo * 20) < msearchPlaceResultData.TotCnt &&
				totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount &&
				!mLockListView) {
			mLockListView = true;
			
			// The next page number is taken from the last response, not counted locally.
			mParameterSearch.Page = msearchPlaceResultData.CurPgNo + 1;
			
			requestSearchPlace(mParameterSearch);
		}
	}
	
	public void startPlaceItemDetailActivity(PlaceItem item) {
		Intent intent = new Intent(mInstance, PlaceItemDetailActivity.class);
		// CLEAR_TOP removes any copy of the detail screen already in the stack. Its result comes
		// back through onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_PLACE_ITEM_DATA", item);
		startActivityForResult(intent, 0);
	}
	
	private void startTargetReserveActivity() {
		// The same range check as the other actions, because the list may be empty or shorter than
		// the selection.
		if(mnListSelectPosition < 0 || mArrayListSearchPlace == null || mArrayListSearchPlace.size() <= mnListSelectPosition)
			return;
		Intent intent = new Intent(mInstance, TargetReserveActivity.class);
    intent.putExtra("EXTRA_TARGET_RESERVE_ITEM_DATA", mArrayListSearchPlace.get(mnListSelectPosition));
		startActivityForResult(intent, 0);
	}
}

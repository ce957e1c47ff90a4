/*
 * Shows the safety-coin ranking, either within the user's car type or overall, with the user's
 * rank, percentile and coin total, in a pull-to-refresh list that pages at both ends. The summary
 * and main records arrive as serializable intent extras. Each tab selection or pull calls
 * requestData, which runs a Command that stores the response in rankData and tags the request with
 * its starting rank. onSuccess then updates the header and either replaces the list (rank 0) or
 * merges a page through appendData. The pull direction, kept in currentMode, decides both which
 * rank is requested and how the page is merged, and myTid from each response marks the user's own
 * row.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.pulltorefresh.PullToRefreshBase;
import com.solronix.fineremocon.view.pulltorefresh.PullToRefreshListView;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.safecoin.RankItem;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinMain;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinRankData;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinRankDataFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinSummary;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SafetyCoinRankActivity extends Activity implements View.OnClickListener, Command.CommandListener{
	
	protected static final String TAG = SafetyCoinRankActivity.class.getSimpleName();
	
	/**
	 * getIconUri appends "/<CTypeID>.png" to this base to build each row's car-type icon address.
	 */
	private static final String URL_SAFETY_CAR_CTYPE_ID = "http://coin-server.example/SafetyCoin/CarTypeIco1604";
	
	private SafeCoinMain safeCoinMain;
	private SafeCoinSummary safeCoinSummary;
	
	private ListAdapter listAdapter;
	/**
	 * Set only when a pull reaches RELEASE_TO_REFRESH, so it is null until the first pull.
	 */
	private PullToRefreshBase.Mode currentMode;
	
    private View currentTab;
    private Button tabBtnCar, tabBtnTotal;
    private TextView textCar;
    private TextView textTotal;
    private TextView textRank;
    private TextView textPercentage;
    private TextView textSafeCoin;
    
    private PullToRefreshListView list;
    private Command commandRankData;
	/**
	 * Written by the command's doAction and read by onSuccess and the adapter; holds only the
	 * latest response.
	 */
	protected SafeCoinRankData rankData;
	
    private Context mContext;
    
    private String reqMessge;
    /**
     * Tid of the user from the latest response; compared with each row's Tid for highlighting and
     * for the scroll target.
     */
    private String myTid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_coin_rank);
		
		mContext = this;
	
		initProperties();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B404000000", "안전코인정보");
		
		// Each resume resets to the car-type tab and reloads from rank 0, dropping any pages
		// loaded before.
		currentTab = tabBtnCar;
		selectTab(currentTab);
	}
	
	private void initProperties() {
		
		Bundle extras = getIntent().getExtras();
    	
		safeCoinSummary = (SafeCoinSummary) extras.getSerializable("safeCoinSummary");
		// safeCoinSummary may be absent; initView checks it for null before filling the header.
		safeCoinMain =(SafeCoinMain) extras.getSerializable("safeCoinMain");
	}
	
	/**
	 * index is the starting rank to fetch; 0 asks for the default page, and onSuccess uses it to
	 * choose between replacing and appending.
	 */
	private void requestData(final boolean isTotal, int index) {
    	
    	reqMessge = " 안전코인 랭킹을 불러오고 있습니다. 잠시만 기다려 주십시오.";	
		
    	final int rank = index;
    	commandRankData = new Command(mContext) {
			
			@Override
			public void doAction(Bundle bundle) throws NetworkException, JSONException {
				
				try {
					SafeCoinRankDataFacade.Parameter parameter = new SafeCoinRankDataFacade.Parameter();
					parameter.rank = rank;
					parameter.isTotal = isTotal;
					
					Bundle metaBundle = new Bundle();
					// The rank is attached with setData; onSuccess reads "rank" back from its
					// bundle to tell a fresh load from a page.
					metaBundle.putInt("rank", rank);
					
					setData(metaBundle);
					rankData = SafeCoinRankDataFacade.getInstance().get(parameter);
				} catch(NetworkException e) {
					// Any NetworkException is rethrown as ERROR_SILENT with no message.
					throw new NetworkException(NetworkException.ERROR_SILENT, null);
				}
			}
		}.showWaitDialog(true, reqMessge).setOnCommandListener(this).start();
    }
    
    private void initView() {
    	
    	tabBtnCar = (Button) findViewById(R.id.tabBtnCar);
    	tabBtnTotal = (Button) findViewById(R.id.tabBtnTotal);
    	textCar = (TextView) findViewById(R.id.textCar);
    	textTotal = (TextView) findViewById(R.id.textTotal);
    	textRank = (TextView) findViewById(R.id.textRank);
    	textPercentage = (TextView) findViewById(R.id.textPercentage);
    	textSafeCoin = (TextView) findViewById(R.id.textSafeCoin);
    	
    	if(safeCoinSummary != null){
	    	textTotal.setText(Utils.formatWon(safeCoinSummary.SafeCoin2Score));
	    	textCar.setText(safeCoinSummary.NameOfCarType);
    	}
    	
    	findViewById(R.id.btn_back).setOnClickListener(this);
    	findViewById(R.id.tabBtnCar).setOnClickListener(this);
        findViewById(R.id.tabBtnTotal).setOnClickListener(this);
        
        list = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH allows pulls at the top and at the bottom of the list.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				
				if(currentMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					
					// With no rows loaded there is no rank to page from, so nothing is requested.
					if(listAdapter == null || listAdapter.getCount() <= 0) return;
					RankItem item = listAdapter.getItem(0);
					
					if(item != null) {
						int rank = item.Rank;
						
						// Rank 1 is already the top, so the spinner is dismissed after 300 ms
						// without a request.
						if(rank == 1) {
							
							list.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									list.onRefreshComplete();
								}
							}, 300);
							
						} else {
							// load the ranks just above the first shown item
							rank = rank - 22;
							// A first shown rank of 15 gives -7, which is clamped to 1.
							if(rank <= 0) rank = 1;
							
							requestData(currentTab == tabBtnTotal, rank);
						}
					}
				} else if(currentMode == PullToRefreshBase.Mode.PULL_FROM_END) {
					
					if(listAdapter == null || listAdapter.getCount() <= 0) return;
					RankItem item = listAdapter.getItem(listAdapter.getCount()-1);
					
					if(item != null) {
						// A last row with RNum 40 requests the page starting at 41.
						int rank = item.RNum + 1;
						
						requestData(currentTab == tabBtnTotal, rank);
					}
				}
			}
		});
        list.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				
				// Recording the direction on release means onRefresh and appendData see the
				// direction of the pull that triggered them.
				if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
					Log.e("devuser test", "onPullEvent : " + direction);
					currentMode = direction;
				}
			}
		});
        
        listAdapter = new ListAdapter();
        list.setAdapter(listAdapter);
    }
    
    /**
     * The request is started before the selection state and screen indexes are updated; any
     * exception is only printed.
     */
    private void selectTab(View tab) {
    	
    	try {
    		currentTab = tab;
	    	if(tab.equals(tabBtnCar)) {
	            
	        	requestData(false, 0);
	        	
	        	tabBtnCar.setSelected(true);
	        	tabBtnTotal.setSelected(false);
	        	
	        	SafeCoinAPI.sendScreenIndex("03060202");
	        	SafeCoinAPI.sendScreenIndex("F3010001");
	            
	        } else if(tab.equals(tabBtnTotal)) {
	        	
	        	requestData(true, 0);
	            
	        	tabBtnCar.setSelected(false);
	        	tabBtnTotal.setSelected(true);
	        	
	        	SafeCoinAPI.sendScreenIndex("03060203");
	        	SafeCoinAPI.sendScreenIndex("F3010002");
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	
    	SafeCoinAPI.sendScreenIndex("03060201");
    	super.onBackPressed();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tabBtnCar:
		case R.id.tabBtnTotal:
			selectTab(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(Command command, Bundle bundle) {
		
		// Only the rank command is handled; other commands reported to this listener are ignored.
		if(command == commandRankData) {
			
			final long mySafeCoin = rankData.getMySafeCoin();
			myTid = rankData.Tid;
			
			// -1 means no coin value, and the header text is left as it was.
			if(mySafeCoin != -1)
				textSafeCoin.setText(Utils.formatWon(mySafeCoin));
			
			// Finds the user's own row in this response by Tid; if it is absent, the car name and
			// rank texts keep their previous values.
			RankItem item = RankItem.getRankItem(rankData.rankItem, myTid);
			
			if(item != null) {
				
				if(TextUtils.isEmpty(rankData.CarName)){
					if(item != null)
						textCar.setText(item.CarName);
				}else {
					textCar.setText(rankData.CarName);
				}
				
				textRank.setText(String.valueOf(item.Rank));
			}
			
			// Integer percentage, truncated. Rank 37 of Total 200 gives 18. A Total of 0 gives 0.
			textPercentage.setText(String.valueOf(rankData.Total == 0 ? 0 : rankData.Rank * 100 / rankData.Total));
			
			int rank = bundle.getInt("rank");
			
			// rank 0 is a fresh load; anything else is a page from pull-to-refresh
			if(rank == 0) {
				// A fresh load replaces all rows and then scrolls to the user's row.
				listAdapter.setData(rankData.rankItem);
				listAdapter.selectMyRank();
			} else {
				listAdapter.appendData(rankData.rankItem);
			}
			
			// Runs for both fresh loads and pages so that any refresh animation ends.
			list.onRefreshComplete();
		}
	}

	@Override
	public void onFail(Command command, int errCode, String message) {
		if(command == commandRankData) {
			// A failure only stops the refresh; the rows stay as they were.
			list.onRefreshComplete();
		}
	}
	
	/**
	 * Keeps the rows in array, replaced by setData or merged by appendData; isEnabled returns
	 * false, so no row can be selected or clicked.
	 */
	private class ListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private int itemHeight;
		private List<RankItem> array;
		
		public ListAdapter() {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			array = new ArrayList<>();
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return array != null ? array.size() : 0;
		}

		@Override
		public RankItem getItem(int position) {
			
			// A position at or beyond the count returns null instead of throwing.
			if(array != null && getCount() > position)
				return array.get(position);
			else
				return null;
		}

		private String getIconUri(String carType){
			
			return URL_SAFETY_CAR_CTYPE_ID + "/" + carType + ".png";
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) view = inflater.inflate(R.layout.rank_list_item, null);
			else view = convertView;
			
			RankItem item = getItem(position);
			
			if(item != null) {
				
				((TextView) view.findViewById(R.id.textRank)).setText(String.valueOf(item.Rank));
				
				// An empty car name falls back to the response's CarName.
				if(TextUtils.isEmpty(item.CarName)){
					((TextView) view.findViewById(R.id.textName)).setText(rankData.CarName);
				} else {
					((TextView) view.findViewById(R.id.textName)).setText(item.CarName);
				}
				((TextView) view.findViewById(R.id.textCoin)).setText(Utils.formatWon(item.mCoin));
				
				final ImageView icon = (ImageView) view.findViewById(R.id.imgCar);
				// Loads the icon as a bitmap with the source cached on disk; the callback sets it
				// on the captured ImageView.
				Glide.with(mContext)
					.load(getIconUri(item.CTypeID))
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(new SimpleTarget<Bitmap>() {
						
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							icon.setImageBitmap(resource);
						} 
					});
				
				View roundLayout = view.findViewById(R.id.bg);
				
				// The user's row gets orange name and coin text and a selected background; other
				// rows get blue rank, name and coin text. The rank color is not set for the user's
				// row.
				if(myTid.equals(item.Tid)) {
					((TextView) view.findViewById(R.id.textName)).setTextColor(Color.rgb(255, 141, 0));
					((TextView) view.findViewById(R.id.textCoin)).setTextColor(Color.rgb(255, 141, 0));
					roundLayout.setSelected(true);
				} else {
					((TextView) view.findViewById(R.id.textRank)).setTextColor(Color.rgb(59, 90, 153));
					((TextView) view.findViewById(R.id.textName)).setTextColor(Color.rgb(59, 90, 153));
					((TextView) view.findViewById(R.id.textCoin)).setTextColor(Color.rgb(59, 90, 153));
					roundLayout.setSelected(false);
				}
				
				// Records the height of the last bound row; selectMyRank only logs it.
				itemHeight = view.getHeight();
			}
			return view;
		}
		
		public void selectMyRank() {
			// Runs 100 ms later, after setData's notifyDataSetChanged, so the height and positions
			// come from the list as it stands then.
			list.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					// Index of the first row whose Tid equals myTid; if none matches, it ends at
					// the row count.
					int indexOfMyRank = 0;
					Iterator<RankItem> iter = array.iterator();
					
					while(iter.hasNext()) {
						RankItem item = iter.next();
						
						if(item.Tid.equals(myTid)) {
							break;
						} else {
							indexOfMyRank++;
						}
					}
					
					int listHeight = list.getRefreshableView().getHeight();
					Log.d(TAG, "select my rank -> listHeight: " + listHeight + ", itemHeight : " + itemHeight);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Puts the user's row a quarter of the list height from the top, so an 800
						// px list places it 200 px down. On Honeycomb and later it animates over
						// 100 ms; otherwise it jumps.
						list.getRefreshableView().smoothScrollToPositionFromTop(indexOfMyRank, listHeight/4, 100);
					} else {
						list.getRefreshableView().setSelectionFromTop(indexOfMyRank, listHeight/4);
					}
				}
			}, 100);
		}
		
		public void appendData(List<RankItem> data) {
			
			List<RankItem> newData = new ArrayList<RankItem>();
			
			if(currentMode == PullToRefreshBase.Mode.PULL_FROM_START) {
				
				// new page goes in front; keep the existing items ranked below it
				newData = data;
				// Existing rows ranked above lastRank follow the new page, and rows at or below it
				// are dropped as overlap. With a page of ranks 1–22 and existing rows 20–41, rows
				// 20–22 are dropped. The incoming list itself is extended.
				int lastRank = data.get(data.size()-1).Rank;
				
				Iterator<RankItem> iter = array.iterator();
				while(iter.hasNext()) {
					RankItem item = iter.next();
					
					if(lastRank < item.Rank) {
						newData.add(item);
					}
				}
				
			} else {
				// A bottom pull, or any mode other than PULL_FROM_START, adds the page to the end
				// of the current list in place, with no overlap check.
				newData = array;
				newData.addAll(data);
			}
			
			array = newData;
			notifyDataSetChanged();
		}
		
		public void setData(List<RankItem> data) {
			// The given list becomes array itself, so later appends at the bottom also extend the
			// response's rankItem list.
			array = data;
			notifyDataSetChanged();
		}
		
		public void clear() {
			array.clear();
			notifyDataSetChanged();
		}
	}
}

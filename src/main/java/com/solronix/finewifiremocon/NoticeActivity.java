/*
 * Shows eight touchable rows that each open a fixed web page in an external viewer, plus a back
 * button. A touch on a row is handled entirely in onTouch. ACTION_DOWN clears the move counter and
 * highlights the touched row. ACTION_MOVE counts moves. ACTION_UP or ACTION_CANCEL restores every
 * row's normal colours. On UP only, it also reports a screen index and calls openURL, which opens
 * the page unless the move count shows a drag. Each onResume logs a screen-view event.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

public class NoticeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * The eight URLs pair one-to-one with the rows in the ACTION_UP switch of onTouch; URL_MYPHOTO
	 * serves the ll_noti_mycar row. Only URL_NEWS is public, so it alone can be read from other
	 * classes.
	 */
	public static final String URL_NEWS = "http://www.portal.example/custcenter/notice.do";
	private static final String URL_UPDATE = "http://www.portal.example/custcenter/update.do?board_skinds=001";
	private static final String URL_CAMP = "http://www.portal.example/contents/campaign.do";
	private static final String URL_MYPHOTO = "http://www.portal.example/contents/mycars.do";
	private static final String URL_REVIEW = "http://www.portal.example/contents/metier.do";
	private static final String URL_RESEARCH = "http://www.portal.example/contents/research.do?method=list";
	private static final String URL_EVENT = "http://www.portal.example/contents/event.do?method=event";
	private static final String URL_PROMOTION = "http://www.portal.example/contents/tv_cf.do";

	/**
	 * Touchable rows; each has this activity as its touch listener and no click listener, so taps
	 * on them arrive only through onTouch.
	 */
	private LinearLayout mNewsLayout, mUpdateLayout, mCampLayout, mMyCarLayout, mReviewLayout, mResearchLayout,
			mEventLayout, mPromotionLayout;
	/**
	 * Labels inside the rows. They are recoloured together with their rows, in the inverse scheme:
	 * a blue row gets white text, and a white row gets blue text.
	 */
	private TextView mtvNews, mtvUpdate, mtvCamp, mtvMyCar, mtvReview, mtvResearch, mtvEvent, mtvPromotion;
	/**
	 * Counts ACTION_MOVE events for the drag check in openURL. It is cleared on ACTION_DOWN, and
	 * in openURL once it has passed 20.
	 */
	private int mnMoveCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before any touch is delivered, because onTouch dereferences every
		// layout and label field it assigns.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the browser after opening a page logs another
		// screen view.
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(),
				"B504000000", "\uacf5\uc9c0\uc0ac\ud56d");
	}

	/**
	 * Inflates the layout and binds the views. The back button gets a click listener while the
	 * rows get touch listeners, so the two paths never overlap.
	 */
	private void initView() {
		setContentView(R.layout.showmore_notice);

		mNewsLayout = (LinearLayout) findViewById(R.id.ll_noti_news);
		mNewsLayout.setOnTouchListener(this);

		mUpdateLayout = (LinearLayout) findViewById(R.id.ll_noti_update);
		mUpdateLayout.setOnTouchListener(this);

		mCampLayout = (LinearLayout) findViewById(R.id.ll_noti_camp);
		mCampLayout.setOnTouchListener(this);

		mMyCarLayout = (LinearLayout) findViewById(R.id.ll_noti_mycar);
		mMyCarLayout.setOnTouchListener(this);

		mReviewLayout = (LinearLayout) findViewById(R.id.ll_noti_review);
		mReviewLayout.setOnTouchListener(this);

		mResearchLayout = (LinearLayout) findViewById(R.id.ll_noti_research);
		mResearchLayout.setOnTouchListener(this);

		mEventLayout = (LinearLayout) findViewById(R.id.ll_noti_event);
		mEventLayout.setOnTouchListener(this);

		mPromotionLayout = (LinearLayout) findViewById(R.id.ll_noti_promotion);
		mPromotionLayout.setOnTouchListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);

		mtvNews = (TextView) findViewById(R.id.tv_noti_news);
		mtvUpdate = (TextView) findViewById(R.id.tv_noti_update);
		mtvCamp = (TextView) findViewById(R.id.tv_noti_camp);
		mtvMyCar = (TextView) findViewById(R.id.tv_noti_mycar);
		mtvReview = (TextView) findViewById(R.id.tv_noti_review);
		mtvResearch = (TextView) findViewById(R.id.tv_noti_research);
		mtvEvent = (TextView) findViewById(R.id.tv_noti_event);
		mtvPromotion = (TextView) findViewById(R.id.tv_noti_promotion);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered here; any other id falls through and does nothing.
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			default:
				break;
		}

	}

	/**
	 * Always returns true, so the row consumes ACTION_DOWN and keeps receiving the MOVE, UP and
	 * CANCEL events of the same gesture. Any exception is printed and the touch is still consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			// On DOWN the move counter restarts for the new gesture. The touched row gets
			// background rgb(59, 90, 153) with white text, and the other seven get a white
			// background with rgb(59, 90, 153) text. For example, touching ll_noti_camp turns that
			// row blue and the other seven white. An id not in the switch changes nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mnMoveCnt = 0;
				switch (v.getId()) {
					case R.id.ll_noti_news:
						mNewsLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvNews.setTextColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_update:
						mUpdateLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_camp:
						mCampLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_mycar:
						mMyCarLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_review:
						mReviewLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_research:
						mResearchLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_event:
						mEventLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90,153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(59, 90, 153));
						break;
					case R.id.ll_noti_promotion:
						mPromotionLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvPromotion.setTextColor(Color.rgb(255, 255, 255));
						mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));

						mtvNews.setTextColor(Color.rgb(59, 90, 153));
						mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
						mtvCamp.setTextColor(Color.rgb(59, 90, 153));
						mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
						mtvReview.setTextColor(Color.rgb(59, 90, 153));
						mtvResearch.setTextColor(Color.rgb(59, 90, 153));
						mtvEvent.setTextColor(Color.rgb(59, 90, 153));
						break;
					default:
						break;

				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Whichever row was touched, all eight rows return to a white background with blue
				// text. This clears the highlight set on DOWN even when the gesture ends in a
				// cancel.
				mNewsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mUpdateLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mCampLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mMyCarLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mReviewLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mResearchLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mEventLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mPromotionLayout.setBackgroundColor(Color.rgb(255, 255, 255));

				mtvNews.setTextColor(Color.rgb(59, 90, 153));
				mtvUpdate.setTextColor(Color.rgb(59, 90, 153));
				mtvCamp.setTextColor(Color.rgb(59, 90, 153));
				mtvMyCar.setTextColor(Color.rgb(59, 90, 153));
				mtvReview.setTextColor(Color.rgb(59, 90, 153));
				mtvResearch.setTextColor(Color.rgb(59, 90, 153));
				mtvEvent.setTextColor(Color.rgb(59, 90, 153));
				mtvPromotion.setTextColor(Color.rgb(59, 90, 153));

				// A cancelled touch only clears the highlight.
				switch (event.getAction() == MotionEvent.ACTION_UP ? v.getId() : View.NO_ID) {
					// Each case reports its index before calling openURL. The index is therefore
					// sent even when openURL then skips a drag. The lift position is not checked;
					// only the move count decides whether the page opens.
					case R.id.ll_noti_news:
						SafeCoinAPI.sendScreenIndex("07010000");
						openURL(URL_NEWS);
						break;
					case R.id.ll_noti_update:
						SafeCoinAPI.sendScreenIndex("07020000");
						openURL(URL_UPDATE);
						break;
					case R.id.ll_noti_camp:
						SafeCoinAPI.sendScreenIndex("07030000");
						openURL(URL_CAMP);
						break;
					case R.id.ll_noti_mycar:
						SafeCoinAPI.sendScreenIndex("07040000");
						openURL(URL_MYPHOTO);
						break;
					case R.id.ll_noti_review:
						SafeCoinAPI.sendScreenIndex("07050000");
						openURL(URL_REVIEW);
						break;
					case R.id.ll_noti_research:
						SafeCoinAPI.sendScreenIndex("07060000");
						openURL(URL_RESEARCH);
						break;
					case R.id.ll_noti_event:
						SafeCoinAPI.sendScreenIndex("07070000");
						openURL(URL_EVENT);
						break;
					case R.id.ll_noti_promotion:
						SafeCoinAPI.sendScreenIndex("07080000");
						openURL(URL_PROMOTION);
						break;
					default:
						break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Only ACTION_MOVE is counted. Other actions, such as extra pointers, are ignored.
				mnMoveCnt++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Throws outward so that onTouch's catch handles a failed launch. For example, 21 moves are
	 * above 20, so the page is skipped and the counter cleared; exactly 20 moves still opens the
	 * page.
	 */
	private void openURL(String url) throws Exception {

		// After many move events the touch counts as a drag, so the page is not opened
		if (mnMoveCnt > 20) {
			// The counter is also reset on the next ACTION_DOWN, so this clear matters only until
			// another gesture starts.
			mnMoveCnt = 0;
			return;
		}

		// ACTION_VIEW with the http URI is handed to whichever app handles it, and this activity
		// stays underneath in the back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

}

/*
 * Customer-service menu: each of six rows opens its own web page through an ACTION_VIEW intent,
 * the back button leaves, and the call button opens the dialer. The rows use a touch listener
 * instead of clicks. ACTION_DOWN highlights the pressed row, ACTION_UP or ACTION_CANCEL restores
 * every row, and only ACTION_UP logs a screen index through SafeCoinAPI and calls openURL for that
 * row. ACTION_MOVE events between down and up are counted in mnMoveCnt, and openURL opens the page
 * only when the count is 20 or less, so a drag is taken as a scroll. Each onResume logs a screen
 * view through FirebaseEventAPI.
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

public class CustomerSeviceActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Row containers that receive touch events; each one is recolored together with its matching
	 * TextView below.
	 */
	private LinearLayout mFaqLayout;
	private LinearLayout mQnaLayout;
	private LinearLayout m1_1Layout;

	private LinearLayout mAsLayout;
	private LinearLayout mReportLayout;
	private LinearLayout mAgentLayout;

	/**
	 * Labels inside the rows, recolored in onTouch opposite to their row backgrounds.
	 */
	private TextView mtvFaq;
	private TextView mtvQna;
	private TextView mtv1_1;

	private TextView mtvAs;
	private TextView mtvReport;
	private TextView mtvAgent;

	/**
	 * Destination pages, one per row, opened by openURL when that row is released.
	 */
	private final static String URL_QNA = "http://www.vendor.example/custcenter/qna.do";
	private final static String URL_1_1 = "http://www.vendor.example/custcenter/custcouncel.do";
	private final static String URL_FAQ = "http://www.vendor.example/custcenter/faq.do";
	private final static String URL_AS   = "http://www.vendor.example/custcenter/asguide.do";
	private final static String URL_AGENT = "http://www.vendor.example/custcenter/branchsearchgood.do";
	private final static String URL_REPORT = "http://www.report.example/";

	// touches that moved more often than this are treated as scrolling, not as a tap
	private int mnMoveCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView inflates the layout and binds every listener before super.onCreate runs.
		this.initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only the first time, so each visit is logged
		// with this screen id and title.
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(this.getApplicationContext(), "B503000000", "\uace0\uac1d\uc13c\ud130");
	}

	/**
	 * Rows get touch listeners, while back and call get click listeners. The TextViews are looked
	 * up after the listeners are set, but onTouch cannot fire until initView returns, so they are
	 * never null when it uses them.
	 */
	private void initView() {
		setContentView(R.layout.showmore_cs);

		mFaqLayout = (LinearLayout) this.findViewById(R.id.ll_cc_faq);
		mFaqLayout.setOnTouchListener(this);

		mQnaLayout = (LinearLayout) this.findViewById(R.id.ll_cc_qna);
		mQnaLayout.setOnTouchListener(this);

		m1_1Layout = (LinearLayout) this.findViewById(R.id.ll_cc_1_1);
		m1_1Layout.setOnTouchListener(this);

		mAsLayout = (LinearLayout) this.findViewById(R.id.ll_cc_as);
		mAsLayout.setOnTouchListener(this);

		mReportLayout = (LinearLayout) this.findViewById(R.id.ll_cc_report);
		mReportLayout.setOnTouchListener(this);

		mAgentLayout = (LinearLayout) this.findViewById(R.id.ll_cc_agent);
		mAgentLayout.setOnTouchListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_call).setOnClickListener(this);

		mtvFaq = (TextView) this.findViewById(R.id.tv_cc_faq);
		mtvQna = (TextView) this.findViewById(R.id.tv_cc_qna);
		mtv1_1 = (TextView) this.findViewById(R.id.tv_cc_1_1);

		mtvAs = (TextView) this.findViewById(R.id.tv_cc_as);
		mtvReport = (TextView) this.findViewById(R.id.tv_cc_report);
		mtvAgent = (TextView) this.findViewById(R.id.tv_cc_agent);

	}

	@Override
	public void onClick(View view) {
		// Back delegates to onBackPressed. Call logs its screen index, then opens the dialer
		// through makeaCall.
		switch (view.getId()) {
			case R.id.btn_back:
				this.onBackPressed();
				break;
			case R.id.tv_call:
				SafeCoinAPI.sendScreenIndex("06070000");
				this.makeaCall();
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			// A new gesture resets the move count, then inverts the colors of the pressed row. For
			// example, pressing the FAQ row gives it the blue 59,90,153 background and white text,
			// while every other row is set to a white background with blue text, so at most one
			// row is highlighted.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mnMoveCnt = 0;
				switch (view.getId()) {
					case R.id.ll_cc_faq:
						mFaqLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvFaq.setTextColor(Color.rgb(255, 255, 255));
						mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvQna.setTextColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(59, 90, 153));
						break;

					case R.id.ll_cc_qna:
						mQnaLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvQna.setTextColor(Color.rgb(255, 255, 255));
						mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvFaq.setTextColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(59, 90, 153));
						break;

					case R.id.ll_cc_1_1:
						m1_1Layout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(255, 255, 255));
						mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvFaq.setTextColor(Color.rgb(59, 90, 153));
						mtvQna.setTextColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(59, 90, 153));
						break;

					case R.id.ll_cc_as:
						mAsLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(255, 255, 255));
						mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvFaq.setTextColor(Color.rgb(59, 90, 153));
						mtvQna.setTextColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(59, 90, 153));
						break;

					case R.id.ll_cc_report:
						mReportLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(255, 255, 255));
						mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvFaq.setTextColor(Color.rgb(59, 90, 153));
						mtvQna.setTextColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(59, 90, 153));
						break;

					case R.id.ll_cc_agent:
						mAgentLayout.setBackgroundColor(Color.rgb(59, 90, 153));
						mtvAgent.setTextColor(Color.rgb(255, 255, 255));
						mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
						mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						mtvFaq.setTextColor(Color.rgb(59, 90, 153));
						mtvQna.setTextColor(Color.rgb(59, 90, 153));
						mtv1_1.setTextColor(Color.rgb(59, 90, 153));
						mtvAs.setTextColor(Color.rgb(59, 90, 153));
						mtvReport.setTextColor(Color.rgb(59, 90, 153));
						break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mFaqLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mQnaLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				m1_1Layout.setBackgroundColor(Color.rgb(255, 255, 255));
				mAsLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mReportLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mAgentLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				mtvFaq.setTextColor(Color.rgb(59, 90, 153));
				mtvQna.setTextColor(Color.rgb(59, 90, 153));
				mtv1_1.setTextColor(Color.rgb(59, 90, 153));
				mtvAs.setTextColor(Color.rgb(59, 90, 153));
				mtvReport.setTextColor(Color.rgb(59, 90, 153));
				mtvAgent.setTextColor(Color.rgb(59, 90, 153));
				// A cancel maps to NO_ID, which matches no case, so a cancelled gesture only
				// restores the colors. A release dispatches on the touched row's id.
				switch (event.getAction() == MotionEvent.ACTION_UP ? view.getId() : View.NO_ID) {
					case R.id.ll_cc_faq:
						// Each row logs its screen index before openURL, so the index is sent even
						// when openURL skips the page because the finger moved too far.
						SafeCoinAPI.sendScreenIndex("06010000");
						openURL(URL_FAQ);
						break;
					case R.id.ll_cc_qna:
						SafeCoinAPI.sendScreenIndex("06020000");
						openURL(URL_QNA);
						break;
					case R.id.ll_cc_1_1:
						SafeCoinAPI.sendScreenIndex("06030000");
						openURL(URL_1_1);
						break;
					case R.id.ll_cc_as:
						SafeCoinAPI.sendScreenIndex("06040000");
						openURL(URL_AS);
						break;
					case R.id.ll_cc_report:
						SafeCoinAPI.sendScreenIndex("06050000");
						openURL(URL_REPORT);
						break;
					case R.id.ll_cc_agent:
						SafeCoinAPI.sendScreenIndex("06060000");
						openURL(URL_AGENT);
						break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The count is cleared on DOWN, so each touch is judged only by its own moves.
				mnMoveCnt += 1;
			}
		} catch (Exception e) {
			// openURL declares Exception, and startActivity can fail when no app handles the
			// intent; the error is printed and the gesture is still consumed.
			e.printStackTrace();
		}
		// Returning true for every event, including ACTION_DOWN, keeps the later MOVE and UP
		// events of the gesture coming to this listener.
		return true;
	}

	/**
	 * Uses the move count from the current gesture. For example, a release after 5 moves opens the
	 * page, while one after 25 moves opens nothing and zeroes the count.
	 */
	private void openURL(String url) throws Exception {
		if (mnMoveCnt <= 20) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			// The count is also cleared on the next ACTION_DOWN, so this reset only matters until
			// another gesture starts.
			mnMoveCnt = 0;
		}
	}

	private void makeaCall() {
		// ACTION_DIAL only fills in the number in the dialer, and the user must still place the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000")));
	}

}

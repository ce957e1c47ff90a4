/*
 * Footer row for a paged list, showing the current page, the total and prev/next buttons. Button
 * taps only go to the registered OnPageControlListener, which changes the page; the owner then
 * calls setPageInfo to update the label and which buttons are shown.
 */
package com.solronix.send2navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solronix.finewifiremocon.R;

public class PageListFooterView extends RelativeLayout {
	public interface OnPageControlListener {
		void onPrevClick(PageListFooterView view);
		void onNextClick(PageListFooterView view);
	}
	
	private TextView _currentPageNumberView;
	private TextView _totalPageCountView;
	private Button _prevButton;
	private Button _nextButton;
	private int _currentPageNo = 1;
	private int _totalPageCount = 1;
	private OnPageControlListener _listener;
	
	public PageListFooterView(Context context) {
		super(context);
		initView();
	}
	
	public PageListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public PageListFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Shared by all three constructors; ends at page 1 of 1, so both buttons start hidden.
	 */
	private void initView() {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.poi_list_footer, this, true);
		_currentPageNumberView = (TextView) findViewById(R.id.tv_current_page_number);
		_totalPageCountView = (TextView) findViewById(R.id.tv_total_page_count);
		_prevButton = (Button) findViewById(R.id.btn_prev);
		_prevButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Taps before a listener is set do nothing.
				if (_listener != null)
					_listener.onPrevClick(PageListFooterView.this);
			}
		});
		_nextButton = (Button) findViewById(R.id.btn_next);
		_nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_listener != null)
					_listener.onNextClick(PageListFooterView.this);
			}
		});
		setPageInfo(1, 1);
	}

	public void setOnPageControlListener(OnPageControlListener listener) {
		_listener = listener;
	}
	
	public int getCurrentPage() {
		return _currentPageNo;
	}
	
	public int getTotalPageCount() {
		return _totalPageCount;
	}
	
	/**
	 * Shows e.g. 2 and / 3, then hides prev on page 1 and next when the current page equals the
	 * total: page 2 of 3 shows both buttons, page 1 of 1 neither. INVISIBLE keeps each button's
	 * space, so the label does not shift.
	 */
	public void setPageInfo(final int currentPageNo, final int totalPageCount) {
		_currentPageNo = currentPageNo;
		_totalPageCount = totalPageCount;
		_currentPageNumberView.setText(Integer.toString(_currentPageNo));
		_totalPageCountView.setText(" / " + Integer.toString(_totalPageCount));
		
		if (_currentPageNo == 1)
			_prevButton.setVisibility(View.INVISIBLE);
		else
			_prevButton.setVisibility(View.VISIBLE);
		
		if (_currentPageNo == _totalPageCount)
			_nextButton.setVisibility(View.INVISIBLE);
		else
			_nextButton.setVisibility(View.VISIBLE);
	}
}

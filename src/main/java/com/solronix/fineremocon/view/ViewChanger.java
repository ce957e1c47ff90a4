package com.solronix.fineremocon.view;

import android.view.View;

/**
 * 같은 자리를 나눠 쓰는 뷰들 중 하나만 보이게 한다.
 */
public class ViewChanger {
	private final View[] views;
	private View currentView;

	public ViewChanger(View... views) {
		this.views = views;
	}

	public void setCurrentView(View view) {
		for (View v : views)
			v.setVisibility(v == view ? View.VISIBLE : View.GONE);
		currentView = view;
	}

	public View getCurrentView() {
		return currentView;
	}
}

/*
 * Wraps a Dialog that has no title bar, has a transparent window background and ignores outside
 * touches. build sets the layout and routes clicks on the given view ids to one listener through
 * onClick. show and hideDialog display and dismiss it, and hideDialog also drops the Dialog.
 */
package com.solronix.fineremocon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 제목 없는 투명 배경 Dialog. build 에 넘긴 id 의 뷰를 누르면 listener 로 알린다.
 */
public class CustomPopup implements View.OnClickListener {
	private Dialog dialog;
	private View dialogView;
	private CustomPopupListener listener;

	public interface CustomPopupListener {
		public abstract void onButtonClicked(View v);
	}

	public CustomPopup(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * Views 가 null 이면 누를 수 있는 뷰도 listener 도 없다.
	 */
	public CustomPopup build(int layoutId, CustomPopupListener listener, int... Views) {
		dialog.setContentView(layoutId);
		// Ids are looked up through the window's decor view, which holds the content just set.
		dialogView = dialog.getWindow().getDecorView();
		if (Views != null) {
			for (int viewId : Views) {
				View v = dialogView.findViewById(viewId);
				v.setClickable(true);
				v.setOnClickListener(this);
			}
			// Stored only inside the null check. Calling build with no ids passes an empty array,
			// not null, so the listener is still stored.
			this.listener = listener;
		}
		return this;
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	public View getDialogView() {
		return dialogView;
	}

	public void hideDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// After this, show does nothing, so a new CustomPopup is needed to display again.
		dialog = null;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onButtonClicked(v);
	}
}

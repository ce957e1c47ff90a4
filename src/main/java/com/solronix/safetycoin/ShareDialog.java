/*
 * Full-screen translucent dialog with a darkened backdrop offering a close button and two share
 * buttons. The close button dismisses the dialog. Both share buttons call the one listener passed
 * to the constructor, so the caller tells them apart by view id. The constructor stores the
 * listener before onCreate wires it to the buttons.
 */
package com.solronix.safetycoin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solronix.finewifiremocon.R;

public class ShareDialog extends Dialog {
	
	private Button mCloseButton;
	private Button mFbButton;
	private Button mKaKaoButton;
	private View.OnClickListener mSharedClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Background Dark
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// A fresh LayoutParams replaces the window's attributes, with dim-behind enabled and the
		// content behind dimmed to 0.8.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.share_dialog_new);
		
		mCloseButton = (Button)findViewById(R.id.btn_sf_popup_x);
		mFbButton = (Button)findViewById(R.id.btn_share_fb);
		mKaKaoButton = (Button)findViewById(R.id.btn_share_kakao);

		mCloseButton.setOnClickListener(mCloseClickListener);
		mFbButton.setOnClickListener(mSharedClickListener);
		mKaKaoButton.setOnClickListener(mSharedClickListener);
	}

	private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	

	/**
	 * The listener is only read in onCreate, so it must be given here.
	 */
	public ShareDialog(Context context, View.OnClickListener clickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mSharedClickListener = clickListener;
	}

}

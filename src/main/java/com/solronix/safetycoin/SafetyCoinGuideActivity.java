/*
 * Shows a fixed guide layout. Back goes to the MainActivity instance when one exists, and
 * otherwise to the parent activity.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.os.Bundle;

import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.R;

public class SafetyCoinGuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_coin_guide);
		
	}

	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().onBackPressed();
			return ;
		}
		
		this.getParent().onBackPressed();
	}

}

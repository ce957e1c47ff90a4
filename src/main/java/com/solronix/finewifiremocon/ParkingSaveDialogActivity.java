/*
 * Asks in a dialog-styled screen whether to save the parking spot, and acts only in onDestroy. The
 * buttons set bSaveParking and finish. A yes starts SaveParkingActivity in a new task only on API
 * 23 or higher with CAMERA granted; otherwise it starts nothing. Any other exit sends the
 * check_ip_reset broadcast.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solronix.calendar.provider.DataInstance;

public class ParkingSaveDialogActivity extends Activity {

	/**
	 * Starts false, so leaving without a button, for example by pressing back, takes the broadcast
	 * branch in onDestroy.
	 */
	private boolean bSaveParking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Android 8.0 the orientation is left unspecified
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Must be called before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A stored preference decides whether this window keeps the screen on.
		if (DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.dialog_save_parking);

		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before finish so that onDestroy can read the choice.
				bSaveParking = true;
				finish();
			}
		});

		findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bSaveParking = false;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(bSaveParking) {
			/**
			 * 안드로이드 6.0 대응 권한체크 API 적용 (Marshmallow)
			 */
			if (Build.VERSION.SDK_INT >= 23) {
				int permissionModelCamera = checkSelfPermission(Manifest.permission.CAMERA);
				if (permissionModelCamera == PackageManager.PERMISSION_GRANTED) {
					Intent saveParking = new Intent(ParkingSaveDialogActivity.this, SaveParkingActivity.class);
					saveParking.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(saveParking);
				}
			}
		}
		else {
			// Also sent when the dialog is closed without pressing either button.
			sendBroadcast(new Intent("com.solronix.smartfinedrive.check_ip_reset"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

/*
 * Lets the user photograph a parked car and store the photo with the current position and, when
 * one is found, a reverse-geocoded address. The camera is opened in onResume and released in
 * onPause. The surface callbacks bind it to the preview and pick preview and picture sizes, and an
 * orientation listener keeps the buttons upright and supplies the rotation applied to the captured
 * JPEG. Capture autofocuses, takes a picture, then swaps the take controls for save and retry.
 * Save starts a handler chain: a location fix leads to reverse geocoding, and its result, an error
 * or a 3-second timeout ends in saveParkingPoint, which stores the record and finishes the
 * activity.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.fineremocon.view.RotateImageView;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;
import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapLocationManager;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.maps.nmapmodel.NMapError;
import com.nhn.android.maps.nmapmodel.NMapPlacemark;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

/**
 * 주차위치
 *
 */
public class SaveParkingActivity extends NMapActivity implements PictureCallback,
		SurfaceHolder.Callback, NMapLocationManager.OnLocationChangeListener, NMapActivity.OnDataProviderListener {

	private static final String TAG = "SaveParkingActivity";

	/**
	 * Message codes for mSaveHandler: a first location fix, a finished reverse geocode carrying
	 * the address text, and a timeout or geocoding error that saves without an address.
	 */
	private static final int MSG_LOCAITON_FIXED = 0;
	private static final int MSG_REGEOCODING_COMPLETE = 2;
	private static final int MSG_TIME_OUT_LOCATION = 9;

	/**
	 * Milliseconds the save waits for a first location fix before saving with no position or
	 * address.
	 */
	private static final int TIME_OUT = 3000;

	/**
	 * The same id is used both to open the camera and to read its facing and sensor orientation
	 * when computing the capture rotation.
	 */
	private static final int DEFAULT_CAMERA_ID = 0;

	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private FocusView mFocusView;
	private SurfaceHolder mHolder;
	private NMapLocationManager mMapLocationManager;
	private NMapView mMapView;
	/**
	 * Holds the raw JPEG from onPictureTaken, is replaced by the rotated and re-encoded JPEG in
	 * saveParkingPoint, and is cleared by retry.
	 */
	private byte[] mImageBuffer = null;
	/**
	 * Clockwise degrees, one of 0, 90, 180 or 270, set at autofocus time; 0 skips the matrix
	 * rotation when saving.
	 */
	private int mImageRotate = 0;
	/**
	 * Stays null until a fix message is handled, and a null position is saved as longitude 0 and
	 * latitude 0.
	 */
	private NGeoPoint mCurrentPos = null;

	/**
	 * Stays -1 until the first known sensor reading, and while it is -1 capture leaves
	 * mImageRotate unchanged.
	 */
	private int mOrientation = -1;
	private int mOrientationCompensation = 0;
	private OrientationEventListener mOrientationEventListener = null;
	private boolean mIsMyLocationEnabled = false;
	/**
	 * Set by the first onLocationChanged; tells the save click it can ask for the address at once
	 * instead of waiting.
	 */
	private boolean mIsFixedMyLocation = false;
	/**
	 * True only from the save click until saveParkingPoint runs; handleMessage drops every message
	 * while it is false.
	 */
	private boolean mIsSaving = false;
	private Dialog mSaveDialog = null;
	private RotateImageView mWaitingView;
	/**
	 * Tracks the preview state so startPreview and stopPreview are not repeated, and so retry can
	 * restart a preview that stopped after takePicture.
	 */
	private boolean mIsPreview = false;
	/**
	 * True only for the first onResume after onCreate, so the location-settings prompt appears
	 * once.
	 */
	private boolean mIsFirst = false;

	/** 위도경도를 주소로 변환하는 리스너 */
	private final NMapActivity.OnDataProviderListener onDataProviderListener = new NMapActivity.OnDataProviderListener() {
		/**
		 * 역지오코딩을 수행한 후 호출된다.<br>
		 * <br>
		 * 역지오코딩 처리가 성공된 경우 {@link NMapPlacemark} 객체를 가져오고 오류가 발생한 경우
		 * {@link NMapError}를 가져온다.
		 * 
		 * @param placeMark
		 *            역지오코딩을 수행한 주소정보를 갖는다. 실패한 경우 null
		 * @param errInfo
		 *            역지오코딩을 수행하는 도중 오류가 발생한 경우의 정보를 갖는다. 정상 처리된 경우 null
		 */
		@Override
		public void onReverseGeocoderResponse(NMapPlacemark placeMark, NMapError errInfo) {
			if (placeMark != null) {
				mSaveHandler.obtainMessage(MSG_REGEOCODING_COMPLETE, placeMark.toString()).sendToTarget();
			}
			// If both arguments were set, both messages would be sent, but the first one handled
			// clears mIsSaving and the second is then dropped.
			if (errInfo != null) {
				mSaveHandler.obtainMessage(MSG_TIME_OUT_LOCATION, "").sendToTarget();
			}
		}
	};

	private Handler mSaveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Location fixes arriving before the save click, and messages left over after a save,
			// are ignored here.
			if (!mIsSaving) {
				return;
			}
			if (msg.what == MSG_LOCAITON_FIXED) {
				// Cancels the pending timeout so a slow reverse geocode is not cut short by a save
				// without an address.
				mSaveHandler.removeMessages(MSG_TIME_OUT_LOCATION);
				mCurrentPos = mMapLocationManager.getMyLocation();
				try {
					// Longitude comes first; the address arrives later through
					// onDataProviderListener, and any exception here, such as a null position,
					// falls back to saving without an address.
					findPlacemarkAtLocation(mCurrentPos.longitude, mCurrentPos.latitude);
				} catch (Exception e) {
					saveParkingPoint(null);

				}
			} else if (msg.what == MSG_REGEOCODING_COMPLETE) {
				String placeName = (String) msg.obj;
				saveParkingPoint(placeName);
			} else if (msg.what == MSG_TIME_OUT_LOCATION) {
				// Removes a fix message still in the queue so it cannot start a second reverse
				// geocode after this save.
				mSaveHandler.removeMessages(MSG_LOCAITON_FIXED);
				saveParkingPoint(null);
			}
		}
	};

	private final class OrientationEventListener extends android.view.OrientationEventListener {
		public OrientationEventListener(Context context) {
			super(context);

		}

		/**
		 * Rounds to the nearest multiple of 90 and folds 360 to 0, e.g. 44 gives 0, 46 gives 90,
		 * and 350 gives 395 / 90 * 90 = 360, which becomes 0.
		 */
		public int roundOrientation(int orientation) {
			return ((orientation + 45) / 90 * 90) % 360;
		}

		/**
		 * Converts the display's rotation constant to degrees; the API-level check picks
		 * getRotation or the older getOrientation, and unknown values map to 0.
		 */
		public int getDisplayRotation(Activity activity) {
			int rotation = 0;
			if (Build.VERSION.SDK_INT >= 8) {
				rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			} else {
				rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
			}
			switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			}
			return 0;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) return;
			mOrientation = roundOrientation(orientation);
			// Always calculate the up-to-date orientationCompensation.
			int orientationCompensation = mOrientation + getDisplayRotation(SaveParkingActivity.this);
			// Rotates the views only when the value changes, not on every sensor event.
			if (mOrientationCompensation != orientationCompensation) {
				Log.d(TAG, "mOrientationCompensation = " + mOrientationCompensation);
				mOrientationCompensation = orientationCompensation;

				RotateImageView btnView = (RotateImageView)SaveParkingActivity.this.findViewById(R.id.btn_capture);
				btnView.setDegree(mOrientationCompensation);

				btnView = (RotateImageView)SaveParkingActivity.this.findViewById(R.id.btn_save);
				btnView.setDegree(mOrientationCompensation);

				btnView = (RotateImageView)SaveParkingActivity.this.findViewById(R.id.btn_retry);
				btnView.setDegree(mOrientationCompensation);

				mWaitingView.setDegree(mOrientationCompensation);
			}
		}
	}

	/**
	 * The camera count is only logged; the result depends solely on the package manager's camera
	 * feature flag.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			// this device has a camera
			int number = Camera.getNumberOfCameras();
			Log.i(TAG, "Number of available camera : " + number);
			return true;
		} else {
			Toast.makeText(this,"No camera found!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void createListener() {
		RotateImageView btnView = (RotateImageView)findViewById(R.id.btn_capture);
		btnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Log Data 전송
				SafeCoinAPI.sendScreenIndex("02020100");
				capture();
			}
		});

		btnView = (RotateImageView)findViewById(R.id.btn_save);
		// Chooses one of three save paths: a fix already exists, so geocode now; location is on
		// but not fixed, so wait for onLocationChanged or the timeout; location is off, so save at
		// once without a position.
		btnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Log Data 전송
				SafeCoinAPI.sendScreenIndex("02020300");
				mSaveDialog.show();
				// Set before any queued message is handled, because handleMessage ignores messages
				// while this is false.
				mIsSaving = true;
				if (mIsFixedMyLocation) {
					mSaveHandler.sendEmptyMessage(MSG_LOCAITON_FIXED);
				} else if (mIsMyLocationEnabled) {
					mSaveHandler.sendEmptyMessageDelayed(MSG_TIME_OUT_LOCATION, TIME_OUT);
				} else {
					saveParkingPoint(null);
				}
			}
		});

		btnView = (RotateImageView)findViewById(R.id.btn_retry);
		btnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Log Data 전송
				SafeCoinAPI.sendScreenIndex("02020200");

				// Clears the captured state, and showTakeButton(true) restarts the preview for a
				// new shot.
				mImageBuffer = null;
				mImageRotate = 0;
				mCurrentPos = null;
				mIsSaving = false;
				showTakeButton(true);
			}
		});
	}

	/**
	 * The capture button is disabled until onPictureTaken re-enables it, which blocks a second
	 * capture while focus or the shutter is pending.
	 */
	private void capture() {
		if (mCamera == null) return;
		RotateImageView captureView = (RotateImageView) findViewById(R.id.btn_capture);
		captureView.setEnabled(false);
		mCamera.autoFocus(new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean isSuccess, Camera camera) {
				// Check rotate caputre
				if (mOrientation != -1) {
			        Camera.CameraInfo info =  new Camera.CameraInfo();
			        Camera.getCameraInfo(DEFAULT_CAMERA_ID, info);
			        // Back camera with sensor orientation 90 and device at 270 gives (90 + 270) %
			        // 360 = 0; a front camera gives (90 - 270 + 360) % 360 = 180.
			        int orientation = (mOrientation + 45) / 90 * 90;
			        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			        	mImageRotate = (info.orientation - orientation + 360) % 360;
			        } else {
			        	mImageRotate = (info.orientation + orientation) % 360;
			        }
				}
				camera.takePicture(mShutterCallback, null, null, SaveParkingActivity.this);
				RotateImageView btnView = (RotateImageView) SaveParkingActivity.this.findViewById(R.id.btn_capture);
				btnView.setEnabled(false);
			}
		});
	}

	private void stopMyLocation() {
		mMapLocationManager.disableMyLocation();
	}

	/**
	 * Clears mIsSaving first so later handler messages are ignored, then rotates the image if
	 * needed, re-encodes it as JPEG at quality 90, stores the record with an empty name when no
	 * address was found, and finishes the activity.
	 */
	private void saveParkingPoint(String placeName) {
		try {
			mIsSaving = false;
			double lng = 0;
			double lat = 0;
			if (mCurrentPos != null) {
				lng = mCurrentPos.longitude;
				lat = mCurrentPos.latitude;
			}

			Date date = new Date(System.currentTimeMillis());
			Bitmap bmp;

			// Adjust the orientation
			if (mImageRotate != 0) {
				Matrix mtx = new Matrix();
				// The width and height passed are the surface dimensions recorded by
				// surfaceChanged.
				Bitmap temp = BitmapLoader.loadBitmap(mImageBuffer, mImageWidth, mImageHeight);
				mtx.postRotate(mImageRotate);
				bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, true);
				// The source bitmap is recycled once the rotated copy exists.
				temp.recycle();
			} else {
				bmp = BitmapLoader.loadBitmap(mImageBuffer, mImageWidth, mImageHeight);
			}
			mImageBuffer = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			bmp.recycle();

			mImageBuffer = baos.toByteArray();

			// throw SaveParkingInfoException
			HistoryProvider.getInstance(this).insertParkingHistory(date, placeName != null ? placeName : "", lng, lat, mImageBuffer, null, "", 0, "");
			mSaveDialog.dismiss();
			Toast.makeText(this, R.string.msg_parking_toast_save_success, Toast.LENGTH_SHORT).show();
			finish();
		} catch (SaveParkingInfoException e) {
			// On a storage failure the exception message is shown, and OK closes the activity.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(e.getLocalizedMessage());
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SaveParkingActivity.this.finish();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Registers the reverse geocoding listener, applies the stored keep-screen-on preference,
	 * wires the surface and location callbacks, and builds a transparent wait dialog whose
	 * animation starts on show and resets on dismiss.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new NMapView(this);
		mMapView.setApiKey("YOUR_NMAP_API_KEY");
		super.setMapDataProviderListener(onDataProviderListener);
		mIsFirst = true;
		if (DataInstance.createInstance(getApplicationContext()).getScreenOffLockPrep()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_save_parking);

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// The platform requires push buffers for a camera preview on older versions and ignores
		// this type on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mMapLocationManager = new NMapLocationManager(this);
		mMapLocationManager.setOnLocationChangeListener(this);

		mFocusView = (FocusView) findViewById(R.id.vw_focus_grid);
		createListener();
		mOrientationEventListener = new OrientationEventListener(this);

		mWaitingView = new RotateImageView(this);
		mWaitingView.setImageResource(R.drawable.ic_waiting_save);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSaveDialog = new Dialog(this);
		mSaveDialog.setContentView(mWaitingView, params);
		mSaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mSaveDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Drawable drawable = mWaitingView.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}
		});
		mSaveDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Drawable drawable = mWaitingView.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
					// Clearing first makes setImageResource reload the drawable, since it skips an
					// unchanged resource id, so the next show starts a fresh animation.
					mWaitingView.setImageDrawable(null);
					mWaitingView.setImageResource(R.drawable.ic_waiting_save);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Firebase GA
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B302020000", "\uc704\uce58\uc0f7\ucc30\uc601");

		// The result is kept for the save click, which saves without a position when location
		// could not be enabled.
		mIsMyLocationEnabled = mMapLocationManager.enableMyLocation(false);
		if (mIsFirst && !mIsMyLocationEnabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.msg_error_turnoff_gps);
			dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		}
		mIsFirst = false;
		// If opening fails, mCamera stays null, and capture and the surface callbacks return
		// early.
		if (checkCameraHardware(this)) {
			mCamera = getCameraInstance();
			if (mCamera != null) {
				Camera.Parameters param = mCamera.getParameters();
				List<String> focusModes = param.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					mCamera.setParameters(param);
				}
				findViewById(R.id.btn_capture).setEnabled(true);
				// Making the surface visible again recreates it after onPause hid it, so
				// surfaceCreated binds the newly opened camera.
				mSurfaceView.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(this, "no camera on this device!", Toast.LENGTH_SHORT).show();
		}

		mOrientationEventListener.enable();

		// Log Data 전송
		SafeCoinAPI.sendScreenIndex("F2010000");
	}

	/**
	 * Stops location updates and releases the camera so it is free while paused; clearing mHolder
	 * keeps startPreview from running until a new surface exists.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		stopMyLocation();

		if (mCamera != null) {
			stopPreview();
			mSurfaceView.setVisibility(View.INVISIBLE);
			mHolder = null;
			mCamera.release();
			mCamera = null;
		}

		mOrientationEventListener.disable();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		sendBroadcast(new Intent("com.solronix.smartfinedrive.check_ip_reset"));
		super.onDestroy();
	}

	/**
	 * True shows the take controls and focus grid and restarts the preview; false shows save and
	 * retry and stops the preview.
	 */
	private void showTakeButton(boolean showTake) {
		View obj = findViewById(R.id.layout_take);
		View savObj = findViewById(R.id.layout_save);

		if (showTake) {
			obj.setVisibility(View.VISIBLE);
			savObj.setVisibility(View.INVISIBLE);
			mFocusView.setVisibility(View.VISIBLE);
			startPreview();
		} else {
			obj.setVisibility(View.INVISIBLE);
			savObj.setVisibility(View.VISIBLE);
			mFocusView.setVisibility(View.GONE);
			stopPreview();
		}
	}

	/**
	 * Only the JPEG callback is registered in takePicture, so data is compressed image bytes.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		mImageBuffer = data;

		RotateImageView btnView = (RotateImageView) findViewById(R.id.btn_capture);
		btnView.setEnabled(true);

		// The preview stops on its own after takePicture, and stopPreview here mainly resets
		// mIsPreview so retry can restart it.
		showTakeButton(false);
	}

	private ShutterCallback mShutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
			// Do Nothing.
		}
	};

	/**
	 * Returns the largest size that fits within the given limits, or null if none fits.
	 */
	private Size getBestSize(List<Size> sizes, int widthLimit, int heightLimit) {
		// E.g. sizes 1920x1080, 1280x720 and 640x480 with limits 1280x800 return 1280x720, because
		// 1920 is too wide and 921600 pixels beat 307200; among equal areas the first stays.
		Size outSize = null;
		for (Size size : sizes) {
			if (size.width <= widthLimit && size.height <= heightLimit) {
				if (outSize == null || (size.width * size.height) > (outSize.width * outSize.height)) {
					outSize = size;
				}
			}
		}
		return outSize;
	}

	/**
	 * Returns the largest supported preview size within the limits.
	 */
	private Size getBestPreviewSize(int widthLimit, int heightLimit) {
		if (mCamera == null) return null;
		List<Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
		return getBestSize(sizes, widthLimit, heightLimit);
	}

	/**
	 * Returns the largest supported picture size within the limits.
	 */
	private Size getBestPictureSize(int widthLimit, int heightLimit) {
		if (mCamera == null) return null;
		List<Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
		return getBestSize(sizes, widthLimit, heightLimit);
	}

	/**
	 * Surface width and height after the portrait swap, later passed to BitmapLoader when saving.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;

	/**
	 * Stops the preview, applies orientation settings, picks the largest preview and picture sizes
	 * within the surface, records the dimensions and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d(TAG, "surfaceChanged");
		if (mCamera == null) return;

		// mHolder is set only in surfaceCreated, so a missing surface skips the whole setup.
		if (mHolder.getSurface() == null) {
			return;
		}
		stopPreview();

		// set preview size and make any resize, rotate or
		// reformatting changes here
		// start preview with new settings
		Camera.Parameters parameters = mCamera.getParameters();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // LandScape
			parameters.set("orientation", "landscape");
			mCamera.setDisplayOrientation(0); // Landscape mode
			parameters.setRotation(0);
		} else { // Portrait
			parameters.set("orientation", "portrait");
			mCamera.setDisplayOrientation(90); // Portrait mode
			parameters.setRotation(90);
			// The surface dimensions are swapped in portrait so the limits match the camera's
			// landscape-oriented size lists, e.g. 1080x1920 becomes 1920x1080.
			int t = h;
			h = w;
			w = t;
		}

		Size optimalSizes = getBestPreviewSize(w, h);
		parameters.setPreviewSize(optimalSizes.width, optimalSizes.height);
		optimalSizes = getBestPictureSize(w, h);
		parameters.setPictureSize(optimalSizes.width, optimalSizes.height);

		// Set Parameters
		mCamera.setParameters(parameters);

		mImageWidth = w;
		mImageHeight = h;
		startPreview();
	}

	/**
	 * Runs only when the preview is stopped and a surface is bound; on failure the flag stays
	 * false so a later call tries again.
	 */
	private void startPreview() {
		Log.d(TAG, "startPreview!!");
		if ((!mIsPreview) && mHolder != null) {
			try {
				Log.d(TAG, "startPreview");
				mCamera.startPreview();
				mIsPreview = true;
			} catch (Exception e) {
				mIsPreview = false;
				Log.d(TAG, "Error starting camera preview: " + e.getMessage());
			}
		}
	}

	private void stopPreview() {
		if (mIsPreview) {
			try {
				mCamera.stopPreview();
				mIsPreview = false;
			} catch (Exception e) {
				// ignore: tried to stop a non-existent preview
			}
		}
	}

	/**
	 * The holder is recorded only while a camera is open, which keeps startPreview from running
	 * without one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		// The Surface has been created, now tell the camera where to draw
		// the preview.
		try {
			if (mCamera == null) return;
			mHolder = holder;
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		mHolder = null;
	}

	/** helper method to safely get a camera instance */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(DEFAULT_CAMERA_ID);
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c;
	}

	@Override
	public void onLocationUnavailableArea(NMapLocationManager manager, NGeoPoint point) {
		// Do Nothing.
	}

	@Override
	public void onLocationUpdateTimeout(NMapLocationManager manager) {
		// Do Nothing.
	}

	/**
	 * Acts only on the first fix, and the message is dropped unless a save is in progress; a save
	 * clicked later sees mIsFixedMyLocation and geocodes at once.
	 */
	@Override
	public boolean onLocationChanged(NMapLocationManager manager, NGeoPoint point) {
		if (!this.mIsFixedMyLocation) {
			this.mIsFixedMyLocation = true;
			mSaveHandler.sendEmptyMessage(MSG_LOCAITON_FIXED);
		}
		return false;
	}

	/**
	 * Reverse geocoding results are delivered to onDataProviderListener, which onCreate registers
	 * with the map activity.
	 */
	@Override
	public void onReverseGeocoderResponse(NMapPlacemark placemark, NMapError error) {

	}
}

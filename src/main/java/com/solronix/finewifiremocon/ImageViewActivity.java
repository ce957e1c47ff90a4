/*
 * Shows a full-screen image from the URI string passed in the IMAGE extra and adds pinch zoom
 * through PhotoViewAttacher. If loading fails, the user sees a connection-failure toast and the
 * screen closes. On destroy, the bitmap being shown is recycled.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity {
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	
	public final static String EXTRA_IMAGE_FILE_PATH = "IMAGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	DataInstance data = DataInstance.createInstance(getApplicationContext());	    	
    	if(data.getScreenOffLockPrep()){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	
    	// Any exception here, including a missing extra that makes Uri.parse fail, shows the toast
    	// and finishes.
    	try{
	        setContentView(R.layout.activity_image_view);
	        
	        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_FILE_PATH);
	        Uri imageUri = Uri.parse(imagePath);
	
	        mImageView = (ImageView) findViewById(R.id.iv_photo);
	        mImageView.setImageURI(imageUri);
	
	        // PhotoViewAttacher로 확대/축소 지원
	        mAttacher = new PhotoViewAttacher(mImageView);
    	}
    	catch(Exception e){
    		Toast.makeText(getApplicationContext(), R.string.err_connect_fail, Toast.LENGTH_SHORT).show();
    		finish();
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Null when onCreate failed before the view was found, so there is nothing to release.
		if(mImageView == null){
			return;
		}
		
		Drawable drawable = mImageView.getDrawable();			
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable);    
			// Recycling frees the pixel memory now. The image is cleared afterwards so the view no
			// longer refers to the recycled bitmap.
			bitmapDrawable.getBitmap().recycle();
		}	
		mImageView.setImageBitmap(null);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

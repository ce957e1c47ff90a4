/*
 * Checks the parking photo path into the zoom viewer. ShowSaveParkingActivity gets a saved JPEG
 * path and shows it as the first child of its image container. A click there starts
 * ImageViewActivity, which shows the full-size bitmap in matrix scale mode and recycles it once
 * destroyed. Built with no extras, the viewer finishes at once and toasts the connect-failure
 * message.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
	@Test
	public void parkingPhotoOpensInTheZoomViewer() throws Exception {
		File f = DecorateNaviTest.jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "park.jpg"), 320, 240);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowSaveParkingActivity.class)
				.putExtra(ShowSaveParkingActivity.EXTRA_IMAGE, new String[]{f.getAbsolutePath(), ""});
		ShowSaveParkingActivity p = Robolectric.buildActivity(ShowSaveParkingActivity.class, i).setup().get();
		((ViewGroup) p.findViewById(R.id.vw_image_container)).getChildAt(0).performClick();
		// The viewer is built from the intent the click really started, so it reads the extras the
		// parking screen put there.
		ActivityController<ImageViewActivity> c = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(p).getNextStartedActivity()).setup();
		ImageView v = c.get().findViewById(R.id.iv_photo);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		assertEquals(320, b.getWidth());
		assertEquals(ImageView.ScaleType.MATRIX, v.getScaleType());
		// Recycling is checked after a full pause, stop and destroy, so the bitmap must be
		// released by then.
		c.pause().stop().destroy();
		assertTrue(b.isRecycled());

		ImageViewActivity bad = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
		assertTrue(bad.isFinishing());
		assertEquals(bad.getString(R.string.err_connect_fail), ShadowToast.getTextOfLatestToast());
	}
}

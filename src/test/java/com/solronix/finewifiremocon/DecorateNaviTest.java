/*
 * Robolectric tests for the navigation decoration screens: DecorateNaviActivity2 with its tabs and
 * photo grid, PictureEditActivity for cropping to a frame, and PictureDetailActivity for submit,
 * delete, share and edit. Before each test a default device record is stored. Photos are generated
 * as JPEG files in the ALL folder under Pictures on external storage. Results are read back from
 * started intents, PrefUtil preferences and the web server's db and images map. The until helper
 * polls while draining the main looper because uploads and server replies complete asynchronously.
 * The boot image checks expect 1024x600.
 */
package com.solronix.finewifiremocon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.solronix.common.PrefUtil;
import com.solronix.finewifiremocon.PictureEditActivity.PictureFrame;
import com.solronix.finewifiremocon.crop.CropImageView;
import com.solronix.finewifiremocon.fragments.FragmentDecorateFolderSub;
import com.solronix.finewifiremocon.fragments.FragmentDecorateMain;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.WebServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DecorateNaviTest {
	/**
	 * web is the server whose db and images map the tests inspect; bootKey reads db while holding
	 * web's lock.
	 */
	WebServerStandIn web;
	/**
	 * all is the folder that saved pictures go into and that test photos are written to.
	 */
	File all;

	@Before
	public void setUp() throws Exception {
		web = StandIns.web();
		// Stores a default device: tid, model, version and MAC; one test later swaps the MAC for
		// one the server lists no navigation for.
		new Environment(RuntimeEnvironment.getApplication()).putDefualtDeviceInfo("889000000001", "MONSTER 8", "4.5.0", "00:11:22:33:44:55");
		all = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/부팅화면/ALL");
	}

	static void until(BooleanSupplier c) throws InterruptedException {
		// Polls every 20 ms for up to 10 s, running pending main-looper work between checks so
		// posted callbacks can make the condition true; otherwise it fails with "timeout".
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timeout", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static File jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A blank w by h bitmap is written as a JPEG at quality 90, after creating the parent
			// folders.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	static ResolveInfo share(String pkg) {
		// Builds a minimal ResolveInfo for package pkg with activity pkg.Share, enough for the
		// package manager to offer it as a share target.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = pkg;
		r.activityInfo.name = pkg + ".Share";
		r.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		r.activityInfo.applicationInfo.packageName = pkg;
		return r;
	}

	String bootKey() {
		synchronized (web) {
			JsonObject b = web.db.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("boot");
			// Returns null until the first device has a boot record; otherwise returns its imgkey.
			return b == null ? null : b.get("imgkey").getAsString();
		}
	}

	/** 서버가 내비를 찾아 둔 꾸미기 화면 */
	DecorateNaviActivity2 decorate() throws Exception {
		DecorateNaviActivity2 a = Robolectric.buildActivity(DecorateNaviActivity2.class).setup().get();
		// naviInfoList becomes non-null once the server's reply has been handled.
		until(() -> a.naviInfoList != null);
		return a;
	}

	@Test
	public void showMoreOpensDecorateWithTabsAddAndDetail() throws Exception {
		// isNewSafeCoin decides whether the decoration button shows; it is set before each build
		// and reset afterwards.
		MainActivity.isNewSafeCoin = false;
		ShowMoreActivity more = Robolectric.buildActivity(ShowMoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.btn_deco_navi).getVisibility());
		MainActivity.isNewSafeCoin = true;
		more = Robolectric.buildActivity(ShowMoreActivity.class).setup().get();
		more.findViewById(R.id.btn_deco_navi).performClick();
		MainActivity.isNewSafeCoin = false;
		Intent i = shadowOf(more).getNextStartedActivity();
		DecorateNaviActivity2 a = Robolectric.buildActivity(DecorateNaviActivity2.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GridView g = a.findViewById(R.id.gridView);
		// The first tab's grid has 8 cells; position 7 starts a gallery pick, and position 0 opens
		// an existing picture.
		assertEquals(8, g.getAdapter().getCount());
		a.findViewById(R.id.tabCenter).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridView3).getVisibility());
		assertEquals(View.GONE, g.getVisibility());
		a.findViewById(R.id.tabRight).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridView2).getVisibility());
		a.findViewById(R.id.tabLeft).performClick();
		assertEquals(View.VISIBLE, g.getVisibility());

		g.performItemClick(null, 7, 7);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.fromFile(jpeg(new File(a.getCacheDir(), "p.jpg"), 64, 48));
		// Returning the picked photo forwards its Uri to PictureEditActivity as imgUri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(photo, edit.getParcelableExtra("imgUri"));

		g.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A detail opened from the grid is marked EXTRA_JUST_SHARE.
		assertTrue(detail.getBooleanExtra(PictureDetailActivity.EXTRA_JUST_SHARE, false));
		// Waits for the server reply so it does not spill into the next test.
		until(() -> a.naviInfoList != null);
	}

	@Test
	public void editorDecodesRotatedCropsByFrameAndOpensDetail() throws Exception {
		File src = jpeg(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/IMG_1.jpg"), 2100, 1200);
		ExifInterface exif = new ExifInterface(src.getAbsolutePath());
		// ROTATE_90 in EXIF makes the editor turn the downscaled image to portrait before placing
		// the crop box.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		PictureEditActivity e = Robolectric.buildActivity(PictureEditActivity.class,
				PictureEditActivity.getIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(src), null)).setup().get();
		CropImageView v = e.findViewById(R.id.crop_image);
		until(() -> v.highlightViews.size() == 1);
		// After one highlight box exists, 100 ms of delayed layout is allowed to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 2100x1200 은 2 로 줄여 1050x600, 90도 돌려 600x1050: 상자 폭은 600*4/5
		assertEquals(480, v.highlightViews.get(0).getScaledCropRect(1).width());
		// A 16:9 box: 480 wide gives 480*9/16 = 270 high.
		assertEquals(270, v.highlightViews.get(0).getScaledCropRect(1).height());
		e.findViewById(R.id.frame3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Frame3 changes the box so that it is 480 high.
		assertEquals(480, v.highlightViews.get(0).getScaledCropRect(1).height());
		e.findViewById(R.id.frame1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		e.findViewById(R.id.btnSave).performClick();
		Intent d = shadowOf(e).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), d.getComponent().getClassName());
		assertEquals(PictureFrame.Frame1, d.getSerializableExtra("frame"));
		assertTrue(d.getBooleanExtra("newFile", false));
		File out = new File(all, "z_IMG_1_1.jpg");
		assertEquals(out.getAbsolutePath(), d.getStringExtra("filePath"));
		// Saving writes z_IMG_1_1.jpg into all, marks that path true in PREF_BOOT_IMG, and opens
		// the detail with frame, newFile and filePath.
		assertTrue(PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).getBoolean(out.getAbsolutePath(), false));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getAbsolutePath(), o);
		// 960x540 is the 480x270 box scaled back by the halving factor of 2.
		assertEquals(960, o.outWidth);
		assertEquals(540, o.outHeight);
	}

	@Test
	public void detailSubmitUploadsBootImageAndMarksIt() throws Exception {
		DecorateNaviActivity2 a = decorate();
		File f = jpeg(new File(all, "z_up_1.jpg"), 800, 450);
		Intent i = PictureDetailActivity.getIntent(a, f, PictureFrame.Frame1, FragmentDecorateFolderSub.instance);
		// isEditLock and newFile are set on the intent before the detail is built.
		i.putExtra("isEditLock", true).putExtra("newFile", true);
		PictureDetailActivity d = Robolectric.buildActivity(PictureDetailActivity.class, i).setup().get();
		d.findViewById(R.id.btnSubmit).performClick();
		// Submit finishes the detail at once; the upload completes later and only then records
		// selectedBootFile.
		assertTrue(d.isFinishing());
		PrefUtil dec = PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE);
		until(() -> f.getName().equals(dec.getString("selectedBootFile", "")));
		byte[] jpg = web.images.get(bootKey());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpg, 0, jpg.length, o);
		assertEquals(1024, o.outWidth);
		// The uploaded bytes, stored under the boot record's imgkey, decode to 1024x600 from an
		// 800x450 source.
		assertEquals(600, o.outHeight);
		// 다시 열어도 등록한 사진이 표시된다
		decorate();
		assertEquals(f.getName(), dec.getString("selectedBootFile", ""));
	}

	@Test
	public void detailDeleteShareAndEdit() throws Exception {
		DecorateNaviActivity2 a = decorate();
		File f = jpeg(new File(all, "a_mine.jpg"), 64, 48);
		// Refreshing the adapter lists the new file before the detail is opened.
		FragmentDecorateFolderSub.instance.myPhotoAdapter.refresh();
		PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).putValue(f.getAbsolutePath(), true);
		PictureDetailActivity d = Robolectric.buildActivity(PictureDetailActivity.class,
				PictureDetailActivity.getIntent(a, f, FragmentDecorateFolderSub.instance)).setup().get();
		d.findViewById(R.id.btnDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertFalse(f.exists());
		// Confirming deletion removes the file and clears its PREF_BOOT_IMG mark, while the detail
		// stays open.
		assertFalse(PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).getBoolean(f.getAbsolutePath(), false));
		assertFalse(d.isFinishing());

		shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"),
				share("com.other.share"));
		d.findViewById(R.id.btnShare).performClick();
		Intent c = shadowOf(d).getNextStartedActivity();
		// The started intent's EXTRA_INTENT holds another intent whose own EXTRA_INTENT is the
		// share target; both levels are unwrapped.
		Intent target = c.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.other.share", target.getComponent().getPackageName());
		assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));

		d.findViewById(R.id.btnEdit).performClick();
		// Edit finishes the detail and opens the editor with a file Uri.
		assertTrue(d.isFinishing());
		Intent e = shadowOf(d).getNextStartedActivity();
		assertEquals(PictureEditActivity.class.getName(), e.getComponent().getClassName());
		assertEquals("file", e.<Uri>getParcelableExtra("imgUri").getScheme());
	}

	@Test
	public void mainFragmentShowsUploadedBootImageFromServer() throws Exception {
		DecorateNaviActivity2 a = decorate();
		FragmentDecorateMain m = new FragmentDecorateMain();
		a.switchFragment(m);
		shadowOf(Looper.getMainLooper()).idle();
		// The previous imgkey is kept so the wait below can see the key change after the upload.
		String old = bootKey();
		File f = jpeg(new File(all, "z_main_1.jpg"), 640, 360);
		// uploadBootImage is called directly with the decoded bitmap and the main fragment to
		// update.
		a.uploadBootImage(f, BitmapFactory.decodeFile(f.getAbsolutePath()), m);
		File down = new File(all.getParentFile(), "Download");
		// 등록이 끝나면 REQ0013 으로 다시 조회하고 REQ0014 의 그림을 Download/<imgkey>.png 로 저장한다
		until(() -> bootKey() != null && !bootKey().equals(old) && new File(down, bootKey() + ".png").exists());
	}

	@Test
	public void uploadIsRefusedWhenServerListsNoNavi() throws Exception {
		new Environment(RuntimeEnvironment.getApplication()).putDefaultDeviceMacaddress("00:11:22:33:44:99");
		DecorateNaviActivity2 a = Robolectric.buildActivity(DecorateNaviActivity2.class).setup().get();
		// With a MAC the server lists no navigation for, the screen reports it in a toast.
		until(() -> "연결된 내비게이션이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
		File f = jpeg(new File(all, "z_no_1.jpg"), 64, 48);
		// The image count before submit lets the test confirm that nothing was uploaded.
		int seen = web.images.size();
		Intent i = PictureDetailActivity.getIntent(a, f, FragmentDecorateFolderSub.instance);
		PictureDetailActivity d = Robolectric.buildActivity(PictureDetailActivity.class, i).setup().get();
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals("접속된 내비게이션이 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(seen, web.images.size());
		// Submit is refused with its own toast, adds no image and shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void framesComposeIntoThe1024x600Picture() throws Exception {
		File f = jpeg(new File(all, "z_fr_1.jpg"), 800, 600);
		// The same 800x600 photo is composed with three frames.
		for (PictureFrame fr : new PictureFrame[]{PictureFrame.Frame1, PictureFrame.Frame2, PictureFrame.Frame10}) {
			PictureDetailActivity d = Robolectric.buildActivity(PictureDetailActivity.class,
					PictureDetailActivity.getIntent(RuntimeEnvironment.getApplication(), f, fr, null)).setup().get();
			Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imgView)).getDrawable()).getBitmap();
			// The composed bitmap is always 1024x600, whatever the frame.
			assertEquals(1024, b.getWidth());
			assertEquals(600, b.getHeight());
			// 그린 순서대로 한 줄씩: 액자, 액자의 창 안의 사진, (Frame2/10 은) 그 위에 액자 한 번 더
			String[] l = shadowOf(b).getDescription().split("\n");
			// For Frame1 the frame is the second-last drawing and the photo the last; Frame2 and
			// Frame10 draw the photo second-last and the frame again last.
			String frame = l[l.length - (fr == PictureFrame.Frame1 ? 2 : 1)];
			assertTrue(frame.endsWith(" at (0,0) with height=600 and width=1024"));
			// The photo fills the frame's window at (left, top): for example, insets of 100 on
			// each side would give width 1024-200 = 824.
			assertTrue(l[l.length - (fr == PictureFrame.Frame1 ? 1 : 2)].contains(" at (" + fr.left + "," + fr.top
					+ ") with height=" + (600 - fr.top - fr.bottom) + " and width=" + (1024 - fr.left - fr.right)));
			// For Frame2 and Frame10 the line three from the end equals the last frame line, so
			// the frame was drawn twice; for Frame1 it must differ.
			assertEquals(fr != PictureFrame.Frame1, frame.equals(l[l.length - 3]));
		}
	}
}

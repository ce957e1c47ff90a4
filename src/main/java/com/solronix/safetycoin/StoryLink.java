/*
 * Builds a PNG share intent aimed at one app package; isAvailableIntent checks that something can
 * handle it, and openStoryLinkImageApp attaches a file URI and starts it.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

// Stands in for Kakao's StoryLink helper: a plain image share intent to the KakaoStory app, no SDK.
public class StoryLink {

	private static final String STORY_PACKAGE = "com.kakao.story";

	private Context mContext;

	private StoryLink(Context context) {
		mContext = context;
	}

	public static StoryLink getLink(Context context) {
		return new StoryLink(context);
	}

	public boolean isAvailableIntent() {
		// Calling this first avoids the ActivityNotFoundException that startActivity throws when
		// no activity in that package matches.
		return !mContext.getPackageManager().queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openStoryLinkImageApp(Activity activity, String imagePath) {
		Intent intent = getIntent();
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		activity.startActivity(intent);
	}

	/**
	 * A fresh intent per call keeps the stream extra out of the availability query.
	 */
	private Intent getIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.setPackage(STORY_PACKAGE);
		return intent;
	}
}

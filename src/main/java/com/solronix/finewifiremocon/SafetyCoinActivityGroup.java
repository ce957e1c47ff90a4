/*
 * Hosts one child activity at a time through the LocalActivityManager and exposes itself through
 * the static instance field, which is set in onCreate and cleared in onDestroy. replaceView stores
 * the Bundle in the public data field, starts the class with FLAG_ACTIVITY_CLEAR_TOP under its
 * simple name and shows the child's decor view. Back presses go to the current child.
 */
package com.solronix.finewifiremocon;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SafetyCoinActivityGroup extends ActivityGroup {

	public static SafetyCoinActivityGroup instance;

	
	//  Intent.FLAG_ACTIVITY_CLEAR_TOP 상수는 ActivityGroup에서 사용했던 이전 스택 지우기

	private Class<?> currentClass;
	public Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

	}

	/**
	 * 지정한 자식 엑티비티를 시작하고 그 화면으로 교체합니다. 같은 클래스면 무시합니다.
	 **/
	public void replaceView(Class<?> clz, Bundle data) {

		if (clz == null)
			return;
		if (currentClass != null && currentClass.getSimpleName().equals(clz.getSimpleName()))
			return;

		currentClass = clz;
		final Intent intent = new Intent(SafetyCoinActivityGroup.this, currentClass);

		this.data = data;

		View view = getLocalActivityManager().startActivity(currentClass.getSimpleName(),
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		setContentView(view);

	}

	public Class<?> getCurrentActivityClass() {
		return currentClass;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// instance is cleared only if it still points to this group, so a newer group that has
		// already replaced it is not dropped.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		getCurrentActivity().onBackPressed();
	}
}

/*
 * Stacks a progress bar, the subclass's content view and a second progress bar vertically, and
 * uses negative padding so both bars start hidden. A vertical drag beyond the touch slop starts a
 * pull once the subclass reports that the content is at its start or end. The layout then scrolls
 * itself by half the finger travel to reveal one bar. setState notifies the pull listener on each
 * change. The refresh listener is called once, on release past the threshold, and the state stays
 * REFRESHING until onRefreshComplete.
 */
package com.solronix.fineremocon.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 안쪽 뷰의 처음/끝에서 더 당기면 새로고침한다. 위아래의 진행 표시는 당길 때만 드러난다.
 * 놓을 때 RELEASE_TO_REFRESH 이면 REFRESHING 으로 바꾸고 onRefresh 를 부르며, onRefreshComplete 까지 그대로 둔다.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Used both for the allowed pull directions and for the direction of the current pull;
	 * mDirection is only ever set to one of the two single directions.
	 */
	public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

	public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T mRefreshableView;
	/**
	 * 48 dp in pixels: the height of each bar and the scroll distance needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private final int mIndicatorSize;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mDirection = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mPulling;
	private float mInitY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicatorSize = (int) (48 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		// 진행 표시를 화면 밖에 둔다
		setPadding(0, -mIndicatorSize, 0, -mIndicatorSize);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void onRefreshComplete() {
		setState(State.RESET);
		scrollTo(0, 0);
	}

	private void setState(State state) {
		// Repeated states are dropped, so the listener sees each change once.
		if (mState == state) return;
		mState = state;
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mDirection);
	}

	/** 당기기를 시작할지 정한다 */
	private boolean checkPull(MotionEvent ev) {
		float dy = ev.getY() - mInitY;
		// Once a pull starts, its direction is fixed for the gesture. No new pull starts while
		// refreshing or within the slop.
		if (mPulling || mState == State.REFRESHING || Math.abs(dy) < mTouchSlop) return mPulling;
		if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			mDirection = Mode.PULL_FROM_START;
			mPulling = true;
		} else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			mDirection = Mode.PULL_FROM_END;
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitY = ev.getY();
			mPulling = false;
		}
		// Down events and small moves pass to the child; the gesture is taken only when a pull
		// starts.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!checkPull(ev)) return true;
			// Halving adds resistance: at density 2 the threshold is 96 px, so about 192 px of
			// finger travel is needed. The clamp stops the layout from scrolling against the pull
			// direction.
			int offset = Math.round((mInitY - ev.getY()) / 2);
			offset = mDirection == Mode.PULL_FROM_START ? Math.min(offset, 0) : Math.max(offset, 0);
			scrollTo(0, offset);
			setState(Math.abs(offset) >= mIndicatorSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Returns false when no pull was started in this gesture.
			if (!mPulling) return false;
			mPulling = false;
			if (mState == State.RELEASE_TO_REFRESH) {
				// Keeps the bar visible while the refresh runs.
				scrollTo(0, mDirection == Mode.PULL_FROM_START ? -mIndicatorSize : mIndicatorSize);
				setState(State.REFRESHING);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}

// Stand-in for the pull-to-refresh library: a LinearLayout with one text header row above (or inside) the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	static final String PULL_LABEL = "下拉刷新";
	static final String RELEASE_LABEL = "松开刷新";
	static final String REFRESHING_LABEL = "正在刷新...";

	protected TextView mHeaderView;
	protected T mRefreshableView;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mPullStartY = -1;// 按下时在顶部才记录，否则为 -1

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(pad, pad, pad, pad);
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderView.setTextColor(Color.GRAY);
		mHeaderView.setText(PULL_LABEL);
		mRefreshableView = createRefreshableView(context, attrs);
		addHeaderAndRefreshableView(mHeaderView, mRefreshableView);
	}

	/** 生成被包裹的 View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 把头部和被包裹的 View 放进布局，用 addViewInternal */
	protected abstract void addHeaderAndRefreshableView(TextView header, T refreshableView);

	/** 被包裹的 View 是否已滚到顶部 */
	protected abstract boolean isReadyForPull();

	/** 不经子类 addView 的添加 */
	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 显示“正在刷新”并通知监听者 */
	public void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderView.setText(REFRESHING_LABEL);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText(PULL_LABEL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 只观察手势：在顶部向下拖过头部高度后松开即刷新
		float threshold = Math.max(mHeaderView.getHeight(), 24 * getResources().getDisplayMetrics().density);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = !mRefreshing && isReadyForPull() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullStartY >= 0 && !mRefreshing) {
				mHeaderView.setText(ev.getY() - mPullStartY > threshold ? RELEASE_LABEL : PULL_LABEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPullStartY >= 0 && !mRefreshing) {
				if (ev.getY() - mPullStartY > threshold) {
					setRefreshing();
				} else {
					mHeaderView.setText(PULL_LABEL);
				}
			}
			mPullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPullStartY >= 0 && !mRefreshing) {
				mHeaderView.setText(PULL_LABEL);
			}
			mPullStartY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}
}

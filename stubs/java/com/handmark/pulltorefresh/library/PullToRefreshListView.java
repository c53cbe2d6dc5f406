// Stand-in for the pull-to-refresh library's list: a ListView whose one header row is the pull header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private int mNotifiedTotal = -1;// 已通知过的条目总数，离开底部后复位

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean atEnd = totalItemCount > ((ListView) view).getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				if (!atEnd) {
					mNotifiedTotal = -1;
				} else if (totalItemCount != mNotifiedTotal) {
					mNotifiedTotal = totalItemCount;
					if (mOnLastItemVisibleListener != null) {
						mOnLastItemVisibleListener.onLastItemVisible();
					}
				}
			}
		});
		return listView;
	}

	@Override
	protected void addHeaderAndRefreshableView(TextView header, ListView refreshableView) {
		refreshableView.addHeaderView(header, null, false);
		addViewInternal(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	public void setAdapter(ListAdapter adapter) {
		mNotifiedTotal = -1;
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}
}

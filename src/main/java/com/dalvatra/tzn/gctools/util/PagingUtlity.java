/*
 * Tracks page-based loading for a list: how many pages and items have arrived and whether another
 * page exists, and turns the list reaching its end into onMore or noMore on the listener. The
 * caller calls init before a fresh load, requests getRequestPage with getPageSize, then passes
 * each response to addData and optionally setTotalPage or setTotalRecord. One constructor hooks a
 * pull-to-refresh list, where pulling triggers onRefreshing; the other watches a plain ListView's
 * scroll position and fixes the page size at 10.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页：下拉 → onRefreshing；滚到最后一条时还有下一页 → onMore，没有 → noMore。
 * 页码从 1 开始，getRequestPage 是下一页。
 */
public class PagingUtlity<T> {
	private static final int DEFAULT_PAGE_SIZE = 10;

	private PullToRefreshListView mRefreshListView;
	private LibAdapter<T> mAdapter;
	private PagingListener mListener;
	private int mPageSize;
	private int mPage = 0;// 已加载的页数
	private int mLoaded = 0;// 已加载的条数
	private int mLastSize = 0;// 最近一页的条数
	private int mTotalPage = -1;// -1：未知
	private int mTotalRecord = -1;

	public PagingUtlity(Context context, PullToRefreshListView listView, LibAdapter<T> adapter,
			PagingListener listener, int pageSize) {
		mRefreshListView = listView;
		mAdapter = adapter;
		mListener = listener;
		mPageSize = pageSize;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mListener.onRefreshing();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onLastItem();
			}
		});
	}

	public PagingUtlity(Context context, ListView listView, LibAdapter<T> adapter, PagingListener listener) {
		mAdapter = adapter;
		mListener = listener;
		mPageSize = DEFAULT_PAGE_SIZE;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// onScroll fires repeatedly while the end stays visible; remembering the item count
			// gives one notification per count, e.g. once at 10 items, then again at 20 after
			// addData grows the list.
			private int notifiedTotal = -1;// 同一条数只通知一次

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 keeps an empty list, where 0 + 0 >= 0, from counting as the
				// end.
				boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				if (!atEnd) {
					// Scrolling away from the end resets this, so coming back to the same end
					// notifies again.
					notifiedTotal = -1;
				} else if (totalItemCount != notifiedTotal) {
					notifiedTotal = totalItemCount;
					onLastItem();
				}
			}
		});
	}

	private void onLastItem() {
		if (hasMore()) {
			mListener.onMore();
		} else {
			mListener.noMore();
		}
	}

	private boolean hasMore() {
		// Before any page has been added there is nothing to continue, so reaching the end reports
		// noMore.
		if (mPage == 0) {
			return false;
		}
		// A known page total wins over a known record total, which in turn wins over guessing from
		// the last page's size.
		if (mTotalPage >= 0) {
			return mPage < mTotalPage;
		}
		if (mTotalRecord >= 0) {
			return mLoaded < mTotalRecord;
		}
		// Without totals, a full last page means more may exist: with page size 10, a page of 10
		// items continues and a page of 7 or 0 stops.
		return mLastSize >= mPageSize;
	}

	/** 下一次要请求的页（从 1 开始） */
	public int getRequestPage() {
		return mPage + 1;
	}

	public int getPageSize() {
		return mPageSize;
	}

	/** 从头开始：页码归零，清空列表 */
	public void init() {
		mPage = 0;
		mLoaded = 0;
		mLastSize = 0;
		mTotalPage = -1;
		// Totals go back to unknown, so they must be set again after each fresh load if the server
		// sends them.
		mTotalRecord = -1;
		mAdapter.clear();
	}

	/** 加上一页数据 */
	public void addData(List<T> data) {
		// A null response counts as an empty page, and the page counter still advances.
		ArrayList<T> copy = new ArrayList<T>();
		if (data != null) {
			copy.addAll(data);
		}
		mAdapter.addAndUpdate(copy);
		mPage++;
		mLoaded += copy.size();
		mLastSize = copy.size();
		// Only the pull-to-refresh constructor sets this list, so the plain ListView path skips
		// ending the refresh animation.
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
		}
	}

	public void setTotalRecord(int totalRecord) {
		mTotalRecord = totalRecord;
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
	}

	/** 已加载的全部数据（列表里的） */
	public ArrayList<T> getList() {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			list.add(mAdapter.getItem(i));
		}
		return list;
	}

	public interface PagingListener {
		public void onRefreshing();

		public void onMore();

		public void noMore();
	}
}

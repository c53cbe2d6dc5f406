/*
 * Shows a paged comment list in one of two modes, chosen by the ACTION extra. With 1 it lists the
 * user's own comments from "app.user.comments" and the adapter allows deleting; any other value
 * lists a store's comments from "api/home/comments" for the store_id extra. PagingUtlity drives
 * loading: pull-to-refresh and the LoadingView retry call getData(true), and reaching the end
 * calls getData(false). A delete goes through a confirm dialog, then delComment posts it and
 * removes the matching row locally.
 */
package com.dalvatra.tzn.gctools.business;

import android.os.Bundle;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.BusinessCommentAdapter;
import com.dalvatra.tzn.gctools.bean.BusinessDetail_Comment;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

/**
 * 点评列表: ACTION 1 我的点评(可删除), ACTION 0 商家的点评(extra store_id)
 */
public class BusinessCommentAct extends BaseActivity {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mListView;
	public LoadingView mLoadingView;
	private BusinessCommentAdapter mAdapter;
	private PagingUtlity<BusinessDetail_Comment> mPagingUtlity;
	private int action;
	private int store_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_business_commentlist);
		action = getIntent().getIntExtra("ACTION", 0);
		store_id = getIntent().getIntExtra("store_id", 0);
		init();
		getData(true);
	}

	private void init() {
		// Any ACTION other than 1 is treated as store mode, here and in getData and emptyText.
		setTitle(action == 1 ? R.string.title_business_mycomment : R.string.title_business_comment);

		mAdapter = new BusinessCommentAdapter(this, action);
		mAdapter.setDelListener(new BusinessCommentAdapter.DeleteListener() {
			@Override
			public void onDel(final String aaId) {
				FreeDialog mDialog = new FreeDialog(BusinessCommentAct.this);
				mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
				mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
					@Override
					public void onCallBack() {
						delComment(aaId);
					}
				});
				mDialog.show();
			}
		});
		mListView.setAdapter(mAdapter);

		// 每页10条, 下拉刷新取第1页, 到底取下一页
		mPagingUtlity = new PagingUtlity<BusinessDetail_Comment>(this, mListView, mAdapter, new PagingUtlity.PagingListener() {
			@Override
			public void onRefreshing() {
				getData(true);
			}

			@Override
			public void onMore() {
				getData(false);
			}

			@Override
			public void noMore() {}
		}, 10);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	private String emptyText() {
		return action == 1 ? "您还没有发表过点评" : "该商家还没有点评";
	}

	/**
	 * 点评列表
	 * @param isRefresh 是否从第一页重新加载
	 */
	private void getData(final boolean isRefresh) {
		// The full-screen loading view appears only while the list is empty, so loading more or
		// refreshing a filled list keeps its rows visible.
		if (mAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClent<ArrayList<BusinessDetail_Comment>> client = new HttpClent<ArrayList<BusinessDetail_Comment>>(getApplicationContext());
		client.setLogTag("lp");
		if (action == 1) {
			client.setUrlPath("app.user.comments");
		} else {
			client.setUrlPath("api/home/comments");
			client.addParam("store_id", String.valueOf(store_id));
		}
		// A refresh always asks for page "1"; otherwise PagingUtlity supplies the next page
		// number.
		client.addParam("curpage", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));

		client.setGenericClass(BusinessDetail_Comment.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<BusinessDetail_Comment>>() {
			@Override
			public void onSuccess(ArrayList<BusinessDetail_Comment> list, Object... objects) {
				// Paging state is reset only once a reply arrives, so a failed refresh leaves the
				// existing rows in place.
				if (isRefresh) {
					mPagingUtlity.init();
				}
				if (list != null && list.size() > 0) {
					mPagingUtlity.addData(list);
					// The first extra result is cast to Integer and used as the total page count.
					mPagingUtlity.setTotalPage((Integer) objects[0]);
					mLoadingView.showFinish();
				} else if (mAdapter.getCount() == 0) {
					mLoadingView.showMessageView(emptyText());
				}
			}

			@Override
			public void onFinish() {
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A non-null Throwable shows the generic retry text; otherwise the server's
				// failure text is shown.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});
		client.addNode("comment_list", BusinessDetail_Comment.class); // 点评列表
		client.addNode("totalpage", Integer.class); // 总页数
		client.sendPostRequest();
	}

	/**
	 * 删除我的点评
	 */
	private void delComment(final String aaId) {
		showWaitingDialog("正在删除点评...");
		HttpClent<String> client = new HttpClent<String>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.user.delcomment");
		client.addParam("aa_id", aaId);
		client.setMode(HttpClent.MODE_NO_DATANODE);
		client.setHttpCallBack(new HttpCallBack<String>() {
			@Override
			public void onSuccess(String message, Object... objects) {
				// Removes only the first row whose aa_id matches and stops there; the list is not
				// reloaded from the server.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					BusinessDetail_Comment comment = mAdapter.getItem(i);
					if (aaId.equals(comment.aa_id)) {
						mAdapter.removeItem(comment);
						break;
					}
				}
				showToast("删除成功");
				// Removing the last row switches the view to the empty message for the current
				// mode.
				if (mAdapter.getCount() == 0) {
					mLoadingView.showMessageView(emptyText());
				}
			}

			@Override
			public void onFinish() {
				closeWaitingDialog();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);
			}
		});
		client.sendPostRequest();
	}
}

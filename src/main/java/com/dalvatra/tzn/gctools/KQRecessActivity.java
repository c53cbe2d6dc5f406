/*
 * Lists the user's recess records in a pull-to-refresh list, fetched from the server in pages of
 * 10. PagingUtlity drives paging: pull-to-refresh reloads page 1, and scrolling requests the next
 * page through getData. The first load runs one second after creation through a handler message.
 * Tapping a row, or the apply button, opens KQRecessEditActivity with request code 1000. When that
 * screen sets AppContext.IS_DIRTY_KQ_RECESS, the list reloads from page 1 and clears the flag. A
 * failed or missing login opens LoginAct, and a one-time listener refreshes the list after login
 * succeeds.
 */
package com.dalvatra.tzn.gctools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.adapter.KQRecessAdapter;
import com.dalvatra.tzn.gctools.bean.KQRecess;
import com.dalvatra.tzn.gctools.bean.KQReg;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

public class KQRecessActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mRecessListView;

	public LoadingView mLoadingView;
	private KQRecessAdapter mKQRecessAdapter;
	private PagingUtlity<KQRecess> mPagingUtlity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		addView(R.layout.act_reg);
		init();
		// Any message on the handler triggers a full refresh, so this delayed message performs the
		// first load 1000 ms after creation.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void init() {
		setTitle(R.string.kq_recess_title);
		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("申请");

		initListView();

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		// Tapping the loading view's tip, shown on error or empty results, retries from page 1.
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	private void initListView() {
		mKQRecessAdapter = new KQRecessAdapter(this);
		mRecessListView.setAdapter(mKQRecessAdapter);
		mRecessListView.setOnItemClickListener(this);

		// The final argument sets the page size to 10, which getData sends as "rows".
		mPagingUtlity = new PagingUtlity<KQRecess>(this, mRecessListView,
				mKQRecessAdapter, new PagingUtlity.PagingListener() {
			@Override
			public void onRefreshing() {
				getData(true);
			}

			@Override
			public void onMore() {
				getData(false);
			}

			@Override
			public void noMore() {
			}
		}, 10);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getData(true);
		};
	};

	private void getData(final boolean isRefresh) {
		if (checkIsLogin()) {
			// The full-screen loading view appears only when the list is empty, so refreshes and
			// page loads over existing rows do not hide them.
			if (mKQRecessAdapter == null || mKQRecessAdapter.getCount() == 0) {
				mLoadingView.showLoadingView("数据加载中...");
			}
			Log.v("lp", "getData()");
			HttpClent<ArrayList<KQRecess>> client = new HttpClent<ArrayList<KQRecess>>(
					getApplicationContext());
			client.setLogTag("kq");
			client.setUrlPath("kaoqin/my_apply/App_recess_list.do");
			client.addParam("userid", AppContext.user.user_id);
			// A refresh always asks for page 1; otherwise PagingUtlity chooses the next page to
			// request.
			client.addParam("page",
					(isRefresh ? "1" : String.valueOf(mPagingUtlity
							.getRequestPage())));
			client.addParam("token", AppContext.user.sso_token);
			client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));

			client.setGenericClass(KQReg.class);
			client.setHttpCallBack(new HttpCallBack<ArrayList<KQRecess>>() {
				@Override
				public void onSuccess(ArrayList<KQRecess> result,
						Object... objects) {

					// On refresh, the paging state is reset before the new rows are added, so the
					// old rows are replaced rather than appended.
					if (isRefresh) {
						mPagingUtlity.init();
					}
					if (result != null && result.size() > 0) {
						mPagingUtlity.addData(result);
						// The first extra callback value is read as the total record count, which
						// lets PagingUtlity decide whether more pages remain.
						mPagingUtlity.setTotalRecord((Integer) objects[0]);
						mLoadingView.showFinish();
					} else if (mKQRecessAdapter == null
							|| mKQRecessAdapter.getCount() == 0) {
						mLoadingView.showMessageView("近期无需调休 \n按计划进行...");
					}
				}

				@Override
				public void onFinish() {
					mRecessListView.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					// An exception means a transport problem and shows a generic retry view;
					// otherwise the server's failure text is shown in the error view itself.
					if (e != null) {
						mLoadingView.showErrorView("网络不给力，点击重新加载");
						showToast(failureInfo);
					} else
						mLoadingView.showErrorView(failureInfo);
					if (AppContext.user == null) {
						checkLogon();
					}
				}
			});
			client.addNode("data", KQRecess.class);
			client.addNode("totalCount", Integer.class);
			client.sendPostRequest();
		} else {
			checkLogon();
		}
	}

	private LoginStateManager.LonginListener loginListener;

	private void checkLogon() {
		// Replaces any earlier listener, so only one refresh runs after each login.
		LoginStateManager.getInstance().removeListener(loginListener);
		LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
			@Override
			public void onLogout() {
			}

			@Override
			public void onLogin(User user) {
				getData(true);
			}
		});
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	@Override
	public void btnright2Click() {
		Intent intent = new Intent(this, KQRecessEditActivity.class);
		// New and existing records share request code 1000, so onActivityResult handles both the
		// same way.
		startActivityForResult(intent, 1000);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the edit screen has marked the data dirty, and the flag is
		// cleared first so that a single change causes a single reload.
		if (requestCode == 1000 && AppContext.IS_DIRTY_KQ_RECESS) {
			AppContext.IS_DIRTY_KQ_RECESS = false;
			getData(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// PullToRefreshListView reports positions that include its header views, so the header
		// count is subtracted. With one header, position 1 maps to adapter item 0.
		int _postion = position
				- mRecessListView.getRefreshableView().getHeaderViewsCount();
		KQRecess data = mKQRecessAdapter.getItem(_postion);
		Intent mIntent = new Intent(this, KQRecessEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("kTag_KQ_RECESS_EDIT", data);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 1000);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Checks the same dirty flag when the screen pauses, so a change flagged while another
		// screen is in front still causes a reload.
		if (AppContext.IS_DIRTY_KQ_RECESS) {
			AppContext.IS_DIRTY_KQ_RECESS = false;
			getData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

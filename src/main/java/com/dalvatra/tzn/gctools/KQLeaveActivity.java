/*
 * Shows the logged-in user's leave applications in a pull-to-refresh list that the server fills
 * one page at a time. onCreate posts a delayed message, and its handler starts the first refresh.
 * After that, pull-down and load-more from PagingUtlity call getData with isRefresh set to true or
 * false. If getData finds no login, or a request fails while no user is set, checkLogon registers
 * one login listener that reloads the list and then opens the login screen. New and existing
 * leaves open KQLeaveEditActivity, and the shared AppContext.IS_DIRTY_KQ_LEAVE flag decides
 * whether to reload afterwards.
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
import com.dalvatra.tzn.gctools.adapter.KQLeaveAdapter;
import com.dalvatra.tzn.gctools.bean.KQLeave;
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

/**
 * 请假
 */
public class KQLeaveActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mLeaveListView;
	private KQLeaveAdapter mKQLeaveAdapter;
	private PagingUtlity<KQLeave> mPagingUtlity;


	public LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 切换动画
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		addView(R.layout.act_reg);
		init();
		// The handler ignores the message code, so any message causes a full refresh one second
		// after creation.
		handler.sendEmptyMessageDelayed(1, 1000);
		
	}
	
	// 延迟首次加载数据
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			getData(true);
		}
	};
	
	private void init() {

		setTitle(R.string.kq_leave_title);
		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("申请");
		
		initListView();
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	/**
	 * @Title: initListView
	 * @Description: 初始化上滑列表
	 */
	private void initListView() {

		mKQLeaveAdapter = new KQLeaveAdapter(this);
		mLeaveListView.setAdapter(mKQLeaveAdapter);
		mLeaveListView.setOnItemClickListener(this);
		
		// The page size of 10 given here is sent to the server as the rows parameter.
		mPagingUtlity = new PagingUtlity<KQLeave>(this, mLeaveListView,
				mKQLeaveAdapter, new PagingUtlity.PagingListener() {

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

	/**
	 * 
	 * @Title: getData
	 * @Description: 请求数据
	 */
	private void getData(final boolean isRefresh) {

		
		// If checkIsLogin returns false, no request is sent and the login flow starts instead.
		boolean isNeedLogin = checkIsLogin();
		if (isNeedLogin) {
			// 数据为空时，显示正在加载
			if (mKQLeaveAdapter == null || mKQLeaveAdapter.getCount() == 0) {
				mLoadingView.showLoadingView("数据加载中...");
			}
			
			Log.v("lp","getData()");
			
			HttpClent<ArrayList<KQLeave>> client = new HttpClent<ArrayList<KQLeave>>(this.getApplicationContext());
			client.setLogTag("kq");
			client.setUrlPath("kaoqin/my_apply/App_leave_list.do");
			client.addParam("userid", AppContext.user.user_id);
			// A refresh always asks for page 1, while load-more asks PagingUtlity for its next
			// page number.
			client.addParam("page", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
			client.addParam("token", AppContext.user.sso_token);
			client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));
			client.setGenericClass(KQReg.class);
			client.setHttpCallBack(new HttpCallBack<ArrayList<KQLeave>>() {
				
				@Override
				public void onSuccess(ArrayList<KQLeave> result, Object... values) {
					if(isRefresh){
						// Paging state is reset only after a refresh succeeds, so a failed refresh
						// leaves the current rows in place.
						mPagingUtlity.init();
					}
					
					// An empty page returns before setTotalRecord is called. The message is shown
					// only when nothing is listed, so an empty load-more page leaves existing rows
					// alone.
					if (result == null || result.size() <= 0) { // 找不到数据
						
						if (mKQLeaveAdapter == null || mKQLeaveAdapter.getCount() == 0
								) {
							mLoadingView.showMessageView("最近没有请假！可以拿全额奖金了？！✌️");
						}
						return;
					}
					
					mPagingUtlity.addData(result);
					// The cast expects values[0] to carry the totalCount node, registered below as
					// Integer. Any other type there throws ClassCastException.
					mPagingUtlity.setTotalRecord((Integer)values[0]);
					mLoadingView.showFinish();
				}
				
				@Override
				public void onFinish() {
					mLeaveListView.onRefreshComplete();
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					// A non-null throwable counts as a network error: it shows a tap-to-retry
					// view, which calls getData(true) through the listener set in init, plus a
					// toast. Otherwise only the server's message is shown.
					if(t != null){
						// 数据网络出错，点击重新加载
						mLoadingView.showErrorView("网络不给力，点击重新加载");
						showToast(strMsg);
					}else{
						mLoadingView.showErrorView(strMsg);
					}
					
					if (AppContext.user == null) {
						checkLogon();
					}
				}
			});
			// These response nodes must be registered before sendPostRequest.
			client.addNode("data", KQLeave.class);
			client.addNode("totalCount", Integer.class);
			
			client.sendPostRequest();

		} else {
			checkLogon();
		}
	}
	
	
	/**
	 * Holds the single listener this activity registered, so it can be removed before a new one is
	 * added and again in onDestroy.
	 */
	private LoginStateManager.LonginListener loginListener;

	/**
	 * @Title: checkLogon
	 * @Description: 登录
	 */
	private void checkLogon() {

		// Removing the old listener first stops repeated checkLogon calls from stacking listeners
		// that would each reload after login.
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
		Intent loginIt = new Intent(KQLeaveActivity.this, LoginAct.class);
		startActivity(loginIt);
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}
	
	/**
	 * 新增请假
	 */
	@Override
	public void btnright2Click() {
		
		Intent mIntent = new Intent(KQLeaveActivity.this,
				KQLeaveEditActivity.class);

		startActivityForResult(mIntent, 1000);
		// 切换动画
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1000 is the request code for both new and edited leaves.
		if (requestCode == 1000) {
			if (AppContext.IS_DIRTY_KQ_LEAVE) {
				AppContext.IS_DIRTY_KQ_LEAVE = false;
				getData(true);
			}
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {

		// 修复position差
		final int _postion = position
				- mLeaveListView.getRefreshableView()
						.getHeaderViewsCount();
		KQLeave data = mKQLeaveAdapter.getItem(_postion);

		Intent mIntent = new Intent(KQLeaveActivity.this,
				 KQLeaveEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("kTag_KQ_LEAVE_EDIT", data);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 1000);
		// 切换动画
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// onPause and onActivityResult both check the flag, and whichever sees it set first clears
		// it, so each change triggers one reload.
		if (AppContext.IS_DIRTY_KQ_LEAVE) {
			AppContext.IS_DIRTY_KQ_LEAVE = false;
			getData(true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}

/*
 * Shows a paged, pull-to-refresh list of KQReg entries loaded from App_register_list.do.
 * PagingUtlity calls getData(true) on refresh, which requests page 1, and getData(false) on
 * load-more, which requests its next page; each page holds 10 rows. The first load runs through
 * the handler one second after onCreate. The right button or a tapped row opens KQRegEditActivity
 * with request code 1000. When AppContext.IS_DIRTY_KQ_REG is found set, it is cleared and the list
 * reloads. Without a login, LoginAct opens and a listener refreshes the list afterwards.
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
import com.dalvatra.tzn.gctools.adapter.KQRegAdapter;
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

public class KQRegActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// 列表
	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mRegListView;

	public LoadingView mLoadingView;
	private KQRegAdapter mSMKQRegAdapter;

	private PagingUtlity<KQReg> mPagingUtlity;

	/**
	 * Any message triggers a full refresh; its what value is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage (Message msg){
			getData(true);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
		addView(R.layout.act_reg);

		init();
		
		// Schedules the first load 1000 ms after creation, not inside onCreate itself.
		handler.sendEmptyMessageDelayed(1, 1000);

	}

	private void init() {
		setTitle(R.string.kq_reg_title);

		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("申请");
		
		initListView();

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);// 请求网络数据
			}
		});

	}

	private void initListView(){
		mSMKQRegAdapter = new KQRegAdapter(this);
		mRegListView.setAdapter(mSMKQRegAdapter);
		mRegListView.setOnItemClickListener(this);

		// The final argument, 10, is the page size later sent as "rows". noMore does nothing.
		mPagingUtlity = new PagingUtlity<KQReg>(this, mRegListView,
				mSMKQRegAdapter, new PagingUtlity.PagingListener() {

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

	private void getData(final boolean isRefresh) {
		if(checkIsLogin()){
			// The loading overlay is shown only while the list is empty, so refreshing a filled
			// list relies on the pull indicator instead.
			if(mSMKQRegAdapter == null || mSMKQRegAdapter.getCount() == 0){			
			mLoadingView.showLoadingView("数据加载中...");
			}

			Log.v("lp","getData()");
			HttpClent<ArrayList<KQReg>> client = new HttpClent<ArrayList<KQReg>>(getApplicationContext());
			client.setLogTag("lp");
			client.setUrlPath("kaoqin/my_apply/App_register_list.do");
			client.addParam("userid", AppContext.user.user_id);
			// A refresh always asks for page 1, whatever page PagingUtlity has reached.
			client.addParam("page", isRefresh ? "1" : String
					.valueOf(mPagingUtlity.getRequestPage()));
			client.addParam("token", AppContext.user.sso_token);

			client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));

			client.setGenericClass(KQReg.class);
			client.setHttpCallBack(new HttpCallBack<ArrayList<KQReg>>() {

				@Override
				public void onSuccess(ArrayList<KQReg> m, Object...objects) {
					// On refresh, mPagingUtlity.init() runs before the new page is added, so the
					// results start a fresh list.
					if (isRefresh) {
						mPagingUtlity.init();
					}
					if (m != null && m.size() > 0) {
						mPagingUtlity.addData(m);
						// The first extra callback value is cast to Integer and used as the total
						// record count. A value of any other type would throw ClassCastException.
						mPagingUtlity.setTotalRecord((Integer)objects[0]);
						mLoadingView.showFinish();
					}
					else{
						// An empty result shows the message only when nothing is listed yet, so an
						// empty load-more page leaves the existing rows in place.
						if(mSMKQRegAdapter == null || mSMKQRegAdapter.getCount() == 0){
							mLoadingView.showMessageView("都打卡了，太好了～ \n再也不用担心扣奖金了...");
						}
					}
				}

				@Override
				public void onFinish() {
					mRegListView.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					// With an exception, a fixed retry message goes in the view and failureInfo
					// appears as a toast. Without one, failureInfo itself is shown in the view.
					if (e != null) {
						mLoadingView.showErrorView("网络不给力，点击重新加载");
						showToast(failureInfo);
					} else {
						mLoadingView.showErrorView(failureInfo);
					}
					if(AppContext.user == null){
						checkLogon();
					}
				}
			});
			// The response nodes are registered after the callback but before sendPostRequest,
			// which must come last.
			client.addNode("data", KQReg.class);
			client.addNode("totalCount", Integer.class);
			client.sendPostRequest();
		}else{
			checkLogon();
		}
	}

	private LoginStateManager.LonginListener loginListener;

	private void checkLogon(){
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

		Intent it = new Intent(this, LoginAct.class);
		startActivity(it);		
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	/**
	 * 申请
	 */
	@Override
	public void btnright2Click(){
		Intent intent = new Intent(this, KQRegEditActivity.class);
		startActivityForResult(intent, 1000); 
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 		 
		super.onActivityResult(requestCode, resultCode, data); 		
		// Both the new-entry button and row taps use 1000, so either return path can trigger the
		// reload.
		if (requestCode == 1000 )
		{
			if (AppContext.IS_DIRTY_KQ_REG) {
				//有申请数据
				AppContext.IS_DIRTY_KQ_REG = false;
				getData(true);
			}
		} 
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Row positions count the pull-to-refresh header views. With one header, position 1 maps
		// to adapter item 0.
		int _postion = position
				- mRegListView.getRefreshableView().getHeaderViewsCount();

		KQReg reg = mSMKQRegAdapter.getItem(_postion);

		Intent mIntent = new Intent(this, KQRegEditActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("kTag_KQ_REG_EDIT", reg);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent,1000);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}
	@Override
	protected void onPause() {
		super.onPause();

		// The flag is cleared before reloading, so a later check in onActivityResult does not
		// reload again for the same change.
		if( AppContext.IS_DIRTY_KQ_REG){
			//签到数据有改变
			AppContext.IS_DIRTY_KQ_REG = false;
			getData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

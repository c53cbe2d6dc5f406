/*
 * Shows a paged list of leave requests for the signed-in user to approve or reject, one at a time
 * or as a batch. Tapping a row stores it in curItem and calls actionVerfiy, which asks the server
 * whether the item can still be audited. A result of 1 opens a reusable bottom dialog whose two
 * buttons post status 0 or 1 through actionAuditPost. The title's right button toggles batch mode
 * on both the activity and the adapter, shows the batch panel and reloads, so each fetched item
 * carries the mode flag; actionBatch then submits every flagged item. When no user is logged in,
 * checkLogon registers a listener that reloads page 1 after login and opens the login screen.
 */
package com.dalvatra.tzn.gctools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.adapter.KQLeaveAuditAdapter;
import com.dalvatra.tzn.gctools.bean.AuditVerfiy;
import com.dalvatra.tzn.gctools.bean.KQLeaveAudit;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

public class KQLeaveAuditActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mLeaveListView;
	private KQLeaveAuditAdapter mKQLeaveAuditAdapter;
	/**
	 * Created with a page size of 10; it supplies the requested page number and page size for
	 * getData, and the row list that actionBatch reads.
	 */
	private PagingUtlity<KQLeaveAudit> mPagingUtlity;
	
	@ViewAnno(id = R.id.btn_batch, onClicK = "actionBatch")
	public Button	btn_batch;
	@ViewAnno(id = R.id.toggleButton1)
	public ToggleButton toggleButton1;
	@ViewAnno(id = R.id.et_opinion)
	public EditText et_opinion;
	public LoadingView mLoadingView;
	
	/**
	 * Set only by a row tap; actionAudit and actionAuditPost dereference it, so it must be set
	 * before the dialog opens.
	 */
	private KQLeaveAudit curItem;
	Dialog auditPanel;
	public LinearLayout	layout_batch;
	/**
	 * Changed only by btnright2Click. It is also copied onto each fetched item and onto the
	 * adapter, so both stay in step after the reload that follows each toggle.
	 */
	private boolean isBatchAudit = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		addView(R.layout.act_reg_audit);
		
		init();
		// The first load runs one second after creation, through the handler.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void init(){
		setTitle("请假审批");
		btnRight2.setText("批审");
		
		initListView();
		
		layout_batch = (LinearLayout)findViewById(R.id.layout_batch);
		layout_batch.setVisibility(View.GONE);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	/**
	 * Every message reloads page 1; handleMessage ignores msg.what.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getData(true);
		}
	};

	private void initListView(){
		mKQLeaveAuditAdapter = new KQLeaveAuditAdapter(this);
		mLeaveListView.setAdapter(mKQLeaveAuditAdapter);	
        mLeaveListView.setOnItemClickListener(this);
		// Pull-to-refresh reloads from page 1 and load-more asks for the next page; noMore does
		// nothing.
		mPagingUtlity = new PagingUtlity<KQLeaveAudit>(this, mLeaveListView,
																		mKQLeaveAuditAdapter, new PagingUtlity.PagingListener() {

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
		if( checkIsLogin() ){
			// The loading view is shown only when the list is empty, so refreshes and load-more
			// keep existing rows on screen.
			if (mKQLeaveAuditAdapter == null || mKQLeaveAuditAdapter.getCount() == 0) {
				mLoadingView.showLoadingView("数据加载中...");
			}
			Log.v("lp", "getData()");
			
			HttpClent<ArrayList<KQLeaveAudit>> client = new HttpClent<ArrayList<KQLeaveAudit>>(getApplicationContext());
			client.setLogTag("kqsh");
			client.setUrlPath( "kaoqin/my_shenhe/App_leave_auditing_list.do" );
			client.addParam("userid", AppContext.user.user_id);
			// A refresh always asks for page 1; otherwise the page number comes from the paging
			// helper.
			client.addParam("page", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
			client.addParam("token", AppContext.user.sso_token);
			client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));
			client.setGenericClass( KQLeaveAudit.class );
			client.setHttpCallBack( new HttpCallBack<ArrayList<KQLeaveAudit>>(){
	
				@Override
				public void onSuccess(ArrayList<KQLeaveAudit> m, Object... objects) {
					// On refresh, the paging state is reset before the new rows are added.
					if (isRefresh) {
						mPagingUtlity.init();
					}
					if (m != null && m.size() > 0) {
						for( int i = 0; i < m.size(); i++ ){
							// Each item is stamped with the current mode; actionBatch later
							// collects the items whose flag is set.
							m.get(i).isBatchAudit = isBatchAudit;
						}
						mPagingUtlity.addData(m);
						// objects[0] is cast to Integer as the total record count, the value of
						// the totalCount node registered below.
						mPagingUtlity.setTotalRecord((Integer)objects[0]);
						mLoadingView.showFinish();
					} else {
						// An empty response shows the "nobody on leave" message only if nothing is
						// already listed, so an empty load-more page leaves the rows as they are.
						if (mKQLeaveAuditAdapter == null || mKQLeaveAuditAdapter.getCount() == 0) {
							mLoadingView.showMessageView("没有人请假 \n大家都很努力！");
						}
					}
				}
	
				@Override
				public void onFinish() {
					// Ends the pull-to-refresh animation on both success and failure.
					mLeaveListView.onRefreshComplete();
				}
	
				@Override
				public void onFailure(Throwable e, String failureInfo) {
					// A non-null throwable shows a tap-to-retry error plus a toast; otherwise
					// failureInfo itself becomes the error text.
					if (e != null) {
						mLoadingView.showErrorView("网络不给力，点击重新加载");
						showToast(failureInfo);
					} else {
						mLoadingView.showErrorView(failureInfo);
					}
					// If the user has become null, the login screen is opened.
					if( AppContext.user == null ){ //没有登录
						checkLogon();
					}
				}
			});
			// The data node is parsed into KQLeaveAudit rows and totalCount into an Integer.
			client.addNode("data", KQLeaveAudit.class);
			client.addNode("totalCount", Integer.class);
			client.sendPostRequest();
		}
		else{
			checkLogon();
		}
	}
	
	private LoginStateManager.LonginListener loginListener;

	/**
	 * The previous listener is removed before a new one is added, so repeated calls leave only one
	 * registered; after login, page 1 is reloaded.
	 */
	private void checkLogon(){
		LoginStateManager.getInstance().removeListener(loginListener);
		LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener(){
			
			@Override
			public void onLogout() {
			}
			
			@Override
			public void onLogin(User user) {
				getData(true);
			}
		});
		Intent intent = new Intent( this, LoginAct.class );
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the singleton so a later login cannot reload a destroyed activity.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	/**
     * post到服务端
     * @param reason 审批意见
     * @param status 审批状态
     */
    private void actionAuditPost(String reason, int status) {
        // Posts curItem.id with numeric status 0 or 1 and the opinion text. On success, the dialog
        // is closed and curItem's status text is updated in place from auditActionTag, with no
        // list reload.
        if (checkIsLogin()) {
            HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
            client.setLogTag("kqsh");
            client.setGenericClass(KQLeaveAudit.class);
            client.setUrlPath("kaoqin/my_shenhe/App_leave_auditing.do");
            client.addParam("userid", AppContext.user.user_id);
            client.addParam("token", AppContext.user.sso_token);
            client.addParam("leaveids", curItem.id);
            client.addParam("status", String.valueOf(status));
            client.addParam("opinion", reason);
            client.addNode("data", KQLeaveAudit.class);
            client.addNode("totalCount", Integer.class);
            client.setHttpCallBack(new HttpCallBack<Integer>() {
                @Override
                public void onSuccess(Integer m, Object... objects) {
                    auditPanel.dismiss();
                    // auditActionTag was set by the pressed button just before this request was
                    // sent.
                    curItem.status = curItem.getAuditStatusText(auditActionTag);
                    mKQLeaveAuditAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(Throwable e, String failureInfo) {
                    showToast(failureInfo);

                }
            });
            client.sendPostRequest();

        } else {
            checkLogon();
        }
    }

    /**
     * Set to 0 or 1 by whichever dialog button was pressed last, then read back when the post
     * succeeds.
     */
    int auditActionTag;
	private void actionAudit() {
		// The dialog is built once and reused. Its buttons read curItem only at click time, so
		// they always act on the row that was tapped last.
		if( auditPanel == null ){
			auditPanel = new Dialog(this, R.style.freeDialog);
			Window window = auditPanel.getWindow();
			window.setGravity(Gravity.BOTTOM);
			auditPanel.setContentView(R.layout.act_kq_leave_audit);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			auditPanel.setCancelable(true);
			auditPanel.setCanceledOnTouchOutside(true);
			auditPanel.setOnCancelListener(new DialogInterface.OnCancelListener(){
	
				@Override
				public void onCancel(DialogInterface dialog) {
					auditPanel.dismiss();
				}});
			 auditPanel.findViewById(R.id.btnStatus0).setOnClickListener(new View.OnClickListener(){
		
					@Override
					public void onClick(View arg0) {
                        auditActionTag = 0;
						// Button 0 posts status 0 with the text typed in editReason.
						actionAuditPost((((EditText)auditPanel.findViewById(R.id.editReason)).getText()).toString(),0);
					}
				});

			 auditPanel.findViewById(R.id.btnStatus1).setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
                    auditActionTag = 1;
					// Button 1 posts status 1 with the same reason field.
					actionAuditPost((((EditText)auditPanel.findViewById(R.id.editReason)).getText()).toString(),1);
				}
			});
			 ((TextView)auditPanel.findViewById(R.id.title)).setText("请假审核");
		}
		// 每次都按当前选中的请假项刷新面板内容
		TextView desc = ((TextView)auditPanel.findViewById(R.id.description));
		// For example, staffname A and deptname B display as "A(B)".
		desc.setText( curItem.staffname + "("  + curItem.deptname + ")" );
		TextView desc2 = ((TextView)auditPanel.findViewById(R.id.description2));
		desc2.setText( "请假天数: " +  curItem.sumTime);
		TextView desc3 = ((TextView)auditPanel.findViewById(R.id.description3));
		desc3.setText( "从 " + curItem.startTime + " 至 " + curItem.endTime );
		TextView tip = ((TextView)auditPanel.findViewById(R.id.tip));
		tip.setText( curItem.reason );
		auditPanel.show();
	}

	/**
	 * Sends the item's id and updatetime to the synverify-leave dataset. A first result num of 1
	 * opens the audit dialog, 0 shows "already audited", and any other value or an empty list
	 * shows "verification failed". The waiting dialog is closed in both onFinish and onFailure.
	 */
	private void actionVerfiy( KQLeaveAudit data ){		
		showWaitingDialog("请稍等...");
		HttpClent<ArrayList<AuditVerfiy>> client = new HttpClent<ArrayList<AuditVerfiy>>(getApplicationContext());
		client.setLogTag("kqsh");
		client.setUrlPath( "platform/executeEngineApp.do" );
		client.addParam("userid", AppContext.user.user_id);
		client.addParam("token", AppContext.user.sso_token);
		client.addParam("id", data.id );
		client.addParam("datasetcode", "synverify-leave");
		client.addParam("updatetime", data.updatetime );
		client.addNode("data", AuditVerfiy.class);
		client.addNode("totalCount", Integer.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<AuditVerfiy>>(){
			
			@Override
			public void onSuccess(ArrayList<AuditVerfiy> av,
					Object... objects) {
				if( av.size() > 0 ){
					if( av.get(0).num == 1 ){
						actionAudit();
					}
					else if( av.get(0).num == 0 ){
						showToast("已审核");
					}
					else
						showToast("验证失败");
				}
				else
					showToast("验证失败");
			}
			
			@Override
			public void onFinish() {
				closeWaitingDialog();
			}
			
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);
				closeWaitingDialog();
			}
		});
		client.sendPostRequest();
	}
	
	/**
	 * Bound to the batch button through its annotation. Two lists are joined in the same order:
	 * items 5 and 9 with times t1 and t2 give ids "5,9" and updates "t1,t2". Unlike the single
	 * audit, the status is sent as text, taken from the toggle.
	 */
	public void actionBatch(){		
		
		showWaitingDialog("请稍等...");
		
		String ids = "", updates = "", status;
		ArrayList<KQLeaveAudit>  list = mPagingUtlity.getList();
		for( int i = 0; i < list.size(); i++ ){
			KQLeaveAudit o = list.get(i);
			if( o.isBatchAudit ){
				// A comma goes in only before the second and later entries, so neither string
				// starts with a separator.
				if( ids.length() > 0 ){
					ids += ",";
					updates += ",";
				}
				ids += o.id;
				updates += o.updatetime;
			}
		}
		
		if( toggleButton1.isChecked() ){
			status = "通过";
		}else
			status = "不通过";
		
		// With nothing flagged or an empty opinion, no request is sent and the waiting dialog is
		// closed here instead.
		if( ids.length() == 0 ){
			showToast("请先选择待审批项");
			closeWaitingDialog();
		}
		else
		{
			String opinion = et_opinion.getEditableText().toString();
			if( opinion.length() == 0 ){
				showToast("审批意见不能为空");
				closeWaitingDialog();
			}
			else
			{
				HttpClent<ArrayList<KQLeaveAudit>> client = new HttpClent<ArrayList<KQLeaveAudit>>(getApplicationContext());
				client.setLogTag("kqsh");
				client.setUrlPath( "kaoqin/my_shenhe/app_Leave_batch_auditing.do" );
				client.addParam("userid", AppContext.user.user_id);
				client.addParam("token", AppContext.user.sso_token);
				client.addParam("status", status );
				client.addParam("opinion", opinion );
                // The joined item ids are sent under the staffId parameter.
                client.addParam("staffId", ids);
				client.addParam("updatetime",updates);
				client.addNode("data", KQLeaveAudit.class);
				client.addNode("totalCount", Integer.class);
				client.setHttpCallBack( new HttpCallBack<ArrayList<KQLeaveAudit>>(){
	
					@Override
					public void onSuccess(ArrayList<KQLeaveAudit> m, Object... objects) {
						// On success, the screen leaves batch mode and reloads page 1 through the
						// toggle.
						btnright2Click();
					}
	
					@Override
					public void onFinish() {
						closeWaitingDialog();
					}
	
					@Override
					public void onFailure(Throwable e, String failureInfo) {
						showToast(failureInfo);
						closeWaitingDialog();
					}
				});
				client.sendPostRequest();
			}
		}
	}
	
	@Override
	public void btnright2Click() {

		isBatchAudit = !isBatchAudit;
		mKQLeaveAuditAdapter.isBatchAudit = isBatchAudit;
		
		if( isBatchAudit ){
			btnRight2.setText("取消");
			layout_batch.setVisibility(View.VISIBLE);
		}else {
			btnRight2.setText("批审");
			layout_batch.setVisibility(View.GONE);
		}

		getData(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result for request code 1000 reloads only when the shared dirty flag is set, and the
		// flag is cleared first so the reload runs once.
		if( requestCode == 1000 ){
			if( AppContext.IS_DIRTY_KQ_REG_AUDIT ){
				AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
				getData(true);
			}
		}
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 if( !isBatchAudit ){//非批审模式下才可以审批哦
			 // The list's position includes header rows, so the header count is subtracted to get
			 // the adapter index; with one header, position 1 maps to item 0.
			 int _postion = position - mLeaveListView.getRefreshableView().getHeaderViewsCount();
			 curItem = mKQLeaveAuditAdapter.getItem(_postion);
			 actionVerfiy( curItem );
		 }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The same dirty-flag check as in onActivityResult, run on every pause.
		if( AppContext.IS_DIRTY_KQ_REG_AUDIT ){
			AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
			getData(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}

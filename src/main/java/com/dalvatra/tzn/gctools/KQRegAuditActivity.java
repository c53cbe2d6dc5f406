/*
 * Shows clock-in registrations awaiting audit as a paged pull-to-refresh list loaded from the
 * server, and lets the user audit them one at a time or in a batch. Tapping a row first asks the
 * server to verify it. Only a verified row opens a reusable bottom dialog whose two buttons post
 * status 0 or 1 for that row. Batch mode is the shared flag isBatchAudit, toggled by the right
 * title button. It is copied into the adapter and every loaded item, and it shows a panel that
 * submits all marked rows with one opinion. A request made while logged out opens the login
 * screen, and the list reloads after login.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.adapter.KQRegAuditAdapter;
import com.dalvatra.tzn.gctools.bean.AuditVerfiy;
import com.dalvatra.tzn.gctools.bean.KQRegAudit;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

public class KQRegAuditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mRegListView;
	public LoadingView mLoadingView;
	private KQRegAuditAdapter mKQRegAuditAdapter;
	private PagingUtlity<KQRegAudit> mPagingUtlity;
	public LinearLayout layout_batch;
	/**
	 * The annotation names actionBatch as this button's click handler, which is why that method is
	 * public.
	 */
	@ViewAnno(id = R.id.btn_batch, onClicK = "actionBatch")
	public  Button btn_batch;
	@ViewAnno(id = R.id.et_opinion)
	public EditText et_opinion;
	@ViewAnno(id = R.id.toggleButton1)
	public ToggleButton toggleButton1;
	/**
	 * True while batch mode is on; onItemClick ignores taps and getData stamps each new item with
	 * this value.
	 */
	private boolean isBatchAudit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		addView(R.layout.act_reg_audit);
		init();
		// The first load is delayed by 1000 ms through the handler below, which refreshes on any
		// message regardless of its what code.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void init() {
		setTitle("未打卡审核");
		btnRight2.setText("批审");
		initListView();
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		layout_batch = (LinearLayout) findViewById(R.id.layout_batch);
		layout_batch.setVisibility(View.GONE);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	private void initListView() {
		mKQRegAuditAdapter = new KQRegAuditAdapter(this);
		mRegListView.setAdapter(mKQRegAuditAdapter);
		mRegListView.setOnItemClickListener(this);
		// Pages hold 10 rows (the last argument); refresh and load-more both route to getData,
		// differing only in the isRefresh flag.
		mPagingUtlity = new PagingUtlity<KQRegAudit>(KQRegAuditActivity.this, mRegListView, mKQRegAuditAdapter,
				new PagingUtlity.PagingListener() {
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

	/**
	 * A refresh always asks for page 1, while a load-more asks for mPagingUtlity.getRequestPage();
	 * with the page size of 10 a refresh posts page=1 and rows=10.
	 */
	private void getData(final boolean isRefresh) {
		if (!checkIsLogin()) {
			checkLogon();
			return;
		}
		// The full-screen loading view appears only when no rows are shown, so a pull-to-refresh
		// over existing rows keeps them visible.
		if (mKQRegAuditAdapter == null || mKQRegAuditAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClent<ArrayList<KQRegAudit>> client = new HttpClent<ArrayList<KQRegAudit>>(getApplicationContext());
		client.setLogTag("kqsh");
		client.setUrlPath("kaoqin/my_shenhe/App_register_auditing_list.do");
		client.addParam("userid", AppContext.user.user_id);
		client.addParam("page", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("token", AppContext.user.sso_token);
		client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));
		client.setGenericClass(KQRegAudit.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<KQRegAudit>>() {
			@Override
			public void onSuccess(ArrayList<KQRegAudit> items, Object... objects) {
				if (isRefresh) {
					// A refresh resets the pager before adding data, so the new first page
					// replaces the old rows instead of appending to them.
					mPagingUtlity.init();
				}
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						// Stamping the current mode on each item keeps newly loaded rows
						// consistent with the batch state.
						items.get(i).isBatchAudit = isBatchAudit;
					}
					mPagingUtlity.addData(items);
					// objects[0] is cast to Integer, matching the totalCount node registered
					// below, and becomes the pager's total record count.
					mPagingUtlity.setTotalRecord((Integer)objects[0]);
					mLoadingView.showFinish();
					btnRight2.setVisibility(View.VISIBLE);
				} else {
					// An empty response shows the "all clocked in" message when the list is already
					// empty, and hides the right button unless it is needed to leave batch mode. An
					// empty load-more page leaves the shown rows alone.
					if (mKQRegAuditAdapter == null || mKQRegAuditAdapter.getCount() == 0) {
						mLoadingView.showMessageView("不错哦～～～ \n都打卡了！");
						if (!isBatchAudit) {
							btnRight2.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			@Override
			public void onFinish() {
				mRegListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A non-null exception gets a generic retry message plus a toast of the failure
				// text; otherwise the failure text itself fills the error view. Tapping the error
				// view reloads through init's listener.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
					showToast(failureInfo);
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
				if (AppContext.user == null) {
					checkLogon();
				}
			}
		});
		
		// The data node is parsed as KQRegAudit items and totalCount as an Integer; both are
		// registered before sendPostRequest.
		client.addNode("data", KQRegAudit.class);
		client.addNode("totalCount", Integer.class);

		client.sendPostRequest();

	}

	/**
	 * Kept in a field so checkLogon and onDestroy can unregister exactly this listener.
	 */
	private LoginStateManager.LonginListener loginListener;

	private void checkLogon() {
		// The listener of an earlier call is replaced, so one login reloads once.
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
		Intent intent = new Intent(KQRegAuditActivity.this, LoginAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops a later login from calling getData on this destroyed activity.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	/**
	 * Set by onItemClick; actionAudit reads it for the dialog text, and actionAuditPost reads it
	 * for the posted id and for the row it updates.
	 */
	private KQRegAudit curItem;

	/**
	 * 审核动作
	 * */
	private void actionAuditPost(String opinion, int status) {
		// Posts one decision for curItem. On success it dismisses the dialog and rewrites the
		// row's status text locally, so the list updates without a reload.
		if (!checkIsLogin()) {
			checkLogon();
			return;
		}
		HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
		client.setLogTag("kqsh");
		client.setGenericClass(KQRegAudit.class);
		client.setUrlPath("kaoqin/my_shenhe/App_register_auditing.do");
		client.addParam("userid", AppContext.user.user_id);
		client.addParam("token", AppContext.user.sso_token);
		client.addParam("registerids", curItem.id);
		client.addParam("status", String.valueOf(status));
		client.addParam("opinion", opinion);
		client.addNode("data", KQRegAudit.class);
		client.addNode("totalCount", Integer.class);
		client.setHttpCallBack(new HttpCallBack<Integer>() {
			@Override
			public void onSuccess(Integer result, Object... objects) {
				auditPanel.dismiss();
				// auditActionTag equals the status just posted, because each dialog button sets it
				// before calling this method; pressing btnStatus1 stores the text for 1.
				curItem.status = curItem.getAuditStatusText(auditActionTag);
				mKQRegAuditAdapter.notifyDataSetChanged();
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

	}

	/**
	 * Built on the first actionAudit call and reused afterwards; the button listeners read the
	 * reason box only at click time.
	 */
	Dialog auditPanel;

	private void actionAudit() {

		if (auditPanel == null) {
			auditPanel = new Dialog(KQRegAuditActivity.this, R.style.freeDialog);
			Window window = auditPanel.getWindow();
			window.setGravity(Gravity.BOTTOM);
			auditPanel.setContentView(R.layout.act_kq_reg_audit);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			auditPanel.setCancelable(true);
			auditPanel.setCanceledOnTouchOutside(true);
			auditPanel.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					auditPanel.dismiss();
				}
			});

			auditPanel.findViewById(R.id.btnStatus0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// btnStatus0 posts status 0 and btnStatus1 posts 1; the reason text is sent as
					// the opinion, even when it is empty.
					auditActionTag = 0;
					String reason = ((EditText) auditPanel.findViewById(R.id.editReason)).getText().toString();
					actionAuditPost(reason, auditActionTag);
				}
			});

			auditPanel.findViewById(R.id.btnStatus1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					auditActionTag = 1;
					String reason = ((EditText) auditPanel.findViewById(R.id.editReason)).getText().toString();
					actionAuditPost(reason, auditActionTag);
				}
			});
		}

		// the panel is reused, so describe the current item each time it is shown
		TextView desc = (TextView) auditPanel.findViewById(R.id.description);
		// For staffname A and deptname B this reads "A(B) - date.time". String.valueOf turns a
		// null staffname into the text "null".
		desc.setText(new StringBuilder(String.valueOf(curItem.staffname)).append("(").append(curItem.deptname).append(") - ")
				.append(curItem.date).append(".").append(curItem.time).toString());
		TextView tip = (TextView) auditPanel.findViewById(R.id.tip);
		tip.setText(curItem.reason);
		auditPanel.show();
	}

	/**
	 * Holds the status of the dialog button pressed last.
	 */
	int auditActionTag;

	/**
	 * 验证数据正确
	 * */
	private void actionVerfiy(KQRegAudit data) {
		// Asks the server, using the row's id and updatetime, whether the row can still be
		// audited. A num of 1 opens the dialog, 0 shows an already-audited toast, and any other
		// value or an empty list shows a verification-failed toast.
		showWaitingDialog("请稍等...");
		HttpClent<ArrayList<AuditVerfiy>> client = new HttpClent<ArrayList<AuditVerfiy>>(getApplicationContext());
		client.setLogTag("kqsh");
		client.setUrlPath("platform/executeEngineApp.do");
		client.addParam("userid", AppContext.user.user_id);
		client.addParam("token", AppContext.user.sso_token);
		client.addParam("id", data.id);
		client.addParam("datasetcode", "synverify_register");
		client.addParam("updatetime", data.updatetime);
		client.addNode("data", AuditVerfiy.class);
		client.addNode("totalCount", Integer.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<AuditVerfiy>>() {
			@Override
			public void onSuccess(ArrayList<AuditVerfiy> av, Object... objects) {
				if (av.size() > 0) {
					if(av.get(0).num==1){
						actionAudit();
					}else if(av.get(0).num==0){
						showToast("已审核");
					}else{
						showToast("验证失败");
					}
				} else {
					showToast("验证失败");
				}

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
	 * Joins the ids and updatetimes of all marked rows in the same order. For example, marked rows
	 * 7 and 9 with times t7 and t9 give ids "7,9" and updates "t7,t9", and the ids are posted
	 * under staffId.
	 */
	public void actionBatch() {
		showWaitingDialog("请稍等...");
		String ids = "";
		String updates = "";
		ArrayList<KQRegAudit> list = mPagingUtlity.getList();
		for (int i = 0; i < list.size(); i++) {
			KQRegAudit o = list.get(i);
			if (o.isBatchAudit) {
				// The separator is added only before the second and later entries, so neither
				// string starts with a comma.
				if (ids.length() > 0) {
					ids += ",";
					updates += ",";
				}
				ids += o.id;
				updates += o.updatetime;
			}
		}
		String status ;
		// The batch request sends the toggle's pass or fail label as text, where the single audit
		// sends 0 or 1.
		if(toggleButton1.isChecked()){
			status="通过";
		}else{
			status="不通过";
		}
		// With no marked rows or an empty opinion, nothing is sent, and the waiting dialog is
		// closed here because no request's callbacks will close it.
		if (ids.length() == 0) {
			showToast("请先选择待审批项");
			closeWaitingDialog();
		} else {
			String opinion=et_opinion.getEditableText().toString();
			if(opinion.length()==0){
				showToast("审批意见不能为空");
				closeWaitingDialog();
			}else{
				HttpClent<ArrayList<KQRegAudit>> client = new HttpClent<ArrayList<KQRegAudit>>(getApplicationContext());
				client.setLogTag("kqsh");
				client.setUrlPath("kaoqin/my_shenhe/app_register_batch_auditing.do");
				client.addParam("userid", AppContext.user.user_id);
				client.addParam("token", AppContext.user.sso_token);
				client.addParam("status", status);
				client.addParam("opinion", opinion);
				client.addParam("staffId", ids);
				client.addParam("updatetime", updates);
				client.addNode("data", KQRegAudit.class);
				client.addNode("totalCount", Integer.class);
				client.setHttpCallBack(new HttpCallBack<ArrayList<KQRegAudit>>() {
					@Override
					public void onSuccess(ArrayList<KQRegAudit> av, Object... objects) {
						// Success flips batch mode off through btnright2Click, which also reloads
						// page 1.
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
		// Each click inverts the mode, mirrors it into the adapter, swaps the button label and the
		// batch panel's visibility, and then refreshes, so every row is reloaded with the new
		// flag.
		isBatchAudit = !isBatchAudit;
		mKQRegAuditAdapter.isBatchAudit = isBatchAudit;
		if (isBatchAudit) {
			btnRight2.setText("取消");
			layout_batch.setVisibility(View.VISIBLE);
		} else {
			btnRight2.setText("批审");
			layout_batch.setVisibility(View.GONE);
		}
		getData(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1000 the list reloads only if the shared dirty flag is set. The flag is
		// cleared first, so one change causes one reload.
		if (requestCode == 1000) {
			if (AppContext.IS_DIRTY_KQ_REG_AUDIT) {
				AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
				getData(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps do nothing in batch mode.
		if (isBatchAudit) {
			return;
		}
		// List positions count the pull-to-refresh list's header views. With one header, tapping
		// position 3 selects adapter item 2.
		int _postion = position - mRegListView.getRefreshableView().getHeaderViewsCount();
		curItem = mKQRegAuditAdapter.getItem(_postion);
		actionVerfiy(curItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same dirty-flag check also runs whenever the activity pauses.
		if (AppContext.IS_DIRTY_KQ_REG_AUDIT) {
			AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
			getData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

/*
 * Lists the current user's pending rest-day (调休) requests in a paged pull-to-refresh list and lets
 * the user approve or reject one. The first load runs from a delayed handler message after
 * onCreate, and the pull and load-more listeners call getData, which fills the pager and adapter.
 * Tapping a row stores it in curItem and asks the server through actionVerfiy whether it is still
 * pending; only then does actionAudit open the bottom dialog, whose buttons send the decision
 * through actionAuditPost. When the user is not logged in, checkLogon opens LoginAct and registers
 * a listener that reloads after login, while AppContext.IS_DIRTY_KQ_REG_AUDIT triggers reloads on
 * pause and on return from the edit screen.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.adapter.KQRecessAuditAdapter;
import com.dalvatra.tzn.gctools.bean.AuditVerfiy;
import com.dalvatra.tzn.gctools.bean.KQRecessAudit;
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
 * @描述: 调休审核列表<br/>
 */
public class KQRecessAuditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mRecessListView;

	/**
	 * Assigned in init from R.id.loadingview; shows the loading, empty and error states, and
	 * tapping its tip reloads page one.
	 */
	public LoadingView mLoadingView;

	private KQRecessAuditAdapter mKQRecessAuditAdapter;

	/**
	 * The row last tapped, set in onItemClick; the dialog text and actionAuditPost both read it,
	 * so a later tap changes which request a pending decision applies to.
	 */
	private KQRecessAudit curItem;

	private PagingUtlity<KQRecessAudit> mPagingUtlity;

	/**
	 * Built once in actionAudit and reused for every later item.
	 */
	Dialog auditPanel;

	int auditActionTag;// 0 或 1

	/**
	 * Any message reloads from page one and its what value is not checked; onCreate sends one with
	 * a 1000 ms delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		addView(R.layout.act_reg);
		init();
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void init() {
		setTitle("调休审批");
		btnRight2.setVisibility(View.GONE);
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

	private void initListView() {
		mKQRecessAuditAdapter = new KQRecessAuditAdapter(this);
		mRecessListView.setAdapter(mKQRecessAuditAdapter);
		mRecessListView.setOnItemClickListener(this);
		// The final argument 10 is the page size sent as rows; refresh maps to getData(true) and
		// load-more to getData(false).
		mPagingUtlity = new PagingUtlity<KQRecessAudit>(this, mRecessListView, mKQRecessAuditAdapter, new PagingUtlity.PagingListener() {
			@Override
			public void onRefreshing() {
				// 如果当前没登录那么重定向到登录页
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
	 * With isRefresh true it requests page "1" and re-initialises the pager before adding rows;
	 * otherwise it asks for the pager's next request page. Without a login it only starts the
	 * login flow.
	 */
	private void getData(final boolean isRefresh) {
		if (checkIsLogin()) {
			// The full-screen loading view is shown only while the list is empty, so loading more
			// keeps the existing rows visible.
			if (mKQRecessAuditAdapter == null || mKQRecessAuditAdapter.getCount() == 0) {
				mLoadingView.showLoadingView("数据加载中...");
			}
			Log.v("lp", "getData()");
			HttpClent<ArrayList<KQRecessAudit>> client = new HttpClent<ArrayList<KQRecessAudit>>(getApplicationContext());
			client.setLogTag("kqsh");
			client.setUrlPath("kaoqin/my_shenhe/App_recess_auditing_list.do");
			client.addParam("userid", AppContext.user.user_id);
			// For example, a pull sends page=1&rows=10, and load-more sends whatever page the
			// pager reports next.
			client.addParam("page", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
			client.addParam("token", AppContext.user.sso_token);
			client.addParam("rows", String.valueOf(mPagingUtlity.getPageSize()));
			client.setGenericClass(KQRecessAudit.class);
			client.setHttpCallBack(new HttpCallBack<ArrayList<KQRecessAudit>>() {
				@Override
				public void onSuccess(ArrayList<KQRecessAudit> list, Object... objects) {
					if (isRefresh) {
						// Done only for a refresh and before addData, so the new first page is
						// added after the pager restarts.
						mPagingUtlity.init();
					}
					// An empty reply shows the "no requests" message only when nothing is listed
					// yet; an empty later page leaves the list and view state unchanged.
					if (list == null || list.size() <= 0) {
						if (mKQRecessAuditAdapter == null || mKQRecessAuditAdapter.getCount() == 0) {
							mLoadingView.showMessageView("没有调休 \n大家都很努力！");
						}
					} else {
						mPagingUtlity.addData(list);
						// objects[0] is expected to carry the totalCount node registered below,
						// cast to Integer.
						mPagingUtlity.setTotalRecord((Integer) objects[0]);
						mLoadingView.showFinish();
					}
				}

				@Override
				public void onFinish() {
					// Runs after success or failure, so the pull-to-refresh header is always
					// closed.
					mRecessListView.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable e, String failureInfo) {
					// A thrown exception shows a generic network message plus a toast, while a
					// server-side failure shows its own text in the error view.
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
			// Tells the client which response fields to parse: the data list as KQRecessAudit rows
			// and totalCount as an Integer.
			client.addNode("data", KQRecessAudit.class);
			client.addNode("totalCount", Integer.class);
			client.sendPostRequest();
		} else {
			checkLogon();
		}
	}

	/**
	 * Kept in a field so it can be removed before being replaced and again in onDestroy.
	 */
	private LoginStateManager.LonginListener loginListener;

	private void checkLogon() {
		// Removing the old listener first keeps a single one registered, so repeated redirects to
		// login still cause just one reload after login.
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

	/**
	 * status is 0 or 1 from the dialog buttons, and opinion is the editReason text, which may be
	 * empty. On success it dismisses the dialog and updates curItem in place, then redraws without
	 * refetching the list.
	 */
	private void actionAuditPost(String opinion, final int status) {
		if (checkIsLogin()) {
			HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
			client.setLogTag("kqsh");
			client.setGenericClass(KQRecessAudit.class);
			client.setUrlPath("kaoqin/my_shenhe/App_recess_auditing_save.do");
			client.addParam("userid", AppContext.user.user_id);
			client.addParam("token", AppContext.user.sso_token);
			client.addParam("id", curItem.id);
			client.addParam("status", String.valueOf(status));
			client.addParam("opinion", opinion);
			client.addNode("data", KQRecessAudit.class);
			client.addNode("totalCount", Integer.class);
			client.setHttpCallBack(new HttpCallBack<Integer>() {
				@Override
				public void onSuccess(Integer result, Object... objects) {
					auditPanel.dismiss();
					// 更新列表项状态
					curItem.status = "2";
					mKQRecessAuditAdapter.notifyDataSetChanged();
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
	 * Each button reads editReason at click time, so the typed opinion is whatever is in the field
	 * when the button is pressed.
	 */
	private void actionAudit() {
		if (auditPanel == null) {
			auditPanel = new Dialog(this, R.style.freeDialog);
			Window window = auditPanel.getWindow();
			window.setGravity(Gravity.BOTTOM);
			auditPanel.setContentView(R.layout.act_kq_leave_audit);
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			auditPanel.setCancelable(true);
			auditPanel.setCanceledOnTouchOutside(true);
			// Handles back presses and taps outside the dialog, both allowed by the two calls
			// above.
			auditPanel.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					auditPanel.dismiss();
				}
			});

			auditPanel.findViewById(R.id.btnStatus0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					auditActionTag = 0;
					actionAuditPost(((EditText) auditPanel.findViewById(R.id.editReason)).getText().toString(), 0);
				}
			});
			auditPanel.findViewById(R.id.btnStatus1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					auditActionTag = 1;
					actionAuditPost(((EditText) auditPanel.findViewById(R.id.editReason)).getText().toString(), 1);
				}
			});
			((TextView) auditPanel.findViewById(R.id.title)).setText("调休审批");
		}
		// 每次显示时刷新为当前选中项的内容
		TextView desc = (TextView) auditPanel.findViewById(R.id.description);

		// These texts are refilled on every show from curItem; for example, a date "D" with time
		// "T" appears as "加班日期: D.T".
		desc.setText(curItem.staffName);
		TextView desc2 = (TextView) auditPanel.findViewById(R.id.description2);
		desc2.setText("加班日期: " + curItem.extraworkDate + "." + curItem.extraworkTime);
		TextView desc3 = (TextView) auditPanel.findViewById(R.id.description3);
		desc3.setText("调休日期: " + curItem.restDate + "." + curItem.restTime);
		TextView tip = (TextView) auditPanel.findViewById(R.id.tip);
		tip.setText(curItem.remark);
		auditPanel.show();
	}

	/**
	 * @function actionVerfiy() :验证。服务端验证数据是不是有更新
	 */
	private void actionVerfiy(KQRecessAudit data) {
		// The waiting dialog is closed in onFinish and also in onFailure.
		showWaitingDialog("请稍等...");
		HttpClent<ArrayList<AuditVerfiy>> client = new HttpClent<ArrayList<AuditVerfiy>>(getApplicationContext());
		client.setLogTag("kqsh");
		client.setUrlPath("platform/executeEngineApp.do");
		client.addParam("userid", AppContext.user.user_id);
		client.addParam("token", AppContext.user.sso_token);
		client.addParam("id", data.id);
		// datasetcode selects the server-side check, and updatetime lets the server compare the
		// row with its current record.
		client.addParam("datasetcode", "synverify_daoxiu");
		client.addParam("updatetime", data.updatetime);
		client.addNode("data", AuditVerfiy.class);
		client.addNode("totalCount", Integer.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<AuditVerfiy>>() {
			@Override
			public void onSuccess(ArrayList<AuditVerfiy> av, Object... objects) {
				// num 1 means the request is still pending and opens the dialog, and 0 means it
				// was already audited. Any other value or an empty list shows a verification
				// failure.
				if (av.size() > 0) {
					if (av.get(0).num == 1) {
						actionAudit();
					} else if (av.get(0).num == 0) {
						showToast("已审核");
					} else {
						// 验证失败提示其他信息
						showToast("验证失败");
					}
				} else {
					// 验证失败提示其他信息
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

	@Override
	public void btnright2Click() {
		// Request code 1000 is matched in onActivityResult; init hides this button.
		Intent intent = new Intent(this, KQRegEditActivity.class);
		startActivityForResult(intent, 1000);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// The flag is cleared before reloading, so each change marked by another screen causes
			// one refresh.
			if (AppContext.IS_DIRTY_KQ_REG_AUDIT) {
				AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
				getData(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the list's header rows; with one header, position 1 maps to adapter index 0.
		int _postion = position - mRecessListView.getRefreshableView().getHeaderViewsCount();
		curItem = mKQRecessAuditAdapter.getItem(_postion);
		actionVerfiy(curItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same dirty-flag check as in onActivityResult, run whenever this screen pauses.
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

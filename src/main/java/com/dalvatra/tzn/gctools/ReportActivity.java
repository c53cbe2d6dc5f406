/*
 * Shows the user's cameras by merging rows fetched page by page from the server with cameras found
 * by a LAN search into the shared local list, then rebuilding the pager from that list. Two
 * handlers order the work: handler runs the first load, the one automatic search and the 30-second
 * search timeout, while syncHandler posts list redraws, uploads of new or edited cameras and
 * removals. In edit mode a bottom dialog edits or removes the tapped camera; otherwise a tap plays
 * it. Login failures open the login screen and reload page one after login, and an alarm-snapshot
 * broadcast triggers a redraw.
 */
package com.dalvatra.tzn.gctools;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.adapter.IpcsAdapter;
import com.dalvatra.tzn.gctools.bean.Ipcs;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mListView;
	private IpcsAdapter mIpcsAdapter;
	private PagingUtlity<Ipcs> mPagingUtlity;
	public LoadingView mLoadingView;
	/**
	 * Shared search engine; onCreate gives it this context and the found-camera callback before
	 * any search can start.
	 */
	private FunclibImpl m_fa = FunclibImpl.getInstance();
	/**
	 * Stays true until the first list response, success or failure, schedules the automatic
	 * search, so it runs once per activity.
	 */
	private boolean isFirstSearch = true;

	private FunclibImpl.ISearchIpcCallback searchIpcCallback = new FunclibImpl.ISearchIpcCallback() {
		@Override
		public void foundIpc(NetSDK_IPC_ENTRY entry) {
			addnew(entry);
		}
	};

	/**
	 * Source of truth for the list: refreshListData copies it into the pager, and onItemClick and
	 * the dialog buttons index it with selectindex.
	 */
	private ArrayList<Ipcs> local = new ArrayList<Ipcs>();
	/**
	 * Set to false only when the list request fails with STATUS_NEED_TO_LOGIN and no user is
	 * present; any later response sets it back, re-enabling the search button.
	 */
	private boolean can_search_local_ipc = true;// 是否能处理本地已经注册的产品信息，主要用于搜索注册的产品，避免未登录统一提示。
	private boolean isEdit = false;
	private boolean isSearching = false;// 是否正在搜索
	/**
	 * Message codes: 16 starts a search, 17 stops it, 144 (0x90) runs the automatic first search,
	 * and anything else, such as the 1 sent from onCreate, reloads page one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 16) {
				showTopbarWaitStatus();
				// Dropping a pending stop before posting a new one restarts the timer, so a search
				// started twice within 30 seconds stops 30 seconds after the latest start.
				if (handler.hasMessages(17)) {
					handler.removeMessages(17);
				}
				handler.sendEmptyMessageDelayed(17, 30000);// 30秒后自动关闭搜索;
				m_fa.startSearchIpc();
				btnRight2.setText("停止");
			} else if (msg.what == 17) {
				hideTopbarWaitStatus();
				isSearching = false;// 自动停止后，下次点“搜索”即开始
				m_fa.endSearchIpc();
				btnRight2.setText("搜索");
			} else if (msg.what == 144) {
				btnright2Click();// 首次自动搜索
			} else {
				getData(true);
			}
		}

	};
	/**
	 * Message codes: 0x100 and 0x101 start the repeating sync, 0x102 cancels it, 0x200 redraws,
	 * 0x300 uploads the camera in msg.obj and 0x400 removes it.
	 */
	Handler syncHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0X100:// 开始同步
				syncHandler.sendEmptyMessage(0X101);
				break;
			case 0X101:// 开始同步
				doSync();// 执行同步
				// Re-posting itself makes doSync run every 5 seconds until 0x102 removes the
				// pending message.
				syncHandler.sendEmptyMessageDelayed(0X101, 5000);
				break;
			case 0X102:// 中断同步
				if (syncHandler.hasMessages(0X101)) {
					syncHandler.removeMessages(0X101);
				}
				break;
			case 0X200:
				refreshListData();
				break;
			case 0X300:
				syncIpc((Ipcs)msg.obj);
				break;
				case 0X400:// 删除同步
					removeIpc((Ipcs)msg.obj);
				break;
			
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_ipcs);
		setTitle("我的摄像头");
		btnLeft.setVisibility(View.GONE);

		m_fa.setContext(this);
		m_fa.setSearchIpcCallback(searchIpcCallback);

		init();
		initIpcEditDialog();
		initReceiver();
		// Code 1 falls into the handler's default branch, which calls getData(true) 400 ms after
		// creation.
		handler.sendEmptyMessageDelayed(1, 400);

	}

	private void init() {
		btnLeft.setVisibility(View.VISIBLE);// 左边按钮
		setButtonIcon(btnLeft, R.drawable.btn_edit);

		btnRight2.setVisibility(View.VISIBLE);
		btnRight2.setText("搜索");
		initListView();
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}

	/***
	 * listview设置
	 * **/
	private void initListView() {
		mIpcsAdapter = new IpcsAdapter(this);
		mListView.setAdapter(mIpcsAdapter);
		mListView.setOnItemClickListener(this);
		// Page size is 100; a pull to refresh asks for page one and scrolling to the end asks for
		// the pager's next page.
		mPagingUtlity = new PagingUtlity<Ipcs>(this, mListView, mIpcsAdapter,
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
				}, 100);
	}

	/**
	 * Clears the pager and refills it with every entry of local, setting the total to local's size
	 * so the pager's count matches what it shows.
	 */
	private void refreshListData() {
		mPagingUtlity.init();
		mPagingUtlity.addData(local);
		mPagingUtlity.setTotalRecord(local.size());
		mLoadingView.showFinish();
	}

	/**
	 * Matches by id ignoring case and removes only the first match; a redraw is posted only when
	 * something was removed.
	 */
	private void removeLocalIpc(Ipcs ipc) {//从本地删除
		if(ipc!=null){
			int idx =-1;
			for(int i=0;i<local.size();i++){
				Ipcs finds =local.get(i);
				if(finds.id.equalsIgnoreCase(ipc.id)){
					idx=i;
					break;
				}
			}
			if(idx!=-1){
				local.remove(idx);
				syncHandler.sendEmptyMessageDelayed(0X200, 300);
			}
		}
	}
	
	/**
	 * The serial number serves as the id. A known camera is only flagged as on the LAN and online,
	 * keeping its name and isNew; an unknown serial becomes a new default entry flagged isNew so
	 * the sync uploads it.
	 */
	private void addnew(NetSDK_IPC_ENTRY entry) {// 新搜索到得摄像头进行添加。
		String id = entry.getIpc_sn();
		Ipcs find = null;
		for (int i = 0; i < local.size(); i++) {
			Ipcs ipc = local.get(i);
			if (ipc.id.equalsIgnoreCase(id)) {
				find = ipc;
				break;
			}
		}
		if (find == null) {// 添加新的
			find = new Ipcs(id,id,"", "网络摄像机", "百万高清网络摄像机");
			find.isLan = true;
			find.isOnline = true;
			find.isNew = true;
			local.add(find);
		}else{
			find.isLan=true;
			find.isOnline=true;
		}
		// Posted even when only flags changed, so the online state shows in the list.
		syncHandler.sendEmptyMessageDelayed(0X200, 300);
	}
	
	/**
	 * Runs only when logged in; the entry removed from local is the one the server returns,
	 * matched by its id.
	 */
	private void removeIpc(Ipcs ipc){//删除摄像头
		if(ipc!=null){
			if (checkIsLogin()) {
				HttpClent<Ipcs> client = new HttpClent<Ipcs>(
						getApplicationContext());
				client.setLogTag("ipc");
				client.setUrlPath("api/ipcs/remove");
				client.addParam("uid", AppContext.user.user_id);
				client.addParam("token", AppContext.user.sso_token);
				client.addParam("id", ipc.id);
				client.addNode("data", Ipcs.class);
				client.setHttpCallBack(new HttpCallBack<Ipcs>() {

					@Override
					public void onSuccess(Ipcs m, Object... objects) {
						if (m != null) {
							// 移除摄像头
							removeLocalIpc(m);
						}
					}

					@Override
					public void onFinish() {
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable e, String failureInfo) {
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
				client.sendPostRequest();
			}
		}
	}
	
	/**
	 * Does nothing unless the camera is flagged new. isNew is cleared only on a non-null server
	 * response, so a failed upload stays flagged for the next doSync tick.
	 */
	private void syncIpc(Ipcs ipc){//同步摄像头
		if (ipc.isNew) {
			if (checkIsLogin()) {
				HttpClent<Ipcs> client = new HttpClent<Ipcs>(
						getApplicationContext());
				// Blank names are given defaults on the object itself, so the list shows the same
				// values that are uploaded.
				if(ipc.name==null||ipc.name.length()==0){
					ipc.name ="网络摄像机";
				}
				if(ipc.display==null||ipc.display.length()==0){
					ipc.display ="百万网络摄像机";
				}
				client.setLogTag("ipc");
				client.setUrlPath("api/ipcs/add");
				client.addParam("uid", AppContext.user.user_id);
				client.addParam("token", AppContext.user.sso_token);
				client.addParam("id", ipc.id);
				client.addParam("sn", ipc.sn);
				client.addParam("yid", ipc.yid);
				client.addParam("name", ipc.name);
				client.addParam("display", ipc.display);
				client.addNode("data", Ipcs.class);
				client.setHttpCallBack(new HttpCallBack<Ipcs>() {

					@Override
					public void onSuccess(Ipcs m, Object... objects) {
						if (m != null) {
							// 同步完成
							ipc.isNew =false;
							sendMyToast("同步 " + m.name + "完成");
							mIpcsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable e, String failureInfo) {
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
				client.sendPostRequest();
			} else {
				checkLogon();
				showToast("登录后才能同步数据到云服务");
			}
		}
		
	}

	/**
	 * A server row with an unseen id is appended; for a known id with filldata, only name, display
	 * and yid are copied, leaving the LAN, online and new flags as they were.
	 */
	private void add2local(Ipcs ipc, boolean filldata) {// 添加到本地摄像头列表
		Ipcs find = null;
		for (int i = 0; i < local.size(); i++) {
			if (local.get(i).id.equalsIgnoreCase(ipc.id)) {
				find = local.get(i);
				break;
			}
		}
		if (find == null) {
			local.add(ipc);
		} else {
			if (filldata) {
				find.name = ipc.name;
				find.display = ipc.display;
				find.yid= ipc.yid;
			}
		}
	}

	private void getData(final boolean isRefresh) {
		// Without a logged-in user the request goes out with uid "0" and the push token.
		String uid = "0";
		String token = getPushToken();
		if (AppContext.user != null) {
			uid = AppContext.user.user_id;
			token = AppContext.user.sso_token;
		}
		// The loading view covers the list only when nothing is shown yet, so refreshing a filled
		// list keeps it visible.
		if (mIpcsAdapter == null || mIpcsAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClent<ArrayList<Ipcs>> client = new HttpClent<ArrayList<Ipcs>>(
				getApplicationContext());
		client.setLogTag("ipc");
		client.setUrlPath("api/ipcs/lists");
		client.addParam("uid", uid);
		client.addParam("page",
				isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("token", token);
		int pageSize = mPagingUtlity.getPageSize();
		
		client.addParam("rows", String.valueOf(pageSize));
		client.setGenericClass(Ipcs.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Ipcs>>() {

			@Override
			public void onSuccess(ArrayList<Ipcs> m, Object... objects) {
				if (isRefresh) {
					// Only the pager is reset; local keeps its entries and server rows are merged
					// into it by add2local.
					mPagingUtlity.init();
				}
				if (m != null && m.size() > 0) {// 有数据
					for (int i = 0; i < m.size(); i++) {// 添加到本地清单
						Ipcs ipc = m.get(i);
						ReportActivity.this.add2local(ipc, true);
					}
					syncHandler.sendEmptyMessageDelayed(0X200, 300);
				} else {
					if (mIpcsAdapter == null
							|| mIpcsAdapter.getCount() == 0) {
						// The empty message appears only when nothing is listed, so LAN cameras
						// already shown stay visible.
						mLoadingView.showErrorView("真可怜～还没拥有心意的百万高清摄像机～～️");
					}
				}
				if(isFirstSearch){
					isFirstSearch =false;
					// 0x90 equals 144, the handler's automatic-search code, fired 2 seconds after
					// the first response.
					handler.sendEmptyMessageDelayed(0x90, 2000);//自动搜索
				}
				can_search_local_ipc =true;
			}

			@Override
			public void onFinish() {
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
				if (failureInfo.equalsIgnoreCase("STATUS_NEED_TO_LOGIN")) {
					showToast("请登录后再使用");
					mLoadingView.showErrorView("请登录后再使用");
				} 
				can_search_local_ipc =true;
				// The login screen opens only when no user is present; with a user, searching
				// stays allowed.
				if (AppContext.user == null&&failureInfo.equalsIgnoreCase("STATUS_NEED_TO_LOGIN")){
					can_search_local_ipc =false;
					checkLogon();
				}
				if(isFirstSearch){
					isFirstSearch =false;
					handler.sendEmptyMessageDelayed(0x90, 2000);//自动搜索
				}
				
			}

		});
		client.addNode("data", Ipcs.class);
		client.addNode("totalCount", Integer.class);
		client.sendPostRequest();
	}

	/**
	 * Kept so checkLogon and onDestroy can unregister it.
	 */
	private LoginStateManager.LonginListener loginListener;

	/**
	 * Registers one listener, replacing the previous one, that reloads the first page after login.
	 */
	private void checkLogon() {
		LoginStateManager.getInstance().removeListener(loginListener);
		LoginStateManager.getInstance().addListener(
				loginListener = new LoginStateManager.LonginListener() {

					@Override
					public void onLogout() {
					}

					@Override
					public void onLogin(User user) {
						getData(true);
					}
				});
		Intent intent = new Intent(ReportActivity.this, LoginAct.class);
		startActivity(intent);
	}

	

	/**
	 * Picks the first new entry in the pager's list, not in local, so one camera is uploaded per
	 * tick; three new cameras take three 5-second ticks.
	 */
	private void doSync() {// 同步定时器
		ArrayList<Ipcs> list = mPagingUtlity.getList();
		Ipcs find = null;
		for (int i = 0; i < list.size(); i++) {
			Ipcs ipc = list.get(i);
			if (ipc.isNew) {
				find = ipc;
				break;
			}
		}
		syncIpc(find);
		
	}
	@Override
	protected void btnLeftClick() {// 编辑列表
		showToast("努力加载中...");
		// The button shows the word for finishing while editing and the edit icon otherwise, and
		// the adapter redraws its rows in the new mode.
		isEdit = !isEdit;
		if (isEdit) {
			setButtonText(btnLeft, "完成");
		} else {
			setButtonIcon(btnLeft, R.drawable.btn_edit);
		}
		mIpcsAdapter.setEditMode(isEdit);
		mIpcsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void btnright2Click() {
		// Blocked after a list request failed because login was needed and no user was present.
		if(!can_search_local_ipc){
			showToast("请先登录再使用") ;
			return;
		}
		// The first press sends 16 to start, the next sends 17 to stop; the handler also sets the
		// button text.
		isSearching = !isSearching;

		if (isSearching) {
			handler.sendEmptyMessage(16);
			btnRight2.setText("停止");
		} else {
			handler.sendEmptyMessage(17);
			btnRight2.setText("搜索");
			
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("我的摄像头");
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(loginListener);
		unReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops the LAN search when leaving the screen; a pending timeout message stays queued.
		m_fa.endSearchIpc();
		super.onPause();
	}

	/**
	 * Accepts a string resource id or a String; any other type shows an empty toast. Posting to
	 * the UI thread lets network callbacks call it.
	 */
	public void sendMyToast(final Object msg) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				String _msg = "";
				if (msg instanceof Integer) {
					_msg = getResources().getString(((Integer) msg).intValue());
				} else if (msg instanceof String) {
					_msg = (String) msg;
				}
				Toast.makeText(ReportActivity.this, _msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void editIpc(Ipcs ipc) {
		Intent intent = new Intent(ReportActivity.this, IpcEditActivity.class);
		// Request code 1000 is the one onActivityResult checks.
		startActivityForResult(intent, 1000);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			// Reloads page one only when the shared flag is set, clearing it first so the next
			// return does not reload again.
			if (AppContext.IS_DIRTY_KQ_REG_AUDIT) {
				AppContext.IS_DIRTY_KQ_REG_AUDIT = false;
				getData(true);
			}
		}
	}

	Dialog ipcEditWindow;

	private void initIpcEditDialog() {
		ipcEditWindow = new Dialog(this, R.style.freeDialog);
		Window window = ipcEditWindow.getWindow();

		// Anchored to the bottom at full width; tapping outside cancels it.
		window.setGravity(Gravity.BOTTOM);
		ipcEditWindow.setContentView(R.layout.dialog_ipcedit);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ipcEditWindow.setCancelable(true);
		ipcEditWindow.setCanceledOnTouchOutside(true);
		ipcEditWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		Button btnok = (Button) ipcEditWindow.findViewById(R.id.btn_saveipcdata);
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ipcEditWindow.cancel();
				// selectindex is set by onItemClick before the dialog is shown.
				Ipcs ipc = local.get(selectindex);
				ipc.name = ((EditText)ipcEditWindow.findViewById(R.id.editIpcName)).getText().toString();
				ipc.display = ((EditText)ipcEditWindow.findViewById(R.id.editIpcDisplay)).getText().toString();
				ipc.yid = ((EditText)ipcEditWindow.findViewById(R.id.editIpcYid)).getText().toString();
				// Flagging the camera new makes syncIpc upload the edited fields through the add
				// request, posted as 0x300 after 100 ms.
				ipc.isNew = true;
				Message msg = new Message();
				msg.obj = ipc;
				msg.what =0x300;
				syncHandler.sendMessageDelayed(msg, 100);
			}
		});
		Button btnremove = (Button) ipcEditWindow.findViewById(R.id.btn_removeipc);
		btnremove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ipcEditWindow.cancel();
				// Removal goes through syncHandler 0x400 to removeIpc, so local loses the entry
				// only after the server confirms.
				Ipcs ipc = local.get(selectindex);
				Message msg = new Message();
				msg.obj = ipc;
				msg.what =0x400;
				syncHandler.sendMessageDelayed(msg, 100);
			}
		});
	}

	/**
	 * -1 until the first tap.
	 */
	private int selectindex = -1;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 编辑模式下打开编辑框，否则在线本地播放，离线远程播放
		selectindex = position - 1;
		// The position minus one indexes local, e.g. tapping position 3 opens local.get(2).
		Ipcs ipc = local.get(selectindex);
		if (isEdit) {
			ipcEditWindow.show();
			((EditText)ipcEditWindow.findViewById(R.id.editIpcName)).setText(ipc.name);
			((EditText)ipcEditWindow.findViewById(R.id.editIpcDisplay)).setText(ipc.display);
			((EditText)ipcEditWindow.findViewById(R.id.editIpcYid)).setText(ipc.yid);
			 // 填充数据
			
		}else{
			// An offline camera with a non-empty yid opens the remote player; one without a yid
			// does nothing.
			if (!ipc.isOnline) {
				if(ipc.yid.length()>0){
					//ipc_wan Activity函数;
					Intent mIntent = new Intent(this,IpcWanActivity.class);  
					mIntent.putExtra("ipc_id",ipc.id );
					mIntent.putExtra("action_play",true);
					startActivity(mIntent);
				}
			}else{
				// An online camera switches the main screen to tab 2 and asks it to play through
				// an in-process broadcast carrying the id.
				Main2Activity.getInstance().setCurrentTab(2);
				Intent intent = new Intent("com.dalvatra.ipc.android.PLAY_ACTION");
				intent.putExtra("ipc_id", ipc.id);  
				intent.putExtra("action_play", true);  
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
		
	}
	/**
	 * Message code for redrawing after an alarm snapshot.
	 */
	private final int CONST_HDL_SET_IPC_PIC = 0x10005;
	public Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONST_HDL_SET_IPC_PIC:
				setIPCPicture(msg.obj.toString());
				break;

			}
		};
	};
	
	private void setIPCPicture(String sn){
		// Redraws the whole list from local.
		refreshListData();
	}
	private void ShowMessage(int what,Object data, int delay)
	{		
		// A code of 0 is ignored; a delay of 0 sends at once and any other delay sends after 1000
		// ms, e.g. the receiver's 100 waits one second.
		if(what !=0){
			Message msg = new Message();
			msg.what = what;
			msg.obj = data;
			if(delay ==0){
				mhHandler.sendMessage(msg);
			}else{
				mhHandler.sendMessageDelayed(msg, 1000);
			}
			
		}
	}
	LibIpcReceiver ipcReceiver;

	/**
	 * Only intents carrying a non-null alarm-pic-snaped extra schedule a redraw, with the
	 * snapshot's serial as the message object.
	 */
	public class LibIpcReceiver extends BroadcastReceiver {

        @Override
       public void onReceive(Context context, Intent intent) {
             if (intent.hasExtra("alarm-pic-snaped")) {
            	 String sn = intent.getStringExtra("alarm-pic-snaped");
            	 if(sn !=null){
            		ShowMessage(CONST_HDL_SET_IPC_PIC ,sn,100);
            	 }
             }

       }
	}

	private void initReceiver() {
		// The null check keeps the receiver from being registered twice; onDestroy unregisters it.
		if (ipcReceiver == null) {
			ipcReceiver = new LibIpcReceiver();

			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.minotra.ipc.android.secenter.IPC_SERVICE");
			intentFilter.addAction("com.minotra.ipc.MESSAGE");
			registerReceiver(ipcReceiver, intentFilter);
		}
	}

	private void unReceiver() {
		unregisterReceiver(ipcReceiver);
	}
}

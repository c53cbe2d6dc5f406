/*
 * Shows the signed-in seller's customers in a list grouped under letter header rows. A side letter
 * bar jumps to a letter, a keyword box filters the list, a long press deletes a customer and the
 * right button opens the add-customer screen. onCreate wires the views and starts the first fetch,
 * and onSuccess keeps the raw list in freeFriends and gives a grouped copy to the adapter.
 * freeFriends is the shared source for later filtering and deletion, and map, rebuilt by
 * sortFriends, links each letter to its header row for the letter bar. Coming back from any screen
 * started here triggers a fresh fetch.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.FreeCustomerAdapter;
import com.dalvatra.tzn.gctools.bean.FreeCustomer;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的客户
 * 
 */
public class MyCustomerListAct extends BaseActivity implements
		HttpCallBack<ArrayList<FreeCustomer>>,
		LetterListView.OnTouchingLetterChangedListener, TextWatcher {

	@ViewAnno(onItemClicK = "gotoFriendDetail")
	public ListView friendListView;

	@ViewAnno
	public LetterListView letterView;

	@ViewAnno
	public EditText keyWordEditText = null;

	/**
	 * Letter to adapter position of that letter's header row; it is valid only for the list last
	 * passed through sortFriends, since each non-empty call clears and refills it.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * Raw list from the last successful fetch, without header rows; onSuccess replaces it
	 * outright, so it becomes null if a response carries no list.
	 */
	ArrayList<FreeCustomer> freeFriends = new ArrayList<FreeCustomer>();

	FreeCustomerAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_frindlist);
		letterView.setOnTouchingLetterChangedListener(this);
		adapter = new FreeCustomerAdapter(getApplicationContext());
		friendListView.setAdapter(adapter);
		friendListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(
							android.widget.AdapterView<?> parent, View view,
							final int position, long id) {
						// Header rows come from sortFriends and stand for no customer, so a long
						// press on one is consumed without opening the dialog.
						final FreeCustomer friend = adapter.getItem(position);
						if (friend.type == FreeCustomer.TYPE_GUIDE) {
							return true;
						}
						FreeDialog mDialog = new FreeDialog(
								MyCustomerListAct.this);
						mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
						mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
							@Override
							public void onCallBack() {
								delFreeCustomer(friend);
							}
						});
						mDialog.show();
						return true;
					}
				});
		// getFriends already shows a waiting dialog, and the loading dialog opened next is also
		// closed in onFinish, which closes both.
		getFriends();
		showLoadingDialog();
		keyWordEditText.addTextChangedListener(this);
		setButtonIcon(btnRight2, R.drawable.btn_add);
		setTitle("我的客户");
	}

	/**
	 * Sends the seller's mobile from AppContext.user, so a signed-in user must be set before this
	 * runs; results come back to this activity's onSuccess, onFailure and onFinish.
	 */
	private void getFriends() {
		showWaitingDialog("正在加载...");

		HttpClent<ArrayList<FreeCustomer>> clent = new HttpClent<ArrayList<FreeCustomer>>(
				getApplicationContext(), this, FreeCustomer.class,
				"api/users/customers");
		clent.setLogTag("lp");
		clent.addParam("saler", AppContext.user.mobile);
		clent.addNode("data", FreeCustomer.class);
		clent.addNode("totalnum", Integer.class);
		clent.sendPostRequest();
	}

	/**
	 * On success only the customer row is removed, from both freeFriends and the adapter, so a
	 * later filter does not bring it back; header rows and map stay as they were until the next
	 * sortFriends call.
	 */
	private void delFreeCustomer(final FreeCustomer freeFriend) {
		showWaitingDialog("正在删除好友...");
		HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext());
		clent.setLogTag("lp");
		clent.setGenericClass(FreeCustomer.class);
		clent.setUrlPath("app.user.delfriends");
		clent.setHttpCallBack(new HttpCallBack<Object>() {
			@Override
			public void onSuccess(Object m, Object... objects) {
				showToast("删除成功");
				freeFriends.remove(freeFriend);
				adapter.removeItem(freeFriend);
				adapter.notifyDataSetChanged();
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
		clent.setMode(0);
		clent.addParam("user_id", AppContext.user.user_id);
		// The server is told which customer to delete by its mobile number.
		clent.addParam("friends_name", freeFriend.mobile);
		clent.sendPostRequest();
	}

	/**
	 * An empty keyword returns freeFriends itself with every entry kept. Otherwise a new list
	 * holds only friend-type entries whose real_name contains the keyword as a case-sensitive
	 * substring, so "王" keeps "王伟" but not "李明". A null freeFriends gives null.
	 */
	private ArrayList<FreeCustomer> filterFriendList(String keyWord) {
		ArrayList<FreeCustomer> filterList = null;
		if (TextUtils.isEmpty(keyWord)) {
			filterList = freeFriends;
		} else {
			if (freeFriends == null) {
				filterList = null;
			} else {
				filterList = new ArrayList<FreeCustomer>();
				for (FreeCustomer freeFriend : freeFriends) {
					if (freeFriend.type == FreeCustomer.TYPE_FRINED
							&& freeFriend.real_name.contains(keyWord)) {
						filterList.add(freeFriend);
					}
				}
			}
		}
		return filterList;

	}

	/**
	 * Groups rather than sorts: the input must already be ordered by first_letter, and a header
	 * row is inserted before each run of equal letters. Example: letters A, A, B give [header A,
	 * A1, A2, header B, B1], with map A→0 and B→3. If a letter shows up again later, a second
	 * header is added and map keeps the later position. Null or empty input returns null and
	 * leaves map untouched.
	 */
	private ArrayList<FreeCustomer> sortFriends(ArrayList<FreeCustomer> list) {
		ArrayList<FreeCustomer> sortFreeFriends = null;
		if (list == null || list.size() == 0) {
			return null;
		}
		map.clear();
		int length = list.size();
		// 如果是#开头的好友处理
		if (list.size() > 0 && list.get(0).first_letter.equals("#")) {
			FreeCustomer freeFriend = new FreeCustomer();
			freeFriend.real_name = "#";
			freeFriend.type = FreeCustomer.TYPE_GUIDE;
			map.put("#", 0);
		}
		sortFreeFriends = new ArrayList<FreeCustomer>();
		for (int i = 0; i < length; i++) {
			// 当前第一次出现
			if (i == 0 || !list.get(i).first_letter.equals(list.get(i - 1).first_letter)) {
				FreeCustomer freeFriend = new FreeCustomer();
				freeFriend.real_name = list.get(i).first_letter;
				freeFriend.type = FreeCustomer.TYPE_GUIDE;// 字母走#, 0是char, 1是好友
				sortFreeFriends.add(freeFriend);
				map.put(freeFriend.real_name, sortFreeFriends.size() - 1);
			}
			sortFreeFriends.add(list.get(i));
		}
		return sortFreeFriends;
	}

	@Override
	protected void btnright2Click() {
		Intent intent = new Intent(getApplicationContext(),
				AddCustomerAct.class);
		startActivityForResult(intent, 0);

	}

	@Override
	public void onSuccess(ArrayList<FreeCustomer> list, Object... objects) {
		freeFriends = list;
		// objects[0] is the first extra value the client passes along with the list.
		setTitle("我的客户(" + objects[0] + ")");
		// 字母表列表排序
		if (freeFriends != null) {
			// A null response skips the adapter update, so the rows already on screen stay.
			adapter.update(sortFriends(freeFriends));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches after every started screen, whatever requestCode or resultCode it returns,
		// including a cancelled add or edit.
		getFriends();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
		closeWaitingDialog();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// A letter with no header row in the current grouping is ignored.
		Integer position = map.get(s);
		if (position == null) {
			return;
		} else {
			friendListView.smoothScrollToPosition(position);
		}
	}

	/**
	 * Bound to item clicks through the annotation; the tapped row is passed to AddCustomerAct
	 * under "customer", and the list reloads when that screen returns.
	 */
	public void gotoFriendDetail(View v, int position) {
		FreeCustomer freeFriend = adapter.getItem(position);
		Intent intent = new Intent(getApplicationContext(), AddCustomerAct.class);
		intent.putExtra("customer", freeFriend);
		startActivityForResult(intent, 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Refilters from the full freeFriends on every edit, so deleting characters brings entries
		// back; map is rebuilt whenever the filtered list is not empty.
		adapter.clear();
		adapter.addAndUpdate(sortFriends(filterFriendList(s.toString())));
	}
}

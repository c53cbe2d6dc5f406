/*
 * Builds the invite list. Phone contacts are read into a map keyed by normalized mobile number,
 * all keys go to "app.user.contacts" in one request, and the reply's registration and friend
 * status are merged into those entries. Contacts missing from the reply keep TYPE_NO_REGISER.
 * readContacts must run before getFriends, because getFriends sends the map's keys.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.ListView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.InviteFrendsAdapter;
import com.dalvatra.tzn.gctools.bean.Friend;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 邀请好友：手机通讯录里的号码，服务器告诉哪些已注册、哪些已是好友
 */
public class InviteFriends extends BaseActivity implements
		HttpCallBack<ArrayList<Friend>> {

	@ViewAnno
	public ListView friendListView;

	InviteFrendsAdapter adapter = null;

	// 手机号 → 通讯录里的联系人
	LinkedHashMap<String, Friend> contacts = new LinkedHashMap<String, Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_txl);
		setTitle("邀请好友");
		adapter = new InviteFrendsAdapter(this);
		friendListView.setAdapter(adapter);
		readContacts();
		getFriends();
	}

	private void readContacts() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// 去掉空格、横线和 +86
			String mobile = cursor.getString(1).replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "");
			Friend friend = new Friend();
			friend.friend_name = cursor.getString(0);
			friend.friend_mobile = mobile;
			friend.type = Friend.TYPE_NO_REGISER;
			// When two contacts normalize to the same number, the later one replaces the earlier
			// entry but keeps its original list position.
			contacts.put(mobile, friend);
		}
		cursor.close();
	}

	private void getFriends() {
		showLoadingDialog();
		HttpClent<ArrayList<Friend>> clent = new HttpClent<ArrayList<Friend>>(
				getApplicationContext(), this, Friend.class, "app.user.contacts");
		clent.setLogTag("lp");
		clent.addParam("mobiles", TextUtils.join(",", contacts.keySet()));
		clent.addNode("list", Friend.class);
		clent.sendPostRequest();
	}

	@Override
	public void onSuccess(ArrayList<Friend> list, Object... objects) {
		// 名字用通讯录里的，注册和好友状态用服务器的
		for (Friend friend : list) {
			// Server entries whose mobile is not a map key are ignored.
			Friend contact = contacts.get(friend.friend_mobile);
			if (contact != null) {
				contact.type = friend.type;
				contact.user_id = friend.user_id;
				contact.portrait = friend.portrait;
			}
		}
		// The list order is the order in which the contacts were first read.
		adapter.update(new ArrayList<Friend>(contacts.values()));
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}
}

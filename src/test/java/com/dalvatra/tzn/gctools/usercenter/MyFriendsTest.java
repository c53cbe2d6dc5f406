package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.server.PhoneContacts;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class MyFriendsTest extends AppCase {
	static final String MOBILE = "13900000031", USER = "13900000032", STRANGER = "13900000033";

	@Test
	public void invitingFromContactsAddsAUserTextsANonUserAndTheFriendsListReloadsAndDeletes() throws Exception {
		ShopSteps.logIn(server, MOBILE);
		server.register(USER, "secret2");
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		contact("张三", "+86 139-0000-0032");
		contact("李四", "139 0000 0033");
		RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", 0).edit().putString("fix", "33.64,116.98,宿州市").commit();

		MyFriendsListAct friends = Robolectric.buildActivity(MyFriendsListAct.class).setup().get();
		Harness.await(() -> "我的好友(0)".equals(friends.getTitleText()));
		friends.findViewById(R.id.btnRight2).performClick();
		Intent toInvite = shadowOf(friends).getNextStartedActivity();
		InviteFriends invite = openInvite(toInvite);
		assertEquals(Arrays.asList("张三", USER, "李四", STRANGER), Harness.texts(invite.friendListView));

		// Not a user: an SMS invitation.
		button(invite, 1).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + STRANGER, sms.getDataString());
		assertEquals(invite.getString(R.string.share_sms_text), sms.getStringExtra("sms_body"));
		// A user, not yet a friend: added.
		View add = button(invite, 0);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Harness.await(() -> add.getVisibility() == View.GONE);
		// Back in the friends list, which reloads.
		invite.finish();
		shadowOf(friends).receiveResult(toInvite, Activity.RESULT_CANCELED, null);
		Harness.await(() -> "我的好友(1)".equals(friends.getTitleText()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList("#", USER), Harness.texts(friends.friendListView));
		// The server now counts the contact as a friend: no button.
		assertEquals(View.INVISIBLE, button(openInvite(toInvite), 0).getVisibility());

		MyCustomersTest.longPress(friends.friendListView, 1);
		assertNull(shadowOf(friends).getNextStartedActivity());
		((FreeDialog) ShadowDialog.getLatestDialog()).confim.performClick();
		Harness.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, friends.adapter.getCount());
		// The search finds no deleted friend.
		friends.keyWordEditText.setText("139");
		assertEquals(0, friends.adapter.getCount());
		MyFriendsListAct again = Robolectric.buildActivity(MyFriendsListAct.class).setup().get();
		Harness.await(() -> "我的好友(0)".equals(again.getTitleText()));
	}

	@Test
	public void aFriendAddedWhileItsRowScrollsAwayIsTheOneMarkedAdded() throws Exception {
		ShopSteps.logIn(server, MOBILE);
		server.register(USER, "secret2");
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		contact("张三", USER);
		for (int i = 10; i < 22; i++) {
			contact("路人" + i, "138000000" + i);
		}
		InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
		Harness.await(() -> invite.adapter.getCount() == 13);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View add = button(invite, 0);
		add.performClick();
		// While the request is out the list scrolls: the button's view now shows another contact.
		invite.friendListView.scrollListBy(invite.friendListView.getHeight());
		Harness.await(() -> invite.findViewById(R.id.loading_text) == null);
		assertEquals(View.VISIBLE, add.getVisibility());
		invite.friendListView.scrollListBy(-invite.friendListView.getHeight() * 2);
		assertEquals(View.INVISIBLE, button(invite, 0).getVisibility());
	}

	/** A contact as the phone's contacts app saves it: a raw contact with a name row and a phone row. */
	private static void contact(String name, String number) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static InviteFriends openInvite(Intent intent) {
		InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, intent).setup().get();
		Harness.await(() -> invite.adapter.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return invite;
	}

	private static View button(InviteFriends invite, int row) {
		return invite.friendListView.getChildAt(row).findViewById(R.id.btnAddFriend);
	}
}

package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCustomersTest extends AppCase {
	static final String MOBILE = "13900000021";

	@Before
	public void logIn() {
		ShopSteps.logIn(server, MOBILE);
	}

	@Test
	public void customersShowUnderLetterHeadersTheLetterBarJumpsAndTheKeywordFilters() {
		String[][] people = { { "王芳", "W" }, { "安琪", "A" }, { "张伟", "Z" }, { "白雪", "B" }, { "王强", "W" },
				{ "陈明", "C" }, { "李雷", "L" }, { "杜鹃", "D" } };
		for (int i = 0; i < people.length; i++) {
			add("1380000000" + i, people[i][0], people[i][1]);
		}
		MyCustomerListAct list = open();
		assertEquals(Arrays.asList("A", "安琪", "B", "白雪", "C", "陈明", "D", "杜鹃", "L", "李雷", "W", "王芳", "王强", "Z", "张伟"), rows(list));
		assertEquals("我的客户(8)", list.getTitleText());

		ListView listView = list.friendListView;
		assertEquals(0, listView.getFirstVisiblePosition());
		touch(list.letterView, MotionEvent.ACTION_DOWN, list.letterView.getHeight() * (23 + 0.5f) / 27); // W
		touch(list.letterView, MotionEvent.ACTION_UP, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(listView.getFirstVisiblePosition() > 0);
		assertTrue(listView.getLastVisiblePosition() >= 10);

		list.keyWordEditText.setText("王");
		assertEquals(Arrays.asList("W", "王芳", "王强"), rows(list));
		list.keyWordEditText.setText("");
		assertEquals(15, rows(list).size());
	}

	@Test
	public void addingChecksEachFieldTurnsABlankLetterIntoZAndTheListReloads() {
		MyCustomerListAct list = open();
		list.findViewById(R.id.btnRight2).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		AddCustomerAct add = Robolectric.buildActivity(AddCustomerAct.class, intent).setup().get();
		add.editFirst_letter.setText("");
		String[] expected = { "客户手机号不能为空", "客户名称不能为空" };
		EditText[] fill = { add.editMobile, add.editName };
		for (int i = 0; i < expected.length; i++) {
			add.findViewById(R.id.btnRight2).performClick();
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			fill[i].setText(i == 0 ? "13800000009" : "赵敏");
		}
		add.findViewById(R.id.btnRight2).performClick();
		Harness.await(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
		Harness.await(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("Z", "赵敏\n13800000009"), texts(list));
	}

	@Test
	public void tappingACustomerOpensItFilledWithTheMobileFixedAndSavingUpdatesIt() {
		add("13800000001", "安琪", "a");
		MyCustomerListAct list = open();
		list.friendListView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		AddCustomerAct edit = Robolectric.buildActivity(AddCustomerAct.class, intent).setup().get();
		assertEquals("13800000001", edit.editMobile.getText().toString());
		assertFalse(edit.editMobile.isEnabled());
		assertEquals("安琪", edit.editName.getText().toString());
		assertEquals("A", edit.editFirst_letter.getText().toString());

		edit.editName.setText("杨安琪");
		edit.editFirst_letter.setText("y");
		edit.findViewById(R.id.btnFeedback).performClick();
		Harness.await(edit::isFinishing);
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
		Harness.await(() -> rows(list).contains("Y"));
		assertEquals(Arrays.asList("Y", "杨安琪\n13800000001"), texts(list));
	}

	@Test
	public void aLongPressAsksFirstThenDeletesFromTheServerAndTheList() {
		add("13800000001", "安琪", "A");
		add("13800000002", "白雪", "B");
		MyCustomerListAct list = open();
		longPress(list.friendListView, 1);
		// Only the dialog: the long press does not also open the customer.
		assertNull(shadowOf(list).getNextStartedActivity());
		FreeDialog dialog = (FreeDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.hint_are_you_sure_delete), dialog.message.getText().toString());
		dialog.confim.performClick();
		Harness.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("A", "B", "白雪"), rows(list));
		// The search finds no deleted customer.
		list.keyWordEditText.setText("安");
		assertEquals(Arrays.asList(), rows(list));
		assertEquals(Arrays.asList("B", "白雪"), rows(open()));
	}

	/** Adds a customer through AddCustomerAct. */
	private static void add(String mobile, String name, String letter) {
		AddCustomerAct add = Robolectric.buildActivity(AddCustomerAct.class).setup().get();
		add.editMobile.setText(mobile);
		add.editName.setText(name);
		add.editFirst_letter.setText(letter);
		add.btnFeedback.performClick();
		Harness.await(add::isFinishing);
	}

	private static MyCustomerListAct open() {
		MyCustomerListAct list = Robolectric.buildActivity(MyCustomerListAct.class).setup().get();
		Harness.await(() -> list.getTitleText().startsWith("我的客户("));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	/** The adapter's rows: a header's letter, a customer's name. */
	static List<String> rows(MyCustomerListAct list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			out.add(list.adapter.getItem(i).real_name);
		}
		return out;
	}

	/** What the shown rows say. */
	private static List<String> texts(MyCustomerListAct list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return Harness.texts(list.friendListView);
	}

	static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0));
	}

	/** A finger held on the row past the long-press time, then lifted. */
	static void longPress(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(list, MotionEvent.ACTION_UP, y);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

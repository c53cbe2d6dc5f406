/*
 * Checks the attendance menu KaoqinActivity. Each of its six items starts its own screen. A module
 * code left in AppContext under "module" opens the matching audit list by itself a moment after
 * start, and is then cleared so it fires only once.
 */
package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class KaoqinTest extends AppCase {

	@Test
	public void eachItemOpensItsScreen() {
		KaoqinActivity menu = Robolectric.buildActivity(KaoqinActivity.class).setup().get();
		// items and screens pair by index; each click is checked against the next started
		// activity.
		int[] items = { R.id.kq_item_reg, R.id.kq_item_leave, R.id.kq_item_recess, R.id.kq_item_reg_audit,
				R.id.kq_item_leave_audit, R.id.kq_item_recess_audit };
		Class<?>[] screens = { KQRegActivity.class, KQLeaveActivity.class, KQRecessActivity.class,
				KQRegAuditActivity.class, KQLeaveAuditActivity.class, KQRecessAuditActivity.class };
		for (int i = 0; i < items.length; i++) {
			menu.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aStoredModuleOpensItsAuditListOnceAndIsCleared() {
		// k002 is lower case, yet it still opens the leave audit list.
		String[] modules = { "K001", "k002", "K003" };
		Class<?>[] screens = { KQRegAuditActivity.class, KQLeaveAuditActivity.class, KQRecessAuditActivity.class };
		for (int i = 0; i < modules.length; i++) {
			AppContext.setValueWithKey(RuntimeEnvironment.getApplication(), "module", modules[i]);
			ActivityController<KaoqinActivity> c = Robolectric.buildActivity(KaoqinActivity.class).setup();
			// The audit list opens after a delay, so the looper is idled for a second before
			// looking.
			shadowOf(c.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent opened = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The stored value is reset to the empty string once it has been used.
			assertEquals("", AppContext.getValueWithKey(c.get(), "module"));

			// With the value cleared, pausing and resuming starts nothing.
			c.pause().resume();
			shadowOf(c.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		}
	}
}

/*
 * Checks MoreAct's settings and actions. The image and message switches persist across a restart,
 * and the message switch arms or cancels the repeating alarm aimed at PushMessageReciver while
 * broadcasting a tag set or delete for the user's id. Other tests cover the cache size label and
 * clearing it, the hotline row that dials after a dialog, and the rating row that opens the
 * market. lastBroadcast finds the newest recorded broadcast of an action.
 */
package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.Constants;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.receiver.PushMessageReciver;
import com.leju.library.imageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MoreTest extends AppCase {

	@Test
	public void theSwitchesAreKeptAndMessagesArmTheAlarmAndTagTheUser() throws Exception {
		User user = new User();
		user.user_id = server.register("13900000002", "secret2");
		AppContext.user = user;
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		// Defaults: image switch off, messages on.
		assertFalse(more.imageControl.isChecked());
		assertTrue(more.messageControl.isChecked());
		ShadowAlarmManager alarms = shadowOf(more.getSystemService(AlarmManager.class));

		more.imageControl.performClick();
		// Turning messages off cancels the alarm and deletes the tag that carries the user id.
		more.messageControl.performClick();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(user.user_id, lastBroadcast(XGPushBaseReceiver.ACTION_DELETE_TAG).getStringExtra(XGPushBaseReceiver.EXTRA_TAG));
		// Turning them back on schedules the alarm at MESSAGE_TIME_SPACE and sets the same tag.
		more.messageControl.performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(Constants.MESSAGE_TIME_SPACE, alarm.interval);
		assertEquals(PushMessageReciver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(user.user_id, lastBroadcast(XGPushBaseReceiver.ACTION_SET_TAG).getStringExtra(XGPushBaseReceiver.EXTRA_TAG));
		more.messageControl.performClick();
		assertNull(alarms.peekNextScheduledAlarm());

		restart();
		MoreAct again = Robolectric.buildActivity(MoreAct.class).setup().get();
		// The restored state is the last one left before restart: image on, messages off.
		assertTrue(again.imageControl.isChecked());
		assertFalse(again.messageControl.isChecked());
	}

	@Test
	public void theCacheSizeShowsAndClearingEmptiesIt() throws Exception {
		File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication(), true);
		// A 3 KiB file shows as "3 K", and once the cache is cleared the label reads "0 M".
		Files.write(new File(cache, "pic_1").toPath(), new byte[3 * 1024]);
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		assertEquals("3 K", more.cachSizeView.getText().toString());

		more.cachLayout.performClick();
		assertEquals("0 M", more.cachSizeView.getText().toString());
		assertEquals(0, cache.list().length);
	}

	@Test
	public void theHotlineAsksThenDialsAndRateOpensTheMarket() {
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		more.telLayout.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("呼叫电话:400-000-0000", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// Nothing is dialled until the dialog's confirm button is pressed.
		assertNull(shadowOf(more).getNextStartedActivity());
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		more.commentLayout.performClick();
		Intent market = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.android", market.getDataString());
	}

	static Intent lastBroadcast(String action) {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scanning from the end returns the latest match, since the same action can be sent more
		// than once in a test.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		// Raising AssertionError makes a missing broadcast fail the test just like a failed
		// assert.
		throw new AssertionError("no broadcast " + action);
	}
}

/*
 * Checks a sign-in correction round trip through IpcEditActivity. Started without extras, it saves
 * a new entry as 暂存 (draft) and sets AppContext.IS_DIRTY_KQ_REG. Started again with that entry's
 * id and status in the kTag_KQ_REG_EDIT extra, it deletes the entry. Results are read back from
 * the server's register list, not from the screen.
 */
package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalvatra.tzn.gctools.bean.KQReg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IpcEditTest extends KQCase {
	static final String LIST = "kaoqin/my_apply/App_register_list.do";

	@Test
	public void startedDirectlyItSavesAndDeletesASignInCorrection() throws Exception {
		logIn(ME);
		// The flag is cleared first, so the later assertion proves that saving set it.
		AppContext.IS_DIRTY_KQ_REG = false;
		IpcEditActivity edit = Robolectric.buildActivity(IpcEditActivity.class).setup().get();
		edit.editDate.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 3);
		confirm();
		edit.editReason.setText("停电");
		edit.findViewById(R.id.btnStatus0).performClick();
		Harness.await(edit::isFinishing);
		JSONObject saved = post(ME, LIST).getJSONArray("data").getJSONObject(0);
		assertEquals("2026-12-03 上午上班 停电 暂存", saved.getString("date") + " " + saved.getString("time") + " "
				+ saved.getString("reason") + " " + saved.getString("status"));
		assertEquals(true, AppContext.IS_DIRTY_KQ_REG);

		KQReg reg = new KQReg();
		reg.id = saved.getString("id");
		reg.status = "暂存";
		Bundle extras = new Bundle();
		extras.putSerializable("kTag_KQ_REG_EDIT", reg);
		edit = Robolectric.buildActivity(IpcEditActivity.class, new Intent().putExtras(extras)).setup().get();
		edit.findViewById(R.id.btnRight2).performClick();
		confirm();
		Harness.await(edit::isFinishing);
		assertEquals(0, post(ME, LIST).getInt("totalCount"));
	}
}

package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.dalvatra.tzn.gctools.usercenter.MineAct;
import com.dalvatra.tzn.gctools.usercenter.MoreAct;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsTest extends AppCase {

	@Test
	public void eachRadioButtonShowsItsTab() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		int[] buttons = { R.id.radio_mainmenu, R.id.radio_near, R.id.radio_youhui, R.id.radio_mine, R.id.radio_more };
		Class<?>[] screens = { HomeAct.class, ReportActivity.class, IpcPlayActivity.class, MineAct.class, MoreAct.class };
		for (int i = buttons.length - 1; i >= 0; i--) {
			((RadioButton) main.findViewById(buttons[i])).performClick();
			Harness.await(() -> true);
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			assertEquals(i, main.mTabHost.getCurrentTab());
		}
	}

	@Test
	public void theNetworkErrorShowsInTheMiddleOfTheScreen() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_more)).performClick();
		MoreAct more = (MoreAct) main.getLocalActivityManager().getActivity("about");
		more.showNetworkError("more");
		Harness.await(() -> true);
		View root = more.findViewById(R.id.rootLayout);
		View error = (View) more.findViewById(R.id.btnRetry).getParent();
		assertEquals(root.getWidth() / 2, error.getLeft() + error.getWidth() / 2, 1);
		assertEquals(root.getHeight() / 2, error.getTop() + error.getHeight() / 2, 1);
	}
}

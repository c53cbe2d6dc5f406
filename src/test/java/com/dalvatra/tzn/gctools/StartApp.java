/*
 * Runs the first-start path end to end against a local server and prints each step. WelcomeAct's
 * next intent is followed into GuideAct, whose last page leads to Main2Activity, where the city
 * dialog is answered with the first city. Once goods load, the screen text is printed and a
 * screenshot is taken. Each screen is built from the intent the previous one started, so the steps
 * must run in this order.
 */
package com.dalvatra.tzn.gctools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.activity.GuideAct;
import com.dalvatra.tzn.gctools.activity.WelcomeAct;
import com.dalvatra.tzn.gctools.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (README): mvn -B test -Dtest=StartApp. Starts the server replacement, launches
 * the app's launcher, follows it through the guide to Main2Activity, picks the first city offered,
 * prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server is stopped in finally, so a failed step does not leave it running.
		LocalServer server = Harness.startServer();
		try {
			WelcomeAct splash = Robolectric.buildActivity(WelcomeAct.class).setup().get();
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("launcher opens " + next.getComponent().getShortClassName());

			GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
			// Jumps straight to the third page. ViewPager keeps only neighbouring pages attached,
			// so two or three pages may be present.
			pager.setCurrentItem(2, false);
			Harness.await(() -> pager.getChildCount() == 3 || pager.getChildCount() == 2);
			// Only the last guide page has a click listener, and clicking it starts Main2Activity.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
				}
			}
			next = shadowOf(guide).getNextStartedActivity();
			System.out.println("guide opens " + next.getComponent().getShortClassName());

			Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
			// HomeAct has no city yet: it offers the server's cities; pick the first.
			Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.citys) != null);
			Dialog citys = ShadowDialog.getLatestDialog();
			ViewGroup flow = (ViewGroup) citys.findViewById(R.id.citys);
			// The city buttons sit in flow in the order offered; child 0 is the first.
			Button first = (Button) flow.getChildAt(0);
			System.out.println("cities offered: " + Harness.texts(flow));
			first.performClick();
			// The goods list lives in the tab activity registered as "index"; goods loading there
			// confirms the city was taken.
			ListView goods = (ListView) main.getLocalActivityManager().getActivity("index").findViewById(R.id.goods_listview);
			Harness.await(() -> goods.getCount() > 0);
			System.out.println("Main2Activity shows: " + Harness.texts(main.getWindow().getDecorView()));
			// Harness.shot writes the image and returns its location for the log.
			System.out.println("screenshot: " + Harness.shot(main, "start"));
		} finally {
			server.stop();
		}
	}
}

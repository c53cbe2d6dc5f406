/*
 * Covers the two launch paths. On first start, WelcomeAct opens the three-page guide and finishes,
 * and the guide's last page opens Main2Activity and stores isFirstLogin. Once that flag is true,
 * WelcomeAct goes straight to Main2Activity.
 */
package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvatra.tzn.gctools.activity.GuideAct;
import com.dalvatra.tzn.gctools.activity.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensMain() {
		WelcomeAct splash = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Only the third page is tapped through.
		pager.setCurrentItem(2, false);
		// Pages are attached during layout, so the wait lasts until a clickable page exists.
		Harness.await(() -> lastPage(pager) != null);
		lastPage(pager).performClick();

		assertEquals(Main2Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// isFirstLogin becomes true once the guide has been passed, and a true value is what sends
		// later starts past the guide.
		assertTrue(guide.getSharedPreferences("COMKNOWESOFTOAX", 0).getBoolean("isFirstLogin", false));
	}

	@Test
	public void laterStartOpensMainAtOnce() {
		// This first activity only supplies the preferences that the flag is written to.
		WelcomeAct first = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		first.getSharedPreferences("COMKNOWESOFTOAX", 0).edit().putBoolean("isFirstLogin", true).commit();

		WelcomeAct splash = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		assertEquals(Main2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first attached page with a click listener, or null before layout; among the
	 * guide pages, only the last has one.
	 */
	private static View lastPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}

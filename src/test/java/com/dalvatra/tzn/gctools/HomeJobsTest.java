package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.usercenter.AdsViewAct;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class HomeJobsTest extends AppCase {

	@Test
	public void pullingReloadsFromTheServerAndCategoriesAndSearchAreCounted() {
		HomeAct home = openHome();
		int loads = ShopSteps.sent("api/users/bycity");
		PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview);
		pull.setRefreshing();
		Harness.await(() -> !pull.isRefreshing());
		assertEquals(loads + 1, ShopSteps.sent("api/users/bycity"));

		home.findViewById(R.id.class_food).performClick();
		home.findViewById(R.id.class_entertainment).performClick();
		home.findViewById(R.id.class_services).performClick();
		((EditText) home.findViewById(R.id.search_edit_text)).setText("火锅");
		home.findViewById(R.id.search_button).performClick();
		assertEquals(List.of("HomePageFoodClick", "HomePagePlayClick", "HomePageLifeClick", "HomePageSearchBarSearch"),
				ShopSteps.events().subList(ShopSteps.events().size() - 4, ShopSteps.events().size()));
	}

	@Test
	public void theBannerAndAGoodsRowOpenTheirAdWhoseCallBarAsksBeforeDialling() {
		HomeAct home = openHome();
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.imagepager);
		Harness.await(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		AdsViewAct ad = ShopSteps.follow(AdsViewAct.class);
		Harness.await(() -> ((ViewGroup) ad.findViewById(R.id.pointerlayout)).getChildCount() > 0);
		assertEquals("汴河路川味小馆", ad.store_call_name.getText().toString());
		assertEquals(2, ((ViewGroup) ad.findViewById(R.id.pointerlayout)).getChildCount());
		assertCallAsks(ad.findViewById(R.id.store_call), "13905570001");

		// The goods row of 大学城书香咖啡 opens the ad its store publishes.
		ListView goods = (ListView) home.findViewById(R.id.goods_listview);
		goods.performItemClick(null, rowOf(goods, "大学城书香咖啡"), 0);
		AdsViewAct second = ShopSteps.follow(AdsViewAct.class);
		Harness.await(() -> "大学城书香咖啡".equals(second.store_call_name.getText().toString()));
		assertEquals(1, ((ViewGroup) second.findViewById(R.id.pointerlayout)).getChildCount());
		assertCallAsks(second.findViewById(R.id.store_call), "13905570002");
	}

	@Test
	public void anAdThatFailedToLoadStillCallsAndAClosedAdStopsTurning() {
		AdsViewAct none = Robolectric.buildActivity(AdsViewAct.class, ad("13905579999")).setup().get();
		Harness.await(() -> "暂无广告信息".equals(ShadowToast.getTextOfLatestToast()));
		assertCallAsks(none.findViewById(R.id.store_call), "13905579999");

		ActivityController<AdsViewAct> ad = Robolectric.buildActivity(AdsViewAct.class, ad("13905570001")).setup();
		Harness.await(() -> ad.get().pointerlayout.getChildCount() == 2);
		ad.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, ad.get().imagepager.getCurrentItem());
	}

	private static Intent ad(String mobile) {
		return new Intent(RuntimeEnvironment.getApplication(), AdsViewAct.class).putExtra("mobile", mobile);
	}

	/** The call button asks first and dials only on confirmation. */
	public static void assertCallAsks(View button, String tel) {
		button.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Harness.texts(ask.getWindow().getDecorView()).contains("呼叫电话:" + tel));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ask.findViewById(R.id.dialog_left_btn).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	/** Home of 宿州, located there, loaded. */
	static HomeAct openHome() {
		ShopSteps.inSuzhou();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		ListView goods = (ListView) home.findViewById(R.id.goods_listview);
		Harness.await(() -> goods.getCount() > 0);
		return home;
	}

	static int rowOf(ListView list, String storeName) {
		for (int i = 0; i < list.getCount(); i++) {
			if (storeName.equals(((com.dalvatra.tzn.gctools.bean.Goods) list.getItemAtPosition(i)).store_name)) {
				return i;
			}
		}
		throw new AssertionError(storeName + " not listed");
	}
}

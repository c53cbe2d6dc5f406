package com.dalvatra.tzn.gctools.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.HomeJobsTest;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.business.BusinessDetailAct;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailTest extends AppCase {

	@Test
	public void takingLoggedOutGoesThroughLogInAndTheButtonAndCountFollowTheServer() {
		GoodsDetailAct detail = open(GoodsDetailAct.class, 1, 1);
		assertEquals("+ 加至我的优惠劵", text(detail, R.id.goods_add));
		assertEquals("已领取 36 张", text(detail, R.id.goods_sales));

		detail.findViewById(R.id.goods_add).performClick();
		LoginAct login = ShopSteps.follow(LoginAct.class);
		server.register("13900000021", "secret1");
		login.editUserName.setText("13900000021");
		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Harness.await(() -> ShopSteps.sent("api/home/business") == 2);
		// the reload's reply is logged last, in the task that shows it
		Harness.await(() -> ShadowLog.getLogsForTag("lp").get(ShadowLog.getLogsForTag("lp").size() - 1).msg.startsWith("{"));
		assertTrue(detail.findViewById(R.id.goods_add).isEnabled());

		detail.findViewById(R.id.goods_add).performClick();
		Harness.await(() -> "获取成功，已为您添加至我的优惠券！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已领取 37 张", text(detail, R.id.goods_sales));
		assertEquals("已添加至我的优惠券", text(detail, R.id.goods_add));
		assertFalse(detail.findViewById(R.id.goods_add).isEnabled());

		// The server keeps it: opened again, the coupon is taken and counted.
		GoodsDetailAct again = open(GoodsDetailAct.class, 1, 1);
		assertEquals("已添加至我的优惠券", text(again, R.id.goods_add));
		assertEquals("已领取 37 张", text(again, R.id.goods_sales));
	}

	@Test
	public void shareSendsTheGoodsAndPreviewCallMapAndStoreOpenTheirScreens() {
		GoodsDetailAct detail = open(GoodsDetailAct.class, 1, 1);
		detail.findViewById(R.id.btnRight1).performClick();
		assertEquals("share: 优惠券 / 汴河路川味小馆 的优惠券：水煮鱼8折优惠券，有效期：2024-01-01 至 2039-12-31 / "
				+ server.url() + "/pic/goods_1.jpg", ShadowLog.getLogsForTag("OnekeyShare").get(0).msg);

		detail.findViewById(R.id.btnRight2).performClick();
		GoodsPreviewAct preview = ShopSteps.follow(GoodsPreviewAct.class);
		assertTrue(Harness.texts(preview.getWindow().getDecorView()).containsAll(java.util.List.of("水煮鱼8折优惠券", "有效期至 2039-12-31")));

		// 汴河路川味小馆 is a VIP store (enter_type 2): its call button reads 电话.
		assertEquals("电话", text(detail, R.id.store_call));
		HomeJobsTest.assertCallAsks(detail.findViewById(R.id.store_call), "13905570001");

		detail.findViewById(R.id.store_address).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:33.6412,116.9782?q=汴河路川味小馆", map.getDataString());

		detail.findViewById(R.id.store_layout).performClick();
		BusinessDetailAct store = ShopSteps.follow(BusinessDetailAct.class);
		Harness.await(() -> "汴河路川味小馆".equals(text(store, R.id.store_name)));
	}

	@Test
	public void theOlderDetailScreenTakesACard() {
		ShopSteps.logIn(server, "13900000022");
		com.dalvatra.tzn.gctools.goods.BusinessDetailAct detail = open(com.dalvatra.tzn.gctools.goods.BusinessDetailAct.class, 2, 2);
		assertEquals("已有 120 人领取", text(detail, R.id.goods_sales));
		detail.findViewById(R.id.goods_add).performClick();
		Harness.await(() -> "获取成功，已为您添加至我的会员卡！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已有 121 人领取", text(detail, R.id.goods_sales));
		assertEquals("已添加至我的会员卡", text(detail, R.id.goods_add));
	}

	@Test
	public void theOlderDetailScreenClosedBeforeLogInIsNotReloaded() {
		ShopSteps.inSuzhou();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalvatra.tzn.gctools.goods.BusinessDetailAct.class)
				.putExtra("goods_id", 2).putExtra("type", 2);
		ActivityController<com.dalvatra.tzn.gctools.goods.BusinessDetailAct> detail = Robolectric
				.buildActivity(com.dalvatra.tzn.gctools.goods.BusinessDetailAct.class, intent).setup();
		Harness.await(() -> !text(detail.get(), R.id.goods_name).isEmpty());
		detail.get().findViewById(R.id.goods_add).performClick();
		detail.get().findViewById(R.id.goods_add).performClick();
		detail.pause().stop().destroy();
		ShopSteps.logIn(server, "13900000023");
		assertEquals(1, ShopSteps.sent("api/home/business"));
	}

	/** The detail screen for a goods id and type, as the store page opens it, loaded. */
	static <T extends Activity> T open(Class<T> screen, int goodsId, int type) {
		ShopSteps.inSuzhou();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("goods_id", goodsId);
		intent.putExtra("type", type);
		T detail = Robolectric.buildActivity(screen, intent).setup().get();
		Harness.await(() -> !text(detail, R.id.goods_name).isEmpty());
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

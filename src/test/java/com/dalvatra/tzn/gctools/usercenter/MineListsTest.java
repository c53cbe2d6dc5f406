package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.business.BusinessCommentAct;
import com.dalvatra.tzn.gctools.business.BusinessDetailAct;
import com.dalvatra.tzn.gctools.goods.GoodsDetailAct;
import com.dalvatra.tzn.gctools.goods.GoodsPreviewAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MineListsTest extends AppCase {

	@Test
	public void theCardsITookListOpenPreviewAndLeaveAfterTheDialog() {
		ShopSteps.logIn(server, "13900000041");
		ShopSteps.take(2, 2);
		ShopSteps.take(3, 2);
		tile(R.id.memberCardLayout);
		MineCardAct cards = ShopSteps.follow(MineCardAct.class);
		ListView list = list(cards, R.id.list);
		Harness.await(() -> names(list).equals(List.of("川味小馆会员卡", "书香咖啡会员卡")));

		list.performItemClick(null, 2, 0);
		assertEquals(2, ((Goods) ShopSteps.follow(GoodsDetailAct.class).getIntent().getSerializableExtra("goods")).goods_id);
		list.getChildAt(2).findViewById(R.id.icon).performClick();
		GoodsPreviewAct preview = ShopSteps.follow(GoodsPreviewAct.class);
		assertTrue(Harness.texts(preview.getWindow().getDecorView()).containsAll(List.of("书香咖啡会员卡", "大学城书香咖啡", "NO.13905570002")));

		longPressAndConfirm(list, 2);
		Harness.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("川味小馆会员卡"), names(list));
		// The server dropped it: the list comes back without it, and the card can be taken again.
		Harness.await(() -> names(list(Robolectric.buildActivity(MineCardAct.class).setup().get(), R.id.list)).equals(List.of("川味小馆会员卡")));
		assertEquals("重新获取", ShopSteps.openGoods(2, 2).mGoodsAdd.getText().toString());
	}

	@Test
	public void couponsSplitIntoUnexpiredAndExpiredAndDeleteAfterTheDialog() throws Exception {
		ShopSteps.logIn(server, "13900000042");
		ShopSteps.take(1, 1);
		ShopSteps.take(4, 1);
		server.shop.setExpireEnd(4, "2025-06-30");
		assertEquals("已结束", ShopSteps.openGoods(4, 1).mGoodsAdd.getText().toString());
		MineCouponAct coupons = Robolectric.buildActivity(MineCouponAct.class).setup().get();
		ListView unexpired = list(coupons, R.id.unexpiredList);
		Harness.await(() -> names(unexpired).equals(List.of("水煮鱼8折优惠券")));
		assertTrue(Harness.texts(unexpired).contains("有效期：2024-01-01 至 2039-12-31"));

		coupons.findViewById(R.id.btn_expired).performClick();
		ListView expired = list(coupons, R.id.expiredList);
		Harness.await(() -> names(expired).equals(List.of("小龙虾满200减30优惠券")));
		assertTrue(Harness.texts(expired).contains("有效期：2024-01-01 至 2025-06-30"));
		expired.getChildAt(1).findViewById(R.id.icon).performClick();
		assertTrue(Harness.texts(ShopSteps.follow(GoodsPreviewAct.class).getWindow().getDecorView()).contains("有效期至 2025-06-30"));
		expired.performItemClick(null, 1, 0);
		assertEquals(4, ((Goods) ShopSteps.follow(GoodsDetailAct.class).getIntent().getSerializableExtra("goods")).goods_id);

		longPressAndConfirm(expired, 1);
		Harness.await(() -> Harness.texts(coupons.findViewById(R.id.expiredLoading)).contains("您没有过期的优惠券"));
		assertEquals(List.of("水煮鱼8折优惠券"), names(unexpired));
	}

	@Test
	public void theStoresAndGoodsIViewedListNewestFirstAndOpenAgain() {
		ShopSteps.logIn(server, "13900000043");
		ShopSteps.openGoods(1, 1);
		ShopSteps.openGoods(2, 2);
		for (int id : new int[] { 102, 101 }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailAct.class).putExtra("id", id);
			BusinessDetailAct store = Robolectric.buildActivity(BusinessDetailAct.class, intent).setup().get();
			Harness.await(() -> !Harness.texts(store.findViewById(R.id.store_name)).isEmpty());
		}
		tile(R.id.browsedRecordLayout);
		BrowseRecordAct records = ShopSteps.follow(BrowseRecordAct.class);
		ListView stores = (ListView) records.findViewById(R.id.businesslist);
		Harness.await(() -> stores.getCount() == 2);
		List<String> shown = Harness.texts(stores);
		assertTrue(shown.toString(), shown.indexOf("汴河路川味小馆") < shown.indexOf("大学城书香咖啡"));
		stores.performItemClick(null, 0, 0);
		assertEquals(101, ShopSteps.follow(BusinessDetailAct.class).getIntent().getIntExtra("id", 0));

		records.findViewById(R.id.btn_goods).performClick();
		ListView goods = list(records, R.id.goodslist);
		Harness.await(() -> names(goods).equals(List.of("书香咖啡会员卡", "水煮鱼8折优惠券")));
		goods.performItemClick(null, 2, 0);
		assertEquals(1, ((Goods) ShopSteps.follow(GoodsDetailAct.class).getIntent().getSerializableExtra("goods")).goods_id);
	}

	@Test
	public void tappingTheShownTabAgainKeepsItsPage() {
		ShopSteps.logIn(server, "13900000046");
		tile(R.id.browsedRecordLayout);
		BrowseRecordAct records = ShopSteps.follow(BrowseRecordAct.class);
		View goods = records.findViewById(R.id.btn_goods), stores = records.findViewById(R.id.btn_business);
		for (View tab : new View[] { goods, goods, stores, stores }) {
			tab.performClick();
			assertEquals(tab == goods ? 1 : 0, records.viewFlipper.getDisplayedChild());
		}
	}

	@Test
	public void myCommentsListAndOneGoesAfterTheDialog() {
		ShopSteps.logIn(server, "13900000044");
		server.register("13900000045", "secret1");
		server.addComment("13900000044", 101, 4, "水煮鱼很嫩");
		server.addComment("13900000045", 101, 3, "别人写的");
		server.addComment("13900000044", 102, 5, "咖啡好喝");
		tile(R.id.commentLayout);
		BusinessCommentAct mine = ShopSteps.follow(BusinessCommentAct.class);
		ListView list = list(mine, R.id.list);
		Harness.await(() -> Harness.texts(list).contains("水煮鱼很嫩"));
		assertTrue(Harness.texts(list).contains("咖啡好喝") && !Harness.texts(list).contains("别人写的"));

		list.getChildAt(1).findViewById(R.id.comment_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		Harness.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("水煮鱼很嫩"), commentTexts(list));
		ListView again = list(Robolectric.buildActivity(BusinessCommentAct.class, mine.getIntent()).setup().get(), R.id.list);
		Harness.await(() -> commentTexts(again).equals(List.of("水煮鱼很嫩")));
	}

	@Test
	public void myGoodsOpensTheAdOfMyMobile() {
		ShopSteps.logIn(server, "13905570002");
		tile(R.id.goodsLayout);
		AdsViewAct ad = ShopSteps.follow(AdsViewAct.class);
		assertEquals("13905570002", ad.getIntent().getStringExtra("mobile"));
		Harness.await(() -> "大学城书香咖啡".equals(ad.store_call_name.getText().toString()));
	}

	/** Taps a tile of MineAct, logged in. */
	private static void tile(int id) {
		MineAct mine = Robolectric.buildActivity(MineAct.class).setup().get();
		mine.findViewById(id).performClick();
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static void longPressAndConfirm(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Harness.texts(ask.getWindow().getDecorView()).contains("确定要删除吗？"));
		ask.findViewById(R.id.dialog_left_btn).performClick();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Goods) {
				out.add(((Goods) list.getItemAtPosition(i)).getGoodsName());
			}
		}
		return out;
	}

	private static List<String> commentTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof com.dalvatra.tzn.gctools.bean.BusinessDetail_Comment) {
				out.add(((com.dalvatra.tzn.gctools.bean.BusinessDetail_Comment) list.getItemAtPosition(i)).comment);
			}
		}
		return out;
	}
}

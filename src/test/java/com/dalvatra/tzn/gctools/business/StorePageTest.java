package com.dalvatra.tzn.gctools.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.HomeJobsTest;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.goods.GoodsDetailAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Loads BusinessDetailAct for store 101 from the local server and checks what it shows and where
 * each part leads. It covers the goods list, a short list of the newest comments with a count of
 * all of them, share, map and call. A goods row opens GoodsDetailAct, and the count opens
 * BusinessCommentAct.
 */
public class StorePageTest extends AppCase {

	@Test
	public void theStorePageShowsItsGoodsAndLatestCommentsAndOpensThemAll() {
		// Four comments go to store 101 and one to 102; the 102 comment must not be shown or
		// counted.
		server.register("13900000031", "secret1");
		for (int i = 1; i <= 4; i++) {
			server.addComment("13900000031", 101, 4, "第" + i + "次来");
		}
		server.addComment("13900000031", 102, 5, "别家的");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailAct.class).putExtra("id", 101);
		BusinessDetailAct store = Robolectric.buildActivity(BusinessDetailAct.class, intent).setup().get();
		Harness.await(() -> ((ViewGroup) store.findViewById(R.id.goodslayout)).getChildCount() > 0);

		assertEquals(List.of("水煮鱼8折优惠券", "川味小馆会员卡", "麻婆豆腐免费送优惠券"), Harness.texts(store.findViewById(R.id.goodslayout)));
		List<String> comments = Harness.texts(store.findViewById(R.id.commentlayout));
		// Only the newest comments are on the page: the fourth and second are there, but the first
		// is not.
		assertTrue(comments.toString(), comments.contains("第4次来") && comments.contains("第2次来") && !comments.contains("第1次来"));
		// The count covers all four of store 101's comments.
		assertEquals("查看全部 4 条点评", Harness.texts(store.findViewById(R.id.title5)).get(0));

		store.findViewById(R.id.btnRight1).performClick();
		// The share sheet logs the name, description and picture URL under OnekeyShare.
		assertEquals("share: 汴河路川味小馆 / 地道川菜，招牌水煮鱼。 / " + server.url() + "/pic/store_101.jpg",
				ShadowLog.getLogsForTag("OnekeyShare").get(0).msg);
		store.findViewById(R.id.address).performClick();
		// The address opens a geo URI with the store's coordinates and name.
		assertEquals("geo:33.6412,116.9782?q=汴河路川味小馆",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		HomeJobsTest.assertCallAsks(store.findViewById(R.id.tel), "13905570001");

		((ViewGroup) store.findViewById(R.id.goodslayout)).getChildAt(1).performClick();
		// The second goods row opens goods_id 3.
		GoodsDetailAct goods = ShopSteps.follow(GoodsDetailAct.class);
		assertEquals(3, goods.getIntent().getIntExtra("goods_id", 0));

		store.findViewById(R.id.title5).performClick();
		BusinessCommentAct all = ShopSteps.follow(BusinessCommentAct.class);
		// The comment list's refreshable view holds the rows, header views included.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) all.findViewById(R.id.list)).getRefreshableView();
		Harness.await(() -> Harness.texts(list).contains("第1次来"));
		// With the headers subtracted, four rows remain: the comments of store 101, now including
		// the oldest.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}

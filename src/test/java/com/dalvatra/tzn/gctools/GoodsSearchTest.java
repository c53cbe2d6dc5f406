package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.goods.GoodsDetailAct;
import com.dalvatra.tzn.gctools.usercenter.MineAct;
import com.dalvatra.tzn.gctools.usercenter.MoreAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchTest extends AppCase {

	@Test
	public void theOlderContainerOpensWithItsTabs() {
		MainAcitvity main = openMain();
		assertShows(main, HomeAct.class);
		int[] tabs = { R.id.radio_youhui, R.id.radio_mine, R.id.radio_more, R.id.radio_mainmenu };
		Class<?>[] screens = { GoodsAct.class, MineAct.class, MoreAct.class, HomeAct.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertShows(main, screens[i]);
		}
		// "附近" has no screen (its business list is not built): the tab keeps what is shown.
		main.findViewById(R.id.radio_near).performClick();
		assertShows(main, HomeAct.class);
	}

	@Test
	public void openingTheShownPageFromCodeKeepsIt() {
		MainAcitvity main = openMain();
		main.startActivity(HomeAct.class, null);
		assertShows(main, HomeAct.class);
	}

	@Test
	public void goodsPageAndEachFilterChangesWhatTheServerReturns() {
		MainAcitvity main = openMain();
		main.findViewById(R.id.radio_youhui).performClick();
		GoodsAct goods = (GoodsAct) shown(main);
		PullToRefreshListView list = (PullToRefreshListView) goods.findViewById(R.id.list);

		// Located in the chosen city: within 1000 m first, the stores of 汴河路.
		Harness.await(() -> names(list).size() == 3);
		assertEquals(List.of("水煮鱼8折优惠券", "川味小馆会员卡", "麻婆豆腐免费送优惠券"), names(list));

		// 全部: twelve goods, ten to a page; the last row asks for the next page.
		choose(goods, 1, 0, -1);
		Harness.await(() -> names(list).size() == 10);
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		Harness.await(() -> names(list).size() == 12);

		choose(goods, 2, 1, -1); // 人气
		Harness.await(() -> !names(list).isEmpty() && names(list).get(0).equals("芝麻烧饼买五送一"));
		choose(goods, 1, 15, -1); // 大学城
		Harness.await(() -> names(list).equals(List.of("书香咖啡会员卡", "拿铁第二杯半价", "甜点满50减10")));
		choose(goods, 0, 2, 0); // 休闲娱乐 / 全部: none there
		Harness.await(() -> Harness.texts(goods.findViewById(R.id.loadingview)).contains("没有找到合适的优惠 \n请更改筛选条件"));
		choose(goods, 0, 1, 0); // 美食 / 全部
		Harness.await(() -> names(list).size() == 3);

		list.getRefreshableView().performItemClick(null, 1, 0);
		GoodsDetailAct detail = ShopSteps.follow(GoodsDetailAct.class);
		assertEquals(names(list).get(0), ((Goods) detail.getIntent().getSerializableExtra("goods")).getGoodsName());
	}

	/** MainAcitvity as the update notification opens it, in 宿州, its home loaded. */
	private static MainAcitvity openMain() {
		ShopSteps.inSuzhou();
		MainAcitvity main = Robolectric.buildActivity(MainAcitvity.class).setup().get();
		ListView home = (ListView) shown(main).findViewById(R.id.goods_listview);
		Harness.await(() -> home.getCount() > 0);
		return main;
	}

	private static Activity shown(MainAcitvity main) {
		return main.mLocalActivityManager.getCurrentActivity();
	}

	private static void assertShows(MainAcitvity main, Class<?> screen) {
		Activity embedded = main.mLocalActivityManager.getActivity(screen.getName());
		assertEquals(screen.getSimpleName(), embedded.getWindow().getDecorView(), main.viewFlipper.getCurrentView());
	}

	/** Opens drop-down menu `menu`, picks row `group` and, if it has a second column, row `child` there. */
	private static void choose(GoodsAct goods, int menu, int group, int child) {
		ViewGroup bar = (ViewGroup) goods.findViewById(R.id.menulayout).findViewById(R.id.layout);
		bar.getChildAt(menu).performClick();
		ListView groups = (ListView) goods.findViewById(R.id.list_group);
		groups.performItemClick(null, group, 0);
		if (child >= 0) {
			((ListView) goods.findViewById(R.id.list_child)).performItemClick(null, child, 0);
		}
	}

	private static List<String> names(PullToRefreshListView list) {
		List<String> out = new ArrayList<String>();
		ListView view = list.getRefreshableView();
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getItemAtPosition(i) instanceof Goods) {
				out.add(((Goods) view.getItemAtPosition(i)).getGoodsName());
			}
		}
		return out;
	}
}

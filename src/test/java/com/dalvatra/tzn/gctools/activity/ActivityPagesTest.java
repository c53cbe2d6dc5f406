package com.dalvatra.tzn.gctools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.ShopSteps;
import com.dalvatra.tzn.gctools.business.BusinessDetailAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ActivityPagesTest extends AppCase {

	@Test
	public void theActivityPageComesFromTheServer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailAct.class).putExtra("aac_id", 1002);
		ActivityDetailAct page = Robolectric.buildActivity(ActivityDetailAct.class, intent).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "/app/index.php?"));
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h1>大学城健康跑</h1>") && html.contains("完赛送咖啡一杯"));
		}
	}

	@Test
	public void theStoresOfAnActivityListAndOpenTheStorePage() {
		ActivityStoreAct stores = open(1001);
		Harness.await(() -> Harness.texts(stores.findViewById(R.id.list)).contains("大学城书香咖啡"));
		assertTrue(Harness.texts(stores.findViewById(R.id.list)).contains("汴河路川味小馆"));
		((PullToRefreshListView) stores.findViewById(R.id.list)).getRefreshableView().performItemClick(null, 2, 0);
		assertEquals(102, ShopSteps.follow(BusinessDetailAct.class).getIntent().getIntExtra("id", 0));

		ActivityStoreAct none = open(999);
		Harness.await(() -> Harness.texts(none.findViewById(R.id.loadingview)).contains("此活动不存在或已经关闭，请您谅解！"));

		// Refreshed while the second list is open, the first list gets the rows, not the second.
		PullToRefreshListView list = (PullToRefreshListView) stores.findViewById(R.id.list);
		list.setRefreshing();
		Harness.await(() -> !list.isRefreshing());
		assertEquals(0, none.mAdapter.getCount());
		assertTrue(Harness.texts(list).contains("大学城书香咖啡"));
	}

	private static ActivityStoreAct open(int aacId) {
		ShopSteps.inSuzhou();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStoreAct.class).putExtra("aac_id", aacId);
		return Robolectric.buildActivity(ActivityStoreAct.class, intent).setup().get();
	}
}

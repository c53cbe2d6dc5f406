package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.util.BaiduUtility;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class HomeTest extends AppCase {

	@Test
	public void withNoCityAndNoFixTheServersCitiesAreOfferedAndThePickedOneLoads() {
		HomeAct home = openHome();
		Dialog citys = awaitDialog(R.id.citys);
		assertEquals(List.of("宿州", "唐山", "蚌埠"), Harness.texts(citys.findViewById(R.id.citys)));

		pick(citys, "唐山");
		awaitGoods(home);
		assertEquals("唐山", ((TextView) home.findViewById(R.id.city)).getText().toString());
		List<String> shown = Harness.texts(home.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("万达小龙虾"));
		assertFalse(shown.toString(), shown.contains("汴河路川味小馆"));
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.pointerlayout)).getChildCount());
	}

	@Test
	public void aFixInAKnownCityShowsThatCity() throws Exception {
		HomeAct first = openHome();
		pick(awaitDialog(R.id.citys), "唐山");
		awaitGoods(first);

		// Next start, located in 宿州: the app asks to switch and then shows 宿州.
		locateIn("33.64,116.98,宿州市");
		restart();
		HomeAct home = openHome();
		Dialog ask = awaitDialog(R.id.dialog_msg);
		assertTrue(ask instanceof FreeDialog);
		assertEquals("系统定位您在 宿州，是否切换？", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
		ask.findViewById(R.id.dialog_left_btn).performClick();
		awaitGoods(home);
		assertEquals("宿州", ((TextView) home.findViewById(R.id.city)).getText().toString());
		assertTrue(Harness.texts(home.getWindow().getDecorView()).contains("汴河路川味小馆"));

		// Next start in the city already chosen: no question, its content loads.
		restart();
		int shown = ShadowDialog.getShownDialogs().size();
		home = openHome();
		awaitGoods(home);
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			assertFalse(d instanceof FreeDialog);
		}
		assertEquals("宿州", ((TextView) home.findViewById(R.id.city)).getText().toString());
	}

	@Test
	public void aFixInAnotherCityFromTheCacheAsksAgain() throws Exception {
		HomeAct first = openHome();
		pick(awaitDialog(R.id.citys), "唐山");
		awaitGoods(first);
		locateIn("32.92,117.39,蚌埠市");
		restart();
		openHome();
		awaitDialog(R.id.dialog_msg).cancel();

		// Opened again in the same process: the fix comes from BaiduUtility's cache, with its city.
		openHome();
		Harness.await(() -> ShadowDialog.getLatestDialog() instanceof FreeDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("系统定位您在 蚌埠，是否切换？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
	}

	@Test
	public void aFixReachesHomeWhenALocationListenerWasRegisteredFirst() {
		BaiduUtility.getInstance(RuntimeEnvironment.getApplication()).requestLocation(location -> { });
		ShopSteps.inSuzhou();
		awaitGoods(openHome());
	}

	@Test
	public void aFailedFixWithAChosenCityLoadsItAndTheTimeoutOpensNoMenu() {
		ShopSteps.inSuzhou();
		RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", 0).edit().clear().commit();
		awaitGoods(openHome());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, ShopSteps.sent("api/users/citys"));
	}

	private static HomeAct openHome() {
		return Robolectric.buildActivity(HomeAct.class).setup().get();
	}

	private static void locateIn(String fix) {
		RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", 0).edit().putString("fix", fix).commit();
	}

	private static Dialog awaitDialog(int viewId) {
		Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(Dialog citys, String name) {
		ViewGroup flow = (ViewGroup) citys.findViewById(R.id.citys);
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (((Button) flow.getChildAt(i)).getText().toString().equals(name)) {
				flow.getChildAt(i).performClick();
			}
		}
	}

	private static void awaitGoods(HomeAct home) {
		ListView goods = (ListView) home.findViewById(R.id.goods_listview);
		Harness.await(() -> goods.getCount() > 0);
	}
}

package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalvatra.tzn.gctools.bean.City;
import com.dalvatra.tzn.gctools.goods.GoodsDetailAct;
import com.dalvatra.tzn.gctools.server.LocalServer;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Steps the shop and user-centre tests share: where the user is, logging in, following screens, what was counted and sent. */
public class ShopSteps {

	/** The location device reports a fix on 汴河路 in 宿州, and 宿州 is the city chosen on an earlier start. */
	public static void inSuzhou() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("baidu_location", 0).edit().putString("fix", "33.6410,116.9780,宿州市").commit();
		City city = new City();
		city.code = "sz";
		city.name = "宿州";
		city.area = new ArrayList<String>();
		AppContext.setLocalCity(app, city);
	}

	/** Registers the mobile on the server and logs in through LoginAct, which opens the session the app.* routes know the user by. */
	public static void logIn(LocalServer server, String mobile) {
		server.register(mobile, "secret1");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.editUserName.setText(mobile);
		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Harness.await(login::isFinishing);
	}

	/** GoodsDetailAct for a goods id and type, as the store page opens it, loaded (in 宿州). */
	public static GoodsDetailAct openGoods(int goodsId, int type) {
		inSuzhou();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailAct.class).putExtra("goods_id", goodsId)
				.putExtra("type", type);
		GoodsDetailAct detail = Robolectric.buildActivity(GoodsDetailAct.class, intent).setup().get();
		Harness.await(() -> detail.mGoodsName.getText().length() > 0);
		return detail;
	}

	/** Takes the coupon or card on its detail screen (logged in). */
	public static void take(int goodsId, int type) {
		GoodsDetailAct detail = openGoods(goodsId, type);
		detail.mGoodsAdd.performClick();
		Harness.await(() -> !detail.mGoodsAdd.isEnabled());
	}

	/** The activity the app started last, checked for its class and built from its intent. */
	public static <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The analytics events sent so far. */
	public static List<String> events() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.startsWith("onEvent ")) {
				out.add(item.msg.substring(8));
			}
		}
		return out;
	}

	/** How many requests to the route the app has sent (the clients log each under the tag "lp"). */
	public static int sent(String route) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lp")) {
			n += item.msg.contains("route=" + route + "?") ? 1 : 0;
		}
		return n;
	}
}

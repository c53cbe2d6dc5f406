package com.dalvatra.tzn.gctools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvatra.tzn.gctools.bean.City;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.util.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全局状态：当前用户、当前城市、考勤列表刷新标记，以及一个持久的键值表（"module"、"server" 等）。
 */
public class AppContext extends Application {
	private static final String PREFS = "appcontext";
	/** 服务器地址设置，如 http://127.0.0.1:8080；未设置时使用代码里的地址 */
	public static final String KEY_SERVER = "server";
	/** 摄像头登录账号设置（用户名、密码）；未设置时为 admin / 123456 */
	public static final String KEY_IPC_USER = "ipc_user";
	public static final String KEY_IPC_PASSWORD = "ipc_password";

	private static AppContext instance;

	public static User user;
	/** 服务器判定登录失效时保留的用户 */
	public static User preUser;
	public static boolean isDeBug = false;

	public static City mCurrCity;
	public static ArrayList<City> mCityList;
	public static double Latitude, Longitude;

	public static boolean IS_DIRTY_KQ_REG = false;
	public static boolean IS_DIRTY_KQ_LEAVE = false;
	public static boolean IS_DIRTY_KQ_RECESS = false;
	public static boolean IS_DIRTY_KQ_REG_AUDIT = false;
	/** 请假类型 */
	public static List<String> mLeaveTypeList = new ArrayList<String>(Arrays.asList("事假", "病假"));

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		user = new UserDataManager(this).getUser();
		// 上次选择的城市及城市列表
		mCityList = null;
		mCurrCity = null;
		try {
			JSONArray citys = new JSONArray(getValueWithKey(this, "citys"));
			mCityList = new ArrayList<City>();
			for (int i = 0; i < citys.length(); i++) {
				mCityList.add(toCity(citys.getJSONObject(i)));
			}
			mCurrCity = toCity(new JSONObject(getValueWithKey(this, "city")));
		} catch (Exception e) {
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static String getValueWithKey(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setValueWithKey(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String ipcUser(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_IPC_USER, "admin");
	}

	public static String ipcPassword(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_IPC_PASSWORD, "123456");
	}

	/**
	 * 设置了服务器地址时，用它替换 url 的协议和主机部分
	 */
	public static String serverUrl(String url) {
		String server = instance == null ? "" : getValueWithKey(instance, KEY_SERVER);
		if (server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * 按城市编号或名称查找已加载的城市
	 */
	public static City getCityByCode(String code) {
		if (mCityList != null && code != null) {
			for (City city : mCityList) {
				if (code.equals(city.code) || code.equals(city.name)) {
					return city;
				}
			}
		}
		return null;
	}

	/**
	 * 设置当前城市，并与城市列表一起保存
	 */
	public static void setLocalCity(Context context, City city) {
		mCurrCity = city;
		try {
			JSONArray citys = new JSONArray();
			if (mCityList != null) {
				for (City c : mCityList) {
					citys.put(toJson(c));
				}
			}
			setValueWithKey(context, "citys", citys.toString());
			setValueWithKey(context, "city", toJson(city).toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 每个 key 只在第一次调用时返回 true
	 */
	public static boolean isFirstShow(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("first_" + key, true);
		if (first) {
			sp.edit().putBoolean("first_" + key, false).commit();
		}
		return first;
	}

	/** @param month 从 0 开始的月份 */
	public static String formatDate(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month + 1, day);
	}

	/** @param month 从 0 开始的月份；sec 小于 0 时不带秒 */
	public static String formatDatetime(int year, int month, int day, int hour, int min, int sec) {
		String time = String.format("%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, min);
		return sec < 0 ? time : time + String.format(":%02d", sec);
	}

	private static JSONObject toJson(City city) throws Exception {
		JSONObject json = new JSONObject();
		json.put("code", city.code);
		json.put("name", city.name);
		json.put("status", city.status);
		if (city.area != null) {
			json.put("area", new JSONArray(city.area));
		}
		return json;
	}

	private static City toCity(JSONObject json) throws Exception {
		City city = new City();
		city.code = json.getString("code");
		city.name = json.getString("name");
		city.status = json.optInt("status");
		JSONArray area = json.optJSONArray("area");
		if (area != null) {
			city.area = new ArrayList<String>();
			for (int i = 0; i < area.length(); i++) {
				city.area.add(area.getString(i));
			}
		}
		return city;
	}
}

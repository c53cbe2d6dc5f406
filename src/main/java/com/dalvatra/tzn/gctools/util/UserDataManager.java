/*
 * Stores the logged-in User's fields as separate keys in a private SharedPreferences file named
 * "user" and rebuilds a User from them. Whether the user_id key is present decides whether a saved
 * user exists at all.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvatra.tzn.gctools.bean.User;

/**
 * 保存登录用户，下次启动时恢复
 */
public class UserDataManager {
	private SharedPreferences preferences;

	public UserDataManager(Context context) {
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public void saveUser(User user) {
		// commit writes synchronously; SharedPreferences treats a null string value as removing
		// that key, so saving a user whose user_id is null makes getUser return null afterwards.
		preferences.edit().putString("user_id", user.user_id).putInt("gender", user.gender)
				.putString("portrait", user.portrait).putString("real_name", user.real_name)
				.putString("sso_token", user.sso_token).putString("mobile", user.mobile)
				.putString("type", user.type).commit();
	}

	/** 没有保存的用户时返回 null */
	public User getUser() {
		if (!preferences.contains("user_id")) {
			return null;
		}
		User user = new User();
		user.user_id = preferences.getString("user_id", null);
		// A missing gender defaults to the unknown value; missing strings come back as null.
		user.gender = preferences.getInt("gender", User.genter_unknow);
		user.portrait = preferences.getString("portrait", null);
		user.real_name = preferences.getString("real_name", null);
		user.sso_token = preferences.getString("sso_token", null);
		user.mobile = preferences.getString("mobile", null);
		user.type = preferences.getString("type", null);
		return user;
	}

	public void deleteUser() {
		// Clears every key in this preferences file, not only the ones saveUser writes.
		preferences.edit().clear().commit();
	}
}

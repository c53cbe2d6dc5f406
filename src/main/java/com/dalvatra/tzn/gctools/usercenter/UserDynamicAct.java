/*
 * Sets only the screen title: the "title" extra when it is non-empty, otherwise the user_dynamic
 * string resource; no content view is added.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 用户动态：只有标题（extra title，没有时用默认标题）
 */
public class UserDynamicAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			setTitle(R.string.user_dynamic);
		} else {
			setTitle(title);
		}
	}
}

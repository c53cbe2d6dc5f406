/*
 * Sets only the friends-circle title from a string resource; no content view is added.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;

import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 朋友圈：只有标题
 */
public class FriendsCircleAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_friendscircle);
	}
}

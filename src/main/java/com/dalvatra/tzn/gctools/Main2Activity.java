/*
 * Hosts the app's five main screens as tabs of a TabHost run by this ActivityGroup, with a
 * RadioGroup bar as the visible tab switch. Checking a radio button selects its tab and logs an
 * analytics event, and setCurrentTab goes the other way so the two stay in step. A static instance
 * lets other screens switch tabs, hide or show the bar, or show a guide image. On resume, a
 * non-empty stored "module" value moves to tab 2. Pressing back twice within two seconds ends the
 * whole process.
 */
package com.dalvatra.tzn.gctools;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.usercenter.MineAct;
import com.dalvatra.tzn.gctools.usercenter.MoreAct;
import com.dalvatra.tzn.gctools.util.BaiduUtility;
import com.dalvatra.tzn.gctools.view.FreeDialog;

public class Main2Activity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	public TabHost mTabHost;
	public RadioGroup menuGroup;

	/**
	 * Set in onCreate and read through getInstance; it is null until the first onCreate runs.
	 */
	private static Main2Activity instance;
	/**
	 * Radio ids in the same order as the tabs added in onCreate, so entry i belongs to tab i;
	 * setCurrentTab needs i from 0 to 4.
	 */
	private int[] tabIds = { R.id.radio_mainmenu, R.id.radio_near, R.id.radio_youhui, R.id.radio_mine, R.id.radio_more };

	public static Main2Activity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Main2Activity.instance = this;
		setContentView(R.layout.act_main2);
		ShareSDK.initSDK(this);

		mTabHost = (TabHost) findViewById(R.id.tab_host);
		// Setting up with the local activity manager lets addTab host activities given as Intent
		// content.
		mTabHost.setup(getLocalActivityManager());

		TabHost.TabSpec ts1 = mTabHost.newTabSpec("index");
		ts1.setIndicator("index");
		ts1.setContent(new Intent(this, HomeAct.class));
		mTabHost.addTab(ts1);

		TabHost.TabSpec ts2 = mTabHost.newTabSpec("report");
		ts2.setIndicator("report");
		ts2.setContent(new Intent(this, ReportActivity.class));
		mTabHost.addTab(ts2);

		TabHost.TabSpec ts3 = mTabHost.newTabSpec("kaoqin");
		ts3.setIndicator("goods");
		ts3.setContent(new Intent(this, IpcPlayActivity.class));
		mTabHost.addTab(ts3);

		TabHost.TabSpec ts4 = mTabHost.newTabSpec("mine");
		ts4.setIndicator("mine");
		ts4.setContent(new Intent(this, MineAct.class));
		mTabHost.addTab(ts4);

		TabHost.TabSpec ts5 = mTabHost.newTabSpec("about");
		ts5.setIndicator("mine");
		ts5.setContent(new Intent(this, MoreAct.class));
		mTabHost.addTab(ts5);

		menuGroup = (RadioGroup) findViewById(R.id.menuGroup);
		menuGroup.setOnCheckedChangeListener(this);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		int count = tabWidget.getChildCount();
		// Each built-in tab indicator gets a height of 80 pixels and white text at size 28 sp.
		for (int i = 0; i < count; i++) {
			View view = tabWidget.getChildTabViewAt(i);
			view.getLayoutParams().height = 80;
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			tv.setTextSize(28);
			tv.setTextColor(getResources().getColorStateList(android.R.color.white));
		}

		// tab默认值
		mTabHost.setCurrentTab(0);
		menuGroup.check(findViewById(R.id.radio_mainmenu).getId());
	}

	public void setCurrentTab(int i) {
		mTabHost.setCurrentTab(i);
		// When this changes the checked radio button, the platform calls onCheckedChanged, which
		// sets the same tab again and logs that tab's event.
		menuGroup.check(findViewById(tabIds[i]).getId());
	}

	public void showTabMenus() {
		menuGroup.setVisibility(View.VISIBLE);
	}

	public void hideTabMenus() {
		menuGroup.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String module = "";
		try {
			module = AppContext.getValueWithKey(getApplicationContext(), "module");
		} catch (Exception e) {
			module = "";
		}
		// Any non-empty value selects tab 2, not only a known one, and the value is not cleared
		// here.
		if (module.length() > 0) {
			if (mTabHost.getCurrentTab() != 2)
				setCurrentTab(2);
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		BaiduUtility.getInstance(this.getApplicationContext()).Stop();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// After finishing, the process is killed and the VM exits, so leaving this screen ends
		// everything running in the app's process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id outside the five cases leaves event empty, and the empty string is still passed to
		// the analytics call.
		String event = "";
		switch (checkedId) {
		case R.id.radio_mainmenu:
			mTabHost.setCurrentTab(0);
			event = "HomePageTabBarClick";
			break;
		case R.id.radio_near:
			mTabHost.setCurrentTab(1);
			event = "ReportTabBarClick";
			break;
		case R.id.radio_youhui:
			mTabHost.setCurrentTab(2);
			event = "KaoqinTabBarClick";
			break;
		case R.id.radio_mine:
			mTabHost.setCurrentTab(3);
			event = "MyTabBarClick";
			break;
		case R.id.radio_more:
			mTabHost.setCurrentTab(4);
			event = "MoreTabBarClick";
			break;
		default:
			break;
		}
		MobclickAgent.onEvent(this, event);
	}

	private ViewStub stub = null;

	/**
	 * A ViewStub can inflate only once, so the first call inflates it and later calls only make it
	 * visible again. Tapping the image hides it, and resourceId is set as the picture on every
	 * call.
	 */
	public void showGuide(int resourceId) {
		if (stub == null) {
			stub = (ViewStub) findViewById(R.id.guide);
			stub.inflate();
		} else {
			stub.setVisibility(View.VISIBLE);
		}
		ImageView image = (ImageView) findViewById(R.id.img_guide);
		image.setEnabled(true);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stub.setVisibility(View.GONE);
			}
		});
		image.setImageResource(resourceId);
	}

	public void showLocationDialog() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("提高“我的位置”精确度");
		mDialog.setMessage("如需获取更精确的位置服务，请您在室外时执行以下操作：在位置设置中打开GPS");
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				// Request code 101 is taken by onActivityResult and not handled further.
				startActivityForResult(intent, 101);
			}
		});
		mDialog.show();
	}

	public void showNetWorkUnuseful() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("提示");
		mDialog.setMessage("网络不可用");
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivityForResult(intent, 101);
			}
		});
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 101:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}

	long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first back press always shows the toast and records the
			// time. A press at T followed by one at T+1500 finishes; a second press at T+2500
			// shows the toast again. Back is always consumed here, so the default back handling
			// never runs.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}

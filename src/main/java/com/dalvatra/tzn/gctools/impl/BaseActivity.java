/*
 * Base Activity that gives every screen a shared title bar with three buttons, overlay views for
 * loading and network errors, a progress dialog, slide transitions on finish, and a one-time setup
 * of XG push registration with a custom notification style. Subclasses call super.onCreate first,
 * then put their content under the title bar with addView and override the empty hooks
 * btnright1Click, btnright2Click, retry and onLocationOpen. The static isInitPush flag is shared
 * by all instances: onCreate sets it before push_init runs, and the push handler later sets it
 * from the registration result. push_init creates pushMessage, which both registration callbacks
 * and NoticeReceiver send to that handler.
 */
package com.dalvatra.tzn.gctools.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibViewFinder;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.util.NewToast;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
	/**
	 * Parent of the title bar, the content added by addView, and the loading and network-error
	 * overlays.
	 */
	protected RelativeLayout rootLayout = null;
	LinearLayout netWorkErrlayout = null;
	/**
	 * Loading overlay currently attached to rootLayout; null when none is shown.
	 */
	LinearLayout loaddingDialog = null;
	protected TextView btnLeft;
	protected TextView btnRight1;
	protected TextView btnRight2;
	RelativeLayout titleBar = null;
	/**
	 * finish() reads this flag to pick the slide pair; isDefaultAnimation true skips the override
	 * entirely.
	 */
	protected boolean isLeftEntry = false; // 方向是否是left
	protected boolean isDefaultAnimation = false; // 是否是默认的动画
	protected ProgressBar progressBar1;

	private ProgressDialog mProgressDialog;
	private NoticeReceiver noticeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setContentView must come before every findViewById below, and addView, setTitle and the
		// overlays all depend on the fields set here, so subclasses must call super.onCreate
		// before using them.
		setContentView(R.layout.act_base);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		btnLeft = (TextView) findViewById(R.id.btnLeft);
		btnRight1 = (TextView) findViewById(R.id.btnRight1);
		btnRight2 = (TextView) findViewById(R.id.btnRight2);
		btnLeft.setOnClickListener(titleBarClickListener);
		btnRight1.setOnClickListener(titleBarClickListener);
		btnRight2.setOnClickListener(titleBarClickListener);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// Because the flag is static, only a BaseActivity created while it is false runs
		// push_init; a failed registration result sets it back to false, so a later onCreate
		// registers again.
		if (!isInitPush) {
			isInitPush = true;
			push_init();
		}
	}

	@Override
	protected void onDestroy() {
		// Only a receiver stored in this field is unregistered.
		if (noticeReceiver != null) {
			unregisterReceiver(noticeReceiver);
		}
		super.onDestroy();
	}

	public class NoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sends the shared pushMessage with code 1048576; push_init must have run in this
			// instance first, or pushMessage is null.
			pushMessage.what = 1048576;
			pushMessage.sendToTarget();
		}
	}

	private View.OnClickListener titleBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Routes each title-bar click by view id to an overridable hook, so subclasses change
			// behaviour without replacing the listener.
			switch (v.getId()) {
			case R.id.btnLeft: {
				btnLeftClick();
				break;
			}
			case R.id.btnRight1:
				btnright1Click();
				break;
			case R.id.btnRight2:
				btnright2Click();
				break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent() calls return it instead of the one that first
		// created the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity 结束 和后台运行时、如果停止push服务，则需要添加这段代码
		XGPushManager.onActivityStoped(this);
		// MobclickAgent.onPause must pair with the onResume call below for Umeng session
		// statistics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果在activity start 和后台运行时停止push服务，则需要添加这段代码
		// 此方法和 XGPushManager.onActivityStoped(this)
		// 必需成对出现，否则统计不正确
		XGPushManager.onActivityStarted(this);
		MobclickAgent.onResume(this);
	}

	/**
	 * Shows only the icon: the drawable goes on the left and the text is cleared; a null button is
	 * ignored.
	 */
	protected void setButtonIcon(TextView btn, int resouceId) {
		if (btn != null) {
			Drawable icon = getResources().getDrawable(resouceId);
			btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			btn.setText(null);
		}
	}

	protected void setButtonText(TextView btn, String text) {
		if (btn != null) {
			// Clears any icon set by setButtonIcon, so the button shows only text.
			btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			btn.setText(text);
		}
	}

	protected void btnLeftClick() {
		// Goes through the overridden finish(), so the slide transition and the waiting-dialog
		// cleanup apply.
		finish();
	}

	protected void btnright1Click() {
	}

	protected void btnright2Click() {
	}

	/**
	 * 显示顶部的等待进度
	 */
	protected void showTopbarWaitStatus() {
		progressBar1.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏顶部的等待进度
	 */
	protected void hideTopbarWaitStatus() {
		progressBar1.setVisibility(View.GONE);

	}

	/**
	 * 判断是否登录
	 */
	protected boolean checkIsLogin() {
		// Logged in means AppContext.user is non-null; nothing else is checked.
		boolean isLogin = AppContext.user == null ? false : true;
		return isLogin;
	}

	/**
	 * 隐藏TitleBar
	 */
	protected void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	/**
	 * 显示TitleBar
	 */
	protected void showTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加自定义layout到内容布局
	 * 
	 * @param layout
	 */
	protected void addView(View layout) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Placing the view below the title bar keeps content from being covered by it.
		params.addRule(RelativeLayout.BELOW, R.id.titleBar);
		rootLayout.addView(layout, params);
		// Runs after the view is attached, so anything it looks up from this activity can see the
		// new views.
		LibViewFinder.findView(this);
	}

	/**
	 * 添加自定义layout到内容布局
	 * 
	 * @param layoutId
	 */
	protected void addView(int layoutId) {
		// Inflating with a null parent drops the layout's own root params; addView then applies
		// full-size params below the title bar.
		View view = View.inflate(this, layoutId, null);
		addView(view);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void setTitle(CharSequence title) {
		String tagName = "title";
		// The title TextView is found by its tag, created only on the first call and reused
		// afterwards; views added by setTitle(View) carry no tag, so getTitleText does not see
		// them.
		TextView titleText = (TextView) titleBar.findViewWithTag(tagName);
		if (titleText == null) {
			titleText = new TextView(getApplicationContext());
			titleText.setTag(tagName);
			titleText.setTextSize(17);
			titleText.setTextColor(getResources().getColor(
					android.R.color.black));
			titleText.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleBar.addView(titleText, params);
		}

		titleText.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	public String getTitleText() {
		String tagName = "title";
		// Returns null until setTitle(CharSequence) or setTitle(int) has created the tagged view.
		TextView titleText = (TextView) titleBar.findViewWithTag(tagName);
		if (titleText != null) {
			return titleText.getText().toString();
		} else {
			return null;
		}
	}

	protected void setTitle(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Centres the custom view between the left button and the second right button.
		params.addRule(RelativeLayout.RIGHT_OF, R.id.btnLeft);
		params.addRule(RelativeLayout.LEFT_OF, R.id.btnRight2);
		titleBar.addView(view, params);
	}

	protected void setTitle(View view, RelativeLayout.LayoutParams params) {
		titleBar.addView(view, params);
	}

	public void showLoadingDialog() {
		// Removing any previous overlay first keeps at most one loading view in rootLayout.
		closeLoadingDialog();
		loaddingDialog = (LinearLayout) View.inflate(getApplicationContext(),
				R.layout.loading_dialog, null);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loaddingDialog, lp);
	}

	public void showLoadingDialog(String loadText) {
		closeLoadingDialog();
		loaddingDialog = (LinearLayout) View.inflate(getApplicationContext(),
				R.layout.loading_dialog, null);
		TextView loadTextView = (TextView) loaddingDialog
				.findViewById(R.id.loading_text);
		// Same as showLoadingDialog() except that the loading_text view shows the caller's text.
		loadTextView.setText(loadText);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loaddingDialog, lp);
	}

	public void closeLoadingDialog() {
		if (loaddingDialog != null) {
			loaddingDialog.setVisibility(View.GONE);
		}
		// Runs even when the field is null; the field is cleared afterwards so the next show
		// starts fresh.
		rootLayout.removeView(loaddingDialog);
		loaddingDialog = null;
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param msg
	 *            提示文字
	 * @param cancelable
	 *            是否可以取消
	 */
	public void showWaitingDialog(String msg, boolean cancelable) {
		// Dismisses the earlier dialog so only the one stored in mProgressDialog stays tracked.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();

	}

	/**
	 * 默认不可以取消
	 * 
	 * @param msg
	 */
	public void showWaitingDialog(String msg) {
		showWaitingDialog(msg, false);
	}

	public void showWaitingDialog(int resouceId) {
		String msg = getResources().getString(resouceId);
		showWaitingDialog(msg);
	}

	/**
	 * 关闭等待对话框
	 */
	public void closeWaitingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was no longer showing, so the next show builds a new
		// dialog.
		mProgressDialog = null;
	}

	/**
	 * 显示网络错误提示
	 */
	public void showNetworkError(final String tag) {
		// While an error view is already shown, further calls do nothing and the first tag is
		// kept; a retry click calls retry(tag), then removes the view and clears the field so the
		// next call creates it again.
		if (netWorkErrlayout == null) {
			netWorkErrlayout = (LinearLayout) View.inflate(
					getApplicationContext(), R.layout.network_err, null);
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootLayout.addView(netWorkErrlayout, lp);
			Button btnReTry = (Button) netWorkErrlayout
					.findViewById(R.id.btnRetry);
			btnReTry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retry(tag);
					rootLayout.removeView(netWorkErrlayout);
					netWorkErrlayout = null;
				}
			});
		}
	}

	/**
	 * Toast实现
	 * 
	 * @param info
	 */
	public void showToast(String info) {
		NewToast.makeText(getApplicationContext(), R.drawable.logo, info,
				Toast.LENGTH_SHORT).show();
	}

	public void retry(String tag) {
	}

	@Override
	public void finish() {
		// The same transition pair is applied before and after super.finish(); isLeftEntry true
		// gives slide_right_in/slide_left_out, false gives slide_left_in/slide_right_out.
		if (!isDefaultAnimation) {
			if (isLeftEntry) {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}

		super.finish();

		if (!isDefaultAnimation) {
			if (isLeftEntry) {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		}

		// Dismissing the progress dialog here keeps it from outliving the finishing activity.
		closeWaitingDialog();

	}

	public void showLocationDialog() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("提高“我的位置”精确度");
		mDialog.setMessage("如需获取更精确的位置服务，请您在室外时执行以下操作：在位置设置中打开GPS");
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 101 marks the location-settings screen; onActivityResult recognises
				// it by this number.
				startActivityForResult(intent, 101);
			}
		});
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 位置设置页面返回的结果不交给父类处理
		if (requestCode != 101) {
			// Every other request code reaches the superclass unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onLocationOpen() {
	}

	/**
	 * 获取设备对推送标识的token
	 */
	protected String getPushToken() {
		// Reads the token XG stored for this device; it depends on registration started in
		// push_init.
		return XGPushConfig.getToken(BaseActivity.this);
	}

	// !----------------- 推送功能部分 ---------------------
	public static boolean isInitPush = false;

	private void push_init() {
		// pushMessage has to exist before registerPush is called, because both callbacks write into it. The
		// handler belongs to the thread running onCreate, so handleMessage runs on that thread.
		pushMessage = new HandlerExtension(this).obtainMessage();

		// 开启logcat输出，方便debug，发布时请关闭
		XGPushConfig.enableDebug(this, false);
		XGPushConfig.setAccessId(this, 0L);
		XGPushConfig.setAccessKey(this, "YOUR_XG_ACCESS_KEY");
		// 如果需要知道注册是否成功，请使用registerPush(getApplicationContext(),
		// XGIOperateCallback)带callback版本
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						// On success the message carries code 0x1000, which makes the handler set
						// isInitPush to true.
						CacheManager.getRegisterInfo(getApplicationContext());
						Log.w("TPush", "+++ register push sucess.");
						pushMessage.obj = "+++ register push sucess. token:" + data;
						pushMessage.what = 0x1000;
						pushMessage.sendToTarget();

					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
						// Code 0x1001 makes the handler reset isInitPush to false, so push_init
						// runs again on a later onCreate.
						pushMessage.what = 0x1001;
						pushMessage.obj = "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg;
						pushMessage.sendToTarget();
					}
				});

		// Installs the custom notification style right after the registration request, within the
		// same one-time setup.
		initCustomPushNotificationBuilder(this);
	}

	/**
	 * 初始化自定义推送通知样式
	 * 
	 * @param context
	 */
	private void initCustomPushNotificationBuilder(Context context) {
		// 获取构建通知对象
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
		// 设置声音、默认震动和不可清除标志
		build.setSound(RingtoneManager
				.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM))
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setFlags(Notification.FLAG_NO_CLEAR);

		// These ids must match the views in the notification layout that the builder fills.
		int resId = R.layout.notification;
		int contentId = R.id.content;
		int titleId = R.id.title;



		build.setLayoutId(resId);// 自定义的xml，注意和参数内的资源编号一致，可参照demo
		build.setLayoutTextId(contentId); // 内容在自定义布局的id编号
		build.setLayoutTitleId(titleId);// 标题在自定义布局的id编号
		build.setLayoutIconDrawableId(R.drawable.ic_launcher);// 图标ico默认id编号可使用
		build.setIcon(R.drawable.ic_launcher);// 状态栏图标自定义图片，考虑到多平台适配，必须调用这方法，
		build.setLayoutTimeId(R.id.time);
		// 资源id
		build.setNotificationLargeIcon(R.drawable.ic_launcher);

		// Makes this builder the default for incoming push notifications.
		XGPushManager.setDefaultNotificationBuilder(this, build);
	}

	/**
	 * A single Message obtained from HandlerExtension, so its target is that handler and
	 * sendToTarget delivers it to handleMessage.
	 */
	Message pushMessage = null;

	/**
	 * Static nested class holding the activity through a WeakReference, so pending messages do not
	 * keep the activity alive.
	 */
	private static class HandlerExtension extends Handler {

		WeakReference<BaseActivity> mActivity;

		HandlerExtension(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new BaseActivity();
			}
			if (msg != null) {
				// Code 0x1000 sets the flag, 0x1001 clears it, and any other code, such as
				// 1048576, leaves it unchanged.
				if (msg.what == 0x1000) {
					isInitPush = true;
				} else if (msg.what == 0x1001) {
					isInitPush = false;
				}
			}

		}

	}

	// !=============== 推送功能部分 ===================
}

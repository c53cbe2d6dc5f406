/*
 * Registers a new account by mobile number, verification code and password, then saves the result
 * as the signed-in user and finishes. getVerCode requests a code and starts a TimerTask, whose
 * notify callbacks count down on the code button, and onResult reports how the code request went.
 * register checks the form before posting, and onSuccess builds a User from the returned token and
 * id, stores it and broadcasts the login. The right title button instead clears any stored user
 * and switches to the login screen.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.sharedme.httphanlder.TimerTask;
import com.sharedme.httphanlder.VerificationcodeHanlder;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.bean.XTUser;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.UserDataManager;

public class RegisterAct extends BaseActivity implements
		HttpCallBack<XTUser>, VerificationcodeHanlder.OnCallBack,
		TimerTask.TimerCallBack {

	@ViewAnno(onClicK = "register")
	public Button btnRegister;

	@ViewAnno
	public EditText userName;

	@ViewAnno
	public CheckBox checkIsRead;

	@ViewAnno(onClicK = "getVerCode")
	public TextView btnGetVerCode;

	@ViewAnno
	public EditText editInvCode;

	@ViewAnno
	public EditText editPassWord;

	@ViewAnno
	public EditText confimPassword;

	@ViewAnno(onClicK = "readAgreeMent")
	public TextView agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_register);
		setTitle("注册");
		btnRight2.setText("登录");
		editInvCode.setText("121212");

	}

	@Override
	protected void btnright2Click() {
		// The in-memory user and the stored user are both cleared and a logout is broadcast before
		// LoginAct opens, so no earlier session carries over.
		AppContext.user = null;
		new UserDataManager(getApplicationContext()).deleteUser();
		LoginStateManager.getInstance().notifyLogOut();
		Intent i = new Intent(getApplicationContext(), LoginAct.class);
		startActivity(i);
		finish();
	}

	public void getVerCode() {
		String mob = userName.getText().toString();
		// Needs exactly 11 characters; the text is not checked for digits.
		if (TextUtils.isEmpty(mob) || mob.length() != 11) {
			showToast("请填写正确的手机号码");
			return;
		}
		VerificationcodeHanlder hanlder = new VerificationcodeHanlder(
				getApplicationContext(), this);
		hanlder.sendPostRequest(mob);
		showLoadingDialog("正在获取验证码，请稍候...");
		// Disabled at once so a second code cannot be requested before the countdown in notify
		// takes over.
		btnGetVerCode.setClickable(false);
		new TimerTask(this).execute("");
	}

	/**
	 * Checks run in order and stop at the first failure: mobile, code, password, password match,
	 * agreement box. Unlike getVerCode, this only checks that the mobile is not empty.
	 */
	public void register() {
		if (TextUtils.isEmpty(userName.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(editInvCode.getText().toString())) {
			showToast("请输入验证码");
			return;
		}
		if (TextUtils.isEmpty(editPassWord.getText().toString())) {
			showToast("请输入密码");
			return;
		}
		if (!editPassWord.getText().toString()
				.equals(confimPassword.getText().toString())) {
			showToast("密码和确认密码不一致");
			return;
		}
		if (!checkIsRead.isChecked()) {
			showToast("请您阅读并同意注册协议");
			return;
		}
		HttpClent<XTUser> clent = new HttpClent<XTUser>(
				getApplicationContext());
		clent.setGenericClass(XTUser.class);
		clent.setHttpCallBack(this);
		clent.setUrlPath("api/register");
		clent.addParam("mob", userName.getText().toString());
		clent.addParam("password", editPassWord.getText().toString());
		clent.addParam("code", editInvCode.getText().toString());
		clent.addNode("data", XTUser.class);
		clent.sendPostRequest();
		// The loading dialog is closed in onFinish.
		showLoadingDialog("正在注册，请稍候...");
	}

	/**
	 * Opens the registration agreement in a web view, with its address passed through
	 * AppContext.serverUrl.
	 */
	public void readAgreeMent() {
		IntentUtility
				.toWebView(
						this,
						"注册协议",
						AppContext.serverUrl("http://203.0.113.10/app/index.php?route=?app=index&act=regcond"));
	}

	@Override
	public void onResult(boolean ok, String msg) {
		closeLoadingDialog();
		if (ok)
			showToast("验证码已经发送到您的手机，请注意查收！");
		else
			showToast(msg);
	}

	@Override
	public void onSuccess(XTUser m, Object... objects) {
		showToast(m.token);
		User user = new User();
		user.gender = User.genter_man;
		user.mobile = userName.getText().toString();
		user.portrait = null;
		user.real_name = userName.getText().toString();
		user.sso_token = m.token;
		user.type = "android";
		user.user_id = m.userid;
		new UserDataManager(getApplicationContext()).saveUser(user);
		LoginStateManager.getInstance().notifyLogin(user);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}

	@Override
	public void notify(int currentCount) {
		if (currentCount > 0) {
			btnGetVerCode.setClickable(false);
			btnGetVerCode.setText("重新获取" + currentCount + "s");
		} else {
			btnGetVerCode.setClickable(true);
			btnGetVerCode.setText("获取验证码");
		}
	}
}

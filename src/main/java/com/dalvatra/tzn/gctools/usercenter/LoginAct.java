package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.bean.XTUser;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.UserDataManager;

/**
 * 登录
 */
public class LoginAct extends BaseActivity implements HttpCallBack<XTUser> {

	@ViewAnno
	public EditText editUserName;

	@ViewAnno
	public EditText editPassWord;

	@ViewAnno(onClicK = "login")
	public Button btnLogin;

	@ViewAnno(onClicK = "findPassWord")
	public TextView forgetPassWord;

	@ViewAnno(onClicK = "register")
	public TextView tvNoneToReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_login);
		setTitle("登录");
	}

	public void login() {
		if (TextUtils.isEmpty(editUserName.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(editPassWord.getText().toString())) {
			showToast("请输入密码");
			return;
		}
		HttpClent<XTUser> clent = new HttpClent<XTUser>(
				getApplicationContext());
		clent.setGenericClass(XTUser.class);
		clent.setHttpCallBack(this);
		clent.setUrlPath("api/login");
		clent.addParam("mob", editUserName.getText().toString());
		clent.addParam("password", editPassWord.getText().toString());
		clent.addNode("data", XTUser.class);
		clent.sendPostRequest();
		showLoadingDialog("正在登录，请稍候...");
	}

	/**
	 * 注册页注册成功后自己登录，它的"登录"按钮会打开新的登录页，所以这里先关闭
	 */
	public void register() {
		startActivity(new Intent(this, RegisterAct.class));
		finish();
	}

	public void findPassWord() {
		startActivity(new Intent(this, FindPassWordAct.class));
	}

	@Override
	public void onSuccess(XTUser m, Object... objects) {
		User user = new User();
		user.gender = User.genter_man;
		user.mobile = editUserName.getText().toString();
		user.portrait = null;
		user.real_name = editUserName.getText().toString();
		user.sso_token = m.token;
		user.type = "android";
		user.user_id = m.userid;
		new UserDataManager(this).saveUser(user);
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
}

/*
 * Sets a new password for the mobile number and verification code passed in the launching intent.
 * reset checks that the password is not empty and was typed the same twice, then posts it with
 * those two extras. Success returns RESULT_OK and closes the screen; failure shows the server
 * message and leaves the form open.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class ReSetPassWord extends BaseActivity implements HttpCallBack<Object>{
	@ViewAnno
	public EditText editPassWord;
	@ViewAnno
	public EditText editConfimPassWord;
	@ViewAnno(onClicK = "reset")
	public Button resetPassWord;
	/**
	 * Read from the "invCode" extra in onCreate; null if the caller did not supply it.
	 */
	String invCode = null;
	String mobile=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_resetpasswork);
		invCode  = getIntent().getStringExtra("invCode");
		mobile = getIntent().getStringExtra("mobile");
		setTitle("密码重置");
	}
	
	/**
	 * Named in the ViewAnno on resetPassWord, so it runs when that button is clicked; the first
	 * failed check shows a toast and nothing is sent.
	 */
	public void reset(){
		String passWord = editPassWord.getText().toString();
		if(TextUtils.isEmpty(passWord)){
			showToast("请输入新密码");
			return;
		}
		if(!passWord.equals(editConfimPassWord.getText().toString())){
			showToast("你两次输入的密码不一致，请检查后从新输入。");
			return;
		}
		HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext());
		clent.setHttpCallBack(this);
		clent.setMode(0);
		clent.setUrlPath("app.user.findpwd");
		clent.addParam("password", passWord);
		clent.addParam("mobile", mobile);
		clent.addParam("code", invCode);
		clent.sendPostRequest();
		// onFinish closes this dialog again.
		showLoadingDialog("正在找回密码，请稍候");
	}

	@Override
	public void onSuccess(Object m, Object... objects) {
		showToast("修改成功");
		this.setResult(RESULT_OK);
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

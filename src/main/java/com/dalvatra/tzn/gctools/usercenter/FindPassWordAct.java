package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.sharedme.httphanlder.TimerTask;
import com.sharedme.httphanlder.VerificationcodeHanlder;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 找回密码：获取验证码后到密码重置页
 */
public class FindPassWordAct extends BaseActivity implements
		VerificationcodeHanlder.OnCallBack, TimerTask.TimerCallBack {

	@ViewAnno
	public EditText userName;

	@ViewAnno(onClicK = "getVerCode")
	public TextView btnGetVerCode;

	@ViewAnno
	public EditText editInvCode;

	@ViewAnno(onClicK = "findPassWord")
	public Button btnFindPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_findpassword);
		setTitle("找回密码");
	}

	public void getVerCode() {
		String mob = userName.getText().toString();
		if (TextUtils.isEmpty(mob) || mob.length() != 11) {
			showToast("请填写正确的手机号码");
			return;
		}
		VerificationcodeHanlder hanlder = new VerificationcodeHanlder(
				getApplicationContext(), this);
		hanlder.sendPostRequest(mob);
		showLoadingDialog("正在获取验证码，请稍候...");
		btnGetVerCode.setClickable(false);
		new TimerTask(this).execute("");
	}

	public void findPassWord() {
		if (TextUtils.isEmpty(userName.getText().toString())) {
			showToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(editInvCode.getText().toString())) {
			showToast("请输入验证码");
			return;
		}
		Intent intent = new Intent(this, ReSetPassWord.class);
		intent.putExtra("mobile", userName.getText().toString());
		intent.putExtra("invCode", editInvCode.getText().toString());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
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

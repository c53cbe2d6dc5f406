/*
 * Feedback form that checks the contact and content fields and posts them to the feedback
 * endpoint. While the request runs, it shows a loading dialog. On success it thanks the user and
 * closes the screen. A failure shows the returned message. onTextChanged caps the content at 255
 * characters.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class AdsAct extends BaseActivity implements HttpCallBack<Object>,TextWatcher{
	@ViewAnno
	public EditText editInfo;
	@ViewAnno
	public EditText editEmail;
	@ViewAnno(onClicK = "feedBack")
	public Button btnFeedback;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_feedback);
		setTitle("意见反馈");
		
		editInfo.addTextChangedListener(this);
		
		// The contact field is prefilled with the mobile number only when a user is logged in.
		if(AppContext.user != null){
			editEmail.setText(AppContext.user.mobile);
		}
	}
	
	public void feedBack(){
		String email = editEmail.getText().toString().trim();
		// Contact is checked before content, so only the first empty field is reported.
		if(TextUtils.isEmpty(email)){
			showToast("联系方式不能为空");
		}else{
			String info = editInfo.getText().toString().trim();
			if(TextUtils.isEmpty(info)){
				showToast("反馈内容不能为空");
			}else{
				HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext(),this, Object.class);
				clent.setMode(HttpClent.MODE_NO_DATANODE);
				clent.setUrlPath("api/services/feedback");
				clent.addParam("content", info);
				clent.addParam("contact", email);
				clent.sendPostRequest();
				
				// The dialog is closed in onFinish once the request ends.
				showLoadingDialog("正在提交反馈信息，请稍候...");
			}
		}
	}

	@Override
	public void onSuccess(Object m, Object... objects) {
		showToast("提交成功，感谢您的参与。");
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Pasting 300 characters keeps the first 255. The setText call fires this method again,
		// but the length is now 255, so it stops there.
		if(editInfo.getText().toString().length() > 255){
			editInfo.setText(editInfo.getText().toString().subSequence(0, 255));
			showToast("反馈内容应少于255字");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

/*
 * Form for adding a customer to an agent's account, or for editing one passed in as the "customer"
 * extra. The save button and the title bar's right button both go through btnright2Click. It
 * validates the fields and then calls addFreeCustomer, which POSTs them to api/users/addcustomer.
 * On success the activity returns RESULT_OK and closes.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.FreeCustomer;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/** 添加客户 */
public class AddCustomerAct extends BaseActivity{
	@ViewAnno
	public EditText editMobile;
	@ViewAnno
	public EditText editName;
	@ViewAnno
	public EditText editFirst_letter;
	@ViewAnno(onClicK="save")
	public Button btnFeedback;
	
	private int id = 0;
	private FreeCustomer customer;
	private String saler;//经纪人账号手机号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_addcustomer);
		setButtonText(btnRight2, "保存");
		setTitle("增加我的客户");
		
		editFirst_letter.setText("Z");
		
		// The agent's mobile comes from the "saler" extra, falling back to the logged-in user's
		// mobile.
		saler = getIntent().getStringExtra("saler");
		if(saler == null){
			saler = AppContext.user.mobile;
		}
		
		//修改客户信息
		if(getIntent().hasExtra("customer")){
			customer = (FreeCustomer) getIntent().getSerializableExtra("customer");
			editMobile.setText(customer.mobile);
			// In edit mode the mobile is shown but locked.
			editMobile.setEnabled(false);
			editName.setText(customer.real_name);
			editFirst_letter.setText(customer.first_letter);
		}
	}
	
	@Override
	protected void btnright2Click() {
		if(TextUtils.isEmpty(editMobile.getText().toString())){
			showToast("客户手机号不能为空");
		}else if(TextUtils.isEmpty(editName.getText().toString())){
			showToast("客户名称不能为空");
		}else{
				// A blank first letter falls back to "Z", and the whole field is then upper-cased,
				// so "ab" is sent as "AB".
				if(TextUtils.isEmpty(editFirst_letter.getText().toString())){
					editFirst_letter.setText("Z");
				}
				
				editFirst_letter.setText(editFirst_letter.getText().toString().toUpperCase());
				// Checked last, so field errors are reported before a missing agent mobile.
				if(TextUtils.isEmpty(saler)){
					showToast("本帐号手机号参数错误");
				}else{
					addFreeCustomer();
				}
		}
	}
	
	public void save(){
		btnright2Click();
	}
	
	private void addFreeCustomer(){
		showWaitingDialog("正在添加客户...");
		HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext());
		clent.setLogTag("lp");
		clent.setGenericClass(FreeCustomer.class);
		clent.setUrlPath("api/users/addcustomer");
		clent.setHttpCallBack(new HttpCallBack<Object>() {
			@Override
			public void onSuccess(Object m, Object... objects) {
				showToast("添加成功");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			@Override
			public void onFinish() {
				// Closes the waiting dialog shown at the top of addFreeCustomer.
				closeWaitingDialog();
				
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);
			}
		});
		clent.setMode(0);
		clent.addParam("mobile", editMobile.getText().toString());
		clent.addParam("saler", saler);
		clent.addParam("real_name", editName.getText().toString());
		// portrait and user_id are always sent empty.
		clent.addParam("portrait", "");
		clent.addParam("first_letter", editFirst_letter.getText().toString());
		clent.addParam("user_id", "");
		// Only an edit sends user_customers_id; without it the request carries just the customer's
		// fields.
		if(customer != null)
			clent.addParam("user_customers_id", String.valueOf(customer.user_customers_id));
		clent.sendPostRequest();
		}
}

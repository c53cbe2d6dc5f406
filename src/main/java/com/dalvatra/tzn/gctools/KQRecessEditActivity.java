/*
 * Shows one recess record, lets the user edit it, and submits or deletes it on the server. A
 * KQRecess passed under the "kTag_KQ_RECESS_EDIT" extra is copied into a KQRecessEdit. The date
 * pickers and period buttons write into that KQRecessEdit as the user picks. The two status
 * buttons call saveData, and the right button calls removeRecess. Both set form_oper first, so
 * that after a redirect to LoginAct the listener registered in checkLogon re-runs the same action.
 * A successful request sets AppContext.IS_DIRTY_KQ_RECESS and calls btnLeftClick.
 */
package com.dalvatra.tzn.gctools;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.bean.KQRecess;
import com.dalvatra.tzn.gctools.bean.KQRecessEdit;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KQRecessEditActivity extends BaseActivity{


	@ViewAnno(id=R.id.btnStatus0)  
	public Button btnStatus1;
	@ViewAnno(id=R.id.btnStatus1)  
	public Button btnStatus2;

	@ViewAnno(id=R.id.auditOpinionLayout)
	public LinearLayout auditOpinionLayout;
	@ViewAnno(id=R.id.opinion)
	public TextView opinion;
	
	@ViewAnno(id = R.id.editExtDate,onClicK = "selectExtDate")
	public TextView editExtDate;
	@ViewAnno(id = R.id.btn_ext_time_sw,onClicK = "selectExtTimeSW")
	public Button btn_ext_time_sw;
	@ViewAnno(id = R.id.btn_ext_time_xw,onClicK = "selectExtTimeXW")
	public Button btn_ext_time_xw;
	@ViewAnno(id = R.id.btn_ext_time_qt,onClicK = "selectExtTimeQT")
	public Button btn_ext_time_qt;
	
	@ViewAnno(id = R.id.editRestDate,onClicK = "selectRestDate")
	public TextView editRestDate;
	@ViewAnno(id = R.id.btn_rest_time_sw,onClicK = "selectRestTimeSW")
	public Button btn_rest_time_sw;
	@ViewAnno(id = R.id.btn_rest_time_xw,onClicK = "selectRestTimeXW")
	public Button btn_rest_time_xw;
	@ViewAnno(id = R.id.btn_rest_time_qt,onClicK = "selectRestTimeQT")
	public Button btn_rest_time_qt;
	
	@ViewAnno(id=R.id.editReason)
	public EditText editReason;

	private KQRecessEdit mRecessEdit;
	
    private FreeDialog mDialog;
	
	/**
	 * Shared by both status buttons. The tag set in init (0 or 1) becomes oper_status, which
	 * saveData sends as the "status" parameter.
	 */
	private View.OnClickListener postButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String tag = v.getTag().toString();
			mRecessEdit.oper_status = tag;
			saveData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		addView(R.layout.act_kq_recess_edit);
		
		init();
	}
	
	private void init(){
		// A fresh KQRecessEdit is filled only when a record arrives in the extras, so the text
		// fields below may still be null. That is why the period strings are null-checked before
		// they are compared.
		mRecessEdit = new KQRecessEdit();
		
		Intent  intent = getIntent();
		if(intent.getExtras() != null){
			Serializable extObject = intent.getExtras().getSerializable("kTag_KQ_RECESS_EDIT");
			if(extObject != null){
				KQRecess data =  (KQRecess)extObject;
				if(data != null){
					
					mRecessEdit.setData(data);
				}
			}			
		}		
		
		setTitle("我的调休");
		// These tags are the only source of oper_status. Changing them changes the status value
		// posted by saveData.
		btnStatus1.setTag(0);
		btnStatus2.setTag(1);
        btnStatus1.setOnClickListener(postButtonClickListener);
        btnStatus2.setOnClickListener(postButtonClickListener);
		// Hidden by default. The delete button appears only for a record that has an id and can
		// still be edited.
		btnRight2.setVisibility(View.GONE);		

		editExtDate.setText(mRecessEdit.extraworkDate);
		// equalsIgnoreCase would throw on a null period. When the value is null, none of the three
		// buttons is touched and all stay in their layout state.
		if(mRecessEdit.extraworkTime != null){
			btn_ext_time_sw.setSelected(mRecessEdit.extraworkTime.equalsIgnoreCase("上午"));
			btn_ext_time_xw.setSelected(mRecessEdit.extraworkTime.equalsIgnoreCase("下午"));
			btn_ext_time_qt.setSelected(mRecessEdit.extraworkTime.equalsIgnoreCase("全天"));
		}


		editRestDate.setText(mRecessEdit.restDate);
		if(mRecessEdit.restTime != null){
			btn_rest_time_sw.setSelected(mRecessEdit.restTime.equalsIgnoreCase("上午"));
			btn_rest_time_xw.setSelected(mRecessEdit.restTime.equalsIgnoreCase("下午"));
			btn_rest_time_qt.setSelected(mRecessEdit.restTime.equalsIgnoreCase("全天"));
		}
		
		editReason.setText(mRecessEdit.remark);
		
		//如果是已经提交过,那么显示出[删除]按钮
		if(mRecessEdit.id != null){
			btnRight2.setVisibility(View.VISIBLE);
			btnRight2.setText("删除");
		}
		
		// This runs after the delete button may have been shown, so a non-editable record hides it
		// again along with both submit buttons.
		boolean canEdit = mRecessEdit.canEdit();
		//不可编辑状态隐藏操作按钮,显示审批意见
		if(!canEdit){
			btnRight2.setVisibility(View.GONE);
			btnStatus1.setVisibility(View.GONE);
			btnStatus2.setVisibility(View.GONE);
			auditOpinionLayout.setVisibility(View.VISIBLE);
		}else{
			auditOpinionLayout.setVisibility(View.GONE);
		}
		
		//详情“审批详情” [审批意见]
		String  strOpinion = "";
		
		// The opinion line is built only when peroson is non-empty and not the literal text
		// "null". For example, peroson "A" with opinion "ok" gives "A:ok". Otherwise the view is
		// set to an empty string.
		if(mRecessEdit.peroson != null && !mRecessEdit.peroson.equalsIgnoreCase("null") && mRecessEdit.peroson.length() > 0 ){
			strOpinion+=  mRecessEdit.peroson + ":" + mRecessEdit.opinion;
		}
		
		if(strOpinion.length() > 0){
			
		}
		
		opinion.setText(strOpinion);
	}
	
	
	public void selectExtDate(){
		// The picker always opens on today's date, not on the stored date. Calendar months are
		// 0-based, the same convention the listener passes on to AppContext.formatDate.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前时间
		Date mydate = new Date(); // 获取当前日期
		mycalendar.setTime(mydate);// 为获取当前系统时间
		DatePickerDialog extDpd = new DatePickerDialog(this,
				ExtDatelistener, mycalendar.get(Calendar.YEAR), // 传入年份
				mycalendar.get(Calendar.MONTH), // 传入月份
				mycalendar.get(Calendar.DAY_OF_MONTH) // 传入天数
		);

		extDpd.show();		
	}

	public void selectRestDate(){
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前时间
		Date mydate = new Date(); // 获取当前日期
		mycalendar.setTime(mydate);// 为获取当前系统时间
		DatePickerDialog restDpd = new DatePickerDialog(this,
				Restlistener, mycalendar.get(Calendar.YEAR), // 传入年份
				mycalendar.get(Calendar.MONTH), // 传入月份
				mycalendar.get(Calendar.DAY_OF_MONTH) // 传入天数
		);

		restDpd.show();		
	}

	public void selectExtTimeSW(){
		selectExtTime(KQRecess.TAG_SW);
	}

	public void selectExtTimeXW(){
		selectExtTime(KQRecess.TAG_XW);
	}

	public void selectExtTimeQT(){
		selectExtTime(KQRecess.TAG_QT);		
	}

	public void selectRestTimeSW(){
		selectRestTime(KQRecess.TAG_SW);
	}

	public void selectRestTimeXW(){
		selectRestTime(KQRecess.TAG_XW);
	}

	public void selectRestTimeQT(){
		selectRestTime(KQRecess.TAG_QT);		
	}

	/**
	 * Exactly one of the three buttons ends up selected. The tag is turned into the stored period
	 * text by KQRecessEdit.getText.
	 */
	private void selectExtTime(int tag){
		btn_ext_time_sw.setSelected(tag == KQRecess.TAG_SW);
		btn_ext_time_xw.setSelected(tag == KQRecess.TAG_XW);
		btn_ext_time_qt.setSelected(tag == KQRecess.TAG_QT);
		mRecessEdit.extraworkTime = KQRecessEdit.getText(tag);
	}

	private void selectRestTime(int tag){
		btn_rest_time_sw.setSelected(tag == KQRecess.TAG_SW);
		btn_rest_time_xw.setSelected(tag == KQRecess.TAG_XW);
		btn_rest_time_qt.setSelected(tag == KQRecess.TAG_QT);
		mRecessEdit.restTime = KQRecessEdit.getText(tag);
	}
	
	private DatePickerDialog.OnDateSetListener ExtDatelistener = new DatePickerDialog.OnDateSetListener() {
		// 重写DatePickerDialog事件监听类
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			// The stored date is read back from the TextView, so the model always holds the same
			// formatDate output the user sees.
			editExtDate.setText(AppContext.formatDate(year, month, dayOfMonth));
			mRecessEdit.extraworkDate = editExtDate.getText().toString();
		}
	};

	private DatePickerDialog.OnDateSetListener Restlistener = new DatePickerDialog.OnDateSetListener() {
		// 重写DatePickerDialog事件监听类
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			editRestDate.setText(AppContext.formatDate(year, month, dayOfMonth));
			mRecessEdit.restDate= editRestDate.getText().toString();
		}
	};	
	
	//当前请求操作 -1删除, 0提交数据
	private int form_oper = 0;
	
	/**
	 * form_oper is set to -1 before any check, so a login triggered below resumes deletion rather
	 * than saving.
	 */
	private void removeRecess() {
		
		form_oper = -1;
		
		// Without an id there is nothing on the server to delete, so only a toast is shown.
		if(mRecessEdit.id == null){
			showToast("操作对象丢失");
		}else{
			if(checkIsLogin()){
				// The dialog is created once and reused. Each call replaces its confirm callback,
				// so only the latest request runs.
				if(mDialog == null) {
					mDialog = new FreeDialog(this);
				}
				mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
				mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
					@Override
					public void onCallBack() {
						
						// The request is built only after the user confirms. The user id and token
						// are read at that moment from AppContext.user.
						showWaitingDialog("正在删除...");
						Log.v("kq","removeData()");
						HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
						client.setLogTag("kq");
						client.setUrlPath("kaoqin/my_apply/App_recess_remove.do");
						client.addNode("totalCount", Integer.class);
						client.addParam("userid", AppContext.user.user_id);
						client.addParam("token", AppContext.user.sso_token);
						
						client.addParam("id",mRecessEdit.id);
						
						client.setHttpCallBack(new HttpCallBack<Integer>() {



							@Override
							public void onSuccess(Integer m, Object...objects) {								
								// The flag is set only on success. A failure leaves it untouched
								// and the screen stays open.
								AppContext.IS_DIRTY_KQ_RECESS = true;
								
								btnLeftClick();
							}						


							/*
							 * (non-Javadoc)
							 * @see com.dalvatra.tzn.gctools.http.HttpCallBack#onFinish()
							 */
							@Override
							public void onFinish() {
								closeWaitingDialog();	
							}


							/*
							 * (non-Javadoc)
							 * @see com.dalvatra.tzn.gctools.http.HttpCallBack#onFailure(java.lang.Throwable, java.lang.String)
							 */
							@Override
							public void onFailure(Throwable e, String failureInfo) {
								closeWaitingDialog();
								// A null user after a failure starts the login flow. onLogin then
								// calls removeRecess again.
								if(AppContext.user == null){
									checkLogon();
								}

								if(failureInfo != null){
									showToast(failureInfo);	
								}
							}

						});
						client.sendPostRequest();
					}
				});
				mDialog.show();
			}else{
				checkLogon();
			}			
		}
	}

	/**
	 * 保存数据到服务器
	 */
	private void saveData(){
		
		// Marks this as a save, so that a login started from here makes onLogin call saveData
		// again.
		form_oper = 0;
		
		// Checks run in a fixed order: overtime date, overtime period, rest date, rest period, the
		// timeCheck pairing rule, then the reason. The first failure shows its toast and stops, so
		// at most one message appears per tap.
		if(TextUtils.isEmpty(mRecessEdit.extraworkDate)){
			showToast("请选择加班日期");
		}else if(TextUtils.isEmpty(mRecessEdit.extraworkTime)){
			showToast("请选择加班时间");	
		}else if(TextUtils.isEmpty(mRecessEdit.restDate)){
			showToast("请选择调休日期");	
		}else if(TextUtils.isEmpty(mRecessEdit.restTime)){
			showToast("请选择调休时间");	
		}else if(!mRecessEdit.timeCheck()){
			showToast("提示：\n调休时间如果为“全天” \n加班时间需要设置为“全天”");	
		}else{
			// Unlike the other fields, which update as they are picked, the reason is copied from
			// the EditText only here at submit time.
			mRecessEdit.remark = editReason.getText().toString();
			if(TextUtils.isEmpty(mRecessEdit.remark)){
				showToast("请输入调休原因");				
			}else{
				
				if(checkIsLogin()){
					showWaitingDialog("申请提交更新中...");

					Log.v("kq","setData()");
					HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
					client.setLogTag("kq");
					client.setUrlPath("kaoqin/my_apply/App_recess_saveUpdate.do");
					client.addNode("totalCount", Integer.class);
					client.addParam("userid", AppContext.user.user_id);
					client.addParam("token", AppContext.user.sso_token);
					client.addParam("status", mRecessEdit.oper_status);				
					// The id is sent only when the record already has one.
					if(mRecessEdit.id != null){
						client.addParam("id",mRecessEdit.id);
					}
					client.addParam("extraworkDate",mRecessEdit.extraworkDate);
					client.addParam("extraworkTime",mRecessEdit.extraworkTime);
					client.addParam("restDate",mRecessEdit.restDate);
					client.addParam("restTime",mRecessEdit.restTime);
					client.addParam("remark",mRecessEdit.remark);

					client.setHttpCallBack(new HttpCallBack<Integer>() {


						@Override
						public void onSuccess(Integer m, Object...objects) {								
							AppContext.IS_DIRTY_KQ_RECESS = true;
							
							btnLeftClick();
						}						


						/*
						 * (non-Javadoc)
						 * @see com.dalvatra.tzn.gctools.http.HttpCallBack#onFinish()
						 */
						@Override
						public void onFinish() {
							closeWaitingDialog();	
						}


						/*
						 * (non-Javadoc)
						 * @see com.dalvatra.tzn.gctools.http.HttpCallBack#onFailure(java.lang.Throwable, java.lang.String)
						 */
						@Override
						public void onFailure(Throwable e, String failureInfo) {
							closeWaitingDialog();
							// A null user after a failure starts the login flow. Because form_oper
							// is 0, onLogin then calls saveData again.
							if(AppContext.user == null){
								checkLogon();
							}

							if(failureInfo != null){
								showToast(failureInfo);	
							}
						}

					});
					client.sendPostRequest();
				}else{
					checkLogon();
				}
			}
		}
	}

	private LoginStateManager.LonginListener loginListener;

	private void checkLogon(){
		// The listener of an earlier call is replaced. It re-runs the pending action when login
		// succeeds.
		LoginStateManager.getInstance().removeListener(loginListener);
		// The listener field holds a single registration. Removing the previous one first stops
		// repeated redirects from stacking up listeners that would each re-run the action.
		LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
			@Override
			public void onLogout() {
			}

			@Override
			public void onLogin(User user) {
				// form_oper decides which action resumes: 0 resubmits the form, and any other
				// value retries deletion.
				if(form_oper == 0){
					saveData();
				}else{
					removeRecess();
				}
			}
		});

		// LoginAct is started only after the listener is registered, so a completed login always
		// finds it.
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the LoginStateManager singleton so that a later login cannot call back
		// into this destroyed screen.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	@Override
	public void btnright2Click(){
		// The right button is shown only for an existing, editable record (see init), so it always
		// maps to deletion.
		removeRecess();
	}
	
	@Override
	protected void onResume() {
		super.onResume();				
	}	
}

/*
 * Shows one leave request for editing or read-only viewing, and sends it to the server to save or
 * delete it. Any KQLeave passed in the intent is copied into a KQLeaveEdit, which is the shared
 * state: the type menu, the two date pickers and the text fields all write into it, and saveData
 * reads it back. Saving and deleting first check that the user is logged in. If they are not,
 * checkLogon opens the login screen and registers a listener that repeats the last operation,
 * chosen by form_oper, once login succeeds.
 */
package com.dalvatra.tzn.gctools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.bean.KQLeave;
import com.dalvatra.tzn.gctools.bean.KQLeaveEdit;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.DateTimePicker;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.view.FlowLayout;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class KQLeaveEditActivity extends BaseActivity implements DateTimePicker.ICustomDateTimeListener {

	@ViewAnno(id = R.id.editStarttime, onClicK = "showDatetimePicker0")
	public TextView editStarttime;

	@ViewAnno(id = R.id.editEndtime, onClicK = "showDatetimePicker1")
	public TextView editEndtime;
	
	@ViewAnno(id = R.id.editType, onClicK = "showTypePicker")
	public TextView editType;

	@ViewAnno(id = R.id.editSumtime)
	public EditText editSumtime;

	@ViewAnno(id = R.id.editReason)
	public EditText editReason;

	@ViewAnno(id = R.id.opinion)
	public TextView opinion;
	
	@ViewAnno(id = R.id.auditOpinionLayout)
	public LinearLayout auditOpinionLayout;

	/**
	 * The two submit buttons get the tags 0 and 1 in init, and that tag becomes the posted
	 * "status" value.
	 */
	@ViewAnno(id = R.id.btnStatus0)
	public Button btnStatus1;

	@ViewAnno(id = R.id.btnStatus1)
	public Button btnStatus2;
	
	Dialog leaveTypeMenu;

	private DateTimePicker startPicker;
	private DateTimePicker endPicker;
	private FreeDialog mDialog;

	private KQLeaveEdit mLeaveEdit;

	/**
	 * Converts the clicked button's Integer tag to "0" or "1", stores it as oper_status and then
	 * validates and submits, so both buttons share one save path.
	 */
	private View.OnClickListener postButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			mLeaveEdit.oper_status = tag;
			saveData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_kq_leave_edit);
		// The menu must be built before init runs, because showTypePicker shows it without a null
		// check; its button listeners only reach mLeaveEdit when clicked, after init has created
		// it.
		initLeaveTypeMenu();
		init();
	}

	private void initLeaveTypeMenu() {
		leaveTypeMenu = new Dialog(this, R.style.freeDialog);
		Window window = leaveTypeMenu.getWindow();
		window.setGravity(Gravity.BOTTOM);
		leaveTypeMenu.setContentView(R.layout.dialog_menu_leave_types);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		leaveTypeMenu.setCancelable(true);
		leaveTypeMenu.setCanceledOnTouchOutside(true);
		leaveTypeMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		TextView description = (TextView) leaveTypeMenu
				.findViewById(R.id.description);
		description.setText("");

		TextView tip = (TextView) leaveTypeMenu.findViewById(R.id.tip);
		tip.setText("");
		FlowLayout mMenuList = (FlowLayout) leaveTypeMenu
				.findViewById(R.id.menu_list);
		// Adds one tagged button per leave type; clicking a button closes the menu and writes that
		// type into both the model and the visible field.
		for (String type : AppContext.mLeaveTypeList) {
			Button tag = new Button(this);
			tag.setTextAppearance(this, R.style.text_medium_white);
			tag.setText(type);
			tag.setBackgroundResource(R.drawable.selctor_bule_straight);
			tag.setTag(type);
			mMenuList.addView(tag);
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leaveTypeMenu != null && leaveTypeMenu.isShowing()) {
						leaveTypeMenu.dismiss();
					}
					String selected = (String) v.getTag();
					mLeaveEdit.type = selected;
					editType.setText(selected);
				}
			});
		}
	}

	public void showTypePicker() {
		leaveTypeMenu.show();
	}

	private void init() {
		mLeaveEdit = new KQLeaveEdit();
		Intent intent = getIntent();
		// The extra is optional: without it, mLeaveEdit stays a fresh KQLeaveEdit with no id, so
		// the delete button stays hidden.
		if (intent.getExtras() != null) {
			Serializable extObject = intent.getExtras().getSerializable(
					"kTag_KQ_LEAVE_EDIT");
			if (extObject != null) {
				KQLeave data = (KQLeave) extObject;
				if (data != null) {
					mLeaveEdit.setData(data);
				}
			}
		}

		setTitle("我的请假");

		// The tags 0 and 1 are read back by postButtonClickListener through toString().
		btnStatus1.setTag(0);
		btnStatus2.setTag(1);
		btnStatus1.setOnClickListener(postButtonClickListener);
		btnStatus2.setOnClickListener(postButtonClickListener);

		btnRight2.setVisibility(View.GONE);
		editType.setText(mLeaveEdit.type);
		editSumtime.setText(mLeaveEdit.sumtime);
		editStarttime.setText(mLeaveEdit.starttime);
		editEndtime.setText(mLeaveEdit.endtime);
		editReason.setText(mLeaveEdit.reason);
		// These tags are set here, but the choice between start and end in onSet relies on
		// dateTimePickerTag instead.
		editStarttime.setTag(0);
		editEndtime.setTag(1);

		// 已有记录时显示删除按钮
		if (mLeaveEdit.id != null) {
			btnRight2.setVisibility(View.VISIBLE);
			btnRight2.setText("删除");
		}

		// A record that cannot be edited loses delete and both submit buttons, even if the id
		// check above just showed delete, and shows the audit opinions instead.
		boolean canEdit = mLeaveEdit.canEdit();
		if (!canEdit) {
			btnRight2.setVisibility(View.GONE);
			btnStatus1.setVisibility(View.GONE);
			btnStatus2.setVisibility(View.GONE);
			auditOpinionLayout.setVisibility(View.VISIBLE);
		} else {
			auditOpinionLayout.setVisibility(View.GONE);
		}

		String strOpinion = "";
		// Each reviewer line is added only when the name is non-null, not the literal text "null"
		// and not empty. For example, oneperson "A" with opinion "ok" and twoperson "B" with
		// opinion "no" gives "A:ok\nB:no"; with only the second reviewer it gives "B:no" and no
		// leading newline.
		if (mLeaveEdit.oneperson != null
				&& !mLeaveEdit.oneperson.equalsIgnoreCase("null")
				&& mLeaveEdit.oneperson.length() > 0) {
			strOpinion += mLeaveEdit.oneperson + ":" + mLeaveEdit.oneopinion;
		}
		if (mLeaveEdit.twoperson != null
				&& !mLeaveEdit.twoperson.equalsIgnoreCase("null")
				&& mLeaveEdit.twoperson.length() > 0) {
			if (strOpinion.length() > 0)
				strOpinion += "\n";
			strOpinion += mLeaveEdit.twoperson + ":" + mLeaveEdit.twoopinion;
		}
		if (strOpinion.length() > 0) {
		}
		opinion.setText(strOpinion);
	}

	/**
	 * Records which picker opened last (0 for start, 1 for end), because both pickers report to
	 * the same onSet callback.
	 */
	private int dateTimePickerTag = 0;

	public void showDatetimePicker0() {
		dateTimePickerTag = 0;
		// Each picker is created on first use and reused afterward, so it keeps its dialog between
		// openings.
		if (startPicker == null) {
			startPicker = new DateTimePicker(this, this);
			startPicker.set24HourFormat(true);
		}
		startPicker.showDialog();
	}

	public void showDatetimePicker1() {
		dateTimePickerTag = 1;
		if (endPicker == null) {
			endPicker = new DateTimePicker(this, this);
			endPicker.set24HourFormat(true);
		}
		endPicker.showDialog();
	}

	/**
	 * Set to 0 by saveData and -1 by removeLeave, so the login listener knows which operation to
	 * repeat.
	 */
	private int form_oper = 0;

	private void removeLeave() {
		form_oper = -1;
		// Deleting needs a server id; a new, unsaved request only gets a toast.
		if (mLeaveEdit.id == null) {
			showToast("操作对象丢失");
		} else if (checkIsLogin()) {
			if (mDialog == null) {
				mDialog = new FreeDialog(this);
			}
			mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
			mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
				@Override
				public void onCallBack() {
					showWaitingDialog("正在删除...");
					Log.v("kq", "removeData()");
					HttpClent<Integer> client = new HttpClent<Integer>(
							getApplicationContext());
					client.setLogTag("kq");
					client.setUrlPath("kaoqin/my_apply/App_leave_remove.do");
					client.addNode("totalCount", Integer.class);
					client.addParam("userid", AppContext.user.user_id);
					client.addParam("token", AppContext.user.sso_token);
					client.addParam("id", mLeaveEdit.id);
					client.setHttpCallBack(new HttpCallBack<Integer>() {
						@Override
						public void onSuccess(Integer result, Object... objects) {
							// Sets the shared dirty flag so other screens can tell that the leave
							// data changed.
							AppContext.IS_DIRTY_KQ_LEAVE = true;
							btnLeftClick();
						}

						@Override
						public void onFinish() {
							closeWaitingDialog();
						}

						@Override
						public void onFailure(Throwable e, String failureInfo) {
							closeWaitingDialog();
							// A missing user after a failure is taken as an expired session and
							// sends the user to login, which then retries the delete.
							if (AppContext.user == null) {
								checkLogon();
							}
							if (failureInfo != null) {
								showToast(failureInfo);
							}
						}
					});
					client.sendPostRequest();
				}
			});
			mDialog.show();
		} else {
			checkLogon();
		}
	}

	private void saveData() {
		form_oper = 0;
		// The checks run in order and stop at the first failure, so only one toast appears: type,
		// start time, end time, duration, then reason.
		if (TextUtils.isEmpty(mLeaveEdit.type)) {
			showToast("请选择请假类型");
		} else if (TextUtils.isEmpty(mLeaveEdit.starttime)) {
			showToast("请选择开始时间");
		} else if (TextUtils.isEmpty(mLeaveEdit.endtime)) {
			showToast("请选择截止时间");
		} else {
			mLeaveEdit.sumtime = editSumtime.getText().toString();
			if (TextUtils.isEmpty(mLeaveEdit.sumtime)) {
				showToast("请输入请假时间（单位为天或小时）");
			} else if (!mLeaveEdit.sumtime.endsWith("天") && !mLeaveEdit.sumtime.endsWith("小时")) {
				showToast("请输入请假时间（单位为天或小时）");
			} else {
				mLeaveEdit.reason = editReason.getText().toString();
				if (TextUtils.isEmpty(mLeaveEdit.reason)) {
					showToast("请输入请假原因");
				} else if (checkIsLogin()) {
					showWaitingDialog("申请提交更新中...");
					Log.v("kq", "setData()");
					HttpClent<Integer> client = new HttpClent<Integer>(
							getApplicationContext());
					client.setLogTag("kq");
					client.setUrlPath("kaoqin/my_apply/App_leave_save.do");
					client.addNode("totalCount", Integer.class);
					client.addParam("userid", AppContext.user.user_id);
					client.addParam("token", AppContext.user.sso_token);
					// The id is sent only for a record that already exists on the server.
					if (mLeaveEdit.id != null) {
						client.addParam("id", mLeaveEdit.id);
					}
					client.addParam("type", mLeaveEdit.type);
					client.addParam("starttime", mLeaveEdit.starttime);
					client.addParam("endtime", mLeaveEdit.endtime);
					client.addParam("reason", mLeaveEdit.reason);
					client.addParam("sumtime", mLeaveEdit.sumtime);
					client.addParam("status", mLeaveEdit.oper_status);
					client.setHttpCallBack(new HttpCallBack<Integer>() {
						@Override
						public void onSuccess(Integer result, Object... objects) {
							AppContext.IS_DIRTY_KQ_LEAVE = true;
							btnLeftClick();
						}

						@Override
						public void onFinish() {
							closeWaitingDialog();
						}

						@Override
						public void onFailure(Throwable e, String failureInfo) {
							closeWaitingDialog();
							if (AppContext.user == null) {
								checkLogon();
							}
							// A thrown error's message takes priority over the server's failure
							// text.
							if (e != null) {
								showToast(e.getMessage());
							} else if (failureInfo != null) {
								showToast(failureInfo);
							}
						}
					});
					client.sendPostRequest();
				} else {
					checkLogon();
				}
			}
		}
	}

	private LoginStateManager.LonginListener loginListener;

	private void checkLogon() {
		// The previous listener is removed before a new one is added, so repeated login prompts
		// never stack up duplicate retries.
		LoginStateManager.getInstance().removeListener(loginListener);
		LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
			@Override
			public void onLogout()
			{}

			@Override
			public void onLogin(User user)
			{
				// Any value other than 0 (that is, -1 from removeLeave) repeats the delete.
				if (form_oper == 0) {
					saveData();
				} else {
					removeLeave();
				}
			}
		});
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener so a later login does not call back into a destroyed activity.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	@Override
	public void btnright2Click() {
		removeLeave();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSet(Calendar calendarSelected, Date dateSelected, int year,
			String monthFullName, String monthShortName, int monthNumber,
			int date, String weekDayFullName, String weekDayShortName,
			int hour24, int hour12, int min, int sec, String AM_PM) {
		// Whichever picker opened last receives the chosen date and time, which is written to both
		// the model and its text field.
		if(dateTimePickerTag==0){
			mLeaveEdit.starttime = AppContext.formatDatetime(year, monthNumber, date, hour24,
					min, -1);
			editStarttime.setText(mLeaveEdit.starttime);
		}else{
			mLeaveEdit.endtime = AppContext.formatDatetime(year, monthNumber, date, hour24,
					min, -1);
			editEndtime.setText(mLeaveEdit.endtime);
		}
	}

	@Override
	public void onCancel() {
	}

}

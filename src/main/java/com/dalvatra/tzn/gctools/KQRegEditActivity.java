/*
 * Edits one KQRegEdit record. init copies an optional KQReg extra into the model, then fills the
 * date, the two pairs of time buttons, the reason and the reviewer opinions from it. The time
 * buttons and the date picker write the user's choices back into the same model. The two status
 * buttons set oper_status and call saveData, which checks the model and POSTs it. The header's
 * second button deletes the record through removeReg after a confirm dialog. When no user is
 * logged in, both paths have already recorded their kind in form_oper, and checkLogon reruns that
 * path after login.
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
import com.dalvatra.tzn.gctools.bean.KQReg;
import com.dalvatra.tzn.gctools.bean.KQRegEdit;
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

public class KQRegEditActivity extends BaseActivity {
	@ViewAnno(id = R.id.auditOpinionLayout)
	public LinearLayout auditOpinionLayout;
	@ViewAnno(id = R.id.opinion)
	public TextView opinion;
	@ViewAnno(id = R.id.editDate, onClicK = "showDatePicker")
	public TextView editDate;

	@ViewAnno(id = R.id.btn_time_sw, onClicK = "onTimeClick")
	public Button btn_time_sw;
	@ViewAnno(id = R.id.btn_time_xw, onClicK = "onTimeClick")
	public Button btn_time_xw;
	@ViewAnno(id = R.id.btn_time_sb, onClicK = "onTimeClick")
	public Button btn_time_sb;
	@ViewAnno(id = R.id.btn_time_xb, onClicK = "onTimeClick")
	public Button btn_time_xb;

	@ViewAnno(id = R.id.editReason)
	public EditText editReason;

	@ViewAnno(id = R.id.btnStatus0)
	public Button btnStatus1;

	@ViewAnno(id = R.id.btnStatus1)
	public Button btnStatus2;

	/**
	 * The one model that every listener and both network calls share; init builds it before
	 * anything else, so clicks always find an instance.
	 */
	private KQRegEdit mRegEdit;

	private FreeDialog mDialog;

	/**
	 * Both status buttons share this listener. Their tags, 0 and 1 set in init, become oper_status
	 * as the strings "0" and "1", which saveData sends as the status parameter.
	 */
	private View.OnClickListener postButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			mRegEdit.oper_status = tag;
			saveData();
		}
	};

	/**
	 * Tags 1 and 2 form one pair and tags 3 and 4 the other, so a click changes selection only
	 * inside its own pair and stores the button's text in time1 or time2. time is rebuilt from
	 * both halves on every click: clicking tag 2 and then tag 3 gives the text of tag 2 followed
	 * by the text of tag 3.
	 */
	private View.OnClickListener timeButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// init stores the tags as Integer objects, so toString followed by valueOf gets back
			// the number 1 to 4.
			int tag = Integer.valueOf(v.getTag().toString());

			if (tag <= 2) {
				btn_time_sw.setSelected(tag == 1);
				btn_time_xw.setSelected(tag == 2);
				mRegEdit.time1 = ((Button) v).getText().toString();
			} else if (tag >= 3) {
				btn_time_sb.setSelected(tag == 3);
				btn_time_xb.setSelected(tag == 4);
				mRegEdit.time2 = ((Button) v).getText().toString();
			}
			mRegEdit.time = mRegEdit.time1 + mRegEdit.time2;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_kq_reg_edit);
		init();
	}

	private void init() {
		// Built before the extras are read, so a missing extra or a null serializable still leaves
		// a usable model with KQRegEdit's own initial values.
		mRegEdit = new KQRegEdit();
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Serializable mySerializable = intent.getExtras().getSerializable("kTag_KQ_REG_EDIT");
			if (mySerializable != null) {
				KQReg input = (KQReg) mySerializable;
				if (input != null) {
					mRegEdit.setData(input);
				}
			}
		}
		setTitle("我的未打卡");

		btn_time_sw.setTag(1);
		btn_time_xw.setTag(2);
		btn_time_sb.setTag(3);
		btn_time_xb.setTag(4);
		btn_time_sw.setOnClickListener(timeButtonClickListener);
		btn_time_xw.setOnClickListener(timeButtonClickListener);
		btn_time_sb.setOnClickListener(timeButtonClickListener);
		btn_time_xb.setOnClickListener(timeButtonClickListener);

		btnStatus1.setTag(0);
		btnStatus2.setTag(1);
		btnStatus1.setOnClickListener(postButtonClickListener);
		btnStatus2.setOnClickListener(postButtonClickListener);

		btnRight2.setVisibility(View.GONE);
		// One button of each pair starts selected: the first one when the stored label matches its
		// text, and the other one for any other value.
		if (mRegEdit.getTime1().equalsIgnoreCase("上午")) {
			btn_time_sw.setSelected(true);
		} else {
			btn_time_xw.setSelected(true);
		}
		if (mRegEdit.getTime2().equalsIgnoreCase("上班")) {
			btn_time_sb.setSelected(true);
		} else {
			btn_time_xb.setSelected(true);
		}
		editReason.setText(mRegEdit.reason);
		editDate.setText(mRegEdit.date);

		// Only a record that already has an id offers delete through the header button.
		if (mRegEdit.id != null) {
			btnRight2.setVisibility(View.VISIBLE);
			btnRight2.setText("删除");
		}

		// 根据可否编辑来决定编辑框状态
		boolean canEdit = mRegEdit.canEdit();
		// A record that can no longer be edited shows the reviewer opinions instead of the delete
		// and submit buttons.
		if (!canEdit) {
			btnRight2.setVisibility(View.GONE);
			btnStatus1.setVisibility(View.GONE);
			btnStatus2.setVisibility(View.GONE);
			auditOpinionLayout.setVisibility(View.VISIBLE);
		} else {
			auditOpinionLayout.setVisibility(View.GONE);
		}

		// Joins up to two reviewer entries as person:opinion. A reviewer whose name is null, the
		// text "null" or empty is skipped. With both reviewers present, the result is two lines,
		// such as "A:ok\nB:ok".
		String strOpinion = "";
		if (mRegEdit.oneperson != null && !mRegEdit.oneperson.equalsIgnoreCase("null") && mRegEdit.oneperson.length() > 0) {
			strOpinion += mRegEdit.oneperson + ":" + mRegEdit.oneopinion;
		}
		if (mRegEdit.twoperson != null && !mRegEdit.twoperson.equalsIgnoreCase("null") && mRegEdit.twoperson.length() > 0) {
			if (strOpinion.length() > 0) {
				strOpinion += "\n";
			}
			strOpinion += mRegEdit.twoperson + ":" + mRegEdit.twoopinion;
		}
		if (strOpinion.length() > 0) {

		}

		opinion.setText(strOpinion);
	}

	/**
	 * Opens the picker on today's date, whatever date is already set; the chosen date goes to
	 * Datelistener.
	 */
	public void showDatePicker() {
		final Calendar mycalendar;
		final Date mydate;

		mycalendar = Calendar.getInstance();
		mydate = new Date();
		mycalendar.setTime(mydate);
		DatePickerDialog dpd = new DatePickerDialog(this, Datelistener, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			editDate.setText(AppContext.formatDate(year, month, dayOfMonth));
			// Reads the formatted text back from the view, so the model holds exactly what is
			// shown and what saveData sends.
			mRegEdit.date = editDate.getText().toString();
		}
	};

	/**
	 * Tells the login listener which operation to rerun: 0 means save and -1 means delete. Each
	 * operation sets this first, before any check that could send the user to login.
	 */
	private int form_oper = 0;

	/**
	 * Asks for confirmation, then POSTs the user id, the token and the record id to the remove
	 * path. The dialog is created once and reused, and its confirm callback is set again on every
	 * call.
	 */
	private void removeReg() {
		form_oper = -1;
		if (mRegEdit.id == null) {
			this.showToast("操作对象丢失");
			return;
		}
		if (checkIsLogin()) {
			if (mDialog == null)
				mDialog = new FreeDialog(this);

			mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
			mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
				@Override
				public void onCallBack() {
					showWaitingDialog("正在删除...");
					Log.v("kq", "removeData()");
					HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
					client.setLogTag("kq");
					client.setUrlPath("kaoqin/my_apply/App_register_remove.do");
					client.addNode("totalCount", Integer.class);

					client.addParam("userid", AppContext.user.user_id);
					client.addParam("token", AppContext.user.sso_token);
					client.addParam("id", mRegEdit.id);

					client.setHttpCallBack(new HttpCallBack<Integer>() {
						@Override
						public void onSuccess(Integer m, Object... objects) {
							AppContext.IS_DIRTY_KQ_REG = true;
							btnLeftClick();
						}

						@Override
						public void onFinish() {
							closeWaitingDialog();
						}

						@Override
						public void onFailure(Throwable error, String msg) {
							closeWaitingDialog();
							// If AppContext has lost its user, the failure opens login. Because
							// form_oper is still -1, a later login reruns the delete.
							if (AppContext.user == null) {
								checkLogon();
							}
							if (msg != null) {
								KQRegEditActivity.this.showToast(msg);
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

	/**
	 * Checks the date, then the time, then the reason, and stops at the first empty one with a
	 * toast. The reason is copied from the text field only here. After a successful save, the same
	 * dirty-flag and btnLeftClick path as delete runs.
	 */
	private void saveData() {
		form_oper = 0;
		if (TextUtils.isEmpty(mRegEdit.date)) {
			this.showToast("请选择未打卡日期");
			return;
		}
		if (TextUtils.isEmpty(mRegEdit.time)) {
			this.showToast("请选择时间");
			return;
		}
		mRegEdit.reason = editReason.getText().toString();
		if (TextUtils.isEmpty(mRegEdit.reason)) {
			this.showToast("请输入未打卡原因");
			return;
		}

		if (checkIsLogin()) {
			showWaitingDialog("申请提交更新中...");
			Log.v("kq", "setData()");
			HttpClent<Integer> client = new HttpClent<Integer>(getApplicationContext());
			client.setLogTag("kq");
			client.setUrlPath("kaoqin/my_apply/App_register_save.do");
			client.addNode("totalCount", Integer.class);

			client.addParam("userid", AppContext.user.user_id);
			client.addParam("token", AppContext.user.sso_token);
			// The id is sent only for a record that already has one; a record without an id is
			// posted without this parameter.
			if (mRegEdit.id != null)
				client.addParam("id", mRegEdit.id);
			client.addParam("date", mRegEdit.date);
			client.addParam("time", mRegEdit.time);
			client.addParam("reason", mRegEdit.reason);
			client.addParam("status", mRegEdit.oper_status);

			client.setHttpCallBack(new HttpCallBack<Integer>() {
				@Override
				public void onSuccess(Integer m, Object... objects) {
					AppContext.IS_DIRTY_KQ_REG = true;
					btnLeftClick();
				}

				@Override
				public void onFinish() {
					closeWaitingDialog();
				}

				@Override
				public void onFailure(Throwable error, String msg) {
					closeWaitingDialog();
					// As with delete, a lost user opens login. Because form_oper is 0, a later
					// login reruns saveData.
					if (AppContext.user == null) {
						checkLogon();
					}
					if (msg != null) {
						KQRegEditActivity.this.showToast(msg);
					}
				}
			});
			client.sendPostRequest();
		} else {
			checkLogon();
		}
	}

	private LoginStateManager.LonginListener loginListener;

	/**
	 * Replaces the listener of an earlier call, then opens the login screen. A later login reruns
	 * save or delete according to form_oper.
	 */
	private void checkLogon() {
		LoginStateManager.getInstance().removeListener(loginListener);
		LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
			@Override
			public void onLogout() {

			}

			@Override
			public void onLogin(User user) {
				if (form_oper == 0)
					saveData();
				else
					removeReg();
			}
		});
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener, so a login after this screen is gone no longer reruns save or
		// delete on it.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

	@Override
	public void btnright2Click() {
		// The header's second button; init shows it only for an existing record that can still be
		// edited.
		removeReg();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

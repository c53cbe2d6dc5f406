/*
 * Shows a form for one missed-clock-in registration and sends it to the server. The form is filled
 * from a KQReg passed in the launching intent under kTag_KQ_REG_EDIT, or left blank if none is
 * passed. User input flows into the shared mRegEdit object: the date picker sets date, the four
 * time buttons set time1, time2 and their joined value time, and the two submit buttons set
 * oper_status before saveData posts the form. A record with an id can also be deleted through the
 * right title button, which goes through removeReg and a confirmation dialog. If the user is not
 * logged in, checkLogon opens the login screen and, guided by form_oper, repeats the save or
 * delete once login succeeds.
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

public class IpcEditActivity extends BaseActivity {
    /**
     * Visible only when the record can no longer be edited; it then takes the place of the submit
     * buttons.
     */
    @ViewAnno(id = R.id.auditOpinionLayout)
    public LinearLayout auditOpinionLayout;
    @ViewAnno(id = R.id.btnStatus0)
    public Button btnStatus1;
    @ViewAnno(id = R.id.btnStatus1)
    public Button btnStatus2;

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

    /**
     * Created on the first delete attempt and reused afterwards; each attempt replaces its message
     * and confirm callback.
     */
    private FreeDialog mDialog;

    /**
     * The single working copy of the form, created in init. The listeners write into it, and
     * saveData and removeReg read from it, so it must exist before any button is clicked.
     */
    private KQRegEdit mRegEdit;

    /**
     * Each submit button carries an Integer tag set in init (0 or 1). Its string form becomes
     * oper_status, so the button pressed decides the status sent by saveData.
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
     * Tags 1 and 2 form one exclusive pair and tags 3 and 4 another. A tap deselects only its
     * partner in the same pair and stores the tapped button's text in time1 or time2.
     */
    private View.OnClickListener timeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            int f = Integer.valueOf(tag);
            if (f <= 2) {
                btn_time_sw.setSelected((f == 1));
                btn_time_xw.setSelected((f == 2));
                mRegEdit.time1 = ((Button) v).getText().toString();
            } else if (f >= 3) {
                btn_time_sb.setSelected(f == 3);
                btn_time_xb.setSelected(f == 4);
                mRegEdit.time2 = ((Button) v).getText().toString();
            }
            // Example: with time2 already holding the text of the tag 3 button, tapping the tag 2
            // button sets time1 to its text, and time becomes the two texts joined with no
            // separator. The pair not tapped keeps its current value.
            mRegEdit.time = mRegEdit.time1 + mRegEdit.time2;
        }
    };

    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker datePicker, int year, int month,
                int day) {
            // The month arrives zero-based from the DatePicker and is passed to
            // AppContext.formatDate unchanged. The date field then stores the displayed text read
            // back from the view.
            editDate.setText(AppContext.formatDate(year, month, day));
            mRegEdit.date = editDate.getText().toString();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_kq_reg_edit);
        init();
    }

    /**
     * Without extras, or without a value under the key, mRegEdit stays as constructed and the form
     * opens blank.
     */
    private void init() {
        mRegEdit = new KQRegEdit();
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            Serializable reg = intent.getExtras().getSerializable(
                    "kTag_KQ_REG_EDIT");
            if (reg != null) {
                KQReg kqreg = (KQReg) reg;
                if (kqreg != null) {
                    mRegEdit.setData(kqreg);
                }
            }
        }
        setTitle("我的未打卡");
        // The tags are Integer objects; the listeners read them back through toString and parse
        // them, so tag 3 becomes 3 again.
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

        // The delete button is hidden by default. It is shown only for a record that already has
        // an id, and it is hidden again below if the record cannot be edited.
        btnRight2.setVisibility(View.GONE);
        // These lines only mark buttons to match the loaded values: any value other than the fixed
        // label selects the second button of its pair. The time fields themselves are not changed
        // here.
        if (this.mRegEdit.getTime1().equalsIgnoreCase("上午")) {
            btn_time_sw.setSelected(true);
        } else {
            btn_time_xw.setSelected(true);
        }
        if (this.mRegEdit.getTime2().equalsIgnoreCase("上班")) {
            btn_time_sb.setSelected(true);
        } else {
            btn_time_xb.setSelected(true);
        }
        editReason.setText(mRegEdit.reason);
        editDate.setText(mRegEdit.date);
        if (mRegEdit.id != null) {
            btnRight2.setVisibility(View.VISIBLE);
            btnRight2.setText("删除");
        }

        // Records that can no longer be edited show the audit opinions instead of the submit buttons
        boolean canEdit = mRegEdit.canEdit();
        if (!canEdit) {
            this.btnRight2.setVisibility(View.GONE);
            btnStatus1.setVisibility(View.GONE);
            btnStatus2.setVisibility(View.GONE);
            auditOpinionLayout.setVisibility(View.VISIBLE);
        } else {
            auditOpinionLayout.setVisibility(View.GONE);
        }

        // Each approver whose name is non-null, not the literal text "null" and not empty adds
        // "name:opinion". A second entry is placed on a new line. For example, names A and B give
        // "A:x", a line break, then "B:y".
        String strOpinion = "";
        if (this.mRegEdit.oneperson != null
                && !this.mRegEdit.oneperson.equalsIgnoreCase("null")
                && this.mRegEdit.oneperson.length() > 0) {
            strOpinion += this.mRegEdit.oneperson + ":"
                    + this.mRegEdit.oneopinion;
        }
        if (this.mRegEdit.twoperson != null
                && !this.mRegEdit.twoperson.equalsIgnoreCase("null")
                && this.mRegEdit.twoperson.length() > 0) {
            if (strOpinion.length() > 0) {
                strOpinion += "\n";
            }
            strOpinion += this.mRegEdit.twoperson + ":"
                    + this.mRegEdit.twoopinion;
        }
        if (strOpinion.length() > 0) {
        } else {
        }
        opinion.setText(strOpinion);
    }

    /**
     * The picker always opens on today's date, not on the record's date. Calendar.MONTH is
     * zero-based, which matches what DatePickerDialog expects.
     */
    public void showDatePicker() {
        Calendar mycalendar = Calendar.getInstance();
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
                mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),
                mycalendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Holds 0 when a save was last attempted and -1 for a delete. The login listener in checkLogon
     * reads it to decide which operation to repeat.
     */
    private int form_oper = 0;

    /**
     * Sets form_oper before any check, so a login started from here retries the delete rather than
     * the save.
     */
    private void removeReg() {
        form_oper = -1;
        if (mRegEdit.id == null) {
            showToast("操作对象丢失");
            return;
        }
        // The confirmation dialog appears only when the user is logged in. Otherwise the login
        // flow starts, and removeReg runs again after a successful login.
        if (checkIsLogin()) {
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
                    client.setUrlPath("kaoqin/my_apply/App_register_remove.do");
                    client.addNode("totalCount", Integer.class);
                    client.addParam("userid", AppContext.user.user_id);
                    client.addParam("token", AppContext.user.sso_token);
                    client.addParam("id", mRegEdit.id);
                    client.setHttpCallBack(new HttpCallBack<Integer>() {
                        @Override
                        public void onSuccess(Integer result, Object... extObj) {
                            // A successful result marks the shared registration data as dirty and
                            // then triggers the left-button action. The waiting dialog is closed
                            // in onFinish and also in onFailure.
                            AppContext.IS_DIRTY_KQ_REG = true;
                            btnLeftClick();
                        }

                        @Override
                        public void onFinish() {
                            closeWaitingDialog();
                        }

                        @Override
                        public void onFailure(Throwable error, String strMsg) {
                            closeWaitingDialog();
                            // A missing user at failure time restarts the login flow, which then
                            // repeats the delete.
                            if (AppContext.user == null) {
                                checkLogon();
                            }
                            if (strMsg != null) {
                                showToast(strMsg);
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
     * Checks run in a fixed order: date, then time, then reason. Only the first missing field is
     * reported, and nothing is sent.
     */
    private void saveData() {
        form_oper = 0;
        if (TextUtils.isEmpty(mRegEdit.date)) {
            showToast("请选择未打卡日期");
            return;
        }
        if (TextUtils.isEmpty(mRegEdit.time)) {
            showToast("请选择时间");
            return;
        }
        // The reason is read from the text field only at submit time; typing does not update
        // mRegEdit.
        mRegEdit.reason = editReason.getText().toString();
        if (TextUtils.isEmpty(mRegEdit.reason)) {
            showToast("请输入未打卡原因");
            return;
        }

        if (checkIsLogin()) {
            showWaitingDialog("申请提交更新中...");
            Log.v("kq", "setData()");

            HttpClent<Integer> client = new HttpClent<Integer>(
                    getApplicationContext());
            client.setLogTag("kq");
            client.setUrlPath("kaoqin/my_apply/App_register_save.do");
            client.addNode("totalCount", Integer.class);
            client.addParam("userid", AppContext.user.user_id);
            client.addParam("token", AppContext.user.sso_token);
            // The id parameter is sent only for a record loaded with an id; a blank form posts
            // without it.
            if (mRegEdit.id != null) {
                client.addParam("id", mRegEdit.id);
            }
            client.addParam("date", mRegEdit.date);
            client.addParam("time", mRegEdit.time);
            client.addParam("reason", mRegEdit.reason);
            client.addParam("status", mRegEdit.oper_status);
            client.setHttpCallBack(new HttpCallBack<Integer>() {
                @Override
                public void onSuccess(Integer result, Object... extObj) {
                    AppContext.IS_DIRTY_KQ_REG = true;
                    btnLeftClick();
                }

                @Override
                public void onFinish() {
                    closeWaitingDialog();
                }

                @Override
                public void onFailure(Throwable error, String strMsg) {
                    closeWaitingDialog();
                    if (AppContext.user == null) {
                        checkLogon();
                    }
                    if (strMsg != null) {
                        showToast(strMsg);
                    }
                }
            });
            // The outcome is handled the same way as in removeReg: success flags the data dirty
            // and leaves, and failure with no user restarts the login flow.
            client.sendPostRequest();
        } else {
            checkLogon();
        }
    }

    /**
     * The one login listener this screen keeps registered; it is replaced on each call to
     * checkLogon and removed in onDestroy.
     */
    private LoginStateManager.LonginListener loginListener;

    private void checkLogon() {
        // The previous listener is removed before a new one is added, so repeated login prompts
        // never stack up several listeners that would each repeat the operation.
        LoginStateManager.getInstance().removeListener(loginListener);
        LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
            @Override
            public void onLogout() {

            }

            @Override
            public void onLogin(User user) {
                // Any form_oper other than 0 (here -1) leads back to removeReg.
                if (form_oper == 0) {
                    saveData();
                } else {
                    removeReg();
                }
            }
        });
        Intent intent = new Intent(this, LoginAct.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so a later login no longer calls back into this finished
        // screen.
        LoginStateManager.getInstance().removeListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void btnright2Click() {
        removeReg();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

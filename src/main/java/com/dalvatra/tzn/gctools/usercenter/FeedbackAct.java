/*
 * Collects a contact and feedback text and posts them as content and contact to
 * "api/services/feedback". The contact field is prefilled with the logged-in user's mobile, and a
 * text watcher caps the feedback at 255 characters. The activity is its own HTTP callback: success
 * toasts and closes, failure shows the returned message, and onFinish closes the loading dialog.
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

/**
 * 意见反馈
 */
public class FeedbackAct extends BaseActivity implements HttpCallBack<Object>, TextWatcher {

    @ViewAnno
    public EditText editEmail, editInfo;
    @ViewAnno( onClicK = "feedBack" )
    public Button btnFeedback;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_feedback);
        setTitle("意见反馈");
        editInfo.addTextChangedListener(this);
        // With no logged-in user the contact field stays empty for the user to fill in.
        if (AppContext.user != null) {
            editEmail.setText(AppContext.user.mobile);
        }
    }

    public void feedBack() {
        // Both fields are trimmed and the contact is checked first; if either is empty, a toast is
        // shown and nothing is sent.
        String email = editEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast("联系方式不能为空");
        } else {
            String info = editInfo.getText().toString().trim();
            if (TextUtils.isEmpty(info)) {
                showToast("反馈内容不能为空");
            } else {
                // The activity itself is the callback with Object.class as the result type; the
                // reply body is not read, only whether it succeeded.
                HttpClent<Object> clent = new HttpClent<Object>(getApplicationContext(), this, Object.class);
                clent.setMode(0);
                clent.setUrlPath("api/services/feedback");
                clent.addParam("content", info);
                clent.addParam("contact", email);
                clent.sendPostRequest();
                showLoadingDialog("正在提交反馈信息，请稍候...");
            }

        }
    }

    @Override
    public void onSuccess( Object result, Object... to ) {
        showToast("提交成功，感谢您的参与。");
        // The screen closes only on success; on failure the typed text stays for another try.
        finish();
    }

    @Override
    public void onFailure( Throwable e, String errMsg ) {
        showToast(errMsg);
    }

    @Override
    public void onFinish() {
        closeLoadingDialog();
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
        // setText re-enters this callback, so only truncate when over the limit
        if (editInfo.getText().toString().length() > 255) {
            // Keeps the first 255 characters, so pasting 300 leaves 255 and shows a toast.
            editInfo.setText(editInfo.getText().toString().subSequence(0, 255));
            showToast("反馈内容应少于255字");
        }
    }

    @Override
    public void afterTextChanged( Editable s ) {
    }
}

/*
 * Lets the user edit the name passed in the "name" extra. The right button, labelled save, returns
 * the text to the caller with RESULT_OK and closes the screen.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 修改名字
 */
public class EditNameAct extends BaseActivity{
    @ViewAnno
    public EditText editName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_editname);
        setButtonText(btnRight2 ,"保存");
        setTitle("名字");
        
        editName.setText(getIntent().getStringExtra("name"));
    }
    @Override
    protected void btnright2Click() {
        // Empty text keeps the screen open with a toast. Any other text, untrimmed, goes back
        // under the same "name" key it arrived in.
        if(TextUtils.isEmpty(editName.getText().toString())){
            showToast("真实姓名不能为空");
        }else{
            Intent intent = new Intent();
            intent.putExtra("name", editName.getText().toString());
            setResult(RESULT_OK,intent);
            finish();
        }
        
    
    }
}

/*
 * Shows the current user's name and gender from AppContext.user and writes each change back to
 * that object and to local storage through UserDataManager. The name is edited in EditNameAct,
 * started for a result with request code 0, and onActivityResult copies the returned "name" extra
 * back; gender changes arrive through the radio group listener.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.UserDataManager;

/**
 * 个人资料：名字和性别，修改后保存在本地
 */
public class UserInfoAct extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	@ViewAnno(onClicK = "editName")
	public TextView name;
	@ViewAnno
	public RadioGroup radioGroup;
	@ViewAnno
	public RadioButton radioMan, radioWoMan, radioUnkown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_myinfo);
		setTitle("个人资料");
		name.setText(AppContext.user.real_name);
		// Any gender value other than man or woman, including an unset one, checks the unknown
		// button.
		switch (AppContext.user.gender) {
		case User.genter_man:
			radioGroup.check(R.id.radioMan);
			break;
		case User.genter_woman:
			radioGroup.check(R.id.radioWoMan);
			break;
		default:
			radioGroup.check(R.id.radioUnkown);
			break;
		}
		// Attached only after the initial check above, so filling in the screen does not run
		// onCheckedChanged and save.
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Public and argument-free because the annotation on name refers to it by this string.
	 */
	public void editName() {
		Intent intent = new Intent(this, EditNameAct.class);
		intent.putExtra("name", AppContext.user.real_name);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 from editName is handled; a cancelled or empty result leaves the
		// name unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			AppContext.user.real_name = data.getStringExtra("name");
			name.setText(AppContext.user.real_name);
			new UserDataManager(this).saveUser(AppContext.user);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radioMan) {
			AppContext.user.gender = User.genter_man;
		} else if (checkedId == R.id.radioWoMan) {
			AppContext.user.gender = User.genter_woman;
		} else {
			AppContext.user.gender = User.genter_unknow;
		}
		// The whole user record is saved on every change, not just the gender.
		new UserDataManager(this).saveUser(AppContext.user);
	}
}

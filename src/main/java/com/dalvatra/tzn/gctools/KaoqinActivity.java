/*
 * Shows a menu of six text items, each bound by its ViewAnno click name, that each start one
 * request screen or one audit screen. On every resume a delayed message runs handler one second
 * later. handler reads the stored "module" value and opens the audit screen that matches K001,
 * K002 or K003. It then clears the value, so each stored value causes at most one jump.
 */
package com.dalvatra.tzn.gctools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class KaoqinActivity extends BaseActivity {
	private Animation animShow, animHide;
	@ViewAnno(onClicK = "gotoReg")
	public TextView kq_item_reg;
	@ViewAnno(onClicK = "gotoLeave")
	public TextView kq_item_leave;
	@ViewAnno(onClicK = "gotoRecess")
	public TextView kq_item_recess;


	@ViewAnno(onClicK = "gotoRegAudit")
	public TextView kq_item_reg_audit;
	@ViewAnno(onClicK = "gotoLeaveAudit")
	public TextView kq_item_leave_audit;
	@ViewAnno(onClicK = "gotoRecessAudit")
	public TextView kq_item_recess_audit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_kaoqin);
		setTitle("考勤");
		btnLeft.setVisibility(View.GONE);
		initAnimation();
	}

	private void initAnimation() {
		// animShow slides a view up from one own height below into place over 300 ms; animHide
		// moves it back down by the same distance.
		animShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);

		animHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(300);
	}

	public void gotoReg() {
		Intent intent = new Intent(getApplicationContext(), KQRegActivity.class);
		startActivity(intent);
	}

	public void gotoLeave() {
		Intent intent = new Intent(getApplicationContext(), KQLeaveActivity.class);
		startActivity(intent);
	}

	public void gotoRecess() {
		Intent intent = new Intent(getApplicationContext(), KQRecessActivity.class);
		startActivity(intent);
	}


	public void gotoRegAudit() {
		Intent intent = new Intent(getApplicationContext(), KQRegAuditActivity.class);
		startActivity(intent);
	}

	public void gotoLeaveAudit() {
		Intent intent = new Intent(getApplicationContext(), KQLeaveAuditActivity.class);
		startActivity(intent);
	}

	public void gotoRecessAudit() {
		Intent intent = new Intent(getApplicationContext(), KQRecessAuditActivity.class);
		startActivity(intent);
	}



	/**
	 * A failure while reading the value counts as empty, so no screen opens. Clearing the value
	 * afterwards makes queued or later messages do nothing until a new value is stored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			module = "";
		    try{
		    	module = AppContext.getValueWithKey(getApplicationContext(), "module");	    	
		    }catch(Exception e){
		    	module = "";
		    }
		    if(module.equalsIgnoreCase("K001")){
		    	gotoRegAudit();
		    }else if(module.equalsIgnoreCase("K002")){
				gotoLeaveAudit();
		    }else if(module.equalsIgnoreCase("K003")){
				gotoRecessAudit();
		    }
			AppContext.setValueWithKey(getApplicationContext(), "module", "");
		}
	};
	

	String module;
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume queues one more message after 1000 ms; handleMessage does not look at the
		// message number.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
}

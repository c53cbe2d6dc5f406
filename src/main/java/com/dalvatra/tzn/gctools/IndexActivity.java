/*
 * Shows a plain screen from the act_index layout, titled in the title bar with the left button
 * hidden.
 */
package com.dalvatra.tzn.gctools;

import android.os.Bundle;
import android.view.View;

import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class IndexActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_index); 
		setTitle("首页");
		btnLeft.setVisibility(View.GONE);
	}
	
}

package com.dalvatra.tzn.gctools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvatra.tzn.gctools.Main2Activity;
import com.dalvatra.tzn.gctools.R;

/**
 * Launcher splash. isFirstLogin, written by GuideAct, is true once the guide has been seen: then
 * Main2Activity opens, otherwise GuideAct. This screen finishes either way.
 */
public class WelcomeAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weclome);
        boolean guideSeen = getSharedPreferences("COMKNOWESOFTOAX", MODE_PRIVATE).getBoolean("isFirstLogin", false);
        startActivity(new Intent(this, guideSeen ? Main2Activity.class : GuideAct.class));
        finish();
    }
}

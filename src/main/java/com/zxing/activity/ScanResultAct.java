package com.zxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 二维码扫描结果
 */
public class ScanResultAct extends BaseActivity {
    @ViewAnno(id = R.id.result)
    public TextView result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_scanresult);
        setTitle("扫描结果");
        // The scanned text arrives in the "result" string extra. If the extra is absent, the view
        // is given null.
        result.setText(getIntent().getStringExtra("result"));
    }
}

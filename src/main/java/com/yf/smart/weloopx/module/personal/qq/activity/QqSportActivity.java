/*
 * Shows the QQ health page and reveals the expiry notice only when the starting intent carries
 * is_out_of_date as true. PersonalFragment starts it without that extra, so the notice stays
 * hidden from there.
 */
package com.yf.smart.weloopx.module.personal.qq.activity;

import android.os.Bundle;
import android.view.View;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;

/**
 * QQ health: tells what is shared with it, and that its authorization has expired when started
 * with is_out_of_date.
 */
public class QqSportActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_sport);
        findViewById(R.id.tv_out_of_date).setVisibility(
                getIntent().getBooleanExtra("is_out_of_date", false) ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows a single tip built from the city_change_tip string and the city name passed in the intent,
 * and closes when the OK view is tapped.
 */
package com.yf.smart.weloopx.app.entry;

import android.os.Bundle;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;

/**
 * Tells the user that the located city (extra "city_name") is now the weather city; OK closes it.
 */
public class CityChangeTipActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_change_tip);
        TextView tip = findViewById(R.id.tv_city_tip);
        // With no city_name extra, the format argument is null.
        tip.setText(getString(R.string.city_change_tip, getIntent().getStringExtra("city_name")));
        findViewById(R.id.tv_city_sure).setOnClickListener(v -> finish());
    }
}

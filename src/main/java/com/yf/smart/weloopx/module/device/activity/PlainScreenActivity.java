/*
 * Subclasses only set their own layout; they get the up arrow, and a tap on it closes the screen.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.yf.smart.weloopx.app.AppActivity;

/**
 * A device screen shown as its title (the manifest label) with a back arrow.
 */
public class PlainScreenActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and the screen then has no arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; finish returns to the screen below rather than
        // opening a parent anew.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Loads the firewall switch from FirewallManager into a check box on creation and writes each
 * change straight back, so the stored preference and the box stay in step without a save step. The
 * help link opens the recognition help address from ApiUrls in whatever app views it.
 */
package com.yf.smart.weloopx.module.device.module.firewall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;

/**
 * The incoming-call identification screen: turns the firewall on and off and opens its help page.
 */
public class IncomingCallActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        CompoundButton firewallSwitch = (CompoundButton) findViewById(R.id.cb_firewall);
        // The state is set before the listener is attached, so loading it does not write it back.
        firewallSwitch.setChecked(FirewallManager.getInstance().isSupported());
        firewallSwitch.setOnCheckedChangeListener((button, checked) -> FirewallManager.getInstance().setSupported(checked));
        findViewById(R.id.tv_recognition_help).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.getRecognitionHelpUrl().toString()))));
    }
}

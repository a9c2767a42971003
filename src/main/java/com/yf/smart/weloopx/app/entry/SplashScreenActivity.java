/*
 * Picks the first screen from the stored access token and then finishes, so back from the next
 * screen does not return here. A present, non-empty token leads to MainActivity; anything else
 * leads to LoginActivity.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;

/**
 * Launch router. It opens login or the main screen based on the stored token and finishes itself.
 */
public class SplashScreenActivity extends Activity {
    private static final String TAG = "SplashScreenActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar is removed before any content is set, as the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashscreen);
        super.onCreate(savedInstanceState);

        Logger.trace(TAG, "onCreate");

        String accessToken = UserDataModel.getInstance().getAccessToken();
        // A null token and an empty "" token both lead to login.
        if (accessToken != null && !TextUtils.isEmpty(accessToken)) {
            goToMain();
        }else {
            goToLogin();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.trace(TAG, "onDestroy");
        super.onDestroy();
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    private void goToMain() {
        //跳到主页
        Intent intent = new Intent(this, MainActivity.class);
        // FROM and WF_PATH are sent empty, so both the qqhealth check in handleLoginResult and the
        // WF_PATH check in onNewIntent skip their work.
        intent.putExtra("FROM", "");
        intent.putExtra("LOGIN_SUCCESS", true);
        intent.putExtra("WF_PATH", "");
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

package com.yf.smart.weloopx.module.login.activity;

/**
 * The sign-in screen under the name the app start and the token-expiry path open.
 */
public class LoginActivity extends LoginActivity2 {
}

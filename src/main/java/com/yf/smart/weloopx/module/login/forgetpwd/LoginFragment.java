/*
 * Runs the login form, switching the same inputs between password login and SMS check-code login
 * by flipping passwordLoginMode and rerunning updateLoginMode. In check-code mode an image code is
 * fetched through GetRandomCodePresenter. Its callback stores a token and serial, which the
 * send-code request later hands to GetVerifyCodePresenter. That request's callbacks restart a
 * CountDownHelper, which drives the text and clickability of tvForgetPassword. Logins go through
 * LoginPresenter, and view callbacks such as onLoginSuccess and openMainPage end this activity and
 * move on. onCreate runs before onCreateView, which matters because updateLoginMode reads
 * countdownTimer and the views read loginPresenter.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppManager;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.utils.PhoneUtils;
import com.yf.smart.weloopx.data.SessionStore;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.contract.CaptchaView;
import com.yf.smart.weloopx.module.login.contract.CountDownHelper;
import com.yf.smart.weloopx.module.login.contract.GetRandomCodePresenter;
import com.yf.smart.weloopx.module.login.contract.GetRandomCodeView;
import com.yf.smart.weloopx.module.login.contract.GetVerifyCodePresenter;
import com.yf.smart.weloopx.module.login.contract.GetVerifyCodeView;
import com.yf.smart.weloopx.module.login.contract.LoginPresenter;

/**
 * 登录Fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener,
        GetRandomCodeView, CaptchaView {

    private EditText accountInput;
    /**
     * Serves as the password field in password mode and as the SMS check-code field in check-code
     * mode; updateLoginMode clears it and swaps its hint and input type.
     */
    private EditText passwordInput;
    private EditText randomCodeInput;
    private View pwdVisibleLayout;
    private ImageView pwdVisibleIcon;
    private ImageView refreshIcon;
    private ImageView randomCodeImage;
    /**
     * In password mode this is the forgot-password link; in check-code mode it is the send-code
     * button and the countdown label.
     */
    private TextView forgetPwdText;
    private TextView registerText;
    private TextView checkCodeLoginText;
    private Button loginButton;
    private View rootView;
    /**
     * Holds the image-code input, image and refresh icon; it is visible only in check-code mode.
     */
    private View randomCodeLayout;
    private View pwdCenterView;

    /**
     * The host cast in onCreate; hideProgress and showMessage go through it, so the host must be a
     * LoginActivity2 or the cast throws ClassCastException.
     */
    private LoginActivity2 loginActivity;
    private LoginPresenter loginPresenter;
    /**
     * True while the password is shown in clear; reset to false on every mode switch.
     */
    private boolean passwordVisible = false;
    /**
     * True for password login and false for check-code login; the form starts in password mode.
     */
    private boolean passwordLoginMode = true;
    /**
     * Set in onCreate and replaced on each send, so it is non-null once onCreate has run.
     */
    private CountDownHelper countdownTimer;
    private GetRandomCodePresenter randomCodeManager;
    private GetVerifyCodePresenter verifyCodeManager;
    /**
     * Set by the latest onRandomCodeLoaded and sent with the next send-code request.
     */
    private String randomCodeToken;
    private String randomCodeSerial;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                doLogin();
                break;
            // The refresh icon and the image itself both fetch a new image code.
            case R.id.ivRefresh:
            case R.id.ivRandomcode:
                //刷新验证码
                randomCodeManager.requestRandomCode();
                break;
            case R.id.rl_login_pwd_visible:
                togglePasswordVisibility();
                break;
            case R.id.tvCheckCodeLogin:
                //点击验证码登录，切换输入框类型
                passwordLoginMode = !passwordLoginMode;
                updateLoginMode();
                break;
            case R.id.tvForgetPassword:
                // In check-code mode this text is the send button, which sends the account and
                // image code as typed, trimmed but not checked here.
                if (passwordLoginMode) {
                    goToForgetPassword();
                } else {
                    //点击发送验证码
                    String account = accountInput.getText().toString().trim();
                    String randomCode = randomCodeInput.getText().toString().trim();
                    // The token and serial come from the last onRandomCodeLoaded and stay null until
                    // an image has loaded.
                    verifyCodeManager.getVerifyCode(account, "4", randomCodeToken, randomCodeSerial, randomCode);
                }
                break;
            // Registration first shows the privacy popup; goToRegister runs only after the user
            // ticks the box and taps agree.
            case R.id.tv_click_register:
                //注册
                showPrivacyDialog();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_login_form, container, false);

        //获取验证码相关的控件
        refreshIcon = rootView.findViewById(R.id.ivRefresh);
        // Each clickable view below uses this fragment as its listener, so onClick dispatches on
        // the view id.
        refreshIcon.setOnClickListener(this);
        randomCodeImage = rootView.findViewById(R.id.ivRandomcode);
        randomCodeImage.setOnClickListener(this);
        randomCodeInput = rootView.findViewById(R.id.etRandomcode);

        loginButton = rootView.findViewById(R.id.button_login);
        accountInput = rootView.findViewById(R.id.et_login_account);
        passwordInput = rootView.findViewById(R.id.etLoginPwd);

        pwdVisibleLayout = rootView.findViewById(R.id.rl_login_pwd_visible);
        pwdVisibleIcon = rootView.findViewById(R.id.ivLoginPwdVisible);
        forgetPwdText = rootView.findViewById(R.id.tvForgetPassword);
        registerText = rootView.findViewById(R.id.tv_click_register);
        checkCodeLoginText = rootView.findViewById(R.id.tvCheckCodeLogin);
        randomCodeLayout = rootView.findViewById(R.id.rlRandomCode);
        checkCodeLoginText.setOnClickListener(this);

        pwdCenterView = rootView.findViewById(R.id.vPwdCenter);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        pwdVisibleLayout.setOnClickListener(this);
        // After each change to the account text, the field and the clipboard may be rewritten from
        // the clipboard; the checks below stop at the first missing piece.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // getSystemService can return null, so the clipboard is checked before use.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }
                ClipData clip = clipboard.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) {
                    return;
                }
                // Only the first clip item is read; a non-text item gives null and ends the check.
                CharSequence temp = clip.getItemAt(0).getText();
                if (temp == null) {
                    return;
                }
                String newStr = temp.toString();
                // 输入内容以过滤前缀开头时，用剪贴板内容去掉前3个字符替换
                if (str.startsWith(getString(R.string.filter_prefix))) {
                    // Clips shorter than 14 characters leave both the field and the clipboard
                    // unchanged.
                    if (newStr.length() >= 14) {
                        if (!TextUtils.isEmpty(newStr)) {
                            // setText fires afterTextChanged again, so the clipboard is shortened
                            // by 3 first, once each pass. With a 17-character clip the pass
                            // repeats at 14 and stops at 11, below the limit.
                            clipboard.setText(newStr.substring(3));
                            accountInput.setText(newStr.substring(3));
                        }
                    }
                }
            }
        });

        //获取验证码接口请求
        randomCodeManager = new GetRandomCodePresenter(getActivity(), this);

        //发送验证码
        verifyCodeManager = new GetVerifyCodePresenter(getActivity(), new GetVerifyCodeView() {
            @Override
            public void onRequestStart() {
                // A new helper is built on each send so the countdown starts again from
                // CountDownHelper.TOTAL_MILLIS.
                runIfActive(() -> {
                    // initCountdownTimer replaces the field, so a later cancel in
                    // onVerifyCodeError stops this new helper rather than an older one.
                    initCountdownTimer();
                    countdownTimer.start();

                    // Focus moves to the field that now takes the check code.
                    passwordInput.requestFocus();
                    // showMessage shows a progress dialog; the success, error and too-frequent
                    // callbacks hide it again.
                    showMessage("发送验证码");
                });
            }

            @Override
            public void onVerifyCodeSuccess(String verifyCode) {
                hideProgress();
                showToast2(getStringSafe(R.string.get_check_code_success));
                // An empty code leaves the field untouched for the user to type.
                if (!TextUtils.isEmpty(verifyCode)) {
                    passwordInput.setText(verifyCode);
                }
            }

            @Override
            public void onVerifyCodeError(int errorCode, String errorMessage) {
                hideProgress();
                showToast2(errorMessage);
                // Only error code 3009 stops the countdown early; the send text then returns
                // straight to the clickable resend state it would reach at zero.
                if (errorCode == 3009) {
                    runIfActive(() -> {
                        countdownTimer.cancel();
                        forgetPwdText.setClickable(true);
                        forgetPwdText.setTextColor(getActivity().getResources().getColor(R.color.user_green_bg));
                        forgetPwdText.setText(R.string.resend);
                    });
                }
            }

            @Override
            public void onRequestEnd() {
            }

            @Override
            public void onVerifyCodeTooFrequent() {
                // The dialog uses the "TagRegister" tag that onDialogResult matches, so confirming
                // it opens registration.
                runIfActive(() -> {
                    hideProgress();
                    ConfirmDialog.showConfirm(getChildFragmentManager(), "TagRegister",
                            getStringSafe(R.string.to_register_message),
                            getStringSafe(R.string.cancel),
                            getStringSafe(R.string.sure), R.layout.confirm_dialog_to_register);
                });
            }
        });
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginActivity = (LoginActivity2) getActivity();
        loginPresenter = new LoginPresenter(getActivity(), this);
        // Built here so countdownTimer is non-null before updateLoginMode calls isCounting.
        initCountdownTimer();
    }

    /**
     * Builds a fresh helper whose tick gets the remaining seconds. At 0 it makes the resend text
     * clickable and green; otherwise it greys the text and locks it. For example, 42 seconds shows
     * the resend string followed by "42s".
     */
    private void initCountdownTimer() {
        countdownTimer = new CountDownHelper((seconds) -> {
            // In password mode the text is the forgot-password link, which the countdown leaves.
            if (passwordLoginMode) {
                return;
            }
            try {
                if (seconds == 0) {
                    forgetPwdText.setClickable(true);
                    forgetPwdText.setTextColor(getActivity().getResources().getColor(R.color.user_green_bg));
                    forgetPwdText.setText(R.string.resend);
                } else {
                    forgetPwdText.setClickable(false);
                    forgetPwdText.setTextColor(getActivity().getResources().getColor(R.color.login_number_hint_color));
                    forgetPwdText.setText(getResources().getString(R.string.resend) + seconds + "s");
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }, CountDownHelper.TOTAL_MILLIS, CountDownHelper.INTERVAL_MILLIS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the account saved in onDestroy into an empty field; an empty saved value or a
        // typed account leaves the field as it is.
        if (TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(loginPresenter.getLastAccount())) {
            accountInput.setText(loginPresenter.getLastAccount());
        }
    }

    @Override
    public void onDestroy() {
        // Presenters and the timer are stopped and detached first, so their callbacks do not reach
        // this fragment after destruction.
        if (loginPresenter != null) {
            loginPresenter.cancel();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (randomCodeManager != null) {
            randomCodeManager.detachView();
        }

        // An empty field is not saved, so an account saved earlier stays for the next onResume.
        if (!TextUtils.isEmpty(accountInput.getText())) {
            loginPresenter.saveAccount(accountInput.getText().toString());
        }
        super.onDestroy();
    }

    /**
     * 更新登录框样式
     */
    private void updateLoginMode() {
        // All views are set from passwordLoginMode (and a running countdown), so calling this twice
        // with the same mode gives the same layout.
        checkCodeLoginText.setText(passwordLoginMode ? R.string.check_code_login : R.string.login_type_pwd);
        // The image-code row is shown only in check-code mode, and the eye icon and its divider
        // only in password mode.
        randomCodeLayout.setVisibility(passwordLoginMode ? View.GONE : View.VISIBLE);
        pwdVisibleIcon.setVisibility(passwordLoginMode ? View.VISIBLE : View.GONE);
        pwdCenterView.setVisibility(passwordLoginMode ? View.VISIBLE : View.GONE);
        forgetPwdText.setText(passwordLoginMode ? R.string.loss_pwd : R.string.send_check_code);
        // A countdown still running keeps "send code" locked; the forgot-password link never is.
        boolean forgetPwdActive = passwordLoginMode || !countdownTimer.isCounting();
        // For example, switching back to check-code mode with the helper still counting gives
        // false, so the label stays grey and locked; the next tick then rewrites send_check_code
        // as the resend countdown.
        forgetPwdText.setClickable(forgetPwdActive);
        forgetPwdText.setTextColor(getResources().getColor(forgetPwdActive ? R.color.user_green_bg
                : R.color.login_number_hint_color));

        //清空输入框内容
        passwordInput.setText(null);
        // The hint and the input type change together; password mode masks input, while check-code
        // mode uses plain text.
        passwordInput.setHint(passwordLoginMode ? R.string.input_password : R.string.hint_input_check_code);
        passwordInput.setInputType(passwordLoginMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        // The input type masks it again, so the eye shows it masked too.
        passwordVisible = false;
        pwdVisibleIcon.setBackgroundResource(R.drawable.password_invisible);

        //获取验证码
        if (!passwordLoginMode && randomCodeManager != null) {
            // Each switch into check-code mode fetches a fresh image, and its token and serial
            // replace the stored ones when it loads.
            randomCodeManager.requestRandomCode();
        }
    }

    /**
     * 登录操作
     */
    private void doLogin() {
        // Password mode hands the trimmed values to the presenter without local checks. Check-code
        // mode checks the phone, then the image code, then the check code, and stops with a toast
        // at the first failure.
        if (passwordLoginMode) {
            String phone = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            loginPresenter.login(phone, password);
        } else {
            String phone = accountInput.getText().toString().trim();
            if (!PhoneUtils.isPhoneNumber(phone)) {
                showToast2(getString(R.string.input_correct_phone));
                return;
            }

            String randomCode = randomCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(randomCode)) {
                showToast2(getString(R.string.random_error));
                return;
            }

            String checkCode = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(checkCode)) {
                showToast2(getString(R.string.please_input_check_code));
                return;
            }
            //验证码登录操作
            loginPresenter.loginWithCheckCode(phone, checkCode);
        }
    }

    /**
     * 密码显示切换
     */
    private void togglePasswordVisibility() {
        // HideReturnsTransformationMethod shows the characters in clear, while
        // PasswordTransformationMethod masks them.
        if (!passwordVisible) {
            //设置密码显示
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdVisibleIcon.setBackgroundResource(R.drawable.password_visible);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdVisibleIcon.setBackgroundResource(R.drawable.password_invisible);
        }
        passwordVisible = !passwordVisible;
        passwordInput.postInvalidate();
        // The selection is moved to the end after the switch, so the cursor sits after the last
        // character, for example at 8 for an 8-character password.
        CharSequence text = passwordInput.getText();
        if (text != null) {
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    /**
     * 前往忘记密码
     */
    private void goToForgetPassword() {
        ((LoginActivity2) getActivity()).switchPage(LoginActivity2.LoginPage.LOGIN,
                LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE, null);

        // The login presenter is cancelled once the page has switched away from login.
        loginPresenter.cancel();
    }

    /**
     * 注册前显示隐私政策确认框
     */
    private void showPrivacyDialog() {
        // rootView serves as the popup's anchor, so the popup is shown over this fragment's
        // layout.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(getActivity(), rootView, new PrivacyPolicyDialog.AgreeCallback() {
            @Override
            public void onAgree() {
                goToRegister();
            }
        });
        dialog.show();
    }

    /**
     * 前往注册
     */
    private void goToRegister() {
        ((LoginActivity2) getActivity()).switchPage(LoginActivity2.LoginPage.LOGIN,
                LoginActivity2.LoginPage.REGISTER_GET_RANDOMCODE, null);

        loginPresenter.cancel();
    }

    @Override
    public void hideProgress() {
        // Progress is handled by the host activity, so this view's progress calls go to
        // LoginActivity2.
        loginActivity.hideProgress();

    }

    @Override
    public void showMessage(String message) {
        loginActivity.setProgressMessage(message);
        loginActivity.showProgress();
    }

    @Override
    public void showToast2(String message) {
        showToast(message);
    }

    @Override
    public void onAutoLogin() {
        // Finishing goes through onLoginSuccess with empty username and password, so SessionStore
        // receives empty strings.
        runIfActive(() -> {
            loginActivity.hideProgress();
            onLoginSuccess("", "");
        });
    }

    @Override
    public void onLoginSuccess(String username, String password) {
        // The session is stored before the host is finished and the main screen is entered.
        SessionStore.save(getActivity(), username, password);
        AppManager.getInstance().finishActivity(getActivity());
        AppManager.getInstance().enterMain();
    }

    @Override
    public void onResetSuccess() {
        startActivity(new Intent(getActivity(), RegisterAccountInfoActivity.class));
        getActivity().finish();
    }

    @Override
    public void openMainPage() {
        // Unlike onLoginSuccess, this starts MainActivity directly and saves no session.
        startActivity(new Intent(getActivity(), MainActivity.class));
        AppManager.getInstance().finishActivity(getActivity());
    }

    @Override
    public void showRegisterConfirmDialog() {
        // This is the same register prompt that onVerifyCodeTooFrequent shows.
        ConfirmDialog.showConfirm(getChildFragmentManager(), "TagRegister",
                getStringSafe(R.string.to_register_message),
                getStringSafe(R.string.cancel),
                getStringSafe(R.string.sure), R.layout.confirm_dialog_to_register);
    }

    @Override
    public void showNotOfficialAppDialog() {
        // The notice uses the "NOT_OFFICIAL_APP" tag, and onDialogResult ends the process for it.
        runIfActive(() -> ConfirmDialog.showNotice(getChildFragmentManager(), "NOT_OFFICIAL_APP",
                getStringSafe(R.string.not_official_app), R.layout.confirm_dialog_to_register, true, false));
    }

    @Override
    public void onRandomCodeLoaded(Bitmap bitmap, String token, String serial) {
        // Token and serial are stored even if the view is no longer active; only the image update is
        // guarded.
        randomCodeToken = token;
        randomCodeSerial = serial;

        runIfActive(() -> {
            // randomCodeImage is null until onCreateView has run, so the image is set only when it
            // exists.
            if (randomCodeImage != null) {
                randomCodeImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onRandomCodeError() {
        // A failed fetch shows an error image; the old token and serial are kept.
        runIfActive(() -> randomCodeImage.setImageResource(R.drawable.randomcode_error));
    }

    @Override
    public void onDialogResult(String tag, boolean result) {
        Logger.log("LoginFragment", " tag = " + tag);
        // Confirming "TagRegister" clicks the register text, which runs onClick's register branch
        // and shows the privacy popup. Any result for "NOT_OFFICIAL_APP" finishes the activity and
        // exits the process.
        if (tag.equals("TagRegister") && result) {
            registerText.performClick();
        } else if (tag.equals("NOT_OFFICIAL_APP")) {
            getActivity().finish();
            System.exit(0);
        }
    }

    @Override
    public void onCaptchaDismissed() {
    }
}

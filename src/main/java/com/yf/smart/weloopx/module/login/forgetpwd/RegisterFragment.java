/*
 * Drives the last registration step: it shows the phone number and any verification code passed in
 * the arguments, collects the code and a password, checks them locally, then hands an encrypted
 * account object to RegisterPresenter, which answers through onRegisterSuccess or
 * onRegisterFailed. A CountDownHelper calls onCountDown to lock and unlock the resend link. While
 * it counts, tapping resend does nothing; after it ends, resend switches LoginActivity2 back to
 * the code-request page. The hosting activity must be a LoginActivity2, because onCreate and the
 * click handler cast to it, and onDestroy cancels both presenter and timer.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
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

import com.yf.encrypt.EncryptUtil;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.utils.ChannelUtil;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2.LoginPage;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.contract.CountDownHelper;
import com.yf.smart.weloopx.module.login.contract.CountDownView;
import com.yf.smart.weloopx.module.login.contract.RegisterPresenter;
import com.yf.smart.weloopx.module.login.contract.RegisterView;

/**
 * 用户注册界面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, CountDownView, RegisterView {

    /**
     * The bundle is read in onCreate under the keys "phone_num" and "verifyCode", and either key
     * may be absent.
     */
    public static RegisterFragment newInstance(Bundle params) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(params);
        return fragment;
    }


    private TextView phoneText;//手机号
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private ImageView clearVerifyCodeIcon;
    private ImageView passwordVisibleIcon;

    private TextView resendText;

    /**
     * Code passed in the arguments; when it is null or empty, onCreateView leaves the edit box
     * blank.
     */
    private String verifyCode;
    /**
     * Plain phone number, shown on screen and encrypted at registration; it is empty or null when
     * arguments lack it, which makes register() stop with a prompt.
     */
    private String phoneNum;

    private RegisterPresenter registerPresenter;

    private CountDownHelper registerTimer;
    /**
     * Cached in onCreate, so it is set before any click or presenter callback can use it.
     */
    private LoginActivity2 loginActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        phoneText = rootView.findViewById(R.id.tvPhoneNum);
        verifyCodeEdit = rootView.findViewById(R.id.etVerifyCode);
        // onCreate runs before onCreateView, so verifyCode already holds the argument value here.
        if (!TextUtils.isEmpty(verifyCode)) {
            verifyCodeEdit.setText(verifyCode);
        }
        resendText = rootView.findViewById(R.id.tv_resend);
        passwordEdit = rootView.findViewById(R.id.etPassword);
        registerButton = rootView.findViewById(R.id.btnRegister);
        clearVerifyCodeIcon = rootView.findViewById(R.id.iv_clear_verify_code);
        passwordVisibleIcon = rootView.findViewById(R.id.ivPswVisible);

        rootView.findViewById(R.id.tv_click_login).setOnClickListener(this);
        rootView.findViewById(R.id.rl_register_pwd_visible).setOnClickListener(this);
        registerButton.setOnClickListener(this);
        passwordVisibleIcon.setOnClickListener(this);
        clearVerifyCodeIcon.setOnClickListener(this);
        resendText.setOnClickListener(this);

        // Only afterTextChanged does work: the clear icon is shown while the box holds text and
        // hidden when it is empty, including after typing or a programmatic clear.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    clearVerifyCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIcon.setVisibility(View.GONE);
                }
            }
        });
        phoneText.setText(phoneNum);
        return rootView;
    }

    /**
     * The presenter and timer are created once per instance, but the countdown restarts on every
     * onCreate, so resend stays locked for TOTAL_MILLIS after entering the page.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        loginActivity = (LoginActivity2) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            phoneNum = args.getString("phone_num");
            verifyCode = args.getString("verifyCode");
        } else {
            phoneNum = "";
        }
        // The null checks stop a second onCreate on the same instance from building a second
        // presenter or timer.
        if (registerPresenter == null) {
            registerPresenter = new RegisterPresenter(getActivity(), this);
            registerPresenter.init(args);
        }

        if (registerTimer == null) {
            registerTimer = new CountDownHelper(this, CountDownHelper.TOTAL_MILLIS, CountDownHelper.INTERVAL_MILLIS);
        }
        registerTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Cancelling here keeps the presenter and countdown from calling back into views that are
        // gone.
        if (registerPresenter != null) {
            registerPresenter.cancel();
        }
        if (registerTimer != null) {
            registerTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                register();
                break;
            case R.id.ivPswVisible:
            // The icon and its larger surrounding layout both toggle, so either tap target works.
            case R.id.rl_register_pwd_visible:
                togglePasswordVisible();
                break;
            case R.id.iv_clear_verify_code:
                verifyCodeEdit.setText("");
                clearVerifyCodeIcon.setVisibility(View.GONE);
                break;
            case R.id.tv_click_login:
                ((LoginActivity2) getActivity()).switchPage(LoginPage.REGISTER, LoginPage.LOGIN, null);
                // Leaving for the login page cancels any request still pending, so a late result
                // does not reach this page.
                registerPresenter.cancel();
                break;
            case R.id.tv_resend:
                goToGetRandomCode();
        }
    }

    private void goToGetRandomCode() {
        // While the countdown runs the link is also unclickable; this check blocks the request
        // even if a click still arrives.
        if (registerTimer.isCounting()) {
            return;
        }
        loginActivity.switchPage(LoginPage.REGISTER, LoginPage.REGISTER_GET_RANDOMCODE, null);
        registerPresenter.cancel();
    }

    /**
     * Checks run in order (network, phone, code, password), and the first failure shows a toast
     * and returns before any loading UI appears; the code and password are trimmed, so " abc1 " is
     * validated as "abc1".
     */
    private void register() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.net_unuse));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.please_input_phone));
            return;
        }

        String checkCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode)) {
            showToast(getString(R.string.please_input_check_code));
            return;
        }

        String pwd = passwordEdit.getText().toString().trim();
        if (!PasswordValidator.isValidPassword(pwd)) {
            showToast(getString(R.string.pwd_not_enough_rule));
            return;
        }
        // The loading indicator shown here is hidden in both onRegisterSuccess and
        // onRegisterFailed.
        loginActivity.setLoadingMessage("");
        loginActivity.showLoading();
        registerPresenter.register(buildUserAccount(phoneNum, pwd, checkCode));
    }


    @Override
    public void onRegisterSuccess() {

        loginActivity.hideLoading();
        // The login activity is finished first; then a non-empty nickname goes to MainActivity,
        // and an empty one goes to RegisterAccountInfoActivity to fill in profile data.
        getActivity().finish();

        if (!TextUtils.isEmpty(UserDataModel.getInstance().getUserReader().getNickname())) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            startActivity(new Intent(getActivity(), RegisterAccountInfoActivity.class));
        }
    }

    @Override
    public void onRegisterFailed(String msg) {
        loginActivity.hideLoading();
        showToast(msg);
    }

    /**
     * 构建用户账户对象
     */
    private UserAccountEntity buildUserAccount(String phone, String pwd, String checkCode) {
        //随机生成公钥
        String appKey = EncryptUtil.createAppKey();

        Logger.log("RegisterActivity", " 获得验证码的appKey = " + appKey);

        //获取手机号加密后的密文
        String encryptedPhone = EncryptUtil.encrypt(phone, appKey);

        //获取原始密码加密后的密文
        String encryptedPassword = EncryptUtil.encrypt(pwd, appKey);

        // Phone and password are encrypted with the same new appKey, which is stored in the same
        // entity; the check code stays plain, and user type 0 and client type 1 are fixed values.
        UserAccountEntity account = new UserAccountEntity();
        account.setMobile(encryptedPhone);
        account.setPwd(encryptedPassword);
        account.setCheckCode(checkCode);
        account.setUserType(0);
        account.setClientType(1);
        account.setChannelId(ChannelUtil.getMetaValue(getActivity(), "api_key"));
        account.setAppKey(appKey);//公钥
        return account;
    }


    /**
     * False matches the masked state the password box starts in.
     */
    private boolean passwordVisible = false;

    private void togglePasswordVisible() {
        if (!passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisibleIcon.setImageResource(R.drawable.password_visible);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisibleIcon.setImageResource(R.drawable.password_invisible);
        }
        // The flag flips only after the new state is applied, so each call alternates between
        // shown and masked.
        passwordVisible = !passwordVisible;
        passwordEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEdit.getText();
        // Changing the transformation method can move the cursor, so it is put back after the last
        // character when the text is a Spannable.
        if (charSequence != null) {
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }


    @Override
    public void onCountDown(int timeLeft) {
        // Zero unlocks the link and restores the send label; any other value, such as 42, locks it
        // and shows the resend label followed by "42s".
        if (timeLeft == 0) {
            resendText.setClickable(true);
            resendText.setTextColor(getResources().getColor(R.color.user_green_bg));
            resendText.setText(R.string.send_check_code);
        }
        else {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(R.color.login_number_hint_color));
            resendText.setText(getResources().getString(R.string.resend) + timeLeft + "s");
        }
    }
}

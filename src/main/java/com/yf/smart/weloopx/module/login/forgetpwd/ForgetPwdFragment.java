/*
 * Second step of password recovery: takes the phone and verification code handed over in the
 * arguments, lets the user enter a new password, and submits the reset. onCreate reads the
 * arguments, creates the presenter and starts the resend countdown; onCreateView then binds views,
 * and initViews pre-fills them. onCountDown keeps the resend label locked until zero, and resend
 * or back switches to the captcha page. submitReset checks network, phone, code and password
 * before calling the presenter. Success opens MainActivity and finishes the host; onDestroy
 * detaches the presenter and cancels the countdown.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.annotation.SuppressLint;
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

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.login.PasswordValidator;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;
import com.yf.smart.weloopx.module.login.contract.CountDownHelper;
import com.yf.smart.weloopx.module.login.contract.CountDownView;
import com.yf.smart.weloopx.module.login.contract.ForgetPwdPresenter;
import com.yf.smart.weloopx.module.login.contract.ForgetPwdView;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener,
    ConfirmDialog.ConfirmDialogListener, CountDownView, ForgetPwdView {
  public final String tag = getClass().getName();
  private EditText verifyCodeEdit, passwordEdit;
  private ForgetPwdPresenter resetPresenter;
  private CountDownHelper countDownHelper;
  private String phoneNumber, verifyCode;
  private ImageView pswVisibleView, clearVerifyCodeView;// 显示｜隐藏
  private LoginActivity2 loginActivity;
  private TextView phoneNumView, resendView;
  private Button resetButton;
  /**
   * Starts false, matching a password field that is masked at first. Each toggle flips it.
   */
  private boolean isPswVisible = false;

  public static ForgetPwdFragment newInstance(Bundle bundle) {
    ForgetPwdFragment fragment = new ForgetPwdFragment();
    if (bundle != null) {
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_forgetpwd, container,
        false);

    phoneNumView = rootView.findViewById(R.id.tvPhoneNum);
    resendView = rootView.findViewById(R.id.tv_resend);
    clearVerifyCodeView = rootView.findViewById(R.id.iv_clear_verify_code);
    pswVisibleView = rootView.findViewById(R.id.ivPswVisible);
    verifyCodeEdit = rootView.findViewById(R.id.etVerifyCode);
    passwordEdit = rootView.findViewById(R.id.etPassword);
    resetButton = rootView.findViewById(R.id.btnReset);
    // Both the wrapper layout and the eye icon toggle visibility.
    rootView.findViewById(R.id.rl_forget_pwd_visible).setOnClickListener(this);
    rootView.findViewById(R.id.rl_back).setOnClickListener(this);

    initViews();
    return rootView;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 获取验证码界面传递过来的参数
    Bundle bundle = getArguments();
    if (null != bundle) {
      phoneNumber = bundle.getString("phone_num");
      verifyCode = bundle.getString("verifyCode");
    }

    resetPresenter = new ForgetPwdPresenter(getActivity(), this);
    loginActivity = (LoginActivity2) getActivity();
    loginActivity.setProgressMessage("");
    // Starts the countdown in onCreate, so the resend lock begins as soon as this step is created.
    countDownHelper = new CountDownHelper(this, CountDownHelper.TOTAL_MILLIS,
        CountDownHelper.INTERVAL_MILLIS);
    countDownHelper.start();
  }

  @SuppressLint("SetTextI18n")
  private void initViews() {
    resendView.setOnClickListener(this);
    pswVisibleView.setOnClickListener(this);
    clearVerifyCodeView.setOnClickListener(this);
    resetButton.setOnClickListener(this);
    verifyCodeEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int before,
                                    int count) {
      }
      @Override
      public void afterTextChanged(Editable s) {
        // The clear icon is shown only while the code field holds text.
        if (null != s && s.length() > 0) {
          clearVerifyCodeView.setVisibility(View.VISIBLE);
        } else {
          clearVerifyCodeView.setVisibility(View.GONE);
        }
      }
    });

    // Null or missing arguments become empty strings, so the text views get "" and not null.
    if (TextUtils.isEmpty(phoneNumber)) {
      phoneNumber = "";
    }
    phoneNumView.setText(phoneNumber);

    if (TextUtils.isEmpty(verifyCode)) {
      verifyCode = "";
    }
    verifyCodeEdit.setText(verifyCode);

    resendView.setClickable(false);
    resendView.setTextColor(getResources().getColor(R.color.login_number_hint_color));
    // Sets the first label before any tick arrives. For a total of 60000 ms, the label reads the
    // resend string followed by "60s".
    resendView.setText(getResources().getString(R.string.resend) + CountDownHelper.TOTAL_MILLIS
        / 1000 + "s");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_forget_pwd_visible:
      case R.id.ivPswVisible:
        togglePasswordVisibility();
        break;
      case R.id.btnReset:
        submitReset();
        break;
      case R.id.rl_back:
        loginActivity.switchPage(LoginActivity2.LoginPage.FORGETPWD, LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE, null);
        break;
      case R.id.tv_resend:
        resendVerifyCode();
        break;
      case R.id.iv_clear_verify_code:
        verifyCodeEdit.setText("");
        clearVerifyCodeView.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  private void resendVerifyCode() {

    // Also blocked while counting, in addition to the view being non-clickable.
    if (countDownHelper.isCounting()) {
      return;
    }

    // Returns to the captcha page rather than re-sending from here, so a new captcha must be
    // solved first.
    loginActivity.switchPage(LoginActivity2.LoginPage.FORGETPWD, LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE, null);
    resetPresenter.detachView();
  }

  private void submitReset() {
    if (!NetworkUtils.isNetworkAvailable()) {
      showToast(getString(R.string.net_unuse));
      return;
    }

    // Empty if no phone arrived in the arguments, since initViews replaced null with "".
    if (TextUtils.isEmpty(phoneNumber)) {
      showToast(getString(R.string.please_input_phone));
      return;
    }

    String verifyCode = verifyCodeEdit.getText().toString().trim();
    // Uses the field text, which may have been edited, not the code that came in the arguments.
    if (TextUtils.isEmpty(verifyCode)) {
      showToast(getString(R.string.please_input_check_code));
      return;
    }

    String password = passwordEdit.getText().toString().trim();
    // Checked after trimming. A password with leading or trailing spaces is judged and sent
    // without them.
    if(!PasswordValidator.isValidPassword(password)){
      showToast(getString(R.string.pwd_not_enough_rule));
      return;
    }

    loginActivity.setProgressMessage("");
    loginActivity.showProgress();
    // The progress dialog shown here is hidden by onResetSuccess or onResetError.
    resetPresenter.resetPassword(buildAccountEntity(phoneNumber,
        password, verifyCode));
  }

  private UserAccountEntity buildAccountEntity(String phone,
                                               String password, String verifyCode) {
    UserAccountEntity account = new UserAccountEntity();
    account.setMobile(phone);
    account.setPwd(password);
    account.setCheckCode(verifyCode);
    return account;
  }

  private void togglePasswordVisibility() {
    // HideReturnsTransformationMethod shows the characters, and PasswordTransformationMethod masks
    // them again.
    if (!isPswVisible) {// 显示
      passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      pswVisibleView.setImageResource(R.drawable.password_visible);
    } else {
      passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      pswVisibleView.setImageResource(R.drawable.password_invisible);
    }

    isPswVisible = !isPswVisible;

    passwordEdit.postInvalidate();
    // 切换后将EditText光标置于末尾
    CharSequence charSequence = passwordEdit.getText();
    // Changing the transformation resets the cursor, so it is moved back to the end of the text.
    if (charSequence instanceof Spannable) {
      Spannable spanText = (Spannable) charSequence;
      Selection.setSelection(spanText, charSequence.length());
    }
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onCountDown(int secondsLeft) {
    // Zero unlocks resend and turns the label green without a number. Any other value keeps it
    // locked, e.g. 12 shows the resend string followed by "12s".
    if (secondsLeft == 0) {
      resendView.setClickable(true);
      resendView.setTextColor(getResources().getColor(R.color.user_green_bg));
      resendView.setText(R.string.resend);
    } else {
      resendView.setClickable(false);
      resendView.setTextColor(getResources().getColor(R.color.login_number_hint_color));
      resendView.setText(getResources().getString(R.string.resend)
          + secondsLeft
          + "s");
    }
  }

  @Override
  public void onResetSuccess() {
    loginActivity.hideProgress();

    // 进入主界面
    Intent intent = new Intent(getActivity(), MainActivity.class);
    startActivity(intent);
    // Finishes the login host, so back from the main screen does not return to this flow.
    getActivity().finish();
  }

  @Override
  public void onResetError(String error) {
    loginActivity.hideProgress();
    showToast(error);
  }

  @Override
  public void onDestroy() {
    resetPresenter.detachView();
    countDownHelper.cancel();
    super.onDestroy();
  }

  @Override
  public void onDialogResult(String tag, boolean ok) {
    // Acts only when the dialog tag equals the text NetworkUtils gives for error 1013 and the user
    // confirmed, sending the user back to the captcha step.
    if (tag.equals(NetworkUtils.getErrorMessage(getActivity() , 1013 , "")) && ok) {
      loginActivity.switchPage(LoginActivity2.LoginPage.FORGETPWD, LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE, null);
    }
  }
}

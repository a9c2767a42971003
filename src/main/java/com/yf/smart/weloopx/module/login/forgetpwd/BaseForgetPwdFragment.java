/*
 * Drives the first step of password recovery: fetching a picture captcha and asking the server to
 * send a verification code to a phone number. onResume and taps on the image or the "not clear"
 * text load the captcha, and the load callback keeps its token and serial. The send button passes
 * the phone, the subclass's code type, that token and serial, and the typed captcha to the
 * verify-code presenter. On success, the phone and code go in a Bundle to the subclass's
 * goToNextStep. Subclasses must call bindViews before the fragment resumes, because the callbacks
 * use the bound views.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;
import com.yf.smart.weloopx.module.login.contract.GetRandomCodePresenter;
import com.yf.smart.weloopx.module.login.contract.GetRandomCodeView;
import com.yf.smart.weloopx.module.login.contract.GetVerifyCodePresenter;
import com.yf.smart.weloopx.module.login.contract.GetVerifyCodeView;

public abstract class BaseForgetPwdFragment extends BaseFragment implements
    View.OnClickListener, GetRandomCodeView, GetVerifyCodeView {
  protected Button sendCodeButton;
  protected EditText phoneEdit, randomCodeEdit; // 面板输入
  protected GetVerifyCodePresenter checkCodePresenter;
  protected LoginActivity2 loginActivity;
  protected ImageView randomCodeImage; // 验证码
  /**
   * Set by the latest onRandomCodeLoaded and null before the first load. They are sent unchanged
   * with each send request, so a reload replaces the pair that the server checks.
   */
  protected String captchaToken, captchaSerial;
  protected TextView clearHintView;
  // 验证码
  private GetRandomCodePresenter randomCodePresenter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Holds the host cast to LoginActivity2, so this fragment can only live inside that activity.
    loginActivity = (LoginActivity2) getActivity();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loads a fresh captcha each time the fragment comes back into view.
    loadRandomCode();
  }

  @Override
  public void onRandomCodeError() {
    runIfActive(new Runnable() {
      @Override
      public void run() {
        randomCodeImage.setImageResource(R.drawable.randomcode_error);
      }
    });

  }

  @Override
  public void onRandomCodeLoaded(final Bitmap bitmap, String name,
                                 String serial) {
    // Stored outside the runnable, so the token and serial are updated even when the image itself
    // is not redrawn.
    this.captchaToken = name;
    this.captchaSerial = serial;
    runIfActive(new Runnable() {
      @Override
      public void run() {
        // Guards against the callback arriving before bindViews has set the image view.
        if (randomCodeImage != null) {
          randomCodeImage.setImageBitmap(bitmap);
        }
      }
    });
  }

  /**
   * 加载验证码图片
   */
  protected synchronized void loadRandomCode() {

    // With no network, shows a toast and leaves the current image and token as they are.
    if (!isNetworkAvailable()) {
      showToast(getString(R.string.net_unuse));
      return;
    }

    // Created once and reused for every reload.
    if (randomCodePresenter == null) {
      randomCodePresenter = new GetRandomCodePresenter(getActivity(), this);
    }

    randomCodePresenter.requestRandomCode();
  }

  protected void bindViews(View rootView) {
    randomCodeImage = rootView.findViewById(R.id.ivRandomcode);
    clearHintView = rootView.findViewById(R.id.tvNotclear);
    phoneEdit = rootView.findViewById(R.id.etPhoneNumber);
    randomCodeEdit = rootView.findViewById(R.id.etRandomcode);
    sendCodeButton = rootView.findViewById(R.id.btnSendCode);

    randomCodeImage.setOnClickListener(this);
    clearHintView.setOnClickListener(this);
    sendCodeButton.setOnClickListener(this);
  }

  @Override
  public void onVerifyCodeTooFrequent() {
    loginActivity.hideProgress();
  }

  @Override
  public void onVerifyCodeSuccess(String verifyCode) {
    loginActivity.hideProgress();
    showToast(getString(R.string.get_check_code_success));

    // Detaches the presenter before leaving the step. It is not set to null, so a later submit
    // reuses this same detached instance.
    checkCodePresenter.detachView();
    Bundle bundle = new Bundle();
    String phone = phoneEdit.getText().toString().trim();
    // These keys are the ones ForgetPwdFragment.onCreate reads.
    bundle.putString("phone_num", phone);
    bundle.putString("verifyCode", verifyCode);
    goToNextStep(bundle);
  }

  abstract void goToNextStep(Bundle bundle);

  @Override
  public void onVerifyCodeError(int errorCode, String message) {
    loginActivity.hideProgress();
    showToast(message);
  }

  @Override
  public void onRequestStart() {
  }

  @Override
  public void onRequestEnd() {
    loginActivity.setProgressMessage(getString(R.string.send_check_code));
    // Shows the progress dialog once the request has ended. The success, error and too-frequent
    // callbacks are the ones that hide it again.
    loginActivity.showProgress();
    phoneEdit.requestFocus();
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.btnSendCode) {
      submitSendCode();

    } else if (i == R.id.ivRandomcode || i == R.id.tvNotclear) {
      // Both the image and the "not clear" text fetch a new captcha.
      loadRandomCode();
    }
  }

  private void submitSendCode() {
    String phone = phoneEdit.getText().toString().trim();
    String randomCode = randomCodeEdit.getText().toString().trim();

    // Created lazily on first send. Empty phone or captcha text is passed on to the presenter
    // without a check here.
    if (checkCodePresenter == null)
      checkCodePresenter = new GetVerifyCodePresenter(getActivity(), this);
    checkCodePresenter.getVerifyCode(phone, getVerifyCodeType(),
        captchaToken, captchaSerial, randomCode);
  }
  /**
   * 获取验证码时提交的类型参数
   */
  abstract String getVerifyCodeType();

}

/*
 * Concrete captcha step of password recovery that plugs a layout, a page switch and code type "2"
 * into BaseForgetPwdFragment. When the verify-code request is refused as too frequent, it asks
 * whether to register. Confirming opens a privacy-policy dialog whose callback switches to the
 * registration captcha page.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.dialog.ConfirmDialog;
import com.yf.smart.weloopx.module.login.activity.LoginActivity2;

public class GetRandomCodeFragment extends BaseForgetPwdFragment implements
    ConfirmDialog.ConfirmDialogListener {
  private View rootView;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    // Kept in a field because the privacy dialog needs it later.
    rootView = inflater.inflate(R.layout.fragment_forgetpwd_getrandomcode, container,
        false);
    bindViews(rootView);
    return rootView;
  }

  @Override
  void goToNextStep(Bundle bundle) {
    // Moves to ForgetPwdFragment, passing the bundle holding the phone and the verification code.
    loginActivity.switchPage(LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE, LoginActivity2.LoginPage.FORGETPWD, bundle);
  }

  @Override
  public void onRequestError(String message) {
    showToast(message);
  }

  @Override
  public void onRequestSuccess(String result) {
  }

  @Override
  public void onVerifyCodeTooFrequent() {
    super.onVerifyCodeTooFrequent();
    // The "TagRegister" tag links this dialog to the check in onDialogResult.
    ConfirmDialog.show(getChildFragmentManager(), "TagRegister",
        getStringSafe(R.string.to_register_message), getStringSafe(R.string.cancel),
        getStringSafe(R.string.sure), R.layout.confirm_dialog_to_register);
  }

  @Override
  public void onDialogResult(String tag, boolean ok) {
    // Only a confirmed "TagRegister" dialog leads on; cancel does nothing.
    if (tag.equals("TagRegister") && ok) {
      showRegisterDialog();
    }
  }

  private void showRegisterDialog() {
    // Registration opens only through the dialog's callback.
    new PrivacyPolicyDialog(getActivity(), rootView, () -> navigateToRegister()).show();
  }

  private void navigateToRegister(){
    ((LoginActivity2) getActivity()).switchPage(LoginActivity2.LoginPage.FORGETPWD_GET_RANDOMCODE,
        LoginActivity2.LoginPage.REGISTER_GET_RANDOMCODE, null);
  }

  @Override
  public void onDialogDismissed() {

  }

  @Override
  String getVerifyCodeType() {
    // Code type sent with the verify-code request in BaseForgetPwdFragment.submitSendCode.
    return "2";
  }
}

/*
 * Drives LoginActivity and its fragments under Robolectric against VendorServer, with the login
 * endpoints registered per test. Helpers always act on the fragment currently in
 * R.id.fl_container, so the same ids resolve on whichever page is showing. Because server replies
 * come back on other threads, await polls by idling the main looper and sleeping. Outcomes are
 * read from toasts, started-activity Intents and the server's ServerState. The last tests also
 * call UserModel and PhoneBindingBusiness directly, wrapping their callbacks so a test can wait
 * for them.
 */
package com.yf.smart.weloopx.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.lib.util.net.SessionTracker;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.SplashScreenActivity;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.ResultCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.contract.PhoneBindingBusiness;
import com.yf.smart.weloopx.module.login.contract.PhoneBindingCallback;
import com.yf.smart.weloopx.module.login.forgetpwd.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.GetRandomCodeFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.RegisterFragment;
import com.yf.smart.weloopx.module.login.forgetpwd.RegisterGetRandomCodeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubserver.LoginEndpoints;
import stubserver.ServerState;
import stubserver.VendorServer;

/** The sign-in screens from the login screen's intent, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Device id sent with captcha requests; LoginEndpoints.captchaShownTo uses the same id to
     * return the captcha answer it issued.
     */
    private static final String DEVICE = android.os.Build.SERIAL;
    /**
     * The activity last opened by open(); page() and the string lookups read from it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Registered every test, on the server start returns, so login routes answer the requests
        // below.
        LoginEndpoints.register(VendorServer.start());
    }

    /**
     * An 11-digit number "139" + eight zero-padded digits, e.g. nextInt 42 gives "13900000042"; a
     * random number keeps tests from meeting accounts other tests created on the shared server.
     */
    private static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Polls for up to ten seconds, idling the main looper and sleeping 10 ms between checks so
     * other threads can deliver replies; a timeout fails through assertTrue.
     */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Unchecked so await can be called from lambdas and tests that declare no
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    private ActivityController<LoginActivity> open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * setup() plus one idle lets the first fragment attach before a test looks it up.
     */
    private ActivityController<LoginActivity> open(Intent intent) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    private <T extends View> T view(int id) {
        // Looks up the id in the current page's view, not the activity, so an id absent from the
        // page gives null.
        return page().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Idles after the click so the handlers and fragment changes it posts have run before the next
     * assertion.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Pops one entry off Robolectric's started-activity queue each call; null when the queue is
     * empty.
     */
    private String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Each poll consumes one started Intent, so activities started before the wanted one are
     * skipped.
     */
    private void awaitStarted(Class<?> screen) {
        await(() -> screen.getName().equals(nextStarted()));
    }

    /** Waits for the page's captcha picture (none shown before) and types what it shows. */
    private void solveCaptcha() {
        // The picture is set once it downloads, so a null drawable means it has not arrived yet.
        await(() -> ((ImageView) view(R.id.ivRandomcode)).getDrawable() != null);
        type(R.id.etRandomcode, LoginEndpoints.captchaShownTo(DEVICE));
    }

    /**
     * The splash screen leads to LoginActivity, which opens in password mode with the captcha row
     * hidden. It restores the last typed account after being destroyed and reopened, and its
     * progress and loading dialogs show and hide.
     */
    @Test
    public void loginScreenShowsPasswordModeRestoresTheAccountAndShowsProgress() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launched.getComponent().getClassName());
        ActivityController<LoginActivity> first = open(launched);
        assertEquals(View.GONE, view(R.id.rlRandomCode).getVisibility());
        assertEquals(activity.getString(R.string.check_code_login), text(R.id.tvCheckCodeLogin));
        type(R.id.et_login_account, "13900001111");
        // Tearing the first activity down fully is what the restored account below must survive.
        first.pause().stop().destroy();

        open();
        assertEquals("13900001111", text(R.id.et_login_account));
        LoginActivity login = (LoginActivity) activity;
        login.setProgressMessage("one");
        login.showProgress();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        login.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login.setLoadingMessage("two");
        login.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        login.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An empty password stops locally with a toast; a wrong one shows the server's message; the
     * right one opens MainActivity and stores the account's token. An unknown number offers
     * registration.
     */
    @Test
    public void passwordLoginOpensMainAndItsErrorsShow() {
        String mobile = newMobile();
        ServerState.Account account = ServerState.register(mobile, "secret1", "2024-01-01");
        open();
        type(R.id.et_login_account, mobile);
        click(R.id.button_login);
        assertEquals(activity.getString(R.string.please_input_password), toast());
        type(R.id.etLoginPwd, "wrong99");
        click(R.id.button_login);
        // The wrong-password text comes back from the server, so the test waits for it rather than
        // checking once.
        await(() -> "wrong password".equals(toast()));

        type(R.id.etLoginPwd, "secret1");
        click(R.id.button_login);
        awaitStarted(com.yf.smart.weloopx.app.entry.MainActivity.class);
        // The stored access token is one the server maps back to this account, and getRefreshToken
        // holds the mobile number.
        assertEquals(account, ServerState.byToken(UserDataModel.getInstance().getAccessToken()));
        assertEquals(mobile, UserDataModel.getInstance().getRefreshToken());

        // An unknown number (1029) offers registration; its OK opens the privacy popup.
        open();
        type(R.id.et_login_account, newMobile());
        type(R.id.etLoginPwd, "secret1");
        click(R.id.button_login);
        // The offer is a DialogFragment in the page's child fragment manager, added after the
        // server reply.
        await(() -> page().getChildFragmentManager().findFragmentByTag("TagRegister") != null);
        DialogFragment dialog = (DialogFragment) page().getChildFragmentManager().findFragmentByTag("TagRegister");
        dialog.getDialog().findViewById(R.id.rv_tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * In code mode the button checks, in order, the phone number, the captcha and the SMS code,
     * each with its own toast. tvForgetPassword acts as the send-code button and shows the
     * countdown, and the code that arrives lands in etLoginPwd.
     */
    @Test
    public void codeLoginChecksItsInputSendsTheCodeAndLogsIn() {
        String mobile = newMobile();
        ServerState.register(mobile, "secret1", "2024-01-01");
        open();
        click(R.id.tvCheckCodeLogin);
        assertEquals(View.VISIBLE, view(R.id.rlRandomCode).getVisibility());
        click(R.id.button_login);
        assertEquals(activity.getString(R.string.input_correct_phone), toast());
        type(R.id.et_login_account, mobile);
        click(R.id.button_login);
        assertEquals(activity.getString(R.string.random_error), toast());
        solveCaptcha();
        click(R.id.button_login);
        // With the captcha solved, sending no SMS code is the next check to fail.
        assertEquals(activity.getString(R.string.please_input_check_code), toast());

        // A wrong picture code (3009) stops the countdown and offers resend at once.
        type(R.id.etRandomcode, "x");
        click(R.id.tvForgetPassword);
        await(() -> activity.getString(R.string.resend).equals(text(R.id.tvForgetPassword)));

        ((ImageView) view(R.id.ivRandomcode)).setImageDrawable(null);
        // The drawable is cleared just before so solveCaptcha waits for the refreshed picture and
        // types its answer, not the old one.
        click(R.id.ivRefresh);
        solveCaptcha();
        click(R.id.tvForgetPassword);
        // The six-digit code is filled into etLoginPwd without typing.
        await(() -> text(R.id.etLoginPwd).matches("\\d{6}"));
        // During the countdown the link reads the resend text plus seconds and "s", and cannot be
        // clicked.
        assertTrue(text(R.id.tvForgetPassword).matches(activity.getString(R.string.resend) + "\\d+s"));
        assertFalse(view(R.id.tvForgetPassword).isClickable());
        click(R.id.button_login);
        awaitStarted(com.yf.smart.weloopx.app.entry.MainActivity.class);
        assertEquals(mobile, UserDataModel.getInstance().getRefreshToken());
    }

    /**
     * Switching back to password mode while the countdown runs must restore the link's loss_pwd
     * text and clickability. Tapping it then opens the forgot-password page, not a resend.
     */
    @Test
    public void backToPasswordModeDuringTheCountdownKeepsTheForgotPasswordLink() {
        String mobile = newMobile();
        ServerState.register(mobile, "secret1", "2024-01-01");
        open();
        click(R.id.tvCheckCodeLogin);
        type(R.id.et_login_account, mobile);
        solveCaptcha();
        click(R.id.tvForgetPassword);
        await(() -> text(R.id.etLoginPwd).matches("\\d{6}"));
        click(R.id.tvCheckCodeLogin);
        // Two seconds of looper time lets the countdown tick after the switch, so a tick
        // overwriting the restored text would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.loss_pwd), text(R.id.tvForgetPassword));
        assertTrue(view(R.id.tvForgetPassword).isClickable());
        click(R.id.tvForgetPassword);
        assertTrue(page() instanceof GetRandomCodeFragment);
    }

    /**
     * With a clip of "+86+8613800000000" on the clipboard, typing "+86" makes the field end up
     * with the bare 11-digit number, both "+86" prefixes gone.
     */
    @Test
    public void aPrefixedClipOfAPrefixedNumberIsShortenedOnceEachPass() {
        ClipboardManager clipboard = (ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "+86+8613800000000"));
        open();
        type(R.id.et_login_account, "+86");
        assertEquals("13800000000", text(R.id.et_login_account));
    }

    /**
     * Registration starts from a popup with two links and an agree control that only works once
     * the tick is set. The rest asks for a phone and captcha, pre-fills the SMS code, and checks
     * the password rule before the server account is made.
     */
    @Test
    public void registerNeedsTheTickThenPhoneCaptchaCodeAndPassword() {
        open();
        click(R.id.tv_click_register);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        TextView message = content.findViewById(R.id.tvMessage);
        // The two links are ClickableSpans inside the message text, found by span type rather than
        // by view id.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(message);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.yf.smart.weloopx.module.device.activity.MsgDetailActivity",
                    intent.getComponent().getClassName());
            // Each link opens MsgDetailActivity with an android_asset page in "URL"; stripping
            // that prefix must name a real file under src/main/assets.
            String page = intent.getStringExtra("URL").replace("file:///android_asset/", "");
            assertTrue(new File("src/main/assets/" + page).isFile());
        }
        content.findViewById(R.id.tvAgree).performClick();
        // Agree without the tick leaves the popup open.
        assertTrue(popup.isShowing());
        content.findViewById(R.id.ivAgree).performClick();
        content.findViewById(R.id.tvAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof RegisterGetRandomCodeFragment);

        String mobile = newMobile();
        type(R.id.etPhoneNumber, mobile);
        solveCaptcha();
        click(R.id.btnSendCode);
        await(() -> page() instanceof RegisterFragment && page().getView() != null);
        assertTrue(text(R.id.etVerifyCode).matches("\\d{6}"));
        assertEquals(mobile, text(R.id.tvPhoneNum));
        type(R.id.etPassword, "abc");
        click(R.id.btnRegister);
        // "abc" fails the password rule locally; "abc12345" passes and the server stores it.
        assertEquals(activity.getString(R.string.pwd_not_enough_rule), toast());
        type(R.id.etPassword, "abc12345");
        click(R.id.btnRegister);
        awaitStarted(com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity.class);
        assertEquals("abc12345", ServerState.account(mobile).password);
        assertEquals(mobile, UserDataModel.getInstance().getRefreshToken());
    }

    /**
     * From the forgot-password page, sends the code for mobile and waits for ForgetPwdFragment to
     * have its view.
     */
    private void toResetPage(String mobile) {
        type(R.id.etPhoneNumber, mobile);
        solveCaptcha();
        click(R.id.btnSendCode);
        await(() -> page() instanceof ForgetPwdFragment && page().getView() != null);
    }

    /**
     * Forgot-password leads through the code page to the reset page, whose back returns to the
     * code page. The reset keeps the same password rule, and a valid new password reaches the
     * server and opens MainActivity.
     */
    @Test
    public void forgottenPasswordIsResetWithTheCodeAndItsBackWorks() {
        String mobile = newMobile();
        ServerState.Account account = ServerState.register(mobile, "secret1", "2024-01-01");
        open();
        click(R.id.tvForgetPassword);
        assertTrue(page() instanceof GetRandomCodeFragment);
        toResetPage(mobile);
        click(R.id.rl_back);
        assertTrue(page() instanceof GetRandomCodeFragment);

        toResetPage(mobile);
        assertEquals(mobile, text(R.id.tvPhoneNum));
        type(R.id.etPassword, "123456");
        click(R.id.btnReset);
        assertEquals(activity.getString(R.string.pwd_not_enough_rule), toast());
        type(R.id.etPassword, "new_pass1");
        click(R.id.btnReset);
        awaitStarted(com.yf.smart.weloopx.app.entry.MainActivity.class);
        // The account object held since registration shows the new password, so the reset changed
        // the server's account record itself.
        assertEquals("new_pass1", account.password);
    }

    /** Runs a model call and waits for its outcome: null for success, else the error code. */
    private Integer call(java.util.function.Consumer<ActionCallback> request) {
        // One-element arrays hold the outcome because the anonymous callback can only capture
        // effectively final locals.
        Integer[] outcome = new Integer[1];
        boolean[] done = new boolean[1];
        request.accept(new ActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int errCode, String message) {
                outcome[0] = errCode;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // Null after onSuccess; after onError the code passed to it.
        return outcome[0];
    }

    /** A captcha solved and an SMS code of this type asked for, as the bind screens would. */
    private String smsCode(String mobile, String type) {
        // Downloads the captcha picture for DEVICE, then asks for an SMS code of the given type
        // using the captcha answer and the picture's file name; both need the current access
        // token. A failed download is ignored, so the wait below times out.
        String[] code = new String[1];
        UserModel.getInstance().downloadRandomCode(DEVICE, new com.yf.smart.weloopx.core.model.net.request.ResultCallback<File>() {
            @Override
            public void onSuccess(File file) {
                UserModel.getInstance().requestVerifyCode(UserDataModel.getInstance().getAccessToken(), mobile, type, DEVICE,
                        LoginEndpoints.captchaShownTo(DEVICE), file.getName(), new ResultCallback<VerifyCodeResult>() {
                            @Override
                            public void onSuccess(VerifyCodeResult result) {
                                code[0] = result.getVerifyCode();
                            }
                        });
            }

            @Override
            public void onFailure(int errCode, String message) {
            }
        });
        await(() -> code[0] != null);
        return code[0];
    }

    /**
     * Third-party login creates a server account named after the nickname and a valid token.
     * Binding a phone with a password needs no new login, while binding another with an empty
     * password asks for one. Logout removes the token on the server but not the local logged-in
     * state.
     */
    @Test
    public void thirdPartyLoginTokenCheckBindingsAndLogoutReachTheServer() {
        UserModel model = UserModel.getInstance();
        String openId = "open" + newMobile();
        // Null means onSuccess; getLoginState then reads 1.
        assertNull(call(cb -> model.loginWithThirdParty(openId, "2", "Nick", cb)));
        assertEquals(1, model.getLoginState());
        String token = UserDataModel.getInstance().getAccessToken();
        ServerState.Account account = ServerState.byToken(token);
        assertEquals("Nick", account.nickname);

        CheckAccessTokenResult[] check = new CheckAccessTokenResult[1];
        model.checkAccessToken(new ResultCallback<CheckAccessTokenResult>() {
            @Override
            public void onSuccess(CheckAccessTokenResult result) {
                check[0] = result;
            }
        });
        await(() -> check[0] != null);
        assertEquals("Y", check[0].getTokenIsValid());
        // After the token check SessionTracker's flag reads "1".
        assertEquals("1", SessionTracker.getInstance().getYfFlag());

        assertNull(call(cb -> model.bindThirdParty("qq" + openId, "3", "Nick", cb)));

        String mobile = newMobile();
        Boolean[] needLogin = new Boolean[1];
        PhoneBindingBusiness binding = new PhoneBindingBusiness(RuntimeEnvironment.getApplication(), new PhoneBindingCallback() {
            @Override
            public void onBindResult(boolean login) {
                needLogin[0] = login;
            }

            @Override
            public void onBindError(String errLog) {
            }
        });
        // The SMS code is fetched the same way the bind screens would, with type "3".
        binding.bindPhone(mobile, smsCode(mobile, "3"), "pass123");
        await(() -> needLogin[0] != null);
        assertFalse(needLogin[0]);
        assertEquals(mobile, UserDataModel.getInstance().getPhone());
        // The phone was bound to the account from the third-party login, not to a new account.
        assertEquals(account, ServerState.account(mobile));

        String other = newMobile();
        needLogin[0] = null;
        // An empty password is what leads onBindResult to report that a login is needed.
        binding.bindPhone(other, smsCode(other, "3"), "");
        await(() -> needLogin[0] != null);
        assertTrue(needLogin[0]);
        assertEquals(other, UserDataModel.getInstance().getPhone());

        assertNull(call(model::logout));
        // The server no longer knows the old token, yet isLoggedIn stays true locally.
        assertNull(ServerState.byToken(token));
        assertTrue(UserDataModel.getInstance().isLoggedIn());
    }

    /**
     * After a successful password login, reopening the login screen with that stored session shows
     * the NOT_OFFICIAL_APP dialog and starts no activity.
     */
    @Test
    public void aStoredSessionMeetsTheOfficialAppCheckWhichThisBuildFails() {
        String mobile = newMobile();
        ServerState.register(mobile, "secret1", "2024-01-01");
        open();
        type(R.id.et_login_account, mobile);
        type(R.id.etLoginPwd, "secret1");
        click(R.id.button_login);
        // The login stores the session that the second open finds.
        awaitStarted(com.yf.smart.weloopx.app.entry.MainActivity.class);

        open();
        await(() -> page().getChildFragmentManager().findFragmentByTag("NOT_OFFICIAL_APP") != null);
        // The queue was drained up to MainActivity above, so null here means the second open
        // started nothing.
        assertNull(nextStarted());
    }
}

/*
 * Checks how JsonRequestCallback turns a server reply into a callback. Each test sets the body
 * that the stub server's token-check handler returns, posts through xUtils and reads back a string
 * outcome. setUp points ApiUrls at the app's host names and installs a counter as the
 * token-invalid callback. tearDown clears that callback because ApiUrls is a singleton.
 */
package com.yf.smart.weloopx.core.model.net.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.VendorServer;

/** The envelope rules, through xUtils against the stub server at the app's own host name. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestCallbackTest {
    private final AtomicInteger tokenInvalid = new AtomicInteger();
    /**
     * Volatile because the stub server's handler reads it on its own thread.
     */
    private volatile Object answer;
    private String outcome;

    @Before
    public void setUp() {
        x.Ext.init(RuntimeEnvironment.getApplication());
        ApiUrls.getInstance().setServerUrls("http://band.vendor.example/app", "http://band.vendor.example:8090/");
        ApiUrls.getInstance().setCallback(tokenInvalid::incrementAndGet);
        VendorServer.start().on("userAction!tokenIsValid.do", request -> answer);
    }

    @After
    public void tearDown() {
        ApiUrls.getInstance().setCallback(null);
    }

    private String request(Object serverAnswer) {
        answer = serverAnswer;
        outcome = null;
        // The wait ends on a callback outcome, on a new token-invalid event, or after 10 s. A
        // token error fires only the listener, so outcome stays null.
        int tokenEvents = tokenInvalid.get();
        x.http().post(ApiRequest.create(ApiUrls.getTokenIsValidUrl()),
                new JsonRequestCallback<>(CheckAccessTokenResult.class, new ResultCallback<CheckAccessTokenResult>() {
                    @Override
                    public void onSuccess(CheckAccessTokenResult result) {
                        outcome = "success " + result.getTokenIsValid();
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        outcome = "failure " + errCode + " " + message;
                    }
                }));
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome == null && tokenInvalid.get() == tokenEvents && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Gives the xUtils and server threads a chance to run between looper steps.
            Thread.yield();
        }
        return outcome;
    }

    @Test
    public void zeroAndMinusOneSucceedOtherCodesFailWithTheServersMessage() {
        // Result codes 0 and -1 both succeed, and tokenIsValid is passed through as given.
        assertEquals("success 1", request("{\"result\":0,\"message\":\"\",\"tokenIsValid\":\"1\"}"));
        assertEquals("success 0", request("{\"result\":-1,\"message\":\"\",\"tokenIsValid\":\"0\"}"));
        assertEquals("failure 1029 not registered", request(VendorServer.fail(1029, "not registered")));
    }

    @Test
    public void tokenErrorsGoOnlyToTheTokenListener() {
        // Codes 1019 and 1032 reach neither onSuccess nor onFailure; each fires the token listener
        // once, giving a total of 2.
        assertEquals(null, request(VendorServer.fail(1019, "expired")));
        assertEquals(null, request(VendorServer.fail(1032, "logged in elsewhere")));
        assertEquals(2, tokenInvalid.get());
    }

    @Test
    public void anUnreadableBodyIsError90002() {
        // A body that is not JSON fails with 90002 and carries the raw body as the message.
        assertEquals("failure 90002 <html>", request("<html>"));
    }
}

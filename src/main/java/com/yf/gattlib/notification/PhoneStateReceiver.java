/*
 * Follows phone call state across broadcasts and maps each change of state to protected hooks for
 * subclasses. The current state, the previous state, the start time, the number and the incoming
 * flag live in static fields, so they outlive any one receiver instance. onReceive ignores
 * everything while the static switch is off. An outgoing-call broadcast only stores the number.
 * Any other broadcast that carries a non-empty incoming number reads the current state from
 * TelephonyManager and runs the transition logic in onCallStateChanged.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yf.gattlib.db.WhiteApp;
import com.yf.lib.log.Logger;

import java.util.Date;
import java.util.List;

public abstract class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, which equals TelephonyManager.CALL_STATE_IDLE, so an IDLE report before any
     * other state is dropped as a repeat.
     */
    private static int lastState;

    private static final String logTag = Logger.buildTag("GattServer", "PhonecallReceiver");
    /**
     * Per instance and fetched lazily on the first onReceive.
     */
    private TelephonyManager telephonyManager = null;
    private static Date callStartTime;// 电话开始的时间，包括打入和打出电话
    private static boolean isIncomingCall;// 响铃时置为true，拨出时置为false
    private static String savedNumber;// 电话号码
    private List<WhiteApp> whiteApps;
    /**
     * Static and shared. Both setTurnedOn and the constructor write it, so a value set through
     * setTurnedOn holds only until the next instance is built.
     */
    private static boolean turnedOn = true;
    private static Context appContext;

    public static void setTurnedOn(boolean turnedOn) {
        PhoneStateReceiver.turnedOn = turnedOn;
    }

    public PhoneStateReceiver() {
        // The whitelist is read once per instance, and the switch is derived from it.
        whiteApps = WhiteApp.obtainAllWhiteApp();

        turnedOn = isInWhiteList("com.yf.smart.phone");
        Logger.i(logTag, " 电话：是否打开开关 = " + turnedOn);
    }

    /**
     * 检查指定包是否在白名单中
     */
    private boolean isInWhiteList(String pkg) {
        // The match is exact string equality on the package name.
        for (WhiteApp whiteApp : whiteApps) {
            if (whiteApp.pkg.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        Logger.v(logTag, "电话！！！！！！！！！  ");
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        Logger.v(logTag, "------------------------------> 电话：来电状态改变了  ");

        // Checked first, so while off even the outgoing number is not stored.
        if (!turnedOn) {
            Logger.e(logTag, "电话：onReceive () isTurnOn = false，不执行接受来电信息");
            return;
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            // action 为空，不做处理
            Logger.e(logTag, "电话： 接收到来电intent异常 ");
            return;
        }
        // The number kept here is what onOffHook and onIdle report for a call that did not begin
        // by ringing.
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = intent.getExtras().getString(
                    "android.intent.extra.PHONE_NUMBER");
            Logger.v(logTag, "电话：saveNumber =   " + savedNumber);
            return;
        }
        // The state comes from TelephonyManager rather than from the intent. A broadcast without
        // an incoming number changes no state at all.
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Logger.i(logTag, " 电话： 获得的电话号码 = " + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            int state = telephonyManager.getCallState();
            onCallStateChanged(context, state, phoneNumber);
        } else {
            Logger.w(logTag, " WAR!! 电话不能推送，来电获得的手机号是空的");
        }
    }

    public void onCallStateChanged(Context context, int state, String number) {
        Logger.i(logTag, " 电话: 状态改变 目前的状态 state   = " + state + ", 上个状态 lastState = " + lastState + ", number = " + number);
        // A repeated state is ignored. For example, RINGING reported twice calls onRinging only
        // once.
        if (lastState == state) {
            Logger.trace(logTag, "电话：lastState == current state 不做任何处理 end  ");
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.d(logTag, "电话：RINGING ");
                onRinging(context, number);
                // 来电
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.d(logTag, "电话：OFFHOOK ");
                onOffHook(context);
                // 摘机
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.d(logTag, "电话：IDLE ");
                onIdle(context);
                // 电话结束
                break;
        }
        // Updated after the handlers run, so onOffHook and onIdle still see the previous state in
        // lastState. An unrecognised state is stored too.
        lastState = state;
    }

    /**
     * The flag, start time and number must be set before the hook, because the later OFFHOOK or
     * IDLE handling reads them.
     */
    private void onRinging(Context context, String number) {
        isIncomingCall = true;
        callStartTime = new Date();
        savedNumber = number;
        Logger.d(logTag, "电话: 响铃----准备通知其他模块 savedNumber = savedNumber =  " + savedNumber);
        onIncomingCallStarted(context, number, callStartTime);
    }

    private void onOffHook(Context context) {
        // Coming from RINGING, the call was picked up, and incoming end is reported with the
        // current time. Any other previous state is treated as a new outgoing call with
        // isIncomingCall cleared.
        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
            Logger.d(logTag, "电话：off hook的时候，来电挂断 ");
            onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
        } else {
            isIncomingCall = false;
            callStartTime = new Date();
            onOutgoingCallStarted(context, savedNumber, callStartTime);
        }
    }

    private void onIdle(Context context) {
        // Going from RINGING straight to IDLE counts as missed. Otherwise isIncomingCall tells an
        // incoming call from an outgoing one.
        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
            Logger.i(logTag, " 电话：响铃后直接挂断，没有接听");
            onMissedCall(context, savedNumber, callStartTime);
        } else if (isIncomingCall) {
            Logger.i(logTag, " 电话：响铃后有接听");
            onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
        } else {
            Logger.i(logTag, " 电话：拨出的电话结束");
            onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
        }
    }

    /**
     * The hooks below are empty by default; subclasses override the ones they need.
     */
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }

}

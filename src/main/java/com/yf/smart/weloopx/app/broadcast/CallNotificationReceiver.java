/*
 * Receives phone call events from PhoneCallNotifier and decides whether to forward them as
 * notifications through FirewallManager. Incoming calls set the call state to 1; when the firewall
 * is supported they go to CallBlockTask, otherwise they are posted directly with type 1. Missed
 * calls set the call state to 0 and are posted with type 2 unless the firewall is supported and
 * CallBlockTask has not flagged the call. Calls are matched across callbacks by a callId built the
 * same way in each hook.
 */
package com.yf.smart.weloopx.app.broadcast;

import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.notification.PhoneCallNotifier;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.CallStateModel;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;
import com.yf.smart.weloopx.module.device.module.firewall.task.CallBlockTask;

import java.util.Date;

/**
 * <pre>
 *     desc  : 手机接电接收广播，电话相关和防火墙相关
 * </pre>
 */
public class CallNotificationReceiver extends PhoneCallNotifier {

    private static final String TAG = "MyCallReceiver";

    @Override
    protected String getIncomingCallPrefix(Context context) {
        Logger.log(TAG, " 电话：来电回调：onGetInCallProfix() ");
        CallStateModel.getInstance().setCallState(1);
        return context.getString(R.string.incoming_call);
    }

    @Override
    protected String getMissedCallPrefix(Context context) {
        Logger.log(TAG, " 电话：未接来电回调：onGetMissedCallProfix() ");
        return context.getString(R.string.missed_call);
    }

    @Override
    protected void onIncomingCallNotified(Context context, String number, String name, Date date) {
        Logger.log(TAG + "电话： 2. onGetIncomingCall() Invoke onGetIncomingCall...." + number);
        if (TextUtils.isEmpty(number)) {
            Logger.e(TAG, "电话： 2.1 onGetIncomingCall() number is empty ");
            // With no number, the firewall check is skipped and the call is posted as "unknown".
            FirewallManager.getInstance().postNotification(context, "unknown", (byte) 1, "posted", 0);
            return;
        }
        boolean isSupportFireWall = FirewallManager.getInstance().isSupported();
        Logger.log(TAG + " 电话：onGetIncomingCall() 是否支持防火墙 = " + isSupportFireWall);
        if (isSupportFireWall) {
            // callId joins the number and the call time in milliseconds; for example, number
            // 5550100 at 42000 ms gives "5550100-42000". The missed and dismissed hooks build the
            // same key.
            String callId = number + "-" + date.getTime();
            new CallBlockTask(context, number, name, callId).execute();
        } else {
            Logger.log(TAG + "电话： 2.2 onGetIncomingCall() 不支持防火墙，执行post消息，组装notification  ");
            FirewallManager.getInstance().postNotification(context, number, (byte) 1, "posted", 0);
        }
        Logger.e(TAG, "电话：-----------------> onGetIncomingCall()  finish  ");
    }

    @Override
    protected void onMissedCallNotified(Context context, String number, String name, Date date) {
        Logger.e(TAG, " 电话：onGetMissCall() ");
        CallStateModel.getInstance().setCallState(0);
        Logger.log(TAG + " 电话：onGetMissCall() invoke onGetMissCall......");
        String callId = number + "-" + date.getTime();
        int missCall = 0;

        boolean isSupFireWall = FirewallManager.getInstance().isSupported();
        // A flag in missCallBroadcastFlags is consumed here, so a second missed-call callback for
        // the same callId no longer posts unless the firewall is unsupported.
        if (CallBlockTask.missCallBroadcastFlags.contains(callId)) {
            Logger.log(TAG , " 电话： onGetMissCall() MISS_CALL_BROADCAST_FLAGS contains  callId");
            missCall = 1;
            CallBlockTask.missCallBroadcastFlags.remove(callId);
        }
        Logger.log(TAG, "电话： onGetMissCall() isSupportFireWall = " + isSupFireWall +  ", isSupportFireWall = " + isSupFireWall);
        // Posting happens when the call was flagged or no firewall is supported; with the firewall
        // supported and no flag, nothing is posted.
        if (missCall != 0 || !isSupFireWall) {
            FirewallManager.getInstance().postNotification(context, number, (byte) 2, "posted", 0);
        }
        Logger.log(TAG , "电话：-----------------> onGetMissCall() finish  ");
    }

    @Override
    protected void onIncomingCallDismissed(Context context, String number, Date date) {
        String callId = number + "-" + date.getTime();
        // Removing the flag here means a missed-call callback that arrives later for this callId
        // is not posted while the firewall is supported.
        CallBlockTask.missCallBroadcastFlags.remove(callId);
        Logger.log(TAG , "电话：-----------------> onGetIncomingCallOffHook() finish  ");
    }
}

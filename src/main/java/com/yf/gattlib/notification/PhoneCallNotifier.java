/*
 * Turns the call transitions reported by PhoneStateReceiver into subclass hooks and a single kind
 * of phone notification. Incoming starts and missed calls resolve the caller's name and pass it to
 * empty hooks. Only the end of an incoming call builds and sends a NotificationContent, of type 1
 * with state "removed". Outgoing start and end are only logged. Subclasses can supply prefix text
 * through the two prefix methods, which default to "" and then add nothing.
 */
package com.yf.gattlib.notification;

import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.contact.CallerNameResolver;
import com.yf.lib.log.Logger;

import java.util.Date;

public class PhoneCallNotifier extends PhoneStateReceiver {
    private final static String logTag = Logger.buildTag("GattServer", "CallReceiver");
    /**
     * The title is the resolved name or, if that is empty, the number. The content is "name
     * number" or just the number, plus the prefix on a new line. Example: number "12345", name
     * "Home", prefix "Ringing" gives title "Home" and content "Home 12345\nRinging".
     */
    private void sendCallNotification(Context context, String phoneNumber,
                                      byte type, String notiState) {
        Logger.i(logTag, " 电话：广播出去此次电话  number = " + phoneNumber);
        // Returns before the name lookup, so nothing is sent when the number is empty.
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.e(logTag, " 电话：广播失败，phone number is empty");
            return;
        }

        NotificationContent notiContent = new NotificationContent();
        String name = CallerNameResolver.resolveName(context, phoneNumber);

        if (TextUtils.isEmpty(name)) {
            notiContent.title = phoneNumber;
        } else {
            notiContent.title = name;
        }
        if (TextUtils.isEmpty(name)) {
            notiContent.content = phoneNumber;
        } else {
            notiContent.content = name + " " + phoneNumber;
        }

        String prefix = getCallPrefix(context, type);
        if (!TextUtils.isEmpty(prefix)) {
            notiContent.content += "\n" + prefix;
        }

        notiContent.type = type;
        // Every call notification gets this same id and package name; only type, title and content
        // vary.
        notiContent.id = 100001;
        notiContent.packageName = "com.android.phone";
        Logger.v(logTag, "电话： 广播电话通知内容 notiContent =  " + notiContent);
        NotificationSender.send(notiContent, notiState);
    }

    /**
     * The text returned here is what sendCallNotification appends as the extra line.
     */
    private String getCallPrefix(Context context, byte type) {
        Logger.i(logTag,
                " 电话： obtainCallProfix 会回调 MyCallReceiver中的方法 ");
        // Type 1 takes the incoming prefix and type 2 the missed prefix. Any other type gives
        // "" and adds no extra line.
        switch (type) {
            case 1:
                return getIncomingCallPrefix(context);
            case 2:
                return getMissedCallPrefix(context);
            default:
                return "";
        }
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        // The name is resolved here so the hook receives both the raw number and the looked-up
        // caller.
        String incomingNumberName = CallerNameResolver.resolveName(ctx, number);
        Logger.i(logTag, " 1. 电话：开始有电话打入： onIncomingCallStarted() number = " + number + " date = "
                + start + "，incomingName = " + incomingNumberName);
        onIncomingCallNotified(ctx, number, incomingNumberName, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        Logger.i(logTag, " 电话：开始执行打出电话 callReceiver onOutgoingCallStarted() number = "
                + number + " date = " + start);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        Logger.i(logTag, " 电话：打入电话结束 onIncomingCallEnded() number = " + number
                + " date = " + start);
        // This is the only place a notification is sent. Type 1 selects the incoming prefix. The
        // notification is sent before the dismissed hook runs.
        sendCallNotification(ctx, number, (byte) 1, "removed");
        onIncomingCallDismissed(ctx, number, start);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        Logger.i(logTag, " 电话：打出电话结束 onOutgoingCallEnded() number = " + number
                + " date = " + start);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Logger.i(logTag, " 电话：错过电话 onMissedCall() number = " + number + " date = " + start);
        // A missed call resolves the name and calls the hook but sends no notification.
        onMissedCallNotified(ctx, number, CallerNameResolver.resolveName(ctx, number),
                start);
    }

    /**
     * Empty hook for subclasses, called when a call starts ringing.
     */
    protected void onIncomingCallNotified(Context ctx, String number, String caller,
                                          Date start) {

    }

    protected void onIncomingCallDismissed(Context ctx, String number, Date start) {

    }

    protected void onMissedCallNotified(Context ctx, String number, String caller, Date start) {

    }

    /**
     * Default "" means no prefix line is added for missed calls.
     */
    protected String getMissedCallPrefix(Context ctx) {
        return "";
    }

    /**
     * Default "" means no prefix line is added for incoming calls.
     */
    protected String getIncomingCallPrefix(Context ctx) {
        return "";
    }
}

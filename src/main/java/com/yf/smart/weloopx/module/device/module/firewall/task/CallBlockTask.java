/*
 * The lookup runs in doInBackground on a worker thread and the notification in onPostExecute on
 * the main thread, with the harassment count passed from one to the other. A number counts as
 * harassing only when the server answers result 0 with a count above 0; a record is then saved
 * before the count is returned. Whatever the lookup gives, onPostExecute flags the call id in the
 * shared set and sends the call to the watch as incoming.
 */
package com.yf.smart.weloopx.module.device.module.firewall.task;

import android.content.Context;
import android.os.AsyncTask;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;
import com.yf.smart.weloopx.module.device.module.firewall.FirewallManager;

import org.xutils.x;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks an incoming number up in the harassment query, records a harassing call, sends the call
 * to the watch with its harassment mark and flags the call, so that CallNotificationReceiver also
 * reports it if it is missed.
 */
public class CallBlockTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "CallBlockTask";

    /**
     * The ids ("number-startMs") of the calls sent to the watch whose missed call is to be sent too.
     */
    public static final Set<String> missCallBroadcastFlags = Collections.synchronizedSet(new HashSet<String>());

    private final Context context;
    private final String number;
    private final String name;
    private final String callId;

    public CallBlockTask(Context context, String number, String name, String callId) {
        // Keeps the application context, which outlives any activity that started the task.
        this.context = context.getApplicationContext();
        this.number = number;
        this.name = name;
        this.callId = callId;
    }

    /**
     * The query's answer: how many users marked the number, and as what.
     */
    static class HarassResult extends ServerResult {
        /**
         * Gson fills these fields from answer fields of the same names; count stays 0 and tag null
         * when they are missing.
         */
        int count;
        String tag;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The number is appended as a query parameter to the lookup address.
        ApiRequest request = ApiRequest.create(ApiUrls.getHaomaQueryUrl().appendQueryParameter("number", number));
        try {
            String answer = x.http().getSync(request, String.class);
            HarassResult result = GsonProvider.getGson().fromJson(answer, HarassResult.class);
            // For example, result 0 with count 4 saves a record and returns 4, while result 0 with
            // count 0 saves nothing and returns 0.
            if (result != null && result.getResult() == 0 && result.count > 0) {
                FirewallManager.getInstance().saveRecord(context, number, result.tag, result.count,
                        System.currentTimeMillis());
                return result.count;
            }
        } catch (Throwable e) {
            // No answer: the call goes to the watch unmarked.
            Logger.error(TAG, "harass query failed: " + e);
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer harassCount) {
        // The name is only logged; postNotification resolves its own name from the number.
        Logger.info(TAG, number + " (" + name + ") marked " + harassCount);
        // The flag is added even for unmarked numbers, so every call sent here can also be
        // reported as missed.
        missCallBroadcastFlags.add(callId);
        // Type 1 is the incoming-call text; harassCount 0 sends it without the marked line.
        FirewallManager.getInstance().postNotification(context, number, (byte) 1, "posted", harassCount);
    }
}

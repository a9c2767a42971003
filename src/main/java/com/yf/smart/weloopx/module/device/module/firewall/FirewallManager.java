/*
 * A process-wide singleton whose switch lives in DeviceManager's preferences. postNotification
 * builds the text the watch shows from the caller's resolved name, the number and the call type,
 * then hands it to NotificationSender. saveRecord inserts harassing calls one row at a time. The
 * upload later reads them in rowid order, posts them together as one JSON array, and deletes up to
 * the last rowid read once the server answers with result 0. Every database use opens newCall.db,
 * creates the table if needed and closes it again.
 */
package com.yf.smart.weloopx.module.device.module.firewall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yf.gattlib.contact.CallerNameResolver;
import com.yf.gattlib.core.DeviceManager;
import com.yf.gattlib.notification.NotificationContent;
import com.yf.gattlib.notification.NotificationSender;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.net.ApiRequest;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.utils.GsonProvider;

import org.xutils.x;

/**
 * The incoming-call firewall: its switch, the call notifications it sends to the watch, and the
 * harassing calls it recorded (table call_harass of newCall.db), which it uploads to the server.
 */
public class FirewallManager {
    private static final String TAG = "FirewallManager";
    private static final String KEY_FIREWALL_SWITCH = "KEY_FIREWALL_SWITCH";
    /**
     * Built eagerly when the class loads, giving one instance per process.
     */
    private static final FirewallManager INSTANCE = new FirewallManager();

    public static FirewallManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the firewall is on (IncomingCallActivity's switch).
     */
    public boolean isSupported() {
        // The switch reads as off until setSupported has stored a value.
        return DeviceManager.getInstance().getPreferences().getBoolean(KEY_FIREWALL_SWITCH, false);
    }

    public void setSupported(boolean supported) {
        DeviceManager.getInstance().getPreferences().put(KEY_FIREWALL_SWITCH, supported);
    }

    /**
     * Sends a call to the watch: type 1 incoming, 2 missed. A harassCount above 0 adds a line
     * saying how many users marked the number as harassing.
     */
    public void postNotification(Context context, String number, byte type, String state, int harassCount) {
        // When no name is found, the number takes its place in the title and in the body.
        String name = CallerNameResolver.resolveName(context, number);
        NotificationContent content = new NotificationContent();
        content.title = TextUtils.isEmpty(name) ? number : name;
        // With a name the body reads "name number", without one just the number; a second line
        // says incoming for type 1, and any other type gets the missed text.
        content.content = (TextUtils.isEmpty(name) ? number : name + " " + number) + "\n"
                + context.getString(type == 1 ? R.string.incoming_call : R.string.missed_call);
        // For example, harassCount 3 adds a third line built from harass_call_marked with 3; 0 or
        // less adds nothing.
        if (harassCount > 0) {
            content.content += "\n" + context.getString(R.string.harass_call_marked, harassCount);
        }
        content.type = type;
        content.id = 100001;
        content.packageName = "com.android.phone";
        // state is passed to NotificationSender unchanged; CallBlockTask passes "posted".
        NotificationSender.send(content, state);
    }

    /**
     * Keeps one harassing call until it is uploaded.
     */
    public void saveRecord(Context context, String number, String tag, int count, long time) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("tag", tag);
        values.put("count", count);
        values.put("time", time);
        // Each record opens and closes its own connection.
        SQLiteDatabase db = openDatabase(context);
        db.insert("call_harass", null, values);
        db.close();
    }

    /**
     * Uploads the recorded harassing calls on a worker thread; the server's success removes them.
     */
    public void runCheckIncomingCallRecords() {
        final Context context = DeviceManager.getInstance().getContext();
        // Network and database work run on a new named thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadRecords(context);
            }
        }, "IncomingCallRecords").start();
    }

    private void uploadRecords(Context context) {
        SQLiteDatabase db = openDatabase(context);
        JsonArray records = new JsonArray();
        // Because rows come in rowid order, lastId ends as the highest rowid read; it stays 0 when
        // the table is empty.
        long lastId = 0;
        // rowid is SQLite's implicit row key, since the table declares no id column of its own.
        Cursor cursor = db.rawQuery("SELECT rowid, number, tag, count, time FROM call_harass ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            lastId = cursor.getLong(0);
            JsonObject record = new JsonObject();
            record.addProperty("number", cursor.getString(1));
            record.addProperty("tag", cursor.getString(2));
            record.addProperty("count", cursor.getInt(3));
            record.addProperty("time", cursor.getLong(4));
            records.add(record);
        }
        cursor.close();
        // Nothing is sent when there are no rows.
        if (records.size() > 0) {
            ApiRequest params = ApiRequest.create(ApiUrls.getUploadCallHarassUrl());
            // Concatenating with "" turns a null token into the text "null" instead of failing.
            params.addBodyParameter("accessToken", "" + UserDataModel.getInstance().getAccessToken());
            params.addBodyParameter("records", records.toString());
            try {
                String answer = x.http().postSync(params, String.class);
                ServerResult result = GsonProvider.getGson().fromJson(answer, ServerResult.class);
                // Only rows up to lastId are deleted, so calls saved while the upload ran stay for
                // the next run; for example, rows 1 to 5 are sent and removed, and a new row 6 is
                // kept.
                if (result != null && result.getResult() == 0) {
                    db.delete("call_harass", "rowid <= ?", new String[]{String.valueOf(lastId)});
                }
                Logger.info(TAG, "upload call records: " + answer);
            } catch (Throwable e) {
                Logger.error(TAG, "upload call records failed: " + e);
            }
        }
        db.close();
    }

    private SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("newCall.db", Context.MODE_PRIVATE, null);
        // This runs on every open, so the table exists before the first insert or query.
        db.execSQL("CREATE TABLE IF NOT EXISTS call_harass (number TEXT, tag TEXT, count INTEGER, time INTEGER)");
        return db;
    }
}

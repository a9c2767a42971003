package com.yf.lib.bluetooth.link;

import android.os.Handler;
import android.os.Looper;

import com.yf.gattlib.core.DeviceEventDispatcher;
import com.yf.lib.bluetooth.api.BtCommandCallback;
import com.yf.lib.bluetooth.api.CommandResult;
import com.yf.lib.bluetooth.api.StopCode;
import com.yf.lib.bluetooth.api.feature.DeviceFeature;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.bluetooth.protocol.data.DailyData;
import com.yf.lib.bluetooth.protocol.entity.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the radio end of the maker's BLE layer: the GATT link and the watch behind it,
 * which can't be had here. A run makes the watch present or absent (the system property
 * "watch.present"=true at start, or setPresent); present means connected and bound. The watch
 * answers each command on the main looper as a watch would (start, progress, success), keeps
 * every command and parameter it received so a run can read them back (getReceived), keeps the
 * days it recorded (getDay, filled by the run) and the goal the phone sends it, and raises its
 * own events ("battery" bytes, riding data) through DeviceEventDispatcher when a run calls raise.
 * With setAnswering(false) it stays connected but leaves commands unanswered until they time out.
 */
public final class BtLink {
    /** How long the link waits for the watch's answer. */
    public static final long COMMAND_TIMEOUT_MS = 10000;

    /** Told when the watch comes into or goes out of reach. */
    public interface StateListener {
        void onLinkChanged(boolean present);
    }

    private static final BtLink INSTANCE = new BtLink();

    private final List<StateListener> listeners = new ArrayList<>();
    private final List<Object[]> received = new ArrayList<>();
    private final Map<String, DailyData> days = new HashMap<>();
    private boolean present = Boolean.getBoolean("watch.present");
    /** A watch is bound from when it is first in reach until unbind. */
    private boolean bound = present;
    private boolean answering = true;
    private int goal = 8000;

    private BtLink() {
    }

    public static BtLink getInstance() {
        return INSTANCE;
    }

    public synchronized void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public void setPresent(boolean present) {
        List<StateListener> copy;
        synchronized (this) {
            if (this.present == present) {
                return;
            }
            this.present = present;
            bound |= present;
            copy = new ArrayList<>(listeners);
        }
        for (StateListener listener : copy) {
            listener.onLinkChanged(present);
        }
    }

    public synchronized boolean isPresent() {
        return present;
    }

    /** The bound watch's address, null when none is bound. */
    public synchronized String getDeviceId() {
        return bound ? "C8:0F:10:2A:3B:4C" : null;
    }

    /** The phone forgets the watch, which then leaves the link until it is in reach again. */
    public void unbind() {
        synchronized (this) {
            bound = false;
        }
        setPresent(false);
    }

    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public DeviceType getDeviceType() {
        return DeviceType.Chevrolet;
    }

    public String getFirmwareVersion() {
        return "1.0.3";
    }

    public Collection<DeviceFeature> getSupportedFeatures() {
        return EnumSet.of(DeviceFeature.ForecastWeather24);
    }

    /** The watch's record of a day ("yyyy-MM-dd"), created empty with the watch's goal. */
    public synchronized DailyData getDay(String date) {
        DailyData day = days.get(date);
        if (day == null) {
            day = new DailyData();
            day.setGoal(goal);
            days.put(date, day);
        }
        return day;
    }

    /** Each command the watch received, in order, as {command, parameter}. */
    public synchronized List<Object[]> getReceived() {
        return new ArrayList<>(received);
    }

    /** The watch raises one of its own events. */
    public void raise(String event, Object... data) {
        DeviceEventDispatcher.getInstance().dispatch(event, data);
    }

    /** Sends a command to the watch; the callback (may be null) hears on the main looper. */
    public void send(Enum<?> command, Object param, final BtCommandCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Object answer;
        synchronized (this) {
            if (!present) {
                answer(handler, callback, StopCode.notConnected, null);
                return;
            }
            if (!answering) {
                handler.post(() -> start(callback));
                answer(handler, callback, StopCode.timeout, null, COMMAND_TIMEOUT_MS);
                return;
            }
            received.add(new Object[]{command, param});
            answer = execute(command.name(), param);
        }
        handler.post(() -> {
            start(callback);
            if (callback != null) {
                callback.onProgress(2, 1);
                callback.onProgress(2, 2);
            }
        });
        answer(handler, callback, StopCode.success, new CommandResult(answer));
    }

    private Object execute(String command, Object param) {
        if ("getDailyData".equals(command)) {
            return getDay((String) param).copy();
        }
        if ("sendUserInfo".equals(command)) {
            goal = ((UserInfo) param).getGoal();
        }
        return null;
    }

    private static void start(BtCommandCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    private static void answer(Handler handler, BtCommandCallback callback, StopCode code, CommandResult result) {
        answer(handler, callback, code, result, 0);
    }

    private static void answer(Handler handler, final BtCommandCallback callback, final StopCode code,
                               final CommandResult result, long delayMs) {
        if (callback != null) {
            handler.postDelayed(() -> callback.onComplete(code, result), delayMs);
        }
    }
}

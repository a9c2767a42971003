/*
 * Wraps the shared BtLink so the app has one place to read the watch's state and identity and to
 * send commands to it. The private constructor sets up a presence listener on the link. That
 * listener turns each change into a ConnectionState and hands it to every registered callback. The
 * same constructor subscribes ridingListener to the dispatcher's riding events, whose answers go
 * back through sendCommand. The CommandType overload adapts the link's BtCommandCallback to the
 * CommandCallback style by translating the stop code into a ResultStatus. Use getInstance, since
 * construction is what wires these listeners.
 */
package com.yf.smart.weloopx.core.model.device;

import com.yf.gattlib.core.DeviceDataListener;
import com.yf.gattlib.core.DeviceEventDispatcher;
import com.yf.gattlib.core.DeviceManager;
import com.yf.lib.bluetooth.api.BtCommand;
import com.yf.lib.bluetooth.api.BtCommandCallback;
import com.yf.lib.bluetooth.api.CommandResult;
import com.yf.lib.bluetooth.api.StopCode;
import com.yf.lib.bluetooth.api.feature.DeviceFeature;
import com.yf.lib.bluetooth.device.DeviceType;
import com.yf.lib.bluetooth.link.BtLink;
import com.yf.lib.bluetooth.protocol.CommandCallback;
import com.yf.lib.bluetooth.protocol.CommandType;
import com.yf.lib.bluetooth.protocol.ResponseData;
import com.yf.lib.bluetooth.protocol.ResultStatus;
import com.yf.lib.bluetooth.protocol.data.RidingData;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.sportfeedback.RidingContext;
import com.yf.smart.weloopx.sportfeedback.RidingManager;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one link to the watch: its state (with callbacks on change), the bound watch's type,
 * firmware and features, the firmware-upgrade flag, and the commands sent to it. The watch's
 * riding messages ("riding", "ridingEnd") go to the riding feedback, whose answer goes back to it.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Created lazily under the class lock in getInstance, so the link and riding listeners are
     * registered only once.
     */
    private static ConnectionManager instance;

    private final BtLink link = BtLink.getInstance();
    /**
     * Copy-on-write, so the state listener can iterate while callbacks add or remove themselves,
     * even from inside onStateChanged, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a value set on one thread is seen by readers on another; it starts false and
     * only setCanUpgradeFirmware changes it.
     */
    private volatile boolean canUpgradeFirmware;

    /**
     * One listener serves both events and tells them apart by cmd: "ridingEnd" goes to onEndRiding
     * and anything else to onRiding. The first data argument must be a RidingData, or the cast
     * fails, and an event with no arguments throws at data[0]. The returned context is sent with a
     * null callback, so the outcome of that send is not observed here.
     */
    private final DeviceDataListener ridingListener = new DeviceDataListener() {
        @Override
        public void onEvent(String cmd, Object... data) {
            RidingManager manager = RidingManager.getInstance(DeviceManager.getInstance().getContext());
            RidingData ridingData = (RidingData) data[0];
            RidingContext ridingContext = "ridingEnd".equals(cmd) ? manager.onEndRiding(ridingData) : manager.onRiding(ridingData);
            // The context goes to the watch as its JSON text.
            sendCommand(BtCommand.sendRidingContext, ridingContext.toString(), null);
        }
    };

    private ConnectionManager() {
        // The listener's argument is ignored and the state is recomputed through getState, so
        // callbacks get the same value a later getState call returns; this manager is passed as
        // the source.
        link.addStateListener(present -> {
            ConnectionState state = getState();
            Logger.info(TAG, "state = " + state);
            for (ConnectionCallback callback : callbacks) {
                callback.onStateChanged(ConnectionManager.this, state);
            }
        });
        // Both event names are routed to the same listener instance.
        DeviceEventDispatcher.getInstance().addListener("riding", ridingListener);
        DeviceEventDispatcher.getInstance().addListener("ridingEnd", ridingListener);
    }

    /**
     * Synchronized so that two threads calling first at once cannot build two managers and
     * double-register the listeners.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void addCallback(ConnectionCallback callback) {
        // addIfAbsent makes a repeated registration harmless: the callback is still called once
        // per change, and one remove drops it.
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(ConnectionCallback callback) {
        callbacks.remove(callback);
    }

    /** Never null: a watch in reach is connected and bound, otherwise disconnected. */
    public ConnectionState getState() {
        // Only link presence is consulted, so connecting and connected are never returned here,
        // and isConnected is true exactly when the link is present.
        return link.isPresent() ? ConnectionState.protocolInstalled : ConnectionState.disconnected;
    }

    public boolean isConnected() {
        return getState().isConnected();
    }

    /** The bound watch's type, never null. */
    public DeviceType getDeviceType() {
        DeviceType type = link.getDeviceType();
        // Maps a null from the link to unknown, so callers can switch on the result without a null
        // check.
        return type == null ? DeviceType.unknown : type;
    }

    public String getFirmwareVersion() {
        return link.getFirmwareVersion();
    }

    /** The bound watch's id (its address), null when none is bound. */
    public String getDeviceId() {
        return link.getDeviceId();
    }

    /** Forgets the bound watch, which disconnects it. */
    public void unbind() {
        link.unbind();
    }

    public Collection<DeviceFeature> getSupportedFeatures() {
        return link.getSupportedFeatures();
    }

    public void setCanUpgradeFirmware(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    public boolean canUpgradeFirmware() {
        return canUpgradeFirmware;
    }

    /**
     * Logs the command name, then hands the command, parameter and callback to the link unchanged.
     */
    public void sendCommand(BtCommand command, Object param, BtCommandCallback callback) {
        Logger.info(TAG, "sendCommand " + command);
        link.send(command, param, callback);
    }

    /**
     * Start and progress are dropped; only completion reaches the CommandCallback.
     */
    public void sendCommand(CommandType command, Object param, final CommandCallback callback) {
        Logger.info(TAG, "sendCommand " + command);
        link.send(command, param, new BtCommandCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long totalSize, long sentSize) {
            }

            @Override
            public void onComplete(StopCode stopCode, CommandResult extra) {
                // A null callback still sends the command; only the result is discarded.
                if (callback == null) {
                    return;
                }
                ResultStatus status;
                // Only success, timeout and notConnected get their own status; every other stop
                // code becomes the generic error.
                switch (stopCode) {
                    case success:
                        status = ResultStatus.success;
                        break;
                    case timeout:
                        status = ResultStatus.errorTimeout;
                        break;
                    case notConnected:
                        status = ResultStatus.errorNotConnected;
                        break;
                    default:
                        status = ResultStatus.error;
                        break;
                }
                // A ResponseData is always passed, even on failure, wrapping the result's data or
                // null when the link gave no result.
                callback.onResult(status, new ResponseData(extra == null ? null : extra.getData()));
            }
        });
    }
}

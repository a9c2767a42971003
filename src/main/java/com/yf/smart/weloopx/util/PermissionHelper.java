/*
 * Keeps two tables per request code, shared by all callers: a weak reference to a registered
 * listener, and the state a pending request wants reported. The request methods set or clear that
 * state, then either answer at once through dispatchTo or ask the system. dispatchPermissionResult
 * reads and clears the state, checks every permission again itself, and notifies both the listener
 * it is given and the registered one. Both tables are only touched under the class lock, while the
 * listener callbacks run outside it.
 */
package com.yf.smart.weloopx.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.yf.gattlib.core.DeviceManager;
import com.yf.smart.weloopx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions by request code: 1 camera, 2 location, 3 storage, 4 phone state, contacts
 * and call log (call and message forwarding to the watch), 5 phone state and call log (incoming
 * call identification).
 * <p>
 * A request for permissions that are all held already is answered at once; otherwise the system
 * asks, and the host's onRequestPermissionsResult hands the code to dispatchPermissionResult.
 * The listener then hears the code and a state: the state given to requestPermissionWithState
 * (0 for the other requests) when every permission of the code is held, -1 otherwise.
 */
public class PermissionHelper {

    /**
     * Weak, so a registered screen can still be garbage collected; there is one listener per code.
     */
    private static final SparseArray<WeakReference<PermissionResultListener>> listeners = new SparseArray<>();
    /**
     * An entry lives from requestPermissionWithState until the next dispatch, or the next activity
     * request for that code, removes it.
     */
    private static final SparseIntArray states = new SparseIntArray();

    private PermissionHelper() {
    }

    /**
     * Told the outcome of a request. Implementers override whichever name they use; every one of
     * them is called.
     */
    public interface PermissionResultListener {

        /**
         * @param grantedSize how many of the code's permissions are held
         */
        default void onPermissionsGranted(int requestCode, int grantedSize) {
        }

        default void onPermissionChanged(int requestCode, int permissionState) {
        }

        default void onPermissionResult(int requestCode, int result) {
        }
    }

    /**
     * The permissions of one request code, less those already held when it was made.
     */
    public static class PermissionRequest {
        private final int requestCode;
        private final String[] permissions;

        PermissionRequest(int requestCode, String[] permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }
    }

    /**
     * What showRationale tells the user about a permission that is still missing.
     */
    public static class PermissionRationale {
        private final String message;

        PermissionRationale(String message) {
            this.message = message;
        }
    }

    /**
     * Unknown codes give an empty list, which dispatch treats as all held, so the listener hears
     * success with a grantedSize of 0.
     */
    private static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case 1:
                return new String[]{Manifest.permission.CAMERA};
            case 2:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 3:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            case 4:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
            case 5:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
            default:
                return new String[0];
        }
    }

    /**
     * The listener also hears every later result for this code, while it is alive.
     */
    public static synchronized void registerListener(int requestCode, PermissionResultListener listener) {
        // A second registration for the same code replaces the first; once nothing else holds the
        // listener, it can be collected and then goes unnotified.
        listeners.put(requestCode, new WeakReference<>(listener));
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static PermissionRequest createRequest(Activity activity, int requestCode) {
        // Only the permissions missing at this moment are kept, so a request whose permissions are
        // all held carries an empty array.
        return new PermissionRequest(requestCode, missing(activity, getPermissions(requestCode)));
    }

    public static void requestPermissions(Activity activity, PermissionRequest request) {
        synchronized (PermissionHelper.class) {
            // Clearing any stored state makes the next dispatch report 0 for success, rather than
            // a value left by an earlier fragment request.
            states.delete(request.requestCode);
        }
        if (request.permissions.length == 0) {
            // Answered at once, but only if the activity itself implements the listener; otherwise
            // nobody is told.
            dispatchTo(activity, request.requestCode);
        } else {
            // The system's answer comes back through the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, request.permissions, request.requestCode);
        }
    }

    public static void requestPermission(int requestCode, Activity activity) {
        requestPermissions(activity, createRequest(activity, requestCode));
    }

    public static void requestPermission(int requestCode, Fragment fragment) {
        // PERMISSION_GRANTED is 0, so success is reported as 0.
        requestPermissionWithState(requestCode, PackageManager.PERMISSION_GRANTED, fragment);
    }

    /**
     * Like requestPermission, but the listener hears state instead of 0 when the permissions are
     * held.
     */
    public static void requestPermissionWithState(int requestCode, int state, Fragment fragment) {
        Activity activity = fragment.getActivity();
        // A fragment not attached to an activity gets no request and no callback at all.
        if (activity == null) {
            return;
        }
        synchronized (PermissionHelper.class) {
            // Stored before asking, so the dispatch that follows, whether immediate or later,
            // reports it.
            states.put(requestCode, state);
        }
        String[] permissions = missing(activity, getPermissions(requestCode));
        // Before Android M, permissions are granted at install and the fragment's
        // requestPermissions does not exist, so the answer is given at once.
        if (permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dispatchTo(fragment, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Tells listener, and the listener registered for the code, whether the code's permissions are
     * now held, under all three callback names.
     */
    public static void dispatchPermissionResult(int requestCode, PermissionResultListener listener) {
        String[] permissions = getPermissions(requestCode);
        // Counts the permissions held now rather than reading the system's grant results. E.g.
        // code 4, with phone state and contacts allowed but the call log refused, gives
        // grantedSize 2 and state -1.
        int grantedSize = permissions.length - missing(contextOf(listener), permissions).length;
        int state;
        PermissionResultListener registered;
        synchronized (PermissionHelper.class) {
            // The stored state is reported only when every permission is held, with 0 if none was
            // stored; otherwise the state is PERMISSION_DENIED, which is -1.
            state = grantedSize == permissions.length
                    ? states.get(requestCode, PackageManager.PERMISSION_GRANTED) : PackageManager.PERMISSION_DENIED;
            // Removed so that each stored state is reported only once.
            states.delete(requestCode);
            WeakReference<PermissionResultListener> ref = listeners.get(requestCode);
            registered = ref == null ? null : ref.get();
        }
        // Called outside the lock, so listeners may start new requests from their callbacks.
        notify(listener, requestCode, state, grantedSize);
        // An object that is both registered and passed in is told once, not twice.
        if (registered != null && registered != listener) {
            notify(registered, requestCode, state, grantedSize);
        }
    }

    public static PermissionRationale buildRationale(Activity activity, int requestCode) {
        // The request code is not used; every code gets the same text.
        return new PermissionRationale(activity.getString(R.string.permission_rationale));
    }

    /**
     * Explains that the permission is missing and offers the app's system settings page, where it
     * can be allowed.
     */
    public static void showRationale(AppCompatActivity activity, PermissionRationale rationale) {
        // Nothing is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale.message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    // Opens this app's details page in the system settings, where the user can
                    // allow the permission; cancel just closes the dialog.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }

    private static void dispatchTo(Object host, int requestCode) {
        // A host that does not implement the listener is skipped without notice.
        if (host instanceof PermissionResultListener) {
            dispatchPermissionResult(requestCode, (PermissionResultListener) host);
        }
    }

    /**
     * Any context of the app can check its permissions; the DeviceManager context is the fallback
     * when the listener is neither a Context nor an attached Fragment.
     */
    private static Context contextOf(Object host) {
        if (host instanceof Context) {
            return (Context) host;
        }
        if (host instanceof Fragment && ((Fragment) host).getActivity() != null) {
            return ((Fragment) host).getActivity();
        }
        return DeviceManager.getInstance().getContext();
    }

    private static void notify(PermissionResultListener listener, int requestCode, int state, int grantedSize) {
        // The three names are called in this order on every notification, so a listener that
        // overrides more than one hears the same outcome more than once.
        listener.onPermissionResult(requestCode, state);
        listener.onPermissionChanged(requestCode, state);
        listener.onPermissionsGranted(requestCode, grantedSize);
    }

    private static String[] missing(Context context, String[] permissions) {
        // Keeps the order of the input, and returns an empty array when every permission is held.
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                result.add(permission);
            }
        }
        return result.toArray(new String[0]);
    }
}

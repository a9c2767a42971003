/*
 * Pushes the signed-in user's weight, height, age, step goal and sex to the connected device while
 * a progress dialog is shown, then reports the result. showIfNeeded checks the stored profile and
 * calls show, which packs the values into arguments. The command is sent from onAttach, and its
 * result dismisses the dialog and passes a status code to a SyncCallback.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yf.lib.bluetooth.protocol.CommandCallback;
import com.yf.lib.bluetooth.protocol.CommandType;
import com.yf.lib.bluetooth.protocol.ResponseData;
import com.yf.lib.bluetooth.protocol.ResultStatus;
import com.yf.lib.bluetooth.protocol.entity.UserInfo;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.device.ConnectionManager;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.module.base.dialog.BaseDialogFragment;
import com.yf.smart.weloopx.module.base.widget.DialogUtil;

/**
 * 显示提示进度的窗口
 */
public class SynchronizeUserInfoFragment extends BaseDialogFragment {
    private SyncCallback callback;


    /**
     * Returns false and shows nothing when there is no access token or when step goal, height or
     * weight is zero or negative; for example, weight 0 returns false. Otherwise it shows the
     * dialog and returns true.
     */
    public static boolean showIfNeeded(FragmentManager fm, String message) {
        String accessToken = UserDataModel.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        UserReaderEntity user = UserDataModel.getInstance().getUserReader();
        if (user.getStepValue() <= 0 || user.getStature() <= 0 || user.getWeight() <= 0) {
            return false;
        }
        // 同步用户信息
        show(fm, message, user.getWeight(), user.getStature(), user.getAgeInYear(), user.getStepValue(), user.getSex());
        return true;
    }

    /**
     * The step goal is stored under "fragment_goal", the key onAttach reads back.
     */
    public static void show(FragmentManager fm, String message, int weight, int height, int age, int goal, int sex) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("weight", weight);
        args.putInt("height", height);
        args.putInt("age", age);
        args.putInt("fragment_goal", goal);
        args.putInt("sex", sex);

        SynchronizeUserInfoFragment f = new SynchronizeUserInfoFragment();
        f.setArguments(args);
        DialogUtil.show(f, fm, "synchronize user info");

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback target must implement SyncCallback, or this cast throws; a null target is
        // allowed and simply gets no result.
        this.callback = (SyncCallback) getCallbackTarget();
        final Bundle args = getArguments();
        // Falls back to an empty message when the argument is missing.
        setMessage(args.getString("message", ""));

        UserInfo userInfo = new UserInfo();
        // Mode is always 0, and sex is collapsed to a byte: any non-zero value, such as 2, becomes
        // 1, and zero stays 0.
        userInfo.setWeight(args.getInt("weight")).setHeight(args.getInt("height")).setAge(args.getInt("age")).setGoal(args.getInt("fragment_goal")).
                setMode((byte) 0).setSex(args.getInt("sex") != 0 ? (byte) 1 : (byte) 0);
        // The command is sent each time the fragment attaches, using the values captured in its
        // arguments.
        ConnectionManager.getInstance().sendCommand(CommandType.sendUserInfo, userInfo, new CommandCallback() {
            @Override
            public void onResult(ResultStatus status, ResponseData response) {
                // The dialog is dismissed for every status, before the callback is told the
                // result.
                dismissDialog();
                if (callback != null) {
                    // Success maps to 0, errorTimeout to -2, and any other status to -1.
                    switch (status) {
                        case success:
                            callback.onSyncResult(0);
                            break;
                        case errorTimeout:
                            callback.onSyncResult(-2);
                            break;
                        default:
                            callback.onSyncResult(-1);
                            break;
                    }

                }
            }
        });

    }


    /**
     * Receives 0 for success, -2 for a device timeout, and -1 for any other failure.
     */
    public interface SyncCallback {
        void onSyncResult(int status);
    }
}

/*
 * Shows the signed-in user on the personal tab and sends its rows to other screens. onCreateView
 * inflates the layout once, keeps it in root and wires the clicks. onResume reloads nickname,
 * phone and avatar from UserDataModel each time the tab resumes, so changes made on the account
 * info screen show on return. Logout goes through UserModel, and both outcomes end in toLogin,
 * which restarts the task at LoginActivity.
 */
package com.yf.smart.weloopx.module.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.qq.activity.QqSportActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The personal tab of the main screen: the signed-in user (avatar, nickname, phone) and the ways
 * to account info, QQ health and logging out.
 */
public class PersonalFragment extends BaseFragment {
    /**
     * Set in onCreateView and read in onResume, so onResume relies on the view having been created
     * first.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_personal, container, false);
        root.findViewById(R.id.tv_account_info).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), RegisterAccountInfoActivity.class)));
        root.findViewById(R.id.tv_qq_health).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), QqSportActivity.class)));
        root.findViewById(R.id.btn_logout).setOnClickListener(v -> UserModel.getInstance().logout(new ActionCallback() {
            @Override
            public void onSuccess() {
                toLogin();
            }

            /** The local user is cleared all the same. */
            @Override
            public void onError(int code, String message) {
                toLogin();
            }
        }));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserDataModel user = UserDataModel.getInstance();
        ((TextView) root.findViewById(R.id.tv_nickname)).setText(user.getNickname());
        ((TextView) root.findViewById(R.id.tv_phone)).setText(user.getPhone());
        // Without an avatar url no load starts, and the image view keeps whatever it already
        // shows.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            x.image().bind(root.findViewById(R.id.iv_avatar), user.getAvatarUrl(),
                    new ImageOptions.Builder().setCircular(true).build());
        }
    }

    private void toLogin() {
        // The logout answer arrives later through a callback, so the start is handed to
        // runIfActive rather than run directly. NEW_TASK with CLEAR_TASK drops every activity in
        // the task, so Back cannot lead back to the signed-in screens.
        runIfActive(() -> startActivity(new Intent(getActivity(), LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
    }
}

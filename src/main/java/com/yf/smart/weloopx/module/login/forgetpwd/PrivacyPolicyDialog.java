/*
 * Shows a bottom popup with a privacy-policy message, a checkbox, and agree and cancel texts. The
 * AgreeCallback runs only when the box is ticked and agree is tapped. Two character ranges of the
 * message become links that open MsgDetailActivity on bundled asset pages. The host window is
 * dimmed while the popup is up, and the dismiss listener restores it.
 */
package com.yf.smart.weloopx.module.login.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.activity.MsgDetailActivity;
import com.yf.ui.util.DensityUtils;

/**
 * 首页注册前隐私政策确认框
 */
public class PrivacyPolicyDialog {
    private Activity activity;
    /**
     * Toggled by the checkbox; while false, taps on the agree text do nothing.
     */
    private boolean agreed = false;
    private AgreeCallback callback;
    private View anchorView;

    /**
     * A null activity makes show return without showing anything.
     */
    public PrivacyPolicyDialog(Activity activity, View anchorView, AgreeCallback agreeCallback) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.callback = agreeCallback;
    }

    public void show() {
        //获取隐私政策对话框
        if (activity == null) {
            return;
        }
        // The layout is inflated with no parent because the PopupWindow owns it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_privatcy_policy, null);

        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow prvacyDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prvacyDialog.setAnimationStyle(R.style.AnimBottom);
        ImageView checkbox = contentView.findViewById(R.id.ivAgree);
        TextView message = contentView.findViewById(R.id.tvMessage);
        TextView cancelText = contentView.findViewById(R.id.tvExit);
        TextView agreeText = contentView.findViewById(R.id.tvAgree);
        agreeText.setTextColor(activity.getResources().getColor(R.color.privacy_un_choice));

        // The plain message set here is replaced below by the linked version when the resources
        // resolve.
        message.setText(R.string.privacy_policy_message);
        checkbox.setBackgroundResource(R.drawable.unchecked_icon);
        checkbox.setOnClickListener(view -> {
            agreed = !agreed;
            // The checkbox icon and the agree text colour follow agreed, so the two always match
            // it.
            checkbox.setBackgroundResource(agreed ? R.drawable.select_icon : R.drawable.unchecked_icon);
            agreeText.setTextColor(activity.getResources()
                    .getColor(agreed ? R.color.title_right : R.color.privacy_un_choice));
        });

        agreeText.setOnClickListener(view -> {
            if (agreed) {
                if (callback != null) {
                    // The callback runs before dismiss, so the dismiss listener restores the
                    // window after registration has started.
                    callback.onAgree();
                }
                prvacyDialog.dismiss();
            }
        });

        // Cancel only dismisses the popup; the callback is not called.
        cancelText.setOnClickListener(view -> prvacyDialog.dismiss());

        try {
            String policyText = activity.getResources().getString(R.string.privacy_policy_message);
            int linkColor = activity.getResources().getColor(R.color.green);
            SpannableString spannable = new SpannableString(policyText);
            // The link ranges are fixed character offsets into the message. For a 30-character
            // message, characters 7 to 16 form the first link, 17 stays plain, and 18 to 29 form
            // the second. A message shorter than 18 characters makes setSpan throw
            // IndexOutOfBoundsException, which this catch does not handle.
            spannable.setSpan(new ForegroundColorSpan(linkColor), 7, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), 7, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                }

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MsgDetailActivity.class);
                    intent.putExtra("URL", "file:///android_asset/www/privacy_policy.html");
                    intent.putExtra("title", activity.getString(R.string.privacy_policy));
                    activity.startActivity(intent);
                }
            }, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(linkColor), 18, policyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), 18, policyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                }

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MsgDetailActivity.class);
                    intent.putExtra("URL", "file:///android_asset/www/user_charter.html");
                    intent.putExtra("title", activity.getString(R.string.user_charter));
                    activity.startActivity(intent);
                }
            }, 18, policyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setText(spannable);
            // Without LinkMovementMethod, taps on the ClickableSpans would not reach their
            // onClick.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);

        prvacyDialog.setTouchable(true);
        prvacyDialog.setFocusable(true);
        // On older platform versions, a PopupWindow closes on outside touches only when a
        // background is set.
        prvacyDialog.setBackgroundDrawable(new BitmapDrawable());
        //设置点击外部消失
        prvacyDialog.setOutsideTouchable(true);

        // The popup is anchored to the bottom and raised by 47dp, converted to pixels for the
        // screen density.
        prvacyDialog.showAtLocation(anchorView, Gravity.BOTTOM, 0, DensityUtils.dp2px(activity, 47));

        prvacyDialog.update();

        // Every dismissal, whether by agree, cancel or an outside touch, sets alpha back to 1.0
        // and clears the dim flag.
        prvacyDialog.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);
        });
    }

    interface AgreeCallback {
        void onAgree();
    }
}

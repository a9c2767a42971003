/*
 * Wraps the file in a FileProvider content URI and grants the receiving app read access. It aims
 * the send intent at a named WeChat screen when isInstalled finds the package, and otherwise wraps
 * the intent in a chooser.
 */
package com.yf.smart.weloopx.module.base.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a saved image to WeChat, to the moments timeline or to a friend, through a content URI
 * of the app's file provider; without WeChat the system chooser offers the other apps.
 */
public class ShareLauncher {
    /**
     * The only type handled; any other value returns without doing anything.
     */
    public static final int TYPE_IMAGE = 2;
    private static final String WECHAT = "com.tencent.mm";
    private static final String WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WECHAT_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";

    public static void launch(Context context, String imagePath, boolean toTimeline, int type) {
        if (type != TYPE_IMAGE) {
            return;
        }
        // The authority is the package name plus .fileprovider and must match the app's provider.
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isInstalled(context, WECHAT)) {
            intent.setComponent(new ComponentName(WECHAT, toTimeline ? WECHAT_TIMELINE : WECHAT_FRIEND));
        } else {
            // The chooser carries the send intent as an extra; the NEW_TASK flag added next goes
            // on the chooser.
            intent = Intent.createChooser(intent, null);
        }
        // Needed when context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough, since only whether the package exists matters;
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

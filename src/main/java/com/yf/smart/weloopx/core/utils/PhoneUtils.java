/*
 * Static helpers check a mainland mobile number, read the Android ID and cut an MD5 hex digest to
 * a given length. createAvatar is an instance method that crops a bitmap to a circle.
 */
package com.yf.smart.weloopx.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;

import com.yf.smart.weloopx.core.security.HashUtils;

import java.util.regex.Pattern;

/**
 * Phone helpers: the mobile-number rule, the device id, the password hash the bind call sends and
 * the round avatar made from a picture.
 */
public class PhoneUtils {

    /** A mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole text to fit the pattern, so a "+86" prefix or spaces fail, and
        // null gives false.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null; "" is returned in its place.
        return id == null ? "" : id;
    }

    /**
     * The first len hex digits (at most 32) of the text's MD5 digest.
     */
    public static String hash(String text, int len) {
        String digest = HashUtils.hash(text == null ? "" : text);
        // len must not be negative. A len over 32 returns all 32 digits, and len 8 returns the
        // first 8.
        return digest.substring(0, Math.min(len, digest.length()));
    }

    /**
     * A round avatar: the picture's centre square cut to a circle.
     */
    public Bitmap createAvatar(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the circle drawn before is opaque, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square crop: a 400 by 300 picture gives size 300, left 50 and top 0.
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return avatar;
    }
}

/*
 * Looks up a phone number in the contacts provider through its phone-lookup filter and returns the
 * first display name. Any failure, including a missing permission, gives null instead of an
 * exception.
 */
package com.yf.gattlib.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Finds the contact name of a phone number; null when the number has no contact or the contacts
 * cannot be read.
 */
public class CallerNameResolver {

    public static String resolveName(Context context, String number) {
        // Null and "" return at once, without a query.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded so that characters such as '+' or '#' stay part of the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first matching row is used when several contacts share the number.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // No READ_CONTACTS permission: the number stands alone.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return inside the try block, so the cursor is
            // always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

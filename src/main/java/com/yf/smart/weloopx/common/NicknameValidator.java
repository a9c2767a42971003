/*
 * Checks a nickname character by character with the single-character rule and stops at the first
 * character that fails.
 */
package com.yf.smart.weloopx.common;

import android.text.TextUtils;

/** The nickname rule: not empty, and made of letters (any script), digits and '_' only. */
public final class NicknameValidator {

    private NicknameValidator() {
    }

    public static boolean isValid(String nickname) {
        // Both null and the empty string fail.
        if (TextUtils.isEmpty(nickname)) {
            return false;
        }
        for (int i = 0; i < nickname.length(); i++) {
            if (!isValid(nickname.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValid(char ch) {
        // Character.isLetterOrDigit accepts Unicode letters and digits, so "José_2" passes and "a
        // b" fails on the space.
        return Character.isLetterOrDigit(ch) || ch == '_';
    }
}

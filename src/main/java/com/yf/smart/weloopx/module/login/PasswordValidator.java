/*
 * Accepts 6 to 20 digits, letters or listed symbols, requiring at least two of those three kinds.
 */
package com.yf.smart.weloopx.module.login;

import java.util.regex.Pattern;

public class PasswordValidator {
    
    public static boolean isValidPassword(String str) {
        String pattern = "^((?=.*?\\d)(?=.*?[A-Za-z])|(?=.*?\\d)(?=.*?[~&*\\\\;,._+|{}\\[\\]:<>()])|(?=.*?[A-Za-z])(?=.*?[~&*\\\\;,._+|{}\\[\\]:<>()]))[\\dA-Za-z~&*\\\\;,._+|{}\\[\\]:<>()]{6,20}+$";
        return Pattern.matches(pattern, str);
    }
}

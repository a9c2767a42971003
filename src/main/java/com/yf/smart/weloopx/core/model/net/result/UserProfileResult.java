package com.yf.smart.weloopx.core.model.net.result;

/**
 * The answer to the home-page query: the signed-in user's profile, in the same fields as the login
 * answer.
 */
public class UserProfileResult extends UserDataResult {
}

/*
 * Builds and sends the app's account-related HTTP requests: profile upload, the login variants,
 * verification codes, registration, password reset, token and message queries, and WeChat sport,
 * QQ health and phone binding. Each static method reads its inputs and places them as body or
 * query parameters on an ApiRequest or RequestParams aimed at an ApiUrls endpoint. It then starts
 * an xUtils GET or POST and returns at once. The response reaches the caller's ResultCallback
 * through a JsonRequestCallback built with the expected result class. The class keeps no fields,
 * so the methods share no state and need no call order.
 */
package com.yf.smart.weloopx.core.model.net;

import android.content.Context;

import com.yf.app.common.util.AppInfoUtils;
import com.yf.encrypt.EncryptUtil;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.RegisterDateEntity;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.net.request.ApiUrls;
import com.yf.smart.weloopx.core.model.net.request.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.request.ResultCallback;
import com.yf.smart.weloopx.core.model.net.entity.NetEntity;
import com.yf.smart.weloopx.core.model.net.result.CheckAccessTokenResult;
import com.yf.smart.weloopx.core.model.net.result.MessageNotificationResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthCallBackResult;
import com.yf.smart.weloopx.core.model.net.result.QqHealthUserInfoResult;
import com.yf.smart.weloopx.core.model.net.result.ReturnHeadPicUrlResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.net.result.StandardRateResult;
import com.yf.smart.weloopx.core.model.net.result.StateResult;
import com.yf.smart.weloopx.core.model.net.result.UserDataResult;
import com.yf.smart.weloopx.core.model.net.result.UserProfileResult;
import com.yf.smart.weloopx.core.model.net.result.VerifyCodeResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportBindResult;
import com.yf.smart.weloopx.core.model.net.result.WeChatSportStateResult;
import com.yf.smart.weloopx.core.utils.PhoneUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserNetRequest {

    /**
     * 上传用户信息
     * @param accountInfo 用户信息
     */
    public static void uploadProfile(UserAccountEntity accountInfo, ResultCallback<ReturnHeadPicUrlResult> iResultCallback) {
        //个人信息配置URL
        ApiRequest params = ApiRequest.create(ApiUrls.getAccountInfoUrl());
        // Prefixing each getter with "" turns numbers into text and turns a null value into the
        // literal string "null", so the field is still sent rather than left out.
        params.addBodyParameter("accessToken", "" + accountInfo.getAccessToken());
        params.addBodyParameter("nickname", "" + accountInfo.getNickname());
        params.addBodyParameter("sex", "" + accountInfo.getSex());
        params.addBodyParameter("longitude", "" + accountInfo.getLongitude());
        params.addBodyParameter("latitude", "" + accountInfo.getLatitude());
        params.addBodyParameter("stature", "" + accountInfo.getStature());
        params.addBodyParameter("weight", "" + accountInfo.getWeight());
        params.addBodyParameter("birthday", "" + accountInfo.getBirthday());
        // The server field calorieValue is filled with whatever getStepValue returns; change the
        // two together if either side's meaning changes.
        params.addBodyParameter("calorieValue", "" + accountInfo.getStepValue());



        // The head picture is optional: the file part is added only when the entity holds a
        // non-null File, so a profile can be updated without re-uploading the image.
        File headPicFile = accountInfo.getHeadPic();
        if (headPicFile != null) {
            params.addBodyParameter("headPic", headPicFile);
        }
        // The reply is parsed as ReturnHeadPicUrlResult, so the caller gets the server's answer
        // for the picture upload through the same callback.
        x.http().post(params, new JsonRequestCallback<>(ReturnHeadPicUrlResult.class,iResultCallback));
    }

    /**
     * 使用密码的-登录/注册
     *
     * @param context         上下文
     * @param user            数据发送来源
     * @param resultCallback 回调
     */
    public static void loginWithPassword(Context context, NetEntity user, ResultCallback<UserDataResult> resultCallback) {
        // The time is read once so the value inside the encrypted appKeyStore and the plain
        // timeStamp field match exactly; with app id A and time 1234, appKeyStore encrypts "A1234"
        // and timeStamp is "1234".
        long currentTime = System.currentTimeMillis();
        // A key made here is used for password, account and appKeyStore, and is itself sent as
        // appKey, so all three encrypted fields in one request depend on this single key.
        String appKey = EncryptUtil.createAppKey();
        String userPwd = EncryptUtil.encrypt(user.getPwd(), appKey);
        String userMobile = EncryptUtil.encrypt(user.getAccount(), appKey);
        // App id and milliseconds are joined with no separator, so the receiving side must split
        // them by knowing one of the two parts.
        String userAppKeyStore = EncryptUtil.encrypt(AppInfoUtils.getAppId(context) + currentTime, appKey);

        ApiRequest params = ApiRequest.create(ApiUrls.getLoginRelativeUrl());
        params.addBodyParameter("account", "" + userMobile);
        params.addBodyParameter("pwd", "" + userPwd);
        params.addBodyParameter("clientType", "" + user.getClientType());
        params.addBodyParameter("channelId", "" + user.getChannelId());
        params.addBodyParameter("deviceToken", "" + user.getDeviceToken());
        params.addBodyParameter("longitude", "" + user.getLongitude());
        params.addBodyParameter("latitude", "" + user.getLatitude());
        params.addBodyParameter("appKey", "" + appKey);
        // appKeyStore is passed without the "" prefix because it is already the String returned by
        // encrypt.
        params.addBodyParameter("appKeyStore", userAppKeyStore);
        params.addBodyParameter("timeStamp", String.valueOf(currentTime));
        params.addBodyParameter("loginType", "" + user.getLoginType());

        // Logs the request URI at info level before sending; the body fields are not part of this
        // text.
        Logger.info("UserNetRequest", "使用密码登录参数 =   " + params.getUri());

        // The post is asynchronous; the login result arrives later as a UserDataResult through the
        // callback.
        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 使用验证码登录/注册
     *
     * @param context         上下文
     * @param user            发送数据来源
     * @param resultCallback 连接回调
     */
    public static void loginWithCheckCode(Context context, NetEntity user, ResultCallback<UserDataResult> resultCallback) {
        // Same key and timestamp scheme as loginWithPassword, but only the account is encrypted;
        // no password is sent.
        long currentTime = System.currentTimeMillis();
        String appKey = EncryptUtil.createAppKey();
        String userMobile = EncryptUtil.encrypt(user.getAccount(), appKey);
        String userAppKeyStore = EncryptUtil.encrypt(AppInfoUtils.getAppId(context) + currentTime, appKey);
        // This path posts to getLoginUrl, while the password login uses getLoginRelativeUrl.
        ApiRequest params = ApiRequest.create(ApiUrls.getLoginUrl());
        params.addBodyParameter("account", "" + userMobile);
        // The check code is sent as plain text, unlike the encrypted account beside it.
        params.addBodyParameter("checkCode", "" + user.getCheckCode());
        params.addBodyParameter("clientType", "" + user.getClientType());
        params.addBodyParameter("channelId", "" + user.getChannelId());
        params.addBodyParameter("deviceToken", "" + user.getDeviceToken());
        params.addBodyParameter("longitude", "" + user.getLongitude());
        params.addBodyParameter("latitude", "" + user.getLatitude());
        params.addBodyParameter("appKey", "" + appKey);
        params.addBodyParameter("appKeyStore", userAppKeyStore);
        params.addBodyParameter("timeStamp", String.valueOf(currentTime));
        params.addBodyParameter("loginType", "" + user.getLoginType());


        Logger.info("UserNetRequest", "使用验证码登录参数 =   " + params.getUri());

        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 第三方登录
     *
     * @param openId              第三方openId
     * @param typeLoginType       登录类型
     * @param thirdNickName 用户昵称
     * @param resultCallback     连接回调
     */
    public static void loginWithThirdParty(String openId, String typeLoginType, String thirdNickName, ResultCallback<UserDataResult> resultCallback) {
        // Only openId, loginType and nickname come from the caller; clientType is fixed at 1,
        // userType at "0", and channel, device token and location are sent as empty strings.
        ApiRequest params = ApiRequest.create(ApiUrls.getThirdLoginUrl());
        params.addBodyParameter("openId", openId);
        params.addBodyParameter("clientType", "" + 1);
        params.addBodyParameter("userType", "0");
        params.addBodyParameter("channelId", "");
        params.addBodyParameter("deviceToken", "");
        params.addBodyParameter("longitude", "");
        params.addBodyParameter("latitude", "");
        params.addBodyParameter("loginType", typeLoginType);
        params.addBodyParameter("thirdNickName", thirdNickName);
        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 获取个人资料参数
     *
     * @param token           用户token
     * @param resultCallback  连接回调
     */
    public static void getUserProfile(String token, ResultCallback<UserProfileResult> resultCallback) {
        // Only the access token is sent; the server decides whose profile comes back from it.
        ApiRequest params = ApiRequest.create(ApiUrls.getMyHomePageUrl());
        params.addBodyParameter("accessToken", token);
        x.http().post(params, new JsonRequestCallback<>(UserProfileResult.class, resultCallback));
    }

    /**
     * 获取验证码
     *
     * @param token            用户token
     * @param mobile          手机号
     * @param checkCodeType   请求的类别
     * @param deviceIMEI      设备信息
     * @param randomCode      获取的验证码
     * @param uuId            UUID
     * @param resultCallback 回调
     */
    public static void requestVerifyCode(String token, String mobile, String checkCodeType,
                                         String deviceIMEI, String randomCode, String uuId, ResultCallback<VerifyCodeResult> resultCallback) {
        // One new key encrypts both the mobile number and randomCode, and is sent as appKey next
        // to them. The two fields stay readable together only with this key.
        String appKey = EncryptUtil.createAppKey();
        String userMobile = EncryptUtil.encrypt(mobile, appKey);
        String userRandomCode = EncryptUtil.encrypt(randomCode, appKey);

        // This method builds a plain RequestParams from the URL string instead of going through
        // ApiRequest.create.
        RequestParams params = new RequestParams(ApiUrls.getVerifyCode2Url().toString());
        params.addBodyParameter("mobile", userMobile);
        params.addBodyParameter("actionType", checkCodeType);
        params.addBodyParameter("deviceInfo", deviceIMEI);
        params.addBodyParameter("randomCode", userRandomCode);
        params.addBodyParameter("uuid", uuId);
        params.addBodyParameter("appKey", appKey);
        // The access token is optional: with a null token the field is left out, so a code can be
        // requested before the user is logged in.
        if (token != null) {
            params.addBodyParameter("accessToken", token);
        }
        // Logs at debug level; the mobile and random code in the request are the encrypted values.
        Logger.debug("UserNetRequest", " 获得短信验证码参数 params = " + params.getUri());

        x.http().post(params, new JsonRequestCallback<>(VerifyCodeResult.class, resultCallback));
    }

    /**
     * 按设备信息下载随机码文件
     */
    public static void downloadFile(String deviceInfo, String saveFilePath, Callback.CommonCallback<File> resultCallback) {
        // deviceInfo is concatenated straight into the query string; this code does no URL
        // encoding of it.
        String url = ApiUrls.getRandomCodeUrl() + "?deviceInfo=" + deviceInfo;
        RequestParams params = new RequestParams(url);
        // Auto-rename lets xUtils choose the final file name, so the saved file may not keep the
        // exact name given in saveFilePath.
        params.setAutoRename(true);
        params.setSaveFilePath(saveFilePath);
        // The download is a GET whose CommonCallback receives the saved File itself, not a parsed
        // JSON result.
        x.http().get(params, resultCallback);
    }

    public static void logout(String accessToken, ResultCallback<ServerResult> callback) {
        ApiRequest params = ApiRequest.create(ApiUrls.getLogoutUrl());
        // A null token is sent as the text "null" because of the "" prefix.
        params.addBodyParameter("accessToken", "" + accessToken);

        x.http().post(params, new JsonRequestCallback<>(ServerResult.class, callback));
    }

    /**
     * 用户注册
     *
     * @param userData             用户数据
     * @param resultCallback 回调
     */
    public static void registerUser(UserAccountEntity userData, ResultCallback<UserDataResult> resultCallback) {
        // The mobile number goes in the account field, and every value is sent as the entity holds
        // it; no encryption or hashing happens here, so the caller must prepare pwd and appKey.
        ApiRequest params = ApiRequest.create(ApiUrls.getRegisterUrl());
        params.addBodyParameter("account", "" + userData.getMobile());
        params.addBodyParameter("pwd", "" + userData.getPwd());
        params.addBodyParameter("checkCode", "" + userData.getCheckCode());
        params.addBodyParameter("userType", "" + userData.getUserType());
        params.addBodyParameter("clientType", "" + userData.getClientType());
        params.addBodyParameter("channelId", "" + userData.getChannelId());
        params.addBodyParameter("deviceToken", "" + userData.getDeviceToken());
        // appKey has no "" prefix, so a null key is not turned into the text "null" as the other
        // fields here are.
        params.addBodyParameter("appKey", userData.getAppKey());

        Logger.debug("UserNetRequest", " 注册的参数 = " + params.getUri());

        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 重置密码
     *
     * @param userData             用户数据
     * @param resultCallback 回调
     */
    public static void resetPassword(UserAccountEntity userData, ResultCallback<UserDataResult> resultCallback) {
        // Unlike registerUser, appKey is prefixed here, so a null key is sent as "null".
        ApiRequest params = ApiRequest.create(ApiUrls.getResetPwdUrl());
        params.addBodyParameter("account", "" + userData.getMobile());
        params.addBodyParameter("checkCode", "" + userData.getCheckCode());
        params.addBodyParameter("pwd", "" + userData.getPwd());
        params.addBodyParameter("appKey", "" + userData.getAppKey());

        // The debug log prints only the URI, not the account or password fields.
        Logger.debug("UserNetRequest", " 重置密码参数 = " + params.getUri());

        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 移动达标率
     *
     * @param token        token
     * @param happenDate   最后一天截取日期
     * @param dayCount     收取天数
     * @param iResultCallback 回调
     */
    public static void getStandardRate(String token, String happenDate, int dayCount, ResultCallback<StandardRateResult> iResultCallback) {
        // happenDate is the last day of the window and dayCount the number of days counted back,
        // sent as text, so 7 becomes "7".
        ApiRequest params = ApiRequest.create(ApiUrls.getReachStandardPointUrl());
        params.addBodyParameter("accessToken", token);
        params.addBodyParameter("happenDate", happenDate);
        params.addBodyParameter("dayCount", "" + dayCount);
        x.http().post(params, new JsonRequestCallback<>(StandardRateResult.class, iResultCallback));
    }

    /**
     * 检查token是否有效
     *
     * @param token        用户token
     * @param iResultCallback 回调
     */
    public static void checkAccessToken(String token, ResultCallback<CheckAccessTokenResult> iResultCallback) {
        // The token is the only parameter; the validity answer comes back as
        // CheckAccessTokenResult.
        ApiRequest params = ApiRequest.create(ApiUrls.getTokenIsValidUrl());
        params.addBodyParameter("accessToken", token);
        x.http().post(params, new JsonRequestCallback<>(CheckAccessTokenResult.class, iResultCallback));
    }

    /**
     * 消息通知
     *
     * @param token        标识
     * @param iResultCallback 回调
     */
    public static void getMessageNotifications(String token, ResultCallback<MessageNotificationResult> iResultCallback) {
        // Fetches notifications for the user identified by the token alone.
        ApiRequest params = ApiRequest.create(ApiUrls.getMessageUrl());
        params.addBodyParameter("accessToken", token);
        x.http().post(params, new JsonRequestCallback<>(MessageNotificationResult.class, iResultCallback));
    }

    /**
     * 发送清除好友请求
     *
     * @param token             标识
     * @param clearFriendResult  返回的结果
     */

    public static void clearFriendRequests(String token, ResultCallback<ServerResult> clearFriendResult) {

        // Sends only the token; the server clears the pending friend requests of the user behind
        // it.
        ApiRequest params = ApiRequest.create(ApiUrls.getClearFriendRequestUrl());
        params.addBodyParameter("accessToken", token);
        x.http().post(params, new JsonRequestCallback<>(ServerResult.class, clearFriendResult));
    }

    /**
     * 绑定微信运动
     *
     * @param isTest             是否测试地址
     * @param userCode           userCode
     * @param sg                 sg值
     * @param resultCallback     回调
     */
    public static void bindWeChatSport(boolean isTest, String userCode, String sg, ResultCallback<WeChatSportBindResult> resultCallback) {
        // isTest picks the endpoint URL; uids and sg go in the query string even though this is a
        // POST.
        ApiRequest params = ApiRequest.create(ApiUrls.getWxStep1Url(isTest));
        params.addQueryStringParameter("uids", userCode);
        params.addQueryStringParameter("sg", sg);
        x.http().post(params, new JsonRequestCallback<>(WeChatSportBindResult.class, resultCallback));
    }

    /**
     * 获取微信运动-绑定状态
     *
     * @param isTest             是否为测试地址
     * @param userCode           userCode
     * @param sg                 sg
     * @param resultCallback     回调
     */
    public static void getWeChatSportState(boolean isTest, String userCode, String sg, ResultCallback<WeChatSportStateResult> resultCallback) {
        // The state check uses GET with the same uids and sg pair as the bind step.
        ApiRequest params = ApiRequest.create(ApiUrls.getWxStep2Url(isTest));
        params.addQueryStringParameter("uids", userCode);
        params.addQueryStringParameter("sg", sg);
        x.http().get(params, new JsonRequestCallback<>(WeChatSportStateResult.class, resultCallback));
    }

    /**
     * 上传微信运动步数
     *
     * @param isTest             是否测试地址
     * @param userCode           userCode
     * @param steps              步数
     * @param syncTime           同步时间
     * @param sg                 sg
     * @param resultCallback     回调
     */
    public static void uploadWeChatSportSteps(boolean isTest, String userCode, int steps, long syncTime, String sg, ResultCallback<WeChatSportBindResult> resultCallback) {
        // Steps and syncTime are turned into decimal text, so 8000 steps becomes "8000"; syncTime
        // is passed through in whatever unit the caller gives.
        ApiRequest params = ApiRequest.create(ApiUrls.getWxStep3Url(isTest));
        params.addQueryStringParameter("uids", userCode);
        params.addQueryStringParameter("step", steps + "");
        params.addQueryStringParameter("sg", sg);
        params.addQueryStringParameter("syncTime", syncTime + "");
        x.http().get(params, new JsonRequestCallback<>(WeChatSportBindResult.class, resultCallback));
    }

    //QQ健康
    public static void bindQqHealth(String userCode, QqHealthUserInfoResult qqHealthUserInfo, ResultCallback<StateResult> resultCallback) {
        // All four values go in the query string of a GET, with the expiry given in seconds by
        // getExpirationDateInSecond.
        ApiRequest params = ApiRequest.create(ApiUrls.getQqStep1Url());
        params.addQueryStringParameter("uids", userCode);
        params.addQueryStringParameter("accessToken", qqHealthUserInfo.getAccessToken());
        params.addQueryStringParameter("expirationDate", qqHealthUserInfo.getExpirationDateInSecond() + "");
        params.addQueryStringParameter("openid", qqHealthUserInfo.getOpenid());
        x.http().get(params, new JsonRequestCallback<>(StateResult.class, resultCallback));
    }

    public static void getQqHealthCallback(String userCode, ResultCallback<QqHealthCallBackResult> resultCallback) {
        // Only the user code is sent; the answer is parsed as QqHealthCallBackResult.
        ApiRequest params = ApiRequest.create(ApiUrls.getQqStep2Url());
        params.addQueryStringParameter("uids", userCode);
        x.http().get(params, new JsonRequestCallback<>(QqHealthCallBackResult.class, resultCallback));
    }


    /**
     * 获取登录接口
     *
     * @param openId          用户openId
     * @param typeLoginType   登录类型
     * @param accessToken      第三方accessToken
     * @param thirdNickName   第三方昵称
     * @param resultCallback 回调
     */
    public static void bindOpenId(String openId, String typeLoginType, String accessToken, String thirdNickName, ResultCallback<UserDataResult> resultCallback) {
        // Values are passed as given with no "" prefix, and accessToken here is the third party's
        // token, not this app's session token.
        ApiRequest params = ApiRequest.create(ApiUrls.getAccountBindOpenIdUrl());
        params.addBodyParameter("loginType", typeLoginType);
        params.addBodyParameter("openId", openId);
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("thirdNickName", thirdNickName);
        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 绑定手机登录接口
     *
     * @param mobile          手机号码
     * @param checkCode       验证码
     * @param accessToken      第三方accessToken
     * @param pwd             密码
     * @param typeLoginType   登录类型
     * @param resultCallback 回调
     */
    public static void bindMobileWithPassword(String mobile, String checkCode, String accessToken, String pwd, String typeLoginType, ResultCallback<UserDataResult> resultCallback) {
        // The password is hashed locally with PhoneUtils.hash and the argument 32, unlike
        // loginWithPassword, which encrypts it with a per-request key.
        String userPwd = PhoneUtils.hash(pwd, 32);
        ApiRequest params = ApiRequest.create(ApiUrls.getAccountBindMobileUrl());
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("checkCode", checkCode);
        params.addBodyParameter("accessToken", accessToken);
        params.addBodyParameter("pwd", userPwd);
        params.addBodyParameter("loginType", typeLoginType);
        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }

    /**
     * 手机号码验证
     *
     * @param mobile          手机号码
     * @param checkCode       验证码
     * @param accessToken      第三方accessToken
     * @param resultCallback 回调
     */
    public static void changePhoneNumber(String mobile, String checkCode, String accessToken, ResultCallback<UserDataResult> resultCallback) {
        // Mobile, check code and token are sent as given; the reply is read as UserDataResult, the
        // same type the logins use.
        ApiRequest params = ApiRequest.create(ApiUrls.getChangePhoneNumberUrl());
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("checkCode", checkCode);
        params.addBodyParameter("accessToken", accessToken);
        x.http().post(params, new JsonRequestCallback<>(UserDataResult.class, resultCallback));
    }


    /**
     * 获取注册日期
     */
    public static void getRegisterDate(String accessToken,ResultCallback<RegisterDateEntity> resultCallback){
        // Sent as a GET, and the reply is parsed straight into RegisterDateEntity rather than a
        // result wrapper class.
        ApiRequest params = ApiRequest.create(ApiUrls.getRegDateByTokenUrl());
        params.addBodyParameter("accessToken",accessToken);
        x.http().get(params,new JsonRequestCallback<>(RegisterDateEntity.class,resultCallback));
    }
}

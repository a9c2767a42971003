/*
 * Builds request addresses for the app. A lazily created singleton holds a primary and a backup
 * base URL, which setServerUrls sets together, and a listener for token expiry. Most static
 * getters parse the primary base into a fresh Uri.Builder and append a fixed action path, while
 * the others parse fixed external addresses; getQueryVersionUrl and getPostLogUrl join text onto a
 * builder instead. setServerUrls has to run before the base-dependent getters give a usable
 * address, because primaryUrl starts empty and backupUrl starts null. JsonRequestCallback reads
 * the listener from the singleton when a response reports an expired token.
 */
package com.yf.smart.weloopx.core.model.net.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.sport.core.SportInitializer;

public class ApiUrls {
    /**
     * Empty until setServerUrls runs; while it is empty, getPrimaryUriBuilder yields a builder
     * with no scheme or host, so the appended paths stand alone.
     */
    private String primaryUrl = "";
    /**
     * Null until setServerUrls runs; read only by getBackupUriBuilder, which getPostLogUrl uses.
     */
    private String backupUrl;

    private ApiUrls() {
    }

    public static ApiUrls getInstance() {
        // Returns the one shared instance; setServerUrls and setCallback change it, and the
        // base-dependent builders read it.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates INSTANCE, once, on first use by
     * getInstance, without explicit locking.
     */
    private static class SingletonHolder {
        static final ApiUrls INSTANCE = new ApiUrls();
    }

    static public
    @NonNull
    Uri.Builder getPrimaryUriBuilder() {
        // Each call parses the current base afresh, so a later setServerUrls affects builders made
        // after it. Callers can also append queries to the returned builder without touching other
        // callers' builders.
        return newUriBuilder(getInstance().primaryUrl);
    }

    static public
    @NonNull
    Uri.Builder getBackupUriBuilder() {
        return newUriBuilder(getInstance().backupUrl);
    }

    static public
    @NonNull
    Uri.Builder newUriBuilder(String str) {
        // buildUpon gives a mutable builder seeded with the scheme, authority, path, query and
        // fragment parsed from str.
        return Uri.parse(str).buildUpon();
    }

    static public
    @NonNull
    Uri.Builder getFirmwareGjUrl() {
        // appendEncodedPath adds the segment without percent-encoding it, so characters such as
        // '!' and '*' in these action paths reach the server as written.
        return getPrimaryUriBuilder().appendEncodedPath("/firmware!getGJ.do");
    }

    static public
    @NonNull
    Uri.Builder getUploadSourceDataUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/synchrolabel!*uploadSourceData.do");
    }

    static public String getQueryVersionUrl(){
        // Unlike its neighbours this returns a String: string concatenation turns the builder into
        // text, and the path is appended as text rather than as an encoded segment.
        return getPrimaryUriBuilder()+"/firmware!queryVersion.do";
    }
    static public
    @NonNull
    Uri.Builder getMyHomePageUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/userAction!myHomePage.do");
    }

    static public
    @NonNull
    Uri.Builder getAccountInfoUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/userAction!accountInfo.do");
    }

    static public
    @NonNull
    Uri.Builder getHelpUrl() {
        // Fixed address with its query string included; the query is parsed into the builder, so
        // further appendQueryParameter calls add to it.
        return newUriBuilder("https://static.vendor.example/app/app.html?systype=android&option=help/index");
    }
    static public
    @NonNull
    Uri.Builder getTokenIsValidUrl(){
        return getPrimaryUriBuilder().appendEncodedPath("/userAction!tokenIsValid.do");
    }

    static public
    @NonNull
    Uri.Builder getDownloadSourceDataUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/synchrolabel!*downloadSourceData.do");
    }

    static public
    @NonNull
    Uri.Builder getUploadLabelDetailsUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/synchrolabel!*uploadLabelDetails.do");
    }


    static public
    @NonNull
    Uri.Builder getUserCareerDateUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/count!getUserCareerDate.do");
    }

    static public
    @NonNull
    Uri.Builder getLabelsByModeUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/count!getLabelsByMode.do");
    }

    static public
    @NonNull
    Uri.Builder getWatchfaceListUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceList.do");
    }

    static public
    @NonNull
    Uri.Builder getWatchfaceInfoUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceInfo.do");
    }

    static public
    @NonNull
    Uri.Builder getDownloadWatchfaceSuccessUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/watchfaceAction!downLoadWatchfaceSuccess.do");
    }

    static public
    @NonNull
    Uri.Builder getMessageUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/messageAction!getMessage.do");
    }

    static public
    @NonNull
    Uri.Builder getClearFriendRequestUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/friendAction!clearFriendRequest.do");
    }

    static public
    @NonNull
    Uri.Builder getLoginRelativeUrl() {
        // Differs from getLoginUrl only by the missing leading slash on the appended segment.
        return getPrimaryUriBuilder().appendEncodedPath("loginAction!login.do");
    }
    static public
    @NonNull
    Uri.Builder getLoginUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!login.do");
    }
    
    
    static public Uri.Builder getThirdLoginUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!thirdLogin.do");
    }

    static public

    @NonNull
    Uri.Builder getLogoutUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!logout.do");
    }

    static public
    @NonNull
    Uri.Builder getResetPwdUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!resetPwd.do");
    }

    static public
    @NonNull
    Uri.Builder getRegisterUrl() {
        // The segment has no leading slash, as in getLoginRelativeUrl.
        return getPrimaryUriBuilder().appendEncodedPath("loginAction!userRegister.do");
    }

    static public
    @NonNull
    Uri.Builder getRandomCodeUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!getRandomCode.do");
    }

    static public
    @NonNull
    Uri.Builder getVerifyCode2Url() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!getVerifyCode2.do");
    }
    static public
    @NonNull
    Uri.Builder getActivateWristbandUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/userAction!activateWristband.do");
    }
    static public
    @NonNull
    Uri.Builder getFaqUrl(boolean chinese) {
        return newUriBuilder("https://faq.vendor.example/wp/");
    }

    static public
    @NonNull
    Uri.Builder getWeather24Url() {
        return getPrimaryUriBuilder().appendEncodedPath("/weather!getWeather24.do");
    }

    static public
    @NonNull
    Uri.Builder getReachStandardPointUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/synchrolabel!*reachStandardPoint.do");
    }

    static public
    @NonNull
    Uri.Builder getWeatherCityCollectionUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/weather!*weatherCityCollection.do");
    }

    static public
    @NonNull
    Uri.Builder getHaomaQueryUrl() {
        // Fixed external address, independent of the configured base URLs.
        return newUriBuilder("http://data.haoma.sogou.com/open_query.php");
    }

    static public
    @NonNull
    Uri.Builder getErrorCodeUrl() {
        return newUriBuilder("http://sys.vendor.example/Index/errcode");
    }

    static public
    @NonNull
    Uri.Builder getUploadCallHarassUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/rateAndCall!*uploadCallHarass.do");
    }

    static public
    @NonNull
    Uri.Builder getCallHarassRecordUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/rateAndCall!*getCallHarassRecord.do");
    }


    static public
    @NonNull
    Uri.Builder getRecognitionHelpUrl() {
        return newUriBuilder("https://static.vendor.example/apphelp/recognition.html");
    }

    // true selects the test server
    static public
    @NonNull
    Uri.Builder getBannerUrl(boolean isTest) {
        if(isTest){
            return newUriBuilder("http://bandtest.partner.example:8000/banner/index/getbanner.html");
        }else{
            return newUriBuilder("http://band.partner.example:8080/banner/index/getbanner.html");

        }
    }

    static public
    @NonNull
    Uri.Builder getDownloadVersionUrl() {
        return newUriBuilder("http://sys.vendor.example/Index/httpdownloadversion");
    }

    /**
     * isTest true selects the test0N path and false the step0N path; steps 2 and 3 follow the same
     * rule.
     */
    static public
    @NonNull
    Uri.Builder getWxStep1Url(boolean isTest) {
        if(isTest){
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/test01");
        }else{
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/step01");

        }
    }

    static public
    @NonNull
    Uri.Builder getWxStep2Url(boolean isTest) {
        if(isTest){
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/test02");
        }else{
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/step02");

        }
    }

    static public
    @NonNull
    Uri.Builder getWxStep3Url(boolean isTest) {
        if(isTest){
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/test03");
        }else{
            return newUriBuilder("https://wx.vendor.example/index.php/home/weixin/step03");

        }
    }


    static public
    @NonNull
    Uri.Builder getQqStep1Url() {
        // Equivalent to newUriBuilder on this literal.
        return Uri.parse("http://wx.vendor.example/index.php/home/weixin/qq_step01").buildUpon();
    }

    static public
    @NonNull
    Uri.Builder getQqStep2Url() {
        return Uri.parse("http://wx.vendor.example/index.php/home/weixin/qq_step02").buildUpon();
    }

    static public
    @NonNull
    Uri.Builder getAccountBindOpenIdUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!accountBindOpenId.do");
    }

    static public
    @NonNull
    Uri.Builder getAccountBindMobileUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!accountBindMobile.do");
    }

    static public
    @NonNull
    Uri.Builder getChangePhoneNumberUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!changePhoneNumber.do");
    }

    static public
    @NonNull
    Uri.Builder getMotionStatisticsUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/count!motionStatistics.do");
    }

    static public
    @NonNull
    Uri.Builder getRegDateByTokenUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/loginAction!getRegDateByToken.do");
    }

    static public
    @NonNull
    Uri.Builder getSleepScoreDetailUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/count!sleepScoreDetail.do");
    }

	static public
	@NonNull
	Uri.Builder getSportsTargetsUrl() {
		return getPrimaryUriBuilder().appendEncodedPath("/count!getSportsTargets.do");
	}

    static public
    @NonNull
    Uri.Builder getWearGuideUrl() {
        return newUriBuilder("http://vendor.example/help/t3guide/now2_wear.html");
    }
    /**
     * Stores both bases and hands the primary one to SportInitializer.setServerUrl, so the sport
     * library receives the same primary address.
     */
    public void setServerUrls(String primaryUrl, String backupUrl) {
        this.primaryUrl = primaryUrl;
        this.backupUrl = backupUrl;
        SportInitializer.setServerUrl(primaryUrl);
    }

    public TokenListener getCallback() {
        return callback;
    }

    /**
     * For error codes 1019 and 1032, JsonRequestCallback calls this listener's onTokenInvalid in
     * place of its own failure callback. When no listener is set, those codes reach the failure
     * callback instead.
     */
    public void setCallback(TokenListener callback) {
        this.callback = callback;
    }

    /**
     * Single-method hook the app implements; it is called once for each failing response that
     * carries one of the token codes.
     */
    public interface TokenListener {
        void onTokenInvalid();
    }

    private TokenListener callback;

    static public
    @NonNull
    Uri.Builder getCheckUpdateUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/epoAction!checkUpdate.do");
    }
    static public
    @NonNull
    Uri.Builder getLeapSecondUrl() {
        return getPrimaryUriBuilder().appendEncodedPath("/epoAction!leapSecond.do");
    }

    static public Uri.Builder getEquipListUrl() {
        return newUriBuilder("https://devices.vendor.example/Index/equipList");
    }

    /** The maker's product list (the device list page). */
    static public Uri.Builder getMoreProductUrl() {
        // Returns a new builder for the same address as getEquipListUrl, so both point at one
        // page.
        return getEquipListUrl();
    }

    static public Uri.Builder getHelpPageUrl() {
        return newUriBuilder("http://www.vendor.example/help/634.html");
    }

    static public Uri.Builder getCpUrl() {
        return newUriBuilder("http://www.vendor.example/help/cp.html");
    }

    static public Uri.Builder getSettingsHelpUrl() {
        return newUriBuilder("http://www.vendor.example/help/settings.html");
    }
    
    static public Uri.Builder getAppIndexUrl() {
        return newUriBuilder("http://www.vendor.example/app/index.html");
    }

    static public Uri.Builder getPostLogUrl() {
        // Builds the text form of the backup base plus this path and parses it again, so
        // setServerUrls must have stored a backup URL first.
        return newUriBuilder(getBackupUriBuilder() + "/appInterface/postlog.do");
    }


}

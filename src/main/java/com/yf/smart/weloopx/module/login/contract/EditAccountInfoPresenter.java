/*
 * Backs the account-editing screen. At construction it reads ranges and defaults for age, stature,
 * weight and step goal, plus the default sex index, from UserConfigs. It turns picked or
 * downloaded images into avatar files and pushes the edited UserAccountEntity to UserDataModel.
 * Image flows end in EditAccountInfoView callbacks: handleImageUri resolves a Uri to a path for
 * onImageSelected, chosen images are decoded and written to a temp file, and third-party head
 * pictures arrive through xUtils callbacks. A successful upload updates today's step goal and
 * standard rate before hiding the loading view. Both save methods write to the single path in
 * tempImagePath, so each new avatar file takes the place of the previous one.
 */
package com.yf.smart.weloopx.module.login.contract;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.util.TimeUtils;
import com.yf.lib.util.db.CursorHelper;
import com.yf.lib.util.db.CursorProvider;
import com.yf.lib.util.db.CursorReader;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.common.BitmapUtils;
import com.yf.smart.weloopx.common.NicknameValidator;
import com.yf.smart.weloopx.core.model.ActionCallback;
import com.yf.smart.weloopx.core.model.CameraSettings;
import com.yf.smart.weloopx.core.model.StatisticsModel;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.UserModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.entity.device.StandardRateEntity;
import com.yf.smart.weloopx.core.utils.PhoneUtils;
import com.yf.smart.weloopx.module.base.presenter.BasePresenter;
import com.yf.smart.weloopx.module.login.LoginConfigHelper;
import com.yf.smart.weloopx.module.personal.config.UserConfigManager;
import com.yf.smart.weloopx.module.personal.config.UserConfigs;
import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditAccountInfoPresenter extends BasePresenter {

    private Context context;
    private EditAccountInfoView view;
    /**
     * Fixed path temp.jpg in the app's external cache directory, shared by saveBitmapToTempFile
     * and saveDrawableAsAvatar.
     */
    private String tempImagePath;

    /**
     * Source of every ConfigEntity list read by loadConfigs; also exposed through
     * getConfigProvider.
     */
    private UserConfigs configProvider;
    private int maxStature;
    private int minStature;
    private int defaultStature;
    private int maxWeight;
    private int minWeight;
    private int defaultWeight;
    private int maxAge;
    private int minAge;
    private int defaultAge;
    private int minStepValue;
    private int maxStepValue;
    private int defaultStepValue;
    /**
     * Holds the default index of the sex config itself, not an entry taken from its value list.
     */
    private int defaultSex;
    /**
     * Set to true by the head-picture callbacks in loadThirdPartyInfo once a file has reached the
     * view; no code here sets it back to false.
     */
    private boolean thirdInfoLoaded = false;

    public EditAccountInfoPresenter(Context context, EditAccountInfoView view) {

        this.context = context;
        this.view = view;

        // Only the path is computed here; the file is created later, when an image is saved.
        tempImagePath = context.getExternalCacheDir().getPath()
                + File.separator + "temp.jpg";

        configProvider = UserConfigManager.getInstance(context.getApplicationContext());

        // Must run after configProvider is assigned, since every range and default below comes
        // from it.
        loadConfigs();
    }

    /**
     * Each value list is read as sorted ascending: index 0 gives the minimum, the last index gives
     * the maximum, and the entry at getDefaultIndex() gives the default. For a list [30, 40, 50]
     * with default index 1 this yields min 30, default 40 and max 50. Each list must be non-empty
     * and each default index must lie inside its list.
     */
    private void loadConfigs() {
        ConfigEntity age = configProvider.getAgeConfig();
        defaultAge = age.getValueList().get(age.getDefaultIndex());

        minAge = age.getValueList().get(0);
        maxAge = age.getValueList().get(age.getValueList().size() - 1);

        ConfigEntity stature = configProvider.getStatureConfig();
        defaultStature = stature.getValueList().get(stature.getDefaultIndex());
        minStature = stature.getValueList().get(0);
        maxStature = stature.getValueList().get(stature.getValueList().size() - 1);

        ConfigEntity weight = configProvider.getWeightConfig();
        defaultWeight = weight.getValueList().get(weight.getDefaultIndex());
        minWeight = weight.getValueList().get(0);
        maxWeight = weight.getValueList().get(weight.getValueList().size() - 1);

        ConfigEntity step = configProvider.getStepConfig();
        defaultStepValue = step.getValueList().get(step.getDefaultIndex());
        minStepValue = step.getValueList().get(0);
        maxStepValue = step.getValueList().get(step.getValueList().size() - 1);

        ConfigEntity sex = configProvider.getSexConfig();
        defaultSex = sex.getDefaultIndex();
    }

    public int getMinStature() {
        return minStature;
    }

    public int getMaxStature() {
        return maxStature;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinAge() {
        return minAge;
    }

    public void handleImageUri(final Uri uri, final ContentResolver resolver) {

        Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                " log file path = " + uri.getPath() + " uri.getAuthority() = " + uri.getAuthority());

        String path;

        if (TextUtils.isEmpty(uri.getAuthority())) {
            Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                    " 走这里2---拍照选择图片 path = " + uri.getPath());
            if (new File(uri.getPath()).exists()) {
                view.onImageSelected(uri.getPath());
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = pl.gatti.dgcam.UriUtils.getPath(context, uri);
            } else {
                if (resolver != null) {
                    path = CursorHelper.query("",
                            new CursorProvider() {
                                @Override
                                public Cursor onGetCursor() {
                                    return resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                }
                            },
                            new CursorReader<String>() {
                                @Override
                                public String onRead(@NonNull Cursor cursor, String def) {

                                    // An empty cursor leaves the row unread and returns the
                                    // default handed in by CursorHelper.
                                    if (cursor.moveToFirst()) {
                                        return cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    } else {
                                        return def;
                                    }
                                }
                            }
                    );
                } else {
                    return;
                }
            }

            if (TextUtils.isEmpty(path)) {
                view.showToast(context.getString(R.string.no_storage_permission));
            } else {
                Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                        " 走这里1---相册选择图片 path = " + path);
                view.onImageSelected(path);
            }
        }
    }

    /**
     * 保存图片到临时文件
     */
    public File saveBitmapToTempFile(Bitmap bitmap) {
        // Any earlier file at tempImagePath is deleted first, and FileOutputStream creates it
        // anew.
        File headIcon = createTempFile(tempImagePath);
        try (FileOutputStream out = new FileOutputStream(headIcon)) {
            // PNG is lossless, so the quality value of 50 has no effect on the written data.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
        } catch (FileNotFoundException e) {
            // Write failures are only printed; the File is still returned and may be missing or
            // incomplete.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return headIcon;
    }

    /**
     * Decodes the image at the "path" extra of the result Intent, shows it as the avatar and saves
     * it to the temp file, returning that file. An image that cannot be decoded returns null
     * without touching the view.
     */
    public File handleChoiceImageResult(Intent data) {

        Logger.debug(EditAccountInfoPresenter.class.getSimpleName(), " handlerChoiceImageResult() ");
        //读取返回的图片路径对应的图片
        Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("path"));
        if (bitmap == null) {
            return null;
        }

        // 压缩图片质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                " 获取到的原图片大小为: " + bitmap.getByteCount());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                " 最后保存图片时大小为: " + bitmap.getByteCount());
        //将图片作为头像显示在view上
        view.showAvatar(new PhoneUtils().createAvatar(bitmap));
        return saveBitmapToTempFile(bitmap);
    }

    /**
     * Starts from the current user's stored entity, or from a new UserAccountEntity when that read
     * fails or gives null. With useDefaults set, it then overwrites fields with the values found
     * by loadConfigs.
     */
    public UserAccountEntity buildUserAccountEntity(boolean useDefaults) {
        UserAccountEntity userAccountEntity = null;
        // Any exception while reading, such as a missing user reader causing a
        // NullPointerException, is swallowed and the new-entity fallback below takes over.
        try {
            userAccountEntity = UserDataModel.getInstance().getUserReader()
                    .getUserEntity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userAccountEntity == null) {
            userAccountEntity = new UserAccountEntity();
        }


        // With useDefaults, birthday, stature, weight and step value are always reset to the
        // defaults. Sex is reset only when the login state is 0.
        if (useDefaults) {
            if (!isThirdPartyLogin()) {
                userAccountEntity.setSex(defaultSex);
            }

            userAccountEntity.setBirthday(String.valueOf(UserAccountEntity.getDefaultBirth()));
            userAccountEntity.setStature(defaultStature);
            userAccountEntity.setWeight(defaultWeight);
            userAccountEntity.setStepValue(defaultStepValue);
        }
        return userAccountEntity;
    }

    /**
     * Each save method forwards one field to LoginConfigHelper together with the presenter's
     * context.
     */
    public void saveNickname(String nickname) {
        LoginConfigHelper.saveNickname(context, nickname);
    }

    public void saveSex(int sex) {
        LoginConfigHelper.saveSex(context, sex);
    }

    public void saveBirthday(String birthday) {
        LoginConfigHelper.saveBirthday(context, birthday);
    }

    public void saveStature(int stature) {
        LoginConfigHelper.saveStature(context, stature);
    }

    public void saveWeight(int weight) {
        LoginConfigHelper.saveWeight(context, weight);
    }

    public void saveStepGoal(int stepGoal) {
        LoginConfigHelper.saveStepGoal(context, stepGoal);
    }

    public void start() {

    }

    public void release() {

    }

    /**
     * Uploads the edited account through UserDataModel.loadAccount; without network it only shows
     * a toast. On success the steps run in this order: today's goal and standard rate are updated
     * from the account's step value, statistics are refreshed, LoginConfigHelper is told of the
     * update, and the loading view is hidden last. On error, the mapped message is shown and the
     * loading view is hidden.
     */
    public void uploadAccountInfo(final UserAccountEntity account) {
        if (!isNetworkAvailable()) {
            view.showToast(context.getString(R.string.net_unuse));
            return;
        }

        Logger.debug(EditAccountInfoPresenter.class.getSimpleName(),
                "prepareToUploadAccountInfo, nickName = " + account.getNickname() +
                        ", sex = " + account.getSex());

        view.showLoading(context.getString(R.string.saveing));

        UserDataModel.getInstance().loadAccount(account,
                new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        updateDailyGoal(account.getStepValue());
                        StatisticsModel.getInstance().refresh();
                        LoginConfigHelper.onAccountUpdated(context);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(int errCode, String errLog) {
                        view.showToast(getErrorMessage(errCode, errLog));
                        view.hideLoading();
                    }
                });
    }

    /**
     * Applies a new step goal to today's record. Only when today's DailyGainEntity is valid are
     * the goal saved and a new standard rate appended; that rate holds the achieved percentage,
     * with the record's happen date as its end timestamp. view.onDailyGoalUpdated is called in
     * every case. stepValue must be non-zero because it is the divisor of that percentage.
     */
    private void updateDailyGoal(int stepValue) {   // 每日步数记录修改

        long[] todayTimeArr = TimeUtils.getTodayRange();
        // Element 0 of the range returned by getTodayRange is the key used to look up the day's
        // record.
        long timestamp = todayTimeArr[0];


        DailyGainEntity dailyGainEntity = CameraSettings.getInstance().getDailyGain(timestamp);

        if (DailyGainEntity.isValid(dailyGainEntity)) {

            dailyGainEntity.setGoal(stepValue);
            CameraSettings.getInstance().saveDailyGain(dailyGainEntity);

            StandardRateEntity standardRateEntity = UserDataModel.getInstance().getStandardRate();

            StandardRateEntity newRate = new StandardRateEntity();
            int[] rates = new int[1];
            newRate.setStandardRate(rates);
            // The percentage reached is truncated to an integer: 6500 steps against a goal of
            // 10000 gives 6500 * 100 / 10000 = 65, and 12000 steps give 120, so values above 100
            // occur.
            rates[0] = dailyGainEntity.getStepCount() * 100 / stepValue;

            newRate.setEndTimestamp(dailyGainEntity.getHappenDate());
            // The new rate is added to the stored collection, and the whole collection is then
            // saved back.
            standardRateEntity.add(newRate);
            UserDataModel.getInstance().saveStandardRate(standardRateEntity);
        }


        view.onDailyGoalUpdated();
    }

    /**
     * True once a third-party head picture has been delivered to the view by loadThirdPartyInfo.
     */
    public boolean isThirdInfoLoaded() {
        return thirdInfoLoaded;
    }

    /**
     * Any non-zero login state is a third-party login.
     */
    public boolean isThirdPartyLogin() {
        int loginState = UserModel.getInstance().getLoginState();
        return loginState != 0;
    }

    /**
     * Returns a File for the given path after deleting any file already there. The file itself is
     * not created, so the caller's writer creates it, and a failed delete is ignored.
     */
    public File createTempFile(String path) {
        File tempFile = new File(path);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        return tempFile;
    }

    /**
     * Fills the form from the current user's reader entity. It stops silently when there is no
     * reader or no nickname. Otherwise it shows the name and sex before looking at the head
     * picture, so a missing picture address still leaves them displayed. The picture is fetched as
     * a file through xUtils. The cache callback and the success callback both pass the view a File
     * whose path contains ".jpg".
     */
    public void loadThirdPartyInfo() {
        final UserReaderEntity curUser = UserDataModel.getInstance().getUserReader();
        if (curUser == null) {
            Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                    "setThirdInfo, curUser is null, ignore");
            return;
        }

        if (TextUtils.isEmpty(curUser.getNickname())) {
            Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                    "setThirdInfo, third nickName is null, ignore");
            return;
        }

        view.showThirdPartyInfo(curUser.getNickname(), curUser.getSex());

        if (TextUtils.isEmpty(curUser.getHeadPicAddress())) {
            Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                    "setThirdInfo, headPicAddress is null, ignore");
            return;
        }

        Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                "setThirdInfo, prepare to load headImg, url = " + curUser.getHeadPicAddress());

        // xUtils3 加载网络图片，图片回调
        ImageOptions imageOptions = new ImageOptions.Builder().build();

        x.image().loadFile(
                curUser.getHeadPicAddress(),
                imageOptions,
                new Callback.CacheCallback<File>() {
                    @Override
                    public boolean onCache(File result) {

                        // The check looks for ".jpg" anywhere in the path: a cached file
                        // /cache/ab12 is renamed to /cache/ab12.jpg, while one already containing
                        // .jpg is kept as it is.
                        if (!result.getAbsolutePath().contains(".jpg")) {
                            File jpgFile = new File(result.getAbsolutePath() + ".jpg");
                            result.renameTo(jpgFile);
                            Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                                    "setThirdInfo, loadFile onCache, file path = " + jpgFile.getAbsolutePath());
                            result = jpgFile;
                        }

                        thirdInfoLoaded = true;
                        view.onHeadImageLoaded(curUser.getHeadPicAddress(), result);
                        // Returning false tells xUtils not to rely on the cached copy, so the
                        // request goes on and onSuccess may deliver the picture to the view a
                        // second time.
                        return false;
                    }

                    @Override
                    public void onSuccess(File result) {

                        // A null result is skipped without marking the info as loaded.
                        if (result != null) {
                            Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                                    "setThirdInfo, loadFile onSuccess, file path = " + result.getAbsolutePath());

                            if (!result.getAbsolutePath().contains(".jpg")) {
                                File jpgFile = new File(result.getAbsolutePath() + ".jpg");
                                result.renameTo(jpgFile);
                                result = jpgFile;
                            }

                            thirdInfoLoaded = true;
                            view.onHeadImageLoaded(curUser.getHeadPicAddress(), result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellation are only logged; the nickname and sex shown
                        // earlier stay in place and thirdInfoLoaded is left unchanged.
                        Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                                "setThirdInfo, onError, throwable = " + ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Logger.info(EditAccountInfoPresenter.class.getSimpleName(),
                                "setThirdInfo, onCancelled, CancelledException = " + cex);
                    }

                    @Override
                    public void onFinished() {
                        Logger.info(EditAccountInfoPresenter.class.getSimpleName(), "setThirdInfo, onFinished");
                    }
                }
        );

    }

    /**
     * Writes the drawable's bitmap through BitmapUtils to tempImagePath, the same path
     * saveBitmapToTempFile uses, and passes the resulting file to the view.
     */
    public void saveDrawableAsAvatar(BitmapDrawable bitmapDrawable) {
        File bitmapFile = BitmapUtils.saveToFile(bitmapDrawable.getBitmap(), tempImagePath);
        view.onAvatarFileSaved(bitmapFile);
    }

    /**
     * Both nickname checks defer to NicknameValidator: this one checks a whole string, the next
     * one a single typed character.
     */
    public boolean isNicknameValid(String nickname) {
        return NicknameValidator.isValid(nickname);
    }

    public boolean isValidNicknameChar(char ch) {
        return NicknameValidator.isValid(ch);
    }

    public UserConfigs getConfigProvider() {
        return configProvider;
    }
}

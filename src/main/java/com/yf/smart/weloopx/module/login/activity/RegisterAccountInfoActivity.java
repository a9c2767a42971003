/*
 * Fills the form from an account entity that EditAccountInfoPresenter builds, then lets the
 * presenter fill in third-party nickname, sex and avatar. Saving copies the form back into that
 * same entity, hands each value to the presenter and uploads the entity. Avatar choices from the
 * gallery or camera go through the presenter, which reports back the file to attach.
 * onDailyGoalUpdated starts the watch sync dialog, and its result, or no dialog at all, opens the
 * main screen and closes this one.
 */
package com.yf.smart.weloopx.module.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.UserDataModel;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.login.contract.EditAccountInfoPresenter;
import com.yf.smart.weloopx.module.login.contract.EditAccountInfoView;
import com.yf.smart.weloopx.module.login.forgetpwd.SynchronizeUserInfoFragment;
import com.yf.smart.weloopx.module.personal.config.UserConfigs;
import com.yf.smart.weloopx.module.personal.entity.ConfigEntity;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * The account-info form: avatar, nickname, sex, age, stature, weight and daily step goal, filled in
 * after registering or from the personal tab, and uploaded through EditAccountInfoPresenter.
 */
public class RegisterAccountInfoActivity extends AppActivity implements EditAccountInfoView, SynchronizeUserInfoFragment.SyncCallback {
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Taken once when the class loads; ages become birth years and back against this one value, so
     * both directions use the same year for the life of the process.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private EditAccountInfoPresenter presenter;
    /**
     * The one entity edited throughout: created in onCreate, changed by the avatar callbacks and
     * by save, and then uploaded.
     */
    private UserAccountEntity account;
    private ImageView avatarView;
    private EditText nicknameView;
    private RadioGroup sexView;
    private Spinner ageView;
    private Spinner statureView;
    private Spinner weightView;
    private Spinner stepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account_info);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.et_nickname);
        sexView = findViewById(R.id.rg_sex);
        presenter = new EditAccountInfoPresenter(this, this);
        // A user with no stature yet starts from the defaults.
        account = presenter.buildUserAccountEntity(UserDataModel.getInstance().getUserHeight() == 0);
        UserConfigs configs = presenter.getConfigProvider();
        int age;
        // Only the first four characters of the birthday are read as a year; a null, short or
        // non-numeric birthday throws and leaves age at -1, which bind then shows as the default
        // unless -1 is in the age table.
        try {
            age = YEAR - Integer.parseInt(account.getBirthday().substring(0, 4));
        } catch (RuntimeException e) {
            age = -1;
        }
        ageView = bind(R.id.sp_age, configs.getAgeConfig(), age);
        statureView = bind(R.id.sp_stature, configs.getStatureConfig(), account.getStature());
        weightView = bind(R.id.sp_weight, configs.getWeightConfig(), account.getWeight());
        stepView = bind(R.id.sp_step, configs.getStepConfig(), account.getStepValue());
        // loadThirdPartyInfo runs after this call, so any showThirdPartyInfo call it makes
        // replaces these values.
        showThirdPartyInfo(account.getNickname(), account.getSex());
        presenter.loadThirdPartyInfo();

        // Item 0 picks from the gallery and any other item takes a photo; both answers come back
        // in onActivityResult under their request codes.
        avatarView.setOnClickListener(v -> new AlertDialog.Builder(this).setItems(new String[]{
                getString(R.string.choose_from_gallery), getString(R.string.take_photo)}, (dialog, which) -> {
            if (which == 0) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            } else {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        }).show());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    /** A picker over the value table, at the given value or else at the default. */
    private Spinner bind(int id, ConfigEntity config, int value) {
        Spinner spinner = findViewById(id);
        List<Integer> values = config.getValueList();
        spinner.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_dropdown_item, values));
        // indexOf compares the boxed value with equals, so a value not in the table falls back to
        // the config's default index.
        int index = values.indexOf(value);
        spinner.setSelection(index < 0 ? config.getDefaultIndex() : index);
        return spinner;
    }

    private void save() {
        String nickname = nicknameView.getText().toString().trim();
        // An invalid nickname stops the save before the entity is changed.
        if (!presenter.isNicknameValid(nickname)) {
            showToast(R.string.nickname_invalid);
            return;
        }
        account.setNickname(nickname);
        // Female is stored as 1 and anything else as 0, the same coding that showThirdPartyInfo
        // reads.
        account.setSex(sexView.getCheckedRadioButtonId() == R.id.rb_female ? 1 : 0);
        // Only a birth year is kept: an age of 30 gives YEAR − 30 as a string, whose first four
        // characters onCreate reads back as long as the year has four digits.
        account.setBirthday(String.valueOf(YEAR - (Integer) ageView.getSelectedItem()));
        account.setStature((Integer) statureView.getSelectedItem());
        account.setWeight((Integer) weightView.getSelectedItem());
        account.setStepValue((Integer) stepView.getSelectedItem());
        // Each value goes to the presenter on its own before the whole entity goes to
        // uploadAccountInfo.
        presenter.saveNickname(nickname);
        presenter.saveSex(account.getSex());
        presenter.saveBirthday(account.getBirthday());
        presenter.saveStature(account.getStature());
        presenter.saveWeight(account.getWeight());
        presenter.saveStepGoal(account.getStepValue());
        presenter.uploadAccountInfo(account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent returns here with no change.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            presenter.handleImageUri(data.getData(), getContentResolver());
        } else if (requestCode == REQUEST_CAMERA && data.getParcelableExtra("data") != null) {
            // The camera's picture, kept as a file first.
            File photo = presenter.saveBitmapToTempFile(data.getParcelableExtra("data"));
            // Uri.fromFile turns the saved file into a file Uri, so the camera picture goes
            // through the same handleImageUri call as a gallery pick.
            presenter.handleImageUri(Uri.fromFile(photo), getContentResolver());
        }
    }

    @Override
    public void showLoading(String message) {
        setLoadingMessage(message);
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /** The picture is made the round avatar and saved for the upload. */
    @Override
    public void onImageSelected(String path) {
        // The path is wrapped in an Intent under "path", the form handleChoiceImageResult takes,
        // and its result becomes the entity's head picture.
        account.setHeadPic(presenter.handleChoiceImageResult(new Intent().putExtra("path", path)));
    }

    @Override
    public void showAvatar(Bitmap avatar) {
        avatarView.setImageBitmap(avatar);
    }

    /** The account is uploaded: its values go to the watch, then on to the main screen. */
    @Override
    public void onDailyGoalUpdated() {
        // showIfNeeded returning false means no sync dialog was shown; onSyncResult(-1) then moves
        // on at once, so the screen never waits here.
        if (!SynchronizeUserInfoFragment.showIfNeeded(getFragmentManager(), getString(R.string.saveing))) {
            onSyncResult(-1);
        }
    }

    /** Whatever the watch answered (or with no dialog shown): on to the main screen's device tab. */
    @Override
    public void onSyncResult(int status) {
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and the
        // extra tells MainActivity it was opened from this form; the status value is not read.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("key_from_register_account_info_activity", true));
        // finish closes the form, so Back from the main screen does not return to it.
        finish();
    }

    @Override
    public void showThirdPartyInfo(String nickname, int sex) {
        nicknameView.setText(nickname);
        // 1 checks female and any other value checks male.
        sexView.check(sex == 1 ? R.id.rb_female : R.id.rb_male);
    }

    @Override
    public void onHeadImageLoaded(String url, File file) {
        // A downloaded third-party head picture takes the same route as a gallery pick.
        onImageSelected(file.getPath());
    }

    @Override
    public void onAvatarFileSaved(File file) {
        // The file is attached to the entity directly, without going through
        // handleChoiceImageResult.
        account.setHeadPic(file);
    }
}

/*
 * Lets the signed-in user edit their profile on one screen and send it in a single request when
 * save is pressed. It fills the avatar, the editable nickname, the gender label and the birth date
 * from UserCenter. Popups and the photo picker then change them: the gender label text and the
 * birthMillis field are what the popups write and the save reads, and avatarBase64 stays empty
 * until a photo is picked. The handlers that open an editor all enable the save button. A
 * successful update stores the returned user, opens MainActivity and finishes this screen, and
 * both back paths do the same without saving.
 */
package cn.welretix.lyrics.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welretix.common.UserCenter;
import cn.welretix.common.model.LoginResponse;
import cn.welretix.common.model.request.ProfileRequest;
import cn.welretix.common.net.ApiError;
import cn.welretix.common.net.RetrofitClient;
import cn.welretix.common.image.GlideImageLoader;
import cn.welretix.common.picture.PictureSelectorStyle;
import cn.welretix.common.util.ToastUtil;
import cn.welretix.lyrics.R;
import cn.welretix.lyrics.base.BaseActivity;
import cn.welretix.lyrics.net.ApiObserver;
import cn.welretix.lyrics.popup.PopupBirthProfile;
import cn.welretix.lyrics.popup.PopupGenderProfile;
import cn.welretix.lyrics.popup.PopupPhotoProfile;
import cn.welretix.lyrics.track.Tracker;
import cn.welretix.ui.widget.CircleImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.a1.l;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureCropParameterStyle;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

@Route(path = "/my/login/profile")
public class ProfileActivity extends BaseActivity {

    private CircleImageView avatar;
    private EditText nickName;
    private TextView gender;
    private TextView birthText;
    private Button saveButton;
    /**
     * Epoch milliseconds of the birth date. It is set in initListener, replaced by the date popup,
     * and sent unchanged by onClickSaveProfile.
     */
    private long birthMillis;

    /**
     * Base64 text of the picked avatar bitmap. It stays the empty string unless a camera or
     * gallery result arrives, and it is passed into ProfileRequest exactly as it stands.
     */
    private String avatarBase64 = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    /**
     * Writes the stored user into avatar, gender, nickName and birthText, so those view fields
     * must already be assigned when it runs.
     */
    @Override
    protected void initListener() {
        super.initListener();
        Glide.with(this)
                .load(UserCenter.getInstance().getAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(avatar);
        // Gender codes 0 and 1 both show 男, and any other code shows 女. Save maps the label back
        // with 男 to 1 and anything else to 2, so a stored 0 is sent back as 1.
        gender.setText(UserCenter.getInstance().refreshLoginUser().getGender() == 0 || UserCenter.getInstance().refreshLoginUser().getGender() == 1 ? "男" : "女");
        nickName.setText(UserCenter.getInstance().getUserName());
        // A stored birth date of 0 is replaced by the current time. Because birthMillis itself
        // takes that value, pressing save without touching the date sends today's date.
        birthMillis = UserCenter.getInstance().refreshLoginUser().getBirthDate() == 0 ? TimeUtils.getNowMills() : UserCenter.getInstance().refreshLoginUser().getBirthDate();
        // The pattern gives text such as 2000年01月02日, with the year, month and day followed by
        // their Chinese unit characters.
        String birthDay = TimeUtils.millis2String(birthMillis, "yyyy年MM月dd日");
        birthText.setText(birthDay);
    }

    /**
     * Lays the title bar out below the status bar and switches the status-bar icons to dark; the
     * settings take effect when init() runs.
     */
    @Override
    protected void initViews() {
        super.initViews();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.title_bar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    /**
     * Looks up every view field the other methods write to; those fields stay null until this
     * runs.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        avatar = findViewById(R.id.iv_avatar);
        nickName = findViewById(R.id.ed_nickname);
        gender = findViewById(R.id.tv_gender);
        birthText = findViewById(R.id.tv_birth);
        saveButton = findViewById(R.id.btn_save);
    }

    /**
     * Replaces the default back behaviour: it opens MainActivity and finishes this screen, and any
     * edits not yet saved are dropped.
     */
    @Override
    public void onBackPressed() {
        MainActivity.start(this);
        finish();
    }
    /**
     * Behaves the same as the system back key: it opens MainActivity, then finishes.
     */
    public void onClickBack(View view) {
        MainActivity.start(this);
        finish();
    }

    /**
     * Shows the date popup at the bottom of the screen. A picked date replaces birthMillis and the
     * label and turns the label to dark text. Nothing is sent until save is pressed.
     */
    public void onClickBirth(View view) {
        BasePopupWindow popupWindow = new PopupBirthProfile(this, new PopupBirthProfile.BirthDateListener() {
            @Override
            public void onDateSelected(long date) {
                birthMillis = date;
                String birthDay = TimeUtils.millis2String(birthMillis, "yyyy年MM月dd日");
                birthText.setText(birthDay);
                birthText.setTextColor(ColorUtils.string2Int("#121212"));
            }
        });
        popupWindow.X(false);
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
        // The save button is enabled as soon as the popup opens, even if the user then closes it
        // without picking a date.
        saveButton.setEnabled(true);
    }

    /**
     * The chosen text is written only into the gender label, so the label is the sole record of
     * the choice; save reads it back by comparing it with 男.
     */
    public void onClickGender(View view) {
        BasePopupWindow popupWindow = new PopupGenderProfile(this, new PopupGenderProfile.GenderListener() {
            @Override
            public void onGenderSelected(String genderText) {
                gender.setText(genderText);
                gender.setTextColor(ColorUtils.string2Int("#121212"));
            }
        });
        popupWindow.X(false);
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
        saveButton.setEnabled(true);
    }

    /**
     * Makes the nickname field focusable and focused before asking the input method to show the
     * keyboard, because showSoftInput acts on the focused view.
     */
    public void onClickNickName(View view) {
        nickName.setFocusable(true);
        nickName.requestFocus();
        nickName.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) nickName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nickName, 0);
        saveButton.setEnabled(true);
    }

    /**
     * Trims and checks the nickname, then maps the gender label to a code. It sends one update
     * with the name, the stored about text, the gender, birthMillis and avatarBase64. For example,
     * "  小明  " becomes "小明", two characters, and passes, while an 11-character name is rejected
     * with a toast and no request is made.
     */
    public void onClickSaveProfile(View view) {
        // The tracking event fires on every tap, including taps that then fail validation.
        Tracker.onEvent("user_save_info");
        String userNickName = nickName.getText().toString().trim();
        if (TextUtils.isEmpty(userNickName)) {
            ToastUtil.showText("昵称为空！");
            return;
        }
        // length() counts UTF-16 units, so ten Chinese characters pass, while a character outside
        // the Basic Multilingual Plane counts as two.
        if (userNickName.length() > 10) {
            ToastUtil.showText("昵称长度不得大于10");
            return;
        }
        // The code is 1 only when the label reads exactly 男; 女, or any other text, gives 2.
        int gen = 1;
        if (!"男".equals(gender.getText().toString())) {
            gen = 2;
        }
        // The dialog is shown only after validation, so an early return never leaves it open; both
        // callbacks hide it again.
        loadingDialog.showLoading();
        // The about text is not edited on this screen, so the stored value is sent back to keep it
        // unchanged.
        LoginResponse user = UserCenter.getInstance().refreshLoginUser();
        ProfileRequest request = new ProfileRequest(userNickName, user.getAbout(), gen, birthMillis, avatarBase64);
        // The request runs on the IO scheduler, and its callbacks return on the main thread, where
        // the dialog, toasts and navigation are touched.
        RetrofitClient.getApiService().updateProfile(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginResponse>() {

                    @Override
                    public void onFailure(ApiError error) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("更新资料失败，请重新填写");
                    }

                    @Override
                    public void onSuccess(LoginResponse response) {
                        loadingDialog.hideLoading();
                        ToastUtil.showText("更新资料成功");
                        // The server's returned user is stored before leaving, so later reads of
                        // UserCenter see the updated profile.
                        UserCenter.getInstance().saveLoginUser(response);
                        MainActivity.start(ProfileActivity.this);
                        finish();
                    }
                });
    }

    /**
     * Shows a bottom popup with a camera choice and an album choice. Each asks first for its
     * permission, CAMERA or the storage group, and opens the picker only when it is granted. A
     * permanent denial sends the user to the app's permission settings, and an ordinary denial
     * only shows a toast.
     */
    public void onClickShowSelectPhoto(View view) {
        BasePopupWindow popupWindow = new PopupPhotoProfile(this, new PopupPhotoProfile.PhotoActionListener() {
            @Override
            public void onCameraClick() {
                XXPermissions.with(ProfileActivity.this)
                        .permission(Permission.CAMERA)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                openCamera();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                if (never) {
                                    ToastUtil.showText("权限被永久拒绝，请手动授权设置");
                                    XXPermissions.startPermissionActivity(ProfileActivity.this, permissions);
                                } else {
                                    ToastUtil.showText("获取相机权限失败");
                                }
                            }
                        });
            }

            @Override
            public void onAlbumClick() {
                XXPermissions.with(ProfileActivity.this)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                openGallery();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                if (never) {
                                    ToastUtil.showText("权限被永久拒绝，请手动授权设置");
                                    XXPermissions.startPermissionActivity(ProfileActivity.this, permissions);
                                } else {
                                    ToastUtil.showText("获取存储权限失败");
                                }
                            }
                        });
            }
        });
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
        // As with the other editors, save becomes available as soon as the popup is shown.
        saveButton.setEnabled(true);
    }

    // 拍照获取头像
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.q())
                .i(GlideImageLoader.getInstance())
                .setPictureCropStyle(new PictureCropParameterStyle(
                        ColorUtils.getColor(R.color.crop_bar_color),
                        ColorUtils.getColor(R.color.crop_bar_color),
                        Color.parseColor("#393a3e"),
                        ColorUtils.string2Int("#ffffff"),
                        true)
                )
                .c(true)
                .b(!l.a())
                .z(1)
                .u(PictureSelectorStyle.create())
                .p(true)
                .l(true)
                .n(true)
                .m(true)
                .d(60)
                .h(160, 160)
                .I(1, 1)
                .o(false)
                .g(false)
                .a(true)
                .j(".png")
                .B(ColorUtils.getColor(R.color.crop_dimmed_color))
                .A(ColorUtils.getColor(R.color.crop_dimmed_border_color))
                .C(3)
                .F(false)
                .G(false)
                .e(90)
                .x(100)
                .y(true)
                .j(".png")
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first item of the result list is used.
                        LocalMedia media = result.get(0);
                        if (media != null) {
                            // 显示所选图片，并编码为 Base64 头像数据
                            Bitmap bitmap = ImageUtils.getBitmap(media.f());
                            // The same bitmap is shown here and encoded below, so the preview
                            // matches what save uploads.
                            Glide.with(ProfileActivity.this)
                                    .load(bitmap)
                                    .placeholder(R.drawable.default_avatar)
                                    .into(avatar);
                            // Base64.DEFAULT output contains line breaks, and the text goes into
                            // the request with them.
                            avatarBase64 = Base64.encodeToString(ImageUtils.bitmap2Bytes(bitmap), Base64.DEFAULT);
                        }
                    }

                    @Override
                    public void onCancel() {
                        //取消拍照
                        ToastUtil.showText("取消拍照");
                    }
                });
    }

    // 从相册选择头像
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.q())
                .i(GlideImageLoader.getInstance())
                .s(true)
                .u(PictureSelectorStyle.create())
                .v(1)
                .w(1)
                .k(4)
                .q(false)
                .c(true)
                .b(!l.a())
                .E(-1)
                .z(1)
                .r(true)
                .p(true)
                .l(false)
                .t(true)
                .j(".png")
                .n(true)
                .H(false)
                .n(true)
                .m(true)
                .d(60)
                .h(160, 160)
                .I(1, 1)
                .o(false)
                .g(false)
                .a(true)
                .B(ColorUtils.getColor(R.color.crop_dimmed_color))
                .A(ColorUtils.getColor(R.color.crop_dimmed_border_color))
                .C(3)
                .F(false)
                .G(false)
                .e(90)
                .x(100)
                .y(true)
                .x(100)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first selected item is used.
                        LocalMedia media = result.get(0);
                        if (media != null) {
                            // 显示所选图片，并编码为 Base64 头像数据
                            Bitmap bitmap = ImageUtils.getBitmap(media.f());
                            // The picked bitmap is shown at once, while the upload waits for save.
                            Glide.with(ProfileActivity.this)
                                    .load(bitmap)
                                    .placeholder(R.drawable.default_avatar)
                                    .into(avatar);
                            // Overwrites any earlier pick; only the latest photo is sent.
                            avatarBase64 = Base64.encodeToString(ImageUtils.bitmap2Bytes(bitmap), Base64.DEFAULT);
                        }
                    }

                    @Override
                    public void onCancel() {
                        //取消选择
                        ToastUtil.showText("取消选择");
                    }
                });
    }

}

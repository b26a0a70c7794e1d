/*
 * Shows the signed-in user's profile in read-only labels and sends the whole profile again each
 * time a field is changed. loadProfile fills the avatar, nickname, gender, birth date and about
 * text from UserCenter. It runs at start, in onRestart so labels reflect UserCenter on return from
 * the screens routed to, and after each successful save. Picking a date, a gender or a photo
 * writes the choice into a label or field and calls saveProfile at once. saveProfile builds its
 * request from those labels and from the birthMillis and avatarBase64 fields, then stores the
 * returned user and reloads.
 */
package cn.welretix.lyrics.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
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
import com.alibaba.android.arouter.launcher.ARouter;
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

@Route(path = "/my/login/user_profile")
public class UserProfileActivity extends BaseActivity {

    private CircleImageView avatar;
    private TextView nickName;
    private TextView gender;
    private TextView birthText;
    private TextView aboutText;
    /**
     * Epoch milliseconds of the birth date: the stored value, including 0, or the last date
     * picked. saveProfile sends it as it is.
     */
    private long birthMillis;

    /**
     * Empty until a photo is picked. It is never cleared afterwards, so later saves triggered by a
     * date or gender change send the same photo again.
     */
    private String avatarBase64 = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_profile;
    }

    /**
     * Fills the views through loadProfile, which writes into the view fields, so those must
     * already be assigned.
     */
    @Override
    protected void initListener() {
        super.initListener();
        loadProfile();
    }

    /**
     * Places the title bar below the status bar and uses dark status-bar icons; the settings apply
     * when init() runs.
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
     * Looks up each label that loadProfile and saveProfile read or write, including the about
     * label.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        avatar = findViewById(R.id.iv_avatar);
        nickName = findViewById(R.id.tv_nickname);
        gender = findViewById(R.id.tv_gender);
        birthText = findViewById(R.id.tv_birth);
        aboutText = findViewById(R.id.tv_about);
    }

    /**
     * Logs a tracking event and routes to /my/login/nickname_about. onRestart refreshes the labels
     * when this screen comes back.
     */
    public void onClickAbout(View view) {
        Tracker.onEvent("open_user_update_about");
        ARouter.getInstance().build("/my/login/nickname_about").navigation();
    }

    /**
     * Only finishes the screen, since each change has already been sent by saveProfile.
     */
    public void onClickBack(View view) {
        finish();
    }

    /**
     * Shows the date popup at the bottom of the screen. A picked date replaces birthMillis and the
     * label and is saved at once. If saveProfile rejects the nickname, the label keeps the new
     * date although nothing was sent.
     */
    public void onClickBirth(View view) {
        Tracker.onEvent("open_user_update_birth");
        BasePopupWindow popupWindow = new PopupBirthProfile(this, new PopupBirthProfile.BirthDateListener() {
            @Override
            public void onDateSelected(long date){
                birthMillis = date;
                String birthDay = TimeUtils.millis2String(birthMillis, "yyyy年MM月dd日");
                birthText.setText(birthDay);
                saveProfile();
            }
        });
        popupWindow.X(false);
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
    }

    /**
     * The chosen text goes into the gender label, which saveProfile reads straight away to build
     * the code it sends.
     */
    public void onClickGender(View view) {
        Tracker.onEvent("open_user_update_gender");
        BasePopupWindow popupWindow = new PopupGenderProfile(this, new PopupGenderProfile.GenderListener() {
            @Override
            public void onGenderSelected(String genderText) {
                gender.setText(genderText);
                saveProfile();
            }
        });
        popupWindow.X(false);
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
    }

    /**
     * Logs a tracking event and routes to /my/login/nickname_profile. The nickname label is
     * refreshed in onRestart.
     */
    public void onClickNickName(View view) {
        Tracker.onEvent("open_user_update_name");
        ARouter.getInstance().build("/my/login/nickname_profile").navigation();
    }

    /**
     * Shows the camera and album popup. Each choice requests its permission, CAMERA or the storage
     * group, before opening the picker. A permanent denial opens the app's permission settings,
     * and an ordinary denial shows a toast.
     */
    public void onClickShowSelectPhoto(View view) {
        Tracker.onEvent("open_user_update_photo");
        BasePopupWindow popupWindow = new PopupPhotoProfile(this, new PopupPhotoProfile.PhotoActionListener() {
            @Override
            public void onCameraClick() {
                XXPermissions.with(UserProfileActivity.this)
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
                                    XXPermissions.startPermissionActivity(UserProfileActivity.this, permissions);
                                } else {
                                    ToastUtil.showText("获取相机权限失败");
                                }
                            }
                        });
            }

            @Override
            public void onAlbumClick() {
                XXPermissions.with(UserProfileActivity.this)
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
                                    XXPermissions.startPermissionActivity(UserProfileActivity.this, permissions);
                                } else {
                                    ToastUtil.showText("获取存储权限失败");
                                }
                            }
                        });
            }
        });
        popupWindow.a0(Gravity.BOTTOM);
        popupWindow.e0();
    }

    /**
     * Reads the user again through refreshLoginUser on every call and rewrites every label, so the
     * view shows whatever UserCenter holds at that moment.
     */
    private void loadProfile() {
        LoginResponse response = UserCenter.getInstance().refreshLoginUser();
        // The avatar always comes from the stored URL, so a new photo appears here only after a
        // successful save has stored the user the server returned.
        Glide.with(this)
                .load(response.getAvatarUrl())
                .placeholder(R.drawable.default_avatar)
                .into(avatar);
        // Codes 0 and 1 show 男, and anything else shows 女. saveProfile later sends 1 for 男 and 2
        // otherwise.
        gender.setText(response.getGender() == 0 || response.getGender() == 1 ? "男" : "女");
        nickName.setText(response.getName());
        // A stored 0 is shown as today but kept, so a later save of another field leaves the birth
        // date unset.
        birthMillis = response.getBirthDate();
        // The fallback is applied only for display, e.g. 2000年01月02日; birthMillis keeps the stored
        // value.
        String birthDay = TimeUtils.millis2String(birthMillis == 0 ? TimeUtils.getNowMills() : birthMillis, "yyyy年MM月dd日");
        birthText.setText(birthDay);
        // TextUtils.isEmpty treats both null and "" as empty, and either case shows the 点击设置
        // prompt instead.
        aboutText.setText(TextUtils.isEmpty(response.getAbout()) ? "点击设置" : response.getAbout());
    }

    /**
     * Runs when this stopped screen becomes visible again, for example after the routed screens
     * close, so values stored there show up here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadProfile();
    }

    /**
     * Validates the trimmed nickname label, which may be at most 10 UTF-16 units. It maps the
     * gender label to 1 for 男 and 2 otherwise, then sends the name, the stored about text, the
     * gender, birthMillis and avatarBase64. An empty or 11-character name shows a toast and sends
     * nothing.
     */
    public void saveProfile() {
        String userNickName = nickName.getText().toString().trim();
        if (TextUtils.isEmpty(userNickName)) {
            ToastUtil.showText("昵称为空！");
            return;
        }
        if(userNickName.length() > 10) {
            ToastUtil.showText("昵称长度不得大于10");
            return;
        }
        int gen = 1;
        if (!"男".equals(gender.getText().toString())) {
            gen = 2;
        }
        // The dialog is shown only after validation passes; both callbacks hide it.
        loadingDialog.showLoading();
        // The about text is sent back from the stored user, so a change made on the about screen
        // survives only if it was stored there.
        LoginResponse user = UserCenter.getInstance().refreshLoginUser();
        ProfileRequest request = new ProfileRequest(userNickName, user.getAbout(), gen, birthMillis, avatarBase64);
        // The request runs on the IO scheduler, and its callbacks return on the main thread for
        // the dialog and the labels.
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
                        UserCenter.getInstance().saveLoginUser(response);
                        // Reloading after storing the response makes every label, the avatar
                        // included, show what the server returned.
                        loadProfile();
                    }
                });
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
                            // 编码为 Base64 头像数据后立即保存资料
                            Bitmap bitmap = ImageUtils.getBitmap(media.f());
                            // Base64.DEFAULT output contains line breaks, and the text is sent
                            // with them.
                            avatarBase64 = Base64.encodeToString(ImageUtils.bitmap2Bytes(bitmap), Base64.DEFAULT);
                            // Saving here also sends the current gender, birth date and nickname
                            // labels.
                            saveProfile();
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
                            // 编码为 Base64 头像数据后立即保存资料
                            Bitmap bitmap = ImageUtils.getBitmap(media.f());
                            // Replaces any photo encoded earlier, so the latest pick is the one
                            // sent now and in later saves.
                            avatarBase64 = Base64.encodeToString(ImageUtils.bitmap2Bytes(bitmap), Base64.DEFAULT);
                            saveProfile();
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

/*
 * Bottom action popup with camera, album and cancel choices. P() passes a click listener and a
 * view to c0 for each of three ids. The camera and album listeners call the matching
 * PhotoActionListener method and then i(), and cancel only calls i(). C() and y() return 200 ms
 * slides, in from below and out downward.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.welretix.lyrics.R;

import razerdp.basepopup.BasePopupWindow;

public class PopupPhotoProfile extends BasePopupWindow {

    /**
     * Must be non-null, because the camera and album handlers call it without a check.
     */
    private PhotoActionListener listener;

    public PopupPhotoProfile(Context context, PhotoActionListener listener) {
        super(context);
        this.listener = listener;
        T(R.layout.popup_photo_profile);
    }

    @Override
    protected Animation C() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        return animation;
    }

    @Override
    protected Animation y() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void P(View view) {
        super.P(view);
        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first and i() second; the album handler uses the same
                // order.
                listener.onCameraClick();
                i();
            }
        }, view.findViewById(R.id.camera));

        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick();
                i();
            }
        }, view.findViewById(R.id.photo_album));

        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        }, view.findViewById(R.id.cancel));
    }

    public interface PhotoActionListener{
        void onCameraClick();
        void onAlbumClick();
    }
}

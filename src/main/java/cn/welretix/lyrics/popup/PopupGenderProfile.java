/*
 * Bottom popup with a two-item wheel, 男 and 女, for choosing gender. selectedGender tracks what
 * confirm reports: item 0 by default, the logged-in user's saved gender when it is nonzero, then
 * each wheel selection. Confirm passes that label to GenderListener before calling i(), and cancel
 * only calls i(). C() and y() return 200 ms slides, in from below and out downward.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.R;
import cn.welretix.ui.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupGenderProfile extends BasePopupWindow {

    /**
     * Matches item 0 until the saved gender is preselected below or the wheel listener changes it.
     */
    private String selectedGender = "男";
    /**
     * Must be non-null, because the confirm handler calls it without a check.
     */
    private GenderListener listener;
    
    public PopupGenderProfile(Context context, GenderListener listener) {
        super(context);
        this.listener = listener;
        T(R.layout.popup_gender_profile);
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
        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGenderSelected(selectedGender);
                i();
            }
        }, l(R.id.confirm));
        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        }, l(R.id.cancel));

        WheelView wheelView = view.findViewById(R.id.wheelView);

        // This order fixes the mapping used below: saved gender 1 is position 0 (男) and 2 is
        // position 1 (女).
        List<String> values = new ArrayList<>();
        values.add("男");
        values.add("女");
        wheelView.setData(values);
        wheelView.setTextSize(18, true);
        wheelView.setTextBoundaryMargin(20, true);
        wheelView.setShowDivider(true);
        wheelView.setDividerType(0);
        wheelView.setDividerColor(Color.parseColor("#E1E1E1"));
        wheelView.setDividerHeight(10, true);
        wheelView.setLineSpacing(25, true);

        int sex = UserCenter.getInstance().refreshLoginUser().getGender();
        // A value of 0 means no saved gender, so the wheel stays on item 0. Example: sex 2 selects
        // position 1 and sets selectedGender to 女.
        if(sex !=0){
            wheelView.setSelectedItemPosition(sex-1);
            selectedGender = sex == 1 ? "男" : "女";
        }
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(WheelView<String> view, String o, int position) {
                // Stores the label string, not a number, so the listener always receives 男 or 女.
                selectedGender = o;
            }
        });
    }

    public interface GenderListener{

        void onGenderSelected(String gender);
    }
}

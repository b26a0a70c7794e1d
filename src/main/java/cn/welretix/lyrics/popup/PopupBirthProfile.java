/*
 * Bottom popup for picking a birth date on a year/month/day wheel whose maximum is today.
 * birthDate holds what confirm reports: the current time at construction, then the logged-in
 * user's saved date if there is one, then each wheel selection. The confirm click passes birthDate
 * in milliseconds to BirthDateListener before calling i(), and the cancel click only calls i().
 * C() and y() return 200 ms slides, in from below and out downward.
 */
package cn.welretix.lyrics.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.welretix.common.UserCenter;
import cn.welretix.lyrics.R;
import cn.welretix.ui.wheelview.DatePickerView;
import cn.welretix.ui.wheelview.WheelView;
import cn.welretix.ui.wheelview.base.BaseDatePickerView;
import cn.welretix.ui.wheelview.listener.OnDateSelectedListener;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.Date;

import razerdp.basepopup.BasePopupWindow;

public class PopupBirthProfile extends BasePopupWindow {

    /**
     * Set to the current time, then to the saved date that is preselected below, and after that
     * changed by the wheel's selection listener.
     */
    private long birthDate= 0;
    /**
     * Must be non-null, because the confirm handler calls it without a check.
     */
    private BirthDateListener listener;
    public PopupBirthProfile(Context context, BirthDateListener listener) {
        super(context);
        this.listener = listener;
        birthDate = TimeUtils.getNowMills();
        T(R.layout.popup_birth_profile);
    }

    @Override
    protected Animation C() {
        // Relative to itself, the popup moves on Y from 1 to 0: it starts one own height below its
        // place and slides up into it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        return animation;
    }

    @Override
    protected Animation y() {
        // The reverse of C(): the popup slides down by its own height.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void P(View view) {
        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports whatever birthDate holds at click time, so a user who confirms without
                // touching the wheel gets the saved or default value.
                listener.onDateSelected(birthDate);
                i();
            }
        }, l(R.id.confirm));
        c0(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        }, l(R.id.cancel));

        DatePickerView datePickerView = view.findViewById(R.id.datePicker);
        // Caps the picker at the current moment so future dates cannot be chosen.
        datePickerView.setMaxDate(new Date(System.currentTimeMillis()));
        datePickerView.setTextSize(18, true);
        datePickerView.setCurved(false);
        datePickerView.setTextBoundaryMargin(20, true);
        datePickerView.setShowDivider(true);
        datePickerView.setDividerType(0);
        datePickerView.setDividerColor(Color.parseColor("#E1E1E1"));
        datePickerView.setDividerHeight(10, true);
        datePickerView.setLineSpacing(25, true);
        datePickerView.setSelectedItemTextColor(ColorUtils.string2Int("#333333"));
        datePickerView.setNormalItemTextColor(ColorUtils.string2Int("#CCCCCC"));

        WheelView yearView = datePickerView.getYearWheelView();
        WheelView monthView = datePickerView.getMonthWheelView();
        WheelView dayView = datePickerView.getDayWheelView();

        // With these patterns, a date shows as 1995年, 6月 and 05日; only the day is zero-padded to
        // two digits.
        yearView.setIntegerFormat("%d年");
        monthView.setIntegerFormat("%d月");
        dayView.setIntegerFormat("%02d日");

        yearView.setTextAlign(0);
        yearView.setTextOffsetRatio(0.1f);
        dayView.setTextAlign(2);
        dayView.setTextOffsetRatio(0.1f);

        // This local shadows the field. A saved value positions the wheel and is what confirm
        // reports until the wheel moves. 0 means no saved date, and the wheel keeps its default.
        long birthDate = UserCenter.getInstance().refreshLoginUser().getBirthDate();
        if(birthDate!=0){
            // Each part is formatted separately with TimeUtils. Example: a saved date of
            // 1995-06-05 gives "1995", "06" and "05", and parseInt turns these into 1995, 6 and 5
            // for the wheel.
            String year = TimeUtils.millis2String(birthDate, "yyyy");
            String month = TimeUtils.millis2String(birthDate, "MM");
            String day = TimeUtils.millis2String(birthDate, "dd");
            datePickerView.setSelectedYear(Integer.parseInt(year));
            datePickerView.setSelectedMonth(Integer.parseInt(month));
            datePickerView.setSelectedDay(Integer.parseInt(day));
            // Written with the class qualifier because the local birthDate shadows the field.
            PopupBirthProfile.this.birthDate = birthDate;
        }

        datePickerView.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(BaseDatePickerView view, int year, int month, int day, Date date) {
                // Stores the wheel's Date as milliseconds so confirm reports the same unit as the
                // saved value.
                PopupBirthProfile.this.birthDate = TimeUtils.date2Millis(date);
            }
        });
    }

    public interface BirthDateListener{
        void onDateSelected(long date);
    }
}

/*
 * Date picker whose wheels span years from 1900 to the year of a maximum date that starts as the
 * present moment. Every change, from a wheel or a setter, passes through update, which clamps
 * year, month and day into range and refills the wheels; wheel changes then report the resulting
 * date to the listener.
 */
package cn.welretix.ui.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.welretix.ui.wheelview.base.BaseDatePickerView;
import cn.welretix.ui.wheelview.listener.OnDateSelectedListener;

public class DatePickerView extends BaseDatePickerView {
    private static final int MIN_YEAR = 1900;
    private final Calendar max = Calendar.getInstance();
    private OnDateSelectedListener listener;
    private int year;
    private int month;
    /**
     * month runs 1 to 12, unlike Calendar's zero-based months.
     */
    private int day;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        year = max.get(Calendar.YEAR);
        month = max.get(Calendar.MONTH) + 1;
        day = max.get(Calendar.DAY_OF_MONTH);
        update();
        WheelView.OnItemSelectedListener<Integer> wheelListener = (wheel, value, position) -> {
            if (wheel == yearWheel) {
                year = value;
            } else if (wheel == monthWheel) {
                month = value;
            } else {
                day = value;
            }
            // update may correct the choice, e.g. day 31 becomes 28 or 29 after moving to month 2,
            // so the listener sees the corrected date.
            update();
            if (listener != null) {
                Calendar date = Calendar.getInstance();
                // clear() zeroes the time fields, so the Date is midnight of the chosen day.
                date.clear();
                date.set(year, month - 1, day);
                listener.onDateSelected(this, year, month, day, date.getTime());
            }
        };
        yearWheel.setOnItemSelectedListener(wheelListener);
        monthWheel.setOnItemSelectedListener(wheelListener);
        dayWheel.setOnItemSelectedListener(wheelListener);
    }

    private void update() {
        int maxYear = max.get(Calendar.YEAR);
        year = Math.max(MIN_YEAR, Math.min(year, maxYear));
        // In the maximum year only months up to the maximum month are offered, and in that month
        // only days up to the maximum day.
        int months = year == maxYear ? max.get(Calendar.MONTH) + 1 : 12;
        month = Math.max(1, Math.min(month, months));
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == maxYear && month == months) {
            days = Math.min(days, max.get(Calendar.DAY_OF_MONTH));
        }
        day = Math.max(1, Math.min(day, days));
        setRange(yearWheel, MIN_YEAR, maxYear, year);
        setRange(monthWheel, 1, months, month);
        setRange(dayWheel, 1, days, day);
    }

    private static void setRange(WheelView<Integer> wheel, int from, int to, int value) {
        // Refills a wheel only when its value count changes; selecting a position fires no wheel
        // callback, so update does not recurse.
        if (wheel.getData().size() != to - from + 1) {
            List<Integer> values = new ArrayList<>();
            for (int i = from; i <= to; i++) {
                values.add(i);
            }
            wheel.setData(values);
        }
        wheel.setSelectedItemPosition(value - from);
    }

    /**
     * Reclamps the current selection against the new limit.
     */
    public void setMaxDate(Date date) {
        max.setTime(date);
        update();
    }

    public void setSelectedYear(int year) {
        this.year = year;
        update();
    }

    public void setSelectedMonth(int month) {
        this.month = month;
        update();
    }

    public void setSelectedDay(int day) {
        this.day = day;
        update();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}

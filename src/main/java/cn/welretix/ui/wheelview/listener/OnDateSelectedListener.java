/*
 * Callback receiving a picked date both as year, month and day numbers and as a Date.
 */
package cn.welretix.ui.wheelview.listener;

import java.util.Date;

import cn.welretix.ui.wheelview.base.BaseDatePickerView;

public interface OnDateSelectedListener {
    void onDateSelected(BaseDatePickerView datePickerView, int year, int month, int day, Date date);
}

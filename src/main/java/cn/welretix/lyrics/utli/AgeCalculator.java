/*
 * Counts the whole years from a millisecond timestamp to the device's current time, comparing
 * year, month and day in the default time zone; a future timestamp returns 0 before any field is
 * read.
 */
package cn.welretix.lyrics.utli;

import java.util.Calendar;

/**
 * 通过生日时间戳计算已满年数 —— 当年未到生日则减 1
 */
public class AgeCalculator {

    /**
     * @param birthMillis 过去某一时刻的 millis 时间戳
     * @return 已满年数；时间在未来时返回 0
     */
    public static int yearsSince(long birthMillis) {
        Calendar nowCalendar = Calendar.getInstance();

        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTimeInMillis(birthMillis);
        // 如果生日是未来的时间，直接返回0
        if (nowCalendar.before(birthCalendar)) {
            return 0;
        }
        // 获取当前年月日
        int currentYear = nowCalendar.get(Calendar.YEAR);
        int currentMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int currentDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        int age;
        int birthYear = birthCalendar.get(Calendar.YEAR);
        int birthMonth = birthCalendar.get(Calendar.MONTH) + 1;
        int birthDay = birthCalendar.get(Calendar.DAY_OF_MONTH);
        age = currentYear - birthYear;
        // 当年还没到生日则减 1
        if (currentMonth <= birthMonth) {
            if (currentMonth == birthMonth) {
                if (currentDay < birthDay) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }
}

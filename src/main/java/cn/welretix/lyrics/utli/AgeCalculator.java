package cn.welretix.lyrics.utli;

import java.util.Calendar;

/**
 * 通过生日时间戳计算已满年数 —— 当年未到生日则减 1
 */
public class AgeCalculator {

    /**
     * @param yearsAgo 过去某一时刻的 millis 时间戳
     * @return 已满年数；时间在未来时返回 0
     */
    public static int yearsSince(long yearsAgo) {
        Calendar orgCalendar = Calendar.getInstance();

        Calendar targetCalendar = Calendar.getInstance();
        // Both calendars use the default time zone and locale, so the day boundaries follow the
        // device settings.
        targetCalendar.setTimeInMillis(yearsAgo);
        // 如果生日是未来的时间，直接返回0
        if (orgCalendar.before(targetCalendar)) {
            return 0;
        }
        // 获取当前年月日
        int targetYear = orgCalendar.get(Calendar.YEAR);
        // targetYear holds the current year, not the birth year.
        int currentMonth = orgCalendar.get(Calendar.MONTH) + 1;
        int currentDay = orgCalendar.get(Calendar.DAY_OF_MONTH);

        int age;
        int birthYear = targetCalendar.get(Calendar.YEAR);
        int birthMonth = targetCalendar.get(Calendar.MONTH) + 1;
        int birthDay = targetCalendar.get(Calendar.DAY_OF_MONTH);
        age = targetYear - birthYear;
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

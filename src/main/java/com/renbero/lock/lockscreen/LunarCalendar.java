package com.renbero.lock.lockscreen;

import com.nlf.calendar.Solar;

/**
 * Lunar month and day of a solar date, in Chinese
 */
class LunarCalendar {

    /**
     * Month is 1-based here, as Solar.fromYmd takes it; each call converts the date anew.
     */
    String getChineseMonth(int year, int month, int day) {
        return Solar.fromYmd(year, month, day).getLunar().getMonthInChinese() + "月";
    }

    String getChineseDay(int year, int month, int day) {
        return Solar.fromYmd(year, month, day).getLunar().getDayInChinese();
    }
}

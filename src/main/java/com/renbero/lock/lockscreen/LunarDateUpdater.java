/*
 * While the ChineseDateView is attached, reads today's Gregorian year, month and day, asks the
 * view's lunar helper for the Chinese month and day names, shows them after a fixed prefix, and
 * reposts the view's ticker at the next whole second of uptime.
 */
package com.renbero.lock.lockscreen;

import android.os.SystemClock;
import android.text.format.DateFormat;

class LunarDateUpdater implements Runnable {

    final ChineseDateView view;

    LunarDateUpdater(ChineseDateView view) { this.view = view; }

    @Override
    public void run() {
        if (!view.detached) {
            view.calendar.setTimeInMillis(System.currentTimeMillis());
            // Each field is formatted as digits and parsed back to an int, e.g. "07" gives 7.
            int year = Integer.parseInt((String)DateFormat.format("yyyy",view.calendar));
            int month = Integer.parseInt((String)DateFormat.format("MM",view.calendar));
            int day = Integer.parseInt((String)DateFormat.format("dd",view.calendar));
            String monthChinese = view.lunar.getChineseMonth(year, month, day);
            String dayChinese = view.lunar.getChineseDay(year, month, day);

            view.setText("农历："+ monthChinese + dayChinese);
            view.invalidate();

            long now = SystemClock.uptimeMillis();
            long next = now + (1000 - now % 1000);
            view.handler.postAtTime(view.ticker, next);
        }
    }
}

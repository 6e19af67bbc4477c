/*
 * Refreshes the DateView's text from its pattern and reposts the view's ticker at the next whole
 * second of uptime, stopping once the view is marked detached.
 */
package com.renbero.lock.lockscreen;

import android.os.SystemClock;
import android.text.format.DateFormat;

class DateUpdater implements Runnable {

    final DateView view;

    DateUpdater(DateView view) { this.view = view; }

    @Override
    public void run() {
        if (!view.detached) {
            view.calendar.setTimeInMillis(System.currentTimeMillis());
            view.setText(DateFormat.format(view.pattern, view.calendar));
            view.invalidate();

            long now = SystemClock.uptimeMillis();
            // Rounds up to the next second boundary, e.g. uptime 12345 gives 12345 + 655 = 13000.
            long next = now + (1000 - now % 1000);
            view.handler.postAtTime(view.ticker, next);
        }
    }
}

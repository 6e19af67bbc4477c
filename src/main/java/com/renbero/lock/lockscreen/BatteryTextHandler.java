/*
 * Applies battery text to the BatteryView on the handler's thread; only message code 1 is handled,
 * and its obj must be a String.
 */
package com.renbero.lock.lockscreen;

import android.os.Handler;
import android.os.Message;

class BatteryTextHandler extends Handler {

    final BatteryView view;

    BatteryTextHandler(BatteryView view) { super(); this.view = view; }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 1:
                view.setText((String) msg.obj);
                break;
        }
    }
}

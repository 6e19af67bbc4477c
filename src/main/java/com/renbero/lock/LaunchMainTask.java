/*
 * Runnable that SplashActivity posts to its handler; when run, it starts MainActivity using the
 * splash activity as context.
 */
package com.renbero.lock;

import android.content.Intent;

class LaunchMainTask implements Runnable {
    final SplashActivity activity;
    LaunchMainTask( SplashActivity activity ){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.startActivity( new Intent( activity, MainActivity.class ) );
    }
}

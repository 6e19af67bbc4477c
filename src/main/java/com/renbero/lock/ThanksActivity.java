/*
 * Shows a titled thanks screen whose only control is the back button in the title bar. Both that
 * button and the hardware back key go through goBack, which starts SettingsActivity and finishes
 * this activity. SettingsActivity finishes itself before opening this screen, so going back always
 * creates a new settings instance.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ThanksActivity extends Activity implements OnClickListener {

    private TextView titleView;
    private Button backButton;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_thanks );
        // The right title-bar slot is not used on this screen, so it is hidden.
        findViewById( R.id.right ).setVisibility( View.GONE );
        titleView = (TextView) findViewById( R.id.title );
        titleView.setText( R.string.settings_thanks );
        backButton = (Button) findViewById( R.id.left_btn );
        backButton.setOnClickListener( this );
        backButton.setBackgroundResource(R.drawable.titlebar_back);
    }

    @Override
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.left_btn:
                goBack();
                break;
        }
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                return super.onKeyDown( keyCode, event );
        }
    }
    
    private void goBack(){
        startActivity( new Intent( this, SettingsActivity.class ) );
        this.finish();
    }
}

/*
 * Runs the settings screen as a main list (part1, part2 and the SMS item) plus several sub-panels:
 * feedback, SMS editing, lock type grid and share grid. Each sub-panel is shown in place of the
 * list inside this same activity, and waiting and confirm dialogs sit on top as overlays.
 * Navigation depends entirely on which view is visible. onClick and onItemClick check visibility
 * to decide what a tap means, and goBack closes the topmost visible layer in a fixed order,
 * returning to MainActivity when nothing is open. Most toggles write their preference as soon as
 * they are tapped, but the lock type is saved only by the save button.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.dialog.ConfirmDialog;
import com.renbero.lock.dialog.WaitingDialog;
import com.renbero.lock.lockscreen.LockActivity;
import com.renbero.lock.lockscreen.LockScreenService;
import com.renbero.lock.lockscreen.pattern.PatternStorage;
import com.renbero.lock.util.LockUtils;
import com.renbero.lock.util.ServerClient;

public class SettingsActivity extends Activity implements TextWatcher, OnClickListener, OnItemClickListener {

    /**
     * Assigned in onCreate so other components can reach the current settings screen through
     * getInstance; it is null until the first onCreate.
     */
    private static SettingsActivity sInstance = null;

    /**
     * Overlays added to dialogContainer. While either one is visible, onClick ignores every tap
     * and goBack closes it before anything else.
     */
    WaitingDialog updateCheckView;
    ConfirmDialog messageDialogView;
    
    public static SettingsActivity getInstance() {
        return sInstance;
    }

    /**
     * Public handler built around this activity, so code that holds the instance can post work to
     * it on the UI thread.
     */
    public Handler uiHandler = new VersionCheckHandler(this);
    
    private TextView titleView;
    private ToggleButton lockShiftButton,pressKeyButton;
    private ToggleButton codeLockButton, codeVisButton;
    private View rightTitleView,leftTitleView;
    private Button rightButton,leftButton;
    Resources resources;

    private View part1Layout,part2Layout;
    private View codeVisDivider, codeVisItem;

    private View feedbackLayout;
    private EditText feedbackEdit;
    
    private View editSmsLayout, editSmsItem;
    private EditText numberEdit,bodyEdit;
    private View finishButton;

    private View lockSettingsLayout;
    private GridView lockSettingsGridView;
    private LockscreenAdapter lockTypeAdapter;
    private PatternStorage patternStorage;
    
    private View shareLayout,shareCheckLayout;
    private GridView shareGridView;
    private ShareAdapter shareAdapter;
    private ToggleButton shareCheckButton;
    private Button shareSendButton;
    
    
    private RelativeLayout dialogContainer;

    /**
     * True only when LockUtils reports a version number of 15 or higher. When false, the lock
     * settings item is hidden and its panel cannot be opened from the list.
     */
    private boolean lockSettingsSupported;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects feature requests after content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings );
        lockSettingsSupported = (LockUtils.getVersionNumber()>=15);
        if( !lockSettingsSupported ){
            findViewById(R.id.locksettings_item).setVisibility(View.GONE);
        }
        sInstance = this;
        resources = getResources();
        
        rightTitleView = findViewById( R.id.right );
        rightTitleView.setVisibility( View.GONE );
        leftTitleView = findViewById( R.id.left );
        leftTitleView.setVisibility( View.VISIBLE );        
        titleView = (TextView) findViewById( R.id.title );
        titleView.setText( R.string.settings_title );   
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundResource(R.drawable.titlebar_back);

        findViewById( R.id.feedback_item ).setOnClickListener( this );
        findViewById( R.id.versiondetect_item ).setOnClickListener( this );
        findViewById( R.id.locksettings_item ).setOnClickListener( this );
        findViewById( R.id.gethelp_item ).setOnClickListener( this );
        findViewById( R.id.settings_exit ).setOnClickListener( this );
        findViewById( R.id.locksave_btn ).setOnClickListener( this );
        findViewById( R.id.dzjy_item ).setOnClickListener( this );
        findViewById( R.id.homesettings_item ).setOnClickListener( this );
        findViewById( R.id.thanks_item ).setOnClickListener( this );
        
        pressKeyButton = (ToggleButton) findViewById(R.id.presskey_btn);
        pressKeyButton.setOnClickListener(this);
        // Toggle states are restored from preferences: press-key and lock-shift default to on,
        // code lock defaults to off.
        pressKeyButton.setChecked(LockUtils.getBooleanPrefWithDefault( this,
                "settings_presskey", true));
        
        lockShiftButton = (ToggleButton) findViewById(R.id.lockshift_btn);
        lockShiftButton.setOnClickListener(this);
        lockShiftButton.setChecked(LockUtils.getBooleanPrefWithDefault( this,
                "settings_lockshift", true));
        
        codeLockButton = (ToggleButton) findViewById(R.id.codelock_btn);
        codeLockButton.setOnClickListener( this );
        boolean codelock = LockUtils.getBooleanPrefWithDefault( this,
                "settings_codelock", false );
        codeLockButton.setChecked( codelock );
        
        codeVisDivider = findViewById( R.id.divider10 );
        codeVisItem = findViewById( R.id.code_vischange_item );
        codeVisButton = (ToggleButton) findViewById( R.id.code_vischange_btn );
        codeVisButton.setOnClickListener( this );
        // The code-visibility row and its divider appear only while code lock is on.
        updateCodeVisibility( codelock );
        
        part1Layout = findViewById( R.id.part1 );
        part2Layout = findViewById( R.id.part2 );
              
        editSmsItem = findViewById(R.id.editsms_item);
        editSmsItem.setOnClickListener(this);
        
        feedbackLayout = findViewById(R.id.feedback_layout);
        feedbackEdit = (EditText)findViewById(R.id.feedback_edit);
        
        editSmsLayout = findViewById(R.id.editsms_layout);
        numberEdit = (EditText)findViewById(R.id.number_edit);
        bodyEdit = (EditText)findViewById(R.id.body_edit);
        finishButton = findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);
        
        shareLayout = findViewById(R.id.share_layout);
        shareSendButton = (Button) findViewById(R.id.share_send);
        shareSendButton.setOnClickListener(this);
        // Send stays disabled and greyed out until onItemClick picks a share target.
        setShareSendEnabled(false);
        
        shareCheckLayout = findViewById( R.id.share_check_layout );
        shareCheckLayout.setOnClickListener(this);
        shareCheckButton = (ToggleButton) findViewById(R.id.checkbox_btn);
        shareCheckButton.setChecked(false);
        

        shareGridView = (GridView)findViewById(R.id.share_gridview);
        shareAdapter = new ShareAdapter(this);
        shareGridView.setAdapter(shareAdapter);
        shareGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shareGridView.setOnItemClickListener(this);
        
        dialogContainer = (RelativeLayout) findViewById( R.id.dialog_container );
        // Both overlays are created hidden and added to the container once; after that the class
        // only switches their visibility.
        updateCheckView = new WaitingDialog( this );
        updateCheckView.setMessage( getResources().getString( R.string.version_detection_waiting ) );
        updateCheckView.setVisibility( View.GONE );
        messageDialogView = new ConfirmDialog( this );
        messageDialogView.setVisibility( View.GONE );
        dialogContainer.addView( updateCheckView );
        dialogContainer.addView( messageDialogView );
        
        lockSettingsLayout = findViewById(R.id.locksettings_layout);
        // Both grids use this activity as their item listener, so onItemClick tells them apart by
        // which panel is visible.
        lockTypeAdapter=new LockscreenAdapter(this, this);
        lockSettingsGridView = (GridView)findViewById(R.id.locksettings_gridview);
        lockSettingsGridView.setAdapter(lockTypeAdapter);
        lockSettingsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lockSettingsGridView.setOnItemClickListener(this);
        
        patternStorage = new PatternStorage(this);
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // Position 0 reveals the extra check row and pre-checks it, while any other position hides
        // the row. Picking any item enables send.
        if( shareLayout.getVisibility() == View.VISIBLE ){
            if(position==0){
                shareCheckLayout.setVisibility(View.VISIBLE);
                shareCheckButton.setChecked(true);
            }else{
                shareCheckLayout.setVisibility(View.GONE);
            }
            shareAdapter.setSelected(position);
            shareAdapter.notifyDataSetChanged();
            setShareSendEnabled(true);            
        }else if( lockSettingsLayout.getVisibility() == View.VISIBLE ){
            lockTypeAdapter.setSelectedIndex(position);
            lockTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // While an overlay is showing, every click is swallowed. Only the back key, through
        // goBack, can dismiss it.
        if( updateCheckView.getVisibility() == View.VISIBLE || 
                messageDialogView.getVisibility()==View.VISIBLE ) {
            return;
        }
        // With the share panel open, only its check row and send button respond; any other id in
        // this branch does nothing.
        if( shareLayout.getVisibility() == View.VISIBLE ){
            switch (view.getId()) {
            case R.id.share_check_layout:
                shareCheckButton.setChecked(!shareCheckButton.isChecked());
                break;
            case R.id.share_send:
                sendShare();                
                // sendShare reads the selection before goBack resets it to -1. goBack then closes
                // the share panel because it is the topmost visible layer.
                goBack();
                break;
            }
        }else{
            switch (view.getId()) {
            case R.id.locksave_btn:
                // Stored as a string, so selected index 2 becomes "2". Loading parses it back with
                // Integer.valueOf and uses "0" when the preference is absent.
                LockUtils.putStringPref(this, "lockscreen_type",
                        String.valueOf(lockTypeAdapter.getSelectedIndex()));    
                goBack();
                break;
            case R.id.feedback_item:
                // Opens feedback with the send button disabled; onTextChanged enables it once the
                // text is non-empty.
                setPartsVisible(false);
                setRightButtonEnabled(false);
                titleView.setText(R.string.settings_feedback);
                rightTitleView.setVisibility(View.VISIBLE);
                feedbackLayout.setVisibility(View.VISIBLE);
                feedbackEdit.addTextChangedListener(this);
                break;
            case R.id.locksettings_item:
                setPartsVisible(false);
                lockSettingsLayout.setVisibility(View.VISIBLE);
                // The grid starts from the saved preference, so a choice left unsaved on an
                // earlier visit is not shown again.
                lockTypeAdapter.setSelectedIndex(Integer.valueOf(
                        LockUtils.getStringPref(this, "lockscreen_type", "0")));
                titleView.setText(R.string.settings_locksettings);
                break;
            case R.id.right_btn:
                // The right button acts only while the feedback panel is visible, and it sends
                // only when a network connection is reported.
                if(feedbackLayout.getVisibility() == View.VISIBLE) {
                    if (LockUtils.isNetworkConnected(this)) {
                        // The text is read before goBack, because goBack clears the feedback
                        // field.
                        ServerClient.sendFeedback(this,feedbackEdit.getText().toString());
                        goBack();
                        LockUtils.showShortToastResource(this, R.string.settings_feedback_toast);
                    } else {
                        LockUtils.showShortToastResource(this, R.string.settings_network_unconnected);
                    }
                }
                break;
            case R.id.left_btn:
                goBack();
                break;
            case R.id.presskey_btn:
                LockUtils.putBooleanPref( this, "settings_presskey",pressKeyButton.isChecked());
                break;
            case R.id.lockshift_btn:
                // Besides saving the preference, the new value is pushed to the running lock
                // screen service when one exists.
                boolean value = lockShiftButton.isChecked();
                LockUtils.putBooleanPref( this, "settings_lockshift", value);
                if (LockScreenService.getInstance() != null) {
                    LockScreenService.getInstance().setKeyguardEnabled(value);
                }
                break;
            case R.id.codelock_btn:
                // Nothing is saved here. A ToggleButton has already flipped its state by the time
                // onClick runs, so the requested state goes to CodeSettingsActivity as the "open"
                // extra and this screen finishes.
                Intent intent = new Intent( SettingsActivity.this, CodeSettingsActivity.class );
                intent.putExtra( "open", codeLockButton.isChecked() );
                startActivity( intent );
                this.finish();
                break;
            case R.id.code_vischange_btn:
                LockUtils.putBooleanPref( this, "settings_codevis", codeVisButton.isChecked() );
                break;
            case R.id.gethelp_item:
                // The share panel opens over whatever is currently shown, without hiding the main
                // list.
                shareLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.homesettings_item:
                // Screens opened from here finish this activity. They come back by starting a new
                // SettingsActivity, as ThanksActivity does.
                startActivity( new Intent( this, HomeSettingsActivity.class ) );
                this.finish();
                break;
            case R.id.dzjy_item:
                startActivity( new Intent( this, DZJYActivity.class ) );
                this.finish();
                break;
            case R.id.editsms_item:
                // The SMS panel is filled from the database row whose action is 1 before it is
                // shown.
                setPartsVisible(false);
                loadSmsConfig();
                titleView.setText(R.string.settings_editsms);
                editSmsLayout.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                break;
            case R.id.finish_btn:
                saveSmsConfig();
                goBack();               
                break;
            case R.id.thanks_item:
                startActivity( new Intent( this, ThanksActivity.class ) );
                this.finish();
                break;
            case R.id.versiondetect_item:
                // The waiting overlay stays up until something hides it, either other code or the
                // back key through goBack, and it blocks other clicks meanwhile.
                if( LockUtils.isNetworkConnected( this ) ) {
                    updateCheckView.setVisibility( View.VISIBLE );
                    ServerClient.checkNewVersion(this);
                } else {
                    LockUtils.showShortToastResource( this, R.string.settings_network_unconnected );
                }
                break;
            case R.id.settings_exit:
                exitApp();
                break;
            }
        }
    }

    /**
     * The code-visibility preference (default on) is loaded whatever the lock state; the locked
     * flag only controls whether the row and its divider are shown.
     */
    private void updateCodeVisibility( boolean locked ) {
        codeVisButton.setChecked( LockUtils.getBooleanPrefWithDefault(
                this, "settings_codevis", true ) );
        if( locked ) {
            codeVisDivider.setVisibility( View.VISIBLE );
            codeVisItem.setVisibility( View.VISIBLE );
        } else {
            codeVisDivider.setVisibility( View.GONE );
            codeVisItem.setVisibility( View.GONE );
        }
    }

    /**
     * Uses the same package and label arrays as DzjyAdapter, indexed by the share grid's
     * selection. Only positions 0 to 3 trigger a share; -1 (nothing selected) or any higher
     * position falls to default and does nothing.
     */
    private  void sendShare(){
        String[] packages = resources.getStringArray(R.array.dzjy_cellview_pkg);
        String[] labels = resources.getStringArray(R.array.share_label);
        int selected = shareAdapter.getSelected();
        switch (selected) {
        case 0:
        case 1:
        case 2:
        case 3:
            LockUtils.placeShare(this, packages[selected], labels[selected]);
            break;
        default:
            break;
        }
    }

    /**
     * Clickability and background change together, so the button's look always matches whether it
     * responds.
     */
    private void setRightButtonEnabled(boolean state){
        rightButton.setClickable(state);
        if(state){
            rightButton.setBackgroundResource(R.drawable.titlebar_send);
        }else{
            rightButton.setBackgroundResource(R.drawable.titlebar_send_disable);
        }
    }
    
    private void setShareSendEnabled(boolean state){
        shareSendButton.setClickable(state);
        if(state){
            shareSendButton.setBackgroundResource(R.drawable.share_send);
        }else{
            shareSendButton.setBackgroundResource(R.drawable.share_send_disable);
        }
    }
    
    /**
     * status stays 1 only when both fields are empty, and in that case the update is skipped. For
     * example, an empty number with the body "hi" sets status 0 and updates only the content
     * column, leaving the stored number as it was.
     */
    private void saveSmsConfig(){
        String number = numberEdit.getText().toString();
        String body = bodyEdit.getText().toString();
        ContentValues cv = new ContentValues();
        int status = 1;
        if(!TextUtils.isEmpty(number)){
            status = 0;
            cv.put("number", number);
        }
        if(!TextUtils.isEmpty(body)){
            status = 0;
            cv.put("content", body);
        }
        if(status==0){
            getContentResolver().update(DatabaseHelper.FASTCALL_URI, cv,
                    "action =? ", new String[]{String.valueOf(1)});
        }
        // Queries the action-1 row with a null projection and reads column 3 as that row's order.
        // MainActivity then receives the typed number and body, which may be empty strings.
        Cursor cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, null, "action =? ", 
                new String[]{String.valueOf(1)}, null);
        cursor.moveToFirst();
        int order = cursor.getInt(3);
        cursor.close();
        MainActivity.getInstance().updateLaunchItem(order, null, number, body, null);
        
        
    }
    
    private void loadSmsConfig(){
        Cursor cursor = null;
        String number = null, body = null;
        try{
            // This uses the FASTCALL_COLUMNS projection, where index 1 is the number and index 7
            // is the body. Any exception is printed and leaves both values null.
            cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS,
                    "action =? ",
                    new String[] {String.valueOf(1)}, null);
            cursor.moveToFirst();
            number = cursor.getString(1);
            body = cursor.getString(7);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null) cursor.close();
        }

        
        // An empty or missing value clears the field rather than leaving text from an earlier
        // visit.
        if( !TextUtils.isEmpty(number)){
            numberEdit.setText(number);
        }else{
            numberEdit.getText().clear();
        }
        if(!TextUtils.isEmpty(body)){
            bodyEdit.setText(body);           
        }else{
            bodyEdit.getText().clear();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key is always consumed, and goBack decides whether to close a panel or leave
        // the screen.
        switch( keyCode ) {
        case KeyEvent.KEYCODE_BACK:
            goBack();
            return true;
        default:
            return super.onKeyDown( keyCode, event );
        }
    }
    
    private void goBack(){
        // Each call closes exactly one layer, checked in this order: update overlay, message
        // overlay, share panel, feedback, SMS editing, lock settings. Only when none of these is
        // visible does the final branch leave the screen.
        if( updateCheckView.getVisibility() == View.VISIBLE ) {
            updateCheckView.setVisibility( View.GONE );
        } else if( messageDialogView.getVisibility() == View.VISIBLE ) {
            messageDialogView.setVisibility( View.GONE );
        }else if( shareLayout.getVisibility() == View.VISIBLE ){
            // Resetting share state means the next opening starts with nothing selected, send
            // disabled and the check row hidden but pre-checked.
            shareLayout.setVisibility(View.GONE);
            shareCheckLayout.setVisibility(View.GONE);
            shareCheckButton.setChecked(true);
            setShareSendEnabled(false);
            shareAdapter.setSelected(-1);
            shareAdapter.notifyDataSetChanged();
        }else if(feedbackLayout.getVisibility() == View.VISIBLE) {
            setPartsVisible(true);
            feedbackEdit.getText().clear();
            feedbackLayout.setVisibility(View.GONE);
            LockUtils.hideKeyboard(this, feedbackEdit);
        }else if(editSmsLayout.getVisibility() == View.VISIBLE) {
            setPartsVisible(true);
            
            numberEdit.getText().clear();
            bodyEdit.getText().clear();
            editSmsLayout.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            LockUtils.hideKeyboard(this, bodyEdit);
        }else if(lockSettingsLayout.getVisibility() == View.VISIBLE){
            setPartsVisible(true);
            lockSettingsLayout.setVisibility(View.GONE);
            lockTypeAdapter.setSelectedIndex(Integer.valueOf(
                    LockUtils.getStringPref(this, "lockscreen_type", "0")));
            lockTypeAdapter.notifyDataSetChanged();
        }else{
            // Nothing is open, so control returns to MainActivity and this activity finishes. The
            // value returned by getVersionCode is not used.
            startActivity( new Intent( this, MainActivity.class ) );
            try {
                LockUtils.getVersionCode( this );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.finish();
        }
    }
    
    private void setPartsVisible(boolean state){
        if(state == true){
            part1Layout.setVisibility(View.VISIBLE);
            part2Layout.setVisibility(View.VISIBLE);
            editSmsItem.setVisibility(View.VISIBLE);     
            rightTitleView.setVisibility(View.GONE);
            titleView.setText(R.string.settings_title);
        }else{
            part1Layout.setVisibility(View.GONE);
            part2Layout.setVisibility(View.GONE);
            editSmsItem.setVisibility(View.GONE);
        }
    }
    
    /**
     * Finishes this activity, then LockActivity and MainActivity when they exist, stops
     * DownloadService's notifications, and finally kills the process. The kill is the last step in
     * the try, so an exception in any earlier step is logged and the process keeps running.
     */
    public void exitApp() {
        try {
            this.finish();
            if (LockActivity.getInstance() != null) {
                LockActivity.getInstance().finish();
            }
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().finish();
            }
            if( DownloadService.getInstance() != null ) {
                DownloadService.getInstance().cancelAllNotifications();
                DownloadService.getInstance().onDestroy();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LockUtils.logError("exitApp Exception!!!");
            e.printStackTrace();
        }
        
    }

    @Override
    public void afterTextChanged( Editable s ) {}

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

    /**
     * Of the three TextWatcher callbacks, only this one acts: the feedback send button is enabled
     * whenever the text is non-empty.
     */
    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
        setRightButtonEnabled(s.length()>0);
    }
    
    static boolean isValidTime(String start,String end){
        
        // An empty start with a non-empty end counts as valid.
        if( TextUtils.isEmpty(start) && !TextUtils.isEmpty(end) ){
            return true;
        }

        // Reached when end is empty or both are non-empty; an empty end is invalid, and that
        // includes the case where both are empty.
        if( TextUtils.isEmpty(end) ){
            return false;
        }

        // The difference returned by LockUtils is parsed with Long.valueOf, so a non-numeric
        // result throws NumberFormatException. A difference of "0" gives false, so the end must be
        // strictly after the start.
        long result = Long.valueOf(LockUtils.subtractNumericStrings(end, start));
        return (result > 0);
    }
}

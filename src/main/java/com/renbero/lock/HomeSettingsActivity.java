/*
 * Guides the user through making this app the default home screen and choosing a fallback
 * launcher. On every resume, refreshHomeState asks the package manager which home activity is the
 * default, enables or disables the step buttons to match, and replaces the stored fallback
 * launcher when it is no longer installed. Steps 1 to 3 open one shared guide overlay, refilled
 * with a message, an image and a listener pair per step, while the choose button opens a list of
 * other home apps. The overlay and the list act as modal layers: onClick ignores taps while either
 * is up, and goBack closes them first.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbero.lock.dialog.ImageConfirmDialog;
import com.renbero.lock.dialog.ListDialog;
import com.renbero.lock.dialog.ListItem;
import com.renbero.lock.util.LockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeSettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleView;
	private Button backButton;
	private RelativeLayout dialogContainer;
	/**
	 * One overlay reused by steps 1 to 3; its visibility is the flag that goBack and onClick
	 * check.
	 */
	ImageConfirmDialog guideView;
	/**
	 * Non-null only while the home-app list is on screen; hideAppList removes the view and nulls
	 * it.
	 */
	private ListDialog appListView;
    private Button step1Button, step2Button, step3Button, chooseButton;
	/**
	 * Package of the current default home, set only when a real default exists.
	 */
	String homePackage;
	Intent homeIntent;
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		packageManager = getPackageManager();
		setContentView(R.layout.activity_homesettings);
		findViewById(R.id.right).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.settings_home);
		backButton = (Button) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.titlebar_back);
		step1Button = (Button) findViewById(R.id.step1_btn);
		step1Button.setOnClickListener(this);
		step2Button = (Button) findViewById(R.id.step2_btn);
		step2Button.setOnClickListener(this);
		step3Button = (Button) findViewById(R.id.step3_btn);
		step3Button.setOnClickListener(this);
		chooseButton = (Button) findViewById(R.id.choose_btn);
		chooseButton.setOnClickListener(this);
		
		dialogContainer = (RelativeLayout) findViewById(R.id.dialog_container);
		guideView = new ImageConfirmDialog(this);
		guideView.setVisibility(View.GONE);
		dialogContainer.addView(guideView);
		// Matches every home-screen activity; used both to find the current default and to list
		// candidates.
		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
	}

	private void goBack() {
		// Back closes the innermost layer first: the guide overlay, then the app list, and only
		// then returns to SettingsActivity.
		if(guideView.getVisibility() == View.VISIBLE){
			guideView.setVisibility(View.GONE); //隐藏，返回设置界面
		}else if(appListView != null){
			hideAppList();
		}else{
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
	
	private void refreshHomeState(){
		// With MATCH_DEFAULT_ONLY the result is the chosen default; with no default set, the
		// system chooser in the "android" package comes back, so that case is treated like no
		// result (state 2).
		ResolveInfo info = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if(info == null || "android".equals(info.activityInfo.packageName)){
			//没有选择
			updateStepButtons(2);
		}else{
			homePackage = info.activityInfo.packageName;
			// State 0 when this app is the default, state 1 when another launcher is.
			if(getPackageName().equals(homePackage))
				updateStepButtons(0);
			else
				updateStepButtons(1);
		}
		// Step 3 is offered only while LockUtils does not report the lock screen as disabled.
		boolean containLockscreen = !LockUtils.isLockScreenDisabled(this);
		updateStep3Button(containLockscreen);	
		// 更新Step4
		String default_home_pkg = LockUtils.getStringPref(this, "default_home_pkg", null);
		String default_home_pkgname = LockUtils.getStringPref(this, "default_home_pkgname",
				null);
		boolean single = false;
		List<ResolveInfo> list = packageManager.queryIntentActivities(homeIntent, 0);
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
		if (list != null) {
			// Two or fewer home activities, such as this app plus one launcher, leave nothing to
			// choose, so the choose button is disabled below.
			single = list.size() <= 2; // 默认选项2个左右
			boolean contains = false;
			for (ResolveInfo element : list) {
				if(element.activityInfo.packageName.equals(default_home_pkg)){
					contains = true;
					break;
				}
			}
			// If the stored fallback is not installed, the first other launcher in display-name
			// order replaces it and is saved; this app itself is skipped.
			if(!contains){
				for(ResolveInfo element : list){
					String pkg = element.activityInfo.packageName;
					if(getPackageName().equals(pkg))	//not us.
						continue; 
					default_home_pkgname = (String)element.loadLabel(packageManager);
					LockUtils.putStringPref(this, "default_home_pkg", pkg);
					LockUtils.putStringPref(this, "default_home_pkgname", default_home_pkgname);
					break;
				}
			}			
		}		
		//更新Step4
        chooseButton.setText(new StringBuilder(this.getString(R.string.settings_home_choose_prefix)).append(default_home_pkgname).toString());
        if(single){
        	chooseButton.setClickable(false);
	        chooseButton.setBackgroundResource(R.drawable.settings_home_btn_disable);
        }else{
	        chooseButton.setClickable(true);
	        chooseButton.setBackgroundResource(R.drawable.settings_home_btn);
        }
	}
	/**
	 * 更新Step1和Step2的状态
	 * 0: 本应用已经是默认home
	 * 1: 第三方是默认home
	 * 2: 没有默认home或者有多个home
	 * @param state
	 */
	private void updateStepButtons(int state){
		// Each state sets clickability and background together: step 1 is enabled only when
		// another launcher is default, step 2 only when none is.
		switch (state) {
		case 0:
				step1Button.setClickable(false);
				step1Button.setBackgroundResource(R.drawable.settings_home_btn_disable);	
				step2Button.setClickable(false);
				step2Button.setBackgroundResource(R.drawable.settings_home_btn_disable);				
			break;
		case 1:
			step1Button.setClickable(true);
			step1Button.setBackgroundResource(R.drawable.settings_home_btn);
			step2Button.setClickable(false);
			step2Button.setBackgroundResource(R.drawable.settings_home_btn_disable);			
			break;
		case 2:
			step1Button.setClickable(false);
			step1Button.setBackgroundResource(R.drawable.settings_home_btn_disable);
			step2Button.setClickable(true);
			step2Button.setBackgroundResource(R.drawable.settings_home_btn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新Step3的状态
	 * @param enable
	 */
	private void updateStep3Button(boolean enable){
		if(enable){
			step3Button.setClickable(true);
			step3Button.setBackgroundResource(R.drawable.settings_home_btn);							
		}else{
			step3Button.setClickable(false);
			step3Button.setBackgroundResource(R.drawable.settings_home_btn_disable);				
		}
	}
	
	private void showAppList() {
		// Rebuilt on each open from the current install list, sorted by display name and leaving
		// out this app.
		List<ResolveInfo> list = packageManager.queryIntentActivities(homeIntent, 0);
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
		List<ListItem> listItems = new ArrayList<ListItem>();
		for(ResolveInfo element : list){
			String pkg = element.activityInfo.packageName;
			if(getPackageName().equals(pkg))	//not us.
				continue;
			ListItem item = new ListItem();
			item.title = (String)element.loadLabel(packageManager);
			item.icon = element.loadIcon(packageManager);
			// The subtitle carries the package name, which onItemClick reads back as the stored
			// fallback package.
			item.subtitle = pkg;
			listItems.add(item);
		}
		// A fresh ListDialog is added on each open; hideAppList removes it, so the container holds
		// at most one while appListView tracks it.
		appListView = new ListDialog(this,listItems);
		dialogContainer.addView(appListView);
		appListView.setOnItemClickListener(this);		
		appListView.setVisibility(View.VISIBLE);
	}
	
	private void hideAppList(){
		if(appListView != null){
			dialogContainer.removeView(appListView);
			appListView = null;			
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons under an open overlay or list are ignored, so only one layer reacts at a time.
		if(guideView.getVisibility() != View.VISIBLE && appListView == null){
			switch (v.getId()) {
			case R.id.left_btn:			
				goBack();
				break;
			case R.id.step1_btn:
				guideView.setMessage(getString(R.string.settings_home_step1_hint1));
				guideView.setImage(BitmapFactory.decodeResource(getResources(),R.drawable.settings_home_step1));
				// Each step swaps its own listener pair onto the shared overlay, each built with
				// this activity.
				guideView.setNegativeListener(new HomeSettingsCloseListener(this));
				guideView.setPositiveListener(new HomeSettingsDetailsListener(this));
				guideView.setVisibility(View.VISIBLE);			
				break;
			case R.id.step2_btn:
				guideView.setMessage(getString(R.string.settings_home_step2_hint1));
				guideView.setImage(BitmapFactory.decodeResource(getResources(),R.drawable.settings_home_step2));
				guideView.setNegativeListener(new HomeSettingsDismissListener(this));
				guideView.setPositiveListener(new HomeSettingsStartListener(this));
				guideView.setVisibility(View.VISIBLE);
				
				break;
			case R.id.step3_btn:
				guideView.setMessage(getString(R.string.settings_home_step3_hint1));
				guideView.setImage(BitmapFactory.decodeResource(getResources(),R.drawable.settings_home_step3));
				guideView.setNegativeListener(new HomeSettingsHideListener(this));
				guideView.setPositiveListener(new HomeSettingsPasswordListener(this));
				guideView.setVisibility(View.VISIBLE);
				
				break;
			case R.id.choose_btn:
				showAppList();
				break;
			default:
				break;
			}
		}		
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the default home on every resume, so changes made in system settings show on
		// return.
		refreshHomeState();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the picked app as the fallback, sets the choose button label to the prefix plus
		// the app name, and closes the list.
		if (appListView != null) {
			ListItem item = appListView.getItem(position);
			String default_home_pkg = item.subtitle;
			String default_home_pkgname = item.title;
			LockUtils.putStringPref(this, "default_home_pkg", default_home_pkg);
			LockUtils.putStringPref(this, "default_home_pkgname", default_home_pkgname);
	        chooseButton.setText(new StringBuilder(this.getString(R.string.settings_home_choose_prefix)).append(default_home_pkgname).toString());
			hideAppList();			
		}				
	}

}

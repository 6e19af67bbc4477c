/*
 * The app's main screen, which either redirects elsewhere or builds a grid of launch shortcuts.
 * onCreate checks, in order, the lock state, a HOME-category launch and the splash flag; each of
 * these finishes the activity at once, and only the last path sets up the screen. That path binds
 * the media scanner when the share image must be rewritten and starts the lock and download
 * services. It also fills the grid from the fastcall content provider, fetches update info,
 * registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and may show a one-time home guide. While
 * the guide is shown, the title buttons do nothing and the back key removes the guide. The finish
 * button, the back key and onDestroy all end the grid's edit mode.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.IMediaScannerService;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.dialog.ConfirmDialog;
import com.renbero.lock.grid.HeadScrollLayout;
import com.renbero.lock.lockscreen.LockActivity;
import com.renbero.lock.lockscreen.LockScreenService;
import com.renbero.lock.util.ServerClient;
import com.renbero.lock.util.LockUtils;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only on onCreate's full setup path, so getInstance returns null while only redirecting
	 * instances have been created.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * The scanner component is set on this shared static intent inside bindMediaScanner, right
	 * before every bindService call that uses it.
	 */
	public static final Intent MEDIA_SCANNER_INTENT = new Intent();

	HeadScrollLayout launchGrid;
	private FrameLayout contentLayout;
	private View finishLayout;
	private CloseDialogsReceiver closeDialogsReceiver;
	private ConfirmDialog homeGuide;
	private Intent homeIntent;
	private MediaScannerConnection mediaScanConnection;
	IMediaScannerService scannerService;

	public Handler handler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
		super.onCreate(savedInstanceState);
		LockUtils.logError("MainActivity->Utils.LOCK_ON= " + LockUtils.lockOn);
		// Each redirect branch finishes before instance, launchGrid or closeDialogsReceiver are
		// assigned, which is why onDestroy and the key handlers null-check them.
		if (LockUtils.lockOn) {
			startActivity(new Intent(this, LockActivity.class));
			this.finish();
		} else if (getIntent().getCategories() != null && getIntent().getCategories().contains(Intent.CATEGORY_HOME)) {
			LockUtils.goToHome(this);
			this.finish();
		} else if (LockUtils.showSplash) {
			startActivity(new Intent(this, SplashActivity.class));
			this.finish();
		} else {
			instance = this;

			bindMediaScanner();

			startService(new Intent(this, LockScreenService.class));
			startService(new Intent(this, DownloadService.class));
			setContentView(R.layout.activity_main);

			dialogContainer = (RelativeLayout) findViewById(R.id.dialog_container);
			contentLayout = (FrameLayout) findViewById(R.id.content);
			findViewById(R.id.left_btn).setOnClickListener(this);
			findViewById(R.id.left_btn).setBackgroundResource(R.drawable.titlebar_settings);
			findViewById(R.id.right_btn).setOnClickListener(this);
			findViewById(R.id.right_btn).setBackgroundResource(R.drawable.titlebar_about);
			findViewById(R.id.finish_btn).setOnClickListener(this);
			finishLayout = findViewById(R.id.finish_layout);

			// This preference marks that the default shortcuts were inserted. On the first run it
			// is set, and InsertShortcutsTask runs instead of initLaunchGrid, so launchGrid stays
			// null here on that run.
			if (LockUtils.getBooleanPref(this, "default_fastcall_insert")) {
				initLaunchGrid();
			} else {
				LockUtils.putBooleanPref(this, "default_fastcall_insert", true);
				loadDefaultLaunchViews(this);
			}
			ServerClient.fetchUpdateInfo(this);

			closeDialogsReceiver = new CloseDialogsReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(closeDialogsReceiver, filter);

			showHomeGuideIfNeeded();
		}
	}

	private RelativeLayout dialogContainer;

	private void showHomeGuideIfNeeded() {
		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// The flag defaults to true and is cleared before any other check, so the guide is
		// considered at most once per install, even when it ends up not shown.
		if (LockUtils.getBooleanPrefWithDefault(this, "first_installed", true)) {
			LockUtils.putBooleanPref(this, "first_installed", false);
			boolean showGuide = true;
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// With MATCH_DEFAULT_ONLY and no chosen default home, the resolver activity from the
			// "android" package comes back. For example, if this app is the default home,
			// showGuide becomes false; if another launcher is, it becomes true.
			if (resolveInfo == null || "android".equals(resolveInfo.activityInfo.packageName)) {
				// No default home chosen yet, so show the guide.
				showGuide = true;
			} else {
				// Show the guide only if another app is the default home.
				String currentPackageName = resolveInfo.activityInfo.packageName;
				showGuide = !getPackageName().equals(currentPackageName);
			}
			if (LockUtils.homeGuideEnabled && showGuide) {
				homeGuide = new ConfirmDialog(this);
				homeGuide.setPositiveText(getString(R.string.settings_home_guide_ok));
				homeGuide.setNegativeText(getString(R.string.settings_home_guide_cancel));
				homeGuide.setTitle(getString(R.string.settings_home));
				homeGuide.setMessage(getString(R.string.settings_home_guide));
				homeGuide.setNegativeListener(new MainMenuClickListener(this));
				homeGuide.setPositiveListener(new MainSettingsClickListener(this));
				// The guide is a view inside dialogContainer, not a separate window, so closing it
				// means removing the view (see removeHomeGuide).
				dialogContainer.addView(homeGuide);
			}
		}
	}

	public boolean hasHomeGuide() {
		return homeGuide != null;
	}

	/**
	 * The scanner is bound and the image saved when the share image file is missing. This also
	 * happens when the file exists but the IMAGE_URI query returns null or no rows; in that case
	 * the file is deleted first so it gets written again. Binding always comes before the save.
	 */
	private void bindMediaScanner() {
		MEDIA_SCANNER_INTENT.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerService");
		mediaScanConnection = new MediaScannerConnection(this);
		File shareImage = new File(LockUtils.getShareImagePath());
		if (!shareImage.exists()) {
			bindService(MEDIA_SCANNER_INTENT, mediaScanConnection, BIND_AUTO_CREATE);
			LockUtils.saveShareImageToSdCard(this);
		} else {
			Cursor cursor = getContentResolver().query(DatabaseHelper.IMAGE_URI, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				shareImage.delete();
				bindService(MEDIA_SCANNER_INTENT, mediaScanConnection, BIND_AUTO_CREATE);
				LockUtils.saveShareImageToSdCard(this);
			}
			if (cursor != null)
				cursor.close();
		}
	}

	public void setFinishVisible(boolean visible) {
		if (visible) {
			finishLayout.setVisibility(View.VISIBLE);
		} else {
			finishLayout.setVisibility(View.GONE);
		}
	}

	private void loadDefaultLaunchViews(Context context) {
		int[] icons = { R.drawable.launchview_police, R.drawable.launchview_hospital, R.drawable.launchview_fire,
				R.drawable.launchview_sms, };
		String[] names = context.getResources().getStringArray(R.array.default_launchview_name);
		String[] numbers = context.getResources().getStringArray(R.array.default_launchview_number);
		String[] actions = context.getResources().getStringArray(R.array.default_launchview_action);
		new InsertShortcutsTask(this, context, icons, numbers, names, actions).execute();
	}

	final void initLaunchGrid() {
		int w = getResources().getDimensionPixelSize(R.dimen.launchview_width);
		int h = getResources().getDimensionPixelSize(R.dimen.launchview_height);
		int margin = getResources().getDimensionPixelSize(R.dimen.launchview_margin);
		// The cell width, height and margin are pixel sizes from dimension resources; the same
		// margin value is passed in two argument positions.
		launchGrid = new HeadScrollLayout(this, null, 0, margin, 0, 2, 3, false, w, h, margin, false);
		launchGrid.setLayoutParams(LockUtils.centeredParams);
		contentLayout.addView(launchGrid, LockUtils.centeredParams);
		loadLaunchItems();
	}

	private void loadLaunchItems() {
		Cursor cursor = null;
		try {
			// Sorting by seq ascending makes each cell's grid index follow its stored order. The
			// numeric column reads below are positions in FASTCALL_COLUMNS, so reordering that
			// array changes what each read returns.
			cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS, null, null,
					"seq asc");
			// The count places the trailing add cell. For example, with 4 rows the stored cells go
			// to indexes 0 to 3 and the add cell goes to index 4.
			int count = cursor.getCount();
			int index = 0;
			byte[] blob = null;
			Bitmap icon = null;
			while (cursor.moveToNext()) {
				blob = cursor.getBlob(5);
				// A row with no icon blob gets the default launch icon.
				icon = blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : BitmapFactory.decodeResource(
						getResources(), R.drawable.launchview_default);
				LaunchCellView cell = new LaunchCellView(this, cursor.getInt(4), cursor.getString(2), cursor.getString(1), cursor.getString(7), cursor.getInt(0),
						cursor.getInt(3), cursor.getInt(6), icon);
				launchGrid.addCell(cell, index);
				index++;
			}
			// Trailing "add" entry after the stored items.
			LaunchCellView cell = new LaunchCellView(this, LaunchCellView.TYPE_ADD, null, null, null, 0, 0, 0, null);
			launchGrid.addCell(cell, count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void addLaunchCell(LaunchCellView cell, int index) {
		launchGrid.addCell(cell, index);
	}

	public void updateLaunchItem(int seq, String name, String value, String action, Bitmap icon) {
		// seq is used directly as the grid position, matching how loadLaunchItems placed the
		// cells. The cast requires that the cell at that position be a LaunchCellView.
		LaunchCellView cell = (LaunchCellView) launchGrid.getCell(seq);
		cell.setLabel(name);
		cell.setTarget(value);
		cell.setExtra(action);
		cell.setIcon(icon);
	}

	final void removeHomeGuide() {
		dialogContainer.removeView(homeGuide);
		// Clearing the static flag stops showHomeGuideIfNeeded from adding the guide again for the
		// rest of the process.
		LockUtils.homeGuideEnabled = false;
		homeGuide = null;
	}

	@Override
	public void onClick(View v) {
		// While the guide is non-null, no title button acts, including finish.
		if (homeGuide != null) {
			// Buttons are disabled while home guide is shown.
			return;
		}
		switch (v.getId()) {
		case R.id.left_btn:
			startActivity(new Intent(this, SettingsActivity.class));
			LockUtils.slideUpTransition(this);
			this.finish();
			break;
		case R.id.right_btn:
			startActivity(new Intent(this, AboutActivity.class));
			LockUtils.slideUpTransition(this);
			this.finish();
			break;
		case R.id.finish_btn:
			// Pressing finish ends edit mode only if the grid exists and is editing; otherwise the
			// press does nothing.
			if(launchGrid != null && launchGrid.isEditing()){
				launchGrid.endEditing();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first ends the grid's edit mode; only outside edit mode does it close the
			// guide or go home.
			if (launchGrid != null && launchGrid.isEditing()) {
				launchGrid.endEditing();
			} else {
				if (homeGuide != null) {
					removeHomeGuide();
				} else {
					LockUtils.goToHome(this);
					this.finish();
				}
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Edit mode is ended before teardown if the grid was built; the receiver is unregistered
		// only if onCreate registered it.
		if (launchGrid != null) {
			launchGrid.endEditing();
		}
		if (closeDialogsReceiver != null) {
			unregisterReceiver(closeDialogsReceiver);
			closeDialogsReceiver = null;
		}
	}

	/**
	 * Sends an empty message with only the what code to the handler created with this activity as
	 * it was constructed.
	 */
	public void postMessage(int what) {
		handler.sendMessage(handler.obtainMessage(what));
	}
}

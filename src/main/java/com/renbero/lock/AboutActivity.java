/*
 * Shows an about screen with the app's version name and three tappable items: two open a web page
 * through an ACTION_VIEW intent, and the third asks DownloadService to fetch a helper package.
 * Both the title-bar left button and the hardware back key go through returnToMain, which reopens
 * MainActivity instead of just closing this screen. The download address, checksum and size come
 * from three stored string preferences. If any one of them is missing, a built-in address and size
 * are used with no checksum.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renbero.lock.util.LockUtils;

public class AboutActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// The shared title-bar layout is reused here: its right area is hidden and its left button
		// becomes a back button.
		findViewById(R.id.right).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.left_btn).setBackgroundResource(R.drawable.titlebar_back);
		((TextView) findViewById(R.id.title)).setText(R.string.about_title);
		((TextView) findViewById(R.id.text_versionname)).setText(LockUtils.getVersionName(this));

		findViewById(R.id.download_jjxy).setOnClickListener(this);
		findViewById(R.id.text_jjgj).setOnClickListener(this);
		findViewById(R.id.text_jjxy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			returnToMain();
			break;
		case R.id.text_jjxy:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/quickhelp/page.php?t=index"));
				startActivity(intent);
			} catch (Exception e) {
				LockUtils.showShortToastResource(this, R.string.application_nofound);
			}
			break;
		case R.id.text_jjgj:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/quickhelp/page.php?t=guanjia"));
				startActivity(intent);
			} catch (Exception e) {
				LockUtils.showShortToastResource(this, R.string.application_nofound);
			}
			break;
		case R.id.download_jjxy:
			downloadHelperApp();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the key, so the default back handling never runs and navigation
		// always goes through returnToMain.
		case KeyEvent.KEYCODE_BACK:
			returnToMain();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void returnToMain() {
		startActivity(new Intent(this, MainActivity.class));
		LockUtils.slideDownTransition(this);
		finish();
	}

	private void downloadHelperApp() {
		// This is the size passed when the stored values are missing or when the stored size is
		// not a valid integer.
		int filesize = 2498803;
		String url = LockUtils.getStringPref(this, "jjgj_url", null);
		String md5 = LockUtils.getStringPref(this, "jjgj_md5", null);
		String filesizeText = LockUtils.getStringPref(this, "jjgj_filesize", null);
		// The stored values are used only when all three are present. Otherwise the built-in
		// address is used and a null checksum is passed.
		if (url == null || md5 == null || filesizeText == null) {
			// no stored download info, fall back to the built-in package
			url = "http://www.vendor.example/data/update/android/helper_V1.0.8.apk";
			DownloadService.getInstance().startDownload(2, url, filesize, LockUtils.getFileName(url), null, 0);
		} else {
			try {
				// For a non-numeric text such as "abc", the exception is caught and filesize stays
				// 2498803, while the stored url and md5 are still used.
				filesize = Integer.valueOf(filesizeText);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DownloadService.getInstance().startDownload(2, url, filesize, LockUtils.getFileName(url), md5, 0);
		}
	}
}

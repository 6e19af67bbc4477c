/*
 * Static helpers for the lock app. They read and write values in the default SharedPreferences and
 * show messages through one reused Toast. They round, scale and PNG-encode bitmaps, query the
 * device and installed packages, and build intents that start the home screen, calls, SMS and
 * shares. Sharing has a required order: saveShareImageToSdCard writes the JPEG under
 * externalDataDir and registers it at DatabaseHelper.IMAGE_URI, and only after that can
 * getShareImageUri and findShareImageMediaUri resolve the Uri that placeShare attaches. The public
 * static flags are plain mutable fields shared across the process.
 */
package com.renbero.lock.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.internal.widget.LockPatternUtils;
import com.renbero.lock.R;
import com.renbero.lock.data.DatabaseHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockUtils {
	public static boolean showSplash = true;

	static public boolean lockOn = false;

	static public boolean homeGuideEnabled = true;

	static public boolean testMode = false;

	/**
	 * Created lazily and then reused, so successive showToast calls update one toast instead of
	 * building a new one each time.
	 */
	private static Toast toast = null;

	/**
	 * These LayoutParams objects are single shared instances, and LayoutParams are mutable, so a
	 * change made through one view's params is seen by every view given the same instance.
	 */
	public static final RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
	public static final FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

	public static final ViewGroup.LayoutParams wrapContentParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final ViewGroup.LayoutParams zeroSizeParams = new ViewGroup.LayoutParams(
			0, 0);
	public static int[] cachedIds = new int[0];

	/**
	 * SD卡存储路径
	 */
	public final static String externalDataDir = Environment
			.getExternalStorageDirectory() + "/android/data/com.renbero.lock/";

	/**
	 * Logs at error level under the fixed tag "JJLock"; the parameter is the message text, not the
	 * tag.
	 */
	static public void logError(final String tag) {
		Log.e("JJLock", tag);
	}

	/**
	 * Returns def when the key is absent.
	 */
	static public String getStringPref(final Context ctx, final String key,
			final String def) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				key, def);
	}

	static public void putStringPref(final Context ctx, final String key,
			final String data) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, data);
		// commit writes synchronously and reports success, but that result is ignored here.
		editor.commit();
	}

	/**
	 * A missing key reads as false.
	 */
	static public Boolean getBooleanPref(final Context ctx, final String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				key, false);
	}

	static public Boolean getBooleanPrefWithDefault(final Context ctx,
			final String key,
			boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				key, defaultValue);
	}

	static public void putBooleanPref(final Context ctx, final String key,
			boolean data) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	/**
	 * Joins two SQL selections with AND, wrapping each in parentheses so OR clauses inside them
	 * keep their meaning; for example ("a=1", "b=2 OR c=3") gives "(a=1) AND (b=2 OR c=3)". When
	 * sel1 is empty, sel2 is returned as it is, even if it is null or empty.
	 */
	static public String combineSelection(final String sel1, final String sel2) {
		if(!TextUtils.isEmpty(sel1)){
			if(TextUtils.isEmpty(sel2)){
				return sel1;
			}else{
				return "(" + sel1 + ") AND (" + sel2 + ")";
			}
		}
		return sel2;
	}

	static public void expandTouchArea(final View view, int expansion) {
		expandTouchAreaBy(view, expansion, expansion, expansion, expansion);
	}

	/**
	 * Both a null view and a view with no parent return silently; the parent is cast to View, so
	 * it must be a View rather than some other ViewParent.
	 */
	static public void expandTouchAreaBy(final View view, int left, int top,
			int right, int bottom) {
		if (view == null)
			return;
		View parentView = (View) view.getParent();
		if (parentView == null)
			return;
		// Posting to the parent defers the work until after layout, when getHitRect reports real
		// bounds. The TouchAreaExpander constructor takes top before left, so this argument order
		// puts each side into its matching field.
		parentView.post(new TouchAreaExpander(view, top, left, right,
				bottom, parentView));
	}

	/**
	 * synchronized guards the lazy creation and reconfiguration of the shared toast.
	 */
	static public synchronized void showToast(Context ctx, String msg,
			boolean longShow) {
		if (toast == null) {
			// Uses the application context so the cached toast does not hold on to an activity.
			toast = Toast.makeText(ctx.getApplicationContext(), "",
					longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		}
		toast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// A null or empty message is shown as an empty string.
		toast.setText(TextUtils.isEmpty(msg) ? "" : msg);
		// Any exception thrown by show is printed and swallowed.
		try {
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void showToastResource(Context ctx, int msgId,
			boolean longShow) {
		Resources res = ctx.getResources();
		showToast(ctx, res.getString(msgId), longShow);
	}

	static public void showShortToast(Context ctx, String msg) {
		showToast(ctx, msg, false);
	}

	static public void showShortToastResource(Context ctx, int msgId) {
		showToastResource(ctx, msgId, false);
	}

	/**
	 * 圆角处理
	 */
	static public Bitmap roundBitmap(Context ctx, Bitmap bitmap) {
		// Draws a rounded rectangle with radius launchview_radius pixels into a transparent
		// ARGB_8888 bitmap of the same size as the source; only the alpha of that shape matters,
		// not its fill colour.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		float roundPx = ctx.getResources().getDimensionPixelSize(
				R.dimen.launchview_radius);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded mask is opaque, so the corners outside
		// the radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;

	}

	/**
	 * bitmap转成PNG格式byte数组
	 */
	static public byte[] bitmapToPngBytes(Bitmap bitmap) {
		// A null bitmap gives null bytes.
		byte[] data = null;
		if (bitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(CompressFormat.PNG, 100, os);
				data = os.toByteArray();
			} finally {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * If the resource cannot be decoded, decodeResource returns null, and this method then returns
	 * null too.
	 */
	static public byte[] resourceToPngBytes(Context ctx, int resid) {
		return bitmapToPngBytes(BitmapFactory.decodeResource(
				ctx.getResources(), resid));
	}

	/**
	 * 文件名是否有非法字符
	 */
	public static boolean hasInvalidFileChars(final String name) {
		// '|' and '\' are matched literally first; the character class below then catches '*',
		// '"', ':', '/', '?', '<' and '>'. For example, "a:b" returns true and "ab" returns false.
		Pattern pattern = Pattern.compile("|", Pattern.LITERAL);
		Matcher matcher = pattern.matcher(name);
		if (matcher.find()) {
			return true;
		}

		pattern = Pattern.compile("\\", Pattern.LITERAL);
		matcher = pattern.matcher(name);
		if (matcher.find()) {
			return true;
		}

		pattern = Pattern.compile("[*|\"|:|/|?|<|>]");
		matcher = pattern.matcher(name);
		return matcher.find();
	}

	/**
	 * 重设bitmap大小
	 * 
	 * @param desW
	 *            目标宽度
	 * @param desH
	 *            目标高度
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int desW, int desH) {
		// A null bitmap returns null. Each axis is scaled independently, so the aspect ratio is
		// not kept: a 200x100 source scaled to 50x50 uses scaleW 0.25 and scaleH 0.5. The final
		// true argument turns on filtering for smoother scaling.
		Bitmap newBitmap = null;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();

			float scaleW = ((float) desW) / w;
			float scaleH = ((float) desH) / h;

			matrix.postScale(scaleW, scaleH); // 长和宽放大缩小的比例
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		}
		return newBitmap;
	}

	/**
	 * 判断网络
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network counts as disconnected.
		return activeNetworkInfo != null ? activeNetworkInfo.isConnected()
				: false;
	}

	/**
	 * 数值字符相减
	 * 
	 * @param minuend
	 *            被减数
	 * @param subtrahend
	 *            减数
	 */
	public static String subtractNumericStrings(final String minuend,
			final String subtrahend) {
		// Returns "-1" for empty or non-numeric input; otherwise it subtracts as longs, so ("10",
		// "3") gives "7". Digit strings too long for a long make parseLong throw
		// NumberFormatException.
		if (TextUtils.isEmpty(minuend) || TextUtils.isEmpty(subtrahend)) {
			return "-1";
		}
		if (isNumeric(minuend) && isNumeric(subtrahend)) {
			return String.valueOf(Long.parseLong(minuend)
					- Long.parseLong(subtrahend));
		}
		return "-1";
	}

	/**
	 * 是否是数字型
	 */
	public static boolean isNumeric(final String str) {
		// matches() must cover the whole string, and it accepts only ASCII digits with no sign;
		// because of the '*', the empty string also returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	public static String getVersionCode(Context context)
			throws PackageManager.NameNotFoundException {
		// NameNotFoundException is passed on to the caller rather than caught here.
		PackageInfo info = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		return String.valueOf(info.versionCode);
	}

	/**
	 * 获取应用版本名VersionName
	 */
	public static String getVersionName(final Context ctx) {

		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}

	/**
	 * IMEI、SIM序列号和android_id生成的唯一ID
	 */
	public static String getDeviceUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null id into the string "null", so hashCode never runs on
		// null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ android.provider.Settings.Secure.getString(context
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the android id hash, sign-extended. In the low 64 bits, the
		// device id hash fills the top half and the SIM serial hash the bottom half. The
		// 0xffffffffL mask stops a negative serial hash from sign-extending over the device id
		// bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	/**
	 * 获取android版本release
	 */
	public static String getAndroidRelease(Context context) {
		// For example, a release of "9" gives "android9".
		return "android" + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取Android设备型号(model)
	 */
	public static String getDeviceModel(Context context) {
		return android.os.Build.MODEL;

	}

	/**
	 * 隐藏输入法
	 */
	public static boolean hideKeyboard(Context ctx, View view) {
		// peekInstance returns the existing manager without creating one; when there is none, the
		// method returns false.
		final InputMethodManager imm = InputMethodManager.peekInstance();
		if (imm != null) {
			return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * 根据文件数据获取其MD5(32位)
	 */
	public static String md5Hex(byte[] data) {
		// If MD5 is unavailable, the method returns "".
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] digest = md.digest(data);
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Each byte is masked to 0..255 and zero-padded to two hex digits, so 0x0a becomes
			// "0a" and the 16-byte digest always yields 32 lowercase characters.
			int b = 0xFF & digest[i];
			if (b < 0x10)
				hexString.append("0");
			hexString.append(Integer.toHexString(b));
		}
		return hexString.toString();
	}

	/**
	 * 从路径URL中获取最后一个“/”之后的文件名
	 */
	public static String getFileName(final String url) {
		// With no '/', lastIndexOf returns -1 and the whole string comes back; with a trailing
		// '/', the result is "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 返回固定的版本号
	 */
	public synchronized static int getVersionNumber() {
		// Returns a fixed constant rather than reading anything from the package.
		return 13;
	}

	/**
	 * Calls setTranslationY by reflection; where the method does not exist, the exception is
	 * printed and nothing happens.
	 */
	public static void setTranslationYCompat(View v, float py) {
		try {
			Method m;
			m = v.getClass().getMethod("setTranslationY", float.class);
			m.invoke(v, py);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isPackageInstalled(final Context ctx,
			final String pkg) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(pkg);
		List<ResolveInfo> resolveList = ctx.getPackageManager()
				.queryIntentActivities(intent, 0);
		// True when at least one activity in pkg handles ACTION_MAIN.
		return resolveList != null && resolveList.size() >= 1;
	}

	/**
	 * 启动默认桌面；未设置时启动按名称排序后第一个非本应用的桌面
	 */
	public static void goToHome(Context context) {
		logError("startNextHomeActivity!!!");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// Uses a home package stored under "default_home_pkg" if one exists; otherwise it picks
		// the first home activity by label that is not this app.
		final String defaultHomePackage = LockUtils.getStringPref(context,
				"default_home_pkg", null);

		if (TextUtils.isEmpty(defaultHomePackage)) {
			Intent queryIntent = new Intent(Intent.ACTION_MAIN);
			queryIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> launcherApps = context.getPackageManager()
					.queryIntentActivities(queryIntent, 0);

			// Sorting by display label makes the choice repeatable. If every home activity belongs
			// to this package, the intent keeps no package and is started unrestricted.
			Collections.sort(launcherApps,
					new ResolveInfo.DisplayNameComparator(context
							.getPackageManager()));

			for (ResolveInfo app : launcherApps) {
				String defaultHome = app.activityInfo.packageName;
				if (!context.getPackageName().equals(defaultHome)) {
					intent.setPackage(defaultHome);
					break;
				}
			}
		} else {
			intent.setPackage(defaultHomePackage);
		}

		// Failures to start the activity are printed and ignored.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从底部向顶部划出
	 */
	public static void slideUpTransition(Activity act) {
		act.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}

	/**
	 * 从顶部向底部划出
	 */
	public static void slideDownTransition(Activity act) {
		act.overridePendingTransition(R.anim.slide_in_top,
				R.anim.slide_out_bottom);
	}
	
	public static void saveShareImageToSdCard(Context ctx) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.share_image);
		File dataDir = new File(LockUtils.externalDataDir);
		if (!dataDir.exists())
			dataDir.mkdirs();
		// This path must equal getShareImagePath(), because that value is what gets stored as the
		// DATA column below.
		String filename = LockUtils.externalDataDir + "shareimage.jpg";
		final File file = new File(filename);
		FileOutputStream fos;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);

			bos = new BufferedOutputStream(fos);
			bitmap.compress(CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

			// Deletes with no selection before inserting, so that getShareImageUri, which reads
			// the first row, finds the record inserted below.
			ctx.getContentResolver().delete(DatabaseHelper.IMAGE_URI, null,
					null);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, getShareImagePath());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, "shareimage.jpg");
			ctx.getContentResolver().insert(DatabaseHelper.IMAGE_URI, values);
		} catch (Exception e) {
			logError("saveShareImageToSDCard->Exception!");
			e.printStackTrace();
		} finally {
			// The stream is closed here as well, so it gets closed when compress or the provider
			// calls throw partway through.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 取首行记录的id拼成分享图片的Uri
	public static Uri getShareImageUri(Context ctx) {

		Cursor cursor = ctx.getContentResolver().query(
				DatabaseHelper.IMAGE_URI, null, null, null, null);
		// An empty table, or no cursor, gives null
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return null;
		}

		// Column 0 is read as the row id; for example, id 5 gives IMAGE_URI + "/5".
		int imageId = cursor.getInt(0);
		cursor.close();

		return Uri.parse(DatabaseHelper.IMAGE_URI + "/" + imageId);
	}
	
	public static String getShareImagePath() {
		return LockUtils.externalDataDir + "shareimage.jpg";
	}
	
	public static Uri findShareImageMediaUri(Context ctx) {
		Uri contentUri = null;
		String path = getShareImagePath();
		ContentResolver resolver = ctx.getContentResolver();
		// Selects MediaStore images whose DATA equals the share image path, with the path quoted
		// directly into the selection string.
		StringBuffer where = new StringBuffer();
		where.append("(").append(MediaStore.Images.ImageColumns.DATA + "=")
				.append("'" + path + "'").append(")");
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns._ID },
				where.toString(), null, null);
		cursor.moveToFirst();
		int id = 0;
		// Keeps the _ID of the last matching row; an id of 0 means no row matched, and the method
		// returns null.
		while (!cursor.isAfterLast()) {
			id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.moveToNext();
		}
		cursor.close();
		if (id != 0) {
			contentUri = Uri
					.parse("content://media/external/images/media/" + id);
			if(contentUri != null){
				return contentUri;
			}

		}
		return null;
	}
	
	public static boolean isLockScreenDisabled(Context ctx) {
		// Stays -1 when the "lockscreen.disabled" setting is absent.
		long result = -1L;
		boolean isSecure;
		try {
			result = android.provider.Settings.Secure.getLong(ctx.getContentResolver(), 
					"lockscreen.disabled", -1L);
			
			// Any exception is treated as a secure lock, so the method then returns false; it
			// returns true only when the setting equals exactly 1 and the current user has no
			// secure lock.
			isSecure = new LockPatternUtils(ctx).isSecure(android.os.UserHandle.myUserId());
		} catch (Exception e) {
			e.printStackTrace();
			isSecure = true;
		}
		logError("result= " + result + "; isSecure= " + isSecure);
		if (result == 1L && !isSecure) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void callPhone(Context ctx, String phoneNo) {
		// An empty number does nothing.
		if (!TextUtils.isEmpty(phoneNo)) {
			Intent intent = new Intent();
			// For an emergency number, the app shows a hint and sends the intent to the emergency
			// dialer action instead of ACTION_CALL.
			if (PhoneNumberUtils.isEmergencyNumber(phoneNo)) {
				LockUtils.showShortToastResource(ctx,
						R.string.emergency_call_disable_hint);
				intent.setAction("com.android.phone.EmergencyDialer.DIAL");
			} else {
				intent.setAction(Intent.ACTION_CALL);
			}
			intent.setData(Uri.parse("tel:" + phoneNo));
			// NEW_TASK is required because ctx may not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
	
	public static void sendSms(Context ctx, String phoneNo, String body) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// An empty number falls back to a fixed number, and an empty body falls back to the
		// share_content string.
		String phone = TextUtils.isEmpty(phoneNo) ? "12110" : phoneNo;
		intent.setData(Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", TextUtils.isEmpty(body) ? ctx
				.getResources().getString(R.string.share_content) : body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void placeShare(Context ctx, String pkgName, String keyword) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.setPackage(pkgName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One specific package gets the Uri of the DatabaseHelper record; every other package gets
		// the MediaStore Uri. Either Uri can be null if the image was never saved.
		if ("com.tencent.mm".equals(pkgName)) {
			intent.putExtra(Intent.EXTRA_STREAM,
					LockUtils.getShareImageUri(ctx));
		} else {
			intent.putExtra(Intent.EXTRA_STREAM,
					LockUtils.findShareImageMediaUri(ctx));
		}
		
		LockUtils.logError("placeShare->uri= " + LockUtils.getShareImageUri(ctx));
		intent.putExtra(Intent.EXTRA_TEXT,
				ctx.getString(R.string.share_content));
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> actives = packageManager.queryIntentActivities(intent, 0);
		// Matching activities are sorted by label. With two or more matches, the first one whose
		// label contains keyword is chosen; with a single match, the package alone selects it.
		// When nothing matches, the app shows application_nofound.
		if (actives != null && actives.size() != 0) {
			// 快捷分享时，选择分享应用
			Collections.sort(actives, new ResolveInfo.DisplayNameComparator(
					packageManager));
			if (actives.size() >= 2)
				for (ResolveInfo comp : actives) {
					String name = (String) comp.loadLabel(packageManager);
					if (name.contains(keyword)) {
						intent.setClassName(pkgName, comp.activityInfo.name);
						break;
					}
				}
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				LockUtils.showShortToastResource(ctx, R.string.application_nofound);
				e.printStackTrace();
			}
		} else {
			LockUtils.showShortToastResource(ctx, R.string.application_nofound);
		}
	}
}

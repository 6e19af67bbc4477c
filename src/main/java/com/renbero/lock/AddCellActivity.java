/*
 * Adds or edits one quick-call entry (name, number and optional logo) stored through the content
 * provider at DatabaseHelper.FASTCALL_URI. The "key_id" extra selects the mode: -1 starts a new
 * entry, any other value edits that row, and a missing extra restores a draft from the static
 * pendingValues map. The screen switches between the edit form and a grid of preset logos. goBack
 * either returns from the grid to the form or leaves for MainActivity. The camera button saves a
 * draft and opens an image picker; the result is scaled and rounded into the logo. saveCell
 * validates the form, inserts or updates the row, and then pushes the change into MainActivity if
 * an instance exists.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.util.LockUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCellActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout editLayout;
	private GridView logoGrid;
	private View rightView;
	private ImageButton logoButton;
	private TextView titleText, finishText;
	private EditText nameEdit, numberEdit;
	private RelativeLayout finishAdd;

	private PresetAdapter logoAdapter;
	/**
	 * Stays null until the user picks a preset, a picture or a stored logo. While it is null,
	 * saveCell writes no icon_data.
	 */
	private Bitmap logoBitmap;
	/**
	 * These sizes are used both for the crop request sent to the picker and for scaling the
	 * returned bitmap.
	 */
	private int logoWidth, logoHeight;
	/**
	 * Holds -1 for a new entry; otherwise it is the provider row id being edited.
	 */
	private int cellId;
	//保存正在编辑的数据
	public static final Map pendingValues = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addcell);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.left_btn).setBackgroundResource(R.drawable.titlebar_back);
		rightView = findViewById(R.id.right);
		rightView.setVisibility(View.GONE);
		findViewById(R.id.right_btn).setBackgroundResource(R.drawable.titlebar_camera);
		findViewById(R.id.right_btn).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title);
		logoButton = (ImageButton) findViewById(R.id.choose_logo);
		logoButton.setOnClickListener(this);
		finishText = (TextView) findViewById(R.id.finish_text);
		finishAdd = (RelativeLayout) findViewById(R.id.finish_add);
		finishAdd.setOnClickListener(this);
		editLayout = (RelativeLayout) findViewById(R.id.edit_layout);

		logoGrid = (GridView) findViewById(R.id.addcell_gridview);
		logoAdapter = new PresetAdapter(this, this);
		logoGrid.setAdapter(logoAdapter);
		logoGrid.setOnItemClickListener(this);
		logoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		nameEdit = (EditText) findViewById(R.id.name_view);
		numberEdit = (EditText) findViewById(R.id.number_view);

		logoWidth = getResources().getDimensionPixelOffset(R.dimen.launchview_width);
		logoHeight = getResources().getDimensionPixelOffset(R.dimen.launchview_height);

		loadEditState();
	}

	private void loadEditState() {
		// A missing extra yields -2, the draft-restore case below.
		cellId = getIntent().getIntExtra("key_id", -2);
		Bitmap logo = null;
		switch (cellId) {
		case -1://new add
			nameEdit.getText().clear();
			numberEdit.getText().clear();
			logoBitmap = null;
			titleText.setText(R.string.addcell_title_add);
			finishText.setText(R.string.finish);
			logoButton.setBackgroundResource(R.drawable.launchview_default);
			pendingValues.clear();
			break;
		case -2://back from other Activity
			// Reads back the keys written by saveDraft. The stored id decides whether the screen
			// shows add or edit wording.
			String name = (String) pendingValues.get("key_name");
			String number = (String) pendingValues.get("key_number");
			cellId = (Integer) pendingValues.get("key_id");
			if (cellId == -1) {
				titleText.setText(R.string.addcell_title_add);
				finishText.setText(R.string.finish);
			} else {
				titleText.setText(R.string.addcell_title_edit);
				finishText.setText(R.string.save);
			}
			logo = (Bitmap) pendingValues.get("key_logo");
			fillForm(name, number, logo);
			break;
		default://edit
			titleText.setText(R.string.addcell_title_edit);
			finishText.setText(R.string.save);
			Cursor cursor = null;
			try {
				// Reads the single row. Columns 2, 1 and 5 of FASTCALL_COLUMNS hold name, number
				// and the icon blob. Any failure, such as a missing row, is logged and leaves the
				// form empty.
				cursor = getContentResolver().query(ContentUris.withAppendedId(DatabaseHelper.FASTCALL_URI, cellId), DatabaseHelper.FASTCALL_COLUMNS, null, null, null);
				cursor.moveToFirst();
				String storedName = cursor.getString(2);
				String storedNumber = cursor.getString(1);
				byte[] logoInBytes = cursor.getBlob(5);
				if (logoInBytes != null) {
					logo = BitmapFactory.decodeByteArray(logoInBytes, 0, logoInBytes.length);
				}
				fillForm(storedName, storedNumber, logo);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			break;
		}
	}

	private void fillForm(String name, String number, Bitmap logo) {
		// Only a real logo becomes logoBitmap. The default drawable is only displayed, so saving
		// never stores it as the entry's icon.
		if (logo != null) {
			logoBitmap = logo;
		} else {
			logo = BitmapFactory.decodeResource(getResources(), R.drawable.launchview_default);
		}
		logoButton.setBackgroundDrawable(new BitmapDrawable(logo));
		if (!TextUtils.isEmpty(name))
			nameEdit.setText(name);
		else
			nameEdit.getText().clear();
		if (!TextUtils.isEmpty(number))
			numberEdit.setText(number);
		else
			numberEdit.getText().clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.choose_logo:
			// Enters grid mode: the form and finish button are hidden, and the right title-bar
			// (camera) button is shown. goBack reverses this.
			LockUtils.hideKeyboard(this, numberEdit);
			editLayout.setVisibility(View.GONE);
			finishAdd.setVisibility(View.GONE);
			logoGrid.setVisibility(View.VISIBLE);
			titleText.setText(R.string.addcell_logo_hint);
			rightView.setVisibility(View.VISIBLE);
			break;
		case R.id.finish_add:
			saveCell();
			break;
		case R.id.right_btn:
			// The draft is stored before the picker opens, so a fresh instance started without
			// key_id can rebuild the form from pendingValues.
			saveDraft();
			pickLogo();
			break;
		}
	}

	private void saveDraft() {
		pendingValues.put("key_logo", logoBitmap);
		pendingValues.put("key_id", cellId);
		pendingValues.put("key_name", nameEdit.getText().toString());
		pendingValues.put("key_number", numberEdit.getText().toString());
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// After a preset is chosen, goBack sees the grid visible and returns to the form instead
		// of leaving the screen.
		logoBitmap = logoAdapter.getPresetBitmap(position);
		logoButton.setBackgroundDrawable(new BitmapDrawable(logoBitmap));
		goBack();
	}

	private void saveCell() {
		String name = null, number = null;
		// Checks run in order: empty name, invalid file characters, then empty number. The first
		// failure shows a message and returns without storing anything.
		try {
			name = nameEdit.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
			LockUtils.showShortToastResource(this, R.string.addcell_name_empty);
			return;
		}
		if (TextUtils.isEmpty(name)) {
			LockUtils.showShortToastResource(this, R.string.addcell_name_empty);
			return;
		}
		if (LockUtils.hasInvalidFileChars(name)) {
			showIllegalNameDialog();
			return;
		}
		try {
			number = numberEdit.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
			LockUtils.showShortToastResource(this, R.string.addcell_number_empty);
			return;
		}
		if (TextUtils.isEmpty(number)) {
			LockUtils.showShortToastResource(this, R.string.addcell_number_empty);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		// icon_data is written only when a logo was chosen or loaded.
		if (logoBitmap != null)
			values.put("icon_data", LockUtils.bitmapToPngBytes(logoBitmap));

		if (cellId == -1) {//addcell
			Cursor cursor = null;
			// A new entry gets seq equal to the current row count, so it goes after the existing
			// ones: with 3 rows it gets seq 3 and MainActivity inserts it at position 3. If the
			// query fails, count stays 0.
			int count = 0;
			try {
				cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS, null, null, "seq asc");
				count = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			values.put("seq", count);
			values.put("type", LaunchCellView.TYPE_APPLICATION);
			values.put("action", 0);
			Uri uri = getContentResolver().insert(DatabaseHelper.FASTCALL_URI, values);
			// The provider returns the new row's URI, and its last segment is the id, so cellId
			// now refers to the inserted row.
			cellId = Integer.valueOf(uri.getLastPathSegment());

			// MainActivity is updated in place only when an instance is alive; otherwise the
			// stored row alone carries the change.
			if (MainActivity.getInstance() != null) {
				LaunchCellView cell = new LaunchCellView(this, LaunchCellView.TYPE_APPLICATION, name, number, "", cellId, count, 0, logoBitmap);
				MainActivity.getInstance().addLaunchCell(cell, count);
			}
		} else {//edit
			int oldPosition = 0;
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(ContentUris.withAppendedId(DatabaseHelper.FASTCALL_URI, cellId), DatabaseHelper.FASTCALL_COLUMNS, null, null, null);
				cursor.moveToFirst();
				// Column 3 of the existing row gives the position passed to updateLaunchItem. If
				// the read fails, position 0 is used.
				oldPosition = cursor.getInt(3);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			getContentResolver().update(ContentUris.withAppendedId(DatabaseHelper.FASTCALL_URI, cellId), values, null, null);
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().updateLaunchItem(oldPosition, name, number, null, logoBitmap);
		}
		LockUtils.hideKeyboard(this, numberEdit);
		// The draft is cleared after a successful save, so a later restore cannot bring back old
		// form values.
		pendingValues.clear();
		goBack();
	}

	private void showIllegalNameDialog() {
		// Despite its name, this shows a toast that lists the rejected characters on a new
		// indented line.
		StringBuilder chars = new StringBuilder();
		chars.append(getString(R.string.addcell_name_illegal)).append("\n\t\t\t\t*\":/?<>|\\");
		LockUtils.showShortToast(this, chars.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		LockUtils.hideKeyboard(this, numberEdit);
		// Back has two levels: from the grid it restores the form and its add or edit wording;
		// from the form it opens MainActivity and finishes this screen.
		if (logoGrid.getVisibility() == View.VISIBLE) {
			editLayout.setVisibility(View.VISIBLE);
			finishAdd.setVisibility(View.VISIBLE);
			logoGrid.setVisibility(View.GONE);
			if (cellId == -1) {
				titleText.setText(R.string.addcell_title_add);
				finishText.setText(R.string.finish);
			} else {
				titleText.setText(R.string.addcell_title_edit);
				finishText.setText(R.string.save);
			}
			rightView.setVisibility(View.GONE);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			LockUtils.slideDownTransition(this);
			finish();
		}
	}

	private void pickLogo() {
		try {
			// Asks a content picker for an image with a square crop at logo size, returned as a
			// bitmap in the "data" extra. Request code 1 is matched in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", logoWidth);
			intent.putExtra("outputY", logoHeight);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			LockUtils.showShortToastResource(this, R.string.addcell_nogallery);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel or failure, setLogo(null) does nothing, so the current logo is kept.
		if (resultCode != RESULT_OK) {
			setLogo(null);
		} else
			switch (requestCode) {
			case 1:
				// A result with no bitmap in "data" also reaches setLogo as null and is ignored.
				setLogo((Bitmap) data.getParcelableExtra("data"));
			}
	}

	private void setLogo(Bitmap bitmap) {
		if (bitmap != null) {
			// The picked image is scaled to logo size and then rounded. goBack then leaves grid
			// mode, because the camera button is only shown while the grid is visible.
			logoBitmap = LockUtils.scaleBitmap(bitmap, logoWidth, logoHeight);
			logoBitmap = LockUtils.roundBitmap(this, logoBitmap);
			logoButton.setBackgroundDrawable(new BitmapDrawable(logoBitmap));
			goBack();
		}
	}
}

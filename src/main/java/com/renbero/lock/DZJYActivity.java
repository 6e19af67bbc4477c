/*
 * Lets the user pick one share target from a grid and append it to the launcher as an application
 * cell. Selection state lives in DzjyAdapter: a grid tap records the checked position and enables
 * the add button, and the add button reads that position back. addItem checks the pick, writes a
 * row to the fast-call content provider, and, when MainActivity has a live instance, inserts a
 * matching LaunchCellView at the same sequence position.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.util.LockUtils;

public class DZJYActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleView;
	private Button backButton;
	private View addButton;
	private TextView addText;
	private GridView gridView;
	/**
	 * Holds the grid's items and the single checked position that addItem reads back.
	 */
	private DzjyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dzjy);

		findViewById(R.id.right).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.settings_dzjy);
		backButton = (Button) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.titlebar_back);
		// 添加按钮
		addButton = findViewById(R.id.dzjy_add_btn);
		addButton.setOnClickListener(this);
		addText = (TextView) findViewById(R.id.dzjy_add_text);
		// 表格
		adapter = new DzjyAdapter(this);
		gridView = (GridView) findViewById(R.id.dzjy_gridview);
		// A transparent selector hides the default press highlight, so any checked look comes only
		// from the adapter's own views after a redraw.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Enables or disables the add button.
	 * @param enable
	 */
	private void updateAddButton(boolean enable){
		// Clickability and look change together, so a disabled button both looks grey and ignores
		// taps; only onItemClick calls this, always with true.
		Resources res = this.getResources();
		if(enable){
			addText.setTextColor(res.getColor(R.color.settings_savebtn_text));
			addButton.setClickable(true);
			addButton.setBackgroundResource(R.drawable.addcell_finish);
		}else{
			addText.setTextColor(res.getColor(R.color.settings_btn_disable_text));
			addButton.setClickable(false);
			addButton.setBackgroundResource(R.drawable.addcell_finish_normal);
		}
	}
	
	private void goBack() {
		// Back goes explicitly to SettingsActivity and finishes this screen instead of relying on
		// the back stack.
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.dzjy_add_btn:
			addItem();
			break;
		default:
			break;
		}
	}

	
	private void addItem(){
		int checkedPosition = adapter.getCheckedPosition();
		// -1 means no grid cell has been tapped yet, so there is nothing to add.
		if(checkedPosition == -1)
			return;
		ShareItem shareItem = adapter.getShareItem(checkedPosition);
		// Only installed packages can be added; otherwise a hint toast is shown and nothing is
		// written.
		if(!LockUtils.isPackageInstalled(this, shareItem.packageName)){
			LockUtils.showShortToastResource(this, R.string.settings_dzjy_add_hint);
			return;
		}
		
		Cursor cursor = null;
		try {			
			//check whether this share item was already added
			cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS, "action =? ",
					new String[] { String.valueOf(2) }, "seq asc");
			// Scans every action-2 row and compares its third column with the item's title; a
			// match shows the duplicate toast and returns, and finally still closes the cursor.
			while(cursor.moveToNext()){
				String cursorName = cursor.getString(2);
				if(cursorName.equals(shareItem.title)){
					LockUtils.showShortToastResource(this, R.string.settings_dzjy_add_depulicate);
					return;
				}
			}
			cursor.close();
			//获得最大编号
			cursor = getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS, null, null, "seq asc");
            // The new row's seq is the row count across all actions: with 5 rows present it gets
            // seq 5, placing it after the existing cells.
            int position = cursor.getCount();
			//insert to database		
			ContentValues values = new ContentValues();
	        values.put("name", shareItem.title);
	        values.put("number", shareItem.packageName);
	        values.put("icon_data", LockUtils.bitmapToPngBytes(shareItem.icon));
	        values.put("content", shareItem.label);
	        // Action 2 tags rows added from this screen and matches the filter of the duplicate
	        // check above.
	        values.put("action", 2); 
	        values.put("seq", position);
	        values.put("type", LaunchCellView.TYPE_APPLICATION); 
			Uri uri = getContentResolver().insert(DatabaseHelper.FASTCALL_URI, values);
			// The provider returns the new row's URI; its last segment is parsed as the numeric id
			// handed to the launch cell.
			int id = Integer.valueOf(uri.getLastPathSegment()); //获取id编号

			// The live launcher is updated only when MainActivity has an instance; otherwise only
			// the database row is written.
			if(MainActivity.getInstance() != null){
				//update launcher cell
				LaunchCellView view = new LaunchCellView(this, LaunchCellView.TYPE_APPLICATION, 
						shareItem.title, shareItem.packageName, shareItem.label, id, position, 2, shareItem.icon);
				MainActivity.getInstance().addLaunchCell(view, position);			
			}			
			LockUtils.showShortToastResource(this, R.string.settings_dzjy_add_success);
		} catch (Exception e) {
			// Any failure, such as a null cursor or a non-numeric id segment, is only logged and
			// skips the success toast.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Records the selection, redraws the grid so the checked state shows, then enables the add
		// button.
		adapter.setCheckedPosition(position);
		adapter.notifyDataSetChanged();
		updateAddButton(true);
	}

}

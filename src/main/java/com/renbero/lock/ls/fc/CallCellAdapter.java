/*
 * Feeds the fast-call grid from a cursor, one cell per row. getEntry moves the cursor to the
 * requested position and builds a ContactItem from column 2 (the name) and column 5 (the image
 * bytes), falling back to a bundled default image. getView calls getEntry for every cell it shows
 * and reuses recycled views through a CellViewHolder kept in the view's tag.
 */
package com.renbero.lock.ls.fc;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbero.lock.R;

public class CallCellAdapter extends BaseAdapter {
	private final FastCallActivity activity;
	private final LayoutInflater inflater;
	private final Cursor cursor;

	public CallCellAdapter(FastCallActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.getEntry(position);
	}

	public ContactItem getEntry(int position) {
		ContactItem ci = null;
		// Positions at or past the row count return null. Every call moves the shared cursor, so
		// its position is not kept between calls.
		if (position < this.cursor.getCount()) {
			ci = new ContactItem();
			cursor.moveToPosition(position);
			ci.name = cursor.getString(2);

			// The bitmap is decoded again on every call; when column 5 is null, the default
			// drawable is decoded instead.
			byte[] bitmapdata = cursor.getBlob(5);
			if (bitmapdata != null)
				ci.logo = BitmapFactory.decodeByteArray(bitmapdata, 0,
						bitmapdata.length);
			else {
				ci.logo = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.launchview_default);
			}
		}

		return ci;
	}

	@Override
	public long getItemId(int position) {
		// The id is the grid position, not a database key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CellViewHolder vh;
		ContactItem ci = this.getEntry(position);
		// A new cell is inflated only when no recycled view is offered. Otherwise the holder
		// stored in the recycled view's tag supplies its views.
		if (convertView == null) {
			vh = new CellViewHolder();
			view = inflater.inflate(R.layout.fastcall_cell, null);
			vh.logo = (ImageView) view.findViewById(R.id.logo);
			vh.text = (TextView) view.findViewById(R.id.text);

			view.setTag(vh);
		} else {
			vh = (CellViewHolder) convertView.getTag();
			view = convertView;
		}

		vh.text.setText(ci.name);
		vh.logo.setImageBitmap(ci.logo);

		return view;
	}
}

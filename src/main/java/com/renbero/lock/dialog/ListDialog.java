/*
 * A list dialog view. It inflates dialog_listview into itself and wraps the given list in an
 * ItemAdapter bound to the ListView. It then exposes item lookup and click handling.
 */
package com.renbero.lock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renbero.lock.R;

import java.util.List;

/**
 * 列表框
 */
public class ListDialog extends RelativeLayout {
	private final ListView listView;
	private final ItemAdapter adapter;

	public ListDialog(Context context, List list) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_listview, this);
		listView = (ListView)findViewById(R.id.list);
		adapter = new ItemAdapter(context, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Reads through the adapter, so it returns the same ListItem shown in the row at that
	 * position.
	 */
	public ListItem getItem(int position) {
		return adapter.getListItem(position);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}
}

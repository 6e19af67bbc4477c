/*
 * Turns a list of ListItem objects into ListView rows, each showing an item's icon and title. The
 * list is kept by reference and raw-typed, and it is cast to ListItem on every read, so each
 * element must be a ListItem. getView recycles row views and reuses their looked-up children
 * through a ViewHolder stored as the view's tag.
 */
package com.renbero.lock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbero.lock.R;

import java.util.List;

/**
 * 列表项的控制类
 */
public class ItemAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List items;

	public ItemAdapter(Context context, List list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ListItem getListItem(int position) {
		return (ListItem)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getListItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = getListItem(position);
		ViewHolder holder;

		// Only a new row is inflated and searched. A recycled row already carries its ViewHolder
		// in its tag, so binding it needs no findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dialog_listview_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.text.setText(item.title);
		holder.logo.setImageDrawable(item.icon);
		return convertView;
	}
}

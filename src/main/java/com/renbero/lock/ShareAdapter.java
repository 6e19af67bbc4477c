/*
 * Adapter for the share-target list in settings. Each position pairs a title from the
 * share_cellview_title array with a checked or unchecked icon, depending on whether it equals the
 * selected index. The icon tables hold six entries in a fixed order, so the title array must list
 * targets in that order and have no more than six. setSelected does not notify the list, so icons
 * change only when getView next runs.
 */
package com.renbero.lock;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareAdapter extends BaseAdapter{
    private final SettingsActivity activity;
    private final String[] titles;
    private final int checkedIcons[] = {R.drawable.settings_share_sinawb_check,
                                        R.drawable.settings_share_weixin_check,
                                        R.drawable.settings_share_tcwb_check,
                                        R.drawable.settings_share_qzone_check,
                                        R.drawable.settings_share_renren_check,
                                        R.drawable.settings_share_sms_check};
    private final int uncheckedIcons[] = {R.drawable.settings_share_sinawb_uncheck,
                                          R.drawable.settings_share_weixin_uncheck,
                                          R.drawable.settings_share_tcwb_uncheck,
                                          R.drawable.settings_share_qzone_uncheck,
                                          R.drawable.settings_share_renren_uncheck,
                                          R.drawable.settings_share_sms_uncheck};
    private final LayoutInflater inflater;
    /**
     * -1 matches no position, so every icon starts unchecked.
     */
    private int selected = -1;

    public ShareAdapter(final SettingsActivity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        titles = this.activity.getResources().getStringArray(R.array.share_cellview_title);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return getShareItem(position);
    }
    
    public PresetItem getShareItem(int index) {
        PresetItem item = null;
        // Only positions below the title count produce an item; others yield null.
        if (index < titles.length) {
            item = new PresetItem();
            item.title = titles[index];
            // E.g. with selected 2, position 2 decodes the checked icon and every other position
            // decodes the unchecked one, fresh on each call.
            if (index == selected) {
                item.icon = BitmapFactory.decodeResource(activity.getResources(), checkedIcons[index]);
            } else {
                item.icon = BitmapFactory.decodeResource(activity.getResources(), uncheckedIcons[index]);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PresetItem shareItem = getShareItem(position);
        MenuCellHolder holder;
        if (convertView == null) {
            holder = new MenuCellHolder();
            convertView = inflater.inflate(R.layout.share_cell, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.logo);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            // The holder caches both child views in the tag, so recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (MenuCellHolder) convertView.getTag();
        }

        holder.text.setText(shareItem.title);
        holder.icon.setImageBitmap(shareItem.icon);

        return convertView;
    }
}

/*
 * Grid adapter for the built-in lock screen backgrounds; it marks the one chosen in preferences.
 * Devices with a version number below 15 see only the second image, so there positions index a
 * different, one-entry array. selectedIndex comes from the string preference "lockscreen_type" and
 * changes only through the setter.
 */
package com.renbero.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renbero.lock.util.LockUtils;

class LockscreenAdapter extends BaseAdapter {
    final SettingsActivity activity;
    private final int[] lowVersionImages = { R.drawable.lockscreen_default2 };
    private final int[] imageIds = { R.drawable.lockscreen_default1, R.drawable.lockscreen_default2 };
    private final Context context;
    private int selectedIndex;

    public LockscreenAdapter(final SettingsActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        // The preference is stored as text; a value that is not an integer makes the constructor
        // throw.
        selectedIndex = Integer.valueOf(LockUtils.getStringPref(this.context, "lockscreen_type", "0"));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selected) {
        selectedIndex = selected;
    }

    @Override
    public int getCount() {
        // getCount and loadBitmap must use the same test, or a position could run past the
        // one-entry array.
        if (LockUtils.getVersionNumber() < 15) {
            return lowVersionImages.length;
        }
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Each call decodes a fresh bitmap from resources; nothing is cached.
        return loadBitmap(position);
    }

    public Bitmap loadBitmap(int position) {
        if (LockUtils.getVersionNumber() < 15) {
            return BitmapFactory.decodeResource(context.getResources(), lowVersionImages[position]);
        }
        return BitmapFactory.decodeResource(context.getResources(), imageIds[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView logoView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lockscreen_cell, null);
            logoView = (ImageView) convertView.findViewById(R.id.logo);
            // The tag holds the ImageView so recycled views skip that lookup; the background
            // container is still found on every call.
            convertView.setTag(logoView);
        } else {
            logoView = (ImageView) convertView.getTag();
        }
        logoView.setImageBitmap(loadBitmap(position));
        // Only the cell whose position equals selectedIndex gets the checked background. E.g. with
        // selectedIndex 1 on a low-version device, no cell is checked.
        if (selectedIndex == position) {
            convertView.findViewById(R.id.logo_layout).setBackgroundResource(R.drawable.lockscreen_cell_bg_check);
        } else {
            convertView.findViewById(R.id.logo_layout).setBackgroundResource(R.drawable.lockscreen_cell_bg_uncheck);
        }
        return convertView;
    }
}

/*
 * Backs DZJYActivity's grid of share targets from three parallel string arrays (titles, package
 * names, share labels) and a fixed table of four icons. For each position, getView builds a
 * ShareItem through getShareItem and reuses cell views through a ShareCellHolder stored as the
 * view tag. The one position recorded by setCheckedPosition gets its highlighted icon instead of
 * the normal one. The highlight only moves when getView runs again for the affected cells, so a
 * caller that changes the checked position must also make the grid redraw.
 */
package com.renbero.lock;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DzjyAdapter extends BaseAdapter {

    private final DZJYActivity activity;
    private final LayoutInflater inflater;
    private final String[] titles;
    private final String[] packages;
    private final String[] labels;
    /**
     * -1 means no cell is highlighted, because real positions start at 0.
     */
    private int checkedPosition = -1;
    /**
     * Read by the same position as the string arrays, so entry i must match title i.
     * checkedIconResIds holds the highlighted version of each icon at the same index.
     */
    private final int[] iconResIds = new int[] {
            R.drawable.launchview_sinaweibo,
            R.drawable.launchview_weixin,
            R.drawable.launchview_qqweibo,
            R.drawable.launchview_qzone};
    private final int[] checkedIconResIds = new int[] {
            R.drawable.launchview_sinaweibo_check,
            R.drawable.launchview_weixin_check,
            R.drawable.launchview_qqweibo_check,
            R.drawable.launchview_qzone_check};

    public DzjyAdapter( DZJYActivity activity ) {
        this.activity = activity;
        this.inflater = LayoutInflater.from( this.activity );
        this.titles = activity.getResources().getStringArray(
                R.array.dzjy_cellview_title );
        this.packages = activity.getResources().getStringArray(
                R.array.dzjy_cellview_pkg );
        this.labels = activity.getResources().getStringArray( R.array.share_label );
    }

    public void setCheckedPosition( int position ) {
        checkedPosition = position;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Builds a new ShareItem on every call and decodes the normal icon from resources each time,
     * so nothing is cached between calls.
     */
    public ShareItem getShareItem( int position ) {
        ShareItem item = new ShareItem();
        item.title = titles[position];
        item.packageName = packages[position];
        item.icon = BitmapFactory.decodeResource(
                activity.getResources(), iconResIds[position] );
        item.label = labels[position];
        return item;
    }

    @Override
    public Object getItem( int position ) {
        return getShareItem( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ShareItem item = getShareItem( position );
        ShareCellHolder holder;
        // A null convertView means there is no recycled cell, so one is inflated and its two child
        // views are kept in a holder tag; later rebinds then skip findViewById.
        if( convertView == null ) {
            holder = new ShareCellHolder();
            convertView = inflater.inflate( R.layout.fastcall_cell, null );
            holder.icon = (ImageView) convertView.findViewById( R.id.logo );
            holder.text = (TextView) convertView.findViewById( R.id.text );
            convertView.setTag( holder );
        } else {
            holder = (ShareCellHolder) convertView.getTag();
        }
        holder.text.setText( item.title );
        // Only the checked cell swaps in its highlighted icon, and every other cell sets the
        // normal icon. A recycled view therefore never keeps a highlight from the position it
        // showed before.
        if( position == checkedPosition ) {
            item.icon = BitmapFactory.decodeResource(
                    activity.getResources(), checkedIconResIds[position] );
        }
        holder.icon.setImageBitmap( item.icon );
        return convertView;
    }
}

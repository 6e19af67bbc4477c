/*
 * Supplies AddCellActivity's grid with a fixed list of six preset pictures. Every cell shows a
 * decoded preset bitmap above the same "preset" caption. getItem returns that bitmap, so a caller
 * can use the chosen picture directly. Recycled cells keep their ImageView as the view tag.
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
import android.widget.TextView;

class PresetAdapter extends BaseAdapter {

    final AddCellActivity activity;
    private final Context context;
    private final String presetName;
    /**
     * The cell count and positions come straight from this array, so adding a drawable here adds
     * one grid cell.
     */
    private final int[] presetIcons = new int[] {
            R.drawable.launchview_female1,
            R.drawable.launchview_male1,
            R.drawable.launchview_female2,
            R.drawable.launchview_male2,
            R.drawable.launchview_blank1,
            R.drawable.launchview_blank2, };

    public PresetAdapter( AddCellActivity activity, Context context ) {
        this.activity = activity;
        this.context = context;
        this.presetName = context.getResources().getString( R.string.preset );
    }

    @Override
    public int getCount() {
        return presetIcons.length;
    }

    /**
     * Decodes a new bitmap on every call; the result is not cached, and getView and getItem each
     * decode their own copy.
     */
    public Bitmap getPresetBitmap( int position ) {
        return BitmapFactory.decodeResource(
                context.getResources(), presetIcons[position] );
    }

    @Override
    public Object getItem( int position ) {
        return getPresetBitmap( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ImageView view;
        // The caption is the same for every cell, so it is set only once when the cell is
        // inflated. Rebinding a recycled cell only replaces the image.
        if( convertView == null ) {
            convertView = LayoutInflater.from( context )
                    .inflate( R.layout.fastcall_cell, null );
            view = (ImageView) convertView.findViewById( R.id.logo );
            TextView textView = (TextView) convertView.findViewById( R.id.text );
            textView.setText( presetName );
            // The tag is the ImageView itself rather than a holder object, and the else branch
            // casts it back to an ImageView.
            convertView.setTag( view );
        } else {
            view = (ImageView) convertView.getTag();
        }
        view.setImageBitmap( getPresetBitmap( position ) );
        return convertView;
    }
}

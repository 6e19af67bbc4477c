/*
 * One cell of the launch grid: it shows an icon and label for a stored row and handles taps,
 * removal and reordering by reading and writing that row through the content provider, keyed by
 * cellId. A cell is an add cell, an application cell or a shortcut cell. Outside edit mode a tap
 * runs the row's action; in edit mode a tap opens the add screen. refresh dims the icon and shows
 * the finish control, and setPosition restores both and stores the new sequence.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.grid.CellItem;
import com.renbero.lock.util.LockUtils;

public class LaunchCellView extends CellItem {
    private final ImageView logoView;
    private final TextView labelView;
    private final ImageView deleteView;
    private final Activity activity;
    private final int cellId;
    private String label;
    private String target;
    private String extra;
    private int position;
    /**
     * Row action: 0 calls target, 1 sends an SMS to target with extra, and 2 shares; other values
     * do nothing on tap.
     */
    private final int actionType;
    private Bitmap icon;

    public LaunchCellView(final Activity context, final int type, final String label, final String target,
            final String extra, final int id, final int position, final int action, Bitmap iconBitmap) {
        super(context, type);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.launchview, this);
        activity = context;
        cellId = id;
        this.target = target;
        // A null extra becomes an empty string, so launchTarget never passes null.
        if(extra == null){
            this.extra = "";
        }else{
            this.extra = extra;
        }
        this.position = position;
        actionType = action;
        // The add cell ignores the given label and icon and uses the add string and drawable. Any
        // other cell without a bitmap falls back to the default drawable, but its icon field then
        // stays null.
        if (type == TYPE_ADD) {// The add cell view:
            this.label = getResources().getString(R.string.add);
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launchview_add);
        } else {
            this.label = label;
            if (null != iconBitmap) {
                icon = iconBitmap;
            } else {
                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launchview_default);
            }
        }
        logoView = (ImageView) this.findViewById(R.id.logo);
        logoView.setImageBitmap(iconBitmap);

        labelView = (TextView) this.findViewById(R.id.text);
        labelView.setText(this.label);
        deleteView = (ImageView) this.findViewById(R.id.delete);
        LockUtils.expandTouchArea(deleteView, 20);
    }

    /**
     * These setters ignore empty or null values, so a cell cannot be cleared through them.
     */
    public void setLabel(final String label) {
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
            this.label = label;
        }
    }

    public void setTarget(final String target) {
        if (!TextUtils.isEmpty(target)) {
            this.target = target;
        }
    }
    
    public void setExtra(final String extra) {
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
    }

    public void setIcon(final Bitmap icon) {
        if (icon != null) {
            this.icon = icon;
            logoView.setImageBitmap(this.icon);
        }
    }

    @Override
    public View getDeleteView() {
        return deleteView;
    }

    @Override
    public void onTap(boolean isEditing) {
        // While the main activity shows its home guide, every tap is swallowed.
        if (activity instanceof MainActivity && ((MainActivity) activity).hasHomeGuide()) {
            return;
        }
        switch (itemType) {
            case TYPE_APPLICATION:
                // Application cells with action 2 cannot be edited; in edit mode their taps do
                // nothing.
                if (isEditing && actionType != 2) {
                    Intent intent = new Intent(activity, AddCellActivity.class);
                    intent.putExtra("key_id", cellId);
                    activity.startActivity(intent);
                    LockUtils.slideUpTransition(activity);
                } else if (!isEditing) {
                    launchTarget();
                }
                break;
            case TYPE_SHORTCUT:
                if (!isEditing) {
                    launchTarget();
                }
                break;
            case TYPE_ADD:
                Intent intent = new Intent(activity, AddCellActivity.class);
                // Passes -1 where edit taps pass the cell's own id.
                intent.putExtra("key_id", -1);
                activity.startActivity(intent);
                LockUtils.slideUpTransition(activity);
                break;
        }
    }

    private void launchTarget() {
        switch (actionType) {
            case 0:
                LockUtils.callPhone(activity, target);
                break;
            case 1:
                LockUtils.sendSms(activity, target, extra);
                break;
            case 2:
                LockUtils.placeShare(activity, target, extra);
                break;
        }
    }

    @Override
    public void onRemoved() {
        Uri uri = ContentUris.withAppendedId(DatabaseHelper.FASTCALL_URI, cellId);
        activity.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void refresh() {
        // setAlpha takes 0 to 255, so 140 dims the icon to about 55% opacity.
        MainActivity.getInstance().setFinishVisible(true);
        logoView.setAlpha(140);
    }

    @Override
    public void setPosition(int newIndex) {
        // change icon transparency and finish visibility
        MainActivity.getInstance().setFinishVisible(false);
        logoView.setAlpha(250);

        // store the new position of the item
        if (position != newIndex) {
            ContentValues values = new ContentValues();
            values.put("seq", Integer.valueOf(newIndex));
            Uri updateUri = ContentUris.withAppendedId(DatabaseHelper.FASTCALL_URI, cellId);
            activity.getContentResolver().update(updateUri, values, null, null);
            position = newIndex;
        }
    }
}

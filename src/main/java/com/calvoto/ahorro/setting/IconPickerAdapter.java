/*
 * Shows the available category icons in the picker of SettingCategoryEdit, one square image per
 * icon name. Each name maps to the drawable icon_g_ plus that name. The name equal to selectedIcon
 * gets the tap colour and its position is stored in edit.selectedPosition, while the others get
 * the normal background.
 */
package com.calvoto.ahorro.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvoto.ahorro.R;

import java.lang.ref.WeakReference;

class IconPickerAdapter extends ArrayAdapter {
    final SettingCategoryEdit edit;
    private WeakReference<Context> contextRef;

    public IconPickerAdapter(final SettingCategoryEdit activity, Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.edit = activity;
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public View getView(int position, View conv, ViewGroup parent) {
        ImageView imageView;

        // New cells are IconPickerItemView so they stay square; recycled cells are reused and
        // fully reset below.
        if (conv == null) {
            imageView = new IconPickerItemView(this, contextRef.get());
        }
        else {
            imageView = (ImageView) conv;
        }

        int iconId = edit.getResources().getIdentifier("icon_g_" + getItem(position), "drawable", edit.getPackageName());

        imageView.setImageResource(iconId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The background is set in both branches because a recycled cell may previously have shown
        // the selected icon.
        if (!((String) getItem(position)).equals(edit.selectedIcon)) {
            imageView.setBackgroundResource(R.drawable.category_edit_background);
        }
        else {
            imageView.setBackgroundResource(R.color.category_tap);
            edit.selectedPosition = position;
        }

        return imageView;
    }
}

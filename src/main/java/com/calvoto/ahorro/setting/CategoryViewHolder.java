/*
 * Holds the name, icon and reorder handle views of one category row, looked up once when the row
 * is created. It also reacts to drag state: the row turns black while it is selected for dragging
 * and goes back to the divider colour when it is released.
 */
package com.calvoto.ahorro.setting;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.touch.ItemStateListener;

class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {
    final SettingCategory category;
    TextView nameView;
    ImageView iconView;
    ImageView reorderView;

    public  CategoryViewHolder(final SettingCategory activity, View itemView) {
        super(itemView);
        category = activity;

        nameView = (TextView) itemView.findViewById(R.id.category_name);
        iconView = (ImageView) itemView.findViewById(R.id.category_icon);
        reorderView = (ImageView) itemView.findViewById(R.id.reorder);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(category.getResources().getColor(R.color.categroy_devider));
    }
}

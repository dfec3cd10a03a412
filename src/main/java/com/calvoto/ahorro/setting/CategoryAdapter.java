/*
 * Backs the RecyclerView of categories on SettingCategory, where each item is a ContentValues
 * holding name, icon and _id. Binding maps the icon value to a drawable named icon_g_ plus that
 * value, and shows a localized name when the stored name matches a string resource. In edit mode
 * each row shows a reorder handle whose touch starts a drag through the DragStarter, and
 * onItemMove swaps the items. Outside edit mode a tap opens SettingCategoryEdit for that item.
 * Each row's position is kept in its view tag so the one shared click listener can find the item.
 */
package com.calvoto.ahorro.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.touch.DragStarter;
import com.calvoto.ahorro.touch.ItemActionListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        ItemActionListener {
    final SettingCategory category;
    /**
     * Raw list of ContentValues rows, replaced through setItems.
     */
    public List items = null;
    private WeakReference<Context> contextRef;
    /**
     * Receives the holder whose reorder handle was pressed, to begin a drag.
     */
    DragStarter callback;

    public CategoryAdapter(final SettingCategory activity, Context context, List itemsSet, DragStarter dragStarter) {
        super();
        this.category = activity;
        contextRef = new WeakReference<Context>(context);
        items = itemsSet;
        this.callback = dragStarter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public void bindItem(CategoryViewHolder holder, int position) {

        Context context = contextRef.get();
        ContentValues item = (ContentValues) items.get(position);
        String name = item.getAsString("name");
        String icon = item.getAsString("icon");

        // getIdentifier returns 0 when nothing matches; an icon value x looks up the drawable
        // icon_g_x.
        int iconId = context.getResources().getIdentifier("icon_g_" + icon, "drawable", context.getPackageName());
        int nameId = context.getResources().getIdentifier(name, "string", context.getPackageName());

        // A name that matches a string resource is shown localized; any other name is shown as
        // stored.
        if (nameId != 0)
            name = context.getResources().getString(nameId);
        // onClick reads this tag back, so it must be refreshed on every bind because holders are
        // reused across positions.
        holder.itemView.setTag(position);
        holder.nameView.setText(name);
        holder.nameView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        holder.iconView.setImageResource(iconId);
        if (category.editMode)
            holder.reorderView.setVisibility(View.VISIBLE);
        else
            holder.reorderView.setVisibility(View.GONE);
        // A new touch listener is attached on each bind so that it refers to this holder.
        holder.reorderView.setOnTouchListener(new CategoryDragTouchListener(this, holder));
        holder.itemView.setOnClickListener(this);
    }

    public void setItems(List itemsSet) {
        // Empties every old ContentValues and the old list before swapping, so the caller must
        // pass a different list object, or the new data is wiped as well.
        if (this.items != null) {
            for (ContentValues cv : (List<ContentValues>) this.items) {
                if (cv != null) {
                    cv.clear();
                }
            }
            this.items.clear();
        }

        this.items = itemsSet;
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two entries are exchanged. Moving row 0 straight to 2 swaps them and leaves row
        // 1 in place, so a true reorder needs moves of one step at a time.
        Collections.swap(items, fromPosition, toPosition);
        this.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_list_item_category, parent, false);
        return new CategoryViewHolder(category, view);
    }

    @Override
    public void onClick(View v) {
        if (!category.editMode) {
            // The tag set in bindItem gives the position of the tapped row.
            ContentValues item = (ContentValues) items.get((Integer) v.getTag());
            Intent intent = new Intent(this.category, SettingCategoryEdit.class);

            intent.putExtra("target", this.category.currentType);
            intent.putExtra("categoryId", item.getAsInteger("_id"));
            intent.putExtra("icon", item.getAsString("icon"));
            intent.putExtra("name", item.getAsString("name"));
            intent.putExtra("canDelete", true);
            intent.putExtra("position", ((Integer) v.getTag()).intValue());
            this.category.startActivityForResult(intent, SettingCategory.REQUEST_EDIT);
        }
    }
}

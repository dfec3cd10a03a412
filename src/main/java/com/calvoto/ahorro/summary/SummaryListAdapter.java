/*
 * Builds one list row per category-ratio entry: rank label, ratio percentage, localized name,
 * normal and pressed icons, currency amount, and a color chosen by rank. Rows get the fragment's
 * touch and click listeners, and OrderClickListener later parses the rank label back into a
 * position. The items list is the fragment's entries list; setItems empties the old list before
 * taking the new one.
 */
package com.calvoto.ahorro.summary;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SummaryListAdapter extends BaseAdapter {

    ArrayList items;
    /**
     * Held weakly; getView dereferences it without a check, so it relies on the context still
     * being alive.
     */
    private WeakReference<Context> contextRef;
    private int layoutId = R.layout.summary_data_list_item;
    final SummaryFragment fragment;

    public SummaryListAdapter(SummaryFragment fragment, Context context, ArrayList items) {
        super();
        this.fragment = fragment;
        contextRef = new WeakReference(context);
        this.items = items;
    }

    /**
     * Empties every entry map and the list itself, then drops the reference; the fragment calls
     * this from onDestroy.
     */
    public void clearItems() {
        if(items != null) {
            ContentValues item;
            for (Object initialItem : items) {
                item = (ContentValues) initialItem;
                if (item != null) {
                    item.clear();
                }
            }
            items.clear();
        }
        items = null;
    }

    /**
     * The old list is emptied before the swap, so anything else still holding it sees an empty
     * list.
     */
    public void setItems(ArrayList newItems) {
        items.clear();
        items = newItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = this.contextRef.get();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row; convertView is not reused.
        View view = inflater.inflate(layoutId, parent, false);
        TextView orderLabel = (TextView) view.findViewById(R.id.label_order);
        TextView ratioLabel = (TextView) view.findViewById(R.id.label_ratio);
        TextView categoryName = (TextView) view.findViewById(R.id.category_name);
        TextView amountLabel = (TextView) view.findViewById(R.id.label_amount);
        ImageView categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
        ImageView pressedIcon = (ImageView) view.findViewById(R.id.category_icon_pressed);
        View colorView = view.findViewById(R.id.category_color);
        orderLabel.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        ratioLabel.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        categoryName.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        amountLabel.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        ContentValues entry = (ContentValues) items.get(position);
        // The rank is one-based with a trailing dot, so position 0 shows "1.".
        orderLabel.setText(String.valueOf(position + 1) + ".");
        // The ratio is in tenths of a percent. For 100 and above, integer division drops the
        // tenth, so 253 shows "25%". Below 100 the tenth is kept, so 57 shows "5.7%" and 50 shows
        // "5.0%".
        int ratio = entry.getAsInteger("ratio");
        if(ratio >= 100) {
            ratioLabel.setText((ratio / 10) + "%");
        } else {
            ratioLabel.setText(((float)ratio / 10d) + "%");
        }
        String name = entry.getAsString("name");
        String icon = entry.getAsString("icon");
        // Icons are looked up by name among drawables prefixed icon_h_ and icon_hp_; a missing one
        // gives id 0.
        int iconNormal = context.getResources().getIdentifier("icon_h_" + icon, "drawable", context.getPackageName());
        int iconPressed = context.getResources().getIdentifier("icon_hp_" + icon, "drawable", context.getPackageName());
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        String nameText = name;
        if(resId != 0) {
            nameText = context.getResources().getString(resId);
        }
        String color;
        if(position < fragment.colors.length) {
            color = fragment.colors[position];
        } else {
            // past the palette, cycle through all colors but the first
            int index = (position - 20) % 19;
            color = fragment.colors[index + 1];
        }
        // Uses the fragment's currency format, which onDestroy sets to null.
        amountLabel.setText(fragment.currencyFormat.format(entry.getAsDouble("amount")));
        categoryName.setText(nameText);
        categoryIcon.setImageResource(iconNormal);
        pressedIcon.setImageResource(iconPressed);
        colorView.setBackgroundColor(Color.parseColor(color));
        view.setOnTouchListener(fragment.touchListener);
        view.setOnClickListener(fragment.itemClickListener);
        return view;
    }

}

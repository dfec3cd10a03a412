/*
 * Supplies the navigation drawer's rows from two parallel arrays, holding a title and an icon
 * resource for each position. The row count follows titles, so icons needs at least as many
 * entries, and each item id is simply its position.
 */
package com.calvoto.ahorro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.customview.TypefaceCache;

public class DrawerListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String titles[];
    int icons[];
    final AhorroMain main;

    public DrawerListAdapter(AhorroMain main, Context context, String titles[],
            int icons[]) {
        super();
        this.main = main;
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    public int getCount() {
        return titles.length;
    }

    public Object getItem(int position) {
        return titles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call rather than reusing the passed-in view, and fetches the
     * shared typeface through TypefaceCache each time; the title and icon are taken from the same
     * index.
     */
    public View getView(int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        TextView title = (TextView) itemView.findViewById(R.id.drawer_text);
        ImageView icon = (ImageView) itemView.findViewById(R.id.drawer_icon);
        title.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        title.setText(titles[position]);
		icon.setImageResource(icons[position]);
		return itemView;
    }
}

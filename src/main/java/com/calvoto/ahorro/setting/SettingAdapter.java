/*
 * Builds the rows of the main settings list from parallel arrays of names and icons, so icons
 * needs an entry for each name. Most rows use the plain layout. Row 2 also shows the stored
 * currency code, and row 3 carries the passcode switch. While drawing those two rows the adapter
 * stores their views on the activity as currencyText and lockSwitch, and attaches the activity's
 * checked listener to the switch.
 */
package com.calvoto.ahorro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TypefaceCache;

public class SettingAdapter extends BaseAdapter {
    final SettingActivity activity;
    Context context;
    LayoutInflater inflater;
    String[] names;
    int[] icons;

    public SettingAdapter(final SettingActivity activity, Context context, String[] itemNames,int[] itemIcons) {
        super();
        this.activity = activity;
        this.context = context;
        names = itemNames;
        icons = itemIcons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutId = R.layout.setting_list_item;

        // Layouts differ by position, so a fresh view is inflated each time instead of reusing
        // convertView, which might hold a different layout.
        if (position == 2)
            layoutId = R.layout.setting_list_item_subtitle;
        else if (position == 3)
            layoutId = R.layout.setting_list_item_switch;

        convertView = inflater.inflate(layoutId, parent, false);

        TextView textView = (TextView) convertView
                .findViewById(R.id.setting_list_text);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.setting_list_icon);

        textView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        textView.setText(names[position]);
        imageView.setImageResource(icons[position]);

        if (position == 2) {
            TextView currencyText = (TextView) convertView
                    .findViewById(R.id.setting_subtitle);
            currencyText.setTypeface(TypefaceCache.loadTypeface(context,
                    "msyh.ttf"));
            // Falls back to "TWD" when no currency code is stored.
            currencyText.setText(activity.prefs.getString("currencyCode", "TWD"));
            activity.currencyText = currencyText;
        } else if (position == 3) {
            activity.lockSwitch = (Switch) convertView
                    .findViewById(R.id.setting_switch);
            activity.lockSwitch.setTypeface(TypefaceCache.loadTypeface(
                    context, "msyh.ttf"));

            // Any non-empty stored passcode shows the switch as on.
            if (activity.prefs.getString("passcode", "").length() > 0) {
                activity.lockSwitch.setChecked(true);
            } else {
                activity.lockSwitch.setChecked(false);
            }

            // The switch comes from a fresh inflate and gets setChecked before this listener is
            // attached, so redrawing the row does not fire the listener.
            activity.lockSwitch
                    .setOnCheckedChangeListener(activity.checkedListener);
        }

        return convertView;
    }
}

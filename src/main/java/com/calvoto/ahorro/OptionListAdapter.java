/*
 * Builds the option rows of the add-record screen and stores each row's subtitle view in an
 * AddRecords field. Titles come from the record_options string array, icons from a fixed
 * three-entry table, and subtitles from the current AddRecords selections. The routine row is
 * relabelled for income records and can be disabled when editing an existing record.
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

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class OptionListAdapter extends BaseAdapter {
    final AddRecords records;
    /**
     * Held weakly so the adapter alone does not keep the context alive; getView reads it back on
     * each call.
     */
    private WeakReference<Context> contextRef;
    private int layoutId = R.layout.addrecord_optionlist_item;
    private String options[];
    /**
     * One icon per visible row; positions index this array, so getCount must not exceed three.
     */
    private int iconIds[] = {R.drawable.icon_op_description,
                             R.drawable.icon_op_account,
                             R.drawable.icon_op_repeat};

    public OptionListAdapter(AddRecords addRecords, Context context) {
        super();
        records = addRecords;
        contextRef = new WeakReference(context);
        options = context.getResources().getStringArray(R.array.record_options);
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    // The last option title is only used as the income variant of the routine row.
    public int getCount() {
        return -1 + options.length;
    }

    public Object getItem(int position) {
        return options[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Context context;
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        context = contextRef.get();
        row = convertView;
        // Reuses a recycled row when one is passed; only a null convertView inflates a new layout.
        if (row == null) {
            row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false);
        }
        titleView = (TextView) row.findViewById(R.id.option_title);
        subtitleView = (TextView) row.findViewById(R.id.option_subtitle);
        iconView = (ImageView) row.findViewById(R.id.option_icon);
        titleView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        subtitleView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        titleView.setText(options[position]);
        iconView.setImageResource(iconIds[position]);
        // Position 0 shows the description. The rows at AddRecords.REQUEST_ACCOUNT and
        // REQUEST_ROUTINE show the chosen account name and routine cycle, each looked up by index
        // in AddRecords arrays.
        if (position == 0) {
            subtitleView.setText(records.description);
            // Each rebind replaces the stored view, so AddRecords holds the subtitle of the row
            // drawn last.
            records.descriptionView = subtitleView;
        } else if (position == AddRecords.REQUEST_ACCOUNT) {
            subtitleView.setText(records.accountNames[records.accountIndex]);
            records.accountView = subtitleView;
        } else if (position == AddRecords.REQUEST_ROUTINE) {
            // Income records take the next title in the array, the final entry that getCount
            // leaves out.
            if (records.recordType.equals("income")) {
                titleView.setText(options[position + 1]);
            }
            subtitleView.setText(records.routineTypes[records.routineCycle]);
            records.routineView = subtitleView;
        }
        return row;
    }

    public boolean isEnabled(int position) {
        boolean enabled;
        enabled = true;
        if (position == AddRecords.REQUEST_ROUTINE) {
            // Both dates become yyyyMMdd integers; with fixed-width fields numeric order matches
            // calendar order, so records.date with its dashes removed compares directly.
            int today = Integer.valueOf((new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date())).intValue();
            // New records (record null) always allow the routine row; an existing one disables it
            // when editType is 0 or its date is before today.
            if (records.record != null && (records.editType == 0 || 
                    Integer.valueOf(records.date.replace("-", "")).intValue() < today)) {
                enabled = false;
            }
        }
        return enabled;
    }
}

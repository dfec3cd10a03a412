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
    private WeakReference contextRef;
    private int layoutId = R.layout.addrecord_optionlist_item;
    private String options[];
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

    public Object getItem(int i) {
        return options[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View view2;
        Context context;
        TextView textview;
        TextView textview1;
        ImageView imageview;
        context = (Context) contextRef.get();
        view2 = view;
        if (view2 == null) {
            // Inflate only when no recycled row is given; passing false leaves attaching the row
            // to the list.
            view2 = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutId, viewgroup, false);
        }
        textview = (TextView) view2.findViewById(R.id.option_title);
        textview1 = (TextView) view2.findViewById(R.id.option_subtitle);
        imageview = (ImageView) view2.findViewById(R.id.option_icon);
        textview.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        textview1.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        textview.setText(options[i]);
        // iconIds has three entries, so getCount (options minus one) must not go above three.
        imageview.setImageResource(iconIds[i]);
        // Each row hands its subtitle view back to records so later changes can update that text
        // in place; the request code constants double as row positions.
        if (i == 0) {
            textview1.setText(records.description);
            records.descriptionView = textview1;
        } else if (i == AddRecords.REQUEST_ACCOUNT) {
            textview1.setText(records.accountNames[records.accountIndex]);
            records.accountView = textview1;
        } else if (i == AddRecords.REQUEST_ROUTINE) {
            if (records.recordType.equals("income")) {
                // For income, the title comes from the next entry, the last one that getCount
                // leaves out.
                textview.setText(options[i + 1]);
            }
            textview1.setText(records.routineTypes[records.routineCycle]);
            records.routineView = textview1;
        }
        return view2;
    }

    public boolean isEnabled(int i) {
        boolean flag;
        flag = true;
        if (i == AddRecords.REQUEST_ROUTINE) {
            // Today as a yyyyMMdd integer, so numeric comparison follows calendar order.
            int j = Integer.valueOf((new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date())).intValue();
            // Dashes are stripped so the stored date compares against today's number. The routine
            // row is disabled for an existing record when editType is 0 or its date is before
            // today.
            if (records.record != null && (records.editType == 0 || 
                    Integer.valueOf(records.date.replace("-", "")).intValue() < j)) {
                flag = false;
            }
        }
        return flag;
    }
}

/*
 * Lists currencies as name and code rows for SettingCurrency, with a check mark on the selected
 * one. Names and codes are kept as parallel lists, so index i in one matches index i in the other,
 * and getItem returns the code. While drawing, the adapter hands the visible check mark view to
 * the activity as currency.iconView. The click listener hides that view before showing the check
 * on the tapped row.
 */
package com.calvoto.ahorro.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TypefaceCache;

import java.util.ArrayList;

public class CurrencyAdapter extends BaseAdapter {
    final SettingCurrency currency;
    private ArrayList names = new ArrayList();
    private ArrayList codes = new ArrayList();
    private int selectedIndex = 0;
    LayoutInflater inflater;
    private Typeface typeface = null;

    public CurrencyAdapter(final SettingCurrency activity, Context context, String[] nameList, String[] codeList) {
        super();
        currency = activity;
        names = new ArrayList();

        // Only nameList's length drives the loop, so codeList must be at least as long.
        for (int i = 0; i < nameList.length; i++) {
            names.add(nameList[i]);
            codes.add(codeList[i]);
        }
        // The first selection is taken from the activity; setData can change it later.
        selectedIndex = currency.selectedIndex;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = TypefaceCache.loadTypeface(context, "msyh.ttf");
    }

    public void setData(ArrayList nameList, ArrayList codeList, int index) {
        names = nameList;
        codes = codeList;
        selectedIndex = index;
        // Cleared so that a stale check view is not hidden later; getView sets it again when it
        // draws the selected row.
        currency.iconView = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated every time, ignoring the recycled view, so no row can carry over
        // another position's check mark.
        convertView = inflater.inflate(R.layout.setting_list_item_currency, parent, false);

        TextView nameText = (TextView) convertView.findViewById(R.id.setting_currency_name);
        TextView codeText = (TextView) convertView.findViewById(R.id.setting_currency_code);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.setting_currency_check);

        nameText.setTypeface(typeface);
        codeText.setTypeface(typeface);
        nameText.setText((CharSequence) names.get(position));
        codeText.setText((CharSequence) codes.get(position));

        if (position != selectedIndex)
            iconView.setVisibility(View.GONE);
        else {
            iconView.setVisibility(View.VISIBLE);
            // Only the most recently drawn selected row is remembered; if that row is never drawn,
            // iconView stays null.
            currency.iconView = iconView;
        }

        return convertView;
    }
}

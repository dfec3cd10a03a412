/*
 * Opens the detail of a tapped category row by reading back the row's rank label, as the list
 * adapter writes it, and turning it into a zero-based index.
 */
package com.calvoto.ahorro.summary;

import android.view.View;
import android.widget.TextView;

import com.calvoto.ahorro.R;

class OrderClickListener implements View.OnClickListener {

    final SummaryFragment fragment;

    OrderClickListener(SummaryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TextView orderLabel = (TextView) v.findViewById(R.id.label_order);
        // A label "3." becomes 3, then index 2.
        int position = Integer.valueOf(orderLabel.getText().toString().replace(".", ""));
        fragment.showCategoryDetail(position - 1);
    }

}

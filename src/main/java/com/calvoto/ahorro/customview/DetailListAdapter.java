/*
 * Adapts the owner ItemDetailDialog's items list, read as ContentValues rows, to list rows showing
 * date, account name, amount and an info icon. Counts and items are read straight from the owner's
 * list each time, and the account name is looked up by id through a FinanceDataManager created
 * once per adapter.
 */
package com.calvoto.ahorro.customview;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.db.FinanceDataManager;
import com.calvoto.ahorro.R;

public class DetailListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private FinanceDataManager accountLookup;
    /**
     * Its items list backs every count, item and row, and its currencyFormat formats the amounts.
     */
    final ItemDetailDialog owner;

    public DetailListAdapter(ItemDetailDialog ownerDialog, Context context) {
        super();
        owner = ownerDialog;
        this.context = context;
        accountLookup = new FinanceDataManager(context);
    }

    @Override
    public int getCount() {
        return owner.items.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // always inflate a new row view
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Since the info icon below is only ever hidden and never shown again, reusing a recycled
        // row could leave it hidden for an item that has a description.
        view = inflater.inflate(R.layout.dialog_detaillist_item, parent, false);
        TextView dateView = (TextView) view.findViewById(R.id.item_date);
        TextView accountView = (TextView) view.findViewById(R.id.item_account);
        TextView amountView = (TextView) view.findViewById(R.id.item_amount);
        ImageView infoView = (ImageView) view.findViewById(R.id.item_info);

        dateView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        accountView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        amountView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));

        ContentValues item = (ContentValues) owner.items.get(position);
        String date = item.getAsString("date");
        // Rows carry only account_id; the displayed name is looked up under "account" by that id.
        String account = accountLookup.getNameById("account", item.getAsInteger("account_id"));
        double amount = item.getAsDouble("amount");
        String descr = item.getAsString("descr");

        dateView.setText(date.replace("-", "/"));
        accountView.setText(account);
        amountView.setText(owner.currencyFormat.format(amount));
        // descriptions are optional, thus the info icon must be conditionally marked visible or
        // invisible
        if (descr.length() == 0) {
            // GONE frees the icon's space, and DetailItemClickListener checks this visibility to
            // decide whether a click opens a description.
            infoView.setVisibility(View.GONE);
        }

        return view;
    }

}

/*
 * Supplies the SelectionDialog's list rows from a string array and shows a check mark only on the
 * row at selectedPosition. When that row is built, its check image is stored in the dialog's
 * selectedIndicator so SelectionItemClickListener can hide it once another row is chosen.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class SelectionAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	/**
	 * Index of the checked row; SelectionItemClickListener updates it on each click.
	 */
	int selectedPosition = 0;
	LayoutInflater inflater;
	final SelectionDialog dialog;

	public SelectionAdapter(SelectionDialog dialog, Context context, String[] values, int selected) {
		super();
		this.dialog = dialog;
		this.context = context;
		this.items = values;
		this.selectedPosition = selected;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.dialog_selectlist_item, parent, false);
		TextView nameView = (TextView) item.findViewById(R.id.item_name);
		ImageView checkView = (ImageView) item.findViewById(R.id.item_selected);

        nameView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        nameView.setText(items[position]);
		
		if(selectedPosition != position) {
			checkView.setVisibility(View.GONE);
		}
		else {
			checkView.setVisibility(View.VISIBLE);
			// Only the most recently built checked row is remembered; rebuilding it replaces the
			// stored view.
			dialog.selectedIndicator = checkView;
		}
		
		return item;
	}

}

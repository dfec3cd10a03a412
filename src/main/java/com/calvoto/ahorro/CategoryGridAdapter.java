/*
 * Supplies one page of the category grid in the add-record screen. Each cell maps to the global
 * index page * categoriesPerPage + position in the host's categories list. It shows a localized
 * name and an icon found by resource name. It also tells the host when the cell for the
 * preselected category is first drawn. The context is held weakly and the host strongly.
 */
package com.calvoto.ahorro;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.customview.TypefaceCache;

import java.lang.ref.WeakReference;

class CategoryGridAdapter extends BaseAdapter {
	private int count = 0;
	private int page = 0;
	final AddRecords host;
	/**
	 * Weak, so the adapter does not keep the context alive.
	 */
	private WeakReference<Context> contextRef;

	public CategoryGridAdapter(AddRecords host, Context context, int page, int count) {
		this.host = host;
		this.count = count;
		this.page = page;
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; cells read host.categories directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView = convertView;
		Context context = this.contextRef.get();

		// Recycled cells are reused, and a layout is inflated only when convertView is null.
		if (gridView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.category_grid_item, parent, false);
		}

		ImageView icon = (ImageView) gridView.findViewById(R.id.category_icon);
		TextView label = (TextView) gridView.findViewById(R.id.category_name);

		label.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));

		// Example: with 8 categories per page, page 1 at position 3 reads category index 11.
		ContentValues category = (ContentValues) this.host.categories.get(this.page * this.host.categoriesPerPage + position);
		String categoryName = category.getAsString("name");
		// The stored name is tried as a string resource name; 0 means no such resource, so the raw
		// name is shown.
		int id = context.getResources().getIdentifier(categoryName, "string", context.getPackageName());

		if (id != 0)
			categoryName = context.getResources().getString(id);
		label.setText(categoryName);

		String iconName = category.getAsString("icon");
		// Icon drawables are named icon_g_ followed by the stored icon name.
		id = this.host.getResources().getIdentifier("icon_g_" + iconName, "drawable", this.host.getPackageName());
		icon.setImageResource(id);

		// Fires only while no category view is selected, so the first drawn cell matching
		// selectedCategoryIndex becomes the selection and later redraws leave it alone.
		if (this.host.selectedCategoryView == null && this.page * this.host.categoriesPerPage + position == this.host.selectedCategoryIndex)
			this.host.categorySelected(gridView);

		return gridView;
	}
}

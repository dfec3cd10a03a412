/*
 * Binds a RecordListFragment's records, one ContentValues per row, to freshly inflated list rows.
 * Each row looks up its category name and icon in the database by category_id and formats the
 * amount with the host's currency format. It wires its delete button to the host's listener, with
 * the row position as tag. It also gets a layout transition built from two animators shared by all
 * rows. The host's selectedCell lets one row keep its delete button visible when the list is
 * rebuilt.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.db.FinanceDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExpenseListAdapter extends BaseAdapter {
	/**
	 * Untyped list of ContentValues; getView and clearRecords cast each element.
	 */
	ArrayList records = null;
	final RecordListFragment host;
	/**
	 * Weak, so the adapter does not keep the context alive.
	 */
	WeakReference contextRef;
	
	/**
	 * Both animators are created once and used by the layout transition of every row.
	 */
	Animator rotateInAnimator, rotateOutAnimator;

	public ExpenseListAdapter(RecordListFragment host, Context context, ArrayList records) {
		this.host = host;
		this.contextRef = new WeakReference<Context>(context);
		this.records = records;

		createAnimators();
	}

	/**
	 * Clears each record's values, then the list itself, which is the same list object passed in,
	 * so the caller's list is emptied too; it also detaches the animators.
	 */
	public void clearRecords() {
		if (this.records != null)
			for (ContentValues record : (ArrayList<ContentValues>) this.records)
				record.clear();

		this.records.clear();
		
		// Only rotateInAnimator is checked because createAnimators sets both and this method nulls
		// both, so they are null or set together.
		if (rotateInAnimator != null) {
			rotateInAnimator.removeAllListeners();
			rotateInAnimator = null;
			rotateOutAnimator.removeAllListeners();
			rotateOutAnimator = null;
		}
	}

	/**
	 * Rotate-in turns an appearing view from 90 to 0 degrees about Y; rotate-out turns a
	 * disappearing view from 0 to 90.
	 */
	public void createAnimators() {
		// The system's short animation time, in milliseconds.
		long duration = ((Context) contextRef.get()).getResources().getInteger(android.R.integer.config_shortAnimTime);
		rotateInAnimator = ObjectAnimator.ofFloat(null, "rotationY", 90, 0).setDuration(duration);
		// At its end this listener sets the target's Y rotation back to 0.
		rotateInAnimator.addListener(new ExpenseRotateYListener(this));

		rotateOutAnimator = ObjectAnimator.ofFloat(null, "rotationY", 0, 90).setDuration(duration);
		// At its end this listener sets the target's X rotation back to 0.
		rotateOutAnimator.addListener(new ExpenseRotateXListener(this));
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = (Context) this.contextRef.get();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so every call inflates a new row and later opens its own
		// database helper.
		View listItem = inflater.inflate(R.layout.expense_list_item, parent, false);

		ImageView iconBackground = (ImageView) listItem.findViewById(R.id.cell_background);
		TextView amountLabel = (TextView) listItem.findViewById(R.id.expense_amount);
		TextView categoryLabel = (TextView) listItem.findViewById(R.id.category_name);
		ImageView categoryIcon = (ImageView) listItem.findViewById(R.id.category_icon);
		ImageButton deleteButton = (ImageButton) listItem.findViewById(R.id.button_delete);
		LinearLayout recordContainer = (LinearLayout) listItem.findViewById(R.id.record_container);

		iconBackground.setImageResource(R.drawable.income_list);
		
		LayoutTransition transition = new LayoutTransition();
		transition.setAnimator(LayoutTransition.APPEARING, rotateInAnimator);
		transition.setAnimator(LayoutTransition.DISAPPEARING, rotateOutAnimator);
		recordContainer.setLayoutTransition(transition);

		Typeface typeFace = TypefaceCache.loadTypeface(context, "msyh.ttf");
		categoryLabel.setTypeface(typeFace);
		amountLabel.setTypeface(typeFace);

		// Opened for this row only and closed once both category lookups are done.
		FinanceDataManager dbHelper = new FinanceDataManager(context);

		ContentValues record = (ContentValues) records.get(position);
		// amount must be present, since the Double is unboxed.
		double amount = record.getAsDouble("amount");
		String categoryName = dbHelper.getNameById("category", record.getAsInteger("category_id"));
		// The category name is tried as a string resource name and replaced by its localized text
		// when one exists (id not 0).
		int id = context.getResources().getIdentifier(categoryName, "string", context.getPackageName());
		if (id != 0)
			categoryName = context.getResources().getString(id);
		String categoryIconName = dbHelper.getCategoryIcon(record.getAsInteger("category_id"));
		// The icon drawable is named icon_w_ followed by the category's icon name.
		id = context.getResources().getIdentifier("icon_w_" + categoryIconName, "drawable", context.getPackageName());

		dbHelper.close();

		amountLabel.setText(this.host.currencyFormat.format(amount));
		categoryLabel.setText(categoryName);
		categoryIcon.setImageResource(id);

		// The position is stored as a string tag so the shared delete listener and the selection
		// check below can tell which row it is.
		deleteButton.setTag(String.valueOf(position));
		deleteButton.setOnClickListener(this.host.deleteClickListener);

		// Keep the delete button shown on the row that was expanded before the list was rebuilt
		if (this.host.selectedCell != null) {
			View selectedDeleteButton = this.host.selectedCell.findViewById(R.id.button_delete);
			// Reads the position from the previously selected cell's tag; on a match, selectedCell
			// moves to this new row so it tracks the latest view for that position.
			int selectedPosition = Integer.valueOf((String) selectedDeleteButton.getTag()).intValue();
			if (selectedPosition == position) {
				deleteButton.setVisibility(View.VISIBLE);
				this.host.selectedCell = ((ViewGroup) listItem);
			}
		}

		return listItem;
	}
}

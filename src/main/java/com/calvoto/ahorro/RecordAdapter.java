/*
 * Supplies one list row per ContentValues record for a day page. Each row shows the amount,
 * formatted with the host's currency format, together with the category's name and icon. The name
 * and icon are looked up in the database by category_id and resolved to app resources where one
 * exists. The delete button of each row carries its position as a tag and uses the host's delete
 * listener. Every row gets a layout transition built on the adapter's two shared flip animators.
 * The context is held weakly and must still be alive whenever animators or rows are built.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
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

public class RecordAdapter extends BaseAdapter
{

	final ExpenseDayFragment host;
	ArrayList records = null;
	/**
	 * A weak reference does not keep the context alive; get() returns null once it has been
	 * collected, so the adapter is only usable while its context lives.
	 */
	WeakReference contextRef = null;
	/**
	 * Created once in createAnimators and shared by the transitions of every row.
	 */
	Animator rotateInAnimator;
	Animator rotateOutAnimator;

	public RecordAdapter(ExpenseDayFragment host, Context context,
			ArrayList records)
	{
		this.host = host;
		contextRef = new WeakReference<Context>(context);
		this.records = records;

		createAnimators();
	}

	/**
	 * Each record's ContentValues is emptied in place before the list is cleared, so other holders
	 * of the same objects see them empty too. Then the listeners on both animators are removed and
	 * both are dropped.
	 */
	public void clearRecords()
	{
		if (records != null)
		{
			for (Object r : records)
			{
				((ContentValues) r).clear();
			}
		}
		records.clear();
		
		// Only the rotate-in animator is checked, because createAnimators always sets both
		// together.
		if(rotateInAnimator != null)
		{
			rotateInAnimator.removeAllListeners();
			rotateInAnimator = null;
			
			rotateOutAnimator.removeAllListeners();
			rotateOutAnimator = null;
		}
	}

	public void createAnimators()
	{
		// The target is left null for the layout transition to set to the animating child. The
		// duration is the system's short animation time, in milliseconds.
		long duration = ((Context) contextRef.get()).getResources().getInteger(android.R.integer.config_shortAnimTime);
		rotateInAnimator = ObjectAnimator.ofFloat(null, "rotationY", 90f, 0f)
				.setDuration(duration);
		rotateInAnimator.addListener(new ResetRotationYListener(this));
		
		// Disappearing rows turn from flat to 90 degrees on the Y axis; its listener resets
		// rotationX on the target.
		rotateOutAnimator = ObjectAnimator.ofFloat(null, "rotationY", 0f, 90f)
				.setDuration(duration);
		rotateOutAnimator.addListener(new ResetRotationXListener(this));
	}

	@Override
	public int getCount()
	{
		return records.size();
	}

	@Override
	public Object getItem(int position)
	{
		return records.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Context context = (Context) contextRef.get();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is ignored, so a new row is inflated on every call; the selected-cell check
		// at the end relies on this.
		convertView = inflater.inflate(R.layout.expense_list_item, parent,
				false);

		TextView expenseAmount = (TextView) convertView
				.findViewById(R.id.expense_amount);
		TextView categoryName = (TextView) convertView
				.findViewById(R.id.category_name);
		ImageView categoryIcon = (ImageView) convertView
				.findViewById(R.id.category_icon);
		ImageButton imageButtonDelete = (ImageButton) convertView
				.findViewById(R.id.button_delete);
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.record_container);

		// Each row gets its own transition object, but all of them share the adapter's two
		// animators.
		LayoutTransition transition = new LayoutTransition();
		transition
				.setAnimator(LayoutTransition.APPEARING, rotateInAnimator);
		transition.setAnimator(LayoutTransition.DISAPPEARING,
				rotateOutAnimator);

		layout.setLayoutTransition(transition);

		categoryName.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		expenseAmount.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));

		// A helper is opened and closed per row for the two lookups by category_id.
		FinanceDataManager dbHelper = new FinanceDataManager(context);
		ContentValues record = (ContentValues) records.get(position);
		double amount = record.getAsDouble("amount");
		String categoryNameText = dbHelper.getNameById("category",
				record.getAsInteger("category_id"));
		// getIdentifier returns 0 when no string resource has that name; in that case the raw name
		// from the database is shown.
		int categoryNameResId = context.getResources().getIdentifier(
				categoryNameText, "string", context.getPackageName());

		if (categoryNameResId != 0)
		{
			categoryNameText = context.getResources().getString(
					categoryNameResId);
		}

		String categoryIconName = dbHelper.getCategoryIcon(record
				.getAsInteger("category_id"));
		// The icon resource is "icon_w_" followed by the stored icon name; the lookup yields 0
		// when no such drawable exists.
		int categoryIconResId = context.getResources().getIdentifier(
				"icon_w_" + categoryIconName, "drawable",
				context.getPackageName());
		dbHelper.close();

		expenseAmount.setText(host.currencyFormat.format(amount));
		categoryName.setText(categoryNameText);
		categoryIcon.setImageResource(categoryIconResId);

		// The position is stored as a String, and it is parsed back with Integer.valueOf, as the
		// check below does.
		imageButtonDelete.setTag(String.valueOf(position));
		imageButtonDelete.setOnClickListener(host.deleteClickListener);

		//restore visibility of the selected cell when fling list view
		if (host.selectedCell != null)
		{
			// New rows are built on every scroll, so the visible delete button would be lost. When
			// the selected cell's tag matches this position, the new row shows the button and
			// becomes the selected cell.
			if (Integer.valueOf((String) ((ImageButton) host.selectedCell
					.findViewById(R.id.button_delete)).getTag()) == position)
			{
				imageButtonDelete.setVisibility(View.VISIBLE);
				host.selectedCell = (ViewGroup) convertView;
			}
		}

		return convertView;
	}
}

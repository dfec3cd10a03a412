/*
 * Shows one day's income. The day's date string from the "DATE" argument is the key for every
 * database query. The page shows the total without its currency symbol, the currency code beside
 * it, and the day's records through an ExpenseListAdapter. refreshRecords queries again and swaps
 * in a new adapter. showDeleteButton and hideDeleteButton keep at most one row, selectedCell,
 * showing its delete button. deleteRecord removes a record from the database, animates its row
 * out, updates the total and asks the main activity to refresh.
 */
package com.calvoto.ahorro;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.db.FinanceDataManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class RecordListFragment extends Fragment
{

	private TextView currencyView = null;
	private TextView amountView = null;
	/**
	 * Package-visible so the list adapter and listeners can read these fields directly.
	 */
	NumberFormat currencyFormat;
	ExpenseListAdapter adapter;
	ListView recordList = null;
	/**
	 * The row whose delete button is showing, or null when none is.
	 */
	ViewGroup selectedCell = null;

	private Currency currency;
	private String dateKey;
	private AdapterView.OnItemClickListener itemClickListener = new RecordListClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new RecordListLongClickListener(this);
	View.OnClickListener deleteClickListener = new RecordListDeleteClickListener(this);

	/**
	 * Needs the views from onCreateView, so it may only run between onCreateView and
	 * onDestroyView.
	 */
	public void refreshRecords()
	{
		FinanceDataManager dbHelper = new FinanceDataManager(getActivity());

		currencyView.setText(currency.getCurrencyCode());

		double totalAmount = dbHelper.sumAmountByDate(
				"income", dateKey);

		// The symbol is stripped because the currency code is shown separately in currencyView.
		amountView.setText(currencyFormat.format(totalAmount).replace(
				currency.getSymbol(), ""));

		ArrayList recordsOfCell = dbHelper.getRecordsByDate(
				"income", dateKey);

		dbHelper.close();

		// The old adapter is cleared before a new one is built over the fresh rows and set on the
		// list.
		adapter.clearRecords();
		adapter = null;

		adapter = new ExpenseListAdapter(this, getActivity(), recordsOfCell);
		recordList.setAdapter(adapter);
	}

	/**
	 * This row's button is shown first. Any previously selected row is then hidden through
	 * hideDeleteButton, and selectedCell ends up pointing at this row.
	 */
	public void showDeleteButton(ViewGroup parentView)
	{
		ImageButton imageButtonDelete = (ImageButton) parentView
				.findViewById(R.id.button_delete);

		imageButtonDelete.setVisibility(View.VISIBLE);

		ImageView imageViewcellBackground = (ImageView) parentView
				.findViewById(R.id.cell_background);
		imageViewcellBackground.setFocusable(true);
		imageViewcellBackground.setFocusableInTouchMode(true);
		imageViewcellBackground.requestFocus();

		if (selectedCell != null)
		{
			hideDeleteButton();
		}

		selectedCell = parentView;
	}

	/**
	 * Currency.getInstance throws IllegalArgumentException for an unknown code; the format keeps
	 * at most two fraction digits and requires none.
	 */
	public void setCurrency(String currencyCode)
	{
		currency = Currency.getInstance(currencyCode);
		currencyFormat.setCurrency(currency);
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);
	}

	/**
	 * position is the list position taken from the button tag. The database _id is read from the
	 * record at that position.
	 */
	public void deleteRecord(String position, View parentView)
	{
		ExpenseListAdapter adapter = (ExpenseListAdapter) recordList
				.getAdapter();

		// The tag string is parsed back to a list index, and the database _id is read from that
		// record.
		final ContentValues record = (ContentValues) adapter.records
				.get(Integer.valueOf(position));
		final int id = record.getAsInteger("_id");

		FinanceDataManager dbHelper = new FinanceDataManager(getActivity());

		String where = "_id=" + id;
		// Nothing changes on screen unless the database reports the delete succeeded.
		if (dbHelper.deleteRecords("income", where, null))
		{
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.cell_remove2);
			// The list entry is removed only when the animation ends, while the total below is
			// updated at once.
			animation.setAnimationListener(new DeleteAnimationListener(this, adapter, record));

			parentView.startAnimation(animation);
			// The deleted row can no longer be the selected one.
			selectedCell = null;

			double totalAmount = dbHelper.sumAmountByDate(
					"income", dateKey);

			amountView.setText(currencyFormat.format(totalAmount).replace(
					currency.getSymbol(), ""));

			dbHelper.close();

			((AhorroMain) getActivity()).refreshFragment();
		}
		else
		{
			dbHelper.close();
		}
	}
	
	public void hideDeleteButton()
	{
		if (selectedCell != null)
		{
			ImageButton imageButtonDelete = (ImageButton) selectedCell
					.findViewById(R.id.button_delete);
			imageButtonDelete.setVisibility(View.GONE);

			ImageView imageViewcellBackground = (ImageView) selectedCell
					.findViewById(R.id.cell_background);

			imageViewcellBackground.setFocusable(false);
			imageViewcellBackground.setFocusableInTouchMode(false);
			imageViewcellBackground.clearFocus();
		}

		// Cleared even when nothing was selected.
		selectedCell = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		dateKey = getArguments().getString("DATE");

		View rootView = inflater.inflate(R.layout.expense_page, container,
				false);

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.expense_layout);
		currencyView = (TextView) rootView.findViewById(R.id.text_currency);
		amountView = (TextView) rootView.findViewById(R.id.text_amount);
		recordList = (ListView) rootView.findViewById(R.id.record_list);

		layout.setBackgroundColor(Color.parseColor("#9bca3e"));

		// The page background consumes its touches and hides any open delete button.
		layout.setOnTouchListener(new RecordListTouchListener(this));

		currencyView.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"AGENCYB.TTF"));
		amountView.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"AGENCYB.TTF"));
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"userInfo.pref", Context.MODE_PRIVATE);
		// "TWD" is the default when no currency code is stored.
		currency = Currency.getInstance(prefs.getString("currencyCode", "TWD"));

		FinanceDataManager dbHelper = new FinanceDataManager(getActivity());

		currencyFormat = NumberFormat.getCurrencyInstance();
		currencyFormat.setCurrency(currency);
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);

		double totalAmount = dbHelper.sumAmountByDate(
				"income", dateKey);

		amountView.setText(currencyFormat.format(totalAmount).replace(
				currency.getSymbol(), ""));
		currencyView.setText(currency.getCurrencyCode());

		ArrayList recordsOfCell = dbHelper.getRecordsByDate(
				"income", dateKey);

		dbHelper.close();

		adapter = new ExpenseListAdapter(this, getActivity(),
				recordsOfCell);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(itemClickListener);
		recordList.setOnItemLongClickListener(itemLongClickListener);
		// Touching the list hides the open delete button but still lets the list handle the touch.
		recordList.setOnTouchListener(new RecordListClearTouchListener(this));

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// The views were already released in onDestroyView; here the records and animators are
		// cleared through the adapter.
		if (adapter != null)
		{
			adapter.clearRecords();
			adapter = null;
		}

		currencyFormat = null;
		currency = null;
		
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Once these are null, refreshRecords and deleteRecord must not run until onCreateView
		// runs again.
		currencyView = null;
		amountView = null;
		recordList = null;
		selectedCell = null;
	}
}

/*
 * Shows one day's expense records in a list, with that day's total above it. Both come from
 * FinanceDataManager for the date in the "DATE" argument. onCreateView builds the view and loads
 * the data once, and reloadRecords repeats the load with a new RecordAdapter. A long press shows a
 * delete button on a row, and selectedCell tracks that row so showing the button on a new row
 * hides it on the old one. Touches on the page or the list hide it. deleteRecord removes the
 * database row first and lets RemoveAnimationListener drop the list row when its animation ends.
 */
package com.calvoto.ahorro;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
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

public class ExpenseDayFragment extends Fragment {
	
	/**
	 * Date string taken from the "DATE" argument and passed unchanged to every query here.
	 */
	private String date = null;
	private Currency currency = null;
	/**
	 * Currency formatter allowing 0 to 2 fraction digits. Its symbol is stripped from the day
	 * total because currencyLabel shows the currency code instead.
	 */
	NumberFormat currencyFormat = null;
	private TextView currencyLabel = null, amountText = null;
	ListView recordList = null;
	/**
	 * Row whose delete button is visible, or null when none is. Listeners in this package read and
	 * clear it.
	 */
	ViewGroup selectedCell = null;
	RecordAdapter adapter = null;

    private AdapterView.OnItemClickListener itemClickListener = new RecordClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new RecordLongClickListener(this);

	public void reloadRecords() {
		FinanceDataManager database = new FinanceDataManager(getActivity());
		currencyLabel.setText(currency.getCurrencyCode());
		// The total is reformatted without the symbol. For example, 1250.5 in US dollars in a US
		// locale formats as $1,250.5 and shows as 1,250.5.
		amountText.setText(currencyFormat.format(database.sumAmountByDate("expense", date)).replace(currency.getSymbol(), ""));
		ArrayList<ContentValues> records = database.getRecordsByDate("expense", date);
		// The database is closed before building the adapter, since only the fetched list is used
		// afterwards.
		database.close();
		adapter = new RecordAdapter(this, getActivity(), records);
		recordList.setAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments carrying "DATE". With no arguments Bundle at all, getArguments()
		// returns null and this line throws.
		date = getArguments().getString("DATE");
		View dayView = inflater.inflate(R.layout.expense_page, container, false);
		LinearLayout dayLayout = (LinearLayout)dayView.findViewById(R.id.expense_layout);
		dayLayout.setOnTouchListener(new DayTouchListener(this));
		currencyLabel = (TextView) dayView.findViewById(R.id.text_currency);
		amountText = (TextView) dayView.findViewById(R.id.text_amount);
		recordList = (ListView) dayView.findViewById(R.id.record_list);
		currencyLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));
		amountText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));
		// Falls back to the TWD currency code when none is stored in userInfo.pref.
		SharedPreferences preferences = getActivity().getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		currency = Currency.getInstance(preferences.getString("currencyCode", "TWD"));
		
		FinanceDataManager database = new FinanceDataManager(getActivity());
		// The formatter uses the default locale's currency style with the stored currency. A
		// minimum of zero fraction digits shows a whole amount as 300 rather than 300.00.
		currencyFormat = NumberFormat.getCurrencyInstance(); 
		currencyFormat.setCurrency(currency);
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);
		
		double total = database.sumAmountByDate("expense", date);
		amountText.setText(currencyFormat.format(total).replace(currency.getSymbol(), ""));
		currencyLabel.setText(currency.getCurrencyCode());
		ArrayList<ContentValues> expenseList = database.getRecordsByDate("expense", date);
		database.close();
		adapter = new RecordAdapter(this, getActivity(), expenseList);
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(itemClickListener);
		recordList.setOnItemLongClickListener(itemLongClickListener);
		// ListTouchListener returns false, so taps and long presses still reach the item listeners
		// set above.
		recordList.setOnTouchListener(new ListTouchListener(this));
		return dayView;
	}

	@Override
	public void onDestroy() {
		// Data references are released here. View references are released in onDestroyView, which
		// the fragment lifecycle runs before onDestroy.
		if (adapter != null) {
			adapter.clearRecords();
			adapter = null;
		}
		currencyFormat = null;
		currency = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currencyLabel = null;
		amountText = null;
		recordList = null;
		selectedCell = null;
	}

    View.OnClickListener deleteClickListener = new DeleteClickListener(this);

	public void showDeleteButton(ViewGroup cell) {
		ImageView cellImage = null;
		// The new cell's button is shown and its background focused before the previous selection
		// is hidden.
		ImageButton delButton = (ImageButton)cell.findViewById(R.id.button_delete);
		delButton.setVisibility(View.VISIBLE);
		cellImage = (ImageView)cell.findViewById(R.id.cell_background);
		cellImage.setFocusable(true);
		cellImage.setFocusableInTouchMode ( true );
		cellImage.requestFocus();
		
		// Callers must not pass the cell that is already selected, because hideDeleteButton would
		// then hide the button just shown. RecordLongClickListener calls hideDeleteButton instead
		// in that case.
		if (selectedCell != null)
			hideDeleteButton();
		selectedCell = cell;
	}
	
	public void hideDeleteButton() {
		ImageView cellImage = null;
		// With no selected row, the method only sets selectedCell to null.
		if (selectedCell != null) {
			ImageButton delButton = (ImageButton)selectedCell.findViewById(R.id.button_delete);
			delButton.setVisibility(View.GONE);
			cellImage = (ImageView)selectedCell.findViewById(R.id.cell_background);
			cellImage.setFocusable(false);
			cellImage.setFocusableInTouchMode (false);
			cellImage.clearFocus();
		}
		selectedCell = null;
	}

	public void setCurrency(String currencyCode) {
		currency = Currency.getInstance(currencyCode);
		// Setting a currency on a DecimalFormat resets the fraction digits to that currency's
		// defaults, so the 0 to 2 range is applied again. The shown text is not refreshed here;
		// ExpenseFragment.applySettings calls reloadRecords afterwards.
		currencyFormat.setCurrency(currency);
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);
	}

	/**
	 * position is the row's list index as a string, and the record's "_id" selects the database row.
	 * The row leaves the list only when the remove animation ends.
	 */
	public void deleteRecord(String position, View cellLayout) {
		// Uses the list's current adapter through a local that shadows the field of the same name.
		RecordAdapter adapter = (RecordAdapter)recordList.getAdapter();
		// The tag is parsed back to an index, so a tag of "2" selects the third record.
		ContentValues record = (ContentValues)adapter.records.get(Integer.valueOf(position));
		int id = record.getAsInteger("_id");
		FinanceDataManager database = new FinanceDataManager(getActivity());
		// Deletes by primary key. If the delete fails, the list and the total stay as they were
		// and only the database is closed.
		if (database.deleteRecords("expense", "_id=" + id, null)) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cell_remove2);
			animation.setAnimationListener(new RemoveAnimationListener(this, adapter, record));
			cellLayout.startAnimation(animation);
			// The row being removed no longer counts as selected, so a later hideDeleteButton
			// leaves it alone.
			selectedCell = null;
			// The day total is queried again after the delete and before the database is closed.
			amountText.setText(currencyFormat.format(database.sumAmountByDate("expense", date)).replace(currency.getSymbol(), ""));
			database.close();
			((AhorroMain)getActivity()).refreshFragment();
		} else {
			database.close();
		}
	}
}

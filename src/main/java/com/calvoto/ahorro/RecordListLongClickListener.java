/*
 * Routes long presses on the record list to the fragment, which owns the selected row and the
 * delete button; this class only decides whether to show or hide it.
 */
package com.calvoto.ahorro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Toggles the delete button. Long-pressing the row already selected hides it, and any other row
 * shows it. Returning true consumes the long press.
 */
class RecordListLongClickListener implements AdapterView.OnItemLongClickListener
{
	final RecordListFragment fragment;
	
	RecordListLongClickListener(RecordListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent,
			View view, int position, long id)
	{
		ViewGroup parentView = (ViewGroup) view;

		// A null selectedCell never equals the row, so with nothing selected the button is shown.
		if (parentView.equals(fragment.selectedCell))// means select same item, cancel
		{
			fragment.hideDeleteButton();
		}
		else
		{
			fragment.showDeleteButton(parentView);
		}

		return true;
	}
}

/*
 * Handles a plain tap on a day page's record row: it reads the row's record from the fragment's
 * adapter and hands it on, after closing any open delete button.
 */
package com.calvoto.ahorro;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping a row closes any open delete button, then passes that row's record to the host activity,
 * which must be AhorroMain.
 */
class RecordListClickListener implements AdapterView.OnItemClickListener
{
    final RecordListFragment fragment;
	
	RecordListClickListener(RecordListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent,
			View view, int position, long id)
	{
		ContentValues record;
		record = (ContentValues) fragment.adapter.getItem(position);

		// Closing it first means a tap never leaves another row's delete button showing.
		if (fragment.selectedCell != null)
		{
			fragment.hideDeleteButton();
		}

		((AhorroMain) fragment.getActivity()).passValuesToFragment(record);
	}
}

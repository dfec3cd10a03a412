/*
 * Forwards a delete-button tap to RecordListFragment.deleteRecord with the button's tag and its
 * row view, keeping no state of its own.
 */
package com.calvoto.ahorro;

import android.view.View;

class RecordListDeleteClickListener implements View.OnClickListener
{
	final RecordListFragment fragment;
	
	RecordListDeleteClickListener(RecordListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		// The button's tag is the row position. Its grandparent view is the row that gets animated
		// out.
		fragment.deleteRecord((String) v.getTag(), (View) v.getParent()
				.getParent());
	}
}

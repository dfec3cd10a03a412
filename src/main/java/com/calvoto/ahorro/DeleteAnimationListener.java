/*
 * Drives the removal of a deleted row. While the row's animation runs, the record list is disabled
 * so no further taps reach it. At the end the record is taken out of the adapter's list, the list
 * is redrawn and then re-enabled.
 */
package com.calvoto.ahorro;

import android.content.ContentValues;
import android.view.animation.Animation;

class DeleteAnimationListener implements Animation.AnimationListener
{
	final RecordListFragment fragment;
	final ExpenseListAdapter adapter;
	final ContentValues values;

	DeleteAnimationListener(RecordListFragment fragment,
			ExpenseListAdapter adapter, ContentValues values)
	{
		this.fragment = fragment;
		this.adapter = adapter;
		this.values = values;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Removal waits for the animation's end so the row stays on screen while it animates out.
		adapter.records.remove(values);
		adapter.notifyDataSetChanged();
		fragment.recordList.setEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		fragment.recordList.setEnabled(false);
	}
}

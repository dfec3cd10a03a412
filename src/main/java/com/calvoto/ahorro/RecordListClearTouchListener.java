/*
 * On touch down anywhere in the record list, hides the open delete button. It returns false, so
 * the list still receives the touch and handles its clicks and scrolling.
 */
package com.calvoto.ahorro;

import android.view.MotionEvent;
import android.view.View;

class RecordListClearTouchListener implements View.OnTouchListener
{
	final RecordListFragment fragment;
	
	RecordListClearTouchListener(RecordListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
        {
			case MotionEvent.ACTION_DOWN:
			{
				fragment.hideDeleteButton();
			}
        }

        return false; //cause select event working
	}
}

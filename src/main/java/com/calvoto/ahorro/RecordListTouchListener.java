/*
 * On touch down on the page background, hides the open delete button. Returning true claims the
 * whole gesture, so this view also receives its move and up events.
 */
package com.calvoto.ahorro;

import android.view.MotionEvent;
import android.view.View;

class RecordListTouchListener implements View.OnTouchListener
{
	final RecordListFragment fragment;
	
	RecordListTouchListener(RecordListFragment fragment)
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
		
		return true;
	}
}

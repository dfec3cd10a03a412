/*
 * Scroll listener for the detail dialog's list: when the user starts a touch drag, it asks the
 * dialog to clear its open description. Scroll position updates are ignored.
 */
package com.calvoto.ahorro.customview;

import android.widget.AbsListView;

class DialogScrollListener implements AbsListView.OnScrollListener
{
	final ItemDetailDialog dialog;
	
	DialogScrollListener(ItemDetailDialog dlg) {dialog = dlg;}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// hide the open description once the user starts dragging the list
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			dialog.clearDescription();
		}
		
	}

}

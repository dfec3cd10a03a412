/*
 * Moves the check mark to the clicked row, records it in the adapter, reports the dialog's stored
 * position and the new index to the SelectionListener, then closes the dialog.
 */
package com.calvoto.ahorro.customview;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvoto.ahorro.R;

class SelectionItemClickListener implements AdapterView.OnItemClickListener {
	final SelectionDialog dialog;

	SelectionItemClickListener(SelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Null if the checked row was never built.
		if(dialog.selectedIndicator != null) {
			dialog.selectedIndicator.setVisibility(View.GONE);
		}
		
		ImageView selectedView = (ImageView) view.findViewById(R.id.item_selected);
		selectedView.setVisibility(View.VISIBLE);
		
		dialog.adapter.selectedPosition = position;		
		
		Log.d("Smatch", "Index: " + position + ", Child View Count: " + parent.getChildCount());
		// Requires setSelectionListener to have been called.
		dialog.selectionListener.onItemSelected(dialog.selectedPosition, position);
		dialog.dismiss();
	}
}

/*
 * Click handler that closes the item detail dialog passed to it by dismissing it.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class DialogCancelListener implements View.OnClickListener
{
	final ItemDetailDialog dialog;
	
	DialogCancelListener(ItemDetailDialog dlg) {dialog = dlg;}
	
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}

}

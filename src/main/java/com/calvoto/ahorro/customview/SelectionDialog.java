/*
 * List dialog that shows a title and string items, marks one as checked and reports the clicked
 * item through a SelectionListener. SelectionAdapter builds rows and records the checked row's
 * indicator, and SelectionItemClickListener moves the check, notifies the listener and closes.
 * DismissClickListener closes from the cancel button, and ScrollOnShowListener scrolls the checked
 * row into view when shown.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class SelectionDialog extends Dialog {
	private TextView titleView;
	ListView listView;
	private ImageButton cancelButton;
	SelectionAdapter adapter = null;
	ImageView selectedIndicator;
	int selectedPosition;	
	/**
	 * Must be set before any item is clicked.
	 */
	SelectionListener selectionListener = null;
	private AdapterView.OnItemClickListener itemClickListener = new SelectionItemClickListener(this);

	public SelectionDialog(Context context, String dialogTitle, String[] itemList, int selected, int releative) {
		super(context);
		
		// The listener receives this value, not the checked row index, as its old position.
		selectedPosition = releative;
		
		this.setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_selectlist);
		
		titleView = (TextView) this.findViewById(R.id.selection_title);
		listView = (ListView) this.findViewById(R.id.selection_list);
		cancelButton = (ImageButton) this.findViewById(R.id.dialog_cancel);
		
        titleView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		
		titleView.setText(dialogTitle);
		adapter = new SelectionAdapter(this, context, itemList, selected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		cancelButton.setOnClickListener(new DismissClickListener(this));
		setOnShowListener(new ScrollOnShowListener(this, selected));		
	}
	
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
	
}

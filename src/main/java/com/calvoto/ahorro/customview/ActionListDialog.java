/*
 * Builds a title-less dialog with a tip text, up to three option buttons filled from an items
 * array, and a cancel button. All of them share one ActionClickListener, which turns an option's
 * tag back into its index for the IndexCallback, so setCallback must be called before an option
 * can be clicked.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class ActionListDialog extends Dialog {
    private TextView tipsView;
    private ImageButton cancelButton;
    /**
     * Fixed at three slots, so items past the third are never shown.
     */
    private Button[] buttons = new Button[3];
    IndexCallback callback = null;

    private View.OnClickListener itemClickListener = new ActionClickListener(this);

    public ActionListDialog(Context context, String text, String[] items) {
        super(context);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_actionlist_layout);

        tipsView = (TextView) findViewById(R.id.dialog_tips);
        buttons[0] = (Button) findViewById(R.id.btn_01);
        buttons[1]= (Button) findViewById(R.id.btn_02);
        buttons[2] = (Button) findViewById(R.id.btn_03);
        cancelButton = (ImageButton) findViewById(R.id.dialog_cancel);

        tipsView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        tipsView.setText(text);

        for (int i = 0; i < buttons.length; i ++){
            if (i < items.length){
                buttons[i].setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
                buttons[i].setText(items[i]);
                // The index is stored as a string, which the click listener parses back; e.g. the
                // second item is tagged "1".
                buttons[i].setTag(String.valueOf(i));
                buttons[i].setOnClickListener(itemClickListener);
            } else {
                // GONE removes the slot from the layout, so two items show exactly two buttons.
                buttons[i].setVisibility(View.GONE);
            }
        }

        cancelButton.setOnClickListener(itemClickListener);
    }
    
    public void setCallback(IndexCallback callback){
        this.callback = callback;
    }
}

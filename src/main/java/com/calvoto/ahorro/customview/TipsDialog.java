/*
 * Builds a title-less dialog showing a tip message with a confirm button, plus a visible cancel
 * button in MODE_CONFIRM_CANCEL. The mode picks the listeners: in MODE_CONFIRM, confirm only
 * dismisses, while in MODE_CONFIRM_CANCEL confirm runs confirmCallback and cancel runs
 * cancelCallback when set, each then dismissing. In that mode setConfirmCallback must be called
 * before confirm is clicked.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class TipsDialog extends Dialog {
    private TextView tipsView;
    private Button confirmButton;
    private Button cancelButton;
    public static int MODE_CONFIRM = 0;
    public static int MODE_CONFIRM_CANCEL = 1;

    ConfirmCallback confirmCallback = null;
    CancelCallback cancelCallback = null;

    public TipsDialog(Context context, String tips, int mode) {
        super(context);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips_layout);

        tipsView = (TextView) findViewById(R.id.dialog_tips);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);

        tipsView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        tipsView.setText(tips);
        confirmButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        cancelButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));

        // Any other mode value attaches no listener to either button.
        if (mode == MODE_CONFIRM){
            confirmButton.setOnClickListener(new DialogDismissListener(this));
        } else if (mode == MODE_CONFIRM_CANCEL){
            confirmButton.setOnClickListener(new ConfirmClickListener(this));
            // Two-button mode relabels confirm with the button_yes string, while single-button
            // mode keeps the layout's label.
            confirmButton.setText(context.getResources().getString(R.string.button_yes));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
    }

    public void setCancelCallback(CancelCallback callback){
        this.cancelCallback = callback;
    }

    public void setConfirmCallback(ConfirmCallback callback){
        this.confirmCallback = callback;
    }
}

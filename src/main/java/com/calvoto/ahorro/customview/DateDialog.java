/*
 * Shows a title-less dialog with a date picker seeded with today's date and ok and cancel buttons
 * sharing one DateClickListener. Dates travel as yyyyMMdd integers: the constructor builds today's
 * value that way to seed the picker, and getSelectedDate rebuilds one from the picker so the
 * listener can compare it with initialDate and hand it to the DateCallback, which must be set
 * before ok is pressed.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvoto.ahorro.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDialog extends Dialog implements DatePicker.OnDateChangedListener {
    /**
     * Reference value for the ok button's comparison; the picker is not seeded from it.
     */
    int initialDate = 0;
    DateCallback callback = null;
    private ImageButton okButton;
    private ImageButton cancelButton;
    private DatePicker datePicker;
    private int todayDate = 0;

    private View.OnClickListener clickListener = new DateClickListener(this);

    public DateDialog(Context context, int initialDate) {
        super(context);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_datepicker_layout);

        this.initialDate = initialDate;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The picker is seeded from this number by division and remainder: /10000 gives the year,
        // %10000/100 the month less one for the zero-based picker, and %100 the day.
        todayDate = Integer.valueOf(dateFormat.format(new Date()));

        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        okButton = (ImageButton) findViewById(R.id.ok_button);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // initialize the date picker with current date
        datePicker.init(todayDate/10000, todayDate%10000/100 -1, todayDate%100, this);

        ((TextView) findViewById(R.id.cancel_text)).setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        ((TextView) findViewById(R.id.ok_text)).setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));

        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
    }

    final int getSelectedDate(){
        // DatePicker months count from zero, hence the +1, and the multipliers put year, month and
        // day in separate digit groups.
        return datePicker.getYear()*10000 + (datePicker.getMonth()+1)*100 + datePicker.getDayOfMonth();
    }
    
    public void setCallback(DateCallback callback){
        this.callback = callback;
    }
}

/*
 * Dialog for choosing a start and end date, or start and end month, with one DatePicker serving
 * both ends. The constructor splits the incoming range text into the from and to buttons.
 * DateRangeClickListener sets startSelected to choose the end being edited, and onDateChanged
 * writes picker changes into that button and pushes the other end so start never ends up after
 * end. Dates are compared as packed integers of year, month and day.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calvoto.ahorro.R;

import java.lang.reflect.Field;
import java.util.Date;

public class DateRangeDialog extends Dialog implements DatePicker.OnDateChangedListener {
	private Context context;
	DatePicker datePicker;
	Button fromButton;
	Button toButton;	
	/**
	 * Must be set through setDateRangeListener before confirm is pressed.
	 */
	DateRangeListener dateRangeListener = null;
	/**
	 * true while the picker edits the from date, false for the to date.
	 */
	boolean startSelected = true;
	/**
	 * When true only year and month are chosen and the texts read year/month.
	 */
	boolean monthMode = false;
	
    private View.OnClickListener clickListener = new DateRangeClickListener(this);	

	public DateRangeDialog(Context context, String rangeContent, boolean monthMode) {
		super(context);
		this.context = context;
		this.monthMode = monthMode;
		this.setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_dateselect_layout);
		
		TextView title = (TextView) this.findViewById(R.id.dialog_title);
		TextView startLabel = (TextView) this.findViewById(R.id.text_start);
		TextView endLabel = (TextView) this.findViewById(R.id.text_end);
		fromButton = (Button) this.findViewById(R.id.btn_from);
		toButton = (Button) this.findViewById(R.id.btn_to);
		Button confirmButton = (Button) this.findViewById(R.id.dialog_confirm);
		Button cancelButton = (Button) this.findViewById(R.id.dialog_cancel);
		datePicker = (DatePicker) this.findViewById(R.id.datePicker);
		
		// The picker starts on today's date and reports each change to onDateChanged.
		Date today = new Date();
		// Date counts years from 1900.
		datePicker.init(today.getYear() + 1900, today.getMonth(), today.getDate(), this);

        // All labels and buttons share one typeface loaded from the app's font assets.
        title.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		startLabel.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		endLabel.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		fromButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		toButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		confirmButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		cancelButton.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		
		if(!monthMode) {
			// rangeContent must read "start ~ end" with 10-character dates in yyyy/MM/dd form; the
			// first and last 10 characters are taken.
			fromButton.setText(rangeContent.substring(0, 10));
			toButton.setText(rangeContent.substring(rangeContent.length() - 10, rangeContent.length()));
		} 
		else {
			// Month mode takes the first and last 7 characters, the yyyy/MM form.
			fromButton.setText(rangeContent.substring(0, 7));
			toButton.setText(rangeContent.substring(rangeContent.length() - 7, rangeContent.length()));
			hideDaySpinner();
		}
		
		fromButton.setOnClickListener(clickListener);
		toButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
	
	//Hides the day column of the picker through reflection so only year and month can be chosen
    public void hideDaySpinner() {
        try {
            // Finds the picker's private day spinner field by name; if this DatePicker has no such
            // field, nothing matches and the day column stays visible.
            Field pickerFields[] = datePicker.getClass().getDeclaredFields();
            for (Field pf : pickerFields) {
                if ("mDaySpinner".equals(pf.getName())) {
                    pf.setAccessible(true);
                    Object dayPicker = pf.get(datePicker);
                    ((View)dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
        	// Reflection failures are only logged, leaving the day column shown.
        	Log.d("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
        	Log.d("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
        	Log.d("ERROR", e.getMessage());
        }
    }
	
	public void setDateRangeListener(DateRangeListener listener) {
		dateRangeListener = listener;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Log.d("Smatch", "Date: " + year + "/" + monthOfYear + "/" + dayOfMonth);
		
		// Packs the date as year*10000 + month*100 + day with the month made 1-based, e.g. month
		// index 2 and day 5 end in 0305, so dates compare as integers.
		int newDate = year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth;
		String strNewDate = String.valueOf(newDate);
		
		if(startSelected) {
			// The end text without slashes has the same packed form: eight digits in day mode, six
			// in month mode.
			int endDate = Integer.valueOf(toButton.getText().toString().replace("/", ""));
			
			if(!monthMode) {
				fromButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6) + "/" + strNewDate.substring(6));			
				// A start later than the end drags the end to the same date.
				if(newDate > endDate) {
					toButton.setText(fromButton.getText().toString());
				}
			}
			else {
				fromButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6));
				// Dividing by 100 drops the day so the month compares with the six-digit end; a
				// start at or after the end month pushes the end one month later.
				if(newDate / 100 >= endDate) {
					//Set end to the month after the new start
					if(monthOfYear == 11) {
						// December rolls over to January of the next year, since adding 100 would
						// give month 13.
						toButton.setText((year + 1) + "/01");
					}
					else {
						// Adding 100 raises the month digits by one, e.g. 05 becomes 06.
						newDate += 100;
						strNewDate = String.valueOf(newDate);
						toButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6));
					}
				}				
			}
		}
		else {
			// Editing the end date mirrors the start-date logic.
			int startDate = Integer.valueOf(fromButton.getText().toString().replace("/", ""));
			
			if(!monthMode) {
				toButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6) + "/" + strNewDate.substring(6));
				if(newDate < startDate) {
					fromButton.setText(toButton.getText().toString());
				}
			}
			else {
				toButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6));
				// An end at or before the start month pulls the start one month earlier.
				if(newDate / 100 <= startDate) {
					//Set start to the month before the new end
					if(monthOfYear == 0) {
						// January rolls back to December of the previous year.
						fromButton.setText((year-1) + "/12");
					}
					else {
						newDate -= 100;
						strNewDate = String.valueOf(newDate);
						fromButton.setText(strNewDate.substring(0, 4) + "/" + strNewDate.substring(4, 6));
					}
				}				
			}
			
		}
		
	}

}

/*
 * Sets a DateSlider's state from touches: scrolling while the finger is down or moving, and on
 * release either idle with its listener notified, or settling. Settling is chosen only when the
 * last move covered at least 15 pixels and the slider is away from both ends. Returning false lets
 * the slider still handle every event.
 */
package com.calvoto.ahorro.customview;

import android.view.MotionEvent;
import android.view.View;

class DateSliderTouchListener implements View.OnTouchListener {
	final DateSlider slider;
	private float lastScrollX;
	private float scrollDelta;
	
	DateSliderTouchListener(DateSlider slider) {
	      this.slider = slider;
	      lastScrollX = 0.0f;
	      scrollDelta = 0.0f;
	}
	
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
			 lastScrollX = slider.getScrollX();
			 scrollDelta = 0.0f;
			 slider.state = DateSlider.STATE_SCROLLING;
		 }
		 else if(event.getAction() == MotionEvent.ACTION_UP) {
			 // scrollDelta holds only the last move's distance, so a slow final move also counts
			 // as no scroll.
			 if(scrollDelta < 15.0f) { //No scroll
				 slider.state = DateSlider.STATE_IDLE;
				 slider.notifyScrollListener();
			 }
			 else {
				 //Ignore if already at either end
				 if(slider.getScrollX() == 0) {
					 slider.state = DateSlider.STATE_IDLE;
					 slider.notifyScrollListener();
				 }
				 else if(slider.getScrollX() >= (slider.maxScrollX - 10)) {
					 slider.state = DateSlider.STATE_IDLE;
					 slider.notifyScrollListener();
				 }
				 else {
					 slider.state = DateSlider.STATE_SETTLING;
				 }
			 }			 
		 }
		 else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			 slider.state = DateSlider.STATE_IDLE;
			 slider.notifyScrollListener();
		 }
		 else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			 scrollDelta = Math.abs(slider.getScrollX() - lastScrollX);
			 lastScrollX = slider.getScrollX();
			 slider.state = DateSlider.STATE_SCROLLING;
		 }
		 
		 return false;
	 }
}

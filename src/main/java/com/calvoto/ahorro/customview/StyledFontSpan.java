package com.calvoto.ahorro.customview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Applies a cached typeface to a text span.
 */
public class StyledFontSpan extends MetricAffectingSpan {
	private Context context;
	private String fontName;

	public StyledFontSpan(Context context, String fontName) {
		this.context = context;
		this.fontName = fontName;
	}

	/**
	 * Measuring and drawing must set the same typeface and flags, or layout widths will not match
	 * the drawn glyphs.
	 */
	@Override
	public void updateDrawState(TextPaint drawState) {
		drawState.setTypeface(TypefaceCache.loadTypeface(context, fontName));
		// enable subpixel text positioning to improve the font rendering
		drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(TypefaceCache.loadTypeface(context, fontName));
		// enable subpixel text positioning to improve the font rendering
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}

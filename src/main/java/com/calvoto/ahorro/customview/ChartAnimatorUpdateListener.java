/*
 * Feeds each frame's animated fraction, from 0 to 1, into a SummaryBarChart as its drawing ratio
 * and redraws it, so the chart grows with the ValueAnimator.
 */
package com.calvoto.ahorro.customview;

import android.animation.ValueAnimator;

class ChartAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SummaryBarChart chart;
	
	ChartAnimatorUpdateListener(SummaryBarChart chart) {
		this.chart = chart;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float animatedRatio = animation.getAnimatedFraction();
		chart.setDrawingRatio(animatedRatio);
		chart.invalidate();
	}

}

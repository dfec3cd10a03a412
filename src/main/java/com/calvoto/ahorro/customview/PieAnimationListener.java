/*
 * Feeds each frame of a SummaryPieChart animation into the chart as a new sweep angle and redraws
 * it.
 */
package com.calvoto.ahorro.customview;

import android.animation.ValueAnimator;

class PieAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final SummaryPieChart pieChart;

    PieAnimationListener(SummaryPieChart pieChart){
        this.pieChart = pieChart;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // Scaling the animated value by the fraction again eases the sweep in; e.g. halfway, 180
        // times 0.5 gives 90 degrees.
        float sweep = animatedValue * animatedFraction;

        pieChart.setSweepAngle(sweep);
        pieChart.invalidate();
    }
}

/*
 * Draws an animated doughnut chart. setData turns each row's "ratio", read as parts of 1000, into
 * a slice with start and end angles and sums the "amount" values into a total; the first onDraw
 * sizes a centred square for the pie and shrinks the amount text to fit; startAnimation then runs
 * a ValueAnimator whose PieAnimationListener feeds a growing sweep angle back through
 * setSweepAngle. Each frame paints a background disc, the slices the sweep has reached, an inner
 * disc and ring that hollow the centre, the title, and a total counting up with the sweep.
 */
package com.calvoto.ahorro.customview;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calvoto.ahorro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SummaryPieChart extends View {
    /**
     * Filled by setData in reverse input order; each entry holds label, parsed color, startAngle
     * and endAngle in degrees.
     */
    private ArrayList<ContentValues> slices = new ArrayList<ContentValues>();
    /**
     * Null until the first onDraw fits it; startAnimation reads its width, so the view must have
     * been drawn once before.
     */
    private RectF pieBounds = null;
    private Rect labelBounds = new Rect();
    private Rect amountBounds = new Rect();

    /**
     * setData swaps in a pattern keeping zero, one or two decimals to suit the total.
     */
    private DecimalFormat formatter = new DecimalFormat("###,###,###");
    private Paint fillPaint, amountPaint, wheelPaint,labelPaint;
    // middle text for the Doughnut Chart
    private String title = "";
    // margin at the top of the Doughnut Chart
    private float paddingTop = 60f;
    // spacing between text and donut
    private float amountPadding = 24f;
    private float wheelWidth = 20f;
    private float labelTextSize = 60f;
    private float amountTextSize = 120f;
    // total amounts to display
    private double total = 0;
    private double displayedTotal = 0;

    private float sweepAngle = 0;
    private float currentTextSize = 0;
    /**
     * fitPieBounds only ever lowers this, and readDimensions restores the resource size.
     */
    private float fittedAmountTextSize = amountTextSize;

    /**
     * Set by startAnimation and cleared by reset; while false no slices are drawn and the centre
     * shows zero.
     */
    private boolean animating;

    /**
     * Canvas arc angles run clockwise from 3 o'clock, so an offset of 150 starts the circle lower
     * left of the centre.
     */
    private static int ARC_START_OFFSET = 150;

    public String[] colors = new String[]{
                "#2EA6A5", "#E6534B", "#E8E64E", "#9BCA3E",
                "#3E94CA", "#C071E5", "#D55186", "#67C4F4",
                "#84DDB4", "#A9BD49", "#EDA135", "#7F9EBE",
                "#F8AFF7", "#FF79C5", "#85839D", "#7BBFAE",
                "#B0D276", "#798ADF", "#44A2C5", "#7B7B7B"
    };

	public SummaryPieChart(Context context) {
		super(context);
        readDimensions(context);
        initPaints();
     }

	public SummaryPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
        readDimensions(context);
        initPaints();
	}

	public SummaryPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        readDimensions(context);
        initPaints();
	}

    public SummaryPieChart(Context context, ArrayList<ContentValues> data) {
        super(context);
        Log.d("---PieChart", "--- SummaryPieChart(Context context, ArrayList<ContentValues> list)");
        readDimensions(context);
        initPaints();
        setData(data);
    }

    // initialize all the paint objects
    public void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setStrokeWidth(wheelWidth);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setColor(Color.parseColor("#c2c0c0"));
        
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(getContext().getResources().getColor(R.color.summary_text));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(TypefaceCache.loadTypeface(getContext(), "AGENCYB.TTF"));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        
        // Copied before the sizes are set, so the two paints share color, typeface and centring
        // and differ only in size.
        amountPaint = new Paint(labelPaint);
        
        labelPaint.setTextSize(labelTextSize);
        amountPaint.setTextSize(fittedAmountTextSize);

        labelPaint.getTextBounds("Expense", 0, 7, labelBounds);
        amountPaint.getTextBounds("0", 0, 1, amountBounds);
    }
    
    public void setSweepAngle(float sweepAngle){
        this.sweepAngle = sweepAngle;
        
        // The count-up completes at 250 rather than 360 degrees; e.g. a sweep of 125 shows half
        // the total.
        if (sweepAngle < 250){
            displayedTotal = total*(sweepAngle/250);
        } else {
            displayedTotal = total;
        }
    }

    public void fitPieBounds(float width, float height) {
        // e.g. a 600 by 800 view with 60 padding gives a 540 square whose top left corner is at
        // (30, 130).
        float pieSize = Math.min(width, height) - paddingTop;
        // fit the bounds to the largest circle available
        pieBounds = new RectF(0.5f * (width - pieSize), 0.5f * (height - pieSize),
            0.5f * (width + pieSize), 0.5f * (pieSize + height));

        labelPaint.getTextBounds("Expense", 0, 7, labelBounds);

        // adjust the size of the text to make sure it fits within the doughnut
        // bounds
        float textBottomBound = (float) (0.5 * getHeight() - 7f
            * pieBounds.width() / 48f + labelBounds.height() / 3 + labelBounds.bottom);
        // textBottomBound is the title's baseline as onDraw places it plus the sample word's
        // descent, so it marks the lowest pixel of the title.
        currentTextSize = fittedAmountTextSize;
        // Shrink by 2 per step until a digit is at most a fifth of the pie's height and its top
        // clears the title by 4 pixels, stopping at size 5; e.g. a 500 pixel pie allows digits 100
        // pixels tall.
        while ((amountBounds.height() > (pieBounds.height() / 5))
            || (0.5f * getHeight() - amountBounds.height() / 2 < textBottomBound + 4)) {
            if (currentTextSize <= 5)
                break;
            currentTextSize -= 2;
            amountPaint.setTextSize(currentTextSize);
            amountPaint.getTextBounds("0", 0, 1, amountBounds);
        }

        // Saving the result makes later fits and the non-animated draw start from this smaller
        // size.
        fittedAmountTextSize = currentTextSize;
    }

    public void readDimensions(Context context){
        paddingTop = context.getResources().getDimension(R.dimen.summary_piechart_padding_top);
        amountPadding = context.getResources().getDimension(R.dimen.summary_piechart_amount_padding);
        wheelWidth = context.getResources().getDimension(R.dimen.summary_piechart_wheel_width);
        labelTextSize = context.getResources().getDimension(R.dimen.size_summary_data_circle_text);
        amountTextSize = context.getResources().getDimension(R.dimen.size_summary_data_circle_amount);
        fittedAmountTextSize = amountTextSize;
    }
    
    public void setData(ArrayList<ContentValues> dataArray){
        ContentValues data, item;
        double angle = 360;

        if (this.slices == null){
            this.slices = new ArrayList();
        } else {
            this.slices.clear();
        }

        total = 0f;
        for (int i = dataArray.size()-1; i >= 0; i --){
            String color;

            data = dataArray.get(i);
            total += data.getAsDouble("amount");

            Float ratio = (float)data.getAsInteger("ratio");
            // A zero ratio becomes 1 so the slice still gets a sliver; as parts of 1000, a ratio
            // of 250 sweeps 90 degrees and 1 sweeps 0.36.
            if (ratio == 0F) ratio = 1F;

            Float angleDelta = (float)360*(ratio/1000);

            // Rows past the twentieth reuse colors 1 to 19, never 0; e.g. position 20 takes
            // colors[1], 38 takes colors[19] and 39 wraps to colors[1].
            if (i < colors.length){
                color = colors[i];
            } else {
                int k = (i - 20)%19 + 1;
                color = colors[k];
            }

            // convert the relative sweep of each group in degrees and append
            // them after their start angle
            item = new ContentValues();
            item.put("label", data.getAsString("name"));
            item.put("color", Color.parseColor(color));
            item.put("endAngle", angle);

            // the first item starts at angle 0
            if (i > 0) item.put("startAngle", angle-angleDelta);
            else item.put("startAngle", 0);

            // decrease the angle by the sweep of the current slice
            angle = angle-angleDelta;

            // Pinning the first row's start to 0 lets the slices cover the whole circle even when
            // the ratios do not add up to exactly 1000.
            slices.add(item);
        }

        // e.g. a total of 12.34 keeps two decimals, 12.5 keeps one and 12 keeps none.
        if (total*100%10 != 0){
            formatter = new DecimalFormat("###,###,###.##");
        } else if (total*100%100 != 0){
            formatter = new DecimalFormat("###,###,###.#");
        } else {
            formatter = new DecimalFormat("###,###,###");
        }
    }

	// start drawing the graph and the animation
    public void startAnimation() {
        if (slices.size() > 0) {
            labelPaint.getTextBounds("Expense", 0, 7, labelBounds);
            String amount = formatter.format(total);
            // fit text size to view size, and make it smaller if necessary
            currentTextSize = fittedAmountTextSize;
            amountPaint.setTextSize(fittedAmountTextSize);
            amountPaint.getTextBounds(amount, 0, amount.length(), amountBounds);

            // The limit is the inner disc's diameter, 7/12 of the pie width, less amountPadding;
            // e.g. a 480 pixel pie with 24 padding allows 256 pixels. The shrunk size is not saved
            // as fittedAmountTextSize.
            while (amountBounds.width() > (7 * pieBounds.width() / 12 - amountPadding)){
                if (currentTextSize <= 5)
                    break;
                currentTextSize -= 2;
                amountPaint.setTextSize(currentTextSize);
                amountPaint.getTextBounds(amount, 0, amount.length(), amountBounds);
            }

            // animate from 0 to 360 degrees
            animating = true;
            // The listener multiplies this value by the elapsed fraction, so the sweep grows as
            // 360 times the fraction squared and ends at 360.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new PieAnimationListener(this));
            valueAnimator.start();
        }
    }
    
    public void reset(){
        currentTextSize = fittedAmountTextSize;
        amountPaint.setTextSize(fittedAmountTextSize);
        amountPaint.getTextBounds("0", 0, 1, amountBounds);
        labelPaint.getTextBounds("Expense", 0, 7, labelBounds);
        animating = false;
        setSweepAngle(0);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fitting waits for the first draw so that it uses the laid-out width and height.
        if (pieBounds == null)
            fitPieBounds(getWidth(), getHeight());
            
        float centerX = getWidth()/2f;
        float centerY = getHeight()/2f;

        fillPaint.setColor(Color.parseColor("#e2e2d6"));
		canvas.drawCircle(centerX, centerY, pieBounds.width()/2, fillPaint);

        if (sweepAngle != 0 && animating) {
            float startAngle, endAngle;
            for (ContentValues item: this.slices){
                startAngle = item.getAsFloat("startAngle");
                endAngle = item.getAsFloat("endAngle");
                // Unreached slices are skipped, the one holding the sweep is cut at it, and
                // earlier ones are drawn whole; e.g. at sweep 100 a slice from 80 to 150 shows 20
                // degrees.
                if (sweepAngle <= startAngle) continue;
                fillPaint.setColor(item.getAsInteger("color"));

                if (sweepAngle < endAngle){
                    canvas.drawArc(pieBounds, startAngle+ ARC_START_OFFSET, sweepAngle-startAngle, true, fillPaint);
                } else {
                    canvas.drawArc(pieBounds, startAngle+ ARC_START_OFFSET, endAngle-startAngle, true, fillPaint);
                }
            }
        }

        fillPaint.setColor(Color.parseColor("#eeebd2"));
        // A disc of radius 7/24 of the width, 7/12 of the pie radius, covers the slice centres to
        // form the doughnut.
        canvas.drawCircle(centerX, centerY, 7f * pieBounds.width() / 24f, fillPaint);
        
        // Adding half the stroke width puts the whole ring just outside the inner disc.
        canvas.drawCircle(centerX, centerY, 7f * pieBounds.width() / 24f + wheelPaint.getStrokeWidth()/2, wheelPaint);

        // 7/48 of the width is half the inner radius, so the title sits about midway between the
        // centre and the inner edge above it.
        canvas.drawText(title, centerX, (float) (centerY - 7f * pieBounds.width()
                / 48f + labelBounds.height() / 3), labelPaint);


        if (animating){
            canvas.drawText(formatter.format(displayedTotal), centerX,
                    (float) (amountBounds.height() / 2) + centerY, amountPaint);
        } else {
            amountPaint.setTextSize(fittedAmountTextSize);
            amountPaint.getTextBounds("0", 0, 1, amountBounds);
            canvas.drawText(formatter.format(0L), centerX,
                    (float) (amountBounds.height() / 2) + centerY, amountPaint);
        }

		super.onDraw(canvas);
	}
    
    public void setTitle(String title){
        this.title = title;
    }
}

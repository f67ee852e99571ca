/*
 * Draws a circular bubble level. init reads colours and sizes from styled attributes and builds
 * three paints. onMeasure places the centre, and setAngles turns pitch and roll in radians into a
 * bubble position. The position is kept inside the limit circle by pulling the bubble back along
 * its direction. onDraw paints the rule circle, the limit circle and the bubble, switching to
 * horizontalColor when the bubble is within 1 px of the centre. setAngles reads center, so before
 * the first measure the bubble is placed around (0,0).
 */
package com.raldator.gradienter.ui;

import android.content.res.TypedArray;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class GradienterLevelView extends View {
    public int bubbleRuleColor;
    public int bubbleColor;
    public int limitColor;
    public int horizontalColor;
    /**
     * Radius in pixels of the limit circle. It also sets the scale, since a 90° tilt maps to this
     * distance from the centre.
     */
    public float limitRadius;

    public PointF center;
    /**
     * Stays null until the first setAngles call. Until then onDraw draws no bubble and never uses
     * the level colour.
     */
    public PointF bubblePosition;

    public float bubbleRadius;
    public float limitCircleWidth;

    public float bubbleRuleWidth;
    public float bubbleRuleRadius;

    public Paint bubblePaint;
    public Paint limitPaint;
    public Paint bubbleRulePaint;

    /**
     * Hold the last angles passed to setAngles, in radians. The -90 start values are only visible
     * through the getters.
     */
    public double pitchAngle = -90;
    public double rollAngle = -90;

    public GradienterLevelView(Context context) {
        super(context);
        init(null, 0);
    }

    public GradienterLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GradienterLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public final void init(AttributeSet attrs, int defStyle) {
        // Field values serve as fallbacks when an attribute is absent: 0 for every colour, which
        // is fully transparent, and 0 for every size except those set here.
        limitRadius = 0;
        center = new PointF();

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GradienterLevelView, defStyle, 0);

        bubbleRuleColor = a.getColor(
                R.styleable.GradienterLevelView_bubbleRuleColor,
                bubbleRuleColor);

        bubbleColor = a.getColor(
                R.styleable.GradienterLevelView_bubbleColor,
                bubbleColor);
        limitColor = a.getColor(
                R.styleable.GradienterLevelView_limitColor,
                limitColor);
        horizontalColor = a.getColor(
                R.styleable.GradienterLevelView_horizontalColor,
                horizontalColor);

        limitRadius = a.getDimension(
                R.styleable.GradienterLevelView_limitRadius,
                limitRadius);
        bubbleRadius = a.getDimension(
                R.styleable.GradienterLevelView_bubbleRadius,
                bubbleRadius);
        limitCircleWidth = a.getDimension(
                R.styleable.GradienterLevelView_limitCircleWidth,
                limitCircleWidth);
        bubbleRuleWidth = a.getDimension(
                R.styleable.GradienterLevelView_bubbleRuleWidth,
                bubbleRuleWidth);
        bubbleRuleRadius = a.getDimension(
                R.styleable.GradienterLevelView_bubbleRuleRadius,
                bubbleRuleRadius);

        // The TypedArray must not be read after recycle, so every attribute is read first.
        a.recycle();

        // onDraw resets the colours of bubblePaint and limitPaint on every draw. Only
        // bubbleRulePaint keeps the colour set here.
        bubblePaint = new Paint();
        bubblePaint.setColor(bubbleColor);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setAntiAlias(true);


        limitPaint = new Paint();
        limitPaint.setStyle(Paint.Style.STROKE);
        limitPaint.setColor(this.limitColor);
        limitPaint.setStrokeWidth(this.limitCircleWidth);
        limitPaint.setAntiAlias(true);

        bubbleRulePaint = new Paint();
        bubbleRulePaint.setColor(this.bubbleRuleColor);
        bubbleRulePaint.setStyle(Paint.Style.STROKE);
        bubbleRulePaint.setStrokeWidth(this.bubbleRuleWidth);
        bubbleRulePaint.setAntiAlias(true);

    }

    public double getPitchAngle() {
        return pitchAngle;
    }

    public double getRollAngle() {
        return rollAngle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Setting color
        boolean isCentre = bubblePosition != null
                && Math.abs(bubblePosition.x - center.x) < 1
                && Math.abs(bubblePosition.y - center.y) < 1;
        int limitCircleDrawColor = isCentre ? horizontalColor : limitColor;
        int bubbleDrawColor = isCentre ? horizontalColor : bubbleColor;

        this.bubblePaint.setColor(bubbleDrawColor);
        this.limitPaint.setColor(limitCircleDrawColor);
        // Drawing
        canvas.drawCircle(this.center.x, this.center.y,
                this.bubbleRuleRadius, this.bubbleRulePaint);
        canvas.drawCircle(this.center.x, this.center.y,
                this.limitRadius, this.limitPaint);

        if (bubblePosition != null) {
            canvas.drawCircle(bubblePosition.x,
                    bubblePosition.y, this.bubbleRadius, this.bubblePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int resultWidth = MeasureSpec.getSize(widthMeasureSpec);
        int resultHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The centre is half the smaller side on both axes. For a 300x500 view it is (150,150),
        // the middle of the top square rather than of the whole view.
        int radius = Math.min(resultWidth, resultHeight) / 2;
        center.set(radius, radius);
    }

    public void setAngles(double yAngle, double xAngle) {
        pitchAngle = xAngle;
        rollAngle = yAngle;

        // The farthest the bubble's centre may lie from the view's centre while the whole bubble
        // stays inside the limit circle.
        float radiusDiff = limitRadius - bubbleRadius;

        // k is pixels per radian. For example, with limitRadius 200, k is about 127.3, so a 0.1
        // rad tilt moves the bubble about 12.7 px.
        double k = limitRadius / Math.toRadians(90);

        // Positive angles move the bubble right and down.
        double bubbleX = center.x + k * yAngle;
        double bubbleY = center.y + k * xAngle;

        bubblePosition = new PointF((float) bubbleX, (float) bubbleY);
        // An outside point keeps its direction but moves in to distance radiusDiff. For example,
        // with centre (150,150) and radiusDiff 180, a bubble at (450,150) has angle 0 and lands at
        // (330,150).
        if (isOutsideLimit(bubblePosition, radiusDiff)) {
            double rad = Math.atan2(bubblePosition.y - center.y,
                    bubblePosition.x - center.x);
            // Shifting a negative angle by 2π leaves its cosine and sine unchanged.
            rad += (rad < 0) ? (2 * Math.PI) : 0;

            bubbleX = center.x + (radiusDiff) * Math.cos(rad);
            bubbleY = center.y + (radiusDiff) * Math.sin(rad);

            bubblePosition.set((float) bubbleX, (float) bubbleY);
        }

        // Schedules onDraw so the new position and colour appear.
        invalidate();
    }

    /**
     * Returns true only when the point is strictly farther than radius from the centre. The
     * flipped y sign does not matter because it is squared.
     */
    public final boolean isOutsideLimit(PointF point, float radius) {
        float x = point.x - center.x;
        float y = center.y - point.y;
        return (x * x + y * y) - (radius * radius) > 0;
    }
}

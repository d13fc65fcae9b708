/*
 * Draws a round gauge whose scale runs over the top of the dial. Each setter stores its value and
 * calls invalidate so that onDraw repaints; ChangeRange can skip that repaint. onDraw sizes
 * everything from the smaller half-side of the view. It then draws the arc, the range labels at
 * its ends, the name, unit and value texts, and the needle. getNeedleAngle turns value, range and
 * start angle into the needle's canvas angle.
 */
package com.quavafen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dial: a scale from the start angle to its mirror on the other side, its range at the
 * ends, a needle at the value, and the value, sensor name and unit as text.
 */
public class GaugeView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    // Measured clockwise from the bottom of the dial
    private float mStartAngle = 120f;
    private float mMin = 0f;
    private float mMax = 100f;
    private float mValue = 0f;
    private int mDigit = 0;
    private String mName = "";
    private String mUnit = "";

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetGaugeStartangle(float angle) {
        mStartAngle = angle;
        invalidate();
    }

    /**
     * With redraw false, the new range shows only on the next repaint, for example the one
     * setTargetValue triggers.
     */
    public void ChangeRange(boolean redraw, float min, float max) {
        mMin = min;
        mMax = max;
        if (redraw) {
            invalidate();
        }
    }

    public void SetSensorname(String name, String unit, int digit) {
        mName = name;
        mUnit = unit;
        mDigit = digit;
        invalidate();
    }

    public void setTargetValue(float value) {
        mValue = value;
        invalidate();
    }

    /**
     * The needle's angle on the canvas (0 at the right, clockwise); outside the range it stays at
     * the scale's ends.
     */
    float getNeedleAngle() {
        // Clamped to 0..1. With start 120 and range 0..100, value 25 gives 90+120+0.25×120 = 240.
        // Value 150 clamps to 330, the arc's end.
        float ratio = Math.max(0f, Math.min(1f, (mValue - mMin) / (mMax - mMin)));
        return 90f + mStartAngle + ratio * (360f - 2 * mStartAngle);
    }

    String getValueText() {
        return format(mValue);
    }

    private String format(float value) {
        // mDigit sets the decimals, so digit 2 turns 3.14159 into "3.14". String.format uses the
        // default locale, which may print a comma.
        return String.format("%." + mDigit + "f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 0.8 leaves room for the range labels drawn at 1.15 × radius, which is 0.92 of the
        // half-side, still inside the view.
        float radius = Math.min(cx, cy) * 0.8f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 15);
        // Sweep is 360 − 2 × start. Start 120 gives 120°, from 210° to 330°: an arc over the top,
        // because canvas angles grow clockwise from the right.
        canvas.drawArc(mOval, 90f + mStartAngle, 360f - 2 * mStartAngle, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(radius / 8);
        drawAtAngle(canvas, format(mMin), 90f + mStartAngle, radius * 1.15f);
        // 450 − start equals 90 + start + sweep, so the max label sits at the arc's end; for 120
        // both are 330.
        drawAtAngle(canvas, format(mMax), 450f - mStartAngle, radius * 1.15f);
        canvas.drawText(mName, cx, cy - radius / 3, mPaint);
        canvas.drawText(mUnit, cx, cy + radius * 0.75f, mPaint);
        mPaint.setTextSize(radius / 4);
        canvas.drawText(getValueText(), cx, cy + radius / 2, mPaint);

        double needle = Math.toRadians(getNeedleAngle());
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(radius / 25);
        // The needle reaches 0.9 × radius. Adding sin to y matches the canvas's downward y and
        // clockwise angles.
        canvas.drawLine(cx, cy, cx + radius * 0.9f * (float) Math.cos(needle), cy + radius * 0.9f * (float) Math.sin(needle), mPaint);
    }

    private void drawAtAngle(Canvas canvas, String text, float angle, float distance) {
        double radians = Math.toRadians(angle);
        canvas.drawText(text, getWidth() / 2f + distance * (float) Math.cos(radians), getHeight() / 2f + distance * (float) Math.sin(radians), mPaint);
    }
}

/*
 * Draws a filled circle behind the TextView's centred text, in the last colour passed to
 * setBackgroundColor.
 */
package com.velmelix.qcz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round TextView: the background colour fills a circle behind the centred text.
 */
public class CircleView extends TextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0);
        setGravity(Gravity.CENTER);
    }

    /**
     * Overridden so that the colour goes to the circle paint instead of a rectangular background;
     * invalidate then redraws.
     */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the shorter side: a 100×60 view gets radius 30, centred at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}

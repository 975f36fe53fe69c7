/*
 * Draws a ring whose arc shows a count out of 21. A full circle is drawn in the base colour, then
 * a clockwise arc from the top, coloured by whether the state is YES. setCount and setState store
 * the value and call invalidate so that onDraw repaints.
 */
package com.velmelix.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velmelix.R;
import com.velmelix.util.DisplayUtils;

/**
 * 记录次数
 */
public class CheckInCounter extends View {

    public static enum CheckState {
        YES,
        NO
    }

    /**
     * Clamped to 0..21 by setCount; init starts it at 0.
     */
    private int count;
    private RectF bounds;
    private Paint paint;
    private int baseColor;
    private int notCheckedColor;
    private int checkedColor;
    private CheckState state;

    public CheckInCounter(Context context) {
        super(context);
        init();
    }

    public CheckInCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckInCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources resources = getResources();
        count = 0;
        state = CheckState.NO;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float maxHeight = resources.getDimensionPixelSize(R.dimen.check_in_counter_size);
        float lineWidth = DisplayUtils.dpToPx(10);
        float inset = lineWidth / 2;
        // Insetting by half the stroke width keeps the stroke inside the check_in_counter_size
        // square instead of clipping it at the edges.
        bounds = new RectF(inset, inset, maxHeight - inset, maxHeight - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        baseColor = resources.getColor(R.color.check_counter_base);
        notCheckedColor = resources.getColor(R.color.check_counter_not_checked);
        checkedColor = resources.getColor(R.color.check_counter_checked);
    }

    /** 设置次数 */
    public void setCount(int count) {
        // 限制在 0 到 21 之间
        this.count = count;
        // Example: -3 becomes 0 and 30 becomes 21, so the sweep never exceeds a full turn.
        this.count = this.count >= 0 ? this.count : 0;
        this.count = this.count <= 21 ? this.count : 21;
        invalidate();
    }

    public void setState(CheckState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 先画背景圆环
        paint.setColor(baseColor);
        canvas.drawArc(bounds, 0, 360, false, paint);

        // 再画提交的百分比
        paint.setColor(state == CheckState.YES ? checkedColor : notCheckedColor);
        // Starting at -90 degrees begins at the top; a count of 7 sweeps 360 * 7 / 21 = 120
        // degrees.
        canvas.drawArc(bounds, -90, 360 * (count / 21.0F), false, paint);
    }

}

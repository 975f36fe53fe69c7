/*
 * Draws three star bitmaps side by side near the bottom of the screen and animates them as a
 * staggered pulse. Each star shrinks to nothing and grows back, and each following star begins
 * once its left neighbour reaches half size. A Handler that holds the view weakly re-posts a
 * message every 10 ms while the view is attached; each step changes the scales by 0.02 and
 * invalidates. Attaching resets the state, decodes the bitmap and starts the loop, and detaching
 * recycles the bitmap and stops the messages.
 */
package com.velmelix.petgame.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velmelix.R;
import com.velmelix.petgame.utils.BaseUtil;
import com.velmelix.petgame.utils.BitmapUtil;

import java.lang.ref.WeakReference;

public class LoadingStars extends View {

    private static final int MSG_ANIMATE = 0;
    private Bitmap star;
    private float[] scales;
    private boolean[] shrinking;
    private float top;
    private float[] xs;
    private float starSize;
    private float halfSize;
    private Paint paint;
    private Handler handler;
    private boolean[] started;

    public LoadingStars(Context context) {
        super(context);
        initStars();
    }

    public LoadingStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStars();
    }

    public LoadingStars(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStars();
    }

    private void initStars() {
        paint = new Paint();
        paint.setAntiAlias(true);

        scales = new float[3];
        scales[1] = scales[0] = scales[2] = 1f;

        float screenWidth = BaseUtil.getScreenWidth(getContext());
        float screenHeight = BaseUtil.getScreenHeight(getContext());
        starSize = BaseUtil.dp2px(getContext(), 45f);
        halfSize = starSize / 2f;
        top = screenHeight - BaseUtil.dp2px(getContext(), 115f);
        xs = new float[3];

        // The middle star is centred and the outer ones sit 1.1 star widths away, leaving a
        // 0.1-width gap; with a 90 px star on a 1080 px screen, xs become 396, 495 and 594.
        xs[1] = screenWidth / 2f - halfSize;
        xs[0] = xs[1] - starSize * 1.1f;
        xs[2] = xs[1] + starSize * 1.1f;

        shrinking = new boolean[3];
        started = new boolean[3];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < xs.length; i++) {
            canvas.save();
            // Scaling about the star's centre makes it shrink in place rather than toward its
            // top-left corner.
            canvas.scale(scales[i], scales[i], xs[i] + halfSize, top + halfSize);
            canvas.drawBitmap(star, xs[i], top, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        scales[1] = scales[0] = scales[2] = 1f;
        shrinking[1] = shrinking[0] = shrinking[2] = true;
        started[1] = started[0] = started[2] = false;

        if (star == null || star.isRecycled())
            star = BitmapUtil.decodeScaled(getContext().getResources(), R.drawable.pet_light_star,
                    (int) starSize, (int) starSize);

        if (handler == null)
            handler = new MyHandler(this);

        // Only the first star starts here; animate switches on the others.
        handler.sendEmptyMessage(MSG_ANIMATE);
        started[0] = true;
    }

    public void animate(Message msg) {
        if (msg.what == MSG_ANIMATE) {
            for (int i = 0; i < xs.length; i++) {
                // a star starts once the previous one has shrunk to half size
                if (i > 0 && !started[i] && scales[i - 1] <= 0.5f)
                    started[i] = true;

                if (started[i])
                    if (shrinking[i]) {
                        // At 0.02 per step a full shrink takes about 50 steps, so the next star
                        // starts after about 25 steps, at least 250 ms plus message delays.
                        scales[i] -= 0.02f;
                        if (scales[i] <= 0) {
                            scales[i] = 0;
                            shrinking[i] = false;
                        }
                    } else {
                        scales[i] += 0.02f;
                        if (scales[i] >= 1) {
                            scales[i] = 1;
                            shrinking[i] = true;
                        }
                    }
            }
            postInvalidate();
            handler.sendEmptyMessageDelayed(MSG_ANIMATE, 10);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (star != null && !star.isRecycled()) {
            star.recycle();
            star = null;
            System.gc();
        }

        // Removing the pending messages ends the loop, since animate re-posts on every step;
        // clearing the handler makes the next attach create a fresh one.
        handler.removeMessages(MSG_ANIMATE);
        handler = null;
    }

    private static class MyHandler extends Handler {

        private WeakReference<LoadingStars> stars;

        public MyHandler(LoadingStars stars) {
            this.stars = new WeakReference<LoadingStars>(stars);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the view be collected while messages are still queued; a
            // collected view ends the loop because nothing re-posts.
            if (stars != null) {
                LoadingStars star = stars.get();
                if (star != null)
                    star.animate(msg);
            }
        }

    }

}

/*
 * Drives a SurfaceView from a background draw loop. surfaceCreated sets the running flag and
 * starts a QThread that repeatedly locks the canvas, lets the subclass draw a frame, posts it, and
 * sleeps to hold getFPS frames per second. surfaceDestroyed clears the flag so the loop ends,
 * while pause and resume only toggle drawing and the loop keeps spinning. Colour, anti-aliasing,
 * dithering and keep-screen-on come from overridable hooks, read once in init, which every
 * constructor calls.
 */
package com.velmelix.petgame.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velmelix.petgame.utils.QLog;
import com.velmelix.petgame.utils.QThread;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private static final String TAG = "BaseSurfaceView";
	private Paint paint;
	private Canvas canvas;
	private SurfaceHolder holder;
	private QThread drawThread;
	private volatile boolean running;
	private volatile boolean paused;

	public BaseSurfaceView(Context context) {
		super(context);
		init();
	}

	public BaseSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		holder = getHolder();
		holder.addCallback(this);

		paint = new Paint();
		paint.setColor(getPaintColor());
		paint.setAntiAlias(isAntiAliased());
		paint.setDither(isDithered());

		setKeepScreenOn(isKeepScreenOn());
	}

	public int getPaintColor() {
		return 0xFFFFFFFF;
	}

	public boolean isAntiAliased() {
		return true;
	}

	public boolean isKeepScreenOn() {
		return true;
	}

	public boolean isDithered() {
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		paused = false;

		// The same QThread is reused across surface re-creations; if the previous loop has not yet
		// exited, start does nothing and that loop keeps going because running is true again.
		if (drawThread == null) {
			drawThread = new QThread() {
				@Override
				public void run() {
					BaseSurfaceView.this.run();
				}
			};
		}
		drawThread.start();

		QLog.debug(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}

	public PaintFlagsDrawFilter getDrawFilter() {
		return new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public void run() {
		// A paused loop only sleeps 50 ms at a time and draws nothing until resumed.
		while (running) {
			if (paused) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				continue;
			}

			long start = System.currentTimeMillis();
			Log.d(TAG, "ready to refresh");
			try {
				// lockCanvas can return null once the surface is gone; the exception that follows
				// is caught and logged, and the finally block only posts a canvas that was
				// actually locked.
				canvas = holder.lockCanvas();
				canvas.setDrawFilter(getDrawFilter());
				drawFrame(canvas, paint);
			} catch (Exception e) {
				QLog.error(TAG, "refreshCanvas Error:" + e.getMessage());
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			long end = System.currentTimeMillis();

			// keep the frame rate at getFPS()
			try {
				// At 30 fps the budget is 1000 / 30 = 33 ms, so a frame that took 20 ms sleeps 13
				// ms and a slower one does not sleep; a getFPS of 0 throws here, is caught, and
				// the loop runs without pausing.
				long waitTime = 1000 / getFPS();
				if (end - start < waitTime) {
					Thread.sleep(waitTime - (end - start));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * pause stops drawing frames and resume starts it again.
	 */
	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	protected abstract void drawFrame(Canvas canvas, Paint paint);

	protected abstract int getFPS();

}

/*
 * Base class for the chick's sprite-strip animations. Each subclass supplies a strip resource,
 * frame count and on-screen frame size. The constructor centres the frame on screen, places a
 * shadow, shared by all actions, under its bottom edge, and builds the frame map. update advances
 * time by one tick and steps through the map, telling the finished listener when the last entry
 * ends. draw paints the shadow and then the current strip cell, but the cell only appears after
 * loadBitmap has decoded the strip, which recycleBitmap frees again.
 */
package com.velmelix.petgame.models.chickactions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.models.BaseItem;
import com.velmelix.petgame.utils.BitmapUtil;
import com.velmelix.petgame.utils.QLog;

public abstract class BaseChickAction extends BaseItem {

    protected Bitmap actionBitmap;
    protected int frameWidth;
    protected int frameHeight;
    protected int frameCount;
    protected int frameIndex;
    /**
     * How long each frame-map entry is shown, in milliseconds.
     */
    protected long frameDuration;
    protected long elapsed;
    private long tickMs;

    protected static final long baseFrameTime = 70;
    /**
     * Order in which strip cells are shown, which lets a subclass repeat or reorder cells; by
     * default it is 0 to frameCount − 1.
     */
    protected int frameMap[];

    private IActionFinishedListener finishedListener;

    protected int shadowWidth;
    protected int shadowHeight;
    protected int shadowX;
    protected int shadowY;
    /**
     * Static, so one shadow bitmap is decoded once and shared by every action.
     */
    protected static Bitmap shadowBitmap;

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    protected abstract int getResourceId();

    protected abstract int computeFrameCount();

    protected abstract int computeFrameWidth();

    protected abstract int computeFrameHeight();

    public BaseChickAction() {
        // These are called from the base constructor before subclass initializers run, so the
        // overrides must rely only on base state; the ones shown use only screenWidth.
        frameCount = computeFrameCount();
        frameWidth = computeFrameWidth();
        frameHeight = computeFrameHeight();
        posX = screenWidth / 2 - frameWidth / 2;
        posY = screenHeight / 2 - frameHeight / 2;
        frameIndex = 0;
        elapsed = 0;
        frameDuration = getFrameDuration();
        // Milliseconds per tick; at 25 frames per second this is 40, so a 140 ms frame lasts 4
        // ticks.
        tickMs = 1000L / GameSurfaceViewController.getInstance().getFps();
        frameMap = createFrameMap();

        shadowWidth = (int) (screenWidth / 2.7);
        shadowHeight = (int) (shadowWidth / 3.474);
        shadowX = screenWidth / 2 - shadowWidth / 2;
        // Centres the shadow vertically on the frame's bottom edge, so the chick stands on it.
        shadowY = (int) (posY + frameHeight - shadowHeight / 2);

        if (shadowBitmap == null || shadowBitmap.isRecycled()) {
            shadowBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_chick_shadow, shadowWidth, shadowHeight);
        }

        finishedListener = null;
    }

    @Override
    public void update() {
        elapsed += tickMs;

        // elapsed goes back to 0 instead of carrying the remainder, so a frame lasts a whole
        // number of ticks: at 40 ms per tick, 105 ms becomes 3 ticks (120 ms).
        if (elapsed >= frameDuration) {
            // The listener fires as the last entry ends, and the index then wraps to 0, so the
            // animation loops unless the listener changes the action.
            if (frameIndex == frameMap.length - 1 && finishedListener != null) {
                finishedListener.onActionFinished();
            }
            frameIndex = (frameIndex + 1) % frameMap.length;
            elapsed = 0;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(shadowBitmap, shadowX, shadowY, paint);

        if (actionBitmap != null && !actionBitmap.isRecycled()) {
            canvas.save();
            canvas.clipRect(posX, posY, posX + frameWidth, posY + frameHeight);
            // The strip is decoded at 1/scale size, and the canvas is scaled back up about the
            // frame centre. The x offset then lands cell k at posX − k × frameWidth after scaling,
            // so with the clip only that cell is seen.
            float scale = getScale();
            canvas.scale(scale, scale, posX + frameWidth / 2, posY + frameHeight / 2);
            canvas.drawBitmap(actionBitmap, posX - frameWidth / scale * frameMap[frameIndex] + frameWidth / 2 * (1 - 1 / scale),
                    posY + frameHeight / 2 * (1 - 1 / scale), paint);
            canvas.restore();
        }
    }

    protected long getFrameDuration() {
        return 140l;
    }

    protected int[] createFrameMap() {
        int frameMap[] = new int[computeFrameCount()];
        for (int i = 0; i < frameMap.length; i++) {
            frameMap[i] = i;
        }
        return frameMap;
    }

    public void loadBitmap() {
        if (actionBitmap == null || actionBitmap.isRecycled()) {
            try {
                float scale = getScale();
                // Decoding at 1/2.7 size saves memory; 8 frames of 480×864 give a 1422×320 bitmap.
                actionBitmap = BitmapUtil.decodeScaled(resources, getResourceId(), (int) (frameWidth * frameCount / scale), (int) (frameHeight / scale));
            } catch (OutOfMemoryError e) {
                // After this error actionBitmap is left as it was, and draw shows only the shadow.
                Toast.makeText(GameSurfaceViewController.appContext, "OutOfMemoryError", Toast.LENGTH_SHORT).show();
            }
            QLog.log("Size of " + getClass().getCanonicalName(), "" + BitmapUtil.getByteSize(actionBitmap));
        }
    }

    public void recycleBitmap() {
        if (actionBitmap != null && !actionBitmap.isRecycled()) {
            try {
                actionBitmap.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        actionBitmap = null;
        System.gc();
    }

    // reset the action
    public synchronized void reset() {
        frameIndex = 0;
    }

    public synchronized void pause() {
    }

    // restart the animation when the action becomes current
    public void onEnter() {
        frameIndex = 0;
        elapsed = 0;
    }

    public void onExit() {
    }

    public void setOnFinishedListener(IActionFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * Factor between the decoded strip size and its size on screen.
     */
    public float getScale() {
        return 2.7f;
    }

    public interface IActionFinishedListener {
        void onActionFinished();
    }
}

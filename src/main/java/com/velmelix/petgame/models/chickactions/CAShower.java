/*
 * Shower animation for the chick, with bubbles and a closing sparkle drawn on top of the base
 * strip. Eight bubbles are scattered at random inside a spray rectangle, which is centred on the
 * last touch and kept inside the frame. They are re-scattered on every fourth draw call. During
 * the last five frame-map entries a blink image above the chick grows and then shrinks while
 * fading. loadBitmap must have run before draw, because draw uses the bubble and blink bitmaps
 * without checks.
 */
package com.velmelix.petgame.models.chickactions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.utils.BitmapUtil;

public class CAShower extends BaseChickAction {

    private static final int BUBBLE_COUNT = 8;
    private static final int SPRAY_PERIOD = 3;

    private Bitmap bubbles[];
    private Bitmap blinkBitmap;

    private float bubbleX[];
    private float bubbleY[];

    private int bubbleSize;
    private int blinkWidth;
    private int blinkHeight;

    /**
     * Scale factors 0.3 + 0.1 × i, from 0.3 to 1.0; loadBitmap uses entries 1–7 to size the copies
     * of bubble 0.
     */
    private static final float BUBBLE_SCALES[];

    static {
        BUBBLE_SCALES = new float[BUBBLE_COUNT];
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            BUBBLE_SCALES[i] = 0.3f + 0.1f * i;
        }
    }

    private float touchX;
    private float touchY;
    /**
     * Counts draw calls from 0 to 3; bubbles are re-scattered when it is 0.
     */
    private int sprayTick = 0;

    private float sprayWidth;
    private float sprayHeight;

    {
        // This runs after the base constructor, so frameWidth is known; a 744-pixel frame gives
        // 148-pixel bubbles and a 372×420 spray area.
        bubbleSize = frameWidth / 5;
        blinkWidth = bubbleSize;
        blinkHeight = (int) (blinkWidth * 1.6f);
        sprayWidth = frameWidth / 2;
        sprayHeight = frameHeight / 2;
        bubbles = new Bitmap[BUBBLE_COUNT];
        bubbleX = new float[BUBBLE_COUNT];
        bubbleY = new float[BUBBLE_COUNT];
    }

    /**
     * The spray rectangle is centred on this point the next time bubbles are scattered.
     */
    public void setTouch(float x, float y) {
        touchX = x;
        touchY = y;
    }

    private void updateBubbles() {
        // Clamps the spray rectangle inside the frame. With posX 168, frame width 744 and spray
        // width 372, a touch at x 100 gives −86, which is raised to 168.
        float sprayX = touchX - sprayWidth / 2;
        if (sprayX < posX) {
            sprayX = posX;
        }
        if (sprayX + sprayWidth > posX + frameWidth) {
            sprayX = posX + frameWidth - sprayWidth;
        }
        float sprayY = touchY - sprayHeight / 2;
        if (sprayY < posY) {
            sprayY = posY;
        }
        if (sprayY + sprayHeight > posY + frameHeight) {
            sprayY = posY + frameHeight - sprayHeight;
        }

        for (int i = 0; i < BUBBLE_COUNT; i++) {
            // Each bubble is centred on a random point in the spray rectangle, so it can stick out
            // by half its size.
            bubbleX[i] = (float) (Math.random() * sprayWidth + sprayX - bubbles[i].getWidth() / 2);
            bubbleY[i] = (float) (Math.random() * sprayHeight + sprayY - bubbles[i].getHeight() / 2);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        // This depends on draw calls, not on update, so the scatter rate follows the drawing rate.
        if (sprayTick == 0) {
            updateBubbles();
        }

        for (int i = 0; i < BUBBLE_COUNT; i++) {
            canvas.drawBitmap(bubbles[i], bubbleX[i], bubbleY[i], paint);
        }

        sprayTick++;
        if (sprayTick > SPRAY_PERIOD) {
            sprayTick = 0;
        }

        // Counts entries left including the current one; with 16 entries, indices 11–15 give 5
        // down to 1.
        int leftFrame = frameMap.length - frameIndex;
        if (leftFrame <= 5) {
            // Folds 5 and 4 onto 1 and 2. Going through indices 11–15, the scale is 0.4, 0.7, 1.0,
            // 0.7, 0.4, with alpha 102, 178, 255, 178, 102.
            if (leftFrame > SPRAY_PERIOD) {
                leftFrame = 6 - leftFrame;
            }
            float scale = 1 - (SPRAY_PERIOD - leftFrame) * 0.3f;
            paint.setAlpha((int) (255 * scale));
            canvas.save();
            float blinkX = screenWidth / 2 - blinkWidth / 2;
            float blinkY = this.posY - blinkHeight;
            // Scales about the blink's own centre, which is at the horizontal screen centre just
            // above the chick's frame.
            canvas.scale(scale, scale, blinkX + blinkWidth / 2, blinkY + blinkHeight / 2);
            canvas.drawBitmap(blinkBitmap, screenWidth / 2 - blinkWidth / 2, this.posY - blinkHeight, paint);
            canvas.restore();

            // The Paint is shared, so the alpha is put back to full for later drawing.
            paint.setAlpha(255);
        }
    }

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_shower;
    }

    @Override
    protected int computeFrameCount() {
        return 4;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 1.45d);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.13d);
    }

    @Override
    protected long getFrameDuration() {
        return 140;
    }

    @Override
    protected int[] createFrameMap() {
        // Alternates cells 0 and 1 four times, then 2 and 3 four times; 16 entries of 160 ms make
        // a 2560 ms cycle.
        return new int[]{0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 2, 3, 2, 3, 2, 3};
    }

    @Override
    public void loadBitmap() {
        super.loadBitmap();
        try {
            // Only bubble 0 is decoded from resources, and bubbles 1–7 are scaled copies of it
            // made on each call.
            if (bubbles[0] == null || bubbles[0].isRecycled()) {
                bubbles[0] = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_action_effect_shower_bubble, bubbleSize, bubbleSize);
            }
            for (int i = 1; i < BUBBLE_COUNT; i++) {
                int size = (int) (bubbleSize * BUBBLE_SCALES[i]);
                bubbles[i] = Bitmap.createScaledBitmap(bubbles[0], size, size, true);
            }

            if (blinkBitmap == null || blinkBitmap.isRecycled()) {
                blinkBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_action_effect_shower_blink, blinkWidth, blinkHeight);
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(GameSurfaceViewController.appContext, "OutOfMemoryError", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void recycleBitmap() {
        super.recycleBitmap();
        try {
            for (int i = 0; i < BUBBLE_COUNT; i++) {
                if (bubbles[i] != null && !bubbles[i].isRecycled()) {
                    bubbles[i].recycle();
                }
            }
            if (blinkBitmap != null && !blinkBitmap.isRecycled()) {
                blinkBitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Cleared after recycling, so the next loadBitmap decodes everything again.
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            bubbles[i] = null;
        }
        blinkBitmap = null;

        System.gc();
    }
}

/*
 * A soap bar that rests at the lower right and can be dragged by a drag that starts on its resting
 * spot. While it is dragged, the bar keeps the same offset from the finger. Registered listeners
 * get the bar's centre on every move and again when release snaps it back home.
 */
package com.velmelix.petgame.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.utils.BaseUtil;
import com.velmelix.petgame.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class Soap extends BaseGestureItem {

    private Bitmap bitmap;
    private int width;
    private int height;
    private float homeX;
    private float homeY;

    private List<ISoapPositionListener> listeners;

    public interface ISoapPositionListener {
        /**
         * notify listener the position of the soap's center point
         *
         * @param centerX x of center point
         * @param centerY y of center point
         */
        void onPositionChanged(float centerX, float centerY);
    }

    {
        // On a 1080×1920 screen the bar is 232×192 and rests at 732, 1690, half a bar from the
        // right edge and a fifth of a bar from the bottom.
        width = (int) (screenWidth * 0.215d);
        height = (int) (screenHeight * 0.1d);
        posX = screenWidth - width - width / 2;
        posY = screenHeight - height - height / 5;
        homeX = posX;
        homeY = posY;
        bitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_soap, width, height);
        GameSurfaceViewController.getInstance().addGestureListener(this);
    }

    /**
     * The list is created on the first registration, and the same listener added twice is called
     * twice.
     */
    public void addListener(ISoapPositionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ISoapPositionListener>();
        }
        listeners.add(listener);
    }

    private void notifyPosition(float centerX, float centerY) {
        if (listeners != null) {
            for (ISoapPositionListener listener : listeners) {
                // Each listener gets the centre worked out from the current posX and posY.
                listener.onPositionChanged(posX + width / 2, posY + height / 2);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, posX, posY, paint);
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The drag is tested against where it began and the home rectangle, so a drag must start
        // on the resting soap.
        if (isTouched(e1.getX(), e1.getY())) {
            // Keeps the grab point under the finger; a press at x 800 with homeX 732 gives an
            // offset of 68, so a finger at 500 puts posX at 432.
            posX = e2.getX() - (e1.getX() - homeX);
            posY = e2.getY() - (e1.getY() - homeY);
            notifyPosition(posX + width / 2, posY + height / 2);
        }
    }

    @Override
    public void onUp(float x, float y) {
        // Listeners hear about the snap back only if the soap had actually moved.
        if (posX != homeX || posY != homeY) {
            resetPosition();
            notifyPosition(posX + width / 2, posY + height / 2);
        }
    }

    // reset the position to the origin
    private void resetPosition() {
        posX = homeX;
        posY = homeY;
    }

    private boolean isTouched(float x, float y) {
        return BaseUtil.isInside(homeX, width, homeY, height, x, y);
    }
}

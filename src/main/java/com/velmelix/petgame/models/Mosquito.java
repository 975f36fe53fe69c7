/*
 * A mosquito that waits for a while, then flies back and forth across the middle of the screen
 * with a looping buzz until the player taps it. The instance initializer sizes and decodes the two
 * wing frames and the hand bitmap from the screen width. It also registers the object for gestures
 * and loads the buzz sound. update runs a three-state cycle: idle ticks count up, then flight
 * steps and flips frames, then a hit pause ends in reset back to idle. onSingleTapUp moves it into
 * the hit state and fixes the hand position, and draw mirrors everything while it flies left.
 */
package com.velmelix.petgame.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.utils.AudioUtil;
import com.velmelix.petgame.utils.BaseUtil;
import com.velmelix.petgame.utils.BitmapUtil;

public class Mosquito extends BaseGestureItem {

    /**
     * Two wing poses; update alternates between them on every flight tick.
     */
    private Bitmap[] frames = new Bitmap[2];
    private Bitmap handBitmap;
    private int bodyWidth;
    private int bodyHeight;
    private int handWidth;
    private int handHeight;
    private int frameIndex;
    private boolean movingRight;
    private boolean hit;
    private int hitTicks;
    private int handX;
    private int handY;
    private int soundId;
    private int buzzStreamId;
    private int idleTicks;
    private SoundPool soundPool;
    private boolean active;

    private static final int MOVE_STEP = 5;
    private static final int MAX_FRAMES = 30;

    {
        // Both sizes come from the screen width, so a 1080-pixel-wide screen gives a 108-pixel
        // body and a 154-pixel hand.
        bodyHeight = screenWidth / 10;
        bodyWidth = bodyHeight;
        handHeight = screenWidth / 7;
        handWidth = handHeight;
        frames[0] = BitmapUtil.decodeScaled(GameSurfaceViewController.appResources, R.drawable.pet_game_mosquito0, bodyWidth, bodyHeight);
        frames[1] = BitmapUtil.decodeScaled(GameSurfaceViewController.appResources, R.drawable.pet_game_mosquito1, bodyWidth, bodyHeight);
        handBitmap = BitmapUtil.decodeScaled(GameSurfaceViewController.appResources, R.drawable.pet_game_mosquito_hand, handWidth, handHeight);
        reset();
        // Registering here is what routes taps to onSingleTapUp.
        GameSurfaceViewController.getInstance().addGestureListener(this);
        soundPool = AudioUtil.createSoundPool();
        soundId = AudioUtil.loadSound(soundPool, GameSurfaceViewController.appContext, R.raw.pet_game_sound_mosquito);
    }

    @Override
    public void release() {
        AudioUtil.releaseSoundPool(soundPool);
    }

    /**
     * Keeping the stream id lets reset stop this exact loop.
     */
    private void startBuzzing() {
        // -1 loops the buzzing until it is stopped
        buzzStreamId = AudioUtil.playSound(soundPool, soundId, -1);
    }

    /**
     * Puts the mosquito at the left edge, vertically centred, facing right, and clears the
     * counters so the next wait starts from zero idle ticks.
     */
    private void reset() {
        posX = 0;
        posY = (screenHeight - bodyHeight) / 2;
        movingRight = true;
        hit = false;
        frameIndex = 0;
        idleTicks = 0;
        hitTicks = 0;
        AudioUtil.stopSound(soundPool, buzzStreamId);
    }

    @Override
    public void update() {
        super.update();
        if (active) {
            if (!hit) {
                if (movingRight) {
                    posX += MOVE_STEP;
                } else {
                    posX -= MOVE_STEP;
                }

                // check touch edge
                if (posX <= 0 && !movingRight) {
                    movingRight = true;
                } else if (posX + bodyWidth >= screenWidth && movingRight) {
                    movingRight = false;
                }

                frameIndex = (frameIndex + 1) % frames.length;
            } else {
                hitTicks++;
                // MAX_FRAMES / 3f is 10.0, so the swatted pose stays on screen while hitTicks goes
                // from 1 to 10 and vanishes on the 11th tick.
                if (hitTicks > MAX_FRAMES / 3f) {
                    active = false;
                    reset();
                }
            }
        } else {
            idleTicks++;
            // Counted only while inactive, and reset sets it back to 0 after each hit.
            if (idleTicks > 750) {
                active = true;
                startBuzzing();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (active) {
            if (!movingRight) {
                canvas.save();
                // Mirroring about the body's centre line flips the picture in place rather than
                // moving it.
                canvas.scale(-1, 1, posX + bodyWidth / 2, 0);
            }
            canvas.drawBitmap(frames[frameIndex], posX, posY, paint);
            if (hit) {
                // The hand is drawn slightly translucent, and alpha goes back to 255 because the
                // same Paint is used for later drawing.
                paint.setAlpha(230);
                canvas.drawBitmap(handBitmap, handX, handY, paint);
                paint.setAlpha(255);
            }
            if (!movingRight) {
                canvas.restore();
            }
        }
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        // The hit test uses the body rectangle at its current position, and taps are ignored while
        // the mosquito is hidden.
        if (active && BaseUtil.isInside(posX, bodyWidth, posY, bodyHeight, x, y)) {
            hit = true;
            // Centres the hand on the body; with posX 100, a 108 body and a 154 hand, handX is 100
            // + 54 - 77 = 77.
            handX = (int) (posX + bodyWidth / 2 - handWidth / 2);
            handY = (int) (posY + bodyHeight / 2 - handHeight / 2);
        }
    }
}

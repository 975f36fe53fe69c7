/*
 * A dropping that the player cleans by pressing on it. place decodes the four-frame sprite strip
 * if needed and positions it. A press inside it while idle starts the cleaning run. update then
 * steps one frame every 14 ticks and plays the cleaning sound once. After the last frame it frees
 * the strip, and draw, which only draws a live bitmap, shows nothing until place is called again.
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

public class Shit extends BaseGestureItem {

    private int frame;
    private Bitmap bitmap;
    private SoundPool soundPool;
    private int soundId;

    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private boolean cleaning;
    private int frameTicks;
    private boolean soundPlayed;

    {
        // Sizes follow the cell size, so a 200-pixel cell gives frames 40 high and 72 wide.
        frameHeight = GameSurfaceViewController.cellSize / 5;
        frameWidth = (int) (frameHeight * 1.8f);
        frameCount = 4;
        frame = 0;
        GameSurfaceViewController.getInstance().addGestureListener(this);
        soundPool = AudioUtil.createSoundPool();
        soundId = AudioUtil.loadSound(soundPool, GameSurfaceViewController.appContext, R.raw.pet_game_sound_cleaning_shit);
    }

    @Override
    public void release() {
        AudioUtil.releaseSoundPool(soundPool);
    }

    @Override
    public void update() {
        if (cleaning) {
            frameTicks++;
            // The counter must pass 13 before anything happens, so each frame lasts 14 ticks.
            if (frameTicks > 13) {
                if (!soundPlayed) {
                    // The sound is played on the first frame step of a cleaning run only.
                    AudioUtil.playSound(soundPool, soundId);
                    soundPlayed = true;
                }
                frameTicks = 0;
                // Reaching the last frame ends the run and frees the strip, so the dropping
                // disappears.
                if (frame == frameCount - 1) {
                    frame = 0;
                    releaseBitmap();
                    cleaning = false;
                } else {
                    frame = (frame + 1) % frameCount;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            // The clip shows one cell, and the strip is shifted left by frame × frameWidth; with
            // width 72, frame 2 draws the strip at posX − 144.
            canvas.clipRect(posX, posY, posX + frameWidth, posY + frameHeight);
            canvas.drawBitmap(bitmap, posX - frameWidth * frame, posY, paint);
            canvas.restore();
        }
    }

    @Override
    public void onDown(float x, float y) {
        // The hit box is a square with sides of frameHeight at the item's position, and presses
        // during a run are ignored.
        if (!cleaning && BaseUtil.isInside(posX, frameHeight, posY, frameHeight, x, y)) {
            startCleaning();
        }
    }

    private void startCleaning() {
        cleaning = true;
        // Cleaning starts at the second cell; cell 0 is the resting picture.
        frame = 1;
        frameTicks = 0;
        soundPlayed = false;
    }

    /**
     * Reloads the strip, which a finished cleaning run freed, before showing it at the new spot.
     */
    public void place(float x, float y) {
        loadBitmap();
        posX = x;
        posY = y;
        frame = 0;
        cleaning = false;
    }

    private void loadBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                // The strip holds all frames side by side, so it is frameCount frames wide.
                bitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_clean_shit, frameWidth * frameCount, frameHeight);
            } catch (OutOfMemoryError e) {
                // bitmap stays null, nothing is drawn
            }
        }
    }

    private void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Throwable e) {
                // do nothing
            }
        }
        bitmap = null;
        System.gc();
    }
}

/*
 * Draws a day or night background chosen from the device clock. The picture is decoded at a third
 * of the screen size and drawn scaled up three times. Each update rechecks the hour, and when the
 * choice changes, a loader thread decodes the new picture and swaps it in.
 */
package com.velmelix.petgame.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.utils.BitmapUtil;
import com.velmelix.petgame.utils.QThread;

import java.util.Calendar;

public class GameBackground extends BaseItem {
    Bitmap background;
    int backgroundRes;

    {
        backgroundRes = chooseBackground();
        background = BitmapUtil.decodeScaled(GameSurfaceViewController.appResources, backgroundRes, screenWidth / 3, screenHeight / 3);
    }

    private int chooseBackground() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int res;
        // Hours 6 to 19 use the day picture; all other hours use the night picture.
        if (hour > 5 && hour < 20) {
            res = R.drawable.pet_game_bg_day;
        } else {
            res = R.drawable.pet_game_bg_night;
        }
        return res;
    }

    /**
     * Runs every tick, but a reload starts only when the chosen picture changes at an hour
     * boundary.
     */
    @Override
    public void update() {
        int res = chooseBackground();
        if (res != backgroundRes) {
            backgroundRes = res;
            reloadBackground();
        }
    }

    private void reloadBackground() {
        loader.start();
    }

    @Override
    public synchronized void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.scale(3,3);
        canvas.drawBitmap(background, 0, 0, paint);
        canvas.restore();
    }

    private QThread loader = new QThread() {
        @Override
        public void run() {
            // Decoding happens outside the lock, so drawing is not blocked while the new picture
            // loads.
            Bitmap temp = BitmapUtil.decodeScaled(GameSurfaceViewController.appResources, backgroundRes, screenWidth / 3, screenHeight / 3);
            // The new bitmap is swapped in and the old one recycled under the lock that draw
            // holds, so draw never uses a recycled bitmap.
            synchronized (GameBackground.this) {
                Bitmap recycle = background;
                background = temp;
                if (recycle != null && !recycle.isRecycled()) {
                    recycle.recycle();
                    System.gc();
                }
            }
        }
    };
}

/*
 * A game surface that hands touch handling, frame drawing and frame rate to the singleton
 * GameSurfaceViewController, so the view itself holds no game state.
 */
package com.velmelix.petgame.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velmelix.petgame.controllers.GameSurfaceViewController;

public class GameSurfaceView extends BaseInteractionSurfaceView {

    public GameSurfaceView(Context context) {
        super(context);
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View.OnTouchListener getOnTouchListener() {
        // Called from the base constructor via init, so the controller singleton must be available
        // when the view is inflated.
        return GameSurfaceViewController.getInstance().getGestureListener();
    }

    @Override
    protected void drawFrame(Canvas canvas, Paint paint) {
        GameSurfaceViewController.getInstance().draw(canvas, paint);
    }

    @Override
    protected int getFPS() {
        return GameSurfaceViewController.getInstance().getFps();
    }

}

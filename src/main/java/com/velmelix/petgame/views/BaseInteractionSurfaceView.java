/*
 * Adds touch handling to the drawing surface by installing, during init, the listener that the
 * subclass returns.
 */
package com.velmelix.petgame.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseInteractionSurfaceView extends BaseSurfaceView {

    public BaseInteractionSurfaceView(Context context) {
        super(context);
    }

    public BaseInteractionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInteractionSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        // Runs from the superclass constructor, so getOnTouchListener is called before any
        // subclass fields are initialised.
        setOnTouchListener(getOnTouchListener());
    }

    public abstract View.OnTouchListener getOnTouchListener();

}

/*
 * Bridges a view's touch stream to game items. onTouch feeds each MotionEvent to an Android
 * GestureDetector, which calls back into this class. Each callback forwards the gesture to every
 * registered IGestureListener, in the order the listeners were added. Point gestures pass only x
 * and y, while scroll and fling pass both raw events. A finger lift is also delivered separately
 * as onUp, which the detector has no callback for.
 */
package com.velmelix.petgame.controllers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//简单触屏手势监听器
public class GestureListenerImpl implements GestureDetector.OnGestureListener, View.OnTouchListener
{

    private Context context;
    private GestureDetector gestureDetector;

    private List<IGestureListener> listeners;

    public GestureListenerImpl(Context context)
    {
        this.context = context;
        this.listeners = new ArrayList<IGestureListener>();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // The detector is built on the first touch rather than in the constructor, using the
        // context saved at construction.
        if (gestureDetector == null)
        {
            gestureDetector = new GestureDetector(context, this);
        }
        boolean handled;
        // On lift the detector still gets the event, so it can report a single tap or fling first.
        // Then onUp goes to the listeners, and its true is returned in place of the detector's
        // answer.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            gestureDetector.onTouchEvent(motionEvent);
            handled = onTouchUp(motionEvent);
        }
        else
        {
            // For other actions the detector's answer is returned. For a down event that answer is
            // onDown's true, which keeps the view receiving the rest of the gesture.
            handled = gestureDetector.onTouchEvent(motionEvent);
        }
        return handled;
    }

    public void addListener(IGestureListener listener)
    {
        // Duplicates are not checked, so a listener added twice gets each event twice.
        this.listeners.add(listener);
    }

    // 用户手指离开屏幕
    public boolean onTouchUp(MotionEvent event)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onUp(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onDown(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onShowPress(event.getX(), event.getY());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onSingleTapUp(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onScroll(event1, event2, distanceX, distanceY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onLongPress(event.getX(), event.getY());
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        for (IGestureListener listener : this.listeners)
        {
            listener.onFling(event1, event2, velocityX, velocityY);
        }
        return true;
    }
}

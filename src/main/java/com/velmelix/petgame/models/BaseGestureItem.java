/*
 * Gives game items empty versions of every gesture callback, so a subclass overrides only the ones
 * it needs. It can still be registered through the controller's addGestureListener. As a BaseItem,
 * it still has to supply draw.
 */
package com.velmelix.petgame.models;

import android.view.MotionEvent;

import com.velmelix.petgame.controllers.IGestureListener;

public abstract class BaseGestureItem extends BaseItem implements IGestureListener
{
    @Override
    public void onDown(float x, float y)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onUp(float x, float y)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onShowPress(float x, float y)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onSingleTapUp(float x, float y)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onLongPress(float x, float y)
    {
        // TODO 如果需要处理可以在子类中override
    }

    @Override
    public void onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY)
    {
        // TODO 如果需要处理可以在子类中override
    }
}

/*
 * Callbacks a game item implements to receive touches. Point events carry x and y, while scroll
 * and fling get both raw MotionEvents with the detector's distances or velocities.
 */
package com.velmelix.petgame.controllers;

import android.view.MotionEvent;

public interface IGestureListener
{
    public void onDown(float x, float y);//用户按下
    public void onUp(float x, float y);//用户松开
    public void onShowPress(float x, float y);//用户按下后尚未移动或抬起
    public void onSingleTapUp(float x, float y);//用户以较快速度抬起
    public void onLongPress(float x, float y);//长按屏幕
    public void onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY);//点击按下后按住不放，上下拖动
    public void onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY);//用户在距按下点较远的位置抬起
}

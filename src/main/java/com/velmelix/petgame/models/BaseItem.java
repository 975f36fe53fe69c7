/*
 * Base of every item in the scene list: the controller calls update and then draw on each item
 * every frame, and calls release on some items at teardown. The constructor copies screen size and
 * resources from the controller's statics. An item built before init therefore gets zeros and
 * null, and keeps its copies even if those statics change later.
 */
package com.velmelix.petgame.models;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velmelix.petgame.controllers.GameSurfaceViewController;

// 游戏中基本的游戏对象抽象类
public abstract class BaseItem
{
    // 自身由于其他对象发生了一定变化，或时间流逝，其状态需要更新
    public void update()
    {
        // TODO 默认什么都不做，如有需要可以在子类中override
    }

    // 自身对象显示在屏幕中
    public abstract void draw(Canvas canvas, Paint paint);
    public void release()
    {
        // TODO 默认什么都不做，如有需要可以在子类中override
    }

    //公共数据
    protected float posX;
    protected float posY;
    protected int screenWidth;
    protected int screenHeight;
    protected Resources resources;

    //方法
    public BaseItem()
    {
        this.screenWidth = GameSurfaceViewController.screenWidth;
        this.screenHeight = GameSurfaceViewController.screenHeight;
        this.resources = GameSurfaceViewController.appResources;
    }
}

/*
 * Holds the single game scene. init builds a fixed list of items, and draw calls update and then
 * draw on each one every frame. Screen size, cell size and resources are kept in static fields
 * that item constructors read. Touches reach items through one shared GestureListenerImpl. Food
 * taken from the picker is removed from the pet's food list, and grade, food and duty changes go
 * to a weakly held status bar listener. init must run before draw, refreshPetState, dropShit,
 * isChickIdle or addGestureListener, since the items and gesture listener are created there.
 */
package com.velmelix.petgame.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velmelix.petgame.models.BaseItem;
import com.velmelix.petgame.models.Chick;
import com.velmelix.petgame.models.FoodPicker;
import com.velmelix.petgame.models.GameBackground;
import com.velmelix.petgame.models.Mosquito;
import com.velmelix.petgame.models.Shit;
import com.velmelix.petgame.models.Soap;
import com.velmelix.petgame.models.databeans.PetInfoGet;
import com.velmelix.petgame.utils.BaseUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class GameSurfaceViewController
{
    /**
     * Created lazily by getInstance and set back to null by release, so a later getInstance
     * returns a new controller that needs init again.
     */
    private static GameSurfaceViewController instance;
    private WeakReference<IStatusBarListener> statusBarListener;

    private GestureListenerImpl gestureListener;

    // static parameters
    public static Context appContext;
    public static Resources appResources;
    public static int screenWidth;
    public static int screenHeight;
    public static int cellSize;
    public static final int FPS = 25;//预设游戏的帧率

    // all objects
    private List<BaseItem> items;
    private Chick chick;
    private Mosquito mosquito;
    private Shit shit;
    private FoodPicker foodPicker;

    private PetInfoGet petInfo;

    private GameSurfaceViewController()
    {
    }

    public static GameSurfaceViewController getInstance()
    {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer one from each creating an
        // instance.
        if (instance == null)
        {
            synchronized (GameSurfaceViewController.class)
            {
                if (instance == null)
                {
                    instance = new GameSurfaceViewController();
                }
            }
        }
        return instance;
    }

    public static void release()
    {
        if (getInstance().chick != null)
        {
            getInstance().chick.release();
        }

        if (getInstance().mosquito != null)
        {
            getInstance().mosquito.release();
        }

        if (getInstance().shit != null)
        {
            getInstance().shit.release();
        }

        // From here the next getInstance builds a new, uninitialized controller.
        instance = null;
    }

    public void init(Context context, PetInfoGet petInfo)
    {
        // These statics must be set before any item below is built, because the BaseItem
        // constructor copies screen size and resources from them.
        appContext = context;
        appResources = context.getResources();
        screenWidth = BaseUtil.getScreenWidth(appContext);
        screenHeight = BaseUtil.getScreenHeight(appContext);
        cellSize = screenWidth;
        gestureListener = new GestureListenerImpl(appContext);

        // 确定显示的宠物信息
        this.petInfo = petInfo;

        // 按顺序设置每个项目
        items = new LinkedList<BaseItem>();

        // 背景
        items.add(new GameBackground());

        // 鸟
        chick = new Chick();
        items.add(chick);

        // 选择食物
        foodPicker = new FoodPicker();
        // With no pet info or no food list, the picker starts with no food.
        if (this.petInfo != null && this.petInfo.foodList != null)
        {
            for (int food : this.petInfo.foodList)
            {
                foodPicker.addFood(food);
            }
        }
        items.add(foodPicker);

        // 肥皂
        Soap soap = new Soap();
        items.add(soap);
        // The chick is registered as a listener of both the food picker and the soap.
        foodPicker.addListener(chick);
        soap.addListener(chick);

        // 鸟屎
        shit = new Shit();
        items.add(shit);

        // 蚊子
        mosquito = new Mosquito();
        items.add(mosquito);
    }

    public List<Integer> getFoodList()
    {
        // Returns the list held in petInfo itself, so removals made by consumeFood show up here;
        // null when init got no pet info.
        return petInfo == null ? null : petInfo.foodList;
    }

    public void refreshPetState()
    {
        if (this.petInfo == null)
        {
            // Without pet info the status bar is given grade 0.
            notifyGradeChanged(0);
        }
        else
        {
            notifyGradeChanged(this.petInfo.grade);
        }
        // The chick is unpaused and reset only after the grade is reported.
        chick.setPaused(false);
        chick.reset();
    }

    public void setStatusBarListener(IStatusBarListener listener)
    {
        this.statusBarListener = new WeakReference<IStatusBarListener>(listener);
    }

    public void draw(Canvas canvas, Paint paint)
    {
        // List order is paint order: the background is added first and painted first, and each
        // later item is painted over it.
        for (BaseItem item : items)
        {
            if (item != null)
            {
                item.update();
                item.draw(canvas, paint);
            }
        }
    }

    public Bitmap getFoodBitmap()
    {
        return this.foodPicker.getCurrentFoodBitmap();
    }

    public void consumeFood()
    {
        if (this.foodPicker != null)
        {
            int takenFood = this.foodPicker.takeFood();
            if (this.petInfo != null && this.petInfo.foodList != null)
            {
                // The cast selects List.remove(Object), which drops the first element equal to the
                // food rather than the element at that index: with [3, 5, 3] and food 3 the list
                // becomes [5, 3], and a food not in the list leaves it unchanged.
                this.petInfo.foodList.remove((Integer) takenFood);
            }
        }
    }

    public void dropShit()
    {
        // Position is a fixed fraction of the screen: on a 1100 by 1600 screen, x = 1100 / 11 =
        // 100 (integer division) and y = 1600 * 0.625 = 1000.
        shit.place(screenWidth / 11, screenHeight * 0.625f);
    }

    public int getFps()
    {
        return FPS;
    }


    public void addGestureListener(IGestureListener listener)
    {
        this.gestureListener.addListener(listener);
    }

    public boolean isChickIdle()
    {
        return chick.isInteractable();
    }

    public GestureListenerImpl getGestureListener()
    {
        return this.gestureListener;
    }

    /////////////////////////////////////////////////////////////////

    private void notifyGradeChanged(int grade)
    {
        // Each notify method checks both the reference and its target, so no listener, or one that
        // has been garbage collected, makes the call do nothing.
        if (this.statusBarListener != null)
        {
            IStatusBarListener listener = this.statusBarListener.get();
            if (listener != null)
            {
                listener.onGradeChanged(grade);
            }
        }
    }

    public void notifyFoodChanged(int foodLeftNum)
    {
        if (this.statusBarListener != null)
        {
            IStatusBarListener listener = this.statusBarListener.get();
            if (listener != null)
            {
                listener.onFoodChanged(foodLeftNum);
            }
        }
    }

    public void notifyDutyChanged(int dutyChecked)
    {
        if (this.statusBarListener != null)
        {
            IStatusBarListener listener = this.statusBarListener.get();
            if (listener != null)
            {
                listener.onDutyChanged(dutyChecked);
            }
        }
    }
}

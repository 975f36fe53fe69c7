/*
 * Shows a food carousel at the bottom of the screen: a previous button, the current food, and a
 * next button. Tapping a button starts a short squash-and-swap animation that update plays out.
 * Dragging the food fires onFoodDragStart on the listeners, and releasing it away from its slot
 * reports the drop position and food type through onFoodPlaced. takeFood removes the shown food,
 * and update refills an empty list with FOOD_DEFAULT.
 */
package com.velmelix.petgame.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.utils.BaseUtil;
import com.velmelix.petgame.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class FoodPicker extends BaseGestureItem {

    // TYPE
    public static final int FOOD_APPLE = 0;
    public static final int FOOD_CANDY = 1;
    /**
     * Type codes 0..5 are valid (see isValidFood); FOOD_DEFAULT is the refill item and shares the
     * water picture.
     */
    public static final int FOOD_DEFAULT = 5;
    public static final int FOOD_INVALID = -1;
    public static final int FOOD_RICE = 2;
    public static final int FOOD_VEGETABLE = 3;
    public static final int FOOD_WATER = 4;
    private Bitmap waterBitmap;
    private Bitmap pickerBitmap;
    private Bitmap emptyBitmap;
    private Bitmap riceBitmap;
    private Bitmap vegetableBitmap;
    private Bitmap candyBitmap;
    private Bitmap appleBitmap;
    /**
     * All sizes are fractions of the screen; foods are square, with the side taken from the screen
     * width.
     */
    private int buttonWidth = (int) (screenWidth * 0.1);
    private int buttonHeight = (int) (screenHeight * 0.078);
    private int foodWidth = (int) (screenWidth * 0.242);
    private int foodHeight = foodWidth;
    /**
     * Food types in carousel order; currentIndex points at the one shown.
     */
    private List<Integer> foods;
    private int currentIndex;
    private float pickerX;
    private float pickerY;
    private float nextButtonX;
    private float nextButtonY;
    private float foodX;
    private float foodY;
    private float homeX;
    private float homeY;
    private List<IFoodPlacedListener> listeners;
    /**
     * switching is true while the squash animation runs; switchScale is the food's horizontal
     * scale, and targetIndex is the food it will show next.
     */
    private boolean switching;
    private float switchScale;
    private int targetIndex;

    {
        // Lays out the previous button, the food slot and the next button from left to right with
        // gaps of 0.4 button widths, and centres the food vertically on the buttons. homeX/homeY
        // is where the food rests; foodX/foodY is where it is drawn.
        int gap = (int) (buttonWidth * 0.4);
        pickerX = (float) (screenWidth * 0.071);
        pickerY = (float) (screenHeight * 0.889);
        homeX = pickerX + buttonWidth + gap;
        foodX = homeX;
        homeY = pickerY + buttonHeight / 2 - foodHeight / 2;
        foodY = homeY;
        nextButtonX = foodX + foodWidth + gap;
        nextButtonY = pickerY;
        pickerBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_picker, buttonWidth, buttonHeight);
        emptyBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_empty, foodWidth, foodHeight);
        waterBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_water, foodWidth, foodHeight);
        currentIndex = 0;
        switching = false;
        switchScale = 1;
        foods = new ArrayList<>();
        GameSurfaceViewController.getInstance().addGestureListener(this);
    }

    public static boolean isValidFood(int food) {
        return food >= 0 && food <= 5;
    }

    public void addListener(IFoodPlacedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Apple, candy, rice and vegetable bitmaps are decoded the first time that type is added;
     * water and default reuse the bitmap decoded up front. Invalid types are ignored.
     */
    public void addFood(int type) {
        if (isValidFood(type)) {
            if (type == FOOD_APPLE && appleBitmap == null) {
                appleBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_apple, foodWidth, foodHeight);
            }
            if (type == FOOD_CANDY && candyBitmap == null) {
                candyBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_candy, foodWidth, foodHeight);
            }
            if (type == FOOD_RICE && riceBitmap == null) {
                riceBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_rice, foodWidth, foodHeight);
            }
            if (type == FOOD_VEGETABLE && vegetableBitmap == null) {
                vegetableBitmap = BitmapUtil.decodeScaled(resources, R.drawable.pet_game_food_vegetable, foodWidth, foodHeight);
            }
            foods.add(type);
        }
    }

    /**
     * Removes the shown food and jumps back to the first one. If the index is not valid, it
     * returns FOOD_INVALID and only sends the picture home.
     */
    public int takeFood() {
        int food = FOOD_INVALID;
        if (foods != null && currentIndex < foods.size() && currentIndex >= 0) {
            food = foods.remove(currentIndex);
            currentIndex = 0;
        } else {
            resetFoodPosition();
        }
        return food;
    }

    /**
     * Ignored while a switch is running. Next wraps forward with modulo, and previous wraps from 0
     * to the last index; for example, with three foods at index 0, previous targets 2. With one
     * food the target equals the current index, so nothing animates.
     */
    @Override
    public void onSingleTapUp(float x, float y) {
        if (switching) {
            return;
        }
        if (isOnNextButton(x, y)) {
            if (foods != null && !foods.isEmpty()) {
                targetIndex = (currentIndex + 1) % foods.size();
                if (targetIndex != currentIndex) {
                    switching = true;
                }
            }
        } else if (isOnPrevButton(x, y) && foods != null && !foods.isEmpty()) {
            targetIndex = (currentIndex - 1);
            if (targetIndex < 0) {
                targetIndex = foods.size() - 1;
            }
            if (targetIndex != currentIndex) {
                switching = true;
            }
        }
    }

    /**
     * Dragging works only while the controller reports the chick idle and only when the gesture
     * began on the food's resting slot. The food keeps its grab offset: a grab 20 px right of
     * homeX moved to x=300 draws the food at 280. Listeners get onFoodDragStart on every scroll
     * event.
     */
    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!GameSurfaceViewController.getInstance().isChickIdle()) {
            return;
        }
        if (!switching && foods != null && !foods.isEmpty()) {
            if (isOnFood(e1.getX(), e1.getY())) {
                foodX = e2.getX() - (e1.getX() - homeX);
                foodY = e2.getY() - (e1.getY() - homeY);
                for (IFoodPlacedListener listener : listeners) {
                    listener.onFoodDragStart();
                }
            }
        }
    }

    /**
     * A release counts as a drop only if the food has been moved off its slot.
     */
    @Override
    public void onUp(float x, float y) {
        if (foodX != homeX || foodY != homeY) {
            notifyFoodPlaced(x, y);
        }
    }

    /**
     * If the current index cannot be read, the food type falls back to FOOD_DEFAULT. Each listener
     * that returns true sends the food back to its slot.
     */
    private void notifyFoodPlaced(float x, float y) {
        if (listeners != null) {
            for (IFoodPlacedListener listener : listeners) {
                int food;
                try {
                    food = foods.get(currentIndex);
                } catch (Throwable t) {
                    food = FOOD_DEFAULT;
                }
                if (listener.onFoodPlaced(x, y, food)) {
                    resetFoodPosition();
                }
            }
        }
    }

    public void resetFoodPosition() {
        foodX = homeX;
        foodY = homeY;
    }

    public Bitmap getCurrentFoodBitmap() {
        Bitmap bitmap = null;
        switch (foods.get(currentIndex)) {
            case FOOD_APPLE:
                bitmap = appleBitmap;
                break;
            case FOOD_CANDY:
                bitmap = candyBitmap;
                break;
            case FOOD_RICE:
                bitmap = riceBitmap;
                break;
            case FOOD_VEGETABLE:
                bitmap = vegetableBitmap;
                break;
            case FOOD_DEFAULT:
            case FOOD_WATER:
                bitmap = waterBitmap;
                break;
            default:
                bitmap = emptyBitmap;
                break;
        }
        return bitmap;
    }

    /**
     * A switch takes four ticks: the scale goes from 1 to 0.5 to 0; at 0 the index changes, and
     * the scale grows from 0.5 back to 1, which ends the switch.
     */
    @Override
    public void update() {
        if (switching) {
            if (switchScale <= 0) {
                switchScale = 0;
                currentIndex = targetIndex;
            }
            if (currentIndex != targetIndex) {
                switchScale -= 0.5F;
            } else {
                switchScale += 0.5F;
            }
            if (currentIndex == targetIndex && switchScale >= 1) {
                switchScale = 1;
                switching = false;
            }
        }
        // Guarantees at least one food after every update.
        if (foods.isEmpty()) {
            addFood(FOOD_DEFAULT);
            currentIndex = 0;
        }
    }

    /**
     * The picker bitmap is drawn once at the previous button and once rotated 180 degrees about
     * the food's centre. The rotated copy lands mirrored exactly over the next button's hit area.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(pickerBitmap, pickerX, pickerY, paint);
        if (currentIndex >= 0 && currentIndex < foods.size()) {
            Bitmap food = getCurrentFoodBitmap();
            if (food != null) {
                if (!switching) {
                    canvas.drawBitmap(food, foodX, foodY, paint);
                } else {
                    canvas.save();
                    canvas.scale(switchScale, 1, homeX + foodWidth / 2, homeY + foodHeight / 2);
                    canvas.drawBitmap(food, foodX, foodY, paint);
                    canvas.restore();
                }
            }
        }
        canvas.save();
        canvas.rotate(180, homeX + foodWidth / 2, homeY + foodHeight / 2);
        canvas.drawBitmap(pickerBitmap, pickerX, pickerY, paint);
        canvas.restore();
    }

    private boolean isOnPrevButton(float x, float y) {
        return BaseUtil.isInside(pickerX, buttonWidth, pickerY, buttonHeight, x, y);
    }

    private boolean isOnNextButton(float x, float y) {
        return BaseUtil.isInside(nextButtonX, buttonWidth, nextButtonY, buttonHeight, x, y);
    }

    private boolean isOnFood(float x, float y) {
        return BaseUtil.isInside(homeX, foodWidth, homeY, foodHeight, x, y);
    }

    /**
     * onFoodPlaced returns whether the picker should send the food back to its slot.
     */
    public interface IFoodPlacedListener {
        boolean onFoodPlaced(float x, float y, int food);

        void onFoodDragStart();
    }
}

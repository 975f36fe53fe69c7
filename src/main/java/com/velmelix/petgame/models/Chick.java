/*
 * Drives the pet chick's behaviour as a state machine over ten animation actions, with exactly one
 * current at a time. Each tick, update advances the current action and runs timers that make the
 * chick dirty, drain hunger, decay mood and replay its sound cues. Gesture callbacks, the food
 * picker and the soap also request actions. Requests go through setAction, which either switches
 * at once and pushes the interrupted action on a stack, or defers the request while a busy action
 * plays. Finish listeners then call resumeQueuedAction to pop the stack. Hunger and mood stay
 * within 0..100, and every change is reported to the shared GameSurfaceViewController.
 */
package com.velmelix.petgame.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.models.chickactions.BaseChickAction;
import com.velmelix.petgame.models.chickactions.CAComfortableOnTouch;
import com.velmelix.petgame.models.chickactions.CADirty;
import com.velmelix.petgame.models.chickactions.CAEating;
import com.velmelix.petgame.models.chickactions.CAHungry;
import com.velmelix.petgame.models.chickactions.CARefuseFood;
import com.velmelix.petgame.models.chickactions.CAScaredOnHit;
import com.velmelix.petgame.models.chickactions.CAShitting;
import com.velmelix.petgame.models.chickactions.CAShower;
import com.velmelix.petgame.models.chickactions.CAStandby;
import com.velmelix.petgame.models.chickactions.CAWaitForFood;
import com.velmelix.petgame.utils.AudioUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class Chick extends BaseGestureItem implements FoodPicker.IFoodPlacedListener, Soap.ISoapPositionListener {

    // ACTION
    private static final int ACTION_COMFORTABLE = 1;
    private static final int ACTION_COMFORTABLE_TOUCH = 1;
    /**
     * Action keys 1 to 10 index the actions map, one action object per key.
     */
    private static final int ACTION_DIRTY = 2;
    private static final int ACTION_EATING = 3;
    private static final int ACTION_HUNGRY = 4;
    private static final int ACTION_REFUSE_FOOD = 5;
    private static final int ACTION_SCARED_ON_HIT = 6;
    private static final int ACTION_SHITTING = 7;
    private static final int ACTION_SHOWER = 8;
    private static final int ACTION_STANDBY = 9;
    private static final int ACTION_WAIT_FOR_FOOD = 10;
    /**
     * ACTION_UNUSED_11 is the exclusive upper bound that setAction checks, so 11 and 12 are never
     * accepted as actions.
     */
    private static final int ACTION_UNUSED_11 = 11;
    private static final int ACTION_UNUSED_12 = 12;
    /**
     * feed adds FEED_SMALL_AMOUNT for FOOD_DEFAULT and FEED_NORMAL_AMOUNT for any other food. Food
     * is eaten only while hunger is below FULL_THRESHOLD, and a meal that ends above it makes the
     * chick shit.
     */
    private static final int FEED_SMALL_AMOUNT = 10;
    private static final int FULL_THRESHOLD = 80;
    private static final int FEED_NORMAL_AMOUNT = 40;
    /**
     * Mood is kept within 0..100 by addMood and decayMood and is pushed to the controller with
     * notifyDutyChanged.
     */
    private int mood;
    private Map<Integer, BaseChickAction> actions = new HashMap<>();
    /**
     * Actions to return to: either an action interrupted by a switch or a request deferred while a
     * busy action played; resumeQueuedAction pops them.
     */
    private Stack<Integer> actionStack;
    SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    /**
     * Starts at a key that has no entry in actions, so the first setAction(ACTION_STANDBY) passes
     * the inequality check and finds no previous action to exit.
     */
    private int currentAction = 65535;
    private boolean paused;
    /**
     * True from the stroke that starts comforting until onUp, so one drag adds mood and starts the
     * comfort sound only once.
     */
    private boolean comforting;
    /**
     * Tick counters advanced in update: dirtyTimer raises dirtiness after 750 ticks, hungerTimer
     * drains hunger every 25 unpaused ticks, and moodTimer decays mood every 12 ticks.
     */
    private int dirtyTimer;
    private int hungerTimer;
    private int moodTimer;
    /**
     * Records whether the current food drag put the chick into waiting; if so, a drop that misses
     * the chick resumes the queue.
     */
    private boolean feedPending;
    /**
     * Kept in its own field so that soap moves can pass the touch point to the shower action.
     */
    private CAShower shower;
    private int bathStreamId;
    private int comfortStreamId;
    /**
     * Fullness from 0 to 100, where higher means fuller; it drains by 2 per 25 ticks, and at 12 or
     * less the chick asks for food.
     */
    private int hunger;
    /**
     * State of the food bitmap drawn over the eating animation: its position, its size, and a
     * scale that first grows and then shrinks in update.
     */
    private Bitmap eatBitmap;
    private float eatX;
    private float eatY;
    private int eatWidth;
    private int eatHeight;
    private float eatScale;
    private boolean eatFadingIn;
    GameSurfaceViewController controller;

    {
        actions.put(ACTION_COMFORTABLE, new CAComfortableOnTouch());
        actions.put(ACTION_DIRTY, new CADirty());
        actions.put(ACTION_EATING, new CAEating());
        actions.put(ACTION_HUNGRY, new CAHungry());
        actions.put(ACTION_REFUSE_FOOD, new CARefuseFood());
        actions.put(ACTION_SCARED_ON_HIT, new CAScaredOnHit());
        actions.put(ACTION_SHITTING, new CAShitting());
        actions.put(ACTION_WAIT_FOR_FOOD, new CAWaitForFood());
        shower = new CAShower();
        actions.put(ACTION_SHOWER, shower);
        actions.put(ACTION_STANDBY, new CAStandby());
        for (BaseChickAction action : actions.values()) {
            action.loadBitmap();
        }
        // This call runs before actionStack exists, which works only because queue is false here,
        // so the stack is never touched.
        setAction(ACTION_STANDBY, false);
        actionStack = new Stack<>();
        GameSurfaceViewController.getInstance().addGestureListener(this);
    }

    /**
     * Runs after the instance initializer. Each sound timer starts 25 ticks short of its threshold
     * (75, 50, 75), so the first smile, hungry or dirty cue plays 25 ticks after that action
     * begins.
     */
    public Chick() {
        controller = GameSurfaceViewController.getInstance();
        loadSounds();
        smileTimer = 50;
        hungryTimer = 25;
        dirtySoundTimer = 50;
    }

    /**
     * Maps each raw resource id to the sound id the pool returns, so later plays look sounds up by
     * resource id.
     */
    private void loadSounds() {
        soundPool = AudioUtil.createSoundPool();
        soundIds = new HashMap<>();
        Context context = GameSurfaceViewController.appContext;
        int id;
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_bathing);
        soundIds.put(R.raw.pet_game_sound_chick_bathing, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_comfortable);
        soundIds.put(R.raw.pet_game_sound_chick_comfortable, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_dirty);
        soundIds.put(R.raw.pet_game_sound_chick_dirty, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_eating);
        soundIds.put(R.raw.pet_game_sound_chick_eating, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_hit);
        soundIds.put(R.raw.pet_game_sound_chick_hit, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_hungry);
        soundIds.put(R.raw.pet_game_sound_chick_hungry, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_refuse_food);
        soundIds.put(R.raw.pet_game_sound_chick_refuse_food, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_shitting);
        soundIds.put(R.raw.pet_game_sound_chick_shitting, id);
        id = AudioUtil.loadSound(soundPool, context, R.raw.pet_game_sound_chick_smilling);
        soundIds.put(R.raw.pet_game_sound_chick_smilling, id);
    }

    /**
     * Pausing stops only the hunger drain; hungerTimer keeps counting, so the first unpaused tick
     * drains at once.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    /**
     * Pops the most recent deferred or interrupted action, or falls back to standby. Because queue
     * is false, the action being left is not pushed again, and a popped entry equal to the current
     * action is consumed without a switch.
     */
    final void resumeQueuedAction() {
        setAction(!actionStack.isEmpty() ? actionStack.pop() : ACTION_STANDBY, false);
    }

    /**
     * Removes every occurrence, not just the top one; after each removal the index and size step
     * back so the element shifted into slot i is checked as well.
     */
    private void removeQueuedAction(int action) {
        if (!actionStack.isEmpty()) {
            int size = actionStack.size();
            for (int i = 0; i < size; i++) {
                if (actionStack.elementAt(i) == action) {
                    actionStack.removeElementAt(i);
                    i--;
                    size--;
                }
            }
        }
    }

    @Override
    public void release() {
        for (BaseChickAction action : actions.values()) {
            action.recycleBitmap();
        }
        AudioUtil.releaseSoundPool(soundPool);
    }

    /**
     * Restores the starting stats (hunger 32, mood 5) and reports both to the controller; the
     * current action and the stack are left unchanged.
     */
    public void reset() {
        dirtyTimer = 0;
        comforting = false;
        hungerTimer = 0;
        hunger = 32;
        controller.notifyFoodChanged(hunger);
        moodTimer = 0;
        mood = 5;
        controller.notifyDutyChanged(mood);
        feedPending = false;
    }

    @Override
    public void update() {
        actions.get(currentAction).update();
        dirtyTimer++;
        // dirtyTimer/25 first reaches 30 at 750 ticks, so the chick requests dirtiness every 750
        // ticks unless leaving a shower resets the timer.
        if (dirtyTimer / 25 >= 30) {
            dirtyTimer = 0;
            requestAction(ACTION_DIRTY);
        }
        hungerTimer++;
        // Every 25 unpaused ticks hunger drops by 2. For example, from the reset value of 32 it
        // reaches 12 after ten drains (250 ticks), and the chick then asks for food.
        if (!paused && hungerTimer / 25 >= 1) {
            hungerTimer = 0;
            decreaseHunger(2);
            if (hunger <= 12) {
                requestAction(ACTION_HUNGRY);
            }
        }
        moodTimer++;
        if (moodTimer / 12 >= 1) {
            moodTimer = 0;
            decayMood();
        }
        // The overlay scale goes 1.0, 1.15, 1.3; once it passes 1.2 it shrinks by 0.15 per tick,
        // and about nine ticks later it reaches 0 or below and the bitmap is dropped.
        if (currentAction == ACTION_EATING) {
            if (eatFadingIn) {
                eatScale += 0.15f;
                if (eatScale > 1.2f) {
                    eatFadingIn = false;
                }
            } else {
                eatScale -= 0.15f;
            }
            if (eatScale <= 0) {
                eatBitmap = null;
            }
        }
        // Each cue below replays on its own timer only while its action is current, and its stream
        // is stopped when the chick leaves that action. The playing flag makes that stop happen
        // once.
        if (currentAction == ACTION_STANDBY) {
            smileTimer++;
            if (smileTimer >= 75) {
                smilingStreamId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_smilling));
                smilingPlaying = true;
                smileTimer = 0;
            }
        } else if (smilingPlaying) {
            AudioUtil.stopSound(soundPool, smilingStreamId);
            smilingPlaying = false;
        }
        if (currentAction == ACTION_HUNGRY) {
            hungryTimer++;
            if (hungryTimer >= 50) {
                hungryStreamId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_hungry));
                hungryPlaying = true;
                hungryTimer = 0;
            }
        } else if (hungryPlaying) {
            AudioUtil.stopSound(soundPool, hungryStreamId);
            hungryPlaying = false;
        }
        if (currentAction == ACTION_DIRTY) {
            dirtySoundTimer++;
            if (dirtySoundTimer >= 75) {
                dirtyStreamId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_dirty));
                dirtyPlaying = true;
                dirtySoundTimer = 0;
            }
        } else if (dirtyPlaying) {
            AudioUtil.stopSound(soundPool, dirtyStreamId);
            dirtyPlaying = false;
        }
    }


    /**
     * Uses the queueing path: a busy chick defers the request, and an interrupted action is
     * remembered so it can resume later.
     */
    private void requestAction(int action) {
        setAction(action, true);
    }

    /**
     * Ignores a request that equals the current action or falls outside 1..10. With queue true and
     * a busy current action, the request is deferred by pushing it on the stack. Requests for
     * comforting, eating, refusing, showering or being scared are dropped instead of deferred.
     * Otherwise the new action is entered, then the old one exited, and with queue true the old
     * action is pushed.
     */
    private void setAction(int action, boolean queue) {
        if (action != currentAction && ACTION_COMFORTABLE <= action && action < ACTION_UNUSED_11) {
            // Example: during standby, dirtiness fires; standby is not busy, so dirty becomes
            // current and standby is pushed. When hunger fires next, the dirty-plus-hungry case
            // matches, so hungry is pushed above standby and the next resumeQueuedAction pops it.
            if (queue && (currentAction == ACTION_COMFORTABLE
                    || currentAction == ACTION_EATING || currentAction == ACTION_SHOWER
                    || currentAction == ACTION_SCARED_ON_HIT || currentAction == ACTION_REFUSE_FOOD
                    || (currentAction == ACTION_WAIT_FOR_FOOD && action != ACTION_EATING)
                    || (currentAction == ACTION_DIRTY && action == ACTION_HUNGRY)
                    || currentAction == ACTION_SHITTING)) {
                if (action != ACTION_COMFORTABLE && action != ACTION_EATING && action != ACTION_REFUSE_FOOD && action != ACTION_SHOWER
                        && action != ACTION_SCARED_ON_HIT) {
                    actionStack.push(action);
                }
            } else {
                int previousAction = currentAction;
                BaseChickAction newAction = actions.get(action);
                if (newAction != null)
                    newAction.onEnter();
                currentAction = action;
                BaseChickAction previous = actions.get(previousAction);
                if (previous != null)
                    previous.onExit();
                if (queue)
                    actionStack.push(previousAction);
            }
        }
    }

    /**
     * Draws the current action, then, while eating, the food overlay scaled about its own centre.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        actions.get(currentAction).draw(canvas, paint);
        if (currentAction == ACTION_EATING && eatBitmap != null && eatScale > 0) {
            canvas.save();
            canvas.scale(eatScale, eatScale, eatX + eatWidth / 2, eatY + eatHeight / 2);
            canvas.drawBitmap(eatBitmap, eatX, eatY, paint);
            canvas.restore();
        }
    }

    /**
     * A drop hits the chick only inside the current frame minus a sixth of its width on each side,
     * and between a fifth of its height from the top and that fifth plus half the height. For
     * example, a 300x250 frame at (0,0) accepts x in (50,250) and y in (50,175). Every path
     * returns true, so the picker always sends the food back to its slot.
     */
    @Override
    public boolean onFoodPlaced(float x, float y, int food) {
        // Waiting ends with this drop whether it hits or misses, so a stale waiting entry is never
        // resumed.
        removeQueuedAction(ACTION_WAIT_FOR_FOOD);
        BaseChickAction action = actions.get(currentAction);
        int sideMargin = action.getFrameWidth() / 6;
        int topMargin = action.getFrameHeight() / 5;
        if (action.posX + sideMargin < x && x < action.posX + action.getFrameWidth() - sideMargin
                && action.posY + topMargin < y && y < action.posY + action.getFrameHeight() / 2 + topMargin) {
            if (hunger < FULL_THRESHOLD) {
                eat(food);
            } else {
                refuseFood();
            }
            return true;
        }
        // A miss during a drag that set the chick waiting pops back to the action it left.
        if (feedPending) {
            resumeQueuedAction();
        }
        return true;
    }

    /**
     * Called on every scroll event of a food drag; repeated calls have no effect because setAction
     * ignores a request equal to the current action.
     */
    @Override
    public void onFoodDragStart() {
        if (hunger < FULL_THRESHOLD) {
            requestAction(ACTION_WAIT_FOR_FOOD);
        }
        // set for this drag only, and only if the chick did start waiting
        feedPending = currentAction == ACTION_WAIT_FOR_FOOD;
    }

    /**
     * Played while the chick is too full to eat; the queue resumes when the refusal animation
     * finishes.
     */
    private void refuseFood() {
        requestAction(ACTION_REFUSE_FOOD);
        AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_refuse_food));
        actions.get(ACTION_REFUSE_FOOD).setOnFinishedListener(new BaseChickAction.IActionFinishedListener() {
            @Override
            public void onActionFinished() {
                resumeQueuedAction();
            }
        });
    }
    /**
     * State for each of the three repeating cues: a tick counter, the stream id of the last play
     * (used to stop it), and whether it is playing.
     */
    private int dirtySoundTimer;
    private int dirtyStreamId;
    private boolean dirtyPlaying;
    private int smileTimer;
    private int smilingStreamId;
    private boolean smilingPlaying;
    private int hungryTimer;
    private int hungryStreamId;
    private boolean hungryPlaying;
    /**
     * A busy chick drops the eating request instead of queueing it, so the check below decides
     * whether this meal happens at all.
     */
    private void eat(final int food) {
        requestAction(ACTION_EATING);
        if (currentAction != ACTION_EATING) {
            // busy (scared, shitting...): the food stays in the picker
            return;
        }
        // The stream id is captured so the finish listener can stop this eating sound.
        final int soundId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_eating));
        eatBitmap = controller.getFoodBitmap();
        eatScale = 1;
        eatFadingIn = true;
        eatWidth = eatBitmap.getWidth();
        eatHeight = eatBitmap.getHeight();
        // Places the food slightly left of the screen centre (offset by 0.42 of its width rather
        // than half) with its vertical middle on the eating animation's mouth line.
        eatX = screenWidth / 2 - eatWidth * 0.42f;
        eatY = ((CAEating) actions.get(ACTION_EATING)).getMouthY() - eatHeight / 2;
        // The controller is told to consume the food only once eating has actually started.
        controller.consumeFood();
        // 吃东西的动画效果
        actions
                .get
                        (ACTION_EATING)
                .setOnFinishedListener(new BaseChickAction.IActionFinishedListener() {
                    @Override
                    public void onActionFinished() {
                        // After a meal, queued hungry and waiting entries are stale, so they are
                        // dropped before resuming. feed runs after the switch back, so any
                        // shitting request it makes interrupts the resumed action.
                        AudioUtil.stopSound(soundPool, soundId);
                        removeQueuedAction(ACTION_HUNGRY);
                        removeQueuedAction(ACTION_WAIT_FOR_FOOD);
                        resumeQueuedAction();
                        feed(food);
                    }
                });
    }

    /**
     * The dropping is placed through the controller only when the animation finishes, after the
     * queue has resumed.
     */
    private void shit() {
        requestAction(ACTION_SHITTING);
        AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_shitting));
        actions.get(ACTION_SHITTING).setOnFinishedListener(new BaseChickAction.IActionFinishedListener() {
            @Override
            public void onActionFinished() {
                resumeQueuedAction();
                controller.dropShit();
            }
        });
    }

    /**
     * A stroke is judged from where the gesture began (e), not from where the finger is now. The
     * comforting flag limits the +10 mood bonus and the looping comfort sound to the first
     * qualifying scroll event of a drag; onUp clears the flag.
     */
    @Override
    public void onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        if (isTouching(e.getX(), e.getY())
                && currentAction != ACTION_EATING
                && currentAction != ACTION_SHITTING
                && currentAction != ACTION_SCARED_ON_HIT
                && currentAction != ACTION_REFUSE_FOOD
                && !comforting) {
            addTouchMood();
            comforting = true;
            comfortStreamId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_comfortable), -1);
            requestAction(ACTION_COMFORTABLE);
        }
    }

    /**
     * Releasing the finger ends any comfort stroke, which stops its sound and resumes the queue.
     */
    @Override
    public void onUp(float x, float y) {
        if (comforting) {
            stopComforting();
        }
    }

    /**
     * A tap on a chick that is not busy gives the same mood bonus as a stroke, plays the hit sound
     * and shows the scared animation; the queue resumes when that animation ends.
     */
    @Override
    public void onSingleTapUp(float x, float y) {
        if (isTouching(x, y)
                && currentAction != ACTION_EATING
                && currentAction != ACTION_SHITTING
                && currentAction != ACTION_SCARED_ON_HIT
                && currentAction != ACTION_REFUSE_FOOD) {
            addTouchMood();
            AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_hit));
            requestAction(ACTION_SCARED_ON_HIT);
            actions
                    .get
                            (ACTION_SCARED_ON_HIT)
                    .setOnFinishedListener(new BaseChickAction.IActionFinishedListener() {
                        @Override
                        public void onActionFinished() {
                            resumeQueuedAction();
                        }
                    });
        }
    }

    private void stopComforting() {
        comforting = false;
        AudioUtil.stopSound(soundPool, comfortStreamId);
        resumeQueuedAction();
    }

    /**
     * Called as the soap moves; ignored entirely while the chick is eating.
     */
    @Override
    public void onPositionChanged(float x, float y) {
        if (currentAction != ACTION_EATING) {
            if (isTouching(x, y)) {
                // Entering the shower adds mood and starts the looping bath sound only on the
                // drag event that starts it; a busy chick refuses the shower, and later events
                // just move the soap.
                if (currentAction != ACTION_SHOWER) {
                    requestAction(ACTION_SHOWER);
                    if (currentAction == ACTION_SHOWER) {
                        addMood(20);
                        bathStreamId = AudioUtil.playSound(soundPool, soundIds.get(R.raw.pet_game_sound_chick_bathing), -1);
                    }
                }
                if (shower != null) {
                    shower.setTouch(x, y);
                }
            } else if (currentAction == ACTION_SHOWER) {
                // The soap has left the chick mid-shower, so the chick counts as clean: the
                // 750-tick dirt countdown restarts, the bath loop stops, any queued dirty entry is
                // dropped, and the queue resumes.
                dirtyTimer = 0;
                AudioUtil.stopSound(soundPool, bathStreamId);
                removeQueuedAction(ACTION_DIRTY);
                resumeQueuedAction();
            }
        }
    }

    /**
     * Returns false while the chick is eating or refusing food.
     */
    public boolean isInteractable() {
        return currentAction != ACTION_EATING && currentAction != ACTION_REFUSE_FOOD;
    }

    /**
     * Hit test against the full current frame with strict bounds, unlike the smaller mouth area
     * used by onFoodPlaced.
     */
    private boolean isTouching(float x, float y) {
        BaseChickAction action = actions.get(currentAction);
        if (action.posX < x && x < action.posX + action.getFrameWidth()
                && action.posY < y && y < action.posY + action.getFrameHeight()) {
            return true;
        }
        return false;
    }

    private void addTouchMood() {
        addMood(10);
    }

    /**
     * Clamps the result to 0..100; for example, mood 95 plus 10 becomes 100.
     */
    private void addMood(int add) {
        mood += add;
        mood = mood <= 100 ? mood : 100;
        mood = mood < 0 ? 0 : mood;
        controller.notifyDutyChanged(mood);
    }

    private void decayMood() {
        mood -= 1;
        mood = mood <= 100 ? mood : 100;
        mood = mood < 0 ? 0 : mood;
        controller.notifyDutyChanged(mood);
    }

    /**
     * Example: hunger 50 plus an apple's 40 gives 90, which is above FULL_THRESHOLD, so the chick
     * also shits. Hunger 60 with FOOD_DEFAULT gives 70 and no shitting. Every meal adds 30 mood.
     */
    final void feed(int food) {
        hunger += food == FoodPicker.FOOD_DEFAULT ? FEED_SMALL_AMOUNT : FEED_NORMAL_AMOUNT;
        if (hunger > 100) {
            hunger = 100;
        }
        if (hunger > FULL_THRESHOLD) {
            shit();
        }
        controller.notifyFoodChanged(hunger);
        addMood(30);
    }

    /**
     * The parameter shadows the field, so this.hunger is the stored value; the result is clamped
     * to 0..100.
     */
    private void decreaseHunger(int hunger) {
        this.hunger -= hunger;
        this.hunger = this.hunger <= 100 ? this.hunger : 100;
        this.hunger = this.hunger < 0 ? 0 : this.hunger;
        controller.notifyFoodChanged(this.hunger);
    }
}

/*
 * Robolectric tests that drive the pet game from the mine page of MainActivity. user() prepares a
 * registered user whose check-ins yield foods, and fromMine, naming and play walk through the
 * naming screen into PetGameActivity. tick advances the game by calling the controller singleton's
 * draw on the frame bitmap, so pixels, status bars, sound pools and the food list can be checked
 * after taps and drags sent to the game surface. The fields main, surface, downTime and userId are
 * state shared by these helpers, and play must run before touch because only play sets surface.
 */
package com.velmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelix.petgame.PetGameActivity;
import com.velmelix.petgame.PetNamingActivity;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.daos.PetGameDao;
import com.velmelix.petgame.models.databeans.PetInfoUpdate;
import com.velmelix.qcz.activity.MainActivity;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.AddRecordEvent;
import com.velmelix.qcz.model.httpevent.AddTaskEvent;
import com.velmelix.qcz.model.httpevent.RegEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The pet game from the mine page: naming, the game screen, feeding, care and sync (a 360 x 640 px screen). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PetGameTest extends AppTest {

    /**
     * Coordinates in px, which equal dp at mdpi. CX,CY is the centre of the 360 by 640 screen,
     * where the tests find the chick. Food drags start at FX,FY and soap drags start at SX,SY.
     */
    private static final float CX = 180, CY = 320, FX = 119, FY = 593, SX = 283, SY = 596;
    /**
     * Same size as the configured screen at mdpi, so frame pixels line up one to one with touch
     * coordinates.
     */
    private final Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
    /**
     * Built once per test by fromMine and reused, so later fromMine calls only tap the pet game
     * again on the same mine page.
     */
    private MainActivity main;
    /**
     * Receives every touch: the first child of the first view in the game's content, set by play.
     */
    private View surface;
    /**
     * Time of the last ACTION_DOWN, reused by later MOVE and UP events so they belong to the same
     * gesture.
     */
    private long downTime;
    /**
     * Set by user() from the registration reply and used to read the pet back through PetGameDao.
     */
    private int userId;

    /** Registers and logs in a user whose check-ins each give the pet a food; names the pet unless name is null. */
    private List<Integer> user(String name, int checkIns) throws Exception {
        // A blank 40 x 40 bitmap saved as a.jpg serves both as the registration avatar and as
        // every check-in photo.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        File jpeg = new File(app().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // storeUser records the new id, so screens opened later start with this user.
        userId = send(new RegEvent("13800000001", "pw123456", jpeg, "小明", 1, "2012-05-01")).userId;
        storeUser(userId, "13800000001", "小明");
        send(new AddTaskEvent("13800000001", -1, "跑步", "8:00", 0, ""));
        // The one task added is read back so its type id and task id can be used for the
        // check-ins.
        TaskModel task = send(new TaskEvent("13800000001")).tasks.get(0);
        List<Integer> foods = new ArrayList<Integer>();
        for (int i = 0; i < checkIns; i++) {
            // Each check-in reply carries the foodType it awarded, and the list keeps them in
            // check-in order for comparison with the game's food list.
            foods.add(send(new AddRecordEvent(0, "打卡", task.getTypeid(), task.getTaskId(), userId, jpeg, null)).foodType);
        }
        // Without a name the naming form is shown; a name written through PetGameDao makes the
        // naming screen skip straight to the game.
        if (name != null) {
            PetInfoUpdate pet = new PetInfoUpdate();
            pet.label = name;
            PetGameDao.updatePetInfo(userId, pet);
        }
        return foods;
    }

    /** Taps the pet game on the mine page; the naming screen it opens is created, not yet shown. */
    private ActivityController<PetNamingActivity> fromMine() throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.mine_ryt).performClick();
        }
        // The click only records a started intent; building PetNamingActivity from it with just
        // create() lets a test see the loading state before start and resume.
        main.findViewById(R.id.pet_game).performClick();
        return Robolectric.buildActivity(PetNamingActivity.class, shadowOf(main).getNextStartedActivity()).create();
    }

    private Activity naming() throws Exception {
        return fromMine().start().resume().visible().get();
    }

    /** Opens the pet from the mine page and follows the naming screen into the game once a named pet has loaded. */
    private ActivityController<PetGameActivity> play() throws Exception {
        Activity naming = naming();
        // With a named pet the naming screen finishes by itself after loading, so its next started
        // intent is the game's.
        waitFor(naming::isFinishing);
        ActivityController<PetGameActivity> game = Robolectric.buildActivity(PetGameActivity.class,
                shadowOf(naming).getNextStartedActivity()).setup();
        surface = ((ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // One frame, so frame holds a picture before any pixel check.
        tick(1);
        return game;
    }

    /** Advances the game as its draw thread would, one 40 ms frame a call, drawing into frame. */
    private void tick(int frames) {
        // A fresh Canvas on the same frame bitmap each call, and each draw call counts as one
        // frame.
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < frames; i++) {
            GameSurfaceViewController.getInstance().draw(canvas, new Paint());
        }
        // Runs whatever the draws posted to the main looper before the caller asserts.
        idle();
    }

    private void tickUntil(Callable<Boolean> condition) throws Exception {
        // Stops as soon as condition holds, but after at most 1000 frames; the assert then fails
        // rather than letting a stuck game hang the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            tick(1);
        }
        assertTrue(condition.call());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a DOWN sets a new gesture start; MOVE and UP keep the earlier one.
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        // obtain takes (downTime, eventTime, action, x, y, metaState).
        surface.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
        idle();
    }

    private void drag(float x1, float y1, float x2, float y2) {
        // One move straight to the target, so the game sees a single jump with no points in
        // between.
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private static boolean played(String item, int sound) {
        // item names a field of the controller singleton, such as chick or mosquito. Its soundPool
        // field is read by reflection, and Robolectric's shadow reports whether the raw resource
        // was played on it.
        Object o = ReflectionHelpers.getField(GameSurfaceViewController.getInstance(), item);
        return shadowOf((SoundPool) ReflectionHelpers.getField(o, "soundPool")).wasResourcePlayed(sound);
    }

    /** A status bar's value 0..100 from its dark clip overlay. */
    private static int bar(Activity game, int id) {
        // Drawable levels run from 0 to 10000. A level of 8500 gives (10000 - 8500) / 100 = 15,
        // and integer division makes 8550 give 14.
        return (10000 - game.findViewById(id).getBackground().getLevel()) / 100;
    }

    /** How many times a status icon has flown up. */
    private static int flights(Activity game, int id) {
        View icon = game.findViewById(id);
        // Counts the animations Robolectric recorded as started on the icon, one per flight.
        return shadowOf(icon).getAnimations().size();
    }

    private int pixel(float x, float y) {
        return frame.getPixel((int) x, (int) y);
    }

    /** The background's colour, in a corner. */
    private int sky() {
        // Point (5, 5), which the tests treat as background only; a pixel equal to it means
        // nothing is drawn there.
        return frame.getPixel(5, 5);
    }

    private static List<Integer> foods() {
        return GameSurfaceViewController.getInstance().getFoodList();
    }

    @Test
    public void namingLoadsNamesNewPetAndNamedPetGoesStraightToGame() throws Exception {
        // No name and no check-ins, so the pet has to be named first.
        user(null, 0);
        ActivityController<PetNamingActivity> loading = fromMine();
        View form = loading.get().findViewById(R.id.naming_group);
        assertEquals(View.VISIBLE, loading.get().findViewById(R.id.loading_stars).getVisibility());
        assertNotEquals(View.VISIBLE, form.getVisibility());
        Activity naming = loading.start().resume().visible().get();
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        // An empty name does not start the game.
        naming.findViewById(R.id.btn_start_game).performClick();
        assertFalse(naming.isFinishing());

        ((EditText) naming.findViewById(R.id.et_naming)).setText("小黄");
        naming.findViewById(R.id.btn_start_game).performClick();
        assertTrue(naming.isFinishing());
        // The started game shows the name at once, but the name is stored asynchronously, so the
        // next line waits on PetGameDao.
        assertEquals("小黄", ((TextView) next(naming).findViewById(R.id.pet_name)).getText().toString());
        waitFor(() -> "小黄".equals(PetGameDao.fetchPetInfo(userId).label));

        // On a second visit the pet is named, so the screen finishes on its own without showing
        // the form.
        Activity again = naming();
        waitFor(again::isFinishing);
        assertNotEquals(View.VISIBLE, again.findViewById(R.id.naming_group).getVisibility());
        assertEquals("小黄", ((TextView) next(again).findViewById(R.id.pet_name)).getText().toString());

        // A stored id that user() never registered makes the load fail: the toast appears and the
        // naming screen finishes without starting anything.
        storeUser(userId + 100, "13800000009", "无名");
        Activity failed = naming();
        waitFor(failed::isFinishing);
        assertEquals("游戏数据加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void gameScreenShowsAnimatedChickNameScoreAndBars() throws Exception {
        user("小黄", 1);
        PetGameActivity game = play().get();
        assertEquals("小黄", ((TextView) game.findViewById(R.id.pet_name)).getText().toString());
        // a score of 1 shows as 15
        assertEquals(View.GONE, game.findViewById(R.id.num_hundreds).getVisibility());
        assertSame(game.getDrawable(R.drawable.pet_game_num_1).getConstantState(),
                game.findViewById(R.id.num_tens).getBackground().getConstantState());
        assertSame(game.getDrawable(R.drawable.pet_game_num_5).getConstantState(),
                game.findViewById(R.id.num_units).getBackground().getConstantState());
        assertEquals(15, bar(game, R.id.dark_star));
        assertEquals(32, bar(game, R.id.dark_candy));
        assertEquals(5, bar(game, R.id.dark_heart));

        // The chick covers the centre, so that pixel differs from the background.
        assertNotEquals(sky(), pixel(CX, CY));
        Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
        tick(4);
        // Four more frames change the picture, so the chick is animated.
        assertFalse(before.sameAs(frame));
        tickUntil(() -> played("chick", R.raw.pet_game_sound_chick_smilling));

        // after 36 frames: hunger -2 every 25, mood -1 every 12; only a rise flies
        tick(11);
        assertEquals(30, bar(game, R.id.dark_candy));
        assertEquals(2, bar(game, R.id.dark_heart));
        assertEquals(0, flights(game, R.id.flying_heart));
        // A tap raises mood by 10, from 2 to 12, and sends up exactly one heart.
        tap(CX, CY);
        assertEquals(12, bar(game, R.id.dark_heart));
        assertEquals(1, flights(game, R.id.flying_heart));
    }

    @Test
    public void feedingDragsAPetsFoodToTheChickWhichEatsItOrRefusesWhenFull() throws Exception {
        List<Integer> foods = user("小黄", 3);
        PetGameActivity game = play().get();
        // Three check-ins give three foods, which the picker shows in the same order.
        assertEquals(foods, foods());
        // dropped beside the chick: snaps back uneaten
        drag(FX, FY, 30, 100);
        assertEquals(3, foods().size());
        assertFalse(played("chick", R.raw.pet_game_sound_chick_eating));

        // Dropped on the chick, the first food is eaten, the eating sound plays and the other two
        // move up.
        drag(FX, FY, CX, CY);
        assertTrue(played("chick", R.raw.pet_game_sound_chick_eating));
        assertEquals(foods.subList(1, 3), foods());
        // no dragging while it eats; eating takes 13 frames of 210 ms
        drag(FX, FY, CX, CY);
        assertEquals(2, foods().size());
        // 80 frames outlast the eating; candy ends above 60 and its icon flies once.
        tick(80);
        assertTrue(bar(game, R.id.dark_candy) > 60);
        assertEquals(1, flights(game, R.id.flying_candy));

        drag(FX, FY, CX, CY);
        tick(120);
        assertEquals(foods.subList(2, 3), foods());
        // full (80 or more): refused, the food stays
        assertTrue(bar(game, R.id.dark_candy) >= 80);
        drag(FX, FY, CX, CY);
        assertTrue(played("chick", R.raw.pet_game_sound_chick_refuse_food));
        assertEquals(foods.subList(2, 3), foods());
    }

    @Test
    public void careOverTimeMosquitoSoapStrokeTapAndDroppingsWithTheirSounds() throws Exception {
        user("小黄", 3);
        PetGameActivity game = play().get();
        // Soap colour read before any drag, used later to see where the soap is drawn.
        int soap = pixel(SX, SY);
        // hunger drains to hungry cries, the mosquito comes after 751 frames and is swatted, dirt after 750
        tickUntil(() -> played("chick", R.raw.pet_game_sound_chick_hungry));
        assertTrue(bar(game, R.id.dark_candy) <= 12);
        tickUntil(() -> played("mosquito", R.raw.pet_game_sound_mosquito));
        // The mosquito's colour at (18, 320) should change at once after the tap and return to
        // background within 12 frames.
        int mosquito = pixel(18, 320);
        tap(18, 320);
        tick(1);
        assertNotEquals(mosquito, pixel(18, 320));
        tick(12);
        assertEquals(sky(), pixel(18, 320));
        tickUntil(() -> played("chick", R.raw.pet_game_sound_chick_dirty));

        // The soap held over the dirty chick plays the bathing sound, is drawn at the centre and
        // leaves its home spot empty until release puts it back.
        touch(MotionEvent.ACTION_DOWN, SX, SY);
        touch(MotionEvent.ACTION_MOVE, CX, CY);
        tick(1);
        assertTrue(played("chick", R.raw.pet_game_sound_chick_bathing));
        assertEquals(soap, pixel(CX, CY));
        assertEquals(sky(), pixel(SX, SY));
        touch(MotionEvent.ACTION_UP, CX, CY);
        tick(1);
        assertEquals(soap, pixel(SX, SY));

        // A stroke, down then a move of 20 px, makes the chick comfortable; a tap after it hits
        // the chick and raises mood by 20.
        int heart = bar(game, R.id.dark_heart);
        touch(MotionEvent.ACTION_DOWN, CX, CY);
        touch(MotionEvent.ACTION_MOVE, CX + 20, CY + 20);
        assertTrue(played("chick", R.raw.pet_game_sound_chick_comfortable));
        touch(MotionEvent.ACTION_UP, CX + 20, CY + 20);
        tap(CX, CY);
        assertTrue(played("chick", R.raw.pet_game_sound_chick_hit));
        assertEquals(heart + 20, bar(game, R.id.dark_heart));
        tick(10);

        // fed past full it drops a poop, which a press cleans away
        for (int i = 0; i < 3; i++) {
            drag(FX, FY, CX, CY);
            tick(80);
        }
        // Both the sound and a poop drawn at (90, 460) are required; tapping that point must play
        // the cleaning sound and clear it to background.
        tickUntil(() -> played("chick", R.raw.pet_game_sound_chick_shitting) && pixel(90, 460) != sky());
        tap(90, 460);
        tickUntil(() -> played("shit", R.raw.pet_game_sound_cleaning_shit) && pixel(90, 460) == sky());
    }

    @Test
    public void aBusyChickKeepsTheFoodDroppedOnItTakesNoBathAndAMissedDropLeavesItsAction() throws Exception {
        user("小黄", 3);
        PetGameActivity game = play().get();
        // scared by a tap: a food dropped on it stays in the picker, and the soap over it adds no mood or bath
        tap(CX, CY);
        int heart = bar(game, R.id.dark_heart);
        drag(FX, FY, CX, CY);
        assertEquals(3, foods().size());
        touch(MotionEvent.ACTION_DOWN, SX, SY);
        touch(MotionEvent.ACTION_MOVE, CX, CY);
        touch(MotionEvent.ACTION_MOVE, CX + 5, CY);
        touch(MotionEvent.ACTION_UP, CX + 5, CY);
        assertEquals(heart, bar(game, R.id.dark_heart));
        assertFalse(played("chick", R.raw.pet_game_sound_chick_bathing));

        // fed past full it shits; a food dropped beside it meanwhile does not cut that short
        tick(20);
        drag(FX, FY, CX, CY);
        tick(80);
        drag(FX, FY, CX, CY);
        tickUntil(() -> played("chick", R.raw.pet_game_sound_chick_shitting));
        // A drop beside the chick while it shits; the poop still appears afterwards.
        drag(FX, FY, 30, 100);
        tickUntil(() -> pixel(90, 460) != sky());
    }

    @Test
    public void foodsLeftAreSentOnPauseAndShownAtTheNextStart() throws Exception {
        // Two foods, and one is eaten before leaving, so one should be saved.
        List<Integer> foods = user("小黄", 2);
        ActivityController<PetGameActivity> game = play();
        drag(FX, FY, CX, CY);
        tick(80);
        // Back finishes the screen, and pause, stop and destroy then run the rest of its
        // lifecycle. The remaining list reaches PetGameDao asynchronously, hence the wait.
        game.get().findViewById(R.id.btn_back).performClick();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        waitFor(() -> foods.subList(1, 2).equals(PetGameDao.fetchPetInfo(userId).foodList));
        // A new visit loads the saved list into the picker.
        play();
        assertEquals(foods.subList(1, 2), foods());
    }
}

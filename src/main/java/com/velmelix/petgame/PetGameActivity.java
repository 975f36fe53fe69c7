/*
 * Game screen showing the pet name, a score and candy and heart meters. The game controller
 * reports changes through the IStatusBarListener callbacks, which are turned into messages so that
 * handleMessage2 updates the views on the handler's thread. Score, candy and heart each shade a
 * ClipDrawable overlay, and the score is also drawn as three digit views. A rise in candy or
 * hearts sends a matching icon flying up the screen. On pause the controller's food list is saved
 * on a background thread, and on destroy the controller singleton is released.
 */
package com.velmelix.petgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.controllers.IStatusBarListener;
import com.velmelix.petgame.daos.PetGameDao;
import com.velmelix.petgame.models.databeans.PetInfoUpdate;
import com.velmelix.petgame.utils.BaseUtil;
import com.velmelix.petgame.utils.QThread;

import java.util.List;

/**
 * 游戏界面
 */

public class PetGameActivity extends HandlerActivity implements IStatusBarListener {

    public static final String EXTRA_PET_NAME = "pet_name";

    private static final int MSG_SCORE = 0;
    private static final int MSG_CANDY = 1;
    private static final int MSG_HEART = 2;

    private ClipDrawable starBg;
    private ClipDrawable candyBg;
    private ClipDrawable heartBg;

    View flyingHeart;
    View flyingCandy;

    private Animation heartAnim;
    private Animation candyAnim;

    private View hundredsView;
    private View tensView;
    private View unitsView;

    /**
     * -1 means no count has arrived yet, so the first candy or heart update only records the value
     * and never starts a fly animation.
     */
    private int lastCandyCount = -1;
    private int lastHeartCount = -1;

    /**
     * Reads the logged-in user id from the private sp_user preferences, giving -1 when none is
     * stored.
     */
    final int getLoginUserId() {
        SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        return sp.getInt("id", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        initViews();

        // 初始化游戏
        GameSurfaceViewController.getInstance().setStatusBarListener(this);
        // The listener is registered before the refresh, so any callbacks the refresh triggers can
        // reach this activity.
        GameSurfaceViewController.getInstance().refreshPetState();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The dark overlays must have ClipDrawable backgrounds in the layout, or these casts
        // throw.
        starBg = (ClipDrawable) findViewById(R.id.dark_star).getBackground();
        candyBg = (ClipDrawable) findViewById(R.id.dark_candy).getBackground();
        heartBg = (ClipDrawable) findViewById(R.id.dark_heart).getBackground();

        flyingHeart = findViewById(R.id.flying_heart);
        flyingCandy = findViewById(R.id.flying_candy);

        hundredsView = findViewById(R.id.num_hundreds);
        tensView = findViewById(R.id.num_tens);
        unitsView = findViewById(R.id.num_units);

        ((TextView) findViewById(R.id.pet_name)).setText(getIntent().getStringExtra(EXTRA_PET_NAME));
    }

    @Override
    protected void onDestroy() {
        GameSurfaceViewController.release();
        super.onDestroy();
    }

    /**
     * The food list taken in onPause, before onDestroy releases the controller.
     */
    private List<Integer> foodList;

    /**
     * Runs off the main thread and pushes the food list captured in onPause to the dao under the
     * logged-in user id.
     */
    private QThread syncThread = new QThread() {
        @Override
        public void run() {
            PetInfoUpdate bean = new PetInfoUpdate();
            bean.foodList = foodList;
            PetGameDao.updatePetInfo(getLoginUserId(), bean);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // 同步数据
        foodList = GameSurfaceViewController.getInstance().getFoodList();
        // The list is read on the main thread first and handed to the background thread through
        // the foodList field.
        syncThread.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg != null) {
            // val stays 0 when the message carries no Integer, which leaves the matching overlay
            // fully dark.
            int val = 0;
            if (msg.obj != null && msg.obj instanceof Integer) {
                val = (Integer) msg.obj;
            }

            switch (msg.what) {
                case MSG_SCORE:
                    // Example: a score of 7 is raised to 15, while a score of 0 stays 0.
                    if (val < 15 && val != 0) {
                        // 最少15分
                        val = 15;
                    }
                    // ClipDrawable levels run from 0 to 10000, so each point uncovers one percent;
                    // a score of 40 gives level 6000, leaving 60% of the dark star visible.
                    starBg.setLevel(10000 - val * 100);

                    // Splits the score into decimal digits, e.g. 237 gives hundreds 2, tens 3 and
                    // units 7; the hundreds view is made visible only when that digit is not zero.
                    int hundreds = val / 100;
                    int tens = val % 100 / 10;
                    int units = val % 100 % 10;
                    // 2130837690 为数字0的图片资源id，其后依次为1~9
                    if (hundreds != 0) {
                        hundredsView.setVisibility(View.VISIBLE);
                        hundredsView.setBackgroundResource(hundreds + 2130837690);
                    }
                    // Any failure while setting the digit backgrounds is swallowed, leaving the
                    // previous digits on screen.
                    try {
                        tensView.setBackgroundResource(2130837690 + tens);
                        unitsView.setBackgroundResource(units + 2130837690);
                    } catch (Throwable t) {
                        // Do nothing
                    }
                    break;
                case MSG_CANDY:
                    // 留意heart变化和candy，是否需要animation
                    candyBg.setLevel(10000 - val * 100);
                    // The animation plays only when the new count is above the previous one, so
                    // decreases and repeated values stay silent.
                    if (lastCandyCount != -1 && val > lastCandyCount) {
                        // 有增量，需要一个fly动画
                        startCandyAnimation();
                    }
                    lastCandyCount = val;
                    break;
                case MSG_HEART:
                    heartBg.setLevel(10000 - val * 100);
                    // Same rule as candy: only a rise over the last known heart count plays the
                    // flying heart.
                    if (lastHeartCount != -1 && val > lastHeartCount) {
                        // 有增量，需要一个fly动画
                        startHeartAnimation();
                    }
                    lastHeartCount = val;
                    break;
                default:
                    break;
            }
        }
    }

    private void startHeartAnimation() {
        // The animation and its listener are built once and reused; when it ends the flying view
        // is hidden again.
        if (heartAnim == null) {
            // The heart travels right by half the screen width minus 32dp; the candy uses 87dp
            // instead.
            heartAnim = createFlyAnimation(BaseUtil.getScreenWidth(this) / 2 - BaseUtil.dp2px(this, 32.0F), 200);
            heartAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flyingHeart.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        flyingHeart.setVisibility(View.VISIBLE);
        flyingHeart.startAnimation(heartAnim);
    }

    private void startCandyAnimation() {
        if (candyAnim == null) {
            candyAnim = createFlyAnimation(BaseUtil.getScreenWidth(this) / 2 - BaseUtil.dp2px(this, 87.0F), 200);
            candyAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flyingCandy.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        flyingCandy.setVisibility(View.VISIBLE);
        flyingCandy.startAnimation(candyAnim);
    }

    private Animation createFlyAnimation(final int trans, final int alpha) {
        // The view moves from 100dp above its layout position to half the screen height minus 24dp
        // above it, and right by trans pixels, over 300 ms; AnimationSet(true) makes both parts
        // share one interpolator.
        final int toY = -(BaseUtil.getScreenHeight(this) / 2
                - BaseUtil.dp2px(this, 24.0F));
        TranslateAnimation trAnim = new TranslateAnimation(
                0.0F, trans,
                BaseUtil.dp2px(this, -100.0F), toY
        );
        AlphaAnimation alAnim = new AlphaAnimation(alpha, alpha);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(trAnim);
        as.addAnimation(alAnim);
        as.setDuration(300);
        return as;
    }

    @Override
    public void onGradeChanged(int score) {
        // Each callback boxes its value as msg.obj, which handleMessage2 unboxes into val.
        sendMessage(MSG_SCORE, score);
    }

    @Override
    public void onFoodChanged(int candy) {
        sendMessage(MSG_CANDY, candy);
    }

    @Override
    public void onDutyChanged(int heart) {
        sendMessage(MSG_HEART, heart);
    }
}

/*
 * Start screen that loads the user's pet data on a background thread while showing loading stars
 * for at least two seconds, then either opens the game with the stored name or slides in the
 * naming form. Load results reach the main thread through handleMessage2, and a failed load shows
 * a toast and closes the screen. Pressing start with a non-empty name saves that name and any
 * loaded food list on another background thread, then opens the game screen and finishes this one.
 */
package com.velmelix.petgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.velmelix.R;
import com.velmelix.petgame.controllers.GameSurfaceViewController;
import com.velmelix.petgame.daos.PetGameDao;
import com.velmelix.petgame.models.databeans.PetInfoGet;
import com.velmelix.petgame.models.databeans.PetInfoUpdate;
import com.velmelix.petgame.utils.QThread;

import java.util.ArrayList;
import java.util.List;

public class PetNamingActivity extends HandlerActivity {

    private static final int MSG_LOADED = 0;
    private static final int MSG_LOAD_FAILED = 1;

    View loadingStars;
    private View namingGroup;
    EditText nameInput;

    private View startButton;
    boolean loaded = false;
    List<Integer> foodList = null;

    final int getLoginUserId() {
        SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        return sp.getInt("id", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_naming);

        initViews();

        startLoad();

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                // An empty name does nothing; foodList may still be null here if loading has not
                // finished.
                if (!TextUtils.isEmpty(name)) {
                    PetInfoUpdate petInfo = new PetInfoUpdate();
                    petInfo.label = name;
                    petInfo.foodList = foodList;

                    // saveThread reads the update back with getTasks().get(0), so it must be the
                    // first element of this list.
                    List<Object> list = new ArrayList<>();
                    list.add(petInfo);

                    saveThread.start(list);

                    startGame(name);
                }
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {
        // Message codes other than the two defined here are ignored.
        if (msg.what == MSG_LOADED) {
            onLoaded(msg.obj);
        } else if (msg.what == MSG_LOAD_FAILED) {
            Toast.makeText(PetNamingActivity.this, "游戏数据加载失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    QThread saveThread = new QThread() {
        @Override
        public void run() {
            // Saves under the logged-in user id, using the food list captured when start was
            // pressed.
            PetGameDao.updatePetInfo(getLoginUserId(), (PetInfoUpdate) getTasks().get(0));
        }
    };

    private void startGame(String name) {
        Intent intent = new Intent(this, PetGameActivity.class);
        intent.putExtra(PetGameActivity.EXTRA_PET_NAME, name);
        startActivity(intent);

        // Finishing removes the naming screen, so leaving the game does not come back here.
        finish();
    }

    private void onLoaded(Object label) {
        // label is the stored name, or null when the pet is new or has never been named.
        if (label != null) {
            // 设置了名字，直接进入游戏
            startGame((String) label);
        } else {
            // 新建，起名字
            playEntryAnimation();
        }
    }

    private void playEntryAnimation() {
        // The naming group starts five of its own heights below its place and slides up over 600
        // ms, staying where it ends; the loading stars are hidden only once it arrives.
        Animation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 5, TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAnim.setDuration(600);
        transAnim.setFillAfter(true);
        transAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadingStars.setVisibility(View.GONE);
            }
        });
        namingGroup.startAnimation(transAnim);
        namingGroup.setVisibility(View.VISIBLE);
    }

    private void startLoad() {
        loadThread.start();
    }

    private QThread loadThread = new QThread() {

        @Override
        public void run() {
            // Timing starts before the fetch, so the fetch time counts toward the two-second
            // minimum.
            long startT = System.currentTimeMillis();
            PetInfoGet bean = PetGameDao.fetchPetInfo(getLoginUserId());

            // 初始化
            GameSurfaceViewController.getInstance().init(getApplicationContext(), bean);
            if (bean != null && bean.foodList != null) {
                // The list is copied, and foodList stays null if no food list came back.
                foodList = new ArrayList<>(bean.foodList);
            }

            // Example: a load taking 500 ms sleeps another 1500 ms, while one taking 2500 ms
            // sleeps not at all.
            long deltaT = System.currentTimeMillis() - startT;
            // 保证至少2秒
            if (deltaT < 2000) {
                try {
                    Thread.sleep(2000 - deltaT);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            loaded = true;

            // A null bean is the failure case; otherwise bean.named decides between entering the
            // game and naming.
            if (bean == null) {
                // 加载失败
                sendMessage(MSG_LOAD_FAILED);
            } else if (bean.named) {
                // bundle数据label
                sendMessage(MSG_LOADED, bean.label);
            } else {
                // An unnamed pet is treated like a new one and goes to naming.
                sendMessage(MSG_LOADED, null);
            }
        }
    };

    private void initViews() {
        loadingStars = findViewById(R.id.loading_stars);
        namingGroup = findViewById(R.id.naming_group);
        nameInput = (EditText) findViewById(R.id.et_naming);
        startButton = findViewById(R.id.btn_start_game);
    }

    /**
     * Empty Animation.AnimationListener, so callers override only the callbacks they need.
     */
    static class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}

/*
 * Static entry point that opens the pet naming screen from any activity with the transition
 * animation turned off; the private constructor prevents instances.
 */
package com.velmelix.petgame;

import android.app.Activity;
import android.content.Intent;

/**
 * 游戏入口
 */

public final class PetGame {

    private PetGame() {
    }

    /**
     * 进入界面
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, PetNamingActivity.class));
        context.overridePendingTransition(0, 0);
    }

}

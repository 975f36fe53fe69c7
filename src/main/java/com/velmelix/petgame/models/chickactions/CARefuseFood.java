/*
 * Two-cell chick animation played in strip order. Each frame lasts 210 ms, which is 6 ticks at 40
 * ms per tick. The frame is screenWidth/2.3 wide and 1.81 times as tall.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CARefuseFood extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_refuse_food;
    }

    @Override
    protected int computeFrameCount() {
        return 2;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.3f);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.81);
    }

    @Override
    protected long getFrameDuration() {
        return 210;
    }
}

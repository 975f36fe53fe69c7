/*
 * Two-cell chick animation with 210 ms frames on a frame screenWidth/2.26 wide and 1.8 times as
 * tall.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CAShitting extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_shitting;
    }

    @Override
    protected int computeFrameCount() {
        return 2;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.26d);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.8d);
    }

    @Override
    protected long getFrameDuration() {
        return 210;
    }

    @Override
    protected int[] createFrameMap() {
        // Alternates the two cells three times; 6 entries of 240 ms at 40 ms ticks give a 1440 ms
        // cycle before the finished listener fires.
        return new int[]{0, 1, 0, 1, 0, 1};
    }
}

/*
 * Eight-cell chick animation played in strip order, with 105 ms frames on a frame screenWidth/2.25
 * wide and 1.8 times as tall.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CAComfortableOnTouch extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_comfortable_on_touch;
    }

    @Override
    protected int computeFrameCount() {
        return 8;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.25f);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.8f);
    }

    @Override
    protected long getFrameDuration() {
        // At 40 ms ticks this becomes 3 ticks, or 120 ms per frame.
        return 105;
    }
}

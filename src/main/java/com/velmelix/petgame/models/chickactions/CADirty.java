/*
 * Two-cell chick animation played in strip order at the default 140 ms per frame. Frames are
 * screenWidth/2.25 wide and 1.77 times as tall, about 480×849 on a 1080-pixel-wide screen.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CADirty extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_dirty;
    }

    @Override
    protected int computeFrameCount() {
        return 2;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.25f);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.77f);
    }
}

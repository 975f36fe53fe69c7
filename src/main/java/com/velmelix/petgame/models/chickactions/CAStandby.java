/*
 * Seven-cell idle animation for the chick, shown at the default 140 ms per entry on a frame
 * screenWidth/2.26 wide and 1.81 times as tall.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CAStandby extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_standby;
    }

    @Override
    protected int computeFrameCount() {
        return 7;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.26d);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.81d);
    }

    @Override
    protected int[] createFrameMap() {
        // Alternates 0 and 1 four times and then plays 2–4, all twice. It ends with 0, 1 and then
        // 5, 6, 5, 6, giving 28 entries, or 4480 ms at 160 ms each.
        return new int[]{
                0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 0, 1, 5, 6, 5, 6
        };
    }
}

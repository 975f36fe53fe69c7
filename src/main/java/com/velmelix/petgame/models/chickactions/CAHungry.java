package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

/**
 * Six-cell chick animation on a frame screenWidth/2.05 wide and 1.6 times as tall, shown at 140 ms
 * per entry.
 */
public class CAHungry extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_hungry;
    }

    @Override
    protected int computeFrameCount() {
        return 6;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 2.05f);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.6f);
    }

    @Override
    protected long getFrameDuration() {
        return 140;
    }

    @Override
    protected int[] createFrameMap() {
        // Alternates cells 0 and 1 four times, then plays 2–5 once; the 12 entries take 1920 ms at
        // 160 ms each.
        return new int[]{0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 5};
    }
}

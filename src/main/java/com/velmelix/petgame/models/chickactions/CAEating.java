/*
 * Seven-cell chick animation with a custom frame order and slow 210 ms frames. getMouthY gives a
 * point 42% of the way down the frame, for placing things at the chick's mouth.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CAEating extends BaseChickAction {

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_eat;
    }

    @Override
    protected int computeFrameCount() {
        return 7;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 1.63f);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.27f);
    }

    public int getMouthY() {
        return (int) (posY + frameHeight * 0.42f);
    }

    @Override
    protected long getFrameDuration() {
        return 210;
    }

    @Override
    protected int[] createFrameMap() {
        // Plays cells 1–4 twice, then alternates 5 and 6; 13 entries of 6 ticks (240 ms at 40 ms
        // ticks) give a cycle of 3120 ms.
        return new int[]{0, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 5, 6};
    }
}

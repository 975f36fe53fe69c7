/*
 * Two-cell chick animation that also moves the shadow up while strip cell 0 is showing and back
 * down otherwise.
 */
package com.velmelix.petgame.models.chickactions;

import com.velmelix.R;

public class CAScaredOnHit extends BaseChickAction {

    private int fearY;
    private int normalY;

    {
        // This initializer runs after the base constructor, so the shadow values are already set;
        // a 115-pixel shadow rises by 11 pixels.
        fearY = shadowY - shadowHeight / 10;
        normalY = shadowY;
    }

    @Override
    public void update() {
        super.update();
        // This reads the cell chosen by super.update, so the shadow moves on the same tick as the
        // frame.
        switch (frameMap[frameIndex]) {
            case 0:
                shadowY = fearY;
                break;
            case 1:
                shadowY = normalY;
                break;
            default:
                shadowY = normalY;
        }
    }

    @Override
    protected int getResourceId() {
        return R.drawable.pet_game_action_scared_on_hit;
    }

    @Override
    protected int computeFrameCount() {
        return 2;
    }

    @Override
    protected int computeFrameWidth() {
        return (int) (screenWidth / 1.5d);
    }

    @Override
    protected int computeFrameHeight() {
        return (int) (computeFrameWidth() * 1.2d);
    }

    @Override
    protected long getFrameDuration() {
        return 140;
    }
}

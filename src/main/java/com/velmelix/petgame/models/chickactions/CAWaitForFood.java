/*
 * Holds the eating strip's first cell. The one-entry map makes every frame period count as the
 * last, so the finished listener fires each time.
 */
package com.velmelix.petgame.models.chickactions;

public class CAWaitForFood extends CAEating {
    @Override
    protected int[] createFrameMap() {
        return new int[]{0};
    }
}

package com.velmelix.petgame.models.databeans;

import java.util.List;

/**
 * Read-side bean; adds label, food list and counters to the shared code and name.
 */
public class PetInfoGet extends BaseBean {

    public String label;
    public List<Integer> foodList;
    public int current;
    public int max;
    public int grade;
    public boolean named;

    /**
     * True only when current is strictly above max; equal counts as within the limit.
     */
    public boolean isOverLimit() {
        return current > max;
    }

}

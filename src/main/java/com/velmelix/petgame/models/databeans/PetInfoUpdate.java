package com.velmelix.petgame.models.databeans;

import java.util.List;

/**
 * Write-side bean carrying only label and food list on top of code and name.
 */
public class PetInfoUpdate extends BaseBean {

    public String label;
    public List<Integer> foodList;

}

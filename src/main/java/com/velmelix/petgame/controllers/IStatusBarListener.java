/*
 * Receives grade, food-left and checked-duty counts pushed by the game controller.
 */
package com.velmelix.petgame.controllers;

public interface IStatusBarListener
{
    public void onGradeChanged(int newGrade);
    public void onFoodChanged(int foodLeftNum);
    public void onDutyChanged(int dutyChecked);
}

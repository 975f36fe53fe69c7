/*
 * Holds the code and name fields shared by the pet info beans.
 */
package com.velmelix.petgame.models.databeans;

public class BaseBean {

    public int code;
    public String name;

}
